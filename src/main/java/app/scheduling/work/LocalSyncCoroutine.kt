package app.scheduling.work

import app.scheduling.entity.ServiceOrderEntity

/**
 * Removes one service order locally; force also drops its assigned day.
 */
class LocalSyncCoroutine(private val repository: ServiceOrderRepository, private val entity: ServiceOrderEntity, private val force: Boolean) {
    suspend operator fun invoke() {
        repository.serviceOrderDao.deleteServiceOrder(entity.id)
        // Without force the assigned-day record for this id is kept.
        if(force) repository.assignmentDao.deleteAssignedDay(entity.id)
    }
}
