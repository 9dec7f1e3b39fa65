/*
 * Holds only a status code and a message from a response.
 */
package vn.talnora.efsdk.mvc.model.response

data class VerifyReceiptResponse(
        val code: Int,
        val message: String
)
