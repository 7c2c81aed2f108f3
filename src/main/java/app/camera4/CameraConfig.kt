package app.camera4

import android.app.Activity
import app.contacts4.CugSyncManager
import com.dormeren.smartms.lib.pelvara.api.exception.ConfigurationException

class CameraConfig {

    var captureMode = 0
    var outputFormat = 0
    var resolution = 0
    var frameRate = 0
    var fileName = ""
    var outputDirectory = ""
    var activity: Activity? = null
    var requestCode: Int = 0
    var maxFileSize: Long = 0
    fun configure(activity: Activity, requestCode: Int) {

        // configure does nothing unless the companion instance has been set. The request code and
        // activity are written to the companion instance, not to this object.
        if (instance != null) {
            instance!!.requestCode = requestCode
            instance!!.activity = activity
            // The checks run in order: directory, then request code, then video file size. The
            // first one that fails throws, and later checks are skipped.
            if (outputDirectory.isEmpty()) {
                throw ConfigurationException("Please provide an existing directory path.")
            } else if (this.requestCode < 0) {
                throw ConfigurationException(
                    "Wrong request code value. Please set the value > 0."
                )
            } else if (captureMode == 50 && maxFileSize < 1) {
                // 50 is the video capture mode, which needs a file size limit
                throw ConfigurationException(
                    "Please provide the video file size. Ensure that the value is greater than 0."
                )
            } else {
                // The CugSyncManager is created only once. A later configure call keeps the
                // existing instance.
                if (CugSyncManager.instance == null) {
                    CugSyncManager.instance = CugSyncManager(5)
                }
            }
        }
    }

    companion object {

        @JvmField
        var instance: CameraConfig? = null

        // The shared config: created once by its first caller, which then sets its fields.
        @JvmStatic
        fun create() {
            instance = CameraConfig()
        }

        // A fresh shared config with the default values, replacing an earlier caller's settings.
        @JvmStatic
        fun getDefaultConfig(): CameraConfig = CameraConfig().also { instance = it }
    }


}
