package app.scheduling.work

import app.entity.ServiceOrderEntity

/**
 * Removes one service order locally; force also drops the notifications about it.
 */
class LocalSyncCoroutine(private val repository: ServiceOrderRepository, private val entity: ServiceOrderEntity, private val force: Boolean) {
    suspend operator fun invoke() {
        // Without force the notifications about the order are kept.
        repository.upsertServiceOrder(entity, force)
    }
}
