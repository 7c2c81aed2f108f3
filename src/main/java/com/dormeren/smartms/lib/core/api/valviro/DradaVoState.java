package com.dormeren.smartms.lib.core.api.valviro;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only StringDef. These values match the string literals compared in STWValviRoManager,
 * so changing a value here means changing those literals too.
 */
@StringDef({DradaVoState.MAN_DOWN_SENT_ALERT, DradaVoState.MAN_DOWN_TRIGGERED,
        DradaVoState.MAN_DOWN_CANCELED, DradaVoState.MAN_DOWN_CALIBRATION_FAILED
        , DradaVoState.MAN_DOWN_STOP_ALERT})
@Retention(RetentionPolicy.SOURCE)
public @interface DradaVoState {

    /**
     * String for pre-alarm state
     */
    String MAN_DOWN_TRIGGERED = "MAN_DOWN_TRIGGERED";

    /**
     * String for canceled state
     */
    String MAN_DOWN_CANCELED = "MAN_DOWN_CANCELED";

    /**
     * String for calibration failed state
     */
    String MAN_DOWN_CALIBRATION_FAILED = "MAN_DOWN_CALIBRATION_FAILED";

    /**
     * String for alert sent state
     */
    String MAN_DOWN_SENT_ALERT = "MAN_DOWN_SENT_ALERT";

    /**
     * String for stopped alert state
     */
    String MAN_DOWN_STOP_ALERT = "MAN_DOWN_STOP_ALERT";
}
