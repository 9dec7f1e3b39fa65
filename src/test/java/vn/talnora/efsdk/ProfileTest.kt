/*
 * Tests the profile screens that SingleActivity opens: password update, identity authorization,
 * and username update for guest and normal accounts. Each test saves an account and opens
 * SingleActivity in a mode. It drives the latest dialog with the base class's type and tap helpers
 * and queues MockWebServer replies in the order the SDK should send its requests. It then takes
 * the recorded requests back in that same order. In the expired-session cases the first call is
 * expected with token-1, then a /refresh call, then a retry with token-2.
 */
package vn.talnora.efsdk

import android.app.Dialog
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.activities.SingleActivity
import vn.talnora.efsdk.utils.Util

class ProfileTest : SdkTestBase() {

    /**
     * Builds SingleActivity from the intent that createIntent gives for the host and mode. It then
     * idles the main looper so that dialogs posted during setup are showing before a test reads
     * ShadowDialog.
     */
    private fun open(mode: SingleActivity.Mode): SingleActivity =
        Robolectric.buildActivity(SingleActivity::class.java, SingleActivity.createIntent(host, mode)).setup().get().also { idle() }

    /** The profile, then the screen its link [id] opens */
    private fun openFromProfile(id: Int): Dialog {
        // The name must stay "player_one", because backOnProfile compares the profile's user-name
        // view against it. The saved token is "token-1", which the first request's Authorization
        // header is checked against.
        saveAccount("player_one")
        // tap clicks the link and idles the looper, so when this returns, the screen the link
        // opened is the latest dialog.
        open(SingleActivity.Mode.PROFILE).dialogOf("ProfileFragment").tap(id)
        return ShadowDialog.getLatestDialog()
    }

