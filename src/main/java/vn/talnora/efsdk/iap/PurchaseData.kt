package vn.talnora.efsdk.iap

/** The fields read from Purchase.originalJson */
data class PurchaseData(val purchaseTime: String, val productId: String)
