/*
 * Watches WebView loading progress and writes a debug log entry once progress reaches 100;
 * intermediate values are ignored.
 */
package form.widget

import android.util.Pair
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class InformationWebChromeClient : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Only the exact value 100 is logged, and nothing else happens on completion.
        if (newProgress == 100) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("InformationWidget", "initEvents"),
                "MY_BUSINESSWIDGET",
                "Page is 100% loaded in the WebView"
            )
        }
    }
}
