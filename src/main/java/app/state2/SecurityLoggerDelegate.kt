/*
 * Forwards the security library's log calls to the application's shared logger at the matching
 * level. Every entry is attributed to one fixed class and method pair, and its tag is prefixed
 * with SECURITY|, so a tag of Root is logged as SECURITY|Root.
 */
package app.state2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.security.logger.Logger

class SecurityLoggerDelegate : Logger.LoggerDelegate {

    /**
     * This origin pair is reported with every entry, whichever library code did the logging.
     */
    private val connectorClass = "SecurityManager"
    private val connectorMethod = "setupSecurityLibLogger"

    override fun debug(tag: String, message: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(connectorClass, connectorMethod), "SECURITY|$tag", message
        )
    }

    override fun warn(tag: String, message: String) {
        STWLoggerHelper.LOGGER.w(
            Pair.create(connectorClass, connectorMethod), "SECURITY|$tag", message
        )
    }

    override fun error(tag: String, message: String) {
        STWLoggerHelper.LOGGER.e(
            Pair.create(connectorClass, connectorMethod), "SECURITY|$tag", message
        )
    }

    override fun info(tag: String, message: String) {
        STWLoggerHelper.LOGGER.i(
            Pair.create(connectorClass, connectorMethod), "SECURITY|$tag", message
        )
    }

    /**
     * This overload passes the throwable ahead of the tag and message, so the exception goes to
     * the logger along with the entry.
     */
    override fun error(tag: String, message: String, throwable: Throwable?) {
        STWLoggerHelper.LOGGER.e(
            Pair.create(connectorClass, connectorMethod), throwable, "SECURITY|$tag", message
        )
    }
}
