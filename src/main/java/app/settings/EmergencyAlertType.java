/*
 * Pairs each emergency alert kind with a numeric option id, 1 to 4, and a string resource for its
 * label.
 */
package app.settings;

public enum EmergencyAlertType {
    PTT(1, 2132019051),
    SOS(2, 2132018966),
    EMERGENCY_PTT(3, 2132018968),
    EMERGENCY_AMBIENT_LISTENING(4, 2132018967);
    
    public final int optionId;
    // String resource id of the label
    public final int labelResId;

    EmergencyAlertType(int i, int i2) {
        this.optionId = i;
        this.labelResId = i2;
    }
}
