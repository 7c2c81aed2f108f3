/*
 * EmergencyPhase marker with no added fields, shared through INSTANCE.
 */
package app.emergency.state;

public final class ResolvedEmergencyState extends EmergencyPhase {
    public static final ResolvedEmergencyState INSTANCE = new ResolvedEmergencyState();

    public ResolvedEmergencyState() {
    }
}
