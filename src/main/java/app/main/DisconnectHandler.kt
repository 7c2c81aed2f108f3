/*
 * Reacts to the two automatic-disconnect callbacks from the account layer. When the disconnect
 * interval is reached, it warns the user. In the foreground this is a confirmation dialog with a
 * repeating vibration; otherwise it is a notification. When the user has actually been
 * disconnected, it tears the session down in a fixed order: it broadcasts an event, clears
 * notifications, disposes the subscriptions and unregisters the listeners held in MainManager,
 * ServiceManager2 and several feature managers, releases text-to-speech and stops services.
 * Finally it either kills the process or, in the foreground, adds a background listener instead.
 * DisconnectUtil holds the shared dialog and vibrator across calls.
 */
package app.main

import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Vibrator
import android.util.Pair
import app.geoloc.LocationSubscriptions
import app.hardware.HardwareMainManager
import app.lifecycle2.ApplicationLifecycleReceiver
import app.mybusiness3.MyBusinessMainManager
import app.notification3.AutomaticDisconnectNotification
import app.notification3.BaseNotification
import app.notify2.CallsMainManager
import app.util.AutoDisconnectClickListener
import app.util.BackgroundKillListener
import app.util.BackgroundTask
import app.util.CommonUtil
import app.util.DeviceCompatibility
import app.util.DialogClickListener2
import app.util.DisconnectUtil
import callbacks2.MyRulesSetup
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.actuator.api.STWUsbActionManager
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.STWAutomaticDisconnectListener
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api.hardware.bluetooth.STWBluetoothManager
import com.dormeren.smartms.lib.core.api.hardware.headset.STWHeadSetManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.STWBluetoothClassicManager
import com.dormeren.smartms.lib.hardware.api.devices.siyata.SiyataLedManagerApi
import com.dormeren.smartms.lib.telosystem.api.STWTeloSystemManager
import com.dormeren.smartms.messaging.service.MessagingMainManager
import com.dormeren.smartms.myrules.MyRulesManager
import com.dormeren.smartms.service.receiver.LocaleChangedReceiver
import com.dormeren.smartms.voip.service.VoipMainManager
import dialogs.DialogHelper
import events.MainEvent
import app.eventbus.MessageEventBusService
import logging.LogHelper
import app.tts.TextToSpeechManager
import java.util.concurrent.TimeUnit

/**
 * Both callbacks read the application context from MainApplication. The dialog path also reads the
 * current activity from its instance, so an initialised application is assumed.
 */
