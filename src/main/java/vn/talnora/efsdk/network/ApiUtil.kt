/*
 * Holds the account server's address and the shared error and token-refresh handling. Errors come
 * from the server's JSON error body or, failing that, as a common error with code -1.
 * sessionRefreshCommon calls refreshToken with the account's current JWT and stores the new access
 * token through LocalDataManager. It then reads the saved account back, so the callback gets the
 * token as getJwt formats it.
 */
package vn.talnora.efsdk.network

import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.local.LocalData
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.RefreshTokenResponse
import vn.talnora.efsdk.network.service.AuthService

object ApiUtil {
    /** The account server: the host points [baseUrl] at its own (ending in "/") */
    enum class Endpoint(var baseUrl: String) {
        /**
         * baseUrl is a var on an enum constant, so setting it changes the server for every Network
         * built afterwards.
         */
        AUTH("http://localhost/")
    }

    private const val MESSAGE_ERROR = "Đã có lỗi xảy ra..."

    fun createCommonError(message: String?) = BaseAuthResponse(-1, message ?: MESSAGE_ERROR, null)

    /** The server's JSON error body, or a common error when there is none */
    fun createErrorObj(errorBody: ResponseBody?): BaseAuthResponse {
        val body = errorBody?.string()
        return try {
            // A null or empty body makes Gson return null, and a reply without a message is
            // dropped too; these and malformed JSON all end in the common error.
            Gson().fromJson(body, BaseAuthResponse::class.java)?.takeIf { it.message != null }
        } catch (e: Exception) {
            null
        } ?: createCommonError(null)
    }

    /** Asks the server for a new token, saves it, and hands it on as "Bearer ..." */
    fun sessionRefreshCommon(
        account: LocalData.Account,
        onNewJwt: (String) -> Unit,
        onError: (BaseAuthResponse) -> Unit
    ) {
        Network(Endpoint.AUTH.baseUrl, account.getJwt()).create(AuthService::class.java)
            .refreshToken()
            .enqueue(object : Callback<RefreshTokenResponse> {
                override fun onFailure(call: Call<RefreshTokenResponse>, t: Throwable) {
                    onError(createCommonError(t.message))
                }

                override fun onResponse(call: Call<RefreshTokenResponse>, response: Response<RefreshTokenResponse>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        LocalDataManager.updateJwt(body.data.access_token)
                        onNewJwt(LocalDataManager.getAccountFromList()!!.getJwt())
                    } else {
                        onError(createErrorObj(response.errorBody()))
                    }
                }
            })
    }
}
