/*
 * Dispatches each received event by kind. Kind 0 launches a ParticipantStateUpdater. Any other
 * kind treats the event as a transfer: it logs transferTo and launches a TransferEventHandler.
 * onEvent never suspends, because all work runs in coroutines on owner.scope.
 */
package app.voip.onetoone

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.TransferEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import kotlinx.coroutines.launch

internal class SessionEventListener(
    private val kind: Int,
    private val owner: OneToOneCallRepository,
    private val context: Context,
) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        when (kind) {
            0 -> owner.scope.launch {
                ParticipantStateUpdater(event, owner, context).run()
            }
            else -> {
                // For a non-zero kind, every event delivered here must be a TransferEvent; any
                // other type throws ClassCastException at this cast.
                val transferTo = (event as TransferEvent).transferTo
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "OneToOneRepositoryImpl",
                        "transferEventsListener"
                    ),
                    "VOIP",
                    "received event = ${event.type} , with transferTo = $transferTo"
                )
                // The handler gets the call captured when the event arrives. With no current call,
                // the event is logged but not handled.
                owner.currentCall?.let { call ->
                    owner.scope.launch {
                        TransferEventHandler(event, owner, call, context).run()
                    }
                }
            }
        }
    }
}
