package app.emergency4

import kotlinx.coroutines.launch
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.util.Base64
import android.util.Pair
import com.brentvatne.exoplayer.ReactExoplayerView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoTimeoutException
import com.google.android.gms.internal.auth.BleAccessoryHandler
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.crypto.tink.shaded.protobuf.o_2
import com.google.firebase.FirebaseCommonRegistrar
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.AudibleCallChangedEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.myrules.events.MyRulesStatusEvents
import com.dormeren.smartms.lib.core.data.provider.AesCmacKeyBuilder
import com.dormeren.smartms.lib.core.data.provider.AesCmacParametersBuilder
import com.dormeren.smartms.lib.core.data.provider.HmacKeyBuilder
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler
import com.dormeren.smartms.myrules.MyRulesManager
import app.device.TplUsbHandler
import app.download.KeyMaterial
import app.util2.DoodleWidget
import collect.IntArrayView
import events.ListenerAction
import keys.CryptoKey
import mac.AesCmacKeyData
import mac.CmacVariantMapper
import mac.HmacKeyData
import mac.HmacProtoConverter
import mac.MacVariants
import mapping.IntMapper
import network.ContactsUpdater
import params.HmacParamsBuilder
import player.BundleCreator
import player.BundleEntity
import player.PlaybackListener
import primitives.MacImpl
import priority.PriorityMapping
import proto.AesCmacKeyProto
import proto.MobileConfigurationFragment
import ptt.queuing.FloorIdleEventListener
import ptt.queuing.PttQueuingManager
import callbacks2.MyRulesSetup
import scheduling.LogUploader
import scheduling.StoreFunction
import secure.ByteArrays
import selection.TrackOverride
import serialization.AccountAvailabilityCallback
import serialization.KeyParser
import serialization.SerializedKey
import subscriptions.MyRulesEventHolder
import support.RuntimeChecks
import text.SubtitleCue
import tracks.ForegroundTracker
import transport.TransportContextInfo
import upload.LogUploadHandler
import java.security.GeneralSecurityException
import java.util.Collections
import org.webrtc.EglThread
import net.gotev.uploadservice.http.CallbackUrlSource
import kotlinx.coroutines.CoroutineScope
import com.google.crypto.tink.config.internal.TinkFipsUtil

