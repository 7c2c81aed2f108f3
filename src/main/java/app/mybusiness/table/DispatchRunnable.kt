/*
 * Handles several unrelated deferred tasks behind one Runnable, choosing the branch by `mode` and
 * reading its arguments from the untyped fields `int`, `obj1`, `obj2` and `obj3`. Mode 0 scrolls a
 * table and expands a group, and modes 1 to 3 forward their arguments to other objects. Mode 4
 * processes one encoder output buffer: it fixes its timestamp, accounts for paused ranges,
 * enforces key frames, then either hands the buffer to the callback or releases it, and finally
 * checks for end of stream. Every other mode retries an event upload. Each branch casts the fields
 * to the types that branch expects, so a constructor call must pair the mode with matching
 * objects.
 */
package app.mybusiness.table

import android.media.MediaCodec
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.SystemClock
import androidx.recyclerview.widget.RecyclerView
import checks.Preconditions
import clock.UptimeClock
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.devsupport.DevSupportManagerBase
import com.google.android.datatransport.runtime.synchronization.SynchronizationException
import com.oney.WebRTCModule.WebRTCModule
import com.dormeren.smartms.mybusiness.form.widget.table.TableWidgetView
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetGroupView
import encoder.BufferedEncoderInput
import encoder.CallbackRunnable
import encoder.EncodedData
import encoder.EncoderOutputCallback
import encoder.MediaEncoder
import enums.IntEnums
import guard.GuardedTask
import logging.DebugLog
import quirks.AudioEncoderQuirk
import quirks.QuirkRegistry
import quirks.VideoEncoderQuirk
import retry.RescheduleTask
import store.EventDatabase
import app.dispatch5.TaskRunnable
import text.StringHelper
import time.DurationFormat
import transport.EventContext
import upload.EventUploader
import java.util.Objects
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

class DispatchRunnable : Runnable {

    /**
     * Chooses the branch in `run`; the two typed constructors fix it at 4 and 5, and any value
     * outside 0 to 4 runs the upload branch.
     */
    val mode: Int
    /**
     * Holds a scroll distance in mode 0, a code in modes 1 to 3, an output buffer index in mode 4,
     * and an attempt number in the upload branch.
     */
    val int: Int
    /**
     * `obj1` to `obj3` are cast in `run` to whatever the chosen mode needs; a mismatched object
     * throws ClassCastException only when the task runs.
     */
    val obj1: Any?
    val obj2: Any?
    val obj3: Any?

    constructor(int: Int, mode: Int, obj1: Any?, obj2: Any?, obj3: Any?) {
        this.mode = mode
        this.obj1 = obj1
        this.int = int
        this.obj2 = obj2
        this.obj3 = obj3
    }

    /**
     * Builds a mode 4 task for one output buffer; `index` is released back to the codec unless the
     * frame is handed on, and -9999 means no buffer is released.
     */
    constructor(outputCallback: EncoderOutputCallback, bufferInfo: MediaCodec.BufferInfo, codec: MediaCodec, index: Int) {
        this.mode = 4
        this.obj1 = outputCallback
        this.obj2 = bufferInfo
        this.obj3 = codec
        this.int = index
    }

    /**
     * Builds an upload task; `onComplete` runs after every outcome of the attempt, including
     * failure.
     */
    constructor(uploader: EventUploader, eventContext: EventContext, attemptNumber: Int, onComplete: Runnable) {
        this.mode = 5
        this.obj1 = uploader
        this.obj2 = eventContext
        this.int = attemptNumber
        this.obj3 = onComplete
    }

