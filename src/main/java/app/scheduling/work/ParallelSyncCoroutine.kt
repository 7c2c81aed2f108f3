/*
 * Exposes the repository's data source lookup as a suspend call.
 */
package app.scheduling.work

class ParallelSyncCoroutine(private val repository: ServiceOrderRepository, private val limit: Int) {
    suspend operator fun invoke() = repository.getDataSource()
}
