/*
 * Drives the login screen by checking username and password input and sending login, device
 * registration, play-now registration and social login calls to the AUTH endpoint through
 * Retrofit. Each request method builds a request object and enqueues the call, so results arrive
 * asynchronously at either a caller callback or the LoginFragment view. The inline response
 * lambdas count a reply as a success only when it is successful and its status is exactly 200. A
 * successful password login stores the account in LocalDataManager, and requestSendDeviceInfo
 * later reads a stored account back to get its JWT.
 */
package vn.talnora.efsdk.mvc.presenter.login

import android.os.Bundle
import android.util.Log

import com.appsflyer.AppsFlyerLib

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.local.LocalData
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.DeviceRequest
import vn.talnora.efsdk.mvc.model.request.LoginRequest
import vn.talnora.efsdk.mvc.model.request.RegisterRequest
import vn.talnora.efsdk.mvc.model.request.SocialLoginRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.DeviceResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.model.response.SocialLoginResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.login.LoginFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService
import vn.talnora.efsdk.network.service.DeviceService
import vn.talnora.efsdk.utils.AnalyticsEvents
import vn.talnora.efsdk.utils.Util

class LoginPresenter(callback: LoginFragment) : PresenterAbs<LoginFragment>(callback), ILoginPresenter {
    /**
     * Pairs each social sign-in option with its lowercase string; for example, Google maps to
     * "google".
     */
    enum class Provider(val provider: String){
        Google("google"), Facebook("facebook")
    }

    /**
     * Always sends the validation status to the view so it can show or clear the username error,
     * and returns true only when Util reports the Valid message.
     */
    override fun validateUsername(userName : String) : Boolean {
        val statusValidate = Util.validateUserName(userName)
        view.switchUsernameValidateError(statusValidate)
        return statusValidate == Util.MessageValidate.Valid.message
    }

    /**
     * Works the same way as validateUsername, but for the password field and its own error
     * display.
     */
    override fun validatePassword(password: String): Boolean {
        val statusValidate = Util.validatePassword(password)
        view.switchPasswordValidateError(statusValidate)
        return statusValidate == Util.MessageValidate.Valid.message
    }

    /**
     * The request carries isPlayNow and the device UID from EFSDK, and the callback receives
     * either a LoginResponse or an error object, with the other argument null.
     */
    override fun requestLogin(currentUsername: String, currentPassword: String?, isPlayNow : Int, callback: (LoginResponse?, BaseAuthResponse?)->Unit) {

        val loginRequest = LoginRequest(currentUsername, currentPassword, isPlayNow, EFSDK.shared().device_uid)
        loginRequest.setToken()
        val endpoint = ApiUtil.Endpoint.AUTH
        // Because status must be exactly 200, a 201 or 204 reply goes to the error branch and is
        // parsed from errorBody.
        val onFinalResponse: (call: Call<LoginResponse>, response: Response<LoginResponse>) -> Unit = { _, response ->
            if (response.isSuccessful && response.code() == 200) {
                val loginResponse = response.body()!!
                // The account is stored under the username the user typed, along with the token
                // and ids from the response; if tryInit returns null, nothing is added, but the
                // callback still reports success.
                val acc = LocalData.Account.tryInit(
                    currentUsername, loginResponse.data.access_token,
                    loginResponse.data.user_id,
                    loginResponse.data.created_at,
                    loginResponse.data.updated_at,
                    isPlayNow = loginResponse.data.is_play_now
                )
                acc?.let {
                    LocalDataManager.addAccountToList(it)
                }
                callback(loginResponse, null)
            } else {
                callback(null, ApiUtil.createErrorObj(response.errorBody()))
            }
        }
        Network.invoke(endpoint.baseUrl, null).create(AuthService::class.java)
            .login(loginRequest)
            .enqueue(object : Callback<LoginResponse> {
                // Network-level failures land here instead of in onFinalResponse and become a
                // common error built from the throwable's message, which may be null.
                override fun onFailure(call: Call<LoginResponse>, t: Throwable?) {
                    callback(null,
                        ApiUtil.createCommonError(
                            t?.message
                        )
                    )
                }

                override fun onResponse(
                    call: Call<LoginResponse>,
                    response: Response<LoginResponse>
                ) {
                    onFinalResponse(call, response)
                }

            })

    }

