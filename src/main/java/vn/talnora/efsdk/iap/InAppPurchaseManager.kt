/*
 * Wraps a Play Billing client as one shared instance that buys one-time products, sends each
 * purchase to a backend for receipt verification, and consumes it only after the server answers
 * with code 200. A purchase starts in launchBillingFlow, which looks up the product details and
 * opens the Play purchase screen. Play reports back through onPurchasesUpdated, which builds one
 * verification request per purchase and passes it to handleVerifyReceipt. After each successful
 * connection, purchases still held as purchased are sent through the same verify-then-consume
 * path. Results reach the app through the single shared OnBillingListener, and the last activity
 * passed in is kept for the loading view and result dialogs until it is destroyed.
 */
package vn.talnora.efsdk.iap

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.Gson

import kotlin.math.min

import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.VerifyReceiptRequest
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.IAPService
import vn.talnora.efsdk.utils.Util

/**
 * Starting reconnect delay, doubled after each scheduled retry and reset to this after a
 * successful setup.
 */
internal const val RECONNECT_TIMER_START_MILLISECONDS = 1000L
/**
 * Cap of 900,000 ms on the reconnect delay: starting from 1 s, delays run 1 s, 2 s, 4 s up to 512
 * s, then the next doubling (1,024 s) is cut to 900 s and stays there.
 */
internal const val RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L

