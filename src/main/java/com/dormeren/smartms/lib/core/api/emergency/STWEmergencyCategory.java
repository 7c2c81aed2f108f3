/*
 * Lists the four emergency alert categories as int constants 1 to 4. Because of its source
 * retention, the @IntDef set only guides lint and is absent at runtime.
 */
package com.dormeren.smartms.lib.core.api.emergency;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Emergency alert categories
 *
 * @deprecated Deprecated since version 4.2.0
 */
@Deprecated(since = "Deprecated since version 4.2.0")
@Retention(RetentionPolicy.SOURCE)
@IntDef({STWEmergencyCategory.SOS, STWEmergencyCategory.EMERGENCY_PTT, STWEmergencyCategory.EMERGENCY_AMBIENT_LISTENING, STWEmergencyCategory.MAN_DOWN})
public @interface STWEmergencyCategory {
    // No category uses 0, so lint flags a 0 passed where this annotation is expected.
    @SuppressWarnings("unused")
    int SOS = 1;
    @SuppressWarnings("unused")
    int EMERGENCY_PTT = 2;
    @SuppressWarnings("unused")
    int EMERGENCY_AMBIENT_LISTENING = 3;
    @SuppressWarnings("unused")
    int MAN_DOWN = 4;
}
