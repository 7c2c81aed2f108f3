package viewext

import android.os.SystemClock
import android.view.View

/**
 * Sets a click listener that drops clicks arriving within [debounceTime] ms of the last accepted
 * one (the call view's accept/reject buttons, so a double tap answers or hangs up only once).
 */
fun View.clickWithDebounce(debounceTime: Long = 1000L, action: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            if (now - lastClickTime < debounceTime) return
            lastClickTime = now
            action()
        }
    })
}
