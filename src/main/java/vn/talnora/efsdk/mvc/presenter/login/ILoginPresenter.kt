/*
 * Declares the login presenter contract: credential and social sign-in report back through
 * callbacks that receive two nullable results, alongside device-info submission, username and
 * password checks, and a play-now registration request.
 */
package vn.talnora.efsdk.mvc.presenter.login

import vn.talnora.efsdk.mvc.model.request.DeviceRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.model.response.SocialLoginResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface ILoginPresenter : Presenter {
    /**
     * The password parameter is nullable, and the play-now choice is passed as an Int rather than
     * a Boolean.
     */
    fun requestLogin (
        currentUsername:String,
        currentPassword:String?,
        isPlayNow:Int, callback:((LoginResponse?, BaseAuthResponse?) -> Unit)
    )

    fun requestSendDeviceInfo(deviceRequest: DeviceRequest)
    fun socialLogin(
        idToken: String,
        provider: String, callback:((SocialLoginResponse?, BaseAuthResponse?) -> Unit)
    )
    /**
     * These checks return their Boolean directly and take no callback.
     */
    fun validateUsername(userName: String):Boolean
    fun validatePassword(password: String):Boolean
    fun requestRegistPlayNow(userName: String)

}
