/*
 * Models a token refresh reply as a code, message and a nested record with only token fields.
 */
package vn.talnora.efsdk.mvc.model.response

data class RefreshTokenResponse(
    val code: Int,
    val message: String,
    val data: DataRefreshToken
) {
    data class DataRefreshToken(
        val token_type: String,
        val expires_in: Int,
        val access_token: String
    )
}
