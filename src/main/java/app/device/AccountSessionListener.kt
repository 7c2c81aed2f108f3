/*
 * Account session callback that CrosscallUsbHandler registers on accessory connect and unregisters
 * on disconnect. Only onConnected acts, and all it does is write a debug line; the connecting,
 * ended and error callbacks are empty.
 */
package app.device

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWAccountSessionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class AccountSessionListener : STWAccountSessionCallback {

    override fun onConnected() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("CrosscallUsbDeviceHandler", "onConnected"),
            "HARDWARE_CROSSCALL_USB",
            " SIP layer is now connected when lastSentEventIsNetworkLoss = false"
        )
    }

    override fun onConnecting() {
    }

    override fun onSessionEnded() {
    }

    override fun onError(error: STWAccountError) {
    }
}
