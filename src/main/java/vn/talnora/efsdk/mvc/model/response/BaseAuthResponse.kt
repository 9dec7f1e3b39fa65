/*
 * Models a reply with a code, a message and nullable error data.
 */
package vn.talnora.efsdk.mvc.model.response

import java.util.ArrayList

data class BaseAuthResponse(
        var code: Int,
        var message: String,
        var data: Data?
) {
    /**
     * Pairs one field name with its message.
     */
    data class Error(
            val field: String,
            val message: String
    )

    data class Data(val errors: ArrayList<Error>?)
}
