/*
 * Runs one of many small jobs chosen by kind, reading target and payload as whatever types that
 * kind expects; any kind not listed falls to the final notification-analytics branch. Kinds 4 to 7
 * form a chain: kind 4 runs a CallableTask's callable and posts a new Task of kind 5, 6 or 7 to
 * that task's callback executor, which then reports the result or error to the CompletionCallback.
 * The other kinds forward values to listeners, update views or window flags, or queue work.
 */
package app.runner

import scheduling.LogNameMapper
import surface.OutputEvent
import core.ActiveRequest
import core.ListenerRegistryOwner
import app.settings.SettingOptionsFragment
import video.CameraController
import video.CameraUseCase
import video.EventRelay
import video.RecorderSession
import video.SurfaceOwner
import video.RecordEvent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.widget.LinearLayout
import androidx.camera.video.internal.audio.AudioSourceAccessException
import com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
import com.dormeren.smartms.ui.view.attachment.AudioPlayerView
import com.dormeren.smartms.ui.view.attachment.VoicemailPlayerView
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.ArrayDeque
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import app.util.DateUtils2
import app.util.image.ImageLoaderThread
import callbacks.CompletionCallback
import tasks.CallableTask
import function.ValueConsumer
import text.TextReceiver
import text.TextReceiverHolder
import encoder.RecordingState
import encoder.SurfaceUpdateListener
import logging.Logger
import recorder.RecorderCallbacks

class Task(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    // Builds a kind-3 task that hands the output to the consumer held in the reference.
    constructor(output: OutputSurface, consumerRef: AtomicReference<*>) : this(3, consumerRef, output)

    override fun run() {
        when (kind) {
            3 -> {
                val listener = payload as OutputSurface
                // The consumer is read from the reference when the task runs, not when it is
                // built, so whichever consumer is set at that moment receives the event.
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
                    // A callable that returns while the thread is flagged as interrupted is
                    // treated as interrupted, so no result callback is posted.
                    if (Thread.currentThread().isInterrupted) {
                        throw InterruptedException()
                    }
                    callbackExecutor.execute(Task(5, listener, value))
                } catch (e: ExecutionException) {
                    // ExecutionException gets its own kind 6 while every other failure uses kind
                    // 7; both end in onComplete with a null value.
                    callbackExecutor.execute(Task(6, listener, e))
                } catch (e: InterruptedIOException) {
                    // A timeout is reported as a failure. Interrupted: no callback is posted.
                    if (e is SocketTimeoutException) {
                        callbackExecutor.execute(Task(7, listener, e))
                    }
                } catch (e: InterruptedException) {
                    // Interrupted: no callback is posted.
                } catch (e: Throwable) {
                    callbackExecutor.execute(Task(7, listener, e))
                }
            }
            5 -> {
                // A null callback makes kinds 5 to 7 do nothing.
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
                // Kinds 8 and 9 differ only in the flag passed to onText and in that kind 9
                // reaches the receiver through a holder.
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
                listener.mActiveGeolocationTrackingRuleTextView.setText(bitmap)
                // Visibility 0 is View.VISIBLE, so the view shows once its text is set.
                listener.mActiveGeolocationTrackingRuleTextView.visibility = 0
            }
            11 -> {
                val imageView = (target as ImageLoaderThread).imageView
                val bitmap = payload as Bitmap
                imageView.setImageBitmap(bitmap)
            }
            12 -> {
                val outputLoader = target as CameraController
                val state = payload as RecordingState
                // The state is not acted on here; it is wrapped and posted to the controller's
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
                // Reference comparison: a refresh happens only if the payload is still the
                // session's current request, so a task made for an older request does nothing.
                if (recorder === current) {
                    listener.refresh()
                }
            }
            15 -> {
                val listener = target as CameraUseCase
                val recorder = payload as ListenerRegistryOwner
                // The listener is removed from both the shared list and the owner's own list, so
                // it drops out of each.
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
                // API 30 and later hide the status bar through the insets controller and set its
                // colour from a resource; older versions fall back to the deprecated system UI
                // visibility flags for sticky immersive fullscreen.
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
            19 -> {
                val listener = target as RecorderCallbacks
                val throwable = payload as Throwable
                Logger.debug("Recorder")
                // Only AudioSourceAccessException instances reach the error consumer; every other
                // throwable passes with only the debug call.
                if (throwable is AudioSourceAccessException) {
                    (listener.errorConsumer as ValueConsumer).accept(throwable)
                }
            }
            24 -> {
                val listener = target as com.dormeren.smartms.call.features.externalcall.view.VoIPLiveCallOutView
                val mainFrame = payload as LinearLayout
                val binding = listener.binding
                // The inner view becomes a square 20 pixels smaller than the frame's height; a
                // 120-pixel frame gives a 100 by 100 view.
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
                // This shows the time remaining: with duration 90 and a played count of 30 in the
                // reference, 60 is formatted.
                val playedTime = DateUtils2.formatElapsedTime((listener.duration - mediaPlayer.element).toLong())
                listener.binding?.durationText?.setText(playedTime)
            }
            27 -> {
                val timestamp = target as LogNameMapper
                val runnable = payload as Runnable
                if (!(timestamp.queue as ArrayDeque<Runnable>).offer(runnable)) {
                    throw IllegalStateException("cannot enqueue any more runnables")
                }
                // The runnable is queued before scheduleNext is called, so scheduleNext can
                // already see it.
                timestamp.scheduleNext()
            }
            else -> {
                // This branch handles every kind not listed above and casts payload to an Intent;
                // target is not used.
                val intent = payload as Intent
                // Nothing is logged when the Intent has no extras, lacks the analytics bundle, or
                // Firebase Messaging analytics says its metrics should not be uploaded.
                intent.extras?.getBundle("gcm.n.analytics_data")?.let { if (com.google.firebase.messaging.MessagingAnalytics.shouldUploadScionMetrics(it)) com.google.firebase.messaging.MessagingAnalytics.logNotificationOpen(it) }
            }
        }
    }
}
