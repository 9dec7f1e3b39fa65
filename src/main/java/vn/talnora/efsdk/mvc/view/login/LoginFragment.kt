/*
 * Runs the SDK's sign-in screen as a fragment driven by LoginPresenter. It validates the username
 * and password fields and submits them, or registers a play-now account from the device UUID and
 * then logs in with the returned user name and no password. Server replies come back through
 * callbacks that either show errors and re-enable the buttons, or go through handleLoginSuccess.
 * That method logs to Firebase and AppsFlyer, closes the screen, then either sends a device report
 * or fetches an SMS phone-verification text. The chain ends in
 * handleEFSDKListenerWhenLoginSuccess, which hands the stored account and a rooted-device flag to
 * the SDK listener.
 */
package vn.talnora.efsdk.mvc.view.login

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.appsflyer.AppsFlyerLib
import com.scottyab.rootbeer.RootBeer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.DeviceRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.model.response.SmsSyntaxResponse
import vn.talnora.efsdk.mvc.presenter.login.LoginPresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.mvc.view.dialog.DialogPhoneVerification
import vn.talnora.efsdk.mvc.view.password.forgot.ForgotPasswordFragment
import vn.talnora.efsdk.mvc.view.register.IRegisterFragment
import vn.talnora.efsdk.mvc.view.register.RegisterFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService
import vn.talnora.efsdk.utils.DeviceUuidFactory
import vn.talnora.efsdk.utils.AnalyticsEvents
import vn.talnora.efsdk.utils.Util

/**
 * Implements ILoginFragment so the LoginPresenter created in getPresent can call back here with
 * validation errors, play-now results and device-report results.
 */
class LoginFragment : BaseFragment<LoginPresenter>(), ILoginFragment {

    companion object {
        const val RC_SIGN_IN = 101
        /**
         * Operating-system code passed as the third DeviceRequest argument in createDeviceRequest.
         */
        private const val DEVICE_OS_ANDROID = 2
        val TAG: String = LoginFragment::class.java.simpleName
        @JvmStatic
        fun newInstance() = LoginFragment()
    }
    private lateinit var edtUsername: EditText
    private lateinit var edtPassword: EditText
    private lateinit var tvLogin: TextView
    private lateinit var tvRegisterNow: TextView
    private lateinit var tvErrorUsername: TextView
    private lateinit var tvErrorPassword: TextView
    private lateinit var ivClearUsername: ImageView
    private lateinit var ivClearPassword: ImageView
    private lateinit var ivTogglePassword: ImageView
    private lateinit var tvForgotPassword: TextView
    private lateinit var ivPlayNow: ImageView
    private lateinit var tvADNXVersion: TextView
    /**
     * Tracks whether the password is shown in plain text. It starts false, matching the masked
     * field, and each toggle click flips it through switchRevealingPasswordField.
     */
    private var revealPasswordInput = false

    /**
     * Built on first use, so requireContext runs only once the fragment is attached. handleLogin
     * and handlePlayNow add the LOGIN item, and the reply handlers remove it.
     */
    private val loading: Loading<ILoginFragment.LoadItem> by lazy {
        Loading(requireContext(), ILoginFragment.LoadItem.LOGIN.title, ILoginFragment.LoadItem.LOGIN.msg)
    }

    /**
     * Gives a new LoginPresenter this fragment as its view, which is how the presenter reaches the
     * ILoginFragment callbacks below.
     */
    override fun getPresent() : LoginPresenter {
        return LoginPresenter(this)
    }

