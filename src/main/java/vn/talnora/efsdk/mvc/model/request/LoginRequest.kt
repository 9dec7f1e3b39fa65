/*
 * Login credentials whose device_uid, token and time start empty and are filled only when setToken
 * is called.
 */
package vn.talnora.efsdk.mvc.model.request

import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R
import vn.talnora.efsdk.utils.Util

data class LoginRequest(val username: String,
                        val password: String?,
                        val is_play_now: Int = 0,
                        var device_uid: String? = "",
                        var token:String? = "",
                        var time:String? = "") : BaseRequest() {

    // Signs the request with an HMAC over the login fields, device id and current time
    override fun setToken() {
        this.device_uid = EFSDK.shared().device_uid
        this.time = System.currentTimeMillis().toString()
        // Joins the fields with dots in this fixed order; a null password or context puts the text
        // null into the payload.
        val payload = adnx_appid + "." + platform + "." + username + "." + password + "." + device_uid + "." + time + "." + EFSDK.shared().currentContext?.getString(R.string.API_PUBLIC)
        token = Util.hashHMAC(payload)
    }
}
