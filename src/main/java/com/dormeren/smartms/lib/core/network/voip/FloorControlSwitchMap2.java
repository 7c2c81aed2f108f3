/*
 * Builds three lookup tables that turn a FloorControl Event, State or DenyReason into a fixed case
 * number, indexed by the constant's ordinal. Each table is sized to its enum's values().length and
 * filled once when the class initializes, so code that switches on these numbers is unaffected if
 * constants are reordered. Each assignment sits in its own try: a constant missing at runtime
 * raises NoSuchFieldError, which is swallowed, leaving that slot at 0, a value no case uses, while
 * the rest of the table still fills.
 */
package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.smartms.voip.call.FloorControl;

/**
 * Holds only static tables; being abstract, it cannot be instantiated directly.
 */
public abstract class FloorControlSwitchMap2 {
    /**
     * Event ordinal to case 1 to 10; for example REQUEST gives 1 and
     * EXT_FLOOR_OWNER_USER_ID_UPDATE gives 10.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event;
    /**
     * State ordinal to case 1 to 6, START_STOP at 1 through PENDING_RELEASE at 6.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$State;
    /**
     * DenyReason ordinal to case 1 to 9, with OTHER at 8 and UNKNOWN at 9.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason;

    static {
        // Filled in a local array and assigned to the final field only after every slot has been
        // attempted.
        int[] eventMap = new int[FloorControl.Event.values().length];
        try {
            eventMap[FloorControl.Event.REQUEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            eventMap[FloorControl.Event.REQUEST_TIMEOUT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            eventMap[FloorControl.Event.RELEASE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            eventMap[FloorControl.Event.GRANTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            eventMap[FloorControl.Event.DENY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            eventMap[FloorControl.Event.RELEASE_TIMEOUT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            eventMap[FloorControl.Event.IDLE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            eventMap[FloorControl.Event.TAKEN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            eventMap[FloorControl.Event.REVOKE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            eventMap[FloorControl.Event.EXT_FLOOR_OWNER_USER_ID_UPDATE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        // Any Event constant without a line above keeps 0 and so matches no numbered case.
        $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$Event = eventMap;
        // State table is sized from its own enum, independent of the Event table's length.
        int[] stateMap = new int[FloorControl.State.values().length];
        try {
            stateMap[FloorControl.State.START_STOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stateMap[FloorControl.State.INACTIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stateMap[FloorControl.State.HAS_NO_PERMISSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            stateMap[FloorControl.State.HAS_PERMISSION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            stateMap[FloorControl.State.PENDING_REQUEST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            stateMap[FloorControl.State.PENDING_RELEASE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$State = stateMap;
        // Same pattern for deny reasons; a reason added to the enum without a line here reads 0.
        int[] denyReasonMap = new int[FloorControl.DenyReason.values().length];
        try {
            denyReasonMap[FloorControl.DenyReason.ANOTHER_CLIENT_HAS_PERMISSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            denyReasonMap[FloorControl.DenyReason.INTERNAL_SERVER_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            denyReasonMap[FloorControl.DenyReason.ONLY_ONE_PARTICIPANT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            denyReasonMap[FloorControl.DenyReason.RETRY_AFTER_TIMER_NOT_EXPIRED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            denyReasonMap[FloorControl.DenyReason.RECEIVE_ONLY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            denyReasonMap[FloorControl.DenyReason.NO_RESOURCES.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            denyReasonMap[FloorControl.DenyReason.QUEUE_FULL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            denyReasonMap[FloorControl.DenyReason.OTHER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            denyReasonMap[FloorControl.DenyReason.UNKNOWN.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$call$FloorControl$DenyReason = denyReasonMap;
    }
}
