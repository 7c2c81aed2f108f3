/*
 * Renders the HTML string held by an HTMLItem in a WebView, inside a container that fills one
 * table cell. setDefaultColors loads the item's current HTML and records it in cachedHtml.
 * attachEvents then observes later values when the host is an AppCompatActivity, and reloads only
 * strings that differ from cachedHtml. Link clicks, load progress and layout height go to
 * LinkOpeningWebViewClient, PageLoadProgressClient and WebViewHeightListener2. createViews must
 * run first, because the other view methods use its lateinit views.
 */
package form.widget

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Color
import android.util.Pair
import android.view.Gravity
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TableRow
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.HTMLItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import androidx.appcompat.app.AppCompatActivity

class HtmlWidget(context: Context, item: WidgetItem) : ConditionalWidgetBase(context, item) {
    lateinit var mContainer: LinearLayout
    lateinit var mWebView: WebView
    /**
     * Holds the last string passed to loadData. Strings are compared by content, so an equal
     * string does not trigger a reload.
     */
    var cachedHtml: String? = null

    override fun setDefaultColors() {
        val html = (item as HTMLItem).extractData()
        cachedHtml = html
        mWebView.loadData(html, "text/html; charset=utf-8", "UTF-8")
    }

    /**
     * The display mode has no effect on this widget.
     */
    override fun onDisplayModeChanged(displayMode: Int) {

    }

    override fun extractData2() : Any? {
        STWLoggerHelper.LOGGER.d(Pair.create("HtmlWidget", "extractData"), "MY_BUSINESSWIDGET", "Extracting data from HTML widget")
        // The value is read from the item rather than from the web view, so it reflects parsed
        // data even before any reload.
        return (item as HTMLItem).extractData()
    }

    override fun setWidgetData(data: String?) {
        // Null data is only logged and leaves the item unchanged; non-null data is handed to the
        // item's parseData.
        if (data == null){
            STWLoggerHelper.LOGGER.w(Pair.create("HtmlWidget", "setWidgetData"), "MY_BUSINESSWIDGET", "Data is empty")
        } else {
            item.parseData(data)
        }
    }

    override fun setupViews() {
        val textViewRowParams = TableRow.LayoutParams()
        textViewRowParams.column = 0
        textViewRowParams.span = (item as HTMLItem).columnSpan
        textViewRowParams.setMargins(0, 0, 0, context.resources.getDimension(R.dimen.form_widget_separator_height).toInt())
        tableRow.addView(mContainer, textViewRowParams)
        rows!!.add(tableRow)
    }

    override fun createViews() {
        mContainer = LinearLayout(context)
        val infoContainerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        infoContainerParams.gravity = Gravity.CENTER_VERTICAL
        // These margins are raw pixels, not dimension resources, so they do not scale with screen
        // density.
        infoContainerParams.setMargins(5, 5, 5, 5)
        mContainer.layoutParams = infoContainerParams

        mWebView = WebView(context)
        mWebView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        mWebView.setBackgroundColor(Color.WHITE)

        mContainer.addView(mWebView)

    }

    override fun attachEvents() {
        // Value observation needs a lifecycle, so outside a AppCompatActivity the HTML is not updated
        // on later changes.
        if (activity != null && activity is AppCompatActivity) {
            (item as HTMLItem).observeCurrentValue(activity as LifecycleOwner) { html ->
                // A new value is loaded into the web view; the one already shown is not reloaded.
                if (html != cachedHtml) {
                    cachedHtml = html
                    mWebView.loadData(html, "text/html; charset=utf-8", "UTF-8")
                }
            }
        }
        // Kind 0 makes each tapped link open through this widget's context with an ACTION_VIEW
        // intent instead of loading inside the web view.
        mWebView.webViewClient = LinkOpeningWebViewClient(this, 0)
        mWebView.webChromeClient = PageLoadProgressClient()
        // The listener removes itself once the measured height goes over 60.
        mWebView.viewTreeObserver.addOnGlobalLayoutListener(WebViewHeightListener2(this))
    }

}
