/*
 * Runs one of two actions on the live-call screen, chosen by caseIndex. Case 0 swaps the two
 * sessions tracked by the view model's parent repository and logs both identifiers. Any other case
 * launches a ConferenceCallMerger's merge in the view model's scope. Both casts throw unless the
 * view model is a ComponentHolder.
 */
package app.livecall

import android.util.Pair
import app.contact.LambdaDispatcher
import app.call.freecall.ComponentHolder
import app.call.freecall.ConferenceCallMerger
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.launch

class LiveCallLambda(
    private val caseIndex: Int,
    private val activity: BaseLiveCallActivity,
) : () -> Unit {
    override fun invoke() {
        when (caseIndex) {
            // Puts the first session on hold and resumes the second one.
            0 ->
                with(activity) {
                    val repository = (viewModel as ComponentHolder).parent
                    val logger = STWLoggerHelper.LOGGER
                    logger.i(
                        Pair.create("FreeCallRepository", "swap"),
                        "VOIP",
                        "swap sessions first sessionId: ${repository.firstCall?.sessionIdentifier}" +
                            ", second sessionId: ${repository.secondCall?.sessionIdentifier}",
                    )
                    // The repository hears of the swap before either session changes state.
                    repository.onSwap()
                    // A missing first session is skipped, yet the second is still resumed; without
                    // a second session nothing is resumed or reported.
                    repository.firstCall?.putOnHold()
                    repository.secondCall?.let { call ->
                        call.resumeSession()
                        logger.i(
                            Pair.create("FreeCallRepository", "swap"),
                            "VOIP",
                            " second session resumed : ${call.sessionIdentifier}",
                        )
                        val sessionIdentifier = call.sessionIdentifier
                        // The repository is told of the resumption only after resumeSession has
                        // been called.
                        repository.onSessionResumed(this, sessionIdentifier)
                    }
                }

            else ->
                with(activity) {
                    val message = getString(2132019411)
                    val merger = ConferenceCallMerger(
                            viewModel as ComponentHolder,
                            this,
                            message,
                            CallResultLambda(0, this),
                            { LambdaDispatcher(5)(it) },
                        )
                    // invoke returns at once; the merge runs in viewModelScope and stops if the
                    // view model is cleared.
                    viewModel.viewModelScope.launch { merger.merge() }
                }
        }
    }
}
