/*
 * Source-retained IntDef of role codes 0 to 2, so lint flags other ints passed where AdminRole is
 * annotated; UNKNOWN is -1.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({AdminRole.NO_ROLE, AdminRole.ADMIN_INITIATOR, AdminRole.REGULAR_ADMIN})
@Retention(RetentionPolicy.SOURCE)
public @interface AdminRole {

    int UNKNOWN = -1;

    int NO_ROLE = 0;
    int ADMIN_INITIATOR = 1;
    int REGULAR_ADMIN = 2;

}
