package app.dispatch6

import app.util.DeviceState
import app.util.NotificationCanceller
import app.util.NotificationType
import app.util.VoipCallUtil

import aesaead.AesEaxParams
import aesaead.AesGcmParams
import aesaead.AesVariant

import callbackapi.ValueCallback

import callmanager.CallManagerState

import callnotify.IncomingCallNotifier

import app.notify2.CallsMainManager
import callsmain.EmergencyChangedTask
import callsmain.IncomingCallTask
import callsmain.RenvaVelFailureTask
import callsmain.RenvaVelReceivedTask

import componentapi.ComponentFactory
import componentapi.QualifiedKey

import componentruntime.ComponentContainer

import kotlinx.coroutines.launch
import coroutineapi.DispatcherSet

import coroutinemain.MainDispatcherHolder

import cryptobytes.ByteSequence

import cryptokeys.CryptoKey

import cryptoproto.AesEaxKeyProto
import cryptoproto.AesGcmKeyProto

import eventbridge.EventBridge
import eventbridge.EventForwardTask

import extractor.ExtractorSniffer

import graphicscompat.InsetValues

import immutables.RegularImmutableSeq

import keybuilders.GcmKeyBuilder

import keyserialization.KeyParser
import keyserialization.KeySerialization
import keyserialization.ProtoKeySerialization

import mediaads.AdGroupData
import mediaads.AdPlaybackData

import mediacommon.BundleCreator
import mediacommon.BundleValue
import mediacommon.MediaFormat

import mediasource.ReleasableEntry
import mediasource.TrackGroupData
import mediasource.TrackGroupList

import mediautil.BundleLists

import providers.ValueProvider

import secretdata.SecretBytes

import support.FeatureLevel
import support.FeatureState
import support.LegacyModeHandler
import support.ModeHandler
import support.NewModeHandler

import transitions.TransitionCallbacks
import transitions.TransitionNotifier

import useragent.LibraryVersionEntry
import useragent.UserAgentPublisher
import useragent.VersionRegistrar

import viewcompat.InsetsBuilder20
import viewcompat.InsetsBuilder29
import viewcompat.InsetsBuilder30
import viewcompat.InsetsBuilderBase
import viewcompat.InsetsCompat
import viewcompat.InsetsListener
import viewcompat.ViewCompatHelper

import android.app.NotificationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.View

import androidx.transition.Transition

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.dormeren.mikeysakke.Log
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.AudibleCallChangedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.EmergencyChangedEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.RenvaVelRequestEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.ReceivedCallEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.data.provider.ParametersKeyBuilder
import com.dormeren.smartms.lib.googlemap.IMapApiKeyCallback
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.Audio
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.Configuration
import com.dormeren.smartms.voip.audio.Panning
import com.dormeren.smartms.voip.call.CallAbstract

import java.security.GeneralSecurityException

import okhttp3.OkHttpClient

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polygon
import kotlinx.coroutines.CoroutineScope

/**
 * One object implements many callback interfaces; mode picks the behaviour for the interfaces
 * whose methods switch on it, while the other methods ignore it. The same instance can therefore
 * be registered in several roles, but only the branch matching its mode is reachable for each
 * call.
 */
