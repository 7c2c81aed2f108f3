/*
 * Gathers the app-side voice call helpers into one EventBus singleton. It reads feature flags and
 * server values from PreferenceStore, finds sessions through VoipSessionManager and
 * STWCallManager, and starts calls by building a CallConfig with CallConfigBuilder and handing it
 * to StartCall. Shared state lives in the object's fields: the registered USB camera receiver and
 * the last USB camera found, the running direct-mode job, the queue of RenvaVel requests, a cache
 * of remote visitor channels and the permission callbacks. A shared-channel join runs from the
 * link check through tryToConnectToSharedChannel and getOrCreateSharedChannelAndContact to
 * StartCall, and it removes a newly stored channel again when the start fails. Channel lists come
 * as flows and LiveData that reload whenever Room reports a change of the voip_channel table,
 * while deleted RenvaVel requests and live replay changes reach listeners through dispatchEvent.
 */
package app.voip2

import kotlinx.coroutines.Dispatchers
import tf.AccountSettingsNotifier
import account.AccountManager
import app.dispatch6.PellaNor
import app.voip.VoipChannelDataProvider
import database.DatabaseProvider
import kotlinx.coroutines.flow.map
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.channels.awaitClose
import app.data.entity.ContactEntity
import app.data.entity.VoipChannelEntity
import app.api.EventBus
import app.geolocation3.GeolocationManager
import app.location2.LocationHolder
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.network.voip.DirectModeManager
import core.SdkEnvironment
import app.storage2.AppStorage
import kotlinx.coroutines.CoroutineScope
import app.media.AudioOutputManager
import app.media.CommonUtil
import app.util.StringUtils
import android.content.Context
import android.content.IntentFilter
import android.hardware.camera2.CameraManager
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWRequestPermissionsCallback
import com.dormeren.smartms.lib.core.api_ktx.call.camera.STWCamera
import com.dormeren.smartms.lib.core.api_ktx.call.camera.STWExternalCamera
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.events.RenvaVelRequestEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoIPFeatureChanges
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.data.provider.cache.SimpleCache
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Audio
import com.dormeren.smartms.voip.Configuration
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionSipPriority
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.Video
import com.dormeren.smartms.voip.audio.Panning
import com.dormeren.smartms.voip.call.CallAbstract
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import com.dormeren.smartms.lib.core.api.call.STWCallManager

/**
 * Voip app specific responsibility
 * */

object CallManager : EventBus() {

    /**
     * Only getExternalCameras writes this, with the first USB device it takes for a camera.
     * Nothing here sets it back to null, so it keeps that device even after a later scan finds
     * none.
     */
    var externalUsbDevice: UsbDevice? = null

    /**
     * Non-null exactly while the receiver from registerExternalCameraReceiver is registered. The
     * register call returns early while it is set, and unregisterExternalCameraReceiver needs this
     * same instance to unregister and then clears it, so a later register works again.
     */
    var externalCameraReceiver: ExternalCameraReceiver? = null

    /**
     * The target of onRequestPermissionForStack; while it is null, permission results passed there
     * are dropped.
     */
    var permissionResultCallback: Configuration.OnRequestPermissionResultCallback? = null

    @JvmField
    val cameraIdUvc = Video.CAMERA_ID_UVC

    /**
     * Evaluated once, when the object is first touched, from the SDK context; SdkEnvironment must
     * already hold its context by then, or the object cannot initialize.
     */
    val cameraManager: CameraManager = SdkEnvironment.sdkState.context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * A snapshot of the camera ids taken at initialization; cameras that appear later are not in
     * it.
     */
    val cameraIds = cameraManager.cameraIdList



    /**
     * Keyed by strings. getVisitorChannelRemote reads an entry by the channel session id in
     * decimal and gets null both when the key is missing and when the value is not an
     * STWVoipChannel.
     */
    val cache = SimpleCache<String, Any>(16, 512, 0.75f, true)

    /** The visitor channel the remote search (getRemoteContacts) last found under this id, if still cached. */
    fun getVisitorChannelRemote(channelSessionId: Long): STWVoipChannel? =
        cache.get(channelSessionId.toString()) as? STWVoipChannel

    /** The server's voip_session_max_participants (ConfigurationReceiveTask stores it); 0 while none came. */
    fun getVoipSessionMaxParticipants(context: Context): Int =
        PreferenceStore.getPreferences(context).getString("service_configuration_voip_session_max_participants", null)?.toIntOrNull() ?: 0

    /** The server's voip_session_answer_time_live, in seconds (ConfigurationReceiveTask stores it); 0 while none came. */
    fun getDelayedSessionLiveAnswerTime(context: Context): Long =
        PreferenceStore.getPreferences(context).getString("voip_session_answer_time_live", null)?.toLongOrNull() ?: 0L

    /** Whether the direct mode that activateDirectMode switches is on now. */
    val isDirectModeActive: Boolean
        get() = DirectModeManager.isDirectModeActivated()

    /**
     * A concurrent queue, so requests can be added and removed from different threads;
     * deleteRenvaVelRequestsBySessionId removes entries by group id and announces each removal.
     */
    val renvaVelRequests = ConcurrentLinkedQueue<STWRenvaVelRequestReceived>()

    val limiter = PellaNor(25)

    /**
     * The coroutine that activateDirectMode launched last. While it is active, a new activation or
     * deactivation is refused, and a forced deactivation is chained to its completion.
     */
    var directModeJob: Job? = null

    /**
     * A single slot: registerForRequestPermissionCallback replaces any earlier callback, and
     * unRegisterForRequestPermissionCallback empties it.
     */
    var permissionsCallback: STWRequestPermissionsCallback? = null

    /**
     * True only when the user's availability status equals 1 and the off-duty PTT mute preference
     * is set. The status is read with the SDK context, while the preference comes from the given
     * context. The channel and call variants further down follow the same rule with their own
     * keys.
     */
    fun isOffDutyPttMuted(context: Context): Boolean =
        AccountSettingsNotifier.getInstance().getUserAvailabilityStatus(SdkEnvironment.sdkState.context) == 1L &&
                PreferenceStore.getPreferences(context).getBoolean("off_duty_mute_notification_ptt", false)

