/*
 * Pairs the call-out and cellular-call flows from the view model and feeds each latest pair,
 * call-out value first, to a DirectorySwitchVisibilityBlock once both flows have emitted.
 */
package app.contact.ui

import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class CallOutAvailabilityCollector(
    val activity : VoipSearchActivityKt
) {
    suspend fun collect() {
        val callOutFlow=activity.viewModel.isCallOutAllowed()
        val cellularCallFlow=activity.viewModel.isCellularCallAllowed()
        callOutFlow.combine(
            cellularCallFlow,
            DirectorySwitchVisibilityBlock(null, activity) as suspend (Boolean, Boolean) -> Unit
        ).collect()
    }
}
