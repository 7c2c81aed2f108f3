/*
 * An Android service that keeps a single ongoing notification posted and rewrites its title and
 * subtext in response to action strings delivered through start intents. Each onStartCommand
 * builds a fresh NotificationConfig from string resources and picks a title and subtext for the
 * action. It hands them to showNotification, which creates the channel if needed, builds the
 * notification and passes it to UiHelpers.startForegroundCompat with the number 2. onCreate shows
 * the default notification immediately. onDestroy cancels number 2 and, when STWValviRoManager
 * reports the feature allowed, deletes the channel. Binding is not supported.
 */
package com.dormeren.smartms.service.valviro;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.category.RoomCoroutineHelper;
import app.util.ForegroundServiceType;
import app.util.NotificationChannelUtil;
import app.util.StringUtils;
import app.util.UiHelpers;


import logging.LogHelper;

import notificationconfig.NotificationConfig;


import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import channels.NotificationChannelFactory;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.ui.activity.MainActivity;


import java.util.regex.Pattern;

public class ValviRoService extends Service {
    /**
     * This tag is passed with every log call in onCreate and onStartCommand.
     */
    private static final String LONE_WORKER_AND_MAN_DOWN_TAG = "LONE_WORKER|MAN_DOWN";

    /**
     * Action names are prefixed with the application package name, so MainApplication's context
     * must already be available when this class is first initialized. onStartCommand matches these
     * with equals, so senders must use the constants themselves.
     */
    public static final String ACTION_START = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.start";

    public static final String ACTION_STOP = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.stop";

    public static final String ACTION_SCHEDULE = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.schedule";

    public static final String ACTION_UPDATE = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.update";

    public static final String ACTION_CANCEL_DRADAVO_ALARM = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.cancel_dradavo_alarm";

    public static final String ACTION_CALIBRATION_STARTED = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.calibration_started";

    public static final String ACTION_MAN_DOWN_DETECTED = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.dradaVo_detected";

    public static final String ACTION_PRE_CALIBRATION_STARTED = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.preCalibration_started";

    public static final String ACTION_PRE_CALIBRATION_FINISHED = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.preCalibration_finished";

    public static final String ACTION_CALIBRATION_FINISHED = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.calibration_finished";

    public static final String ACTION_CALIBRATION_FAILED = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.calibration_failed";

    public static final String ACTION_MAN_DOWN_PAUSED = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.dradaVo_paused";

    public static final String ACTION_MAN_DOWN_RESUMED = MainApplication.getContext()
            .getPackageName() + ".ValviRoService.dradaVo_resumed";

    /**
     * Android instantiates services through a public no-argument constructor.
     */
    public ValviRoService() {
    }

