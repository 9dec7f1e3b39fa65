/*
 * Declares the email-error callback a forgot-password view implements and its single loading item.
 */
package vn.talnora.efsdk.mvc.view.password.forgot

import vn.talnora.efsdk.mvc.view.BaseView

interface IForgotPasswordFragment : BaseView {
    fun switchEmailValidateError(invalid: String)

    enum class LoadItem {
        FORGOT_PASSWORD
    }
}
