/*
 * Holds the app's single queue of running VoIP sessions and the stack's user agent. Construction
 * configures the VoIP stack from stored preferences (logging, audio I/O, panning, video, codecs,
 * audio sources), registers stack and KMS listeners and decides whether to register the user
 * agent. Sessions enter through addVoipCall, instantiateNewFreeCall, instantiateNewChannel or
 * startDirectModeChannelSession, which all end in addSession, and leave through removeVoipSession,
 * which stops the VoIP service once the queue is empty. The active PTT session id is kept by
 * setActivePttSession and moved on by addSession and removeVoipSession, while
 * hasOtherActiveSessions stashes it as the pending id tried first at the next choice. Channel
 * sessions are saved to preferences and restarted after a delay at app start, and restarted again
 * after a direct-mode switch or an IP fallback.
 */
package com.dormeren.smartms.lib.core.network.voip

import account.AccountManager
import android.content.Context
import android.database.Cursor
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Pair
import android.util.Size
import app.account.events.EmergencyHelper
import emoji.EmojiLoader
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import callid.CallIdGenerator
import app.call5.CallManager
import app.voip2.CallManager as CallSdkManager
import app.voip2.VoIPGeolocation
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.LogLevel
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.ControlledSessionChanged
import com.dormeren.smartms.lib.core.api_ktx.call.events.RestoreChannelEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionClosedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.VisitorChannelDeleted
import com.dormeren.smartms.lib.core.api_ktx.call.events.VisitorChannelItemDeleted
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.data.provider.CacheHolder
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.core.service.EmojiMetadataHolder
import com.dormeren.smartms.lib.core.service.ServicesBlockingChecker
import com.dormeren.smartms.lib.core.service.SipVoipManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.voip.Audio
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.Configuration
import com.dormeren.smartms.voip.Log
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.RegisterParameters
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.UA
import com.dormeren.smartms.voip.Utils
import com.dormeren.smartms.voip.audio.Io
import com.dormeren.smartms.voip.audio.Sink
import com.dormeren.smartms.voip.call.Geolocation
import com.dormeren.smartms.voip.call.Parameters
import com.dormeren.smartms.voip.call.Participant
import profile.picture.ContactNameFormat
import database.DatabaseProvider
import config.AppResources
import app.data.entity.VoipChannelEntity
import app.kms.KmsManager
import handlers.EventHandlerAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.di.PreferenceStore
import core.SdkEnvironment
import app.async.tasks.SdkConfigurationManager

import app.storage2.AppStorage
import app.media.CommonUtil
import app.media.StringUtil
import app.media.TaskType
import app.media.WakeLockManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import com.dormeren.mikeysakke.KeyData
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

/**
 * getInstance builds the one instance lazily, and the constructor does all stack setup. The first
 * getInstance call therefore triggers the preference reads, listener registration and possibly a
 * user-agent registration. The companion helpers reach the instance through getInstance as well.
 */
class VoipSessionManager {

    /**
     * Identifier of the session that PTT actions go to, with '' meaning none. Only
     * setActivePttSession writes it, and removeVoipSession has it chosen again when the active
     * session leaves.
     */
    @JvmField
    var activePttSessionId: String? = null

    /**
     * hasOtherActiveSessions copies activePttSessionId into this field. When setActivePttSession
     * has to choose among several sessions, it tries this one first. removeVoipSession clears it
     * once that session leaves.
     */
    @JvmField
    var pendingSessionId: String? = null

    @JvmField
    var voipStackInitialized: Boolean = false

    /**
     * Cache for getCaBuff, filled on first use from CommonUtil.extractCertificates and handed to
     * every new call and to the registration.
     */
    @JvmField
    var caBuff: String? = null

    @JvmField
    var callCache: ConcurrentHashMap<String, Call> = ConcurrentHashMap<String, Call>()

    /**
     * The user agent of this manager, created with the instance. Outgoing calls, channels and the
     * ACM registration go through it, while direct-mode calls and SIP phone calls use other
     * agents.
     */
    @JvmField
    val ua: UA = UA.createVoipUA()

    /**
     * True between connectAndRegisterAcmUA and unregisterAcmUA. It is set before the stack
     * answers, so it records that a registration was asked for, not that it succeeded, and it
     * stops both methods from running twice.
     */
    @JvmField
    var acmRegistered: Boolean = false

    /**
     * Seconds that handleChannelConnectOnAppStarted waits before restarting channels; 0 posts the
     * restore for the next turn of the main loop.
     */
    @JvmField
    var autoConnectDelaySeconds: Int = 0

    /**
     * Holds the main-thread handler of the pending channel restore, so that a later restore can
     * drop the earlier one's callbacks first.
     */
    @JvmField
    var autoConnectHandler: Handler? = null

    @JvmField
    val sessionIdSet: HashSet<String> = HashSet<String>()

    /**
     * One-shot gate for handleChannelConnectOnAppStarted. It is cleared by that method and by a
     * construction with no VoIP server host, and bufferOnAppStartedEvent recomputes it.
     */
    @JvmField
    var shouldHandleChannelConnectOnAppStarted: Boolean = true

    /**
     * Every running session in insertion order. It is a lock-free queue, so callbacks on any
     * thread can add and remove while others iterate; its iterators are weakly consistent and
     * never throw ConcurrentModificationException. It is assigned late in init, after the stack
     * setup.
     */
    @JvmField
    val mVoipSessionSet: ConcurrentLinkedQueue<STWVCall>

    /** The running sessions (the same queue as mVoipSessionSet). */
    @JvmField
    val voipSessions: ConcurrentLinkedQueue<STWVCall>

    /** Group master key data of the running PTT sessions, by key id. */
    @JvmField
    var keyDataCache: ConcurrentHashMap<java.nio.ByteBuffer, KeyData>? = null

