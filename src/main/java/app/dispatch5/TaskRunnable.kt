package app.dispatch5

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.media.AudioManager
import android.net.Uri
import android.os.MemoryFile
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.camera.video.internal.encoder.EncodeException
import androidx.fragment.app.G0
import androidx.fragment.app.L0_2
import androidx.fragment.app.o_2
import androidx.lifecycle.U_2
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import app.audio.AudioRecorder
import app.audio.AudioRecordingSource
import app.callback.AudioCallback
import app.camera.CallbackRunnable
import app.camera.StateListener
import app.camera.StateObserver
import app.camera.SurfaceSessionBuilder
import app.camera.SurfaceUpdate
import app.check.Checks
import app.completion.CompletionSource
import app.di.PreferenceStore
import app.dispatch3.Cancelable
import app.dispatch7.ResultTask
import app.display.LoadCallback
import app.display.SurfaceProvisionRequest
import app.emoji.FontMetadataLoader
import app.emoji.LoaderCallback
import app.emoji.MetadataLoader
import app.encoder.EncoderCallback
import app.encoder.EncoderCallbackTask
import app.encoder.EncoderSession
import app.encoder.ListenerRegistry
import app.encoder.MediaEncoder
import app.encoder.SurfaceInput
import app.entry.RequestEntry
import app.enums.Enums
import app.executor.SerialExecutor
import app.future.CompletionListener
import app.gallery.Gallery
import app.helper.HelperActivityBase
import app.helper.ItemViewHolder
import app.json.JsonSerializer
import app.media.FileUtils
import app.media.ReceiverUtils
import app.media.WakeLockManager
import app.media.StringUtil
import app.messaging3.MessagingManager
import app.prefs.PreferenceProvider
import app.preview.SurfacePreviewView
import app.provider.ContentProviderHelper
import app.provider.MemoryFileCache
import app.receiver.BluetoothManager2
import app.receiver.MultiEventReceiver
import app.requests.RequestCallback
import app.requests.RequestDispatcher
import app.requests.RequestPayload
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.stream.StreamCallback
import app.tasks.AbstractVoipCall
import app.thread.Threads
import utils.EmergencyCallUtils
import app.work.WorkListener
import app.workdb.WorkProcessor
import app.workdb.WorkRunner
import app.workid.WorkIds
import app.worklog.WorkLogger
import core.SdkEnvironment
import v4.FontConfigFactory
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback
import com.dormeren.smartms.lib.core.api.messaging.IConversationObservable
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.provider.CloseableReferenceFactory
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.mbms.MbmsGroupCallCallback
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.mbms.Manager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.oney.WebRTCModule.WebRTCModule
import com.oney.WebRTCModule.u_2
import com.oney.WebRTCModule.w_2
import com.oney.WebRTCModule.x_2
import com.reactnativepagerview.NestedScrollableHost
import com.reactnativepagerview.PagerViewViewManager
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.VideoTrack
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Objects
import java.util.Timer
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.internal.Ref

/**
 * Runs one of several small tasks, selected by [kind], on the captured values.
 */
class TaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
    @JvmField val third: Any?
) : Runnable {

    /**
     * Secondary constructor for the encoder error case: fixes kind at 22 and places the message
     * and cause where case 22 reads them. index is not used.
     */
    constructor(callback: EncoderCallback, index: Int, message: String?, cause: Throwable?) :
        this(callback, message, 22, cause)

    /**
     * Each branch casts first, second and third to the types that its kind expects. A wrong
     * pairing of kind and arguments fails with ClassCastException when the task runs, not when it
     * is built.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val task = first as AttachmentUploader
                val context = second as Context
                val callback = third as STWLoggerHelper.Callback<Any?>?
                val preferences = PreferenceProvider.getPreferenceStore(context)
                val json = JsonSerializer().toJson(preferences.all)
                val filename = SdkEnvironment.sdkState.context.packageName + "_core_preferences.json"
                val binDirectory = AppStorage.getStorageDirectory() + File.separator + filename
                FileUtils.createFileIfNotExist(binDirectory)
                // uris stays null unless either the preferences file or the callback adds
                // something. The handler can receive a null list.
                var uris: MutableList<Uri>? = null
                try {
                    val secureFileStorage = SecureFileStorage()
                    // A failure while writing or encrypting is swallowed. The export then carries
                    // only the callback's URIs, if it has any.
                    secureFileStorage.write(json, binDirectory, false)
                    val secureFile = SecureFile.createSecureFile(binDirectory)
                    if (secureFile != null && secureFile.exists()) {
                        val contentUri = Uri.Builder()
                            .scheme("content")
                            .authority(ContentProviderHelper.authority)
                            .appendPath("prefs")
                            .appendPath(filename)
                            .build()
                        uris = ArrayList()
                        uris.add(contentUri)
                    }
                } catch (e: IOException) {
                    // ignore
                } catch (e: GeneralSecurityException) {
                    // ignore
                }
                if (callback != null) {
                    val extraUris = callback.doInBackground() as List<Uri>?
                    if (extraUris != null) {
                        if (uris == null) {
                            uris = ArrayList()
                        }
                        uris.addAll(extraUris)
                    }
                }
                val handler = task.handler
                if (handler != null) {
                    // Message 3 carries both the callback and the collected URIs back to the
                    // handler's thread. Nothing is sent if the task has no handler.
                    handler.obtainMessage(3, Pair.create(callback, uris)).sendToTarget()
                }
            }
            1 -> {
                val executor = first as Executor
                val call = second as AbstractVoipCall
                val listener = third as CompletionListener
                executor.execute(CallbackRunnable(call, listener))
            }
            2 -> {
                val liveData: U_2 = (first as ResultTask).liveData as MutableLiveData
                val listener = second as StateObserver?
                if (listener != null) {
                    liveData.j(listener)
                }
                val result = third as StateObserver
                liveData.f(result)
            }
            3 -> {
                val bluetoothManager = first as BluetoothManager2
                Logger.i(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH", "handler startBluetoothSco after 500  millis")
                // An earlier SCO receiver is unregistered first, so repeated runs never leave two
                // receivers registered.
                val bluetoothReceiver = bluetoothManager.scoReceiver
                if (bluetoothReceiver != null) {
                    SdkEnvironment.sdkState.context.unregisterReceiver(bluetoothReceiver)
                    bluetoothManager.scoReceiver = null
                }
                val context = second as Context
                val audioManager = third as AudioManager
                val bluetoothReceiver2 = WakeLockManager(bluetoothManager, context, false)
                Logger.i(Pair.create("BluetoothScoStateReceiver", "registerBluetoothScoStateReceiver"), "BLUETOOTH", "do Register receiver")
                // The static listener is set before the receiver is registered, so the first SCO
                // state broadcast already finds its listener.
                MultiEventReceiver.listener = bluetoothReceiver2
                val InteractionIntentFilter = IntentFilter()
                InteractionIntentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                val bluetoothReceiver3 = MultiEventReceiver(0)
                ReceiverUtils.registerReceiver(SdkEnvironment.sdkState.context, bluetoothReceiver3, InteractionIntentFilter, false)
                bluetoothManager.scoReceiver = bluetoothReceiver3
                // SCO is started only after the receiver is registered, so no state update can
                // arrive before anyone is listening.
                audioManager.startBluetoothSco()
            }
            4 -> {
                val condition = third as Condition
                val lock = first as ReentrantLock
                val flag = second as Ref.BooleanRef
                lock.lock()
                try {
                    // The flag makes the signal happen once. A second run leaves a waiter that has
                    // already been released alone, and a waiter that checks the flag under the
                    // lock does not wait after the signal has been given.
                    if (!flag.element) {
                        flag.element = true
                        condition.signal()
                    }
                } finally {
                    lock.unlock()
                }
            }
            5 -> {
                val helperActivityBase = first as HelperActivityBase
                if (helperActivityBase.isActive) {
                    val runnable = second as Runnable
                    runnable.run()
                    return
                }
                val runnable = third as Runnable
                runnable.run()
            }
            6 -> {
                val gallery = first as Gallery
                val viewHolder = second as ItemViewHolder
                val actionItem = third as Map.Entry<*, *>
                gallery.bindEntry(viewHolder, actionItem)
            }
            7 -> {
                // Cancelling must happen on the main thread, so it cannot overlap with callbacks
                // reading these lists there.
                Checks.requireState("Surface update cancellation should only occur on main thread.", Threads.isMainThread())
                val atomicBoolean = first as AtomicBoolean
                // The flag is set before the update is removed, so a callback that is already
                // queued can see that it was cancelled.
                atomicBoolean.set(true)
                val listener = second as SurfaceSessionBuilder
                val update = third as SurfaceUpdate
                listener.session.callbacks.remove(update)
                listener.listeners.remove(update)
            }
            8 -> {
                val verifierRegistered = first as RequestEntry
                val code = verifierRegistered.code
                val payload = verifierRegistered.payload as RequestPayload
                val pending = second as RequestDispatcher
                val callback = third as RequestCallback
                pending.dispatch(code, payload, callback)
            }
            9 -> {
                val manager = second as PagerViewViewManager
                val outerNestedScrollView = third as NestedScrollableHost
                PagerViewViewManager.a(first as ViewPager2, manager, outerNestedScrollView)
            }
            10 -> {
                val audioSourceAccessor = first as AudioRecordingSource
                // The callback can only be set while the source is in its first state. Running or
                // later states are rejected, and any other state is ignored quietly.
                when (Enums.ordinal(audioSourceAccessor.state)) {
                    0 -> {
                        audioSourceAccessor.callbackExecutor = second as Executor
                        audioSourceAccessor.audioCallback = third as AudioCallback
                        return
                    }
                    1, 2 -> {
                        throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                    }
                    else -> return
                }
            }
            11 -> {
                val audioStream = (first as AudioRecorder).stream
                val streamCallback = second as StreamCallback
                val executor = third as SerialExecutor
                audioStream.setCallback(streamCallback, executor)
            }
            12 -> {
                val container = first as ViewGroup
                val view = second as View
                val operation = third as androidx.fragment.app.e_2
                container.endViewTransition(view)
                val animator = operation.c.a
                animator.c(operation)
            }
            13 -> {
                val inFragment = (first as L0_2).c
                val outFragment = (second as L0_2).c
                val transitionInfo = third as o_2
                if (transitionInfo.o) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            14 -> {
                val view = second as View
                val clipRect = third as Rect
                G0.j(view, clipRect)
            }
            15 -> {
                val firebaseMessaging = first as com.google.firebase.messaging.g_2
                val intent = second as Intent
                val task = third as CompletionSource
                try {
                    firebaseMessaging.handleIntent(intent)
                } finally {
                    // The completion source is always completed, even when handling the intent
                    // throws.
                    task.complete(null)
                }
            }
            16 -> {
                val observer = first as com.oney.WebRTCModule.n_2
                val receiver = second as RtpReceiver
                val mediaStreams = third as Array<MediaStream>
                var matchingTransceiver: RtpTransceiver? = null
                // The event is sent only for a receiver that belongs to one of the connection's
                // transceivers. If none matches, nothing is emitted.
                for (transceiver in observer.d.transceivers) {
                    if (transceiver.receiver.id() == receiver.id()) {
                        matchingTransceiver = transceiver
                        break
                    }
                }
                if (matchingTransceiver != null) {
                    val track = receiver.track()
                    // Each track is registered once by id. A video track also gets a sink that is
                    // polled on a timer, first after 3000 ms and then every 1500 ms.
                    if (!observer.g.containsKey(track.id())) {
                        if (track.kind() == "video") {
                            val registry = observer.h
                            val videoTrack = track as VideoTrack
                            val id = videoTrack.id()
                            val observers = registry.observers as HashMap<String, x_2>
                            if (!observers.containsKey(id)) {
                                val renderer = x_2(registry, id)
                                observers[id] = renderer
                                videoTrack.addSink(renderer)
                                if (!renderer.b) {
                                    synchronized(renderer) {
                                        val prevTask = renderer.a
                                        // Under the renderer lock, any earlier timer task is
                                        // cancelled before a new one is scheduled, so at most one
                                        // task polls each renderer.
                                        prevTask?.cancel()
                                        val timerTask = w_2(renderer)
                                        renderer.a = timerTask
                                        (registry.timer as Timer).schedule(timerTask, 3000L, 1500L)
                                    }
                                }
                            }
                        }
                        observer.g[track.id()] = track
                    }
                    val event = Arguments.createMap()
                    val streams = Arguments.createArray()
                    for (stream in mediaStreams) {
                        // A stream keeps the same react tag across events. A new random tag is
                        // made only the first time that stream id is seen.
                        var streamReactTag = observer.e[stream.id] as String?
                        if (streamReactTag == null) {
                            streamReactTag = UUID.randomUUID().toString()
                            observer.e[stream.id] = streamReactTag
                        }
                        observer.f[streamReactTag] = stream
                        val jsStream = Arguments.createMap()
                        jsStream.putString("streamId", stream.id)
                        jsStream.putString("streamReactTag", streamReactTag)
                        val tracks = Arguments.createArray()
                        for (videoTrack in stream.videoTracks) {
                            tracks.pushMap(u_2.g(observer.b, videoTrack))
                        }
                        for (audioTrack in stream.audioTracks) {
                            tracks.pushMap(u_2.g(observer.b, audioTrack))
                        }
                        jsStream.putArray("tracks", tracks)
                        streams.pushMap(jsStream)
                    }
                    event.putArray("streams", streams)
                    event.putMap("receiver", u_2.c(observer.b, receiver))
                    event.putInt("transceiverOrder", observer.a())
                    event.putMap("transceiver", u_2.h(observer.b, matchingTransceiver))
                    event.putInt("pcId", observer.b)
                    observer.i.sendEvent("peerConnectionOnTrack", event)
                }
            }
            17 -> {
                val webRTCModule = first as WebRTCModule
                val stream = second as String
                val track = third as String
                WebRTCModule.l(webRTCModule, stream, track)
            }
            18 -> {
                val webRTCModule = first as com.oney.WebRTCModule.N
                val sdp = Arguments.createMap()
                val result = Arguments.createMap()
                val peerConnection = second as PeerConnection
                val promise = third as Promise
                val localDescription = peerConnection.localDescription
                // With no local description yet, sdpInfo is sent as an empty map and the promise
                // still resolves.
                if (localDescription != null) {
                    sdp.putString("type", localDescription.type.canonicalForm())
                    sdp.putString("sdp", localDescription.description)
                }
                result.putMap("sdpInfo", sdp)
                result.putArray("transceiversInfo", webRTCModule.c.getTransceiversInfo(peerConnection))
                promise.resolve(result)
            }
            19 -> {
                val completionCallback = first as CompletionCallback
                val threadItem = second as ThreadItem
                val message = third as MgmMessage
                completionCallback.onCompletion(threadItem, message)
                // Hidden messages get the completion callback but raise no sending progress
                // events.
                if (!message.isHidden) {
                    val conversationDispatcher = MessagingManager
                    val threadId = threadItem.id
                    val messageId = message.id
                    // The global observer is notified only when both ids are non-empty.
                    // Per-conversation observers are looked up whether or not the ids are empty.
                    if (!StringUtil.isAnyEmpty(threadId, messageId)) {
                        val globalObserver = conversationDispatcher.listener
                        globalObserver?.onMessageSendingInProgress(threadId, messageId)
                    }
                    val observers = conversationDispatcher.getObservers(threadId, messageId) as Set<IConversationObservable>?
                    if (observers != null) {
                        for (observable in observers) {
                            observable.onMessageSendingInProgress(threadId, messageId)
                        }
                    }
                }
            }
            20 -> {
                val mbmsCallManager = first as Manager
                val call = second as Call
                val callback = third as MbmsGroupCallCallback
                Manager.dispatchGroupCall(mbmsCallManager, call, callback)
            }
            21 -> {
                val decoder = first as MediaEncoder
                val refusals = second as List<*>
                val doReleased = third as Runnable?
                if (decoder.state != 8) {
                    if (!refusals.isEmpty()) {
                        EmergencyCallUtils.log(decoder.tag)
                    }

                    // Only surface input can be flushed for reuse, and only once. If the codec has
                    // already been retried it is stopped like any other input.
                    var alreadyRetriedCodec = false
                    if (decoder.input is SurfaceInput) {
                        alreadyRetriedCodec = decoder.alreadyRetried
                    }

                    val mediaCodec = decoder.mediaCodec

                    // Surface input is flushed and kept for reuse; any other input stops the codec.
                    if (alreadyRetriedCodec || decoder.input !is SurfaceInput) {
                        mediaCodec.stop()
                    } else {
                        mediaCodec.flush()
                        decoder.flushed = true
                    }
                }

                // The release callback runs after the stop or flush and before the state is
                // changed or the codec released.
                doReleased?.run()
                val state = decoder.state
                // In state 7 the codec is released and the method returns, so reset, setState and
                // restart never run on a released codec.
                if (state == 7) {
                    decoder.release()
                    return
                }
                // After a flush the codec is kept for reuse, so reset runs only when it was not
                // flushed.
                if (!decoder.flushed) {
                    decoder.reset()
                }
                decoder.setState(1)

                // The state is read before setState(1), so the codec can be put back where it was:
                // 5 restarts it, and 6 restarts it and then pauses it. Any other state is left at
                // 1.
                if (state == 5 || state == 6) {
                    decoder.start()
                    if (state == 6) {
                        decoder.pause()
                    }
                }
            }
            22 -> {
                val t = third as Throwable?
                val message = second as String?
                val encodeException = EncodeException(message, t)
                (first as EncoderCallback).onError(encodeException)
            }
            23 -> {
                val activity = first as ListenerRegistry
                val callbackExecutorEntry = second as StateListener
                val executor = third as Executor
                // The listener is stored before the current value is posted, so it also receives
                // later updates. It gets the latest value right away on its own executor.
                activity.listeners[callbackExecutorEntry] = executor
                val notifyTask = com.google.firebase.messaging.n_2(19, callbackExecutorEntry, activity.lastValue)
                executor.execute(notifyTask)
            }
            24 -> {
                val session = first as EncoderSession
                val executor = second as Executor
                val callback = third as EncoderCallback
                val encoder = session.encoder
                // No callback is scheduled once the encoder is in state 8. A rejected executor is
                // logged instead of making the task fail.
                if (encoder.state == 8) {
                    return
                }
                try {
                    executor.execute(EncoderCallbackTask(callback, 1))
                } catch (e: RejectedExecutionException) {
                    EmergencyCallUtils.log(encoder.tag)
                }
            }
            25 -> {
                val factory = first as WorkProcessor
                val future = second as Future<*>
                val request = third as WorkRunner
                // If the future is interrupted or throws, the result still counts as true. The
                // worker is then cleared from the processor and listeners are told it finished.
                val success = try {
                    future.get() as Boolean
                } catch (e: InterruptedException) {
                    true
                } catch (e: ExecutionException) {
                    true
                }
                // Removing the worker and notifying listeners both happen under the processor
                // lock, so no other thread sees the worker gone before the listeners are told.
                synchronized(factory.lock) {
                    val workId = WorkIds.idOf(request.spec)
                    val workSpecId = workId.value
                    // Only remove the entry if it is still this runner, so a newer runner that has
                    // taken the same work id stays registered.
                    if (factory.getWorker(workSpecId) === request) {
                        factory.removeWorker(workSpecId)
                    }
                    WorkLogger.get()
                    for (listener in factory.listeners as ArrayList<WorkListener>) {
                        listener.onFinished(workId, success)
                    }
                }
            }
            26 -> {
                val preferenceStore = first as PreferenceStore
                val strKey = second as String?
                val strValue = third as String?
                synchronized(preferenceStore.lock) {
                    val editor = preferenceStore.preferences.edit()
                    editor.putString(strKey, strValue)
                    editor.apply()
                }
            }
            27 -> {
                val strKey = second as String
                val file = third as MemoryFile
                MemoryFileCache.cacheFile(strKey, file)
            }
            28 -> {
                val args = first as SurfacePreviewView
                val surfaceViewImpl = args.surfaceCallback
                val old = surfaceViewImpl.surfaceRequest
                // A pending surface request is cancelled before it is replaced.
                if (old != null) {
                    Objects.toString(old)
                    EmergencyCallUtils.log("SurfaceViewImpl")
                    surfaceViewImpl.surfaceRequest.cancel()
                }
                val newRequest = second as SurfaceProvisionRequest
                // If a close was asked for while no request was pending, the new request is
                // cancelled and completed, and the close flag is used up.
                if (surfaceViewImpl.closeRequested) {
                    surfaceViewImpl.closeRequested = false
                    newRequest.cancel()
                    newRequest.resultCompleter.complete(null)
                } else {
                    surfaceViewImpl.surfaceRequest = newRequest
                    surfaceViewImpl.cancelable = third as Cancelable?
                    val resolution = newRequest.resolution
                    surfaceViewImpl.targetSize = resolution
                    surfaceViewImpl.surfaceProvided = false
                    // If the surface cannot be attached now, the holder is resized to the
                    // requested resolution, and the surface is provided later.
                    if (!surfaceViewImpl.attachSurface()) {
                        EmergencyCallUtils.log("SurfaceViewImpl")
                        surfaceViewImpl.owner.surfaceView.holder.setFixedSize(resolution.getWidth(), resolution.getHeight())
                    }
                }
            }
            else -> {
                val closeableReferenceFactory = first as CloseableReferenceFactory
                val pipeline = second as LoadCallback
                val executor = third as ThreadPoolExecutor
                try {
                    val provider = FontConfigFactory.create(closeableReferenceFactory.context as Context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataRepoLoader = provider.b as FontMetadataLoader
                    // The loader's executor is set under its lock so a load on another thread sees
                    // it.
                    synchronized(metadataRepoLoader.lock) {
                        metadataRepoLoader.executor = executor
                    }
                    (provider.b as MetadataLoader).load(
                        LoaderCallback(
                            pipeline,
                            executor
                        )
                    )
                } catch (e: Throwable) {
                    pipeline.onFailed(e)
                    executor.shutdown()
                }
            }
        }
    }
}
