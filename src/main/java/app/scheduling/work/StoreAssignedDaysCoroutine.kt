package app.scheduling.work

class StoreAssignedDaysCoroutine(private val repository: ServiceOrderRepository, private val start: Long, private val end: Long) {
    /**
     * Saves the fetched map for the start to end range.
     */
    suspend operator fun invoke(assignedDaysMap: Map<Long, Boolean>) {
        repository.saveAssignedDays(start,end,assignedDaysMap)
    }
}
