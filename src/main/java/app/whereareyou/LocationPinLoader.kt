package app.whereareyou

import android.content.Context
import app.map2.ContactMapLocation
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.map
import kotlin.jvm.internal.Ref

class LocationPinLoader(
    private val viewModel: WhereAreYouViewModel,
    private val context: Context,
    private val firstEmission: Ref.BooleanRef,
) {
    /**
     * Suspends for as long as the combined flows keep emitting.
     */
    suspend fun load() {
        val recipients = viewModel.recipients

        // locations of the recipients, as contact markers: the tracking of the recipients
        // (TrackingStarter -> ParticipantsTrackingCollector: their positions with role icons and
        // emergency levels, ParticipantItemsBuilder's markers)
        val contactLocations = channelFlow<List<ContactMapLocation>> {
            TrackingStarter(recipients, context, viewModel).start(this)
        }

        // latest location pins shared in messages (none while no message holds one, so the
        // contact markers still show)
        val pinLocations = STWMessagesApi.getLatestLocationPinMessage()
            .map { message -> message?.let { viewModel.toMapLocations(it, context) }.orEmpty() }

        // combine waits until every source has emitted once; after that a change in any of them
        // rebuilds all markers, and collectLatest drops an unfinished collection when a newer list
        // comes in.
        combine(
            contactLocations,
            pinLocations,
            viewModel.locationStatus,
            viewModel.refreshTrigger.distinctUntilChanged { old, new -> old == new },
        ) { locations, pins, status, _ ->
            WhereAreYouContactsTracker(viewModel, context).track(locations, pins, status)
        }
            .collectLatest(LocationCollector(viewModel, firstEmission))
    }
}
