package app.process3

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * Fills the options screen's state from the stored process of the view model's uuid, field by
 * field as the kept-out MyBusinessProcessOptionsActivity.initData does for its widgets (the
 * counterpart of saveProcessOptions): a template priority set from the intent is kept, an unused
 * priority shows as 2, a mandatory due date turns the due toggle on, a due date already past
 * becomes one hour from now, a repeat end date already past becomes now and (but for the hourly
 * code 4) is shown one day earlier. Dates are stored as millisecond strings. Nothing is loaded
 * without a process uuid or a stored process; the two callbacks hear the loaded priority and the
 * repeat days (frequency code 3 only).
 */
suspend fun loadProcessOptions(
    viewModel: ProcessFormViewModel,
    context: Context,
    onPriorityLoaded: (PriorityUiState) -> Unit,
    onRepeatDaysLoaded: (List<String>) -> Unit
) {
    val processUuid = viewModel.processUuid ?: return
    val process = withContext(Dispatchers.IO) { STWProcessApi.getProcessByUUID(context, processUuid) }
    if (process == null) {
        STWLoggerHelper.LOGGER.w(Pair.create("ProcessOptionsViewModel", "initData"), "MY_BUSINESS",
            "no process stored for $processUuid")
        return
    }
    viewModel.process = process
    process.label?.let { viewModel.searchQuery = it }

    val priority = viewModel.filterSortFlow.value
    if (priority.templatePriority == 0) {
        viewModel.filterSortFlow.value =
            PriorityUiState(0, if (process.isPriorityUsed) process.priority else 2, process.isPriorityUsed)
    }
    onPriorityLoaded(viewModel.filterSortFlow.value)

    val schedule = viewModel.timestampFlow.value
    val scheduleDate = process.scheduledDate?.toLongOrNull()
    viewModel.timestampFlow.value =
        ScheduleDateUiState(process.scheduled, if (process.scheduled && scheduleDate != null) scheduleDate else schedule.timestamp)

    val now = System.currentTimeMillis()
    val due = viewModel.syncStateFlow.value
    val dueEnabled = process.due || due.isMandatory
    var dueDate = due.timestamp
    if (dueEnabled) {
        process.dueDate?.toLongOrNull()?.let { stored ->
            dueDate = if (stored < now) now + 3600000L else stored
        }
    }
    viewModel.syncStateFlow.value =
        DueDateUiState(due.isMandatory, due.timeFrame, dueEnabled, dueDate, due.startTime, due.endTime)

    val repeat = viewModel.emailToCaseFlow.value
    if (repeat.isAllowed && process.repeat) {
        val frequency = process.repeatFrequency
        // The days are stored comma-joined; ", " and "," both read back.
        val repeatDays = if (frequency == 3) {
            process.repeatOn?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
        } else {
            emptyList()
        }
        var endDate = repeat.endDateTimestamp
        process.repeatEndDate?.toLongOrNull()?.let { stored ->
            val end = Calendar.getInstance()
            end.timeInMillis = if (stored < now) now else stored
            if (frequency != 4) {
                end.add(Calendar.DAY_OF_MONTH, -1)
            }
            endDate = end.timeInMillis
        }
        viewModel.emailToCaseFlow.value = repeat.copy(
            isEnabled = true,
            frequency = frequency,
            value = process.repeatValue,
            repeatOn = repeatDays,
            endDateTimestamp = endDate
        )
        onRepeatDaysLoaded(repeatDays)
    }
}
