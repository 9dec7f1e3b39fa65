/*
 * Verifies a phone number by SMS code. The dialog shows the SMS text the user must send and can
 * open an SMS app prefilled with it. It then posts the code typed into the OTP field to the auth
 * service, using the stored account's JWT. A 401 triggers one session refresh and a single retry.
 * Every other response goes to onFinalResponse, which either dismisses the dialog and reports the
 * login or shows the server's error as a toast. The logout link instead logs out silently and
 * reopens the login screen.
 */
package vn.talnora.efsdk.mvc.view.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.scottyab.rootbeer.RootBeer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.LogoutSuccessListener
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.SmsOtpVerificationRequest
import vn.talnora.efsdk.mvc.model.response.SmsOtpResponse
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService

/**
 * The context hosts the dialog, and activity is handed to logout and login. smsSyntax is both
 * shown on screen and used as the SMS body.
 */
class DialogPhoneVerification(
        context: Context,
        val activity: Activity,
        private val smsSyntax: String
) : BaseDialog(context) {

    private val loading: Loading<IDialogUpdateUserName.LoadItem> by lazy { Loading<IDialogUpdateUserName.LoadItem>(context, "Cập nhật", "Đang trong quá trình cập nhật. Xin hãy đợi ...") }

    private lateinit var tvUpdate: TextView
    private lateinit var tvLogout: TextView
    private var revealPasswordInput = false
    private var revealConfirmPasswordInput = false
    private lateinit var btnSendSMS: Button
    private lateinit var edtOtp: EditText
    private lateinit var tvSmsSyntax: TextView


    override fun initView() {
        edtOtp = findViewById(R.id.edt_otp)
        tvSmsSyntax = findViewById(R.id.textSmsSyntax)
        tvSmsSyntax.text = smsSyntax
        tvUpdate = findViewById<TextView>(R.id.tv_update_username)
        tvLogout = findViewById<TextView>(R.id.tv_logout)

        btnSendSMS = findViewById<Button>(R.id.bt_sendsms)
        // The button only hands the text to an SMS app; the code the user later types is what the
        // update action submits.
        btnSendSMS.setOnClickListener{
            composeMmsMessage(smsSyntax)
        }

        tvUpdate.setOnClickListener {
            // With no stored account the tap does nothing: no request is built and no message is
            // shown.
            LocalDataManager.getAccountFromList()?.let {
                val edtStr = edtOtp.text.toString().trim()

                val requestData = SmsOtpVerificationRequest(edtStr)

                var endpoint = ApiUtil.Endpoint.AUTH
                Network.invoke(endpoint.baseUrl, it.getJwt())
                        .create(AuthService::class.java)
                        .postOTPAuthentication(requestData).let { call ->

                            fun onFinalResponse(call: Call<SmsOtpResponse>, response: Response<SmsOtpResponse>){
                                // Shared by the first call and the retry. Success needs both a
                                // successful status and exactly 200, so any other 2xx code takes
                                // the error branch. Here it is always the account from the outer
                                // let, never the refreshed token.
                                if (response.isSuccessful && response.code() == 200) {
                                    Log.d("SDK", response.body()!!.message)
                                    dismiss()
                                    // The listener receives the account and RootBeer's verdict on
                                    // whether the device is rooted, checked against EFSDK's
                                    // current context; nothing is called when no listener is set.
                                    EFSDK.shared().loginSuccessListener?.onLoginSuccess(it, RootBeer(EFSDK.shared().currentContext).isRooted)
                                } else {
                                    response.errorBody().let { errBody ->
                                        val baseAuthResponse = ApiUtil.createErrorObj(errBody)
                                        Toast.makeText(context, baseAuthResponse.message, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }

                            call.enqueue(object : Callback<SmsOtpResponse> {
                                override fun onResponse(call: Call<SmsOtpResponse>, response: Response<SmsOtpResponse>) {
                                    // On 401, refresh the session and retry with the new token
                                    if (response.code() == 401) {
                                        // Only one refresh and retry happen: the retry's response,
                                        // even another 401, goes straight to onFinalResponse.
                                        ApiUtil.sessionRefreshCommon(it, {

                                            // Inside this lambda, it is the value handed back by
                                            // the refresh, used here as the new JWT.
                                            Network.invoke(endpoint.baseUrl, it)
                                                    .create(AuthService::class.java)
                                                    .postOTPAuthentication(requestData).let { call2 ->
                                                        call2.enqueue(object: Callback<SmsOtpResponse>{
                                                            override fun onFailure(call: Call<SmsOtpResponse>, t: Throwable?) {
                                                                // A failure of the retry is shown as a generic error
                                                                // built from the throwable's message, which may be
                                                                // null.
                                                                val baseAuthResponse = ApiUtil.createCommonError(t?.message)
                                                                Toast.makeText(context, baseAuthResponse.message, Toast.LENGTH_SHORT).show()
                                                            }

                                                            override fun onResponse(call: Call<SmsOtpResponse>, response: Response<SmsOtpResponse>) {
                                                                onFinalResponse(call ,response )
                                                            }
                                                        })
                                                    }

                                        }, {
                                            // A failed refresh ends the flow with a toast, and the
                                            // OTP request is not sent again.
                                            val baseAuthResponse = ApiUtil.createCommonError(it.message)
                                            Toast.makeText(context, baseAuthResponse.message, Toast.LENGTH_SHORT).show()
                                        })
                                    } else {
                                        onFinalResponse(call, response )
                                    }
                                }

                                // Transport failures of the first call end here, with no refresh
                                // attempt.
                                override fun onFailure(call: Call<SmsOtpResponse>, t: Throwable?) {
                                    val baseAuthResponse = ApiUtil.createCommonError(t?.message)
                                    Toast.makeText(context, baseAuthResponse.message, Toast.LENGTH_SHORT).show()
                                }

                            })
                        }

            }
        }

        tvLogout.setOnClickListener {
            // Logout runs without UI. Only on success is the dialog closed and the login screen
            // shown again, reusing the listener that receives login results.
            EFSDK.silentLogout(activity, object : LogoutSuccessListener {
                override fun onLogoutSuccess() {
                    dismiss()

                    EFSDK.showLogin(activity, EFSDK.shared().loginSuccessListener)
                }
            })
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun setEditTextToEmpty(editText: EditText) {
        editText.setText("")
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_sms
    }


    /**
     * Lets callers close the dialog; it does the same as dismiss.
     */
    fun hideDialog() {
        dismiss()
    }

    fun composeMmsMessage(message: String)
    {
        // ACTION_SENDTO with an smsto URI opens a messaging app addressed to the fixed number,
        // with the given text prefilled. Nothing is sent until the user sends it.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("smsto:8077") // This ensures only SMS apps respond
        intent.putExtra("sms_body", message)
        context.startActivity(intent)
    }





}
