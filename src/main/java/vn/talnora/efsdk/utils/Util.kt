/*
 * Collects the SDK's form validators and small helpers for dialogs, the device id, the public IP
 * and request signing. Each validator returns a message: empty when the value passes, the Empty
 * message when it is blank, otherwise its own message. showErrorMessage hides the line for an
 * empty message. getPublicIPAddress blocks its caller until the lookup thread finishes. hashHMAC
 * needs EFSDK.initialize to have run, as it reads the key through the saved Context.
 */
package vn.talnora.efsdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R

object Util {
    enum class MessageValidate(val message: String) {
        Valid(""),
        Empty("Không được để trống"),
        UserNameInvalid("Tên đăng nhập gồm 6-32 ký tự chữ, số hoặc dấu gạch dưới"),
        PasswordInvalid("Mật khẩu phải có từ 6 đến 32 ký tự"),
        RepeatPasswordInvalid("Mật khẩu nhập lại không khớp"),
        EmailInvalid("Email không hợp lệ"),
        PhoneInvalid("Số điện thoại không hợp lệ"),
        OnlyNumber("Chỉ được nhập số")
    }

    /**
     * Example: "Player_One" passes, "ab" fails on length and "player one" fails on the space.
     */
    private val userNameRegex = Regex("^[a-zA-Z0-9_]{6,32}$")
    /**
     * Needs a +84 or 0 prefix and then 9 or 10 digits: "0912345678" passes, as does
     * "+84912345678"; "912345678" fails for lack of a prefix.
     */
    private val phoneRegex = Regex("^(\\+84|0)[0-9]{9,10}$")

    /**
     * Blankness is tested first, so "   " gets the Empty message even when valid is true, which is
     * how validateBlank works.
     */
    private fun check(value: String, valid: Boolean, invalid: MessageValidate): String = when {
        value.isBlank() -> MessageValidate.Empty.message
        valid -> MessageValidate.Valid.message
        else -> invalid.message
    }

    fun validateUserName(userName: String) =
        check(userName, userNameRegex.matches(userName), MessageValidate.UserNameInvalid)

    fun validatePassword(password: String) =
        check(password, password.length in 6..32, MessageValidate.PasswordInvalid)

    fun validateRepeatPassword(repeatPassword: String, password: String) =
        check(repeatPassword, repeatPassword == password, MessageValidate.RepeatPasswordInvalid)

    fun validateEmail(email: String) =
        check(email, Patterns.EMAIL_ADDRESS.matcher(email).matches(), MessageValidate.EmailInvalid)

    fun validatePhone(phone: String) = check(phone, phoneRegex.matches(phone), MessageValidate.PhoneInvalid)

    fun validateBlank(value: String) = check(value, true, MessageValidate.Empty)

    /**
     * The empty string satisfies all(), but check catches it as blank first; "12a" gets the
     * OnlyNumber message.
     */
    fun validateOnlyNumber(value: String) = check(value, value.all { it.isDigit() }, MessageValidate.OnlyNumber)

    /** Shows the message under its field, or hides the field's message when there is none. */
    fun showErrorMessage(textView: TextView, message: String?) {
        textView.text = message
        textView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun addSimpleTextWatcher(editText: EditText, afterChanged: () -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = afterChanged()
        })
    }

    fun setTranFormationMethodPassword(editText: EditText) {
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    fun showDialogConfirm(context: Context, message: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton("Đồng ý") { _, _ -> onConfirm() }
            .setNegativeButton("Hủy", null)
            .show()
    }

    fun getUuid(context: Context): String = DeviceUuidFactory(context).getDeviceUuid().toString()

    /** The device's public IP, or "" when it is offline or the lookup fails */
    fun getPublicIPAddress(context: Context): String {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val executor = Executors.newSingleThreadExecutor()
        return try {
            // get() waits for the lookup, so a call from the main thread stalls it; a null result
            // becomes "".
            executor.submit(PublicIPAddressLookup(connectivity.activeNetworkInfo)).get() ?: ""
        } finally {
            executor.shutdown()
        }
    }

    /** HMAC-SHA256 of the payload with the API key, in lower-case hex */
    fun hashHMAC(payload: String): String {
        // The !! throws if EFSDK.initialize has not run.
        val key = EFSDK.shared().currentContext!!.getString(R.string.API_PUBLIC)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        // Each byte becomes two hex digits, so the result is 64 characters long.
        return mac.doFinal(payload.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
