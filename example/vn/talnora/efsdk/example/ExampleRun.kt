/*
 * Boots the example host under Robolectric against a local account server and prints the text of
 * the login dialog. Robolectric only records the intent the host passes to startActivity, so
 * AuthActivity is built from that recorded intent. The main looper is then idled, and the fragment
 * tagged LoginFragment is looked up for its dialog. The server is stopped in finally even when a
 * step throws.
 */
package vn.talnora.efsdk.example

import accountserver.AccountServer
import android.app.DialogFragment
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.talnora.efsdk.mvc.activities.AuthActivity

/** Starts the example host under Robolectric against the stand-in account server and prints the login dialog. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun start() {
        val server = AccountServer().start()
        try {
            val intent = Intent().putExtra(ExampleActivity.SERVER_URL, server.url)
            val host = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
            val auth = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = (auth.fragmentManager.findFragmentByTag("LoginFragment") as DialogFragment).dialog
            println("EFSDK, started by the example host against the account server at ${server.url}, shows:")
            printTexts(dialog.window!!.decorView)
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        // A TextView with no text prints its hint in brackets, or "[]" when it has no hint.
        if (view is TextView) println("  " + view.text.ifEmpty { "[${view.hint ?: ""}]" })
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
