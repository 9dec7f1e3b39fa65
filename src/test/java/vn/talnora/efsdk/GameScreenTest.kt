/*
 * Drives GamePlayActivity under Robolectric, with SdkTestBase's helpers and server replies queued
 * in order. It covers the floating menu's tap-versus-drag handling, the account icon, the guest
 * prompt and logout. The logout tests check which requests are sent, including a refresh when the
 * session has expired, and that failures keep the account. silentLogout is checked to clear local
 * data without any request.
 */
package vn.talnora.efsdk

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.activities.AuthActivity
import vn.talnora.efsdk.mvc.activities.GamePlayActivity
import vn.talnora.efsdk.mvc.activities.SingleActivity
import vn.talnora.efsdk.utils.Util

class GameScreenTest : SdkTestBase() {

    private fun openGame() = Robolectric.buildActivity(GamePlayActivity::class.java).setup().get().also { idle() }

    /**
     * Each down and up pair is 50 ms apart and pairs are a second apart, so the gesture detector
     * sees separate single taps rather than a double tap.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float, time: Long) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))

    /**
     * Clicks the positive button of the newest AlertDialog, the confirm dialog in these tests, and
     * then idles so the confirmed action runs.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun floatingMenuTapShowsTheIconsAndDragMovesIt() {
        val game = openGame()
        val floating = game.findViewById<View>(R.id.fr_floating_view)
        val icons = game.findViewById<View>(R.id.tr_child_icon)
        touch(floating, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        touch(floating, MotionEvent.ACTION_UP, 10f, 10f, 50)
        // The first tap shows the icon row and the second hides it again.
        assertEquals(View.VISIBLE, icons.visibility)
        touch(floating, MotionEvent.ACTION_DOWN, 10f, 10f, 1000)
        touch(floating, MotionEvent.ACTION_UP, 10f, 10f, 1050)
        assertEquals(View.GONE, icons.visibility)

        touch(floating, MotionEvent.ACTION_DOWN, 10f, 10f, 2000)
        // The drag moves the finger by (100, 120), and the view's x and y end at 100 and 120; a
        // drag does not toggle the icons.
        touch(floating, MotionEvent.ACTION_MOVE, 110f, 130f, 2050)
        touch(floating, MotionEvent.ACTION_UP, 110f, 130f, 2100)
        assertEquals(100f, floating.x)
        assertEquals(120f, floating.y)
        assertEquals(View.GONE, icons.visibility)
    }

    @Test
    fun accountIconOpensProfileWhenLoggedInElseSaysNotLoggedIn() {
        val game = openGame()
        // With no saved account the icon only shows a toast and starts nothing.
        game.findViewById<View>(R.id.iv_account).performClick()
        assertEquals("Bạn chưa đăng nhập", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(game).nextStartedActivity)

        saveAccount("player_one")
        game.findViewById<View>(R.id.iv_account).performClick()
        val profile = Robolectric.buildActivity(SingleActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        idle()
        assertEquals("player_one", profile.dialogOf("ProfileFragment").view<TextView>(R.id.tv_user_name).text.toString())
    }

    @Test
    fun guestIsAskedToUpdateAndOpensTheUpdateDialog() {
        // A play-now account brings up the update prompt as soon as the game opens. Confirming
        // starts SingleActivity with the update dialog, and its close button finishes that
        // activity.
        saveAccount("guest", playNow = 1)
        val game = openGame()
        assertEquals("Bạn đang chơi với tài khoản chơi ngay. Hãy cập nhật tài khoản để không bị mất dữ liệu.", latestDialogText())
        confirm()
        val update = Robolectric.buildActivity(SingleActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_update_username) != null)
        ShadowDialog.getLatestDialog().tap(R.id.iv_button_close)
        assertTrue(update.isFinishing)
    }

    @Test
    fun logoutDeletesTheDeviceRefreshingTheSessionAndOpensLogin() {
        saveAccount("player_one")
        val game = openGame()
        game.findViewById<View>(R.id.iv_logout).performClick()
        assertEquals("Bạn có chắc chắn muốn đăng xuất?", latestDialogText())
        // The delete first meets an expired session, which leads to /refresh and a second request
        // with token-2, answered by the reply below.
        replyExpiredSession()
        reply(200, """{"code":200,"message":"OK","data":null}""")
        confirm()
        // The logout completes in callbacks, so the test waits for the account to be gone before
        // reading the requests.
        waitUntil { LocalDataManager.getAccountFromList() == null }
        val delete = request()
        assertEquals("DELETE", delete.method)
        assertEquals("/user/device/delete/${Util.getUuid(host)}", delete.path)
        assertEquals("/refresh", request().path)
        assertEquals("Bearer token-2", request().getHeader("Authorization"))
        assertEquals(AuthActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutFailuresAreShownAndKeepTheAccount() {
        saveAccount("player_one")
        val game = openGame()
        fun logoutShows(): String? {
            val shown = ShadowToast.shownToastCount()
            game.findViewById<View>(R.id.iv_logout).performClick()
            confirm()
            waitUntil { ShadowToast.shownToastCount() > shown }
            return ShadowToast.getTextOfLatestToast()
        }
        reply(500, """{"code":500,"message":"Lỗi máy chủ","data":null}""")
        assertEquals("Lỗi máy chủ", logoutShows())
        // The first 401 leads to another request, and the toast shows the second 401's message.
        reply(401, """{"code":401,"message":"Token expired","data":null}""")
        reply(401, """{"code":401,"message":"Phiên đăng nhập đã hết hạn","data":null}""")
        assertEquals("Phiên đăng nhập đã hết hạn", logoutShows())
        // The connection drops with no reply; the test only asks for some non-empty message.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
        assertTrue(logoutShows()!!.isNotEmpty())
        assertEquals("player_one", LocalDataManager.getAccountFromList()?.userName)
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun silentLogoutRemovesTheAccountAndTellsTheListener() {
        saveAccount("player_one")
        LocalDataManager.saveCredential("secret123")
        var told = false
        EFSDK.silentLogout(host, object : LogoutSuccessListener {
            override fun onLogoutSuccess() {
                told = true
            }
        })
        // silentLogout is synchronous: by its return the listener has run, both account and
        // credential are gone, and no request reached the server.
        assertTrue(told)
        assertNull(LocalDataManager.getAccountFromList())
        assertNull(LocalDataManager.loadCredential())
        assertEquals(0, server.requestCount)
    }
}
