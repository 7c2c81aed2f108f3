/*
 * Makes the widget's web view visible once a page finishes loading. Scale changes are ignored.
 */
package form.widget

import android.util.Pair
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class WebPageClient(
    private val mContext: WebViewWidget,
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "WebViewWidget",
                "setWebViewSettings"
            ),
            "MY_BUSINESSWIDGET",
            "onPageFinished : Loaded Web Page"
        )
        // The view is updated through the owning widget's web view field, not through the view
        // parameter.
        mContext.mWebView.visibility = View.VISIBLE

    }

    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
    }
}
