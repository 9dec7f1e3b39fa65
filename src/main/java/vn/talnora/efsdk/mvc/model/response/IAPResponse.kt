/*
 * Models a purchase reply with a status, a product id and a gold count with its message.
 */
package vn.talnora.efsdk.mvc.model.response

data class IAPResponse(
        val status : Int,
        val message : String,
        val userdata : String,
        val product_id : String,
        val gold : Int,
        val addGoldMessage : String
)
