/*
 * Exercises the login dialog against server replies queued in order. It covers password login,
 * field validation, server errors, the device registration that follows a successful login
 * (including a session refresh), play-now guest accounts, SMS phone verification and social login.
 * Tests read back the requests in the order they arrived and count the listener's calls through
 * logins. This pins down both what is sent and that the listener is told exactly once.
 */
package vn.talnora.efsdk

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.activities.AuthActivity
import vn.talnora.efsdk.mvc.presenter.login.LoginPresenter
import vn.talnora.efsdk.mvc.view.login.LoginFragment
import vn.talnora.efsdk.utils.Util

class LoginTest : SdkTestBase() {

    private fun login(name: String, password: String) = openLogin().apply {
        type(R.id.edt_user_name, name)
        type(R.id.edt_password, password)
        tap(R.id.tv_login)
    }

    @Test
    fun loginSavesAccountRegistersDeviceAndTellsListenerOnce() {
        reply(200, loginJson("player_one"))
        reply(200, """{"code":200,"message":"OK","data":null}""")
        // The name is typed with capitals but sent as "player_one", so it is lower-cased before
        // the request.
        val dialog = login("Player_One", "secret123")
        waitUntil { logins.isNotEmpty() }

        val login = request()
        assertEquals("/login", login.path)
        val body = login.body.readUtf8()
        assertTrue(body, body.contains("\"username\":\"player_one\"") && body.contains("\"password\":\"secret123\""))
        // The token must be 64 lower-case hex digits, the shape of Util.hashHMAC's output.
        assertTrue(body, Regex("\"token\":\"[0-9a-f]{64}\"").containsMatchIn(body))
        val device = request()
        assertEquals("/user/device/register", device.path)
        assertEquals("Bearer token-1", device.getHeader("Authorization"))
        val deviceBody = device.body.readUtf8()
        // ip_address is empty, the value getPublicIPAddress gives when the lookup yields nothing.
        assertTrue(deviceBody, deviceBody.contains("\"device_uuid\":\"${Util.getUuid(host)}\"") && deviceBody.contains("\"ip_address\":\"\""))

        idle()
        assertEquals(listOf("player_one"), logins.map { it.userName })
        // A successful login closes the dialog.
        assertFalse(dialog.isShowing)
        assertEquals("Bearer token-1", LocalDataManager.getAccountFromList()!!.getJwt())
        // the password is remembered and filled in next time
        LocalDataManager.removeAccount("player_one")
        assertEquals("secret123", openLogin().view<EditText>(R.id.edt_password).text.toString())
    }

