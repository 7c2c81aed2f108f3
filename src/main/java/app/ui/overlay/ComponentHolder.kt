package app.ui.overlay

import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Path
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.lazy.Lazy
import app.runner2.TaskRunnable
import androidx.viewbinding.ViewBinding as RootViewProvider
import bitmaps.BitmapUtils
import app.process.ProcessManager
import cameracore.DynamicRangeSpec
import cameracore.SurfaceOutputImpl
import cameraimpl.CameraSession
import cameraimpl.MeteringConfig
import cameraimpl.PreviewSizeProvider
import cameraimpl.SurfaceCallback
import camerainfo.CameraInfoProvider
import com.dormeren.smartms.lib.core.api.STWCallback
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.data.item.mybusiness.StartStopItem
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.service.EmojiMetadataHolder
import configuration.SchedulerConfigProvider
import connection.ConnectionHandle
import connection.ConnectionSource
import cues.CueSource
import cues.ImageCue
import cues.TextCueBuilder
import utils.EmergencyCallUtils
import extras.CreationExtras
import app.tasks.Futures
import keys.ConnectionKey
import keys.EventListener2
import mediautil.Util2
import org.json.JSONObject
import overlays.OverlayAnchor
import overlays.OverlayRenderer
import app.annotations.PlayerEventBase
import kotlin.jvm.functions.Function0
import app.db.RenvaVelRequestItemBinding
import recording.AudioConfig
import reflection.KClassRef
import scheduling.SchedulerConfig
import scheduling.WorkScheduler
import sensors.SensorAvailability
import sessionconfig.CallsViewModel
import sessionconfig.FeatureLambda
import sessionconfig.GeolocationSettings
import sessionconfig.SizeComparator
import sessionconfig.SurfaceResult
import sizes.SizeFilter
import storage.EventStore
import storage.EventStoreProvider
import subtitles.CueData
import subtitles.CueSpan
import subtitles.CueStyle
import textutil.StringUtils
import timing.HistorySqlAdapter
import timing.TimeSource
import app.db.contactgroup.TrackingParticipantHolder
import typing.TypeComponents
import typing.TypeParameterResolver
import values.LiteralValue
import values.PayloadWrapper
import viewmodels.ViewModelResolver
import widgets.DateWidget
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Objects
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ScheduledThreadPoolExecutor
import javax.inject.Provider

/**
 * Multi-purpose holder; the meaning of its fields depends on [kind].
 */
