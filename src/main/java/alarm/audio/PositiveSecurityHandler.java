/*
 * Reacts to the manager's positive-security events. When the connection comes back or the alert
 * stops, it posts event 2000, cancels the no-connection notification and stops the alert sound.
 * When the connection is lost, it either opens the no-connection activity or posts a notification,
 * depending on app and screen state. It then starts the alert sound if needed.
 */
package alarm.audio;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import app.notification5.NoConnectionNotification;
import app.util.CommonUtil;
import com.dormeren.smartms.lib.core.api.SmartMsSDK;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.ui.activity.AlertNoConnectionActivity;
import text.StringFormatter;
import app.eventbus.MessageEventBusService;

import java.util.Date;
import events.MainEvent;

public final class PositiveSecurityHandler implements STWValviRoManager.PositiveSecurityCallback {
    public final Context context;

    public PositiveSecurityHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onPositiveSecurityConnectionBack() {
        MessageEventBusService.getDefault().post(new MainEvent(2000, null));
        NoConnectionNotification.cancelNoConnectionNotification(context);
        PositiveSecurityAudioUtil.getInstance().stopSound(context, 0, true);
        // Dropping the static instance after stopSound means the next getInstance call builds a
        // fresh audio holder. The order matters because stopSound must still run on the old
        // instance.
        PositiveSecurityAudioUtil.instance = null;
    }

    @Override
    public final void onPositiveSecurityAlertStopped() {
        MessageEventBusService.getDefault().post(new MainEvent(2000, null));
        NoConnectionNotification.cancelNoConnectionNotification(context);
        PositiveSecurityAudioUtil.getInstance().stopSound(context, 0, true);
        PositiveSecurityAudioUtil.instance = null;
    }

    @Override
    public final void onPositiveSecurityConnectionLost(Date startDate) {
        boolean isForeGroundApp = CommonUtil.isApplicationInForeground(context);
        boolean isScreenLocked = CommonUtil.isDeviceLocked(context);
        boolean isApplicationOnFront = SmartMsSDK.getInstance().isApplicationActive();

        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "initValviRo"),
                "onPositiveSecurityConnectionLost",
                StringFormatter.concat("isOnFrontApp : ", isForeGroundApp, " -isScreenLocked : ", isScreenLocked)
        );

        // The activity opens only when the SDK reports the app as active and either the API level
        // is below 29 or the app is in the foreground with the screen unlocked. For example, on
        // API 30 with a locked screen the notification branch runs instead.
        if ((isApplicationOnFront && Build.VERSION.SDK_INT < 29)
                || (isApplicationOnFront && isForeGroundApp && !isScreenLocked)) {
            STWLoggerHelper.LOGGER.i(Pair.create("ValviRoHelper", "initValviRo"),
                    "onPositiveSecurityConnectionLost",
                    "open AlertNoConnectionActivity");
            Intent intent = new Intent(context, AlertNoConnectionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // The date shown in the notification comes from the manager's last connection-lost
            // time.
            Date pausedTime = STWValviRoManager.getInstance().getLastConnectionLostTime();
            NoConnectionNotification notification = new NoConnectionNotification(context);
            // The date is copied only when a connection-lost time is known;
            // otherwise it stays null.
            notification.date = pausedTime != null ? (Date) pausedTime.clone() : null;
            notification.showNotification();
        }
        PositiveSecurityAudioUtil audioUtil = PositiveSecurityAudioUtil.getInstance();
        // Requiring mediaPlayer to be null means repeated connection-lost events do not start a
        // second player on top of a sound already playing.
        if (SmartMsSDK.getInstance().isApplicationActive() && audioUtil.mediaPlayer == null) {
            audioUtil.playSound(2131951632, context);
        }
    }
}
