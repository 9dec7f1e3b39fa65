/*
 * Keeps one shared SDK instance that the host sets up before logging in. initialize stores the
 * application Context, device id, package name and Firebase Analytics, and the host then sets the
 * public settings. showLogin stores the listener and starts AuthActivity. The private-set fields
 * stay null until initialize runs. silentLogout clears the saved account and credential and tells
 * the listener right away.
 */
package vn.talnora.efsdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.firebase.analytics.FirebaseAnalytics
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.activities.AuthActivity
import vn.talnora.efsdk.utils.Util

/**
 * The SDK's entry: a host hands it its Context with [initialize], sets the settings below
 * and calls [showLogin].
 */
class EFSDK private constructor() : EFSDKInterface {
    var currentContext: Context? = null
        private set
    var mFirebaseAnalytics: FirebaseAnalytics? = null
        private set
    var device_uid: String? = null
        private set
    var package_name: String? = null
        private set

    /** Settings the host gives */
    var efPackageName: String = ""
    var appId: Int? = null
    var player_id: String? = null
    var server_id: String? = null
    var extra_param: String? = null
    var forceDisplayRegister: Boolean = false
    var loginSuccessListener: LoginSuccessListener? = null
    var updateProfileListener: UpdateProfileListener? = null

    fun initialize(context: Context) {
        // The application Context is kept instead of the caller's, so the singleton never holds on
        // to an Activity.
        currentContext = context.applicationContext
        device_uid = Util.getUuid(context)
        package_name = context.packageName
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    companion object {
        private val instance = EFSDK()

        @JvmStatic
        fun shared() = instance

        @JvmStatic
        fun showLogin(activity: Activity, listener: LoginSuccessListener?) {
            instance.loginSuccessListener = listener
            activity.startActivity(Intent(activity, AuthActivity::class.java))
        }

        @JvmStatic
        fun silentLogout(activity: Activity, listener: LogoutSuccessListener) {
            // The credential is removed even when no account is saved.
            LocalDataManager.getAccountFromList()?.let { LocalDataManager.removeAccount(it.userName) }
            LocalDataManager.removeCredential()
            listener.onLogoutSuccess()
        }
    }
}
