/*
 * Shows a read-only information block in a form: HTML rendered in a WebView above a one-column
 * list of attached files, both stacked in one vertical container placed in the widget's table row.
 * createViews builds the views, setupViews places the container, setDefaultColors loads the HTML
 * and the file list, and attachEvents wires the WebView's clients and height listener. Tapping or
 * long-pressing a file opens it for the widget's process.
 */
package form.widget

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Color
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TableRow
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.galnelia.MyGalneLiaUtil
import callbacks.PlaceDiffCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.InformationItem
import file.picker.FileAttachmentAdapter
import file.picker.ItemClickListener

class InformationWidget(context: Context, item: InformationItem) : ConditionalWidgetBase(context, item), ItemClickListener {

    /**
     * These fields are set in createViews, and the other methods read them, so createViews must
     * run first. mFilesAdapter is set only in setDefaultColors, and only when processId is
     * present.
     */
    lateinit var mWebView: WebView
    lateinit var mFilesAdapter: FileAttachmentAdapter
    lateinit var mContainer: LinearLayout
    lateinit var mRecyclerView: RecyclerView

    override fun onDisplayModeChanged(displayMode: Int) {}

    override fun setupViews() {
        // create a layout params object for table row's data:
        // layout params describe the cell's column and span
        val cellParams = TableRow.LayoutParams()
        cellParams.column = 0
        // The cell starts at the first column and spans as many columns as the item asks for.
        cellParams.span = (item as InformationItem).columnSpan

        cellParams.setMargins(0, 0, 0, context.resources.getDimension(R.dimen.webViewMargin).toInt())
        tableRow.addView(mContainer, cellParams)
        rows.add(tableRow)
    }

    override fun setWidgetData(value: String?) {}

    override fun extractData2(): Any? {
        return (item as InformationItem).extractData()
    }

    override fun createViews() {
        mWebView = WebView(context)
        mRecyclerView = RecyclerView(context).apply {
            textDirection = View.TEXT_DIRECTION_LOCALE
            layoutManager = GridLayoutManager(context, 1)
            itemAnimator = null
        }
        mContainer = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL
            setPadding(5, 5, 5, 5)
            gravity = Gravity.CENTER_VERTICAL
        }

        mContainer.addView(mWebView)
        mContainer.addView(mRecyclerView)
    }

    override fun setDefaultColors() {
        val informationItem = item as InformationItem

        val htmlContent = informationItem.defaultValue
        if (null != htmlContent) {
            // HTML is loaded only when the item has a default value. Otherwise the WebView stays
            // empty but still gets the white background.
            mWebView.loadData(htmlContent, "text/html; charset=utf-8", "UTF-8")
        }
        mWebView.setBackgroundColor(Color.WHITE)

        // Without a process id the file list is never set up: the recycler gets no adapter and
        // mFilesAdapter stays uninitialised.
        if (processId == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("InformationWidget", "initData"), "MY_BUSINESSWIDGET", "mProcessId is null !")
            return
        }

        mFilesAdapter = FileAttachmentAdapter(context).apply {
            clickListener = this@InformationWidget
            maxLines = 2
            spanCount = 1
        }

        mRecyclerView.apply {
            adapter = mFilesAdapter
        }

        val files = informationItem.fileDataList
        // An empty list only hides the recycler; the diff and height steps below still run.
        if (files.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("InformationWidget", "initData"), "MY_BUSINESSWIDGET", "information widget without files")
            mRecyclerView.visibility = View.GONE
        }
        // The diff runs from the adapter's current items to the new files and is dispatched. Then
        // the adapter's backing list is replaced in place with the files.
        val result = DiffUtil.calculateDiff(PlaceDiffCallback(mFilesAdapter.items, files, 1))
        result.dispatchUpdatesTo(mFilesAdapter)
        val data = mFilesAdapter.items
        data.clear()
        data.addAll(files)
        val totalHeight = mFilesAdapter.getTotalHeight(context)
        // The recycler is sized explicitly to the adapter's computed total height rather than
        // wrapping its content.
        mRecyclerView.layoutParams.height = totalHeight
    }

    override fun attachEvents() {
        mWebView.webViewClient = LinkOpeningWebViewClient(this, 1)
        mWebView.webChromeClient = InformationWebChromeClient()
        // The height listener keeps watching layout passes until the WebView is measured taller
        // than 60.
        mWebView.viewTreeObserver.addOnGlobalLayoutListener(WebViewHeightListener(this))
    }

    override fun onClick(position: Int) {
        STWLoggerHelper.LOGGER.i(Pair.create("InformationWidget", "onClick"), "MY_BUSINESSWIDGET", "Attachment icon clicked")
        val attachment = mFilesAdapter.getItem(position)
        // Clicks come only from mFilesAdapter, which is created only after processId has been
        // checked as non-null.
        val processId = processId
        MyGalneLiaUtil.openAttachment(context, processId!!, attachment)
    }

    override fun onItemLongClick(position: Int) {
        onClick(position)
    }
}
