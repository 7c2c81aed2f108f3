/*
 * Holds one process-wide MainManager that registers the app's listener objects with the SDK's
 * call, account, geolocation, emergency, messaging, Bluetooth, headset, USB and TTS services, and
 * keeps the resulting subscription handles for their owners to dispose. The companion owns shared
 * listener sets that other components add to and remove from. Its static helpers decide call-hold
 * tones, check whether an emergency PTT call is active, and push contact-selection changes out to
 * contact fragments. Instance methods track the account connection state, hand permission results
 * to waiting callbacks one time each, and refresh the BLE accessories screen. initListeners is the
 * bootstrap that wires everything together.
 */
package app.main

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.util.Pair
import app.emergency4.BleAccessoryMainManager
import app.emergency4.MultiTaskHandler
import app.notify2.CallsMainManager
import app.config7.AppConfig
import app.contact.LambdaDispatcher
import app.core.adapter.FeatureDispatcher
import app.config4.ArcGisConfigCallback
import androidx.appcompat.app.AlertDialog
import app.dispatch3.DispatchLambda
import app.events.EventDispatcher
import events.MainEvent
import app.eventbus.MessageEventBusService
import app.geoloc.EventDispatchListener
import app.geoloc.LocationSubscriptions
import app.dispatch6.PellaNor
import app.hardware.HardwareMainManager
import app.hardware.siyataInitCoroutine
import obsavik.BelvivoDetectionStarter
import app.messaging2.ActionDispatcher
import app.lifecycle2.ApplicationLifecycleReceiver
import app.ixnotro.DirectoryActivationListener
import app.mybusiness3.MyBusinessMainManager
import callbacks2.MyRulesSetup
import app.oidc.DelayedActionTask
import preferences.PreferenceHelper
import app.probetest.ProbeTestScheduler
import app.probetest.ProbeTimeoutAction
import app.task.AppTaskDispatcher
import app.tts.TextToSpeechManager
import app.tts.TtsInitListener
import de.UsbDeviceListLoader
import app.device.UsbState
import app.util.CallAudioPlayer
import app.util.DeviceCompatibility
import app.util.PermissionUtil
import app.webbridge.PackageListSubscription
import contact.ContactFragmentRef
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.actuator.api.STWUsbActionManager
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.STWRequestPermissionCallBack
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.api.hardware.bluetooth.STWBluetoothManager
import com.dormeren.smartms.lib.core.api.hardware.headset.STWHeadSetManager
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.api_ktx.hardware.STWAutoSupportDevicesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import app.hardware.SiyataDeviceHandler
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.hardware.api.bluetooth.STWBluetoothStateManager
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.STWBluetoothClassicManager
import com.dormeren.smartms.lib.hardware.api.devices.siyata.SiyataLedManagerApi
import com.dormeren.smartms.lib.hardware.api.headset.STWHeadsetManager
import com.dormeren.smartms.lib.telosystem.api.STWTeloSystemManager
import com.dormeren.smartms.messaging.fragment.ActionInvoker
import com.dormeren.smartms.messaging.service.MessagingMainManager
import com.dormeren.smartms.myrules.MyRulesManager
import com.dormeren.smartms.service.receiver.LocaleChangedReceiver
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview
import com.dormeren.smartms.voip.service.VoipMainManager
import com.dormeren.smartms.voip.util.StartOutGoingCallFromHardwareListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet
import java.util.Timer

/**
 * Singleton that manages the lifecycle and event subscriptions of all application components.
 * Responsible for bootstrapping feature modules, maintaining hardware/session callbacks,
 * and coordinating state across the account, call, and messaging layers.
 */
class MainManager {

