/*
 * Wraps the video-conference manager behind a config flag read through LogHelper.readBoolean. When
 * the flag is false, both methods log a warning and stop, and the check reports no ongoing
 * conference.
 */
package app.util;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import com.dormeren.smartms.lib.jitsi.JitsiMeetManager;

import logging.LogHelper;

public abstract class JitsiConferenceUtil {

    public static boolean isConferenceOngoing() {

        if (!LogHelper.readBoolean(2131034182)) {
            LOGGER.w(create("JitsiRepoImpl", "existOngoingConferenceCall"), "VIDEO_CONFERENCING",
                    "Jitsi Meeting config is disabled !");
            return false;
        }

        return JitsiMeetManager.getInstance().existOngoingConferenceCall();
    }

    public static void registerConferenceListener(VideoConfEventListener listener) {

        if (!LogHelper.readBoolean(2131034182)) {
            LOGGER.w(create("JitsiRepoImpl", "registerForVideoConfEvents"), "VIDEO_CONFERENCING",
                    "Jitsi Meeting config is disabled !");
            return;
        }

        boolean existOngoingVideoConf = JitsiMeetManager.getInstance().existOngoingConferenceCall();
        // logs the label together with the flag
        LogHelper.logValue("existOngoingVideoConf = ", existOngoingVideoConf, LOGGER,
                create("JitsiRepoImpl", "registerForCellularCallEvents"), "VIDEO_CONFERENCING");
        // The listener is registered only while a conference is already running. With none
        // ongoing, the call logs the flag and returns, and the listener passed in is not kept.
        if (existOngoingVideoConf)
            JitsiMeetManager.getInstance().registerForVideoConfEvents(listener);
    }
}
