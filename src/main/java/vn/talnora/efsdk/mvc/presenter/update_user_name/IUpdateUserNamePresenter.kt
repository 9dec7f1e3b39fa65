/*
 * Contract for a presenter that updates user name, email and password, with a form check
 * beforehand.
 */
package vn.talnora.efsdk.mvc.presenter.update_user_name

import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface IUpdateUserNamePresenter : Presenter {
	/**
	 * On success, the login data and a string are passed on; on failure, only a string is.
	 */
	fun requestUpdateUserName(
		userName: String,
		email: String,
		password: String,
		onSuccess: (LoginResponse.DataLogin, String) -> Unit,
		onError: (String) -> Unit,
	)

	fun validate(
		userName: String,
		email: String,
		password: String,
		confirmPassword: String
	): Boolean
}
