/*
 * Drives the update-password form. Each validator runs a shared Util check, hands the resulting
 * message to the view so it can show or clear that field's error, and returns whether the field is
 * valid. The update request reads the stored account and sends the request with that account's
 * JWT. On a 401 it refreshes the session and retries once with the new token. The first reply and
 * the retried reply both go through one handler, which stores the returned play-now flag on
 * success before calling back.
 */
package vn.talnora.efsdk.mvc.presenter.password.update

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.UpdatePasswordRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.password.update.IUpdatePasswordFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService
import vn.talnora.efsdk.utils.Util

class UpdatePasswordPresenter(callBack: IUpdatePasswordFragment) :
    PresenterAbs<IUpdatePasswordFragment>(callBack), IUpdatePasswordPresenter {
    /**
     * Returns true only when Util returns exactly the Valid message; any other message is treated
     * as an error text and is still passed to the view.
     */
    override fun validatePassword(currentPassword: String): Boolean {
        val validate = Util.validatePassword(currentPassword)
        view.switchPasswordValidateError(validate)
        return validate == Util.MessageValidate.Valid.message
    }

    override fun validateRepeatPassword(
        currentPassword: String,
        currentRepeatPassword: String
    ): Boolean {
        // Util takes the repeat value first and the original second, the reverse of this method's
        // parameter order.
        val validate = Util.validateRepeatPassword(currentRepeatPassword, currentPassword)
        view.switchRepeatPasswordValidateError(validate)
        return validate == Util.MessageValidate.Valid.message
    }

    override fun validateEmail(email: String): Boolean {
        val validate = Util.validateEmail(email)
        view.switchEmailValidateError(validate)
        return validate == Util.MessageValidate.Valid.message
    }

    override fun requestUpdatePassword(
        email: String,
        currentPassword: String,
        currentRepeatPassword: String,
        callback: (UpdatePasswordResponse?, BaseAuthResponse?) -> Unit
    ) {
        // With no stored account the method returns without invoking the callback, so the caller
        // gets no reply at all.
        val account = LocalDataManager.getAccountFromList() ?: return
        val request =
            UpdatePasswordRequest(
                email,
                currentPassword,
                currentRepeatPassword,
                account.getIsPlayNow()
            )
        // Shared by the first call and the retry. Success needs both isSuccessful and code 200, so
        // a 201 reply, though successful, is reported through the error path.
        val onFinalResponse: (Call<UpdatePasswordResponse>, Response<UpdatePasswordResponse>) -> Unit =
            { _, response ->
                if (response.isSuccessful && response.code() == 200) {
                    val model = response.body()!!
                    // The locally stored play-now flag is updated before the caller is told of
                    // success.
                    LocalDataManager.updateIsPlayNow(model.data.is_play_now)
                    callback.invoke(model, null)
                } else {
                    val error = ApiUtil.createErrorObj(response.errorBody())
                    callback.invoke(null, error)
                }
            }
        Network.invoke(ApiUtil.Endpoint.AUTH.baseUrl, account.getJwt()).create(AuthService::class.java)
            .updatePassword(request).enqueue(object : Callback<UpdatePasswordResponse> {
                override fun onFailure(call: Call<UpdatePasswordResponse>, t: Throwable?) {
                    // Transport failures carry no HTTP body, so the error is built from the
                    // throwable's message, which may be null.
                    val error = ApiUtil.createCommonError(t?.message)
                    callback.invoke(null, error)
                }

                override fun onResponse(
                    call: Call<UpdatePasswordResponse>,
                    response: Response<UpdatePasswordResponse>
                ) {
                    when (response.code()) {
                        401 -> {
                            //Jwt wrong, refresh
                            ApiUtil.sessionRefreshCommon(account, {
                                Network.invoke(ApiUtil.Endpoint.AUTH.baseUrl, it).create(AuthService::class.java)
                                    .updatePassword(request).enqueue(object : Callback<UpdatePasswordResponse> {
                                        override fun onFailure(
                                            call: Call<UpdatePasswordResponse>,
                                            t: Throwable?
                                        ) {
                                            val error = ApiUtil.createCommonError(t?.message)
                                            callback.invoke(null, error)
                                        }

                                        override fun onResponse(
                                            call: Call<UpdatePasswordResponse>,
                                            response: Response<UpdatePasswordResponse>
                                        ) {
                                            onFinalResponse.invoke(call, response)
                                        }
                                    })
                            }, {
                                val error = ApiUtil.createCommonError(it.message)
                                callback.invoke(null, error)
                            })
                        }
                        else -> {
                            onFinalResponse.invoke(call, response)
                        }
                    }
                }
            })
    }
}
