/*
 * Carries only an email address, plus the inherited base fields.
 */
package vn.talnora.efsdk.mvc.model.request

data class ForgotPasswordRequest(val email: String): BaseRequest() {
}
