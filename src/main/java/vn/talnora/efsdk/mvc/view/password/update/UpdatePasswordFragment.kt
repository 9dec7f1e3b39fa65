/*
 * Runs the screen where a user submits an email, a new password and its repeat to update their
 * password. initView binds the views and wires the clear, reveal and submit buttons, so it must
 * run before any code that reads the lateinit fields. On submit, the presenter validates each
 * field and sends the request. It also reports validation messages back through the
 * IUpdatePasswordFragment callbacks. The callback then either shows the server message and opens
 * ProfileFragment, or routes server field errors to the matching error labels. Each reveal flag is
 * kept in step with its toggle icon level and the field's transformation method.
 */
package vn.talnora.efsdk.mvc.view.password.update

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import vn.talnora.efsdk.R
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.password.update.IUpdatePasswordPresenter
import vn.talnora.efsdk.mvc.presenter.password.update.IUpdatePasswordPresenter.LoadItem
import vn.talnora.efsdk.mvc.presenter.password.update.UpdatePasswordPresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.mvc.view.profile.ProfileFragment
import vn.talnora.efsdk.mvc.view.register.IRegisterFragment.FieldName
import vn.talnora.efsdk.utils.Util

internal class UpdatePasswordFragment : BaseFragment<IUpdatePasswordPresenter>(), IUpdatePasswordFragment {
    private lateinit var edtEmail: EditText
    private lateinit var edtPassword: EditText
    private lateinit var edtRepeatPassword: EditText

    private lateinit var ivClearEmail: ImageView
    private lateinit var ivClearPassword: ImageView
    private lateinit var ivClearRepeatPassword: ImageView
    private lateinit var ivTogglePassword: ImageView
    private lateinit var ivToggleRepeatPassword: ImageView

    private lateinit var tvMsgErrorEmail: TextView
    private lateinit var tvMsgErrorPassword: TextView
    private lateinit var tvMsgErrorRepeatPassword: TextView
    private lateinit var tvUpdatePassword: TextView


    /**
     * Both flags start false, and each toggle click passes the negation of its flag to the
     * matching switch method, which stores the new value last.
     */
    private var revealPasswordInput = false
    private var revealRepeatPasswordInput = false

    /**
     * Built lazily, so contextActivity is first read when a request starts, after initView has
     * run, not when the fragment object is created.
     */
    private val loading: Loading<LoadItem> by lazy {
        Loading(
            contextActivity,
            LoadItem.UPDATE_PASSWORD.title,
            LoadItem.UPDATE_PASSWORD.msg
        )
    }

    override fun getPresent(): IUpdatePasswordPresenter {
        return UpdatePasswordPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_udpate_password
    }

