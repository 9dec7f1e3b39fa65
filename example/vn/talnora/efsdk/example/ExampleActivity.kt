/*
 * Launches the SDK from a host activity. The account server URL arrives as an intent extra, the
 * SDK gets the Context and the host's settings, and then the login is shown. A successful login
 * opens GamePlayActivity. The base URL is set first so that any request made afterwards goes to
 * that server.
 */
package vn.talnora.efsdk.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.LoginSuccessListener
import vn.talnora.efsdk.local.LocalData
import vn.talnora.efsdk.mvc.activities.GamePlayActivity
import vn.talnora.efsdk.network.ApiUtil

/** A game that embeds EFSDK: it hands the SDK its Context and settings, shows the login, then the game screen. */
class ExampleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws when the intent has no SERVER_URL extra.
        ApiUtil.Endpoint.AUTH.baseUrl = intent.getStringExtra(SERVER_URL)!!
        EFSDK.shared().apply {
            initialize(this@ExampleActivity)
            efPackageName = packageName
            appId = 1
            player_id = "player-1"
            server_id = "server-1"
        }
        EFSDK.showLogin(this, object : LoginSuccessListener {
            override fun onLoginSuccess(account: LocalData.Account, isRooted: Boolean) {
                startActivity(Intent(this@ExampleActivity, GamePlayActivity::class.java))
            }
        })
    }

    companion object {
        const val SERVER_URL = "server_url"
    }
}
