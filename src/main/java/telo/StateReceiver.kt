package telo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SublcdManager

/**
 * Receives the sub-LCD key and PTT broadcasts the Telo device sends (the actions
 * android.os.SublcdManager names) and hands them to the registered callbacks: the PTT menu key to
 * onPTTMenuSelected, the OK key to onSureActionReceived and the back key to onBackActionReceived of
 * every manager callback that handles actions; the backward / forward keys switch channel through
 * the action callback (onSwitchPrevious / onSwitchNext) when it handles actions. The helper gives
 * the terminal it was registered for; kind 0 is the only receiver the manager builds.
 */
class StateReceiver(private val helper: TeloReceiverHelper?, private val kind: Int) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val terminal = helper?.holder?.first ?: FlowTerminal.getInstance()
        when (intent?.action) {
            SublcdManager.START_PTT_ACTION -> terminal.callbacks.forEach {
                if (it.shouldHandleActions()) it.onPTTMenuSelected()
            }
            SublcdManager.KEYCODE_SURE_ACTION -> terminal.callbacks.forEach {
                if (it.shouldHandleActions()) it.onSureActionReceived()
            }
            SublcdManager.KEYCODE_BACK_ACTION -> terminal.callbacks.forEach {
                if (it.shouldHandleActions()) it.onBackActionReceived()
            }
            SublcdManager.KEYCODE_BACKWARD_ACTION -> TeloActionHolder.instance?.value?.let {
                if (it.shouldHandleActions()) it.onSwitchPrevious()
            }
            SublcdManager.KEYCODE_FORWARD_NEW_ACTION -> TeloActionHolder.instance?.value?.let {
                if (it.shouldHandleActions()) it.onSwitchNext()
            }
        }
    }
}
