/*
 * Tests the register and forgot-password dialogs opened from the login dialog. openRegister turns
 * on the register link, taps it, and checks that the register form is showing. fill puts valid
 * values in every field, and individual tests then overwrite single fields. The tests check that
 * client validation blocks every request, that the form's JSON reaches /register, that server
 * field errors appear under their fields, and that the privacy and back links work.
 */
package vn.talnora.efsdk

import android.app.Dialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vn.talnora.efsdk.utils.Util

class RegisterTest : SdkTestBase() {

    private fun openRegister(): Dialog {
        // The flag is set before openLogin, so it is already in place when the login dialog is
        // built and its register link is tapped.
        EFSDK.shared().forceDisplayRegister = true
        openLogin().tap(R.id.tv_register_now)
        // Fails at once if the latest dialog is not the register form, which has the
        // complete-register button.
        return ShadowDialog.getLatestDialog().also { assertTrue(it.findViewById<TextView>(R.id.tv_complete_register) != null) }
    }

    /**
     * Every field gets a value that passes client validation. The mixed-case username is expected
     * in the request in lower case.
     */
    private fun Dialog.fill() {
        type(R.id.edt_first_name, "Nguyễn")
        type(R.id.edt_last_name, "An")
        type(R.id.edt_user_name, "Nguyen_An")
        type(R.id.edt_email, "an@example.com")
        type(R.id.edt_phone_number, "0912345678")
        type(R.id.edt_address, "Hà Nội")
        type(R.id.edt_idnum, "001234567890")
        type(R.id.edt_idnum_date, "01/01/2020")
        type(R.id.edt_idnum_address, "Cục Cảnh sát")
        type(R.id.edt_password, "secret123")
        type(R.id.edt_repeat_password, "secret123")
    }

