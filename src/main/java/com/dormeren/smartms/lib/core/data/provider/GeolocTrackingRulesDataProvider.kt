package com.dormeren.smartms.lib.core.data.provider

import android.app.Activity
import android.util.Pair
import android.view.View
import androidx.camera.video.internal.encoder.EncodeException
import androidx.window.layout.C_2
import binding.RootViewBinding
import cmac.CmacParameters
import cmac.CmacVariant
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.logger.Logger
import app.contacts.LocalDao
import core.SdkEnvironment
import database.DatabaseProvider
import encoder.EncodedFrame
import encoder.EncoderListener
import encoder.EncoderRunnable
import futures.FutureCompleter
import layout.LayoutWidget
import layout.SizeBehaviour
import layout.WidgetContainer
import logging.TagLogger
import measure.MeasureResult
import measure.WidgetMeasurer
import recording.ActiveRecording
import recording.VideoRecorder
import app.media.StringUtil
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayList
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * Each instance keeps three untyped slots whose meaning depends on the constructor or factory that
 * filled them. Every method casts the slots to the types it expects, so calling a method on an
 * instance set up for another role fails with a ClassCastException.
 */
class GeolocTrackingRulesDataProvider : EncoderListener, androidx.window.layout.b_2, RootViewBinding {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    /**
     * Sets up the layout-forwarding role. first is the downstream listener, second is the lock
     * guarding the map, and third holds the last info sent for each activity. The WeakHashMap lets
     * an activity be collected without its entry being removed by hand.
     */
    constructor(windowLayoutInfo: androidx.window.layout.v_2) {
        first = windowLayoutInfo
        second = ReentrantLock()
        third = WeakHashMap<Activity, C_2>()
    }

    constructor()

    /*
     * The view-binding role (the my-business list of MBRecyclerView): first is the root view (the
     * one getRoot returns), second the empty-state text view, third the RecyclerView.
     */
    @get:JvmName("getRootSlot")
    var root: Any?
        get() = first
        set(value) {
            first = value
        }

    var emptyTextView: Any?
        get() = second
        set(value) {
            second = value
        }

    var myBusinessRecyclerView: Any?
        get() = third
        set(value) {
            third = value
        }

    /**
     * Forwards new layout info only when it differs from the value last stored for this activity,
     * so repeated identical updates reach the listener once.
     */
    override fun a(activity: Activity, newLayoutInfo: C_2) {
        val lock = second as ReentrantLock
        lock.lock()
        // The map is read and written under the lock, but the listener is called after unlocking,
        // so it never runs while the lock is held.
        try {
            val layoutInfo = (third as WeakHashMap<Activity, C_2>)[activity]
            if (newLayoutInfo == layoutInfo) {
                return
            }
            (third as WeakHashMap<Activity, C_2>)[activity] = newLayoutInfo
        } finally {
            lock.unlock()
        }
        (first as androidx.window.layout.b_2).a(activity, newLayoutInfo)
    }

    override fun onOutputConfigUpdate(lock: com.google.firebase.messaging.o_2) {
        (third as VideoRecorder).videoOutputConfig = lock
    }

    override fun onEncodeError(encodedData: EncodeException) {
        (first as FutureCompleter<Any?>).setException(encodedData)
    }

    override fun onEncodeStop() {
        (first as FutureCompleter<Any?>).set(null)
    }

