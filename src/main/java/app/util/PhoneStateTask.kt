package app.util

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

/**
 * Runnable that starts or stops listening to call state changes
 * through the legacy PhoneStateListener.
 */

@Suppress("DEPRECATION")
class PhoneStateTask : Runnable {
    /**
     * The two constructors differ only in argument order, and that order alone picks whether run()
     * starts or stops listening.
     */
    private val telephonyManager: TelephonyManager
    private val monitor: PhoneStateHelper
    private val state: Int

    /**
     * @param monitor the PhoneStateHelper intance
     * @param telephonyManager the TelephonyManager instance
     * task state is set to CALL_LISTEN
     */
    constructor(monitor: PhoneStateHelper, telephonyManager: TelephonyManager) {
        this.monitor = monitor
        this.telephonyManager = telephonyManager
        state = CALL_LISTEN
    }

    /**
     * @param telephonyManager the TelephonyManager instance
     * @param monitor the PhoneStateHelper intance
     * task state is set to CALL_STOP
     */
    constructor(telephonyManager: TelephonyManager, monitor: PhoneStateHelper) {
        this.telephonyManager = telephonyManager
        this.monitor = monitor
        state = CALL_STOP
    }

    override fun run() {
        when (state) {
            CALL_STOP -> {
                // Unregisters the listener stored on the helper first, then clears it, so a later
                // listen task creates a fresh one.
                monitor.legacyListener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE) }
                monitor.legacyListener = null;
            }
            else -> {
                // The new listener is stored on the helper before registering so a later stop task
                // can unregister this same instance.
                monitor.legacyListener = LegacyCallStateListener(monitor, 0)
                telephonyManager.listen(monitor.legacyListener, PhoneStateListener.LISTEN_CALL_STATE)
            }
        }
    }

    companion object Listener {
        private const val CALL_STOP = 0
        private const val CALL_LISTEN = 1
    }
}
