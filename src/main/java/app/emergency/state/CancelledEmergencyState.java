/*
 * EmergencyPhase marker with no fields of its own, reached through the shared INSTANCE.
 */
package app.emergency.state;

public final class CancelledEmergencyState extends EmergencyPhase {
    public static final CancelledEmergencyState INSTANCE = new CancelledEmergencyState();

    public CancelledEmergencyState() {
    }
}
