/*
 * Handles a session event. A large-group change sets isLargeGroupFlow and, when the session became
 * a large group, empties participantsFlow before forwarding the event to onSessionUpdated. Every
 * other type is forwarded to onSessionUpdated directly.
 */
package app.voip.onetoone

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.LargeGroupEvent
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionUpdatedEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

suspend fun GroupCallRepositoryImp.sessionUpdatedEventCoroutine(
    event: STWEvent
) {

    STWLoggerHelper.LOGGER.d(
        Pair.create("GroupCallRepositoryImp", "sessionUpdatedEventListener"),
        "VOIP", "eventType: ${event.type}"
    )

    when (event.type) {

        "voip.session.large_group_changed" -> {

            (event as LargeGroupEvent).isLargeGroup.let {
                isLargeGroupFlow.value = it
                if(it) participantsFlow.value = listOf()
                // Here the event is cast to both LargeGroupEvent and SessionUpdatedEvent, so it
                // must be of both types or a ClassCastException is thrown.
                onSessionUpdated(event as SessionUpdatedEvent)
            }

        }
        else -> {
            onSessionUpdated(event as SessionUpdatedEvent)
        }
    }


}
