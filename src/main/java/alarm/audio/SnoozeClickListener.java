/*
 * Handles the two buttons of the snooze dialog built by ValviRoSnoozeController. Index 0 returns
 * to work; any other index snoozes again for the controller's snoozeMinutes. Both branches clear
 * is_snooze_notified, so handleSnoozePopup shows nothing until valviRoSnooze sets it again. Both
 * also post an event and clear the controller's dialog reference.
 */
package alarm.audio;

import android.content.DialogInterface;
import android.util.Pair;

import app.channel.ValviRoSettings2;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import app.eventbus.MessageEventBusService;
import preferences.PreferenceHelper;
import events.MainEvent;

public final class SnoozeClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final ValviRoSnoozeController controller;
    public final STWValviRoManager.SnoozeCallback callback;

    public SnoozeClickListener(ValviRoSnoozeController controller, STWValviRoManager.SnoozeCallback callback, int which) {
        this.which = which;
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        STWValviRoManager.SnoozeCallback callback = this.callback;
        ValviRoSnoozeController controller = this.controller;
        // The branch is picked by the index fixed at construction, not by the which argument the
        // dialog passes in. The controller builds one listener with 0 and one with 1.
        int index = this.which;
        switch (index) {
            case 0: {
                STWLoggerHelper.LOGGER.i(Pair.create("ValviRoSettingController", "showSnoozeAlertDialog"), "LONE_WORKER", "Lone worker back to work clicked");
                // Re-enables the lone worker setting before the callback is told the user is back
                // to work.
                ValviRoSettings2.setEnabled(true);
                if (null != callback) callback.onBackToWork(MainApplication.getContext());
                PreferenceHelper
                        .getInstance(MainApplication.getContext())
                        .putBoolean("is_snooze_notified", false);
                MessageEventBusService.getDefault().post(new MainEvent(2006, null));
                controller.dialog = null;
                break;
            }
            default: {
                STWLoggerHelper.LOGGER.i(Pair.create(
                        "ValviRoSettingController",
                        "showSnoozeAlertDialog"),
                        "LONE_WORKER",
                        "Snooze Lone worker for : " + controller.snoozeMinutes + " minutes");
                if (null != callback)
                    callback.onReSnooze(MainApplication.getContext(), controller.snoozeMinutes);
                // Storing the minutes under this key lets the next handleSnoozePopup preselect the
                // same duration, because it reads this key into snoozeMinutes.
                PreferenceHelper.getInstance(MainApplication.getContext())
                        .putInt("lone_worker_snooze_inactivity_duration", controller.snoozeMinutes);
                PreferenceHelper.getInstance(MainApplication.getContext())
                        .putBoolean("is_snooze_notified", false);
                MessageEventBusService.getDefault().post(new MainEvent(2005, null));
                // Clearing the reference lets handleSnoozePopup show a new dialog later; a
                // non-null showing dialog makes it return early.
                controller.dialog = null;
            }
        }
    }
}
