/*
 * Fieldless EmergencyPhase marker; INSTANCE holds the shared object.
 */
package app.emergency.state;

public final class ArmedEmergencyState extends EmergencyPhase {
    public static final ArmedEmergencyState INSTANCE = new ArmedEmergencyState();

    public ArmedEmergencyState() {
    }
}
