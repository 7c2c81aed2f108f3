/*
 * Routes events from one subscription into the view model: a listener built with kind 0 treats
 * every event as a connection state change and overwrites stateFlow, while any other kind maps
 * three geolocation event types into feature-change values and publishes them through paramsFlow.
 * The kind is fixed at construction, so one listener instance serves exactly one of the two roles.
 */
package app.whereareyou

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.events.AccountEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.geolocation.events.GeolocationEvents
import kotlinx.coroutines.flow.update

/**
 * Listens either to connection state changes (kind 0) or to geolocation events,
 * and pushes them into the view model's flows.
 */
class ConnectionEventListener(private val viewModel: WhereAreYouViewModel, private val eventKind: Int) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        // The branch depends only on the constructor's eventKind, never on the event itself, so a
        // listener must be registered only for the events its kind expects.
        when (eventKind) {
            0 -> {
                // Kind 0 assumes every event is a ConnectionStateChanged; any other event type
                // makes this cast throw.
                val connectionState = (event as AccountEvents.ConnectionStateChanged).connectionState
                STWLoggerHelper.LOGGER.d(
                    Pair.create("WhereAreYouViewModel", "subscribeOnConnectionStateChanges"),
                    "GEOLOCATION_WHERE_ARE_YOU",
                    "connection state is $connectionState"
                )
                // The lambda ignores the previous value, so the flow always ends up holding the
                // latest reported state.
                viewModel.stateFlow.update { connectionState }
            }
            else -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("WhereAreYouViewModel", "subscribeOnConnectionStateChanges"),
                    "GEOLOCATION_WHERE_ARE_YOU",
                    "handle event $event"
                )

                // The string type picks the branch; each `event as ...` statement then smart-casts
                // event to that subtype for the rest of the branch. Unknown types give null and
                // change nothing.
                val trackableGeolocation = when (event.type) {
                    "geolocation.status.changed" -> {
                        event as GeolocationEvents.GeolocationStatusChanged
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("WhereAreYouViewModel", "subscribeOnConnectionStateChanges"),
                            "GEOLOCATION_WHERE_ARE_YOU",
                            "geolocation status changed to ${event.geolocationStatus}"
                        )
                        GeolocationFeatureStatusChanged(event.geolocationStatus.toInt())
                    }
                    "geolocation.feature.is.dispatcher.allowed" -> {
                        event as GeolocationEvents.DispatcherManagerChanged
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("WhereAreYouViewModel", "subscribeOnConnectionStateChanges"),
                            "GEOLOCATION_WHERE_ARE_YOU",
                            "is dispatcher changed to ${event.changed}"
                        )
                        GeolocationFeatureIsDispatcherChanged(event.changed)
                    }
                    "geolocation.feature.param.changed" -> {
                        event as GeolocationEvents.GeolocationParamChanged
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("WhereAreYouViewModel", "subscribeOnConnectionStateChanges"),
                            "GEOLOCATION_WHERE_ARE_YOU",
                            "geolocation trackingInterval changed to ${event.trackingInterval}"
                        )
                        GeolocationFeatureParamChanged(event.trackingInterval)
                    }
                    else -> null
                }

                // Each recognised event replaces paramsFlow with a one-element list, so only the
                // most recent change is kept and earlier ones are not accumulated.
                trackableGeolocation?.let {
                    viewModel.paramsFlow.value = listOf(it)
                }
            }
        }
    }

}
