package app.geolocation4

import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWGeolocation
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult
import com.dormeren.smartms.lib.logger.Logger
import app.db.contactgroup.TrackingParticipantHolder
import geolocation.GeolocationPrefs
import java.util.UUID
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import app.eventbus.MessageEventBusService
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import app.async.tasks.SuspendTask
import app.geolocation2.GeolocationRepository
import kotlinx.coroutines.coroutineScope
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
    val participantsState: MutableStateFlow<List<STWGeolocation>?> = MutableStateFlow(null)

    val participants = ArrayList<STWRecipient>()

    val participantTracker = TrackingParticipantHolder()

    init {
        Logger.d(Pair.create("TrackingParticipantsService", "init"), "GEOLOCATION_WHERE_ARE_YOU", "requestTrackingId = $requestTrackingId")
    }

    suspend fun requestPositions(participants: List<STWRecipient>): GeolocationError? {
        Logger.d(Pair.create("TrackingParticipantsService", "requestPositions"), "GEOLOCATION_WHERE_ARE_YOU", "request positions for participants = $participants")
        return GeolocationSipHelper.sendSubscriberDataUpdateRequest(requestTrackingId, participants)
    }

    // Receives position updates from the participant tracker for a tracking request
    fun handleParticipantChanged(requestId: String, positions: List<*>) {
        // Updates that carry another request's id are ignored.
        if (requestId == requestTrackingId) {
            // The update names the participants (numbers) whose positions SubscriberDataResponseTask stored.
            pendingJob = SdkEnvironment.mApplicationCoroutineScope.async(Dispatchers.IO) {
                SuspendTask(this@TrackingParticipantsService, null).invoke(GeolocationRepository.getLocations(positions.filterIsInstance<String>()))
            }
        }
    }

    /**
     * Starts (or restarts) tracking the participants, asking their positions again every
     * refreshInterval seconds; the result (the positions flow, or the error) goes to the callback.
     */
    suspend fun startTracking(refreshInterval: Int, participants: List<STWRecipient>, callback: (GeolocationResult<*>) -> Unit) =
        coroutineScope { StartTrackingLiveDataJob(this@TrackingParticipantsService, refreshInterval, participants, callback).run(this) }

    /**
     * Registers for the participants' position updates, sends the first positions request and,
     * when refreshInterval > 0, repeats it every refreshInterval seconds; the result is the flow of
     * position lists (dispose stops the tracking), or the error of the first request.
     */
    suspend fun track(refreshInterval: Int, participants: List<STWRecipient>): GeolocationResult<*> {
        Logger.d(Pair.create("TrackingParticipantsService", "startTracking"), "GEOLOCATION_WHERE_ARE_YOU", "start (or restart) tracking of participants with refreshInterval = $refreshInterval")
        // The callback and observer are registered before the first request, so no reply to
        // that request can arrive unseen.
        participantTracker.apply {
            callback = this@TrackingParticipantsService::handleParticipantChanged
            MessageEventBusService.getInstance().register(observer)
        }
        Logger.d(Pair.create("TrackingParticipantsService", "startTracking"), "GEOLOCATION_WHERE_ARE_YOU", "register to InternalEventBroadcaster ")
        /**
         * send list of participants
         */
        val requestError = requestPositions(participants)

        /**
         * Start Auto Refresh Positions
         */
        if ((refreshInterval > 0) && requestError == null) {
            // Refreshing starts only when the interval is positive and the first request
            // worked. For example, refreshInterval = 30 means a new request every 30,000 ms.
            Logger.d(Pair.create("TrackingParticipantsService", "startTracking"), "GEOLOCATION_WHERE_ARE_YOU", "start Auto-Refresh Positions Timer")
            // The job runs in the application scope, not in the given scope. It keeps running
            // until dispose cancels refreshJob.
            refreshJob?.cancel()
            refreshJob = SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                while (isActive) {
                    delay(refreshInterval * 1000L)
                    // Errors from later requests are ignored, and the loop keeps going.
                    requestPositions(participants)
                }
            }
        }

        return if (requestError == null) {
            // The flow is cold. Positions are collected only while someone collects it, and
            // collectLatest drops a pending update when a newer one arrives.
            TrackingSuccess(this, channelFlow {
                val collector = ParticipantsUpdateCollector(this, this@TrackingParticipantsService)
                participantsState.collectLatest { collector.emit(it) }
            })
        } else {
            GeolocationResult.Error<Any?>(requestError)
        }
    }
}
