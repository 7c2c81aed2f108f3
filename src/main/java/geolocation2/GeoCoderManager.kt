package geolocation2

import android.content.ClipData
import android.graphics.Rect
import android.media.MediaCodec
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import android.text.Layout
import android.text.SpannableStringBuilder
import android.util.Pair
import android.view.ContentInfo
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Y0_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import binder.RemoteProxy
import androidx.viewbinding.ViewBinding as RootViewProvider
import app.callback.ListenerHolder
import camera.CameraResource
import camera.ContactFormatter
import camera.ForegroundTracker
import cluster.ClusterMarkerRenderer
import clustering.ClusterItemClickListener
import clustering.MapClusterItem
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactNoCrashSoftException
import com.facebook.react.bridge.ReactSoftExceptionLogger
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.A_2
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.material.internal.ScrimInsetsFrameLayout
import com.google.gson.JsonIOException
import com.dormeren.smartms.lib.core.volley.CodedException
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleClusterItem
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
import com.dormeren.smartms.lib.template.map.ISearchLocation
import com.dormeren.smartms.lib.template.map.Position
import com.dormeren.smartms.ui.view.myrules.FavoriteItemView
import concurrent.ResultCallback
import crypto.CryptoEngine
import crypto.StorageAccess
import graphics.InsetValues
import app.items.ConfigurationDataItem
import json.StateProvider
import app.map2.ContactMapLocation
import app.map2.MapLocation
import app.map3.BaseMapBuilder
import app.map5.MapController
import mapsettings.UiSettingsDelegate
import app.maps.ContactIndex
import marker.MarkerHandle
import measure.MeasureMode
import measure.TextMeasurer
import media.ErrorReporter
import net.gotev.uploadservice.stream.UploadStreamReader
import network.ErrorListener2
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoDecoder
import org.webrtc.VideoDecoderFactory
import output.MeasureOutput
import parcel.ParcelHelper
import playback.FrameReleaseHelper
import app.prefs.PreferenceStore
import quirks.CaptureQuirk
import quirks.QuirkRegistry
import state.StateHolder
import subtitle.SubtitleSource
import app.task.TaskRunnable
import textlayout.TextLineMetrics
import app.timer.ExecutorHolder
import util.LogNameMapper
import video.DisplayTracker
import viewcompat.BackgroundExecutor
import viewcompat.ContentInfoBuilder
import viewcompat.ContentInfoHolder
import viewcompat.ViewCompatHelper
import viewcompat.WindowInsetsCompat
import viewcompat.WindowInsetsImpl
import wrapper.ObjectWrapper
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.NoSuchAlgorithmException
import java.util.EnumMap
import java.util.WeakHashMap
import javax.crypto.NoSuchPaddingException
import kotlin.reflect.KClass

/**
 * Multi-purpose helper; [mode] selects which role is active and [target] holds
 * the object that role works on.
 */
