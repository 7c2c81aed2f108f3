/*
 * Marks the given processes as read through STWProcessApi for the activity.
 */
package app.process3

import androidx.fragment.app.FragmentActivity

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

class MarkProcessesReadTask(
    private val processes: List<*>?,
    private val activity: FragmentActivity,
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        // A null list skips the call, and the unchecked cast does not check element types.
        processes?.let { STWProcessApi.markProcessesAsRead(activity, it as List<STWProcess>, null) }
    }
}
