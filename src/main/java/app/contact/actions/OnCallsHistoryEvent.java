package app.contact.actions;

import v4.AudioDeviceConfig;

public final class OnCallsHistoryEvent extends AudioDeviceConfig {
    /**
     * Stateless action, shared as a single instance.
     */
    public static final OnCallsHistoryEvent INSTANCE = new OnCallsHistoryEvent();
}
