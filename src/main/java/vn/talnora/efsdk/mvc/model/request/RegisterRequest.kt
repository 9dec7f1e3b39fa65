/*
 * Holds account sign-up fields and signs them. setToken fills device_uid and time, then stores an
 * HMAC of the identifying fields in token, so it must run after the other fields are set and
 * before the request is sent.
 */
package vn.talnora.efsdk.mvc.model.request

import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R
import vn.talnora.efsdk.utils.Util

/**
 * device_uid, token and time are vars so setToken can overwrite their empty defaults; only
 * username is required.
 */
data class RegisterRequest(val username: String, val first_name: String? = null, val last_name: String? = null,
                           val email: String? = null, val password: String? = null, val password_confirmation: String? = null,
                           val phone_number: String? = null, val is_play_now: Int = 0,
                           var device_uid: String? = "", var token: String? = "", var time: String? = "",
                           val address: String? = null, val identity: String? = null, val identity_date: String? = null,
                           val identity_address: String? = null) : BaseRequest() {

    override fun setToken() {
        device_uid = EFSDK.shared().device_uid
        time = System.currentTimeMillis().toString()

        val SECRET_KEY = EFSDK.shared().currentContext?.getString(R.string.API_PUBLIC)
        // Signed payload: request fields joined by '.', followed by the API key
        val payload = "$adnx_appid.$platform.$username.${password ?: ""}.$device_uid.$time.$SECRET_KEY"
        // A null password gives an empty segment, so username alice with no password yields
        // "alice..uid". A null context turns the key segment into the text null.
        token = Util.hashHMAC(payload)
    }
}
