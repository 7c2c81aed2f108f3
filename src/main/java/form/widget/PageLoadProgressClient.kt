/*
 * A WebChromeClient that HtmlWidget installs. It only logs a debug message each time a page
 * reports load progress of 100, and it ignores every other progress value.
 */
package form.widget

import android.util.Pair
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class PageLoadProgressClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        if (newProgress == 100) {
            STWLoggerHelper.LOGGER.d(Pair.create("HtmlWidget", "initEvents"), "MY_BUSINESSWIDGET", "Page is 100% loaded in the webView")
        }
    }
}
