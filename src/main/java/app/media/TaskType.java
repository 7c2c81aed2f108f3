/*
 * Lists background task kinds, each with a fixed integer code, and gives each kind a display name
 * chosen through its code.
 */
package app.media;

public enum TaskType {

    KeepAlive(2),
    Geoloc(3),
    Retry(4),
    SipConnection(5),
    SipManager(6),
    SipManagerIncoming(7),
    VoipSessionInvitation(8),
    EmergencyAlert(9),
    MyBusinessManager(10),
    VoipSession(12),
    OutgoingVideoStreamingSession(13),
    DradaVoEmergencyAlert(16),
    BeaconMonitor(17),
    BeaconScan(18);

    /**
     * The codes are not contiguous: 11, 14 and 15 are unused, and no code repeats.
     */
    public final int code;

    TaskType(int code) {
        this.code = code;
    }

    /**
     * The name is chosen by code, not by constant. Each declared constant's code has a branch
     * returning the same text as its constant name, so Unknown comes back only for a code no
     * constant carries.
     */
    public final String getName() {
        if (this.code == 2) {
            return "KeepAlive";
        } else if (this.code == 3) {
            return "Geoloc";
        } else if (this.code == 4) {
            return "Retry";
        } else if (this.code == 5) {
            return "SipConnection";
        } else if (this.code == 6) {
            return "SipManager";
        } else if (this.code == 7) {
            return "SipManagerIncoming";
        } else if (this.code == 8) {
            return "VoipSessionInvitation";
        } else if (this.code == 9) {
            return "EmergencyAlert";
        } else if (this.code == 10) {
            return "MyBusinessManager";
        } else if (this.code == 12) {
            return "VoipSession";
        } else if (this.code == 13) {
            return "OutgoingVideoStreamingSession";
        } else if (this.code== 16) {
            return "DradaVoEmergencyAlert";
        }else if (this.code== 17) {
            return "BeaconMonitor";
        } else if (this.code== 18) {
            return "BeaconScan";
        }
        return "Unknown";
    }
}
