/*
 * Lint-checked call priorities valued 1 to 5.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Priorities for a call
 */
@IntDef({STWCallPriority.NON_URGENT, STWCallPriority.NORMAL, STWCallPriority.URGENT, STWCallPriority.EMERGENCY, STWCallPriority.UNKNOWN})
@Retention(RetentionPolicy.SOURCE)
public @interface STWCallPriority {

    // NON_URGENT to EMERGENCY rise in order, but UNKNOWN is 5, so a plain numeric comparison ranks
    // UNKNOWN above EMERGENCY.
    int NON_URGENT = 1;
    int NORMAL = 2;
    int URGENT = 3;
    int EMERGENCY = 4;
    int UNKNOWN = 5;
}
