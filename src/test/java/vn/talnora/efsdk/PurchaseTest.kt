/*
 * Tests InAppPurchaseManager's receipt verification without the Play Store. Before each test,
 * EFSDK's app, player, server and extra values are set, and a billing listener is registered that
 * collects every failure as a code/message pair. Tests feed purchase updates straight into
 * onPurchasesUpdated with one fixed receipt. They queue the verify server's replies, wait on
 * dialog text or on the failure list, and then inspect the posted JSON body.
 */
package vn.talnora.efsdk

import android.content.ContextWrapper
import android.view.View
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import vn.talnora.efsdk.iap.InAppPurchaseManager
import vn.talnora.efsdk.mvc.activities.GamePlayActivity

class PurchaseTest : SdkTestBase() {
    /**
     * Filled by the listener's onFailure. Tests clear it between steps and use "not empty" as the
     * sign that an asynchronous step has ended.
     */
    private val failures = mutableListOf<Pair<Int, String>>()
    /**
     * Calls getInstance on every access, so the listener set in settings reaches later calls only
     * if getInstance returns one shared manager.
     */
    private val manager get() = InAppPurchaseManager.getInstance(RuntimeEnvironment.getApplication())
    /**
     * The receipt's purchaseTime and productId are expected again in the request body as "time"
     * and "product_identifier".
     */
    private val receipt = """{"orderId":"GPA.1","packageName":"vn.talnora.game","productId":"vn.talnora.efsdkapp.1",
        "purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"tok-1"}"""

    @Before
    fun settings() {
        // The last test sets server_id to null to check the missing-setting failure.
        EFSDK.shared().apply { appId = 12; player_id = "p-9"; server_id = "s-2"; extra_param = "x-1" }
        manager.setOnBillingListener(object : InAppPurchaseManager.OnBillingListener {
            override fun onSuccess() {}
            override fun onFailure(code: Int, message: String) {
                failures.add(code to message)
            }
        })
    }

    /** The game's purchase row, which asks the Play Store for the product */
    private fun tapPurchaseRow(): ActivityController<GamePlayActivity> =
        Robolectric.buildActivity(GamePlayActivity::class.java).setup().also {
            // Clicking the purchase row makes the manager ask the store for the product. Under
            // Robolectric, the first test expects that answer to be a SERVICE_DISCONNECTED
            // failure.
            it.get().findViewById<View>(R.id.tr_purchase).performClick()
            waitUntil { failures.isNotEmpty() }
        }

    /**
     * Passes the given response code and a purchase built from the receipt JSON and a signature
     * string to the manager's purchases callback.
     */
    private fun update(code: Int) =
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), mutableListOf(Purchase(receipt, "sig")))

    @Test
    fun purchaseRowGetsTheStoreAnswerAndAnUpdateIsVerified() {
        saveAccount("player_one")
        tapPurchaseRow()
        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, failures.first().first)
        // The failed product query alone must not call the verify server.
        assertEquals(0, server.requestCount)

        reply(200, """{"code":200,"message":"OK"}""")
        update(BillingResponseCode.OK)
        waitUntil { latestDialogText() == "Thanh toán thành công!" }
        val body = request().apply { assertEquals("/receipt/verify", path) }.body.readUtf8()
        // "time" is expected as a string but "app_id" as a number. "receipt_data" starting with
        // "{" shows the receipt JSON is sent as a string value.
        for (field in listOf(""""time":"1700000000000"""", """"username":"player_one"""", """"product_identifier":"vn.talnora.efsdkapp.1"""",
                """"app_id":12""", """"player_id":"p-9"""", """"server_id":"s-2"""", """"extra_param":"x-1"""", """"receipt_data":"{""")) {
            assertTrue(body, body.contains(field))
        }
        // The "token" field must be exactly 64 lowercase hex characters.
        assertTrue(body, Regex("\"token\":\"[0-9a-f]{64}\"").containsMatchIn(body))
    }

    @Test
    fun verifyingShowsTheLoadingOnTheScreenOfTheLatestPurchase() {
        saveAccount("player_one")
        reply(200, """{"code":200,"message":"OK"}""")
        update(BillingResponseCode.OK) // an owned purchase verified before any purchase row, as at billing setup
        waitUntil { failures.isNotEmpty() } // verified, then the store answers its consume
        failures.clear()
        val game = tapPurchaseRow()
        reply(200, """{"code":200,"message":"OK"}""")
        update(BillingResponseCode.OK)
        // The loading text is read before any wait, so the loading dialog must be shown at once
        // when the update arrives.
        assertEquals("Đang trong quá trình thanh toán. Xin hãy đợi ...", latestDialogText())
        // Walks the dialog's context through each ContextWrapper's baseContext until a context
        // that is not a wrapper. The test passes only if the game activity is on that chain.
        assertTrue(generateSequence(ShadowDialog.getLatestDialog().context) { (it as? ContextWrapper)?.baseContext }.any { it === game.get() })
        waitUntil { latestDialogText() == "Thanh toán thành công!" }

        // that screen is gone: a later verification shows nothing on it
        game.destroy()
        failures.clear()
        // Counts the dialogs shown so far, so the check after the next verification can prove that
        // no new dialog appeared.
        val shown = ShadowDialog.getShownDialogs().size
        reply(200, """{"code":200,"message":"OK"}""")
        update(BillingResponseCode.OK)
        // The next failure (the one that follows verification, as in the earlier step) marks that
        // the flow ended.
        waitUntil { failures.isNotEmpty() }
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun refusedReceiptAndServerErrorsAreShownOrReported() {
        saveAccount("player_one")
        tapPurchaseRow()
        failures.clear()
        // The HTTP status is 200, but the body's code is 400. The test expects the body's code and
        // message to decide the failure, both in the dialog and at the listener.
        reply(200, """{"code":400,"message":"Hóa đơn không hợp lệ"}""")
        update(BillingResponseCode.OK)
        waitUntil { failures.isNotEmpty() }
        assertEquals("Thanh toán thất bại!\nHóa đơn không hợp lệ", latestDialogText())
        assertEquals(400 to "Hóa đơn không hợp lệ", failures.single())

        failures.clear()
        // An HTTP 500 reply must reach the listener with the body's code and message.
        reply(500, """{"code":500,"message":"Lỗi máy chủ"}""")
        update(BillingResponseCode.OK)
        waitUntil { failures.isNotEmpty() }
        assertEquals(500 to "Lỗi máy chủ", failures.single())
    }

    @Test
    fun noAccountOrSettingsSendNothingAndEveryFailureReachesTheListener() {
        // setup has removed every saved account, so this first update must fail before any request
        // is sent.
        update(BillingResponseCode.OK)
        saveAccount("player_one")
        EFSDK.shared().server_id = null
        update(BillingResponseCode.OK)
        // Non-OK store codes are expected at the listener unchanged, in the order they were
        // passed.
        for (code in listOf(BillingResponseCode.USER_CANCELED, BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.DEVELOPER_ERROR)) {
            update(code)
        }
        // Idling plus a short sleep gives any stray request time to arrive before the zero count
        // is checked.
        idle()
        Thread.sleep(100)
        assertEquals(0, server.requestCount)
        // Both setup failures use the ERROR code, with the not-logged-in message first and the
        // server_id message second.
        assertEquals(listOf(BillingResponseCode.ERROR to "Bạn chưa đăng nhập", BillingResponseCode.ERROR to "EFSDK.server_id is not set"),
            failures.take(2))
        assertEquals(listOf(BillingResponseCode.USER_CANCELED, BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.DEVELOPER_ERROR),
            failures.drop(2).map { it.first })
    }
}
