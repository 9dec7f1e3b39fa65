/*
 * Interprets a finished social-login response as a function value. Only a response that is
 * successful with code exactly 200 counts as success. Its body is read as SocialLoginResponse. An
 * account built from the body's data is added to the stored account list when
 * LocalData.Account.tryInit returns one, with a null username passed as an empty string. Then
 * successCallback gets (output, null). Every other response has its error body turned into an
 * error object for errorCallback as (null, error).
 */
package vn.talnora.efsdk.mvc.presenter.login

import java.net.HttpURLConnection

import retrofit2.Call
import retrofit2.Response

import vn.talnora.efsdk.local.LocalData
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.SocialLoginResponse
import vn.talnora.efsdk.network.ApiUtil

class SocialLoginResponseHandler(
    private val successCallback: (SocialLoginResponse?, BaseAuthResponse?) -> Unit,
    private val errorCallback: (SocialLoginResponse?, BaseAuthResponse?) -> Unit
) :
    (Call<SocialLoginResponse>, Response<SocialLoginResponse>) -> Unit {
    override fun invoke(call: Call<SocialLoginResponse>, response: Response<SocialLoginResponse>) {
        if (response.isSuccessful && response.code() == HttpURLConnection.HTTP_OK) {//code không phải done => có lỗi
            val output = try {
                response.body() as SocialLoginResponse
            } catch (e: TypeCastException) {
                e.printStackTrace()
                // A TypeCastException from the cast is rethrown as IllegalStateException, so this
                // case escapes invoke instead of reaching errorCallback.
                throw IllegalStateException(
                    """response isSuccessful but (response.Body() is null and T is NotNull)
                |Đặc tả kiểu chung cho CommonCallback phải là Nullable, nhưng nó có thể là Not Null trong code""".trimMargin()
                )
            }
            LocalData.Account.tryInit(
                output.data.username ?: "",
                output.data.access_token,
                output.data.user_id,
                output.data.created_at,
                output.data.updated_at,
                output.data.is_play_now
            )?.let {
                LocalDataManager.addAccountToList(it)
            }
            successCallback.invoke(output, null)
        } else {
            val errorObj = ApiUtil.createErrorObj(response.errorBody())
            errorCallback.invoke(null, errorObj)
        }
    }
}
