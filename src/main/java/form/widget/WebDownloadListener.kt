/*
 * Handles a download started inside the web view widget by converting the download URL through the
 * external link helper and loading the result into the widget as a page.
 */
package form.widget

import android.util.Pair
import android.webkit.DownloadListener
import com.dormeren.smartms.lib.core.api.environment.link.ExternalLinkHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class WebDownloadListener(
    private val mContext: WebViewWidget) : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "WebViewWidget",
                "setWebViewSettings"
            ),
            "MY_BUSINESS",
            "downloadable link"
        )

        val externalLinkHandler = ExternalLinkHelper.getExternalLink()
        // If the helper is null, or its result is null, the URL becomes empty, so the page is not
        // loaded and only a warning is logged.
        val urlExternalLink =  externalLinkHandler?.constructGoogleDriveUrlVideo(url).orEmpty()
        if (urlExternalLink.isNotEmpty()) {
            mContext.loadWebPage(urlExternalLink)
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "WebViewWidget",
                    "setWebViewSettings"
                ),
                "MY_BUSINESS",
                "url with GoogleDrive link is not available"
            )
        }
    }

}
