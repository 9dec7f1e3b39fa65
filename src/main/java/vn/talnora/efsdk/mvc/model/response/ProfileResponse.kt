/*
 * Models a profile reply as a status code, a message and one nested record of the account's
 * details.
 */
package vn.talnora.efsdk.mvc.model.response

data class ProfileResponse(
    val code: Int,
    val message: String,
    val data: DataProfile
) {
    /**
     * Only avatar and type are nullable; every other field must be present.
     */
    data class DataProfile(
        val id: Int,
        val username: String,
        val first_name: String,
        val last_name: String,
        val email: String,
        val phone_number: String,
        val avatar: String?,
        val status: String,
        val created_at: String,
        val updated_at: String,
        val type: String?,
        val is_play_now: Int
    )
}
