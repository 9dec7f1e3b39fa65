/*
 * Declares Retrofit calls on the user account: reading the profile, submitting identity
 * verification details and changing the username, each returning a Call for the caller to execute
 * or enqueue.
 */
package vn.talnora.efsdk.network.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import vn.talnora.efsdk.mvc.model.request.AuthorizeAccountRequest
import vn.talnora.efsdk.mvc.model.request.UpdateUsernameRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.ProfileResponse
import vn.talnora.efsdk.mvc.model.response.UpdateUsernameResponse

interface UserService {

    /**
     * The request has no parameters, so it identifies no user itself, and the JSON header is sent
     * without a body.
     */
    @Headers("Content-Type:application/json")
    @GET("user/profile")
    fun getProfile(): Call<ProfileResponse>

    @Headers("Content-Type:application/json")
    @POST("user/identity_verification")
    fun identifyVerification(@Body body: AuthorizeAccountRequest): Call<BaseAuthResponse>

    @Headers("Content-Type:application/json")
    @POST("user/update_username")
    fun updateUserName(@Body body: UpdateUsernameRequest): Call<UpdateUsernameResponse>
}
