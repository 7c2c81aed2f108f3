/*
 * Persistent emergency state pairing a standard delay with a state code held in its own state
 * field. getEmergencyState and setEmergencyState read and write that field, which leaves the base
 * class's code at its constructor value.
 */
package app.emergency.state;

public final class EmergencyStandardAlertState extends EmergencyState {
    public final long standardDelay;
    public int state;

    public EmergencyStandardAlertState(long standardDelay, int i) {
        super(i, true);
        this.standardDelay = standardDelay;
        this.state = i;
    }

    @Override
    public final EmergencyState copy() {
        // Builds a new object with the same delay and code; the filter is not carried over and
        // starts again at All.
        return new EmergencyStandardAlertState(this.standardDelay, this.state);
    }

    @Override
    public final int getEmergencyState() {
        return state;
    }

    @Override
    public final void setEmergencyState(int value) {
        this.state = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmergencyStandardAlertState)) {
            return false;
        }
        EmergencyStandardAlertState emergencyStandardAlertState = (EmergencyStandardAlertState) o;
        // Compared on delay and code only; filter and isPersistent play no part here or in
        // hashCode.
        return this.standardDelay == emergencyStandardAlertState.standardDelay && this.state == emergencyStandardAlertState.state;
    }

    @Override
    public final int hashCode() {
        return (Long.hashCode(this.standardDelay) * 31) + Integer.hashCode(this.state);
    }

    @Override
    public final String toString() {
        return "EmergencyStandardAlertUIState(emergencyMessageInactivityTime=" + this.standardDelay + ", emergencyState=" + this.state + ")";
    }
}
