/*
 * Holds a time string and numeric app_id plus the base fields.
 */
package vn.talnora.efsdk.mvc.model.request

data class CreateTestTokenRequest(val time: String, val app_id: Int): BaseRequest() {
}
