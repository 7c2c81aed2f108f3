package ptt

import ptt.queuing.PttQueuingManager

/**
 * Forwards every queuing event to the repository in arrival order.
 */
class RepositoryStateCollector(private val repository: PttRepository) {

    // Never returns: the shared flow does not complete
    suspend fun collect() {
        PttQueuingManager.floorEventStream.collect { repository.handleQueueEvent(it) }
    }
}
