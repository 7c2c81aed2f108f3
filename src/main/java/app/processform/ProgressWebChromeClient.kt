/*
 * A web chrome client that only logs a debug message when a page in the WebView reports a progress
 * of 100. Lower progress values are ignored, and no other state is changed.
 */
package app.processform

import android.util.Pair
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

public class ProgressWebChromeClient : WebChromeClient() {
   public override fun onProgressChanged(view: WebView, newProgress: Int) {
      if (newProgress == 100) {
         STWLoggerHelper.LOGGER
            .d(
               Pair.create("ExternalDBActivity", "initEvents"),
               "MY_BUSINESSWIDGET",
               "Page is 100% loaded in the webview"
            )
      }
   }
}
