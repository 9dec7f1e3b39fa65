/*
 * Runs the sign-up form. initView binds every input, clear icon, error label and toggle from the
 * layout, then installs text watchers and click listeners; the computed properties read the
 * current text on each access. Tapping the complete-register label runs handleRegister, which asks
 * the presenter to validate each field and, only if all pass, sends one register request with a
 * callback. The presenter is built with this fragment as its view, so it can call the
 * validate-error methods and setRegisterRequestButtonEnable. On success a confirmation dialog
 * leads to login; on failure server field errors go to the error labels and a snackbar appears.
 */
package vn.talnora.efsdk.mvc.view.register

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import java.util.Locale
import vn.talnora.efsdk.R
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.register.IRegisterPresenter
import vn.talnora.efsdk.mvc.presenter.register.RegisterPresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.mvc.view.dialog.DialogPrivacy
import vn.talnora.efsdk.mvc.view.login.LoginFragment
import vn.talnora.efsdk.utils.Util

/**
 * The base class is typed on the presenter interface, while getPresent returns the concrete
 * RegisterPresenter.
 */
class RegisterFragment : BaseFragment<IRegisterPresenter>(), IRegisterFragment {

    /**
     * Created lazily on first access, which happens in handleRegister, so contextActivity is read
     * only after the user taps register. Items are added and removed by key, and only
     * LoadItem.REGISTER is used here, so the indicator follows that single request.
     */
    private val loading: Loading<IRegisterFragment.LoadItem> by lazy {
        Loading<IRegisterFragment.LoadItem>(
            contextActivity,
            "Đăng ký",
            "Đang trong quá trình đăng ký. Xin hãy đợi ..."
        )
    }

    /**
     * Show, hide password
     * **/
    private var revealPasswordInput = false
    /**
     * Current state of the repeat-password eye icon. Each click passes its negation to
     * switchRevealingRepeatPasswordField, which stores the new value back.
     */
    private var revealRepeatPasswordInput = false
    /**
     * Whether the privacy checkbox is ticked; it starts false. Toggling it also enables or
     * disables the register button through setRegisterRequestButtonEnable.
     */
    private var revealCheckboxPrivacy = false

    /**
     * EditText
     * **/
    private lateinit var edtEmail: EditText
    private lateinit var edtPIN: EditText
    private lateinit var edtPINDate: EditText
    private lateinit var edtPINAddr: EditText
    private lateinit var edtUsername: EditText
    private lateinit var edtFirstName: EditText
    private lateinit var edtLastName: EditText
    private lateinit var edtPhoneNumber: EditText
    private lateinit var edtPassword: EditText
    private lateinit var edtRepeatPassword: EditText
    private lateinit var edtAddress: EditText
    /**
     * TextView
     * **/
    private lateinit var tvMsgErrorEmail: TextView
    private lateinit var tvPrivacy: TextView
    private lateinit var tvMsgErrorPIN: TextView
    private lateinit var tvMsgErrorPINDate: TextView
    private lateinit var tvMsgErrorPINAddr: TextView
    private lateinit var tvMsgErrorUserName: TextView
    private lateinit var tvMsgErrorFirstName: TextView
    private lateinit var tvMsgErrorLastName: TextView
    private lateinit var tvMsgErrorPassword: TextView
    private lateinit var tvMsgErrorAddress: TextView
    private lateinit var tvCompleteRegister: TextView
    private lateinit var tvMsgErrorPhoneNumber: TextView
    private lateinit var tvMsgErrorRepeatPassword: TextView

    /**
     * ImageView
     * **/
    private lateinit var ivClearPhoneNumber: ImageView
    private lateinit var ivClearUsername: ImageView
    private lateinit var ivClearFirstName: ImageView
    private lateinit var ivClearLastName: ImageView
    private lateinit var ivClearEmail: ImageView
    private lateinit var ivClearPassword: ImageView
    private lateinit var ivClearRepeatPassword: ImageView
    private lateinit var ivTogglePassword: ImageView
    private lateinit var ivToggleCheckbox: ImageView
    private lateinit var ivToggleRepeatPassword: ImageView
    private lateinit var ivClearPIN: ImageView
    private lateinit var ivClearPINDate: ImageView
    private lateinit var ivClearPINAddr: ImageView
    private lateinit var ivClearAddress: ImageView