class ComponentHolder(@JvmField val kind: Int) :
    STWOperationCallback,
    ConnectionSource,
    RootViewProvider,
    Lazy,
    Provider<DateWidget>,
    CueSource {

    @JvmField
    var primary: Any? = null

    @JvmField
    var drawable: Any? = null

    @JvmField
    var paint: Any? = null

    @JvmField
    var position: Any? = null

    @JvmField
    var view: Any? = null

    /**
     * Kind 0 uses primary as a lock object, paint and position as lists, and view as a main-thread
     * handler.
     */
    constructor() : this(0) {
        primary = Any()
        drawable = TaskRunnable(this, 4)
        paint = ArrayList<Any?>()
        position = ArrayList<Any?>()
        view = Handler(Looper.getMainLooper())
    }

    /**
     * Kind 9 keeps five providers that get() resolves in the order primary, view, paint, position,
     * drawable.
     */
    constructor(itemBinding: EventStoreProvider?, notificationHelper: SchedulerConfigProvider?, emojiMetadataHolder: EmojiMetadataHolder?) : this(9) {
        primary = HistorySqlAdapter.firstProvider
        view = HistorySqlAdapter.secondProvider
        paint = itemBinding
        position = notificationHelper
        drawable = emojiMetadataHolder
    }

    constructor(layout: LinearLayout?, avatar: View?, image: View?, textView: View?, delay: TextView?, priority: Int) : this(priority) {
        primary = layout
        view = avatar
        paint = image
        position = textView
        drawable = delay
    }

    /**
     * Kind 8 keeps a queue in position that fromPreferences fills from the stored value under key
     * view, split on the comma in paint.
     */
    constructor(provider: SharedPreferences?, pool: ScheduledThreadPoolExecutor?) : this(8) {
        position = ArrayDeque<Any?>()
        primary = provider
        view = "topic_operation_queue"
        paint = ","
        drawable = pool
    }

    /**
     * Kind 7 backs getValue(): view, paint and position produce the store, factory and extras, and
     * drawable caches the model.
     */
    constructor(viewModelClass: KClassRef, factory: Function0, contextProducer: Function0, stateProducer: Function0) : this(7) {
        primary = viewModelClass
        view = factory
        paint = contextProducer
        position = stateProducer
    }

    /**
     * Kind 10 backs the cue source: view holds the sorted, duplicate-free event times and paint a
     * read-only view of the previous payloads.
     */
    constructor(track: CueData, previousPayloads: HashMap<Any?, Any?>, nextStartsByType: HashMap<Any?, Any?>?, nextEndsByType: HashMap<Any?, Any?>?) : this(10) {
        primary = track
        position = nextStartsByType
        drawable = nextEndsByType
        paint = Collections.unmodifiableMap(previousPayloads)
        // The TreeSet drops duplicate times and keeps them ascending, which searchCeil in
        // nextEventIndex relies on.
        val unfilteredTimesUs = TreeSet<Long>()
        track.collectEventTimes(unfilteredTimesUs, false)
        val times = LongArray(unfilteredTimesUs.size)
        var index = 0
        for (timeUs in unfilteredTimesUs) {
            times[index++] = timeUs
        }
        view = times
    }

    /**
     * Kind 12 backs the overlay methods; the host view must be a View, and setWillNotDraw(false)
     * lets its onDraw run.
     */
    constructor(controller: OverlayRenderer) : this(12) {
        primary = controller
        val hostView = controller as View
        view = hostView
        hostView.setWillNotDraw(false)
        Path()
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)
        // The overlay paint starts fully transparent, so drawOverlay fills nothing until
        // setPaintColor sets a color with alpha.
        val overlayPaint = Paint(1)
        paint = overlayPaint
        overlayPaint.color = 0
    }

    constructor(host: MotionLayout?) : this(11) {
        paint = ArrayList<Any?>()
        drawable = ArrayList<Any?>()
        primary = host
    }

    /**
     * Kind 4 backs visitEnd; primary and view both hold the same queue registry.
     */
    constructor(queueRegistry: RenvaVelRequestItemBinding?, queueIndex: RenvaVelRequestItemBinding?, isActiveFunc: EventListener2?, hasFinishedFunc: ArrayList<*>?) : this(4) {
        view = queueRegistry
        position = queueIndex
        drawable = isActiveFunc
        paint = hasFinishedFunc
        primary = queueRegistry
    }

    constructor(components: TypeComponents, typeParameterResolver: TypeParameterResolver, delegateForDefaultTypeQualifiers: Lazy) : this(2) {
        primary = components
        view = typeParameterResolver
        paint = delegateForDefaultTypeQualifiers
        position = delegateForDefaultTypeQualifiers
        drawable = NotificationHelper(this, typeParameterResolver)
    }

    /**
     * Kind 13 picks a metering resolution for PRIVATE-format output, then builds the metering
     * surface from it.
     */
    constructor(provider: CameraInfoProvider, filter: PreviewSizeProvider, surfaceProvider: CameraSession?) : this(13) {
        val sizeFilter = SizeFilter()
        paint = MeteringConfig()
        drawable = surfaceProvider
        var availableSizes: Array<Size>? = provider.configMap().outputSizes(ImageFormat.PRIVATE)
        val result: Size
        if (availableSizes != null) {
            // On this one device, when the filter has a quirk, sizes below the filter's minimum
            // are removed before the choice.
            if (sizeFilter.quirk != null && "Huawei".equals(Build.BRAND, ignoreCase = true) && "mha-l29".equals(Build.MODEL, ignoreCase = true)) {
                val filteredSizes = ArrayList<Size>()
                for (size in availableSizes) {
                    if (SizeFilter.comparator.compare(size, SizeFilter.minSize) >= 0) {
                        filteredSizes.add(size)
                    }
                }
                availableSizes = filteredSizes.toTypedArray()
            }

            val list = Arrays.asList(*availableSizes)
            // The loop below assumes ascending area order: an exact match wins, otherwise the last
            // size at or below the target is used.
            Collections.sort(list, SizeComparator(20))
            val defaultSize = filter.previewSize()
            // limit the target area to 640x480
            val targetSize = Math.min(defaultSize.width.toLong() * defaultSize.height, 307200L)
            var highestDownCandidate: Size? = null
            var picked: Size? = null
            for (size in list) {
                val sizeArea = size.width.toLong() * size.height
                if (sizeArea == targetSize) {
                    // pick the exact target size if it exists
                    picked = size
                    break
                }
                if (sizeArea <= targetSize) {
                    highestDownCandidate = size
                    continue
                }
                // pick the largest size below the target
                picked = highestDownCandidate
                break
            }
            // otherwise fall back to the first sorted size
            result = picked ?: list[0]
        } else {
            EmergencyCallUtils.log("MeteringRepeating")
            // With no output sizes, a 0x0 resolution is stored, and createSurface still runs with
            // it.
            result = Size(0, 0)
        }
        position = result
        Objects.toString(result)
        EmergencyCallUtils.log("MeteringRepeating")
        view = createSurface()
    }

    constructor(notifier: ProcessManager?, responseBuilder: STWOperationCallback?, ready: String?, stage: StartStopItem?, on: JSONObject?) : this(3) {
        drawable = notifier
        primary = responseBuilder
        view = ready
        paint = stage
        position = on
    }

    // Removes a listener
    fun removeListener(listener: OverlayListener?) {
        // Locking on primary assumes the holder was built with the no-argument constructor, where
        // primary is a plain lock object.
        synchronized(primary!!) {
            (paint as ArrayList<Any?>).remove(listener)
        }
    }

    // Creates the metering surface and its session configuration
    fun createSurface(): SurfaceResult? {
        // position must already hold the chosen Size, so this runs only after the kind 13
        // constructor has set it.
        val surfaceTexture = SurfaceTexture(0)
        val resolution: Size = position as Size
        surfaceTexture.setDefaultBufferSize(resolution.width, resolution.height)

        val surface = Surface(surfaceTexture)
        val sessionConfigBuilder: CallsViewModel = CallsViewModel.create(
            paint as MeteringConfig?,
            resolution,
        )
        sessionConfigBuilder.captureConfig.templateType = 1

        val deferrableSurface: GeolocationSettings = SurfaceOutputImpl(surface)
        // The surface output replaces primary, which is read again when the surface is added
        // below.
        primary = deferrableSurface

        // When the surface output's close future completes, the callback receives the Surface and
        // SurfaceTexture that were created here.
        Futures.addCallback(
            Futures.wrap(deferrableSurface.closeFuture),
            TrackingParticipantHolder(11, surface, surfaceTexture), SensorAvailability.executor(),
        )
        sessionConfigBuilder.addSurface(primary as SurfaceOutputImpl?, DynamicRangeSpec.DEFAULT)

        sessionConfigBuilder.addErrorListener(SurfaceCallback(this))

        return sessionConfigBuilder.build()
    }

    override fun getRoot(): View =
        when (kind) {
            // Every kind reads primary as a LinearLayout, so only holders built from a layout can
            // return a root view.
            5 -> primary as LinearLayout
            14 -> primary as LinearLayout
            else -> primary as LinearLayout
        }

    fun drawOverlay(canvas: Canvas) {
        val anchor = position as OverlayAnchor?
        val isFrameOverlay = anchor != null && anchor.radius != Float.MAX_VALUE
        val overlayPaint = paint as Paint
        val renderer = primary as OverlayRenderer
        val hostView = view as View
        if (isFrameOverlay) {
            renderer.drawContent(canvas)
            if (Color.alpha(overlayPaint.color) != 0) {
                canvas.drawRect(0f, 0f, hostView.width.toFloat(), hostView.height.toFloat(), overlayPaint)
            }
        } else {
            renderer.drawContent(canvas)
            if (Color.alpha(overlayPaint.color) != 0) {
                canvas.drawRect(0f, 0f, hostView.width.toFloat(), hostView.height.toFloat(), overlayPaint)
            }
        }
        val overlayDrawable = drawable as Drawable?
        if (overlayDrawable != null && (position as OverlayAnchor?) != null) {
            val bounds = overlayDrawable.bounds
            val dx = (position as OverlayAnchor).centerX - bounds.width() / 2.0f
            val dy = (position as OverlayAnchor).centerY - bounds.height() / 2.0f
            canvas.translate(dx, dy)
            (drawable as Drawable).draw(canvas)
            canvas.translate(-dx, -dy)
        }
    }

    /** Copies this overlay component position */
    fun getPositionCopy(): OverlayAnchor? {
        val current = position as OverlayAnchor? ?: return null
        val copy = OverlayAnchor(current)
        // A full-cover anchor gets a real radius in the copy, computed from the view size, while
        // the stored anchor keeps the marker.
        if (copy.radius == Float.MAX_VALUE) {
            val hostView = view as View
            copy.radius = BitmapUtils.coverRadius(copy.centerX, copy.centerY, hostView.width.toFloat(), hostView.height.toFloat())
        }
        return copy
    }

    /**
     * Returns true only if the renderer is opaque and there is no anchor or the anchor covers the
     * whole view.
     */
    fun isFinalized(): Boolean {
        if (!(primary as OverlayRenderer).isOpaque()) {
            return false
        }
        val anchor = position as OverlayAnchor?
        return anchor == null || anchor.radius == Float.MAX_VALUE
    }

    fun setDrawable(drawable: Drawable?) {
        this.drawable = drawable
        (view as View).invalidate()
    }

    fun setPaintColor(color: Int) {
        (paint as Paint).color = color
        (view as View).invalidate()
    }

    /**
     * Reuses the stored anchor when one exists, and otherwise stores a copy so the caller's object
     * is never kept.
     */
    fun setPosition(position: OverlayAnchor?) {
        val hostView = view as View
        if (position == null) {
            this.position = null
        } else {
            val current = this.position as OverlayAnchor?
            if (current == null) {
                this.position = OverlayAnchor(position)
            } else {
                current.centerX = position.centerX
                current.centerY = position.centerY
                current.radius = position.radius
            }
            val maxAlpha = BitmapUtils.coverRadius(position.centerX, position.centerY, hostView.width.toFloat(), hostView.height.toFloat())
            // The small epsilon treats a radius within 0.0001 of the covering radius as full
            // cover, storing Float.MAX_VALUE.
            if (position.radius + 0.0001f >= maxAlpha) {
                (this.position as OverlayAnchor).radius = Float.MAX_VALUE
            }
        }
        hostView.invalidate()
    }

    /**
     * Lists every missing required field in one message before throwing; paint is the only
     * optional field.
     */
    fun build(): FeatureLambda {
        var missing = if ((primary as GeolocationSettings?) == null) " surface" else ""
        if ((view as List<*>?) == null) {
            missing += " sharedSurfaces"
        }
        if ((position as Int?) == null) {
            missing = StringUtils.concat(missing, " surfaceGroupId")
        }
        if ((drawable as DynamicRangeSpec?) == null) {
            missing = StringUtils.concat(missing, " dynamicRange")
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        return FeatureLambda(
            primary as GeolocationSettings?,
            view as List<*>?,
            paint as String?,
            position as Int?,
            drawable as DynamicRangeSpec?,
        )
    }

    override fun visitEnd() {
        (view as ConnectionSource).visitEnd()
        // Takes the single item from the paint list, wraps it as the payload and records it
        // against the queue index.
        val payload = PayloadWrapper((paint as ArrayList<*>?)?.singleOrNull() as PlayerEventBase?)
        (position as RenvaVelRequestItemBinding).record(drawable as EventListener2?, payload)
    }

    /**
     * All five fields are required, and every missing name is listed in the exception message.
     */
    fun buildAudioConfig(): AudioConfig {
        var missing = if ((primary as Range<Int>?) == null) " bitrate" else ""
        if ((view as Int?) == null) {
            missing += " sourceFormat"
        }
        if ((paint as Int?) == null) {
            missing = StringUtils.concat(missing, " source")
        }
        if ((position as Range<Int>?) == null) {
            missing = StringUtils.concat(missing, " sampleRate")
        }
        if ((drawable as Int?) == null) {
            missing = StringUtils.concat(missing, " channelCount")
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        return AudioConfig(
            primary as Range<Int>?,
            view as Int?,
            paint as Int?,
            position as Range<Int>?,
            drawable as Int?,
        )
    }

    override fun visitLiteral(name: EventListener2, value: LiteralValue) {
        (primary as ConnectionSource).visitLiteral(name, value)
    }

    override fun visitNested(usage: ConnectionKey, target: EventListener2): ConnectionSource = (primary as ConnectionSource).visitNested(usage, target)

    override fun get(): DateWidget {
        val firstTimeSource = (primary as Provider<*>).get() as TimeSource?
        val secondTimeSource = (view as Provider<*>).get() as TimeSource?
        val eventStore = (paint as Provider<*>).get() as EventStore?
        val schedulerConfig = (position as Provider<*>).get() as SchedulerConfig?
        val workScheduler = (drawable as Provider<*>).get() as WorkScheduler?
        return DateWidget(firstTimeSource, secondTimeSource, eventStore, schedulerConfig, workScheduler)
    }

    /**
     * Resolves the model once and caches it in drawable, so the producers run only on the first
     * call.
     */
    override fun getValue(): Any? {
        var model = drawable as ViewModel?
        if (model == null) {
            val store = (view as Function0).invoke() as ViewModelStore
            val factory = (paint as Function0).invoke() as ViewModelProvider.Factory
            val extras = (position as Function0).invoke() as CreationExtras
            val provider = ViewModelResolver(store, factory, extras)
            val key: KClassRef = primary as KClassRef
            val name = key.canonicalName()
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            model = provider.resolve(key, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + name)
            drawable = model
        }
        return model
    }

    override fun onError(error: com.dormeren.smartms.lib.core.api.Error?) {
        val businessError = error as MyBusinessError?
        val callback: STWCallback? = primary as STWOperationCallback?
        callback?.onError(businessError)
    }

    /**
     * The start event is sent after the wrapped callback succeeds, using the topic, item and JSON
     * given to the kind 3 constructor.
     */
    override fun onSuccess() {
        val callback = primary as STWOperationCallback?
        callback?.onSuccess()

        // reports the start event once the operation succeeded
        ProcessManager.sendStartStopEvent(
            view as String?,
            paint as StartStopItem?,
            "start",
            position as JSONObject?,
        )
    }

    override fun nextEventIndex(timeUs: Long): Int {
        val times = view as LongArray
        val index = Util2.searchCeil(times, timeUs, false)
        // Returns -1 when every event time is earlier than timeUs.
        return if (index >= times.size) -1 else index
    }

    override fun eventTime(index: Int): Long = (view as LongArray)[index]

    override fun visitEntry(referenceHolder: EventListener2, table: ConnectionKey, relationship: EventListener2) {
        (primary as ConnectionSource).visitEntry(referenceHolder, table, relationship)
    }

    override fun visitArray(update: EventListener2): ConnectionHandle = (primary as ConnectionSource).visitArray(update)

    override fun visit(destination: EventListener2, extra: Any?) {
        (primary as ConnectionSource).visit(destination, extra)
    }

    /**
     * Image cues are built first and text cues after them, each positioned by the region style for
     * its key.
     */
    override fun cuesAt(timeUs: Long): List<ImageCue> {
        val caption = primary as CueData

        val shaped = ArrayList<Pair<*, *>>()
        caption.collectImages(timeUs, caption.regionId, shaped)

        val textByInterval = TreeMap<Any?, Any?>()
        caption.collectText(timeUs, false, caption.regionId, textByInterval)

        val styles = paint as Map<*, *>
        val regions = position as Map<*, *>
        caption.applyStyles(timeUs, styles, regions, caption.regionId, textByInterval)

        val imageCues = ArrayList<ImageCue>()

        for (cuePair in shaped) {
            // Images with no encoded bitmap for their id are skipped without producing a cue.
            val encoded = (drawable as Map<*, *>)[cuePair.second] as String? ?: continue
            val bitmapBytes = Base64.decode(encoded, 0)
            val bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size)
            val style = regions[cuePair.first] as CueStyle
            imageCues.add(
                ImageCue(
                    null, null, null, bitmap, style.line, 0, style.lineAnchor, style.position, 0,
                    Int.MIN_VALUE, -3.4028235E38f, style.width, style.height, false, -16777216,
                    style.verticalType, 0.0f,
                )
            )
        }

        for (textEntry in textByInterval.entries) {
            val style = regions[textEntry.key] as CueStyle
            val builder = textEntry.value as TextCueBuilder
            val text = builder.text as SpannableStringBuilder
            // Spans of this type are removed together with their covered text before whitespace is
            // normalised.
            for (span in text.getSpans(0, text.length, CueSpan::class.java)) {
                text.replace(text.getSpanStart(span), text.getSpanEnd(span), "")
            }
            // collapse runs of spaces
            var i = 0
            // Deleting at i+1 leaves a single space at i, so a run of three spaces becomes one.
            while (i < text.length) {
                if (text[i] == ' ') {
                    val start = i + 1
                    var end = start
                    while (end < text.length && text[end] == ' ') {
                        end++
                    }
                    val count = end - start
                    if (count > 0) {
                        text.delete(i, count + i)
                    }
                }
                i++
            }
            // Each cleanup pass runs in order: collapse spaces, trim around line breaks, then trim
            // the ends.
            if (text.length > 0 && text[0] == ' ') {
                text.delete(0, 1)
            }
            // drop spaces that follow a line break
            i = 0
            while (i < text.length - 1) {
                if (text[i] == '\n' && text[i + 1] == ' ') {
                    text.delete(i + 1, i + 2)
                }
                i++
            }
            if (text.length > 0 && text[text.length - 1] == ' ') {
                text.delete(text.length - 1, text.length)
            }
            // drop spaces that precede a line break
            i = 0
            while (i < text.length - 1) {
                if (text[i] == ' ' && text[i + 1] == '\n') {
                    text.delete(i, i + 1)
                }
                i++
            }
            if (text.length > 0 && text[text.length - 1] == '\n') {
                text.delete(text.length - 1, text.length)
            }
            builder.line = style.line
            builder.lineType = style.lineType
            builder.lineAnchor = style.lineAnchor
            builder.position = style.position
            builder.size = style.width
            builder.textSize = style.textSize
            builder.textSizeType = style.textSizeType
            builder.verticalType = style.verticalType

            imageCues.add(builder.build())
        }

        return imageCues
    }

    override fun eventTimeCount(): Int = (view as LongArray).size

    companion object {
        @JvmField
        var instance: ComponentHolder? = null

        // Creates a holder whose queue is restored from the stored preferences
        @JvmStatic
        fun fromPreferences(preferences: SharedPreferences, executor: ScheduledThreadPoolExecutor): ComponentHolder {
            // The queue is cleared and refilled under its own lock, so readers never see a
            // half-filled queue.
            val holder = ComponentHolder(preferences, executor)
            val queue = holder.position as ArrayDeque<String>
            synchronized(queue) {
                (holder.position as ArrayDeque<String>).clear()
                val stored = (holder.primary as SharedPreferences).getString(holder.view as String?, "")
                // A stored value without the separator leaves the queue empty, even if the value
                // itself is not empty.
                if (!TextUtils.isEmpty(stored) && stored!!.contains(holder.paint as String)) {
                    // The separator is used as a regex, and empty pieces such as those from ",,"
                    // are skipped.
                    val parts = stored.split(Regex(holder.paint as String))
                    for (part in parts) {
                        if (!TextUtils.isEmpty(part)) {
                            (holder.position as ArrayDeque<String>).add(part)
                        }
                    }
                }
            }
            return holder
        }
    }
}
