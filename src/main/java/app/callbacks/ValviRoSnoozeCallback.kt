/*
 * Answers snooze events: back-to-work restarts ValviRo through the helper if enabled, and
 * re-snooze schedules it again after the given timeout. Both use the held activity, not the passed
 * context.
 */
package app.callbacks

import android.content.Context
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.ui.activity.MainActivity
import alarm.audio.ValviRoHelper

class ValviRoSnoozeCallback(private val activity: MainActivity):STWValviRoManager.SnoozeCallback {
    override fun onBackToWork(context: Context) {
        ValviRoHelper.startValviRoIfEnabled(activity, false)
    }

    override fun onReSnooze(context: Context, timeOut: Int) {
        STWValviRoManager.getInstance().scheduleValviRo(activity,timeOut,false)
    }
}
