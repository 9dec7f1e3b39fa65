/*
 * Contract for the registration screen's presenter: one call that submits the sign-up form, and
 * one boolean check for each form field.
 */
package vn.talnora.efsdk.mvc.presenter.register

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface IRegisterPresenter : Presenter {
	/**
	 * The callback takes two nullable responses; the implementation puts a success body in the
	 * first slot or an error object in the second.
	 */
	fun requestRegister(
		firstName: String,
		lastName: String,
		userName: String,
		email: String,
		phoneNumber: String,
		currentPassword: String,
		currentRepeatPassword: String,
		address: String,
		pin: String,
		pinDate: String,
		pinAddr: String,
		callback: (BaseAuthResponse?, BaseAuthResponse?) -> Unit
	)
	
	fun validatePhoneNumber(phoneNumber: String): Boolean
	
	fun validateEmail(email: String): Boolean
	
	fun validatePassword(currentPassword: String): Boolean
	
	/**
	 * Takes the password as well as the repeat so that the two can be compared.
	 */
	fun validateRepeatPassword(
		currentPassword: String,
		currentRepeatPassword: String
	): Boolean
	
	fun validateUsername(currentUsername: String): Boolean
	
	fun validateFirstName(firstName: String): Boolean
	
	fun validateLastName(lastName: String): Boolean
	
	fun validateAddress(address: String): Boolean
	
	fun validatePIN(pin: String): Boolean
	
	fun validatePINAddr(pinAddr: String): Boolean
	
	fun validatePINDate(pinDate: String): Boolean
}
