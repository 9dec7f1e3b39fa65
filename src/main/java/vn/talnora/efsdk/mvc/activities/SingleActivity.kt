/*
 * Shows one screen chosen by a Mode value carried in the launching intent. PROFILE shows a profile
 * fragment that cannot be cancelled. UPDATE_PROFILE shows a username-update dialog for the stored
 * account and closes the activity when that dialog is dismissed.
 */
package vn.talnora.efsdk.mvc.activities

import android.content.Context
import android.content.Intent
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.view.dialog.DialogUpdateUsername
import vn.talnora.efsdk.mvc.view.profile.ProfileFragment

class SingleActivity : BaseActivity() {

    enum class Mode {
        PROFILE,
        UPDATE_PROFILE;
    }

    private val mode by lazy {
        // Read lazily with the same key that createIntent writes, so the intent must come from
        // createIntent.
        intent.getSerializableExtra(MODE) as Mode
    }

    companion object {
        private const val MODE = "SingleActivityMode"

        fun createIntent(context: Context, mode: Mode): Intent {
            val intent = Intent(context, SingleActivity::class.java)
            intent.putExtra(MODE, mode)
            return intent
        }
    }

    override fun getContentId() = R.id.root_view_single

    override fun getLayoutId() = R.layout.activity_single

    override fun initView() {
        when (mode) {
            Mode.PROFILE -> {
                ProfileFragment.newInstance().apply { isCancelable = false }.show(fragmentManager, "ProfileFragment")
            }
            Mode.UPDATE_PROFILE -> {
                // If no stored account exists, no dialog is shown and the activity stays open.
                LocalDataManager.getAccountFromList()?.let { account ->
                    DialogUpdateUsername(this, account.userName).apply { setOnDismissListener { finish() } }.show()
                }
            }
        }
    }

    override fun initData() {

    }
}
