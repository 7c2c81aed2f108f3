/*
 * Starts tracking a list of participants and passes each location update to the listeners shared
 * through GeolocationMerger. run asks GeolocationManager for a result and stores the caller's
 * scope in GeolocationMerger. On success it calls the start callback, keeps the result and
 * collects the flow. On error it reports to the start callback and to every registered listener.
 * On success run suspends for as long as the flow keeps emitting.
 */
package app.geolocation3

import app.geolocation4.GeolocationMerger
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.StartTrackingParticipantsCallback
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StartTrackingTask(
    private val participants: ArrayList<String>,
    private val geolocationMode: Int,
    private val startTrackingParticipantsCallback: StartTrackingParticipantsCallback?
) {

    suspend fun run(scope: CoroutineScope) {
        val listenAllFlow =
            GeolocationManager.startTrackingParticipantsAsFlow(participants, geolocationMode)
        // This is stored before the result is checked, so the scope is replaced even when starting
        // fails. Each update below launches in whatever scope is stored at that moment, which
        // another task may have replaced.
        GeolocationMerger.geolocationSource = scope
        when (listenAllFlow) {
            is GeolocationResult.Success -> {
                startTrackingParticipantsCallback?.onStartTracking()
                GeolocationMerger.lastGeolocation = listenAllFlow
                // collectLatest cancels the handling of an update when a newer one arrives, but
                // that handling only launches a job, so jobs launched earlier keep running.
                listenAllFlow.data.collectLatest { data ->
                    if (data.update.isEmpty()) return@collectLatest
                    GeolocationMerger.geolocationSource?.launch {
                        if (GeolocationMerger.trackingParticipantsCallbacksList.isNotEmpty()) {
                            // A listener gets the update when its dispatch is one of our
                            // participants or any update key is; e.g. participants [a, b] and keys
                            // {c, b} match through b.
                            GeolocationMerger.trackingParticipantsCallbacksList.forEach { callback ->
                                if (participants.contains(data.dispatch) || participants.intersect(
                                        data.update.map { it.key }.toSet()
                                    ).isNotEmpty()
                                ) {
                                    callback.onTrackingResult(data)
                                }
                            }
                        }
                    }
                }
            }
            is GeolocationResult.Error -> {
                val geolocationError = listenAllFlow.error
                startTrackingParticipantsCallback?.onError(
                    GeolocationError(
                        geolocationError.code,
                        geolocationError.message
                    )
                )
                // Report the failure to the registered tracking listeners on the main thread
                withContext(Dispatchers.Main) {
                    GeolocationMerger.trackingParticipantsCallbacksList.forEach { callback ->
                        callback.onError(
                            GeolocationError(
                                geolocationError.code,
                                geolocationError.message
                            )
                        )
                    }
                }
            }
        }
    }
}
