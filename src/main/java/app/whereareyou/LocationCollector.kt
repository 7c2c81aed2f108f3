/*
 * Collects each combined marker list. It moves a Disabled location status to Inactive, publishes
 * the full list through locationsFlow, and republishes the contact markers through
 * conversationFlow only on the first emission or when their count changes. firstEmission is a
 * shared mutable boolean held by reference, so clearing it here is seen by every later invocation.
 */
package app.whereareyou

import android.util.Pair
import app.map2.ContactMapLocation
import app.map2.MapLocation
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlin.jvm.internal.Ref

class LocationCollector(private val viewModel: WhereAreYouViewModel, private val firstEmission: Ref.BooleanRef) :
    suspend (ArrayList<MapLocation>) -> Unit {
    override suspend fun invoke(latestMapLocations: ArrayList<MapLocation>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouViewModel", "startTracking"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "init collect latest map location"
        )
        // Only Disabled is promoted; Active and Inactive are left as they are.
        if (viewModel.locationStatus.value == RoleIconState.Disabled) {
            viewModel.locationStatus.value = RoleIconState.Inactive
        }
        viewModel.locationsFlow.apply {
            value.clear()
            value = latestMapLocations
        }

        val locations: MutableList<ContactMapLocation> = mutableListOf()
        locations.addAll(latestMapLocations.filterIsInstance<ContactMapLocation>())

        // Only the count is compared: a previous list of 3 contacts and a new list of 3 skip the
        // update even if the positions moved, while a new list of 4 publishes.
        if (firstEmission.element || viewModel.conversationFlow.value == null || (viewModel.conversationFlow.value as List<ContactMapLocation>).size != locations.size) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("WhereAreYouViewModel", "startTracking"),
                "GEOLOCATION_WHERE_ARE_YOU",
                "trigger toast message when it's the first locations received"
            )
            viewModel.conversationFlow.value = locations
            // Cleared after the first publish, so later updates depend only on the count check.
            firstEmission.element = false
        }
    }
}
