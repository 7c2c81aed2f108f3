/*
 * Success result of participant tracking that carries the positions flow and, when disposed,
 * undoes what track set up on the service: the tracker's callback is cleared, its observer is
 * unregistered from the message event bus, and the auto-refresh job is cancelled.
 */
package app.geolocation4

import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWGeolocation
import android.util.Pair
import app.eventbus.MessageEventBusService
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.flow.Flow

class TrackingSuccess(
    private val service: TrackingParticipantsService,
    subscription: Flow<List<STWGeolocation>>,
) : GeolocationResult.Success<Flow<List<STWGeolocation>>>(subscription) {

    override fun dispose() {
        val key = Pair.create("TrackingParticipantsService", "startTracking-dispose")

        Logger.d(key, "GEOLOCATION_WHERE_ARE_YOU", "dispose tracking participants")

        Logger.d(Pair.create("TrackingParticipantsService", "stopTracking"), "GEOLOCATION_WHERE_ARE_YOU", "Stop tracking participants")
        service.participantTracker.apply {
            this.callback = null
            MessageEventBusService.getInstance().unregister(observer)
        }

        /**
         * stopAutoRefreshPositions
         */
        Logger.i(Pair.create("TrackingParticipantsService", "stopAutoRefreshPositions"), "GEOLOCATION_WHERE_ARE_YOU", "stop tracking of participants ")
        // refreshJob is null when track never started auto-refresh, as with a refreshInterval of 0
        // or less.
        service.refreshJob?.cancel()
    }

}
