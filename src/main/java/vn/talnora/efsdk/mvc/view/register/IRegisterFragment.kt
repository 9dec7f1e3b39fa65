/*
 * Defines what the registration form's view must offer. There is one method per field, each taking
 * that field's validation message, which may be null, and one method to enable or disable the
 * register button. It also holds a load item for the registration request and FieldName for the
 * server's keys.
 */
package vn.talnora.efsdk.mvc.view.register

import vn.talnora.efsdk.mvc.view.BaseView

interface IRegisterFragment : BaseView {
    fun switchUsernameValidateError(invalid: String?)
    fun switchFirstNameValidateError(invalid: String?)
    fun switchLastNameValidateError(invalid: String?)
    fun switchEmailValidateError(invalid: String?)
    fun switchPhoneNumberValidateError(invalid: String?)
    fun switchPasswordValidateError(invalid: String?)
    fun switchRepeatPasswordValidateError(invalid: String?)
    fun switchAddressValidateError(invalid: String?)
    fun switchPINValidateError(invalid: String?)
    fun switchPINAddrValidateError(invalid: String?)
    fun switchPINDateValidateError(invalid: String?)
    fun setRegisterRequestButtonEnable(enable: Boolean)

    enum class LoadItem {
        REGISTER
    }

    /** Field names as the server's requests and errors name them */
    enum class FieldName(val field: String) {
        FirstName("first_name"),
        LastName("last_name"),
        UserName("username"),
        Email("email"),
        Password("password"),
        PasswordConfirmation("password_confirmation"),
        PhoneNumber("phone_number")
    }
}
