package app.whereareyou

import app.map2.ContactMapLocation
import kotlinx.coroutines.channels.ProducerScope

/**
 * Forwards each combined participant list to the producer scope.
 */
internal class ParticipantsCollector(
    private val trackingFlow: ProducerScope<List<ContactMapLocation>>,
) {
    /**
     * send suspends while the producer channel is full, which applies backpressure upstream.
     */
    suspend fun collect(value: List<ContactMapLocation>) {
        trackingFlow.send(value)
    }
}
