/*
 * Receives activity results for PelvaRaActivity in one of two roles, chosen by action. With action
 * 0 the result is a permission map, and with any other action it is an ActivityResult carrying a
 * response code. The permission path reads the camera and audio grants and, depending on
 * CameraConfig.captureMode, either starts the camera through the activity or finishes it. The
 * other path reads response_code_arg, whose values 900, 901 and 902 are the ones
 * PreviewButtonListener puts into its result. It then returns the file path to the caller,
 * cancels, or resets the recording views for another attempt.
 */
package app.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.camera4.CameraConfig
import app.logging.AppLogger
import com.dormeren.smartms.lib.pelvara.internal.presentation.PelvaRaActivity
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.RecordVideoView

class CameraResultCallback(private val activity: PelvaRaActivity, private val action: Int) : ActivityResultCallback<Any?> {


    override fun onActivityResult(result: Any?) {

        when(action) {
            0 -> {
                // The cast expects action 0 to be registered with a multiple-permissions request.
                // A permission absent from the map counts as denied through the false defaults
                // below.
                val permissions = result as Map<String, Boolean>

                val cameraPermissionGranted = permissions.getOrDefault(Manifest.permission.CAMERA, false)
                val audioPermissionGranted = permissions.getOrDefault(Manifest.permission.RECORD_AUDIO, false)

                AppLogger.info(
                        "PelvaRaActivity", "requestMultiplePermissions : " +
                        "cameraPermissionGranted = " + cameraPermissionGranted +
                        " , recordAudioPermissionGranted = " + audioPermissionGranted
                )

                val config = CameraConfig.instance

                // Capture modes other than 49 and 50 match neither branch, so after logging the
                // activity is neither started nor finished.
                when (config.captureMode) {
                    49 -> {
                        // Mode 49 needs only the camera grant; the audio grant is logged but
                        // ignored here.
                        if (cameraPermissionGranted) {
                            AppLogger.info(
                                    "PelvaRaActivity",
                                    "Camera permission granted for photo."
                            )
                            activity.startCameraByMediaAction()
                        } else {
                            // Handle the case where camera permission is denied.
                            AppLogger.info(
                                    "PelvaRaActivity",
                                    "Camera permission not granted for photo."
                            )
                            activity.finish()
                        }
                    }

                    50 -> {
                        // Mode 50 needs both grants. For example, camera granted with audio denied
                        // falls to the else branch and closes the activity.
                        if (cameraPermissionGranted && audioPermissionGranted) {
                            AppLogger.info(
                                    "PelvaRaActivity",
                                    "Camera and audio permissions granted for video."
                            )
                            activity.startCameraByMediaAction()
                        } else {
                            // Handle the case where one or both of the required permissions are denied.
                            AppLogger.info(
                                    "PelvaRaActivity",
                                    "Camera and audio permissions are not granted for video."
                            )
                            activity.finish()
                        }
                    }
                }
            }

            else -> {
                val result = result as ActivityResult
                // Nothing changes for a result that is not RESULT_OK or has no data intent, or for
                // any code other than 900, 901 or 902. The -1 default matches none of them.
                if (Activity.RESULT_OK == result.resultCode && null != result.data) {
                    if (900 == result.data!!
                                    .getIntExtra(
                                            "response_code_arg",
                                            -1
                                    )
                    ) {
                        // Code 900 re-sends file_path_arg under a different extra key as this
                        // activity's own OK result, so whoever launched it receives the saved
                        // media path.
                        val returnIntent = Intent()
                        returnIntent.putExtra(
                                "com.dormeren.smartms.lib.camerax.output_camera_file_path",
                                result.data!!.getStringExtra("file_path_arg")
                        )
                        activity.setResult(Activity.RESULT_OK, returnIntent)
                        activity.finish()
                    } else if (902 == result.data!!
                                    .getIntExtra(
                                            "response_code_arg",
                                            -1
                                    )
                    ) {
                        // Code 902 ends this activity as cancelled, with no data.
                        activity.setResult(Activity.RESULT_CANCELED)
                        activity.finish()
                    } else if (901 == result.data!!
                                    .getIntExtra(
                                            "response_code_arg",
                                            -1
                                    )
                    ) {
                        // Code 901 keeps the activity open. Clearing the chronometer and status
                        // text and showing the camera controls again readies it for a new capture.
                        AppLogger.debug("PelvaRaActivity", "onActivityResult :  Retake media")
                        (activity.binding.recordVideoView as RecordVideoView).chronometer.text =
                                ""
                        (activity.binding.recordVideoView as RecordVideoView).statusTextView.text =
                                ""
                        activity.setCameraControlsVisible(true)
                    }
                }
            }
        }

    }
}
