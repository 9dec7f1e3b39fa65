/*
 * A dialog collects a new username, email, password and password confirmation, validates them
 * through the presenter and submits an update request. initView creates the presenter with this
 * dialog as its view, binds every widget, and wires the clear buttons, the show/hide toggles and
 * the submit action. Validation results come back through the switchResultValidate* callbacks,
 * each of which writes into one error label. While the request runs, a Loading item is shown; the
 * success and failure callbacks both remove it, and success also notifies the SDK-wide profile
 * listener and closes the dialog.
 */
package vn.talnora.efsdk.mvc.view.dialog

import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.presenter.update_user_name.IUpdateUserNamePresenter
import vn.talnora.efsdk.mvc.presenter.update_user_name.UpdateUserNamePresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.utils.Util

class DialogUpdateUsername(context: Context, private val userName: String) : BaseDialog(context),
    IDialogUpdateUserName {
    /**
     * Assigned in initView. Because it is public lateinit, reading it before initView has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: IUpdateUserNamePresenter
    private lateinit var edtUsername: EditText
    private lateinit var edtEmail: EditText
    private lateinit var tvUpdate: TextView
    private lateinit var edtPassword: EditText
    private lateinit var edtConfirmPassword: EditText
    private lateinit var ivClearUsername: ImageView
    private lateinit var ivClearEmail: ImageView
    private lateinit var ivClearPassword: ImageView
    private lateinit var ivClearConfirmPassword: ImageView
    private lateinit var tvMsgErrorUserName: TextView
    private lateinit var tvMsgErrorEmail: TextView
    private lateinit var tvMsgErrorPassword: TextView
    private lateinit var tvMsgErrorConfirmPassword: TextView
    private lateinit var ivTogglePassword: ImageView
    private lateinit var ivToggleConfirmPassword: ImageView
    private lateinit var btClose: ImageView


    /** Loading indicator for this dialog */
    private val loading: Loading<IDialogUpdateUserName.LoadItem> by lazy {
        Loading<IDialogUpdateUserName.LoadItem>(
            context,
            "Cập nhật",
            "Đang trong quá trình cập nhật. Xin hãy đợi ..."
        )
    }

    /**
     * Holds whether each password field currently shows plain text. Both start false. They are
     * changed only inside switchRevealingPasswordField, so the icon level and the transformation
     * method always change together with the flag.
     */
    private var revealPasswordInput: Boolean = false
    private var revealConfirmPasswordInput: Boolean = false


    override fun initView() {
        // The presenter must exist before the submit listener below can run, because that listener
        // calls validate on it.
        presenter = UpdateUserNamePresenter(this)

        edtUsername = findViewById(R.id.edt_user_name)
        edtEmail = findViewById(R.id.edt_email)
        tvUpdate = findViewById(R.id.tv_update_username)
        edtPassword = findViewById(R.id.edt_password)
        edtConfirmPassword = findViewById(R.id.edt_confirm_password)
        ivClearUsername = findViewById(R.id.iv_clear_user_name)
        ivClearEmail = findViewById(R.id.iv_clear_email)
        ivClearPassword = findViewById(R.id.iv_clear_password)
        ivClearConfirmPassword = findViewById(R.id.iv_clear_confirm_password)
        tvMsgErrorUserName = findViewById(R.id.msg_error_user_name)
        tvMsgErrorEmail = findViewById(R.id.msg_error_email)
        tvMsgErrorPassword = findViewById(R.id.msg_error_password)
        tvMsgErrorConfirmPassword = findViewById(R.id.msg_error_confirm_password)
        ivTogglePassword = findViewById(R.id.iv_toggle_password)
        ivToggleConfirmPassword = findViewById(R.id.iv_toggle_confirm_password)
        btClose = findViewById(R.id.iv_button_close)


        // Each toggle passes the negation of its stored flag, so taps alternate. The first tap
        // goes from false to true and reveals the text; the next goes from true to false and masks
        // it again.
        ivTogglePassword.setOnClickListener {
            switchRevealingPasswordField(!revealPasswordInput, false)
        }
        ivToggleConfirmPassword.setOnClickListener {
            switchRevealingPasswordField(!revealConfirmPasswordInput, true)
        }

        // Each watcher shows a field's clear icon only while the field's trimmed text is
        // non-blank. Typing "  " leaves the icon hidden, because the getter trims the text before
        // isBlank is checked. INVISIBLE keeps the icon's layout space.
        Util.addSimpleTextWatcher(edtUsername) {
            if (currentUserName.isBlank()) {
                ivClearUsername.visibility = View.INVISIBLE
            } else {
                ivClearUsername.visibility = View.VISIBLE
            }
        }

        Util.addSimpleTextWatcher(edtEmail) {
            if (currentEmail.isBlank()) {
                ivClearEmail.visibility = View.INVISIBLE
            } else {
                ivClearEmail.visibility = View.VISIBLE
            }
        }

        Util.addSimpleTextWatcher(edtPassword) {
            if (currentPassword.isBlank()) {
                ivClearPassword.visibility = View.INVISIBLE
            } else {
                ivClearPassword.visibility = View.VISIBLE
            }
        }

        Util.addSimpleTextWatcher(edtConfirmPassword) {
            if (currentConfirmPassword.isBlank()) {
                ivClearConfirmPassword.visibility = View.INVISIBLE
            } else {
                ivClearConfirmPassword.visibility = View.VISIBLE
            }
        }



        ivClearUsername.setOnClickListener {
            setEditTextToEmpty(edtUsername)
        }

        ivClearEmail.setOnClickListener {
            setEditTextToEmpty(edtEmail)
        }

        ivClearPassword.setOnClickListener {
            setEditTextToEmpty(edtPassword)
        }

        ivClearConfirmPassword.setOnClickListener {
            setEditTextToEmpty(edtConfirmPassword)
        }


        tvUpdate.setOnClickListener {
            // The stored username is read before the request starts, so the listener receives the
            // name from before the update. If there is no stored account, the listener gets "".
            val acc = LocalDataManager.getAccountFromList()
            val usernameCurrent: String? = acc?.userName
            // Nothing is sent unless validate returns true. The presenter reports per-field
            // messages through the switchResultValidate* methods below.
            if (presenter.validate(
                    currentUserName,
                    currentEmail,
                    currentPassword,
                    currentConfirmPassword
                )
            ) {
                loading.add(IDialogUpdateUserName.LoadItem.UPDATE_PROFILE)
                // Only the trimmed username, email and password are sent; the confirmation field
                // takes part only in validation. The first argument of the success callback is
                // ignored.
                presenter.requestUpdateUserName(currentUserName, currentEmail, currentPassword, { _, message ->
                    val updateProfileListener = EFSDK.shared().updateProfileListener
                    // The listener is notified only when one is set. The second argument re-reads
                    // the username field at callback time, not at the moment of the tap.
                    updateProfileListener?.onUpdateProfileSuccess(usernameCurrent ?: "", currentUserName)
                    // The loading item is removed in both the success and the failure callback, so
                    // the indicator does not stay up after the request ends.
                    loading.remove(IDialogUpdateUserName.LoadItem.UPDATE_PROFILE)
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    // Closing through onBackPressed also runs its error-label calls.
                    onBackPressed()
                }, {
                    loading.remove(IDialogUpdateUserName.LoadItem.UPDATE_PROFILE)
                    Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                })
            }
        }

        Util.setTranFormationMethodPassword(edtPassword)
        Util.setTranFormationMethodPassword(edtConfirmPassword)

        btClose.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * After the default back handling, this passes null to showErrorMessage for the username,
     * email and password labels. That is the same call the validation callbacks use to set those
     * labels.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        Util.showErrorMessage(tvMsgErrorUserName,null)
        Util.showErrorMessage(tvMsgErrorEmail,null)
        Util.showErrorMessage(tvMsgErrorPassword,null)
    }

    private fun setEditTextToEmpty(editText: EditText) {
        editText.setText("")
    }

    /**
     * These getters re-read their EditText on every access and trim it, so leading or trailing
     * spaces never reach validation or the request.
     */
    private val currentPassword: String
        get() = edtPassword.text.toString().trim()

    private val currentConfirmPassword: String
        get() = edtConfirmPassword.text.toString().trim()

    private val currentEmail: String
        get() = edtEmail.text.toString().trim()

    private val currentUserName: String
        get() = edtUsername.text.toString().trim()

    override fun getLayoutId(): Int {
        return R.layout.dialog_update_username
    }

    /**
     * isConfirm selects which field and flag to change. reveal=false sets
     * PasswordTransformationMethod (masked) and LEVEL_NOT_SHOW; reveal=true sets
     * HideReturnsTransformationMethod (visible) and LEVEL_SHOW. The flag is written last, after
     * both view changes.
     */
    private fun switchRevealingPasswordField(reveal: Boolean, isConfirm: Boolean) {
        if (!isConfirm) {
            if (!reveal) {
                ivTogglePassword.setImageLevel(BaseFragment.LEVEL_NOT_SHOW)
                edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                ivTogglePassword.setImageLevel(BaseFragment.LEVEL_SHOW)
                edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            revealPasswordInput = reveal
        } else {
            if (!reveal) {
                ivToggleConfirmPassword.setImageLevel(BaseFragment.LEVEL_NOT_SHOW)
                edtConfirmPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                ivToggleConfirmPassword.setImageLevel(BaseFragment.LEVEL_SHOW)
                edtConfirmPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            revealConfirmPasswordInput = reveal
        }

    }

    /**
     * The presenter calls these during validation. Each message, null included, is passed
     * unchanged to the matching label.
     */
    override fun switchResultValidateEmail(resultValidateEmail: String?) {
        Util.showErrorMessage(tvMsgErrorEmail, resultValidateEmail)
    }

    override fun switchResultValidateUserName(resultValidateUserName: String?) {
        Util.showErrorMessage(tvMsgErrorUserName, resultValidateUserName)
    }

    override fun switchResultValidatePassword(resultValidatePassword: String?) {
        Util.showErrorMessage(tvMsgErrorPassword, resultValidatePassword)
    }

    override fun switchResultValidateConfirmPassword(resultValidateConfirmPassword: String?) {
        Util.showErrorMessage(tvMsgErrorConfirmPassword, resultValidateConfirmPassword)
    }

    /**
     * Unlike onBackPressed, this dismisses the dialog directly, without the error-label calls.
     */
    override fun hideDialog() {
        dismiss()
    }
}
