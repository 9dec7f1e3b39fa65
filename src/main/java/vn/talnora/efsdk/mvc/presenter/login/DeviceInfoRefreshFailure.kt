/*
 * Handles a failed device-info request by turning the response message into a common error,
 * telling the login view the request failed and logging that error.
 */
package vn.talnora.efsdk.mvc.presenter.login

import android.util.Log

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.network.ApiUtil

class DeviceInfoRefreshFailure (
    private val presenter: LoginPresenter
) :
    (BaseAuthResponse) -> Unit {
    override fun invoke(failure: BaseAuthResponse) {
        val error = ApiUtil.createCommonError(failure.message)
        presenter.view.requestDeviceInfoError()
        Log.i("DEVICE_INFO", error.toString())
    }
}
