package org.jitsi.meet.sdk.log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Jitsi Meet SDK's JitsiMeetLogger (org.jitsi.react:jitsi-meet-sdk, which no
 * registry serves here): the set of handlers the SDK's log lines go to.
 */
public class JitsiMeetLogger {
    private static final CopyOnWriteArrayList<JitsiMeetBaseLogHandler> handlers = new CopyOnWriteArrayList<>();

    public static void addHandler(JitsiMeetBaseLogHandler handler) {
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    public static void removeHandler(JitsiMeetBaseLogHandler handler) {
        handlers.remove(handler);
    }
}
