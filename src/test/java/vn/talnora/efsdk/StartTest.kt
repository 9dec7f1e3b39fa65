/*
 * Checks two cases. Without a saved account, showLogin shows the login dialog with its version
 * text and user-name hint and reports no login. With a saved account, that account reaches the
 * listener at once and no login dialog fragment is added.
 */
package vn.talnora.efsdk

import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : SdkTestBase() {

    @Test
    fun showLoginOpensTheLoginDialog() {
        val dialog = openLogin()
        assertTrue(dialog.isShowing)
        assertEquals("EFSDK phiên bản 1.0.0", dialog.findViewById<TextView>(R.id.adnx_version).text.toString())
        assertEquals("Tên đăng nhập", dialog.findViewById<EditText>(R.id.edt_user_name).hint.toString())
        assertTrue(logins.isEmpty())
    }

    @Test
    fun savedAccountIsReportedAtOnce() {
        saveAccount("player_one")
        val auth = openAuth()
        assertEquals(listOf("player_one"), logins.map { it.userName })
        assertNull(auth.fragmentManager.findFragmentByTag("LoginFragment"))
    }
}
