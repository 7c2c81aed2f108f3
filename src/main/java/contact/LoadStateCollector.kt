/*
 * Logs each paging load state, then sets the visibility of the header switch view and empty-state
 * view from the refresh state, the fragment's view mode and the current query.
 */
package contact

import android.util.Pair
import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class LoadStateCollector(private val fragment: ContactFragment) {

    suspend fun onLoadState(state: CombinedLoadStates) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactFragmentKt", "initSwitchView"),
            "CONTACT",
            "loadState: $state"
        )
        // Only the refresh state decides visibility, so append and prepend states are logged but
        // change nothing. An Error refresh hides both views whatever the view mode.
        when (state.refresh) {
            is LoadState.NotLoading, is LoadState.Loading -> {
                val showSwitchView =
                    { fragment.binding?.header?.switchView?.visibility = View.VISIBLE }
                val hideSwitchView = {
                    fragment.binding?.header?.switchView?.visibility = View.GONE
                    fragment.binding?.header?.emptyStateView?.visibility = View.GONE
                }
                // Visibility changes only in view mode 1. In any other mode a loading or idle
                // refresh leaves both views as they were. In mode 1 a non-empty query shows the
                // switch view, and an empty query hides it together with the empty state.
                if (fragment.viewMode == 1) {
                    if (fragment.viewModel.query.value.isNotEmpty()) {
                        showSwitchView()
                    } else {
                        hideSwitchView()
                    }
                }
            }

            else -> {
                fragment.binding?.header?.switchView?.visibility = View.GONE
                fragment.binding?.header?.emptyStateView?.visibility = View.GONE
            }
        }

    }
}
