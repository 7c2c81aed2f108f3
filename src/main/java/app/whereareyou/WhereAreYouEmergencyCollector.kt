package app.whereareyou

import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.camera3.EventObservers
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

class WhereAreYouEmergencyCollector(
    val viewModel: WhereAreYouViewModel,
    val phoneNumbers: List<Any>,
) {

    /**
     * The emergency levels of phoneNumbers as a flow: each collection runs invoke in its own
     * producer, so the cached levels or the fetched ones reach the collector.
     */
    @Suppress("UNCHECKED_CAST")
    val flow: Flow<Map<String, Int>> = channelFlow<Any?> { invoke(this) } as Flow<Map<String, Int>>

    suspend operator fun invoke(scope: ProducerScope<Any?>) {
        // Read once, so a level update made after this point is not seen by this call.
        val levelsMap = viewModel.emergencyLevelFlow.value
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouViewModel", "getInternationalNumbersWithEmergencyLevelByAsFlow"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "init collecting emergency levels phone numbers : $phoneNumbers"
        )
        // Cached levels are reused only when they cover exactly the requested numbers
        if (levelsMap.isNullOrEmpty() || levelsMap.keys != phoneNumbers.toSet()) {
            val job = viewModel.emergencyLevelJob
            // Cancels any earlier fetch so only one job fills the tracking slot and no stale
            // results are sent.
            job?.cancel(null)
            // The fetch runs on IO in the view model's scope and is given this producer to send
            // its results into.
            viewModel.emergencyLevelJob = viewModel.viewModelScope.launch(
                Dispatchers.IO,
                block = { fetchEmergencyLevelsByInternationalNumbers(viewModel, phoneNumbers as List<String>, scope as ProducerScope<Map<*, *>>) }
            )
        } else {
            scope.send(levelsMap)
        }
        // Keeps the producer open until the collector cancels, since results from the launched
        // fetch arrive later.
        scope.awaitClose { EventObservers(0)() }
    }
}
