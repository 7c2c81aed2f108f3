/*
 * Mirrors a boolean into the visibility of the filter indicator in the bottom bar of
 * ContactSelectedActivity.
 */
package app.contact.ui

import android.view.View
import com.dormeren.smartms.contact.activity.ContactSelectedActivity

/**
 * Collects filter visibility changes and updates UI.
 */
class FilterVisibilityCollector(
    private val activity: ContactSelectedActivity
) {
    fun collect(isVisible: Boolean) {
        // False uses GONE, so the hidden indicator also gives up its layout space.
        activity.binding.content.bottomBar.mBinding.filterIndicator.visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }
}
