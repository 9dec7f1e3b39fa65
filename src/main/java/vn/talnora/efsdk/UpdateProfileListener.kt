/*
 * Callback that reports a profile update with the username before and after it.
 */
package vn.talnora.efsdk

interface UpdateProfileListener {
    fun onUpdateProfileSuccess(oldUsername: String, newUsername: String)
}
