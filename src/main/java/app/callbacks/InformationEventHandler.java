/*
 * Receives MainEvents from the app's event bus for the information and help screen and acts on
 * three action codes. While a logout is in progress, every action except 2054 and 2055 is logged
 * and dropped. Action 2054 finishes the activity and removes its task, 2055 restarts the app
 * through ExitActivity, and 2060 starts the video streaming header bar's session when the event
 * carries a non-empty string. Any other action passes the gate but only reaches the log.
 */
package app.callbacks;

import android.util.Pair;

import app.main.AccountServiceManager;
import app.util.StringUtils;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.ExitActivity;
import com.dormeren.smartms.ui.activity.InformationAndHelpActivity;
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;
import app.eventbus.EventObserver;
import events.MainEvent;
import text.StringFormatter;
import app.prefs.PreferenceStoreFactory;

public final class InformationEventHandler extends EventObserver {
    public final InformationAndHelpActivity activity;

    public InformationEventHandler(InformationAndHelpActivity informationAndHelpActivity) {
        // Only the bus's MainEvents are this screen's; the bus carries other event types too.
        super(MainEvent.class);
        this.activity = informationAndHelpActivity;
    }

    @Override
    public final void onEvent(Object obj) {
        // The cast comes before the null check; a null event passes the cast and is then logged
        // and dropped.
        MainEvent mainEvent2 = (MainEvent) obj;
        if (mainEvent2 == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("InformationAndHelpActivity", "onMessageEvent"), "THREAD", "event is null, abort event received");
            return;
        }
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        Pair<String, String> pair = Pair.create("InformationAndHelpActivity", "onMessageEvent");
        StringBuilder builder = new StringBuilder("event received with action = ");
        int asEnum = mainEvent2.action;
        StringFormatter.appendAndLog(builder, asEnum, delegate, pair, "THREAD");
        // Gate example: with logoutInProgress true, action 2060 takes the else branch and is only
        // logged, while 2054 and 2055 still pass so the screen can close or the app restart during
        // a logout.
        if (!AccountServiceManager.INSTANCE.logoutInProgress || asEnum == 2054 || asEnum == 2055) {
            InformationAndHelpActivity informationAndHelpActivity = this.activity;
            if (asEnum != 2054) {
                if (asEnum != 2055) {
                    if (asEnum == 2060) {
                        delegate.d(Pair.create("InformationAndHelpActivity", "onMessageEvent"), "VOIP", "Action : DISPLAY_VIDEO_STREAMING_HEADER_BAR ");
                        Object data = mainEvent2.data;
                        if (data == null) {
                            delegate.w(Pair.create("InformationAndHelpActivity", "onMessageEvent"), "VOIP", " DISPLAY_VIDEO_STREAMING_HEADER_BAR data is null");
                        } else if (StringUtils.isEmpty((String) data)) {
                            delegate.w(Pair.create("InformationAndHelpActivity", "onMessageEvent"), "VOIP", " DISPLAY_VIDEO_STREAMING_HEADER_BAR data is empty");
                        } else {
                            VideoStreamingHeaderBar headerBar = informationAndHelpActivity.videoStreamingHeaderBar;
                            // The header bar can be null on this activity, and then a valid 2060
                            // event does nothing.
                            if (headerBar != null) {
                                headerBar.initSession();
                            }
                        }
                    }
                } else {
                    int exitCode = ExitActivity.exitCode;
                    ExitActivity.restartApp(informationAndHelpActivity, true);
                }
            } else {
                informationAndHelpActivity.finishAndRemoveTask();
            }
        } else {
            delegate.i(Pair.create("InformationAndHelpActivity", "onMessageEvent"), "APPLICATION", "LogoutTask is running : ignore others actions ");
        }
    }
}
