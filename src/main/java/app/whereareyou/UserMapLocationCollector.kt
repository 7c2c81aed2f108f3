/*
 * Logs each map location of the user and passes it, with the view model, to FeatureStateSetter on
 * the main thread.
 */
package app.whereareyou

import android.util.Pair
import app.map2.MapLocation
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class UserMapLocationCollector(
    private val viewModel: BaseMapViewModel
): FlowCollector<MapLocation> {


    override suspend fun emit(myContact: MapLocation) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMapViewModel", "getUserMapLocation"),
            "GEOLOCATION",
            "my contact is $myContact"
        )
        // The emit suspends until FeatureStateSetter has run on Main, so the upstream
        // collectLatest can cancel it mid-switch.
        withContext(Dispatchers.Main) {
            FeatureStateSetter(viewModel, myContact).apply()
        }
    }
}
