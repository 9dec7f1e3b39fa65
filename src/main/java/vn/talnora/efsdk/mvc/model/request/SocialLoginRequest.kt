/*
 * Request body pairing a provider name with that provider's access token, adding no signing.
 */
package vn.talnora.efsdk.mvc.model.request

data class SocialLoginRequest(val provider: String, val access_token: String) : BaseRequest()
