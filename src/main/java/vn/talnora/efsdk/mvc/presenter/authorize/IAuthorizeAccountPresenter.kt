/*
 * Contract for the account-authorization presenter: two field validators that report whether the
 * input passed, and an asynchronous request that returns either a response or error data.
 */
package vn.talnora.efsdk.mvc.presenter.authorize

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface IAuthorizeAccountPresenter : Presenter {

    fun validateIdentifyNumber(identifyNumber: String): Boolean

    fun validateFullName(fullName: String): Boolean

    fun requestAuthorizeAccount(identifyNumber: String, fullName: String, callback: (BaseAuthResponse?, BaseAuthResponse.Data?) -> Unit)
}
