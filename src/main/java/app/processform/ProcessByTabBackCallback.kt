/*
 * Handles a back press on the process-by-tab screen in two exclusive branches. A visible search
 * view is hidden, emptied and its search state reset; otherwise an open filter view is replaced by
 * the filter options view. The callback starts enabled, and after search closes it receives
 * whether the filter view is still visible.
 */
package app.processform

import android.util.Pair
import android.view.View
import android.widget.FrameLayout

import androidx.activity.OnBackPressedCallback

import app.process3.ProcessOptionsAction
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessByTabActivity

/**
 * Back behavior for [ProcessByTabActivity]: close the search field if shown, otherwise, while the
 * filter view is visible, put the filter options view back in its container.
 */
class ProcessByTabBackCallback(
    private val activity: ProcessByTabActivity,
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessByTabActivity", "handleOnBackPressed"), "MY_BUSINESS", "back button pressed")
        activity.run {
            // Search takes priority, so a single press never closes both the search view and the
            // filter view.
            if (mSearchView.visibility == View.VISIBLE) {
                mSearchView.visibility = View.GONE
                // Passing false clears the query text without submitting it.
                mSearchView.setQuery("", false)
                resetSearchState()
                // A null filterFragment counts as not visible, so this passes false.
                updateOnBackPressedEnable(filterFragment?.isFilterViewVisible() == true)
            } else if (filterFragment?.isFilterViewVisible() == true) {
                filterFragment?.run {
                    // The BACK action is applied before the container is reset to show the options
                    // view.
                    mViewModel.applyFilters(ProcessOptionsAction.BACK)
                    (mBinding.second as FrameLayout).removeAllViews()
                    (mBinding.second as FrameLayout).addView(processFilterOptionsView)
                    // filterView is cleared before invalidateOptionsMenu so the rebuilt menu sees
                    // the options state.
                    filterView = null
                    invalidateOptionsMenu()
                }
            }
        }
    }
}