    @Test
    fun invalidFieldsShowTheirMessageAndSendNothing() {
        // "ab" breaks the 6 to 32 character rule and the empty password gets the Empty message;
        // validation stops the request, so the server sees nothing.
        val dialog = login("ab", "")
        assertEquals(Util.MessageValidate.UserNameInvalid.message, dialog.errorText(R.id.msg_error_user_name))
        assertEquals(Util.MessageValidate.Empty.message, dialog.errorText(R.id.msg_error_password))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun serverErrorsShowAndEnableTheButtonsAgain() {
        // A plain error message appears in a dialog and re-enables the login button. A 422 with an
        // empty errors list also shows its message, while a 422 naming the username field puts
        // that field's message under the user-name input.
        reply(401, """{"code":401,"message":"Sai mật khẩu","data":null}""")
        val dialog = login("player_one", "wrong123")
        waitUntil { latestDialogText() == "Sai mật khẩu" }
        assertTrue(dialog.view<TextView>(R.id.tv_login).isEnabled)

        reply(422, """{"code":422,"message":"Dữ liệu không hợp lệ","data":{"errors":[]}}""")
        dialog.tap(R.id.tv_login)
        waitUntil { latestDialogText() == "Dữ liệu không hợp lệ" }

        reply(422, """{"code":422,"message":"Lỗi","data":{"errors":[{"field":"username","message":"Tài khoản bị khóa"}]}}""")
        dialog.tap(R.id.tv_login)
        waitUntil { dialog.errorText(R.id.msg_error_user_name) == "Tài khoản bị khóa" }
        assertTrue(logins.isEmpty())
        assertNull(LocalDataManager.getAccountFromList())
    }

    @Test
    fun deviceRegistrationRefreshesAnExpiredSessionAndTellsListenerOnce() {
        reply(200, loginJson("player_one"))
        // The device registration meets an expired session, so the SDK calls /refresh, retries
        // with token-2 and keeps that token.
        replyExpiredSession()
        reply(200, """{"code":200,"message":"OK","data":null}""")
        login("player_one", "secret123")
        // Four requests: login, the first registration, /refresh and the retry.
        waitUntil { server.requestCount == 4 && logins.isNotEmpty() }
        request(); request()
        assertEquals("/refresh", request().path)
        val retry = request()
        assertEquals("/user/device/register", retry.path)
        assertEquals("Bearer token-2", retry.getHeader("Authorization"))
        idle()
        // The retry does not tell the listener a second time.
        assertEquals(1, logins.size)
        assertEquals("Bearer token-2", LocalDataManager.getAccountFromList()!!.getJwt())
    }

    @Test
    fun failedDeviceRegistrationStillTellsListenerOnce() {
        reply(200, loginJson("player_one"))
        // A failed device registration still lets the login through, and the listener is told
        // once.
        reply(500, """{"code":500,"message":"Lỗi máy chủ","data":null}""")
        login("player_one", "secret123")
        waitUntil { logins.isNotEmpty() && server.requestCount == 2 }
        idle()
        assertEquals(1, logins.size)
    }

    @Test
    fun playNowRegistersAGuestNamedAfterTheDeviceThenLogsIn() {
        // A 36-character UUID string minus its four dashes leaves 32 hex characters, which fits
        // the 6 to 32 character user name rule.
        val guest = Util.getUuid(host).replace("-", "")
        reply(200, """{"code":200,"message":"OK","data":null}""")
        reply(200, loginJson(guest, playNow = 1))
        reply(200, """{"code":200,"message":"OK","data":null}""")
        openLogin().tap(R.id.iv_play_now)
        waitUntil { logins.isNotEmpty() }

        // Play-now registers the guest with is_play_now 1 and then logs in by user name alone,
        // with no password field.
        val register = request()
        assertEquals("/register", register.path)
        val body = register.body.readUtf8()
        assertTrue(body, body.contains("\"username\":\"$guest\"") && body.contains("\"is_play_now\":1"))
        val login = request().body.readUtf8()
        assertTrue(login, login.contains("\"username\":\"$guest\"") && !login.contains("\"password\""))
        // This play-now mark is what makes GamePlayActivity prompt for an account update.
        assertEquals(1, LocalDataManager.getAccountFromList()!!.getIsPlayNow())
        assertTrue(LocalDataManager.accountIsPlayNow())
    }

    @Test
    fun playNowGoesStraightToLoginWhenTheGuestExistsAndShowsOtherErrors() {
        // A 422 answer to /register still leads on to /login.
        reply(422, """{"code":422,"message":"Tài khoản đã tồn tại","data":null}""")
        reply(200, loginJson("guest", playNow = 1))
        reply(200, """{"code":200,"message":"OK","data":null}""")
        openLogin().tap(R.id.iv_play_now)
        waitUntil { logins.isNotEmpty() }
        assertEquals("/register", request().path)
        assertEquals("/login", request().path)

        LocalDataManager.removeAccount(LocalDataManager.getAccountFromList()!!.userName)
        // A 500 from /register shows its message instead and leaves the buttons enabled, with no
        // new login.
        reply(500, """{"code":500,"message":"Máy chủ bận","data":null}""")
        val dialog = openLogin()
        dialog.tap(R.id.iv_play_now)
        waitUntil { latestDialogText() == "Máy chủ bận" }
        assertTrue(dialog.view<TextView>(R.id.tv_login).isEnabled)
        assertEquals(1, logins.size)

        // the login answers with a code other than 200: the buttons work again
        reply(200, """{"code":200,"message":"OK","data":null}""")
        // Requests so far are three from the first play-now and one from the 500, so this register
        // and login make six.
        reply(200, loginJson("guest", playNow = 1).replace("\"code\":200", "\"code\":403"))
        dialog.tap(R.id.iv_play_now)
        waitUntil { server.requestCount == 6 && dialog.view<TextView>(R.id.tv_login).isEnabled }
        assertEquals(1, logins.size)
    }

    @Test
    fun unverifiedPhoneIsVerifiedBySmsBeforeTheListenerIsTold() {
        // With the phone unverified, the SDK fetches the SMS text with token-1 and shows it in a
        // dialog before telling the listener.
        reply(200, loginJson("player_one", phoneVerified = false))
        reply(200, """{"code":200,"message":"EF XACTHUC player_one"}""")
        login("player_one", "secret123")
        waitUntil { server.requestCount == 2 && ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textSmsSyntax) != null }
        request()
        val sms = request()
        assertEquals("/sms/content", sms.path)
        assertEquals("Bearer token-1", sms.getHeader("Authorization"))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("EF XACTHUC player_one", dialog.view<TextView>(R.id.textSmsSyntax).text.toString())

        dialog.tap(R.id.bt_sendsms)
        // Send opens an SMS app through ACTION_SENDTO with the fetched text as sms_body; the
        // intent is recorded on the application.
        val smsApp = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, smsApp.action)
        assertEquals("EF XACTHUC player_one", smsApp.getStringExtra("sms_body"))