    /**
     * Uses the JWT of whatever account LocalDataManager returns; when none is stored, the method
     * returns without calling the view at all.
     */
    override fun requestSendDeviceInfo(deviceRequest: DeviceRequest) {
        val acc = LocalDataManager.getAccountFromList()
        if(acc != null) {
            val endpoint = ApiUtil.Endpoint.AUTH
            val onFinalResponse: (call: Call<DeviceResponse>, response: Response<DeviceResponse>) -> Unit = { _, response ->
                if (response.isSuccessful && response.code() == 200) {
                    val registerResponse = response.body()!!
                    view.requestDeviceInfoSuccess()
                    Log.i("DEVICE_INFO", registerResponse.toString())
                } else {
                    val error = ApiUtil.createErrorObj(response.errorBody())
                    view.requestDeviceInfoError()
                    Log.i("DEVICE_INFO", error.toString())
                }
            }
            // The reply goes to DeviceInfoCallback instead of an inline Callback, which receives
            // onFinalResponse along with the account, the endpoint, this presenter and the
            // original request.
            Network.invoke(endpoint.baseUrl, acc.getJwt()).create(DeviceService::class.java)
                .registerDevice(deviceRequest).enqueue(
                    DeviceInfoCallback(acc, onFinalResponse, endpoint, this, deviceRequest)
                )

        }
    }

    override fun requestRegistPlayNow(userName: String) {
        // Only userName and the 1 are set; every other argument is null, and results go to the
        // view rather than to a callback.
        val registerRequest = RegisterRequest(userName, null, null, null, null, null, null, 1, null, null, null)
        registerRequest.setToken()
        val endpoint = ApiUtil.Endpoint.AUTH
        val onFinalResponse: (call: Call<BaseAuthResponse>, response: Response<BaseAuthResponse>) -> Unit = { _, response ->
            if (response.isSuccessful && response.code() == 200) {
                val registerResponse = response.body()!!
                view.registForPlayNowSuccess(registerResponse, userName)
            } else {
                val error = ApiUtil.createErrorObj(response.errorBody())
                // A 422 error object goes to registForPlayNowSuccess with userName, so the view
                // handles that status on its success path.
                if(error.code == 422) {
                    view.registForPlayNowSuccess(error, userName)
                }
                else {
                    // Other errors are logged as PlayNowFailed in Firebase Analytics (skipped when
                    // that instance is null) and in AppsFlyer, with action "register" and the code
                    // as reason; for example, a 500 reply logs reason "500".
                    EFSDK.shared().mFirebaseAnalytics?.logEvent(
                        AnalyticsEvents.PlayNowFailed,
                        Bundle().apply {
                            this.putString("action", "register")
                            this.putString("reason", error.code.toString())
                        }
                    )
                    AppsFlyerLib.getInstance()
                        .logEvent(
                            EFSDK.shared().currentContext,
                            AnalyticsEvents.PlayNowFailed,
                            HashMap<String, Any>().apply {
                                this["action"] = "register"
                                this["reason"] = error.code.toString()
                            })
                    view.registForPlayNowError(error)
                }
            }
        }
        Network.invoke(endpoint.baseUrl, null).create(AuthService::class.java)
            .register(registerRequest)
            .enqueue(object : Callback<BaseAuthResponse>{
                // Transport failures pass through the same 422 check and analytics logging as HTTP
                // errors, using a common error built from the throwable's message.
                override fun onFailure(call: Call<BaseAuthResponse>, t: Throwable?) {
                    val error = ApiUtil.createCommonError(
                        t?.message
                    )
                    if(error.code == 422) {
                        view.registForPlayNowSuccess(error, userName)
                    } else {
                        EFSDK.shared().mFirebaseAnalytics?.logEvent(
                            AnalyticsEvents.PlayNowFailed,
                            Bundle().apply {
                                this.putString("action", "register")
                                this.putString("reason", error.code.toString())
                            }
                        )
                        AppsFlyerLib.getInstance()
                            .logEvent(
                                EFSDK.shared().currentContext,
                                AnalyticsEvents.PlayNowFailed,
                                HashMap<String, Any>().apply {
                                    this["action"] = "register"
                                    this["reason"] = error.code.toString()
                                })
                        view.registForPlayNowError(error)
                    }
                }

                override fun onResponse(
                    call: Call<BaseAuthResponse>,
                    response: Response<BaseAuthResponse>
                ) {
                    onFinalResponse(call, response)
                }

            })

    }

    /**
     * Sends the provider name and id token with no JWT attached; the same callback is passed both
     * to SocialLoginResponseHandler, twice, and to SocialLoginCallback.
     */
    override fun socialLogin(
        idToken: String,
        provider: String,
        callback: (SocialLoginResponse?, BaseAuthResponse?) -> Unit
    ) {
        val request = SocialLoginRequest(provider, idToken)
        val endpoint = ApiUtil.Endpoint.AUTH
        val onFinalResponse = SocialLoginResponseHandler(callback, callback)
        Network.invoke(endpoint.baseUrl, null).create(AuthService::class.java)
            .socialLogin(request)
            .enqueue(SocialLoginCallback(onFinalResponse, callback))

    }
}