    /**
     * third is the recorder and second is the active recording. Every frame is closed on each
     * path, either here or after being kept as pending data.
     */
    override fun onEncodedData(output: EncodedFrame) {
        val recorder = third as VideoRecorder
        val mediaMuxer = recorder.mediaMuxer
        val recording = second as ActiveRecording
        if (mediaMuxer == null) {
            // Without a muxer only a key frame is kept as pending data, other frames are dropped.
            if (!recorder.isStopping) {
                val pendingVideoData = recorder.pendingVideoData
                var reset = false
                // A newer frame replaces any pending one. The old frame is closed first so its
                // buffer is released.
                if (pendingVideoData != null) {
                    pendingVideoData.close()
                    recorder.pendingVideoData = null
                    reset = true
                }
                // A key frame becomes the pending frame. The muxer starts right away unless audio
                // is enabled and no audio buffer has arrived yet, in which case starting is left
                // to a later step.
                if (output.isKeyFrame()) {
                    recorder.pendingVideoData = output
                    if (recorder.isAudioEnabled() && recorder.pendingAudioBuffer.isEmpty()) {
                        if (reset) {
                            TagLogger.truncateTag("Recorder")
                        } else {
                            TagLogger.truncateTag("Recorder")
                        }
                    } else {
                        TagLogger.truncateTag("Recorder")
                        recorder.startMuxer(recording)
                    }
                } else {
                    if (reset) {
                        TagLogger.truncateTag("Recorder")
                    }
                    TagLogger.truncateTag("Recorder")
                    // A frame that is not a key frame cannot start the stream. An EncoderRunnable
                    // is queued on the encoder's own executor and the frame is dropped.
                    val videoEncoder = recorder.videoEncoder
                    videoEncoder.executor.execute(EncoderRunnable(videoEncoder, 4))
                    output.close()
                }
            } else {
                // While stopping, incoming frames are closed without being kept.
                TagLogger.truncateTag("Recorder")
                output.close()
            }
        } else {
            // If writing fails, the frame is still closed. Any error from close is attached as
            // suppressed, so the write error is the one that propagates.
            try {
                recorder.writeVideoData(output, recording)
            } catch (e: Throwable) {
                try {
                    output.close()
                } catch (e1: Throwable) {
                    e.addSuppressed(e1)
                }
                throw e
            }
            // On success the frame is closed only after the write has returned.
            output.close()
        }
    }

