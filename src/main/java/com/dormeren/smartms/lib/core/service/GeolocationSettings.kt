package com.dormeren.smartms.lib.core.service

import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ContactItem
import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.camera.video.internal.audio.AudioStream.AudioStreamException
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.zxing.NotFoundException
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.data.provider.RequestConfigurator
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.file.IOFileStrategy
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import net.gotev.uploadservice.NameValue
import alignment.AlignmentMark
import alignment.AlignmentMarkFinder
import audio.AudioReader
import audio.AudioSource
import androidx.viewbinding.ViewBinding as RootViewProvider
import buffer.BufferProvider
import buffer.InputBuffer
import capture.CaptureResult
import checks.Preconditions
import concurrent.ResultCompleter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import functions.BoundFunction
import futures.FutureCallback
import geometry.MathHelper
import graphics.InsetValues
import grid.BitGrid
import http.HttpRequest
import app.download.HttpResult
import json.JsonParser
import logging.DebugLog
import messaging.MessengerRpc
import messaging.ResponseContinuation
import messaging.RpcExecutor
import nullability.NullabilityStates
import runnables.DispatchRunnable
import scan.PointCallback
import scan.ScanPoint
import storage.StorageManager
import app.runner.Task
import tasks.TaskContinuation
import text.TextHelper

/**
 * The meaning of primary and secondary depends on type, and each method casts them on that basis.
 * A method called on an instance built with a different type fails with a ClassCastException.
 */
class GeolocationSettings : TaskContinuation, NullabilityStates, FutureCallback, RootViewProvider {

    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    val type: Int

    /**
     * This only works when primary was set to a ConstraintLayout through the three-argument
     * constructor.
     */
    override fun getRoot(): View = primary as ConstraintLayout

    constructor(type: Int) {
        this.type = type
    }