        // A rejected code shows the server's message as a toast and keeps the dialog open with no
        // listener call.
        reply(400, """{"code":400,"message":"Mã không đúng"}""")
        dialog.type(R.id.edt_otp, "0000")
        dialog.tap(R.id.tv_update_username)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Mã không đúng" }
        assertTrue(dialog.isShowing && logins.isEmpty())

        reply(200, """{"code":200,"message":"Xác thực thành công"}""")
        dialog.type(R.id.edt_otp, "1234")
        dialog.tap(R.id.tv_update_username)
        waitUntil { logins.isNotEmpty() }
        request()
        val verify = request()
        assertEquals("/users/verify-sms-code", verify.path)
        // The typed code goes out as a JSON string, and the dialog closes once the server accepts
        // it.
        assertTrue(verify.body.readUtf8().contains("\"code\":\"1234\""))
        assertFalse(dialog.isShowing)
        assertEquals(1, logins.size)
    }

    @Test
    fun smsDialogLogoutLogsOutSilentlyAndShowsLoginAgain() {
        reply(200, loginJson("player_one", phoneVerified = false))
        reply(200, """{"code":200,"message":"EF XACTHUC player_one"}""")
        val auth = openAuth()
        auth.dialogOf("LoginFragment").apply {
            type(R.id.edt_user_name, "player_one")
            type(R.id.edt_password, "secret123")
            tap(R.id.tv_login)
        }
        waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_logout) != null }
        // Logging out here clears the account and credential and starts AuthActivity again,
        // without telling the listener.
        ShadowDialog.getLatestDialog().tap(R.id.tv_logout)
        assertNull(LocalDataManager.getAccountFromList())
        assertNull(LocalDataManager.loadCredential())
        assertEquals(AuthActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        assertTrue(logins.isEmpty())
    }

    @Test
    fun socialLoginSavesTheAccountOrHandsBackTheError() {
        // The presenter is driven directly; socialLogin posts the provider name and the provider's
        // token to /socialite/login and saves the returned account.
        val presenter = LoginPresenter(LoginFragment())
        var error: String? = null
        reply(200, loginJson("google_player"))
        presenter.socialLogin("id-token", LoginPresenter.Provider.Google.provider) { _, e -> error = e?.message }
        waitUntil { LocalDataManager.getAccountFromList() != null }
        val body = request().apply { assertEquals("/socialite/login", path) }.body.readUtf8()
        assertTrue(body, body.contains("\"provider\":\"google\"") && body.contains("\"access_token\":\"id-token\""))
        assertEquals("google_player", LocalDataManager.getAccountFromList()!!.userName)

        reply(401, """{"code":401,"message":"Token không hợp lệ"}""")
        // On failure the callback's error carries the server's message.
        presenter.socialLogin("bad", LoginPresenter.Provider.Google.provider) { _, e -> error = e?.message }
        waitUntil { error != null }
        assertEquals("Token không hợp lệ", error)
    }
}
