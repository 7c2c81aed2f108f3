package form.widget

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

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
                try {
                    (owner as HtmlWidget).context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // no installed app handles this link
                }
                return true
            }
            1 -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    (owner as InformationWidget).context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // no installed app handles this link
                }
                return true
            }
            else -> {
                return true
            }
        }
    }
}
