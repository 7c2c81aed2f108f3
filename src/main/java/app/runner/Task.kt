package app.runner

import timeline.FixedDurationTimestamp
import app.core.adapter.MediaTimestamp
import scheduling.LogNameMapper
import surface.OutputEvent
import app.util4.SurfaceProvider
import core.ActiveRequest
import core.ListenerRegistryOwner
import settings.SettingOptionsFragment
import video.CameraController
import video.CameraUseCase
import video.EventRelay
import video.RecorderSession
import video.SurfaceOwner
import video.RecordEvent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.Build
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.camera.video.internal.audio.AudioSourceAccessException
import com.giphy.sdk.ui.views.dialogview.GiphyDialogView
import com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView
import java.io.InterruptedIOException
import java.util.ArrayDeque
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import app.util.DateUtils2
import app.util.image.ImageLoaderThread
import callbacks.CompletionCallback
import tasks.CallableTask
import app.consumer.SurfaceReleaseTask
import function.ValueConsumer
import text.TextReceiver
import text.TextReceiverHolder
import encoder.RecordingState
import encoder.SourceConfig
import encoder.SurfaceUpdateListener
import playback.MediaLoader
import logging.Logger
import recorder.RecorderCallbacks
import states.StateIndex
import audio.AudioInput
import futures.ResultCompleter

/**
 * Runs one action chosen by kind. Target and payload are cast differently for each kind, so a pair
 * that does not match its kind throws ClassCastException when the task runs, not when it is built.
 */
