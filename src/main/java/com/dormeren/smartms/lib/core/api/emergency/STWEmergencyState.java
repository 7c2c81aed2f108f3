/*
 * Lists the four emergency alert states as ints from 0 to 3, checked by lint wherever a parameter
 * carries this annotation.
 */
package com.dormeren.smartms.lib.core.api.emergency;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Emergency alert states values
 *
 * @deprecated Deprecated since version 4.2.0
 */
@Deprecated(since = "Deprecated since version 4.2.0")
@Retention(RetentionPolicy.SOURCE)
@IntDef({STWEmergencyState.INIT, STWEmergencyState.PENDING, STWEmergencyState.STARTED, STWEmergencyState.PROCESSING})
public @interface STWEmergencyState {
    // INIT is 0, the default value of an int field.
    @SuppressWarnings("unused")
    int INIT = 0;
    @SuppressWarnings("unused")
    int PENDING = 1;
    @SuppressWarnings("unused")
    int STARTED = 2;
    @SuppressWarnings("unused")
    int PROCESSING = 3;
}
