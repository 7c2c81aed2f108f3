package app.common

import A0.ContextColors
import app.math.gf929.Gf929Field
import Cn.CallStateContract
import Cn.CallTimer
import Cn.CoroutineJob
import D1.Migration
import D2.ContactFilterUrlProvider
import Di.LoadErrorInfo
import app.settings.IxnoTroFragment
import geolocation2.GeoCoderManager
import geolocation2.GeolocationPinManager
import L6.LoadErrorAction
import Nh.CachedSource
import ui.myrules.FavoriteSetting
import ui.myrules.FavoriteSettingsAdapter
import ui.myrules.OnItemSelectedListener
import X6.TransferResponse
import checks.Preconditions
import Z5.BitmapReleaseListener
import app.giphy.util.ContactsUpdater
import app.layout2.DashMediaSource
import app.layout2.IsoDateTimeParser
import com.google.android.gms.maps.GoogleMap
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.DynamicRangeProfiles
import android.net.Uri
import android.os.Build
import android.view.MenuItem
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.Y0_2
import b7.DashManifest
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.source.dash.DashManifestStaleException
import com.dormeren.smartms.call.common.adapter.VoIPParticipantItemView
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider
import com.dormeren.smartms.lib.googlemap.logger.Logger
import com.dormeren.smartms.ui.activity.MediaUriPreviewActivity
import de.hdodenhof.circleimageview.CircleImageView
import f6.Priority
import app.util2.AppUpgradeHelper
import app.util2.ViewStateListener
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.IdentityHashMap
import java.util.LinkedHashMap
import java.util.Objects
import java.util.TreeMap
import javax.inject.Provider
import app.webbridge.WebBridgeHolder
import k.ActionBarHost
import app.template.download.TaskExecutor
import app.download.ExternalHttpConnection
import app.download.UrlProvider
import app.invite.ContactSearchRequest
import o6.ConfigValue
import o6.SchedulerConfig
import o6.SchedulerFlag
import calling.ui.CallActionsListener
import p.MenuBuilder
import p.MenuPresenterCallback
import app.util3.SizedBitmapProvider
import r2.TaskCompletionSource
import r6.Clock
import r6.ClockProviders
import r7.DataSpecLoadable
import r7.Loadable
import r7.LoaderCallback
import r7.RetryAction
import util.Assertions
import s7.Util2
import v2.CacheStore
import v2.SourceConfig
import v2.SourceEntry
import v2.SourceEntryValue
import x.CameraCharacteristicsWrapper
import app.player.ControlVisibilityListener
import y.DynamicRangesCompat
import y.DynamicRangesDefaults
import z3.CacheKey

/**
 * Wraps a single object in value, and each method casts value to the type it needs. Calling a
 * method on a holder built around a different object throws ClassCastException.
 */
