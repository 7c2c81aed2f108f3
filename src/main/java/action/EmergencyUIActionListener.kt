package action

import app.emergency.state.EmergencyPhase

/**
 * Receives the action of an emergency button (armed, active, resolved, cancelled ...) from the emergency views.
 */
typealias EmergencyUIActionListener = (EmergencyPhase) -> Unit
