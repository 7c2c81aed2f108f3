/*
 * Streams emergency levels for the given international numbers, reduces each emission to a map of
 * only the numbers that have a level, logs it, stores it in the view model's emergencyLevelFlow
 * and sends it to the producer channel.
 */
package app.whereareyou

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi

/**
 * Suspends until the upstream flow completes or the calling producer is cancelled.
 */
suspend fun fetchEmergencyLevelsByInternationalNumbers(viewModel: WhereAreYouViewModel, phoneNumbers: List<String>, continuation: ProducerScope<Map<*, *>>) {
        STWEmergencyApi.getCurrentEmergencyLevelByInternationalNumbersAsFlow(phoneNumbers)
            // (number, level) rows -> the map of the numbers that have an emergency level
            .map { levels -> levels.filter { it.second != null }.associate { it.first to it.second!! } }
            .collectLatest { value ->
                    STWLoggerHelper.LOGGER.d(
                        android.util.Pair.create(
                            "WhereAreYouViewModel",
                            "getInternationalNumbersWithEmergencyLevelByAsFlow"
                        ),
                        "GEOLOCATION_WHERE_ARE_YOU",
                        "emergency has changed  " + value
                    )
                    // The view model is updated before send, so it holds the newest map even if a
                    // suspended send is cancelled by collectLatest on the next emission.
                    viewModel.emergencyLevelFlow.value = value
                    if (value != null) {
                        continuation.send(value)
                    }
            }
    }
