/*
 * Runs small deferred actions as a Runnable, choosing one branch by an integer action code. Each
 * branch casts the shared receiver to the type that code expects, so a mismatched pair throws
 * ClassCastException when run() executes. The branches touch unrelated UI widgets, camera and
 * audio objects, lifecycle state and workers, and they share no state with one another. Codes 0 to
 * 28 have their own branches, and every other code goes to the DefaultTimeBar branch.
 */
package app.runner

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.h0_2
import androidx.work.CoroutineWorker
import app.audio.AudioSource
import app.bottomsheet.BaseWidget
import app.bottomsheet.KeyboardState
import app.camera.CameraController
import app.camera.RecorderSession
import app.camera.SurfaceOwner
import app.category.ProcessByTabActivityBinding
import app.common.EntryMap
import app.common.ObjectUtils
import app.concurrent.CompletedInstant
import app.data.DatabaseProvider
import app.download.ExternalHttpConnection
import utils.EmergencyCallUtils
import app.event.EventBus
import text.StringFormatter
import app.future.CompletionCallback2
import app.geolocation.map.GeolocationFragment
import android.os.Handler as MessageHandler
import queue.PendingEventQueue
import app.network.NetworkMonitor
import app.quirk.DeviceQuirk
import app.quirk.QuirkRegistry
import app.recording.ResultHolder
import app.textfield.EndIconController
import app.textfield.FieldUpdater
import app.update.PendingUpdate
import app.util.image.ImageLoaderThread
import com.facebook.react.uimanager.ViewManager
import com.giphy.sdk.ui.views.GPHVideoPlayerView
import com.giphy.sdk.ui.views.GifView
import com.giphy.sdk.ui.views.GiphySearchBar
import com.giphyreactnativesdk.GiphyRNGridView
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.reactnativepagerview.NestedScrollableHost
import com.dormeren.smartms.altbeacon.BeaconTask
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.myrules.STWMyRulesPackageListListener
import form.widget.TextWidget

/**
 * Runs one of several small deferred actions on [receiver]; [action] selects which one.
 */
