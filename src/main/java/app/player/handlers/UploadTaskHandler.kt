/*
 * Runs messages on a chosen Looper for several unrelated owners, and the type field decides how
 * handleMessage reads each message and what target holds. Each typed constructor fixes the type
 * and target and binds the handler to the owner's worker thread. The general constructor lets the
 * caller pick any type, including those without their own constructor. Depending on type, messages
 * are forwarded to upload services, queue codec input buffers, or reach a message handler through
 * a soft reference. Other types poll playback progress, drain pending broadcasts or apply DRM
 * responses.
 */
package app.player.handlers

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Pair
import app.attachment.upload.AttachmentUploadService
import app.attachment.upload.AttachmentUploadService2
import app.attachment.upload.ExtraAttachmentUploadService
import app.attachment.upload.MyBusinessUploadService
import app.media.MessageHandler
import app.timer.TimerMessageHandler
import broadcast.BroadcastDispatcher
import broadcast.BroadcastReceiverEntry
import collect.ArrayListWrapper
import com.brentvatne.exoplayer.ReactExoplayerView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper
import com.dormeren.smartms.lib.core.data.provider.ProcessFilterDataProvider
import com.dormeren.smartms.lib.logger.Logger
import drm.DrmSession
import drm.DrmSession2
import drm.DrmSessionListener
import logging.LogHelper
import mybusiness.MyBusinessExternalManager
import playercore.PlaybackWindow
import playerutil.Util2
import java.lang.ref.SoftReference
import java.util.Arrays

class UploadTaskHandler : Handler {

    // Selects which kind of target receives the messages
    val type: Int
    /**
     * The concrete type of target depends on type. It is an owner object, a SoftReference for type
     * 6, or a DrmSession for unlisted types. handleMessage casts without checking, so the two must
     * match.
     */
    val target: Any?

    constructor(target: Any?, looper: Looper?, type: Int) : super(looper) {
        // The caller must pass a target whose class matches the branch that handleMessage picks
        // for this type.
        this.type = type
        this.target = target
    }

    /**
     * The worker thread must already exist, or the !! throws a NullPointerException.
     */
    constructor(service: MyBusinessExternalManager) : super(service.workerThread!!.looper) {
        type = 1
        this.target = service
    }


    constructor(service: MyBusinessUploadService) : super(service.handlerThread.looper) {
        type = 2
        this.target = service
    }

    constructor(service: AttachmentUploadService) : super(service.mUploadHandlerThread.looper) {
        type = 3
        this.target = service
    }


    constructor(service: ExtraAttachmentUploadService) : super(service.handlerThread.looper) {
        type = 5
        this.target = service
    }

    /**
     * Holds the handler through a soft reference only, so that it can still be garbage collected.

     * @param handler The handler
     */
    constructor(handler: TimerMessageHandler) : super() {
        // super() binds the handler to the calling thread's Looper, so this constructor must run
        // on a thread that has one.
        type = 6
        target = SoftReference(handler)
    }

    /**
     * handlerThread is nullable here, and the !! throws if it has not been created yet.
     */
    constructor(service: AttachmentUploadService2) : super(service.handlerThread!!.looper) {
        type = 4
        this.target = service
    }

    /**
     * Holds the handler through a soft reference only and dispatches its messages on the given [Looper].

     * @param handler The handler
     * @param looper  The looper
     */
    constructor(handler: MessageHandler, looper: Looper?) : super(looper) {
        // This constructor shares type 6 with the TimerMessageHandler constructor, so both are
        // read back as SoftReference<MessageHandler>.
        type = 6
        target = SoftReference(handler)
    }


