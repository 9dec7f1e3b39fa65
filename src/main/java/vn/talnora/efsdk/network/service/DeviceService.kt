/*
 * Declares Retrofit calls that register a device and delete it by identifier, both answered with
 * DeviceResponse.
 */
package vn.talnora.efsdk.network.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import vn.talnora.efsdk.mvc.model.request.DeviceRequest
import vn.talnora.efsdk.mvc.model.response.DeviceResponse

interface DeviceService {

    @Headers("Content-Type:application/json")
    @POST("user/device/register")
    fun registerDevice(@Body deviceRequest: DeviceRequest): Call<DeviceResponse>

    /**
     * With encoded = true, uuid goes into the path unescaped, so a slash in it would change the
     * URL.
     */
    @Headers("Content-Type:application/json")
    @DELETE("user/device/delete/{uuid}")
    fun deleteDevice(@Path("uuid", encoded = true) uuid: String): Call<DeviceResponse>
}
