/*
 * Enum pairing each Participant.State with a numeric code and converting in both directions.
 * fromState scans the constants for a matching state, and toParticipantState switches on a
 * received code. Codes run 1 to 9 and then 16 to 20, leaving 10 to 15 unused. Any unmatched state
 * or code falls back to UNKNOWN, whose code is 1.
 */
package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.smartms.voip.call.Participant;

public enum ParticipantStateCode {
    UNKNOWN(1, Participant.State.UNKNOWN),
    CREATED(2, Participant.State.CREATED),
    INVITED(3, Participant.State.INVITED),
    REACHED(4, Participant.State.REACHED),
    ATTENDING(5, Participant.State.ATTENDING),
    ATTENDING_ONHOLD(6, Participant.State.ATTENDING_ONHOLD),
    RECONNECTING(7, Participant.State.RECONNECTING),
    HUNGUP(8, Participant.State.HUNGUP),
    UNANSWERING(9, Participant.State.UNANSWERING),
    DECLINED(16, Participant.State.DECLINED),
    BUSY(17, Participant.State.BUSY),
    FEATURE_NOT_ALLOWED(18, Participant.State.FEATURE_NOT_ALLOWED),
    CUG_DENIED(19, Participant.State.CUG_DENIED),
    ALL_PARTICIPANT(20, Participant.State.ALL_PARTICIPANT);
    /**
     * Numeric value that toParticipantState accepts for this constant.
     */
    public final  int code;

    @Override
    public final String toString() {
        // Returns the wrapped state's text, not the enum constant's name.
        return state.toString();
    }

    public final Participant.State state;

    ParticipantStateCode(int code, Participant.State state) {
        this.code = code;
        this.state = state;
    }

    /**
     * Linear search over values() that returns the first constant whose state is identical. A null
     * or unlisted state matches nothing and yields UNKNOWN.
     */
    public static ParticipantStateCode fromState(Participant.State state) {
        for (ParticipantStateCode codeFromState : ParticipantStateCode.values()) {
            if (codeFromState.state == state) {
                return codeFromState;
            }
        }
        return UNKNOWN;
    }

    /**
     * Starts from UNKNOWN's state and overwrites it only for a recognized code. For example, 17
     * gives BUSY's state, while 12 or a negative value hits default and returns UNKNOWN's state.
     */
    public static Participant.State toParticipantState(int received_code) {
        Participant.State state = UNKNOWN.state;

        switch (received_code) {
            // Code 1 keeps the UNKNOWN default that was already set.
            case 1:
                break;
            case 2:
                state = CREATED.state;
                break;
            case 3:
                state = INVITED.state;
                break;
            case 4:
                state = REACHED.state;
                break;
            case 5:
                state = ATTENDING.state;
                break;
            case 6:
                state = ATTENDING_ONHOLD.state;
                break;
            case 7:
                state = RECONNECTING.state;
                break;
            case 8:
                state = HUNGUP.state;
                break;
            case 9:
                state = UNANSWERING.state;
                break;
            // The jump from 9 to 16 matches the constants' codes; codes 10 to 15 land in default.
            case 16:
                state = DECLINED.state;
                break;
            case 17:
                state = BUSY.state;
                break;
            case 18:
                state = FEATURE_NOT_ALLOWED.state;
                break;
            case 19:
                state = CUG_DENIED.state;
                break;
            case 20:
                state = ALL_PARTICIPANT.state;
                break;
            default:
                break;

        }
        return state;
    }
}
