/*
 * Floor control states valued 1 to 6, delivered to the floor listeners as either the new or the
 * previous state.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({STWFloorState.START_STOP, STWFloorState.HAS_NO_PERMISSION, STWFloorState.PENDING_REQUEST,
        STWFloorState.HAS_PERMISSION, STWFloorState.PENDING_RELEASE, STWFloorState.INACTIVE})
@Retention(RetentionPolicy.SOURCE)
public @interface STWFloorState {
    // No state is 0, so an uninitialised int field is not a valid floor state.
    int START_STOP = 1;
    int HAS_NO_PERMISSION = 2;
    int PENDING_REQUEST = 3;
    int HAS_PERMISSION = 4;
    int PENDING_RELEASE = 5;
    int INACTIVE = 6;
}
