/*
 * Watches four boolean flows from the activity's view model and passes each latest set of values
 * to a SwitchViewVisibilityCoroutine built for this activity.
 */
package app.contact.ui

import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class CallAvailabilityCollector(
    val activity: VoipSearchActivityKt
) {
    suspend fun collect() {
        val cellularCallAllowed = activity.viewModel.isCellularCallAllowed()
        val callOutAllowed = activity.viewModel.isCallOutAllowed()
        val availability = activity.viewModel.isPublicContactsVisibilityEnabled
        val secondAvailability = activity.viewModel.isPublicVisibilityAllowed
        // Nothing runs until all four flows have emitted once; after that, any single change
        // reruns the block with the newest four values.
        combine(cellularCallAllowed, callOutAllowed, availability, secondAvailability,
            SwitchViewVisibilityCoroutine(1, null, activity) as suspend (Boolean, Boolean, Boolean, Boolean) -> Unit).collect()
    }
}
