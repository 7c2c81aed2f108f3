package features

/**
 * The camera library's log writer: the application creates one shared instance once the camera
 * log configuration (camera.CameraLogConfig) is set, with the lowest android.util.Log priority it
 * writes (5: warnings and errors).
 */
class CameraLogWriter(val minPriority: Int) {

    companion object {
        @JvmStatic
        var instance: CameraLogWriter? = null
    }
}
