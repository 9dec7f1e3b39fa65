/*
 * Checks the registration form field by field and submits it to the auth service. Each validate
 * method passes its field to a Util check and forwards the resulting message to the matching error
 * switch on the view. It returns true only when that message equals the Valid message.
 * requestRegister calls none of these checks: it builds a RegisterRequest from the raw fields and
 * sends it asynchronously, reporting through a two-slot callback.
 */
package vn.talnora.efsdk.mvc.presenter.register

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.mvc.model.request.RegisterRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.register.IRegisterFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService
import vn.talnora.efsdk.utils.Util

class RegisterPresenter(
	callback: IRegisterFragment
) : PresenterAbs<IRegisterFragment>(callback), IRegisterPresenter {
	
	override fun validateUsername(
		currentUsername: String
	): Boolean {
		// The check returns a message string, not a boolean, and the view gets that string whether
		// it is valid or not.
		val validate = Util.validateUserName(currentUsername)
		view.switchUsernameValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun validatePassword(
		currentPassword: String
	): Boolean {
		val validate = Util.validatePassword(currentPassword)
		
		view.switchPasswordValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun validateRepeatPassword(
		currentPassword: String,
		currentRepeatPassword: String
	): Boolean {
		// Util receives the repeat first and the password second, the reverse of this method's
		// parameter order.
		val validate = Util.validateRepeatPassword(currentRepeatPassword, currentPassword)
		
		view.switchRepeatPasswordValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun validateFirstName(firstName: String): Boolean {
		val validate = Util.validateBlank(firstName)
		
		view.switchFirstNameValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun validateLastName(lastName: String): Boolean {
		val validate = Util.validateBlank(lastName)
		
		view.switchLastNameValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun validateEmail(
		email: String
	): Boolean {
		val validate = Util.validateEmail(email)
		
		view.switchEmailValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun validatePhoneNumber(phoneNumber: String): Boolean {
		val validate = Util.validatePhone(phoneNumber)
		
		view.switchPhoneNumberValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun validateAddress(address: String): Boolean {
		val validate = Util.validateBlank(address)
		
		view.switchAddressValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun validatePIN(pin: String): Boolean {
		// The PIN uses the numbers-only rule, while names, address, PIN date and PIN address use
		// only the blank check.
		val validate = Util.validateOnlyNumber(pin)
		
		view.switchPINValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun validatePINAddr(pinAddr: String): Boolean {
		val validate = Util.validateBlank(pinAddr)
		
		view.switchPINAddrValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun validatePINDate(pinDate: String): Boolean {
		val validate = Util.validateBlank(pinDate)
		
		view.switchPINDateValidateError(validate)
		return validate == Util.MessageValidate.Valid.message
	}
	
	override fun requestRegister(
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
	) {
		val requestRegisterBody =
			RegisterRequest(
				username = userName,
				first_name = firstName,
				last_name = lastName,
				email = email,
				password = currentPassword,
				password_confirmation = currentRepeatPassword,
				phone_number = phoneNumber,
				address = address,
				identity = pin,
				identity_date = pinDate,
				identity_address = pinAddr
			)
		requestRegisterBody.setToken()
		
		// A new Network client for the auth base URL is built on every call; enqueue runs the
		// request off the calling thread.
		Network(ApiUtil.Endpoint.AUTH.baseUrl, null)
			.create(AuthService::class.java)
			.register(requestRegisterBody)
			.enqueue(object : Callback<BaseAuthResponse> {
				override fun onResponse(call: Call<BaseAuthResponse>, response: Response<BaseAuthResponse>) {
					// Both tests must pass, so a 201 counts as successful in Retrofit but still
					// goes to the error branch. The body may be null, so a caller can receive two
					// nulls.
					if (response.isSuccessful && response.code() == 200) {
						callback(response.body(), null)
					} else {
						callback(null, ApiUtil.createErrorObj(response.errorBody()))
					}
				}
				
				override fun onFailure(call: Call<BaseAuthResponse>, t: Throwable) {
					// Network and conversion failures skip onResponse; the throwable's message
					// becomes a common error in the second slot.
					callback(null, ApiUtil.createCommonError(t.message))
				}
			})
	}
	
}