    fun getCallWithId(callId: String): STWVCall? {

        // Worked example: "123:-1" ends with ":-1", and splitting on "-" gives "123:", so the id
        // becomes "123:-" plus the stored companyId (empty when none is stored). An id with an
        // earlier dash, such as "a-b:-1", gives the prefix "a", fails the comparison below and is
        // looked up unchanged. An id not ending in ":-1" leaves the prefix empty, so of those only
        // the exact id "-1" is rewritten.
        var sessionId = ""

        if (callId.endsWith(":-1")) {
            sessionId = callId.split("-")[0]
        }
        Logger.d(Pair.create("CallManagerKt", "getCallWithID"), "VOIP", "prefix  = $sessionId")
        // a "<prefix>-1" id is resolved with the current company id
        val targetSessionId =
            if (callId == "$sessionId-1") "$sessionId-${PreferenceStore.getPreferences(
                SdkEnvironment.sdkState.context
            ).getString("companyId", "")}" else callId
        // The same resolved id is passed as both arguments of retrieveVCall; null comes back when
        // no session matches.
        return VoipSessionManager.getInstance().retrieveVCall(targetSessionId, targetSessionId)

    }

    /**
     * Smart routing needs a backend at least as new as the fixed version below, plus the
     * voip_callout_auto_fallback preference, which counts as on while unset. The result also sets
     * isSecure on the calls that mergeCalls and joinBroadcastCall build.
     */
    fun isSmartRoutingEnabled(context: Context): Boolean {

        val backendVersionString = PreferenceStore.getPreferences(context).getString("backend_version", "0") ?: "0"
        // A missing backend_version becomes "0", which sorts below the fixed version, so smart
        // routing stays off until the backend reports its version.
        val backendVersionComponents = backendVersionString.split(".").map { it.toInt() }
        val configVersionComponents = "2.4.12.72".split(".").map { it.toInt() }

        val maxSize = maxOf(backendVersionComponents.size, configVersionComponents.size)

        var comparisonResult = 0

        for (i in 0 until maxSize) {
            val part1 = if (i < backendVersionComponents.size) backendVersionComponents[i] else 0
            val part2 = if (i < configVersionComponents.size) configVersionComponents[i] else 0

            if (part1 != part2) {
                comparisonResult = part1.compareTo(part2)
                break
            }
        }

        // Equal versions leave comparisonResult at 0, which also counts as supported.
        val isSupportedByCurrentBackend = comparisonResult >= 0

        val isSmartRoutingEnabled = isSupportedByCurrentBackend && PreferenceStore.getPreferences(context).getBoolean("voip_callout_auto_fallback", true)

        Logger.d(Pair.create("CallManagerKt", "isSmartRoutingEnabled"), "VOIP", "isSupportedByCurrentBackend = $isSupportedByCurrentBackend")
        Logger.i(Pair.create("CallManagerKt", "isSmartRoutingEnabled"), "VOIP", "isSmartRoutingEnabled = $isSmartRoutingEnabled")

        return isSmartRoutingEnabled
    }

    /** A burst the native recorder wrote for the session (its media event): trims the kept bursts and tells the views. */
    @JvmStatic
    fun onBurstRecorded(sessionId: String?, sent: Boolean) {
        // A burst without a session id is ignored.
        if (sessionId == null) return
        val source = if (sent) com.dormeren.smartms.lib.core.api_ktx.call.events.MediaCallEvent.MediaCallEventType.BURST_RECORDED_SENT
            else com.dormeren.smartms.lib.core.api_ktx.call.events.MediaCallEvent.MediaCallEventType.BURST_RECORDED_RECEIVED
        // The trimming runs in the application scope, so this call returns at once and does not
        // wait for it.
        SdkEnvironment.mApplicationCoroutineScope.launch { trimBurstsAndNotify(SdkEnvironment.sdkState.context, sessionId, source) }
    }

    /**
     * Recording is switched on only when the feature is allowed and the user enabled it; otherwise
     * the same call passes false. This is how setLiveReplayEnabled turns recording off after
     * writing LiveReplayEnabled.
     */
    fun setBurstRecordingConfig(context: Context) {
        val allowLiveReplay = PreferenceStore.getPreferences(context).getBoolean("AllowLiveReplay", false)

        val isActivated = allowLiveReplay && PreferenceStore.getPreferences(context).getBoolean("LiveReplayEnabled", false)

        Logger.d(Pair.create("CallManagerKt", "setBurstRecordingConfig"), "VOIP", "liveReplayIsEnabled = $isActivated")
        val capturesFolder = AppStorage.getInstantReplayRecordingDir()
        // The native engine keeps its config files in the app's Configuration folder.
        val configFileFolder = AppStorage.getConfigurationDir()

        // The configuration folder path goes to the engine as bytes, encoded with Kotlin's default
        // UTF-8.
        Configuration.enableBurstRecording(isActivated, capturesFolder, configFileFolder.toByteArray())
    }

    /**
     * Returns the recorded files matching the session. It returns null for a null or empty id, a
     * missing recording directory, a failed listing or no match, and never returns an empty list.
     * File.listFiles gives no order, so callers must sort the files if they need one.
     */
    @JvmStatic
    fun retrieveFilesFromDirectory(sessionId: String?): ArrayList<File>? {
        if ((sessionId != null) && (sessionId.isNotEmpty())) {
            val file = File(AppStorage.getInstantReplayRecordingDir())
            Logger.d(
                Pair.create("CallManagerKt", "retrieveFilesFromDirectory"),
                "VOIP",
                "file.isDirectory = ${file.isDirectory}"
            )
            Logger.d(
                Pair.create("CallManagerKt", "retrieveFilesFromDirectory"),
                "VOIP",
                "sessionId = $sessionId"
            )

            return if (file.isDirectory) {

                // Filtering files based on the sessionId prefix
                file.listFiles(PrefixFilenameFilter(sessionId))?.takeIf { it.isNotEmpty() }
                    ?.map { it }?.let {filesArray ->
                        arrayListOf<File>().apply {
                            // Copies the matched files into a new ArrayList, the type that Java
                            // callers of this @JvmStatic method receive.
                            filesArray.forEach { file ->
                                add(file)
                            }
                        }
                    }
            } else {
                null
            }
        } else {
            Logger.d(
                Pair.create("CallManagerKt", "retrieveFilesFromDirectory"),
                "VOIP",
                "sessionId is null or empty"
            )
            return null
        }
    }

    @JvmStatic
    fun getAllChannelCalls(): ArrayList<STWVCall> {
        Logger.i(
            Pair.create("CallManagerKt", "getAllChannelCalls"),
            "VOIP",
            "getAllChannelCalls"
        )
       // The list comes straight from getPttChannelSessions, without any filtering here.
       return VoipSessionManager.getInstance().getPttChannelSessions()
    }

    fun getAllVideoStreamingSessions(): ArrayList<STWVCall> {
        Logger.i(
            Pair.create("CallManagerKt", "allVideoStreamingSessions"),
            "VOIP",
            "getAllVideoStreamingSessions"
        )
        // Only sessions that are both of type LIVESTREAM and carry VIDEO media are returned.
        return VoipSessionManager.getInstance()
            .getSessionsByTypeAndMedia(SessionType.LIVESTREAM, MediaType.VIDEO)
    }

    /**
     * Scans the attached USB devices and stops at the first one that looks like a camera: a device
     * reporting no interfaces is assumed to be one; otherwise one of its interfaces must have the
     * USB video class. That device is stored in externalUsbDevice and returned as the only entry
     * of the list; null means none was found, never an empty list.
     */
    @JvmStatic
    fun getExternalCameras(): List<STWExternalCamera>? {
        var found = false
        val usbManager = SdkEnvironment.sdkState.context.getSystemService(Context.USB_SERVICE) as UsbManager

        val list = usbManager.deviceList
        for ((_, device) in list) {
            // found is false on entering each device, because a true value would already have
            // returned, so the interface loop starts fresh each time.
            found = if (device.interfaceCount == 0) {
                Logger.d(
                    Pair.create("CallManagerKt", "deviceSupportsVideo"),
                    "CAMERA",
                    "Invalid number of interfaces, assume device DOES support video"
                )
                true
            } else {
                var i = 0
                while (i < device.interfaceCount && !found) {
                    val usbInterface = device.getInterface(i)
                    found = usbInterface.interfaceClass == UsbConstants.USB_CLASS_VIDEO
                    i++
                }
                found
            }
            if (found) {
                // Kept for other code to read beside the returned list, which wraps the same
                // device.
                externalUsbDevice = device
                return listOf(
                    STWExternalCamera(
                        STWCamera.VIDEO_CAMERA_EXTERNAL,
                        device
                    )
                )
            }
        }
        return null
    }



    /**
     * Prefers the location of GeolocationManager's external callback and falls back to
     * LocationHolder's callback; the result is null when neither has a location.
     */
    @JvmStatic
    fun getCurrentLocationInfo(): VoIPGeolocation? {
        val externalGeoCallback = GeolocationManager.externalLocationCallback
        var location = externalGeoCallback?.currentLocation
        if (location == null) {
            location = LocationHolder.getInstance().callback?.currentLocation
        }

        if (location != null) {
            // The extra key is chosen on its own, in the same order, so the key may come from the
            // external callback even when the location came from LocationHolder.
            var extraKey = externalGeoCallback?.siteExtraKey
            if (extraKey == null) {
                extraKey = LocationHolder.getInstance().callback?.siteExtraKey
            }

            // Coordinates are sent as Double.toString text; for example, 48.5 becomes "48.5".
            val latitude = location.latitude.toString()
            val longitude = location.longitude.toString()
            val altitude = location.altitude.toString()
            // Accuracy is a string read from the location extras under the site key. It is null
            // when no key is known, when the extras are missing or when they hold nothing under
            // that key.
            val accuracy = if (extraKey != null) location.extras?.getString(extraKey) else null
            val geolocation = VoIPGeolocation(latitude, longitude, altitude, accuracy)
            return geolocation

        }
        return null

    }

    /**
     * Counts the non-ended sessions except those with call type 3, the direct-mode channels that
     * allDMChannelCalls lists, so the count covers every other session type.
     */
    fun countActiveCalls(): Int {
        val allCallsList = VoipSessionManager.getInstance().getNonEndedSessions()
        val allDirectModeSessions = allCallsList.filter { call -> call.currentCallType != 3 }
        return allDirectModeSessions.size
    }

    /** The audio outputs on offer (each with its audioOutputType), as the two checks below read them. */
    val audioOutputAsStateFlow
        get() = AudioOutputManager.audioOutputState.getOutputOptionsFlow()

    /**
     * Reads the current value of the output options flow once, so the answer is a snapshot that
     * does not follow later changes; it checks whether any current option has audioOutputType 3.
     */
    fun hasHeadsetAudioOutput() = AudioOutputManager.audioOutputState.getOutputOptionsFlow().value.any {
        it.audioOutputType == 3
    }

    /**
     * Same snapshot check as hasHeadsetAudioOutput, for audioOutputType 2.
     */
    fun hasBluetoothAudioOutput() = AudioOutputManager.audioOutputState.getOutputOptionsFlow().value.any {
        it.audioOutputType == 2
    }

    /** Routes the call audio to the earpiece; the redirect runs in the application scope. */
    fun forceAudioOutputToEarpiece() {
        // Returns before the redirect runs, so code that reads the outputs right after may still
        // see the old route.
        SdkEnvironment.mApplicationCoroutineScope.launch { AudioOutputManager.audioOutputState.redirectToEarpiece() }
    }

    /** Routes the call audio to the wired headset; the redirect runs in the application scope. */
    fun forceAudioOutputToHeadset() {
        // Same fire-and-forget launch as forceAudioOutputToEarpiece, so the route may not have
        // changed yet when this returns.
        SdkEnvironment.mApplicationCoroutineScope.launch { AudioOutputManager.audioOutputState.redirectToHeadset() }
    }

    @JvmStatic
    fun registerExternalCameraReceiver() {
        // A second registration is refused while a receiver is stored, so this object never
        // registers a receiver twice.
        if (externalCameraReceiver != null) {
            Logger.w(
                Pair.create("CallManagerKt", "registerForExternalCameraPlug"),
                "CAMERA",
                " no need to register, receiver already registered"
            )
            return
        }
        val receiver = ExternalCameraReceiver()
        // Stored before registering, so the guard above already holds while registration runs.
        externalCameraReceiver = receiver
        Logger.d(
            Pair.create("CallManagerKt", "registerForExternalCameraPlug"),
            "CAMERA",
            " register"
        )
        val context = SdkEnvironment.sdkState.context
        // Listens for USB attach and detach broadcasts, with a filter priority of 1000 that ranks
        // it before lower-priority receivers of these actions.
        IntentFilter().apply {
            this.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            this.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            this.priority = 1000
            CommonUtil.registerBroadcastReceiver(
                context,
                receiver,
                this,
                false
            )
        }

    }

    @JvmStatic
    fun unregisterExternalCameraReceiver() {
        // While app.call5.CallManager still reports an ongoing video session, the receiver stays
        // registered, so camera plug changes during that session are still seen; the caller has to
        // call again later.
        if (app.call5.CallManager.getOngoingVideoSession() != null) {
            Logger.w(
                Pair.create("CallManagerKt", "unRegisterFromExternalCameraPlug"),
                "CAMERA",
                " do not unregister when still exist an active video session"
            )
            return
        }

        // Unregisters with the SDK context, the same context registerExternalCameraReceiver used,
        // then clears the field so a new registration can happen. With nothing stored, only a
        // warning is logged.
        externalCameraReceiver?.let {
            Logger.d(
                Pair.create("CallManagerKt", "unRegisterFromExternalCameraPlug"),
                "CAMERA",
                " unregister"
            )
            SdkEnvironment.sdkState.context.unregisterReceiver(it)
            externalCameraReceiver = null

        } ?: Logger.w(
            Pair.create("CallManagerKt", "registerForExternalCameraPlug"),
            "CAMERA",
            " Cannot register the receiver"
        )

    }

    fun sipPriorityToCode(priority: SessionSipPriority?): Int {
        // The inverse of app.call5.CallManager.toSessionSipPriority; a null or UNKNOWN priority
        // maps to 5.
        return when (priority) {
            SessionSipPriority.NON_URGENT -> 1
            SessionSipPriority.NORMAL -> 2
            SessionSipPriority.URGENT -> 3
            SessionSipPriority.EMERGENCY -> 4
            else -> 5
        }
    }

    /**
     * Returns the first participant whose identifier differs from localIdentifier, as a recipient.
     * The fqdn is kept only when the call is neither isCallIn nor isCallOut. The result is null
     * when every participant is the local user or there are none.
     */
    fun getOtherRecipient(call: STWVCall, localIdentifier: String) =
        call.allVoipParticipants.map {
            if (localIdentifier == it.identifier) null
            else STWRecipientSingle(
                it.identifier,
                if (call.isCallIn || call.isCallOut) null else it.fqdn
            )
        }.filterNotNull().firstOrNull()

    @JvmStatic
    fun handleSessionCleanup(sessionId: String?) {
        // Runs on the IO dispatcher in the application scope; a null session id still launches the
        // coroutine but removes nothing from ViewModelCache.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            sessionId?.let { app.voip.onetoone.ViewModelCache.remove(it) }
        }
    }

    fun isOffDutyChannelMuted(context: Context): Boolean =
        AccountSettingsNotifier.getInstance().getUserAvailabilityStatus(SdkEnvironment.sdkState.context) == 1L &&
                PreferenceStore.getPreferences(context).getBoolean("off_duty_mute_notification_channel", false)

    fun isCallNotificationMuted(context: Context): Boolean =
        AccountSettingsNotifier.getInstance().getUserAvailabilityStatus(SdkEnvironment.sdkState.context) == 1L &&
                PreferenceStore.getPreferences(context).getBoolean("off_duty_mute_notification_call", false)

    /** The same feature check activateDirectMode makes before activating. */
    fun isDirectModeAllowed(context: Context): Boolean =
        PreferenceStore.getPreferences(context).getBoolean("AllowDirectMode", true) &&
                PreferenceStore.getPreferences(context).getBoolean("AllowWalkieTalkie", false)

    /**
     * Reads the same AllowShareChannelLink flag that connectToSharedChannelFromAttachment checks
     * before joining; off while unset.
     */
    fun isSharedChannelViaLinkAllowed(context: Context): Boolean =
        PreferenceStore.getPreferences(context).getBoolean("AllowShareChannelLink", false)

    /**
     * The lowest supervisor level that may forward a shared-channel link: RetrieveMessageOptionsUseCase
     * lets a user forward one only when their level is at least this. It is a CUG setting beside
     * AllowShareChannelLink, which the CUG rare settings copy into the preference store under its
     * own name (a number, kept as a long); 0, every level, while the server has not sent it.
     */
    fun getSharedChannelLinkPriority(context: Context): Int =
        PreferenceStore.getPreferences(context).getLong("ShareChannelLinkPriority", 0L).toInt()

    /**
     * Only the server-side permission; isInstantReplayFeatureEnabled also requires the user's
     * LiveReplayEnabled choice.
     */
    fun isInstantReplayFeatureAllowed(context: Context): Boolean =
        PreferenceStore.getPreferences(context).getBoolean("AllowLiveReplay", false)

    /** Allowed and switched on by the user, as setBurstRecordingConfig reads it. */
    fun isInstantReplayFeatureEnabled(context: Context): Boolean =
        isInstantReplayFeatureAllowed(context) && PreferenceStore.getPreferences(context).getBoolean("LiveReplayEnabled", false)

    // Native and hardware video codecs: the stack is asked first, and the preference that
    // VoipSessionManager reads at start-up is written only when the stack accepts the setting.
    val isNativeEncoderSupported: Boolean
        get() = Configuration.isNativeEncoderSupported()

    val isNativeDecoderSupported: Boolean
        get() = Configuration.isNativeDecoderSupported()

    /**
     * The stored user choices, on while unset. They do not say whether the stack supports the
     * codec; isNativeEncoderSupported and isNativeDecoderSupported report that.
     */
    fun isNativeEncoderEnabled(context: Context): Boolean =
        PreferenceStore.getPreferences(context).getBoolean("voip_configuration_native_video_encoder", true)

    fun isNativeDecoderEnabled(context: Context): Boolean =
        PreferenceStore.getPreferences(context).getBoolean("voip_configuration_native_video_decoder", true)

    fun isHardwareCodecEnabled(context: Context): Boolean =
        PreferenceStore.getPreferences(context).getBoolean("voip_configuration_hardware_codecs", true)

    fun enableNativeVideoEncoder(context: Context, enabled: Boolean): Boolean {
        // The && short-circuits, so an unsupported encoder never reaches Configuration and the
        // result is false. The preference is written only when the stack accepted the change,
        // which keeps the stored value and the engine in step.
        val done = isNativeEncoderSupported && Configuration.enableNativeVideoEncoder(enabled)
        if (done) PreferenceStore.getPreferences(context).putBoolean("voip_configuration_native_video_encoder", enabled)
        return done
    }

    fun enableNativeVideoDecoder(context: Context, enabled: Boolean): Boolean {
        // Same rule as the encoder, applied to the decoder.
        val done = isNativeDecoderSupported && Configuration.enableNativeVideoDecoder(enabled)
        if (done) PreferenceStore.getPreferences(context).putBoolean("voip_configuration_native_video_decoder", enabled)
        return done
    }

    fun enableHardwareCodec(context: Context, enabled: Boolean): Boolean {
        // Hardware codecs need both the native decoder and the native encoder supported before the
        // stack is asked.
        val done = isNativeDecoderSupported && isNativeEncoderSupported && Configuration.enableHardwareCodec(enabled)
        if (done) PreferenceStore.getPreferences(context).putBoolean("voip_configuration_hardware_codecs", enabled)
        return done
    }

    fun registerForRequestPermissionCallback(callback: STWRequestPermissionsCallback?) {
        permissionsCallback = callback
    }

    fun unRegisterForRequestPermissionCallback() {
        permissionsCallback = null
    }

    /**
     * Switches direct mode in a background job and returns whether the request was taken. Unless
     * forceDeactivate is set, AllowDirectMode (on while unset) and AllowWalkieTalkie (off while
     * unset) must both be true, the same test as isDirectModeAllowed, or it returns false. onDone
     * runs on the IO dispatcher after the switch, not on the caller's thread.
     */
    @JvmStatic
    fun activateDirectMode(activate: Boolean, forceDeactivate: Boolean, onDone: (() -> Unit)?): Boolean {
        Logger.i(
            Pair.create("CallManagerKt", "activateDirectMode"),
            "VOIP",
            "activate : $activate - forceDeactivate : $forceDeactivate"
        )
        // A forced call skips the feature check, so turning direct mode off still works after the
        // feature was withdrawn.
        if (!forceDeactivate) {
            val context = SdkEnvironment.sdkState.context
            if (!PreferenceStore.getPreferences(context).getBoolean("AllowDirectMode", true) ||
                !PreferenceStore.getPreferences(context).getBoolean("AllowWalkieTalkie", false)
            ) {
                Logger.i(
                    Pair.create("CallManagerKt", "activateDirectMode"),
                    "VOIP",
                    "can't activate the direct mode because feature not allowed"
                )
                return false
            }
        }
        // Only one switch runs at a time: an ordinary request made while the job is active is
        // refused with false.
        if (directModeJob?.isActive == true) {
            if (forceDeactivate) {
                Logger.w(
                    Pair.create("CallManagerKt", "activateDirectMode"),
                    "VOIP",
                    "processing is not finished, forceDeactivate will be done when job is completed "
                )
                // The forced request is replayed once the running job completes. By then the job
                // is no longer active, so the replay launches a new one with the same activate
                // value, forces again and drops onDone; the caller's onDone never runs for a
                // deferred request. Each deferred call adds its own handler.
                directModeJob?.invokeOnCompletion {
                    activateDirectMode(activate, true, null)
                }
                return true
            }
            Logger.w(
                Pair.create("CallManagerKt", "activateDirectMode"),
                "VOIP",
                "can't process to activate/deactivate the direct mode feature , because processing is not finished ! "
            )
            return false
        }
        // The new job is stored before this returns true, so a request arriving right after sees
        // it active.
        directModeJob = SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            DirectModeManager.setDirectModeActivated(activate)
            onDone?.invoke()
        }
        return true
    }

    fun getAudibleCallSessionId(panning: Int): String? {
        // Panning.fromValue turns the int into the panning whose audio token is asked for its
        // current holder.
        val call: CallAbstract? = Audio.getTokenHolder(Panning.fromValue(panning))
        call?.let {
            val localId = call.localId
            // The local id wins when it is set; an empty or null one falls back to the call's
            // session id.
            return if (localId.isNullOrEmpty()) call.sessionId else call.localId
        } ?: kotlin.run {
            Logger.w(Pair.create("CallManagerKt", "getAudibleCall"), "VOIP", "call is null!")
            return null
        }
    }




    fun deleteRenvaVelRequestsBySessionId(groupId: String) {
        Logger.d(
            Pair.create("CallManagerKt", "deleteRenvaVelRequestReceivedBySessionId"),
            "VOIP",
            "sessionId = $groupId"
        )
        // filter builds a separate list first, so removing from the queue while walking that list
        // does not disturb the iteration. Each removed request is sent once as a
        // reach_back_request.deleted event.
        renvaVelRequests.filter { it.groupId == groupId }.forEach {
            renvaVelRequests.remove(it)
            dispatchEvent(
                RenvaVelRequestEvent.RenvaVelRequest(
                    "reach_back_request.deleted",
                    it
                )
            )
        }
    }


    suspend fun connectToSharedChannelFromAttachment(
        context: Context,
        attachmentId: Int
    ): ApiResult<STWVCall> {
        // The feature flag is checked before any database access; when it is off, the result is
        // error 35.
        val allowShareChannelLink =
            PreferenceStore.getPreferences(context).getBoolean("AllowShareChannelLink", false)
        if (!allowShareChannelLink) return ApiResult.Error(
            CallError(
                35,
                "iCannot start shared Channel, feature not allowed "
            )
        )

        // Only a link attachment of linkType 2 that has a reference goes on; every other case ends
        // in error 15.
        val attachment = STWAttachmentApi.getAttachmentById(context, attachmentId)

        return if (attachment is STWLinkAttachment) {
            if (attachment.linkType == 2) {
                // The reference is the shared channel session id. The channel name is the last
                // path segment of the link (for example, Ops for a link ending in /Ops), or the
                // reference when there is no link.
                attachment.reference?.let { sharedChannelSessionId ->
                    val sharedChannelName = attachment.link?.let {
                        it.substringAfterLast('/')
                    } ?: sharedChannelSessionId
                    Logger.d(
                        Pair.create("CallManagerKt", "connectToChannelViaLink"),
                        "VOIP|VOIP_Channel",
                        "connect to shared channel, sessionId = $sharedChannelSessionId"
                    )
                    val url = attachment.link
                    // Without a link the join cannot start, so a missing link also ends in error
                    // 15, even though the name fell back to the reference.
                    url?.let {
                        tryToConnectToSharedChannel(
                            context,
                            sharedChannelSessionId,
                            sharedChannelName,
                            url
                        )
                    } ?: ApiResult.Error(
                        CallError(
                            15,
                            "iCannot start shared Channel, link "
                        )
                    )
                }
                    ?: ApiResult.Error(
                        CallError(
                            15,
                            "iCannot start shared Channel, feature not allowed "
                        )
                    )
            } else ApiResult.Error(
                CallError(
                    15,
                    "iCannot start shared Channel, feature not allowed "
                )
            )
        } else ApiResult.Error(
            CallError(
                15,
                "iCannot start shared Channel, feature not allowed "
            )
        )
    }

    /**
     * Merges two running calls into one new call. It needs a logged-in user (error 21), both ids
     * resolved by getCallWithId (error 34) and both calls able to be merged (error 8), checked in
     * that order.
     */
    suspend fun mergeCalls(context: Context, firstSessionId: String,
                   secondSessionId: String, mergedSessionId: String): ApiResult<STWVCall> {

        Logger.d(
            Pair.create("CallManagerKt", "mergeCalls"),
            "VOIP",
            " trying to merge calls for sessionIds: $firstSessionId , $secondSessionId "
        )

        val accountManager = AccountManager.instance
        if (!accountManager.isUserAuthenticated(context)) {
            Logger.w(
                Pair.create("CallManagerKt", "mergeCalls"),
                "VOIP",
                " Cannot merge calls, user is not logged in"
            )

            return ApiResult.Error(
                CallError(
                    21, "Cannot start  call, user is not logged in"
                )
            )
        }

        val firstCall = getCallWithId(firstSessionId)

        val secondCall = getCallWithId(secondSessionId)

        if (firstCall == null || secondCall == null) {
            return ApiResult.Error(
                CallError(
                    34,
                    "Cannot start  call, first call or second call is null"
                )
            )
        }

        if (!firstCall.canBeMerged() || !secondCall.canBeMerged()) {
            return ApiResult.Error(
                CallError(
                    8,
                    "Cannot start  call, first call or second call could not be merged"
                )
            )
        }

        // The two session ids travel as one comma-separated string, for example "S1,S2", inside
        // the AdvancedTelephonyConfig set as the builder's direction.
        val sessionIds = "${firstCall.sessionID},${secondCall.sessionID}"

        val localIdentifier = accountManager.getUserName(context)
        // The other party of each call is taken; either may be null when no remote participant
        // exists, and such a null is added to the lists as it is.
        val firstRecipient = getOtherRecipient(firstCall, localIdentifier)
        val secondRecipient = getOtherRecipient(secondCall, localIdentifier)
        val single = arrayListOf<STWRecipientSingle?>()
        val multiple = arrayListOf<STWRecipientSingle?>()

        // The party of an incoming or outgoing call goes to the external participants, and the
        // party of any other call goes to the participants; each list is set on the builder only
        // when it holds an entry.
        if (firstCall.isCallIn || firstCall.isCallOut) {
            single.add(firstRecipient)
        }
        else {
            multiple.add(firstRecipient)
        }

        if (secondCall.isCallIn || secondCall.isCallOut) {
            single.add(secondRecipient)
        }
        else {
            multiple.add(secondRecipient)
        }

        val builder = CallConfigBuilder(6, true)
        builder.displayName = mergedSessionId
        builder.direction = AdvancedTelephonyConfig(mergedSessionIds = sessionIds)
        if (single.isNotEmpty()) {
            builder.externalParticipants = single
        }
        if (multiple.isNotEmpty()) {
            builder.participants = multiple
        }
        // isSecure carries the smart routing decision from isSmartRoutingEnabled.
        builder.isSecure = isSmartRoutingEnabled(context)
        val config = CallConfig(builder)

        // The start runs on the IO dispatcher, and this function suspends until it ends.
        val startResult = withContext(Dispatchers.IO) {
                StartCall.execute(config, context)
            }
            // Only a successful start stops the two original sessions, so a failed merge leaves
            // both calls running.
            if(startResult is ApiResult.Success){
                VoipSessionManager.getInstance().stopVoipSessionToMerge(firstCall)
                VoipSessionManager.getInstance().stopVoipSessionToMerge(secondCall)
            }

        return startResult
    }

    @JvmStatic
    fun setLiveReplayEnabled(context: Context, enabled: Boolean) {
        // The preference is written before setBurstRecordingConfig runs, because that method reads
        // LiveReplayEnabled to decide whether recording stays on.
        PreferenceStore.getPreferences(context).putBoolean("LiveReplayEnabled", enabled)
        // The SDK context is used here, not the one passed in.
        setBurstRecordingConfig(SdkEnvironment.sdkState.context)
        if (!enabled) {
            // Turning the feature off launches LiveReplayFeatureLoader, cast to a suspend block,
            // as the coroutine body on the IO dispatcher; no event is dispatched on this path.
            @Suppress("UNCHECKED_CAST")
            SdkEnvironment.mApplicationCoroutineScope.launch(
                Dispatchers.IO,
                block = LiveReplayFeatureLoader(context, null) as suspend CoroutineScope.() -> Unit
            )
        } else {
            // Turning the feature on only tells listeners, through a
            // LiveReplayFeatureEnabledChanges event carrying true.
            dispatchEvent(VoIPFeatureChanges.LiveReplayFeatureEnabledChanges(true))


        }
    }

    /**
     * Returns the stored channel and whether it existed before the call: true when a voip channel
     * row with this id was already there, false when this call created it. The channel is read
     * back in both cases, so the first value can be null if that read finds nothing. The database
     * calls run on the caller's thread.
     */
    fun getOrCreateSharedChannelAndContact(
        context: Context,
        channelId: Long,
        channelName: String
    ): Pair<STWVoipChannel?, Boolean> {
        val databaseProvider = DatabaseProvider.provider
        if (databaseProvider.getDatabase(context).voipChannelDao().getById(channelId) != null) {
            Logger.d(
                Pair.create("CallManagerKt", "getOrCreateSharedChannelAndContact"),
                "VOIP|VOIP_Channel",
                "shared channel already exist in DB"
            )
            return Pair.create(VoipChannelDataProvider.getVoipChannelBySessionId(context, channelId.toString()), true)
        }
        Logger.d(
            Pair.create("CallManagerKt", "getOrCreateSharedChannelAndContact"),
            "VOIP|VOIP_Channel",
            "shared channel not exist in DB"
        )
        // A new channel row is made for the id. The contact is built only when no group contact
        // with this id exists yet, so a known contact is never added twice.
        val channel = VoipChannelEntity(channelId, 0L, 0L, 0, 1)
        val contact = if (databaseProvider.getDatabase(context).contactDao().getGroupContact(channelId) == null) {
            ContactEntity(
                displayName = channelName,
                normalizedName = StringUtils.normalize(channelName) ?: "",
                sortKey = if (channelName.isNotEmpty()) {
                    // The sort key is the first character of the name in upper case under the
                    // default locale, so "ops" gives "O"; an empty name has no sort key.
                    channelName.uppercase(Locale.getDefault()).substring(0, 1)
                } else {
                    null
                },
                version = "",
                contactType = 1,
                alias = channelName,
                contactGroupId = channelId,
                photoUri = null
            )
        } else {
            null
        }
        // The contact passed here is null when a group contact already existed.
        databaseProvider.getDatabase(context).voipChannelDao().insertChannelAndContact(channel, contact)
        return Pair.create(VoipChannelDataProvider.getVoipChannelBySessionId(context, channelId.toString()), false)
    }

    /**
     * Joins a shared channel by session id. It refuses with error 14 when a call already exists
     * for that id, makes sure the channel and its contact are stored, and starts a channel call
     * whose config carries the link only for a newly stored channel. When the start fails, a
     * channel stored by this join is deleted again, so a failed link leaves no channel behind.
     */
    private suspend fun tryToConnectToSharedChannel(
        context: Context,
        sharedChannelSessionId: String,
        sharedChannelName: String,
        url: String
    ): ApiResult<STWVCall> {
        Logger.d(
            Pair.create("CallManagerKt", "tryToConnectToSharedChannel"),
            "VOIP|VOIP_Channel",
            "connect to shared channel, sessionId = $sharedChannelSessionId ,channelName = $sharedChannelName"
        )
        Logger.d(
            Pair.create("CallManagerKt", "tryToConnectToSharedChannel"),
            "VOIP|VOIP_Channel",
            "connect to shared channel, link = $url"
        )
        // a shared channel that already has a call is refused
        if (VoipSessionManager.getInstance().retrieveVCall(sharedChannelSessionId, sharedChannelSessionId) != null) {
            return ApiResult.Error(
                CallError(
                    14,
                    "iCannot start shared Channel, feature not allowed "
                )
            )
        }

        // check if the shared channel already in our list of channels and add it if not exist
        val channelIdString = sharedChannelSessionId.replace("group:", "")
        // The "group:" prefix is stripped first, so "group:42" and "42" both give channel 42.
        val channelId = channelIdString.toLong()
        val channelName = sharedChannelName
        val channelAndExists = getOrCreateSharedChannelAndContact(context, channelId, channelName)

        // alreadyExists decides both whether the link goes into the config and whether a failed
        // start removes the channel.
        val alreadyExists = channelAndExists.second
        val channel = channelAndExists.first
        // the link is only passed for a newly created channel
        val sharedChannelUrl = if (alreadyExists) null else url

        Logger.d(
            Pair.create("CallManagerKt", "connectToChannelViaLink"),
            "VOIP|VOIP_Channel",
            "connect to shared channel, sessionId = ${channel?.channelSessionId}"
        )
        // A channel that cannot be read back ends the join with error 15.
        val sessionId =
            channel?.channelSessionId ?: return ApiResult.Error(
                CallError(
                    15,
                    "iCannot start shared Channel, feature not allowed "
                )
            )

        val builder = CallConfigBuilder(4, true)
        val groupAllChannelSessionId = VoipSessionManager.getInstance().getGroupAllChannelSessionId()
        // the group-all channel is addressed with -1
        builder.channelGroupId =
            if (sessionId.toLong() == groupAllChannelSessionId.toLong()) -1L else sessionId.toLong()
        // A channel joined through a link is never started as an emergency call.
        builder.isEmergency = false
        // The invitation URL travels in errorMessage (ChannelCallHandler hands it to setInvitationUrl).
        builder.errorMessage = sharedChannelUrl
        val config = CallConfig(builder)

        // StartCall runs on the IO dispatcher, and the join suspends until it ends.
        val startOutSharedChannelResult = withContext(Dispatchers.IO) {
            StartCall.execute(config, context)
        }

            // Only a channel that this join stored is deleted on failure; one that existed before
            // stays.
            if (startOutSharedChannelResult is ApiResult.Error && !alreadyExists) {
                VoipChannelDataProvider.deleteSharedChannel(context, channelIdString)
            }

        return startOutSharedChannelResult
    }

    /**
     * The callback-based call operations stand in app.call5.CallManager; these bridge them to the
     * ApiResult form of the Kotlin API. The Java CallError is carried over as the Kotlin one.
     */
    private fun completion(onResult: (ApiResult<STWVCall>) -> Unit) =
        object : com.dormeren.smartms.lib.core.api.call.CompletionCallback {
            override fun onCompletion(session: STWVCall) = onResult(ApiResult.Success(session))
            // A null Java error becomes code 0 with a null message.
            override fun onError(error: com.dormeren.smartms.lib.core.api.call.CallError?) =
                onResult(ApiResult.Error(CallError(error?.code ?: 0, error?.message)))
        }

    /**
     * Suspends until the started operation reports through the callback. The isActive check drops
     * a second report, which would make resume throw, and drops any report after cancellation.
     * Cancelling only abandons the wait, since nothing here stops the started operation.
     */
    private suspend fun awaitCall(
        start: (com.dormeren.smartms.lib.core.api.call.CompletionCallback) -> Unit
    ): ApiResult<STWVCall> = suspendCancellableCoroutine { cont ->
        start(completion { if (cont.isActive) cont.resume(it) })
    }

    /**
     * app.call5.CallManager.acceptCall reports at once; when it reports nothing (the permission
     * check did not pass) the result is an error without details.
     */
    fun acceptCall(context: Context, vCall: STWVCall): ApiResult<STWVCall> {
        // This default stays the answer when acceptCall does not call back before returning. The
        // callback works only because it reports synchronously; a later report would change result
        // after it was already returned.
        var result: ApiResult<STWVCall> = ApiResult.Error(null)
        app.call5.CallManager.acceptCall(context, vCall, completion { result = it })
        return result
    }

    /**
     * The thread id is passed as text, and awaitCall suspends until the callback reports.
     */
    suspend fun joinPTTCall(context: Context, threadId: Int): ApiResult<STWVCall> =
        awaitCall { app.call5.CallManager.joinPTTCall(context, threadId.toString(), it) }

    /**
     * Delegates to the package-level joinAudioConferenceCall of app.voip2.
     */
    suspend fun joinAudioConferenceCall(context: Context, threadId: Int): ApiResult<STWVCall> =
        app.voip2.joinAudioConferenceCall(context, threadId)

    /**
     * Joins the broadcast PTT session running on the thread (the PTT join of a broadcast thread,
     * which app.call5's joinPTTCall refuses): error 9 without the thread, 15 without a call in
     * progress, else a type 4 call marked as broadcast.
     */
    suspend fun joinBroadcastCall(context: Context, threadId: Int): ApiResult<STWVCall> {
        // The thread is read on the IO dispatcher.
        val thread = withContext(Dispatchers.IO) {
            DatabaseProvider.getDatabase(context).threadDao().findById(threadId)
        }
        if (thread == null) {
            Logger.w(Pair.create("OutgoingCallDelegate", "joinBroadcastCall"), "VoIP", " thread does not exist  ")
            return ApiResult.Error(CallError(9, "Cannot join the broadcast session : thread not exist"))
        }
        // callInProgress must equal 1 for the session to be joinable.
        if (thread.callInProgress != 1L) {
            Logger.w(Pair.create("OutgoingCallDelegate", "joinBroadcastCall"), "VoIP", " thread has no broadcast session in progress  ")
            return ApiResult.Error(CallError(15, "Cannot join the broadcast session : no session in progress"))
        }
        val builder = CallConfigBuilder(4, true)
        builder.threadId = threadId
        builder.isSecure = isSmartRoutingEnabled(context)
        builder.isConference = true
        builder.isBroadcastPTTCall = true
        // StartCall is invoked as a function object here, on the caller's dispatcher, not through
        // StartCall.execute inside withContext as mergeCalls does it.
        return StartCall(CallConfig(builder), context)()
    }

    /**
     * Invites the single recipients and the external ones to the call of the session
     * (inviteNewParticipants makes the checks and sends the invitation).
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun inviteParticipants(
        context: Context,
        sessionId: String,
        recipients: List<com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient>,
        externalRecipients: List<STWRecipientSingle>,
        conversationName: String,
        isAnonymous: Boolean
    ): ApiResult<STWVCall> = inviteNewParticipants(
        context, sessionId,
        recipients.filterIsInstance<STWRecipientSingle>().map { it.internationalNumber },
        externalRecipients.map { it.internationalNumber },
        null, isAnonymous
    ) as ApiResult<STWVCall>

    /** Adds the visitor channel (and its contact) and connects to it, as app.call5.CallManager.startChannelCall. */
    fun connectToVisitorChannel(
        context: Context,
        channelSessionId: String,
        completion: com.dormeren.smartms.lib.core.api.call.CompletionCallback?
    ) = app.call5.CallManager.startChannelCall(context, channelSessionId, true, completion)

    /** The session id of the thread's session in progress, null when there is none. */
    suspend fun getActiveVoipSessionByThreadId(threadId: Int): String? = withContext(Dispatchers.IO) {
        // The id is passed to app.call5.CallManager as text, on the IO dispatcher; no session
        // there gives null here.
        app.call5.CallManager.getActiveVoipSessionByThreadId(threadId.toString())?.sessionId
    }

    /**
     * A shared channel link carries "/sharechannel/" followed by the path whose second segment is
     * the channel id (the form STWCallApi.connectToChannelViaLink parses).
     */
    fun isSharedChannelLink(link: String): Boolean =
        link.contains("/sharechannel/") && link.substringAfter("/sharechannel/").split("/").size >= 2

    /** Pushes the user's new names to the live walkie-talkie sessions. */
    fun updateUserDetails(alias: String?, firstName: String?, lastName: String?) =
        VoipSessionManager.getInstance().updateUserDetails(alias, lastName, firstName)

    /**
     * Registers a channel's PTT call once ChannelCallHandler / DirectModeChannelHandler started it (they run this
     * in the background, after handing the call back): while no PTT session is the active one, the channel's call
     * becomes it, so the push buttons, hardware PTT keys and accessories act on it. The session manager does so
     * itself only for call types 4 and 12, not for a direct-mode channel (type 3). STWCallManager.setActiveCall
     * keeps its refusals (a held session, a channel that may not transmit).
     */
    fun registerPttCall(call: STWVCall) {
        val activeId = VoipSessionManager.getInstance().activePttSessionId
        // A null or blank active id counts as none; when another PTT session is already active,
        // the call is left as it is.
        if (activeId.isNullOrBlank()) {
            val registered = STWCallManager.getInstance().setActiveCall(call)
            // The result of setActiveCall is only logged; a refusal does not reach the caller.
            Logger.d(Pair.create("CallManagerKt", "registerPttCall"), "VOIP", "session = ${call.sessionIdentifier} active = $registered")
        }
    }

    /**
     * filterIsInstance drops any entry of the PTT call list that is not an STWVCall.
     */
    fun allActivePTTCalls(): List<STWVCall> = app.call5.CallManager.getAllPttCalls().filterIsInstance<STWVCall>()

    /**
     * Runs StartCall.execute on the caller's dispatcher, with no switch to IO.
     */
    suspend fun startCall(callConfig: CallConfig, context: Context): ApiResult<STWVCall> =
        StartCall.execute(callConfig, context)

    /** The direct-mode channel sessions (call type 3, as countActiveCalls leaves them out). */
    fun allDMChannelCalls(): List<com.dormeren.smartms.lib.core.network.voip.STWPTTCall> =
        VoipSessionManager.getInstance().getNonEndedSessions().filter { it.currentCallType == 3 }
            .filterIsInstance<com.dormeren.smartms.lib.core.network.voip.STWPTTCall>()

    /** Ticks once at once, then each time Room reports a change of the voip_channel table. */
    internal fun voipChannelTableChanges(context: Context) = kotlinx.coroutines.flow.callbackFlow {
        // A callbackFlow that bridges Room's invalidation tracker: each invalidation of
        // voip_channel sends Unit, and the conflate at the end keeps only the latest pending tick,
        // so a burst of writes leads to one reload.
        val db = DatabaseProvider.getInstance(context)
        // The observer is limited to the voip_channel table, so writes to other tables send
        // nothing.
        val observer = object : androidx.room.InvalidationTracker.Observer(arrayOf("voip_channel")) {
            override fun onInvalidated(tables: Set<String>) {
                // trySend does not suspend, which the tracker's callback needs; with the conflated
                // buffer it does not fail because the buffer is full.
                trySend(Unit)
            }
        }
        db.invalidationTracker.addObserver(observer)
        // The first tick is sent at once, so collectors load the current channels before any
        // change happens.
        send(Unit)
        // awaitClose keeps the flow open until the collector stops, then removes the observer;
        // without it, the observer would stay registered and callbackFlow would fail when its
        // block ended.
        awaitClose { db.invalidationTracker.removeObserver(observer) }
    }.conflate()

    /** The channels as loadVoipChannels lists them, listed again whenever the stored channels change. */
    fun getAllVoipChannelsAsFlow(context: Context, activeFirst: Boolean, activeChannelOrderedByLevel: Boolean, search: String?) =
        voipChannelTableChanges(context).map {
            // Each tick reloads the whole channel list through loadVoipChannels with the same
            // ordering and search options; the result is cast to a nullable list.
            VoipChannelDataProvider.loadVoipChannels(context, activeFirst, activeChannelOrderedByLevel, search) as List<STWVoipChannel>?
        }

    /** getAllVoipChannelsAsFlow without a search, as LiveData (an empty list while none is stored). */
    fun getAllVoipChannelsAsLiveData(context: Context, activeFirst: Boolean, activeChannelOrderedByLevel: Boolean): androidx.lifecycle.LiveData<List<STWVoipChannel>> =
        getAllVoipChannelsAsFlow(context, activeFirst, activeChannelOrderedByLevel, null).map { it ?: emptyList() }.asLiveData()

    /** The channel of the group ("group:" prefix or not), read again whenever the stored channels change. */
    fun getVoipChannelByGroupIdAsFlow(context: Context, groupId: String) =
        voipChannelTableChanges(context).map { VoipChannelDataProvider.getVoipChannelBySessionId(context, groupId) }

    /** The local channels matching the search, then with the visitor channels the server finds. */
    fun searchChannelsAsFlow(context: Context, activeFirst: Boolean, activeChannelOrderedByLevel: Boolean, search: String?) =
        com.dormeren.smartms.lib.core.internal_ktx.call.searchChannelAsFlow(context, activeFirst, activeChannelOrderedByLevel, search)

    /**
     * Starts the emergency alert call to the configured emergency destination plus the additional
     * recipients (emergency5.EmergencyCallStarter holds the logic).
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun startEmergencyCall(
        additionalRecipients: List<com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient>?,
        conversationName: String,
        floorRequestOnInvite: Boolean,
        callPriority: Int,
        onEmergencyFallback: com.dormeren.smartms.lib.core.api.call.FallbackCallback?
    ): ApiResult<STWVCall> = emergency5.EmergencyCallStarter(
        additionalRecipients, conversationName, floorRequestOnInvite, callPriority, onEmergencyFallback
    ).start() as ApiResult<STWVCall>

    /**
     * Connects to the channel a shared link names; as for a link attachment without a channel
     * name, the channel id stands for the name. The link (with its key) goes to the call config.
     */
    suspend fun connectToSharedChannel(
        context: Context,
        channelId: String,
        linkKey: String,
        link: String
    ): ApiResult<STWVCall> = tryToConnectToSharedChannel(context, channelId, channelId, link)

    /** The recorded bursts of the session, newest first (retrieveLastBursts). */
    suspend fun getLastBursts(context: Context, sessionId: String): List<com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst> =
        retrieveLastBursts(sessionId, context)

    /** The conversation of the session (its thread found by the session identifier), null when none. */
    suspend fun getConversationBySessionId(sessionId: String, context: Context) =
        app.conversation.ConversationDataProvider.findConversation(context, sessionId)

    /** All channels whose name contains the search key. */
    suspend fun getAllChannelListBySelection(context: Context, searchKey: String): List<STWVoipChannel> =
        VoipChannelDataProvider.searchVoipChannels(context, searchKey) ?: emptyList()

    /** The channels already activated once (recent) whose name contains the search key. */
    suspend fun getRecentChannelListBySelection(context: Context, searchKey: String): List<STWVoipChannel> =
        VoipChannelDataProvider.getVoipChannelsByName(context, searchKey) ?: emptyList()

    /**
     * Reads STWCallManager's active call; null when none is set.
     */
    fun getActiveCall(): STWVCall? = STWCallManager.getInstance().activeCall

    /**
     * The identifier goes through getCallWithId first, so the ":-1" form is resolved too; when no
     * session matches, a null call is passed on as it is.
     */
    fun setActiveCall(sessionIdentifier: String): Boolean =
        STWCallManager.getInstance().setActiveCall(getCallWithId(sessionIdentifier))

    /**
     * Forwards the result to permissionResultCallback; nothing happens while that is null.
     */
    fun onRequestPermissionForStack(permission: String, grantResult: Int) {
        permissionResultCallback?.onRequestPermissionResult(permission, grantResult)
    }

    /**
     * Returns whatever Configuration.setAudioSampleRate reports; nothing is stored here.
     */
    fun setDeviceSampleRate(sampleRate: Int): Boolean = Configuration.setAudioSampleRate(sampleRate)

    /** The audio source the calls record from, as stored under "audio_source" (0 while none is stored). */
    fun getAudioSource(context: Context): Int =
        app.prefs.PreferenceStoreFactory.getPreferences(context).getAudioSource()

    /** Stores the audio source in the same store getAudioSource reads. */
    fun setAudioSource(context: Context, audioSource: Int) {
        // The key "audio_source" must stay the one that getAudioSource reads.
        app.prefs.PreferenceStoreFactory.getPreferences(context).putInt("audio_source", audioSource)
    }

    /** The stored PTT audio latency library (1 AAUDIO, else the Java path); STWCallManager holds it. */
    fun getAudioLowLatencyLibrary(context: Context): Int =
        STWCallManager.getInstance().getPTTDefaultAudioLatency(context)

    /** Switches the calls' audio I/O library and stores it (STWCallManager.setPTTDefaultAudioLatency). */
    fun setAudioLowLatencyLibrary(context: Context, lowLatencyLib: Int) =
        STWCallManager.getInstance().setPTTDefaultAudioLatency(context, lowLatencyLib)

    /** Seconds the channel restore (auto-connect) waits after the app started. */
    fun setDelayForRestoreChannel(delay: Int) {
        // Writes the value straight to VoipSessionManager's autoConnectDelaySeconds; nothing here
        // checks its range, so zero or a negative number is stored as given.
        VoipSessionManager.getInstance().autoConnectDelaySeconds = delay
    }

}
