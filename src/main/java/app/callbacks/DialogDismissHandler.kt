/*
 * Reacts to a dialog closing in one of two ways chosen by kind: kind 0 logs the event and
 * re-enables the hang-up button of a waiting-call screen, and any other kind finishes a Jitsi call
 * screen.
 */
package app.callbacks

import android.content.DialogInterface
import android.util.Pair
import androidx.appcompat.widget.AppCompatImageButton
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.jitsi.ui.activity.JitsiActivity
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import androidx.appcompat.app.AppCompatActivity

/**
 * Dismiss listener: kind 0 re-enables the waiting-call button of a
 * [WaitingVoipSessionActivity], any other kind finishes the [JitsiActivity].
 */
class DialogDismissHandler(
    private val target: AppCompatActivity,
    private val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        when (kind) {
            0 -> {
                // This cast throws ClassCastException unless a handler built with kind 0 was given
                // a WaitingVoipSessionActivity.
                val activity = target as WaitingVoipSessionActivity
                STWLoggerHelper.LOGGER.i(Pair.create<String, String>("WaitingVoipSessionActivity", "initPutOnHoldOrEndCallDialog"), "VOIP", "mPutOnHoldOrEndCallDialog is dismissed")
                val binding = activity.binding
                val button = binding.hangupIconButton
                (button as AppCompatImageButton).setEnabled(true)
            }
            else -> {
                // Any kind other than 0, such as 1 or -1, ends up here and needs target to be a
                // JitsiActivity.
                val activity = target as JitsiActivity
                activity.finish()
            }
        }
    }
}
