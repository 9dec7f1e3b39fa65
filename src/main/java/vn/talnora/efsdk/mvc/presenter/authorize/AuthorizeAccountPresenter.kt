/*
 * Validates the identity-verification form fields and sends the verification request for the
 * stored account. Each validator gets a message from Util and passes it to the view, which shows
 * or clears the field error. The validator returns true only when that message equals the Valid
 * message. The request is built as a UserService call carrying the account's JWT. A 401 triggers
 * ApiUtil.sessionRefreshCommon and then one retry with the new token, while every other outcome
 * goes through handleResponse, so the callback gets either a body or error data, not both.
 */
package vn.talnora.efsdk.mvc.presenter.authorize

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.AuthorizeAccountRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.authorize_account.IAuthorizeAccountFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.UserService
import vn.talnora.efsdk.utils.Util

class AuthorizeAccountPresenter(callBack: IAuthorizeAccountFragment) : PresenterAbs<IAuthorizeAccountFragment>(callBack), IAuthorizeAccountPresenter {

    override fun validateIdentifyNumber(identifyNumber: String): Boolean {
        val validIdentifyNumber = Util.validateOnlyNumber(identifyNumber)
        view.switchIdentifyNumberValidateError(validIdentifyNumber)
        return validIdentifyNumber == Util.MessageValidate.Valid.message
    }

    override fun validateFullName(fullName: String): Boolean {
        val validFullName = Util.validateBlank(fullName)
        view.switchFullNameValidateError(validFullName)
        return validFullName == Util.MessageValidate.Valid.message
    }

    override fun requestAuthorizeAccount(identifyNumber: String, fullName: String, callback: (BaseAuthResponse?, BaseAuthResponse.Data?) -> Unit) {
        // If no account is stored, the method returns without ever invoking callback.
        val account = LocalDataManager.getAccountFromList() ?: return

        // Kept as a lambda so the same request can be rebuilt with a refreshed token, since a
        // Retrofit Call can be enqueued only once.
        val callRequest = { jwt: String ->
            Network(ApiUtil.Endpoint.AUTH.baseUrl, jwt).create(UserService::class.java)
                    .identifyVerification(AuthorizeAccountRequest(identifyNumber, fullName))
        }

        fun handleResponse(call: Call<BaseAuthResponse>, response: Response<BaseAuthResponse>) {
            // Only status 200 counts as success; any other code, including another 2xx, goes down
            // the error path.
            if (response.isSuccessful && response.code() == 200)
                callback(response.body(), null)
            else
                callback(null, ApiUtil.createErrorObj(response.errorBody()).data)
        }

        callRequest(account.getJwt()).enqueue(object : Callback<BaseAuthResponse> {
            override fun onFailure(call: Call<BaseAuthResponse>, t: Throwable?) {
                callback(null, ApiUtil.createCommonError(t?.message).data)
            }

            override fun onResponse(call: Call<BaseAuthResponse>, response: Response<BaseAuthResponse>) {
                when (response.code()) {
                    // Session expired: refresh the token and retry the request
                    401 -> {
                        ApiUtil.sessionRefreshCommon(account,
                                { newJwt ->
                                    callRequest(newJwt).enqueue(object : Callback<BaseAuthResponse> {
                                        override fun onFailure(call: Call<BaseAuthResponse>, t: Throwable?) {
                                            callback(null, ApiUtil.createCommonError(t?.message).data)
                                        }

                                        // A second 401 on the retry does not refresh again; it is
                                        // reported like any other non-200 response.
                                        override fun onResponse(call: Call<BaseAuthResponse>, response: Response<BaseAuthResponse>) {
                                            handleResponse(call, response)
                                        }
                                    })
                                },
                                { callback(null, ApiUtil.createCommonError(it.message).data) }
                        )
                    }
                    else -> handleResponse(call, response)
                }
            }
        })
    }


}
