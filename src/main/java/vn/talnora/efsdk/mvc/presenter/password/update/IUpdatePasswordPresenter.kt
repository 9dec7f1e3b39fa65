/*
 * Declares the contract for the update-password screen's presenter. It has three field validators
 * that each report a Boolean, and an asynchronous update request that answers through a callback
 * carrying either a result or an error object.
 */
package vn.talnora.efsdk.mvc.presenter.password.update

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface IUpdatePasswordPresenter : Presenter {
    fun validatePassword(currentPassword: String) : Boolean
    fun validateRepeatPassword(currentPassword: String,currentRepeatPassword: String): Boolean
    fun validateEmail(email: String): Boolean
    fun requestUpdatePassword(
        email: String,
        currentPassword: String,
        currentRepeatPassword: String,
        callback: (UpdatePasswordResponse?, BaseAuthResponse?) -> Unit
    )

    /**
     * Each entry pairs a title with a message text for a loading step.
     */
    enum class LoadItem(val title: String, val msg: String) {
        UPDATE_PASSWORD("Cập nhật password", "Đang cập nhật password. Xin hãy đợi...")
    }

}
