/*
 * Names four emergency alert levels, 1 to 4, for lint-checked int parameters. The values are
 * compile-time constants, and the annotation is dropped after compilation.
 */
package com.dormeren.smartms.lib.core.api.emergency;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Emergency alert levels
 * @deprecated Deprected since version 4.2.0
 */
@Deprecated(since = "Deprected since version 4.2.0")
@Retention(RetentionPolicy.SOURCE)
@IntDef({STWEmergencyLevel.EMERGENCY_ALERT_CRITICAL, STWEmergencyLevel.EMERGENCY_ALERT_SEVERE, STWEmergencyLevel.EMERGENCY_ALERT_URGENT, STWEmergencyLevel.EMERGENCY_ALERT_CUSTOM})
public @interface STWEmergencyLevel {
    // The suppression stops warnings about constants that are referenced only through the @IntDef
    // list.
    @SuppressWarnings("unused")
    int EMERGENCY_ALERT_CRITICAL = 1;
    @SuppressWarnings("unused")
    int EMERGENCY_ALERT_SEVERE = 2;
    @SuppressWarnings("unused")
    int EMERGENCY_ALERT_URGENT = 3;
    @SuppressWarnings("unused")
    int EMERGENCY_ALERT_CUSTOM = 4;
}
