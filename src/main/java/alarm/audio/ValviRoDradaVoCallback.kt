package alarm.audio

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Pair
import app.channel.ValviRoSettings2
import app.notification.NotificationSpec
import app.notification5.DradaVoDetectedNotification
import app.util.AlertCategory
import app.util.AlertHelper
import app.util.AlertType
import app.util.CommonUtil
import app.util.UiHelpers
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.service.valviro.ValviRoService
import com.dormeren.smartms.ui.activity.CalibrationFailedActivity
import app.eventbus.MessageEventBusService as EventBus
import events.MainEvent

/**
 * Receives the DradaVo events from STWValviRoManager and maps each one to side effects. These are
 * playback through the DradaVoAudioPlayer singleton, a full-screen activity or a notification, a
 * MainEvent posted on the event bus, and an intent to ValviRoService sent through
 * CommonUtil.startForegroundOrNormalService. Most calls use the context held here, but
 * onDradaVoAlertOffReceived and dradaVoMessageReceived use MainApplication.context instead.
 */
class ValviRoDradaVoCallback(@JvmField val context: Context) : STWValviRoManager.DradaVoCallback {

    /**
     * Ends a running alert in a fixed order: stop the sound, restore the volume if needed, post
     * MainEvent 2002 without a payload, then cancel the DradaVo notification. Unlike
     * dradaVoAlertCanceled, it sends no intent to ValviRoService.
     */
    override fun dradaVoAlertOffReceived() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoMessageReceived"), "LONE_WORKER|MAN_DOWN", "dradaVoAlertOffReceived")
        //alert is over
        DradaVoAudioPlayer.getInstance().stopSound(context)

        // Volume is restored only when the forced-alarm setting is on, matching the isForce flag
        // that dradaVoDetected and dradaVoAlertSent pass when they start playback.
        val isForce = STWValviRoApi.isForceAlarmAudioForValviRo(context)
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoServicePaused"), "LONE_WORKER|MAN_DOWN", "isForcedAlarmSoundToMax = $isForce")
        if (isForce) {
            DradaVoAudioPlayer.getInstance().backToOriginalVolumeLevel()
        }

