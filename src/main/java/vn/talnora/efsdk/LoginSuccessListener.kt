/*
 * Callback that receives the logged-in account and a rooted-device flag after login.
 */
package vn.talnora.efsdk

import vn.talnora.efsdk.local.LocalData

interface LoginSuccessListener {
    fun onLoginSuccess(account: LocalData.Account, isRooted: Boolean)
}
