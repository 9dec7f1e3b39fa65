/*
 * Sends a stored device registration request again, this time with a JWT supplied when the object
 * is invoked as a function. A transport failure is reported to the login view and logged under
 * DEVICE_INFO. Any HTTP response, successful or not, goes to the caller's onFinalResponse, which
 * decides how to treat the status.
 */
package vn.talnora.efsdk.mvc.presenter.login

import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.mvc.model.request.DeviceRequest
import vn.talnora.efsdk.mvc.model.response.DeviceResponse
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.DeviceService

class DeviceInfoRetry (
    private val endpoint: ApiUtil.Endpoint,
    private val onFinalResponse : (call: Call<DeviceResponse>, response: Response<DeviceResponse>) -> Unit,
    private val deviceRequest: DeviceRequest,
    private val presenter: LoginPresenter
) : (String) -> Unit {
    override fun invoke(newJwt: String) {
        // A new client is built on every invocation, so the request carries newJwt rather than a
        // token from an earlier call.
        Network.invoke(
            endpoint.baseUrl,
            newJwt
        ).create(DeviceService::class.java).registerDevice(deviceRequest)
            .enqueue(object : Callback<DeviceResponse> {
                override fun onFailure(call: Call<DeviceResponse>, t: Throwable?) {
                    val error = ApiUtil.createCommonError(
                        t?.message
                    )
                    presenter.view.requestDeviceInfoError()
                    Log.i("DEVICE_INFO", error.toString())
                }

                override fun onResponse(
                    call: Call<DeviceResponse>,
                    response: Response<DeviceResponse>
                ) {
                    onFinalResponse(call, response)
                }

            })
    }
}
