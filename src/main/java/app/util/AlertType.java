/*
 * Alert categories, each carrying a fixed numeric code from 50 to 55.
 */
package app.util;

public enum AlertType {
    ScreenLock(50),
    DradaVoAlert(51),
    ReceiveEmergencyAlert(52),
    CalibrationFailed(53),
    VoIPSessionInvitation(54),
    BelvivoDetectionAlert(55);

    public final int code;

    AlertType(int i) {
        this.code = i;
    }

    public final String getName() {
        int i = this.code;
        // Maps the code back to the constant's text, so code 53 gives "CalibrationFailed"; a code
        // outside 50 to 55 would give "Unknown".
        return i == 50 ? "ScreenLock" : i == 51 ? "DradaVoAlert" : i == 52 ? "ReceiveEmergencyAlert" : i == 53 ? "CalibrationFailed" : i == 54 ? "VoIPSessionInvitation" : i == 55 ? "BelvivoDetectionAlert" : "Unknown";
    }
}
