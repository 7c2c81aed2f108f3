/*
 * Keeps link navigation inside the WebView. For any type value the URL is loaded into the same
 * view and true is returned, so the system never hands the link to another app.
 */
package app.processform

import android.webkit.WebView
import android.webkit.WebViewClient

class UrlOverrideWebViewClient(private val type: Int) : WebViewClient() {
   public override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
      when (this.type) {
         0 -> {
            view.loadUrl(url);
            return true;
         }

         else -> {
            view.loadUrl(url);
            return true;
         }
      }
   }
}
