package app.geolocation4

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import kotlinx.coroutines.CoroutineScope

/**
 * The tracking of GeolocationManager.startTrackingParticipantsAsFlow (run on IO): the flow of the
 * participants' positions, or the error of the first request.
 */
class StartTrackingJob(
    private val refreshInterval: Int,
    private val service: TrackingParticipantsService,
    private val participants: List<STWRecipient>,
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any = service.track(refreshInterval, participants)
}
