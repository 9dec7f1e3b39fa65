/*
 * Builds the profile screen: it shows the saved account's user name and wires the buttons. Two of
 * them open the update-password and authorize-account dialogs as non-cancelable, and the back
 * image finishes the hosting activity. getPresent pairs this view with a ProfilePresenter, and
 * getLayoutId names the layout that initView fills.
 */
package vn.talnora.efsdk.mvc.view.profile

import android.widget.ImageView
import android.widget.TextView
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.presenter.profile.IProfilePresenter
import vn.talnora.efsdk.mvc.presenter.profile.ProfilePresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.authorize_account.AuthorizeAccountFragment
import vn.talnora.efsdk.mvc.view.password.update.UpdatePasswordFragment

class ProfileFragment : BaseFragment<IProfilePresenter>(), IProfileFragment {

    override fun getPresent(): IProfilePresenter = ProfilePresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_profile

    override fun initView() {
        // With no saved account the name is null and the field shows empty text.
        findViewById<TextView>(R.id.tv_user_name).text = LocalDataManager.getAccountFromList()?.userName
        findViewById<TextView>(R.id.tv_open_update_password) {
            navigateFragment(UpdatePasswordFragment.newInstance().apply { isCancelable = false })
        }
        findViewById<TextView>(R.id.tv_open_authorize) {
            navigateFragment(AuthorizeAccountFragment.newInstance().apply { isCancelable = false })
        }
        findViewById<ImageView>(R.id.iv_back) { contextActivity.finish() }
    }

    companion object {
        @JvmStatic
        fun newInstance() = ProfileFragment()
    }
}
