/*
 * Empty supertype shared by EmergencyState and EmergencyAmbientListeningState.
 */
package app.emergency.state;

public abstract class EmergencyBaseState {
}
