/*
 * Collects the pending call state flow and passes each value, cast to a nullable CallState, to a
 * new VoipEventCollector.
 */
package app.voip5

import app.callstate.CallState

class VoipStateCollector(
        private val activity: BaseVoipActivity
) {
    suspend fun collect() {
        activity.baseVoipViewModel.pendingCallStateFlow.collect { VoipEventCollector(activity).collect(it as CallState?) }
    }
}
