/*
 * Models a login reply as a status code, a message and one nested record holding the issued token
 * and account data.
 */
package vn.talnora.efsdk.mvc.model.response

data class LoginResponse(
    val code: Int,
    val message: String,
    val data: DataLogin
) {
    /**
     * Only username may be null here.
     */
    data class DataLogin(
        val token_type: String,
        val expires_in: Int,
        val access_token: String,
        val user_id: Int,
        val created_at: String,
        val updated_at: String,
        val is_play_now: Int,
        val username: String?,
        val phone_verified:Boolean
    )
}
