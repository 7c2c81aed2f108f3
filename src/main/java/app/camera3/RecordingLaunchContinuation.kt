/*
 * Starts a video recording on the manager's prepared video capture and exposes its events as a
 * flow. Setup runs on the IO dispatcher. Recorder events, a permission error and a failure message
 * all reach the collector through trySend. The flow stays open until the collector cancels, which
 * then stops the stored recording. prepareVideoCapture must have assigned videoCapture before this
 * runs.
 */
package app.camera3

import androidx.core.content.ContextCompat
import logging.AppLogger
import androidx.camera.video.FileOutputOptions as RecordingOutput
import androidx.camera.video.Recording
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import app.details.MessageError
import app.details.ValueError
import app.details.STWVideoDetails
import app.details.VideoState
import app.state4.StateConstants
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext
import l2.ConcatUtils

fun CameraRecordingManager.startRecording(context: Context, executor: ExecutorService, cameraManager: VideoCameraManager): Flow<Any> = callbackFlow {
    withContext(Dispatchers.IO) {
        // Forwards recording states to the collector of this flow
        val recordingEventListener: (Any) -> Unit = { trySend(it) }

        var outputOptions: RecordingOutput? = null
        var activeRecording: Recording? = null

        try {

            val output = ConcatUtils.createOutputOptions()
            if (output != null) {
                outputOptions = output
                val permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                    val videoCapture = cameraManager.videoCapture
                    val useAudio = true
                    // Audio is always enabled, which is why RECORD_AUDIO is checked first;
                    // recorder events arrive on the given executor and go straight into the flow.
                    activeRecording = videoCapture.getOutput().prepareRecording(context, outputOptions).withAudioEnabled(useAudio).start(
                        executor
                    ) { event -> recordingEventListener.invoke(event) }
                    // Kept on the manager so awaitClose can stop it when the collector cancels.
                    recording = activeRecording
                } else {
                    val d = ValueError(
                        value = STWVideoDetails(VideoState.Error, null),
                        message = "Required permission RECORD_AUDIO it must be granted"
                    )
                    recordingEventListener.invoke(d)
                }
            } else {
                // Without output options no recording starts, and this assignment clears the
                // stored recording because activeRecording is still null.
                recording = activeRecording
            }

        } catch (e: Exception) {
            // Any exception during setup becomes a MessageError with RECORDING_ERROR for the
            // collector instead of failing the flow.
            AppLogger.error("CameraRecordingManager", "recordingListener Failed listening to record video event ${e.message}")
            val d = MessageError(
                message = "Failed listening to record video event ${e.message}",
                value = StateConstants.RECORDING_ERROR
            )
            recordingEventListener.invoke(d)
        }


    }
    awaitClose { recording?.stop() }
}