class ProgressParamsHolder(var value: Any?) : ContactFilterUrlProvider,
    ControlVisibilityListener, OnItemSelectedListener, BitmapReleaseListener, LoaderCallback, MenuPresenterCallback, GoogleMap.CancelableCallback,
    ViewStateListener, CallActionsListener, Provider<Any>,
    UrlProvider, SizedBitmapProvider {
    constructor() : this(null)

    /**
     * The code picks which object this holder wraps. Codes 2, 15, 17, 19 and 20 each create a
     * specific object, and any other code gets the shared Gf929Field instance.
     */
    constructor(i: Int) : this(null) {
        when (i) {
            2 -> value = LinkedHashMap<Any?, Any?>()
            15 -> value = GeolocationPinManager(0)
            17 -> value = ClockProviders.wallClockProvider
            19 -> value = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
            20 -> value = TaskCompletionSource<Any>()
            else -> value = Gf929Field.INSTANCE
        }
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach this holder.
     */
    constructor(list: ArrayList<*>) : this(ArrayList(list) as Any?)

    companion object {
        @JvmStatic
        fun show() {
            // Throws NullPointerException when no WebBridgeHolder instance exists yet.
            WebBridgeHolder.instance!!
        }

        @JvmStatic
        fun hide() {
            WebBridgeHolder.instance!!
        }

        @JvmStatic
        fun complete() {
            val holder = WebBridgeHolder.instance!!
            // Fails with ClassCastException when the shared holder does not wrap a
            // GeolocationPinManager.
            holder.value as GeolocationPinManager
        }

        @JvmStatic
        fun fromCameraCharacteristics(characteristics: CameraCharacteristicsWrapper): ProgressParamsHolder? {
            val sdk: Int = Build.VERSION.SDK_INT
            var dynamicRanges: ProgressParamsHolder? = null
            if (sdk >= 33) {
                val profiles =
                    characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES) as DynamicRangeProfiles?
                if (profiles != null) {
                    Preconditions.checkState(
                        "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.",
                        sdk >= 33
                    )
                    dynamicRanges = ProgressParamsHolder(DynamicRangesCompat(profiles))
                }
            }
            return if (dynamicRanges != null) {
                dynamicRanges
            } else {
                DynamicRangesDefaults.UNSUPPORTED
            }
        }
    }

    @kotlin.jvm.Throws(IOException::class)
    fun openSource(): SourceEntry? {
        val cachedSource = value as CachedSource
        val store = cachedSource.store as CacheStore
        val sourceEntryValue: SourceEntryValue?
        synchronized(store) {
            cachedSource.prepare(true)
            val config = cachedSource.config as SourceConfig
            sourceEntryValue = store.lookup(config.key)
        }
        val sourceEntry: SourceEntry?
        if (sourceEntryValue != null) {
            sourceEntry = SourceEntry(sourceEntryValue)
        } else {
            sourceEntry = null
        }
        return sourceEntry
    }

    override fun onCallStarted() {
        val participantView = value as VoIPParticipantItemView
        (participantView.binding.avatar as CircleImageView).setBorderWidth(0)
    }

    override fun onParticipantActive() {
        val participantView = value as VoIPParticipantItemView
        (participantView.binding.avatar as CircleImageView).setBorderWidth(5)
        val borderColor = ContextColors.getColor(participantView.context, 2131100327)
        (participantView.binding.avatar as CircleImageView).setBorderColor(borderColor)
    }

    override fun getContactFilterUrl(): String? {
        val request = value as ContactSearchRequest
        val str: String?
        val query = request.query
        val baseUrl = ContactsUpdater.getBaseUrl()
        str = if (baseUrl != null) {
            baseUrl.append("/contact_filter").toString()
        } else {
            null
        }
        return str
    }

    override fun onItemSelected(item: FavoriteSetting) {
        val favoriteSettingsAdapter = value as FavoriteSettingsAdapter
        // The item is removed from both lists before the redraw, so the adapter never shows it
        // again. The listener is told afterwards, and a null listener is skipped.
        favoriteSettingsAdapter.items.remove(item)
        favoriteSettingsAdapter.idByItem.remove(item)
        favoriteSettingsAdapter.notifyDataSetChanged()
        val listener = favoriteSettingsAdapter.listener
        if (listener != null) {
            listener.onItemSelected(item)
        }
    }

    override fun onVisibilityChanged() {
        val activity = value as MediaUriPreviewActivity
        activity.onControlsVisibilityChanged()
    }

    override fun release(bitmap: Bitmap) {
        (value as MutableSet<Any?>).remove(bitmap)
        bitmap.recycle()
    }

    override fun get(size: Int): Bitmap {
        // The bitmap is 1 pixel wide and ceil(size / 2) pixels tall. At 2 bytes per RGB_565 pixel,
        // its byte count is size rounded up to even. For example, size 5 gives 1x3 pixels, which
        // is 6 bytes.
        val bitmap = Bitmap.createBitmap(1, Math.ceil(size / 2.0).toInt(), Bitmap.Config.RGB_565)
        (value as MutableSet<Any?>).add(bitmap)
        return bitmap
    }

    /**
     * Builds a scheduler config with one entry per priority. DEFAULT uses a 30 s delta, HIGHEST
     * uses 1 s, and VERY_LOW uses 24 h and requires DEVICE_IDLE. All three have a 24 h maximum
     * delay.
     */
    override fun get(): Any {
        val clock = (value as Provider<*>).get() as Clock?
        val configs = HashMap<Priority, ConfigValue>()
        val defaultPriority = Priority.DEFAULT
        val defaultFlags = Collections.emptySet<SchedulerFlag>()
        if (defaultFlags == null) {
            throw NullPointerException("Null flags")
        }
        val defaultDelta: Long = 30000L
        val defaultMaxDelay: Long = 86400000L
        configs[defaultPriority] = ConfigValue(defaultFlags, defaultDelta, defaultMaxDelay)
        val highestPriority = Priority.HIGHEST
        val highestFlags = Collections.emptySet<SchedulerFlag>()
        if (highestFlags == null) {
            throw NullPointerException("Null flags")
        }
        val highestDelta: Long = 1000L
        val highestMaxDelay: Long = 86400000L
        configs[highestPriority] = ConfigValue(highestFlags, highestDelta, highestMaxDelay)
        val veryLowPriority = Priority.VERY_LOW
        if (Collections.emptySet<SchedulerFlag>() == null) {
            throw NullPointerException("Null flags")
        }
        val veryLowDelta: Long = 86400000L
        val veryLowMaxDelay: Long = 86400000L
        val idleFlags = arrayOf(SchedulerFlag.DEVICE_IDLE)
        val veryLowFlags = Collections.unmodifiableSet(HashSet(Arrays.asList(*idleFlags)))
        if (veryLowFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[veryLowPriority] = ConfigValue(veryLowFlags, veryLowDelta, veryLowMaxDelay)
        // Fails when the wrapped provider yields no clock.
        if (clock == null) {
            throw NullPointerException("missing required property: clock")
        }
        // Throws if Priority gains a value that has no entry above.
        if (configs.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any?, Any?>()
        return SchedulerConfig(clock, configs)
    }

    override fun onCancel() {
        Logger.warn("GoogleMapBuilder", "Zoom all markers animation is canceled")
        (value as GoogleMap).uiSettings.setAllGesturesEnabled(true)
    }

    override fun onFinish() {
        Logger.info("GoogleMapBuilder", "Zoom all markers animation is finished")
        (value as GoogleMap).uiSettings.setAllGesturesEnabled(true)
    }

    override fun dispose() {
        val job: CallStateContract = value as CoroutineJob
        // Cancels only a job that is still active. Calling this on an inactive job does nothing.
        if (!job.isActive()) return
        val callTimer = job as CallTimer
        callTimer.cancel(null)
    }

    override fun onLoadCanceled(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {
        val dataSpecLoadable = loadable as DataSpecLoadable
        (value as DashMediaSource).reportLoadProgress(dataSpecLoadable, elapsedRealtimeMs, loadDurationMs)
    }

    fun addMigrations(vararg migrations: Migration) {
        // Migrations are grouped by start version, and each group is a TreeMap sorted by end
        // version. For example, 1→2 and 1→3 both sit under key 1. A later migration with the same
        // start and end replaces the earlier one.
        for (migration in migrations) {
            val startVersion: Int = migration.fromVersion
            val migrationsByStart = value as LinkedHashMap<Int, Any?>
            var existing = migrationsByStart[startVersion]
            if (existing == null) {
                existing = TreeMap<Int, Migration>()
                migrationsByStart[startVersion] = existing
            }
            val targetMigrations = existing as TreeMap<Int, Migration>
            val endVersion: Int = migration.toVersion
            if (targetMigrations.containsKey(endVersion)) {
                Objects.toString(targetMigrations[endVersion])
                migration.toString()
            }
            targetMigrations[endVersion] = migration
        }
    }

    override fun onLoadError(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int
    ): LoadErrorAction {
        val dataSpecLoadable = loadable as DataSpecLoadable
        val dashMediaSource = value as DashMediaSource
        val idSource = TransferResponse.idSource
        val loadTaskId = dataSpecLoadable.loadTaskId
        val source = dataSpecLoadable.source
        val openedUri = source.openedUri
        val transferResponse = TransferResponse(source.responseHeaders)
        val errorInfo = LoadErrorInfo(error, errorCount)
        val retryDelayMs: Long = dashMediaSource.loadErrorHandlingPolicy.getRetryDelayMsFor(errorInfo)
        val loadErrorAction: LoadErrorAction
        // A delay equal to this sentinel value means the load is not retried. Any other value
        // schedules a retry after that many milliseconds.
        if (retryDelayMs == -9223372036854775807L) {
            loadErrorAction = RetryAction.DONT_RETRY
        } else {
            loadErrorAction = LoadErrorAction(0, retryDelayMs, false)
        }
        // Tells listeners whether this error is final or will be followed by a retry.
        val notRetried = !loadErrorAction.isRetry()
        dashMediaSource.eventDispatcher.dispatchLoadError(
            transferResponse,
            dataSpecLoadable.type,
            error,
            notRetried
        )
        return loadErrorAction
    }

    override fun onLoadCompleted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        val dataSpecLoadable = loadable as DataSpecLoadable
        val dashMediaSource = value as DashMediaSource
        val idSource = TransferResponse.idSource
        val loadTaskId = dataSpecLoadable.loadTaskId
        val source = dataSpecLoadable.source
        val openedUri = source.openedUri
        val transferResponse = TransferResponse(source.responseHeaders)
        dashMediaSource.loadErrorHandlingPolicy!!
        dashMediaSource.eventDispatcher.dispatchLoadCompleted(transferResponse, dataSpecLoadable.type)
        val newManifest = dataSpecLoadable.result as DashManifest
        val oldManifest = dashMediaSource.manifest
        val oldPeriodCount: Int = if (oldManifest == null) 0 else oldManifest.periods.size
        val newPeriodStartUs = newManifest.getPeriod(0).startTimeUs
        // Counts the leading old periods that start before the new manifest's first period. For
        // example, old periods at 0, 10 and 20 s with a new first period at 10 s give 1.
        var removedPeriodCount = 0
        while (removedPeriodCount < oldPeriodCount &&
            dashMediaSource.manifest.getPeriod(removedPeriodCount).startTimeUs < newPeriodStartUs
        ) {
            removedPeriodCount++
        }
        if (newManifest.dynamic) {
            var manifestAccepted = false
            // The old periods that remain must still fit inside the new manifest.
            if (oldPeriodCount - removedPeriodCount > newManifest.periods.size) {
                Assertions.unexpectedState()
            } else {
                val expiredPublishTimeUs = dashMediaSource.expiredManifestPublishTimeUs
                // The manifest is accepted when no expired publish time is recorded or when the
                // check against it passes. Acceptance resets the stale reload counter.
                if (expiredPublishTimeUs == -9223372036854775807L || newManifest.minUpdatePeriodMs * 1000L > expiredPublishTimeUs) {
                    dashMediaSource.staleManifestReloadsAttempts = 0
                    manifestAccepted = true
                } else {
                    Assertions.unexpectedState()
                }
            }
            // A stale manifest is reloaded with a growing delay until the retry limit is reached.
            if (!manifestAccepted) {
                if (dashMediaSource.staleManifestReloadsAttempts++ <
                    dashMediaSource.loadErrorHandlingPolicy.getMinimumLoadableRetryCount(dataSpecLoadable.type)
                ) {
                    // The counter has already been incremented here. Attempt 1 waits 0 ms, attempt
                    // 2 waits 1000 ms, and attempts 6 and later are capped at 5000 ms.
                    val delayMs = Math.min((dashMediaSource.staleManifestReloadsAttempts - 1) * 1000, 5000).toLong()
                    dashMediaSource.manifestHandler.postDelayed(dashMediaSource.refreshRunnable, delayMs)
                    return
                }
                // Once the retry count is used up, the stale manifest is reported as an error and
                // never installed.
                dashMediaSource.manifestFetchError = DashManifestStaleException()
                return
            }
        }
        dashMediaSource.manifest = newManifest
        val manifestLoadPending = dashMediaSource.staticManifest
        dashMediaSource.staticManifest = newManifest.dynamic and manifestLoadPending
        dashMediaSource.manifestLoadDurationMs = elapsedRealtimeMs - loadDurationMs
        dashMediaSource.manifestLoadEndElapsedMs = elapsedRealtimeMs
        // Identity comparison under manifestLock means the URI is updated only when it has not
        // been replaced while this load ran. The manifest's own location takes precedence over the
        // opened URI.
        synchronized(dashMediaSource.manifestLock) {
            if (dataSpecLoadable.dataSpec.uri === dashMediaSource.manifestUri) {
                val location = dashMediaSource.manifest.location
                dashMediaSource.manifestUri = if (location == null) dataSpecLoadable.source.openedUri else location
            }
        }
        // firstPeriodId advances by the number of dropped periods, so the remaining periods keep
        // their ids.
        if (oldPeriodCount != 0) {
            dashMediaSource.firstPeriodId += removedPeriodCount
            dashMediaSource.processManifest(true)
        } else if (dashMediaSource.manifest.dynamic) {
            val utcTiming = dashMediaSource.manifest.utcTiming
            if (utcTiming != null) {
                val schemeIdUri = utcTiming.schemeIdUri as String?
                if (Util2.areEqual(schemeIdUri, "urn:mpeg:dash:utc:direct:2014") || Util2.areEqual(
                        schemeIdUri,
                        "urn:mpeg:dash:utc:direct:2012"
                    )
                ) {
                    try {
                        // The offset is the server's wall-clock time minus the elapsed time at
                        // load end. For example, a parsed time of 1,000,000 ms at 400 ms elapsed
                        // gives 999,600.
                        dashMediaSource.utcTimingOffset =
                            Util2.parseXsDateTime(utcTiming.value as String?) - dashMediaSource.manifestLoadEndElapsedMs
                        dashMediaSource.processManifest(true)
                        return
                    } catch (e: ParserException) {
                        // A timing value that cannot be parsed still lets playback continue with
                        // the manifest processed.
                        Assertions.warn("Failed to resolve time offset.", e)
                        dashMediaSource.processManifest(true)
                        return
                    }
                }
                if (Util2.areEqual(schemeIdUri, "urn:mpeg:dash:utc:http-iso:2014") || Util2.areEqual(
                        schemeIdUri,
                        "urn:mpeg:dash:utc:http-iso:2012"
                    )
                ) {
                    // The HTTP schemes fetch the time from the URI in the timing value and report
                    // the load start to listeners.
                    val isoParser = IsoDateTimeParser()
                    val dataSource = dashMediaSource.dataSource
                    val timingUri = Uri.parse(utcTiming.value as String?)
                    val timingLoadable = DataSpecLoadable(dataSource, timingUri, 5, isoParser)
                    val timingCallback = TaskExecutor(dashMediaSource)
                    val startTimeMs = dashMediaSource.utcTimingLoader.startLoading(timingLoadable, timingCallback, 1)
                    val timingLoadTaskId = timingLoadable.loadTaskId
                    val timingDataSpec = timingLoadable.dataSpec
                    val loadStarted = TransferResponse(timingLoadTaskId, timingDataSpec, startTimeMs)
                    dashMediaSource.eventDispatcher.dispatchLoadStarted(
                        loadStarted,
                        timingLoadable.type,
                        -1,
                        null,
                        0,
                        null,
                        -9223372036854775807L,
                        -9223372036854775807L
                    )
                    return
                }
                if (Util2.areEqual(schemeIdUri, "urn:mpeg:dash:utc:http-xsdate:2014") || Util2.areEqual(
                        schemeIdUri,
                        "urn:mpeg:dash:utc:http-xsdate:2012"
                    )
                ) {
                    val xsDateParser = ContactMapProvider(0)
                    val dataSource = dashMediaSource.dataSource
                    val timingUri = Uri.parse(utcTiming.value as String?)
                    val timingLoadable = DataSpecLoadable(dataSource, timingUri, 5, xsDateParser)
                    val timingCallback = TaskExecutor(dashMediaSource)
                    val startTimeMs = dashMediaSource.utcTimingLoader.startLoading(timingLoadable, timingCallback, 1)
                    val timingLoadTaskId = timingLoadable.loadTaskId
                    val timingDataSpec = timingLoadable.dataSpec
                    val loadStarted = TransferResponse(timingLoadTaskId, timingDataSpec, startTimeMs)
                    dashMediaSource.eventDispatcher.dispatchLoadStarted(
                        loadStarted,
                        timingLoadable.type,
                        -1,
                        null,
                        0,
                        null,
                        -9223372036854775807L,
                        -9223372036854775807L
                    )
                    return
                }
                if (Util2.areEqual(schemeIdUri, "urn:mpeg:dash:utc:ntp:2014") || Util2.areEqual(
                        schemeIdUri,
                        "urn:mpeg:dash:utc:ntp:2012"
                    )
                ) {
                    dashMediaSource.resolveUtcTiming()
                    return
                }
                // Unknown schemes are logged, and the manifest is still processed.
                Assertions.warn(
                    "Failed to resolve time offset.",
                    IOException("Unsupported UTC timing scheme")
                )
                dashMediaSource.processManifest(true)
                return
            }
            // Without a UTC timing element, the offset is resolved another way.
            dashMediaSource.resolveUtcTiming()
        } else {
            dashMediaSource.processManifest(true)
        }
    }

    /**
     * Subclasses match here, and the method returns true on the first hit. An empty list returns
     * false.
     */
    fun containsInstanceOf(type: Class<*>): Boolean {
        val features = value as ArrayList<IxnoTroFragment>
        val iterator = features.iterator()
        var feature: IxnoTroFragment
        do {
            if (!iterator.hasNext()) {
                return false
            }
            feature = iterator.next()
        } while (!type.isAssignableFrom(feature.javaClass))
        return true
    }

    /**
     * Only an exact class match counts here, so a subclass is not returned. A null type always
     * yields null.
     */
    fun findInstanceOf(type: Class<*>?): IxnoTroFragment? {
        val features = value as ArrayList<IxnoTroFragment>
        for (feature in features) {
            if (feature.javaClass == type) {
                return feature
            }
        }
        return null
    }

    /**
     * Subclasses match. The result is a new list, empty when nothing matches and never null.
     */
    fun filterInstancesOf(type: Class<*>): ArrayList<IxnoTroFragment>? {
        val matches = ArrayList<IxnoTroFragment>()
        val features = value as ArrayList<IxnoTroFragment>
        val iterator = features.iterator()
        while (iterator.hasNext()) {
            val feature = iterator.next()
            if (type.isAssignableFrom(feature.javaClass)) {
                matches.add(feature)
            }
        }
        return matches
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val actionMenuView = value as ActionMenuView
        // Without a click listener, the selection is reported as not handled.
        val clickListener: androidx.appcompat.widget.m_2? = actionMenuView.R0
        var result = false
        if (clickListener != null) {
            val toolbar = (clickListener as ExternalHttpConnection).delegate as Toolbar
            val handled: Boolean
            if (toolbar.X0.a(item)) {
                handled = true
            } else {
                // When the first check does not handle the item, the window callback is asked with
                // feature id 0.
                val toolbarListener: Y0_2? = toolbar.Z0
                handled = if (toolbarListener != null) {
                    ((toolbarListener as GeoCoderManager).target as ActionBarHost).windowCallback.onMenuItemSelected(0, item)
                } else {
                    false
                }
            }
            if (handled) {
                result = true
            }
        }
        return result
    }

    override fun onStarted(key: Any?) {
        key as CacheKey?
        value as AppUpgradeHelper
    }

    override fun onStopped(key: Any?) {
        key as CacheKey?
        value as AppUpgradeHelper
    }

    override fun onMenuChanged(menu: MenuBuilder) {
        val actionMenuView = value as ActionMenuView
        val callback = actionMenuView.y
        // A null callback is skipped, so menu changes are then not forwarded.
        if (callback != null) {
            callback.onMenuChanged(menu)
        }
    }

    fun noItems(): Set<Any> {
        val emptyItems = Collections.emptySet<Any>()
        return emptyItems
    }

    fun setException(e: Exception) {
        val taskCompletionSource = value as TaskCompletionSource<Any>
        // notifyAll wakes threads waiting on the lock. Completion listeners run while the lock is
        // still held.
        synchronized(taskCompletionSource.lock) {
            if (!taskCompletionSource.completed) {
                taskCompletionSource.completed = true
                taskCompletionSource.exception = e
                (taskCompletionSource.lock as Object).notifyAll()
                taskCompletionSource.notifyCompletion()
            } else {
                // A task completes only once, so a second result or error is rejected.
                throw IllegalStateException("Cannot set the error on a completed task.")
            }
        }
    }

    override fun onReset(key: Any?) {
        key as CacheKey?
        value as AppUpgradeHelper
    }
}
