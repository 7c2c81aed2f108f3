package app.geolocation4

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationError
import com.dormeren.smartms.lib.logger.Logger
import app.db.contactgroup.TrackingParticipantHolder
import geolocation.GeolocationPrefs
import java.util.UUID
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Keeps the state for one tracking request, identified by requestTrackingId.
 */
class TrackingParticipantsService (val geolocationProvider: GeolocationPrefs){
    var refreshJob: Job? = null

    var pendingJob: Deferred<*>? = null

    /**
     * A fresh random id is made for each service, so replies meant for other tracking requests are
     * filtered out.
     */
    val requestTrackingId : String = UUID.randomUUID().toString()

    /**
     * Null means there is no undelivered update. The collector sets it back to null after each one
     * it forwards.
     */
    val participantsState: MutableStateFlow<List<Position>?> = MutableStateFlow(null)

    val participants = ArrayList<SdkParticipant>()

    val participantTracker = TrackingParticipantHolder()

    init {
        Logger.d(Pair.create("TrackingParticipantsService", "init"), "GEOLOCATION_WHERE_ARE_YOU", "requestTrackingId = $requestTrackingId")
    }

    suspend fun requestPositions(participants: List<SdkParticipant>): GeolocationError? {
        Logger.d(Pair.create("TrackingParticipantsService", "requestPositions"), "GEOLOCATION_WHERE_ARE_YOU", "request positions for participants = $participants")
        return geolocationProvider.sendTrackingParticipantLocationRequest(requestTrackingId, participants)
    }

    // Receives position updates from the participant tracker for a tracking request
    fun handleParticipantChanged(requestId: String, positions: List<Position>) {
        // Updates that carry another request's id are ignored.
        if (requestId == requestTrackingId) {
            participantsState.value = positions
        }
    }
}