class TaskDispatcher(
    @JvmField val receiver: Any,
    @JvmField val action: Int
) : Runnable {

    /**
     * Always creates the dispatcher with action 20, whatever the flag.
     */
    constructor(eventBus: EventBus, flag: Boolean) : this(eventBus, 20)

    override fun run() {
        when (action) {
            0 -> (receiver as PendingTask).perform()
            1 -> {
                // A null map skips this step, and each value in it must be a DateWidget.
                val map = (receiver as ProcessByTabActivityBinding).callback as EntryMap<*, *>?
                if (map != null) {
                    for (value in map.values) {
                        val dateWidget = value as DateWidget
                        // The database is readied before each dispose, and the widget is only
                        // marked disposed after dispose returns.
                        DatabaseProvider.ensureReady()
                        dateWidget.dispose()
                        dateWidget.disposed = true
                    }
                }
            }
            2 -> (receiver as EndIconController).setIconVisible(true)
            3 -> {
                val fieldUpdater = receiver as FieldUpdater
                // The popup state is read once, so the icon and the stored flag always agree.
                val isPopupShowing = fieldUpdater.autoCompleteView.isPopupShowing
                fieldUpdater.updateIconState(isPopupShowing)
                fieldUpdater.popupShowing = isPopupShowing
            }
            4 -> (receiver as TextInputLayout).d.requestLayout()
            5 -> {
                // The listeners come from a HashSet, so the order in which they are notified is
                // unspecified.
                for (listener in (receiver as PendingEventQueue).listeners as HashSet<*>) {
                    (listener as STWMyRulesPackageListListener).onPackageListChanged()
                }
            }
            6 -> {
                val monitor = receiver as NetworkMonitor
                try {
                    // If the capability lookup throws, the change notification is skipped along
                    // with the update.
                    monitor.capabilities = monitor.connectivityManager.getNetworkCapabilities(monitor.network)
                    monitor.notifyChanged()
                } catch (e: SecurityException) {
                    // Without the permission the previous capabilities are kept.
                }
            }
            7 -> {
                val mapContainerActivity = receiver as MapContainerActivity
                val constraintSet = ConstraintSet()
                // The header's current constraints are cloned first, so only this one connection
                // changes when they are applied back.
                constraintSet.clone(mapContainerActivity.binding.headerLayout)
                constraintSet.connect(mapContainerActivity.binding.mapContainer.id, 3, mapContainerActivity.binding.edgeContainer.id, 4)
                constraintSet.applyTo(mapContainerActivity.binding.headerLayout)
            }
            8 -> TextWidget.ellipsizeText(receiver as TextWidget)
            9 -> (receiver as ImageLoaderThread).imageView.setImageBitmap(null)
            10 -> {
                EmergencyCallUtils.truncateTag("Recorder")
                // Recording is only finished when a DeviceQuirk is registered, although the tag
                // call always runs.
                if (QuirkRegistry.instance.get(DeviceQuirk::class.java) != null) {
                    CameraController.finishRecording(receiver as ResultHolder)
                }
            }
            11 -> (receiver as RecorderSession).stop()
            12 -> ((receiver as SurfaceOwner).completer as CompletionCallback2).set(null)
            13 -> {
                val geolocationFragment = receiver as GeolocationFragment
                geolocationFragment.binding.markersList.visibility = 8
                geolocationFragment.binding.locationIcon.isSelected = false
                // The flag is cleared together with the view changes, so the stored state matches
                // what is shown.
                geolocationFragment.markersShown = false
            }
            14 -> (receiver as NestedScrollableHost).setDidSetInitialIndex(true)
            15 -> {
                val playerView: View = receiver as GPHVideoPlayerView
                // The view is measured at its current width and height and laid out at its current
                // bounds, which forces a new measure and layout pass without changing its size.
                playerView.measure(View.MeasureSpec.makeMeasureSpec(playerView.width, 1073741824), View.MeasureSpec.makeMeasureSpec(playerView.height, 1073741824))
                playerView.layout(playerView.left, playerView.top, playerView.right, playerView.bottom)
            }
            16 -> {
                val gifView = receiver as GifView
                gifView.N0 = false
                gifView.n = 0
                val drawable = gifView.m
                if (drawable != null) {
                    // Layer 1 is only set when m is non-null, and layer 3 gets the progress
                    // drawable only when t is set.
                    gifView.hierarchy.setLayerDrawable(drawable, 1)
                }
                if (gifView.t) {
                    gifView.hierarchy.setLayerDrawable(gifView.progressDrawable, 3)
                }
                val media = gifView.Q0
                if (media != null && media.isSticker) {
                    val currentMedia = gifView.Q0
                    // A sticker gets the S0 background only when x is set and its userDictionary
                    // does not map "iek" to true; in every other case the background is cleared.
                    if ((if (currentMedia != null) currentMedia.userDictionary?.get("iek")?.toBoolean() != true else true) && gifView.x) {
                        gifView.background = gifView.S0
                    } else {
                        gifView.background = null
                    }
                } else {
                    gifView.background = null
                }
                if (gifView.Q0 != null) {
                    gifView.f()
                }
                if (gifView.O0 != null) {
                    val hierarchy = gifView.hierarchy
                    val scaleMode = gifView.O0!!
                    val scalingDrawable = hierarchy.getScalingDrawable(2)
                    // The scale mode of layer 2 is only replaced, re-bounded and redrawn when it
                    // differs from O0.
                    if (!ObjectUtils.equal(scalingDrawable.scaleMode, scaleMode)) {
                        scalingDrawable.scaleMode = scaleMode
                        scalingDrawable.updateBounds()
                        scalingDrawable.invalidateSelf()
                    }
                }
            }
            17 -> {
                val giphySearchBar = receiver as GiphySearchBar
                // The clear button shows only when U0 is OPEN and the input has text, so an empty
                // field hides it. The search button is set visible every time.
                val showClear = giphySearchBar.U0 == KeyboardState.OPEN && giphySearchBar.searchInput.text.length > 0
                giphySearchBar.clearSearchBtn.visibility = if (showClear) 0 else 8
                giphySearchBar.performSearchBtn.visibility = 0
            }
            18 -> {
                // The binding must be non-null, or the !! throws.
                val binding = (receiver as BaseWidget).binding!!
                (binding.textView as TextView).maxLines = Int.MAX_VALUE
                val scrollView = binding.scrollView as NestedScrollView
                // J gets the scroll view's current height before K is called with 3 on the same
                // behavior.
                BottomSheetBehavior.from(scrollView).J(scrollView.height)
                BottomSheetBehavior.from(scrollView).K(3)
            }
            19 -> {
                val audioSource = receiver as AudioSource
                val stateIndex = StringFormatter.formatState(audioSource.state)
                // A result of 1 sets the state to 1 and starts the source, 2 only truncates the
                // tag, and any other result does nothing.
                if (stateIndex == 1) {
                    EmergencyCallUtils.truncateTag("AudioSource")
                    audioSource.state = 1
                    audioSource.start()
                } else if (stateIndex == 2) {
                    EmergencyCallUtils.truncateTag("AudioSource")
                }
            }
            20 -> (receiver as EventBus).javaClass
            21 -> {
                val audioSource = (receiver as ExternalHttpConnection).delegate as AudioSource
                // The stop request is recorded first, and stop() is only called directly when the
                // state is 2.
                audioSource.stopRequested = true
                if (audioSource.state == 2) {
                    audioSource.stop()
                }
            }
            22 -> (receiver as MessageHandler).sendEmptyMessage(1)
            23 -> {
                val gridView: View = receiver as GiphyRNGridView
                gridView.measure(View.MeasureSpec.makeMeasureSpec(gridView.width, 1073741824), View.MeasureSpec.makeMeasureSpec(gridView.height, 1073741824))
                gridView.layout(gridView.left, gridView.top, gridView.right, gridView.bottom)
            }
            24 -> {
                val lifecycleOwner = receiver as h0_2
                val count = lifecycleOwner.b
                val registry = lifecycleOwner.f
                // ON_PAUSE is only dispatched when b is 0, and that also sets c. ON_STOP then
                // follows only when a is 0 and c is set, so with a and b both 0 the two events
                // fire in order in one run.
                if (count == 0) {
                    lifecycleOwner.c = true
                    registry.f(Lifecycle.Event.ON_PAUSE)
                }
                if (lifecycleOwner.a == 0 && lifecycleOwner.c) {
                    registry.f(Lifecycle.Event.ON_STOP)
                    lifecycleOwner.d = true
                }
            }
            25 -> {
                val coroutineWorker = receiver as CoroutineWorker
                // e.c(null) is only called when f.a is a CompletedInstant, and nothing happens
                // otherwise.
                if (coroutineWorker.f.a is CompletedInstant) {
                    coroutineWorker.e.c(null)
                }
            }
            26 -> (receiver as PendingUpdate).dispatch()
            27 -> (receiver as BeaconTask).execute()
            28 -> {
                // Each element must be a ViewManager, and the elements are invalidated in list
                // order.
                for (manager in receiver as List<*>) {
                    (manager as ViewManager<*, *>).invalidate()
                }
            }
            else -> (receiver as DefaultTimeBar).d(false)
        }
    }
}