    /**
     * Read fresh from the field on each access and lowercased with the device's default locale, so
     * "UserA" becomes "usera". The result can vary by locale; for example, a Turkish locale turns
     * "I" into a dotless i. This lowercased value is what gets validated and sent.
     */
    private val userName: String
        get() = edtUsername.text.toString().toLowerCase(Locale.getDefault())

    /**
     * Like the other getters below, returns the raw text without trimming, so leading or trailing
     * spaces reach validation and the request unchanged.
     */
    private val phoneNumber: String
        get() = edtPhoneNumber.text.toString()

    private val email: String
        get() = edtEmail.text.toString()

    private val lastName: String
        get() = edtLastName.text.toString()

    private val firstName: String
        get() = edtFirstName.text.toString()

    private val address: String
        get() = edtAddress.text.toString()

    private val pin: String
        get() = edtPIN.text.toString()

    private val pinDate: String
        get() = edtPINDate.text.toString()

    private val pinAddr: String
        get() = edtPINAddr.text.toString()

    private val currentPassword: String
        get() = edtPassword.text.toString()

    private val currentRepeatPassword: String
        get() = edtRepeatPassword.text.toString()

    /**
     * Passing this hands the presenter its view, through which it can reach the IRegisterFragment
     * methods implemented below.
     */
    override fun getPresent(): RegisterPresenter = RegisterPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_register

