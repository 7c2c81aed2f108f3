package clicks

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores clicks coming within [interval] ms of the last handled one, so a
 * double tap runs the action once.
 */
class SingleClickListener(
    private val interval: Long = 1000L,
    private val onSingleClick: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < interval) return
        lastClickTime = now
        onSingleClick(v)
    }
}

fun View.setOnSingleClickListener(block: (View) -> Unit) {
    setOnClickListener(SingleClickListener(onSingleClick = block))
}
