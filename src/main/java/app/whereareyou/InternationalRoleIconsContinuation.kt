package app.whereareyou

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

/**
 * Feeds role icons into a producer and suspends in awaitClose until the collector cancels it.
 */
suspend fun getInternationalNumberRoleIconsAsFlow(viewModel: WhereAreYouViewModel, ppInternationalNumbers: List<String>, continuation: ProducerScope<Map<*, *>>) {
        val geoloc = viewModel.roleIcons.value
        STWLoggerHelper.LOGGER.d(
            android.util.Pair.create("WhereAreYouViewModel", "getInternationalNumberRoleIconsAsFlow"),
            "GEOLOCATION_WHERE_ARE_YOU", "fetching role icons"
        )
        // Cached geolocation is sent as-is only when its keys are exactly the requested numbers; a
        // null, empty or mismatched map triggers a repository fetch instead.
        if (geoloc == null || geoloc.isEmpty() || geoloc.keys != ppInternationalNumbers.toSet()) {
            // Cancel the previous fetch so only the newest request can send role icons into the
            // channel.
            viewModel.roleIconsDeferred?.cancel()
            viewModel.roleIconsDeferred = viewModel.viewModelScope.launch {
                viewModel.contactRepository.getRoleIconsByPhoneNumbersAsFlow(ppInternationalNumbers)
                    .onCompletion {
                    }
                    .collectLatest { roleIcons ->
                        STWLoggerHelper.LOGGER.d(
                            android.util.Pair.create(
                                "WhereAreYouViewModel",
                                "getInternationalNumberRoleIconsAsFlow"
                            ),
                            "GEOLOCATION_WHERE_ARE_YOU", "role icons changed"
                        )
                        // trySend never suspends, so the collector can move on; a full or closed
                        // channel drops the icons rather than failing.
                        // The icons come in the order of the numbers; they go out keyed by number,
                        // each with its picture (STWContactApi.getRoleIconById), the map
                        // ParticipantItemsBuilder reads, and are kept as the cache read above.
                        val iconsByNumber = ppInternationalNumbers.zip(roleIcons).associate { (number, icon) ->
                            number to icon?.let { STWContactApi.getRoleIconById(viewModel.geolocationRepository.context, it.roleIconId) }
                        }
                        viewModel.roleIcons.value = iconsByNumber
                        viewModel.viewModelScope.launch {
                            continuation.trySend(iconsByNumber)
                        }
                    }
            }
        } else continuation.send(
            geoloc
        )
        // Keep the producer open until the collector cancels it
        continuation.awaitClose {
        }
    }