    companion object {
        @JvmField
        var instance: GeolocTrackingRulesDataProvider? = null

        /**
         * Lazily creates the shared provider under the class lock. second caches items by id with
         * 100 passed to ItemCache, and third maps a uuid to an id.
         */
        @JvmStatic
        fun getInstance(): GeolocTrackingRulesDataProvider {
            synchronized(GeolocTrackingRulesDataProvider::class.java) {
                if (instance == null) {
                    instance = GeolocTrackingRulesDataProvider().apply {
                        second = ItemCache(GeolocTrackingRulesItem::class.java, 100L)
                        third = ConcurrentHashMap<String, String>()
                        first = LocalDao(1)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Utility to provide a [GeolocTrackingRulesItem] by querying a cache that might contain already downloaded
     * use-capabilities.
     *
     * @param trackingRulesUUID that defines which [GeolocTrackingRulesItem] to provide.
     * @return a [GeolocTrackingRulesItem] or `null` when nothing found for trackingRulesUUID.
     */
    fun getTrackingRules(trackingRulesUUID: String?): GeolocTrackingRulesItem? {
        var geolocTrackingRulesItem: GeolocTrackingRulesItem? = null

        if (StringUtil.isEmpty(trackingRulesUUID)) {
            Logger.w(Pair.create("GeolocTrackingRulesDataProvider", "getTrackingRulesByUUID"), "GEOLOCDB_OPERATION",
                "cannot retrieve trackingRulesItem because trackingRulesUUID is null")
            return null
        }

        // Lookup goes from uuid to id through third, then from id to item through second. Any miss
        // ends in a database query by uuid.
        val cachedTrackingRulesUUID = third as ConcurrentHashMap<String?, String?>
        val containsKey = cachedTrackingRulesUUID.containsKey(trackingRulesUUID)
        val projection = LocalDao.trackingRulesColumns
        // Verification to avoid querying localDb when we have ids in cache
        if (containsKey) {
            val useCapabilityId = cachedTrackingRulesUUID[trackingRulesUUID]
            if (StringUtil.isEmpty(useCapabilityId)) {
                Logger.w(Pair.create("GeolocTrackingRulesDataProvider", "getTrackingRulesById"), "GEOLOCDB_OPERATION",
                    "cannot retrieve trackingRulesItem because trackingRulesId is null")
                geolocTrackingRulesItem = null
            } else {
                val cachedUseCapabilityList = second as ItemCache<GeolocTrackingRulesItem>
                if (cachedUseCapabilityList.containsKey(useCapabilityId)) {
                    geolocTrackingRulesItem = cachedUseCapabilityList[useCapabilityId]
                    // We enter here only if the id exists in cache but item isn't related to it
                    // we must query localDb if we find nothing
                } else {
                    // The id is known but its item is not cached, so the row is read by _id and
                    // the result is cached. If nothing is found, the query by uuid below still
                    // runs.
                    val database = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
                    val query = DatabaseProvider.queryBuilder("tracking_rules")
                    query.distinct = true
                    query.columns = projection
                    query.selection = "_id = ?"
                    query.selectionArgs = arrayOf(useCapabilityId)
                    val cursor = database.query(query.build())
                    if (cursor == null) {
                        geolocTrackingRulesItem = null
                    } else {
                        geolocTrackingRulesItem = if (cursor.moveToNext()) GeolocTrackingRulesItem(cursor) else null
                        cursor.close()
                    }
                    cacheItem(geolocTrackingRulesItem)
                }
                if (geolocTrackingRulesItem != null) {
                    return geolocTrackingRulesItem
                }
            }
        }

        // Reached when the uuid is not mapped, is mapped to an empty id, or the lookup by id found
        // nothing.
        val database = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
        val query = DatabaseProvider.queryBuilder("tracking_rules")
        query.distinct = true
        query.columns = projection
        query.selection = "tracking_rules_uuid = ?"
        query.selectionArgs = arrayOf(trackingRulesUUID)
        val cursor = database.query(query.build())
        if (cursor != null) {
            if (cursor.moveToNext()) {
                geolocTrackingRulesItem = GeolocTrackingRulesItem(cursor)
            }
            cursor.close()
        }
        cacheItem(geolocTrackingRulesItem)

        return geolocTrackingRulesItem
    }

    /**
     * Utility to provide all [GeolocTrackingRulesItem] list.
     *
     * @return a list of [GeolocTrackingRulesItem] or `null` if no item found.
     */
    fun getAllTrackingRules(): ArrayList<GeolocTrackingRulesItem>? {
        val database = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
        val query = DatabaseProvider.queryBuilder("tracking_rules")
        query.distinct = true
        query.columns = LocalDao.trackingRulesColumns
        val cursor = database.query(query.build())
        // The list stays null when there are no rows and is never returned empty.
        var geolocTrackingRulesItemList: ArrayList<GeolocTrackingRulesItem>? = null
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (geolocTrackingRulesItemList == null) {
                    geolocTrackingRulesItemList = ArrayList()
                }
                geolocTrackingRulesItemList.add(GeolocTrackingRulesItem(cursor))
            }
            cursor.close()
        }
        // Cache item
        geolocTrackingRulesItemList?.forEach {
            cacheItem(it)
        }
        return geolocTrackingRulesItemList
    }

    override fun getRoot(): View {
        return first as View
    }

    /**
     * Utility to put the given [GeolocTrackingRulesItem] in caches which would be use to avoid redundant database
     * operations on recurring calls.
     *
     * @param item contain all data related to a [GeolocTrackingRulesItem] and that might be persisted offline for
     * performance reason.
     */
    fun cacheItem(item: GeolocTrackingRulesItem?) {
        // A null item is ignored. The id cache is filled only for a non-empty id, and the uuid
        // mapping only for a non-empty uuid.
        if (item == null) {
            return
        }

        if (!StringUtil.isEmpty(item.id)) {
            (second as ItemCache<GeolocTrackingRulesItem>).put(item.id, item)
        }
        if (!StringUtil.isEmpty(item.trackingRuleUuid)) {
            (third as ConcurrentHashMap<String?, String?>).put(item.trackingRuleUuid, item.id)
        }
    }

    /**
     * Creates the parameters from the key size, tag size and variant set before.
     */
    @Throws(GeneralSecurityException::class)
    fun build(): CmacParameters {
        // Key size, tag size and variant must all have been set first. Otherwise this throws
        // GeneralSecurityException.
        val keySize = first as Int? ?: throw GeneralSecurityException("key size not set")
        if (second as Int? == null) {
            throw GeneralSecurityException("tag size not set")
        }
        if (third as CmacVariant? == null) {
            throw GeneralSecurityException("variant not set")
        }
        return CmacParameters(keySize, second as Int, third as CmacVariant)
    }

    /**
     * Measures the widget with the given measurer and applies the measured size and baseline to it.
     *
     * @return whether the measurer asked for another solver pass.
     */
    fun measure(strategy: Int, widget: LayoutWidget, measurer: WidgetMeasurer): Boolean {
        // second is a MeasureResult reused across calls, so every input field is overwritten here
        // before measuring.
        val behaviours = widget.sizeBehaviours
        val measure = second as MeasureResult
        measure.horizontalBehaviour = behaviours[0]
        measure.verticalBehaviour = behaviours[1]
        measure.horizontalDimension = widget.getWidth()
        measure.verticalDimension = widget.getHeight()
        measure.measuredNeedsSolverPass = false
        measure.measureStrategy = strategy

        val horizontalMatchConstraints = measure.horizontalBehaviour == SizeBehaviour.MATCH_CONSTRAINT
        val verticalMatchConstraints = measure.verticalBehaviour == SizeBehaviour.MATCH_CONSTRAINT
        val horizontalUseRatio = horizontalMatchConstraints && widget.dimensionRatio > 0.0f
        val verticalUseRatio = verticalMatchConstraints && widget.dimensionRatio > 0.0f

        // A dimension driven by the ratio whose resolved constraint equals 4 is passed to the
        // measurer as FIXED rather than MATCH_CONSTRAINT.
        if (horizontalUseRatio && widget.resolvedMatchConstraint[0] == 4) {
            measure.horizontalBehaviour = SizeBehaviour.FIXED
        }
        if (verticalUseRatio && widget.resolvedMatchConstraint[1] == 4) {
            measure.verticalBehaviour = SizeBehaviour.FIXED
        }

        (measurer as androidx.constraintlayout.widget.b_2).b(widget, measure)

        widget.setWidth(measure.measuredWidth)
        widget.setHeight(measure.measuredHeight)
        widget.hasBaseline = measure.measuredHasBaseline
        widget.setBaselineDistance(measure.measuredBaseline)

        // The strategy is cleared after use so a stale value does not carry into the next call.
        measure.measureStrategy = 0
        return measure.measuredNeedsSolverPass
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySizeBytes(keySize: Int) {
        // Accepts 16 or 32 bytes only. The message reports bits, so 24 bytes is reported as 192.
        if (keySize != 16 && keySize != 32) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size %d; only 128-bit and 256-bit AES keys are supported", keySize * 8))
        }
        first = keySize
    }

    @Throws(GeneralSecurityException::class)
    fun setTagSizeBytes(tagSize: Int) {
        // Accepts tag sizes from 10 to 16 bytes inclusive.
        if (tagSize < 10 || 16 < tagSize) {
            throw GeneralSecurityException("Invalid tag size for AesCmacParameters: $tagSize")
        }
        second = tagSize
    }

    /**
     * Sets the size of the given container with its minimum size cleared meanwhile, then lays out the stored
     * container for the given pass.
     */
    fun layoutWithSize(container: WidgetContainer, pass: Int, width: Int, height: Int) {
        // The minimum sizes are zeroed so setWidth and setHeight are not raised to the old
        // minimum. They are then restored, with negative values clamped to 0.
        val minWidth = container.minWidth
        val minHeight = container.minHeight
        container.minWidth = 0
        container.minHeight = 0
        container.setWidth(width)
        container.setHeight(height)
        if (minWidth < 0) {
            container.minWidth = 0
        } else {
            container.minWidth = minWidth
        }
        if (minHeight < 0) {
            container.minHeight = 0
        } else {
            container.minHeight = minHeight
        }
        val layout = third as WidgetContainer
        layout.pass = pass
        layout.layout()
    }

    /**
     * Collects the children of the container that match constraints in either direction.
     */
    fun collectVariableChildren(container: WidgetContainer) {
        // The list in first is reused and cleared on every call. The graph is flagged for rebuild
        // even when no child matches.
        val variableChildren = first as ArrayList<LayoutWidget>
        variableChildren.clear()
        val size = container.children.size
        for (i in 0 until size) {
            val widget = container.children[i] as LayoutWidget
            val behaviours = widget.sizeBehaviours
            if (behaviours[0] == SizeBehaviour.MATCH_CONSTRAINT
                || behaviours[1] == SizeBehaviour.MATCH_CONSTRAINT
            ) {
                variableChildren.add(widget)
            }
        }
        container.graph.needsRebuild = true
    }
}
