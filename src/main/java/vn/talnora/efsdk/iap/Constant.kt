/*
 * Shared integer status codes and Vietnamese success and failure messages for package purchases.
 */
package vn.talnora.efsdk.iap

object Constant {
    const val onBillingServiceDisconnected = 104
    const val ERROR_CODE_NOT_FOUND = 103

    const val CONSUME_SUCCESS = "Mua gói thành công"

    const val CONSUME_FAILURE = "Mua gói thất bại"
}
