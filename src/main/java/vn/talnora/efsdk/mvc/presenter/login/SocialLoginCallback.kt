/*
 * Adapts a social-login call to two lambdas: every HTTP response, error codes included, is
 * forwarded unchanged to onFinalResponse, while a transport failure becomes a common error from
 * the throwable's message and is passed to callback as (null, error).
 */
package vn.talnora.efsdk.mvc.presenter.login

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.SocialLoginResponse
import vn.talnora.efsdk.network.ApiUtil

class SocialLoginCallback(
    private val onFinalResponse: (Call<SocialLoginResponse>, Response<SocialLoginResponse>) -> Unit,
    private val callback: (SocialLoginResponse?, BaseAuthResponse?) -> Unit
) : Callback<SocialLoginResponse> {
    override fun onFailure(call: Call<SocialLoginResponse>, t: Throwable?) {
        val errorOutput = ApiUtil.createCommonError(t?.message)
        callback(null, errorOutput)
    }

    override fun onResponse(
        call: Call<SocialLoginResponse>,
        response: Response<SocialLoginResponse>
    ) {
        onFinalResponse(call, response)
    }
}