class Task(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    // Builds a kind-3 task that hands the output to the consumer held in the reference.
    constructor(output: OutputSurface, consumerRef: AtomicReference<*>) : this(3, consumerRef, output)

    override fun run() {
        when (kind) {
            0 -> {
                // Attaches the output surface to the renderer.
                val registry = target as FrameProcessor
                val listener = payload as OutputSurface
                val listenerFrameNumber = registry.glExecutor
                // The close flag is read inside the same lock that installs the executor and
                // release listener. requestClose is called only after the lock is released.
                val closeRequested = synchronized(listener.lock) {
                    listener.executor = listenerFrameNumber
                    listener.releaseListener = SurfaceReleaseTask(2, registry, listener)
                    listener.closeRequested
                }
                if (closeRequested) {
                    listener.requestClose()
                }
                val boxFrameNumber = listener.surface
                var activeRequest = registry.renderer
                // Both renderer checks run before registeredSurfaces is read or written.
                activeRequest.checkInitialized(true)
                activeRequest.checkThread()
                val boxRegisteredRequest = activeRequest.registeredSurfaces
                // A surface gets an empty output entry only the first time it is seen. A surface
                // that is already registered keeps its existing entry.
                if (!boxRegisteredRequest.containsKey(boxFrameNumber)) {
                    boxRegisteredRequest[boxFrameNumber] = GlRenderer.EMPTY_OUTPUT
                }
                registry.outputs[listener] = boxFrameNumber
            }
            1 -> {
                val registry = target as FrameProcessor
                val listener = payload as PendingRequest
                registry.pendingRequests.add(listener)
            }
            2 -> {
                val registry = target as FrameProcessor
                // This count is raised once for each input surface handed out. The kind-0
                // RecordingEventConsumer lowers it again when the provider gives the surface back.
                registry.inputSurfaceCount = registry.inputSurfaceCount + 1
                var activeRequest = registry.renderer
                activeRequest.checkInitialized(true)
                activeRequest.checkThread()
                val bufferCapacity = activeRequest.textureName
                // The texture is tied to the renderer's texture name and sized to the resolution
                // the provider asked for.
                val sharedSurfaceTexture = SurfaceTexture(bufferCapacity)
                val registeredRequest = payload as SurfaceProvider
                sharedSurfaceTexture.setDefaultBufferSize(registeredRequest.resolution.width, registeredRequest.resolution.height)
                val sharedSurface = Surface(sharedSurfaceTexture)
                // This consumer releases the texture and the surface, then lowers the count, once
                // the provider is done with the surface.
                val boxRefCounted = RecordingEventConsumer(registry, sharedSurfaceTexture, 0, sharedSurface)
                registeredRequest.provideSurface(sharedSurface, registry.glExecutor, boxRefCounted)
                // The frame listener is installed after provideSurface, and its callbacks run on
                // glHandler.
                sharedSurfaceTexture.setOnFrameAvailableListener(registry, registry.glHandler)
            }
            3 -> {
                val listener = payload as OutputSurface
                val registeredRequestConsumer = (target as AtomicReference<*>).get()
                (registeredRequestConsumer as ValueConsumer).accept(OutputEvent(listener))
            }
            4 -> {
                // Runs the callable, then posts its result or its failure to the callback executor.
                val listener = payload as CompletionCallback?
                val fixture = target as CallableTask
                val callbackExecutor = fixture.callbackExecutor
                try {
                    val value = fixture.callable.call()
                    // A callable that returns after its thread was interrupted counts as
                    // interrupted. Its result is dropped and no callback is posted.
                    if (Thread.currentThread().isInterrupted) {
                        throw InterruptedException()
                    }
                    callbackExecutor.execute(Task(5, listener, value))
                } catch (e: ExecutionException) {
                    callbackExecutor.execute(Task(6, listener, e))
                } catch (e: InterruptedIOException) {
                    // Interrupted: no callback is posted.
                } catch (e: InterruptedException) {
                    // Interrupted: no callback is posted.
                } catch (e: Throwable) {
                    callbackExecutor.execute(Task(7, listener, e))
                }
            }
            5 -> {
                // With a null callback the result is dropped.
                val listener = target as CompletionCallback?
                listener?.onComplete(payload, null)
            }
            6 -> {
                val exception = payload as ExecutionException
                val listener = target as CompletionCallback?
                listener?.onComplete(null, exception)
            }
            7 -> {
                val issue = payload as Throwable
                val listener = target as CompletionCallback?
                listener?.onComplete(null, issue)
            }
            8 -> {
                val listener = target as TextReceiver
                val newAspectRatio = payload as String
                // Kind 8 passes true as the second argument and kind 9 passes false. Otherwise the
                // two kinds deliver text the same way.
                listener.onText(newAspectRatio, true)
            }
            9 -> {
                val listener = target as TextReceiverHolder
                val newAspectRatio = payload as String
                listener.receiver.onText(newAspectRatio, false)
            }
            10 -> {
                val listener = target as SettingOptionsFragment
                val bitmap = payload as String
                listener.messageView.setText(bitmap)
                // 0 is View.VISIBLE.
                listener.messageView.visibility = 0
            }
            11 -> {
                val imageView = (target as ImageLoaderThread).imageView
                val bitmap = payload as Bitmap
                imageView.setImageBitmap(bitmap)
            }
            12 -> {
                val outputLoader = target as CameraController
                val state = payload as RecordingState
                // The state is not handled on this thread. It is forwarded to the controller's
                // executor.
                outputLoader.executor.execute(DispatchTask(state, 10))
            }
            13 -> {
                val encoderExecutor = target as EventRelay
                val cameraUseCase = payload as RecordEvent
                encoderExecutor.eventConsumer.accept(cameraUseCase)
            }
            14 -> {
                val listener = target as RecorderSession
                val current = listener.activeRequest
                val recorder = payload as ActiveRequest
                // This is an identity check. A refresh posted for a request that has since been
                // replaced does nothing.
                if (recorder === current) {
                    listener.refresh()
                }
            }
            15 -> {
                val listener = target as CameraUseCase
                val recorder = payload as ListenerRegistryOwner
                // The listener is removed from both the shared set and the owner's own set.
                recorder.shared.listeners.remove(listener)
                recorder.ownListeners.remove(listener)
            }
            16 -> {
                val processor = target as SurfaceOwner
                val desiredTextureInfo = payload as Surface
                (processor.surfaceListener as SurfaceUpdateListener).onSurfaceUpdate(desiredTextureInfo)
            }
            17 -> {
                val contextOrResources = target as Window
                val context = payload as Context
                // WindowInsetsController exists from API 30 on. Older releases fall back to the
                // deprecated systemUiVisibility flags, and on those the status bar colour is left
                // unchanged.
                if (Build.VERSION.SDK_INT >= 30) {
                    val windowInsetsController = contextOrResources.insetsController
                    windowInsetsController?.hide(WindowInsets.Type.statusBars())
                    contextOrResources.statusBarColor = context.getColor(2131099697)
                } else {
                    contextOrResources.decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_FULLSCREEN)
                }
            }
            18 -> {
                val times = target as MediaLoader
                val img = times.streamInfo
                val instantTime = payload as MediaTimestamp
                // When streamInfo is present, the stored timestamp becomes a fixed-duration one
                // built on the same sentinel that isLive compares against below. durationUs is
                // still taken from the incoming timestamp.
                times.timestamp = if (img == null) instantTime else FixedDurationTimestamp(-9223372036854775807L)
                times.durationUs = instantTime.durationUs()
                times.isLive =
                    !times.isLengthKnown && instantTime.durationUs() == -9223372036854775807L
                times.dataType = if (times.isLive) 7 else 1
                times.listener.onInfoChanged(
                    times.durationUs,
                    instantTime.isSeekable(),
                    times.isLive,
                )
                // finishPrepare runs only on the first update. Later updates only notify the
                // listener.
                if (!times.prepared) {
                    times.finishPrepare()
                }
            }
            19 -> {
                val listener = target as RecorderCallbacks
                val throwable = payload as Throwable
                Logger.debug("Recorder")
                // Only AudioSourceAccessException reaches the error consumer. Any other throwable
                // just logs the tag.
                if (throwable is AudioSourceAccessException) {
                    (listener.errorConsumer as ValueConsumer).accept(throwable)
                }
            }
            20 -> {
                val outerConfig = payload as SourceConfig?
                val listener = target as AudioInput
                // States 0 and 1 accept a new config, and the very same instance is not applied
                // twice. State 2 fails with an assertion. Any other state ignores the call.
                val state = StateIndex.indexOf(listener.state)
                if (state == 0 || state == 1) {
                    if (listener.config !== outerConfig) {
                        listener.applyConfig(outerConfig)
                    }
                } else if (state == 2) {
                    throw AssertionError("AudioSource is released")
                }
            }
            21 -> {
                val completer = payload as ResultCompleter
                val listener = target as AudioInput
                try {
                    val currentState = StateIndex.indexOf(listener.state)
                    // Release happens only from state 0 or 1. In any other state the completer
                    // still completes with null, so a second release succeeds without doing
                    // anything. If a release step throws, state 3 is never set and the completer
                    // fails.
                    if (currentState == 0 || currentState == 1) {
                        listener.applyConfig(null)
                        listener.audioStream.release()
                        listener.bufferSource.release()
                        listener.cleanUp()
                        Logger.debug("AudioSource")
                        listener.state = 3
                    }
                    completer.complete(null)
                } catch (e: Throwable) {
                    completer.fail(e)
                }
            }
            22 -> {
                val listener = target as AudioInput
                val outputPath = listener.amplitude
                val file = payload as RecorderCallbacks
                (file.controller as CameraController).audioLevel = outputPath
            }
            23 -> {
                val clearButton = target as ImageView
                val giphyDialogView = payload as GiphyDialogView
                @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
                val text = giphyDialogView.searchBar?.searchInput?.text
                // A null or empty query hides the clear button.
                clearButton.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            24 -> {
                val listener = target as com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
                val mainFrame = payload as LinearLayout
                val binding = listener.binding
                // This makes a square 20 px smaller than the frame's height. For example, a height
                // of 120 gives 100 x 100.
                val layoutParams = LinearLayout.LayoutParams(
                    mainFrame.height - 20,
                    mainFrame.height - 20,
                )
                binding.innerView.layoutParams = layoutParams
            }
            25 -> {
                val time = target as AudioPlayerView
                val textTime = payload as String
                time.playTime.setText(textTime)
            }
            26 -> {
                val listener = target as com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView
                val mediaPlayer = payload as Ref.IntRef
                // The shown time is totalDuration minus the value's a. For example, 30000 - 12000
                // = 18000.
                val playedTime = DateUtils2.formatElapsedTime((listener.duration - mediaPlayer.element).toLong())
                listener.binding?.durationText?.setText(playedTime)
            }
            27 -> {
                val timestamp = target as LogNameMapper
                val runnable = payload as Runnable
                // The runnable is queued before scheduleNext runs. A refused offer throws before
                // anything is scheduled.
                if (!(timestamp.queue as ArrayDeque<Runnable>).offer(runnable)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }
                timestamp.scheduleNext()
            }
            else -> {
                // Every kind not listed above treats the payload as an Intent.
                val intent = payload as Intent
                intent.extras?.getBundle("gcm.n.analytics_data")?.let { if (com.google.firebase.messaging.MessagingAnalytics.shouldUploadScionMetrics(it)) com.google.firebase.messaging.MessagingAnalytics.logNotificationOpen(it) }
            }
        }
    }
}
