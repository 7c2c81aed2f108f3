package form.widget

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.facebook.react.bridge.Arguments
import com.reactnativecommunity.webview.RNCWebView
import com.reactnativecommunity.webview.RNCWebViewWrapper
import events.WebViewCommand

// kind 0: links of an HtmlWidget, kind 1: links of a ContactFormatter, otherwise a React Native web view
class LinkOpeningWebViewClient(
    private val owner: Any,
    private val kind: Int
) : WebViewClient() {

    /**
     * Every kind returns true, so the web view itself never navigates; links open through an
     * ACTION_VIEW Intent or a React event instead.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        when (kind) {
            0 -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                (owner as HtmlWidget).context.startActivity(intent)
                return true
            }
            1 -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                (owner as InformationWidget).context.startActivity(intent)
                return true
            }
            else -> {
                // The URL is sent to React Native as targetUrl in an event of type 7, tagged with
                // the view's React tag.
                val event = Arguments.createMap()
                event.putString("targetUrl", url)
                val webView = owner as WebView
                (webView as RNCWebView)
                    .dispatchEvent(
                        webView,
                        WebViewCommand(
                            RNCWebViewWrapper.getReactTagFromWebView(webView),
                            event,
                            7,
                            false
                        )
                    )
                return true
            }
        }
    }
}
