/*
 * Builds five static lookup tables, one each for Mbms.Event, Call.RejectReason, StoppedReason,
 * DialogError and Event. Each table is indexed by a constant's ordinal and holds a case number
 * counted from 1 in the order listed, while every constant not listed keeps 0. A switch reads
 * table[value.ordinal()] and branches on that number, so the case numbers stay the same even if
 * the enum's constants are reordered. All tables are filled once in the static initializer, before
 * any field can be read.
 */
package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.Event;
import com.dormeren.smartms.voip.call.Mbms;
import com.dormeren.smartms.voip.call.StoppedReason;
import com.dormeren.smartms.voip.ua.DialogError;

// Maps enum ordinals to the case indexes used by call event switches.
public abstract class CallEventSwitchMaps {
    /**
     * Indexed by Mbms.Event ordinal and covers eight events, from USAGE_INFO_ANNOUNCEMENT (1) to
     * SHUTDOWN (8).
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event;
    /**
     * Holds three reject reasons: BUSY 1, DECLINE 2, TIMEOUT 3. Other reasons read 0.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$Call$RejectReason;
    /**
     * Holds six stop reasons numbered 1 to 6, with UNKNOWN last.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$StoppedReason;
    /**
     * Holds fifteen dialog errors numbered 1 to 15. Any error not listed reads 0.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$ua$DialogError;
    /**
     * Only the four call-ending events are set here. These numbers differ from
     * RegisterEventSwitchMap, where CALL_FAILED is 9 rather than 4, so each switch must read its
     * own table.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$Event;

    static {
        // Sized by values().length so every ordinal has a slot. Java zero-fills the array, and 0
        // is a value that no case uses.
        int[] mbmsEvents = new int[Mbms.Event.values().length];
        // Each assignment sits in its own try. If a constant is missing from the enum at run time,
        // the NoSuchFieldError is swallowed, that slot stays 0, and the rest of the table is still
        // filled.
        try {
            mbmsEvents[Mbms.Event.USAGE_INFO_ANNOUNCEMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mbmsEvents[Mbms.Event.LISTENING_STATUS_GENERAL_PURPOSE_LISTENING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mbmsEvents[Mbms.Event.LISTENING_STATUS_GENERAL_PURPOSE_NOT_LISTENING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mbmsEvents[Mbms.Event.LISTENING_STATUS_SESSION_ID_NOT_LISTENING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mbmsEvents[Mbms.Event.MAP_GROUP_TO_BEARER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mbmsEvents[Mbms.Event.LISTENING_STATUS_SESSION_ID_LISTENING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mbmsEvents[Mbms.Event.UNMAP_GROUP_TO_BEARER.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mbmsEvents[Mbms.Event.SHUTDOWN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        // Published only after all of its entries are set.
        $SwitchMap$com$dormeren$smartms$voip$call$Mbms$Event = mbmsEvents;
        int[] rejectReasons = new int[Call.RejectReason.values().length];
        try {
            rejectReasons[Call.RejectReason.BUSY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            rejectReasons[Call.RejectReason.DECLINE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            rejectReasons[Call.RejectReason.TIMEOUT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$Call$RejectReason = rejectReasons;
        int[] stoppedReasons = new int[StoppedReason.values().length];
        try {
            stoppedReasons[StoppedReason.BYE_RECEIVED_NOT_ALLOWED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stoppedReasons[StoppedReason.DISCONNECTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stoppedReasons[StoppedReason.BYE_SENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            stoppedReasons[StoppedReason.BYE_RECEIVED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            stoppedReasons[StoppedReason.BYE_RECEIVED_CALL_REPLACED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            stoppedReasons[StoppedReason.UNKNOWN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$call$StoppedReason = stoppedReasons;
        // Example: if FEATURE_NOT_ALLOWED has ordinal k, dialogErrors[k] becomes 9 and a switch on
        // it takes case 9. An error added without an entry here reads 0 and matches no numbered
        // case.
        int[] dialogErrors = new int[DialogError.values().length];
        try {
            dialogErrors[DialogError.ACCOUNT_NOT_EXIST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.AUTH_BAD_PASSWORD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.UNAUTHORIZED_MSISDN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.SUBSCRIBER_BLOCKED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.SUBSCRIBER_DISABLED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.SUBSCRIBER_UNASSIGNED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.ORGANIZATION_BLOCKED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.ORGANIZATION_EXPIRED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.FEATURE_NOT_ALLOWED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.TOO_MANY_PARTICIPANTS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.UNKNOWN_SESSION_ID.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.INVALID_INVITATION_URL.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.INTERNAL_SERVER_ERROR.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.INTERNAL_ERROR.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            dialogErrors[DialogError.BLOCKED_BY_CALL_BARRING.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$ua$DialogError = dialogErrors;
        int[] events = new int[Event.values().length];
        try {
            events[Event.CALL_DISCONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_CANCELLED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_STOPPED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$Event = events;
    }
}
