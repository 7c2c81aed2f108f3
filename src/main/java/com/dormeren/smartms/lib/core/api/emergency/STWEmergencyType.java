/*
 * Lists the three emergency type values, NONE to CUSTOM as 0 to 2, for lint-checked int
 * parameters.
 */
package com.dormeren.smartms.lib.core.api.emergency;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Emergency alert emergency types values
 * @deprecated Deprecated since version 4.2.0
 */
@Deprecated(since = "Deprecated since version 4.2.0")
@Retention(RetentionPolicy.SOURCE)
@IntDef({STWEmergencyType.NONE, STWEmergencyType.STANDARD, STWEmergencyType.CUSTOM})
public @interface STWEmergencyType {
    // NONE is 0, which matches an unset int field.
    @SuppressWarnings("unused")
    int NONE = 0;
    @SuppressWarnings("unused")
    int STANDARD = 1;
    @SuppressWarnings("unused")
    int CUSTOM = 2;
}
