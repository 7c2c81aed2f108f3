/*
 * Dispatches a view's touch events by kind: PTT kinds pass the event and the target callback to
 * MvvmPTTButton.handleTouchEvent, while the selector case marks the widget as selected, hides the
 * keyboard and opens the spinner when the finger lifts.
 */
package app.ptt6

import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatSpinner
import app.util.CommonUtil
import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton
import form.widget.SelectorWidget

// kind 0 and 1 forward touches of a PTT button, any other kind handles a selector spinner
class ViewTouchListener(
    private val kind: Int,
    private val owner: Any,
    private val target: Any
) : View.OnTouchListener {
    @Suppress("UNCHECKED_CAST")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            0, 1 -> {
                MvvmPTTButton.handleTouchEvent(event, target as (Int) -> Unit)
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false
            }
            else -> {
                val widget = owner as SelectorWidget
                val spinner = target as AppCompatSpinner
                widget.selectionMade = true
                widget.activity?.let { CommonUtil.hideKeyboard(it) }
                if (event.action == MotionEvent.ACTION_UP) {
                    spinner.performClick()
                }
                return false
            }
        }
    }
}
