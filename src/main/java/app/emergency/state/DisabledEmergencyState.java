/*
 * Marker subclass of EmergencyPhase without fields, exposed as INSTANCE.
 */
package app.emergency.state;

public final class DisabledEmergencyState extends EmergencyPhase {
    public static final DisabledEmergencyState INSTANCE = new DisabledEmergencyState();

    public DisabledEmergencyState() {
    }
}
