/*
 * Two lint-checked refusal reasons, BUSY as 1 and DECLINE as 2, passed to onParticipantRefused.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({STWCallRefuseReason.BUSY, STWCallRefuseReason.DECLINE})
@Retention(RetentionPolicy.SOURCE)
public @interface STWCallRefuseReason {
    int BUSY = 1;
    int DECLINE = 2;
}
