/*
 * Names a product_id; userdata is optional and may be null.
 */
package vn.talnora.efsdk.mvc.model.request

data class IAPRequest(val userdata: String?,
                      val product_id: String): BaseRequest() {
}