    @Test
    fun registerSendsTheFormAndGoesBackToLogin() {
        val dialog = openRegister()
        dialog.fill()
        // The terms box must be ticked, because the next test shows the button is disabled until
        // then.
        dialog.tap(R.id.iv_toggle_checkbox)
        dialog.tap(R.id.tv_complete_register)
        // The reply is queued after the tap. MockWebServer's default queue dispatcher waits for a
        // queued response, so the request still gets it.
        reply(200, """{"code":200,"message":"Đăng ký thành công","data":null}""")
        waitUntil { latestDialogText() == "Đăng ký tài khoản thành công!" }

        val body = request().apply { assertEquals("/register", path) }.body.readUtf8()
        // The expected pairs include "nguyen_an", the lower-cased form of the typed "Nguyen_An".
        for (pair in listOf("username" to "nguyen_an", "first_name" to "Nguyễn", "last_name" to "An", "email" to "an@example.com",
                "phone_number" to "0912345678", "password" to "secret123", "password_confirmation" to "secret123", "address" to "Hà Nội",
                "identity" to "001234567890", "identity_date" to "01/01/2020", "identity_address" to "Cục Cảnh sát")) {
            assertTrue(body, body.contains("\"${pair.first}\":\"${pair.second}\""))
        }
        assertTrue(body, Regex("\"token\":\"[0-9a-f]{64}\"").containsMatchIn(body))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_login) != null)
        // The register dialog itself must have been closed, not just covered.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun termsBoxEnablesTheButtonAndEveryWrongFieldShowsItsMessage() {
        val dialog = openRegister()
        val button = dialog.view<TextView>(R.id.tv_complete_register)
        // The button starts disabled. Each tick of the box toggles it, and the last tap leaves it
        // ticked for the validation step.
        assertFalse(button.isEnabled)
        dialog.tap(R.id.iv_toggle_checkbox)
        assertTrue(button.isEnabled)
        // Compares the resource id that the button's background drawable was created from.
        assertEquals(R.drawable.bg_button_login, shadowOf(button.background).createdFromResId)
        dialog.tap(R.id.iv_toggle_checkbox)
        assertFalse(button.isEnabled)
        dialog.tap(R.id.iv_toggle_checkbox)

        dialog.fill()
        // Each overwrite breaks one rule: short username, email without a domain, short phone
        // number, an ID with a letter, a blank address that counts as empty, and a repeat password
        // that differs.
        dialog.type(R.id.edt_user_name, "ab")
        dialog.type(R.id.edt_email, "an@")
        dialog.type(R.id.edt_phone_number, "12")
        dialog.type(R.id.edt_idnum, "12a")
        dialog.type(R.id.edt_address, " ")
        dialog.type(R.id.edt_repeat_password, "other123")
        dialog.tap(R.id.tv_complete_register)
        assertEquals(Util.MessageValidate.UserNameInvalid.message, dialog.errorText(R.id.msg_error_user_name))
        assertEquals(Util.MessageValidate.EmailInvalid.message, dialog.errorText(R.id.msg_error_email))
        assertEquals(Util.MessageValidate.PhoneInvalid.message, dialog.errorText(R.id.msg_error_phone_number))
        assertEquals(Util.MessageValidate.OnlyNumber.message, dialog.errorText(R.id.msg_error_idnum))
        assertEquals(Util.MessageValidate.Empty.message, dialog.errorText(R.id.msg_error_address))
        assertEquals(Util.MessageValidate.RepeatPasswordInvalid.message, dialog.errorText(R.id.msg_error_repeat_password))
        // The first name stays valid, and errorText gives null for an error view that is not
        // visible.
        assertEquals(null, dialog.errorText(R.id.msg_first_name))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun serverFieldErrorsShowUnderTheirFields() {
        val dialog = openRegister()
        dialog.fill()
        dialog.tap(R.id.iv_toggle_checkbox)
        // A 422 reply with field errors for username and email. Its message is expected as the
        // alert text, and each error under its own field.
        reply(422, """{"code":422,"message":"Dữ liệu không hợp lệ","data":{"errors":[
            {"field":"username","message":"Tên đăng nhập đã tồn tại"},{"field":"email","message":"Email đã được sử dụng"}]}}""")
        dialog.tap(R.id.tv_complete_register)
        waitUntil { latestDialogText() == "Dữ liệu không hợp lệ" }
        assertEquals("Tên đăng nhập đã tồn tại", dialog.errorText(R.id.msg_error_user_name))
        assertEquals("Email đã được sử dụng", dialog.errorText(R.id.msg_error_email))
    }

    @Test
    fun termsLinkOpensThePrivacyPageAndBackReturnsToLogin() {
        val dialog = openRegister()
        dialog.tap(R.id.tv_privacy)
        val privacy = ShadowDialog.getLatestDialog()
        // Checks the last URL that Robolectric's WebView shadow recorded as loaded.
        assertEquals("https://talnora.vn/dieu-khoan", shadowOf(privacy.view<android.webkit.WebView>(R.id.wv_privacy)).lastLoadedUrl)
        privacy.dismiss()
        // After the privacy dialog is dismissed, the register form's back button must lead to the
        // login dialog.
        dialog.tap(R.id.iv_back)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_login) != null)
    }

    @Test
    fun forgotPasswordSendsTheEmailAndShowsTheServerMessage() {
        openLogin().tap(R.id.tv_forgot_password)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.type(R.id.edt_email, "an@example.com")
        reply(200, """{"code":200,"message":"Vui lòng kiểm tra email","data":null}""")
        dialog.tap(R.id.tv_get_password)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Vui lòng kiểm tra email" }
        val request = request()
        assertEquals("/forgot-password", request.path)
        // The typed email must be posted as the request's "email" field.
        assertTrue(request.body.readUtf8().contains("\"email\":\"an@example.com\""))
    }

    @Test
    fun forgotPasswordChecksTheEmailShowsFieldErrorsAndGoesBack() {
        openLogin().tap(R.id.tv_forgot_password)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.type(R.id.edt_email, "an@")
        dialog.tap(R.id.tv_get_password)
        // A malformed email is caught before sending, so the server count stays at zero.
        assertEquals(Util.MessageValidate.EmailInvalid.message, dialog.errorText(R.id.msg_error_email))
        assertEquals(0, server.requestCount)

        dialog.type(R.id.edt_email, "nobody@example.com")
        // The server's "email" field error is expected under the email field instead of as a
        // toast.
        reply(422, """{"code":422,"message":"Lỗi","data":{"errors":[{"field":"email","message":"Email không tồn tại"}]}}""")
        dialog.tap(R.id.tv_get_password)
        waitUntil { dialog.errorText(R.id.msg_error_email) == "Email không tồn tại" }

        // The back button must return to the login dialog.
        dialog.tap(R.id.iv_back)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_login) != null)
    }
}
