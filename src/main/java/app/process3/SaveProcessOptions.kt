package app.process3

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessOptions

/**
 * Stores the options screen's state for the view model's process (the options activity's onStop),
 * field by field as the kept-out MyBusinessProcessOptionsActivity.saveOptions does from its
 * widgets: a set template priority always wins and counts as used, a priority switched off is
 * stored as 2, dates are stored as millisecond strings, and a repeat switched off (or not
 * allowed) clears every repeat field. Nothing is saved without a process uuid.
 */
suspend fun saveProcessOptions(viewModel: ProcessFormViewModel, context: Context) {
    val processUuid = viewModel.processUuid ?: return
    val options = STWProcessOptions()
    val priority = viewModel.filterSortFlow.value
    if (priority.templatePriority == 0) {
        options.priority = if (priority.isPriorityUsed) priority.priority else 2
        options.isPriorityUsed = priority.isPriorityUsed
    } else {
        options.priority = priority.templatePriority
        options.isPriorityUsed = true
    }
    val due = viewModel.syncStateFlow.value
    options.isDueDateEnabled = due.isEnabled
    if (due.isEnabled) options.dueDate = due.timestamp.toString()
    val schedule = viewModel.timestampFlow.value
    options.isScheduleEnabled = schedule.isEnabled
    if (schedule.isEnabled) options.scheduleDate = schedule.timestamp.toString()
    val repeat = viewModel.processFormStream.value
    options.isRepeatEnabled = repeat.isAllowed && repeat.isEnabled
    if (options.isRepeatEnabled) {
        // frequency holds the stored code (4 hours, 1 days, 2 weeks, 3 months); the repeat days
        // are stored, comma-joined, only for the monthly/day-list code 3.
        options.repeatFrequency = repeat.frequency
        options.repeatValue = repeat.value
        if (repeat.frequency == 3) options.repeatOn = TextUtils.join(",", repeat.repeatOn)
        options.repeatEndDate = repeat.endDateTimestamp.toString()
        STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "saveOptions"), "MY_BUSINESS",
            "COLUMN_REPEAT_FREQUENCY : ${repeat.frequency}")
    }
    STWProcessApi.saveProcessOptions(context, processUuid, options)
}