        // Listeners receive the event only after the sound has stopped, so a screen reacting to it
        // does not race the player.
        EventBus.getDefault().post(MainEvent(2002, null))
        DradaVoDetectedNotification.cancelDradaVoNotification(context)
    }

    override fun onDradaVoAlertOffReceived(alertMessage: BaseMessage) {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "onDradaVoAlertOffReceived"), "LONE_WORKER|MAN_DOWN", "messageId : ${alertMessage.id}")
        // A message without a threadId skips the cancellation, but the event below is still
        // posted.
        if (alertMessage.threadId != null) {
            val appContext = MainApplication.context
            // The id is taken from the threadId. NotificationManager.cancel(tag, id) removes only
            // a notification posted with the same tag and id, so this id and the "EMERGENCY" tag
            // must match the values used when the emergency notification was shown.
            val notificationId = alertMessage.threadId!!.toInt()
            STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessageUtilKT", "cancelNotification"), "NOTIFICATION", "cancel Notification $notificationId , notification tag = EMERGENCY")
            val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel("EMERGENCY", notificationId)
        }
        // Posted in every case, carrying the threadId, which may be null.
        EventBus.getDefault().post(MainEvent(2073, alertMessage.threadId))
    }

    /**
     * Only forwards the messageId, which may be null, as the payload of MainEvent 2074. Sound and
     * notifications are left as they are.
     */
    override fun dradaVoAlertAcknowledged(messageId: String?) {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoMessageReceived"), "LONE_WORKER|MAN_DOWN", "dradaVoAlertAcknowledged")
        EventBus.getDefault().post(MainEvent(2074, messageId))
    }

    /**
     * Stops the sound, posts MainEvent 2003 and cancels the DradaVo notification. It restores the
     * volume when forced audio is on, and only then hands ValviRoService the cancel action, so the
     * service is told last.
     */
    override fun dradaVoAlertCanceled() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoMessageReceived"), "LONE_WORKER|MAN_DOWN", "dradaVoAlertCanceled")
        DradaVoAudioPlayer.getInstance().stopSound(context)
        EventBus.getDefault().post(MainEvent(2003, null))
        DradaVoDetectedNotification.cancelDradaVoNotification(context)

        // The intent is only built here. It is delivered at the end of the method, after the
        // volume step.
        val stopIntent = Intent(context, ValviRoService::class.java).apply {
            action = ValviRoService.ACTION_CANCEL_DRADAVO_ALARM
        }

        val isForce = STWValviRoApi.isForceAlarmAudioForValviRo(context)
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoServicePaused"), "LONE_WORKER|MAN_DOWN", "isForcedAlarmSoundToMax = $isForce")
        if (isForce) {
            DradaVoAudioPlayer.getInstance().backToOriginalVolumeLevel()
        }
        CommonUtil.startForegroundOrNormalService(context, stopIntent)
    }

    /**
     * The body is empty, so location messages cause no sound, UI, event or service call through
     * this callback.
     */
    override fun onDradaVoLocationReceived(context: Context, message: BaseMessage, phoneItem: PhoneItem) {}

    /**
     * Follows the same stop-sound, restore-volume, event, notification sequence as the alert-off
     * path. It then sends ACTION_STOP to ValviRoService and posts MainEvent 2001.
     */
    override fun dradaVoServiceStopped() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoServiceStopped"), "LONE_WORKER|MAN_DOWN", "dradaVoServiceStopped")

        DradaVoAudioPlayer.getInstance().stopSound(context)
        if (STWValviRoApi.isForceAlarmAudioForValviRo(context)) {
            DradaVoAudioPlayer.getInstance().backToOriginalVolumeLevel()
        }
        EventBus.getDefault().post(MainEvent(2001, null))
        DradaVoDetectedNotification.cancelDradaVoNotification(context)

        val stopIntent = Intent(context, ValviRoService::class.java).apply {
            action = ValviRoService.ACTION_STOP
        }
        CommonUtil.startForegroundOrNormalService(context, stopIntent)
    }

    /**
     * Shows the man-down alert as an activity or a notification, then starts the alarm sound in
     * both cases. No intent is sent to ValviRoService here. Example: app active, SDK 28, app in
     * background gives the activity. App active, SDK 30, app in background gives the notification.
     * App inactive always gives the notification.
     */
    override fun dradaVoAlertSent(alertId: Int) {
        val isRingCallActive = SmartMsSDK.getInstance().isApplicationActive
        val isAppInForeground = CommonUtil.isApplicationInForeground(context)

        // Full-screen UI is launched only while the SDK reports the application active; below
        // Android 10 the foreground check is skipped, otherwise the alert falls back to a
        // notification. Unlike dradaVoDetected, a locked device does not force the notification
        // path here.
        if (isRingCallActive && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            || isRingCallActive && isAppInForeground) {

            // ValviRoHelper builds the activity intent from the alertId, so the activity and the
            // notification branch refer to the same alert.
            val intent: Intent = ValviRoHelper.createDradaVoIntent(alertId, context)
            context.startActivity(intent)
        } else {
            // display notification to inform the user of the man down alert
            val noti = DradaVoDetectedNotification(context, alertId)
            noti.showNotification()
        }

        val isForce = STWValviRoApi.isForceAlarmAudioForValviRo(context)
        // Same playSound argument pattern as dradaVoDetected, including the current forced-audio
        // setting, but with the lw_man_down_alarm resource.
        DradaVoAudioPlayer.getInstance().playSound(context, R.raw.lw_man_down_alarm, true, true, isForce)
    }

    /**
     * Order matters: the open DradaVo dialog is dismissed, then AlertHelper and the
     * calibration-failed sound start. Only after that is the activity or notification chosen.
     * ValviRoService receives ACTION_CALIBRATION_FAILED whichever UI branch ran.
     */
    override fun dradaVoCalibrationFailed() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoCalibrationFailed"), "LONE_WORKER|MAN_DOWN", "dradaVoCalibrationFailed")

        ValviRoHelper.dismissDradaVoDialog()

        AlertHelper.getInstance(context).startAlert(AlertType.CalibrationFailed)

        // Passes false and no forced-audio flag, unlike the man-down playbacks.
        DradaVoAudioPlayer.getInstance().playSound(context, R.raw.lw_calibration_failed, false)

        val isRingCallActive = SmartMsSDK.getInstance().isApplicationActive
        val isAppInForeground = CommonUtil.isApplicationInForeground(context)
        val isDeviceLocked = CommonUtil.isDeviceLocked(context)

        // Same gate as dradaVoDetected: from Android 10 on, the activity is opened only when the
        // app is in the foreground and the device is unlocked, so a locked screen always gets the
        // notification instead.
        if (isRingCallActive && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            || isRingCallActive && isAppInForeground && !isDeviceLocked) {

            // new task, clearing any activity above it
            val calibrationFailedIntent = Intent(context, CalibrationFailedActivity::class.java).apply {
                // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a
                // context that is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(calibrationFailedIntent)

        } else {
            // display notification to inform the user of the calibration failure
            val noti = NotificationSpec(context, 2)
            noti.showNotification()
        }

        // notify the lone worker service
        val stopIntent = Intent(context, ValviRoService::class.java).apply {
            action = ValviRoService.ACTION_CALIBRATION_FAILED
        }
        CommonUtil.startForegroundOrNormalService(context, stopIntent)
    }

    /**
     * Dismisses the dialog, plays the finished sound and tells ValviRoService. It shows no
     * activity or notification of its own.
     */
    override fun dradaVoCalibrationFinished() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoCalibrationFinished"), "LONE_WORKER|MAN_DOWN", "dradaVoCalibrationFinished")

        ValviRoHelper.dismissDradaVoDialog()

        DradaVoAudioPlayer.getInstance().playSound(context, R.raw.lw_calibration_finished, false)

        // notify the lone worker service
        val intent = Intent(context, ValviRoService::class.java).apply {
            action = ValviRoService.ACTION_CALIBRATION_FINISHED
        }
        CommonUtil.startForegroundOrNormalService(context, intent)
    }

    /**
     * Only plays the in-progress sound and informs ValviRoService. No dialog is dismissed here,
     * unlike the finished and failed callbacks.
     */
    override fun dradaVoCalibrationStarted() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoCalibrationStarted"), "LONE_WORKER|MAN_DOWN", "dradaVoCalibrationStarted")

        DradaVoAudioPlayer.getInstance().playSound(context, R.raw.lw_calibration_in_progress, false)

        val service = Intent(context, ValviRoService::class.java).apply {
            action = ValviRoService.ACTION_CALIBRATION_STARTED
        }
        CommonUtil.startForegroundOrNormalService(context, service)
    }


    /**
     * Uses the stricter gate that also checks the lock state. Example: SDK 31, app active, in
     * foreground, device locked gives the notification. The same state with the device unlocked
     * opens the activity. It then plays the countdown sound and sends ACTION_MAN_DOWN_DETECTED to
     * the service.
     */
    override fun dradaVoDetected(alertId: Int) {

        val isRingCallActive = SmartMsSDK.getInstance().isApplicationActive
        val isAppInForeground = CommonUtil.isApplicationInForeground(context)
        val isDeviceLocked = CommonUtil.isDeviceLocked(context)

        if (isRingCallActive && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            || isRingCallActive && isAppInForeground && !isDeviceLocked) {

            val intent: Intent = ValviRoHelper.createDradaVoIntent(alertId, context)
            context.startActivity(intent)
        } else {
            // display notification to inform the user of the man down detection
            val noti = DradaVoDetectedNotification(context, alertId)
            noti.showNotification()
        }

        val isForce = STWValviRoApi.isForceAlarmAudioForValviRo(context)
        // The countdown resource is played here, while dradaVoAlertSent plays lw_man_down_alarm.
        DradaVoAudioPlayer.getInstance().playSound(context, R.raw.lw_man_down_countdown_before_alarm, true, true, isForce)

        // notify the lone worker service
        val intent = Intent(context, ValviRoService::class.java).apply {
            action = ValviRoService.ACTION_MAN_DOWN_DETECTED
        }
        CommonUtil.startForegroundOrNormalService(context, intent)
    }

    /**
     * The alarm sound starts before any check, so it plays even when the emergency activity is not
     * opened. If the application is inactive or the EMERGENCY feature cannot run, no activity or
     * notification is shown. Only MainEvent 2072 is posted.
     */
    override fun dradaVoMessageReceived(messageId: String?) {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoMessageReceived"), "LONE_WORKER|MAN_DOWN", "messageId : $messageId")

        // Called with three arguments, without the forced-audio flag that dradaVoDetected and
        // dradaVoAlertSent read from STWValviRoApi.
        DradaVoAudioPlayer.getInstance().playSound(MainApplication.context, R.raw.lw_man_down_alarm, true)

        //check for SmartMS is active + emergency feature available in the app
        if (SmartMsSDK.getInstance().isApplicationActive && UiHelpers.canRunFeature(
                MainApplication.context,
                AlertCategory.EMERGENCY
            )
        ) {
            STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoMessageReceived"), "LONE_WORKER|MAN_DOWN", "start ReceiveEmergencyAlertActivity")
            //create and send start intent of Emergency Alert activity
            val emergencyIntent = Intent(context, ReceiveEmergencyAlertActivity::class.java).apply {
                // The messageId is passed under the "emergency_alert_message_id" extra and may be
                // null.
                putExtra("emergency_alert_message_id", messageId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // The intent is built with the held context but started from the application context.
            // That is why FLAG_ACTIVITY_NEW_TASK is set above.
            MainApplication.context.startActivity(emergencyIntent)
        }

        // notify any registered listener
        EventBus.getDefault().post(MainEvent(2072, null))
    }

    /**
     * The outcome depends on ValviRoSettings2.isEnabled at the moment pre-calibration ends. When
     * enabled, the finished sound plays and ValviRoService gets ACTION_PRE_CALIBRATION_FINISHED.
     * When disabled, STWValviRoManager is told to stop ValviRo, with no sound and no service
     * intent.
     */
    override fun dradaVoPreCalibrationFinished() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoPreCalibrationFinished"), "LONE_WORKER|MAN_DOWN", "dradaVoPreCalibrationFinished")
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoPreCalibrationFinished"), "LONE_WORKER|MAN_DOWN", "dradaVoPreCalibrationFinished")

        // check if lone worker is activated or not
        if (ValviRoSettings2.isEnabled()) {
            DradaVoAudioPlayer.getInstance().playSound(context, R.raw.lw_calibration_finished, false)
            val intent = Intent(context, ValviRoService::class.java).apply {
                action = ValviRoService.ACTION_PRE_CALIBRATION_FINISHED
            }
            CommonUtil.startForegroundOrNormalService(context, intent)
        } else {
            STWValviRoManager.getInstance().stopValviRo(context)
        }
    }

    /**
     * Only forwards the start of pre-calibration to ValviRoService. No sound or UI is involved.
     */
    override fun dradaVoPreCalibrationStarted() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoPreCalibrationStarted"), "LONE_WORKER|MAN_DOWN", "dradaVoPreCalibrationStarted")

        val intent = Intent(context, ValviRoService::class.java).apply {
            action = ValviRoService.ACTION_PRE_CALIBRATION_STARTED
        }
        CommonUtil.startForegroundOrNormalService(context, intent)
    }

    /**
     * Pause is forwarded to the service as ACTION_MAN_DOWN_PAUSED. Any playing sound and any
     * notification are left untouched.
     */
    override fun dradaVoServicePaused() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoServicePaused"), "LONE_WORKER|MAN_DOWN", "dradaVoServicePaused")

        val intent = Intent(context, ValviRoService::class.java).apply {
            action = ValviRoService.ACTION_MAN_DOWN_PAUSED
        }
        CommonUtil.startForegroundOrNormalService(context, intent)
    }

    /**
     * The counterpart of dradaVoServicePaused. It sends only ACTION_MAN_DOWN_RESUMED to the
     * service.
     */
    override fun dradaVoServiceResumed() {
        STWLoggerHelper.LOGGER.d(Pair.create("ValviRoHelper", "dradaVoServiceResumed"), "LONE_WORKER|MAN_DOWN", "dradaVoServiceResumed")
        val intent = Intent(context, ValviRoService::class.java).apply {
            action = ValviRoService.ACTION_MAN_DOWN_RESUMED
        }
        CommonUtil.startForegroundOrNormalService(context, intent)
    }

}
