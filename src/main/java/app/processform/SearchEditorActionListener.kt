package app.processform

import android.util.Pair
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.util.CommonUtil
import com.giphy.sdk.ui.views.GiphySearchBar
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.contact.ContactSearchView
import com.dormeren.smartms.messaging.view.MessageSearchView
import com.dormeren.smartms.messaging.view.SendMessageContainerView
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.scheduling.ui.view.SearchBarView
import form.widget.ConditionalWidgetBase

// One listener shared by several views; kind selects the view type held in target.
class SearchEditorActionListener(val target: Any, val kind: Int) : TextView.OnEditorActionListener {

    /**
     * Returning true consumes the editor action; false lets the platform run its default handling
     * for that action.
     */
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (kind) {
            0 -> {
                return if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    (target as ProcessFormActivity).mAdapter.validateFrom(0)
                    true
                } else false
            }
            1 -> {
                val widget = target as ConditionalWidgetBase
                return if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // A missing change listener counts as not last, so the keyboard stays open.
                    val isLastWidget = widget.changeListener?.invoke() ?: false
                    StringFormatter.logBoolean("isLastWidget ", isLastWidget, STWLoggerHelper.LOGGER,
                            Pair.create("MBConditionalDisplayWidget", "onEditorAction"), "MY_BUSINESSWIDGET")
                    if (isLastWidget) {
                        CommonUtil.hideKeyboardForView(widget.context, view)
                    }
                    true
                } else false
            }
            2 -> {
                val bar = target as GiphySearchBar
                // IME_NULL is accepted too, so a hardware Enter key or an editor with no action
                // set also triggers the search.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO) {
                    // The query is taken from the search input's text, not from the view passed
                    // in.
                    bar.R0.invoke(bar.searchInput.text.toString())
                    // q() runs only when V0 is set, after the query has already been delivered.
                    if (bar.V0) {
                        bar.q()
                    }
                    true
                } else false
            }
            // Kinds 3 to 6 and above hand off to the view's own handler, which decides the return
            // value.
            3 -> return ContactSearchView.onSearchEditorAction(target as ContactSearchView, view, actionId, event)
            4 -> return MessageSearchView.onSearchEditorAction(target as MessageSearchView, view, actionId, event)
            5 -> return SendMessageContainerView.onEditorSendAction(target as SendMessageContainerView, view, actionId, event)
            else -> return SearchBarView.onEditorAction(target as SearchBarView, view, actionId, event)
        }
    }
}
