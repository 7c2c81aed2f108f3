package app.category

import app.dispatch3.SwitchRunnable
import adapters.InsertAdapter
import adapters.UpdateAdapter
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.media.AudioFormat
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.util.Pair
import android.util.Size
import android.util.SparseArray
import android.view.View
import android.widget.RelativeLayout
import androidx.camera.core.ProcessingException
import camera.PendingSurfaceRequest
import camera.SurfaceRequestAction
import com.dormeren.smartms.lib.core.api_ktx.call.sink.STWAudioSinkCapture
import com.dormeren.smartms.lib.core.data.provider.o_2
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.audio.Sink
import checks.Preconditions
import concurrent.MainExecutors
import connectivity.ConnectivityState
import app.dispatch6.CallbackDispatcher
import app.tasks.Futures
import imageloading.ImageLoaderImpl
import linkedlist.Node
import logging.LogHelper
import netmonitor.NetworkChangeCallback
import netmonitor.NetworkStateListener
import outputs.OutputMap
import processing.LinkSurfaceTask
import processing.NodeInput
import processing.OutputConfig
import processing.ProcessorWrapper
import processing.ProvideSurfaceTask
import processing.ReleaseTask
import processing.StreamEdge
import roomdb.RoomDatabase
import shared.ErrorHandler
import app.message.db.SqlStatement
import surface.CameraHandle
import app.dispatch5.TaskRunnable
import utils.TransformUtil

/**
 * Shared holder whose three slots are used differently depending on the constructor:
 * network monitoring, surface processing, linked node removal and audio sink capture.
 */
class CompositeListener : NetworkStateListener, Sink.Callback, RootViewProvider {
    /**
     * first is fixed by the constructor. second and third are vars because remove and transform
     * reassign them.
     */
    val first: Any?
    var second: Any? = null
    var third: Any? = null

    constructor(o1: Any?, o2: Any?, o3: Any?) {
        first = o1
        second = o2
        third = o3
    }

    /**
     * Returns true as soon as any network has capability 12. If there are no networks, or none has
     * it, the result is false.
     */
    override fun isOnline(): Boolean {
        val manager = first as ConnectivityManager
        val allNetworks = manager.allNetworks
        var online = false
        for (network in allNetworks) {
            val networkCapabilities = manager.getNetworkCapabilities(network)
            // 12 is NET_CAPABILITY_INTERNET
            if (networkCapabilities != null && networkCapabilities.hasCapability(12)) {
                online = true
                break
            }
        }
        return online
    }

    /**
     * An output edge accepts exactly one consumer, and a second link fails in checkState. The
     * camera handle is passed on only when the input has a camera transform; otherwise null is
     * used.
     */
    fun linkConsumer(input: StreamEdge, entry: Map.Entry<*, *>) {
        val output = entry.value as StreamEdge
        val size = input.streamSpec.resolution
        val format = (entry.key as OutputConfig).format
        val cropRect = (entry.key as OutputConfig).cropRect
        val rotation = (entry.key as OutputConfig).rotationDegrees
        val mirroring = (entry.key as OutputConfig).mirroring
        val camera = if (input.hasCameraTransform) second as CameraHandle? else null
        ThreadChecks.checkMainThread()
        output.checkNotClosed()
        Preconditions.checkState("Consumer can only be linked once.", !output.hasConsumer)
        // The flag is set before the surface future resolves, so a second link attempt is rejected
        // even while the first is still pending.
        output.hasConsumer = true
        val surface = output.settableSurface
        Futures.addCallback(
            Futures.transformAsync(
                surface.surfaceFuture(),
                LinkSurfaceTask(output, surface, format, size, cropRect, rotation, mirroring, camera),
                MainExecutors.mainThreadExecutor(),
            ),
            o_2(this, 9),
            MainExecutors.mainThreadExecutor(),
        )
    }

    /**
     * second is the head and third the tail. It is synchronized so that concurrent removals never
     * see half-relinked neighbours. Removing the only node sets both second and third to null.
     */
    @Synchronized
    fun remove(node: Node) {
        val previous = node.previous
        val next = node.next
        if (previous != null) {
            previous.next = next
        }
        if (next != null) {
            next.previous = previous
        }
        // With its own links cleared, removing the same node again leaves its former neighbours
        // untouched.
        node.previous = null
        node.next = null
        if (node === second as Node?) {
            second = next
        }
        if (node === third as Node?) {
            third = previous
        }
    }

    fun release() {
        val processor = first as ProcessorWrapper
        // getAndSet makes the processor's release task run only once, however often release is
        // called. ReleaseTask is still posted on every call.
        if (!processor.released.getAndSet(true)) {
            processor.executeSafely(SwitchRunnable(processor, 29), ErrorHandler(17))
        }
        MainExecutors.mainThreadExecutor().execute(ReleaseTask(this, 1))
    }

