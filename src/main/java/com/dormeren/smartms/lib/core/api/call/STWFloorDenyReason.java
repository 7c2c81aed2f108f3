/*
 * Lint-checked int reasons that a floor request was denied, delivered through onFloorControlDeny.
 * Values run from 1 to 9, with OTHER and UNKNOWN as the last two.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * INTERNAL_SERVER_ERROR (2) is declared and listed in the IntDef, so lint accepts it where the
 * annotation is used.
 */
@IntDef({STWFloorDenyReason.ANOTHER_CLIENT_HAS_PERMISSION, STWFloorDenyReason.INTERNAL_SERVER_ERROR, STWFloorDenyReason.ONLY_ONE_PARTICIPANT,
        STWFloorDenyReason.RETRY_AFTER_TIMER_NOT_EXPIRED, STWFloorDenyReason.RECEIVE_ONLY, STWFloorDenyReason.NO_RESOURCES,
        STWFloorDenyReason.QUEUE_FULL, STWFloorDenyReason.OTHER, STWFloorDenyReason.UNKNOWN})
@Retention(RetentionPolicy.SOURCE)
public @interface STWFloorDenyReason {
    int ANOTHER_CLIENT_HAS_PERMISSION = 1;
    int INTERNAL_SERVER_ERROR = 2;
    // The name matches one in STWFloorRevokeReason, but the number does not: it is 3 here and 1
    // there. NO_RESOURCES is likewise 6 here and 5 there, so a deny reason cannot be reused as a
    // revoke reason.
    int ONLY_ONE_PARTICIPANT = 3;
    int RETRY_AFTER_TIMER_NOT_EXPIRED = 4;
    int RECEIVE_ONLY = 5;
    int NO_RESOURCES = 6;
    int QUEUE_FULL = 7;
    int OTHER = 8;
    int UNKNOWN = 9;
}
