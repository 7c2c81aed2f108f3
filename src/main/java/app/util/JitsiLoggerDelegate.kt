/*
 * Forwards the Jitsi library's log calls to the app logger. Each level goes to the matching debug,
 * error or info call, always under the same class and method pair and a VIDEO_CONFERENCING tag
 * with the library's prefix after a pipe. A null prefix appears as the text null.
 */
package app.util

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.jitsi.logger.Logger

class JitsiLoggerDelegate : Logger.LoggerDelegate {
    override fun debug(prefix: String?, message: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("JitsiRepoImpl", "setupJitsiLibLogger"),
            "VIDEO_CONFERENCING|$prefix",
            message
        )
    }

    override fun error(prefix: String?, message: String) {
        STWLoggerHelper.LOGGER.e(
            Pair.create("JitsiRepoImpl", "setupJitsiLibLogger"),
            "VIDEO_CONFERENCING|$prefix",
            message
        )
    }

    override fun info(prefix: String?, message: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("JitsiRepoImpl", "setupJitsiLibLogger"),
            "VIDEO_CONFERENCING|$prefix",
            message
        )
    }

    /**
     * Only this overload passes the throwable on, ahead of the tag.
     */
    override fun error(prefix: String?, message: String, throwable: Throwable?) {
        STWLoggerHelper.LOGGER.e(
            Pair.create("JitsiRepoImpl", "setupJitsiLibLogger"),
            throwable,
            "VIDEO_CONFERENCING|$prefix",
            message
        )
    }
}
