/*
 * Receives main events from the app's event bus for the NFC login/logout screen. A null event is
 * logged as a warning and dropped. Otherwise the action code is logged, and for action 2055 only,
 * the app is restarted through ExitActivity. Every other action is logged and ignored.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NfcLogInLogOutActivity;
import app.prefs.PreferenceStoreFactory;
import com.dormeren.smartms.ui.activity.ExitActivity;
import app.eventbus.EventObserver;
import events.MainEvent;
import text.StringFormatter;

public final class NfcMainEventHandler extends EventObserver {
    public final NfcLogInLogOutActivity activity;

    public NfcMainEventHandler(NfcLogInLogOutActivity activity) {
        // Only the bus's MainEvents are this screen's; the bus carries other event types too.
        super(MainEvent.class);
        this.activity = activity;
    }

    @Override
    public final void onEvent(Object o) {
        // The cast runs before the null check. A null passes the cast, while an object that is not
        // a MainEvent would throw here.
        MainEvent event = (MainEvent) o;
        if (event == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("NfcLogInLogOutActivity", "onMainEventReceived"),
                    "MESSAGE", "event is null, abort event received");
        } else {
            int action = event.action;
            StringFormatter.appendAndLog(new StringBuilder("event received with action = "), action,
                    STWLoggerHelper.LOGGER, Pair.create("NfcLogInLogOutActivity", "onMainEventReceived"), "MESSAGE");
            // Supporting a new action means adding a case here. Unknown actions reach default and
            // do nothing beyond the log line above.
            switch (action) {
                case 2055:
                    STWLoggerHelper.LOGGER.i(Pair.create("NfcLogInLogOutActivity", "executeHardwareAction"),
                            "APPLICATION|NFC_TAG", "Restart LoginActivity");
                    ExitActivity.restartApp(activity, true);
                    break;
                default:
                    break;
            }
        }
    }
}
