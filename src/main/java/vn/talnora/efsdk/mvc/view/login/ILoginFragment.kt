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

    fun registForPlayNowSuccess(it: BaseAuthResponse, userName: String)
    fun requestDeviceInfoSuccess()
    fun registForPlayNowError(it: BaseAuthResponse)
    fun requestDeviceInfoError()

    enum class LoadItem(val title: String, val msg: String) {
        LOGIN("\u0110\u0103ng nh\u1eadp", "\u0110ang trong qu\u00e1 tr\u00ecnh \u0111\u0103ng nh\u1eadp. Xin h\u00e3y \u0111\u1ee3i ...");
    }
    enum class LoginMode(val mode: Int) {
        Normal(0),
        PlayNow(1),
    }
}
