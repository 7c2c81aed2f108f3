package app.dispatch2

import android.view.View
import app.emergency.state.EmergencyButtonPosition
import app.emergency.state.EmergencyCallUIState
import com.dormeren.smartms.emergency.view.EmergencyCallButton
import kotlinx.coroutines.flow.FlowCollector

/**
 * UiStateCollector kind 2: each emergency call UI state goes to the call button shown alone (the
 * call-button builder's controller).
 */
class CallButtonUiStateCollector(private val target: Any?) : FlowCollector<EmergencyCallUIState> {
    override suspend fun emit(value: EmergencyCallUIState) {
        val controller = target as EmergencyCallButton
        // While blinking, the button is hidden and the state is not forwarded to it.
        if (value.isBlinking) {
            controller.visibility = View.GONE
        } else {
            controller.visibility = View.VISIBLE
            // Alone on its screen, the button draws with bottom corners.
            value.backgroundCorner = EmergencyButtonPosition.AllBottom
            controller.updateState(value)
        }
    }
}
