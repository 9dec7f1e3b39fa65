/*
 * Holds a status code, a message and login data from a response.
 */
package vn.talnora.efsdk.mvc.model.response

data class UpdateUsernameResponse(val code: Int, val message: String, val data: LoginResponse.DataLogin)
