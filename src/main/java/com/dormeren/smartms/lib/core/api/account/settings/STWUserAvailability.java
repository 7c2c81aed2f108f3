/*
 * Source-retained annotation: lint flags arguments outside -1, 0 and 1, but at runtime the value
 * is a plain int and is not checked.
 */
package com.dormeren.smartms.lib.core.api.account.settings;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Shows the availability of a user (0 = Available, 1 = Busy, -1 = unknown).
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({STWUserAvailability.UNKNOWN,
        STWUserAvailability.AVAILABLE,
        STWUserAvailability.BUSY})
public @interface STWUserAvailability {

    int UNKNOWN = -1;

    int AVAILABLE = 0;

    int BUSY = 1;
}
