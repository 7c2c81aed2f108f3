/*
 * Handles the reply to a local disconnect request. On success it marks the app as locally
 * disconnected and tears down calls, geolocation, detection, scheduled alarms and the boot and
 * beacon startup receivers. Only then does it tell the caller and every automatic-disconnect
 * listener. On error or failure nothing is torn down: the optional callback just receives an
 * account error, and the cause is only logged.
 */
package account

import app.geolocation.GeolocationManager
import app.valviro.ValviRoManager
import app.sip.SipManager
import app.sip.request.BaseRequest
import app.attachment3.AttachmentManager
import app.receiver2.StartupTaskThread
import app.di.PreferenceStore
import core.SdkEnvironment

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.util.Pair

import com.dormeren.smartms.scheduling.service.ReminderManager
import org.altbeacon.beacon.startup.StartupBroadcastReceiver
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWAutomaticDisconnectListener
import com.dormeren.smartms.lib.core.api.account.STWDisconnectCallBack
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.STWBelvivoDetectionApi
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.internal_ktx.messaging.receiver.MessageAutoDeletionReceiver
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.receiver.ProcessAutoRemoveReceiver
import com.dormeren.smartms.lib.core.kms.receiver.KeyMaterielRenewalAlarm
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.core.service.SmartMsManager
import com.dormeren.smartms.lib.core.service.geoloc.GeolocRuleAlarmReceiver
import com.dormeren.smartms.lib.core.service.receiver.AutomaticDisconnectReceiver
import com.dormeren.smartms.lib.core.service.receiver.BootCompleteReceiver
import com.dormeren.smartms.lib.core.service.receiver.ContactFullSyncReceiver
import com.dormeren.smartms.lib.core.service.receiver.ProcessAutoCleaningReceiver
import com.dormeren.smartms.lib.core.service.receiver.ProcessDueDateAlarmReceiver
import com.dormeren.smartms.lib.logger.Logger

/**
 * The disconnect callback may be null. Every call on it is null-safe, so teardown still runs and
 * the caller simply gets no outcome.
 */
class LocalDisconnectCallback(private val accountManager: AccountManager, private val context: Context, private val disconnectCallback: STWDisconnectCallBack?) : DataProvider(24) {
    override fun onSuccess(response: Any?) {
        Logger.d(Pair("AccountManager", "localDisconnect"), "SETTINGS|SETTINGS_USER", "User disconnect request sent successfully ")
        // The flag is set before any teardown step, so it stays set even if a later step throws.
        PreferenceStore.getPreferences(context).put("isApplicationLocallyDisconnected", true)
        VoipSessionManager.saveForceClosedChannels()
        VoipSessionManager.getInstance().unregisterAcmUA(true)
        ValviRoManager.instance.stopValviRo(context)
        STWBelvivoDetectionApi.stopBelvivoDetection(context)
        STWGeolocationManager.getInstance().stopTrackingParticipants()
        // Both `!!` lookups throw NullPointerException when GeolocationManager has no instance.
        // That stops every later step, including onFinish and the listener notifications.
        GeolocationManager.instance!!.handleStopGeolocationEvent(context)
        GeolocRuleAlarmReceiver().cancelAlarm(SdkEnvironment.sdkState.context)
        GeolocationManager.instance!!.handleStopGeolocationBeaconEvent(context)
        ProcessAutoCleaningReceiver.cancelAlarms(context)
        // The thread is only started while holding the ProcessDueDateAlarmReceiver class lock, so
        // the start cannot interleave with other code synchronized on that class.
        synchronized(ProcessDueDateAlarmReceiver::class.java) {
            StartupTaskThread(context, 0).start()
        }
        ProcessAutoRemoveReceiver.processRemover.removeProcesses(context)
        AutomaticDisconnectReceiver.cancelAlarms(context)
        MessageAutoDeletionReceiver.cancelAutoDeletion(context)
        ContactFullSyncReceiver().cancelAlarms(context)
        KeyMaterielRenewalAlarm.cancelRenewalAlarm(context)
        AttachmentManager.retentionPolicy.cancelAutoDeletion()
        // The boot receiver is disabled only when its state is default or enabled; any other
        // state, such as COMPONENT_ENABLED_STATE_DISABLED_USER, is left as is. DONT_KILL_APP keeps
        // the running process alive while the component setting changes.
        val receiver = ComponentName(context, BootCompleteReceiver::class.java)
        val componentStatus = context.packageManager.getComponentEnabledSetting(receiver)
        Logger.d(Pair("AccountManager", "localDisconnect"), "APPLICATION", "status = $componentStatus")
        if (componentStatus == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || componentStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            context.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)
        }
        // The beacon library's startup receiver gets the same check and disable, so neither
        // receiver remains enabled after disconnect.
        val startupReceiver = ComponentName(context, StartupBroadcastReceiver::class.java)
        val status = context.packageManager.getComponentEnabledSetting(startupReceiver)
        Logger.d(Pair("AccountManager", "localDisconnect"), "SETTINGS", "componentStatus = $status")
        if (status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            context.packageManager.setComponentEnabledSetting(startupReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)
        }
        SmartMsManager.getInstance().stop()
        SipManager.getInstance().sendEvent(18, true)
        ReminderManager.cancelAlarm(context)
        // The caller is told of success only after every teardown step above has returned.
        disconnectCallback?.onFinish()

        // Copying into a HashSet lets a listener unregister itself during the loop without
        // modifying the collection being iterated, and an entry repeated in the source is notified
        // once.
        HashSet(accountManager.automaticDisconnectListeners).forEach {
            (it as STWAutomaticDisconnectListener).onUserAutomaticallyDisconnected()
        }


    }

    /**
     * An error reply is reported as a network error; the response code only reaches the log.
     */
    override fun onError(reqCode: BaseRequest?, response: Int) {
        Logger.w(Pair("AccountManager", "localDisconnect"), "SETTINGS|SETTINGS_USER", "User disconnect request could not be sent", response)
        disconnectCallback?.onError(STWAccountError(59, "NETWORK_ERROR"))

    }

    /**
     * A failure is reported as an internal server error and the message is only logged. Neither
     * error path sets the disconnected flag or stops anything.
     */
    override fun onFailure(errorMessage: String?) {
        Logger.w(Pair("AccountManager", "localDisconnect"), "SETTINGS|SETTINGS_USER", "User disconnect  request could not be sent with failure : $errorMessage")
        disconnectCallback?.onError(STWAccountError(29, "INTERNAL_SERVER_ERROR"))
    }
}
