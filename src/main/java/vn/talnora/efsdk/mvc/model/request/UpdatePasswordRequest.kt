/*
 * Request body with an email, a new password and its confirmation, plus the is_play_now flag,
 * without signing.
 */
package vn.talnora.efsdk.mvc.model.request

data class UpdatePasswordRequest(val email: String, val new_password: String, val new_password_confirmation: String, val is_play_now: Int) : BaseRequest()
