/*
 * Shows a forgot-password form with one email field and sends the entered email to the presenter
 * made in getPresent. initView binds the views and wires the clear icon, the submit button and the
 * back button. Submitting runs performEmail, which validates first, marks a loading item while the
 * request runs and removes it in the callback. A request failure becomes a toast, while email
 * errors in the returned data, or messages sent through switchEmailValidateError, appear under the
 * field.
 */
package vn.talnora.efsdk.mvc.view.password.forgot

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import vn.talnora.efsdk.R
import vn.talnora.efsdk.mvc.presenter.password.forgot.ForgotPasswordPresenter
import vn.talnora.efsdk.mvc.presenter.password.forgot.IForgotPasswordPresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.mvc.view.login.LoginFragment
import vn.talnora.efsdk.mvc.view.register.IRegisterFragment
import vn.talnora.efsdk.utils.Util

class ForgotPasswordFragment : BaseFragment<IForgotPasswordPresenter>(), IForgotPasswordFragment {

    private lateinit var edtEmail: EditText
    private lateinit var ivClearEmail: ImageView
    private lateinit var tvGetPassword: TextView
    private lateinit var ivBack: ImageView
    private lateinit var tvMsgErrorEmail: TextView
    /**
     * Built lazily, so contextActivity is only read once the first request starts.
     */
    private val loading by lazy { Loading<IForgotPasswordFragment.LoadItem>(contextActivity, "Lấy lại mật khẩu", "Đang trong quá trình lấy lại mật khẩu. Xin hãy đợi ...") }

    private val email: String
        get() = edtEmail.text.toString()

    override fun getPresent(): IForgotPasswordPresenter = ForgotPasswordPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_forgot_password

    override fun initView() {
        edtEmail = findViewById(R.id.edt_email)
        tvGetPassword = findViewById(R.id.tv_get_password)
        ivClearEmail = findViewById(R.id.iv_clear_email)
        ivBack = findViewById(R.id.iv_back)
        tvMsgErrorEmail = findViewById(R.id.msg_error_email)

        ivClearEmail.setOnClickListener { setEditTextToEmpty(edtEmail) }
        // Whitespace-only input counts as blank, so typing "  " keeps the clear icon hidden.
        Util.addSimpleTextWatcher(edtEmail) { if (email.isBlank()) ivClearEmail.visibility = View.INVISIBLE else ivClearEmail.visibility = View.VISIBLE }
        tvGetPassword.setOnClickListener { performEmail(email) }
        // Closes this screen first, then opens a new LoginFragment set as non-cancelable.
        ivBack.setOnClickListener {
            dismiss()
            LoginFragment.newInstance().also { it.isCancelable = false }.also { navigateFragment(it) }
        }
    }

    private fun performEmail(email: String) {
        // An email that fails validation stops here, so no loading item is added and no request is
        // sent.
        if (presenter.validateEmail(email)) {
            loading.add(IForgotPasswordFragment.LoadItem.FORGOT_PASSWORD)
            presenter.requestForgotPassword(email) { it, data ->
                loading.remove(IForgotPasswordFragment.LoadItem.FORGOT_PASSWORD)
                // A non-null first argument means the request failed, so its message is toasted
                // and the data is ignored.
                if (null != it) Toast.makeText(requireActivity(), it.message, Toast.LENGTH_SHORT).show()
                else {
                    // Null data, a null error list or an empty one shows nothing, and only errors
                    // whose field matches the email field name are displayed.
                    data?.errors?.let { listErrors ->
                        if (listErrors.isNotEmpty()) {
                            listErrors.forEach {
                                if (it.field == IRegisterFragment.FieldName.Email.field) {
                                    Util.showErrorMessage(tvMsgErrorEmail, it.message)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun switchEmailValidateError(invalid: String) {
        Util.showErrorMessage(tvMsgErrorEmail, invalid)
    }

    companion object {
        fun newInstance(): ForgotPasswordFragment {
            return ForgotPasswordFragment();
        }
    }
}
