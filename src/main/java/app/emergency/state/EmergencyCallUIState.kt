package app.emergency.state

/**
 * Emergency call button UI state
 *
 * @property isBlinking Value used to indicate if the call button
 * should blink or not.
 * @property backgroundCorner Value used to indicate the background
 * corner of the call button.
 * @property isAllowed Value used to indicate whether the
 * emergency call button is enabled or not.
 */
data class EmergencyCallUIState(
    var isBlinking: Boolean = false,
    var backgroundCorner: EmergencyButtonPosition = EmergencyButtonPosition.All,
    var isAllowed: Boolean = false
) : EmergencyBaseState()
