/*
 * Holds lookup tables that turn the ordinals of five VoIP enums into fixed case numbers starting
 * at 1. The static initializer allocates each array to its enum's length and then fills one slot
 * per listed constant, so a switch over the table's value keeps working even if an enum's
 * declaration order changes. Each fill catches NoSuchFieldError, so a constant absent at run time
 * leaves its slot at 0 instead of failing class initialization.
 */
package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.Event;
import com.dormeren.smartms.voip.call.Mbms;
import com.dormeren.smartms.voip.call.Participant;

import session.SessionType;

import sessionsupport.SessionTypeCompanion;

public abstract class CallEventSwitchMap {
    /**
     * Sized at declaration from SessionType.values(), unlike the other four arrays, which the
     * static block allocates.
     */
    public static final int[] $SwitchMap$session$SessionType = new int[SessionType.values().length];
    /**
     * These four finals are assigned exactly once, in the static block, each right before its own
     * slots are filled.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$Call$RejectReason;
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$Participant$State;
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$Event;
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event;

    static {
        // Slots 1 and 2 are written by fixed index rather than by looking up a constant's ordinal,
        // so this table maps positions, not named constants.
        try {
            $SwitchMap$session$SessionType[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Reading the field keeps the enum class initialized.
            SessionTypeCompanion companion = SessionType.Companion;
            $SwitchMap$session$SessionType[2] = 2;
        } catch (NoSuchFieldError e) {}
        // Example: if TIMEOUT had ordinal 0, slot 0 would hold 3, and a switch reading this table
        // for TIMEOUT would take case 3 whatever TIMEOUT's position.
        $SwitchMap$com$dormeren$smartms$voip$Call$RejectReason = new int[Call.RejectReason.values().length];
        try {
            // Each constant is resolved inside its own try, so one missing name skips only that
            // slot and the following assignments still run.
            $SwitchMap$com$dormeren$smartms$voip$Call$RejectReason[Call.RejectReason.BUSY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Call$RejectReason[Call.RejectReason.DECLINE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Call$RejectReason[Call.RejectReason.TIMEOUT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Ten participant states get codes 1 to 10 in the order listed here, which need not match
        // their declaration order.
        $SwitchMap$com$dormeren$smartms$voip$call$Participant$State = new int[Participant.State.values().length];
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Participant$State[Participant.State.ATTENDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Participant$State[Participant.State.INVITED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Participant$State[Participant.State.ATTENDING_ONHOLD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Participant$State[Participant.State.DECLINED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Participant$State[Participant.State.BUSY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Participant$State[Participant.State.HUNGUP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Participant$State[Participant.State.UNANSWERING.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Participant$State[Participant.State.FEATURE_NOT_ALLOWED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Participant$State[Participant.State.RECONNECTING.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            // Any state not listed keeps 0, a value distinct from every assigned code.
            $SwitchMap$com$dormeren$smartms$voip$call$Participant$State[Participant.State.ALL_PARTICIPANT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        // Nine event constants get codes 1 to 9; other Event values keep 0.
        $SwitchMap$com$dormeren$smartms$voip$Event = new int[Event.values().length];
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_PARTICIPANT_LEFT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_PARTICIPANT_JOINED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_PARTICIPANT_REFUSED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_PARTICIPANT_INVITED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_PARTICIPANT_REACHED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_PARTICIPANT_ON_HOLD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_PARTICIPANT_RESUME.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_PARTICIPANT_LIST.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_PARTICIPANT_TRANSFER.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        // Eight MBMS event constants get codes 1 to 8; this table is built last, after the other
        // four.
        $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event = new int[Mbms.Event.values().length];
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event[Mbms.Event.USAGE_INFO_ANNOUNCEMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event[Mbms.Event.LISTENING_STATUS_GENERAL_PURPOSE_LISTENING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event[Mbms.Event.LISTENING_STATUS_GENERAL_PURPOSE_NOT_LISTENING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event[Mbms.Event.LISTENING_STATUS_SESSION_ID_NOT_LISTENING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event[Mbms.Event.MAP_GROUP_TO_BEARER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event[Mbms.Event.LISTENING_STATUS_SESSION_ID_LISTENING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event[Mbms.Event.UNMAP_GROUP_TO_BEARER.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // SHUTDOWN completes the table with code 8; other classes see every slot filled
            // because static initialization finishes before they can read these fields.
            $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event[Mbms.Event.SHUTDOWN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
