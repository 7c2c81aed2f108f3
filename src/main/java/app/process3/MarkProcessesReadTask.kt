package app.process3

import androidx.fragment.app.FragmentActivity

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

class MarkProcessesReadTask(
    private val processes: List<*>?,
    private val activity: FragmentActivity,
) {
    suspend fun run() {
        // With a null list the API is never called. An empty list is still passed through.
        processes?.let { STWProcessApi.markProcessesAsRead(activity, it, null) }
    }
}
