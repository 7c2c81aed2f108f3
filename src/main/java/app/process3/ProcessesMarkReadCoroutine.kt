/*
 * Sends every process in the view model's current list that has unread versions or a due-date
 * notice to STWProcessApi to be marked read; ProcessTabReadListener receives the outcome.
 */
package app.process3

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess

suspend fun processesMarkReadCoroutine(
    context: Context,
    viewModel: ProcessListViewModel2
) {
    val list = viewModel.processesState.value.items
        .filter { !it.unreadVersions.isNullOrEmpty() || it.dueDateNotified || it.dueDateWillExpireNotified }
    STWProcessApi.markProcessesAsRead(context, list as List<STWProcess>,
        ProcessTabReadListener(viewModel, context))
}
