/*
 * A form widget that shows the web page at the item's link in a fixed-height ScrollableWebView
 * inside a container, and holds no form data. hasValidData is always false, extractData2 returns
 * null, and data and display-mode changes are ignored. createViews builds the container and a web
 * view that starts GONE. setDefaultColors configures the web view and loads the link, attachEvents
 * sets the chrome client, and setupViews adds the container to the row.
 */
package form.widget

import android.content.Context
import android.util.Pair
import android.view.View
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WebViewItem
import com.dormeren.smartms.ui.view.ScrollableWebView

class WebViewWidget(context: Context, webViewItem: WebViewItem) :
    ConditionalWidgetBase(context, webViewItem) {
    lateinit var mWebView: ScrollableWebView
    lateinit var mContainer: LinearLayout

    override fun hasValidData(): Boolean {
        return false
    }

    override fun onDisplayModeChanged(displayMode: Int) {
        // no need for display mode
    }

    override fun setWidgetData(data: String?) {
        // no need for data
    }

    override fun extractData2(): Any? {
        return null
    }

    override fun setDefaultColors() {
        val linkUrl = (item as WebViewItem).linkUrl
        // A null or empty link skips all web view setup and loading.
        if (linkUrl != null && linkUrl.isNotEmpty()) {

            mWebView.setDownloadListener(WebDownloadListener(this))

            mWebView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

            mWebView.webViewClient = WebPageClient(this)

            // Touch is enabled only in display mode 1.
            mWebView.setToucheEnabled((item as WebViewItem).displayMode == 1)

            loadWebPage(linkUrl)
        }
    }

    override fun attachEvents() {
        mWebView.webChromeClient = WebProgressClient(this)
    }

    override fun createViews() {
        val context = this.context

        mContainer = LinearLayout(context)
        mContainer.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
                .also {
                    it.setMargins(7, 7, 7, 7)
                }

        // set height size for webView widget
        val heightDimension = context.resources.getDimensionPixelSize(2131166240)
        val webViewMarginDimension =
            context.resources.getDimensionPixelSize(2131166241)
        mWebView = ScrollableWebView(context).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    heightDimension)
                .also {
                    it.marginStart = webViewMarginDimension
                    it.marginEnd = webViewMarginDimension
                }
            // The view starts hidden.
            visibility = View.GONE
        }

        mContainer.addView(mWebView)
    }

    fun loadWebPage(link: String) {
        STWLoggerHelper.LOGGER.d(
                Pair.create("WebViewWidget", "loadWebPage"),
                "MY_BUSINESSWIDGET",
                "Loading Web Page"
        )
        mWebView.loadUrl(link)
    }

    override fun setupViews() {
        // Uses the base class's rowParams and then registers the row.
        tableRow.addView(mContainer, rowParams)
        rows.add(tableRow)
    }
}
