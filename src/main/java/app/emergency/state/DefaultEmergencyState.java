/*
 * Non-persistent state with code 0 whose copy returns the shared INSTANCE instead of a new object,
 * whatever code this object holds.
 */
package app.emergency.state;

public final class DefaultEmergencyState extends EmergencyState {
    public static final DefaultEmergencyState INSTANCE = new DefaultEmergencyState(0, false);

    public DefaultEmergencyState(int i, boolean isPersistent) {
        super(i, isPersistent);
    }

    @Override
    public final EmergencyState copy() {
        return INSTANCE;
    }
}
