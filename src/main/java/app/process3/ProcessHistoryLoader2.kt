/*
 * Loads a process and its history into a ProcessHistoryViewModel and hands back a flat list of
 * rows for display. Each history record contributes its own metadata, followed by any
 * called-process and escalation metadata. A missing process, a missing history or an empty list
 * each end in onProcessNotFound instead of onUpdated. For overdue processes a DUE_DATE_EXPIRED map
 * row is inserted. A REPEAT map row is added when the process has a parent, and the result is
 * sorted with ProcessComparator(0).
 */
package app.process3

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMetaData
import java.util.Date

internal suspend fun ProcessHistoryViewModel.loadProcessHistory(
    context: Context,
    onProcessNotFound: () -> Unit,
    onUpdated: (List<Any>) -> Unit
) {
    STWLoggerHelper.LOGGER.d(
        Pair.create("ProcessHistoryViewModel", "loadProcessHistory"),
        "MY_BUSINESS",
        " start loading process history"
    )
    val process = STWProcessApi.getProcessByUUID(context, processUUID)
    if (process == null) {
        onProcessNotFound()
        return
    }
    // The process is stored before the history loads, so it is set even when onProcessNotFound
    // fires afterwards.
    this@loadProcessHistory.process = process
    var list: MutableList<Any> = mutableListOf()
    val processHistory = STWProcessApi.getProcessHistory(context, processUUID)
    if (processHistory == null) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessHistoryViewModel", "loadProcessHistory"),
            "MY_BUSINESS",
            " cannot load process history"
        )
        onProcessNotFound()
        return
    }

    processHistory.forEach {
        list.add(it.metaData)
        it.calledProcessMetaDataList?.let { list.addAll(it) }
        it.escalationMetaDataList?.let { list.addAll(it) }
    }
    if (list.isEmpty()) {
        onProcessNotFound()
        return
    }
    if (process.due) {
        val dueDate = process.dueDate
        if (!dueDate.isNullOrEmpty()) {
            // dueDate is read with toLong as epoch milliseconds; a non-numeric value throws
            // NumberFormatException.
            val dueDateMillis = Date(dueDate.toLong())
            if (Date().time > dueDateMillis.time) {
                // Insert a due-date-expired marker before the first entry made after the due date
                val histories = mutableListOf<Any>()
                var dueDateExpired = false
                val listsSize = list.size
                // Walking from the end and prepending keeps the list order, and the marker lands
                // right after the highest-index entry dated after the due date. For example, with
                // [A, B, C] where B and C are late, C is met first and histories becomes [A, B, C,
                // marker].
                for (i in listsSize - 1 downTo 0) {
                    val processMetaData = list[i] as ProcessMetaData
                    val date = Date(processMetaData.serverDate)
                    if (!dueDateExpired && date.after(dueDateMillis)) {
                        val item = HashMap<String, String>()
                        item["ITEM_TYPE"] = "DUE_DATE_EXPIRED"
                        item["DueDateTime"] = "${processMetaData.dueDate}"
                        histories.add(0, item)
                        histories.add(0, processMetaData)
                        dueDateExpired = true
                    } else {
                        histories.add(0, processMetaData)
                    }
                }
                // When no entry is dated after the due date, the first entry decides: if its
                // action is neither complete nor cancel and it predates the due date, a marker is
                // put at the front.
                val processMetaData = list[0] as ProcessMetaData
                if (!dueDateExpired && processMetaData.action.isNotEmpty()) {
                    val action = processMetaData.action
                    val date = Date(processMetaData.serverDate)
                    if (action != "complete" && action != "cancel" && date.before(dueDateMillis)) {
                        val item = HashMap<String, String>()
                        item["ITEM_TYPE"] = "DUE_DATE_EXPIRED"
                        item["DueDateTime"] = "${processMetaData.dueDate}"
                        histories.add(0, item)
                    }
                }
                list = histories
            }
        }
    }

    val parentProcessId = process.parentProcessId
    if (!parentProcessId.isNullOrEmpty()) {
        list.add(HashMap<String, String>().apply {
            this["ITEM_TYPE"] = "REPEAT"
        })
    }
    // Marker and REPEAT maps have no ServerDate key, so the comparator reports them equal to every
    // other row.
    list.sortWith(ProcessComparator(0))
    onUpdated(list)
}
