/*
 * Phase marker adding no fields to EmergencyPhase, shared through INSTANCE.
 */
package app.emergency.state;

public final class ActiveEmergencyState extends EmergencyPhase {
    public static final ActiveEmergencyState INSTANCE = new ActiveEmergencyState();

    public ActiveEmergencyState() {
    }
}