    /**
     * Shared registries and helpers that need no instance. The sets are plain HashSets, so a
     * listener added twice is kept once. The loops below iterate over copies, so a listener can
     * add or remove itself while it is being notified.
     */
    companion object {
        /**
         * Public and mutable as well as lazily filled by getInstance, so code that assigns it
         * directly replaces the singleton that getInstance returns.
         */
        @JvmField
        var instance: MainManager? = null

        /**
         * These three untyped sets hold callback objects of any type; nothing in this class reads
         * them.
         */
        val hardwareCallbacks        = HashSet<Any>()
        val socketCallbacks          = HashSet<Any>()
        val sessionCallbacks         = HashSet<Any>()
        /**
         * Contact fragment references that onContactChanged updates whenever the selection action
         * changes.
         */
        val contactFragmentRefs      = HashSet<ContactFragmentRef>()
        /**
         * Listeners told about directory activation by notifyEmergencyListeners. The instance's
         * add/removeHeadsetListener and headsetListeners also point at this same set.
         */
        val directoryListeners       = HashSet<DirectoryActivationListener>()
        /** The push-button views' channel, PTT-state and floor listeners (BasePushButtonView adds them on register and removes them on unregister). */
        @JvmField val channelListeners = HashSet<channels.ChannelListener>()
        @JvmField val pttStateListeners = HashSet<geolocation2.GeolocationPinManager>()
        @JvmField val floorListeners = HashSet<app.voip.ui.PushButtonViewRef>()
        /**
         * Optional hook for outgoing calls started from hardware. It stays null until another
         * component assigns it.
         */
        var startOutgoingCallListener: StartOutGoingCallFromHardwareListener? = null

        /**
         * True only when the active call is a PTT call that this user started, that is flagged as
         * an emergency, and whose callStatus equals 3. It is false when there is no active call.
         */
        @JvmStatic
        fun isEmergencyCallInProgress(): Boolean {
            val call = STWCallManager.getInstance().getActiveCall()
            // call type 4 is a PTT call
            return call != null &&
                    call.currentCallType == 4 &&
                    (call as STWPTTCall).run { isSessionOutgoing && isEmergencyCall && callStatus == 3 }
        }

        /**
         * Lazy, synchronized creation of the singleton, so concurrent first calls still build only
         * one MainManager. The constructor reads six PTT channel preferences, so the first call
         * needs MainApplication.context to be ready.
         */
        @Synchronized @JvmStatic
        fun getInstance(): MainManager {
            if (instance == null) {
                STWLoggerHelper.LOGGER.i(Pair.create("MainManager", "getInstance"), "APPLICATION", "initialize MainManager singleton")
                instance = MainManager()
            }
            return instance!!
        }

        /**
         * Decides whether to play the dispatcher tone when a session goes on hold. Channel PTT
         * calls, sessions with more than one participant and outgoing ambient (type 7) calls stay
         * silent. Otherwise the tone plays only when every other participant is on hold and this
         * user is not.
         */
        @JvmStatic
        fun controlSessionOnHoldSound(session: STWVCall) {
            val tag = Pair.create("MainManager", "handleSessionOnHold")
            STWLoggerHelper.LOGGER.d(tag, "EMERGENCY", "on session  on hold  ")
            val participantCount = session.countParticipantInSession
            STWLoggerHelper.LOGGER.d(tag, "EMERGENCY", "participantsCount  $participantCount")

            // call type 4 is a PTT call, type 7 an ambient listening call
            val isPtt = 4 == session.currentCallType
            val isAmbient = 7 == session.currentCallType && session.isSessionOutgoing
            // Example: a private call (type 1) with one participant, where the peer holds the call
            // but this user does not. The first branch is false and the second is true, so the
            // tone plays with true passed as the last argument.
            if ((isPtt && (session as STWPTTCall).isChannel) || participantCount > 1 || isAmbient) {
                STWLoggerHelper.LOGGER.d(tag, "EMERGENCY", "do not play sound for Put On Hold call for Channels and PTT Group Calls and ambient listening call")
            } else if (session.isAllOtherParticipantsOnHold && !session.iAmOnHold()) {
                // Type 1 marks a private call here. Only that type passes true as the last
                // playRingtone argument.
                val isPrivate = 1 == session.currentCallType
                MainApplication.context
                CallAudioPlayer.getInstance().playRingtone(R.raw.dispatcher_addition, 0, 0, isPrivate)
            }
        }

        /**
         * Mirror of controlSessionOnHoldSound for a resumed session. It applies the same silent
         * cases, then acts only when exactly one participant is attending and this user is not on
         * hold.
         */
        @JvmStatic
        fun controlSessionResumeSound(session: STWVCall) {
            val tag = Pair.create("MainManager", "handleSessionResumed")
            STWLoggerHelper.LOGGER.d(tag, "EMERGENCY", "on session  resumed  ")
            val participantCount = session.countParticipantInSession
            val isPtt = 4 == session.currentCallType
            val isAmbient = 7 == session.currentCallType && session.isSessionOutgoing
            if ((isPtt && (session as STWPTTCall).isChannel) || participantCount > 1 || isAmbient) {
                STWLoggerHelper.LOGGER.d(tag, "EMERGENCY", "do not play sound for Resume call for Channels and PTT Group Calls  and ambient listening call")
            } else if (session.attendingParticipantsCount == 1 && !session.iAmOnHold()) {
                // For a private call (type 1), resuming stops the media-player ringtone, such as
                // the tone the hold handler started. Any other call type plays the dispatcher tone
                // instead, passing false.
                if (1 == session.currentCallType) {
                    MainApplication.context
                    CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
                } else {
                    MainApplication.context
                    CallAudioPlayer.getInstance().playRingtone(R.raw.dispatcher_addition, 0, 0, false)
                }
            }
        }

        /**
         * Returns the SDK's isApplicationActive flag and logs a warning when it is false, so
         * callers can drop VoIP actions while the application is muted.
         */
        @JvmStatic
        fun isApplicationAlive(): Boolean =
            if (!SmartMsSDK.getInstance().isApplicationActive) {
                STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "isApplicationAlive"), "VOIP", "Application is muted now, cannot perform this action")
                false
            } else true

        /**
         * Pushes a new selection action to every registered contact fragment. It refreshes each
         * fragment's instant-PTT flag from preferences on every call rather than caching it.
         */
        fun onContactChanged(actionOnContactSelectionChanged: Int) {
            for (withRef in HashSet(contactFragmentRefs)) {
                val contactFragmentRef = withRef.fragment
                STWLoggerHelper.LOGGER.d(Pair.create("ContactFragmentKt", "mActionOnContactSelectionChangedListener"), "CONTACT", "actionOnContactChanged = $actionOnContactSelectionChanged")
                // When INSTANT_PTT has never been stored, AppConfig.showContactBadge serves as its
                // default value.
                val isInstantPttEnabled = PreferenceHelper.getPreferences(contactFragmentRef.requireContext())
                    .getBoolean("INSTANT_PTT", AppConfig.showContactBadge)
                contactFragmentRef.instantPtt = isInstantPttEnabled
                contactFragmentRef.selectionAction = actionOnContactSelectionChanged
                // Example: action 3 with instant PTT off gives canDeselect false and
                // updateSelectionMode(true). Any other action, or instant PTT on, gives
                // canDeselect true and updateSelectionMode(false).
                contactFragmentRef.selectionState?.canDeselect = actionOnContactSelectionChanged != 3 || isInstantPttEnabled
                contactFragmentRef.updateSelectionMode(actionOnContactSelectionChanged == 3 && !isInstantPttEnabled)
            }
        }

        /**
         * Broadcasts the emergency flag to a snapshot of directoryListeners, so listeners may
         * unregister during the callback.
         */
        fun notifyEmergencyListeners(isEmergency: Boolean) {
            for (listener in HashSet(directoryListeners)) {
                listener.onDirectoryActivated(isEmergency)
            }
        }

        /**
         * Starts the Belvivo detector only when its preference is true. It defaults to false, so
         * on a fresh install nothing starts and only a warning is logged.
         */
        fun startBelvivoDetection() {
            val tag = Pair.create("MainManager", "startBelvivoDetectionEnable")
            STWLoggerHelper.LOGGER.d(tag, "MAIN", "start belvivo detection if it's enabled")
            val enabled = PreferenceHelper.getPreferences(MainApplication.context)
                .getBoolean("belvivo_detection_feature_enabled", false)
            if (enabled) {
                STWLoggerHelper.LOGGER.d(tag, "MAIN", "belvivo detection started")
                BelvivoDetectionStarter.start(MainApplication.context)
            } else {
                STWLoggerHelper.LOGGER.w(tag, "MAIN", "belvivo detection not started")
            }
        }

        /**
         * Closes the classic Bluetooth socket only when the call manager reports no active
         * session, so an ongoing call keeps its audio link.
         */
        fun stopSocketIfNoSession() {
            val hasActiveSession = STWCallManager.getInstance().existActiveSession()
            STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "stopSocketIfNoSessionExist"), "BLUETOOTH", "existActiveSession = $hasActiveSession")
            if (!hasActiveSession) {
                val stopTag = Pair.create("HardwareMainManager", "stopSocket")
                STWLoggerHelper.LOGGER.d(stopTag, "BLUETOOTH", "address = null ,needForceStop = false")
                // A delayed socket start may still be queued. Removing all of its callbacks and
                // nulling the shared handler keeps that start from reopening the socket after the
                // stop below.
                val delayedStartHandler: Handler? = HardwareMainManager.delayedStartHandler
                if (delayedStartHandler != null) {
                    STWLoggerHelper.LOGGER.d(stopTag, "BLUETOOTH", " Stop delayed start socket")
                    delayedStartHandler.removeCallbacksAndMessages(null)
                    HardwareMainManager.delayedStartHandler = null
                }
                // The arguments match the values logged above: no address and no forced stop.
                STWBluetoothClassicManager.getInstance().stopSocket(null, false)
            }
        }
    }

    /**
     * Floating camera preview shown during video streaming; null when none is shown.
     */
    var cameraPreview: FloatingCameraPreview? = null
    /**
     * Stored as ManagerMarker but cast to BLEWirelessAccessoriesActivity in
     * onBluetoothConnectionChanged. Anything else stored here makes that cast throw a
     * ClassCastException.
     */
    var bleAccessoriesView: ManagerMarker? = null
    var pendingCall: AlertDialog? = null
    /**
     * Handles of the two emergency subscriptions made in initListeners, kept together so they can
     * be disposed as one group.
     */
    var emergencySubscriptions: ArrayList<Disposable>? = null
    @JvmField
    var active = false
    var paused = false
    @JvmField
    var permissionCallbacks: HashSet<STWRequestPermissionCallBack>? = HashSet()
    @JvmField var currentCall: AlertDialog? = null
    val registeredCallbacks = HashSet<Any>()
    /**
     * Starts as "IDLE". initListeners then overwrites it with the account manager's state, and
     * updateConnectionState changes it after that.
     */
    @JvmField
    var connectionState = "IDLE"
    var socketReady = false
    /**
     * The six PTT channel preference values, in order from One to Six and read once when the
     * instance is built. Unset keys yield empty strings, and later preference edits are not seen
     * until the list is reassigned.
     */
    @JvmField
    var pttChannelSettingKeys = ArrayList<String>(Arrays.asList(*arrayOf<String?>(
        PreferenceHelper.getInstance(MainApplication.context).getString("settingPttTwoChannelOne", ""),
        PreferenceHelper.getInstance(MainApplication.context).getString("settingPttTwoChannelTwo", ""),
        PreferenceHelper.getInstance(MainApplication.context).getString("settingPttTwoChannelThree", ""),
        PreferenceHelper.getInstance(MainApplication.context).getString("settingPttTwoChannelFour", ""),
        PreferenceHelper.getInstance(MainApplication.context).getString("settingPttTwoChannelFive", ""),
        PreferenceHelper.getInstance(MainApplication.context).getString("settingPttTwoChannelSix", "")
    )) as Collection<String>)

    /**
     * Each listener is created once per instance, so initListeners registers these exact objects
     * and any later unregister can pass the same references. Several of them receive this manager
     * so they can reach its state.
     */
    val sessionListener = IncomingCallHandler()
    val packageListener = AppStateListener()
    val sessionEventsListener = VoipSessionListener(this)
    val transferListener = SessionTransferHandler()
    val sessionCallback = SessionParticipantHandler(this)
    val sessionEvents = FloorControlEventHandler(this)
    val attachmentListener = AttachmentScanCallback()
    val permissionListener = PermissionRequestListener(this)
    val teloListener = TeloActionHandler(this)
    val bluetoothManagerListener = MainBluetoothListener()
    val socketListener = SocketConnectionListener()
    val classicBluetoothListener = AccessoryEventHandler(this)
    val bleConnectionListener = BleConnectionListener()
    val aliasListener = UserAliasListener()
    val voipFeatureListener = VoipFeatureListener()
    val audioFocusListener = AudioFocusHandler()
    val cellularListener = CellularCallHandler()
    @JvmField
    val headsetAtxListener = HeadsetActionHandler(this)
    val bluetoothStateListener = BluetoothStateHandler(this)
    val headsetListener = HeadSetPlugListener(this)

    /** Told true when a headset is plugged and false when it is unplugged (by headsetListener). */
    val headsetPlugListeners = HashSet<(Boolean) -> Unit>()

    /** The directory activation listeners (the companion's directoryListeners), as callers name them. */
    val headsetListeners: HashSet<DirectoryActivationListener>
        get() = directoryListeners

    /**
     * Adds to the companion's directoryListeners, so the listener receives
     * notifyEmergencyListeners calls. Adding a listener that is already present has no effect.
     */
    fun addHeadsetListener(listener: DirectoryActivationListener) {
        directoryListeners.add(listener)
    }

    fun removeHeadsetListener(listener: DirectoryActivationListener) {
        directoryListeners.remove(listener)
    }

    /** The companion's notifyEmergencyListeners, called through getInstance(). */
    fun notifyEmergencyListeners(isEmergency: Boolean) = MainManager.Companion.notifyEmergencyListeners(isEmergency)

    /** The companion's onContactChanged, called through getInstance(). */
    fun onContactChanged(actionOnContactSelectionChanged: Int) = MainManager.Companion.onContactChanged(actionOnContactSelectionChanged)
    /**
     * More listener objects for Telo, contacts, disconnected-user, auto-disconnect, reach-back and
     * external-user events, registered near the end of initListeners.
     */
    val teloCallback = TeloSystemCallbackHandler(this)
    val contactListener = ContactUpdateListener()
    val disconnectedUserListener = DisconnectedUserFeatureListener()
    val autoDisconnectListener = DisconnectHandler()
    val renvaVelListener = RenvaVelFeatureListener()
    val externalUserListener = InviteExternalUserListener(this)
    /** Listener of the device's state, cleared when the application stops. */
    var deviceStateListener: Any? = null
    /** Ids of the sessions the user put on hold. */
    val heldSessionIds = HashSet<String>()

    /**
     * Records a new account connection state, announces it on the event bus and refreshes the
     * service notification.
     */
    fun updateConnectionState(state: String) {
        // Repeating the current state returns early, so duplicate reports post no event, start no
        // timer and leave the notification alone.
        if (connectionState == state) return
        connectionState = state
        MessageEventBusService.getInstance().post(MainEvent(2071, connectionState))

        if (connectionState == "CONNECTED") {
            // Only a change into "CONNECTED" schedules DelayedActionTask (mode 2) to run 3000 ms
            // later. Each such change creates a new java.util.Timer, and with it a new background
            // thread.
            Timer().schedule(DelayedActionTask(this, 2), 3000)
        }
        // The notification is refreshed on every real state change, not just on a connect.
        ServiceManager2.updateNotification()
    }

    /**
     * Registers hardware callbacks. The USB part runs only when the referenced boolean resource is
     * true. The general hardware callback and the optional screen receiver do not depend on that
     * resource.
     */
    fun initDevices(context: Context) {
        if (MainApplication.context.resources.getBoolean(2131034160)) {
            val tag = Pair.create("UsbDeviceMainManager", "registerForCallbacks")
            STWLoggerHelper.LOGGER.d(tag, "HARDWARE_USB", " register for callbacks")
            STWUsbActionManager.getInstance().registerForUsbDeviceStatusCallback(UsbState.signalSender)
            val action = ActionDispatcher(context, 25)
            val callback = DispatchLambda(25, context, action)
            // Loads the USB device list off the caller's thread in the application coroutine
            // scope, handing each result to the dispatch callback built for code 25.
            MainApplication.mMainApplicationCoroutineScope.launch { UsbDeviceListLoader(context) { callback(it) }.load() }
        }
        HardwareMainManager.registerForHardwareCallback(context, context.getPackageName())
        // The screen on/off receiver is registered only when the stored value is exactly 1.
        // AppConfig.flagValue is used when nothing is stored, and the !! throws if
        // ScreenOnOffManager.getInstance() returns null.
        if (PreferenceHelper.getPreferences(context)
                .getInt("keep_wifi_on_during_device_sleep", AppConfig.flagValue) == 1
        ) {
            ScreenOnOffManager.getInstance()!!.registerScreenReceiver(context)
        }
    }

    /**
     * Hands the granted permissions to every waiting callback. A null or empty set does nothing
     * apart from the log line.
     */
    fun handlePermissionResult(permissions: Array<String>?) {
        val tag = Pair.create("MainManager", "handleRequestPermissionGranted")
        STWLoggerHelper.LOGGER.d(tag, "VOIP", "mRequestPermissionCallBacks size = " + (permissionCallbacks?.size ?: 0))
        val callbacks = permissionCallbacks
        if (callbacks != null && !callbacks.isEmpty()) {
            for (cb in callbacks) {
                cb.onRequestPermissionResult(permissions)
            }
            // Clearing after dispatch makes the callbacks one-shot, so a caller that needs another
            // result must register again.
            callbacks.clear()
        }
    }

    /**
     * Does nothing unless the BLE accessories screen is registered in bleAccessoriesView.
     * Otherwise it runs that screen's refresh task (code 10) on the UI thread.
     */
    fun onBluetoothConnectionChanged(isConnected: Boolean) {
        if (bleAccessoriesView != null) {
            val activity: Activity = bleAccessoriesView as BLEWirelessAccessoriesActivity
            val tag = Pair.create("BLEWirelessAccessoriesActivity", "onBluetoothConnectionStateChanged")
            STWLoggerHelper.LOGGER.d(tag, "BLUETOOTH", "isConnected $isConnected")
            // runOnUiThread runs the task at once when already on the main thread and posts it
            // otherwise, so this is safe to call from Bluetooth callback threads.
            activity.runOnUiThread(AppTaskDispatcher(activity, 10))
        }
    }

    /**
     * One-time bootstrap that registers every listener and subscription this manager owns. Calling
     * it twice would register the same objects again and overwrite the stored subscription
     * handles.
     */
    fun initListeners() {
        // Starts the probe timeout action in the probe-test scope, forwarding its results to a
        // dispatcher built for code 4.
        val handler = LambdaDispatcher(4)
        ProbeTestScheduler.scope.launch { ProbeTimeoutAction { handler(it) }.run() }

        // The !! throws a NullPointerException if the account manager has no connection state yet.
        // The assignment skips updateConnectionState, so no event or notification follows.
        connectionState = STWAccountManager.getInstance().accountConnectionState!!

        val callManager = STWCallManager.getInstance()
        // Registers four session listeners in a single call, with null passed for the last slot.
        callManager.registerForSessionEvents(sessionListener, sessionEventsListener, sessionCallback, sessionEvents, null)

        val siyataContext = MainApplication.context
        // Only on devices that DeviceCompatibility identifies as Toronto: it hooks the Siyata SD7
        // button events to ActionInvoker codes 19 and 20, then starts Siyata initialization on the
        // IO dispatcher.
        if (DeviceCompatibility.isToronto()) {
            SiyataLedManagerApi.registerToSiyataSD7Event(siyataContext, "com.example.pttclient",
                { ActionInvoker(19)() }, { ActionInvoker(20)() })
            // invokeOnCompletion runs whether the coroutine finishes, fails or is cancelled, so
            // isSyncing is always reset to false afterwards.
            MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) { siyataInitCoroutine(siyataContext) }
                .invokeOnCompletion { SiyataDeviceHandler.isSyncing = false }
        }

        // Each subscription handle is stored on its owning manager so that manager can dispose it
        // later; each event-name group gets its own PellaNor code.
        val callApi: ObservableApi = STWCallApi
        CallsMainManager.renvaVelRequestSubscription = callApi.subscribeFor(arrayOf<String>("reach_back_request.received", "reach_back_request.deleted"), PellaNor(10))
        CallsMainManager.renvaVelSentSubscription = callApi.subscribeFor(arrayOf<String>("reach_back_request.sent", "reach_back_request.sent.failure", "reach_back_request.sent_dispatcher.failure"), PellaNor(11))
        CallsMainManager.channelRestoreSubscription = callApi.subscribeFor(arrayOf<String>("voip.channel.restore.started", "voip.channel.restore.ended"), PellaNor(13))
        CallsMainManager.incomingCallSubscription = callApi.subscribeFor(arrayOf<String>("incoming.call.received", "missed.call.received", "incoming_merged.call.received"), PellaNor(12))
        CallsMainManager.emergencyChangedSubscription = callApi.subscribeFor(arrayOf<String>("voip.session.emergency_changed"), PellaNor(14))

        val geoApi = STWGeolocationApi
        // Fast-tracking events go to listener code 0. The two registrations that follow attach the
        // shared tracking and geolocation-change listeners held in LocationSubscriptions.
        LocationSubscriptions.fastTrackingSubscription = geoApi.subscribeFor(arrayOf<String>("geolocation.fast.tracking.changed", "geolocation.fast.tracking.requested.by.dispatcher"), EventDispatchListener(MainApplication.context, 0))
        STWGeolocationManager.getInstance().registerTrackingLocationListener(LocationSubscriptions.trackingLocationListener)
        STWGeolocationManager.getInstance().registerGeolocationChangesListener(LocationSubscriptions.geolocationChangesListener)

        val toolsApi: ObservableApi = STWMyToolsApi
        PackageListSubscription.subscription = toolsApi.subscribeFor(arrayOf<String>("myrules.pacakge_list.status"), MultiTaskHandler(12))

        MessagingMainManager.registerToMessagingEvents()

        // Device configuration events are handled by ArcGisConfigCallback in mode 1, and the
        // handle is stored on HardwareMainManager.
        HardwareMainManager.hardwareEventsDisposable = STWAutoSupportDevicesApi.subscribeFor(arrayOf<String>("device.configuration.received"),
            ArcGisConfigCallback(MainApplication.context,
                MainApplication.context.packageName, 1)
        )

        VoipMainManager.registerToVoIPEvents()

        // All ten business-process events share one listener with code 3, so that listener tells
        // them apart by event name.
        MyBusinessMainManager.notificationDisposable = STWProcessApi.subscribeFor(arrayOf<String>(
            "mybusiness.process.due.overdue", "mybusiness.process.about.canceled", "mybusiness.process_UPLOAD.error",
            "mybusiness.process.auto.cleaning", "mybusiness.process.updated", "mybusiness.process.recipients.not.allowed",
            "mybusiness.process.due.date.read", "mybusiness.process.read", "mybusiness.process.list.deleted", "mybusiness.feature.changed"
        ), EventDispatchListener(MainApplication.context, 3))

        MyRulesManager.registerForEvents(MainApplication.context)
        // Package-list changes are subscribed through the same tools API used above, but with
        // listener code 9.
        MyRulesSetup.disposable = toolsApi.subscribeFor(arrayOf<String>("myrules.list.package.changed"),
            EventDispatchListener(MainApplication.context, 9)
        )

        val emergencyTag = Pair.create("EmergencyMainManager", "initEmergencyManager")
        STWLoggerHelper.LOGGER.d(emergencyTag, "EMERGENCY", "init emergency module")
        // One emergency subscription listens by event class and the other by three feature-change
        // event names. Both handles go into a fresh list that replaces the one stored in
        // emergencySubscriptions.
        val emergencyList = ArrayList<Disposable>()
        val emergencyApi: ObservableApi = STWEmergencyApi
        val emergencyEventSub = emergencyApi.subscribeFor(EmergencyEvents::class.java, listener = FeatureDispatcher(9))
        val emergencyFeatureSub = emergencyApi.subscribeFor(arrayOf<String>(
            "emergency.message.features.changed", "emergency.call.features.changed", "emergency.ambient.features.changed"
        ), FeatureDispatcher(10))
        emergencyList.add(emergencyEventSub)
        emergencyList.add(emergencyFeatureSub)
        emergencySubscriptions = emergencyList

        STWAttachmentManager.getInstance().registerToAttachmentEvent(attachmentListener)
        STWCallManager.getInstance().registerForRequestPermission(permissionListener)
        MainApplication.instance!!
        // The lifecycle receiver's listener set now also holds packageListener, so app start and
        // stop events reach this manager.
        ApplicationLifecycleReceiver.getInstance(MainApplication.instance!!).listeners.add(packageListener)
        STWCallManager.getInstance().registerForVoipFeatureChanged(voipFeatureListener)
        STWCallManager.getInstance().registerForAudioFocusChanged(audioFocusListener)
        STWCallManager.getInstance().registerForCellularCallEvents(cellularListener)
        STWCallManager.getInstance().registerForTransferringSessionEvents(transferListener, null)

        val hwTag = Pair.create("MainManager", "initBluetooth")
        STWLoggerHelper.LOGGER.d(hwTag, "HARDWARE", "")
        STWLoggerHelper.LOGGER.d(Pair.create("BleAccessoryMainManager", "registerCallbacks"), "HARDWARE_BLE", " register for callbacks")

        // BLE connection-status changes go to both BleAccessoryMainManager's tracker and this
        // manager's bleConnectionListener, which is registered a few lines further down.
        STWBLEManager.getInstance().registerBluetoothConnexionStatusChanged(BleAccessoryMainManager.activeCallTracker)
        STWBLEManager.getInstance().registerBleEventChanged(BleAccessoryMainManager.callAvailabilityChecker)
        STWBluetoothStateManager.getInstance().registerForBluetoothStateCallback(MainApplication.context, bluetoothStateListener)
        STWBluetoothManager.getInstance().registerForBluetoothManagerEvents(bluetoothManagerListener)
        STWHeadSetManager.getInstance().registerForHeadsetManagerEvents(headsetListener)
        STWHeadsetManager.getInstance().registerATXEvent(MainApplication.context, headsetAtxListener)
        STWBluetoothManager.getInstance().registerForBluetoothManagerEvents(bluetoothManagerListener)
        STWBLEManager.getInstance().registerBluetoothConnexionStatusChanged(bleConnectionListener)
        STWBluetoothClassicManager.getInstance().registerIClassicBluetoothEventCallback(classicBluetoothListener)
        STWBluetoothClassicManager.getInstance().registerBluetoothSocketConnectionListenerCallback(socketListener)

        // Auto-connecting to a known Bluetooth device is tried only when the connect permission is
        // held, since the connection needs that permission.
        val hasBluetoothPermission = PermissionUtil.hasBluetoothConnectPermission(MainApplication.context)
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "mBluetoothManagerListener"), "BLUETOOTH", " isBluetoothConnectPermissionGranted = $hasBluetoothPermission")
        if (hasBluetoothPermission) {
            HardwareMainManager.connectBluetoothDevice(MainApplication.context, true, null)
        }

        STWTeloSystemManager.instance.registerForTeloManagerCallback(MainApplication.context, MainApplication.context.packageName, teloCallback, teloListener)
        STWContactManager.getInstance().registerContactListUpdatesListener(contactListener)
        STWAccountSettings.getInstance().registerForDisconnectedUserFeatureChanged(disconnectedUserListener)
        STWAccountManager.getInstance().registerForAutomaticDisconnectListener(autoDisconnectListener)
        STWCallManager.getInstance().registerForRenvaVelRequestChanged(renvaVelListener)
        STWAccountSettings.getInstance().registerToAliasEvents(aliasListener)
        STWAccountManager.getInstance().registerToExternalUserEvents(externalUserListener)

        // If LocaleChangedReceiver has been disabled, it is set back to its manifest default.
        // DONT_KILL_APP keeps the process alive while the component state changes.
        val localeChangedReceiver = ComponentName(MainApplication.context, LocaleChangedReceiver::class.java)
        val receiverStatus = MainApplication.context.packageManager.getComponentEnabledSetting(localeChangedReceiver)
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "setupLangReceiver"), "APPLICATION", "LocaleChangedReceiver status = $receiverStatus")
        if (receiverStatus == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            MainApplication.context.packageManager.setComponentEnabledSetting(localeChangedReceiver, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP)
        }

        STWLoggerHelper.LOGGER.d(Pair.create("SmartmsLifeCycleDetector", "handleAppStarted"), "LOCATION", "application started")

        // Belvivo detection starts at this point only if its preference is on.
        startBelvivoDetection()

        VoipMainManager.registerAudioRecording(MainApplication.context)
        // A TextToSpeech engine is needed only when channel names are spoken. It is created once
        // and kept in TextToSpeechManager, and later calls just log that it already exists.
        if (PreferenceHelper.getPreferences(MainApplication.context).getBoolean("setting_play_channel_name", false)) {
            val ttsTag = Pair.create("TextToSpeechManager", "textToSpeech")
            if (TextToSpeechManager.textToSpeech == null) {
                TextToSpeechManager.textToSpeech = TextToSpeech(MainApplication.context, TtsInitListener())
            } else {
                STWLoggerHelper.LOGGER.w(ttsTag, "TEXT_TO_SPEECH", " already initialized ")
            }
        }
    }
}
