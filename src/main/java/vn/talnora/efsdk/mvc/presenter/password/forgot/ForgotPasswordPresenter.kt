/*
 * Backs the forgot-password screen with a local email check and a reset request to the auth
 * service. Outcomes reach the caller's callback as (response, null) on success or as (null, error
 * data) on an HTTP error or transport failure.
 */
package vn.talnora.efsdk.mvc.presenter.password.forgot

import java.net.HttpURLConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.mvc.model.request.ForgotPasswordRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.password.forgot.IForgotPasswordFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService
import vn.talnora.efsdk.utils.Util

class ForgotPasswordPresenter(callBack: IForgotPasswordFragment) :
    PresenterAbs<IForgotPasswordFragment>(callBack), IForgotPasswordPresenter {
    override fun validateEmail(email: String): Boolean {
        val validateEmail = Util.validateEmail(email)
        view.switchEmailValidateError(validateEmail)
        // True only when the validation message equals Util.MessageValidate.Valid's message; the
        // view is updated first whatever the result.
        return validateEmail == Util.MessageValidate.Valid.message

    }

    override fun requestForgotPassword(
        email: String,
        callback: (BaseAuthResponse?, BaseAuthResponse.Data?) -> Unit
    ) {
        val request = ForgotPasswordRequest(email)
        // Built before the call so that onResponse can delegate to it. Success needs both
        // isSuccessful and exactly 200, so any other 2xx code takes the error branch.
        val onFinalResponse = { response: Response<BaseAuthResponse?> ->
            if (response.isSuccessful && response.code() == HttpURLConnection.HTTP_OK) {//code không phải done => có lỗi
                val output = try {
                    response.body() as BaseAuthResponse
                } catch (e: TypeCastException) {
                    e.printStackTrace()
                    throw IllegalStateException(
                        """response isSuccessful but (response.Body() is null and T is NotNull)
                |Đặc tả kiểu chung cho CommonCallback phải là Nullable, nhưng nó có thể là Not Null trong code""".trimMargin()
                    )
                }
                callback.invoke(output, null)
            } else {
                val errorObj = ApiUtil.createErrorObj(response.errorBody())
                // Only the error object's data is passed on, matching the callback's second
                // parameter type.
                callback.invoke(null, errorObj.data)
            }
        }
        // Network gets the auth base URL and null as its second argument. The request is enqueued,
        // so the callback may run after this method returns.
        Network.invoke(
            ApiUtil.Endpoint.AUTH.baseUrl,
            null
        )
            .create(AuthService::class.java)
            .forgotPassword(request)
            .enqueue(object : Callback<BaseAuthResponse?> {
                override fun onFailure(call: Call<BaseAuthResponse?>, t: Throwable?) {
                    val errorOutput = ApiUtil.createCommonError(t?.message)
                    // Transport failures use the same error-data path as HTTP errors, so the
                    // caller cannot tell the two apart by argument shape.
                    callback.invoke(null, errorOutput.data)
                }

                override fun onResponse(
                    call: Call<BaseAuthResponse?>,
                    response: Response<BaseAuthResponse?>
                ) {
                    onFinalResponse(response)
                }
            })
    }


}
