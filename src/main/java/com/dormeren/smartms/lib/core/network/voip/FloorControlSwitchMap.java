/*
 * Turns the ordinals of four floor-control enums (deny reason, revoke reason, state, event) into
 * case numbers starting at 1, built once when the class initializes. Each array is as long as its
 * enum's values(), and every assignment looks up its constant by name and catches
 * NoSuchFieldError, so a constant missing at run time leaves its slot at 0 while the rest are
 * still filled. Switches reading these tables depend on the codes, not on the order the enums
 * declare their constants.
 */
package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.smartms.voip.call.FloorControl;

public abstract class FloorControlSwitchMap {
    /**
     * Only this array is allocated at declaration; it is filled first in the static block.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason = new int[FloorControl.DenyReason.values().length];
    /**
     * The other three finals are each allocated in the static block immediately before their slots
     * are written.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$RevokeReason;
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$State;
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event;

    static {
        try {
            // Example: if ANOTHER_CLIENT_HAS_PERMISSION had ordinal 4, slot 4 would hold 1, so a
            // switch on that reason takes case 1.
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason[FloorControl.DenyReason.ANOTHER_CLIENT_HAS_PERMISSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason[FloorControl.DenyReason.INTERNAL_SERVER_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason[FloorControl.DenyReason.ONLY_ONE_PARTICIPANT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason[FloorControl.DenyReason.RETRY_AFTER_TIMER_NOT_EXPIRED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason[FloorControl.DenyReason.RECEIVE_ONLY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            // Codes follow listing order, not ordinals: NO_RESOURCES gets 6 wherever it sits in
            // the enum.
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason[FloorControl.DenyReason.NO_RESOURCES.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason[FloorControl.DenyReason.QUEUE_FULL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // OTHER and UNKNOWN are distinct constants with separate codes 8 and 9, so a switch
            // can tell them apart.
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason[FloorControl.DenyReason.OTHER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason[FloorControl.DenyReason.UNKNOWN.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        // ONLY_ONE_PARTICIPANT is code 3 for deny but 1 for revoke, and NO_RESOURCES is 6 versus
        // 5, so a code only has meaning within its own table.
        $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$RevokeReason = new int[FloorControl.RevokeReason.values().length];
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$RevokeReason[FloorControl.RevokeReason.ONLY_ONE_PARTICIPANT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$RevokeReason[FloorControl.RevokeReason.MEDIABURST_TOO_LONG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$RevokeReason[FloorControl.RevokeReason.NO_PERMISSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$RevokeReason[FloorControl.RevokeReason.PREEMPTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$RevokeReason[FloorControl.RevokeReason.NO_RESOURCES.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$RevokeReason[FloorControl.RevokeReason.OTHER.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$RevokeReason[FloorControl.RevokeReason.UNKNOWN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Six floor states get codes 1 to 6; a state absent from this list reads as 0.
        $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$State = new int[FloorControl.State.values().length];
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$State[FloorControl.State.START_STOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$State[FloorControl.State.INACTIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$State[FloorControl.State.HAS_NO_PERMISSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$State[FloorControl.State.HAS_PERMISSION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$State[FloorControl.State.PENDING_REQUEST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            // PENDING_RELEASE, code 6, is the last state filled; the event table is allocated only
            // after it.
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$State[FloorControl.State.PENDING_RELEASE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // Ten floor events get codes 1 to 10, in the order written here.
        $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event = new int[FloorControl.Event.values().length];
        try {
            // Each event is set in its own try, so if REQUEST were missing, the slots for the
            // other nine would still be written.
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event[FloorControl.Event.REQUEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event[FloorControl.Event.REQUEST_TIMEOUT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event[FloorControl.Event.RELEASE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event[FloorControl.Event.GRANTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event[FloorControl.Event.DENY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event[FloorControl.Event.RELEASE_TIMEOUT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event[FloorControl.Event.IDLE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event[FloorControl.Event.TAKEN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event[FloorControl.Event.REVOKE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            // EXT_FLOOR_OWNER_USER_ID_UPDATE takes code 10, the largest value in any of these four
            // tables.
            $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event[FloorControl.Event.EXT_FLOOR_OWNER_USER_ID_UPDATE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
