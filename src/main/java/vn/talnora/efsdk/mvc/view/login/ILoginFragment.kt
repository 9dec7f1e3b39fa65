/*
 * Defines the callbacks a login view receives: field validation errors, an error modal, navigation
 * to the register or forgot-password screens, login success, and the success or failure of
 * play-now registration and device-info requests.
 */
package vn.talnora.efsdk.mvc.view.login

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.view.BaseView

interface ILoginFragment : BaseView {

    fun switchUsernameValidateError(invalid: String?)
    fun switchPasswordValidateError(invalid: String?)
    fun showModalError(error: BaseAuthResponse)
    fun navigateToRegisterScreen()
    fun navigateToForgotPasswordScreen()
    fun handleLoginSuccess(loginResponse: LoginResponse.DataLogin,mode: Int)

    fun registForPlayNowSuccess(response: BaseAuthResponse, userName: String)
    fun requestDeviceInfoSuccess()
    fun registForPlayNowError(error: BaseAuthResponse)
    fun requestDeviceInfoError()

    enum class LoadItem(val title: String, val msg: String) {
        LOGIN("Đăng nhập", "Đang trong quá trình đăng nhập. Xin hãy đợi ...");
    }
    /**
     * Pairs each login mode with an Int, Normal 0 and PlayNow 1, which is the same type
     * handleLoginSuccess takes as its mode.
     */
    enum class LoginMode(val mode: Int) {
        Normal(0),
        PlayNow(1),
    }
}
