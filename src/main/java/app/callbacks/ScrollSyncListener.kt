/*
 * Forwards a view's scroll changes to the table preview activity so it can refresh its scroll
 * arrows. Direction 0 updates the vertical arrows and any other value updates the horizontal ones.
 */
package app.callbacks

import android.view.ViewTreeObserver
import com.dormeren.smartms.ui.activity.MyBusinessTableWidgetPreviewActivity

class ScrollSyncListener(private val activity: MyBusinessTableWidgetPreviewActivity, private val direction: Int) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        when (direction) {
            0 -> activity.updateVerticalScrollArrows()
            else -> activity.updateHorizontalScrollArrows()
        }
    }
}
