/*
 * Lint-checked channel division modes valued 1 to 5, used as a plain enumeration.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({STWChannelDivision.OFF, STWChannelDivision.ALWAYS_DIVISION_RIGHT, STWChannelDivision.ALWAYS_DIVISION_LEFT,
        STWChannelDivision.PARTIALLY_DIVISION_RIGHT, STWChannelDivision.PARTIALLY_DIVISION_LEFT})
public @interface STWChannelDivision {
    // These are consecutive numbers, not single bits. ALWAYS_DIVISION_LEFT (3) equals OFF |
    // ALWAYS_DIVISION_RIGHT, and 5 equals 1 | 4, so compare with == rather than by masking.
    int OFF = 1; // 000000001
    int ALWAYS_DIVISION_RIGHT = 2; //000000010
    int ALWAYS_DIVISION_LEFT = 3; // 000000011
    int PARTIALLY_DIVISION_RIGHT = 4; // 000000100
    int PARTIALLY_DIVISION_LEFT = 5;  // 000000101
}
