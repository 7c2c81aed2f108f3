/*
 * Turns each list of tracked geolocations into map rows and keeps resending them as role icons or
 * emergency levels change. collect refreshes operational status, builds icon and emergency flows
 * for the same phone numbers, combines them through ParticipantItemsBuilder and hands each result
 * to ParticipantsCollector for sending.
 */
package app.whereareyou

import android.content.Context
import android.util.Pair
import app.map2.ContactMapLocation
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRoleIcon
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWGeolocation
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy

/**
 * For each emitted list of participant geolocations, refreshes their operational status,
 * combines the role icon and emergency flows into map locations and forwards them
 * to the producer scope.
 */
internal class ParticipantsTrackingCollector(
    private val viewModel: WhereAreYouViewModel,
    private val context: Context,
    private val trackingFlow: ProducerScope<List<ContactMapLocation>>,
) {
    suspend fun collect(participants: List<STWGeolocation>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouViewModel", "getParticipantLocationAsFlow"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "tracking geolocations phones ${participants.map { it.internationalPhoneNumber }}"
        )
        val iterable = participants.map { it.internationalPhoneNumber };
        // Status is refreshed before the rows are built, so their background colours can reflect
        // it.
        viewModel.updateContactsOperationalStatus(participants)

        // Runs the role-icon lookup inside a channel producer and casts its untyped maps.
        // Unchanged consecutive maps are dropped so they cause no rebuild.
        val iconsFlow: Flow<Map<String, STWRoleIcon?>> = (channelFlow<Map<*, *>> { getInternationalNumberRoleIconsAsFlow(viewModel, iterable, this) }
            as Flow<Map<String, STWRoleIcon?>>).distinctUntilChangedBy { it }

        val emgc: WhereAreYouEmergencyCollector =
            WhereAreYouEmergencyCollector(viewModel, iterable)
        val emergencyFlow: Flow<Map<String, Int>> = emgc.flow.distinctUntilChangedBy { it }

        val builder = ParticipantItemsBuilder(participants, context, viewModel)
        // combine waits until both flows have emitted, then rebuilds the whole list whenever
        // either one changes.
        val combinedFlow = combine(iconsFlow, emergencyFlow) { roleIcons, emergency ->
            builder.build(roleIcons, emergency)
        }

        // With collectLatest, a newer list cancels a send of the previous list that is still
        // suspended.
        combinedFlow.collectLatest(ParticipantsCollector(trackingFlow)::collect)

    }

}
