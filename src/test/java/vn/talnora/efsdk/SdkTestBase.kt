/*
 * Sets up each SDK test with a fresh MockWebServer that serves as the AUTH endpoint, a plain host
 * Activity that EFSDK is initialized on, and no saved account or credential. Helpers queue
 * replies, take recorded requests in the order they arrived, and run the main looper until a
 * condition holds. Other helpers find, type into and tap dialog views by id. Tests queue replies
 * before the action that sends the requests.
 */
package vn.talnora.efsdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.app.DialogFragment
import vn.talnora.efsdk.mvc.activities.AuthActivity
import vn.talnora.efsdk.mvc.activities.BaseActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import vn.talnora.efsdk.local.LocalData
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.network.ApiUtil
import java.util.concurrent.TimeUnit

/** A host that starts EFSDK as a game does, against a MockWebServer, offline for the public-IP lookup. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server, login list and
     * host.
     */
    val server = MockWebServer()
    /**
     * Filled only by loginListener, so tests can check which accounts were reported and in what
     * order.
     */
    val logins = mutableListOf<LocalData.Account>()
    lateinit var host: Activity

    @Before
    fun startHost() {
        server.start()
        // The base URL ends with "/" because it comes from server.url("/"). It is set before EFSDK
        // is initialized.
        ApiUtil.Endpoint.AUTH.baseUrl = server.url("/").toString()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        EFSDK.shared().initialize(host)
        EFSDK.shared().efPackageName = "vn.talnora.game"
        // the SDK's saved state lives on between tests of one JVM
        LocalDataManager.getAccountFromList()?.let { LocalDataManager.removeAccount(it.userName) }
        LocalDataManager.removeCredential()
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    val loginListener = object : LoginSuccessListener {
        override fun onLoginSuccess(account: LocalData.Account, isRooted: Boolean) {
            logins.add(account)
        }
    }

    /**
     * tryInit returns a nullable account, so the !! fails the test at once if the account is
     * rejected. user id 7 matches loginJson.
     */
    fun saveAccount(name: String = "player_one", playNow: Int = 0): LocalData.Account =
        LocalData.Account.tryInit(name, "token-1", 7, "2024-01-01", "2024-01-01", playNow)!!
            .also { LocalDataManager.addAccountToList(it) }

    /**
     * Replies are served in the order they were queued, one for each request.
     */
    fun reply(code: Int, json: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(json))

    /** The server answers the next call 401, then its `refresh` gives "token-2" */
    fun replyExpiredSession() {
        reply(401, """{"code":401,"message":"Token expired","data":null}""")
        reply(200, """{"code":200,"message":"OK","data":{"token_type":"bearer","expires_in":3600,"access_token":"token-2"}}""")
    }

    /**
     * Waits up to 5 seconds for the next request in arrival order and fails the test if none
     * comes.
     */
    fun request(): RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS) ?: error("no request reached the server")

    /**
     * Runs every task that is pending on Robolectric's paused main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [condition] holds: Retrofit calls back there. */
    fun waitUntil(condition: () -> Boolean) {
        // 500 rounds with a 10 ms sleep between them give roughly five seconds, plus the time
        // idling takes, before the test fails.
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not reached")
    }

    /**
     * Gives null when there is no dialog or the latest one is hidden. Otherwise it reads the
     * standard message view that AlertDialog uses.
     */
    fun latestDialogText(): String? = (ShadowDialog.getLatestDialog() as Dialog?)
        ?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun <T : View> Dialog.view(id: Int): T = findViewById(id)

    fun Dialog.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /**
     * Idles after the click so the handlers the click posts run before the caller checks anything.
     */
    fun Dialog.tap(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /**
     * Only a visible error view counts, so a hidden view reads as null instead of its old text.
     */
    fun Dialog.errorText(id: Int): String? = view<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** The host calls EFSDK.showLogin; the AuthActivity it starts is opened */
    fun openAuth(): AuthActivity {
        EFSDK.showLogin(host, loginListener)
        // EFSDK.showLogin starts AuthActivity from the host. The shadow hands back that intent so
        // the activity can be built by hand.
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Uses the framework fragment manager. A tag with no fragment makes the cast throw.
     */
    fun BaseActivity.dialogOf(tag: String): Dialog = fragmentManager.findFragmentByTag(tag).let { (it as DialogFragment).dialog }

    /** The login dialog, as the host's EFSDK.showLogin opens it */
    fun openLogin(): Dialog = openAuth().dialogOf("LoginFragment")

    companion object {
        // The defaults give user id 7 and token-1. Tests change the message by plain string
        // replacement.
        fun loginJson(name: String, playNow: Int = 0, phoneVerified: Boolean = true, token: String = "token-1") =
            """{"code":200,"message":"Đăng nhập thành công","data":{"token_type":"bearer","expires_in":3600,
            "access_token":"$token","user_id":7,"created_at":"2024-01-01","updated_at":"2024-01-01",
            "is_play_now":$playNow,"username":"$name","phone_verified":$phoneVerified}}"""
    }
}