    /**
     * Must run before any watcher, listener or getter touches the lateinit views; reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        edtEmail = findViewById(R.id.edt_email)
        edtUsername = findViewById(R.id.edt_user_name)
        edtFirstName = findViewById(R.id.edt_first_name)
        edtLastName = findViewById(R.id.edt_last_name)
        edtPhoneNumber = findViewById(R.id.edt_phone_number)
        edtPassword = findViewById(R.id.edt_password)
        edtRepeatPassword = findViewById(R.id.edt_repeat_password)
        edtAddress = findViewById(R.id.edt_address)
        edtPIN = findViewById(R.id.edt_idnum)
        edtPINAddr = findViewById(R.id.edt_idnum_address)
        edtPINDate = findViewById(R.id.edt_idnum_date)

        ivClearUsername = findViewById(R.id.iv_clear_user_name)
        ivClearFirstName = findViewById(R.id.iv_clear_first_name)
        ivClearLastName = findViewById(R.id.iv_clear_last_name)
        ivClearEmail = findViewById(R.id.iv_clear_email)
        ivClearPhoneNumber = findViewById(R.id.iv_clear_phone_number)
        ivClearPassword = findViewById(R.id.iv_clear_password)
        ivClearRepeatPassword = findViewById(R.id.iv_clear_repeat_password)
        ivTogglePassword = findViewById(R.id.iv_toggle_password)
        ivToggleRepeatPassword = findViewById(R.id.iv_toggle_repeat_password)
        ivToggleCheckbox = findViewById(R.id.iv_toggle_checkbox)
        ivClearAddress = findViewById(R.id.iv_clear_address)
        ivClearPIN = findViewById(R.id.iv_clear_idnum)
        ivClearPINAddr = findViewById(R.id.iv_clear_idnum_address)
        ivClearPINDate = findViewById(R.id.iv_clear_idnum_date)

        tvCompleteRegister = findViewById(R.id.tv_complete_register)
        tvMsgErrorFirstName = findViewById(R.id.msg_first_name)
        tvMsgErrorLastName = findViewById(R.id.msg_error_last_name)
        tvMsgErrorUserName = findViewById(R.id.msg_error_user_name)
        tvMsgErrorEmail = findViewById(R.id.msg_error_email)
        tvMsgErrorPhoneNumber = findViewById(R.id.msg_error_phone_number)
        tvMsgErrorPassword = findViewById(R.id.msg_error_password)
        tvMsgErrorRepeatPassword = findViewById(R.id.msg_error_repeat_password)
        tvPrivacy = findViewById(R.id.tv_privacy)
        tvMsgErrorAddress = findViewById(R.id.msg_error_address)
        tvMsgErrorPIN = findViewById(R.id.msg_error_idnum)
        tvMsgErrorPINDate = findViewById(R.id.msg_error_idnum_date)
        tvMsgErrorPINAddr = findViewById(R.id.msg_error_idnum_address)

        // Goes back to login with a new LoginFragment marked non-cancelable, the same path the
        // success dialog takes.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            val loginFragment = LoginFragment.newInstance()
            loginFragment.isCancelable = false
            navigateFragment(loginFragment)
        }

        // Every watcher below follows one pattern: the clear icon is visible only while its field
        // holds non-blank text. A field holding only spaces, e.g. "   ", counts as blank and hides
        // the icon. INVISIBLE keeps the icon's space in the layout, so the field does not shift.
        Util.addSimpleTextWatcher(edtFirstName) {
            if (firstName.isBlank()) {
                ivClearFirstName.visibility = View.INVISIBLE
            } else {
                ivClearFirstName.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        Util.addSimpleTextWatcher(edtLastName) {
            if (lastName.isBlank()) {
                ivClearLastName.visibility = View.INVISIBLE
            } else {
                ivClearLastName.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        Util.addSimpleTextWatcher(edtUsername) {
            if (userName.isBlank()) {
                ivClearUsername.visibility = View.INVISIBLE
            } else {
                ivClearUsername.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        Util.addSimpleTextWatcher(edtEmail) {
            if (email.isBlank()) {
                ivClearEmail.visibility = View.INVISIBLE
            } else {
                ivClearEmail.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        Util.addSimpleTextWatcher(edtPhoneNumber) {
            if (phoneNumber.isBlank()) {
                ivClearPhoneNumber.visibility = View.INVISIBLE
            } else {
                ivClearPhoneNumber.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        Util.addSimpleTextWatcher(edtPassword) {
            if (currentPassword.isBlank()) {
                ivClearPassword.visibility = View.INVISIBLE
            } else {
                ivClearPassword.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        Util.addSimpleTextWatcher(edtRepeatPassword) {
            if (currentRepeatPassword.isBlank()) {
                ivClearRepeatPassword.visibility = View.INVISIBLE
            } else {
                ivClearRepeatPassword.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        Util.addSimpleTextWatcher(edtAddress) {
            if (address.isBlank()) {
                ivClearAddress.visibility = View.INVISIBLE
            } else {
                ivClearAddress.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        Util.addSimpleTextWatcher(edtPIN) {
            if (pin.isBlank()) {
                ivClearPIN.visibility = View.INVISIBLE
            } else {
                ivClearPIN.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        Util.addSimpleTextWatcher(edtPINAddr) {
            if (pinAddr.isBlank()) {
                ivClearPINAddr.visibility = View.INVISIBLE
            } else {
                ivClearPINAddr.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        Util.addSimpleTextWatcher(edtPINDate) {
            if (pinDate.isBlank()) {
                ivClearPINDate.visibility = View.INVISIBLE
            } else {
                ivClearPINDate.visibility = View.VISIBLE
            }
            updateRegisterRequestButton()
        }

        // Each toggle passes the negation of its stored flag, so clicks alternate between the two
        // states; the switch methods write the new flag back.
        ivToggleCheckbox.setOnClickListener { switchRevealingCheckboxPrivacy(!revealCheckboxPrivacy) }
        ivTogglePassword.setOnClickListener { switchRevealingPasswordField(!revealPasswordInput) }
        ivToggleRepeatPassword.setOnClickListener { switchRevealingRepeatPasswordField(!revealRepeatPasswordInput) }
        ivClearUsername.setOnClickListener { setEditTextToEmpty(edtUsername) }
        ivClearFirstName.setOnClickListener { setEditTextToEmpty(edtFirstName) }
        ivClearLastName.setOnClickListener { setEditTextToEmpty(edtLastName) }
        ivClearEmail.setOnClickListener { setEditTextToEmpty(edtEmail) }
        ivClearPhoneNumber.setOnClickListener { setEditTextToEmpty(edtPhoneNumber) }
        ivClearPassword.setOnClickListener { setEditTextToEmpty(edtPassword) }
        ivClearRepeatPassword.setOnClickListener { setEditTextToEmpty(edtRepeatPassword) }
        ivClearAddress.setOnClickListener { setEditTextToEmpty(edtAddress) }
        ivClearPIN.setOnClickListener { setEditTextToEmpty(edtPIN) }
        ivClearPINAddr.setOnClickListener { setEditTextToEmpty(edtPINAddr) }
        ivClearPINDate.setOnClickListener { setEditTextToEmpty(edtPINDate) }
        tvCompleteRegister.setOnClickListener { handleRegister() }

        tvPrivacy.setOnClickListener { showPrivacyWebView() }

        Util.setTranFormationMethodPassword(edtPassword)
        Util.setTranFormationMethodPassword(edtRepeatPassword)
        updateRegisterRequestButton()
    }

    /**
     * requireContext throws IllegalStateException if the fragment is detached. The URL comes from
     * the toc_url string resource and is handed to DialogPrivacy.
     */
    private fun showPrivacyWebView() {
        val context = requireContext()
        val tocUrl = requireContext().resources.getString(R.string.toc_url)
        DialogPrivacy(context, tocUrl).show()
    }

