/*
 * Shows the SDK's login entry screen. It logs a screen-view event to Firebase Analytics, moves
 * four guidelines inward when in portrait, then either reports an already saved account straight
 * to the SDK's login listener or opens LoginFragment. BaseActivity.onCreate calls initData before
 * initView, so the analytics event is sent before decideNextView runs.
 */
package vn.talnora.efsdk.mvc.activities

import android.content.res.Configuration
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.google.firebase.analytics.FirebaseAnalytics
import com.scottyab.rootbeer.RootBeer
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.view.login.LoginFragment

class AuthActivity : BaseActivity() {
    companion object {
        /**
         * Fractions of the parent's width and height used in portrait: left and right at 8% and
         * 92% leave the middle 84% of the width, and top and bottom at 10% and 90% leave 80% of
         * the height.
         */
        const val PORTRAIT_LEFT = 0.08f
        const val PORTRAIT_RIGHT = 0.92f
        const val PORTRAIT_TOP = 0.1f
        const val PORTRAIT_BOTTOM = 0.9f
    }

    private val brightness = 1000
    private lateinit var guidLineLeft: Guideline
    private lateinit var guidLineRight: Guideline
    private lateinit var guidLineTop: Guideline
    private lateinit var guidLineBottom: Guideline

    override fun getLayoutId(): Int {
        return R.layout.activity_auth
    }

    override fun initData() {
        val screenViewBundle = Bundle()
        screenViewBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Màn hình Login")
        screenViewBundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AuthActivity")
        // Nothing is logged when mFirebaseAnalytics is null.
        EFSDK.shared().mFirebaseAnalytics?.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            screenViewBundle
        )
    }

    override fun initView() {
        // These lookups need the layout already in place, which BaseActivity.onCreate sets before
        // it calls initView.
        guidLineLeft = findViewById(R.id.guideline3)
        guidLineRight = findViewById(R.id.guideline4)
        guidLineTop = findViewById(R.id.guideline5)
        guidLineBottom = findViewById(R.id.guideline6)
        // Any other orientation keeps the guideline positions defined in the layout.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                setUpPortrait()
            }
            else -> {
            }
        }
        decideNextView()
    }

    private fun decideNextView() {
        // a saved account is reported as logged in right away; otherwise the login screen is shown
        LocalDataManager.getAccountFromList()?.apply {
            // The early return happens only when a listener is set; with a saved account but no
            // listener, control falls through and the login screen is shown anyway.
            EFSDK.shared().loginSuccessListener?.let {
                it.onLoginSuccess(
                    this,
                    RootBeer(EFSDK.shared().currentContext).isRooted
                )

                return
            }
        }

        LoginFragment.newInstance().show(
            fragmentManager,
            "LoginFragment"
        )
    }

    private fun setUpPortrait() {
        setLayoutParamGuidLine(guidLineLeft, PORTRAIT_LEFT)
        setLayoutParamGuidLine(guidLineRight, PORTRAIT_RIGHT)
        setLayoutParamGuidLine(guidLineTop, PORTRAIT_TOP)
        setLayoutParamGuidLine(guidLineBottom, PORTRAIT_BOTTOM)
    }

    private fun setLayoutParamGuidLine(
        guideline: Guideline,
        valueConstraint: Float
    ) {
        val layoutParams = guideline.layoutParams as ConstraintLayout.LayoutParams
        // Reassigning layoutParams is what makes the guideline take the new percent; the cast
        // expects the guideline to sit inside a ConstraintLayout.
        layoutParams.guidePercent = valueConstraint / 1
        guideline.layoutParams = layoutParams
    }

    override fun getContentId(): Int {
        return R.id.root_view
    }
}
