/*
 * Implements the manager's lone worker callbacks. Feature changes update preferences, dialogs and
 * notifications, and always end by posting event 2081. Service start and schedule requests become
 * intents for ValviRoService. Snooze requests show either a notification or a dialog. The
 * preference keys lone_worker_setting_enabled, lone_worker_profile_first_activation and
 * is_snooze_notified carry state between these calls and the snooze classes.
 */
package alarm.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;


import app.channel.ValviRoSettings2;
import app.config7.AppConfig;
import app.dispatch7.SnoozePopupTask;
import app.notification3.NotificationChannels;
import app.notification5.ValviRoChangedNotification;
import app.notification5.ValviRoSnoozeNotification;
import app.notification5.DradaVoDetectedNotification;
import app.notification5.NoConnectionNotification;
import app.util.CommonUtil;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.service.valviro.ValviRoService;
import app.eventbus.MessageEventBusService;
import preferences.PreferenceHelper;
import events.MainEvent;

public final class ValviRoCallbackImpl implements STWValviRoManager.ValviRoCallback {
    public final Context context;

    public ValviRoCallbackImpl(Context context) {
        this.context = context;
    }

    @Override
    public final void onValviRoFeatureChanged(boolean enabled) {
        boolean isPositiveSecurityAllowed = STWValviRoManager.getInstance().isPositiveSecurityAllowed();
        boolean isDradaVoOn = STWValviRoManager.getInstance().isDradaVoEnabled(MainApplication.getContext());
        boolean isValviRoDeviceCalibrated = STWValviRoManager.getInstance().isDeviceCalibrated();
        boolean isDradaVoDetectionAllowed = STWValviRoManager.getInstance().isDradaVoDetectionAllowed();
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "onValviRoFeatureChanged"),
                "SETTINGS|SETTINGS_USER",
                "isPositiveSecurityAllowed = " + isPositiveSecurityAllowed + ", isDradaVoEnabled = " + isDradaVoOn
                        + ", isValviRoDeviceCalibrated = " + isValviRoDeviceCalibrated + ", isDradaVoAllowed = " + isDradaVoDetectionAllowed
        );

        // With neither DradaVo nor positive security on, both keys are removed. A later activation
        // then goes through the first-activation path again.
        if (!isDradaVoOn && !isPositiveSecurityAllowed) {
            if (PreferenceHelper.getInstance(MainApplication.getContext()).contains("lone_worker_setting_enabled"))
                PreferenceHelper.getInstance(MainApplication.getContext()).remove("lone_worker_setting_enabled");
            if (PreferenceHelper.getInstance(MainApplication.getContext()).contains("lone_worker_profile_first_activation"))
                PreferenceHelper.getInstance(MainApplication.getContext()).remove("lone_worker_profile_first_activation");
        }

        // The first-activation path runs only when the setting key is absent, the feature is
        // enabled, DradaVo is on and the first-activation flag is unset. An uncalibrated device
        // gets a prompt; a calibrated one has the setting enabled directly, without setting the
        // flag.
        if (!PreferenceHelper.getInstance(MainApplication.getContext()).contains("lone_worker_setting_enabled") && enabled && isDradaVoOn) {
            if (!PreferenceHelper.getInstance(MainApplication.getContext()).contains("lone_worker_profile_first_activation")) {
                if (!isValviRoDeviceCalibrated) {
                    Context context = MainApplication.getContext();
                    String text = this.context.getString(2132017965);
                    // In the foreground a start dialog with its own message is shown; otherwise a
                    // ValviRoChangedNotification carries the text loaded above.
                    if (CommonUtil.isApplicationInForeground(context)) {
                        ValviRoHelper.showStartValviRoDialog(context,
                                context.getString(2132017554), null);
                    } else if (!CommonUtil.isApplicationInForeground(context)) {
                        new ValviRoChangedNotification(context, text).showNotification();
                    }
                    // Marking first activation stops this prompt from repeating on later feature
                    // changes.
                    PreferenceHelper.getInstance(MainApplication.getContext()).putBoolean("lone_worker_profile_first_activation", true);
                } else {
                    ValviRoSettings2.setEnabled(true);
                }
            }
        }

        // Disabling deletes the DradaVo notification channel and cancels both outstanding alert
        // notifications before deciding what to tell the user.
        if (!enabled) {
            NotificationChannels.deleteChannel(context, "MAN_DOWN_NOTIFICATION_CHANNEL_ID");
            NoConnectionNotification.cancelNoConnectionNotification(context);
            DradaVoDetectedNotification.cancelDradaVoNotification(context);

            if (!STWValviRoManager.getInstance().isValviRoAllowed()) {

                final Context context = MainApplication.getContext();
                String text = this.context.getString(2132017963);
                if (!CommonUtil.isApplicationInForeground(context))
                    new ValviRoChangedNotification(context, text).showNotification();

                // Resets the phone-locked preference to AppConfig.enableEmoji, the same default
                // startValviRoIfEnabled reads when the key is missing.
                PreferenceHelper.getInstance(this.context).putBoolean("setting_lone_worker_phone_locked", AppConfig.enableEmoji);
            } else if (!PreferenceHelper.getInstance(MainApplication.getContext()).contains("lone_worker_profile_first_activation")) {
                if (isDradaVoDetectionAllowed || isPositiveSecurityAllowed) {
                    String text = this.context.getString(2132017965);
                    if (!CommonUtil.isApplicationInForeground(this.context))
                        new ValviRoChangedNotification(this.context, text).showNotification();
                    PreferenceHelper.getInstance(MainApplication.getContext()).putBoolean("lone_worker_profile_first_activation", true);
                }
            }
        }

        // Event 2081 is the same one ValviRoStartHandler posts on a successful start.
        MessageEventBusService.getDefault().post(new MainEvent(2081, null));
    }

    @Override
    public final void onValviRoServiceStarted() {
        Intent intent = new Intent(context, ValviRoService.class);
        intent.setAction(ValviRoService.ACTION_START);
        CommonUtil.startForegroundOrNormalService(context, intent);
    }

    @Override
    public final void onValviRoServiceScheduled(String date) {
        Intent intent = new Intent(context, ValviRoService.class);
        intent.setAction(ValviRoService.ACTION_SCHEDULE);
        // Start and schedule use the same service and differ only in action; the schedule date
        // string travels as the extra_schedule_date extra.
        intent.putExtra("extra_schedule_date", date);
        CommonUtil.startForegroundOrNormalService(context, intent);
    }

    @Override
    public final void valviRoSnooze(STWValviRoManager.SnoozeCallback callback) {
        ValviRoSnoozeController controller = ValviRoSnoozeController.getInstance();
        // The flag is set before either branch because handleSnoozePopup shows its dialog only
        // while is_snooze_notified is true, including after a background notification.
        PreferenceHelper.getInstance(MainApplication.getContext()).putBoolean("is_snooze_notified", true);
        if (!CommonUtil.isApplicationInForeground(MainApplication.getContext())) {
            STWLoggerHelper.LOGGER.i(Pair.create("ValviRoSettingController", "showSnoozeAlertDialog"), "LONE_WORKER",
                    "Application not in front, ignore snooze dialog and show the notification ");
            new ValviRoSnoozeNotification(MainApplication.getContext()).showNotification();
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("ValviRoSettingController", "showSnoozeAlertDialog"), "LONE_WORKER",
                    "Application in front, show  snooze dialog  ");
            // The popup task is posted to the main looper because Android dialogs must be created
            // on the main thread.
            new Handler(Looper.getMainLooper()).post(new SnoozePopupTask(controller, callback));
        }
    }
}