    /**
     * Every validator is called and its result stored before the combined test, so all of them run
     * even when an early one fails. Chaining the calls directly with && would stop at the first
     * false. Any false result ends the method without sending a request.
     */
    private fun handleRegister() {
        val userValidCheck = presenter.validateUsername(userName)
        val firstNameValidCheck = presenter.validateFirstName(firstName)
        val lastNameValidCheck = presenter.validateLastName(lastName)
        val emailValidCheck = presenter.validateEmail(email)
        val phoneValidCheck = presenter.validatePhoneNumber(phoneNumber)
        val passwordValidCheck =
            presenter.validatePassword(currentPassword)
        val addrValidCheck =
            presenter.validateAddress(address)
        val pinValidCheck =
            presenter.validatePIN(pin)
        val pinAddrValidCheck =
            presenter.validatePINAddr(pinAddr)
        val pinDateValidCheck =
            presenter.validatePINDate(pinDate)
        // Takes both values, so the presenter can check the confirmation against the password
        // rather than on its own.
        val repeatPasswordValidCheck = presenter.validateRepeatPassword(
            currentPassword,
            currentRepeatPassword
        )

        if (firstNameValidCheck && lastNameValidCheck && emailValidCheck
            && phoneValidCheck && passwordValidCheck && repeatPasswordValidCheck && userValidCheck &&
            addrValidCheck && pinValidCheck && pinAddrValidCheck && pinDateValidCheck) {

            // Disabling the label before the request stops a second tap from sending a duplicate
            // registration while one is pending. Only isEnabled changes here, not the background
            // set by setRegisterRequestButtonEnable.
            tvCompleteRegister.isEnabled = false
            loading.add(IRegisterFragment.LoadItem.REGISTER)
            presenter.requestRegister(
                firstName, lastName, userName,
                email, phoneNumber, currentPassword, currentRepeatPassword,
                address, pin, pinDate, pinAddr
            ) { data, error ->
                tvCompleteRegister.isEnabled = true
                // Together with the re-enable just above, this runs on both success and failure,
                // so neither the button nor the loading item stays stuck.
                loading.remove(IRegisterFragment.LoadItem.REGISTER)
                // A non-null data means success. Otherwise error may also be null; then
                // handleErrorFromAPI receives two nulls and falls back to MESSAGE_ERROR.
                if (data != null) {
                    analyticsSignUp()
                    showDialogSuccess()
                } else {
                    handleErrorFromAPI(error?.message, error?.data)
                }
            }
        }
    }

    /**
     * The dialog's single action opens a new non-cancelable LoginFragment, the same as the back
     * icon.
     */
    private fun showDialogSuccess() {
        val message = getString(R.string.str_message_register_success)
        showDialogConfirmOneChoice(message) {
            val loginFragment = LoginFragment.newInstance()
            loginFragment.isCancelable = false
            navigateFragment(loginFragment)
        }
    }

