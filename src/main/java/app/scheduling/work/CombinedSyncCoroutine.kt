package app.scheduling.work

import app.util4.performGetFromExternalApi
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource

class CombinedSyncCoroutine(private val repository: ServiceOrderRepository, private val start: Long, private val end: Long) {
    /**
     * Hands query, data source, remote fetch and store steps to performGetFromExternalApi over
     * the same start to end range.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke() = performGetFromExternalApi(
        AssignedDayQuery(repository, start, end, 1),
        { ParallelSyncCoroutine(repository, 4)() },
        { dataSource -> AssignedDaysCoroutine(start, end)(dataSource as AuthorizedRemoteDataSource) },
        { assignedDays -> StoreAssignedDaysCoroutine(repository, start, end)(repository.assignedDaysOf(assignedDays)) }
    )
}
