/*
 * Lint-checked participant states, passed as the participantState argument of session participant
 * and transfer events.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({STWParticipantState.ALL_PARTICIPANT, STWParticipantState.UNKNOWN, STWParticipantState.CREATED, STWParticipantState.INVITED,
        STWParticipantState.REACHED, STWParticipantState.ATTENDING, STWParticipantState.ATTENDING_ONHOLD,
        STWParticipantState.RECONNECTING, STWParticipantState.HUNGUP, STWParticipantState.DECLINED, STWParticipantState.BUSY,
        STWParticipantState.FEATURE_NOT_ALLOWED, STWParticipantState.CUG_DENIED, STWParticipantState.UNANSWERING})
public @interface STWParticipantState {
    // ALL_PARTICIPANT (20) lies above every other value here, so it does not collide with a single
    // participant state.
    int ALL_PARTICIPANT = 20;
    int UNKNOWN = 1;
    int CREATED = 2;
    int INVITED = 3;
    int REACHED = 4;
    int ATTENDING = 5;
    int ATTENDING_ONHOLD = 6;
    int RECONNECTING = 7;
    int HUNGUP = 8;
    // UNANSWERING is 9, and the next value is DECLINED at 16. The values 10 to 15 are unused, so
    // lint rejects them.
    int UNANSWERING = 9;
    int DECLINED = 16;
    int BUSY = 17;
    int FEATURE_NOT_ALLOWED = 18;
    int CUG_DENIED = 19;
}
