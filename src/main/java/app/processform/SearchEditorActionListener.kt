/*
 * Handles the keyboard's Next action for process-form inputs. Kind 0 makes the activity's adapter
 * validate from position 0. Kind 1 asks a conditional widget's change listener whether this is the
 * last widget, and hides the keyboard if it is. Any other action id returns false.
 */
package app.processform

import logging.LogHelper
import android.util.Pair
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.util.CommonUtil
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import form.widget.ConditionalWidgetBase

// One listener shared by several views; kind selects the view type held in target.
class SearchEditorActionListener(val target: Any, val kind: Int) : TextView.OnEditorActionListener {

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
                    // A missing listener counts as not last, so the keyboard stays open.
                    val isLastWidget = widget.changeListener?.invoke() ?: false
                    LogHelper.logValue("isLastWidget ", isLastWidget, STWLoggerHelper.LOGGER,
                            Pair.create("MBConditionalDisplayWidget", "onEditorAction"), "MY_BUSINESSWIDGET")
                    if (isLastWidget) {
                        CommonUtil.hideKeyboardForView(widget.context, view)
                    }
                    // True is returned whether or not the keyboard was hidden. The action counts
                    // as consumed, so the platform's default Next handling is skipped.
                    true
                } else false
            }
            // No other kind is created anywhere; an unknown kind lets the platform handle the action.
            else -> return false
        }
    }
}
