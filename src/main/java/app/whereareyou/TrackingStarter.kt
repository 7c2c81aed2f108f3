/*
 * Starts tracking a fixed set of recipients and feeds each geolocation list the tracker emits
 * through ParticipantsTrackingCollector into the given producer scope. On failure it sends an
 * empty list instead, so the consumer still receives a value.
 */
package app.whereareyou

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import app.map2.ContactMapLocation
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWGeolocation
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.Flow
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi

/**
 * Network-source starter body: starts tracking of the participants (STWGeolocationApi.startTrackingParticipantsLocations)
 * and forwards the resulting data flow into the ParticipantsTrackingCollector.
 */
internal class TrackingStarter(
    private val participants: List<STWRecipient>,
    private val context: Context,
    private val viewModel: WhereAreYouViewModel,
) {
    suspend fun start(trackingFlow: ProducerScope<List<ContactMapLocation>>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouViewModel", "getParticipantLocationAsFlow"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "init tracking participants : $participants"
        )
        // The polling frequency comes from an integer resource and is not checked here.
        val frequency = context.resources.getInteger(R.integer.participant_location_tracking_frequency)
        val result = STWGeolocationApi.startTrackingParticipantsLocations(
            participants,
            frequency
        )

        when (result) {
            is GeolocationResult.Success<*> -> {

                // The result is stored on the view model before collecting starts.
                viewModel.geolocationResult = result

                // collectLatest cancels the collector working on the previous geolocation list,
                // along with its combined flows, as soon as a newer list arrives.
                @Suppress("UNCHECKED_CAST")
                (result.data as Flow<List<STWGeolocation>>).collectLatest(
                    ParticipantsTrackingCollector(
                        viewModel, context, trackingFlow
                    )::collect
                )
            }

            is GeolocationResult.Error<*> -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("WhereAreYouViewModel", "getParticipantLocationAsFlow"),
                    "GEOLOCATION_WHERE_ARE_YOU",
                    "tracking error"
                )

                // An empty list tells the consumer that there are no participant locations to
                // show.
                trackingFlow.send(emptyList())
            }
        }

    }

}
