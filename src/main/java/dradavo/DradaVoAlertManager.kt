package dradavo

import android.content.Context
import app.valviro.dradavo.DradaVoManager

/** The man-down (DradaVo) alert this device shows for the active thread. */
class DradaVoAlertManager private constructor() {

    /**
     * Acknowledges the alert on this device: the acknowledge events and man-down callbacks go out
     * for the active thread, as when the server reports the acknowledgement (the server is told
     * apart, through STWValviRoApi.sendDradaVoAlertAcknowledged).
     */
    fun acknowledge(context: Context) {
        DradaVoManager.onDradaVoAlertAcknowledgedReceived(DradaVoManager.activeThreadId)
    }

    companion object {
        private val instance = DradaVoAlertManager()

        @JvmStatic
        fun getInstance(): DradaVoAlertManager = instance
    }
}
