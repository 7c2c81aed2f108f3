package camera

/**
 * Settings of the camera library's log output: which levels are written (levelMask), where
 * (outputMode), the tag length, the date format and prefix of the log files, and how many files
 * of what size are kept (-1: no limit). The application sets one shared instance at start.
 */
class CameraLogConfig {
    var levelMask: Int = 0
    var outputMode: Int = 0
    var tagLength: Int = 0
    var dateFormat: String? = null
    var filePrefix: String? = null
    var maxFiles: Int = -1
    var maxFileSize: Long = -1L

    companion object {
        @JvmStatic
        var instance: CameraLogConfig? = null
    }
}
