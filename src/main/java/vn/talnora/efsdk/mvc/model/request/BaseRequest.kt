/*
 * Every request inherits these fields, and setToken is a hook for signing.
 */
package vn.talnora.efsdk.mvc.model.request

import vn.talnora.efsdk.EFSDK

open class BaseRequest {
    /**
     * Taken from EFSDK.shared() whenever an instance is constructed.
     */
    var adnx_appid: String = EFSDK.shared().efPackageName
    var platform: String = "android"

    /**
     * Does nothing here; only LoginRequest overrides it.
     */
    open fun setToken() {

    }
}
