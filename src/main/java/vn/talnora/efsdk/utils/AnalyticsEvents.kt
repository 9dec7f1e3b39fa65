/*
 * Holds analytics event names as compile-time string constants, so callers share one spelling
 * instead of repeating literals.
 */
package vn.talnora.efsdk.utils

//Constant events define in analytics platform
class AnalyticsEvents {
    /**
     * Companion constants let callers write AnalyticsEvents.ShowLogin without creating an
     * instance.
     */
    companion object {
        const val ShowLogin = "sdk_show_login"
        const val ShowRegister = "sdk_show_register"
        const val SDKDismissed = "sdk_dismissed"
        const val LoginSuccess = "sdk_login_success"
        const val RegisterSuccess = "sdk_register_success"
        const val LoginFailed = "sdk_login_failed"
        const val RegisterFailed = "sdk_register_failed"
        const val PlayNowSuccess = "sdk_playnow_success"
        const val PlayNowFailed = "sdk_playnow_failed"
        const val Logout = "sdk_logout"
    }
}