class DisconnectHandler : STWAutomaticDisconnectListener {
    override fun onAutomaticDisconnectIntervalReached() {
        STWLoggerHelper.LOGGER.i(Pair.create("MainManager", "onAutomaticDisconnectIntervalReached"),
                "SETTINGS|SETTINGS_USER", "app will be disconnected")
        val context = MainApplication.context
        if (CommonUtil.isApplicationInForeground(context)) {
            val dialog = DisconnectUtil.dialog
            // A dialog stored in DisconnectUtil that is still showing blocks this whole branch.
            // Repeated interval callbacks therefore neither stack dialogs nor restart the
            // vibration, while a dismissed or never-created dialog lets a new one be built.
            if (dialog == null || !dialog.isShowing) {
                val title = context.resources.getString(R.string.info_dialog_logout_title)
                val message = context.getString(R.string.auto_disconnect_message_new, STWAccountManagerKt.getAppName(context, context.getString(R.string.appName)))

                STWLoggerHelper.LOGGER.i(Pair.create("AccountUtil", "showAutoDisconnectDialog"), "APPLICATION", "showing Auto disconnect Dialog ...")

                // Handler() binds to the calling thread's looper, so this callback must arrive on
                // a thread that has one.
                val mHandler = Handler()
                val runnable = BackgroundTask(0)
                // BackgroundTask(0) is scheduled 30 000 ms after the dialog appears. The same
                // handler and runnable are handed to both click listeners below, so a button press
                // can act on that pending task.
                mHandler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(30))

                DisconnectUtil.dialog = DialogHelper.showDialog(MainApplication.instance!!.currentActivity!!, title, message, R.string.disconnect, R.string.cancel, 0, false,
                        AutoDisconnectClickListener(mHandler, runnable), DialogClickListener2(mHandler, runnable))

                STWLoggerHelper.LOGGER.i(Pair.create("AccountUtil", "startVibrator"), "APPLICATION", "---startVibrator")
                // Any earlier vibration is cancelled and dropped before the new one is stored, so
                // DisconnectUtil keeps at most one repeating vibrator.
                DisconnectUtil.vibrator?.let {
                    it.cancel()
                    DisconnectUtil.vibrator = null
                }
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                DisconnectUtil.vibrator = vibrator
                // Pattern timings in ms are: wait 0, vibrate 200, pause 500, vibrate 300, pause
                // 500. Repeat index 0 loops the whole 1500 ms cycle until cancel() is called on
                // the vibrator kept in DisconnectUtil.
                vibrator.vibrate(longArrayOf(0L, 200L, 500L, 300L, 500L), 0)
            }
        } else {
            // With no foreground activity to host a dialog, the warning goes out as a notification
            // instead, and this code starts no vibration.
            val notification: BaseNotification = AutomaticDisconnectNotification(context)
            STWLoggerHelper.LOGGER.d(Pair.create("AutomaticDisconnectNotification", "AutomaticDisconnectNotification"), "NOTIFICATION", "create")
            notification.showNotification()
        }

    }

    /**
     * Steps run in sequence on the calling thread. The process kill at the end must stay last,
     * since nothing after it would run.
     */
    override fun onUserAutomaticallyDisconnected() {
        STWLoggerHelper.LOGGER.i(Pair.create("AccountUtil", "handleLocalDisconnect"), "SETTINGS", "handleLocalDisconnect")
        // Notify listeners of the disconnection
        MessageEventBusService.getInstance().post(MainEvent(2054, null))

        // Clear all the notifications:
        val notificationManager = MainApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        notificationManager?.cancelAll()

        // Supplies the listener objects passed to most of the unregister calls below.
        val mainManager = MainManager.getInstance()

        //1. Unregister form Hardware main manager:
        HardwareMainManager.hardwareEventsDisposable?.dispose()

        //2. Unregister from VoIP manager
        VoipMainManager.unregisterFromVoIPEvents()

        //3. unregister from MainManager events
        STWCallManager.getInstance().unregisterForSessionEvents(mainManager.sessionListener, mainManager.sessionEventsListener, mainManager.sessionCallback, mainManager.sessionEvents)

        //4. unregister from Location subscriptions
        LocationSubscriptions.fastTrackingSubscription?.dispose()
        STWGeolocationManager.getInstance().unregisterTrackingLocationListener(LocationSubscriptions.trackingLocationListener)
        STWGeolocationManager.getInstance().unregisterGeolocationChangesListener(LocationSubscriptions.geolocationChangesListener)

        //5. Unregister from Calls CallsMainManager
        CallsMainManager.renvaVelRequestSubscription?.dispose()
        // The ?. disposals skip subscriptions that are null, and the following unregistrations run
        // regardless.
        CallsMainManager.renvaVelSentSubscription?.dispose()
        CallsMainManager.channelRestoreSubscription?.dispose()
        CallsMainManager.incomingCallSubscription?.dispose()
        CallsMainManager.emergencyChangedSubscription?.dispose()

        // 6. unregistering to messaging manager events
        MessagingMainManager.unregisterToMessagingEvents()

        // 7. unregistering to MyRules events
        MyRulesManager.unregisterFromEvents()
        MyRulesSetup.disposable?.dispose()

        // 8. unregister from MyBusiness events
        MyBusinessMainManager.notificationDisposable?.dispose()

        // 9. dispose the emergency subscriptions
        mainManager.emergencySubscriptions?.forEach {
            // A null list is skipped entirely; otherwise each element is disposed in list order.
            it.dispose()
        }

        // 9. unregister from geolocation and VoIP service listeners (the ones MainApplication
        // registered: voIPServiceListener is the emergency listener, voIPACMServiceListener the VoIP one)
        val serviceManager = ServiceManager2.instance
        // These four listeners come from ServiceManager2.instance, not from MainManager.
        STWGeolocationManager.getInstance().unregisterGeolocationServiceListener(serviceManager.taskListener)
        STWGeolocationManager.getInstance().unregisterBeaconServiceListener(serviceManager.geolocBeaconListener)
        STWCallManager.getInstance().unregisterVoIPServiceListener(serviceManager.emergencyListener)
        STWCallManager.getInstance().unregisterVoIPACMServiceListener(serviceManager.voipListener)

        // 10. unregister from Mainmanager listeners
        STWCallManager.getInstance().unregisterForRequestPermission(mainManager.permissionListener)

        //11. unregister from foreground
        MainApplication.context
        MainApplication.context.packageName
        // Removes MainManager's packageListener from ApplicationLifecycleReceiver's listener list,
        // so that listener is no longer held there.
        ApplicationLifecycleReceiver.getInstance(MainApplication.instance!!).listeners.remove(mainManager.packageListener)

        //12. unregister To Bluetooth Manager Events
        STWBluetoothManager.getInstance().unregisterForBluetoothManagerEvents(mainManager.bluetoothManagerListener)

        //13. unregister To Voip Feature Events
        STWCallManager.getInstance().unregisterForVoipFeatureChanged(mainManager.voipFeatureListener)

        //14. unregister To Audio Focus Events
        STWCallManager.getInstance().unregisterForAudioFocusChanged(mainManager.audioFocusListener)

        //15. unregister To cellular Events
        STWCallManager.getInstance().unregisterForCellularCallEvents(mainManager.cellularListener)

        //16. unregister To Headset Events
        STWHeadSetManager.getInstance().unregisterForHeadsetManagerEvents(mainManager.headsetListener)

        //17. unregister To BLE Events
        STWBLEManager.getInstance().unregisterBluetoothLEStatusChanged(mainManager.bleConnectionListener)

        //18. unregister To Classic Events
        STWBluetoothClassicManager.getInstance().unregisterClassicBluetoothEventCallback(mainManager.classicBluetoothListener)
        STWBluetoothClassicManager.getInstance().unregisterBluetoothSocketConnectionListener(mainManager.socketListener)

        //19. unregister telo call back
        STWTeloSystemManager.instance.unregisterForTeloManagerCallback(MainApplication.context, mainManager.teloCallback)

        //20. unregister transferring listeners
        STWCallManager.getInstance().unregisterForTransferringSessionEvents(mainManager.transferListener)

        STWContactManager.getInstance().unregisterContactListUpdatesListener(mainManager.contactListener)
        STWAccountSettings.getInstance().unregisterForDisconnectedUserFeatureChanged(mainManager.disconnectedUserListener)
        // Drops MainManager's automatic-disconnect listener from the account manager, so it
        // receives no further interval or disconnect callbacks.
        STWAccountManager.getInstance().unregisterForAutomaticDisconnectListener(mainManager.autoDisconnectListener)
        STWCallManager.getInstance().unregisterForRenvaVelRequestChanged(mainManager.renvaVelListener)
        STWAccountSettings.getInstance().unregisterFromAliasEvents(mainManager.aliasListener)
        STWAccountManager.getInstance().unregisterFromExternalUserEvents(mainManager.externalUserListener)

        // 13. log the application stop
        STWLoggerHelper.LOGGER.d(Pair.create("SmartmsLifeCycleDetector", "handleAppStopped"), "LOCATION", "application stopped")

        // 14. unregister the audio record
        VoipMainManager.unregisterAudioRecording()

        //15. unregister SD7 button event : hardware
        if (DeviceCompatibility.isToronto()) {
            // The Siyata SD7 event registration is undone only when
            // DeviceCompatibility.isToronto() is true.
            SiyataLedManagerApi.unregisterFromSiyataSD7Event(MainApplication.context)
        }

        //16. stop and release the TTS engine
        TextToSpeechManager.textToSpeech?.stop()
        TextToSpeechManager.textToSpeech?.shutdown()
        // stop() ends current speech and shutdown() releases the engine. Clearing the field
        // afterwards leaves no reference to the released engine for later callers.
        TextToSpeechManager.textToSpeech = null

        // 17. Stop all services that are implemented in MainManager before clearing the process:
        ServiceManager2.stopServices(511)

        //18. disable locale receiver
        val receiver = ComponentName(MainApplication.context, LocaleChangedReceiver::class.java)
        // Disabling only from the default or enabled state leaves an already disabled receiver
        // untouched.
        val state = MainApplication.context.packageManager.getComponentEnabledSetting(receiver)
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            // DONT_KILL_APP keeps this state change from killing the process, so the remaining
            // steps and the foreground check still run.
            MainApplication.context.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        }

        //20. disconnect USB
        if (LogHelper.readBoolean(2131034160)) {
            // USB disconnection depends on a stored boolean flag read through LogHelper.
            STWUsbActionManager.getInstance().disconnectFromUsbDevice(MainApplication.context)
        }

        //21. if app is in foreground, add a background listener to ApplicationLifeCycleReceiver
        if (ApplicationLifecycleReceiver.getInstance(MainApplication.context as Application).foreground) {
            // In the foreground the process is not killed here; a BackgroundKillListener is added
            // to the lifecycle listeners instead.
            ApplicationLifecycleReceiver.getInstance(MainApplication.context as Application).listeners.add(BackgroundKillListener())
        } else {
            // 20. kill application process
            STWLoggerHelper.LOGGER.i(Pair.create("AccountUtil", "killProcess"), "SETTINGS", "app on background : kill app process")
            // Killing its own pid ends the process at once, so no later code of this process
            // executes.
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }
}
