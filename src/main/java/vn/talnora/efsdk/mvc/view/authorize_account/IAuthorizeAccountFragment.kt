/*
 * Contract of the authorize screen: its two input values, two error-display hooks, and the field
 * keys used to match returned errors.
 */
package vn.talnora.efsdk.mvc.view.authorize_account

import vn.talnora.efsdk.mvc.view.BaseView

interface IAuthorizeAccountFragment : BaseView{
	enum class AuthorizeAccountField(val field: String) {
		Identity("identity"),
		FullName("full_name")
	}
	val identifyNumber: String
	val fullName: String
	fun switchIdentifyNumberValidateError(invalid: String)
	fun switchFullNameValidateError(invalid: String)
}
