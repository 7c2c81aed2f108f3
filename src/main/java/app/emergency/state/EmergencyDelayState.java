/*
 * EmergencyPhase carrying one int value fixed at construction.
 */
package app.emergency.state;

public final class EmergencyDelayState extends EmergencyPhase {
    public final int value;

    public EmergencyDelayState(int i) {
        this.value = i;
    }
}