    /**
     * When errors is non-null, each entry whose field matches one of the seven FieldName values
     * has its message shown under the matching input. Entries for other fields, such as address or
     * PIN, are skipped. In every case a snackbar then shows message, or MESSAGE_ERROR when it is
     * null. Example: data with two matching errors and a null message fills two labels and shows
     * the fallback snackbar.
     */
    private fun handleErrorFromAPI(message: String?, data: BaseAuthResponse.Data?) {
        if (data?.errors != null) {
            // takeIf turns an empty list into null, so forEach does not run and only the snackbar
            // appears.
            data.errors?.takeIf { it.isNotEmpty() }?.forEach { error ->
                when (error.field) {
                    IRegisterFragment.FieldName.FirstName.field -> {
                        Util.showErrorMessage(tvMsgErrorFirstName, error.message)
                    }
                    IRegisterFragment.FieldName.LastName.field -> {
                        Util.showErrorMessage(tvMsgErrorLastName, error.message)
                    }
                    IRegisterFragment.FieldName.UserName.field -> {
                        Util.showErrorMessage(tvMsgErrorUserName, error.message)
                    }
                    IRegisterFragment.FieldName.Email.field -> {
                        Util.showErrorMessage(tvMsgErrorEmail, error.message)
                    }
                    IRegisterFragment.FieldName.Password.field -> {
                        Util.showErrorMessage(tvMsgErrorPassword, error.message)
                    }
                    IRegisterFragment.FieldName.PasswordConfirmation.field -> {
                        Util.showErrorMessage(tvMsgErrorRepeatPassword, error.message)
                    }
                    IRegisterFragment.FieldName.PhoneNumber.field -> {
                        Util.showErrorMessage(tvMsgErrorPhoneNumber, error.message)
                    }
                }
            }

            snackbar(rootView, message ?: MESSAGE_ERROR)
        } else {
            snackbar(rootView, message ?: MESSAGE_ERROR)
        }
    }

    /**
     * A true reveal swaps in HideReturnsTransformationMethod, so characters show plainly; false
     * restores the masking PasswordTransformationMethod. The flag is stored last, so the next
     * click inverts the state now on screen.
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
     * The tick state drives the register button directly: ticking enables it and unticking
     * disables it, whatever the fields hold.
     */
    private fun switchRevealingCheckboxPrivacy(reveal: Boolean) {
        if (!reveal) {
            ivToggleCheckbox.setImageLevel(LEVEL_NOT_SHOW)
        } else {
            ivToggleCheckbox.setImageLevel(LEVEL_SHOW)
        }
        setRegisterRequestButtonEnable(reveal)
        revealCheckboxPrivacy = reveal
    }

    /**
     * Same as switchRevealingPasswordField but for the confirmation field, with its own flag and
     * icon, so the two fields toggle independently.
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
     * Each method below routes its text to one error label through Util.showErrorMessage, the same
     * helper the server-error path uses. Client and server messages for a field therefore land in
     * the same place.
     */
    override fun switchRepeatPasswordValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorRepeatPassword, invalid)
    }

    override fun switchPasswordValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorPassword, invalid)
    }

    override fun switchUsernameValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorUserName, invalid)
    }

    override fun switchFirstNameValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorFirstName, invalid)
    }

    override fun switchLastNameValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorLastName, invalid)
    }

    override fun switchEmailValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorEmail, invalid)
    }

    override fun switchPhoneNumberValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorPhoneNumber, invalid)
    }

    /**
     * The address and PIN labels are filled only through these methods, since handleErrorFromAPI
     * has no branch for them.
     */
    override fun switchAddressValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorAddress, invalid)
    }

    override fun switchPINValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorPIN, invalid)
    }

    override fun switchPINAddrValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorPINAddr, invalid)
    }

    override fun switchPINDateValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorPINDate, invalid)
    }

    private fun analyticsSignUp() {
    }

    private fun updateRegisterRequestButton() {
    }

    /**
     * The only method in this class that changes the button background: enabled uses
     * bg_button_login and disabled uses bg_button_inactive.
     */
    override fun setRegisterRequestButtonEnable(enable: Boolean) {
        tvCompleteRegister.isEnabled = enable
        tvCompleteRegister.setBackgroundResource(
            if (enable) R.drawable.bg_button_login else R.drawable.bg_button_inactive
        )
    }

    /**
     * newInstance takes no arguments and sets no arguments bundle on the fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(): RegisterFragment = RegisterFragment()

        /**
         * Fallback snackbar text used whenever the server response carries no message.
         */
        const val MESSAGE_ERROR = "Đã có lỗi xảy ra..."
    }
}