// kind selects which of the callbacks below this instance carries out
class MultiTaskHandler(val kind: Int) : STWEventListener<STWEvent>, BundleCreator, DoodleWidget, KeyParser,
        app.download.UrlProvider, CallbackUrlSource, EglThread.ReleaseMonitor,
        ListenerAction, app.ui.ButtonCallback, IntMapper, StoreFunction {
    /**
     * Wrapping a ReactExoplayerView always yields the kind-3 instance; the view itself is not
     * kept.
     */
    constructor(view: ReactExoplayerView) : this(3)

    /**
     * Kind 13 and kind 14 pick their own endpoints, and every other kind falls back to the guest
     * invitation path. A null server URL gives null rather than a bare path.
     */
    override fun getUrl(): String? {
        return when (kind) {
            13 -> ContactsUpdater.getServerUrl()?.append("/contact_favorite")?.toString()
            14 -> ContactsUpdater.getServerUrl()?.append("/set_user_settings")?.toString()
            else -> ContactsUpdater.getServerUrl()?.append("/invite_guest")?.toString()
        }
    }

    /**
     * Kind 18 expects an SQLiteDatabase, kind 19 expects a Cursor, and any other kind expects a
     * LogUploader. A mismatched input fails with ClassCastException.
     */
    override fun apply(input: Any?): Any? {
        when (kind) {
            18 -> {
                // The join keeps only contexts that have at least one event, and DISTINCT stops a
                // context with many events from being listed more than once. Column 0 (_id) is
                // selected but never read.
                val cursor = (input as SQLiteDatabase).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras " + "FROM transport_contexts AS t, events AS e " + "WHERE e.context_id = t._id", arrayOf())
                try {
                    val list = ArrayList<Any?>()
                    while (cursor.moveToNext()) {
                        val builder = TransportContextInfo.newBuilder()
                        builder.setBackendName(cursor.getString(1))
                        builder.priority = PriorityMapping.fromValue(cursor.getInt(2))
                        val extras = cursor.getString(3)
                        // A null extras column stays null and is not turned into an empty array.
                        // Flag 0 is Base64.DEFAULT, so line breaks in the stored text are
                        // tolerated.
                        builder.extras = if (extras == null) null else Base64.decode(extras, 0)
                        list.add(builder.build())
                    }
                    return list
                } finally {
                    // The cursor is closed even when decoding or building throws part way through
                    // the rows.
                    cursor.close()
                }
            }
            19 -> {
                // This is true only if the query behind the cursor returned at least one row.
                return (input as Cursor).count > 0
            }
            else -> return LogUploadHandler(input as LogUploader)
        }
    }

    override fun normalizeRequest(request: app.ui.ButtonRequest): app.ui.ButtonRequest {
        val f = MaskableFrameLayout.f
        // Only a pending request is converted, by carrying its value into a resolved one. Any
        // other request is returned as the same object.
        return if (request is app.ui.PendingButtonRequest) app.ui.ResolvedButtonRequest(request.value) else request
    }

    /**
     * Kind 4 rebuilds a subtitle cue and every other kind rebuilds a track override. A field
     * missing from the bundle falls back to a sentinel: -Float.MAX_VALUE for floats and
     * Int.MIN_VALUE for ints.
     */
    override fun parseFromBundle(bundle: Bundle): BundleEntity? {
        when (kind) {
            4 -> {
                // The line value and its type are read only as a pair, and so are the text size
                // and its type. If either key is absent, both fields get their sentinels, so a
                // value is never paired with a default type.
                return SubtitleCue(
                        bundle.getCharSequence(SubtitleCue.KEY_TEXT),
                        bundle.getSerializable(SubtitleCue.KEY_TEXT_ALIGNMENT) as Layout.Alignment?,
                        bundle.getSerializable(SubtitleCue.KEY_MULTI_ROW_ALIGNMENT) as Layout.Alignment?,
                        bundle.getParcelable<Bitmap>(SubtitleCue.KEY_BITMAP),
                        if (bundle.containsKey(SubtitleCue.KEY_LINE) && bundle.containsKey(SubtitleCue.KEY_LINE_TYPE)) bundle.getFloat(SubtitleCue.KEY_LINE) else -3.4028235E38f,
                        if (bundle.containsKey(SubtitleCue.KEY_LINE) && bundle.containsKey(SubtitleCue.KEY_LINE_TYPE)) bundle.getInt(SubtitleCue.KEY_LINE_TYPE) else Int.MIN_VALUE,
                        if (bundle.containsKey(SubtitleCue.KEY_LINE_ANCHOR)) bundle.getInt(SubtitleCue.KEY_LINE_ANCHOR) else Int.MIN_VALUE,
                        if (bundle.containsKey(SubtitleCue.KEY_POSITION)) bundle.getFloat(SubtitleCue.KEY_POSITION) else -3.4028235E38f,
                        if (bundle.containsKey(SubtitleCue.KEY_POSITION_ANCHOR)) bundle.getInt(SubtitleCue.KEY_POSITION_ANCHOR) else Int.MIN_VALUE,
                        if (bundle.containsKey(SubtitleCue.KEY_TEXT_SIZE) && bundle.containsKey(SubtitleCue.KEY_TEXT_SIZE_TYPE)) bundle.getInt(SubtitleCue.KEY_TEXT_SIZE_TYPE) else Int.MIN_VALUE,
                        if (bundle.containsKey(SubtitleCue.KEY_TEXT_SIZE) && bundle.containsKey(SubtitleCue.KEY_TEXT_SIZE_TYPE)) bundle.getFloat(SubtitleCue.KEY_TEXT_SIZE) else -3.4028235E38f,
                        if (bundle.containsKey(SubtitleCue.KEY_SIZE)) bundle.getFloat(SubtitleCue.KEY_SIZE) else -3.4028235E38f,
                        if (bundle.containsKey(SubtitleCue.KEY_BITMAP_HEIGHT)) bundle.getFloat(SubtitleCue.KEY_BITMAP_HEIGHT) else -3.4028235E38f,
                        bundle.containsKey(SubtitleCue.KEY_WINDOW_COLOR) && bundle.getBoolean(SubtitleCue.KEY_WINDOW_COLOR_SET, false),
                        if (bundle.containsKey(SubtitleCue.KEY_WINDOW_COLOR)) bundle.getInt(SubtitleCue.KEY_WINDOW_COLOR) else -16777216,
                        if (bundle.containsKey(SubtitleCue.KEY_VERTICAL_TYPE)) bundle.getInt(SubtitleCue.KEY_VERTICAL_TYPE) else Int.MIN_VALUE,
                        if (bundle.containsKey(SubtitleCue.KEY_SHEAR_DEGREES)) bundle.getFloat(SubtitleCue.KEY_SHEAR_DEGREES) else 0.0f
                )
            }
            else -> {
                // Both the track group and the index array are required, and a bundle without
                // either throws NullPointerException.
                val trackBundle = bundle.getBundle(TrackOverride.KEY_TRACK_GROUP)!!
                val trackGroup = ForegroundTracker.CREATOR.parseFromBundle(trackBundle) as ForegroundTracker
                val intArray = bundle.getIntArray(TrackOverride.KEY_TRACK_INDICES)!!
                // An empty index array maps to the shared immutable empty list instead of a
                // zero-length view.
                return TrackOverride(trackGroup, if (intArray.isEmpty()) Collections.emptyList() else IntArrayView(0, intArray.size, intArray))
            }
        }
    }

    /**
     * Kind 8 checks AES-CMAC and every other kind checks HMAC. The key is cast first, so a key of
     * the wrong type throws ClassCastException before the FIPS check.
     */
    @Throws(GeneralSecurityException::class)
    fun createMacFromParams(params: CryptoKey): Any {
        when (kind) {
            8 -> {
                val key = params as AesCmacKeyData
                val mac = MacImpl()
                // If the module check fails, a GeneralSecurityException is thrown instead of
                // returning the MAC.
                if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
                    throw GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.")
                }
                return mac
            }

            else -> {
                val key = params as HmacKeyData
                val mac = MacImpl()
                if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO.isCompatible()) {
                    throw GeneralSecurityException("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.")
                }
                return mac
            }
        }
    }

    fun getAppEnvironmentInfo(context: Context): String {
        when (kind) {
            24 -> {
                // A missing applicationInfo yields an empty string and never null.
                return context.applicationInfo?.let { applicationInfo: ApplicationInfo ->
                    applicationInfo.targetSdkVersion.toString()
                } ?: ""
            }
            25 -> {
                return context.applicationInfo?.let { applicationInfo: ApplicationInfo ->
                    applicationInfo.minSdkVersion.toString()
                } ?: ""
            }
            26 -> {
                val currentApiVersion = Build.VERSION.SDK_INT
                // Order matters: the first matching feature wins, so a device that reports both TV
                // and automotive is reported as "tv".
                return when {
                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION) -> "tv"
                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH) -> "watch"
                    context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE) -> "auto"
                    // The embedded feature is only queried on API 26 (O) and above. Older devices
                    // fall through to the empty string.
                    currentApiVersion >= Build.VERSION_CODES.O && context.packageManager.hasSystemFeature(PackageManager.FEATURE_EMBEDDED) -> "embedded"
                    else -> ""
                }
            }
            else -> {
                // No recorded installer, such as a sideloaded install, gives an empty string.
                val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
                return if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
            }
        }
    }

    /**
     * Kind 9 parses AES-CMAC keys and every other kind parses HMAC keys.
     */
    @Throws(GeneralSecurityException::class)
    override fun parseKeyProto(keyProto: AccountAvailabilityCallback): CryptoKey? {
        val key = keyProto as SerializedKey
        when (kind) {
            9 -> {
                // A wrong type URL throws IllegalArgumentException directly, because it is raised
                // before the try and is not turned into a GeneralSecurityException.
                if (key.typeUrl != "type.googleapis.com/google.crypto.tink.AesCmacKey") {
                    throw IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters")
                }

                try {
                    var aesCmacKey =
                            AesCmacKeyProto.parse(key.value, o_2.a())
                    // Any key version other than 0 is refused. Because this is a
                    // GeneralSecurityException, it passes the catch clauses unchanged.
                    if (aesCmacKey.version() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    val parametersBuilder = AesCmacParametersBuilder()
                    parametersBuilder.keySize = null
                    parametersBuilder.tagSize = null
                    parametersBuilder.variant = MacVariants.defaultCmacVariant
                    // Key size and tag size are taken from the serialized key itself. For example,
                    // a 32-byte key value gives keySize 32.
                    parametersBuilder.withKeySize(aesCmacKey.keyValue().size())
                    parametersBuilder.withTagSize(aesCmacKey.params().tagSize())
                    parametersBuilder.variant = CmacVariantMapper.fromOutputPrefix(key.outputPrefixType)
                    val parameters = parametersBuilder.build()
                    val keyBuilder = AesCmacKeyBuilder()
                    keyBuilder.keyBytes = null
                    keyBuilder.idRequirement = null
                    keyBuilder.parameters = parameters
                    val keyBytes = aesCmacKey.keyValue().v()
                    // The key bytes are copied, so later changes to the parsed proto's buffer
                    // cannot alter the stored key.
                    keyBuilder.keyBytes = KeyMaterial(ByteArrays.copy(keyBytes))
                    keyBuilder.idRequirement = key.idRequirement
                    return keyBuilder.build()
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing AesCmacKey failed")
                } catch (e: IllegalArgumentException) {
                    throw GeneralSecurityException("Parsing AesCmacKey failed")
                }
            }

            else -> {
                if (key.typeUrl != "type.googleapis.com/google.crypto.tink.HmacKey") {
                    throw IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey")
                }

                try {
                    var hmacKey =
                            MobileConfigurationFragment.parse(key.value, o_2.a())
                    if (hmacKey.version() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    val parametersBuilder = HmacParamsBuilder(0)
                    parametersBuilder.keySize = null
                    parametersBuilder.tagSize = null
                    parametersBuilder.hashType = null
                    parametersBuilder.variant = MacVariants.defaultHmacVariant
                    parametersBuilder.keySize = hmacKey.keyValue().size()
                    parametersBuilder.tagSize = hmacKey.params().tagSize()
                    // The hash type and the output prefix must both map to known values. An
                    // unmapped value reaches the IllegalArgumentException handler.
                    parametersBuilder.hashType = HmacProtoConverter.toHashType(hmacKey.params().hashType())
                    parametersBuilder.variant = HmacProtoConverter.toVariant(key.outputPrefixType)
                    val parameters = parametersBuilder.build()
                    val keyBuilder = HmacKeyBuilder(4)
                    keyBuilder.keyBytes = null
                    keyBuilder.idRequirement = null
                    keyBuilder.parameters = parameters
                    val keyBytes = hmacKey.keyValue().v()
                    keyBuilder.keyBytes = KeyMaterial(ByteArrays.copy(keyBytes))
                    keyBuilder.idRequirement = key.idRequirement
                    return keyBuilder.build()
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing HmacKey failed")
                } catch (e: IllegalArgumentException) {
                    throw GeneralSecurityException("Parsing HmacKey failed")
                }
            }
        }
    }

    override fun getURL(): String? {
        return ContactsUpdater.getServerUrl()?.append("/user_profile_settings")?.toString()
    }

    override fun invoke(listener: Any?) {
        (listener as PlaybackListener).onPlaybackError(ExoPlaybackException(2, ExoTimeoutException("Player release timed out."), 1003))
    }

    /**
     * This always throws: NullPointerException is raised even if the verify call returns.
     */
    override fun rejectUnsupported(item: Any?): Int {
        RuntimeChecks.verify(item)
        throw NullPointerException()
    }

    /**
     * Kind selects one subscription: 0/1 for TPL over BLE, 5/6 for TPL over USB, 12 for MyRules,
     * 20 and the default for the PTT queue.
     */
    public override fun onEvent(event: STWEvent) {
        when (kind) {
            0 -> {
                if (event is AudibleCallChangedEvent) {
                    STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "subscribeForAudibleCallChanges"), "HARDWARE_TPL_BLE", "Received AUDIBLE_CALL_CHANGED event" + " , with sessionId = " + event.sessionId)
                    TplBleDeviceHandler.calculateCurrentState(event.sessionId?.let { sessionId: String ->
                        STWCallApi.getCallWithId(sessionId)
                    })
                }
            }
            1 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "registerToEmergencyEvents"), "SETTINGS", "type = " + event.type)
                when (event.type) {
                    "emergency.alert.received" -> {
                        // Nothing is written while reconnecting, and lastSentEvent is not updated.
                        // It records the value only when not reconnecting, even if no GATT server
                        // is connected.
                        if (!TplBleDeviceHandler.isReconnecting) {
                            TplBleDeviceHandler.lastSentEvent = 67
                            BleAccessoryHandler.h?.let { gattServer: BleDeviceHandler ->
                                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 67")
                                gattServer.writeCharacteristic(67)
                            }
                        }
                    }
                    "emergency.alert.off_status.sent",
                    "emergency.ambient_listening.off.status.sent",
                    "emergency.alert.off_status.received",
                    "emergency.ambient_listening.off.status.received" -> {
                        if (!TplBleDeviceHandler.isReconnecting) {
                            TplBleDeviceHandler.lastSentEvent = 1
                            BleAccessoryHandler.h?.let { gattServer: BleDeviceHandler ->
                                STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "handleTPLEvent"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : send event with value 1")
                                gattServer.writeCharacteristic(1)
                            }
                        }
                    }
                }
            }
            2 -> {
                XVibesBleDeviceHandler.checkForOngoingVoipSession()
            }
            5 -> {
                if (event is AudibleCallChangedEvent) {
                    STWLoggerHelper.LOGGER.d(Pair.create("TPLUsbDeviceHandler", "subscribeForAudibleCallChanges"), "HARDWARE_TPL_USB", "Received AUDIBLE_CALL_CHANGED event" + " , with sessionId = " + event.sessionId)
                    val newCall = event.sessionId?.let { sessionId: String ->
                        STWCallApi.getCallWithId(sessionId)
                    }
                    // The pending call is compared against the new one before it is cleared, so
                    // the handler still sees what was pending.
                    TplUsbHandler.calculateCurrentState(null, TplUsbHandler.pendingCall, newCall)
                    if (newCall == null) {
                        // A null call, because the session id is missing or unknown, drops the
                        // pending call.
                        TplUsbHandler.pendingCall = null
                    }
                }
            }
            6 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TPLUsbDeviceHandler", "registerToEmergencyEvents"), "SETTINGS", "type = " + event.type)
                when (event.type) {
                    "emergency.alert.received" -> {
                        // Both the sent and received off-status events send the same "PD" code.
                        TplUsbHandler.sendTPLEvent("PB")
                    }
                    "emergency.alert.off_status.sent",
                    "emergency.ambient_listening.off.status.sent" -> {
                        TplUsbHandler.sendTPLEvent("PD")
                    }
                    "emergency.alert.off_status.received",
                    "emergency.ambient_listening.off.status.received" -> {
                        TplUsbHandler.sendTPLEvent("PD")
                    }
                }
            }
            12 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("MyRulesMainManager", "registerToMyRulesEvents"), "MY_RULES", "received  event : " + event.type)
                // The event-type string is matched literally, spelling included. Any change to it
                // must match the emitted type exactly.
                if (event.type == "myrules.pacakge_list.status") {
                    val status = (event as MyRulesStatusEvents).enable
                    if (status) {
                        MyRulesSetup.setupMyRulesModule(MainApplication.context)
                    } else {
                        // Disabling resets the stored data before disposing the subscription.
                        MyRulesManager.resetData(MainApplication.context)
                        MyRulesEventHolder.disposable?.dispose()
                    }
                }
            }
            20 -> {
                // Each event is handed to a new coroutine in the queuing scope.
                PttQueuingManager.scope.launch(block = FloorIdleEventListener(event, null) as suspend CoroutineScope.() -> Unit)
            }
            else -> {
                STWLoggerHelper.LOGGER.d(Pair.create("PttQueuingManager", "subscribeEvents"), "VOIP_PTT", "eventType: " + event.type)
                PttQueuingManager.clearFloorQueue()
            }
        }
    }

    override fun onRelease(thread: EglThread): Boolean {
        return EglThread.b(thread)
    }
}
