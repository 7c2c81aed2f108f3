package app.scheduling.work

import app.util4.performGetFromExternalApi
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource

class CombinedSyncCoroutine(private val repository: ServiceOrderRepository, private val d1: Long, private val d2: Long) {
    /**
     * Hands query, data source, remote fetch and store steps to performGetFromExternalApi over
     * the same d1 to d2 range.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke() = performGetFromExternalApi(
        AssignedDayQuery(repository, d1, d2, 1),
        { ParallelSyncCoroutine(repository, 4)() },
        { dataSource -> AssignedDaysCoroutine(d1, d2)(dataSource as AuthorizedRemoteDataSource) },
        { assignedDays -> StoreAssignedDaysCoroutine(repository, d1, d2)(repository.assignedDaysOf(assignedDays)) }
    )
}
