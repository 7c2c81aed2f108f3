/*
 * Transforms values on their way into a flow and hands them to a downstream collector, with the
 * mapping chosen by the kind given at construction. Kind 0 expects action results that carry
 * assigned-day entities and turns them into success, error or loading API results. Any other kind
 * expects a list of order updates and turns each one into a notification model. Each incoming
 * value leads to at most one downstream emission, and a value of the wrong type for the kind fails
 * with a cast exception.
 */
package app.scheduling

import app.entity.AssignedDayEntity
import app.entity.OrderUpdate
import app.scheduling.work.ActionResult
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.domain.api.model.AssignedDay
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import com.dormeren.smartms.schedulingcore.logger.Logger
import kotlinx.coroutines.flow.FlowCollector
import kotlin.NoWhenBranchMatchedException

class FlowEmitter(
    private val downstream: FlowCollector<Any?>,
    private val repository: SchedulingApiImpl,
    private val kind: Int
) : FlowCollector<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // Map the ActionResult<List<AssignedDayEntity>> into ApiResult<List<AssignedDay>?>
                val actionResult = value as ActionResult<*>
                // The data may be null, so the count falls back to 0 for the log line.
                val items = actionResult.data as List<AssignedDayEntity>?
                val count = items?.size ?: 0

                Logger.info("SchedulingApi", "getAssignedDaysAsFlow: Status= ${actionResult.status}, Data= $count items")

                // Status ordinals: 0 success, 1 error, 2 loading
                val result: ApiResult<List<AssignedDay>?> = when (actionResult.status.ordinal) {
                    0 -> {
                        // A success status requires non-null data; each entity's previous and
                        // current day are copied into a new AssignedDay.
                        val list: List<AssignedDay> = items!!.map { e ->
                            AssignedDay(e.previousDay, e.currentDay)
                        }
                        ApiResult.success(list)
                    }
                    1 -> {
                        val msg = actionResult.message
                        Logger.warning("SchedulingApi", "getAssignedDaysAsFlow: Error= $msg")
                        // An error status requires a non-null message, or the non-null assertion
                        // throws here.
                        ApiResult.error(msg!!)
                    }
                    2 -> {
                        val mapped = items?.map { e ->
                            AssignedDay(e.previousDay, e.currentDay)
                        }
                        // A loading status passes on whatever partial data exists, and null data
                        // stays null.
                        ApiResult.loading(mapped)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                downstream.emit(result)
            }
            else -> {
                // Map List<OrderUpdate> -> List<SONotification>
                val items = value as List<OrderUpdate>
                // Each update's fields are passed in the order the SONotification constructor
                // takes them.
                val mapped = items.map { e ->
                    SONotification(
                        e.scheduledStart,
                        e.scheduledEnd,
                        e.lastModified,
                        e.note,
                        e.priority,
                        e.synced
                    )
                }
                downstream.emit(mapped)
            }
        }
    }
}
