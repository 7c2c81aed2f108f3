/*
 * Base for emergency states, holding a state code behind overridable accessors, a fixed
 * persistence flag, and a public filter that each construction sets to
 * EmergencyButtonPosition.All. How to copy is left to each subclass.
 */
package app.emergency.state;

public abstract class EmergencyState extends EmergencyBaseState {
    public final boolean isPersistent;
    private int emergencyState;
    public EmergencyButtonPosition filter;

    public EmergencyState(int emergencyState, boolean isPersistent) {
        this.isPersistent = isPersistent;
        this.emergencyState = emergencyState;
        this.filter = EmergencyButtonPosition.All;
    }

    public int getEmergencyState() {
        return this.emergencyState;
    }

    public void setEmergencyState(int i) {
        this.emergencyState = i;
    }

    public abstract EmergencyState copy();
}
