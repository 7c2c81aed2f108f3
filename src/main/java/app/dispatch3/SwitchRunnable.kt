package app.dispatch3

import android.os.Process
import android.util.Pair
import batching.BatchTrigger
import camera.CameraController
import camera.CameraStateCallback
import capture.FrameSource
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.config.ReactFeatureFlags
import com.facebook.react.uimanager.UIManagerModule
import com.google.android.material.sidesheet.SideSheetBehavior
import com.journeyapps.barcodescanner.CameraPreview
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.swmansion.gesturehandler.react.RNGestureHandlerModule
import com.swmansion.rnscreens.ScreenContainer
import com.swmansion.rnscreens.ScreenStack
import com.th3rdwave.safeareacontext.SafeAreaView
import countdown.CountdownTask
import deletion.MessageDeletionTask
import futures.TaskFuture
import gesture.HoldTouchHandler
import gesture.NativeTouchHandler
import gesture.TapTouchHandler
import gesture.TimedTouchHandler
import gesture.TouchDelayHandler
import gestureroot.RootTouchHelper
import imaging.Frame
import imaging.FrameAnalyzer
import imaging.FrameTask
import geolocation2.GeoCoderManager
import mounting.SurfaceManager
import mounting.ViewRecord
import operations.MessageOperation
import operations.UnreadOperation
import panels.SettleTracker
import pipeline.PipelineHandle
import pipeline.PipelineStage
import recycling.RecycleTask
import scanner.PreviewCallback
import screens.ScreenFragmentHolder
import screens.ScreenHolder
import snapshot.SnapshotRequest
import tracing.TraceLog

