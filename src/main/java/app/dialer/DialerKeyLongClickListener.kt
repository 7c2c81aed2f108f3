package app.dialer

import android.view.View
import com.dormeren.smartms.ui.dialer.DialerKeyView

/** Long click on a dialer key's frame: handled as a click of the key, and consumed. */
class DialerKeyLongClickListener(private val key: DialerKeyView) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean = key.performClick()
}
