/*
 * Feeds every value of the call view model's combined contact state into a new
 * CombinedNameCollector. collectLatest cancels an unfinished update when a newer value arrives.
 */
package app.callbacks

import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import kotlinx.coroutines.flow.collectLatest

class CombinedNameObserver(private val activity: WaitingVoipSessionActivity) {
    suspend fun observe() {
        callViewModel.combinedContactState.collectLatest { CombinedNameCollector(activity)(it as String?) }
    }

    private val callViewModel
        get() = activity.getCallViewModel()
}
