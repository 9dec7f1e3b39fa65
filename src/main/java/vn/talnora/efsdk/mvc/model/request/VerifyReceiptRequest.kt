/*
 * Holds the fields sent to verify a purchase receipt: all strings except the integer app_id.
 * Extends BaseRequest.
 */
package vn.talnora.efsdk.mvc.model.request

data class VerifyReceiptRequest(
        val token: String,
        val time: String,
        val username: String,
        val receipt_data: String,
        val package_identifier: String,
        val app_id: Int,
        val product_identifier: String,
        val player_id: String,
        val server_id: String,
        val extra_param: String) : BaseRequest()
