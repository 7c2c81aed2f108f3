/*
 * Builds one table from Event ordinal to case number: 1 to 4 for the four register events and 5 to
 * 12 for eight call events. Unlisted events read 0, and each try skips a constant that is absent
 * at run time so the rest is still filled.
 */
package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.smartms.voip.Event;

// Maps event ordinals to the case indexes used by register and call event switches.
public abstract class RegisterEventSwitchMap {
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$Event;

    static {
        // Numbers here differ from CallEventSwitchMaps for the events they share: CALL_FAILED is 9
        // here and 4 there, and CALL_DISCONNECTED is 10 here and 1 there.
        int[] events = new int[Event.values().length];
        try {
            events[Event.REGISTER_DISCONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.REGISTER_RECONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.REGISTER_REGISTERED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.REGISTER_FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_CONNECTED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_RECONNECTING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_INCOMING.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_STARTED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_FAILED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_DISCONNECTED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_CANCELLED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.CALL_STOPPED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        // Published only after all twelve entries are set.
        $SwitchMap$com$dormeren$smartms$voip$Event = events;
    }
}
