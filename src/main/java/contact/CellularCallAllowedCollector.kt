/*
 * Merges four view-model sources into one stream and re-evaluates which cellular call switch
 * buttons the fragment shows each time any of them emits.
 */
package contact

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class CellularCallAllowedCollector(private val fragment: ContactFragment) {

    suspend fun collect() {
        // combine stays silent until every one of the four sources has emitted once, then passes
        // the latest value of each. collect() suspends until the surrounding coroutine is
        // cancelled.
        combine(
            fragment.viewModel.isCellularCallAllowed(),
            fragment.viewModel.isCallOutAllowed(),
            fragment.viewModel.isDirectoryContactsActivated,
            fragment.viewModel.isPublicVisibilityEnabled,
        ) { cellularCallAllowed, callOutAllowed, directoryContactsEnabled, publicVisibilityEnabled ->
            fragment.showHideCellularCallSwitchButtons(
                cellularCallAllowed,
                callOutAllowed,
                directoryContactsEnabled,
                publicVisibilityEnabled,
            )
        }.collect()
    }
}