    /**
     * Runs only the branch that `mode` selects; a cast failure inside a branch surfaces as an
     * exception from this method.
     */
    override fun run() {
        when (mode) {
            0 -> {
                val recyclerView = obj1 as RecyclerView
                val group = obj2 as TableWidgetGroupView
                val tableWidget = obj3 as TableWidgetView
                // Scrolls vertically by `int` pixels before the expand check, so a positive value
                // moves the content down first.
                recyclerView.scrollBy(0, int)
                // Calls `onGroupViewClicked` only for a collapsed group, so an expanded group is
                // never toggled shut.
                if (!group.isExpanded) {
                    tableWidget.onGroupViewClicked(group)
                }
            }
            1 -> {
                // Passes `int` and the two optional arguments unchanged; nothing else happens in
                // this mode.
                DevSupportManagerBase.a(obj1 as DevSupportManagerBase, int, obj2 as String?, obj3 as ReadableArray?)
            }
            2 -> {
                WebRTCModule.B(obj1 as WebRTCModule, int, obj2 as String?, obj3 as ReadableArray?)
            }
            // Reports an error to the encoder using `int` as the code, `obj2` as the message and
            // `obj3` as the cause.
            3 -> {
                (obj1 as MediaEncoder).notifyError(int, obj2 as String?, obj3 as Throwable?)
            }
            4 -> {
                val audioCodecWrapper = obj1 as EncoderOutputCallback
                val bufferInfo = obj2 as MediaCodec.BufferInfo
                val audioCodec = obj3 as MediaCodec
                val outputBufferIndex = int
                // Once the wrapper is stopped, the buffer is left untouched and the end-of-stream
                // check is skipped too.
                if (audioCodecWrapper.stopped) {
                    DebugLog.log(audioCodecWrapper.encoder.tag)
                    return
                }
                // Ordinals 0, 7 and 8 ignore the buffer, 1 to 6 process it, and any other ordinal
                // throws IllegalStateException.
                when (IntEnums.ordinal(audioCodecWrapper.encoder.state)) {
                    0, 7, 8 -> {
                        return
                    }
                    1, 2, 3, 4, 5, 6 -> {
                        // Reads the callback and its executor together under the encoder lock, so
                        // the pair used below comes from one moment.
                        val decodeRenderPair = synchronized(audioCodecWrapper.encoder.lock) {
                            Pair(audioCodecWrapper.encoder.callback, audioCodecWrapper.encoder.callbackExecutor)
                        }
                        val callback = decodeRenderPair.first
                        val callbackExecutor = decodeRenderPair.second

                        // Sends the start notification (CallbackRunnable with 0) once per wrapper;
                        // a rejected execution is only logged and is not retried because the flag
                        // is already set.
                        if (!audioCodecWrapper.startNotified) {
                            audioCodecWrapper.startNotified = true
                            try {
                                Objects.requireNonNull(callback)
                                callbackExecutor.execute(CallbackRunnable(callback, 0))
                            } catch (e: RejectedExecutionException) {
                                DebugLog.log(audioCodecWrapper.encoder.tag)
                            }
                        }
                        // A frame handed to the callback skips the release below
                        run skipRelease@{
                            // Returning from `checkFrame` drops the frame but still falls through
                            // to the buffer release below.
                            run checkFrame@{
                                if (audioCodecWrapper.reachedEnd) {
                                    DebugLog.log(audioCodecWrapper.encoder.tag)
                                } else if (bufferInfo.size <= 0) {
                                    DebugLog.log(audioCodecWrapper.encoder.tag)
                                } else if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                                    DebugLog.log(audioCodecWrapper.encoder.tag)
                                } else {
                                    val converter = audioCodecWrapper.timebaseConverter
                                    // Without a converter, the codec timestamp is used as it is.
                                    if (converter != null) {
                                        var timeUs = bufferInfo.presentationTimeUs
                                        val timebase = converter.timebase
                                        // A timebase of 0 is settled once from the first frame: if
                                        // the timestamp is nearer the elapsed-realtime clock it
                                        // becomes 2, otherwise 1, so for example a timestamp 5 µs
                                        // from elapsed time and 900 µs from uptime picks 2.
                                        if (timebase == 0) {
                                            val approxCurrentTimeUs = UptimeClock.nowMicros()
                                            val approxElapsedTimeUs = TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos())
                                            val frameRealtimeDeltaUs = Math.abs(timeUs - approxCurrentTimeUs)
                                            val frameElapsedDeltaUs = Math.abs(timeUs - approxElapsedTimeUs)
                                            converter.timebase = if (frameElapsedDeltaUs < frameRealtimeDeltaUs) 2 else 1
                                            DebugLog.log("VideoTimebaseConverter")
                                        }
                                        // Ordinal 0 keeps the timestamp, ordinal 1 subtracts a
                                        // clock offset, and any other ordinal throws
                                        // AssertionError.
                                        when (IntEnums.ordinal(converter.timebase)) {
                                            0 -> {}
                                            1 -> {
                                                // An offset of -1 means it has not been measured
                                                // yet; it is measured once and then reused for later
                                                // frames.
                                                if (converter.offsetUs == -1L) {
                                                    var offsetNs = 0L
                                                    var minRoundTripTimeUsSeen: Long = Long.MAX_VALUE

                                                    // Takes three readings of the form uptime, elapsed,
                                                    // uptime, all in microseconds, and keeps the reading
                                                    // with the shortest gap; the first reading is always
                                                    // kept.
                                                    for (i in 0 until 3) {
                                                        val startTimeNs = UptimeClock.nowMicros()
                                                        val elapsedRealtimeNs = TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos())
                                                        val endTimeNs = UptimeClock.nowMicros()
                                                        val rttNs = endTimeNs - startTimeNs
                                                        if (i == 0 || rttNs < minRoundTripTimeUsSeen) {
                                                            // The offset is elapsed time minus the midpoint of
                                                            // the two uptime readings, e.g. start 1000, end 1010
                                                            // and elapsed 5005 give 5005 - 1005 = 4000.
                                                            offsetNs = elapsedRealtimeNs - (startTimeNs + endTimeNs shr 1)
                                                            minRoundTripTimeUsSeen = rttNs
                                                        }
                                                    }

                                                    // A negative offset is clamped to 0, so the
                                                    // timestamp is never pushed forward.
                                                    converter.offsetUs = Math.max(0L, offsetNs)
                                                    DebugLog.log("VideoTimebaseConverter")
                                                }
                                                timeUs -= converter.offsetUs
                                            }
                                            else -> throw AssertionError("Unknown timebase: " + StringHelper.timebaseName(converter.timebase))
                                        }
                                        // Writes the converted time back into `bufferInfo`, so
                                        // every later step and the sent frame see the converted
                                        // value.
                                        bufferInfo.presentationTimeUs = timeUs
                                    }

                                    // A timestamp that is not strictly later than the previous one
                                    // is dropped, which keeps the accepted timestamps strictly
                                    // increasing.
                                    if (bufferInfo.presentationTimeUs <= audioCodecWrapper.lastPresentationTimeUs) {
                                        DebugLog.log(audioCodecWrapper.encoder.tag)
                                    } else {
                                        audioCodecWrapper.lastPresentationTimeUs = bufferInfo.presentationTimeUs
                                        // Only frames inside the start/stop range go through the
                                        // pause logic; the else branch handles frames outside it.
                                        if (audioCodecWrapper.encoder.startStopTimeRange.contains(bufferInfo.presentationTimeUs)) {
                                            val audioCodecRef = audioCodecWrapper.encoder
                                            val presentationTimeUs = bufferInfo.presentationTimeUs
                                            // Drop paused ranges that end before this frame
                                            while (true) {
                                                val pausedRanges = audioCodecRef.pausedRanges
                                                if (pausedRanges.isEmpty()) break
                                                val range = pausedRanges.first
                                                if (presentationTimeUs <= range.upper) break
                                                pausedRanges.removeFirst()
                                                val previousAddedDurationUs = audioCodecRef.totalPausedDurationUs
                                                // Each paused range that ends before this frame adds
                                                // its length to the total, e.g. a range from 100 to
                                                // 300 adds 200; the range is removed so it is
                                                // counted only once.
                                                audioCodecRef.totalPausedDurationUs = range.upper - range.lower + previousAddedDurationUs
                                                DurationFormat.readable(audioCodecRef.totalPausedDurationUs)
                                                DebugLog.log(audioCodecRef.tag)
                                            }

                                            val encoderRef = audioCodecWrapper.encoder
                                            val presentationTimeUs1 = bufferInfo.presentationTimeUs
                                            var result = false
                                            // Checks whether the frame falls inside one of the
                                            // remaining paused ranges.
                                            for (range1 in encoderRef.pausedRanges) {
                                                if (range1.contains(presentationTimeUs1)) {
                                                    result = true
                                                    break
                                                }
                                                // Stops early once a range starts after the frame,
                                                // which relies on the ranges being in ascending
                                                // order.
                                                if (presentationTimeUs1 < range1.lower) break
                                            }

                                            val paused = audioCodecWrapper.paused
                                            // Entering a pause: the flag is set once, then the
                                            // callback is told on its executor and any pending
                                            // stop is completed.
                                            if (!paused && result) {
                                                DebugLog.log(audioCodecWrapper.encoder.tag)
                                                audioCodecWrapper.paused = true
                                                val pausePair = synchronized(audioCodecWrapper.encoder.lock) {
                                                    Pair(audioCodecWrapper.encoder.callback, audioCodecWrapper.encoder.callbackExecutor)
                                                }
                                                val pauseCallback = pausePair.first
                                                val pauseExecutor = pausePair.second

                                                // A null callback throws here, before the pause
                                                // notification is posted.
                                                Objects.requireNonNull(pauseCallback)
                                                pauseExecutor.execute { pauseCallback.onEncodePaused() }

                                                val encoderState = audioCodecWrapper.encoder
                                                // Input is throttled only in state 3, and only when
                                                // no quirk is registered for this encoder's kind,
                                                // audio or video.
                                                if (encoderState.state == 3
                                                    && (encoderState.isVideo || QuirkRegistry.instance.find(AudioEncoderQuirk::class.java) == null)
                                                    && (!audioCodecWrapper.encoder.isVideo || QuirkRegistry.instance.find(VideoEncoderQuirk::class.java) == null)
                                                ) {
                                                    val f = audioCodecWrapper.encoder.input
                                                    if (f is BufferedEncoderInput) {
                                                        f.setActive(false)
                                                    }
                                                    val bundle = Bundle()
                                                    // Asks the codec to drop incoming input frames while
                                                    // paused, after the buffered input is deactivated.
                                                    bundle.putInt("drop-input-frames", 1)
                                                    audioCodecWrapper.encoder.codec.setParameters(bundle)
                                                }

                                                // Records this frame as the last data time, which is
                                                // the point the pending stop below finishes at.
                                                audioCodecWrapper.encoder.lastDataStopTimestamp = bufferInfo.presentationTimeUs

                                                // A stop that was waiting for data ends here: its
                                                // timeout is cancelled, the stop finishes and the
                                                // pending flag is cleared.
                                                if (audioCodecWrapper.encoder.stopPending) {
                                                    audioCodecWrapper.encoder.stopTimeoutFuture?.cancel(true)
                                                    audioCodecWrapper.encoder.finishStop()
                                                    audioCodecWrapper.encoder.stopPending = false
                                                }
                                            } else if (paused && !result) {
                                                DebugLog.log(audioCodecWrapper.encoder.tag)
                                                audioCodecWrapper.paused = false
                                                // Resuming a video stream on a frame that is not a
                                                // key frame requires the next sent frame to be a key
                                                // frame.
                                                if (audioCodecWrapper.encoder.isVideo && bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME == 0) {
                                                    audioCodecWrapper.keyFrameRequired = true
                                                }
                                            }

                                            // Frames that arrive while paused are not sent, but
                                            // their buffer is still released.
                                            if (audioCodecWrapper.paused) {
                                                DebugLog.log(audioCodecWrapper.encoder.tag)
                                            } else {
                                                val offsetUs = audioCodecWrapper.encoder.totalPausedDurationUs
                                                // Shifts the timestamp back by all completed pauses,
                                                // e.g. 1,000,000 µs with 200,000 µs paused gives
                                                // 800,000 µs.
                                                val ptsToDisplayUs = if (offsetUs > 0) {
                                                    bufferInfo.presentationTimeUs - offsetUs
                                                } else {
                                                    bufferInfo.presentationTimeUs
                                                }

                                                // Only a shifted time later than the last sent one
                                                // is passed on, so the output timestamps stay
                                                // strictly increasing.
                                                if (ptsToDisplayUs > audioCodecWrapper.lastSentPresentationTimeUs) {
                                                    // The first video frame sent must be a key frame.
                                                    if (!audioCodecWrapper.firstFrameSent && !audioCodecWrapper.keyFrameRequired && audioCodecWrapper.encoder.isVideo) {
                                                        audioCodecWrapper.keyFrameRequired = true
                                                    }

                                                    if (audioCodecWrapper.keyFrameRequired) {
                                                        // A non-key frame while a key frame is required is
                                                        // dropped and a key frame is requested from the
                                                        // encoder.
                                                        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME == 0) {
                                                            DebugLog.log(audioCodecWrapper.encoder.tag)
                                                            audioCodecWrapper.encoder.requestKeyFrame()
                                                            return@checkFrame
                                                        } else {
                                                            audioCodecWrapper.keyFrameRequired = false
                                                        }
                                                    }

                                                    // Marks the first frame as sent and logs it, once
                                                    // per wrapper.
                                                    if (!audioCodecWrapper.firstFrameSent) {
                                                        audioCodecWrapper.firstFrameSent = true
                                                        val tag = audioCodecWrapper.encoder.tag
                                                        SystemClock.uptimeMillis()
                                                        SystemClock.elapsedRealtime()
                                                        DebugLog.log(tag)
                                                    }

                                                    val firstFrameSentTimeUs = audioCodecWrapper.encoder.totalPausedDurationUs
                                                    val timeToDisplayUs = if (firstFrameSentTimeUs > 0) {
                                                        bufferInfo.presentationTimeUs - firstFrameSentTimeUs
                                                    } else {
                                                        bufferInfo.presentationTimeUs
                                                    }

                                                    // Reuses `bufferInfo` when no pause offset applies;
                                                    // otherwise it copies it with the shifted time and
                                                    // checks that this time still exceeds the last sent
                                                    // one.
                                                    val outInfo = if (bufferInfo.presentationTimeUs == timeToDisplayUs) {
                                                        bufferInfo
                                                    } else {
                                                        Preconditions.checkArgument(null, timeToDisplayUs > audioCodecWrapper.lastSentPresentationTimeUs)
                                                        val info = MediaCodec.BufferInfo()
                                                        info.set(bufferInfo.offset, bufferInfo.size, timeToDisplayUs, bufferInfo.flags)
                                                        info
                                                    }

                                                    // Updated before sending, so a later frame is
                                                    // compared against this one even if sending throws.
                                                    audioCodecWrapper.lastSentPresentationTimeUs = outInfo.presentationTimeUs

                                                    try {
                                                        // On success the buffer belongs to the EncodedData,
                                                        // so the jump skips the release and goes straight to
                                                        // the end-of-stream check.
                                                        audioCodecWrapper.sendEncodedData(EncodedData(audioCodec, outputBufferIndex, outInfo), callback, callbackExecutor)
                                                        return@skipRelease
                                                    } catch (e: MediaCodec.CodecException) {
                                                        // A codec error while sending reports error code 1
                                                        // and ends the task, skipping the release and the
                                                        // end-of-stream check.
                                                        audioCodecWrapper.encoder.handleError(1, e.message, e)
                                                        return
                                                    }
                                                } else {
                                                    DebugLog.log(audioCodecWrapper.encoder.tag)
                                                    // A key frame dropped for an old timestamp makes the
                                                    // next sent frame a key frame as well.
                                                    if (audioCodecWrapper.encoder.isVideo && bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0) {
                                                        audioCodecWrapper.keyFrameRequired = true
                                                    }
                                                }
                                            }

                                        } else {
                                            DebugLog.log(audioCodecWrapper.encoder.tag)
                                            val audiCodec = audioCodecWrapper.encoder
                                            // Outside the range, a pending stop finishes once a
                                            // frame reaches the range's upper bound, and that
                                            // frame's time becomes the last data time.
                                            if (audiCodec.stopPending && bufferInfo.presentationTimeUs >= audiCodec.startStopTimeRange.upper) {
                                                audiCodec.stopTimeoutFuture?.cancel(true)

                                                audiCodec.lastDataStopTimestamp = bufferInfo.presentationTimeUs
                                                audiCodec.finishStop()
                                                audiCodec.stopPending = false
                                            }
                                        }
                                    }
                                }
                            }

                            // -9999 marks a buffer that has no codec output slot to release
                            if (outputBufferIndex != -9999) {
                                try {
                                    // Returns the slot to the codec without rendering; an error
                                    // reports code 1 and skips the end-of-stream check.
                                    audioCodecWrapper.encoder.codec.releaseOutputBuffer(outputBufferIndex, false)
                                } catch (e: MediaCodec.CodecException) {
                                    audioCodecWrapper.encoder.handleError(1, e.message, e)
                                    return
                                }
                            }
                        }

                        if (!audioCodecWrapper.reachedEnd) {
                            // Without the end-of-stream flag, the stream ends only when a stop
                            // time is set and this frame is past the range's upper bound.
                            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) {
                                val audiCodec = audioCodecWrapper.encoder
                                if (!audiCodec.hasStopTime || bufferInfo.presentationTimeUs <= audiCodec.startStopTimeRange.upper) {
                                    return
                                }
                            }
                            // The flag makes the end-of-stream task run only once; later buffers
                            // are then dropped at the first check.
                            audioCodecWrapper.reachedEnd = true
                            audioCodecWrapper.encoder.runTask(TaskRunnable(audioCodecWrapper, callbackExecutor, 24, callback))
                        }
                    }
                    else -> throw IllegalStateException("Unknown state: " + audioCodecWrapper.encoder.state)
                }
            }
            else -> {
                // Every mode not handled above arrives here, and the fields are read as an upload
                // request.
                val eventContext = obj2 as EventContext
                val attemptNumber = int
                val onComplete = obj3 as Runnable
                val uploader = obj1 as EventUploader
                val guard = uploader.guard
                try {
                    val store = uploader.eventStore
                    // A null event store throws NullPointerException; that is not caught below,
                    // but `onComplete` still runs.
                    Objects.requireNonNull(store)
                    (guard as EventDatabase).runGuarded(GuardedTask(store, 8))
                    // Checks network state through the system connectivity service after the
                    // guarded store task has run.
                    val activeNetworkInfo = (uploader.context.getSystemService("connectivity") as ConnectivityManager)
                        .activeNetworkInfo
                    // When connected, the events are uploaded right away; otherwise a
                    // RescheduleTask is run under the same guard with the same attempt number.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                        uploader.uploadEvents(eventContext, attemptNumber)
                        return
                    }
                    (guard as EventDatabase).runGuarded(RescheduleTask(attemptNumber, uploader, eventContext))
                } catch (e: SynchronizationException) {
                    // When the guarded work fails to synchronize, the upload is scheduled again
                    // with the attempt number raised by one.
                    uploader.scheduler.schedule(eventContext, attemptNumber + 1, false)
                } finally {
                    // Runs on every exit path, including the early return after an upload.
                    onComplete.run()
                }
            }
        }
    }
}
