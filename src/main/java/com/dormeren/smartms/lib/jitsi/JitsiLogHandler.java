/*
 * Receives Jitsi Meet SDK log calls and re-logs each one as "tag, message" under the fixed tag
 * JitsiMeetManager, mapping priorities 2 and 3 to debug, 4 to info, and 5 and 6 to error.
 */
package com.dormeren.smartms.lib.jitsi;

import com.dormeren.smartms.lib.jitsi.logger.Logger;

import org.jitsi.meet.sdk.log.JitsiMeetBaseLogHandler;

/**
 * Forwards Jitsi Meet SDK logs to the library logger.
 */
public final class JitsiLogHandler extends JitsiMeetBaseLogHandler {

    @Override
    public final void doLog(int priority, String tag, String message) {
        // Priorities: VERBOSE = 2, DEBUG = 3, INFO = 4, WARN = 5, ERROR = 6
        switch (priority) {
            // Any priority outside 2 to 6 matches no case, so that message is dropped without
            // being logged.
            case 2:
            case 3:
                Logger.debug("JitsiMeetManager", tag + ", " + message);
                break;
            case 4:
                Logger.info("JitsiMeetManager", tag + ", " + message);
                break;
            case 5:
            case 6:
                Logger.error("JitsiMeetManager", tag + ", " + message);
                break;
        }
    }

    @Override
    public final String getDefaultTag() {
        return null;
    }

}
