package app.dialer

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.dormeren.smartms.ui.dialer.DialerKeyView

/**
 * Touch listener of a dialer key's frame: hands each touch to the key (kind 0), which reports the
 * press on ACTION_DOWN. Returns false so the frame still sees the gesture (long click).
 */
class DialerKeyTouchListener(private val key: DialerKeyView, private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        key.onKeyTouch(view, event)
        return false
    }
}
