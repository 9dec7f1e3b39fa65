package vn.talnora.efsdk.mvc.presenter.login

import android.util.Log

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.network.ApiUtil

class LoginPresenterRequestSendDeviceInfoLambdaInlinedRequestWithAuthClosure7x2x2 (
    private val presenter: LoginPresenter
) :
    (BaseAuthResponse) -> Unit {
    override fun invoke(failure: BaseAuthResponse) {
        val error = ApiUtil.createCommonError(failure.message)
        presenter.loginView.requestDeviceInfoError()
        Log.i("DEVICE_INFO", error.toString())
    }
}
