package logging

import app.camera.CameraLogger

/**
 * Logger of the camera part. A message is handed to the delegate the application sets when the
 * log level is on (not 0) and at most the message's level (1 debug, 2 info, 3 error).
 */
class AppLogger {

    @JvmField
    var logLevel: Int = 0

    @JvmField
    var delegate: CameraLogger? = null

    private fun write(level: Int, tag: String, message: String) {
        val target = synchronized(AppLogger::class.java) {
            if (logLevel == 0 || logLevel > level) return
            delegate
        } ?: return
        when (level) {
            DEBUG -> target.debug(tag, message)
            INFO -> target.info(tag, message)
            else -> target.error(tag, message)
        }
    }

    companion object {
        const val DEBUG = 1
        const val INFO = 2
        const val ERROR = 3

        @JvmStatic
        fun debug(tag: String, message: String) = AppLoggerHolder.instance.write(DEBUG, tag, message)

        @JvmStatic
        fun log(tag: String, message: String) = debug(tag, message)

        @JvmStatic
        fun info(tag: String, message: String) = AppLoggerHolder.instance.write(INFO, tag, message)

        @JvmStatic
        fun i(tag: String, message: String) = info(tag, message)

        @JvmStatic
        fun error(tag: String, message: String) = AppLoggerHolder.instance.write(ERROR, tag, message)

        @JvmStatic
        fun e(tag: String, message: String) = error(tag, message)
    }
}

/** The one camera logger of the application. */
object AppLoggerHolder {
    @JvmField
    val instance = AppLogger()
}
