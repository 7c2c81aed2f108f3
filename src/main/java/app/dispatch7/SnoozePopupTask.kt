package app.dispatch7

import alarm.audio.ValviRoSnoozeController
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager

/**
 * Shows the lone-worker snooze popup of [controller] for [callback]; posted to the main looper by
 * ValviRoCallbackImpl when the application is in front. (Kind 11 of DispatchRunnable.)
 */
class SnoozePopupTask(
    @JvmField val controller: ValviRoSnoozeController,
    @JvmField val callback: STWValviRoManager.SnoozeCallback?,
) : Runnable {
    override fun run() {
        controller.handleSnoozePopup(callback)
    }
}