    constructor(type: Int, primary: Any?, secondary: Any?) {
        this.type = type
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Type 7 keeps the file strategy in primary and a new coroutine scope on the IO dispatcher in
     * secondary.
     */
    constructor(ioFileStrategy: IOFileStrategy) : this(7) {
        primary = ioFileStrategy
        this.secondary = CoroutineScope(Dispatchers.IO)
    }

    constructor(primary: BitGrid) : this(2) {
        this.primary = primary
    }

    constructor(primary: Map<*, *>) : this(3) {
        this.primary = primary
        // Type 3 keeps the map in primary and, in secondary, a memoized function bound back to
        // this instance.
        this.secondary = StorageManager("Java nullability annotation states").createMemoizedFunction(BoundFunction(this, 7))
    }

    /**
     * The arguments are stored swapped: primary holds the buffer provider and secondary holds the
     * audio source. onSuccess and onFailure read them in that order.
     */
    constructor(primary: AudioSource, secondary: BufferProvider) : this(6) {
        this.primary = secondary
        this.secondary = primary
    }

    /**
     * Type 5 only forwards the result to the completer. Every other type treats the result as an
     * audio input buffer to fill.
     */
    override fun onSuccess(o: Any?) {
        when (this.type) {
            5 -> {
                (this.primary as ResultCompleter).set(this.secondary as CaptureResult?)
            }
            else -> {
                val inputBuffer = o as InputBuffer
                val audioSource = this.secondary as AudioSource
                // A callback that arrives after sending stopped, or after the source switched to
                // another provider, cancels the buffer instead of filling it.
                if (audioSource.sending && audioSource.bufferProvider === this.primary as BufferProvider?) {
                    val silentReader = audioSource.silentReader
                    var dataSource: AudioReader = silentReader
                    val deviceReader = audioSource.deviceReader
                    // Leave the silent reader once the device reader can be started again
                    if (audioSource.silentStart) {
                        // Being in silent mode implies that a failed device start time was
                        // recorded.
                        Preconditions.checkState(null, audioSource.failedStartTimeNs > 0)
                        // The device reader is retried only after retryIntervalNs has passed since
                        // the last failed start.
                        if (System.nanoTime() - audioSource.failedStartTimeNs >= audioSource.retryIntervalNs) {
                            Preconditions.checkState(null, audioSource.silentStart)
                            try {
                                deviceReader.start()
                                DebugLog.debug("AudioSource")
                                // The silent reader is stopped only after the device reader has
                                // started. If the start throws, data keeps coming from the silent
                                // reader.
                                silentReader.stop()
                                audioSource.silentStart = false
                            } catch (e: AudioStreamException) {
                                DebugLog.debug("AudioSource")
                                // A failed retry resets the timer, so the next attempt waits
                                // another full interval.
                                audioSource.failedStartTimeNs = System.nanoTime()
                            }

                        }
                    }
                    if (!audioSource.silentStart) {
                        dataSource = deviceReader
                    }
                    // The buffer is checked before reading so data is never written into a buffer
                    // that was already submitted or canceled.
                    if (inputBuffer.done.get()) {
                        throw IllegalStateException("The buffer is submitted or canceled.")
                    }
                    val byteBuffer: ByteBuffer = inputBuffer.byteBuffer
                    val readResult = dataSource.read(byteBuffer)
                    val count = readResult.size
                    // A read of zero or fewer bytes cancels the buffer. It never submits an empty
                    // one.
                    if (count > 0) {
                        if (audioSource.muted) {
                            val zeroBytes = audioSource.zeroBytes
                            // The zero array is reused and is only reallocated when it is missing
                            // or shorter than this read.
                            if (zeroBytes == null || zeroBytes.size < count) {
                                audioSource.zeroBytes = ByteArray(count)
                            }
                            // Muting overwrites the bytes just read with zeros. The limit and
                            // position are then reset so the window covers exactly those count
                            // bytes again.
                            val position = byteBuffer.position()
                            byteBuffer.put(audioSource.zeroBytes, 0, count)
                            byteBuffer.limit(byteBuffer.position()).position(position)
                        }
                        val executor: Executor? = audioSource.callbackExecutor
                        val timestampNs = readResult.timestampNs
                        // Amplitude is reported only when the timestamp has moved on by at least
                        // 200 nanoseconds since the last report.
                        if (executor != null && timestampNs - audioSource.lastAmplitudeTimeNs >= 200) {
                            audioSource.lastAmplitudeTimeNs = timestampNs
                            val callback = audioSource.callback
                            // Format 2 is read as 16-bit samples. The peak is scaled by 32767, so
                            // a peak of 16384 gives about 0.5.
                            if (audioSource.audioFormat == 2) {
                                val asShortBuffer = byteBuffer.asShortBuffer()
                                var maxAmplitude = 0.0
                                while (asShortBuffer.hasRemaining()) {
                                    maxAmplitude = Math.max(maxAmplitude, Math.abs(asShortBuffer.get().toDouble()))
                                }
                                audioSource.amplitude = maxAmplitude / 32767.0
                                if (callback != null) {
                                    executor.execute(DispatchRunnable(22, audioSource, callback))
                                }
                            }
                        }
                        // The limit is capped to the bytes actually read before the buffer is
                        // submitted.
                        byteBuffer.limit(byteBuffer.position() + count)
                        // Timestamps go from nanoseconds to microseconds, for example 1,500,000 ns
                        // becomes 1500 us.
                        val toMicros = TimeUnit.NANOSECONDS.toMicros(timestampNs)
                        if (inputBuffer.done.get()) {
                            throw IllegalStateException("The buffer is submitted or canceled.")
                        }
                        Preconditions.checkArgument(toMicros >= 0)
                        inputBuffer.timestampUs = toMicros
                        inputBuffer.submit()
                    } else {
                        DebugLog.debug("AudioSource")
                        inputBuffer.cancel()
                    }
                    // The next buffer is requested whether this one was submitted or canceled,
                    // which keeps the read loop running.
                    audioSource.sendNextBuffer()
                } else {
                    inputBuffer.cancel()
                }
            }
        }
    }

    override fun onFailure(e: Throwable) {
        when (this.type) {
            5 -> (this.primary as ResultCompleter).setException(e)
            else -> {
                val audioSource = this.secondary as AudioSource
                // Failures that belong to a provider the source no longer uses are ignored.
                if (audioSource.bufferProvider !== this.primary as BufferProvider?) {
                    return
                }
                DebugLog.debug("AudioSource")
                // IllegalStateException, which is what the done checks above throw, is logged but
                // not passed on to the callback.
                if (e !is IllegalStateException) {
                    val executor: Executor? = audioSource.callbackExecutor
                    val callback = audioSource.callback
                    if (executor != null && callback != null) {
                        executor.execute(DispatchRunnable(19, callback, e))
                    }
                }
            }
        }
    }

    /**
     * This returns the original task unless the reply asks for a resend, in which case it returns
     * the continuation of the new send.
     */
    override fun processBundleResult(task: Task): Any? {
        val rpc = primary as MessengerRpc
        var result: Task = task
        if (task.isSuccessful()) {
            val bundle = task.getResult() as Bundle?
            // A reply that contains a messenger makes the request go out again through the RPC
            if (bundle != null && bundle.containsKey("google.messenger")) {
                result = rpc.send(secondary as Bundle?).continueWith(RpcExecutor.DIRECT, ResponseContinuation.INSTANCE)
            }
        }
        return result
    }

    override fun toString(): String {
        // Only type 4 holds a pair of inset bounds. Other types fall back to the default string.
        return if (this.type == 4) {
            "Bounds{lower=" + (this.primary as InsetValues?) + " upper=" + (this.secondary as InsetValues?) + "}"
        } else {
            super.toString()
        }
    }

    /**
     * An empty body, CONTACT_NOT_FOUND or any exception gives 19. A body without an error key
     * gives 17. Any other error value returns the response unchanged.
     */
    fun fetchContactBusinessDetail(): HttpResult? {
        var response: HttpResult? = HttpResult()
        val nameValues: MutableList<NameValue> = ArrayList()
        nameValues.add(NameValue("Range", "0"))
        try {
            response = HttpRequest(1).execute("GET", nameValues, null, true, RequestConfigurator(this, 24))
            val contactDetail: String? = if (response != null) response.body.toString() else null
            Logger.d(
                Pair.create<String?, String?>("ContactBusinessDetailHttpRequest", "execute"),
                "NETWORK|HTTP",
                "http request executed : $contactDetail"
            )
            if (TextHelper.isEmpty(contactDetail)) {
                if (response == null) {
                    response = HttpResult()
                }
                response.resultCode = 19
                return response
            }
            val map: Map<*, *>? = (JsonParser().fromJson(
                MutableMap::class.java,
                contactDetail
            )) as Map<*, *>
            if (map != null && map.containsKey("error")) {
                if ("CONTACT_NOT_FOUND" == map["error"]) {
                    if (response == null) {
                        response = HttpResult()
                    }
                    response.resultCode = 19
                    return response
                }
            } else {
                if (response == null) {
                    response = HttpResult()
                }
                response.resultCode = 17
                return response
            }
        } catch (e: Exception) {
            Logger.e(
                Pair.create<String?, String?>("ContactBusinessDetailHttpRequest", "execute"),
                e,
                "NETWORK|HTTP",
                "Error"
            )
            if (response == null) {
                response = HttpResult()
            }
            response.resultCode = 19
            return response
        }
        return response
    }

    fun reset() {
        primary = null
        secondary = null
    }

    @Throws(NotFoundException::class)
    fun findAlignmentPattern(moduleSize: Float, allowanceFactor: Float, estimatedX: Int, estimatedY: Int): AlignmentMark {
        // The search window is the estimate plus or minus allowanceFactor times moduleSize. For
        // example, 15 times 4 gives plus or minus 60 pixels, clamped to the grid.
        val allowance = (allowanceFactor * moduleSize).toInt()
        val left = maxOf(0, estimatedX - allowance)
        val areaWidth = kotlin.math.min((primary as BitGrid).width - 1, estimatedX + allowance) - left
        // A window narrower than three modules cannot contain the pattern.
        if (areaWidth.toFloat() < 3 * moduleSize) {
            throw NotFoundException.getNotFoundInstance()
        }
        val top = maxOf(0, estimatedY - allowance)
        val areaHeight = kotlin.math.min((primary as BitGrid).height - 1, estimatedY + allowance) - top
        if (areaHeight.toFloat() < 3 * moduleSize) {
            throw NotFoundException.getNotFoundInstance()
        }
        val finder = AlignmentMarkFinder(
            primary as BitGrid,
            left,
            top,
            areaWidth,
            areaHeight,
            moduleSize,
            secondary as PointCallback?
        )
        val width = finder.width
        val startX = finder.startX
        val maxX = width + startX
        val middleY = finder.height / 2 + finder.startY
        val stateCount = IntArray(3)
        var step = 0
        // Rows are scanned alternately below and above the middle row
        while (step < finder.height) {
            // Step 0, 1, 2, 3 maps to row offsets 0, -1, +1, -2, so the search spreads outward
            // from the middle row.
            val y =
                ((if ((step and 1) == 0) (step + 1) / 2 else -((step + 1) / 2)) + middleY)
            stateCount[0] = 0
            stateCount[1] = 0
            stateCount[2] = 0
            var startColumn = startX
            // Leading white pixels are skipped so that counting begins on the first black pixel.
            while (startColumn < maxX && !finder.image.get(startColumn, y)) {
                startColumn++
            }
            var currentState: Int = 0
            var x = startColumn
            while (x < maxX) {
                val image: BitGrid = finder.image
                if (image.get(x, y)) {
                    if (currentState == 1) {
                        stateCount[1] = stateCount[1] + 1
                    } else if (currentState != 2) {
                        currentState++
                        stateCount[currentState] = stateCount[currentState] + 1
                    } else {
                        // A black pixel seen in state 2 closes a run triple. After testing it, the
                        // last run becomes the first and counting continues.
                        if (finder.isCrossMatch(stateCount)) {
                            val candidate = finder.handleCandidate(y, x, stateCount)
                            if (candidate != null) {
                                return candidate
                            }
                        }
                        stateCount[0] = stateCount[2]
                        stateCount[1] = 1
                        stateCount[2] = 0
                        currentState = 1
                    }
                } else {
                    if (currentState == 1) {
                        currentState++
                    }
                    stateCount[currentState] = stateCount[currentState] + 1
                }
                x++
            }
            // A triple that ends at the window edge is tested using maxX as its end column.
            if (finder.isCrossMatch(stateCount)) {
                val lastCandidate = finder.handleCandidate(y, maxX, stateCount)
                if (lastCandidate != null) {
                    return lastCandidate
                }
            }
            step++
        }
        // If no row confirmed a pattern, the first stored candidate is used.
        if (finder.candidates.isEmpty()) {
            throw NotFoundException.getNotFoundInstance()
        }
        return finder.candidates[0] as AlignmentMark
    }

    // Measures the run toward (toX, toY) and the run in the opposite direction, clamped to the grid
    fun calculateModuleSizeOneWay(fromX: Int, fromY: Int, toX: Int, toY: Int): Float {
        // The opposite endpoint mirrors to around from and is clamped to the grid. With fromX 10
        // and toX 30 it mirrors to -10, so scale is 10/20 = 0.5 and x clamps to 0.
        val firstRun = sizeOfBlackWhiteBlackRun(fromX, fromY, toX, toY)
        var otherToX = fromX - (toX - fromX)
        var otherToY = 0
        val scale: Float
        if (otherToX < 0) {
            scale = fromX.toFloat() / (fromX - otherToX)
            otherToX = 0
        } else if (otherToX >= (primary as BitGrid).width) {
            scale = ((primary as BitGrid).width - 1 - fromX).toFloat() / (otherToX - fromX)
            otherToX = (primary as BitGrid).width - 1
        } else {
            scale = 1.0f
        }
        // The y offset is shortened by the same scale so the mirrored line keeps its direction.
        val projectedY = (fromY.toFloat() - (toY - fromY) * scale).toInt()
        val yScale: Float
        if (projectedY < 0) {
            yScale = fromY.toFloat() / (fromY - projectedY)
        } else if (projectedY >= (primary as BitGrid).height) {
            yScale = ((primary as BitGrid).height - 1 - fromY).toFloat() / (projectedY - fromY)
            otherToY = (primary as BitGrid).height - 1
        } else {
            otherToY = projectedY
            yScale = 1.0f
        }
        // One is subtracted because the start pixel is counted in both runs.
        return sizeOfBlackWhiteBlackRun(fromX, fromY, ((otherToX - fromX) * yScale + fromX).toInt(), otherToY) + firstRun - 1.0f
    }

    fun calculateModuleSize(from: ScanPoint, to: ScanPoint): Float {
        val firstWay = calculateModuleSizeOneWay(
            from.x.toInt(),
            from.y.toInt(),
            to.x.toInt(),
            to.y.toInt()
        )
        val secondWay = calculateModuleSizeOneWay(
            to.x.toInt(),
            to.y.toInt(),
            from.x.toInt(),
            from.y.toInt()
        )
        // A NaN means that direction never finished its run. A single direction spans 7 modules,
        // so it is divided by 7. Two directions are averaged by dividing by 14.
        if (firstWay.isNaN()) {
            return secondWay / 7.0f
        }
        if (secondWay.isNaN()) {
            return firstWay / 7.0f
        }
        return (firstWay + secondWay) / 14.0f
    }

    // Walks the line from the start point and counts black-white-black transitions
    fun sizeOfBlackWhiteBlackRun(fromX: Int, fromY: Int, toX: Int, toY: Int): Float {
        var startX = fromX
        var startY = fromY
        var endX = toX
        var endY = toY
        // For steep lines the axes are swapped so that x always advances by one pixel per step, as
        // in Bresenham.
        val steep: Boolean = Math.abs(toY - fromY) > Math.abs(toX - fromX)
        if (steep) {
            startX = fromY
            startY = fromX
            endX = toY
            endY = toX
        }
        val dx: Int = Math.abs(endX - startX)
        val dy: Int = Math.abs(endY - startY)
        var error = -dx / 2
        val yStep = if (startY < endY) 1 else -1
        val xStep = if (startX < endX) 1 else -1
        val xLimit = endX + xStep
        var state = 0
        var x = startX
        var y = startY
        while (x != xLimit) {
            val realX: Int = if (steep) y else x
            val realY: Int = if (steep) x else y
            // State 0 waits for white, state 1 for black and state 2 for white. The third change
            // returns the distance walked from the start.
            if ((state == 1) == (primary as BitGrid).get(realX, realY)) {
                if (state == 2) {
                    return MathHelper.distance(x, y, startX, startY)
                }
                state++
            }
            error += dy
            if (error > 0) {
                // The walk stops rather than step y past endY.
                if (y == endY) {
                    break
                }
                y += yStep
                error -= dx
            }
            x += xStep
        }
        // Reaching the end while in state 2 counts the full line length. Stopping in any other
        // state gives NaN.
        return if (state == 2) {
            MathHelper.distance(xLimit, endY, startX, startY)
        } else Float.NaN
    }

    companion object {
        @JvmField
        var instance: GeolocationSettings? = null

        /** Group ids of the resolved group contacts, comma separated (null for no list). */
        @JvmStatic
        fun joinGroupIds(contacts: List<ContactItem?>?): String? =
            contacts?.filterNotNull()?.joinToString(",") { it.groupId.toString() }

        /** International numbers of the resolved phones, comma separated (null for no list). */
        @JvmStatic
        fun joinPhoneNumbers(phones: List<PhoneItem?>?): String? =
            phones?.filterNotNull()?.mapNotNull { it.internationalNumber }?.joinToString(",")

        @JvmStatic
        fun changeGeolocation(context: Context?, enable: Boolean) {
            Logger.i(
                Pair.create<String, String>(
                    "SettingExportImportManager",
                    "handleChangeGeolocation"
                ), "SETTINGS|SETTINGS_USER",
                " handle enable geolocation feature "
            )
            if (enable) {
                STWGeolocationManager.getInstance().startTrackingDeviceLocation(
                    context,
                    LocationTrackingStartListener()
                )
                return
            }
            STWGeolocationManager.getInstance()
                .stopTrackingDeviceLocation(context, LocationTrackingStopListener())
        }
    }
}
