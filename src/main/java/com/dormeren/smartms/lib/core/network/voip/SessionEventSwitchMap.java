/*
 * Maps SessionType and voip Event constants, by ordinal, to fixed case numbers that dispatch code
 * can switch on. Both tables are filled once at class initialization; each slot is set in its own
 * try, so a constant absent at runtime only leaves its slot at 0 instead of aborting
 * initialization. SessionType gets 1 to 6 and Event gets 1 to 26, so reading the Event table at
 * CALL_STARTED.ordinal() yields 20 whatever that constant's position in the enum.
 */
package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.smartms.voip.Event;
import com.dormeren.smartms.voip.SessionType;

public abstract class SessionEventSwitchMap {
    /**
     * Sized from SessionType.values().length by its field initializer, which runs before the
     * static block because it comes first in the class text, so the block can fill it directly.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$SessionType = new int[SessionType.values().length];
    /**
     * Left blank here and assigned exactly once inside the static block, as a static final field
     * requires.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$Event;

    static {
        try {
            // FREECALL is 1, WALKIETALKIE 2, LIVESTREAM 3, CONFERENCE 4, AMBIENT_LISTENING 5 and
            // PHONE 6; any other SessionType constant reads 0.
            $SwitchMap$com$dormeren$smartms$voip$SessionType[SessionType.FREECALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$SessionType[SessionType.WALKIETALKIE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$SessionType[SessionType.LIVESTREAM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$SessionType[SessionType.CONFERENCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$SessionType[SessionType.AMBIENT_LISTENING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$SessionType[SessionType.PHONE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // Sized from Event.values().length, so every ordinal has a slot even for events not
        // numbered below.
        $SwitchMap$com$dormeren$smartms$voip$Event = new int[Event.values().length];
        try {
            // Numbers fall in contiguous ranges by prefix: REGISTER events take 1 to 5, SESSION
            // events 6 to 16 and CALL events 17 to 26.
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.REGISTER_CONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.REGISTER_DISCONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.REGISTER_RECONNECTING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.REGISTER_REGISTERED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.REGISTER_FAILED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_SUBSCRIBER_INVITATION_OK.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_SUBSCRIBER_INVITATION_NOK.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_UPDATED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_UPDATE_OK.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_UPDATE_NOK.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_TRANSFER_OK.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_TRANSFER_NOK.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // The RENVAVEL pairs are not numbered OK then NOK: the plain OK is 13 but its NOK is
            // 16, with the dispatcher OK and NOK at 14 and 15 in between.
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_RENVAVEL_RESPONSE_OK.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_DISPATCHER_RENVAVEL_RESPONSE_OK.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_DISPATCHER_RENVAVEL_RESPONSE_NOK.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.SESSION_RENVAVEL_RESPONSE_NOK.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            // CALL_CONNECTED at 17 opens the call range, which ends with CALL_STOPPED at 26, the
            // largest value in either table.
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_CONNECTED.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_RECONNECTING.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_INCOMING.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_STARTED.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_RESUMED.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_ON_HOLD.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_FAILED.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_DISCONNECTED.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_CANCELLED.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            // A failure on this last slot is swallowed like the others, so class initialization
            // still completes with every other slot set.
            $SwitchMap$com$dormeren$smartms$voip$Event[Event.CALL_STOPPED.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
    }
}
