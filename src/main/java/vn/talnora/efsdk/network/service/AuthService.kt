/*
 * Declares Retrofit endpoints for account authentication: login, registration, social login,
 * password reset and update, token refresh, SMS code verification and fetching SMS content. Each
 * method returns an unexecuted Retrofit Call, so the caller chooses whether to run it
 * synchronously with execute or asynchronously with enqueue. The relative paths resolve against
 * the base URL of whichever Retrofit instance builds the implementation. Every endpoint sends a
 * JSON Content-Type header.
 */
package vn.talnora.efsdk.network.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import vn.talnora.efsdk.mvc.model.request.ForgotPasswordRequest
import vn.talnora.efsdk.mvc.model.request.LoginRequest
import vn.talnora.efsdk.mvc.model.request.RegisterRequest
import vn.talnora.efsdk.mvc.model.request.SmsOtpVerificationRequest
import vn.talnora.efsdk.mvc.model.request.SocialLoginRequest
import vn.talnora.efsdk.mvc.model.request.UpdatePasswordRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.model.response.RefreshTokenResponse
import vn.talnora.efsdk.mvc.model.response.SmsOtpResponse
import vn.talnora.efsdk.mvc.model.response.SmsSyntaxResponse
import vn.talnora.efsdk.mvc.model.response.SocialLoginResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse

interface AuthService {

    @Headers("Content-Type:application/json")
    @POST("login")
    fun login(@Body loginRequest: LoginRequest): Call<LoginResponse>

    @Headers("Content-Type:application/json")
    @POST("register")
    fun register(@Body body: RegisterRequest): Call<BaseAuthResponse>

    @Headers("Content-Type:application/json")
    @POST("socialite/login")
    fun socialLogin(@Body body: SocialLoginRequest): Call<SocialLoginResponse>

    @Headers("Content-Type:application/json")
    @POST("forgot-password")
    fun forgotPassword(@Body body: ForgotPasswordRequest): Call<BaseAuthResponse>

    @Headers("Content-Type:application/json")
    @POST("update-password")
    fun updatePassword(@Body body: UpdatePasswordRequest): Call<UpdatePasswordResponse>

    /**
     * Has no parameters, so the POST goes out without a body and carries only this header plus
     * whatever the Retrofit client adds.
     */
    @Headers("Content-Type:application/json")
    @POST("refresh")
    fun refreshToken(): Call<RefreshTokenResponse>

    @Headers("Content-Type:application/json")
    @POST("users/verify-sms-code")
    fun postOTPAuthentication(@Body body: SmsOtpVerificationRequest): Call<SmsOtpResponse>

    /**
     * This GET has no body, yet it still sends the JSON Content-Type header.
     */
    @Headers("Content-Type:application/json")
    @GET("sms/content")
    fun requestSmsSyntax(): Call<SmsSyntaxResponse>
}