    /**
     * Runs once per instance. Logging and crash reporting come first, then the stack's
     * Configuration from preferences and the registration decision, then the video, codec and
     * audio-source settings and the SIP phone agent, and finally the session queue, the UA event
     * handler and the KMS subscription.
     */
    init {
        var userVideoResolution: Size? = null
        val environment = SdkEnvironment.sdkState
        val context: Context = environment.context
        configureVoipLogLevel(context)

        // Crash reports go to a 'voipreports' directory under the archives directory, which is
        // created if it does not exist yet.
        val voipLogFiles: File =
            SecureFile.createSecureFile(AppStorage.getArchivesDir(), "voipreports")
        if (!voipLogFiles.exists()) {
            voipLogFiles.mkdirs()
        }
        Configuration.initCrashReporting(voipLogFiles.path)
        // Stack log lines are routed to a VoipStackListener bound to this instance; separate
        // listener instances serve below as UA event handler and KMS subscriber.
        Log.setLogger(VoipStackListener(this))
        val minorVoipLibraryVersion: String
        val majorVoipLibraryVersion: String
        // The version pair in the user agent prefix depends only on whether an external link
        // configuration is present. Without one, a package named 'com.x' gives 'com.x ANDROID 1.0
        // r1'.
        if (environment.externalLinkConfig != null) {
            minorVoipLibraryVersion = "144107"
            majorVoipLibraryVersion = "4.2.5"
        } else {
            majorVoipLibraryVersion = "1.0"
            minorVoipLibraryVersion = "1"
        }
        Configuration.setUserAgentPrefix(
            environment.context.packageName + " ANDROID " + majorVoipLibraryVersion +
                    " r" + minorVoipLibraryVersion
        )
        Configuration.setCallIdGenerator(CallIdGenerator())
        Configuration.setApplicationContext(context)
        CallManager.getInstance()
        // getInt takes the default before the key. An option of 1 selects AAudio for all four play
        // and capture paths; any other value, including the default 0, selects the Java I/O.
        val audioLatencyOption: Int =
            PreferenceStore.getPreferences(context).getInt(0, "voice_settings_audio_latency_options")
        Logger.d(
            Pair.create("MCPTTManager", "loadVoipStackParams"), "SETTINGS|SETTINGS_USER",
            "audioLatencyOption value :" + audioLatencyOption
        )
        val io: Io = if (audioLatencyOption != 1) Io.JAVA else Io.AAUDIO
        Configuration.setAudioIoPlayDefault(io)
        Configuration.setAudioIoPlayPoc(io)
        Configuration.setAudioIoCaptureDefault(io)
        Configuration.setAudioIoCapturePoc(io)
        // The channel-division value picks the panning mode. 1 turns both full and partial panning
        // off, 2 or 3 turns full panning on without partial, and 4 or 5 turns both on. Any other
        // value leaves the stack's defaults untouched.
        val channelDivision: Int =
            STWCallManager.getInstance().getMainSideForChannelDivisionFeature(context)
        Logger.i(
            Pair.create("MCPTTManager", "enableAudioPanning"),
            "VOIP|VOIP_STACK", "Enable Audio Panning"
        )
        when (channelDivision) {
            1 -> {
                Configuration.enableAudioPanningPartial(false)
                Configuration.enableAudioPanning(false)
            }

            2, 3 -> {
                Configuration.enableAudioPanning(true)
                Configuration.enableAudioPanningPartial(false)
            }

            4, 5 -> {
                Configuration.enableAudioPanning(true)
                Configuration.enableAudioPanningPartial(true)
            }

            else -> {}
        }
        // TCP is forced from the start only when the 'useTcpFromStart' preference is set.
        Configuration.forceTcpFallback(
            PreferenceStore.getPreferences(environment.context).getBoolean("useTcpFromStart", false)
        )
        Configuration.setGlobalConfiguration(
            SdkConfigurationManager.getClientConfigurationMap(environment.context)
        )

        // With no VoIP server host, the ACM agent is unregistered (a no-op unless it was
        // registered) and the app-start channel restore is disabled. Otherwise the
        // always-connected preferences decide between registering and restoring channels right
        // away.
        if (StringUtil.isBlank(getVoipServerHost(null))) {
            unregisterAcmUA(true)
            shouldHandleChannelConnectOnAppStarted = false
        } else {
            checkVoipAlwaysConnectedMode(environment.context)
        }

        CallManager.getInstance()
        // The stored framerate defaults to the stack's own value; only a positive value is pushed
        // back as the user's choice.
        val selectedFramerate: Int = PreferenceStore.getPreferences(environment.context)
            .getInt(Configuration.getVideoFramerate(), "videoFrameRateUserConfiguration")
        Logger.d(
            Pair.create("MCPTTManager", "loadVoipStackParams"), "SETTINGS|SETTINGS_USER",
            "setUserVideoFramerate value :" + selectedFramerate
        )
        if (selectedFramerate > 0) {
            Configuration.setUserVideoFramerate(selectedFramerate)
        }
        CallManager.getInstance()
        // The resolution is stored as 'WIDTHxHEIGHT' and defaults to the stack's current
        // resolution in that form.
        val previousCameraResolution = PreferenceStore.getPreferences(environment.context)
            .getString(
                "videoResolutionUserConfiguration",
                StringUtil.sizeToString(Configuration.getVideoResolution())
            )
        if (!StringUtil.isBlank(previousCameraResolution)) {
            // '1280x720' splits into ['1280', '720'] and becomes Size(1280, 720). Any other number
            // of parts leaves the resolution null, and a non-numeric part makes toInt throw
            // NumberFormatException out of the constructor.
            val selectedCameraResolution = previousCameraResolution.split("x".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (selectedCameraResolution.size == 2) {
                val width: Int = selectedCameraResolution[0].toInt()
                val height: Int = selectedCameraResolution[1].toInt()
                userVideoResolution = Size(width, height)
            }
        }
        Logger.d(
            Pair.create("MCPTTManager", "loadVoipStackParams"), "SETTINGS|SETTINGS_USER",
            "setUserVideoResolution value :" + userVideoResolution
        )
        // Only a stored 0x0 is skipped; any other value, null included, is passed to the stack.
        if (Size(0, 0) != userVideoResolution) {
            Configuration.setUserVideoResolution(userVideoResolution)
        }

        val codecContext: Context = environment.context
        STWLoggerHelper.LOGGER.d(
            Pair.create("MCPTTManager", "initializeNativeCodecSettings"), "VOIP",
            "initialize native codec encoder/decoder"
        )
        // Each codec preference defaults to true. It is written back only when the device supports
        // the codec and the stack accepts the setting, so a refused setting leaves the stored
        // value as it was.
        val nativeEncoderEnabled: Boolean = PreferenceStore.getPreferences(codecContext)
            .getBoolean("voip_configuration_native_video_encoder", true)
        if (Configuration.isNativeEncoderSupported() && Configuration.enableNativeVideoEncoder(nativeEncoderEnabled)) {
            PreferenceStore.getPreferences(codecContext)
                .put("voip_configuration_native_video_encoder", nativeEncoderEnabled)
        }
        val nativeDecoderEnabled: Boolean = PreferenceStore.getPreferences(codecContext)
            .getBoolean("voip_configuration_native_video_decoder", true)
        if (Configuration.isNativeDecoderSupported() && Configuration.enableNativeVideoDecoder(nativeDecoderEnabled)) {
            PreferenceStore.getPreferences(codecContext)
                .put("voip_configuration_native_video_decoder", nativeDecoderEnabled)
        }
        val hardwareCodecsEnabled: Boolean = PreferenceStore.getPreferences(codecContext)
            .getBoolean("voip_configuration_hardware_codecs", true)
        // Hardware codecs need support for both the native encoder and the native decoder.
        if (Configuration.isNativeDecoderSupported() && Configuration.isNativeEncoderSupported()
            && Configuration.enableHardwareCodec(hardwareCodecsEnabled)
        ) {
            PreferenceStore.getPreferences(codecContext)
                .put("voip_configuration_hardware_codecs", hardwareCodecsEnabled)
        }

        // The stored audio source falls back to the SDK configuration's audioSource, or to 0 when
        // there is no configuration.
        val audioSource: Int = PreferenceStore.getPreferences(context)
            .getInt(SdkConfigurationManager.getInstance().configuration?.audioSource ?: 0, "audio_source")
        Logger.d(
            Pair.create("MCPTTManager", "loadVoipStackParams"), "SETTINGS|SETTINGS_USER",
            "audioSource :" + audioSource
        )
        Configuration.setAudioSourceDefault(audioSource)
        applyAudioConfiguration(environment.context)
        val pttAudioEnhancement: Boolean = PreferenceStore.getPreferences(context).getBoolean(
            "setting_ptt_audio_enhancement_enabled",
            AppResources.DEFAULT_PTT_AUDIO_ENHANCEMENT_ENABLED
        )
        Logger.i(
            Pair.create("MCPTTManager", "enablePTTVoiceQualityOption"), "VOIP|VOIP_AUDIO",
            "initialize default AudioSourcePoC and AudioPlayUsagePoc : pttAudioEnhancement = " + pttAudioEnhancement
        )
        // Enhancement only changes the PoC capture source (7 instead of 1); the PoC play usage is
        // 2 either way.
        if (pttAudioEnhancement) {
            Configuration.setAudioSourcePoC(7)
            Configuration.setAudioPlayUsagePoc(2)
        } else {
            Configuration.setAudioSourcePoC(1)
            Configuration.setAudioPlayUsagePoc(2)
        }
        // The SIP phone agent, which instantiateNewFreeCall uses for PHONE sessions, is connected
        // here as well.
        SipPhoneManager.connectAndRegisterPhoneUA()

        mVoipSessionSet = ConcurrentLinkedQueue<STWVCall>()
        // Both names point at one queue, so a change through either is seen by the other and by
        // the calls getter.
        voipSessions = mVoipSessionSet
        Logger.i(
            Pair.create("MCPTTManager", "initializeUaHandler"),
            "VOIP|VOIP_STACK", "-------  initialize UA handler"
        )
        ua.setEventHandler(VoipStackListener(this))
        val kmsContext: Context = environment.context
        Logger.i(
            Pair.create("MCPTTManager", "registerForKmsEvents"),
            "VOIP|VOIP_STACK", "register For GMK updates"
        )
        // The listener built with a context receives the two KMS notifications named here: a GMK
        // data update and the KMS service being loaded.
        KmsManager.subscribeToNames(
            arrayOf("kms.gmk.data.updated", "kms.service.loaded"),
            VoipStackListener(this, kmsContext)
        )
    }

    /**
     * True when some session whose status isn't 4 has exactly this type and this media. A null
     * argument only matches a session whose field is also null, and an empty queue gives false.
     */
    fun hasActiveSession(type: SessionType?, media: MediaType?): Boolean {
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (call: STWVCall in mVoipSessionSet) {
                if (call.callStatus != 4 && type == call.currentSessionType && media == call.currentSessionMedia) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Ends the SIP session of the VoIP stack with the server (the user agent's registration, as
     * unregisterAcmUA does, the foreground service stopped with it); the crash handler calls it
     * before it stops the calls.
     */
    fun clearSIPSession() {
        unregisterAcmUA(true)
    }

    /**
     * A session that starts reconnecting gets its call's auto-reconnection time (seconds); if it is
     * still reconnecting then, it is ended (endSession: the server acknowledges the stop) rather
     * than left hanging.
     */
    fun killSessionReconnectingWithAck(sessionIdentifier: String?) {
        // An unknown identifier returns without scheduling anything.
        val session = mVoipSessionSet.firstOrNull { it.sessionIdentifier == sessionIdentifier } ?: return
        // Without a Call object the timeout is 0, so the check is posted for the next turn of the
        // main loop. A timeout of 30 seconds becomes a 30000 ms delay.
        val timeoutSeconds = (session.call as? Call)?.autoreconnectionTimeout ?: 0
        Logger.d(
            Pair.create("MCPTTManager", "killSessionReconnectingWithAck"), "VOIP",
            "session $sessionIdentifier is ended if still reconnecting in $timeoutSeconds s"
        )
        Handler(Looper.getMainLooper()).postDelayed({
            // Both checks are needed because the session may have recovered or been removed in the
            // meantime; stopVoipSession then rejects or ends it.
            if (session.isReconnecting && mVoipSessionSet.contains(session)) {
                stopVoipSession(SdkEnvironment.sdkState.context, session)
            }
        }, timeoutSeconds * 1000L)
    }

    /**
     * Cancels the ACM registration, and does nothing unless registered. The flag is cleared before
     * endRegister, so a second call returns at once. The stack's result is only logged, so the
     * flag stays false even if endRegister reports failure.
     */
    fun unregisterAcmUA(stopForegroundService: Boolean) {
        if (!acmRegistered) {
            return
        }
        Logger.i(
            Pair.create("MCPTTManager", "unregisterAcmUA"), "VOIP|VOIP_STACK",
            "------- endRegister UA"
        )
        acmRegistered = false
        // handleFallbackIp passes false, so it re-registers without stopping the foreground
        // service.
        if (stopForegroundService) {
            CallManager.getInstance().stopForegroundService(SdkEnvironment.sdkState.context)
        }
        val result: Boolean = ua.endRegister()
        Logger.d(
            Pair.create("MCPTTManager", "unregisterAcmUA"), "VOIP|VOIP_STACK",
            "result for UA endRegister = " + result
        )
    }

    /**
     * Has a side effect even when it returns false: with any session present, it first copies
     * activePttSessionId into pendingSessionId, which setActivePttSession later tries first. It
     * then looks for a free call, a non-channel walkie-talkie session, a conference or an ambient
     * listening session whose status isn't 4. Channels and other session types never count.
     */
    fun hasOtherActiveSessions(): Boolean {
        if (mVoipSessionSet != null && !mVoipSessionSet.isEmpty()) {
            pendingSessionId = activePttSessionId
            for (session: STWVCall in mVoipSessionSet) {
                val sessionType: SessionType = session.currentSessionType
                // Relies on every WALKIETALKIE session being an STWPTTCall; any other class would
                // make the cast throw ClassCastException.
                if ((sessionType == SessionType.FREECALL
                            || sessionType == SessionType.WALKIETALKIE && !(session as STWPTTCall).isChannel
                            || sessionType == SessionType.CONFERENCE
                            || sessionType == SessionType.AMBIENT_LISTENING) && session.callStatus != 4
                ) {
                    return true
                }
            }
        }
        return false
    }

    /** Session id of the channel that holds every user of the company (the company identifier). */
    fun getGroupAllChannelSessionId(): String = getCompanyIdentifier()

    /**
     * True while a session other than a PTT channel is calling (2) or in call (3); live stream
     * sessions do not count.
     */
    @Synchronized
    fun hasCallInProgress(): Boolean {
        for (voipSession: STWVCall in mVoipSessionSet) {
            if (voipSession.currentSessionType == SessionType.LIVESTREAM) continue
            if (voipSession is STWPTTCall && voipSession.isChannel) continue
            if (voipSession.callStatus == 2 || voipSession.callStatus == 3) return true
        }
        return false
    }

    /**
     * True if a session that isn't a livestream has exactly this status. Livestream sessions are
     * skipped even when their status matches.
     */
    @Synchronized
    fun hasVCallWithCallStatus(status: Int): Boolean {
        if (mVoipSessionSet != null && mVoipSessionSet.size != 0) {
            for (voipSession: STWVCall in mVoipSessionSet) {
                val callStatus: Int = voipSession.callStatus
                if (voipSession.currentSessionType == SessionType.LIVESTREAM) {
                    Logger.d(
                        Pair.create("MCPTTManager", "hasVCallWithCallStatus"),
                        "VOIP", "ignore video streaming session"
                    )
                    continue
                }
                if (status == callStatus) {
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * Extracts the certificate text once and caches it; a blank result is extracted again on the
     * next call. Synchronized, so parallel first calls extract only once.
     */
    @Synchronized
    fun getCaBuff(): String? {
        if (StringUtil.isBlank(caBuff)) {
            caBuff = CommonUtil.extractCertificates()
        }
        return caBuff
    }

    /**
     * Stops every session with stopVoipSession, which rejects a ringing incoming session as busy
     * and ends the others. The weakly consistent iterator tolerates sessions leaving the queue
     * during the loop.
     */
    fun stopVoipSessions(context: Context) {
        Logger.d(Pair.create("MCPTTManager", "stopVoipSessions"), "VOIP", "stopVoipSessions")
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (session: STWVCall in mVoipSessionSet) {
                stopVoipSession(context, session)
            }
        }
    }

    /** The running sessions (same queue as voipSessions). */
    val calls: ConcurrentLinkedQueue<STWVCall>
        get() = voipSessions

    /**
     * Ends a session whose participants were moved into a merged call, then tells the session
     * listeners it stopped to merge.
     */
    fun stopVoipSessionToMerge(voipSession: STWVCall?) {
        if (voipSession == null) {
            return
        }
        // The session is ended before the merge notice. The notice goes out only if the stored
        // session item is found by its local id.
        voipSession.endSession()
        val voipSessionItem: VoipSessionItem? =
            VoipSessionProvider.instance.getVoipSessionByLocalId(voipSession.localID)
        if (voipSessionItem != null) {
            CallManager.getInstance().notifySessionStoppedToMerge(voipSessionItem)
        }
    }

    /**
     * Restarts the running channel sessions (after the direct mode was switched on or off), the
     * same way handleFallbackIp restarts the reconnecting ones.
     */
    fun reconnectChannels() {
        // Channel ids are collected before the sessions are stopped. 'group:17' is kept as '17',
        // the form passed to startVoipGroupCall.
        val context: Context = SdkEnvironment.sdkState.context
        val channelIds = ArrayList<String>()
        for (session: STWPTTCall in getPttSessionsByChannel(true)) {
            if (session.sessionID != null) {
                channelIds.add(session.sessionID.replace("group:", ""))
            }
        }
        // With no running channel, nothing is stopped or restarted.
        if (channelIds.isEmpty()) {
            return
        }
        stopChannelSessions()
        // The channels restart on the main looper 2 seconds after the stop, with no completion
        // callback.
        Handler(Looper.getMainLooper()).postDelayed({
            for (channelId: String in channelIds) {
                SipVoipManager.getInstance().startVoipGroupCall(context, channelId, false, null)
            }
        }, 2000L)
    }

    fun getOngoingActiveSession(): STWVCall? {
        Logger.i(
            Pair.create("MCPTTManager", "getOngoingActiveSession"), "VOIP",
            "return current active call"
        )
        var currentSession: STWVCall? = null
        if (mVoipSessionSet != null && !mVoipSessionSet.isEmpty()) {
            Logger.d(Pair.create("CallManager", "getActiveCall"), "VOIP", "getActiveCall")
            // getInstance() is this same singleton, so this looks up the current
            // activePttSessionId.
            val activeSession: STWVCall? = CallManager.getCallWithId(getInstance().activePttSessionId)
            if (activeSession != null && !activeSession.iAmOnHold()) {
                return activeSession
            }
            for (call: STWVCall? in mVoipSessionSet) {
                if (call != null && call.currentCallType != 3 && call.callStatus != 4 && !call.iAmOnHold()) {
                    currentSession = call
                }
            }
            return currentSession
        }
        Logger.i(
            Pair.create("MCPTTManager", "getOngoingActiveSession"), "VOIP",
            "mVoipSessionSet is null or empty"
        )
        return null
    }

    /**
     * Keeps the app start (StartupTaskThread, once the logged-in services run) for the next
     * REGISTER_CONNECTED, whose handler runs handleChannelConnectOnAppStarted once; with no VoIP
     * server host nothing registers, so nothing is kept (as in init), nor once the restore ran.
     */
    fun bufferOnAppStartedEvent() {
        shouldHandleChannelConnectOnAppStarted = !channelConnectOnAppStartedHandled && !StringUtil.isBlank(getVoipServerHost(null))
    }

    /** Set when handleChannelConnectOnAppStarted has run its restore. */
    private var channelConnectOnAppStartedHandled = false

    /**
     * Runs the channel restore at most once per armed flag. The flag is cleared first, so repeated
     * registration events or preference checks don't restart the channels twice.
     */
    fun handleChannelConnectOnAppStarted() {
        if (shouldHandleChannelConnectOnAppStarted) {
            shouldHandleChannelConnectOnAppStarted = false
            channelConnectOnAppStartedHandled = true
            Logger.i(
                Pair.create("MCPTTManager", "handleChannelConnectOnAppStarted"),
                "VOIP|VOIP_STACK",
                "do cleaning channel - start channel force closed - start auto-connect channels - after a delay of " +
                        autoConnectDelaySeconds + " seconds"
            )
            // Listeners learn that the restore started before the delay, not when the channels
            // actually start.
            CallSdkManager.dispatch(RestoreChannelEvent("voip.channel.restore.started"))
            // A restore still waiting from an earlier handler is cancelled, so only one batch of
            // channel starts is posted.
            val previousHandler: Handler? = autoConnectHandler
            if (previousHandler != null) {
                previousHandler.removeCallbacksAndMessages(null)
                autoConnectHandler = null
            }
            val handler = Handler(Looper.getMainLooper())
            autoConnectHandler = handler
            // Off-duty channels are restarted before auto-connected ones, and both paths skip
            // channels that already have a session. A delay of 5 seconds becomes 5000 ms.
            handler.postDelayed(
                Runnable {
                    startChannelStoppedWhenOffDuty()
                    startAutoConnectedChannels()
                },
                TimeUnit.SECONDS.toMillis(autoConnectDelaySeconds.toLong())
            )
        }
    }

    /**
     * Starts every auto-connected channel that has no session yet. Three gates stop it:
     * walkie-talkie not allowed, multi-channel not allowed, and a user availability of 1. The last
     * gate also ends any running auto-connected channel sessions.
     */
    fun startAutoConnectedChannels() {
        Logger.d(
            Pair.create("MCPTTManager", "startAutoConnectedChannels"),
            "VOIP", "start Auto Connected Channels"
        )
        val environment = SdkEnvironment.sdkState
        if (!PreferenceStore.getPreferences(environment.context).getBoolean("AllowWalkieTalkie", false)) {
            Logger.d(
                Pair.create("MCPTTManager", "startAutoConnectedChannels"), "APPLICATION",
                "Don't start autoconnected Channels because WalkieTalkie option is not allowed"
            )
            return
        }
        if (!STWCallManager.getInstance().isMultiChannelAllowed(environment.context)) {
            Logger.d(
                Pair.create("MCPTTManager", "startAutoConnectedChannels"), "APPLICATION",
                "Don't start autoconnected Channels because Multi channels is disabled"
            )
            return
        }
        if (STWAccountSettings.instance.getUserAvailability(environment.context).toInt() == 1) {
            Logger.d(
                Pair.create("MCPTTManager", "startAutoConnectedChannels"), "APPLICATION",
                "Don't start autoconnected Channels because user is off duty"
            )
            stopAutoConnectedChannelSessions()
            return
        }
        // The second argument differs between this path (0) and startChannelStoppedWhenOffDuty
        // (1).
        val callback = ChannelStartCompletionCallback(this, 0)
        val context: Context = environment.context
        // Joins each channel to its group contact (channel_session_id = contact_group_id), keeps
        // those with group_auto_connection = 1 and orders them by name without regard to case.
        // stopAutoConnectedChannelSessions uses the same join.
        val query = SupportSQLiteQueryBuilder.builder("voip_channel, contacts")
            .selection("channel_session_id = contact_group_id AND group_auto_connection = 1", null)
            .orderBy("UPPER(contact_group_name) ASC")
            .create()
        val autoConnectedChannels: List<VoipChannelEntity> =
            DatabaseProvider.getInstance(context).voipChannelDao().getChannelsWithGroup(query)
        val autoConnectedChannelIds: List<Long> =
            autoConnectedChannels.map { it.channelSessionId }
        Logger.d(
            Pair.create("MCPTTManager", "startAutoConnectedChannels"), "VOIP",
            "Start " + autoConnectedChannelIds.size + " auto connected channels."
        )
        if (!autoConnectedChannelIds.isEmpty()) {
            for (channelSessionId: Long in autoConnectedChannelIds) {
                val sessionId: String = "group:" + channelSessionId
                // A channel's session id is 'group:' plus its numeric id, e.g. 'group:42'. It is
                // checked as both local and remote id, so a channel that is already running is not
                // started twice.
                if (getInstance().retrieveVCall(sessionId, sessionId) == null) {
                    SipVoipManager.getInstance().startVoipGroupCall(
                        SdkEnvironment.sdkState.context,
                        channelSessionId.toString(), false, callback
                    )
                }
            }
        }
    }

    /**
     * Restarts the channels listed by saveChannelsStoppedWhenOffDuty, gated only by the
     * walkie-talkie preference. The stored list is read here but not cleared.
     */
    fun startChannelStoppedWhenOffDuty() {
        val LOG_TAG: String = "startChannelStoppedWhenOFFDuty"
        Logger.d(
            Pair.create("MCPTTManager", LOG_TAG), "VOIP",
            "start Channel Already Force Closed"
        )
        val environment = SdkEnvironment.sdkState
        if (!PreferenceStore.getPreferences(environment.context).getBoolean("AllowWalkieTalkie", false)) {
            Logger.d(
                Pair.create("MCPTTManager", LOG_TAG),
                "APPLICATION",
                " abort  start Channel already force Closed then  WalkieTalkie option not allowed"
            )
            return
        }
        val channelSessionIds = PreferenceStore.getPreferences(environment.context)
            .getString("channels_sessions_ids_when_mute_notification_channel_allowed", null)
        val callback = ChannelStartCompletionCallback(this, 1)
        if (!StringUtil.isBlank(channelSessionIds)) {
            Logger.d(
                Pair.create("MCPTTManager", LOG_TAG), "VOIP",
                "preference of channel session already force stopped not empty"
            )
            // '12,34' yields group:12 and group:34; ids that are already running are skipped.
            val channelSessionIdList: ArrayList<String>? = StringUtil.splitToList(channelSessionIds, ",")
            if (channelSessionIdList != null && channelSessionIdList.size > 0) {
                Logger.d(
                    Pair.create("MCPTTManager", LOG_TAG), "VOIP",
                    "Restart the " + channelSessionIdList.size + " channels."
                )
                for (channelSessionId: String in channelSessionIdList) {
                    val sessionId: String = "group:" + channelSessionId
                    if (getInstance().retrieveVCall(sessionId, sessionId) == null) {
                        SipVoipManager.getInstance().startVoipGroupCall(
                            SdkEnvironment.sdkState.context,
                            channelSessionId.toString(), false, callback
                        )
                    }
                }
            }
        }
    }

    /**
     * Ends every channel session whose status isn't 4: walkie-talkie sessions marked as channel,
     * and MCX_MONP group calls. Non-channel sessions keep running.
     */
    fun stopChannelSessions() {
        Logger.d(Pair.create("MCPTTManager", "stopChannelSessions"), "VOIP", "stopChannelSessions")
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (voipSession: STWVCall in mVoipSessionSet) {
                val callStatus: Int = voipSession.callStatus
                Logger.d(
                    Pair.create("MCPTTManager", "stopChannelSessions"), "VOIP|VOIP_Channel",
                    "Stop Voip Channel , callStatus :" + callStatus
                )
                val isChannel: Boolean =
                    voipSession.currentSessionType == SessionType.WALKIETALKIE && (voipSession as STWPTTCall).isChannel
                            || voipSession.currentSessionType == SessionType.MCX_MONP_GROUP_CALL
                Logger.d(
                    Pair.create("MCPTTManager", "stopChannelSessions"), "VOIP|VOIP_Channel",
                    "Stop Voip Channel , isChannel :" + isChannel
                )
                if (isChannel && callStatus != 4) {
                    Logger.d(
                        Pair.create("MCPTTManager", "stopChannelSessions"), "VOIP|VOIP_Channel",
                        "Success to Stop VOIP"
                    )
                    voipSession.endSession()
                }
            }
        }
    }

    /**
     * Starts an off-network channel on the given multicast address through DirectModeManager's
     * MONP agent and registers it like any other session. Returns null when the address is null,
     * when the multicast lock can't be acquired, or when creating or wiring the call throws.
     */
    fun startDirectModeChannelSession(
        context: Context,
        sessionId: String?,
        multicastIpAddress: String?,
        floorPriority: Int
    ): FloorControlChannel? {
        Logger.d(
            Pair.create("MCPTTManager", "startDirectModeChannelSession"), "VOIP",
            " multicastIPAddress = " + multicastIpAddress
        )
        if (multicastIpAddress == null) {
            return null
        }
        val floorControlSessions = DirectModeManager.sessions
        // A duplicate session id only causes a warning; a second channel is still created.
        if (floorControlSessions.values.contains(sessionId)) {
            Logger.w(
                Pair.create("DirectModeManager", "newCall"), "DIRECT_MODE",
                "an off-network session with the session Id " + sessionId + " already exist in local calls list !!"
            )
        }
        var newFloorControlChannel: FloorControlChannel? = null
        var multicastLockFailed = false
        try {
            // The lock is acquired only when DirectModeManager provides one; a missing lock
            // doesn't count as a failure.
            val multicastLock: WifiManager.MulticastLock? = DirectModeManager.multicastLock
            if (multicastLock != null) {
                multicastLock.acquire()
            }
            Logger.d(
                Pair.create("DirectModeManager", "newCall"), "DIRECT_MODE",
                "[multicastLock acquired]"
            )
        } catch (e: Exception) {
            Logger.e(
                Pair.create("DirectModeManager", "newCall"), e, "DIRECT_MODE",
                "Failed to acquire multicast lock: " + e.message
            )
            multicastLockFailed = true
        }
        if (!multicastLockFailed) {
            // The call gets a copy of these parameters, while the FloorControlChannel keeps this
            // instance. The port is fixed at 8809, and the session id serves as both target and
            // local id.
            val parameters: Parameters = Parameters.createMonp()
            parameters.setSubscriberMsisdn(AccountManager.getUserName(context))
            parameters.setHosts(multicastIpAddress)
            parameters.setPorts(intArrayOf(8809))
            parameters.setTo(sessionId)
            parameters.setLocalId(sessionId)
            parameters.setFloorPriority(floorPriority)
            try {
                val call = DirectModeManager.monpUa.newCall(Parameters(parameters))!!
                newFloorControlChannel = FloorControlChannel(context, call, parameters)
                call.setUserData(newFloorControlChannel)
                // The map entry, keyed by the call's internal id, is made before init, so it
                // exists whatever init returns; init's result is only logged.
                floorControlSessions.put(call.internalId, sessionId)
                Logger.i(
                    Pair.create("DirectModeManager", "newCall"), "DIRECT_MODE",
                    "Instantiate new Direct Mode call with sessionId : " + sessionId +
                            " - internalId : " + call.internalId
                )
                call.setEventHandler(EventHandlerAdapter(7))
                val result: Boolean = call.init()
                Logger.d(
                    Pair.create("DirectModeManager", "newCall"), "DIRECT_MODE",
                    "init call with sessionId : " + sessionId + " and internalId : " + call.internalId +
                            " - result = " + result
                )
            } catch (e: Exception) {
                Logger.e(
                    Pair.create("DirectModeManager", "newCall"), e, "DIRECT_MODE",
                    "Failed to initiate new call: " + e.message
                )
                newFloorControlChannel = null
            }
        }
        if (newFloorControlChannel == null) {
            Logger.d(
                Pair.create("MCPTTManager", "startDirectModeChannelSession"), "VOIP",
                " direct mode channel is null"
            )
            return null
        }
        // The session joins the queue before it is started.
        addSession(newFloorControlChannel)
        newFloorControlChannel.startSession()
        return newFloorControlChannel
    }

    /**
     * Returns the running session for parameters.getSessionId() if there is one, without changing
     * it. Otherwise it fills the parameters from the account and the device, creates a stack Call
     * and wraps it in the class that matches the session type.
     */
    fun addVoipCall(
        context: Context,
        parameters: Parameters,
        deviceLocation: PhoneItem?,
        distance: Double
    ): STWVCall? {
        val sessionId = parameters.getSessionId()
        var voipSession: STWVCall? = retrieveVCall(sessionId, sessionId)
        if (voipSession == null) {
            // Hosts passed in take precedence; otherwise the first host of the stored VoIP FQDN
            // list is used.
            parameters.setHosts(getVoipServerHost(parameters))
            // The SIP ports are joined with commas, so [a, b] becomes 'a,b'.
            parameters.setPorts(TextUtils.join(",", AccountManager.getSipPorts(context)))
            // Every session type except ambient listening reconnects automatically.
            parameters.setAutoReconnect(parameters.getSessionType() != SessionType.AMBIENT_LISTENING)
            val userName = AccountManager.getUserName(context)
            parameters.setSubscriberMsisdn(userName)
            val environment = SdkEnvironment.sdkState
            // With the 'login_use_company_id' preference (default true), the user's own contact
            // supplies the first and last name. The alias is added only when aliases are allowed
            // and the alias status isn't ALIAS_INACTIVE. Without a contact or a profile, these
            // fields stay unset.
            if (PreferenceStore.getPreferences(environment.context).getBoolean("login_use_company_id", true)) {
                val user = DatabaseProvider.findContact(context, userName)
                if (user != null) {
                    val profile = user.contactEntity
                    if (profile != null) {
                        parameters.setSubscriberFirstname(profile.firstName)
                        parameters.setSubscriberLastname(profile.lastName)
                        val userAliasAllowed: Boolean =
                            STWAccountSettings.instance.isUserAliasAllowed(environment.context)
                        val aliasStatus: ContactNameFormat = app.account.AccountManager.getAliasStatus()
                        if (userAliasAllowed && aliasStatus != ContactNameFormat.ALIAS_INACTIVE) {
                            parameters.setSubscriberAlias(profile.alias)
                        }
                    }
                }
            }
            parameters.setSubscriberPassword(AccountManager.getUserLoginPwd(context))
            // The platform ANDROID_ID is the device id, as in connectAndRegisterAcmUA.
            parameters.setDeviceId(Settings.Secure.getString(context.contentResolver, "android_id"))
            parameters.setSynchronizeWithOtherDevices(
                PreferenceStore.getPreferences(context).getBoolean("SynchronizeWithOtherDevices", false)
            )
            parameters.setCaBuff(getCaBuff())
            // Geolocation is attached only when a current location is known.
            val location: VoIPGeolocation? = CallSdkManager.getCurrentLocationInfo()
            if (location != null) {
                parameters.setGeolocation(Geolocation.LATITUDE, location.latitude)
                parameters.setGeolocation(Geolocation.LONGITUDE, location.longitude)
                parameters.setGeolocation(Geolocation.ALTITUDE, location.altitude)
                val address = location.address
                parameters.setGeolocation(Geolocation.ADDRESS, address)
                Logger.d(
                    Pair.create("MCPTTManager", "addVoipCall"), "VOIP",
                    "Set VoIP geolocation on new call instantiation : address = " + address
                )
            }
            // parametersLocal is copied before the stack gets its own copy, and the target read
            // here is set on it again when it is not blank.
            val persistentTo = parameters.getTo()
            parameters.setCheckOcspResponse(Utils.Check.CHECK_IF_AVAILABLE)
            val parametersLocal: Parameters = Parameters(parameters)
            val call: Call = ua.newCall(Parameters(parameters))
            if (!StringUtil.isBlank(persistentTo)) {
                parametersLocal.setTo(persistentTo)
            }
            Logger.d(
                Pair.create("MCPTTManager", "addVoipCall"), "EMERGENCY",
                "new instance of Call created from UA"
            )
            // Only the five types listed get a session. Any other type leaves it null, even though
            // a stack Call has already been created and the emergency marking below still runs.
            when (parametersLocal.getSessionType()) {
                SessionType.FREECALL -> {
                    voipSession = STWFreeCall(
                        context, call, false, parametersLocal, null, deviceLocation, distance,
                        false, true, 1, 0.0, null
                    )
                    // A non-blank switch-out value marks the free call as a call-out.
                    if (!StringUtil.isBlank(parametersLocal.getSwOut())) {
                        voipSession.setIsCallOut(true)
                    }
                }

                SessionType.WALKIETALKIE -> {
                    voipSession = STWPTTCall(
                        context, call, false, parametersLocal, null, deviceLocation, distance,
                        false, true, 1, 0.0, null, false, false, false
                    )
                }

                SessionType.LIVESTREAM -> {
                    voipSession = STWLiveStreamCall(
                        context, call, false, parametersLocal, null, deviceLocation, distance,
                        true, 1, 0.0, null
                    )
                }

                SessionType.CONFERENCE -> {
                    voipSession = STWConferenceCall(
                        context, call, false, parametersLocal, null, deviceLocation, distance,
                        false, true, 1, 0.0, null
                    )
                }

                SessionType.AMBIENT_LISTENING -> {
                    voipSession = STWAmbientListeningCall(
                        context, call, false, parametersLocal, null, deviceLocation, distance,
                        false, true, 1, 0.0, null
                    )
                }

                else -> {}
            }
            if (parametersLocal.isEmergencyCall()) {
                EmergencyHelper.markLocalEmergencySession()
            }
            // The Call points back to its session through user data; the session then joins the
            // queue and gets stack status 1.
            if (voipSession != null) {
                call.setUserData(voipSession)
                addSession(voipSession)
                voipSession.changeStackStatus(1, true)
            } else {
                Logger.w(Pair.create("MCPTTManager", "addVoipCall"), "EMERGENCY", "vCall is null")
            }
        }
        return voipSession
    }

    /**
     * Works on a snapshot of the queue. For each session in queue order, it tries localID against
     * the session's local id and then its session id, then remoteID against the session id and
     * then the local id. Blank values never match, and the first session with any match wins. For
     * example, ('group:5', 'group:5') finds a channel whose sessionID is 'group:5' even if it has
     * no local id.
     */
    fun retrieveVCall(localID: String?, remoteID: String?): STWVCall? {
        val voipSessions: ConcurrentLinkedQueue<STWVCall> = ConcurrentLinkedQueue<STWVCall>(mVoipSessionSet)
        if (voipSessions.isEmpty()) {
            Logger.d(
                Pair.create("MCPTTManager", "retrieveVCall"), "VOIP|VOIP_STACK",
                "mVoipSessionSet is null"
            )
            return null
        }
        Logger.d(
            Pair.create("MCPTTManager", "retrieveVCall"), "VOIP|VOIP_STACK",
            "localID : " + localID
        )
        for (session: STWVCall in voipSessions) {
            val sessionLocalId = session.localID
            val sessionId = session.sessionID
            if (!StringUtil.isBlank(localID) && !StringUtil.isBlank(sessionLocalId) && sessionLocalId == localID) {
                return session
            }
            if (!StringUtil.isBlank(localID) && !StringUtil.isBlank(sessionId) && sessionId == localID) {
                return session
            }
            if (!StringUtil.isBlank(remoteID) && !StringUtil.isBlank(sessionId) && sessionId == remoteID) {
                return session
            }
            if (!StringUtil.isBlank(remoteID) && !StringUtil.isBlank(sessionLocalId) && sessionLocalId == remoteID) {
                return session
            }
        }
        return null
    }

    /**
     * A new outgoing channel session: a Call from the UA and an STWPTTCall marked as channel
     * (visitor or shared channel as given), registered as instantiateNewFreeCall registers its
     * sessions. isOther marks a large group, as in instantiateNewFreeCall.
     */
    fun instantiateNewChannel(
        context: Context,
        uaAnswering: Boolean,
        parameters: Parameters,
        emergencyEventId: Int?,
        participant: VoipParticipant?,
        availableCoordinates: Map<Participant.State, List<VoipParticipant>>?,
        isChannel: Boolean,
        isOther: Boolean,
        isVisitorChannel: Boolean,
        isSharedChannel: Boolean
    ): STWVCall? {
        // As for an outgoing free call, the target is hidden from the stack and kept on the local copy.
        val persistentTo = if (!uaAnswering) parameters.getTo() else null
        if (!uaAnswering) parameters.setTo(null)
        val parametersLocal = Parameters(parameters)
        val callInstantiated = ua.newCall(parameters)
        if (!StringUtil.isBlank(persistentTo)) {
            parametersLocal.setTo(persistentTo)
        }
        // Each participant list is copied into a new mutable list, so the session gets its own
        // mutable map; null coordinates give an empty map.
        val participants = HashMap<Participant.State, MutableList<VoipParticipant>>()
        availableCoordinates?.forEach { (state, list) -> participants[state] = list.toMutableList() }
        val voipSession = STWPTTCall(
            context, callInstantiated, false, parametersLocal, emergencyEventId, participant,
            participants, uaAnswering, null, isChannel, isVisitorChannel, isSharedChannel
        )
        // Unlike outgoing channels, incoming (answering) channels get neither the large-group flag
        // nor the stack status change.
        if (!uaAnswering) {
            voipSession.setIsLargeGroup(isOther)
        }
        callInstantiated.setUserData(voipSession)
        addSession(voipSession)
        if (!uaAnswering) {
            voipSession.changeStackStatus(1, false)
        }
        return voipSession
    }

    /**
     * Wraps a call in the session class for its type. When no Call is given, a new one is created
     * on the SIP phone agent for PHONE sessions and on this manager's agent otherwise; an outgoing
     * call hides its target from the stack and keeps it on the local copy. A Call already received
     * from the stack is reused, taking its local id and names from the parameters. Types not
     * listed give null.
     */
    fun instantiateNewFreeCall(
        context: Context,
        call: Call?,
        uaAnswering: Boolean,
        parameters: Parameters,
        emergencyEventId: Int?,
        participant: VoipParticipant?,
        availableCoordinates: Map<Participant.State, List<VoipParticipant>>?,
        isOther: Boolean,
        otherParticipant: VoipParticipant?,
        policeOrientation: Int?
    ): STWVCall? {
        var voipSession: STWVCall? = null
        val callInstantiated: Call
        val parametersLocal: Parameters
        val nativeOutgoing: Boolean
        if (call == null) {
            var persistentTo: String? = null
            // When answering, the target stays on the parameters sent to the stack.
            if (!uaAnswering) {
                persistentTo = parameters.getTo()
                parameters.setTo(null)
            }
            parametersLocal = Parameters(parameters)
            if (parameters.getSessionType() == SessionType.PHONE) {
                Logger.i(
                    Pair.create("SipPhoneManager", "newCall"), "SIP_PHONE",
                    " instantiate new SIP Phone call with sessionType : " + parameters.getSessionType() +
                            " and media type " + parameters.getSessionMedia()
                )
                callInstantiated = SipPhoneManager.phoneUA.newCall(parameters)
            } else {
                callInstantiated = ua.newCall(parameters)
            }
            if (!StringUtil.isBlank(persistentTo)) {
                parametersLocal.setTo(persistentTo)
            }
            Logger.d(
                Pair.create("MCPTTManager", "instantiateNewFreeCall"), "EMERGENCY",
                "new instance of Call created from UA"
            )
            nativeOutgoing = false
        } else {
            // For a received call, the parameters are used as they are, without a copy.
            call.setLocalId(parameters.getLocalId())
            call.setNames(
                parameters.getSubscriberAlias(),
                parameters.getSubscriberLastname(),
                parameters.getSubscriberFirstname()
            )
            Logger.d(
                Pair.create("MCPTTManager", "instantiateNewFreeCall"), "EMERGENCY",
                "instance of Call already exist (call received from UA incoming event)"
            )
            callInstantiated = call
            parametersLocal = parameters
            nativeOutgoing = true
        }
        when (parametersLocal.getSessionType()) {
            SessionType.FREECALL -> {
                voipSession = STWFreeCall(
                    context, callInstantiated, nativeOutgoing, parametersLocal, emergencyEventId,
                    participant, availableCoordinates, uaAnswering, otherParticipant, policeOrientation
                )
            }

            // WALKIETALKIE, AMBIENT_LISTENING and PHONE audio cast the coordinates to a non-null
            // mutable map, so they need non-null coordinates. AMBIENT_LISTENING and PHONE also
            // need a participant, PHONE needs a police orientation, and PHONE audio needs an
            // emergency event id; otherwise the cast or the !! throws.
            SessionType.WALKIETALKIE -> {
                voipSession = STWPTTCall(
                    context, callInstantiated, nativeOutgoing, parametersLocal, emergencyEventId,
                    participant, availableCoordinates as MutableMap<Participant.State, MutableList<VoipParticipant>>, uaAnswering, policeOrientation, false, false, false
                )
            }

            SessionType.LIVESTREAM -> {
                voipSession = STWLiveStreamCall(
                    context, callInstantiated, nativeOutgoing, parametersLocal, emergencyEventId,
                    participant, availableCoordinates, uaAnswering, policeOrientation
                )
            }

            SessionType.CONFERENCE -> {
                voipSession = STWConferenceCall(
                    context, callInstantiated, nativeOutgoing, parametersLocal, emergencyEventId,
                    participant, availableCoordinates, uaAnswering, policeOrientation
                )
            }

            SessionType.AMBIENT_LISTENING -> {
                voipSession = STWAmbientListeningCall(
                    context, callInstantiated, nativeOutgoing, parametersLocal, emergencyEventId,
                    participant!!, availableCoordinates as MutableMap<Participant.State, MutableList<VoipParticipant>>, uaAnswering, policeOrientation
                )
            }

            // PHONE sessions are split by media: video becomes a MappedLiveStreamCall, and
            // anything else an STWCallWithParticipants.
            SessionType.PHONE -> if (parametersLocal.getSessionMedia() == MediaType.VIDEO) {
                voipSession = MappedLiveStreamCall(
                    context, callInstantiated, nativeOutgoing, parametersLocal, emergencyEventId,
                    participant!!, availableCoordinates, uaAnswering, policeOrientation!!
                )
            } else {
                voipSession = STWCallWithParticipants(
                    context, callInstantiated, nativeOutgoing, parametersLocal, emergencyEventId!!,
                    participant!!, availableCoordinates as MutableMap<Participant.State, MutableList<VoipParticipant>>, uaAnswering, otherParticipant, policeOrientation!!
                )
            }

            else -> {
                voipSession = null
            }
        }
        if (voipSession != null) {
            // Only outgoing sessions get the large-group flag, stack status 1 and, except for
            // ambient listening, the delayed answer timer. startVoipCall stops that timer when it
            // starts an incoming session.
            if (!uaAnswering) {
                voipSession.setIsLargeGroup(isOther)
            }
            // User data is set before the session joins the queue, so the Call already points back
            // to its session when addSession runs.
            callInstantiated.setUserData(voipSession)
            addSession(voipSession)
            if (!uaAnswering) {
                voipSession.changeStackStatus(1, false)
            }
            if (!uaAnswering && parametersLocal.getSessionType() != SessionType.AMBIENT_LISTENING) {
                EmojiMetadataHolder.getInstance().startDelayedSessionAnswerTimer(
                    context,
                    parametersLocal.getSessionId(),
                    parametersLocal.getSessionType(),
                    parametersLocal.isEmergencyCall()
                )
            }
        }
        return voipSession
    }

    /**
     * Every session whose status isn't 4, in queue order; an empty list when there are none.
     */
    fun getNonEndedSessions(): ArrayList<STWVCall> {
        val nonEndedSessions: ArrayList<STWVCall> = ArrayList<STWVCall>()
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (call: STWVCall in mVoipSessionSet) {
                if (call.callStatus != 4) {
                    nonEndedSessions.add(call)
                }
            }
        }
        return nonEndedSessions
    }

    /**
     * Sessions with exactly this status, status 4 included.
     */
    fun getSessionsByCallStatus(callStatus: Int): ArrayList<STWVCall> {
        val foundSessions: ArrayList<STWVCall> = ArrayList<STWVCall>()
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (call: STWVCall in mVoipSessionSet) {
                if (callStatus == call.callStatus) {
                    foundSessions.add(call)
                }
            }
        }
        return foundSessions
    }

    /**
     * Uses the same test as hasActiveSession, but returns every match instead of stopping at the
     * first.
     */
    fun getSessionsByTypeAndMedia(type: SessionType?, media: MediaType?): ArrayList<STWVCall> {
        val foundSessions: ArrayList<STWVCall> = ArrayList<STWVCall>()
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (call: STWVCall in mVoipSessionSet) {
                if (call.callStatus != 4 && type == call.currentSessionType && media == call.currentSessionMedia) {
                    foundSessions.add(call)
                }
            }
        }
        return foundSessions
    }

    /**
     * Besides matching the direction, keeps only emergency PTT sessions among the walkie-talkie
     * sessions whose status isn't 4: channels flagged isAnEmergency, and non-channel sessions
     * flagged isEmergencyCall.
     */
    fun getPttSessionsByDirection(outgoing: Boolean): ArrayList<STWVCall> {
        val foundSessions: ArrayList<STWVCall> = ArrayList<STWVCall>()
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (call: STWVCall in mVoipSessionSet) {
                if (call.callStatus != 4 && SessionType.WALKIETALKIE == call.currentSessionType && call.isSessionOutgoing == outgoing) {
                    val walkieSession: STWPTTCall = call as STWPTTCall
                    val emergencyChannel: Boolean = walkieSession.isChannel && walkieSession.isAnEmergency
                    val simpleEmergency: Boolean = !walkieSession.isChannel && walkieSession.isEmergencyCall
                    if (!emergencyChannel && !simpleEmergency) {
                        continue
                    }
                    foundSessions.add(call)
                }
            }
        }
        return foundSessions
    }

    /**
     * Registering the ACM agent with a foreground service requires both the 'VoipAlwaysConnected'
     * permission (default false) and the user setting to be true. Otherwise the agent is
     * unregistered and the one-shot channel restore runs at once.
     */
    fun checkVoipAlwaysConnectedMode(context: Context) {
        val isVoipAlwaysConnectedMode: Boolean =
            PreferenceStore.getPreferences(context).getBoolean("VoipAlwaysConnected", false)
        val settingsTest: Boolean = PreferenceStore.getPreferences(context)
            .getBoolean("SettingsVoipAlwaysConnected", AppResources.DEFAULT_VOIP_ALWAYS_CONNECTED)
        Logger.i(
            Pair.create("MCPTTManager", "checkVoipAlwaysConnectedMode"), "VOIP|VOIP_STACK",
            "voipAlwaysConnectedAllowed = " + isVoipAlwaysConnectedMode +
                    "settingVoipAlwaysConnected = " + settingsTest
        )
        if (isVoipAlwaysConnectedMode && settingsTest) {
            connectAndRegisterAcmUA(context, true)
        } else {
            unregisterAcmUA(true)
            handleChannelConnectOnAppStarted()
        }
    }

    /**
     * Removal comes first so that, when this was the active PTT session, setActivePttSession('')
     * chooses among the remaining sessions. When the queue becomes empty, the VoIP service is
     * stopped, the VoipSession wake lock released and the token holder callback cleared, undoing
     * what addSession set up. A session that is not in the queue still has its ids checked.
     */
    @Synchronized
    fun removeVoipSession(context: Context, voipSession: STWVCall?) {
        if (voipSession != null) {
            val sessionIdentifier = voipSession.sessionIdentifier
            val isRemoved: Boolean = mVoipSessionSet.remove(voipSession)
            Logger.d(
                Pair.create("MCPTTManager", "removeVoIPSession"), "VOIP",
                "removeVoIPSession, isRemoved = " + isRemoved
            )
            if (!StringUtil.isBlank(activePttSessionId) && activePttSessionId == sessionIdentifier) {
                setActivePttSession("")
            }
            if (!StringUtil.isBlank(pendingSessionId) && pendingSessionId == sessionIdentifier) {
                pendingSessionId = null
            }
            if (mVoipSessionSet.size == 0) {
                CallManager.getInstance().stopVoipService(context)
                WakeLockManager.getInstance(context).release(TaskType.VoipSession)
                Audio.setTokenHolderCallback(null)
            }
        }
    }

    /**
     * Registers the ACM agent unless services are blocked, it is already registered, or no VoIP
     * server host is configured. The flag is set before connectAndRegister, so a failing
     * registration still counts as registered until unregisterAcmUA; the stack's result is only
     * logged.
     */
    fun connectAndRegisterAcmUA(context: Context, startForegroundService: Boolean) {
        if (ServicesBlockingChecker.checkServicesBlocked()) {
            Logger.w(
                Pair.create("MCPTTManager", "connectAndRegisterAcmUA"), "SIP",
                "abort VoIP ACM registration because application services are blocked"
            )
            return
        }
        if (acmRegistered) {
            return
        }
        val serverHost: String? = getVoipServerHost(null)
        if (StringUtil.isBlank(serverHost)) {
            acmRegistered = false
            return
        }
        Logger.i(
            Pair.create("MCPTTManager", "connectAndRegisterAcmUA"), "VOIP|VOIP_STACK",
            "------- connectAndRegister UA"
        )
        acmRegistered = true
        if (startForegroundService) {
            CallManager.getInstance().startForegroundService(context)
        }
        // The registration uses the same credentials, device id, host, ports, certificates and
        // OCSP check that addVoipCall puts on a call.
        val loginParams = RegisterParameters()
        loginParams.setSubscriberMsisdn(AccountManager.getUserName(context))
        loginParams.setSubscriberPassword(AccountManager.getUserLoginPwd(context))
        loginParams.setDeviceId(Settings.Secure.getString(context.contentResolver, "android_id"))
        loginParams.setHosts(serverHost)
        loginParams.setPorts(TextUtils.join(",", AccountManager.getSipPorts(context)))
        loginParams.setCaBuff(getCaBuff())
        loginParams.setCheckOcspResponse(Utils.Check.CHECK_IF_AVAILABLE)
        Logger.d(
            Pair.create("MCPTTManager", "connectAndRegisterAcmUA"), "VOIP|VOIP_STACK",
            "connectAndRegister"
        )
        val result: Boolean = ua.connectAndRegister(loginParams)
        Logger.d(
            Pair.create("MCPTTManager", "connectAndRegisterAcmUA"), "VOIP|VOIP_STACK",
            "result for UA connectAndRegister = " + result
        )
    }

    /**
     * Adds the session to the queue, starts the VoIP service and sets the audio token holder
     * callback on every add. Since && binds before ||, a session of call type 4 becomes active
     * only when no session is active, while call type 12 always becomes active.
     */
    fun addSession(vCall: STWVCall) {
        mVoipSessionSet.add(vCall)
        val environment = SdkEnvironment.sdkState
        CallManager.getInstance().startVoipService(environment.context)
        if (StringUtil.isBlank(activePttSessionId) && vCall.currentCallType == 4 || vCall.currentCallType == 12) {
            setActivePttSession(vCall.sessionIdentifier)
        }
        Audio.setTokenHolderCallback(CallSdkManager.limiter)
        // Emoji data is loaded on each add.
        EmojiMetadataHolder.getInstance()
        EmojiLoader.load(environment.context)
    }

    /**
     * Pushes the new names to every walkie-talkie session whose status isn't 4; each setNames
     * result is only logged.
     */
    fun updateUserDetails(alias: String?, lastName: String?, firstName: String?) {
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (session: STWVCall in mVoipSessionSet) {
                if (session.callStatus != 4 && SessionType.WALKIETALKIE == session.currentSessionType) {
                    Logger.i(
                        Pair.create("MCPTTManager", "updateUserDetails"), "VOIP",
                        "alias = " + alias + " lastName = " + lastName + " firstName = " + firstName
                    )
                    val result: Boolean = session.setNames(alias, lastName, firstName)
                    Logger.i(
                        Pair.create("MCPTTManager", "updateUserDetails"), "VOIP",
                        "result = " + result
                    )
                }
            }
        }
    }

