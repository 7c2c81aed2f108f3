/*
 * Saves an assigned-days map to the repository for the range from d1 to d2.
 */
package app.scheduling.work

class StoreAssignedDaysMapCoroutine(private val repository: ServiceOrderRepository, private val d1: Long, private val d2: Long) {
    suspend operator fun invoke(assignedDaysMap: Map<Long, Boolean>) {
        repository.saveAssignedDays(d1,d2,assignedDaysMap)
    }
}
