package app.scheduling.work

import app.util.CollectionUtils

class CombinedSyncCoroutine(private val repository: ServiceOrderRepository, private val d1: Long, private val d2: Long) {
    /**
     * Hands query, data source, remote fetch and store steps to CollectionUtils.runAll over the
     * same d1 to d2 range.
     */
    suspend operator fun invoke() = CollectionUtils.runAll(AssignedDayQuery(repository, d1, d2, 1), ParallelSyncCoroutine(repository, 4), AssignedDaysCoroutine(d1, d2), StoreAssignedDaysCoroutine(repository, d1, d2))
}
