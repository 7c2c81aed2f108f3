package app.dispatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.YuvImage
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.View
import android.view.Window
import androidx.camera.core.ImageCaptureException
import androidx.lifecycle.MutableLiveData
import androidx.profileinstaller.ProfileInstallerInitializer
import barcode.DecodeListener
import bridge.FabricMountCallback
import callbacks.ResultHandler
import capture.CaptureDispatcher
import capture.CaptureEntry
import capture.CaptureTask
import capture.CapturedImage
import capture.CloseableResource
import capture.SurfaceEntry
import checks.StateChecks
import com.facebook.react.bridge.ReactSoftExceptionLogger
import com.facebook.react.bridge.RetryableMountingLayerException
import com.facebook.react.fabric.FabricUIManager
import com.facebook.react.fabric.mounting.mountitems.MountItem
import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.z_2
import com.giphy.sdk.analytics.models.Session
import com.dormeren.smartms.emergency.view.EmergencyAlertButton
import com.dormeren.smartms.emergency.view.EmergencyAmbientListeningCallButton
import com.dormeren.smartms.emergency.view.EmergencyCallButton
import com.dormeren.smartms.lib.core.api.account.UriBuilders
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWTrackingDeviceLocationListener
import com.dormeren.smartms.lib.core.api.messaging.CreateConversationCallback
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.provider.ObjectPair
import com.dormeren.smartms.lib.core.data.provider.ViewKeyboardControl
import controls.InsetsControllerBase
import crashlogs.LogPaths
import decode.MetadataKey
import delivery.ImageDeliveryTask
import emergency.AlertButtonState
import emergency.AmbientListeningState
import emergency.CallButtonState
import events.NotifyAction
import events.ObserverList
import executors.MainExecutors
import fonts.FontCallback
import futures.FutureCompleter
import imaging.CallbackDispatcher
import imaging.InputPacket
import imaging.ProcessingNode
import imaging.ProcessingRequest
import imaging.RequestCallback
import imaging.RequestTracker
import insets.InsetsController26
import insets.InsetsController30
import insets.InsetsControllerLegacy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedList
import java.util.Objects
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutionException
import live.LiveDataSource
import location.LocationTracker
import logging.ErrorLog
import app.dispatch5.AttachmentUploader
import mounting.MountDispatcher
import mounting.SurfaceMounter
import observe.DataObserver
import observe.EntryReceiver
import observe.FixedValueObservable
import observe.ObservedResult
import observe.ObserverAdapter
import provider.FileProviderInfo
import results.CaptureOutcome
import results.SavedPath
import scan.FrameSource
import scan.ScanController
import scan.ScanResult
import serial.SerialExecutor
import sessionlog.SessionLog
import sessions.SessionQueue
import strings.StringConcat
import text.StringChecks
import threads.ThreadChecks
import ui.ScreenController

/**
 * Runs one of several small tasks, chosen by [kind], on [target] with [argument].
 */
class ActionTask : Runnable {

    val target: Any?
    val kind: Int
    val argument: Any?

    constructor (kind: Int, target: Any?, argument: Any?) {
        this.target = target
        this.kind = kind
        this.argument = argument
    }