    /**
     * Returns without effect for a null intent or one without extras. Each getter supplies the
     * default used when its key is missing, for example 50 for extra_angular_sensibility and true
     * for extra_need_start_calibration.
     */
    public static void readIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            // The values are read but not applied anywhere.
            extras.getInt("extra_angular_sensibility", 50);
            extras.getInt("extra_calibration_start_time", 10);
            extras.getInt("extra_detection_timeout", 10);
            extras.getInt("extra_vertical_detection_timeout", 5);
            extras.getInt("extra_pre_alarm_timeout", 5);
            extras.getBoolean("extra_man_down_feature_enabled", false);
            extras.getBoolean("extra_positive_security_feature_enabled", false);
            extras.getBoolean("extra_need_start_calibration", true);
        }
    }

    /**
     * This is called for every state change with a freshly built config. Each call posts a rebuilt
     * notification under the same number 2 and channel id.
     */
    public final void showNotification(String title, String subText) {
        final NotificationConfig valviRoConfig = createNotificationConfig();
        // Channels only exist where supportsNotificationChannels is true. Elsewhere,
        // NotificationCompat simply carries the channel id along.
        if (NotificationChannelUtil.supportsNotificationChannels()) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(
                    (String) valviRoConfig.channelId);
            // The channel is created only once. On later calls getNotificationChannel returns the
            // existing channel, so the name and group set here are not re-applied.
            if (channel == null) {
                channel = NotificationChannelFactory.createChannel(valviRoConfig.channelName,
                        (String) valviRoConfig.channelId);
                channel.setGroup((String) valviRoConfig.groupId);
                Pattern pattern = StringUtils.PATTERN;
                notificationManager.createNotificationChannel(channel);
            }
        }

        // The builder must use the same channel id that was looked up or created above.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                (String) valviRoConfig.channelId);
        builder.setSmallIcon(valviRoConfig.iconId);
        builder.setContentTitle(title);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setContentIntent(valviRoConfig.contentIntent);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        // The timestamp is set but hidden by setShowWhen(false).
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(false);

        // Ongoing and not auto-cancelled, so tapping does not remove the notification. If it is
        // dismissed anyway, the delete intent targets
        // ValviRoServiceNotificationDismissedBroadcast.
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setGroup("group_not_clear");
        builder.setDeleteIntent(RoomCoroutineHelper.createBroadcastPendingIntent(
                this, ValviRoServiceNotificationDismissedBroadcast.class));
        builder.setGroupSummary(false);

        // Callers pass "" for title-only states, which leaves the content text unset here.
        if (!StringUtils.isEmpty(subText)) {
            builder.setContentText(subText);
        }

        Notification notification = builder.build();
        // Clearing sound and vibration and adding FLAG_ONLY_ALERT_ONCE keep repeated reposts from
        // alerting again. FLAG_FOREGROUND_SERVICE marks this as the service's foreground
        // notification.
        notification.sound = null;
        notification.vibrate = null;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONLY_ALERT_ONCE;
        // Number 2 is also the id that onDestroy cancels. The connected-device foreground service
        // type is passed along.
        UiHelpers.startForegroundCompat(
                ValviRoService.this, 2, notification,
                ForegroundServiceType.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
        );
    }

    /**
     * Rebuilt on every call, with nothing cached between calls. It creates a MainActivity intent
     * wrapped in a PendingIntent, plus the channel identifiers and resource strings that the
     * notification paths read back with casts.
     */
    public final NotificationConfig createNotificationConfig() {
        Intent valviRoIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Tapping the notification starts MainActivity in a new task, clearing that task's
        // existing activities.
        valviRoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle bundle = new Bundle();
        // MainActivity receives the "page" extra with the value 4.
        bundle.putInt("page", 4);
        valviRoIntent.putExtras(bundle);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent
        // and refresh its extras. FLAG_IMMUTABLE prevents the sender's intent from being filled in
        // by others.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, valviRoIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Strings are looked up on each config build, so they follow the current configuration's
        // locale.
        String contentTitle = getString(2132017985);
        String secondarySubText = getString(2132017987);
        ValviRoService scheduleMessageSource = this;
        String dradaVoCalibrationFailed = getString(2132017980);
        String dradaVoCalibrationStarted = getString(2132017969);
        String channelName = getString(2132018584);
        String dradaVoDetected = getString(2132017981);
        String dradaVoPaused = getString(2132017982);
        getString(2132017984);
        String dradaVoPreCalibrationStarted = getString(2132017983);

        NotificationConfig valviRoConfig = new NotificationConfig();
        // showNotification and onDestroy find the channel by this fixed id, so changing it would
        // leave any existing channel behind.
        valviRoConfig.channelId = "LONE_WORKER_SERVICE_CHANNEL_ID";
        valviRoConfig.groupId = "EMERGENCY_NOTIFICATION_GROUP_ID";
        valviRoConfig.channelName = channelName;
        valviRoConfig.contentIntent = pendingIntent;
        valviRoConfig.iconId = 2131231861;
        valviRoConfig.contentTitle = contentTitle;
        valviRoConfig.secondarySubText = secondarySubText;
        valviRoConfig.dradaVoPaused = dradaVoPaused;
        valviRoConfig.dradaVoDetected = dradaVoDetected;
        // The source is the service itself. The ACTION_SCHEDULE branch casts it back to
        // ValviRoService to format the schedule text.
        valviRoConfig.scheduleMessageSource = scheduleMessageSource;
        valviRoConfig.dradaVoPreCalibrationStarted = dradaVoPreCalibrationStarted;
        valviRoConfig.dradaVoCalibrationStarted = dradaVoCalibrationStarted;
        valviRoConfig.dradaVoCalibrationFailed = dradaVoCalibrationFailed;
        return valviRoConfig;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        LOGGER.d(Pair.create("ValviRoService", "onCreate"), LONE_WORKER_AND_MAN_DOWN_TAG,
                " ValviRoService created");
        NotificationConfig valviRoConfig = createNotificationConfig();
        showNotification((String) valviRoConfig.contentTitle, "");
    }

    @Override
    public final void onDestroy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        // This is the same number showNotification uses, so it removes the service's notification.
        notificationManager.cancel(2);
        // The channel is deleted only when the manager reports the feature allowed; otherwise it
        // stays registered.
        if (STWValviRoManager.getInstance().isValviRoAllowed()) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationConfig valviRoConfig = createNotificationConfig();
            if (NotificationChannelUtil.supportsNotificationChannels()) {
                String channelId = (String) valviRoConfig.channelId;
                NotificationChannel channel =
                        notificationManager.getNotificationChannel(channelId);
                // getNotificationChannel returns null when no such channel exists, and in that
                // case nothing is deleted.
                if (channel != null) {
                    LogHelper.logValue("delete NotificationChannel with Id : ", channelId, LOGGER,
                            Pair.create("ValviRoService", "deleteChannel"), "NOTIFICATION");
                    notificationManager.deleteNotificationChannel(channelId);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                LONE_WORKER_AND_MAN_DOWN_TAG, " ValviRoService onStartCommand");
        // A null intent, as delivered when the system restarts a sticky service, is logged and
        // otherwise ignored.
        if (intent == null) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, " intent is null abort action");
            return super.onStartCommand(intent, flags, startId);
        }

        // The config is built before the action is checked, so it is ready for whichever branch
        // runs.
        NotificationConfig valviRoConfig = createNotificationConfig();
        String action = intent.getAction();

        // An empty action returns without logging or touching the notification.
        if (StringUtils.isEmpty(action)) {
            return super.onStartCommand(intent, flags, startId);
        }

        if (ACTION_START.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, " received action start");
            // START and UPDATE behave identically: they read extras and show the default title
            // with no subtext.
            readIntentExtras(intent);
            showNotification((String) valviRoConfig.contentTitle, "");
        } else if (ACTION_UPDATE.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, " received action update");
            readIntentExtras(intent);
            showNotification((String) valviRoConfig.contentTitle, "");
        } else if (ACTION_STOP.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, " received action stop");
            // stopSelf leads to onDestroy, which cancels the notification and may delete the
            // channel.
            stopSelf();
        } else if (ACTION_SCHEDULE.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, " received action schedule");
            // A missing extra yields null, which is still passed as the format argument below.
            String scheduledMessage =
                    intent.getStringExtra("extra_schedule_date");
            ValviRoService scheduleMessageSource =
                    (ValviRoService) valviRoConfig.scheduleMessageSource;
            String scheduleLonelyWorker;
            // createNotificationConfig always sets the source to this, so the null branch is not
            // reached from here. A null subtext would simply be forwarded to showNotification.
            if (scheduleMessageSource != null) {
                Object[] formatArgs = {scheduledMessage};
                scheduleLonelyWorker = scheduleMessageSource
                        .getString(2132017986, formatArgs);
            } else {
                scheduleLonelyWorker = null;
            }
            // Here the title is the secondarySubText resource, and the formatted schedule message
            // becomes the subtext.
            showNotification((String) valviRoConfig.secondarySubText, scheduleLonelyWorker);
        } else if (ACTION_CANCEL_DRADAVO_ALARM.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, " received action cancel dradavo alarm");
            // Cancelling the alarm restores the default title with no subtext.
            showNotification((String) valviRoConfig.contentTitle, "");
        } else if (ACTION_CALIBRATION_STARTED.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, "ACTION_CALIBRATION_STARTED received");
            showNotification((String) valviRoConfig.contentTitle,
                    (String) valviRoConfig.dradaVoCalibrationStarted);
        } else if (ACTION_MAN_DOWN_DETECTED.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, "ACTION_MAN_DOWN_DETECTED received");
            showNotification((String) valviRoConfig.contentTitle,
                    (String) valviRoConfig.dradaVoDetected);
        } else if (ACTION_PRE_CALIBRATION_STARTED.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, "ACTION_PRE_CALIBRATION_STARTED received");
            showNotification((String) valviRoConfig.contentTitle,
                    (String) valviRoConfig.dradaVoPreCalibrationStarted);
        } else if (ACTION_PRE_CALIBRATION_FINISHED.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, "ACTION_PRE_CALIBRATION_FINISHED received");
            // Finished pre-calibration, finished calibration and resumed states all return to the
            // title-only notification.
            showNotification((String) valviRoConfig.contentTitle, "");
        } else if (ACTION_CALIBRATION_FINISHED.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, "ACTION_CALIBRATION_FINISHED received");
            showNotification((String) valviRoConfig.contentTitle, "");
        } else if (ACTION_CALIBRATION_FAILED.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, "ACTION_CALIBRATION_FAILED received");
            showNotification((String) valviRoConfig.contentTitle,
                    (String) valviRoConfig.dradaVoCalibrationFailed);
        } else if (ACTION_MAN_DOWN_PAUSED.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, "ACTION_MAN_DOWN_PAUSED received");
            showNotification((String) valviRoConfig.contentTitle,
                    (String) valviRoConfig.dradaVoPaused);
        } else if (ACTION_MAN_DOWN_RESUMED.equals(action)) {
            LOGGER.d(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG, "ACTION_MAN_DOWN_RESUMED received");
            showNotification((String) valviRoConfig.contentTitle, "");
        } else {
            // An unknown action is logged as a warning and leaves the current notification
            // unchanged.
            LOGGER.w(Pair.create("ValviRoService", "onStartCommand"),
                    LONE_WORKER_AND_MAN_DOWN_TAG,
                    " an unknown action received, abort action");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

}
