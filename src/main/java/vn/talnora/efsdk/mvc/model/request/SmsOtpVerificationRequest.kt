/*
 * Request body holding only a code string, with no setToken override of its own.
 */
package vn.talnora.efsdk.mvc.model.request

data class SmsOtpVerificationRequest(val code: String) : BaseRequest()
