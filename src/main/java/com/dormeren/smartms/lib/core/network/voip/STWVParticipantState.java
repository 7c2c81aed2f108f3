/*
 * Pairs each call-layer participant state with an integer key and converts in both directions.
 * fromParticipantState walks the constants in declaration order and returns the one whose paired
 * state matches, falling back to UNKNOWN. toParticipantState turns an integer key back into a
 * call-layer state through its own switch, not through the constants. The keys are not contiguous:
 * they run from 1 to 9, then from 16 to 20. toString delegates to the paired call-layer state.
 */
package com.dormeren.smartms.lib.core.network.voip;

import androidx.annotation.NonNull;

import com.dormeren.smartms.voip.call.Participant;

import java.security.InvalidParameterException;

public enum STWVParticipantState {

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
     * This is the integer returned by getKey; the switch in toParticipantState repeats these same
     * numbers, so adding or renumbering a constant means changing both places.
     */
    private int key;
    private Participant.State value;

    @NonNull
    public static STWVParticipantState fromParticipantState(@NonNull Participant.State participantState) throws InvalidParameterException {
        // Identity comparison is enough because both sides are enum constants; each call-layer
        // state appears once in the table, so the first match is the only match.
        for (STWVParticipantState stwParticipantStateType : values())
            if (stwParticipantStateType.value == participantState)
                return stwParticipantStateType;

        return UNKNOWN;
    }

    @NonNull
    public static Participant.State toParticipantState(int key) {
        // This default covers key 1 and every unlisted key, so toParticipantState(12) or
        // toParticipantState(0) returns UNKNOWN.
        Participant.State state = Participant.State.UNKNOWN;

        switch (key) {
            case 1:
                break;
            case 2:
                state = Participant.State.CREATED;
                break;
            case 3:
                state = Participant.State.INVITED;
                break;
            case 4:
                state = Participant.State.REACHED;
                break;
            case 5:
                state = Participant.State.ATTENDING;
                break;
            case 6:
                state = Participant.State.ATTENDING_ONHOLD;
                break;
            case 7:
                state = Participant.State.RECONNECTING;
                break;
            case 8:
                state = Participant.State.HUNGUP;
                break;
            case 9:
                state = Participant.State.UNANSWERING;
                break;
            case 16:
                state = Participant.State.DECLINED;
                break;
            case 17:
                state = Participant.State.BUSY;
                break;
            case 18:
                state = Participant.State.FEATURE_NOT_ALLOWED;
                break;
            case 19:
                state = Participant.State.CUG_DENIED;
                break;
            case 20:
                state = Participant.State.ALL_PARTICIPANT;
                break;
        }

        return state;
    }

    STWVParticipantState(int key, Participant.State value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
