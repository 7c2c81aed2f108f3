/*
 * Timer task that gives up on the NFC login/logout screen. When it fires, it logs, clears the
 * activity's timer reference and finishes the activity.
 */
package app.callbacks;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.NfcLogInLogOutActivity;

import java.util.TimerTask;

public final class LogoutTimeoutTask extends TimerTask {
    public final NfcLogInLogOutActivity activity;

    public LogoutTimeoutTask(NfcLogInLogOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        STWLoggerHelper.LOGGER.d(Pair.create("NfcLogInLogOutActivity", "run"),
                "APPLICATION|NFC_TAG", "TimerLogoutFailedTask");
        // Clearing the field marks that no timer is pending any more. This runs on the Timer's own
        // thread, not the UI thread.
        activity.timer = null;
        activity.finish();
    }
}
