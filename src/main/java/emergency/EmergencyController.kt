package emergency

import app.emergency.hardware.EmergencyHardwareManager
import app.emergency.state.EmergencyStateListener
import emergency2.HardwareKeyEmergencyManager

/**
 * Hands the emergency actions of a hardware key (key down = start, key up = release) to the
 * emergency view builder that is shown (EmergencyHardwareManager.actionHandler), else to the
 * background HardwareKeyEmergencyManager. Both take them as EmergencyStateListener: ambient
 * listening is onEmergencyStateChanged, the emergency call onDelayChanged, the alert onFilterChanged.
 */
object EmergencyController {

    @JvmStatic
    fun getInstance(): EmergencyController = this

    private val handler: EmergencyStateListener
        get() = EmergencyHardwareManager.actionHandler ?: HardwareKeyEmergencyManager

    fun startAmbientListeningCall(keyAction: Int) = handler.onEmergencyStateChanged(keyAction)

    fun startEmergencyCall(keyAction: Int) = handler.onDelayChanged(keyAction)

    fun startEmergencyAlert(keyAction: Int) = handler.onFilterChanged(keyAction)
}
