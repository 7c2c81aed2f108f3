package org.jitsi.meet.sdk.log;

/**
 * Stand-in for the Jitsi Meet SDK's JitsiMeetBaseLogHandler (org.jitsi.react:jitsi-meet-sdk,
 * which no registry serves here): a sink for the SDK's log lines (priority as android.util.Log).
 */
public abstract class JitsiMeetBaseLogHandler {
    protected abstract void doLog(int priority, String tag, String message);

    protected abstract String getDefaultTag();
}
