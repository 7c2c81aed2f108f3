/*
 * Turns call-event callbacks into a SpeakerEvent producer: it subscribes for the call ids and
 * launches a FloorEventHandler in the producer's scope for each event.
 */
package ptt

import app.ptt3.SpeakerEvent
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

class EventSubscriber(
    private val callIds: Array<String>,
    private val repository: PttRepository
) {
    suspend fun subscribe(scope: ProducerScope<SpeakerEvent>) {
        val sub = STWCallApi.subscribeFor(callIds) { event ->
            scope.launch { FloorEventHandler(event, repository, scope).handle(this) }
        }
        repository.subscriptions.add(sub)
        // Suspends until the producer closes; the subscription stays in repository.subscriptions,
        // since it is not removed here.
        scope.awaitClose()
    }
}
