/*
 * Holds at most one PTT session that is queued for the floor. handleFloorQueuing toggles a session
 * into or out of the queue. While a session is queued, two subscriptions filtered to that session
 * pass its floor granted and idle events to FloorIdleEventListener on the main thread, and they
 * clear the queue when the session stops. clearFloorQueue undoes all of this, and floorEventStream
 * publishes the queued id, or null, after each change.
 */
package ptt.queuing

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoipSessionEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import preferences.PreferenceHelper

object PttQueuingManager {

    private var sessionSubscription: Disposable? = null
    private var stateSubscription: Disposable? = null
    /**
     * With replay = 1, a late collector gets the current queued id or null. With DROP_OLDEST,
     * tryEmit always succeeds by replacing the older value.
     */
    private val floorEvents = MutableSharedFlow<String?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val floorEventStream: SharedFlow<String?> = floorEvents.asSharedFlow()

    private val dispatcher = CoroutineScope(Dispatchers.Main)

    // Handles the floor granted / idle events of the queued session
    private val throttlePolicy: (STWEvent) -> Unit = { event ->
        dispatcher.launch {
            FloorIdleEventListener(event).handle()
        }
    }

    var currentSessionId: String? = null

    fun handleFloorQueuing(sessionId: String) {
        // A missing preference counts as disabled, and in that case any queued session is dropped.
        val isQueuingEnabled = PreferenceHelper.getPreferences(MainApplication.context).getBoolean(
            "setting_walkie_talkie_queueing", false
        )
        if (!isQueuingEnabled) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("PttQueuingManager", "handleFloorQueuing"),
                "VOIP_PTT",
                "Queuing feature is disabled !"
            )
            clearFloorQueue()
            return
        }
        when (sessionId) {
            // Asking again for the session that is already queued dequeues it, so repeated calls
            // toggle queuing on and off.
            currentSessionId -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("PttQueuingManager", "handleFloorQueuing"),
                    "VOIP_PTT",
                    "dequeue the floor"
                )
                clearFloorQueue()
            }
            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("PttQueuingManager", "handleFloorQueuing"),
                    "VOIP_PTT",
                    "enqueue the floor"
                )
                // The old subscriptions are disposed first, so a new session replaces the
                // previously queued one instead of waiting behind it.
                sessionSubscription?.dispose()
                stateSubscription?.dispose()
                sessionSubscription = STWCallApi.subscribeFor(
                    "voip.ptt.floor.granted",
                    "voip.ptt.floor.idle",
                    filter = { event ->
                        (event as? VoipSessionEvents)?.sessionId == sessionId
                    },
                    listener = STWEventListener { throttlePolicy(it) }
                )
                stateSubscription = STWCallApi.subscribeFor(
                    "voip.session.state_stopped",
                    filter = { event -> (event as? VoipSessionEvents)?.sessionId == sessionId },
                    listener = { clearFloorQueue() }
                )
                currentSessionId = sessionId
                floorEvents.tryEmit(sessionId)
            }
        }
    }


    fun clearFloorQueue() {
        sessionSubscription?.dispose()
        stateSubscription?.dispose()
        currentSessionId = null
        floorEvents.tryEmit(null)
    }
}