    /**
     * Uses the same test as hasOtherActiveSessions: free calls, non-channel walkie-talkie
     * sessions, conferences and ambient listening sessions whose status isn't 4. Channel sessions
     * are not included.
     */
    fun getPttChannelSessions(): ArrayList<STWVCall> {
        val foundSessions: ArrayList<STWVCall> = ArrayList<STWVCall>()
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (call: STWVCall in mVoipSessionSet) {
                val currentSessionType: SessionType = call.currentSessionType
                if ((currentSessionType == SessionType.FREECALL
                            || currentSessionType == SessionType.WALKIETALKIE && !(call as STWPTTCall).isChannel
                            || currentSessionType == SessionType.CONFERENCE
                            || currentSessionType == SessionType.AMBIENT_LISTENING) && call.callStatus != 4
                ) {
                    foundSessions.add(call)
                }
            }
        }
        return foundSessions
    }

    /**
     * true returns walkie-talkie channels and false returns the non-channel walkie-talkie
     * sessions, both limited to a status other than 4.
     */
    fun getPttSessionsByChannel(channelSession: Boolean): ArrayList<STWPTTCall> {
        val foundSessions: ArrayList<STWPTTCall> = ArrayList<STWPTTCall>()
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (call: STWVCall in mVoipSessionSet) {
                if (call.callStatus != 4 && SessionType.WALKIETALKIE == call.currentSessionType) {
                    val walkieSession: STWPTTCall = call as STWPTTCall
                    if (walkieSession.isChannel == channelSession) {
                        foundSessions.add(walkieSession)
                    }
                }
            }
        }
        return foundSessions
    }

    /**
     * Only sessions in status 3 get the new gain; the others keep theirs.
     */
    fun setAudioOutputLoudnessGain(loudness: Int) {
        if (mVoipSessionSet != null && !mVoipSessionSet.isEmpty()) {
            for (session: STWVCall in mVoipSessionSet) {
                if (session.callStatus == 3) {
                    session.setAudioOutputLoudnessGain(loudness)
                }
            }
        }
    }

    /**
     * After a server IP fallback, remembers which channels were reconnecting and re-registers the
     * ACM agent if it was registered, keeping the foreground service. It then ends every channel
     * session and, 2 seconds later, starts again only the channels that were reconnecting.
     */
    fun handleFallbackIp(context: Context) {
        var reconnectingSessions: ArrayList<String>? = null
        if (mVoipSessionSet != null && mVoipSessionSet.size > 0) {
            for (session: STWVCall in mVoipSessionSet) {
                if (session.currentSessionType == SessionType.WALKIETALKIE && (session as STWPTTCall).isChannel
                    && session.isReconnecting
                ) {
                    if (reconnectingSessions == null) {
                        reconnectingSessions = ArrayList<String>()
                    }
                    reconnectingSessions.add(session.sessionID.replace("group:", ""))
                }
            }
        }
        if (acmRegistered) {
            unregisterAcmUA(false)
            connectAndRegisterAcmUA(context, false)
        }
        if (reconnectingSessions != null && !reconnectingSessions.isEmpty()) {
            Logger.d(
                Pair.create("MCPTTManager", "handleFallbackIp"), "VOIP",
                "Stop the " + reconnectingSessions.size + " reconnecting channels."
            )
            stopChannelSessions()
            val channelIds: ArrayList<String> = reconnectingSessions
            // Handler() binds to the calling thread's looper, so this must run on a thread that
            // has one; otherwise the constructor throws.
            Handler().postDelayed({
                for (channelId: String in channelIds) {
                    SipVoipManager.getInstance().startVoipGroupCall(context, channelId, false, null)
                }
            }, 2000L)
            return
        }
        Logger.d(
            Pair.create("MCPTTManager", "handleFallbackIp"), "VOIP",
            "No reconnecting channel session exist"
        )
    }

    /**
     * Ends the running session for the item's session id; a session without a local id first takes
     * the item's id.
     */
    fun handleVoipSessionEnd(voipSessionItem: VoipSessionItem) {
        Logger.d(
            Pair.create("MCPTTManager", "handleVoipSessionEnd"), "VOIP",
            "handle voip sessionEnd"
        )
        val sessionId = voipSessionItem.sessionId
        val voipSession: STWVCall? = retrieveVCall(sessionId, sessionId)
        if (voipSession != null) {
            if (StringUtil.isBlank(voipSession.localID)) {
                voipSession.setLocalID(voipSessionItem.id)
            }
            Logger.d(
                Pair.create("MCPTTManager", "handleVoipSessionEnd"), "VOIP",
                " session is in queue with reason " + voipSessionItem.endCallStatus
            )
            voipSession.endSession()
        }
    }

    /**
     * Starts a session already registered by one of the instantiate methods, found by local id or
     * session id. A null configuration or an unknown session does nothing.
     */
    fun startVoipCall(config: Parameters?) {
        if (config == null) {
            Logger.d(
                Pair.create("MCPTTManager", "voipCall"), "VOIP",
                " could not start a voip session with a null configuration"
            )
            return
        }
        Logger.d(Pair.create("MCPTTManager", "voipCall"), "VOIP", "localId : " + config.getLocalId())
        val voipSession: STWVCall? = retrieveVCall(config.getLocalId(), config.getSessionId())
        if (voipSession == null) {
            Logger.d(
                Pair.create("MCPTTManager", "voipCall"), "VOIP",
                " could not retrieve session holder to start voip call"
            )
            return
        }
        Logger.d(Pair.create("MCPTTManager", "voipCall"), "VOIP", "vCall is not null")
        if (!voipSession.isSessionOutgoing) {
            Logger.d(
                Pair.create("MCPTTManager", "voipCall"), "VOIP",
                "SESSION_INCOMING  need to stop DelayedSessionAnswerTimer"
            )
            EmojiMetadataHolder.getInstance().stopDelayedSessionAnswerTimer()
        }
        voipSession.startSession()
    }

    fun setActivePttSession(voipSessionResult: String?) {
        var voipSessionId: String? = voipSessionResult
        if (StringUtil.isBlank(voipSessionId)) {
            val walkieSessions = mVoipSessionSet
            val walkieSessionCount: Int = walkieSessions.size
            if (walkieSessionCount == 0) {
                voipSessionId = ""
            } else {
                var pttSession: STWVCall? = null
                if (walkieSessionCount == 1) {
                    if (walkieSessions != null && walkieSessions.size == 1) {
                        pttSession = walkieSessions.iterator().next()
                    }
                } else {
                    if (!StringUtil.isBlank(pendingSessionId)) {
                        val pendingId = pendingSessionId
                        pttSession = retrieveVCall(pendingId, pendingId)
                    }
                    if (pttSession == null) {
                        var channelTalking: STWPTTCall? = null
                        if (walkieSessions != null && walkieSessions.size > 0) {
                            for (currentSession: STWVCall in walkieSessions) {
                                if (currentSession.currentSessionType == SessionType.WALKIETALKIE) {
                                    val walkieSession: STWPTTCall = currentSession as STWPTTCall
                                    if (walkieSession.isChannel && walkieSession.iAmTalking()) {
                                        channelTalking = walkieSession
                                        break
                                    }
                                }
                            }
                        }

                        // For example, with channel A having nobody attending and channel B having
                        // two attending, no pending session and nobody talking, B is chosen.
                        if (channelTalking == null) {
                            if (walkieSessions != null && walkieSessions.size > 0) {
                                for (currentSession: STWVCall in walkieSessions) {
                                    if (currentSession.currentSessionType != SessionType.WALKIETALKIE) {
                                        continue
                                    }
                                    val walkieSession: STWPTTCall = currentSession as STWPTTCall
                                    if (!walkieSession.isChannel) {
                                        continue
                                    }
                                    // a channel counts as active while a participant is attending, on hold or reconnecting
                                    if (walkieSession.isChannel) {
                                        val attendingCount: Int =
                                            walkieSession.getCountParticipantByState(Participant.State.ATTENDING_ONHOLD) +
                                                    walkieSession.getCountParticipantByState(Participant.State.ATTENDING)
                                        if (walkieSession.getCountParticipantByState(Participant.State.RECONNECTING) + attendingCount == 0) {
                                            Logger.d(
                                                Pair.create("MCPTTManager", "isChannelActive"),
                                                "VOIP|VOIP_Channel",
                                                "Refuse PPT action because voip attending participant list is empty"
                                            )
                                            continue
                                        }
                                    }
                                    pttSession = walkieSession
                                    break
                                }

                                // If no channel has anyone attending, the first channel in the
                                // queue is taken anyway.
                                if (pttSession == null) {
                                    for (currentSession: STWVCall in walkieSessions) {
                                        if (currentSession.currentSessionType == SessionType.WALKIETALKIE) {
                                            val session: STWPTTCall = currentSession as STWPTTCall
                                            if (session.isChannel) {
                                                pttSession = session
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            pttSession = channelTalking
                        }
                    }
                }
                voipSessionId = pttSession?.sessionIdentifier ?: ""
            }
        } else if (voipSessionId == activePttSessionId) {
            return
        }
        activePttSessionId = voipSessionId
        CallManager.getInstance().notifyActivePTTCallChanged()
        CallManager.getInstance().notifyActivePTTSessionChanged()
        CallSdkManager.dispatch(ControlledSessionChanged(activePttSessionId!!))
    }

    /**
     * The Oboe (AAudio) defaults of the stack: the app's package name and attribution tag for its
     * streams, and the device's native output sample rate and frames per burst (AudioManager
     * properties), so low-latency streams open at the device's optimal values.
     */
    private fun applyAudioConfiguration(context: Context) {
        Configuration.setAudioOboePackageName(context.packageName)
        // attributionTag exists only from API 30 (R), so older devices keep the stack's default
        // tag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            context.attributionTag?.let { Configuration.setAudioOboeAttributionTag(it) }
        }
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager?
        val sampleRate = audioManager?.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)?.toIntOrNull()
        // Missing or non-numeric properties parse to null and, like 0, leave the stack defaults in
        // place.
        val framesPerBurst = audioManager?.getProperty(android.media.AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)?.toIntOrNull()
        if (sampleRate != null && sampleRate > 0) Configuration.setAudioOboeDefaultSampleRate(sampleRate)
        if (framesPerBurst != null && framesPerBurst > 0) Configuration.setAudioOboeDefaultFramesPerBurst(framesPerBurst)
        Logger.d(
            Pair.create("MCPTTManager", "applyAudioConfiguration"), "VOIP|VOIP_AUDIO",
            "oboe defaults: sampleRate = $sampleRate - framesPerBurst = $framesPerBurst"
        )
    }

    companion object {
        /**
         * Public and mutable; getInstance fills it on first use.
         */
        @JvmField
        var mVoipSessionManagerSingleton: VoipSessionManager? = null

        @JvmStatic
        fun getAudioIoName(voipSession: STWVCall): String {
            return voipSession.call.getAudioIo().toString()
        }

        @JvmStatic
        fun getAudioPlaySink(voipSession: STWVCall): Sink {
            return voipSession.call.getAudioPlaySink()
        }

        @JvmStatic
        fun getCompanyIdentifier(): String {
            // The stored companyId prefixed with '-', so '42' gives '-42'; setAudioPanning uses it
            // for the all-users channel.
            return "-" + PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("companyId", "")
        }

        @JvmStatic
        fun setAudioIoSink(voipSession: STWVCall) {
            voipSession.call.setAudioIo(Io.SINK)
        }

        /**
         * Locks on the class for every call, so two threads can't build two instances; the
         * constructor runs inside the lock.
         */
        @JvmStatic
        fun getInstance(): VoipSessionManager {
            synchronized(VoipSessionManager::class.java) {
                if (mVoipSessionManagerSingleton == null) {
                    mVoipSessionManagerSingleton = VoipSessionManager()
                }
            }
            return mVoipSessionManagerSingleton!!
        }

        @JvmStatic
        fun configureVoipLogLevel(context: Context) {
            SdkConfigurationManager.getInstance()
            // A missing stored level falls back to a string resource. It is then replaced by the
            // name of the LogLevel that AccountManager.getConfigLogLevel maps it to, when there is
            // one.
            var logLevel: String? = app.prefs.PreferenceStoreFactory.getPreferences(context).getString("sdk_voip_log_level", null)
            if (StringUtil.isBlank(logLevel)) {
                logLevel = context.getString(2132018788)
            }
            val level: LogLevel? = AccountManager.getConfigLogLevel(context, logLevel)
            if (level != null) {
                logLevel = level.getName()
            }
            val fileLogEnabled: Boolean = Logger.isFileLogEnabled()
            Log.setLevel(
                if (logLevel == LogLevel.NONE.getName()) 99
                else if (!fileLogEnabled && logLevel != LogLevel.DEBUG.getName())
                    if (logLevel == LogLevel.WARNING.getName() || logLevel == LogLevel.ERROR.getName()) 4 else 3
                else 1,
                false
            )
        }

        @JvmStatic
        fun saveForceClosedChannels() {
            val environment = SdkEnvironment.sdkState
            val allowStartChannelForceClosed: Boolean = PreferenceStore.getPreferences(environment.context)
                .getBoolean(
                    "allow_start_channel_force_closed",
                    AppResources.DEFAULT_START_CHANNEL_FORCE_CLOSED
                )
            Logger.d(
                Pair.create("MCPTTManager", "saveChannelForceClosed"), "APPLICATION",
                " allowStartChannelForceClosed  = " + allowStartChannelForceClosed
            )
            if (allowStartChannelForceClosed) {
                if (CallSdkManager.isOffDutyPttMuted(environment.context)) {
                    Logger.d(
                        Pair.create("MCPTTManager", "saveChannelForceClosed"),
                        "APPLICATION",
                        "no need to save channel force closed when isChannelNotificationMuted"
                    )
                    PreferenceStore.getPreferences(environment.context)
                        .put("channels_sessions_ids_force_stopped", "")
                    return
                }
                val channelSessions: ArrayList<STWPTTCall> = getInstance().getPttSessionsByChannel(true)
                if (channelSessions.size > 0) {
                    var channelSessionIds: String = ""
                    for (pttSessionHolder: STWPTTCall in channelSessions) {
                        Logger.d(
                            Pair.create("MCPTTManager", "saveChannelForceClosed"),
                            "APPLICATION",
                            " pttSessionHolder = " + pttSessionHolder.getSessionIdentifier()
                        )
                        val groupId: String = pttSessionHolder.getSessionIdentifier().replace("group:", "")
                        Logger.d(
                            Pair.create("MCPTTManager", "saveChannelForceClosed"), "APPLICATION",
                            " groupId = " + groupId
                        )
                        if (!pttSessionHolder.isSharedChannel()) {
                            if (StringUtil.isBlank(channelSessionIds)) {
                                channelSessionIds = groupId
                            } else {
                                channelSessionIds = channelSessionIds + "," + groupId
                            }
                        }
                    }
                    if (!StringUtil.isBlank(channelSessionIds)) {
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                            .put("channels_sessions_ids_force_stopped", channelSessionIds)
                    }
                    Logger.d(
                        Pair.create("MCPTTManager", "saveChannelForceClosed"), "APPLICATION",
                        " channelSessionIds = " + channelSessionIds
                    )
                }
            }
        }

        @JvmStatic
        fun saveChannelsStoppedWhenOffDuty() {
            val channelSessions: ArrayList<STWPTTCall> = getInstance().getPttSessionsByChannel(true)
            if (channelSessions.size > 0) {
                var channelSessionIds: String = ""
                for (pttSessionHolder: STWPTTCall in channelSessions) {
                    Logger.d(
                        Pair.create("MCPTTManager", "saveChannelStoppedWhenOFFDuty"), "APPLICATION",
                        " pttSessionHolder = " + pttSessionHolder.getSessionIdentifier()
                    )
                    val groupId: String = pttSessionHolder.getSessionIdentifier().replace("group:", "")
                    Logger.d(
                        Pair.create("MCPTTManager", "saveChannelStoppedWhenOFFDuty"), "APPLICATION",
                        " groupId = " + groupId
                    )
                    if (!pttSessionHolder.isSharedChannel()) {
                        if (StringUtil.isBlank(channelSessionIds)) {
                            channelSessionIds = groupId
                        } else {
                            channelSessionIds = channelSessionIds + "," + groupId
                        }
                    }
                }
                if (!StringUtil.isBlank(channelSessionIds)) {
                    PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(
                        "channels_sessions_ids_when_mute_notification_channel_allowed",
                        channelSessionIds
                    )
                }
                Logger.d(
                    Pair.create("MCPTTManager", "saveChannelStoppedWhenOFFDuty"), "APPLICATION",
                    " channelSessionIds = " + channelSessionIds
                )
            } else {
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put(
                    "channels_sessions_ids_when_mute_notification_channel_allowed",
                    ""
                )
            }
        }

        @JvmStatic
        fun stopAutoConnectedChannelSessions() {
            Logger.d(
                Pair.create("MCPTTManager", "stopAutoConnectedChannelSessions"),
                "VOIP", "stopAutoConnectedChannelSessions"
            )
            CacheHolder.getInstance()
            val database: SupportSQLiteDatabase = DatabaseProvider.getDatabase()
            val query = SupportSQLiteQueryBuilder.builder("voip_channel, contacts")
                .columns(arrayOf("channel_session_id"))
                .selection("channel_session_id = contact_group_id AND group_auto_connection = 1", null)
                .orderBy("UPPER(contact_group_name) ASC")
                .create()
            val cursor: Cursor? = database.query(query)
            var channelSessionIds: MutableList<Int>? = null
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val channelSessionId: Int = cursor.getInt(cursor.getColumnIndex("channel_session_id"))
                    if (channelSessionIds == null) {
                        channelSessionIds = ArrayList<Int>()
                    }
                    channelSessionIds.add(channelSessionId)
                }
                // The cursor is closed after reading; a null cursor means nothing is stopped.
                cursor.close()
            }
            if (channelSessionIds != null && !channelSessionIds.isEmpty()) {
                Logger.d(
                    Pair.create("MCPTTManager", "stopAutoConnectedChannelSessions"), "VOIP",
                    "Stop " + channelSessionIds.size + " auto connected channels."
                )
                for (channelSessionId: Int in channelSessionIds) {
                    // Each id is prefixed with 'group:', the same session id form used when the
                    // channel was started.
                    val sessionId: String = "group:" + channelSessionId
                    val voipSession: STWVCall? = getInstance().retrieveVCall(sessionId, sessionId)
                    if (voipSession != null) {
                        voipSession.endSession()
                    }
                }
            }
        }

        @JvmStatic
        fun getVoipServerHost(parameters: Parameters?): String? {
            var host: String? = null
            val fullFQDN = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getString("service_configuration_voip_server_fqdn", "")
            if (parameters != null && !StringUtil.isBlank(parameters.getHosts())) {
                host = parameters.getHosts()
            } else if (!StringUtil.isBlank(fullFQDN)) {
                val firstHost = fullFQDN.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0]
                host = firstHost
            }
            return host
        }

        @JvmStatic
        fun handleVoipSessionClosed(voipSessionItem: VoipSessionItem) {
            Logger.d(
                Pair.create("MCPTTManager", "handleVoipSessionClosed"), "VOIP",
                "handle voip session closed"
            )
            Logger.d(
                Pair.create("MCPTTManager", "handleVoipSessionClosed"), "VOIP",
                " session is in queue"
            )
            CallManager.getInstance().notifySessionStopped(voipSessionItem)
            val voipSessionItemUpdated =
                VoipSessionProvider.instance!!.getVoipSessionBySessionId(voipSessionItem.getSessionId())
            if (voipSessionItemUpdated != null && !StringUtil.isBlank(voipSessionItemUpdated.getId())) {
                Logger.d(
                    Pair.create("MCPTTManager", "handleVoipSessionClosed"), "VOIP",
                    "dispatch session closed event reason : " + voipSessionItemUpdated.getEndCallStatus()
                )
                CallSdkManager.dispatch(
                    SessionClosedEvent(
                        voipSessionItemUpdated.getId(),
                        voipSessionItemUpdated.getEndCallStatus(),
                        voipSessionItemUpdated.getSessionType()
                    )
                )
            }
        }

        @JvmStatic
        fun setAudioPanning(mainChannelSession: STWPTTCall?, mainChannelSessionId: String?, side: Int) {
            var mainChannelSessionId: String? = mainChannelSessionId
            if (StringUtil.isBlank(mainChannelSessionId)) {
                Logger.i(
                    Pair.create("MCPTTManager", "setAudioPanning"), "VOIP|VOIP_STACK",
                    "mainChannelSessionId is null"
                )
                return
            }
            if (mainChannelSession == null) {
                Logger.i(
                    Pair.create("MCPTTManager", "setAudioPanning"), "VOIP|VOIP_STACK",
                    "channelSession is null"
                )
                return
            }
            if (mainChannelSessionId == java.lang.String.valueOf(-1)) {
                val allUsersGroupChatId: String = getCompanyIdentifier()
                Logger.d(
                    Pair.create("MCPTTManager", "setAudioPanning"), "VOIP|VOIP_STACK",
                    "The main channel is for the Group ALL, updated groupId == " + allUsersGroupChatId
                )
                if (!StringUtil.isBlank(allUsersGroupChatId)) {
                    mainChannelSessionId = allUsersGroupChatId
                }
            }
            val groupId: String = mainChannelSession.getSessionIdentifier().replace("group:", "")
            Logger.d(
                Pair.create("MCPTTManager", "setAudioPanning"), "VOIP|VOIP_STACK",
                "groupId == " + groupId
            )
            if (mainChannelSessionId == groupId) {
                mainChannelSession.setAudioPlayPanning(side)
            } else {
                getInstance()
                var newSide: Int = 3
                if (side == 3 || side == 5) {
                    newSide = 2
                }
                Logger.i(
                    Pair.create("MCPTTManager", "setAudioPanning"), "VOIP|VOIP_STACK",
                    "reversed Channel Division  = " + newSide
                )
                mainChannelSession.setAudioPlayPanning(newSide)
            }
        }

        @JvmStatic
        fun rejectIncomingSession(vcall: STWVCall?, reason: Call.RejectReason) {
            if (vcall == null) {
                return
            }
            Logger.i(
                Pair.create("MCPTTManager", "rejectIncomingSession"), "VOIP",
                "reject session (" + reason.name + " reason) with sessionId = " + vcall.sessionID
            )
            vcall.rejectSession(reason)
        }

        @JvmStatic
        fun getAudioCaptureSink(voipSession: STWVCall): Sink {
            return voipSession.call.getAudioCaptureSink()
        }

        @JvmStatic
        fun stopVoipSession(context: Context, voipSession: STWVCall?) {
            if (voipSession == null) {
                Logger.w(Pair.create("MCPTTManager", "stopVoipSession"), "VOIP", "vCall is null")
                return
            }
            if (!voipSession.isSessionOutgoing && voipSession.callStatus == 1) {
                Logger.i(
                    Pair.create("MCPTTManager", "stopVoipSession"), "VOIP",
                    "reject session (" + Call.RejectReason.BUSY.name + " reason) with sessionId = " + voipSession.sessionID
                )
                voipSession.rejectSession(Call.RejectReason.BUSY)
            } else {
                Logger.i(
                    Pair.create("MCPTTManager", "stopVoipSession"), "VOIP",
                    "end session with sessionId = " + voipSession.sessionID
                )
                voipSession.endSession()
            }
            // The cast relies on sessions of call type 4 being STWPTTCall.
            if (voipSession.currentCallType == 4 && (voipSession as STWPTTCall).isVisitorChannel()
                && voipSession.sessionID != null
            ) {
                val visitorSessionId: String = voipSession.sessionID.replace("group:", "")
                val deleted: Int =
                    DatabaseProvider.getInstance(context).voipChannelDao().deleteVisitorChannel(visitorSessionId)
                CallSdkManager.dispatch(
                    VisitorChannelItemDeleted("call.feature.voipcall.visitorchannel.deleted")
                )
                CallSdkManager.dispatch(
                    VisitorChannelDeleted(deleted, "call.feature.voip.call.visitor.channel.deleted")
                )
                val cacheHolder = CacheHolder.getInstance()
                if (!visitorSessionId.isEmpty()) {
                    (cacheHolder.state as ItemCache<*>).remove(visitorSessionId)
                }
            }
        }
    }
}
