/*
 * Sends ND through TplUsbHandler when the account session connects, but only if
 * TplUsbHandler.lastSentData is NL; the connecting, error and session-ended callbacks do nothing.
 */
package app.device

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.STWAccountSessionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class TplAccountCallback : STWAccountSessionCallback {
    override fun onConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("TPLUsbDeviceHandler", "onConnected"), "HARDWARE_TPL_USB",
            " SIP layer is now connected when lastEventSent = " + TplUsbHandler.lastSentData
        )
        // Kotlin == is null-safe, so any value other than NL, null included, skips the send.
        if (TplUsbHandler.lastSentData == "NL") {
            TplUsbHandler.sendTPLEvent("ND")
        }
    }

    override fun onConnecting() {}

    override fun onError(error: STWAccountError) {}

    override fun onSessionEnded() {}
}
