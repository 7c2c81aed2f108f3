/*
 * Lint-checked int reasons that the floor was revoked, valued 1 to 7 and delivered through
 * onFloorControlRevoke.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({STWFloorRevokeReason.ONLY_ONE_PARTICIPANT, STWFloorRevokeReason.MEDIABURST_TOO_LONG,
        STWFloorRevokeReason.NO_PERMISSION, STWFloorRevokeReason.PREEMPTED, STWFloorRevokeReason.NO_RESOURCES,
        STWFloorRevokeReason.OTHER, STWFloorRevokeReason.UNKNOWN})
@Retention(RetentionPolicy.SOURCE)
public @interface STWFloorRevokeReason {
    int ONLY_ONE_PARTICIPANT = 1;
    int MEDIABURST_TOO_LONG = 2;
    int NO_PERMISSION = 3;
    int PREEMPTED = 4;
    int NO_RESOURCES = 5;
    // OTHER (6) and UNKNOWN (7) are separate values; both differ from the values of the same names
    // in STWFloorDenyReason.
    int OTHER = 6;
    int UNKNOWN = 7;
}
