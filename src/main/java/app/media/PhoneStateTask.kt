/*
 * Registers or removes a legacy call-state listener on a TelephonyManager, chosen by constructor:
 * mode 0 registers a new LegacyCallStateListener for the given CallStateHolder, and mode 1
 * unregisters the listener kept on CellularCallStateHandler.callStateHolder, so it only undoes a
 * registration made on that holder.
 */
package app.media

import android.telephony.TelephonyManager
import app.call3.CallStateHolder
import app.call3.CellularCallStateHandler
import app.util.LegacyCallStateListener

class PhoneStateTask : Runnable {
    val owner: PhoneStateHelper
    val mode: Int
    val telephonyManager: TelephonyManager

    constructor(owner: CallStateHolder, telephonyManager: TelephonyManager ) : super() {
        mode = 0
        this.owner = owner
        this.telephonyManager = telephonyManager
    }

    constructor(telephonyManager: TelephonyManager) : super() {
        mode = 1
        owner = CellularCallStateHandler.callStateHolder
        this.telephonyManager = telephonyManager
    }

    override fun run() {
        val helper: PhoneStateHelper;
        when (mode) {
            0 -> {
                helper = owner
                helper.legacyListener = LegacyCallStateListener(owner as CallStateHolder, 1)
                telephonyManager.listen(helper.legacyListener, 32)
            }
            else -> {
                helper = owner
                // Mask 0 stops delivery of all events to the stored listener before the holder
                // drops its reference to it.
                telephonyManager.listen(helper.legacyListener, 0)
                helper.legacyListener = null
            }
        }
    }
}