    // Function to check and request POST_NOTIFICATIONS permission
    private fun askNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
        // versions nothing is requested, and when it is already granted no prompt appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(contextActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(contextActivity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
            }
        }
    }

    override fun getLayoutId(): Int {
        // Picks the layout with the register link when forceDisplayRegister is set, otherwise the
        // login-only layout.
        return if (EFSDK.shared().forceDisplayRegister) R.layout.fragment_login else R.layout.fragment_login_only
    }

    override fun initView() {
        edtUsername = findViewById(R.id.edt_user_name)
        edtPassword = findViewById(R.id.edt_password)
        tvLogin = findViewById(R.id.tv_login)
        tvRegisterNow = findViewById(R.id.tv_register_now)
        ivClearUsername = findViewById(R.id.iv_clear_user_name)
        tvErrorUsername = findViewById(R.id.msg_error_user_name)
        tvErrorPassword = findViewById(R.id.msg_error_password)
        ivClearPassword = findViewById(R.id.iv_clear_password)
        ivTogglePassword = findViewById(R.id.iv_toggle_password)
        tvForgotPassword = findViewById(R.id.tv_forgot_password)
        ivPlayNow = findViewById(R.id.iv_play_now)
        tvADNXVersion = findViewById(R.id.adnx_version)

        // Fills the ADNX_PORTAL format string with the ADNX_VERSION string as its argument.
        tvADNXVersion.text = String.format(getString(R.string.ADNX_PORTAL), getString(R.string.ADNX_VERSION))
        // LOAD last password
        edtPassword.setText(LocalDataManager.loadCredential())
        // Attach listeners
        Util.addSimpleTextWatcher(edtUsername) {
            // Shows the clear icon only while the field holds non-whitespace text. Lowercasing in
            // currentUsername does not change blankness.
            if(currentUsername.isBlank()) ivClearUsername.visibility = View.INVISIBLE
            else ivClearUsername.visibility = View.VISIBLE
        }

        Util.addSimpleTextWatcher(edtPassword) {
            if(currentPassword.isBlank()) ivClearPassword.visibility = View.INVISIBLE
            else ivClearPassword.visibility = View.VISIBLE
        }

        // set Screen Name
        logEventScreenName()

        tvLogin.setOnClickListener {
            handleLogin()
        }

        tvRegisterNow.setOnClickListener { navigateToRegisterScreen() }

        // Passes the opposite of the current state, so each click alternates between masked and
        // plain text.
        ivTogglePassword.setOnClickListener { switchRevealingPasswordField(!revealPasswordInput) }

        ivClearUsername.setOnClickListener { setEditTextToEmpty(edtUsername) }

        ivClearPassword.setOnClickListener { setEditTextToEmpty(edtPassword) }

        tvForgotPassword.setOnClickListener { navigateToForgotPasswordScreen() }

        ivPlayNow.setOnClickListener {
            handlePlayNow()
        }

        val ivClose = findViewById<ImageView>(R.id.iv_close)
        // After confirmation, sends the whole task to the background instead of finishing the
        // activity.
        ivClose.setOnClickListener { _ ->
            run {
                Util.showDialogConfirm(activity,getString(R.string.str_confirm_exit_app)) {
                    activity.moveTaskToBack(true)
                }

            }
        }

        Util.setTranFormationMethodPassword(edtPassword)

        //Log event login screen
        if((EFSDK.shared()).mFirebaseAnalytics != null) {
            (EFSDK.shared().mFirebaseAnalytics!!).logEvent(AnalyticsEvents.ShowLogin, null);
        }

        //AppsFlyer Login Screen Event
        AppsFlyerLib.getInstance().logEvent(
            contextActivity, AnalyticsEvents.ShowLogin, null
        )


    }

    /**
     * Reports a Firebase screen_view with fixed screen name and class values. Nothing is sent when
     * mFirebaseAnalytics is null.
     */
    private fun logEventScreenName() {
        val params = Bundle()
        params.putString("screen_name", "Màn hình Login")
        params.putString("screen_class", "AuthActivity")
        if((EFSDK.shared()).mFirebaseAnalytics != null) {
            EFSDK.shared().mFirebaseAnalytics!!.logEvent("screen_view", params)
        }
    }


    private fun handlePlayNow() {
        // Both buttons stay disabled until registForPlayNowError or the play-now login reply
        // re-enables them, so a second request cannot start meanwhile.
        tvLogin.isEnabled = false
        tvRegisterNow.isEnabled = false

        loading.add(ILoginFragment.LoadItem.LOGIN)
        // Removes the hyphens and lowercases the device UUID string before sending it to
        // requestRegistPlayNow; for example, AB12-CD34 becomes ab12cd34.
        val uuid = DeviceUuidFactory(contextActivity).getDeviceUuid().toString().replace("-","").lowercase(
            Locale.getDefault())
        presenter.requestRegistPlayNow(uuid)
    }

    private fun firebaseAuthWithGoogle(idToken: String) {
        Log.i("LoginFragment_Google", "socialLogin with Google")
        // The result is handled as a Normal-mode login. A reply carrying data goes to
        // handleLoginSuccess; otherwise the error model's message and field data go to
        // handleErrorFromAPI.
        presenter.socialLogin(idToken, LoginPresenter.Provider.Google.provider) { response, modelError ->

            loading.remove(ILoginFragment.LoadItem.LOGIN)
            response?.data?.run {
                handleLoginSuccess(this, ILoginFragment.LoginMode.Normal.mode)
            } ?: run {
                handleErrorFromAPI(modelError?.message, modelError?.data)
            }
        }
    }
    private fun hideKeyboard() {
        val imm: InputMethodManager = contextActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(rootView.windowToken, 0)
    }

    private fun handleLogin() {
        // Validate username and password
        val isValidUsername = presenter.validateUsername(userName = currentUsername)
        val isValidPassword = presenter.validatePassword(password = currentPassword)
        if (isValidUsername && isValidPassword) {

            tvLogin.isEnabled = false
            tvRegisterNow.isEnabled = false

            loading.add(ILoginFragment.LoadItem.LOGIN)
            // On success, the user id and success events are logged before handleLoginSuccess
            // runs. On failure, the error code is logged as the reason (-1 when there is no error
            // model) before the errors are shown.
            presenter.requestLogin(currentUsername, currentPassword, ILoginFragment.LoginMode.Normal.mode) { response, modelError ->
                loading.remove(ILoginFragment.LoadItem.LOGIN)
                response?.run {

                    //Send Log event login success fb
                    if ((EFSDK.shared()).mFirebaseAnalytics != null) {
                        (EFSDK.shared().mFirebaseAnalytics!!).setUserId(response.data.username);
                    }
                    if (EFSDK.shared().mFirebaseAnalytics != null) {
                        (EFSDK.shared().mFirebaseAnalytics!!).logEvent(AnalyticsEvents.LoginSuccess, null)
                    }

                    // Log Appsflyer sdk_login_success
                    AppsFlyerLib.getInstance().logEvent(
                            EFSDK.shared().currentContext, AnalyticsEvents.LoginSuccess, null)


                    handleLoginSuccess(this.data, ILoginFragment.LoginMode.Normal.mode)
                } ?: run {

                    //Send Log event login failed fb
                    if ((EFSDK.shared()).mFirebaseAnalytics != null) {
                        val params = Bundle()
                        params.putString("reason", (modelError?.code ?: -1).toString())
                        (EFSDK.shared().mFirebaseAnalytics!!).logEvent(AnalyticsEvents.LoginFailed, params)
                    }

                    // Log Appsflyer sdk_login_failed
                    val eventValues: MutableMap<String, Any?> = HashMap()
                    eventValues["reason"] = (modelError?.code ?: -1).toString()
                    AppsFlyerLib.getInstance().logEvent(
                            EFSDK.shared().currentContext, AnalyticsEvents.LoginFailed, eventValues
                    )

                    handleErrorFromAPI(modelError?.message, modelError?.data)
                }
            }
        }
    }

    /**
     * Re-enables the buttons disabled by the request paths. Errors for the username and password
     * fields appear under those fields, and other field names are ignored. The snackbar appears
     * only when the let chain yields null: no data, a null errors list, or an empty one. A
     * non-empty list makes forEach return Unit, which suppresses the snackbar even when no entry
     * matched. A null message falls back to a fixed text.
     */
    private fun handleErrorFromAPI(msg: String?, modelData: BaseAuthResponse.Data?) {
        tvLogin.isEnabled = true
        tvRegisterNow.isEnabled = true
        modelData?.let { data ->
            data.errors?.run {
                if (isNotEmpty()) {
                    forEach {
                        when (it.field) {
                            IRegisterFragment.FieldName.UserName.field -> Util.showErrorMessage(
                                tvErrorUsername,
                                it.message
                            )
                            IRegisterFragment.FieldName.Password.field -> Util.showErrorMessage(
                                tvErrorPassword,
                                it.message
                            )
                        }
                    }
                } else null
            }

        } ?: snackbar(rootView, msg ?: "Đã có lỗi xảy ra...")

    }

    /**
     * param: isSwitchToReveal: Show/Hide chuỗi mà người dùng nhập
     */
    private fun switchRevealingPasswordField(isSwitchToReveal: Boolean) {
        if (!isSwitchToReveal) {
            ivTogglePassword.setImageLevel(LEVEL_NOT_SHOW)
            edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            ivTogglePassword.setImageLevel(LEVEL_SHOW)
            edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Stored after the visual change so the next click in initView inverts the state now on
        // screen.
        revealPasswordInput = isSwitchToReveal
    }

    /**
     * Lowercased with the default locale on every read, so Admin becomes admin for both validation
     * and the login request.
     */
    private val currentUsername: String get() = edtUsername.text.toString().lowercase(Locale.getDefault())
    /**
     * Read raw, without trimming or case change. handleLoginSuccess reads it again at success time
     * in order to store it.
     */
    private val currentPassword: String get() = edtPassword.text.toString()

    override fun switchUsernameValidateError(invalid: String?) {
        Util.showErrorMessage(tvErrorUsername, invalid)

    }

    override fun switchPasswordValidateError(invalid: String?) {
        Util.showErrorMessage(tvErrorPassword, invalid)
    }

    override fun showModalError(error: BaseAuthResponse) {
        snackbar(rootView, error.message)
    }

    override fun navigateToForgotPasswordScreen() {
        // Made non-cancelable so back press or an outside touch cannot close it; navigateFragment
        // performs the transition.
        val forgotPasswordFragment = ForgotPasswordFragment.newInstance().apply {
            isCancelable = false
        }

        navigateFragment(forgotPasswordFragment)
    }

    override fun navigateToRegisterScreen() {
        val registerFragment = RegisterFragment.newInstance().apply {
            this.isCancelable = false
        }
        navigateFragment(registerFragment)
    }

    /**
     * Runs in a fixed order: notification permission, a login event tagged with the mode, password
     * storage in Normal mode, dismissal, then a follow-up request. A verified phone leads to a
     * device report; otherwise the SMS verification text is fetched. Either way, completion is
     * handled after the screen has closed.
     */
    override fun handleLoginSuccess(loginResponse: LoginResponse.DataLogin, mode: Int) {
        // request notification permission
        askNotificationPermission()

        //Gửi số liệu login thành công
        if(mode == ILoginFragment.LoginMode.PlayNow.mode){
            val params = Bundle()
            params.putString("method", "PlayNow")
            // Skips the login analytics when the fragment is no longer attached to its activity.
            if(isAdded) {
                if((EFSDK.shared()).mFirebaseAnalytics != null) {
                    (EFSDK.shared()).mFirebaseAnalytics!!.logEvent("login", params)
                }
                // Log Appsflyer Login
                val eventValues: MutableMap<String, Any?> = HashMap()
                eventValues["method"] = "PlayNow"
                AppsFlyerLib.getInstance().logEvent(
                    EFSDK.shared().currentContext,
                    "login",
                    eventValues
                )
            }
        }else {
            // Only Normal mode stores the password field's current content; play-now logins have
            // no password to keep.
            LocalDataManager.saveCredential(currentPassword)
            val params = Bundle()
            params.putString("method", "LoginNormal")
            if(isAdded) {
                if((EFSDK.shared()).mFirebaseAnalytics != null) {
                    (EFSDK.shared()).mFirebaseAnalytics!!.logEvent("login", params)
                }

                // Log Appsflyer Login
                val eventValues: MutableMap<String, Any?> = HashMap()
                eventValues["method"] = "LoginNormal"
                AppsFlyerLib.getInstance().logEvent(
                    EFSDK.shared().currentContext,
                    "login",
                    eventValues
                )
            }
        }

        dismiss()

        // SDKDismissed is logged right after dismiss, whether or not the follow-up request
        // succeeds.
        if ((EFSDK.shared()).mFirebaseAnalytics != null) {
            (EFSDK.shared().mFirebaseAnalytics!!).logEvent(AnalyticsEvents.SDKDismissed, null)
        }

        // Log Appsflyer Dialog
        AppsFlyerLib.getInstance().logEvent(
            EFSDK.shared().currentContext, AnalyticsEvents.SDKDismissed, null)

        // handle efsdk when login success: the device is registered (or the phone verified) first
        if (loginResponse.phone_verified) presenter.requestSendDeviceInfo(createDeviceRequest())
        else requestPhoneVerification()
    }

    private fun createDeviceRequest(): DeviceRequest {
        // The US locale keeps ASCII digits whatever the device language. The pattern gives
        // year-month-day and 24-hour time to the second, and the same value fills both timestamp
        // arguments.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        // Only networkOperatorName comes from TelephonyManager; the other device fields come from
        // Build and Util.
        val telephony = contextActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return DeviceRequest(
            Util.getUuid(contextActivity), null, DEVICE_OS_ANDROID, Build.VERSION.RELEASE, Build.DEVICE, Build.MODEL,
            telephony.networkOperatorName, Util.getPublicIPAddress(contextActivity), now, now
        )
    }

    /** The phone is not verified: the SMS to send comes from the server and DialogPhoneVerification takes over */
    private fun requestPhoneVerification() {
        // Without a stored account there is no JWT for the request, so the method returns and no
        // dialog appears.
        val account = LocalDataManager.getAccountFromList() ?: return
        // Captured before the asynchronous call so the callback builds the dialog with this
        // activity reference.
        val activity = contextActivity
        Network(ApiUtil.Endpoint.AUTH.baseUrl, account.getJwt()).create(AuthService::class.java).requestSmsSyntax()
            .enqueue(object : Callback<SmsSyntaxResponse> {
                override fun onResponse(call: Call<SmsSyntaxResponse>, response: Response<SmsSyntaxResponse>) {
                    val body = response.body()
                    // The dialog opens with the server's message text only on a successful status
                    // with a parsed body. Any other status turns the error body into a snackbar
                    // message.
                    if (response.isSuccessful && body != null) DialogPhoneVerification(activity, activity, body.message).show()
                    else snackbar(rootView, ApiUtil.createErrorObj(response.errorBody()).message)
                }

                override fun onFailure(call: Call<SmsSyntaxResponse>, t: Throwable) {
                    // Network or parsing failures show a common error built from the throwable's
                    // message.
                    snackbar(rootView, ApiUtil.createCommonError(t.message).message)
                }
            })
    }

    /**
     * Play-now registration succeeded: log in with the returned user name.
     */
    override fun registForPlayNowSuccess(response: BaseAuthResponse, userName: String) {
        //Login
        presenter.requestLogin(userName, null, ILoginFragment.LoginMode.PlayNow.mode) { responseLogin, modelLoginError ->
            loading.remove(ILoginFragment.LoadItem.LOGIN)
            // A reply with code 200 counts as success. Any other code re-enables the buttons and
            // logs the code as the failure reason with action login, but shows no message. The
            // password argument is null because play-now logs in by user name alone.
            responseLogin?.run {
                if (code == 200) {
                    //Send Log event playnow success fb

                    //set userId
                    if ((EFSDK.shared()).mFirebaseAnalytics != null) {
                        (EFSDK.shared().mFirebaseAnalytics!!).setUserId(responseLogin.data.username);
                    }
                    if (EFSDK.shared().mFirebaseAnalytics != null) {
                        (EFSDK.shared().mFirebaseAnalytics!!).logEvent(AnalyticsEvents.PlayNowSuccess, null)
                    }

                    // Log Appsflyer sdk_playnow_success
                    AppsFlyerLib.getInstance().logEvent(
                            EFSDK.shared().currentContext, AnalyticsEvents.PlayNowSuccess, null)

                    handleLoginSuccess(this.data, ILoginFragment.LoginMode.PlayNow.mode)
                } else {
                    tvLogin.isEnabled = true
                    tvRegisterNow.isEnabled = true

                    //Send Log event playnow failed fb
                    if ((EFSDK.shared()).mFirebaseAnalytics != null) {
                        val params = Bundle()
                        params.putString("action", "login")
                        params.putString("reason", code.toString())
                        (EFSDK.shared().mFirebaseAnalytics!!).logEvent(AnalyticsEvents.PlayNowFailed, params)
                    }

                    // Log Appsflyer sdk_playnow_failed
                    val eventValues: MutableMap<String, Any?> = HashMap()
                    eventValues["action"] = "login"
                    eventValues["reason"] = code.toString()
                    AppsFlyerLib.getInstance().logEvent(EFSDK.shared().currentContext, AnalyticsEvents.PlayNowFailed, eventValues)
                }
            }
            // Runs independently of the block above. An error model shows its message, re-enables
            // the buttons and logs a play-now failure with the error's code.
            modelLoginError?.run {
                snackbar(rootView, message)

                tvLogin.isEnabled = true
                tvRegisterNow.isEnabled = true

                //Send Log event playnow failed fb
                if ((EFSDK.shared()).mFirebaseAnalytics != null) {
                    val params = Bundle()
                    params.putString("action", "login")
                    params.putString("reason", code.toString())
                    (EFSDK.shared().mFirebaseAnalytics!!).logEvent(AnalyticsEvents.PlayNowFailed, params)
                }


                // Log Appsflyer sdk_playnow_failed
                val eventValues: MutableMap<String, Any?> = HashMap()
                eventValues["action"] = "login"
                eventValues["reason"] = code.toString()
                AppsFlyerLib.getInstance().logEvent(
                    EFSDK.shared().currentContext, AnalyticsEvents.PlayNowFailed, eventValues
                )

            }
        }
    }

    /**
     * Undoes what handlePlayNow set up: both buttons return and the LOGIN loading item is removed
     * before the message is shown.
     */
    override fun registForPlayNowError(error: BaseAuthResponse) {
        tvRegisterNow.isEnabled = true
        tvLogin.isEnabled = true
        loading.remove(ILoginFragment.LoadItem.LOGIN)
        snackbar(rootView, error.message)
    }


    /**
     * Success and error of the device report end the same way, so a failed report does not stop
     * the login from completing.
     */
    override fun requestDeviceInfoSuccess() {
        dismiss()
        handleEFSDKListenerWhenLoginSuccess()
    }

    override fun requestDeviceInfoError() {
        dismiss()
        handleEFSDKListenerWhenLoginSuccess()
    }

    fun handleEFSDKListenerWhenLoginSuccess() {
        // Reads the account saved by the login rather than the login response. It passes that
        // account, plus RootBeer's rooted check of the current context, to loginSuccessListener.
        // With no stored account the listener is not called, and only a log line is written.
        LocalDataManager.getAccountFromList()?.let {
            if ((EFSDK.shared()).mFirebaseAnalytics != null) {
                (EFSDK.shared()).mFirebaseAnalytics!!.setUserId(it.userName)
            }

            (EFSDK.shared().loginSuccessListener)?.onLoginSuccess(
                it,
                RootBeer(EFSDK.shared().currentContext).isRooted
            )
        } ?: Log.i("GET_ACCOUNT_FROM_LIST","getAccountFromList return null")
    }

}
