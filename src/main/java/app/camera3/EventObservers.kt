package app.camera3

import bluetooth.RotaryKnobReceiver
import bluetooth.SiyataLedDisplayProvider

/**
 * Shared parameterless callback; kind picks what invoking it does. Kind 0 (and 1, the TLS check's
 * callback) does nothing; kinds 2 and 3 create the values that BleRegistry's read and write
 * queues hold lazily.
 */
class EventObservers(private val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            // The LED display provider; it is asked with the application id, the nonzero variant.
            2 -> SiyataLedDisplayProvider(1)
            3 -> RotaryKnobReceiver()
            else -> Unit
        }
    }
}
