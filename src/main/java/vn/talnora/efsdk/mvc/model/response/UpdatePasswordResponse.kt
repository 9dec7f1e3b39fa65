/*
 * Holds a status code, a message and profile data, all reassignable.
 */
package vn.talnora.efsdk.mvc.model.response

data class UpdatePasswordResponse(var code: Int, var message: String, var data: ProfileResponse.DataProfile)
