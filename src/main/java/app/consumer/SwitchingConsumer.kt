/*
 * Routes an Intent delivered to this androidx Consumer to one of three activity handlers, chosen
 * by the operation number. Operation 1 logs, marks the MainActivity as current and then hands it
 * the intent extras. Operation 2 logs and asks the waiting VoIP screen to show a session dialog.
 * Any other value forwards the whole intent to a BaseVoipActivity. Both value and handler are cast
 * to the types the operation expects, so a mismatched pairing throws ClassCastException inside
 * accept.
 */
package app.consumer

import android.content.Intent
import android.util.Pair
import app.voip5.BaseVoipActivity
import androidx.core.util.Consumer
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MainActivity
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity

/** Switches between [Consumer.accept] implementations based on [operation]. */
class SwitchingConsumer<T>(val handler: Any?, val operation: Int) : Consumer<T> {
    override fun accept(value: T) {
        when (operation) {
            1 -> {
                val intent = value as Intent
                val activity = handler as MainActivity
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "onNewIntent"), "APPLICATION",
                    "Open Main Screen with new Intent"
                )
                // The activity is registered as current before handleExtra runs, so the extras are
                // handled after the current-activity change has been made.
                MainApplication.instance.setCurrentActivity(activity)
                activity.handleExtra(intent.extras)
            }
            2 -> {
                val intent = value as Intent
                val activity = handler as WaitingVoipSessionActivity
                STWLoggerHelper.LOGGER.i(
                    Pair.create("WaitingVoipSessionActivity", "onNewIntent"), "VOIP",
                    "WaitingVoipSessionActivity is called again"
                )
                // Nothing happens when the intent has no extras or no string under this key; the
                // dialog only opens for a non-null session name.
                intent.extras?.getString("WAITING_CALL_SESSION_NAME")?.let { activity.showSessionDialog(it) }
            }
            else -> {
                val intent = value as Intent
                (handler as BaseVoipActivity).handleNewIntent(intent)
            }
        }
    }
}
