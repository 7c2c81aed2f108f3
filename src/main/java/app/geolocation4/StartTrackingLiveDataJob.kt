package app.geolocation4

import android.util.Pair
import beacon.EventBus
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartTrackingLiveDataJob(
    private val service: TrackingParticipantsService,
    private val refreshInterval: Int,
    private val participants: List<SdkParticipant>,
    private val callback: (GeolocationResult) -> Unit,
) {
    /**
     * The setup runs on IO and the callback runs on Main. On error, the given scope is cancelled
     * after the callback has been notified.
     */
    suspend fun run(scope: CoroutineScope) {
        Logger.d(Pair.create("TrackingParticipantsService", "startTrackingParticipantsLocationsAsLiveData"), "GEOLOCATION_WHERE_ARE_YOU", "start tracking participants locations ")
        val result = withContext(Dispatchers.IO) {
            Logger.d(Pair.create("TrackingParticipantsService", "startTracking"), "GEOLOCATION_WHERE_ARE_YOU", "start (or restart) tracking of participants with refreshInterval = $refreshInterval")
            // The callback and observer are registered before the first request, so no reply to
            // that request can arrive unseen.
            service.participantTracker.apply {
                callback = service::handleParticipantChanged
                EventBus.getInstance().register(observer)
            }
            Logger.d(Pair.create("TrackingParticipantsService", "startTracking"), "GEOLOCATION_WHERE_ARE_YOU", "register to InternalEventBroadcaster ")
            /**
             * send list of participants
             */
            val requestError = service.requestPositions(participants)

            /**
             * Start Auto Refresh Positions
             */
            if ((refreshInterval > 0) && requestError == null) {
                // Refreshing starts only when the interval is positive and the first request
                // worked. For example, refreshInterval = 30 means a new request every 30,000 ms.
                Logger.d(Pair.create("TrackingParticipantsService", "startTracking"), "GEOLOCATION_WHERE_ARE_YOU", "start Auto-Refresh Positions Timer")
                // The job runs in the application scope, not in the given scope. It keeps running
                // until dispose cancels refreshJob.
                service.refreshJob = SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                    while (isActive) {
                        delay(refreshInterval * 1000L)
                        // Errors from later requests are ignored, and the loop keeps going.
                        service.requestPositions(participants)
                    }
                }
            }

            if (requestError == null) {
                // The flow is cold. Positions are collected only while someone collects it, and
                // collectLatest drops a pending update when a newer one arrives.
                TrackingSuccess(service, channelFlow {
                    val collector = ParticipantsUpdateCollector(this, service)
                    service.participantsState.collectLatest { collector.emit(it) }
                })
            } else {
                GeolocationResult.Error(requestError)
            }
        }
        when (result) {
            is GeolocationResult.Success -> withContext(Dispatchers.Main) {
                notifySuccess(callback, result, scope)
            }
            is GeolocationResult.Error -> {
                withContext(Dispatchers.Main) {
                    notifyError(callback, result)
                }
                scope.cancel()
            }
        }
    }
}
