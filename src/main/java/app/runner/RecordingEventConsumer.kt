/*
 * Consumes values in one of two ways chosen by kind: kind 0 tears down a FrameProcessor's input
 * surface and texture, and every other kind turns a recording event into a CaptureResult for the
 * RecordingCallback in owner. The three constructor slots change meaning with kind, so each caller
 * must pass objects of the types its kind casts to.
 */
package app.runner

import video.RecordStatusEvent
import video.RecordStartedEvent
import video.RecordEvent
import video.RecordingFileHandle
import android.graphics.SurfaceTexture
import android.view.Surface
import app.camera3.CameraRecordingManager
import capture.CaptureResult
import capture.CaptureState
import capture.CaptureStatus
import diagnostics.AppLog
import function.ValueConsumer
import kotlin.jvm.internal.Ref
import listeners.RecordingCallback
import strings.Strings

class RecordingEventConsumer(val owner: Any?, val file: Any?, val kind: Int, val params: Any?) : ValueConsumer {

    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val listener = owner as FrameProcessor
                val surfaceTexture = file as SurfaceTexture
                // Clearing the listener first keeps frame callbacks off the released texture.
                surfaceTexture.setOnFrameAvailableListener(null)
                surfaceTexture.release()
                val surface = params as Surface
                surface.release()
                // The count drops only after both releases, so maybeRelease sees this surface as
                // gone.
                listener.inputSurfaceCount = listener.inputSurfaceCount - 1
                listener.maybeRelease()
            }
            else -> {
                val eventOypher = value as RecordEvent
                val onOutputUpdate = owner as RecordingCallback
                @Suppress("UNCHECKED_CAST")
                val fileHandle = file as Ref.ObjectRef<RecordingFileHandle?>
                val outputFileHolder = params as CameraRecordingManager
                // Other event types match neither branch and send no callback.
                when (eventOypher) {
                    is RecordStartedEvent -> {
                        AppLog.info("CameraRecordingManager", "recordingListener Recording video is started")
                        // This is null when the handle is still empty or has no file, so the
                        // Started status may carry no path.
                        val localVideoFile = fileHandle.element?.let { it.output.file?.path }
                        onOutputUpdate.invoke(CaptureResult(CaptureStatus(CaptureState.Started, localVideoFile), "Recording video is started"))
                    }
                    is RecordStatusEvent -> {
                        val error = eventOypher.errorCode
                        // Codes 0, 2 and 9 count as success: code 9 stores the path and reports
                        // Finalize, while code 4 closes the recording and reports Error.
                        if (error == 0 || error == 2 || error == 9) {
                            AppLog.info("CameraRecordingManager", "recordingListener Video capture succeeded")
                            val finalizeEvent = eventOypher.outputResults
                            // The path is stored before the callback runs, so the callback can
                            // already read it.
                            outputFileHolder.videoPath = finalizeEvent.location.path
                            onOutputUpdate.invoke(CaptureResult(CaptureStatus(CaptureState.Finalize, finalizeEvent.location.path), "Video capture succeeded"))
                        } else {
                            outputFileHolder.recording?.close()
                            outputFileHolder.recording = null
                            AppLog.error("CameraRecordingManager", "recordingListener Video capture ends with error $error")
                            onOutputUpdate.invoke(CaptureResult(CaptureStatus(CaptureState.Error, null), Strings.prefixed(error, "Video capture ends with error ")))
                        }
                    }
                }
            }
        }
    }
}
