/*
 * Declares the callbacks a username-update dialog view implements: a nullable validation message
 * for each of username, password, confirmation and email, plus hiding the dialog.
 */
package vn.talnora.efsdk.mvc.view.dialog

import vn.talnora.efsdk.mvc.view.BaseView

interface IDialogUpdateUserName : BaseView {
    fun switchResultValidateUserName(resultValidateUserName: String?)
    fun switchResultValidatePassword(resultValidatePassword: String?)
    fun switchResultValidateConfirmPassword(resultValidateConfirmPassword: String?)
    fun switchResultValidateEmail(resultValidateEmail: String?)
    fun hideDialog()
    enum class LoadItem {
        UPDATE_PROFILE;
    }
}
