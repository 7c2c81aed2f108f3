/*
 * Multiplexes unrelated roles through one class chosen by the integer `type`: each constructor
 * sets `type` and stores role-specific objects in `firstValue` and `secondValue`, and each method
 * casts those two slots to what its own role expects. A method called on an instance built for a
 * different role fails with a `ClassCastException`. The roles include a per-name integer id cache,
 * a held file lock, a `Messenger` sender, time-indexed list lookups, geocoder callbacks posted to
 * a `Handler`, camera and recorder result handling, method-descriptor registration, and image
 * binarization. Binarization caches its `BitMatrix` in `secondValue`. The companion object holds a
 * lazily created shared instance and the factory that acquires the file lock.
 */
package app.media3

import app.binarizer.BinarizerContext
import geometry.BitMatrix
import app.binarizer.BitRow
import app.callbacks.FailureCallback
import app.camera.CaptureRequestKey
import app.camera.DoodleWidget
import text.StringFormatter
import app.cameradevice.CameraDeviceCloser
import app.capture.CameraController
import app.capture.SurfaceOwner
import app.core.adapter.DelegateHolder
import app.futures.CompletionCallback2
import app.geolocation.CountryCodeCallbackAdapter
import app.jobs.RemoveAttachmentJob
import app.keys.KeyIndexComputer
import app.lazy.FileListing
import com.google.android.exoplayer2.util.Assertions
import app.media.Util2
import app.recording.ResultHolder
import types.nullability.MethodInfo
import types.nullability.MethodSignatureBuilder
import types.nullability.TypeRef
import app.tasks.TaskCompletionListener
import app.tasks.TaskRunnable
import app.util.StringUtils
import app.transforms.AccountAvailabilityCallback
import app.util10.KClassRef
import app.util4.TaskCancelledException
import app.util6.CollectionUtils
import app.util6.CollectionUtils2
import checks.Preconditions
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.google.zxing.NotFoundException
import com.dormeren.smartms.lib.template.map.ISearchLocation
import geolocation2.GeoCoderManager
import utils.EmergencyCallTask
import utils.EmergencyCallUtils
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * `secondValue` is a `var` because `getBinarizedMatrix` stores its computed result there; every
 * other role only reads both slots.
 */