    override fun handleMessage(msg: Message) {

        when (type) {
            0 -> {
                val enqueuer = target as InputBufferEnqueuer
                // params stays null for code 2 and for unknown codes, so nothing goes back to the
                // pool for them.
                var params: InputBufferParams? = null
                when (msg.what) {
                    0 -> {
                        params = msg.obj as InputBufferParams
                        val index = params.index
                        val offset = params.offset
                        val size = params.size
                        val presentationTimeUs = params.presentationTimeUs
                        val flags = params.flags
                        try {
                            enqueuer.codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags)
                        } catch (e: RuntimeException) {
                            // Only the first failure is kept
                            val pendingException = enqueuer.pendingException
                            // The loop ends once compareAndSet stores e or another exception is
                            // already present. This leaves the earliest stored failure for the
                            // enqueuer to pick up.
                            while (!pendingException.compareAndSet(null, e) && pendingException.get() == null) {
                            }
                        }
                    }
                    1 -> {
                        params = msg.obj as InputBufferParams
                        val index = params.index
                        val offset = params.offset
                        val cryptoInfo = params.cryptoInfo
                        val presentationTimeUs = params.presentationTimeUs
                        val flags = params.flags
                        try {
                            // The shared secureLock serializes secure queueing across every
                            // enqueuer.
                            synchronized(InputBufferEnqueuer.secureLock) {
                                enqueuer.codec.queueSecureInputBuffer(index, offset, cryptoInfo, presentationTimeUs, flags)
                            }
                        } catch (e: RuntimeException) {
                            val pendingException = enqueuer.pendingException
                            while (!pendingException.compareAndSet(null, e) && pendingException.get() == null) {
                            }
                        }
                    }
                    // Code 2 opens the condition only after all earlier messages on this looper
                    // have run, so a thread waiting on it knows those buffers were handled.
                    2 -> enqueuer.condition.open()
                    else -> {
                        val pendingException = enqueuer.pendingException
                        // Unknown codes are stored as an IllegalStateException whose message is
                        // the code.
                        val e = IllegalStateException(msg.what.toString())
                        while (!pendingException.compareAndSet(null, e) && pendingException.get() == null) {
                        }
                    }
                }
                // Handled parameters go back to the shared pool
                if (params != null) {
                    // Params objects are reused from the pool after this point, so a sender must
                    // not touch one once it has posted it.
                    val pool = InputBufferEnqueuer.paramsPool
                    synchronized(pool) {
                        pool.add(params)
                    }
                }
            }

            1 -> {
                // Codes 1002 to 1004 map to downloadFile, dispatchRequest and the static
                // releaseToken. Any other code is only logged.
                Logger.d(Pair.create("MBExternalManager", "handleMessage"), "MY_BUSINESS", ConfigurationLabelHelper.getLabel("Start processing handle message for event ",msg.what))
                val service = target as MyBusinessExternalManager

                // Exceptions are logged and swallowed, so one failing message does not end the
                // worker thread's loop.
                try {
                    when (msg.what) {
                        1002 -> service.downloadFile(msg.obj)
                        1003 -> service.dispatchRequest(msg.obj as String)
                        1004 -> MyBusinessExternalManager.releaseToken(msg.obj)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("MBExternalManager", "handleMessage"), e, "MY_BUSINESS", "Uncaught exception processing handle message")
                }

            }

            // This branch follows the 1001 to 1003 scheme that types 3, 4 and 5 also use, each
            // with its own service methods and log tags.
            2 -> {
                Logger.d(Pair.create("MyBusinessUploadService", "handleMessage"), "MY_BUSINESS|PROCCESS_UPLOAD", ConfigurationLabelHelper.getLabel("Start processing handle process for event ",msg.what))
                val service = target as MyBusinessUploadService
                try {
                    when (msg.what) {
                        1001 -> service.handleGetAttachmentId(msg.obj)
                        1002 -> service.tryGetAttachmentId()
                        1003 -> service.handleAttachmentUploadedByte(msg.obj)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("MyBusinessUploadService", "handleMessage"), e, "MY_BUSINESS|PROCCESS_UPLOAD", "Uncaught exception processing handle message")
                }
            }

            3 -> {
                Logger.d(Pair.create("AttachmentUploadService", "handleMessage"), "ATTACHMENT|ATTACHMENT_UPLOAD", ConfigurationLabelHelper.getLabel("Start processing handle process for event ",msg.what))
                val service = target as AttachmentUploadService
                try {
                    when (msg.what) {
                        1001 -> service.handleGetAttachmentId(msg.obj)
                        1002 -> service.tryGetAttachmentId()
                        1003 -> service.handleAttachmentUploadedByte(msg.obj)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("AttachmentUploadService", "handleMessage"), e, "ATTACHMENT|ATTACHMENT_UPLOAD", "Uncaught exception processing handle message")
                }
            }

            4 -> {
                // The debug text here comes from LogHelper.withPrefix rather than
                // ConfigurationLabelHelper. Code 1003 calls handleAttachmentUploadedBytes.
                Logger.d(Pair.create("AttachmentUploadServiceKt", "handleMessage"), "ATTACHMENT|ATTACHMENT_UPLOAD", LogHelper.withPrefix(msg.what,"Start processing handle process for event "))
                val service = target as AttachmentUploadService2
                try {
                    when (msg.what) {
                        1001 -> service.handleGetAttachmentId(msg.obj)
                        1002 -> service.tryGetAttachmentId()
                        1003 -> service.handleAttachmentUploadedBytes(msg.obj)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("AttachmentUploadServiceKt", "handleMessage"), e, "ATTACHMENT|ATTACHMENT_UPLOAD", "Uncaught exception processing handle message")
                }
            }

            5 -> {
                Logger.d(Pair.create("ExtraAttachmentUploadService", "handleMessage"), "ATTACHMENT|ATTACHMENT_UPLOAD", ConfigurationLabelHelper.getLabel("Start processing handle process for event ",msg.what))
                val service = target as ExtraAttachmentUploadService
                try {
                    when (msg.what) {
                        1001 -> service.handleGetAttachmentId(msg.obj)
                        // Code 1002 calls processNextAttachmentId for this service instead of
                        // tryGetAttachmentId.
                        1002 -> service.processNextAttachmentId()
                        1003 -> service.handleUploadedBytes(msg.obj)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("ExtraAttachmentUploadService", "handleMessage"), e, "ATTACHMENT|ATTACHMENT_UPLOAD", "Uncaught exception processing handle message")
                }
            }


            6 -> {
                // A null reference is only logged. A cleared reference drops the message silently,
                // so messages for a collected handler are lost.
                val softRef = target as SoftReference<MessageHandler>?
                if (softRef == null)
                    Logger.w(Pair.create("StaticHandlerFactory", "handleMessage"), "APPLICATION", "softRef and hardRef are null!")
                else {
                    val handler = softRef.get()
                    if (handler == null) {
                        return
                    } else {
                        handler.handleMessage(msg)
                        return
                    }
                }
            }
            7 -> {
                // Only code 1 is handled, and any other code is ignored.
                if (msg.what == 1) {
                    val player = target as ReactExoplayerView
                    // Returning here also skips the reschedule at the end, so polling stops until
                    // a new code 1 message is sent.
                    if (player.j == null) {
                        return
                    }
                    if (player.d != null && player.j.isActive() && player.C1) {
                        player.d.b()
                    }
                    val position = player.j.currentPosition
                    val bufferedPosition = player.j.getBufferedPosition()
                    val duration = player.j.duration
                    // -9223372036854775807 marks an unknown position or duration
                    val bufferedPercent: Long = if (bufferedPosition == -9223372036854775807L || duration == -9223372036854775807L) 0L else if (duration == 0L) 100L else Util2.clamp((bufferedPosition * 100L / duration).toInt(), 0, 100).toLong()
                    // The buffered time is rebuilt from the whole-number percent, so it is rounded
                    // down. For example, 25 percent of 120000 gives 30000.
                    val bufferedDuration = player.j.duration * bufferedPercent / 100
                    val totalDuration = player.j.duration
                    // Progress is only reported when one of the values changed
                    if (player.I1 != position || player.J1 != bufferedDuration || player.K1 != totalDuration) {
                        // Storing the last reported values lets the next tick skip sending a
                        // report when nothing changed.
                        player.I1 = position
                        player.J1 = bufferedDuration
                        player.K1 = totalDuration
                        val currentTime = position.toDouble()
                        val playableDuration = bufferedDuration.toDouble()
                        val seekableDuration = player.j.duration.toDouble()
                        val window = PlaybackWindow()
                        // window keeps its default start time when the timeline is empty.
                        if (!player.j.getCurrentTimeline().isEmpty()) {
                            player.j.getCurrentTimeline().getWindow(player.j.getCurrentWindowIndex(), window)
                        }
                        // currentPlaybackTime stays in milliseconds, offset by the window start.
                        // The other three values are divided by 1000 into seconds.
                        val currentPlaybackTime = (window.startTimeMs + position).toDouble()
                        val eventEmitter = player.a
                        val map: WritableMap = Arguments.createMap()
                        map.putDouble("currentTime", currentTime / 1000.0)
                        map.putDouble("playableDuration", playableDuration / 1000.0)
                        map.putDouble("seekableDuration", seekableDuration / 1000.0)
                        map.putDouble("currentPlaybackTime", currentPlaybackTime)
                        eventEmitter.sendEvent("onVideoProgress", map)
                    }
                    // The handler reschedules itself after player.v1 milliseconds, rounded, so
                    // progress keeps polling while player.j is set.
                    sendMessageDelayed(obtainMessage(1), java.lang.Math.round(player.v1).toLong())
                }
            }
            8 -> if (msg.what == 1) {
                val dispatcher = target as BroadcastDispatcher
                // Draining repeats until the pending list is empty, so broadcasts queued while
                // receivers run are delivered within the same message.
                while (true) {
                    val numPendingBroadcasts: Int
                    var pendingBroadcasts = arrayOfNulls<ProcessFilterDataProvider>(0)
                    // The list is copied and cleared under dispatcher.lock, and receivers are
                    // called after the lock is released.
                    synchronized(dispatcher.lock) {
                        numPendingBroadcasts = dispatcher.pendingBroadcasts.size
                        if (numPendingBroadcasts <= 0) {
                            return
                        }
                        pendingBroadcasts = arrayOfNulls<ProcessFilterDataProvider>(numPendingBroadcasts)
                        dispatcher.pendingBroadcasts.toArray(pendingBroadcasts)
                        dispatcher.pendingBroadcasts.clear()

                    }
                    for (i in 0 until numPendingBroadcasts) {
                        val broadcastItem = pendingBroadcasts[i]
                        val receivers = broadcastItem!!.receivers as ArrayList<*>
                        val receiverCount = receivers.size
                        for (j in 0 until receiverCount) {
                            val receiver = receivers[j] as BroadcastReceiverEntry
                            // An entry is skipped if it is marked unregistered by the time
                            // delivery reaches it, even if the broadcast was queued earlier.
                            if (!receiver.unregistered) {
                                receiver.receiver.onReceive(dispatcher.context, broadcastItem.intent as Intent)
                            }
                        }
                    }
                }
            } else {
                // Other codes fall back to the default Handler behaviour.
                super.handleMessage(msg)
            }

            9 -> {
                handleSessionResponse(msg)
            }
            else -> {
                // A null obj ends handling. Otherwise, each session visited is marked done until
                // one whose schemeInitData equals the bytes is found.
                val responseBytes = msg.obj as ByteArray? ?: return
                for (session in (target as DrmSession).sessions) {
                    session.markRequestDone()
                    if (Arrays.equals(session.schemeInitData, responseBytes)) {
                        // onProvisionComplete(false) is called only for code 2 with mode 0 and
                        // state 4. The loop returns at the first matching session either way.
                        if (msg.what == 2 && session.mode == 0 && session.state == 4) {
                            session.onProvisionComplete(false)
                        }
                        return
                    }
                }
            }
        }
    }

    /**
     * Applies a response to a key or provisioning request.

     * @param message A response message.
     */
    private fun handleSessionResponse(message: Message) {
        // obj must be a Pair of the original request and either response bytes or an Exception.
        val pair = message.obj as Pair<*, *>
        val request = pair.first
        val responseOrError = pair.second
        when (message.what) {
            // Provisioning response
            0 -> {
                val session = target as DrmSession2

                // Responses are dropped if they are not for the current keyRequest, or if the
                // session is neither in state 2 nor open.
                if (request === session.keyRequest && (session.state == 2 || session.isOpen)) {
                    // Clearing keyRequest first means a repeated response for the same request
                    // fails the check above.
                    session.keyRequest = null
                    if (responseOrError is Exception) {
                        // The flag is false for an error carried in the pair and true below when
                        // applying the bytes throws.
                        session.requestQueue.onError(responseOrError as Exception?, false)
                        return
                    }

                    try {
                        session.mediaDrm.i(responseOrError as ByteArray)
                    } catch (e: Exception) {
                        session.requestQueue.onError(e, true)
                        return
                    }

                    // pendingSessions is copied and cleared before the callbacks run, so sessions
                    // added during them stay queued.
                    session.requestQueue.currentRequest = null
                    val pendingSessions = session.requestQueue.pendingSessions as HashSet<*>
                    val pendingSessionsCopy = ArrayListWrapper.copyOf(pendingSessions)
                    pendingSessions.clear()
                    for (pendingSession in pendingSessionsCopy) {
                        // Only sessions that still report isKeyRequestPending are completed, with
                        // true.
                        if ((pendingSession as DrmSession2).isKeyRequestPending()) {
                            pendingSession.onProvisionComplete(true)
                        }
                    }
                }
            }
            // Key response
            1 -> {
                val session = target as DrmSession2

                // The response must match the current provisionRequest, and the session must be
                // open.
                if (request === session.provisionRequest && session.isOpen) {
                    session.provisionRequest = null
                    if (responseOrError is Exception) {
                        session.onError((responseOrError as Exception?)!!, false)
                        return
                    }
                    try {
                        // In mode 3 the response is applied against offlineLicenseKeySetId and
                        // onKeysRestored is sent. The state is left unchanged.
                        if (session.mode == 3) {
                            session.mediaDrm.h(session.offlineLicenseKeySetId, responseOrError as ByteArray?)
                            val listenerSet = session.listeners
                            // Listeners are read under the set's lock and notified after it is
                            // released.
                            val listeners = synchronized(listenerSet.lock) { listenerSet.elements }
                            for (listener in listeners) {
                                (listener as DrmSessionListener).onKeysRestored()
                            }
                            return
                        }
                        // A returned keySetId is stored only for mode 2, or for mode 0 when an
                        // offline id already exists, and only if it is non-empty.
                        var keySetId = session.mediaDrm.h(session.schemeInitData, responseOrError as ByteArray?)
                        if ((session.mode == 2 || session.mode == 0 && session.offlineLicenseKeySetId != null) && keySetId != null && keySetId.isNotEmpty()) {
                            session.offlineLicenseKeySetId = keySetId
                        }
                        // State 4 is set before onKeysLoaded, so listeners already see it.
                        session.state = 4
                        val listenerSet = session.listeners
                        val listeners = synchronized(listenerSet.lock) { listenerSet.elements }
                        for (listener in listeners) {
                            (listener as DrmSessionListener).onKeysLoaded()
                        }
                    } catch (e: Exception) {
                        // Failures in any step, including listener callbacks, reach onError with
                        // true.
                        session.onError(e, true)
                    }

                }
            }
        }
    }

}
