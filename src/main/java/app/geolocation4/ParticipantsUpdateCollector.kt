/*
 * Forwards each non-null list of participant positions into a channel flow's producer, then resets
 * the service's participantsState to null only if it still holds that list, so a newer update
 * written meanwhile is kept.
 */
package app.geolocation4

import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWGeolocation
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class ParticipantsUpdateCollector (
     private val listener: ProducerScope<List<STWGeolocation>>,
     private val service: TrackingParticipantsService
) : FlowCollector<List<@JvmSuppressWildcards STWGeolocation>?> {
    override suspend fun emit(value: List<@kotlin.jvm.JvmSuppressWildcards STWGeolocation>?) {
        Logger.d(Pair.create("TrackingParticipantsService", "startTracking-collectLatest"), "GEOLOCATION_WHERE_ARE_YOU", "tracking participants updated")
        if(value == null) return
        listener.trySend(value)
        service.participantsState.compareAndSet(value, null)
    }
}