    /**
     * Every branch casts target and argument to the types its kind expects, so a mismatched pair
     * throws ClassCastException here rather than at construction. Each branch returns, and any
     * kind not listed falls through to the conversation-completion branch.
     */
    override fun run() {

        when (kind) {
            0 -> {

                target as ProfileInstallerInitializer

                // From API 28 an asynchronous handler is used so the delayed post is not held back
                // behind sync barriers on the main looper; older releases use a plain main-looper
                // handler.
                val handler: Handler = if (Build.VERSION.SDK_INT >= 28) {
                    AsyncHandlers.create(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }

                // Start the profile work after a randomized delay
                handler.postDelayed(
                    StartupTask(
                        argument as Context,
                        0
                    ), Random().nextInt(
                        Math.max(
                            1000,
                            1
                        )
                    ).toLong() + 5000
                )
                return
            }
            1 -> {
                target as FontCallback
                target.onTypefaceLoaded(argument as Typeface)
                return
            }
            14 -> {
                target as AttachmentUploader
                var crashFileUris: ArrayList<Uri>? = null

                // An empty or missing crash directory leaves crashFileUris null, and the null list
                // is still sent so the callback always receives a reply.
                val storageDir = LogPaths.crashDirectory()
                if (!StringChecks.isEmpty(storageDir)) {
                    val traceDir = File(storageDir)
                    traceDir.listFiles()?.forEach {
                        // The list is created lazily, so it stays null when the directory exists
                        // but holds no files, and also when listFiles returns null.
                        if (crashFileUris == null) crashFileUris =
                            ArrayList()
                        crashFileUris?.add(
                            UriBuilders.withScheme("content")
                                .authority(FileProviderInfo.authority).appendPath("crash_file")
                                .appendPath(it.name).build()
                        )
                    }
                }

                // Message code 2 carries the callback and the URI list as a pair. With no handler,
                // nothing is sent and the callback is never invoked.
                target.handler?.obtainMessage(
                    2,
                    Pair.create(
                        argument as STWLoggerHelper.LoggerCallback<*>,
                        crashFileUris
                    )
                )?.sendToTarget()
                return
            }
            3 -> {
                target as CaptureEntry
                (argument as EntryReceiver).receive(target)
                return
            }
            4 -> {
                (target as CloseableResource).close()
                val other = argument as CloseableResource?
                other?.close()
                return
            }
            5 -> {
                target as SurfaceEntry
                (argument as EntryReceiver).receive(target)
                return
            }
            6 -> {
                (target as CaptureDispatcher).dispatch(argument as CaptureTask)
                return
            }
            13 -> {
                target as CallbackDispatcher
                // Fails fast with NullPointerException if the listener has already been cleared
                // before the saved result arrives.
                val listener = Objects.requireNonNull(target.listener)
                // A null URI produces a SavedPath with a null path rather than an error.
                val result = (argument as ObjectPair).second as Uri?
                (listener.onSaved as ResultHandler).invoke(CaptureOutcome(SavedPath(result?.path), ""))
                return
            }
            15 -> {
                target as FixedValueObservable

                val result = argument as DataObserver
                try {
                    // Reading the future's value may block until it completes. Both failure kinds
                    // are passed to the observer's onError instead of being rethrown.
                    result.onNewData(target.valueFuture.value)
                } catch (e: ExecutionException) {
                    result.onError(e)
                } catch (e: InterruptedException) {
                    result.onError(e)
                }
                return
            }
            16 -> {
                target as LiveDataSource

                val immediateResult = (target.liveData as MutableLiveData<*>).d() as ObservedResult?
                val callback = argument as FutureCompleter
                // An observable with no value yet completes the future exceptionally rather than
                // with null.
                if (immediateResult == null) {
                    callback.setException(java.lang.IllegalStateException("Observable has not yet been initialized with a value."))
                } else {
                    callback.set(immediateResult.value)
                }
                return
            }
            17 -> {
                val observable: MutableLiveData<*> =
                    (target as LiveDataSource).liveData as MutableLiveData<*>
                observable.j(argument as ObserverAdapter)
                return
            }
            12 -> {
                target as CallbackDispatcher


                // A null listener is treated as a misuse of the callback contract and throws
                // instead of dropping the error.
                if (target.listener != null) {
                    target.listener!!.onError(argument as ImageCaptureException)
                } else {
                    throw IllegalStateException("One and only one callback is allowed.")
                }
                return
            }
            10 -> {
                val callback = (target as ProcessingRequest).callback
                // Steps 8, 9 and 10 must run on the main thread. An aborted request drops its
                // result silently, and the state check requires the capture future to be done
                // before the final result is reported.
                ThreadChecks.checkMainThread()
                if (!callback.isAborted) {
                    StateChecks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        callback.captureCompletion.future.isDone()
                    )
                    // The request is marked complete before delivery is queued, so a later abort
                    // does not affect a result already handed to the executor.
                    callback.markComplete()
                    ThreadChecks.checkMainThread()
                    val dispatcher = callback.takePictureCallback
                    // The error is redelivered through kind 12 on the callback's own executor, not
                    // on the main thread.
                    dispatcher.executor.execute(
                        ActionTask(
                            12,
                            dispatcher,
                            argument as ImageCaptureException
                        )
                    )
                }
                return
            }
            8 -> {
                val callback = (target as ProcessingRequest).callback
                ThreadChecks.checkMainThread()
                if (!callback.isAborted) {
                    StateChecks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        callback.captureCompletion.future.isDone()
                    )
                    callback.markComplete()
                    val dispatcher = callback.takePictureCallback
                    dispatcher.executor.execute(
                        ImageDeliveryTask(
                            dispatcher,
                            argument as CapturedImage
                        )
                    )
                }
                return
            }
            9 -> {
                val callback = (target as ProcessingRequest).callback
                ThreadChecks.checkMainThread()
                if (!callback.isAborted) {
                    StateChecks.checkState(
                        "onImageCaptured() must be called before onFinalResult()",
                        callback.captureCompletion.future.isDone()
                    )
                    callback.markComplete()
                    val dispatcher = callback.takePictureCallback
                    // An on-disk result is handed to kind 13, which reports the saved URI path.
                    dispatcher.executor.execute(
                        ActionTask(
                            13,
                            dispatcher,
                            argument as ObjectPair
                        )
                    )
                }
                return
            }
            18 -> {
                target as ObserverAdapter

                // Results that arrive after the adapter is deactivated are dropped.
                if (target.active.get()) {
                    target.observer.onNewData((argument as ObservedResult).value)
                }
                return
            }

            7  -> {

                target as ProcessingNode
                val captureRequest = (argument as InputPacket)

                val outputFileHolder = captureRequest.request
                try {
                    // No output options means an in-memory capture, which goes to kind 8;
                    // otherwise the result is written to disk and goes to kind 9. Either way,
                    // delivery moves to the main thread.
                    if (outputFileHolder.outputOptions == null) {

                       val outputFileResults = target.processInMemory(captureRequest)

                            MainExecutors.mainThread().execute(
                                ActionTask(
                                    8,
                                    outputFileHolder, outputFileResults
                                )
                            )
                    } else {
                        val outputFileResults: ObjectPair =
                            target.processOnDisk(captureRequest)

                            MainExecutors.mainThread().execute(
                                ActionTask(
                                    9,
                                    outputFileHolder, outputFileResults
                                )
                            )
                    }
                } catch (e: ImageCaptureException) {
                    MainExecutors.mainThread().execute(
                        ActionTask(
                            10,
                            outputFileHolder, e
                        )
                    )
                } catch (e: OutOfMemoryError) {
                    MainExecutors.mainThread().execute(
                        ActionTask(
                            10, outputFileHolder,
                            ImageCaptureException(
                                "Processing failed due to low memory.",
                                e
                            )
                        )
                    )
                } catch (e: RuntimeException) {
                    MainExecutors.mainThread().execute(
                        ActionTask(
                            10, outputFileHolder,
                            ImageCaptureException("Processing failed.", e)
                        )
                    )
                }
                return
            }
            11 -> {
                target as RequestTracker

                target.pendingRequests.remove((argument as RequestCallback))
                return
            }
            19 -> {
                target as SurfaceMounter

                val view = (argument as View)
                // A view whose id already equals the surface id is only logged as a soft exception
                // before attaching again. Any other non-NO_ID id throws.
                if (!target.isStopped) {
                    if (view.id == target.surfaceId) {

                        ReactSoftExceptionLogger.logSoftException(
                            "h",
                            IllegalViewOperationException(
                                StringConcat.appendAndBuild(
                                    StringBuilder("Race condition in addRootView detected. Trying to set an id of ["),
                                    target.surfaceId,
                                    "] on the RootView, but that id has already been set. "
                                )
                            )
                        )

                    } else if (view.id != View.NO_ID) {
                        ErrorLog.error(
                            "h",
                            "Trying to add RootTag to RootView that already has a tag: existing tag: [%d] new tag: [%d]",
                            view.id,
                            target.surfaceId
                        )
                        throw IllegalViewOperationException(
                            "Trying to add a root view with an explicit id already set. React Native uses " +
                                    "the id field to track react tags and will overwrite this field. If that is fine, " +
                                    "explicitly overwrite the id field to View.NO_ID before calling addRootView."
                        )
                    }
                    view.id = target.surfaceId
                    if (view is z_2) {
                        view.setRootViewTag(target.surfaceId)
                    }
                    // Mount items queued before the root view was attached are drained only after
                    // the attached flag is set.
                    target.rootViewAttached = true
                    val i =
                        target.mountCallback

                    val mq: ConcurrentLinkedQueue<MountItem> = target.pendingMountItems
                    val mountManager: MountDispatcher = FabricUIManager.h(
                        ((i as FabricMountCallback).uiManager as FabricUIManager)
                    )

                    // A failing mount item does not stop the drain. A retryable item of the retry
                    // type is requeued only while its counter is 0, so it is retried at most once;
                    // any other failing item is printed and dropped.
                    while (!mq.isEmpty()) {

                        val mountItem: MountItem = mq.poll()

                        try {
                            mountItem.b(mountManager.mountingManager)
                        } catch (e: RetryableMountingLayerException) {
                            if (mountItem is com.facebook.react.fabric.mounting.mountitems.b_2) {

                                // Retry such an item only once
                                if (mountItem.a == 0) {
                                    mountItem.a = mountItem.a + 1
                                    mountManager.retryItems.add(mountItem)
                                }
                            } else {
                                MountDispatcher.printMountItem(
                                    mountItem,
                                    "dispatchExternalMountItems: mounting failed with " + e.message
                                )
                            }
                        }
                    }
                }
                return
            }
            2 -> {
                target as Runnable
                val result = argument as SerialExecutor
                try {
                    target.run()
                } finally {
                    result.scheduleNext()
                }
                return
            }
            20 -> {

                target as DecodeListener
                val barcodeActivity = target.owner as ScanController
                val barcodeCaptureDone = (argument as ScanResult)

                val shouldSaveImage = barcodeActivity.saveImage
                var barcodeImagePath: String? = null
                val activity = barcodeActivity.activity
                if (shouldSaveImage) {
                    val planarYUVLuminanceSource: FrameSource = barcodeCaptureDone.source
                    // The whole frame is compressed to JPEG at quality 90, decoded at half size
                    // (inSampleSize 2, so a 1280x720 frame becomes 640x360), rotated if needed,
                    // and then saved at quality 100.
                    val sourceBounds = Rect(
                        0, 0, planarYUVLuminanceSource.frame.width,
                        planarYUVLuminanceSource.frame.height
                    )
                    val img: YuvImage = YuvImage(
                        planarYUVLuminanceSource.frame.data,
                        planarYUVLuminanceSource.imageFormat,
                        planarYUVLuminanceSource.frame.width,
                        planarYUVLuminanceSource.frame.height,
                        null
                    )
                    val baos = ByteArrayOutputStream()
                    img.compressToJpeg(sourceBounds, 90, baos)

                    val rawImage = baos.toByteArray()

                    val bitmapFactoryOptions = BitmapFactory.Options()
                    bitmapFactoryOptions.inSampleSize = 2

                    var bitmap =
                        BitmapFactory.decodeByteArray(rawImage, 0, rawImage.size, bitmapFactoryOptions)
                    if (planarYUVLuminanceSource.rotation != 0) {
                        val m = Matrix()
                        m.postRotate(planarYUVLuminanceSource.rotation.toFloat())
                        bitmap =
                            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, false)
                    }
                    try {
                        val tempFile: File = File.createTempFile("barcodeimage", ".jpg", activity.cacheDir)

                        val fos: FileOutputStream = FileOutputStream(tempFile)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.close()
                        barcodeImagePath = tempFile.absolutePath
                    } catch (e: IOException) {
                        e.toString()
                    }
                }
                val intent = Intent("com.google.zxing.client.android.SCAN")
                // 0x80000 is added to the intent's flags as given.
                intent.addFlags(0x80000)
                intent.putExtra("SCAN_RESULT", barcodeCaptureDone.decoded.text)
                intent.putExtra(
                    "SCAN_RESULT_FORMAT", barcodeCaptureDone.decoded.format
                        .toString()
                )
                val rawBytes: ByteArray? = barcodeCaptureDone.decoded.rawBytes
                // Raw bytes are attached only when non-empty. Byte segments are numbered from 0 in
                // iteration order.
                if (rawBytes != null && rawBytes.isNotEmpty()) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }
                val metadata = barcodeCaptureDone.decoded.metadata
                if (metadata != null) {
                    if (metadata.containsKey(MetadataKey.UPC_EAN_EXTENSION)) {
                        intent.putExtra(
                            "SCAN_RESULT_UPC_EAN_EXTENSION",
                            metadata[MetadataKey.UPC_EAN_EXTENSION].toString()
                        )
                    }
                    val orientation: Number? = metadata[MetadataKey.ORIENTATION] as Number?
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.toInt())
                    }
                    val ecLevel: String? = metadata[MetadataKey.ERROR_CORRECTION_LEVEL] as String?
                    if (ecLevel != null) {
                        intent.putExtra(
                            "SCAN_RESULT_ERROR_CORRECTION_LEVEL",
                            ecLevel
                        )
                    }
                    val segments: Iterable<ByteArray>? = metadata[MetadataKey.BYTE_SEGMENTS] as Iterable<ByteArray>?
                    if (segments != null) {
                        var i = 0
                        for (segment in segments) {
                            intent.putExtra(
                                "SCAN_RESULT_BYTE_SEGMENTS_" + i,
                                segment
                            )
                            i++
                        }
                    }
                }
                if (barcodeImagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", barcodeImagePath)
                }

                // -1 is Activity.RESULT_OK.
                activity.setResult(-1, intent)
                barcodeActivity.closeAndFinish()



                return
            }
            21 -> {
                target as LocationTracker
                // Listeners are iterated without copying, so a listener that modifies the set
                // during onError would raise ConcurrentModificationException.
                for (listener in target.listeners as HashSet<STWTrackingDeviceLocationListener>) {

                    listener.onError(argument as GeolocationError)
                }
                return
            }
            22 -> {
                target as ObserverList
                val observer = argument

                val observers = target.observers as List<Any?>
                // Notification holds the list's lock so the list is not changed while observers
                // are being called.
                synchronized(observers) {
                    observers.forEach(NotifyAction(observer, 1))
                }
                return
            }

            23 -> {
                target as ScreenController
                target.applyText(argument as String)
                return
            }
            24 -> {

                EmergencyAlertButton.applyState(target as AlertButtonState,
                    (argument as EmergencyAlertButton))
                return
            }
            25 -> {

                EmergencyAmbientListeningCallButton.applyState(target as EmergencyAmbientListeningCallButton,
                    (argument as AmbientListeningState))
                return
            }
            26 -> {

               EmergencyCallButton.applyState(target as CallButtonState,
                    (argument as EmergencyCallButton))
                return
            }
            27 -> {
                target as SessionQueue

                val callback: Session = argument as Session
                val sessions = target.queuedSessions as LinkedList<Session>
                // A session already queued is not moved or re-added. New sessions go to the front,
                // and the oldest are removed from the back once there are more than 10.
                if(!sessions.contains(callback)) {
                    sessions.addFirst(callback)
                    // Keep at most 10 sessions
                    while(sessions.size > 10) {
                        val logger = SessionLog.logger
                        sessions.removeLast()
                    }
                    target.onQueueChanged()
                }

                return
            }
            28 -> {
                target as Activity
                val theme = argument as String

                val window: Window = target.window
                val handler = ViewKeyboardControl(
                    window.decorView
                )

                val controller: InsetsControllerBase
                if (Build.VERSION.SDK_INT >= 30) {
                    val modernController = InsetsController30(window.insetsController, handler)
                    controller = modernController
                    modernController.window = window
                } else if (Build.VERSION.SDK_INT >= 26) {
                    controller = InsetsController26(window, handler)
                } else {
                    controller = InsetsControllerLegacy(window, handler)
                }
                // Light status bar icons are switched on only when the theme string is exactly
                // "dark".
                controller.setLightStatusBars(theme == "dark")
                return
            }
            else -> {

                target as CreateConversationCallback
                target.onCompletion(argument as ThreadItem)
                return
            }

        }
    }

}
