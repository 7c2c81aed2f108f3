/*
 * Collects the receive view model's contacts flow, closing the screen on a matching FinishActivity
 * state and putting Fetched data on the map. All other states are ignored, and collectLatest drops
 * a handler still running when a newer state arrives.
 */
package app.dispatch2

import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity
import kotlinx.coroutines.flow.collectLatest

suspend fun ReceiveEmergencyAlertActivity.receiveEmergencyStateCollector() {
    receiveEmergencyViewModel.contactsFlow.collectLatest { uiState ->
        when (uiState) {
            is ReceiverEmergencyDetailsState.FinishActivity -> {
                // A finish for another tracing id leaves this screen open.
                if (emergencyTracingId == uiState.emergencyTracingId) {
                    this.finish()
                }
            }

            is ReceiverEmergencyDetailsState.Fetched -> {
                initMapWithEmergency(uiState.data)
            }

            else -> {}
        }
    }
}
