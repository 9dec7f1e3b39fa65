/*
 * Models an OTP SMS reply with just a code and message, both mutable.
 */
package vn.talnora.efsdk.mvc.model.response

data class SmsOtpResponse(
    var code: Int,
    var message: String
)
