package vn.talnora.efsdk.mvc.view.password.update

import vn.talnora.efsdk.mvc.view.BaseView

/**
 * Each method receives a nullable validation message for one field. Email, password and repeated
 * password are reported separately.
 */
interface IUpdatePasswordFragment : BaseView {
    /**
     * Switch màn hình về tiến trình validate email
     * @param invalid: Thông tin validate
     */
    fun switchEmailValidateError(invalid: String?)

    /**
     * Switch màn hình về tiến trình validate repeatPassword
     * @param invalid: Thông tin validate
     */
    fun switchRepeatPasswordValidateError(invalid: String?)

    /**
     * Switch màn hình về tiến trình validate password
     * @param invalid: Thông tin validate
     */
    fun switchPasswordValidateError(invalid: String?)
}
