/*
 * Carries an identity and full name alongside the inherited base fields.
 */
package vn.talnora.efsdk.mvc.model.request

data class AuthorizeAccountRequest(val identity: String, val full_name: String): BaseRequest() {
}
