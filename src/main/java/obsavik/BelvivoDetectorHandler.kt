/*
 * Reacts to belvivo detection callbacks. On detection it looks for outgoing emergency or
 * ambient-listening calls. With none, it sends actionBelvivoDetected to BelvivoDetectionService,
 * starts the ringtone and shows either BelvivoDetectedActivity or a notification. With one, it
 * registers a CallSessionListener on that call's session and stops detection, which
 * BelvivoDetectionStarter starts again once the session stops. The service start and stop
 * callbacks forward actionStart and actionStop, the stop and pre-alarm callbacks cancel the
 * notification tagged BELVIVO_DETECTED with id 39, and both pre-alarm callbacks also stop the
 * ringtone.
 */
package obsavik

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.belvivoDetection.activity.BelvivoDetectedActivity
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.BelvivoDetectorListener
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.STWBelvivoDetectionApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.service.immobilitydetetion.BelvivoDetectionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import app.notification.NotificationSpec
import app.util.AlertHelper
import app.util.AlertType
import app.util.CallAudioPlayer
import app.util.CommonUtil

/**
 * Bridges belvivo detection events to the service, the alert screen, the notification and the
 * ringtone, and pauses detection while an outgoing emergency or ambient listening call is active.
 */
class BelvivoDetectorHandler(private val context: Context) : BelvivoDetectorListener {