// Shared runnable: [kind] selects the action performed on [target].
class SwitchRunnable(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : Runnable {

    constructor(source: FrameSource, frame: Frame) : this(source, 3)

    /**
     * Each branch casts [target] to the type its kind expects; a mismatched kind and target throws
     * ClassCastException.
     */
    override fun run() {
        when (this.kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (this.target as Function1<String, Any?>?)?.invoke("IDLE")
                STWLoggerHelper.LOGGER
                    .d(
                        Pair.create(
                            "BaseViewModel",
                            "handleConnectionStateChanged"
                        ), "APPLICATION", "connectionState = IDLE"
                    )
            }
            1 -> {
                val analyzer = this.target as FrameAnalyzer
                // Clearing the pending frame and taking the cached one happen under the analyzer
                // lock, so a frame is analyzed at most once.
                synchronized(analyzer.lock) {
                    analyzer.pendingFrame = null
                    val frame = analyzer.cachedFrame
                    if (frame != null) {
                        // The cache is emptied before analyzing so a frame arriving during
                        // analysis is kept rather than overwritten by this one.
                        analyzer.cachedFrame = null
                        analyzer.analyze(frame)
                    }
                }
            }
            2 -> (this.target as FrameTask).runPending()
            3 -> {
                // Only the cast is checked; the secondary constructor builds this kind, so running
                // it throws after confirming the target type.
                this.target as FrameSource
                // This action always fails.
                throw NullPointerException()
            }
            4 -> (this.target as com.dormeren.smartms.lib.core.data.provider.e_2).h(true)
            5 -> {
                val callback = this.target as CameraStateCallback
                // The camera is released only when its state is 2; other states are left
                // untouched.
                if (callback.camera.state == 2) {
                    callback.camera.release(false)
                }
            }
            6 -> {
                val manager = this.target as GeoCoderManager
                if ((manager.delegate as CameraController).state == 4) {
                    (manager.delegate as CameraController).reopen()
                }
            }
            7 -> (this.target as TaskFuture).cancel(true)
            8 -> {
                val manager = target as SurfaceManager
                // With the flag on, stopped tags go into a fresh collection instead of reusing the
                // view-state key set, which is dropped below.
                if (ReactFeatureFlags.fixStoppedSurfaceTagSetLeak) {
                    manager.stoppedTags = androidx.collection.l()
                    for ((key, value) in manager.viewStates.entries) {
                        manager.stoppedTags.e(key as Int, manager)
                        SurfaceManager.releaseViewState(value as ViewRecord)
                    }
                } else {
                    for (value in manager.viewStates.values) {
                        SurfaceManager.releaseViewState(value as ViewRecord)
                    }
                    // The key set must be captured before viewStates is nulled on the next step.
                    manager.stoppedKeys = manager.viewStates.keys
                }
                manager.viewStates = null
                manager.rootViewManager = null
                manager.rootView = null
                manager.eventDispatcher = null
                manager.themedContext = null
                manager.tagSet.clear()
                if (ReactFeatureFlags.enableViewRecycling) {
                    val registry = manager.viewManagers
                    val surfaceId = manager.surfaceId
                    // The registry is copied under its own lock so recycling works on a snapshot
                    // while other threads may modify it.
                    val views = synchronized(registry) {
                        ArrayList(registry.a.values)
                    }
                    val recycleTask = RecycleTask(surfaceId, 6, views)
                    // Recycling must run on the UI thread: inline if already there, otherwise
                    // posted.
                    if (UiThreadUtil.isOnUiThread()) {
                        recycleTask.run()
                    } else {
                        UiThreadUtil.runOnUiThread(recycleTask)
                    }
                }
                TraceLog.mark("h")
            }
            9 -> CameraPreview.a((target as PreviewCallback).owner as CameraPreview)
            10 -> {
                val scheduler = (target as BatchTrigger).scheduler
                // The flag is cleared before dispatching so a trigger raised during dispatch can
                // schedule a new batch.
                scheduler.scheduled = false
                scheduler.dispatch()
            }
            11 -> (target as TimedTouchHandler).fail()
            12 -> (target as TouchDelayHandler).onDelayElapsed()
            13 -> (target as HoldTouchHandler).cancel(false)
            14 -> (target as NativeTouchHandler).reset(false)
            15 -> (target as TapTouchHandler).fail()
            16 -> {
                // Raises this thread's priority before running the wrapped task; the change
                // persists for the thread afterwards.
                Process.setThreadPriority(-16)
                (target as Runnable).run()
            }
            17 -> RNGestureHandlerModule.a(target as RNGestureHandlerModule)
            18 -> {
                val handler = (target as RootTouchHelper).rootHandler
                if (handler != null) {
                    // Only a handler in state 2 is cancelled and ended; a null or other-state
                    // handler is ignored.
                    if (handler.state == 2) {
                        handler.cancel(false)
                        handler.end()
                    }
                }
            }
            19 -> {
                val containerFlag = ScreenContainer.h
                (target as ScreenContainer).g()
            }
            20 -> {
                val stackFlag = ScreenStack.s
                val holder = target as ScreenHolder?
                if (holder != null) {
                    (holder as ScreenFragmentHolder).screenView().bringToFront()
                }
            }
            21 -> {
                val task = target as CountdownTask
                synchronized(task.lock) {
                    // A cancelled countdown is never decremented further.
                    if (!task.cancelled) {
                        task.remaining -= 1L
                        val remaining = task.remaining
                        if (remaining <= 0L) {
                            // Going below zero means more ticks than expected; this is recorded as
                            // a failure instead of completing twice.
                            if (remaining < 0L) {
                                val illegalStateException = IllegalStateException()
                                synchronized(task.lock) { task.failure = illegalStateException }
                            } else {
                                task.complete()
                            }
                        }
                    }
                }
            }
            22 -> {
                val tracker = target as SettleTracker

                // Cleared first so settleTo can post another settle step while the drag helper
                // still has work.
                tracker.posted = false
                val sideSheetBehavior = tracker.behavior as SideSheetBehavior<*>
                val dragHelper = sideSheetBehavior.i
                if (dragHelper != null && dragHelper.keepSettling()) {
                    tracker.settleTo(tracker.targetState)
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.x(tracker.targetState)
                }
            }
            23 -> {
                val deletionTask = this.target as MessageDeletionTask
                deletionTask.listener.onMessageDeletionPeriodicallyTaskFinished()
            }
            24 -> {
                val areaFlag = SafeAreaView.f
                (target as UIManagerModule).getUIImplementation().e(-1)
            }
            25 ->  com.dormeren.smartms.lib.core.api.messaging.a_2.a(
                2,
                "Message not found",
                (target as MessageOperation).listener
            )
            26 -> com.dormeren.smartms.lib.core.api.messaging.a_2.a(
                8,
                "No unread messages or voip session found",
                (target as UnreadOperation).listener
            )
            27 -> {
                (target as SnapshotRequest).fail(
                    Exception("Failed to snapshot: OpenGLRenderer not ready.")
                )
            }
            28 -> (target as PipelineHandle).close()
            else -> {
                // Any kind above 28 is treated as a pipeline stage being marked finished and
                // advanced.
                val stage = target as PipelineStage
                stage.finished = true
                stage.advance()
            }
        }
    }

}
