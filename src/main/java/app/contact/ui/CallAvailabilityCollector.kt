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
        val availability = activity.viewModel.availabilityFlow
        val secondAvailability = activity.viewModel.secondAvailabilityFlow
        // Nothing is emitted until all four flows have produced a value; afterwards any change
        // re-runs the transform.
        combine(cellularCallAllowed, callOutAllowed, availability, secondAvailability, SwitchViewVisibilityCoroutine(activity)).collect()
    }
}
