/*
 * Lint-checked int values describing how a call ended. SOURCE retention drops the annotation after
 * compiling, so these travel as plain ints.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({EndCallStatus.DEFAULT_END_CALL_STATUS, EndCallStatus.OUTGOING_CALL_UNAUTHORIZED_DU_TO_NO_NETWORK, EndCallStatus.END_CALL_STATUS_SUCCESS, EndCallStatus.UNKNOWN_SUBSCRIBER, EndCallStatus.UNANSWERING,
        EndCallStatus.DECLINED, EndCallStatus.BUSY, EndCallStatus.INTERNAL_ERROR, EndCallStatus.FEATURE_NOT_ALLOWED, EndCallStatus.CUG_DENIED, EndCallStatus.NO_NETWORK,
        EndCallStatus.TOO_MANY_PARTICIPANTS, EndCallStatus.UNKNOWN_SESSION_ID, EndCallStatus.BLOCKED_BY_CALL_BARRING, EndCallStatus.INVALID_INVITATION_URL})
public @interface EndCallStatus {
    // The two negative values sit below every other code. END_CALL_STATUS_SUCCESS is 9, in the
    // middle of the failure codes 1 to 13, so a check like status > 0 does not tell success from
    // failure.
    int OUTGOING_CALL_UNAUTHORIZED_DU_TO_NO_NETWORK = -2;
    int DEFAULT_END_CALL_STATUS = -1;
    int END_CALL_STATUS_SUCCESS = 9;
    int UNKNOWN_SUBSCRIBER = 1;
    int UNANSWERING = 2;
    int DECLINED = 3;
    int BUSY = 4;
    int INTERNAL_ERROR = 5;
    int FEATURE_NOT_ALLOWED = 6;
    int CUG_DENIED = 7;
    int NO_NETWORK = 8;
    int TOO_MANY_PARTICIPANTS = 10;
    int UNKNOWN_SESSION_ID = 11;
    int BLOCKED_BY_CALL_BARRING = 12;
    int INVALID_INVITATION_URL = 13;
}