    /**
     * Replaces third with a fresh OutputMap on each call, so results from an earlier transform are
     * dropped.
     */
    fun transform(input: NodeInput): OutputMap {
        ThreadChecks.checkMainThread()
        third = OutputMap()
        val edge = input.edge
        for (item in input.outputs) {
            val config = item as OutputConfig
            val outputs = third as OutputMap
            val cropRect = config.cropRect
            val sensorTransform = edge.sensorToBufferTransform
            // The output matrix starts as a copy of sensor-to-buffer and then has crop-to-output
            // appended, giving sensor → buffer → output.
            val matrix = Matrix(sensorTransform)
            val cropRectF = RectF(cropRect)
            val zero = 0f
            val size = config.size
            val width = size.width.toFloat()
            val height = size.height.toFloat()
            val target = RectF(zero, zero, width, height)
            val rotation = config.rotationDegrees
            val mirroring = config.mirroring
            matrix.postConcat(TransformUtil.getRectToRect(cropRectF, target, rotation, mirroring))
            val cropWidth = cropRect.width()
            val cropHeight = cropRect.height()
            Preconditions.checkArgument(
                TransformUtil.isAspectRatioMatching(TransformUtil.rotateSize(Size(cropWidth, cropHeight), rotation), false, size),
            )
            val builder = edge.streamSpec.toBuilder()
            builder.resolution = size
            val spec = builder.build()
            val outputWidth = size.width
            val outputHeight = size.height
            val rect = Rect(0, 0, outputWidth, outputHeight)
            // For example, an edge at 90 and an output at 270 gives -180. An unmirrored edge with
            // a mirrored output gives mirrored = true.
            val relativeRotation = edge.rotationDegrees - rotation
            val mirrored = edge.mirroring != mirroring
            val targets = config.targets
            val outputFormat = config.format
            outputs.put(config, StreamEdge(targets, outputFormat, spec, matrix, false, rect, relativeRotation, -1, mirrored))
        }
        val outputMap = third as OutputMap
        val request: PendingSurfaceRequest = edge.createSurfaceRequest(second as CameraHandle?)
        request.addCancellationListener(MainExecutors.mainThreadExecutor(), CallbackDispatcher(outputMap, 5))
        try {
            val processor = first as ProcessorWrapper
            // Once released, the request is told that no surface will come, instead of queuing
            // work on the processor.
            if (processor.released.get()) {
                request.willNotProvideSurface()
            } else {
                processor.executeSafely(ProvideSurfaceTask(2, processor, request), SurfaceRequestAction(request, 1))
            }
        } catch (e: ProcessingException) {
            LogHelper.error("SurfaceProcessorNode")
        }
        // Linking waits until every output is in the map, so the invalidation tasks see the
        // complete set.
        for (entry in (third as OutputMap).entries) {
            linkConsumer(edge, entry)
            (entry.value as StreamEdge).addOnInvalidatedListener(TaskRunnable(this, edge, 6, entry))
        }
        return third as OutputMap
    }

    override fun getRoot(): View = first as RelativeLayout

    /**
     * Audio capture sink: first is the consumer function, second the call and third the Sink. Each
     * buffer is forwarded with code 2, and the full sizeInSamples is returned.
     */
    override fun onData(data: ShortArray?, sizeInSamples: Int): Int {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP",
            "onData (capture sink)  :sizeInSamples = " + sizeInSamples + "  ,data size = " +
                (if (data != null) data.size else null).toString())
        val audioFormat: AudioFormat = (third as Sink).audioFormat
        val call = second as STWVCall
        val capture = STWAudioSinkCapture(call, 2, data, audioFormat)
        (first as (Any?) -> Any?).invoke(capture)
        return sizeInSamples
    }

    override fun onEnd() {
        Logger.d(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "Capture sink  END")
        val capture = STWAudioSinkCapture(second as STWVCall, 3)
        (first as (Any?) -> Any?).invoke(capture)
    }

    override fun onReady() {
        Logger.i(Pair.create("AudioSink", "calculateCompletionForFlow"), "VOIP", "Capture sink READY")
        val audioFormat: AudioFormat = (third as Sink).audioFormat
        val call = second as STWVCall
        val capture = STWAudioSinkCapture(call, 0, audioFormat = audioFormat)
        (first as (Any?) -> Any?).invoke(capture)
    }

    /**
     * Valid only after the ConnectivityManager constructor, which registered this callback.
     */
    override fun shutdown() {
        (first as ConnectivityManager).unregisterNetworkCallback(third as NetworkChangeCallback)
    }

    constructor() {
        first = SparseArray<Any?>()
    }

    constructor(db: RoomDatabase) {
        first = db
        second = InsertAdapter(db, 21)
        UpdateAdapter(db, 19)
        third = UpdateAdapter(db, 20)
        SqlStatement(db, 7)
    }

    constructor(manager: ConnectivityManager, state: ConnectivityState) {
        first = manager
        second = state
        val callback = NetworkChangeCallback(this, 0)
        third = callback
        // Registers with the same capability 12 that isOnline checks.
        manager.registerNetworkCallback(NetworkRequest.Builder().addCapability(12).build(), callback)
    }

    /**
     * The camera may be null. transform still passes it to createSurfaceRequest.
     */
    constructor(camera: CameraHandle?, processor: ProcessorWrapper) {
        second = camera
        first = processor
    }

    companion object {
        /** Recomputes whether any network has internet access, treating [network] as [isConnected]. */
        @JvmStatic
        fun onConnectivityChange(listener: CompositeListener, network: Network, isConnected: Boolean) {
            val allNetworks = (listener.first as ConnectivityManager).allNetworks
            var online = false
            for (candidate in allNetworks) {
                val hasInternet: Boolean
                // The changed network uses the reported isConnected in place of its queried
                // capabilities. Every other network is checked as in isOnline.
                if (candidate == network) {
                    hasInternet = isConnected
                } else {
                    val networkCapabilities = (listener.first as ConnectivityManager).getNetworkCapabilities(candidate)
                    hasInternet = networkCapabilities != null && networkCapabilities.hasCapability(12)
                }
                if (hasInternet) {
                    online = true
                    break
                }
            }
            val state = listener.second as ConnectivityState
            synchronized(state) {
                // Under the state's lock, the online flag is updated only while its loader still
                // exists. Once the loader is gone, the state is shut down instead.
                if (state.loaderRef.get() as ImageLoaderImpl? != null) {
                    state.isOnline = online
                } else {
                    state.shutdown()
                }
            }
        }
    }
}
