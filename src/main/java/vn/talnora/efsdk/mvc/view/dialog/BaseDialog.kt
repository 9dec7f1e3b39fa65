/*
 * Base for dialogs styled with dialog_theme. onCreate removes the title bar, inflates the
 * subclass's layout and then calls initView, so views can only be looked up from initView onward.
 */
package vn.talnora.efsdk.mvc.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import vn.talnora.efsdk.R

abstract class BaseDialog(context: Context) : Dialog(context, R.style.dialog_theme) {
    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        initView()
    }

    /**
     * Looks up a view and attaches the click listener only when both are non-null, then casts the
     * result to the caller's type.
     */
    fun <G : View> findViewById(idView: Int, event: View.OnClickListener?): G {
        val v = findViewById<View>(idView)
        if (v != null && event != null) v.setOnClickListener(event)
        return v as G
    }
}