class MultiTypeHolder(
    val type: Int,
    val firstValue: Any?,
    var secondValue: Any?
) : ISearchLocation, TaskCompletionListener, FailureCallback {

    /**
     * With type 9, `firstValue` is the concurrent name-to-id map read by `getIdForClass` and
     * `secondValue` is an `AtomicInteger` starting at 0. Any other type, including the type-0
     * shared instance from `getInstance`, gets two empty HashMaps.
     */
    constructor(type: Int) : this(
        type,
        if (type == 9) ConcurrentHashMap<String, Int>() else HashMap<Any, Any?>(),
        if (type == 9) AtomicInteger(0) else HashMap<Any, Any?>()
    )

    /**
     * The arguments come in reverse slot order, `secondValue` before `firstValue`, and `flag` is
     * not stored.
     */
    constructor(secondValue: Any?, firstValue: Any?, flag: Boolean, type: Int) :
            this(type, firstValue, secondValue)

    /**
     * Type 7 leaves `secondValue` null, so the first `getBinarizedMatrix` call computes the matrix
     * and later calls reuse it.
     */
    constructor(binarizer: BinarizerContext) : this(7, binarizer, null)

    /**
     * Type 4 keeps `className` as the key prefix and the holder as the target map used by
     * `registerMethod`.
     */
    constructor(
        delegateHolder: DelegateHolder,
        className: String
    ) : this(4, className, delegateHolder)

    constructor(javaScriptExecutorFactory: JavaScriptExecutorFactory, jSBundleLoader: JSBundleLoader) :
            this(
                11,
                javaScriptExecutorFactory.also { com.facebook.imagepipeline.nativecode.b_2.o(it) },
                jSBundleLoader.also { com.facebook.imagepipeline.nativecode.b_2.o(it) }
            )

    /**
     * Type 6 wraps the binder in a `Messenger`, which `sendMessage` sends through; `data` stays in
     * `secondValue`.
     */
    constructor(binder: IBinder, data: Bundle?) : this(6, Messenger(binder), data)

    /**
     * For type 1, a cancellation cancels the task in `secondValue` without interrupting it, and
     * any other failure completes the callback in `firstValue` with null. Types other than 1 and 5
     * ignore the failure.
     */
    override fun onFailure(throwable: Throwable) {
        when (type) {
            1 -> {
                if (throwable is TaskCancelledException) {
                    Preconditions.checkState(
                        null,
                        (secondValue as EmergencyCallTask).cancel(false)
                    )
                } else {
                    Preconditions.checkState(
                        null,
                        (firstValue as CompletionCallback2).set(null)
                    )
                }
            }

            5 -> {
                Objects.toString(throwable)
                EmergencyCallUtils.truncateTag("Recorder")
            }

            else -> {}
        }
    }

    /**
     * Posting to the geocoder's handler makes the country-code adapter run on that handler's
     * thread, not on the caller's thread.
     */
    override fun onComplete(str: Any?) {
        ((secondValue as GeoCoderManager).target as Handler).post(
            TaskRunnable(
                15,
                firstValue as CountryCodeCallbackAdapter,
                str as String?
            )
        )
    }

    /**
     * An error posts the same runnable with a null result, so the adapter always gets a call;
     * `flag` is not used.
     */
    override fun onError(flag: Boolean) {
        ((secondValue as GeoCoderManager).target as Handler).post(
            TaskRunnable(15, firstValue as CountryCodeCallbackAdapter, null)
        )
    }

    @Throws(RemoteException::class)
    fun sendMessage(what: Int, data: Bundle?, replyTo: Messenger) {
        // `Message.obtain` takes a message from the shared pool instead of allocating one.
        val message = Message.obtain()
        message.what = what
        message.arg1 = 1
        message.data = data
        // `replyTo` gives the receiver a `Messenger` to answer through; `send` throws
        // `RemoteException` when the target can no longer be reached.
        message.replyTo = replyTo
        (firstValue as Messenger).send(message)
    }

    /**
     * `secondValue` is the list of times, and `i` must satisfy 0 <= i < size, otherwise
     * `checkArgument` throws.
     */
    override fun getValueAt(i: Int): Long {
        Assertions.checkArgument(i >= 0)
        @Suppress("UNCHECKED_CAST")
        val list = secondValue as List<Long>
        Assertions.checkArgument(i < list.size)
        return list[i]
    }

    /**
     * The index found among the sorted times in `secondValue` selects the list at the same
     * position in `firstValue`, so the two lists must stay parallel. An index of -1 means no time
     * qualified and yields an empty list.
     */
    override fun getListFor(time: Long): List<*> {
        @Suppress("UNCHECKED_CAST")
        val index = Util2.binarySearchFloor(
            secondValue as List<Long>,
            java.lang.Long.valueOf(time),
            false
        )
        return if (index == -1) {
            emptyList<Any>()
        } else {
            (firstValue as List<*>)[index] as List<*>
        }
    }

    /**
     * Returns the index of the first time strictly greater than `time`, or -1 if there is none;
     * the list must be sorted ascending. Example with [10, 20, 20, 30]: time 20 gives 3, time 25
     * gives 3, and time 40 gives -1.
     */
    override fun findIndex(time: Long): Int {
        val boxedTime = java.lang.Long.valueOf(time)
        @Suppress("UNUSED_VARIABLE")
        val sdkInt = Util2.sdkInt
        @Suppress("UNCHECKED_CAST")
        val list = secondValue as List<Long>
        // When `time` is absent, `binarySearch` returns -(insertion point) - 1, and `inv()` turns
        // that back into the insertion point, e.g. -4 becomes 3.
        var binarySearch = Collections.binarySearch(list, boxedTime)
        if (binarySearch < 0) {
            binarySearch = binarySearch.inv()
        } else {
            // Skip past every entry equal to the searched time
            val size = list.size
            // The search may land on any of several equal entries, so stepping forward is what
            // makes the result independent of which duplicate it found.
            while (true) {
                binarySearch++
                if (binarySearch >= size || list[binarySearch].compareTo(boxedTime) != 0) {
                    break
                }
            }
        }
        return if (binarySearch >= list.size) {
            -1
        } else {
            binarySearch
        }
    }

    override fun size2(): Int = (secondValue as List<*>).size

    /**
     * For type 1, any result completes the callback in `firstValue` with null.
     */
    override fun handleResult(str: Any?) {
        when (type) {
            1 -> {
                Preconditions.checkState(
                    null,
                    (firstValue as CompletionCallback2).set(null)
                )
            }

            5 -> {
                val cameraSession = str as ResultHolder?
                Objects.toString(cameraSession)
                EmergencyCallUtils.truncateTag("Recorder")
                // A null result changes no controller state.
                if (cameraSession != null) {
                    val cameraController = secondValue as CameraController
                    val future = cameraController.pendingFuture
                    // The recorder is released only when the pending future was actually cancelled
                    // here and the current recorder is the same object as the result.
                    if (future != null && future.cancel(false)) {
                        val recorder = cameraController.currentRecorder
                        if (recorder != null && recorder === cameraSession) {
                            CameraController.releaseRecording(recorder)
                        }
                    }
                    // Whether or not a recorder was released, the owner is replaced, the surface
                    // cleared, and the current state applied again.
                    cameraController.owner = firstValue as SurfaceOwner?
                    cameraController.clearSurface(null)
                    cameraController.applyState(
                        cameraController.currentState()
                    )
                }
            }

            else -> {
                (secondValue as DoodleWidget).requestKeys.remove(firstValue as CaptureRequestKey)
                val state = StringFormatter.formatState((secondValue as DoodleWidget).mode)
                // True for state 5, for state 7, and for state 6 only when `flag` is non-zero;
                // state 6 with `flag` 0 leaves the device open.
                if (state == 5 ||
                    if (state != 6) state == 7 else (secondValue as DoodleWidget).flag != 0
                ) {
                    if (((secondValue as DoodleWidget).isReady())
                    ) {
                        (secondValue as DoodleWidget).cameraDevice?.let {
                            // Nulling the field after closing makes later results skip the close,
                            // since `let` only runs on a non-null device.
                            CameraDeviceCloser.close(it)
                            (secondValue as DoodleWidget).cameraDevice = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Type 9 role: a lock-free read serves names already cached. On a miss it locks the map and
     * checks again, so `KeyIndexComputer` runs at most once per name when all writers use this
     * method. `getSignature` must not return null, or `!!` throws.
     */
    fun getIdForClass(kClassRef: KClassRef): Int {
        @Suppress("UNCHECKED_CAST")
        val firstValue2 = firstValue as ConcurrentHashMap<String, Int>
        val name = kClassRef.getSignature()!!
        val function1: KeyIndexComputer = KeyIndexComputer(this, 7)
        return firstValue2[name] ?: synchronized(firstValue2) {
            firstValue2[name] ?: (function1.invoke(name) as Int).also { firstValue2.putIfAbsent(name, it) }
        }
    }

    /**
     * The lock is released before its channel is closed; `IOException` from either step is
     * swallowed, so this never throws it.
     */
    fun releaseLock() {
        try {
            (secondValue as FileLock).release()
            (firstValue as FileChannel).close()
        } catch (e: IOException) {
        }
    }

    /**
     * A type-7 instance prints its binarized matrix, computing and caching it if needed, and falls
     * back to an empty string on `NotFoundException`.
     */
    override fun toString(): String {
        return if (type != 7) {
            super.toString()
        } else {
            try {
                getBinarizedMatrix().toString()
            } catch (e: NotFoundException) {
                ""
            }
        }
    }

    /**
     * Computes the matrix once: it reuses `binarizer.matrix` if already set, otherwise builds it
     * and stores it there, then copies it into `secondValue`, which later calls return directly.
     */
    fun getBinarizedMatrix(): BitMatrix {
        if (secondValue == null) {
            val binarizer = firstValue as BinarizerContext
            var matrix = binarizer.matrix
            if (matrix == null) {
                val luminanceSource = binarizer.source
                val width = luminanceSource.width
                val height = luminanceSource.height
                // Images under 40 pixels in either dimension use one threshold for all pixels;
                // larger ones go through the 8x8 block path, which needs at least 5 blocks per
                // side.
                if (width < 40 || height < 40) {
                    // Small image: one global threshold from a histogram of sample rows
                    val bitMatrix: BitMatrix = BitMatrix(width, height)
                    // The row buffer is only replaced when it is shorter than a row, so a buffer
                    // kept in the binarizer is reused.
                    if (binarizer.buffer.size < width) {
                        binarizer.buffer = ByteArray(width)
                    }
                    val buckets = binarizer.buckets
                    // 32 buckets each cover 8 luminance values via `shr 3`, e.g. luminance 200
                    // falls in bucket 25.
                    for (x in 0..31) {
                        buckets[x] = 0
                    }
                    // Samples rows at 1/5 to 4/5 of the height, and within them only the middle
                    // three fifths of columns. For a 30x30 image that is rows 6, 12, 18 and 24 and
                    // columns 6 to 23.
                    for (y in 1..4) {
                        val row =
                            luminanceSource.getRow((height * y) / 5, binarizer.buffer)
                        val right = (width * 4) / 5
                        for (x in width / 5 until right) {
                            val bucket = (row[x].toInt() and 255) shr 3
                            buckets[bucket] = buckets[bucket] + 1
                        }
                    }
                    val estimateThreshold = BinarizerContext.estimateThreshold(
                        buckets
                    )
                    val pixels = luminanceSource.getMatrix()
                    for (y in 0..<height) {
                        val offset = y * width
                        for (x in 0..<width) {
                            // Pixels strictly below the histogram threshold become set (black)
                            // bits.
                            if (((pixels[offset + x].toInt() and 255) < estimateThreshold)) {
                                bitMatrix.set(x, y)
                            }
                        }
                    }
                    binarizer.matrix = bitMatrix
                } else {
                    // Larger image: local thresholds computed per 8x8 block
                    val pixels = luminanceSource.getMatrix()
                    // Block counts round up: width 100 gives 12 full blocks plus a 4-pixel
                    // remainder, so 13 columns of blocks.
                    val subWidthBase = width shr 3
                    val subWidth = if ((width and 7) != 0) subWidthBase + 1 else subWidthBase
                    val subHeightBase = height shr 3
                    val subHeight = if ((height and 7) != 0) subHeightBase + 1 else subHeightBase
                    // Block starts are clamped so a block never reads past the edge. With width
                    // 100, block 12 would start at 96 and is moved to 92, overlapping the previous
                    // block.
                    val maxYOffset = height - 8
                    val maxXOffset = width - 8
                    val blackPoints = Array(subHeight) { IntArray(subWidth) }
                    for (y in 0..< subHeight) {
                        var yOffset = y shl 3
                        if (yOffset > maxYOffset) {
                            yOffset = maxYOffset
                        }
                        for (x in 0..< subWidth) {
                            var xOffset = x shl 3
                            if (xOffset > maxXOffset) {
                                xOffset = maxXOffset
                            }
                            var max = 0
                            var min = 255
                            var sum = 0
                            var offset = (yOffset * width) + xOffset
                            var yy = 0
                            while (yy < 8) {
                                for (xx in 0..7) {
                                    val pixel = pixels[offset + xx].toInt() and 255
                                    sum += pixel
                                    if (pixel < min) {
                                        min = pixel
                                    }
                                    if (pixel > max) {
                                        max = pixel
                                    }
                                }
                                // Once the block's contrast exceeds 24, min and max no longer
                                // matter, so the remaining rows are only added to the sum. After
                                // that loop `yy` is past 8 and the outer loop ends.
                                if (max - min > 24) {
                                    // Enough contrast: only sum up the remaining rows
                                    while (true) {
                                        yy++
                                        offset += width
                                        if (yy >= 8) {
                                            break
                                        }
                                        for (xx in 0..7) {
                                            sum += pixels[offset + xx].toInt() and 255
                                        }
                                    }
                                }
                                yy++
                                offset += width
                            }
                            // `shr 6` divides by the 64 pixels of a block.
                            var average = sum shr 6
                            // A flat block gets half its minimum as its black point. If its
                            // minimum is below the weighted black point of its left (counted
                            // twice), upper and upper-left neighbours, it takes that value
                            // instead. Example: neighbours 100, 80 and 60 give 85, and a minimum
                            // of 70 yields 85.
                            if (max - min <= 24) {
                                average = min / 2
                                if (y > 0 && x > 0) {
                                    val previousRow = blackPoints[y - 1]
                                    val above = previousRow[x]
                                    val currentRow = blackPoints[y]
                                    val left = x - 1
                                    val averageNeighborBlackPoint =
                                        ((currentRow[left] * 2) + above + previousRow[left]) / 4
                                    if (min < averageNeighborBlackPoint) {
                                        average = averageNeighborBlackPoint
                                    }
                                }
                            }
                            blackPoints[y][x] = average
                        }
                    }
                    val bitMatrix2: BitMatrix = BitMatrix(width, height)
                    for (y in 0..< subHeight) {
                        var yOffset = y shl 3
                        if (yOffset > maxYOffset) {
                            yOffset = maxYOffset
                        }
                        // Each block is thresholded by the mean of a 5x5 grid of black points. The
                        // grid centre is clamped to [2, count-3] so it stays in bounds; block row
                        // 0 uses centre row 2.
                        val maxTop = subHeight - 3
                        val top =
                            if (y < 2) 2 else minOf(y, maxTop)
                        for (x in 0..< subWidth) {
                            var xOffset = x shl 3
                            if (xOffset > maxXOffset) {
                                xOffset = maxXOffset
                            }
                            val maxLeft = subWidth - 3
                            val left =
                                if (x < 2) 2 else minOf(x, maxLeft)
                            var sum = 0
                            for (z in -2..2) {
                                val blackRow = blackPoints[top + z]
                                sum =
                                    blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2] + sum
                            }
                            val average = sum / 25
                            var offset = (yOffset * width) + xOffset
                            var yy = 0
                            while (yy < 8) {
                                for (xx in 0..7) {
                                    // This path marks pixels at or below the local threshold,
                                    // whereas the small-image path uses strictly below.
                                    if ((pixels[offset + xx].toInt() and 255) <= average) {
                                        bitMatrix2.set(xOffset + xx, yOffset + yy)
                                    }
                                }
                                yy++
                                offset += width
                            }
                        }
                    }
                    binarizer.matrix = bitMatrix2
                }
                matrix = binarizer.matrix
            }
            secondValue = matrix
        }
        return secondValue as BitMatrix
    }

    /**
     * Returns `bitArray` cleared and reused when it is at least `width` long, otherwise a new row,
     * so callers must use the returned row. The threshold comes from a histogram of this single
     * row.
     */
    fun getBlackRow(bitArray: BitRow, y: Int): BitRow {
        var bitArray = bitArray
        val binarizer = firstValue as BinarizerContext
        val luminanceSource = binarizer.source
        val width = luminanceSource.width
        if (bitArray.size < width) {
            bitArray = BitRow(width)
        } else {
            val length = bitArray.bits.size
            for (i in 0..<length) {
                bitArray.bits[i] = 0
            }
        }
        if (binarizer.buffer.size < width) {
            binarizer.buffer = ByteArray(width)
        }
        val buckets = binarizer.buckets
        for (x in 0..31) {
            buckets[x] = 0
        }
        val row = luminanceSource.getRow(y, binarizer.buffer)
        for (x in 0..<width) {
            val bucket = (row[x].toInt() and 255) shr 3
            buckets[bucket] = buckets[bucket] + 1
        }
        val estimateThreshold = BinarizerContext.estimateThreshold(buckets)
        // Rows narrower than 3 pixels have no neighbours on both sides, so they are compared to
        // the threshold directly.
        if (width < 3) {
            for (x in 0..<width) {
                if (((row[x].toInt() and 255) < estimateThreshold)) {
                    bitArray.set(x)
                }
            }
        } else {
            // Sharpen with a simple -1 4 -1 kernel before thresholding
            var left = row[0].toInt() and 255
            var center = row[1].toInt() and 255
            var x = 1
            while (x < width - 1) {
                val next = x + 1
                val right = row[next].toInt() and 255
                // Compares (4 x centre - left - right) / 2 with the threshold. For example, 100,
                // 80 and 100 give 60. The first and last pixels are never set.
                if ((((center * 4) - left) - right) / 2 < estimateThreshold) {
                    bitArray.set(x)
                }
                left = center
                x = next
                center = right
            }
        }
        return bitArray
    }

    companion object {
        @JvmField
        var instance: MultiTypeHolder? = null

        /**
         * Locking on the class makes concurrent first calls create only one type-0 instance.
         */
        fun getInstance(): MultiTypeHolder {
            synchronized(MultiTypeHolder::class.java) {
                if (instance == null) {
                    instance = MultiTypeHolder(0)
                }
            }
            return instance!!
        }

        /**
         * Opens or creates the lock file in the app's files directory, and `lock()` blocks until
         * an exclusive lock is held. On success it returns a type-2 holder whose `releaseLock`
         * must be called; on any caught failure it closes what was opened and returns null.
         */
        fun acquireFileLock(context: Context): MultiTypeHolder? {
            var channel: FileChannel? = null
            try {
                channel =
                    RandomAccessFile(File(context.filesDir, "generatefid.lock"), "rw").channel
            } catch (e: IOException) {
            } catch (e: Error) {
            } catch (e: OverlappingFileLockException) {
            }
            var fileLock: FileLock? = null
            if (channel != null) {
                try {
                    fileLock = channel.lock()
                    return MultiTypeHolder(
                        2,
                        channel,
                        fileLock
                    )
                } catch (e: IOException) {
                } catch (e: Error) {
                } catch (e: OverlappingFileLockException) {
                }
            }
            if (fileLock != null) {
                try {
                    fileLock.release()
                } catch (e: IOException) {
                }
            }
            if (channel != null) {
                try {
                    channel.close()
                } catch (e: IOException) {
                }
            }
            return null
        }

        /**
         * An empty list maps to the shared `EMPTY` instance instead of a new job.
         */
        fun wrapOrEmpty(list: List<*>): RemoveAttachmentJob<*> {
            return if (list.isEmpty()) {
                RemoveAttachmentJob.EMPTY
            } else {
                RemoveAttachmentJob(list)
            }
        }
    }

    /**
     * Runs `block` to fill a builder, then stores the builder's return and parameter `TypeRef`s
     * under a key built as className + "." + name(params)ret. A repeated key replaces the entry
     * but keeps its original position in the LinkedHashMap.
     */
    fun registerMethod(
        signature: String?,
        block: (MethodSignatureBuilder) -> Unit
    ) {
        @Suppress("UNCHECKED_CAST")
        val dataValue = (secondValue as DelegateHolder).value as LinkedHashMap<String, MethodInfo>
        val methodSignatureBuilder = MethodSignatureBuilder(this, signature)
        // `block` must run before the parameters, return type or name are read, since it is what
        // fills the builder.
        block(methodSignatureBuilder)
        @Suppress("UNCHECKED_CAST")
        val mutableList = methodSignatureBuilder.params as ArrayList<FileListing>
        val arrayList = ArrayList<String>(CollectionUtils2.sizeOf(mutableList))
        for (param in mutableList) {
            arrayList.add(param.first as String)
        }
        val ret: String = methodSignatureBuilder.ret.first as String
        val methodName: String = methodSignatureBuilder.name
        val sb = StringBuilder()
        sb.append(methodName)
        sb.append('(')
        // Parameter descriptors are concatenated with no separator after passing through the
        // transform given to `joinToString`.
        sb.append(
            CollectionUtils.joinToString(arrayList, "", null, null, AccountAvailabilityCallback.INSTANCE, 30)
        )
        sb.append(')')
        // Object types are written as L<name>; in the descriptor
        sb.append(if (ret.length > 1) StringUtils.surround(';', "L", ret) else ret)
        val key: String =
            (firstValue as String) + "." + sb.toString()
        // The parameter `TypeRef`s are collected in declaration order, matching the order used in
        // the key.
        val returnType = methodSignatureBuilder.ret.second as TypeRef<*>
        val arrayList3 = ArrayList<TypeRef<*>>(CollectionUtils2.sizeOf(mutableList))
        for (param in mutableList) {
            arrayList3.add(param.second as TypeRef<*>)
        }
        dataValue[key] =
            MethodInfo(returnType, arrayList3)
    }

}
