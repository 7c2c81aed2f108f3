package com.dormeren.smartms.lib.actuator.api;

/**
 * Receives the actions triggered from a USB device.
 */
public interface IUSBActionReceiver {

    /**
     * Start Emergency action.
     */
    void onStartEmergency();

    /**
     * Stop Emergency action.
     */
    void onEmergencyStopped();

    /**
     * Start video streaming.
     */
    void onStartVideoStream();

    /**
     * Stop video streaming.
     */
    void onStopVideoStream();

    /**
     * PTT pressed.
     *
     * @param callMode call mode
     * @param infType  function type
     */
    void onPTTDown(int callMode, int infType);

    /**
     * PTT released.
     *
     * @param infType function type
     */
    void onPTTUp(int infType);

    /**
     * Accept call action.
     */
    void onCallAccepted();

    /**
     * Hang up call action.
     */
    void onCallHangUp();

    /**
     * Resume sessions action.
     */
    void onResumeSessions();

    /**
     * Put voice sessions on hold.
     */
    void onSessionsOnHold();
}
