/*
 * Declares the forgot-password presenter's contract: email validation with a boolean result, and a
 * reset request whose outcome comes back through a callback taking a response or error data.
 */
package vn.talnora.efsdk.mvc.presenter.password.forgot

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface IForgotPasswordPresenter : Presenter {
    fun validateEmail(email: String): Boolean

    fun requestForgotPassword(email: String, callback: (BaseAuthResponse?, BaseAuthResponse.Data?) -> Unit)

}