    override fun initView() {
        edtEmail = findViewById(R.id.edt_email)
        edtPassword = findViewById(R.id.edt_password)
        edtRepeatPassword = findViewById(R.id.edt_repeat_password)

        ivClearEmail = findViewById(R.id.iv_clear_email)
        ivClearPassword = findViewById(R.id.iv_clear_password)
        ivClearRepeatPassword = findViewById(R.id.iv_clear_repeat_password)

        ivTogglePassword = findViewById(R.id.iv_toggle_password)
        ivToggleRepeatPassword = findViewById(R.id.iv_toggle_repeat_password)

        tvMsgErrorEmail = findViewById(R.id.msg_error_email)
        tvMsgErrorPassword = findViewById(R.id.msg_error_password)
        tvMsgErrorRepeatPassword = findViewById(R.id.msg_error_repeat_password)

        tvUpdatePassword = findViewById(R.id.tv_update_password)

        // Shows each clear icon only while its field holds non-whitespace text, so "   " keeps the
        // icon hidden; INVISIBLE keeps the icon's layout space.
        Util.addSimpleTextWatcher(edtEmail) {
            ivClearEmail.visibility = if (email.isBlank()) View.INVISIBLE else View.VISIBLE
        }
        Util.addSimpleTextWatcher(edtPassword){
            ivClearPassword.visibility = if (currentPassword.isBlank()) View.INVISIBLE else View.VISIBLE
        }
        Util.addSimpleTextWatcher(edtRepeatPassword){
            ivClearRepeatPassword.visibility = if (currentRepeatPassword.isBlank()) View.INVISIBLE else View.VISIBLE
        }


        // Back goes to a new non-cancelable ProfileFragment, the same way the success path does.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            ProfileFragment.newInstance().also { fragment ->
                fragment.isCancelable = false
                navigateFragment(fragment)
            }
        }
        ivClearEmail.setOnClickListener {
            setEditTextToEmpty(edtEmail)
        }
        ivClearPassword.setOnClickListener{
            setEditTextToEmpty(edtPassword)
        }
        ivClearRepeatPassword.setOnClickListener { setEditTextToEmpty(edtRepeatPassword) }
        ivTogglePassword.setOnClickListener { switchRevealingPasswordField(!revealPasswordInput) }
        ivToggleRepeatPassword.setOnClickListener { switchRevealingRepeatPasswordField(!revealRepeatPasswordInput) }
        tvUpdatePassword.setOnClickListener { performValidate() }

        // Called after the listeners are attached, on both password fields through the shared Util
        // helper.
        Util.setTranFormationMethodPassword(edtPassword)
        Util.setTranFormationMethodPassword(edtRepeatPassword)
    }

    /**
     * Validates the email, password and repeated password inputs, each showing its own error
     * message when invalid. If all three are valid, the password update is requested.
     */
    private fun performValidate() {
        //Tìm và randering lỗi theo thứ tự đi tiếp
        val validateEmail = presenter.validateEmail(email)
        // Each validator result is stored before the && check, so all three run and can report
        // their own errors even when an earlier field fails.
        val validatePassword = presenter.validatePassword(currentPassword)
        val validateRepeatPassword = presenter.validateRepeatPassword(currentPassword, currentRepeatPassword)
        if (validateEmail && validatePassword && validateRepeatPassword) {
            // Added before the request and removed at the start of the callback, so the indicator
            // is cleared on success and on error alike.
            loading.add(LoadItem.UPDATE_PASSWORD)
            presenter.requestUpdatePassword(
                email,
                currentPassword,
                currentRepeatPassword
            ) { response, error ->

                loading.remove(LoadItem.UPDATE_PASSWORD)
                // A null response means failure; error may also be null, and handleErrorFromAPI
                // then falls back to a default toast.
                if (response != null) {
                    toast(msg = response.message)
                    ProfileFragment.newInstance().also { fragment ->
                        fragment.isCancelable = false
                        navigateFragment(fragment)
                    }
                } else {
                    handleErrorFromAPI(msg = error?.message, data = error?.data)
                }
            }
        }
    }

    /**
     * Toasts msg, or a fixed fallback text when msg is null, if there is no data or no errors
     * list. Otherwise each error goes to the label whose FieldName field matches. For example,
     * errors [{field = Password.field, message = "m"}] show "m" only under the password field.
     * Errors with other field names are ignored, and an empty list shows nothing.
     */
    private fun handleErrorFromAPI(msg: String?, data: BaseAuthResponse.Data?) {
        if (data == null || data.errors == null) {
            Toast.makeText(requireActivity(), msg ?: "Đã có lỗi xảy ra...", Toast.LENGTH_SHORT).show()
        } else {
            if (data.errors!!.isNotEmpty()) {
                for (error in data.errors!!) {
                    val field = error.field

                    if (field == FieldName.Email.field)
                        Util.showErrorMessage(tvMsgErrorEmail, error.message)
                    else if (field == FieldName.Password.field)
                        Util.showErrorMessage(tvMsgErrorPassword, error.message)
                    else if (field == FieldName.PasswordConfirmation.field)
                        Util.showErrorMessage(tvMsgErrorRepeatPassword, error.message)
                }
            }
        }
    }


    /**
     * These getters read the live EditText text on every access. The values sent in the request
     * are therefore those present when submit was tapped.
     */
    private val currentPassword: String
        get() {
            return edtPassword.text.toString()
        }

    private val currentRepeatPassword: String
        get() {
            return edtRepeatPassword.text.toString()
        }
    private val email: String
        get() {
            return edtEmail.text.toString()
        }

    /**
     * Hiding sets the LEVEL_NOT_SHOW icon and masks the text with PasswordTransformationMethod.
     * Revealing sets LEVEL_SHOW and uses HideReturnsTransformationMethod, which shows the
     * characters in plain form.
     */
    private fun switchRevealingRepeatPasswordField(reveal: Boolean) {
        if (!reveal) {
            ivToggleRepeatPassword.setImageLevel(LEVEL_NOT_SHOW)
            edtRepeatPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            ivToggleRepeatPassword.setImageLevel(LEVEL_SHOW)
            edtRepeatPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        revealRepeatPasswordInput = reveal
    }

    /**
     * Works like the repeat-password switch, but on the password field, its toggle icon and
     * revealPasswordInput.
     */
    private fun switchRevealingPasswordField(reveal: Boolean) {
        if (!reveal) {
            ivTogglePassword.setImageLevel(LEVEL_NOT_SHOW)
            edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            ivTogglePassword.setImageLevel(LEVEL_SHOW)
            edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        revealPasswordInput = reveal
    }

    /**
     * These three callbacks pass each presenter validation message to the error label of the
     * matching field through Util.showErrorMessage.
     */
    override fun switchEmailValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorEmail, invalid)
    }

    override fun switchRepeatPasswordValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorRepeatPassword, invalid)
    }

    override fun switchPasswordValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorPassword, invalid)
    }

    companion object {
        /**
         * Makes newInstance callable from Java as a static method; it creates a fragment with no
         * arguments.
         */
        @JvmStatic
        fun newInstance() = UpdatePasswordFragment()
    }
}