class GeoCoderManager(@JvmField var target: Any?, @JvmField var mode: Int) : BackgroundExecutor, ResultCallback,
    UploadStreamReader, ErrorListener2, ContentInfoBuilder, VideoDecoderFactory, StateProvider, ContactFormatter,
    ContactIndex, TextMeasurer, SubtitleSource, Y0_2, StorageAccess, DisplayTracker, RootViewProvider {

    /**
     * instance is created lazily by getInstance under a lock on the class; fallbackInstance is never
     * set here.
     */
    companion object {

        @JvmField
        var instance: GeoCoderManager? = null

        @JvmField
        var fallbackInstance: GeoCoderManager? = null

        @JvmStatic
        fun getInstance(): GeoCoderManager? {
            synchronized(GeoCoderManager::class.java) {
                if (instance == null) {
                    Logger.i(Pair.create("GeoCoderManager", "getInstance"), "GEOCODING", "initialize GeoCoderManager singleton")
                    // Mode 0 takes the else branch of the secondary constructor, so target becomes
                    // a Handler on the main looper.
                    instance = GeoCoderManager(0)
                }
            }
            return instance
        }
    }

    /**
     * Modes 1 and 9 set target specially; every other mode gets a main-looper Handler as target.
     */
    constructor(mode: Int) : this(null, mode) {
        when (mode) {
            1 -> {
                target = QuirkRegistry.quirks.get(CaptureQuirk::class.java) as CaptureQuirk?
            }
            9 -> {
            }
            else -> {
                target = Handler(Looper.getMainLooper())
            }
        }
    }

    /**
     * Taking a StateHolder turns it inactive at once and fixes mode 6.
     */
    constructor(state: StateHolder) : this(state, 6) {
        state.active = false
    }

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: CreationExtras) :
        this(ViewModelProvider(store, factory, defaultCreationExtras), 16)

    /**
     * Without a default factory on the owner, a NewInstanceFactory and empty creation
     * extras are used.
     */
    constructor(owner: ViewModelStoreOwner) : this(
        owner.viewModelStore,
        if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelProviderFactory else ViewModelProvider.NewInstanceFactory(),
        if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
    )

    constructor(owner: ViewModelStoreOwner, factory: ViewModelProvider.Factory) : this(
        owner.viewModelStore,
        factory,
        if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
    )

    constructor(store: app.di.PreferenceStore) : this(store, 2)

    constructor(holder: ListenerHolder) : this(holder.value, 25)

    constructor(clipData: ClipData, flags: Int) : this(LogNameMapper.newBuilder(clipData, flags), 8)

    override fun onSuccess(result: Any?) {
        when (mode) {
            3 -> {
                result as Void?
            }
            else -> {
                result as Void?
            }
        }
    }

    /**
     * In mode 3 a failure closes the camera resource; in other modes a MediaCodec.CodecException
     * is reported with code 1 and any other error with code 0.
     */
    override fun onFailure(error: Throwable) {
        when (mode) {
            3 -> {
                (target as CameraResource).close()
            }
            else -> {
                val isCodecError = error is MediaCodec.CodecException
                val wrapper = target as ObjectWrapper
                if (isCodecError) {
                    val reporter = wrapper.value as ErrorReporter
                    val codecError = error as MediaCodec.CodecException
                    reporter.reportError(1, codecError.message, codecError)
                } else {
                    (wrapper.value as ErrorReporter).reportError(0, error.message, error)
                }
            }
        }
    }

    /**
     * Stores the system window insets in the layout's rect, creating it on first use, before
     * handing the insets on through e.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val layout = target as ScrimInsetsFrameLayout
        if (layout.b == null) {
            layout.b = Rect()
        }
        layout.b.set(
            insets.getSystemWindowInsetLeft(),
            insets.getSystemWindowInsetTop(),
            insets.getSystemWindowInsetRight(),
            insets.getSystemWindowInsetBottom()
        )
        layout.e(insets)
        val impl: WindowInsetsImpl = insets.impl
        // Drawing is skipped when there are no system insets or a_3 is null, which spares an empty
        // draw pass.
        layout.setWillNotDraw(impl.getSystemWindowInsets().equals(InsetValues.NONE) || layout.a_3 == null)
        val animatorMap: WeakHashMap<*, *> = ViewCompatHelper.animatorMap
        layout.postInvalidateOnAnimation()
        // The system window insets are consumed so child views do not apply them a second time.
        return impl.consumeSystemWindowInsets()
    }

    override fun build(): ContentInfoHolder {
        return ContentInfoHolder(ObjectWrapper((target as ContentInfo.Builder).build()))
    }

    override fun setLinkUri(uri: Uri?) {
        LogNameMapper.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        // The decoder factory is created lazily under this object's lock so concurrent callers
        // share one instance.
        val factory: VideoDecoderFactory = synchronized(this) {
            if (target as SoftwareVideoDecoderFactory? == null) {
                target = SoftwareVideoDecoderFactory()
            }
            target as SoftwareVideoDecoderFactory
        }
        return factory.supportedCodecs
    }

    override fun createDecoder(info: VideoCodecInfo): VideoDecoder? {
        val factory: VideoDecoderFactory = synchronized(this) {
            if (target as SoftwareVideoDecoderFactory? == null) {
                target = SoftwareVideoDecoderFactory()
            }
            target as SoftwareVideoDecoderFactory
        }
        return factory.createDecoder(info)
    }

    override fun register(listener: FrameReleaseHelper) {
        listener.onDefaultDisplayChanged((target as WindowManager).defaultDisplay)
    }

    override fun unregister() {}

    /**
     * Cues never change with time: one event at 0 and the whole target list as the cues for any
     * time.
     */
    override fun getNextEventTimeIndex(timeUs: Long): Int {
        return -1
    }

    override fun getEventTime(index: Int): Long {
        return 0L
    }

    override fun getCues(timeUs: Long): List<*> {
        return target as List<*>
    }

    override fun getEventTimeCount(): Int {
        return 1
    }

    override fun setFlags(flags: Int) {
        LogNameMapper.setFlags(target as ContentInfo.Builder, flags)
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getEngine(algorithm: String): Any? {
        return (target as CryptoEngine).getInstance(algorithm, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun analyze(image: ForegroundTracker) {
        // The values averaged are those of the first plane only, as unsigned 0..255, e.g. bytes
        // 0x00 and 0xFF give 127.5.
        val planes = image.proxy.getPlanes()
        val buffer: ByteBuffer = planes[0].getBuffer()
        (buffer as Buffer).rewind()
        val remaining = buffer.remaining()
        val bytes = ByteArray(remaining)
        buffer.get(bytes)
        val values = bytes.map { it.toInt() and 0xff }
        val average = values.average()
        (target as (Double) -> Any?).invoke(average)
        // The image is closed only after the callback returns; an exception from the callback
        // skips the close.
        image.close()
    }

    override fun setExtras(extras: Bundle?) {
        LogNameMapper.setExtras(target as ContentInfo.Builder, extras)
    }

    override val size: Int
        get() = (target as ByteArray).size

    @Suppress("UNCHECKED_CAST")
    override fun construct(): Any {
        val type = target as Type
        // Only a parameterized type whose first argument is a concrete Class can back an EnumMap;
        // anything else throws JsonIOException.
        if (type !is ParameterizedType) {
            throw JsonIOException("Invalid EnumMap type: " + type.toString())
        }
        val elementType = type.actualTypeArguments[0]
        if (elementType !is Class<*>) {
            throw JsonIOException("Invalid EnumMap type: " + type.toString())
        }
        return EnumMap<Nothing, Any?>(elementType as Class<Nothing>)
    }

    override fun read(): InputStream {
        return ByteArrayInputStream(target as ByteArray)
    }

    override fun getRoot(): View {
        return target as ConstraintLayout
    }

    override fun measure(
        targetWidth: Float,
        widthMode: MeasureMode,
        targetHeight: Float,
        heightMode: MeasureMode
    ): Long {
        val node = target as com.facebook.react.views.text.m_2
        val spannable: SpannableStringBuilder = node.o1
        com.facebook.imagepipeline.nativecode.b_2.p(spannable, "Spannable element has not been prepared in onBeforeLayout")
        var layout: Layout = com.facebook.react.views.text.m_2.K(node, spannable, targetWidth, widthMode)
        // Auto-shrink runs only while the text breaks the line limit (V0, -1 meaning none) or
        // overflows a defined height.
        if (node.g1) {
            val initialFontSize: Int = node.O0.a()
            var currentFontSize: Int = node.O0.a()
            val minimumFontScale: Float = node.h1
            val initialSize = initialFontSize.toFloat()
            // Floor for auto-shrink: the larger of minimumFontScale times the starting size and 4
            // scaled units; e.g. size 20, scale 0.5 and A_2.F(4) of 8 give max(10, 8) = 10.
            val minimumFontSize: Int = Math.max(minimumFontScale * initialSize, A_2.F(4.0f)).toInt()
            // Shrink the font until the text fits the line limit and the height
            while (currentFontSize > minimumFontSize &&
                (node.V0 != -1 && layout.lineCount > node.V0 ||
                    heightMode != MeasureMode.UNDEFINED && layout.height > targetHeight)
            ) {
                // Each pass drops the font by at least one pixel, so the loop always ends once
                // currentFontSize reaches minimumFontSize.
                currentFontSize -= Math.max(1, A_2.F(1.0f).toInt())
                // Ratio is taken against the starting size, not the previous pass; e.g. 18 / 20 =
                // 0.9 shrinks each span to 90% of its current size, clamped to minimumFontSize.
                val ratio: Float = currentFontSize / initialSize
                val spans = spannable.getSpans(
                    0,
                    spannable.length,
                    com.facebook.react.views.text.d_2::class.java
                )
                // Each old size span is replaced by a new one over the same range and flags, then
                // removed, so the text never carries two competing sizes.
                for (span in spans) {
                    spannable.setSpan(
                        com.facebook.react.views.text.d_2(
                            Math.max(span.size * ratio, minimumFontSize.toFloat()).toInt()
                        ),
                        spannable.getSpanStart(span), spannable.getSpanEnd(span),
                        spannable.getSpanFlags(span)
                    )
                    spannable.removeSpan(span)
                }
                // The layout is rebuilt after resizing so the next loop check sees the new line
                // count and height.
                layout = com.facebook.react.views.text.m_2.K(node, spannable, targetWidth, widthMode)
            }
        }
        // Line metrics go to JS as a "topTextLayout" event; without a live React instance a soft
        // exception is logged and measuring goes on.
        if (node.p1) {
            val context: ReactContext = node.d
            com.facebook.imagepipeline.nativecode.b_2.o(context)
            val lines: WritableArray =
                TextLineMetrics.createLineArray(spannable, layout, com.facebook.react.views.text.m_2.q1, context)
            val event: WritableMap = Arguments.createMap()
            event.putArray("lines", lines)
            if (context.hasActiveReactInstance()) {
                context.getJSModule(RCTEventEmitter::class.java).receiveEvent(node.a, "topTextLayout", event)
            } else {
                ReactSoftExceptionLogger.logSoftException(
                    "ReactTextShadowNode",
                    ReactNoCrashSoftException("Cannot get RCTEventEmitter, no CatalystInstance")
                )
            }
        }
        val numberOfLines = node.V0
        val lineCount: Int
        // V0 of -1 means no line limit; otherwise only the first V0 lines count toward width and
        // height.
        if (numberOfLines == -1) {
            lineCount = layout.lineCount
        } else {
            lineCount = Math.min(numberOfLines, layout.lineCount)
        }
        var width: Float = targetWidth
        if (widthMode != MeasureMode.EXACTLY) {
            var maxLineWidth = 0.0f
            for (line in 0 until lineCount) {
                val lineWidth: Float
                // A line ending in a newline is measured with getLineMax so trailing whitespace
                // does not widen it; the check on length keeps index -1 out of reach for empty
                // text.
                if (spannable.length > 0 && spannable[layout.getLineEnd(line) - 1] == '\n') {
                    lineWidth = layout.getLineMax(line)
                } else {
                    lineWidth = layout.getLineWidth(line)
                }
                if (lineWidth > maxLineWidth) {
                    maxLineWidth = lineWidth
                }
            }
            // In AT_MOST mode the widest line is kept only if it fits; if it is wider, the given
            // targetWidth stands.
            if (widthMode != MeasureMode.AT_MOST || !(maxLineWidth > targetWidth)) {
                width = maxLineWidth
            }
        }
        // Above API 29 the width is rounded up, e.g. 120.3 becomes 121, so the measured box is
        // never narrower than the text.
        if (Build.VERSION.SDK_INT > 29) {
            width = Math.ceil(width.toDouble()).toFloat()
        }
        val height: Float
        if (heightMode != MeasureMode.EXACTLY) {
            // Height is the bottom of the last counted line, clipped to targetHeight in AT_MOST
            // mode.
            var lineBottom = layout.getLineBottom(lineCount - 1).toFloat()
            if (heightMode == MeasureMode.AT_MOST && lineBottom > targetHeight) {
                lineBottom = targetHeight
            }
            height = lineBottom
        } else {
            height = targetHeight
        }
        return MeasureOutput.make(width, height)
    }

    fun get(modelClass: Class<*>): ViewModel {
        return getViewModel(modelClass.kotlin)
    }

    fun getViewModel(modelClass: KClass<*>): ViewModel {
        // Local and anonymous classes have no qualified name and are rejected.
        val canonicalName: String = modelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels".toString())
        // Key has the form "androidx.lifecycle.ViewModelProvider.DefaultKey:" plus the class's
        // qualified name, so one model is kept per class.
        val key: String = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
        @Suppress("UNCHECKED_CAST")
        return (target as ViewModelProvider).get(key, modelClass.java as Class<ViewModel>)
    }

    /**
     * Returns true whenever a cluster item listener is set, even if no stored location matches the
     * marker, so the click counts as handled.
     */
    override fun onItemClick(marker: MarkerHandle): Boolean {
        val renderer = target as ClusterMarkerRenderer
        if (renderer.mItemClickListener != null) {
            val listener: ClusterItemClickListener = renderer.mItemClickListener
            val clusterItem = renderer.mMarkerCache.markerToItem.get(marker) as MapClusterItem?
            val controller: BaseMapBuilder = listener as MapController
            val item = clusterItem as GoogleClusterItem
            var found: MapLocation? = null
            for (key in controller.markers.keys) {
                val location = key as MapLocation
                val title = if (location is ContactMapLocation) location.displayName else location.title
                // A location matches only on exact latitude, longitude and title; contact
                // locations are compared by display name.
                if (location.latitude == item.position.latitude &&
                    location.longitude == item.position.longitude &&
                    title == item.title
                ) {
                    found = location
                    break
                }
            }
            if (found != null) {
                controller.getMarkerListener().onMarkerSelected(found)
            }
            return true
        }
        return false
    }

    fun setOptionEnabled(enabled: Boolean) {
        try {
            val proxy: RemoteProxy = target as UiSettingsDelegate
            val data: Parcel = proxy.obtainParcel()
            val parcelFlag = ParcelHelper.sentinel
            // Writes the flag as 1 or 0 and sends it with transaction code 8.
            data.writeInt(if (enabled) 1 else 0)
            proxy.transact(data, 8)
        } catch (e: RemoteException) {
            // A remote failure is rethrown unchecked as RuntimeRemoteException.
            throw RuntimeRemoteException(e)
        }
    }

    override fun onErrorResponse(error: CodedException?) {
        val listener = target as ISearchLocation?
        if (listener != null) {
            // Error code 6 reports onError(true); any other code, or a null error, reports
            // onError(false).
            if (error != null && error.errorCode == 6) {
                listener.onError(true)
            } else {
                listener.onError(false)
            }
        }
    }

    fun cycleFavoriteItem(done: Boolean) {
        val view = target as FavoriteItemView
        // When not done, selection steps back one item, wrapping from the first to the last; e.g.
        // index 0 of 4 items becomes 3.
        if (!done) {
            val favoriteItem = view.favoriteItem
            val items = favoriteItem.items
            if (items != null && !items.isEmpty()) {
                var index = favoriteItem.selectedIndex
                if (index > 0) {
                    index--
                    favoriteItem.selectedIndex = index
                } else {
                    favoriteItem.selectedIndex = favoriteItem.items.size - 1
                }
            }
            view.bindInfo(view.favoriteItem.getCurrentItem())
        }
        // Alpha goes back to fully opaque in both cases.
        view.alpha = 1.0f
    }

    /**
     * Each group absent from config has its keys removed so stale values from an earlier save do
     * not remain.
     */
    fun saveApkConfig(config: ConfigurationDataItem) {
        val appName = config.appName
        val prefs = target as app.di.PreferenceStore
        prefs.putString("apk_config_app_name", appName)
        prefs.putString("apk_config_company_name", config.companyName)
        prefs.putString("apk_config_copyright", config.copyright)
        prefs.putString("apk_config_support_email", config.supportEmail)
        val logout = config.logout
        if (logout != null) {
            prefs.putBoolean("apk_config_logout", logout)
        } else {
            prefs.remove("apk_config_logout")
        }
        val log = config.log
        if (log == null) {
            prefs.remove("apk_config_debug_tools")
            prefs.remove("apk_config_log_level")
        } else {
            if (log.debugTools != null) {
                val debugTools = log.debugTools!!
                prefs.putBoolean("apk_config_debug_tools", debugTools)
            } else {
                prefs.remove("apk_config_debug_tools")
            }
            prefs.putString("apk_config_log_level", log.level)
        }
        val onlineHelp = config.onlineHelp
        if (onlineHelp == null) {
            prefs.remove("apk_config_online_help")
            prefs.remove("apk_config_online_help_type")
            prefs.remove("apk_config_online_help_source")
        } else if (onlineHelp.enabled != null && onlineHelp.enabled != false) {
            val enabled = onlineHelp.enabled
            if (enabled != null) {
                prefs.putBoolean("apk_config_online_help", enabled)
            }
            if (onlineHelp.type != null) {
                val type = onlineHelp.type!!
                prefs.putInt("apk_config_online_help_type", type)
            } else {
                prefs.remove("apk_config_online_help_type")
            }
            prefs.putString("apk_config_online_help_source", onlineHelp.source)
        } else {
            prefs.remove("apk_config_online_help")
            prefs.remove("apk_config_online_help_type")
            prefs.remove("apk_config_online_help_source")
        }
        val termOfUse = config.termOfUse
        if (termOfUse == null) {
            prefs.remove("apk_config_term_of_use")
            prefs.remove("apk_config_term_of_use_type")
            prefs.remove("apk_config_term_of_use_source")
        } else if (termOfUse.enabled != null && termOfUse.enabled != false) {
            val enabled = termOfUse.enabled
            if (enabled != null) {
                prefs.putBoolean("apk_config_term_of_use", enabled)
            }
            if (termOfUse.type != null) {
                val type = termOfUse.type!!
                prefs.putInt("apk_config_term_of_use_type", type)
            } else {
                prefs.remove("apk_config_term_of_use_type")
            }
            prefs.putString("apk_config_term_of_use_source", termOfUse.source)
        } else {
            prefs.remove("apk_config_term_of_use")
            prefs.remove("apk_config_term_of_use_type")
            prefs.remove("apk_config_term_of_use_source")
        }
        val privacyPolicy = config.privacyPolicy
        if (privacyPolicy == null) {
            prefs.remove("apk_config_privacy_policy")
            prefs.remove("apk_config_privacy_policy_type")
            prefs.remove("apk_config_privacy_policy_source")
        } else if (privacyPolicy.enabled != null && privacyPolicy.enabled != false) {
            val enabled = privacyPolicy.enabled
            if (enabled != null) {
                prefs.putBoolean("apk_config_privacy_policy", enabled)
            }
            if (privacyPolicy.type != null) {
                val type = privacyPolicy.type!!
                prefs.putInt("apk_config_privacy_policy_type", type)
            } else {
                prefs.remove("apk_config_privacy_policy_type")
            }
            prefs.putString("apk_config_privacy_policy_source", privacyPolicy.source)
        } else {
            prefs.remove("apk_config_privacy_policy")
            prefs.remove("apk_config_privacy_policy_type")
            prefs.remove("apk_config_privacy_policy_source")
        }
        val skin = config.skin
        if (skin == null) {
            prefs.remove("apk_config_skin_color")
            prefs.remove("apk_config_icons")
        } else {
            prefs.putString("apk_config_skin_color", skin.android?.color)
            prefs.putString("apk_config_icons", skin.android?.icons)
        }
        val network = config.network
        if (network == null) {
            prefs.remove("apk_config_http_ports")
            prefs.remove("apk_config_sip_ports")
            prefs.remove("apk_config_osm_use_tls")
            prefs.remove("apk_config_arcgis_use_tls")
            prefs.remove("apk_config_dedicated_network")
            prefs.remove("apk_config_dedicated_network_fallback")
            prefs.remove("apk_config_dedicated_net_type")
        } else {
            prefs.putString("apk_config_http_ports", network.ports?.http)
            prefs.putString("apk_config_sip_ports", network.ports?.sip)
            val osmUseTls = network.osmUseTls
            // The TLS flags are written only when present; a null leaves any earlier stored value
            // in place.
            if (osmUseTls != null) {
                prefs.putBoolean("apk_config_osm_use_tls", osmUseTls)
            }
            val arcgisUseTls = network.arcgisUseTls
            if (arcgisUseTls != null) {
                prefs.putBoolean("apk_config_arcgis_use_tls", arcgisUseTls)
            }
            if (network.dedicatedNetwork != null) {
                val dedicatedNetwork = network.dedicatedNetwork
                // A dedicated network explicitly disabled clears its keys; enabled or unset stores
                // type and any given flags.
                if (dedicatedNetwork == null || dedicatedNetwork.enabled != false) {
                    val enabled = network.dedicatedNetwork!!.enabled
                    if (enabled != null) {
                        prefs.putBoolean("apk_config_dedicated_network", enabled)
                    }
                    prefs.putString("apk_config_dedicated_net_type", network.dedicatedNetwork!!.type)
                    val fallbackSource = network.dedicatedNetwork
                    if (fallbackSource != null) {
                        val fallback = fallbackSource.fallback
                        if (fallback != null) {
                            prefs.putBoolean("apk_config_dedicated_network_fallback", fallback)
                        }
                    }
                } else {
                    prefs.remove("apk_config_dedicated_network")
                    prefs.remove("apk_config_dedicated_net_type")
                    prefs.remove("apk_config_dedicated_network_fallback")
                }
            } else {
                prefs.remove("apk_config_dedicated_network")
                prefs.remove("apk_config_dedicated_net_type")
                prefs.remove("apk_config_dedicated_network_fallback")
            }
        }
        val security = config.security
        if (security == null) {
            prefs.remove("apk_config_check_vulnerability")
            prefs.remove("apk_config_check_disk_encryption")
            prefs.remove("apk_config_screen_capture")
        } else {
            val androidSecurity = security.android
            if (androidSecurity == null) {
                prefs.remove("apk_config_check_vulnerability")
                prefs.remove("apk_config_check_disk_encryption")
                prefs.remove("apk_config_screen_capture")
            } else {
                // Each security flag is written only when set; a null flag keeps its previous
                // stored value.
                val checkVulnerability = androidSecurity.checkVulnerability
                if (checkVulnerability != null) {
                    prefs.putBoolean("apk_config_check_vulnerability", checkVulnerability)
                }
                val checkDiskEncryption = androidSecurity.checkDiskEncryption
                if (checkDiskEncryption != null) {
                    prefs.putBoolean("apk_config_check_disk_encryption", checkDiskEncryption)
                }
                val screenCapture = androidSecurity.screenCapture
                if (screenCapture != null) {
                    prefs.putBoolean("apk_config_screen_capture", screenCapture)
                }
            }
        }
    }

    fun submitPositionTask(position: Position, callback: Callback2<String?>) {
        // The lookup runs on the shared executor, so the callback is not called on the caller's
        // thread.
        val task = TaskRunnable(this, position, callback, 6, false)
        ExecutorHolder.executor.execute(task)
    }

    override fun w(): Int {
        return 1
    }
}
