/*
 * Builds one static table from Event ordinal to case numbers 1 to 5 for the five MONP call events.
 * All other events keep 0. Each try skips a constant that is absent at run time and leaves its
 * slot at 0.
 */
package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.smartms.voip.Event;

// Maps event ordinals to the case indexes used by MONP event switches.
public abstract class MonpEventSwitchMap {
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$Event;

    static {
        // Sized to values().length so any Event ordinal indexes safely. Slots that are never set
        // read 0, the value that matches no case.
        int[] events = new int[Event.values().length];
        try {
            events[Event.MONP_CALL_INITIALIZED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.MONP_CALL_STATE_UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.MONP_CALL_STOPPED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.MONP_CALL_PARTICIPANT_ANNOUNCED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            events[Event.MONP_CALL_PARTICIPANT_LOSS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$Event = events;
    }
}
