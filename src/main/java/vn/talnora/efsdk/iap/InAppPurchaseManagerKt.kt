@file:JvmName("InAppPurchaseManagerKt")

package vn.talnora.efsdk.iap

internal const val RECONNECT_TIMER_START_MILLISECONDS = 1000L
internal const val RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L
