/*
 * Thin wrapper that passes a product id and an activity straight to the manager's billing flow.
 */
package vn.talnora.efsdk.iap

import android.app.Activity

class IAPRepository(private val inAppPurchaseManager: InAppPurchaseManager) {

    fun purchaseProduct(productId: String, activity: Activity) {
        inAppPurchaseManager.launchBillingFlow(productId, activity)
    }
}
