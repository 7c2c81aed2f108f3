/*
 * Takes a single value that is passed in, with type setting how the value is cast and where it
 * goes. Types 0 and 1 treat it as an Int unread count, store it on the view model and set a tab
 * badge. Any other type treats it as a String and forwards it to the connection header.
 */
package app.callbacks

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MainActivity

class MainUiUpdater(private val activity: MainActivity, private val type: Int) : Function1<Any?, Unit> {

    override fun invoke(obj: Any?) {
        when (type) {
            0 -> {
                // The cast throws if obj is null or not an Int, so types 0 and 1 must only be fed
                // counts.
                val i = obj as Int
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "getUnreadThreadCount"),
                    "APPLICATION",
                    "UnreadThreadCount = $i")
                activity.viewModel.unreadThreads = i
                // Thread counts go to badge index 3 and process counts to index 18, so the two
                // types update different tabs.
                activity.setTabBadgeCounter(3, i)
            }
            1 -> {
                val i = obj as Int
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MainActivity", "getUnreadProcessesCount"),
                    "APPLICATION",
                    "UnreadProcessesCount = $i")
                activity.viewModel.unreadProcesses = i
                activity.setTabBadgeCounter(18, i)
            }
            else -> {
                val s = obj as String
                // The safe call skips the update when the activity currently has no header.
                activity.connectionStateHeader?.handleConnectionStatusChange(s)
            }
        }
    }

}
