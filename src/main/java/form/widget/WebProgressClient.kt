/*
 * Makes the widget's web view visible when the reported load progress reaches 100.
 */
package form.widget

import android.util.Pair
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class WebProgressClient(
    private val mContext: WebViewWidget,
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Progress values below 100 do nothing, so the view stays in whatever visibility it had.
        if (newProgress == 100) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "WebViewWidget",
                    "initEvents"
                ),
                "MY_BUSINESSWIDGET",
                "Page is 100% loaded in the webView"
            )
            mContext.mWebView.visibility = View.VISIBLE
        }
    }
}
