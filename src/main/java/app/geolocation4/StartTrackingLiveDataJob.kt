/*
 * Performs one tracking start: the service is asked to track the participants on the IO
 * dispatcher, and the result is handed to the callback on the main dispatcher.
 */
package app.geolocation4

import android.util.Pair
import app.eventbus.MessageEventBusService
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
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
    private val participants: List<STWRecipient>,
    private val callback: (GeolocationResult<*>) -> Unit,
) {
    suspend fun run(scope: CoroutineScope) {
        Logger.d(Pair.create("TrackingParticipantsService", "startTrackingParticipantsLocationsAsLiveData"), "GEOLOCATION_WHERE_ARE_YOU", "start tracking participants locations ")
        val result = withContext(Dispatchers.IO) { service.track(refreshInterval, participants) }
        when (result) {
            is GeolocationResult.Success<*> -> withContext(Dispatchers.Main) {
                callback(result)
            }
            is GeolocationResult.Error<*> -> {
                withContext(Dispatchers.Main) {
                    callback(result)
                }
                // On error, the scope passed to run is cancelled only after the callback has seen
                // the result; from startTracking that is its coroutineScope, so that call ends
                // cancelled instead of returning normally.
                scope.cancel()
            }
        }
    }
}
