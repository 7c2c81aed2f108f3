/*
 * Wraps a nullable no-argument callback as a function returning Any?, with kind choosing which log
 * line runs before the callback. Kind 0 logs at info level and kind 2 at debug level, both through
 * STWLoggerHelper.LOGGER. Kind 3 logs through Logger.d. Kind 1 and unlisted kinds log nothing.
 */
package app.util

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.logger.Logger

class FunctionWrapper(val kind: Int, val callback: (() -> Any?)?) : () -> Any? {
    /**
     * Kinds 0, 2, 3 and unlisted kinds need a non-null callback and throw otherwise; kind 1 skips
     * a null one. These branches return Unit whatever the callback returns.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BeaconUtilKt", "requestBluetoothIntent"),
                "BLUETOOTH",
                "Bluetooth connect permission is granted "
            )
            // The log line is written before the callback runs, so it still appears when a null
            // callback then throws.
            callback!!()
            Unit
        }
        1 -> {
            callback?.invoke()
            Unit
        }
        2 -> {
            STWLoggerHelper.LOGGER.d(
                Pair.create("StartStopWidget", "requestLocationPermission"),
                "MY_BUSINESSWIDGET",
                "access to the location is allowed",
            )
            callback!!()
            Unit
        }
        3 -> {
            // Kind 3 logs through Logger rather than STWLoggerHelper.LOGGER, unlike kinds 0 and 2.
            Logger.d(
                Pair.create("OpenIDConnectManager", "logout"),
                "OIDC|OPEN_ID_CONNECT",
                " revocation success"
            )
            callback!!()
            Unit
        }
        else -> {
            callback!!()
            Unit
        }
    }
}
