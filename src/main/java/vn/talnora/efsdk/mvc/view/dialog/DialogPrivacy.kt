/*
 * Shows the web page at the given url in the WebView of the dialog_privacy layout, with JavaScript
 * enabled.
 */
package vn.talnora.efsdk.mvc.view.dialog

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import vn.talnora.efsdk.R

class DialogPrivacy(context: Context, private val url: String) : BaseDialog(context) {
    private lateinit var wvPrivacy: WebView

    override fun initView() {
        wvPrivacy = findViewById(R.id.wv_privacy)
        val webSetting: WebSettings = wvPrivacy.settings
        webSetting.javaScriptEnabled = true
        // Loading starts when the dialog is created, because initView runs from
        // BaseDialog.onCreate.
        wvPrivacy.loadUrl(url)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy
    }
}
