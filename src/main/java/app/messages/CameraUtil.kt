/*
 * Opens the in-app photo camera for a result, but only after a chain of guard checks. It refuses
 * to start while any outgoing live video stream or any live video call exists, and shows a short
 * toast in that case. It logs a warning and returns when the activity is null or the camera cache
 * directory is empty or not an existing directory. Once the checks pass, it fills the shared
 * CameraConfig instance, binds it to the activity and request code, and launches PelvaRaActivity
 * using the activity and request code read back from that config.
 */
package app.messages

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Intent
import android.util.Pair
import android.widget.Toast
import app.camera4.CameraConfig
import app.util.FileUtil
import app.util.StringUtils
import app.audio3.DbUtil
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.pelvara.internal.presentation.PelvaRaActivity
import java.io.File

internal object CameraUtil {
    fun openPhotoCamera(activity: Activity?, requestCode: Int) {
        if (activity == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "CameraUtil",
                    "openPhotoCamera"
                ), "ATTACHMENT", "activity null!"
            )
            return
        }
        // Only outgoing streams block here; incoming sessions fall through to the live video call
        // check below.
        for (call in STWCallManager.getInstance().allLiveVideoStreaming) {
            if (call.isSessionOutgoing) {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.video_robbing_on_outgoing_call_msg),
                    Toast.LENGTH_SHORT
                )
                    .show()
                return
            }
        }
        val liveVideoCalls: List<STWVCall?>? =
            STWCallManager.getInstance().allLiveVideoCalls
        // A null list is treated like an empty one, so the camera still opens.
        if (liveVideoCalls != null && !liveVideoCalls.isEmpty()) {
            Toast.makeText(
                activity,
                activity.getString(R.string.robbing_on_incoming_call_msg),
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }
        val cameraCacheDirectory: String = FileUtil.getCameraCacheDirectory(activity)
        if (StringUtils.isEmpty(cameraCacheDirectory)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "CameraUtil",
                    "openPhotoCamera"
                ), "ATTACHMENT", "failed to create a file to save image"
            )
            return
        }

        val f = File(cameraCacheDirectory)
        if (!FileUtil.isExistingDirectory(f)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "CameraUtil",
                    "openPhotoCamera"
                ), "ATTACHMENT", "failed to create a file to save image"
            )
            return
        }
        // The return value of getDefaultConfig is not used; the next line reads
        // CameraConfig.instance, and the !! throws if it is null.
        CameraConfig.getDefaultConfig()
        val config = CameraConfig.instance!!
        // fileName is set to a date-time pattern literal rather than a concrete file name.
        config.fileName = "yyyy-MM-dd-HH-mm-ss_SSS"
        config.captureMode = 49
        config.outputFormat = 20
        config.resolution = 1
        config.outputDirectory = f.absolutePath
        config.frameRate = 0
        config.configure(activity, requestCode)
        // The activity and request code are read from the config after configure, so configure
        // must run first; if config.activity is null, the safe call skips startActivityForResult.
        val intent = Intent(config.activity, PelvaRaActivity::class.java)
        config.activity?.startActivityForResult(
            intent, config.requestCode
        )
    }
}
