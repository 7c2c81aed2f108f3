/*
 * Receives channel-change broadcasts from a rotary knob and passes them to callbacks held in
 * BleRegistry: next runs the connect callback and prev runs the disconnect callback.
 */
package bluetooth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dormeren.smartms.lib.hardware.logger.Logger

class RotaryKnobReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            val intentAction = intent.action

            if (intentAction != null) {
                Logger.debug(TAG, "action  = $intent")

                // An unset callback or any other action does nothing; a null intent is ignored
                // without logging.
                when(intentAction) {
                    "android.intent.action.CHANNEL.next" -> BleRegistry.connectCallback?.invoke()
                    "android.intent.action.CHANNEL.prev" -> BleRegistry.disconnectCallback?.invoke()
                }

            } else {
                Logger.error(TAG, "empty intent")
            }
        }
    }

    companion object {
        internal val TAG = "SiyataRotaryKnobReceiver"
    }
}
