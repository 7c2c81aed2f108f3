/*
 * A shared holder whose single enabled flag gates several behaviours: a wait/notify gate, camera
 * capture-request checks, encoder selection, item collection, settings and call callbacks, and
 * token handling. A constructor sets the flag either directly or from whether a quirk is
 * registered, and enable and disable change it later. createEncoder tries the platform lookup
 * first, then findEncoderName, then creation by MIME type, and on failure throws with a dump of
 * every encoder's capabilities. retrieveToken, authorizeToken and authorizeDataSource form a
 * chain: obtain a token, validate it remotely, then build the data source from it.
 */
package app.main

import android.hardware.camera2.CaptureRequest
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import androidx.camera.video.internal.encoder.InvalidConfigException
import app.camera.quirk.CameraQuirks
import app.camera.quirk.CaptureQuirk
import app.camera.quirk.DeviceQuirk
import app.camera2.RequestOptions
import app.capture.ActiveResultRequestBuilder
import app.capture.ActiveResultRequestInfo
import app.capture.ImmutableOptions
import app.capture.MutableOptions
import app.codec.CodecDumpHelper
import app.core.quirk.CoreQuirk
import app.core.quirk.CoreQuirks
import app.descriptors.ItemsProvider
import app.descriptors.model.Factory
import app.di.PreferenceStore
import app.image.AvailabilityCheck
import app.media.Candidate
import app.scheduling.AppContext
import app.scheduling.StoreProvider
import app.scheduling.work.ResultStatus
import app.support.Globals
import checks.Preconditions
import app.video.quirk.EncoderModelQuirk
import app.video.quirk.VideoCodecQuirk
import app.video.quirk.VideoQuirks
import callbacks2.MyRulesTokenCallback
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource
import com.dormeren.smartms.schedulingcore.data.remote.RemoteDataSource
import com.dormeren.smartms.schedulingcore.data.remote.apiclient.ApiClient
import com.dormeren.smartms.schedulingcore.data.remote.model.TokenModel
import com.dormeren.smartms.schedulingcore.logger.Logger
import core.SdkEnvironment
import java.io.IOException
import java.util.Collections
import java.util.Locale
import java.util.Scanner
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class VisibilityHolder : SettingsRequestCallback, AvailabilityCheck, ItemsProvider, CompletionCallback {

    /**
     * awaitEnabled, enable and disable touch this field under the object's monitor, while the
     * other methods read it directly.
     */
    @JvmField
    var enabled: Boolean = false

    constructor(enabled: Boolean, unusedFlag: Boolean) {
        this.enabled = enabled
    }

    /**
     * Each quirkType selects a registry lookup. For example, 8 enables the holder only when
     * CoreQuirks holds a CoreQuirk, and any value other than 2, 8 or 12 checks for a DeviceQuirk.
     */
    constructor(quirkType: Int) {
        when (quirkType) {
            2 -> this.enabled = CameraQuirks.registry.get(CaptureQuirk::class.java) != null
            8 -> this.enabled = CoreQuirks.registry.get(CoreQuirk::class.java) != null
            12 -> {
                // The quirk is looked up, but the holder stays disabled.
                VideoQuirks.registry.get(VideoCodecQuirk::class.java)
                this.enabled = false
            }
            else -> this.enabled = CameraQuirks.registry.get(DeviceQuirk::class.java) != null
        }
    }

    /**
     * Leaves enabled false; getInstance uses this constructor.
     */
    constructor()

    @Synchronized
    fun awaitEnabled() {
        var interrupted = false
        while (!this.enabled) {
            try {
                (this as java.lang.Object).wait()
            } catch (e: InterruptedException) {
                interrupted = true
            }

        }
        if (interrupted) {
            Thread.currentThread().interrupt()
        }
    }
    @Synchronized
    fun disable() {
        this.enabled = false
    }
    @Synchronized
    fun enable(): Boolean {
        if (this.enabled) {
            return false
        }
        this.enabled = true
        (this as java.lang.Object).notifyAll()
        return true
    }

    @Throws(InvalidConfigException::class)
    fun createEncoder(mediaFormat: MediaFormat): MediaCodec {
        val codecList = MediaCodecList(MediaCodecList.ALL_CODECS)
        var framerate: Int? = null
        var encoderName: String? = null
        try {
            // When enabled, the frame rate is cleared before the search so the lookup runs without
            // it. The finally block restores it even if the search throws.
            if (this.enabled) {
                if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    framerate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
                    mediaFormat.setString(MediaFormat.KEY_FRAME_RATE, null)
                }
            }
            // The platform lookup runs first. A null result falls back to findEncoderName, which
            // can still match by clamping the bitrate.
            encoderName = codecList.findEncoderForFormat(mediaFormat)
            if (encoderName == null) {
                encoderName = findEncoderName(mediaFormat, codecList.codecInfos)
            }
        } finally {
            // Restore the frame rate that was removed for the lookup.
            if (framerate != null) {
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, framerate)
            }
        }
        // Every successful path returns from inside this try, so the code after it runs only when
        // creation threw one of the three caught types, and that exception becomes the cause.
        val cause: Exception = try {
            // A null or empty name means no encoder matched, so the codec is created by MIME type
            // instead; a format without a MIME fails the non-null assertion and is caught below.
            if (TextUtils.isEmpty(encoderName)) {
                val mime: String = mediaFormat.getString(MediaFormat.KEY_MIME)!!
                val mediaCodec: MediaCodec = MediaCodec.createEncoderByType(mime).also {
                    CodecDumpHelper.inspectEncoder(mime, it, mediaFormat)
                }
                mediaFormat.toString()
                Globals.truncateTag("EncoderFinder")
                return mediaCodec
            }
            return MediaCodec.createByCodecName(encoderName!!)
        } catch (e: IOException) {
            e
        } catch (e: NullPointerException) {
            e
        } catch (e: IllegalArgumentException) {
            // MediaCodec in framework may throw IllegalArgumentException
            e
        }

        var requireToSaveDumpInfo = false
        // This flag only feeds the exception message, and it is computed only when an
        // EncoderModelQuirk is registered.
        if (VideoQuirks.registry.get(EncoderModelQuirk::class.java) != null) {
            val brand = Build.BRAND
            // The first branch covers a fixed list of five brand/model pairs, which are flagged
            // only when the MIME is video/mp4v-es.
            if ("Nokia".equals(brand, ignoreCase = true) && "Nokia 1".equals(Build.MODEL, ignoreCase = true)
                || "motorola".equals(brand, ignoreCase = true) && "moto c".equals(Build.MODEL, ignoreCase = true)
                || "infinix".equals(brand, ignoreCase = true) && "infinix x650".equals(Build.MODEL, ignoreCase = true)
                || "LGE".equals(brand, ignoreCase = true) && "LG-X230".equals(Build.MODEL, ignoreCase = true)
                || "positivo".equals(brand, ignoreCase = true) && "twist 2 pro".equals(Build.MODEL, ignoreCase = true)
            ) {
                requireToSaveDumpInfo = "video/mp4v-es".equals(
                    mediaFormat.getString(MediaFormat.KEY_MIME), ignoreCase = true
                )
            } else if (!("Huawei".equals(brand, ignoreCase = true) && "mha-l29".equals(Build.MODEL, ignoreCase = true))
                && !("Redmi".equals(brand, ignoreCase = true) && "Redmi Note 8 Pro".equals(Build.MODEL, ignoreCase = true))
            ) {
                // Models found in EncoderModelQuirk.models (compared in lower case) are flagged
                // only for video/avc at exactly 1920x1080. A 1280x720 AVC format stays false.
                val model = Build.MODEL.lowercase(Locale.US)
                if (EncoderModelQuirk.models.contains(model)
                    && "video/avc".equals(mediaFormat.getString(MediaFormat.KEY_MIME), ignoreCase = true)
                ) {
                    val width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH)
                    val height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT)
                    requireToSaveDumpInfo = width == 1920 && height == 1080
                }
            } else {
                // This branch is reached only for the two brand/model pairs excluded by the
                // previous condition, which are flagged for any video MIME at exactly 3840x2160.
                val mime = mediaFormat.getString(MediaFormat.KEY_MIME)
                if (mime != null && mime.contains("video/")) {
                    val width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH)
                    val height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT)
                    requireToSaveDumpInfo = width == 3840 && height == 2160
                }
            }
        }

        val builder = StringBuilder()
        builder.append("[Start] Dump MediaCodecList for mediaFormat $mediaFormat")
        builder.append("\n")
        val mime = mediaFormat.getString(MediaFormat.KEY_MIME)
        // Each encoder contributes its capabilities for the MIME. An encoder whose
        // getCapabilitiesForType rejects the MIME with IllegalArgumentException gets a single
        // "does not support" line instead.
        for (codecInfo in codecList.codecInfos) {
            if (codecInfo.isEncoder) {
                try {
                    Preconditions.checkArgument(mime != null)
                    val capabilities = codecInfo.getCapabilitiesForType(mime)
                    Preconditions.checkArgument(capabilities != null)
                    builder.append("[Start] [" + codecInfo.name + "]")
                    builder.append("\n")
                    CodecDumpHelper.appendCapabilities(builder, capabilities, mediaFormat)
                    builder.append("[End] [" + codecInfo.name + "]")
                    builder.append("\n")
                } catch (e: IllegalArgumentException) {
                    builder.append("[" + codecInfo.name + "] does not support mime " + mime)
                    builder.append("\n")
                }
            }
        }
        builder.append("[End] Dump MediaCodecList")
        builder.append("\n")
        val dumpInfo = builder.toString()
        val debugTag = Globals.truncateTag("DebugUtils")
        // The dump is walked line by line only when the global level or the tag allows INFO
        // output.
        if (Globals.logLevel <= Log.INFO || Log.isLoggable(debugTag, Log.INFO)) {
            val scanner = Scanner(dumpInfo)
            while (scanner.hasNextLine()) {
                scanner.nextLine()
                Globals.truncateTag("DebugUtils")
            }
        }
        // The message carries the chosen encoder name (which may be null), the quirk flag and the
        // full dump, and the creation failure is chained as the cause.
        throw InvalidConfigException("Encoder cannot created: $encoderName, isMediaFormatInQuirk: $requireToSaveDumpInfo\n$dumpInfo", cause)
    }

    /**
     * Returns true only when both enabled and checkFlash hold and some request has FLASH_MODE
     * equal to TORCH. Requests without a flash mode are skipped, and an empty list gives false.
     */
    fun hasTorchRequest(requests: ArrayList<CaptureRequest>, checkFlash: Boolean): Boolean {
        if (enabled && checkFlash) {
            for (request in requests) {
                val flashMode = request.get(CaptureRequest.FLASH_MODE)
                if (flashMode != null && flashMode == CaptureRequest.FLASH_MODE_TORCH) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Uses the same gating and returns true at the first request whose AE mode is auto-flash or
     * always-flash. Each request must carry CONTROL_AE_MODE, because a missing value fails the
     * non-null assertion.
     */
    fun hasAutoOrAlwaysFlashRequest(requests: ArrayList<CaptureRequest>, checkFlash: Boolean): Boolean {
        if (enabled && checkFlash) {
            for (request in requests) {
                val aeMode: Int = request.get(CaptureRequest.CONTROL_AE_MODE)!!
                if (aeMode != CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                    && aeMode != CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                ) {
                    continue
                }
                return true
            }
        }
        return false
    }

    override fun collectItems(source: Any?): Iterable<Any?> {
        // The source must be a Factory or null. When enabled, the children come from the unwrapped
        // factory instead of the given one, and a null at either step yields an empty list.
        var textEditService: Factory? = source as Factory?
        if (enabled) {
            textEditService = textEditService?.unwrap()
        }
        return textEditService?.children() ?: emptyList()
    }

    /**
     * Returns whether this holder is enabled.
     *
     * @return true if enabled.
     */
    override fun isEnabled(): Boolean {
        return this.enabled
    }

    /**
     * The candidate is not consulted; the answer is the same as isEnabled.
     */
    override fun isEnabledFor(candidate: Candidate): Boolean {
        return this.enabled
    }

    /**
     * Settings-request failures and error codes are only logged and change no state.
     */
    override fun onFailure2(result: String?) {
        com.dormeren.smartms.lib.logger.Logger.e(
            Pair.create("GeolocManager", "synchronizeGeolocationLocalStatus"),
            "GEOLOC",
            "send SettingsMessageRequest : result : $result"
        )
    }

    override fun onErrorCode(errorCode: Int) {
        com.dormeren.smartms.lib.logger.Logger.e(
            Pair.create("GeolocManager", "synchronizeGeolocationLocalStatus"),
            "GEOLOC",
            "send SettingsMessageRequest error : $errorCode"
        )
    }

    override fun onSuccess() {
        com.dormeren.smartms.lib.logger.Logger.d(
            Pair.create("GeolocManager", "synchronizeGeolocationLocalStatus"),
            "GEOLOC",
            "send SettingsMessageRequest succeeds!"
        )
        // On success, the current enabled value is stored under "GeolocationDeviceStatus" in the
        // preferences for the current SDK state, so the stored status matches the flag at callback
        // time.
        BooleanPreferenceWriter.putBoolean(
            PreferenceStore.getPreferences(
                SdkEnvironment.sdkState.current,
            ),
            enabled,
            "GeolocationDeviceStatus"
        )
    }

    override fun onCompletion(call: STWVCall?) {
        // A completed call becomes the active call only while enabled; otherwise it is ignored.
        if (enabled) {
            STWCallManager.getInstance().setActiveCall(call)
        }
    }

    override fun onError(error: com.dormeren.smartms.lib.core.api.Error?) {
        error as CallError?
    }

    suspend fun retrieveToken(): TokenModel? {
        val store = StoreProvider.store
        val msisdn: String? = store?.fetchString("subscriber_msisdn", null)
        // Both an initialized app context and a non-empty stored msisdn are required, and a
        // missing store also counts as a missing msisdn. Without them, null is returned and no
        // token is requested.
        if (AppContext.context == null || msisdn.isNullOrEmpty()) {
            Logger.info(TAG, "retrieveToken: scheduling not initialized!")
            return null
        }
        // The coroutine suspends until the callback delivers a token. If there is no call manager,
        // it resumes at once with null. Cancelling the coroutine while it waits ends it with a
        // CancellationException.
        val token: String? = suspendCancellableCoroutine { continuation ->
            val onToken: (String?) -> Unit = { continuation.resume(it) }
            if (Globals.callManager != null) {
                val context = AppContext.getAppContext()
                STWAccountManager.getInstance().getOauthTokenForExternalApi(context, MyRulesTokenCallback(onToken))
            } else {
                onToken(null)
            }
        }
        // A null or empty token gives null, so a TokenModel is only ever built from a non-empty
        // string.
        if (token.isNullOrEmpty()) {
            Logger.warning(TAG, "retrieveToken: token is null or empty!")
            return null
        }
        return TokenModel(token)
    }

    suspend fun authorizeToken(token: String): String? {
        val apiService = ApiClient.getApiService()
        if (apiService == null) {
            Logger.warning(TAG, "authorizeToken: api service is null!")
            return null
        }
        val remoteDataSource = RemoteDataSource(apiService)
        val result = remoteDataSource.authorizeToken(token)
        // Only a SUCCESS status counts. The token is persisted under "token" before it is
        // returned; any other status leaves the store untouched and returns null.
        return if (result.status === ResultStatus.SUCCESS) {
            Logger.info(TAG, "authorizeToken: token authorized")
            StoreProvider.store?.persistString("token", token)
            token
        } else {
            Logger.warning(TAG, "authorizeToken: Token not authorized")
            null
        }
    }

    /**
     * Gets a token, authorizes it and builds an [AuthorizedRemoteDataSource] with it.
     *
     * @param tokenProvider a suspend function for getting the access token
     * @param tokenAuthorization a suspend function for authorizing the access token
     * @param dataSourceProvider a function that provides [AuthorizedRemoteDataSource]
     * @return the built [AuthorizedRemoteDataSource], or null if a step failed
     */
    suspend fun authorizeDataSource(
        tokenProvider: suspend () -> TokenModel?,
        tokenAuthorization: suspend (String) -> String?,
        dataSourceProvider: (String) -> AuthorizedRemoteDataSource?
    ): AuthorizedRemoteDataSource? {
        val tokenModel = tokenProvider()
        if (tokenModel == null) {
            Logger.warning("DataSourceProviderImpl", "getToken: get token failed")
            return null
        }
        val token = tokenModel.token
        Logger.debug("DataSourceProviderImpl", "getToken success")
        // An empty string from tokenAuthorization counts as a failure, just like null. The data
        // source is built from the original token, not from the authorization result.
        var authorized: String? = tokenAuthorization(token)
        val authorized1 = !authorized.isNullOrEmpty()
        if (!authorized1) {
            Logger.warning("DataSourceProviderImpl", "Authorize token: token auth failed")
            return null
        }
        Logger.info("DataSourceProviderImpl", "Authorize token: token authorized")
        return dataSourceProvider(token)
    }

    companion object {
        private const val TAG = "DataSourceProviderImpl"

        @JvmField
        var instance: VisibilityHolder? = null

        @JvmStatic
        fun getInstance(): VisibilityHolder? {
            // The holder is created on the first call under the class lock, and later calls return
            // the stored instance.
            synchronized(VisibilityHolder::class.java) {
                if (instance == null) {
                    instance = VisibilityHolder()
                }
            }
            return instance
        }

        @JvmStatic
        fun disableFlash(requestInfo: ActiveResultRequestInfo): ActiveResultRequestInfo {
            val requestInfoBuilder = ActiveResultRequestBuilder()
            requestInfoBuilder.template = requestInfo.template
            for (activeRequest in Collections.unmodifiableList(requestInfo.targets)) {
                requestInfoBuilder.addTarget(activeRequest)
            }
            requestInfoBuilder.addOptions(requestInfo.options)
            val options = MutableOptions.create()
            options.insert(RequestOptions.createKey(CaptureRequest.FLASH_MODE), CaptureRequest.FLASH_MODE_OFF)
            val activeRequest2 = RequestOptions(ImmutableOptions.from(options), 2)
            requestInfoBuilder.addOptions(activeRequest2)
            return requestInfoBuilder.build()
        }

        @JvmStatic
        fun findEncoderName(mediaFormat: MediaFormat, codecInfos: Array<MediaCodecInfo>?): String? {
            // With no MIME in the format, null is returned without scanning any codec.
            val mime = mediaFormat.getString(MediaFormat.KEY_MIME)
            if (mime == null) {
                Globals.truncateTag("EncoderFinder")
                return null
            }

            // codecInfos must not be null. Encoders are checked in array order, and the first one
            // that accepts the format wins; an encoder whose getCapabilitiesForType rejects the
            // MIME is skipped by the catch below.
            for (codecInfo in codecInfos!!) {
                if (!codecInfo.isEncoder) {
                    continue
                }

                var originalBitrate: Int? = null
                try {

                    val capabilities = codecInfo.getCapabilitiesForType(mime)
                    Preconditions.checkArgument(
                        "MIME type is not supported",
                        capabilities != null
                    )

                    // If the format has a bitrate, it is checked after clamping into the codec's
                    // supported range. Example: a request of 50,000,000 against a range of 64,000
                    // to 20,000,000 is checked at 20,000,000. Without a bitrate key,
                    // clampedBitrate stays -1 and the format is checked unchanged.
                    var clampedBitrate = -1
                    if (mediaFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        val videoCapabilities = capabilities.videoCapabilities
                        Preconditions.checkArgument(
                            "Not video codec",
                            videoCapabilities != null
                        )

                        originalBitrate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE)
                        clampedBitrate = videoCapabilities.bitrateRange.clamp(
                            originalBitrate
                        )
                        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, clampedBitrate)
                    }

                    // When the format is supported, the codec's name is returned, but the finally
                    // block still restores the requested bitrate. The format therefore leaves
                    // with, for example, 50,000,000, not the clamped value.
                    if (capabilities.isFormatSupported(mediaFormat)) {
                        String.format(
                            "No encoder found that supports requested bitrate. " +
                                    "Adjusting bitrate to nearest supported bitrate [requested: %dbps, " +
                                    "nearest: %dbps]",
                            originalBitrate,
                            clampedBitrate
                        )
                        Globals.truncateTag("EncoderFinder")
                        return codecInfo.name
                    }
                } catch (e: IllegalArgumentException) {
                    // This codec cannot handle the format; try the next one.
                } finally {
                    // Put the requested bitrate back so the next codec is checked against it.
                    if (originalBitrate != null) {
                        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, originalBitrate)
                    }
                }
            }

            // Null is returned when no encoder accepts the format, even after bitrate clamping.
            return null
        }

    }

}
