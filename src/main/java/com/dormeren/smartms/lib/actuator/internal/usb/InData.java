package com.dormeren.smartms.lib.actuator.internal.usb;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Static string commands provided by the actuator device
 * Possible values for the possible command strings received from the actuator device
 */
@StringDef({
        // Every constant must be listed here for lint to accept it where InData is expected. With
        // SOURCE retention this check is compile-time only, so strings read from the device are
        // never validated at runtime.
        InData.PTT_1_UP_CH_1,
        InData.PTT_1_UP_CH_2,
        InData.PTT_1_UP_CH_3,
        InData.PTT_1_UP_CH_4,
        InData.PTT_1_UP_CH_5,
        InData.PTT_1_UP_CH_6,
        InData.PTT_1_DOWN,
        InData.PTT_2_UP_CH_1,
        InData.PTT_2_UP_CH_2,
        InData.PTT_2_UP_CH_3,
        InData.PTT_2_UP_CH_4,
        InData.PTT_2_UP_CH_5,
        InData.PTT_2_UP_CH_6,
        InData.PTT_2_DOWN,
        InData.HANG_UP_CALL,
        InData.ON_HOLD,
        InData.OFF_HOLD,
        InData.CALL_OFF_HOOK,
        InData.EMERGENCY_START,
        InData.EMERGENCY_STOP,
        InData.VIDEO_STREAM_TO_DISPATCH_ON,
        InData.VIDEO_STREAM_TO_DISPATCH_OFF,
})
@Retention(RetentionPolicy.SOURCE)
public @interface InData {

    /*** AUDIO ***/

    /**
     * Actuator UP Button main channels  1-6
     */
    String PTT_1_UP_CH_1 = "F1";
    // Uppercase "F" codes belong to PTT 1 and lowercase "f" codes to PTT 2, so any matching
    // against these values must stay case-sensitive.
    String PTT_1_UP_CH_2 = "F2";
    String PTT_1_UP_CH_3 = "F3";
    String PTT_1_UP_CH_4 = "F4";
    String PTT_1_UP_CH_5 = "F5";
    String PTT_1_UP_CH_6 = "F6";

    /**
     * Actuator UP Button secondary channels  1-6
     */
    String PTT_2_UP_CH_1 = "f1";
    String PTT_2_UP_CH_2 = "f2";
    String PTT_2_UP_CH_3 = "f3";
    String PTT_2_UP_CH_4 = "f4";
    String PTT_2_UP_CH_5 = "f5";
    String PTT_2_UP_CH_6 = "f6";

    /**
     * Actuator Down button
     */
    String PTT_1_DOWN = "FD";
    // This differs from PTT_1_DOWN only by case.
    String PTT_2_DOWN = "fd";

    /*** TELEPHONY ***/

    /**
     * Hang up call
     */
    String HANG_UP_CALL = "TR";

    /**
     * Call on hold
     */
    String ON_HOLD = "HU";

    /**
     * Call off hold
     */
    String OFF_HOLD = "HD";

    /**
     * Call off hook
     */
    String CALL_OFF_HOOK = "TD";

    /*** SIGNALING ***/

    /**
     * Emergency start
     */
    String EMERGENCY_START = "EU";

    /**
     * Emergency stop
     */
    String EMERGENCY_STOP = "ED";

    /*** VIDEO STREAM ***/

    /**
     * Video stream Push to dispatch on
     */
    String VIDEO_STREAM_TO_DISPATCH_ON = "VU";

    /**
     * Video stream Push to dispatch off
     */
    String VIDEO_STREAM_TO_DISPATCH_OFF = "VD";
}
