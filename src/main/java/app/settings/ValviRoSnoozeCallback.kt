/*
 * Handles snooze popup choices: re-snooze reschedules after the given time, and back to work calls
 * startValviRoIfEnabled. Both use the constructor's context, not the argument.
 */
package app.settings

import android.content.Context
import alarm.audio.ValviRoHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager

class ValviRoSnoozeCallback(private val context: Context) : STWValviRoManager.SnoozeCallback {

    override fun onReSnooze(context: Context, time: Int) {
        STWValviRoManager.getInstance().scheduleValviRo(this.context, time, false)
    }

    override fun onBackToWork(context: Context) {
        ValviRoHelper.startValviRoIfEnabled(this.context, false)
    }
}
