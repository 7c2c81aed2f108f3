package app.emergency.state

/**
 * Emergency header state
 *
 * @property emergencyMessageButtonState Value used to preserve emergency
 * message button state.
 * @property emergencyCallButtonState Value used to preserve emergency
 * call button state.
 * @property emergencyAmbientListeningButtonState Value used to preserve
 * emergency ambient listening button state.
 * @property isAllowed Value used to indicate if emergency header
 * is allowed.
 */
data class EmergencyHeaderState(
    var emergencyMessageButtonState: EmergencyState,
    var emergencyCallButtonState: EmergencyCallUIState,
    var emergencyAmbientListeningButtonState: EmergencyAmbientListeningState,
    var isAllowed: Boolean
) : EmergencyBaseState()