class InAppPurchaseManager private constructor(
    application: Application
) :
    BillingClientStateListener, PurchasesUpdatedListener {
    companion object {
        const val TAG = "InAppPurchaseManager"

        /**
         * Compared with raw response codes, the same value as BillingClient.BillingResponseCode.OK
         * used elsewhere in this class.
         */
        private const val BILLING_RESPONSE_RESULT_OK = 0

        //region Handle Singleton
        @Volatile
        private var sInstance: InAppPurchaseManager? = null
        /**
         * Lives in the companion, so each setOnBillingListener call replaces it, and every
         * callback below reads whatever listener is set at the moment it fires.
         */
        private var listener: OnBillingListener? = null
        /**
         * Main-looper handler, so delayed reconnect attempts run on the main thread.
         */
        private val handler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getInstance(application: Application): InAppPurchaseManager { //Use double - checked locking
            // sInstance is read once outside the lock and checked again inside it, so only one
            // instance is ever built; the application passed on later calls is ignored.
            var instance = sInstance
            if (instance == null) {
                synchronized(this) {
                    instance = sInstance
                    if (instance == null) {
                        instance = InAppPurchaseManager(application)
                        sInstance = instance
                    }
                }
            }
            // Both paths assign instance before this point, so the assertion holds.
            return instance!!
        }
        //endregion
    }

    /**
     * Key under which a running receipt verification is tracked in the loading view.
     */
    enum class LoadItem {
        VERIFY
    }

    //region Handle Loading View
    private var currentActivity: Activity? = null
        set(value) {
            // Identity check, so setting the same activity again neither registers the lifecycle
            // callback twice nor replaces its loading; a new activity moves the registration and
            // gets a fresh Loading.
            if (value !== field) {
                field?.application?.unregisterActivityLifecycleCallbacks(releaseOnDestroy)
                value?.application?.registerActivityLifecycleCallbacks(releaseOnDestroy)
                loading = if (value != null) Loading<LoadItem>(
                    value,
                    "Thanh toán",
                    "Đang trong quá trình thanh toán. Xin hãy đợi ..."
                ) else null
            }
            field = value
        }
    private var loading: Loading<LoadItem>? = null

    // the screen is let go with its loading once it is destroyed, so no dialog goes to its dead window
    private val releaseOnDestroy = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(activity: Activity) {
            // Clearing through the setter also unregisters this callback and drops the loading
            // view.
            if (activity === currentActivity) currentActivity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
    //endregion

    //region Handle BillingClient
// Creating a pending purchase inside your app is a straightforward way to ensure that your customers
// can purchase items no matter where they are in your title. BillingClient supports pending transactions
// on Google Play for prepaid items.
    private val billingClient: BillingClient = BillingClient
        .newBuilder(application)
        .setListener(this)
        .enablePendingPurchases()
        .build()
    /**
     * Delay used by the next scheduled reconnect.
     */
    private var reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
    //endregion

    init {
        // Connection starts at construction; success or failure arrives in onBillingSetupFinished,
        // so a failed first attempt goes into the same backoff.
        billingClient.startConnection(this)
    }

    //region Public method with pre declare function
    fun setOnBillingListener(callback: OnBillingListener) {
        listener = callback
    }

    /**
     * The BillingResult in this callback is not inspected; only the purchase list is passed on.
     */
    fun queryPurchase() =
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { _, purchaseList ->
            handleItemAlreadyPurchase(purchaseList)
        }

    /**
     * Only entries in the PURCHASED state are verified; other states are skipped, and a null list
     * is only logged, with no listener call.
     */
    private fun handleItemAlreadyPurchase(purchaseList: MutableList<Purchase>?) {
        if (purchaseList != null) {
            for (purchase in purchaseList) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    prepareDataForVerifyReceipt(purchase)
                }
            }
        } else {
            Log.e(TAG, "No item is purchased")
        }
    }

    /**
     * The suppression covers the null check on skuDetails inside the callback.
     */
    @Suppress("SENSELESS_COMPARISON")
    private fun getSkuDetails(productId: String, onSuccessSkuDetails: (SkuDetails) -> Unit) {
        Log.i(TAG, "Get SKU Details $productId")
        // The query asks for a single product, and on success only the first returned detail is
        // passed on.
        val skuDetailsList = listOf(
            productId, // productId
        )
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuDetailsList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetails ->
            if (billingResult.responseCode == BILLING_RESPONSE_RESULT_OK) {
                // Process the result.
                if (skuDetails != null && skuDetails.isNotEmpty()) {
                    onSuccessSkuDetails(skuDetails.first())
                } else {
                    // An OK response with no details is reported as ERROR_CODE_NOT_FOUND, with a
                    // localized message or empty text if there is no current context.
                    listener?.onFailure(
                        Constant.ERROR_CODE_NOT_FOUND,
                        EFSDK.shared().currentContext?.getString(R.string.str_product_not_found)
                            ?: ""
                    )
                }
            } else {
                listener?.onFailure(billingResult.responseCode, billingResult.debugMessage)
            }
        }
    }

    private fun consumePurchase(purchase: Purchase) {
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        // Consuming frees the product to be bought again; onSuccess is called only here, after the
        // server has accepted the receipt and consumption succeeds.
        billingClient.consumeAsync(consumeParams) { billingResult, _ ->
            if (billingResult.responseCode == BILLING_RESPONSE_RESULT_OK) {
                listener?.onSuccess()
                Log.i(TAG, "ConsumePurchase Success ... ")
            } else {
                listener?.onFailure(billingResult.responseCode, billingResult.debugMessage)
                Log.e(TAG, "Billing failed: ${billingResult.debugMessage}")
            }
        }
    }

    fun launchBillingFlow(productId: String, activity: Activity) {
        Log.i(TAG, "Launching billing flow...")
        // Stored before the details lookup, so the loading view and result dialogs exist by the
        // time Play reports the purchase.
        currentActivity = activity
        getSkuDetails(productId) {
            val billingFlowParams =
                BillingFlowParams.newBuilder()
                    .setSkuDetails(it)
                    .build()
            // OK here only means the purchase screen opened; the result of the purchase comes
            // later in onPurchasesUpdated.
            val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams)
            if (responseCode.responseCode == BILLING_RESPONSE_RESULT_OK) {
                Log.i(TAG, "LaunchBillingFlow success")
            } else {
                listener?.onFailure(responseCode.responseCode, responseCode.debugMessage)
                Log.e(TAG, "Billing failed: + ${responseCode.debugMessage}")
            }
        }
    }

    //endregion
    //region MARK: Override Method
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(TAG, "onBillingSetupFinished: $responseCode $debugMessage")
        // A successful setup resets the backoff and replays any purchases still held through
        // verification.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
            queryPurchase()
        } else {
            retryBillingServiceConnectionWithExponentialBackoff()
        }
    }

    override fun onBillingServiceDisconnected() {
        retryBillingServiceConnectionWithExponentialBackoff()
    }

    /**
     * Schedules startConnection after the current delay and then doubles it, so repeated failures
     * space out: three failures in a row wait 1 s, 2 s and then 4 s.
     */
    private fun retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(
            {
                this.billingClient.startConnection(this)
            },
            reconnectMilliseconds
        )
        // Doubling comes after posting, so the attempt just scheduled uses the old delay.
        reconnectMilliseconds = min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS)
    }

    //MARK: Process Purchase
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Every code other than OK ends in a listener onFailure call with the billing code and
        // debug message.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // 2.1 Nếu thanh toán thành công, xác minh trên server và nếu PASS thì consume
                if (purchases != null) {
                    for (purchase in purchases) {
                        // Each purchase in an OK update is verified whatever its state, unlike
                        // handleItemAlreadyPurchase, which keeps only PURCHASED ones.
                        prepareDataForVerifyReceipt(purchase)
                    }
                } else {
                    Log.d(TAG, "Null Purchase List Returned from OK response!")
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // 2.2 Nếu quá trình thanh toán bị hủy thì nhận được mã này
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase")
                listener?.onFailure(billingResult.responseCode, billingResult.debugMessage)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // 2.3 Sẽ nhận được mã này nếu Sản phảm đã được mua, và chưa được consume, trường hợp này ta sẽ truy vấn giải quyết
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
                // The query sends the owned, unconsumed item through verification, so it may still
                // be consumed later even though the listener gets a failure now.
                queryPurchase()
                listener?.onFailure(billingResult.responseCode, billingResult.debugMessage)
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                // 2.4 Nếu có lỗi từ phía Play store đưa ra mã lỗi này
                Log.e(
                    TAG,
                    "onPurchasesUpdated: Developer error means that Google Play "
                )
                listener?.onFailure(billingResult.responseCode, billingResult.debugMessage)
            }
            else -> {
                // Handle any other error codes.
                Log.d(
                    TAG,
                    "BillingResult [" + billingResult.responseCode + "]: " + billingResult.debugMessage
                )
                listener?.onFailure(billingResult.responseCode, billingResult.debugMessage)
            }
        }
    }

    private fun prepareDataForVerifyReceipt(purchase: Purchase) {
        try {
            // A parse error or any missing value below throws into the catch, which reports
            // BillingResponseCode.ERROR with the exception message, so no request is sent.
            val purchaseData = Gson().fromJson(purchase.originalJson, PurchaseData::class.java)
            // The token is Util.hashHMAC applied to the purchase time written as a whole number in
            // decimal.
            val hashCode = Util.hashHMAC(purchaseData.purchaseTime.toLong().toString())
            val account = LocalDataManager.getAccountFromList()
            // error throws IllegalStateException when no account is stored, with a localized
            // message or empty text.
            account ?: error(EFSDK.shared().currentContext?.getString(R.string.str_not_yet_loggined) ?: "")
            val packageName = EFSDK.shared().package_name ?: error("EFSDK is not initialized")
            val appId = EFSDK.shared().appId ?: error("EFSDK.appId is not set")
            val playerId = EFSDK.shared().player_id ?: error("EFSDK.player_id is not set")
            val serverId = EFSDK.shared().server_id ?: error("EFSDK.server_id is not set")
            // extra_param is optional and sent as empty text when unset.
            val extraParams = EFSDK.shared().extra_param ?: ""
            val verifyReceiptRequest = VerifyReceiptRequest(
                token = hashCode,
                time = purchaseData.purchaseTime,
                username = account.userName,
                receipt_data = purchase.originalJson,
                product_identifier = purchaseData.productId,
                app_id = appId,
                package_identifier = packageName,
                player_id = playerId,
                server_id = serverId,
                extra_param = extraParams
            )
            handleVerifyReceipt(verifyReceiptRequest, purchase)
        } catch (ex: Exception) {
            Log.i("ERROR", ex.stackTraceToString())
            listener?.onFailure(BillingClient.BillingResponseCode.ERROR, ex.message ?: "")
        }
    }

    private fun handleVerifyReceipt(request: VerifyReceiptRequest, purchase: Purchase) {
        // Copied into a local, so the request and its callback keep the same Loading even if
        // currentActivity changes while it runs.
        val loading = this.loading
        // Added before the request is sent; the two branches below and the network failure path in
        // VerifyReceiptCallback each remove it.
        loading?.add(LoadItem.VERIFY)
        Network(ApiUtil.Endpoint.AUTH.baseUrl, null).create(IAPService::class.java)
            .verifyReceipt(request)
            .enqueue(VerifyReceiptCallback({ _, response ->
                if (response.isSuccessful && response.code() == 200) {
                    val responseBody = response.body()
                    loading?.remove(LoadItem.VERIFY)
                    if (responseBody!!.code == 200) {
                        consumePurchase(purchase)
                        // The dialog is shown only while an activity is still held, and the
                        // consume runs either way.
                        currentActivity?.let {
                            AlertDialog.Builder(it)
                                .setMessage("Thanh toán thành công!")
                                .setTitle(it.applicationInfo.loadLabel(it.packageManager).toString())
                                .setPositiveButton("OK", null)
                                .show()
                        }
                    } else {
                        currentActivity?.let {
                            AlertDialog.Builder(it)
                                .setMessage("Thanh toán thất bại!\n${responseBody.message}")
                                .setTitle(it.applicationInfo.loadLabel(it.packageManager).toString())
                                .setPositiveButton("OK", null)
                                .show()
                        }
                        listener?.onFailure(responseBody.code, responseBody.message)
                    }

                } else {
                    // Any other HTTP result has its error body turned into a code and message by
                    // ApiUtil.createErrorObj.
                    val errorData = ApiUtil.createErrorObj(response.errorBody())
                    loading?.remove(LoadItem.VERIFY)
                    Log.e(TAG, errorData.message)
                    listener?.onFailure(errorData.code, errorData.message)
                }
            }, loading))
    }

    //endregion
    interface OnBillingListener {
        /**
         * Called once for each purchase that is verified and then consumed; onFailure gets Play
         * billing codes, server codes or ERROR_CODE_NOT_FOUND.
         */
        fun onSuccess()
        fun onFailure(code: Int, message: String)
    }
}