class PellaNor(val mode: Int) :
    InsetsListener,
    ComponentFactory,
    STWEventListener<STWEvent>,
    ValueCallback,
    TransitionNotifier,
    ExtractorSniffer,
    Polygon.OnClickListener,
    BundleCreator,
    ValueProvider,
    Log.LoggerInterface,
    IMapApiKeyCallback,
    Audio.TokenHolderCallback,
    Configuration.PermissionRequesterInterface,
    KeyParser {

    companion object {
        @JvmStatic
        fun createHandler(value: Int): ModeHandler {
            // A feature level below MINIMUM forces the legacy handler without consulting
            // isEnabled; the new handler is chosen only when the level is at least MINIMUM and the
            // feature is enabled.
            return if (if (FeatureState.currentLevel().compareTo(FeatureLevel.MINIMUM) < 0) false else FeatureState.getInstance().isEnabled()) NewModeHandler(value) else LegacyModeHandler(value)
        }
    }

    override fun runTransition(
        listener: TransitionCallbacks,
        transition: Transition,
        isReversed: Boolean
    ) {
        // mode selects which listener callback is dispatched.
        when (mode) {
            4 -> listener.onStart(transition)
            5 -> listener.onEnd(transition)
            6 -> listener.onCancel(transition)
            7 -> listener.onPause()
            else -> listener.onResume()
        }
    }

    /**
     * The cast throws ClassCastException for anything that is not a ReleasableEntry, so callers
     * must pass only those entries.
     */
    fun release(o: Any) {
        val resource = o as ReleasableEntry
        resource.resource.release()
    }

    override fun fromBundle(bundle: Bundle): BundleValue {
        // mode selects which bundled type is restored.
        when (mode) {
            // A missing formats list restores as an empty group, and a missing id becomes the
            // empty string rather than null.
            17 -> {
                val parcelableArrayList = bundle.getParcelableArrayList<Parcelable>(TrackGroupData.KEY_FORMATS)
                val formats = parcelableArrayList?.let {
                    BundleLists.fromBundleList(MediaFormat.CREATOR, it)
                } ?: RegularImmutableSeq.EMPTY
                val id = bundle.getString(TrackGroupData.KEY_ID, "")
                return TrackGroupData(id, *formats.toArray(arrayOfNulls<MediaFormat>(0)))
            }
            18 -> {
                // A missing list yields an empty TrackGroupList instead of failing.
                val parcelableArrayList = bundle.getParcelableArrayList<Parcelable>(TrackGroupList.KEY_TRACK_GROUPS)
                return parcelableArrayList?.let {
                    TrackGroupList(*BundleLists.fromBundleList(TrackGroupData.CREATOR, it).toArray(arrayOfNulls<TrackGroupData>(0)))
                } ?: TrackGroupList()
            }
            19 -> {
                // Each entry is restored through AdGroupData.CREATOR; a missing list gives zero ad
                // groups.
                val parcelableArrayList = bundle.getParcelableArrayList<Bundle>(AdPlaybackData.KEY_AD_GROUPS)
                val adGroups = parcelableArrayList?.let { list ->
                    Array<AdGroupData?>(list.size) { i ->
                        AdGroupData.CREATOR.fromBundle(list[i]) as AdGroupData
                    }
                } ?: arrayOfNulls<AdGroupData>(0)
                val adResumePositionUs = bundle.getLong(AdPlaybackData.KEY_AD_RESUME_POSITION_US, 0)
                // The default is the most negative long plus one, used when no content duration
                // was stored, so a restored object matches one that never had a duration set.
                val contentDurationUs = bundle.getLong(AdPlaybackData.KEY_CONTENT_DURATION_US, -9223372036854775807L)
                val removedAdGroupCount = bundle.getInt(AdPlaybackData.KEY_REMOVED_AD_GROUP_COUNT, 0)
                return AdPlaybackData(adGroups, adResumePositionUs, contentDurationUs, removedAdGroupCount)
            }
            else -> {
                // This branch reads keys without defaults, so absent numeric and boolean keys come
                // back as zero or false; absent arrays are replaced by empty ones below.
                val timeUs = bundle.getLong(AdGroupData.KEY_TIME_US)
                val count = bundle.getInt(AdGroupData.KEY_COUNT)
                val originalCount = bundle.getInt(AdGroupData.KEY_ORIGINAL_COUNT)
                val parcelableArrayList = bundle.getParcelableArrayList<Parcelable>(AdGroupData.KEY_URIS)
                val intArray = bundle.getIntArray(AdGroupData.KEY_STATES)
                val longArray = bundle.getLongArray(AdGroupData.KEY_DURATIONS_US)
                val contentResumeOffsetUs = bundle.getLong(AdGroupData.KEY_CONTENT_RESUME_OFFSET_US)
                val isServerSideInserted = bundle.getBoolean(AdGroupData.KEY_IS_SERVER_SIDE_INSERTED)
                val adGroup = AdGroupData(
                    timeUs,
                    count,
                    originalCount,
                    intArray ?: IntArray(0),
                    parcelableArrayList?.let {
                        // The URI list is copied into an array element by element, so its elements
                        // must be Uri instances or the copy throws ArrayStoreException.
                        it.toArray(arrayOfNulls<Uri>(0))
                    } ?: arrayOfNulls<Uri>(0),
                    longArray ?: LongArray(0),
                    contentResumeOffsetUs,
                    isServerSideInserted
                )
                return adGroup
            }
        }
    }

    override fun provide(container: ComponentContainer): Any {
        val versions = container.setOf(QualifiedKey.of(LibraryVersionEntry::class.java))
        // Double-checked creation: the instance is read again inside the lock so that two threads
        // racing here still share a single registrar.
        var registrar = VersionRegistrar.instance
        if (registrar == null) {
            synchronized(VersionRegistrar::class.java) {
                registrar = VersionRegistrar.instance
                if (registrar == null) {
                    registrar = VersionRegistrar(0)
                    VersionRegistrar.instance = registrar
                }
            }
        }
        // registrar is non-null here because both paths above either found or assigned an
        // instance.
        val publisher: Any = UserAgentPublisher(versions, registrar!!)
        return publisher
    }

    override fun handleUnknown(first: Int, second: Int, third: Int, fourth: Int, fifth: Int): Boolean {
        return false
    }

    @Throws(GeneralSecurityException::class)
    override fun parseParameters(input: KeySerialization): CryptoKey {
        val serialization: ProtoKeySerialization = input as ProtoKeySerialization

        when (mode) {
            28 -> {

                // A type URL mismatch is reported as IllegalArgumentException, not
                // GeneralSecurityException, so callers catching only the declared exception will
                // not see it.
                if (serialization.typeUrl != "type.googleapis.com/google.crypto.tink.AesEaxKey") {
                    throw IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters")
                }
                try {
                    val keyProto = AesEaxKeyProto.parseFrom(serialization.value, ExtensionRegistryLite.a())
                    if (keyProto.getVersion() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    var variant = AesVariant.EAX_NO_PREFIX
                    val size = keyProto.getKeyValue().size()
                    // Only AES-128, AES-192 and AES-256 key lengths pass; for example a 20-byte
                    // key is rejected here before any parameters are built.
                    if (size != 16 && size != 24 && size != 32) {
                        throw java.security.InvalidAlgorithmParameterException(
                            String.format(
                                "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                                Integer.valueOf(size)
                            )
                        )
                    }
                    val ivSize = keyProto.getParams().getIvSize()
                    // EAX keeps the IV size from the proto, limited to 12 or 16 bytes; the tag
                    // size is fixed at 16 below.
                    if (ivSize != 12 && ivSize != 16) {
                        throw GeneralSecurityException(
                            String.format(
                                "Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes",
                                Integer.valueOf(ivSize)
                            )
                        )
                    }
                    val prefixType = serialization.outputPrefixType
                    // Prefix mapping by ordinal: 1 gives the TINK variant, 2 and 4 give CRUNCHY, 3
                    // keeps NO_PREFIX, and any other ordinal is rejected. Reordering the prefix
                    // enum would change this mapping.
                    val ordinal = prefixType.ordinal
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal == 4) {
                                variant = AesVariant.EAX_CRUNCHY
                            } else if (ordinal != 3) {
                                throw GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber())
                            }
                        } else {
                            variant = AesVariant.EAX_CRUNCHY
                        }
                    } else {
                        variant = AesVariant.EAX_TINK
                    }
                    val parameters = AesEaxParams(size, ivSize, 16, variant)
                    val builder = ParametersKeyBuilder(3)
                    builder.keyBytes = null
                    builder.idRequirement = null
                    builder.parameters = parameters
                    val keyBytes = keyProto.getKeyValue().v()
                    // The raw key bytes are copied into a new sequence before being wrapped as
                    // secret bytes.
                    builder.keyBytes = SecretBytes(ByteSequence.copyFrom(keyBytes))
                    // The id requirement comes from the serialization, not the proto, so it must
                    // agree with the chosen variant for build to accept it.
                    builder.idRequirement = serialization.idRequirement
                    return builder.build()
                } catch (e: com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing AesEaxcKey failed")
                }
            }
            else -> {

                if (serialization.typeUrl != "type.googleapis.com/google.crypto.tink.AesGcmKey") {
                    throw IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters")
                }
                try {
                    val keyProto = AesGcmKeyProto.parseFrom(serialization.value, ExtensionRegistryLite.a())
                    if (keyProto.getVersion() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    var variant = AesVariant.GCM_NO_PREFIX
                    val size = keyProto.getKeyValue().size()
                    if (size != 16 && size != 24 && size != 32) {
                        throw java.security.InvalidAlgorithmParameterException(
                            String.format(
                                "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                                Integer.valueOf(size)
                            )
                        )
                    }
                    val prefixType = serialization.outputPrefixType
                    val ordinal = prefixType.ordinal
                    // Same ordinal mapping as the EAX branch: 1 is TINK, 2 and 4 are CRUNCHY, 3 is
                    // NO_PREFIX, others fail.
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal == 4) {
                                variant = AesVariant.GCM_CRUNCHY
                            } else if (ordinal != 3) {
                                throw GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber())
                            }
                        } else {
                            variant = AesVariant.GCM_CRUNCHY
                        }
                    } else {
                        variant = AesVariant.GCM_TINK
                    }
                    // Unlike EAX, GCM ignores any IV size in the proto and always uses a 12-byte
                    // IV with a 16-byte tag.
                    val parameters = AesGcmParams(size, 12, 16, variant)
                    val builder = GcmKeyBuilder()
                    builder.keyBytes = null
                    builder.idRequirement = null
                    builder.parameters = parameters
                    val keyBytes = keyProto.getKeyValue().v()
                    builder.keyBytes = SecretBytes(ByteSequence.copyFrom(keyBytes))
                    builder.idRequirement = serialization.idRequirement
                    return builder.build()
                } catch (e: com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing AesGcmKey failed")
                }
            }
        }
    }

    override fun get(): Any {
        return OkHttpClient()
    }

    /**
     * Only the message is forwarded, always at debug level; level, tag, location and timestamp are
     * dropped, and null messages are skipped.
     */
    override fun log(level: Int, tag: String?, line: Int, file: String?, function: String?, timestamp: Long, message: String?) {
        if (message != null) {
            Logger.d(Pair.create("KmsManager", "KMS"), "KMS", message)
        }
    }

    /**
     * Returning true marks the click as handled, so taps on the polygon do not pass through to the
     * map.
     */
    override fun onClick(polygon: Polygon, view: MapView, point: GeoPoint): Boolean {
        return true
    }

    override fun onEvent(event: STWEvent) {

        when (mode) {
            12 -> {
                val delegate = STWLoggerHelper.LOGGER
                val pair = Pair.create("CallsMainManager", "registerToCallEvents")
                var type = event.type
                delegate.d(pair, "VOIP", "received call event : $type")
                type = event.type
                // The switch on hash codes is followed by string equality checks, so a colliding
                // hash still matches only the exact event type.
                val hashCode = type.hashCode()
                val invitationType = NotificationType.VoIPSessionInvitation
                if (hashCode != -1604967768) {
                    if (hashCode != -1387782818) {
                        if (hashCode == 1126966185 && type == "incoming.call.received") {
                            val vCall = (event as ReceivedCallEvent.IncomingCallReceived).vCall
                            NotificationCanceller.getInstance(MainApplication.context).cancel(invitationType)
                            // The job reference is created before launch and filled with the
                            // launched job, so the task it is passed to can reach its own job.
                            val jobRef = kotlin.jvm.internal.u_2(0)
                            val mainApplicationCoroutineScope =
                                MainApplication.mMainApplicationCoroutineScope
                            jobRef.a = mainApplicationCoroutineScope.launch(MainDispatcherHolder.dispatcher, block = IncomingCallTask(vCall, jobRef, null) as suspend CoroutineScope.() -> Unit)
                        }
                    } else {
                        // Missed-call events are recognised but cause no action.
                        type == "missed.call.received"
                    }
                } else if (type == "incoming_merged.call.received") {
                    val vCall1 = (event as ReceivedCallEvent.IncomingMergedCallReceived).vCall
                    NotificationCanceller.getInstance(MainApplication.context).cancel(invitationType)
                    val context = MainApplication.context
                    val callCounter = VoipCallUtil.callCounter
                    val applicationActive = SmartMsSDK.getInstance().isApplicationActive
                    val screenOn = DeviceState.isScreenOn(context)
                    val locked = DeviceState.isLocked(context)
                    // The call screen opens directly when the app is active on API levels below
                    // 29, or when it is active with the screen on and unlocked; otherwise an
                    // incoming-call notification is shown instead.
                    if (applicationActive && Build.VERSION.SDK_INT < 29 || applicationActive && screenOn && !locked) {
                        delegate.d(
                            Pair.create("VoipCallUtil", "handleIncomingMergedCall"),
                            "VOIP",
                            "startCallScreen"
                        )
                        VoipCallUtil.startCallScreen(
                            context,
                            vCall1.currentCallType,
                            vCall1.sessionIdentifier,
                            false,
                            false,
                            false
                        )
                    } else {
                        IncomingCallNotifier.getInstance(context).showIncomingCall(vCall1.sessionIdentifier, true)
                    }
                }
            }
            13 -> {
                val delegate2 = STWLoggerHelper.LOGGER
                val pair2 = Pair.create("CallsMainManager", "subscribeToRestoreChannelEvent")
                var type = event.type
                delegate2.d(pair2, "VOIP", "eventType: $type")
                type = event.type
                // The restore flag is set on start and cleared on end before onChannelRestored
                // runs, so that callback sees restoring as finished.
                if (type == "voip.channel.restore.started") {
                    CallsMainManager.restoringChannel = true
                } else if (event.type == "voip.channel.restore.ended") {
                    CallsMainManager.restoringChannel = false
                    CallsMainManager.checkIfNeedToConnectCustomChannel()
                }
            }
            2 -> {
                EventBridge.scope.launch(block = EventForwardTask(event, null) as suspend CoroutineScope.() -> Unit)
            }
            10 -> {
                // The cast happens before the type check, so every event in this mode must be a
                // RenvaVelRequest or it throws.
                val renvaVelRequest = (event as RenvaVelRequestEvent.RenvaVelRequest).renvaVelRequest
                if (event.type == "reach_back_request.received") {
                    val mainApplicationCoroutineScope2 =
                        MainApplication.mMainApplicationCoroutineScope
                    mainApplicationCoroutineScope2.launch(DispatcherSet.background, block = RenvaVelReceivedTask(renvaVelRequest, null) as suspend CoroutineScope.() -> Unit)
                } else {
                    val s = MainApplication.context
                    val receptionTime = renvaVelRequest.receptionTime.toString()
                    (s.getSystemService("notification") as NotificationManager).cancel(receptionTime, 41)
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("RenvaVelRequestReceivedNotification", "cancelNotification"),
                        "Call",
                        "Cancel renvaVelRequest Notification"
                    )
                    val currentCall = CallsMainManager.currentVoipCall
                    CallsMainManager.onRenvaVelRequestCancelled(renvaVelRequest)
                }
            }
            11 -> {
                val messageRef = kotlin.jvm.internal.u_2(0)
                // A generic message is the default; the two specific failure types replace it
                // before the task is launched.
                messageRef.a = MainApplication.context.getString(2132018743)
                val type2 = event.type
                if (type2 == "reach_back_request.sent_dispatcher.failure") {
                    messageRef.a = MainApplication.context
                        .getString(2132018735)
                } else if (type2 == "reach_back_request.sent.failure") {
                    messageRef.a = MainApplication.context
                        .getString(2132018731)
                }
                val mainApplicationCoroutineScope3 =
                    MainApplication.mMainApplicationCoroutineScope
                mainApplicationCoroutineScope3.launch(MainDispatcherHolder.dispatcher, block = RenvaVelFailureTask(messageRef, null) as suspend CoroutineScope.() -> Unit)
            }
            else -> {
                val delegate = STWLoggerHelper.LOGGER
                val pair = Pair.create("CallsMainManager", "subscribeToEmergencyEvent")
                var type = event.type
                delegate.d(pair, "VOIP", "eventType: $type")
                type = event.type
                if (type == "voip.session.emergency_changed") {
                    val emergencySession = (event as EmergencyChangedEvent).isEmergencySession
                    delegate.d(
                        Pair.create("CallsMainManager", "subscribeToEmergencyEvent"),
                        "VOIP",
                        "isEmergency: $emergencySession"
                    )
                    val mainApplicationCoroutineScope4 =
                        MainApplication.mMainApplicationCoroutineScope
                    mainApplicationCoroutineScope4.launch(MainDispatcherHolder.dispatcher, block = EmergencyChangedTask(emergencySession, null) as suspend CoroutineScope.() -> Unit)
                }
            }
        }
    }

    override fun onUpdate(panning: Panning?, ca: CallAbstract?) {
        if (ca != null && ca is Call) {
            var callId = (ca as Call).localId
            // An empty local id falls back to the session id.
            if (callId.length == 0) {
                callId = (ca as Call).sessionId
            }
            Logger.i(
                Pair.create("CallManagerKt", "TokenHolderCallback"), "VOIP",
                "dispatch new Audible Call : callId = $callId"
            )
            val events = CallManagerState.audibleCallEvents
            // Panning maps to event codes: LEFT 2, RIGHT 1, BOTH 3, any other value 0. A null
            // panning throws here.
            val eventPanning = when (panning!!) {
                Panning.LEFT -> 2
                Panning.RIGHT -> 1
                Panning.BOTH -> 3
                else -> 0
            }
            events.emit(AudibleCallChangedEvent(callId, eventPanning))
        }
    }

    override fun requestPermission(
        permission: String,
        callback: Configuration.OnRequestPermissionResultCallback?
    ) {
        Logger.d(
            Pair.create("CallManagerKt", "setPermissionRequester"), "VOIP|VOIP_Call",
            "permission = $permission"
        )
        // The result callback is stored after the request goes out, so a result delivered
        // synchronously during the request would find the previous callback.
        CallManagerState.permissionsCallback?.requestPermission(permission)
        CallManagerState.permissionResultCallback = callback
    }

    override fun staticMapApiKey(): String {
        return STWAccountManager.getInstance().getGoogleStaticMapsApiKey(
            MainApplication.context,
            MainApplication.context
                .getString(2132017315)
        )
    }

    override fun onApplyWindowInsets2(view: View, insets: InsetsCompat): InsetsCompat {
        val defaultInsets = ViewCompatHelper.onApplyWindowInsets(view, insets)

        val insets2: InsetsCompat

        // On API 30 and up the status bar insets are rebuilt with a zero top edge; older levels
        // zero the top of the system insets instead. Either way the view draws under the status
        // bar.
        if (Build.VERSION.SDK_INT >= 30) {
            // Re-apply the status bar insets with the top edge cleared.
            val statusBars = defaultInsets.impl.getInsets(1)
            val builder: InsetsBuilderBase
            // This check is always true inside the outer API 30 branch, so only InsetsBuilder30 is
            // reached here.
            if (Build.VERSION.SDK_INT >= 30) {
                builder = InsetsBuilder30()
            } else if (Build.VERSION.SDK_INT >= 29) {
                builder = InsetsBuilder29()
            } else {
                builder = InsetsBuilder20()
            }
            val right: Int = statusBars.right
            val bottom = statusBars.bottom
            val statusBarInsets = InsetValues.of(statusBars.left, 0, right, bottom)
            builder.setInsets(1, statusBarInsets)
            insets2 = builder.build()
        } else {
            insets2 = defaultInsets.replaceSystemInsets(
                defaultInsets.systemInsetLeft(),
                0,
                defaultInsets.systemInsetRight(),
                defaultInsets.systemInsetBottom()
            )
        }
        return insets2
    }

}