    /**
     * True only when the latest dialog has the profile's user-name view and it reads "player_one".
     * While another dialog is on top, the safe calls give false, so waitUntil keeps polling.
     */
    private fun backOnProfile() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_user_name)?.text?.toString() == "player_one"

    /**
     * Both password fields get the same value, so the repeat check passes and only server replies
     * decide the outcome.
     */
    private fun Dialog.fillPassword() {
        type(R.id.edt_email, "an@example.com")
        type(R.id.edt_password, "newpass1")
        type(R.id.edt_repeat_password, "newpass1")
    }

    @Test
    fun updatePasswordRefreshesTheSessionOnceAndReturnsToTheProfile() {
        val dialog = openFromProfile(R.id.tv_open_update_password)
        dialog.fillPassword()
        // Replies are served first in, first out: the update call gets the 401, the refresh gets
        // token-2, and the retried update gets the 200 below.
        replyExpiredSession()
        reply(200, """{"code":200,"message":"Đổi mật khẩu thành công","data":{"id":7,"username":"player_one","first_name":"",
            "last_name":"","email":"an@example.com","phone_number":"","status":"1","created_at":"","updated_at":"","is_play_now":0}}""")
        dialog.tap(R.id.tv_update_password)
        // The network reply arrives on the main looper later, so the test polls instead of
        // asserting right after the tap.
        waitUntil { backOnProfile() }
        assertEquals("Đổi mật khẩu thành công", ShadowToast.getTextOfLatestToast())
        // The first recorded request must be /update-password and must still carry the saved
        // token-1.
        assertEquals("Bearer token-1", request().apply { assertEquals("/update-password", path) }.getHeader("Authorization"))
        assertEquals("/refresh", request().path)
        val retry = request()
        assertEquals("Bearer token-2", retry.getHeader("Authorization"))
        val body = retry.body.readUtf8()
        // The body is passed as the assertion message, so a failure prints what was actually sent.
        assertTrue(body, body.contains("\"email\":\"an@example.com\"") && body.contains("\"new_password\":\"newpass1\""))
    }

    @Test
    fun updatePasswordChecksItsFieldsAndShowsTheServerErrors() {
        val dialog = openFromProfile(R.id.tv_open_update_password)
        // Each field fails in its own way: the email has no domain, the password is one Util
        // rejects, and the repeat field is left empty.
        dialog.type(R.id.edt_email, "an@")
        dialog.type(R.id.edt_password, "123")
        dialog.tap(R.id.tv_update_password)
        assertEquals(Util.MessageValidate.EmailInvalid.message, dialog.errorText(R.id.msg_error_email))
        assertEquals(Util.MessageValidate.PasswordInvalid.message, dialog.errorText(R.id.msg_error_password))
        assertEquals(Util.MessageValidate.Empty.message, dialog.errorText(R.id.msg_error_repeat_password))
        // Client-side validation must stop the send, so no request reaches the server at all.
        assertEquals(0, server.requestCount)

        dialog.fillPassword()
        // The test expects a 422 reply's "email" field error to be shown under the email field.
        reply(422, """{"code":422,"message":"Dữ liệu không hợp lệ","data":{"errors":[{"field":"email","message":"Email không đúng"}]}}""")
        dialog.tap(R.id.tv_update_password)
        waitUntil { dialog.errorText(R.id.msg_error_email) == "Email không đúng" }
        // On a 500 reply, the top-level message is expected as a toast while the dialog stays
        // open.
        reply(500, """{"code":500,"message":"Lỗi máy chủ","data":null}""")
        dialog.tap(R.id.tv_update_password)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Lỗi máy chủ" }
        assertTrue(dialog.isShowing)
    }

    @Test
    fun authorizeChecksDigitsRefreshesTheSessionAndReturnsToTheProfile() {
        val dialog = openFromProfile(R.id.tv_open_authorize)
        // "12a" contains a letter, which gives OnlyNumber. The full name is left empty, which
        // gives Empty.
        dialog.type(R.id.edt_identify, "12a")
        dialog.tap(R.id.tv_authorize)
        assertEquals(Util.MessageValidate.OnlyNumber.message, dialog.errorText(R.id.msg_error_identify))
        assertEquals(Util.MessageValidate.Empty.message, dialog.errorText(R.id.msg_error_full_name))
        assertEquals(0, server.requestCount)

        dialog.type(R.id.edt_identify, "001234567890")
        dialog.type(R.id.edt_full_name, "Nguyễn An")
        // One reply carries two field errors, and each is expected under its own field.
        reply(422, """{"code":422,"message":"Lỗi","data":{"errors":[{"field":"identity","message":"Số CMND đã được dùng"},
            {"field":"full_name","message":"Họ tên không khớp"}]}}""")
        dialog.tap(R.id.tv_authorize)
        waitUntil { dialog.errorText(R.id.msg_error_identify) == "Số CMND đã được dùng" }
        assertEquals("Họ tên không khớp", dialog.errorText(R.id.msg_error_full_name))
        // The 422 attempt sends exactly one request, so the next takeRequest belongs to the second
        // attempt.
        assertEquals("/user/identity_verification", request().path)

        replyExpiredSession()
        reply(200, """{"code":200,"message":"Xác thực thành công","data":null}""")
        dialog.tap(R.id.tv_authorize)
        waitUntil { backOnProfile() }
        assertEquals("Xác thực thành công", ShadowToast.getTextOfLatestToast())
        // Takes the retry attempt's first request, the one answered 401, so the next two calls
        // reach /refresh and the retried request.
        request()
        assertEquals("/refresh", request().path)
        val retry = request()
        assertEquals("Bearer token-2", retry.getHeader("Authorization"))
        // The check matches "identity" immediately followed by "full_name", so it depends on that
        // field order in the JSON.
        assertTrue(retry.body.readUtf8().contains("\"identity\":\"001234567890\",\"full_name\":\"Nguyễn An\""))
    }

    @Test
    fun guestUpdatesItsNameAndBecomesANormalAccount() {
        // playNow = 1 saves a guest account. The test expects email and password to be required
        // for it as well as the name.
        saveAccount("guest_1", playNow = 1)
        val renamed = mutableListOf<Pair<String, String>>()
        // The listener is set on the EFSDK singleton and records each rename as an (old, new)
        // pair, so exactly one call is asserted below.
        EFSDK.shared().updateProfileListener = object : UpdateProfileListener {
            override fun onUpdateProfileSuccess(oldUsername: String, newUsername: String) {
                renamed.add(oldUsername to newUsername)
            }
        }
        val activity = open(SingleActivity.Mode.UPDATE_PROFILE)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.type(R.id.edt_user_name, "player_two")
        dialog.tap(R.id.tv_update_username)
        // With only the name typed, email and password each show Empty, and no request is sent.
        assertEquals(Util.MessageValidate.Empty.message, dialog.errorText(R.id.msg_error_email))
        assertEquals(Util.MessageValidate.Empty.message, dialog.errorText(R.id.msg_error_password))
        assertEquals(0, server.requestCount)

        dialog.type(R.id.edt_email, "an@example.com")
        dialog.type(R.id.edt_password, "secret123")
        dialog.type(R.id.edt_confirm_password, "secret123")
        replyExpiredSession()
        // Reuses the login reply shape with a different message. With the default playNow = 0, the
        // returned account is no longer a guest.
        reply(200, loginJson("player_two").replace("Đăng nhập thành công", "Cập nhật thành công"))
        dialog.tap(R.id.tv_update_username)
        // In UPDATE_PROFILE mode, success is signalled by the activity finishing, not by a return
        // to the profile dialog.
        waitUntil { activity.isFinishing }
        assertEquals(listOf("guest_1" to "player_two"), renamed)
        assertEquals("Cập nhật thành công", ShadowToast.getTextOfLatestToast())
        // The stored account must now be the renamed one with its guest flag cleared, and the
        // typed password must be kept as the saved credential.
        val account = LocalDataManager.getAccountFromList()!!
        assertEquals("player_two", account.userName)
        assertEquals(0, account.getIsPlayNow())
        assertEquals("secret123", LocalDataManager.loadCredential())
        // Request order is the update call (answered 401), then the refresh, then the retry with
        // the new token.
        assertEquals("/user/update_username", request().path)
        assertEquals("/refresh", request().path)
        assertEquals("Bearer token-2", request().getHeader("Authorization"))
    }

    @Test
    fun normalAccountNeedsOnlyTheNameAndSeesTheServerError() {
        saveAccount("player_one")
        open(SingleActivity.Mode.UPDATE_PROFILE)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.type(R.id.edt_user_name, "player_two")
        // A 422 reply with null data has no field errors, so only its message is expected, as a
        // toast.
        reply(422, """{"code":422,"message":"Tên đăng nhập đã tồn tại","data":null}""")
        dialog.tap(R.id.tv_update_username)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Tên đăng nhập đã tồn tại" }
        assertTrue(dialog.isShowing)
        // A failed rename must leave the locally stored account unchanged.
        assertEquals("player_one", LocalDataManager.getAccountFromList()!!.userName)
    }
}
