/*
 * Base for the SDK's screens. onCreate applies the dialog theme, reads the close animations from
 * it, sets the subclass layout, then calls initData followed by initView. Subclasses supply the
 * layout and content ids and the two init hooks. finish plays the theme's close animation, and a
 * back press with one back-stack entry finishes the activity instead of popping the entry.
 */
package vn.talnora.efsdk.mvc.activities

import android.os.Bundle
import android.os.PersistableBundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import vn.talnora.efsdk.R

abstract class BaseActivity : AppCompatActivity() {
    companion object {
        const val TAG = "BaseActivity"
    }

    private val stackedActionList: MutableList<() -> Unit> = mutableListOf()

    private var lastInstanceState: Bundle? = null

    private var closeEnterAnimationId: Int = 0
    private var closeExitAnimationId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and setContentView, so that the window and
        // the style read by setCloseAnimation both come from it.
        setTheme(R.style.dialog_theme)
        super.onCreate(savedInstanceState)
        setCloseAnimation()

        lastInstanceState = savedInstanceState

        setContentView(getLayoutId())
        initData()
        initView()
        // Set after initView, this lets the window's content extend past the screen's usual
        // limits.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        // This overload sets no layout and calls no init hooks; it only loads the close
        // animations.
        super.onCreate(savedInstanceState, persistentState)
        setCloseAnimation()
    }

    abstract fun getLayoutId(): Int
    abstract fun getContentId(): Int
    abstract fun initData()
    abstract fun initView()

    override fun onResume() {
        super.onResume()
        for (function in stackedActionList) {
            function.invoke()
            stackedActionList.remove(function)
        }
    }

    override fun finish() {
        // Called just before super.finish, so the theme's close pair is the transition used for
        // this exit.
        overridePendingTransition(closeEnterAnimationId, closeExitAnimationId)
        super.finish()
    }

    protected fun showNotify(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    protected fun showNotify(text: Int) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun onBackPressed() {
        val fragmentCount = supportFragmentManager.backStackEntryCount
        // With exactly one fragment on the back stack, the whole activity closes instead of being
        // left with an empty container; zero or two or more entries use the default handling.
        if (fragmentCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun setCloseAnimation() {
        var tempStyle = 0
        theme.obtainStyledAttributes(
            intArrayOf(
                android.R.attr.windowAnimationStyle
            )
        ).apply {
            // The first step gets the theme's window animation style id; the second reads the
            // close enter and exit animations from that style, and either falls back to 0 when it
            // is missing.
            tempStyle = getResourceId(0, 0)
            // The first TypedArray is released before the second one is obtained.
            recycle()
            theme.obtainStyledAttributes(
                tempStyle,
                intArrayOf(
                    android.R.attr.activityCloseEnterAnimation,
                    android.R.attr.activityCloseExitAnimation
                )
            ).apply {
                closeEnterAnimationId = getResourceId(0, 0)
                closeExitAnimationId = getResourceId(1, 0)
                recycle()
            }
        }
    }
}
