/*
 * Persistent emergency state pairing a custom delay with a state code kept in its own field. The
 * overridden getter and setter use that field, so the base class's code is set only by the
 * constructor and never changes afterward.
 */
package app.emergency.state;

public final class EmergencyCustomAlertState extends EmergencyState {
    public final long customDelay;
    public int state;

    public EmergencyCustomAlertState(long customDelay, int i) {
        super(i, true);
        this.customDelay = customDelay;
        this.state = i;
    }

    @Override
    public final EmergencyState copy() {
        // The copy keeps the delay and the code but gets a fresh filter of All.
        return new EmergencyCustomAlertState(this.customDelay, this.state);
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
        if (!(o instanceof EmergencyCustomAlertState)) {
            return false;
        }
        EmergencyCustomAlertState emergencyCustomAlertState = (EmergencyCustomAlertState) o;
        // Equality and hashCode both ignore filter and isPersistent.
        return this.customDelay == emergencyCustomAlertState.customDelay && this.state == emergencyCustomAlertState.state;
    }

    @Override
    public final int hashCode() {
        return (Long.hashCode(this.customDelay) * 31) + Integer.hashCode(this.state);
    }

    @Override
    public final String toString() {
        return "EmergencyCustomAlertUIState(emergencyMessageCustomDelay=" + this.customDelay + ", emergencyState=" + this.state + ")";
    }
}
