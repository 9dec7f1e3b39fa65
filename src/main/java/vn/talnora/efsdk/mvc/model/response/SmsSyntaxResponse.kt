/*
 * Models an SMS syntax reply; like the OTP reply, it carries only a mutable code and message.
 */
package vn.talnora.efsdk.mvc.model.response

data class SmsSyntaxResponse(
    var code:Int,
    var message: String,
    )
