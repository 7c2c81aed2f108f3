package app.emergency2

import action.EmergencyUIActionListener
import android.view.View
import app.emergency.state.EmergencyBaseState

/**
 * An emergency view: it receives its state and reports its buttons' actions through the listener.
 */
interface EmergencyUiController<T : EmergencyBaseState> {
    var emergencyUIState: T?

    var onEmergencyUIAction: EmergencyUIActionListener?

    val view: View

    fun setEmergencyButtonActionListener(listener: EmergencyUIActionListener?)
}
