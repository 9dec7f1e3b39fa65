/*
 * Handles the result of a device-info request for one account. A transport failure turns the
 * throwable's message into a common error, tells the presenter's view and logs the error under
 * DEVICE_INFO. Any HTTP response other than 401, successful or not, goes straight to
 * onFinalResponse.
 */
package vn.talnora.efsdk.mvc.presenter.login

import android.util.Log

import java.net.HttpURLConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.local.LocalData
import vn.talnora.efsdk.mvc.model.request.DeviceRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.DeviceResponse
import vn.talnora.efsdk.network.ApiUtil

class DeviceInfoCallback(
    private val account: LocalData.Account,
    private val onFinalResponse: (Call<DeviceResponse>, Response<DeviceResponse>) -> Unit,
    private val endpoint: ApiUtil.Endpoint,
    private val presenter: LoginPresenter,
    private val deviceRequest: DeviceRequest
) : Callback<DeviceResponse> {
    override fun onFailure(call: Call<DeviceResponse>, t: Throwable?) {
        val errorOutput = ApiUtil.createCommonError(t?.message)
        presenter.view.requestDeviceInfoError()
        Log.i("DEVICE_INFO", errorOutput.toString())
    }

    override fun onResponse(call: Call<DeviceResponse>, response: Response<DeviceResponse>) {
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {//401 - refresh the session
            // A 401 never reaches onFinalResponse here; instead the refresh gets the account, a
            // DeviceInfoRetry carrying the same endpoint, handler, request and presenter, and a
            // DeviceInfoRefreshFailure for the presenter.
            ApiUtil.sessionRefreshCommon(
                account,
                DeviceInfoRetry(
                    endpoint,
                    onFinalResponse,
                    deviceRequest,
                    presenter
                ),
                DeviceInfoRefreshFailure(presenter)
            )
            return
        }
        onFinalResponse.invoke(call, response)
    }
}
