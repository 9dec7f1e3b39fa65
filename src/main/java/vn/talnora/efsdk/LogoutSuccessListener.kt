/*
 * Callback with no arguments that reports a completed logout.
 */
package vn.talnora.efsdk

interface LogoutSuccessListener {
    fun onLogoutSuccess()
}