    /**
     * Returns true when the alarm was raised, and false when an active outgoing call suppressed it
     * and paused detection instead.
     */
    override fun onBelvivoDetected(): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BelvivoDetectionService", "BelvivoDetectorListener"),
            "SETTINGS|BELVIVO_DETECTION",
            "onBelvivoDetected"
        )
        val outGoingCallsList: List<STWVCall> =
            STWCallManager.getInstance().outgoingEmergencyCalls()
        val outGoingAmbientCallList: List<STWVCall> =
            STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls()

        STWLoggerHelper.LOGGER.d(
            Pair.create("BelvivoDetectionService", "onBelvivoDetected"),
            "SETTINGS|BELVIVO_DETECTION",
            "Two list =  ${outGoingCallsList + outGoingAmbientCallList}"
        )
        // The alarm is raised only when both lists are empty; for example, one ambient call and no
        // emergency call give a combined size of 1, which takes the pausing branch.
        return if ((outGoingCallsList + outGoingAmbientCallList).isEmpty()) {
            val notificationIntent = Intent(context, BelvivoDetectionService::class.java)
            notificationIntent.action = BelvivoDetectionService.actionBelvivoDetected
            CommonUtil.startForegroundOrNormalService(context, notificationIntent)
            // The ringtone starts before the UI choice, so it plays with both the alert screen and
            // the notification; onPreAlarmCanceled and onPreAlarmFinished stop it.
            CallAudioPlayer.getInstance().playRingtone(R.raw.m_gt, 0, 0, true)
            val isApplicationActive: Boolean = SmartMsSDK.getInstance().isApplicationActive// is app in Foreground
            val isLocationEnabled = CommonUtil.isLocationEnabled(context)// is GPS Enabled
            val isDeviceLocked = CommonUtil.isDeviceLocked(context)// is device Locked
            // Foreground & android os < 10 || Foreground & GPS Enabled & device unlocked: show the alert, else a notification
            if ((isApplicationActive && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) || (isApplicationActive && isLocationEnabled && !isDeviceLocked)) {
                AlertHelper.getInstance(context).startAlert(AlertType.BelvivoDetectionAlert)
                val intent = Intent(context, BelvivoDetectedActivity::class.java).apply {
                    // NEW_TASK is needed because context is not necessarily an Activity, and
                    // starting an activity from a non-Activity context without it throws;
                    // CLEAR_TOP removes activities above an existing BelvivoDetectedActivity in
                    // its task instead of stacking another copy on top.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                context.startActivity(intent)
            } else {
                NotificationSpec(context, 1).showNotification()
            }
            true
        } else {
            // An ambient-listening call takes precedence over an emergency call, and only the
            // first call of the chosen list is tracked; a null session identifier throws
            // NullPointerException through the !!.
            val sessionId: String =
                (if (outGoingAmbientCallList.isNotEmpty()) {
                    outGoingAmbientCallList[0].sessionIdentifier
                } else {
                    outGoingCallsList[0].sessionIdentifier
                })!!
            STWLoggerHelper.LOGGER.d(
                Pair.create("BelvivoDetectionService", "onBelvivoDetected"),
                "SETTINGS|BELVIVO_DETECTION",
                "An emergency / Ambient call is in progress. , sessionIdentifier =  $sessionId"
            )
            val callSessionListener =
                CallSessionListener(context, sessionId)
            // The listener is registered before detection is stopped, and it unregisters itself
            // and restarts detection when this session stops.
            STWCallManager.getInstance().registerForSessionStateEvents(callSessionListener, sessionId)
            STWBelvivoDetectionApi.stopBelvivoDetection(context)
            false
        }
    }

    /**
     * Relays the detection layer's start to BelvivoDetectionService with actionStart; this handler
     * keeps no state of its own.
     */
    override fun onBelvivoDetectionServiceStarted() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BelvivoDetectionService", "BelvivoDetectorListener"),
            "SETTINGS|BELVIVO_DETECTION",
            "onBelvivoDetectionServiceStarted"
        )
        val notificationIntent = Intent(context, BelvivoDetectionService::class.java)
        notificationIntent.action = BelvivoDetectionService.actionStart
        CommonUtil.startForegroundOrNormalService(context, notificationIntent)
    }

    override fun onBelvivoDetectionServiceStopped() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BelvivoDetectionService", "BelvivoDetectorListener"),
            "SETTINGS|BELVIVO_DETECTION",
            "onBelvivoDetectionServiceStopped"
        )
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Tag and id must match those used when the belvivo notification was posted, or the
        // cancel has no effect.
        manager.cancel("BELVIVO_DETECTED", 39)
        STWLoggerHelper.LOGGER.d(
            Pair.create("NewBelvivoDetectedNotification", "cancelNotification"),
            "NOTIFICATION",
            "Cancel Belvivo Detected Notification"
        )
        // The notification is cancelled before the service gets actionStop, so stopping after a
        // raised alarm leaves no leftover notification.
        val notificationIntent = Intent(context, BelvivoDetectionService::class.java)
        notificationIntent.action = BelvivoDetectionService.actionStop
        CommonUtil.startForegroundOrNormalService(context, notificationIntent)
    }

    /**
     * Cancelling the pre-alarm only silences the ringtone and clears the notification; it neither
     * stops detection nor sends anything to the service.
     */
    override fun onPreAlarmCanceled() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BelvivoDetectionService", "BelvivoDetectorListener"),
            "SETTINGS|BELVIVO_DETECTION",
            "onPreAlarmCanceled"
        )
        CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel("BELVIVO_DETECTED", 39)
        STWLoggerHelper.LOGGER.d(
            Pair.create("NewBelvivoDetectedNotification", "cancelNotification"),
            "NOTIFICATION",
            "Cancel Belvivo Detected Notification"
        )
    }

    /**
     * Clears the notification and ringtone just as onPreAlarmCanceled does, then repeats the call
     * check from onBelvivoDetected.
     */
    override fun onPreAlarmFinished() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BelvivoDetectionService", "BelvivoDetectorListener"),
            "SETTINGS|BELVIVO_DETECTION",
            "onPreAlarmFinished"
        )
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel("BELVIVO_DETECTED", 39)
        STWLoggerHelper.LOGGER.d(
            Pair.create("NewBelvivoDetectedNotification", "cancelNotification"),
            "NOTIFICATION",
            "Cancel Belvivo Detected Notification"
        )

        CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
        val outGoingCallsList: List<STWVCall> =
            STWCallManager.getInstance().outgoingEmergencyCalls()
        val outGoingAmbientCallList: List<STWVCall> =
            STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls()
        // The two lists are joined in the reverse order from onBelvivoDetected, which makes no
        // difference to the emptiness test.
        if ((outGoingAmbientCallList + outGoingCallsList).isEmpty()) {
            // Set once the session reaches the calling state
            var isCallingStateReached = false
            STWCallApi.subscribeForSingle("voip.session.state_calling", { true }, { isCallingStateReached = true })
            val mainApplicationCoroutineScope: CoroutineScope = MainApplication.mMainApplicationCoroutineScope
            mainApplicationCoroutineScope.launch {
                flow {
                    emit(isCallingStateReached)
                }.collect()
            }

        } else {
            // This is the same choice as in onBelvivoDetected: the ambient call first, else the
            // first emergency call, and detection is paused until that session stops.
            val sessionId: String =
                (if (outGoingAmbientCallList.isNotEmpty()) {
                    outGoingAmbientCallList[0].sessionIdentifier
                } else {
                    outGoingCallsList[0].sessionIdentifier
                })!!
            STWLoggerHelper.LOGGER.d(
                Pair.create("BelvivoDetectionService", "onBelvivoDetected"),
                "SETTINGS|BELVIVO_DETECTION",
                "An emergency / Ambient call is in progress. , sessionIdentifier =  $sessionId"
            )
            val callSessionListener =
                CallSessionListener(context, sessionId)
            STWCallManager.getInstance().registerForSessionStateEvents(callSessionListener, sessionId)
            STWBelvivoDetectionApi.stopBelvivoDetection(context)
        }
    }
}
