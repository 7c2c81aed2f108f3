/*
 * Turns one floor-control event from the call SDK into push-to-talk UI state held by
 * DMChannelRepository. run first records the event type in pendingSessionId and, for
 * FloorControlStatus events, refreshes _pushButtonState. It then branches on the type string and
 * builds a state object for _callUiState from the event fields, the floorConfig priority and
 * contacts resolved through the owner. Unlisted types stop after those two first steps.
 */
package app.brarotec

import android.content.Context
import android.util.Pair
import app.callstate.FloorDeniedPttState
import app.callstate.FloorGrantedPttState
import app.callstate.FloorIdlePttState
import app.callstate.FloorOwnerUpdatedPttState
import app.callstate.FloorReleasePttState
import app.callstate.FloorTakenPttState
import app.callstate.InCall
import app.callstate.Muted
import app.callstate.Unmuted
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorControlStatus
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorOwnerUpdated
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import kotlinx.coroutines.flow.update
import logging.LogHelper

class FloorEventHandler(
    private val owner: DMChannelRepository,
    private val context: Context,
    private val event: STWEvent
) {

    /**
     * A handler holds a single event, so each incoming event needs its own instance.
     */
    suspend fun run() {
        LogHelper.logValue(
            "eventType: ",
            event.type,
            STWLoggerHelper.LOGGER,
            Pair.create("DMChannelRepository", "floorEventListener"),
            "VOIP_PTT"
        )
        // Writing the type first lets the idle branch compare against this field later and notice
        // that a newer event has replaced it.
        owner.pendingSessionId = event.type
        if (event is FloorControlStatus) {
            val newFloorState = event.floorState
            // This runs for every FloorControlStatus event before the type branch, so the push
            // button state is refreshed even when a branch returns early.
            owner._pushButtonState.value = owner.resolvePushButtonState(newFloorState, context)
        }
        val eventType = event.type
        when (eventType) {
            "voip.ptt.floor.idle" -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("DMChannelRepository", "floorEventListener"),
                    "VOIP_PTT",
                    "eventType: FLOOR_IDLE"
                )
                // The previous owner pair comes from dmChannel. If it or its identifier is
                // missing, no contact lookup happens and contact stays null.
                val previousOwnerId =
                    owner.dmChannel?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier
                val contact: STWSingleContact? =
                    if (previousOwnerId != null) owner.getContactForParticipant(context, previousOwnerId)
                    else null
                // True only when the account phone number equals the previous owner's identifier.
                // With no previous owner the right side is null.
                val isLocalUserFloorOwner = STWAccountManager.getInstance().getAccountPhoneNumber(context) ==
                    owner.dmChannel?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier
                // Another floor event may have arrived while the contact was being resolved
                if (owner.pendingSessionId != "voip.ptt.floor.idle") {
                    LogHelper.logValue(
                        "lastFloorEvent ",
                        owner.pendingSessionId,
                        STWLoggerHelper.LOGGER,
                        Pair.create("DMChannelRepository", "floorEventListener"),
                        "VOIP_PTT"
                    )
                    return
                }
                // Carries the previous owner's identifier, resolved contact and timestamp, with
                // both flags false.
                owner._callUiState.update {
                    FloorIdlePttState(
                        false,
                        false,
                        owner.floorConfig.priority,
                        owner.dmChannel?.previousFloorOwnerParticipantAndTimeStamp?.first?.identifier,
                        contact,
                        owner.dmChannel?.previousFloorOwnerParticipantAndTimeStamp?.second,
                        isLocalUserFloorOwner
                    )
                }
            }
            "voip.ptt.floor.owner_updated" -> {
                // The cast expects any event with this type string to be a FloorOwnerUpdated, and
                // any other class throws ClassCastException.
                val floorOwnerName = (event as FloorOwnerUpdated).floorOwnerName
                owner._callUiState.value = FloorOwnerUpdatedPttState(
                    floorOwnerName,
                    false
                )
            }
            "voip.ptt.floor.taken" -> {
                val floorTaken = event as FloorControlStatus.FloorTaken
                // A talker counts as unidentified only when its identifier is empty and its type
                // equals 4. In that case a fixed string resource stands in for the name and no
                // contact lookup is made.
                val isUnidentifiedTalker = floorTaken.talkingParticipant.identifier.isEmpty()
                    && floorTaken.talkingParticipant.type == 4
                val talker =
                    if (isUnidentifiedTalker) context.getString(2132019267)
                    else floorTaken.talkingParticipant.identifier
                owner._callUiState.value = FloorTakenPttState(
                    talker,
                        if (isUnidentifiedTalker) null
                        else owner.getContactForParticipant(context, floorTaken.talkingParticipant.identifier),
                    floorTaken.isRevoked
                )
            }
            "voip.ptt.floor.denied" -> {
                // A denial clears the pendingFloorRequest flag that FlagSetter raises.
                owner.pendingFloorRequest = false
                val denyReason = (event as FloorControlStatus.FloorDenied).denyReason
                owner._callUiState.value = FloorDeniedPttState(
                    denyReason,
                    false,
                    false,
                    owner.floorConfig.priority
                )
            }
            "voip.ptt.floor.granted" -> {
                val floorGranted = event as FloorControlStatus.FloorGranted
                // Only isRevoked and the priority are passed, so any other parameters take their
                // defaults.
                owner._callUiState.value = FloorGrantedPttState(
                    isRevoked = floorGranted.isRevoked,
                    pttActionMode = owner.floorConfig.priority
                )
            }
            "voip.ptt.floor.release_ok" -> {
                owner._callUiState.value = FloorReleasePttState(
                    false,
                    false,
                    owner.floorConfig.priority
                )
            }
            "voip.ptt.floor.request_ok" -> {
                // The acknowledgement unmutes the UI only while the session is InCall. Otherwise
                // the current call UI state stays as it was.
                if (owner.sessionUiState.value is InCall) {
                    owner._callUiState.value = Unmuted.INSTANCE
                } else {
                    return
                }
            }
            "voip.ptt.floor.new_floor.control_status" -> {
                val state = (event as FloorControlStatus).floorState
                STWLoggerHelper.LOGGER.d(
                    Pair.create("DMChannelRepository", "NEW_FLOOR_CONTROL_STATUS"),
                    "VOIP_PTT",
                    "new floor state: $state - ${owner.dmChannel?.pushButtonState}"
                )
                // getPttUiEvent may return null for a floor state. The update below then falls
                // back to Muted.
                val uiEvent = owner.getPttUiEvent(context, state)
                STWLoggerHelper.LOGGER.d(
                    Pair.create("DMChannelRepository", "NEW_FLOOR_CONTROL_STATUS"),
                    "VOIP_PTT",
                    "dispatch: $uiEvent"
                )
                owner._callUiState.update { uiEvent ?: Muted.INSTANCE }
            }
            else -> return
        }
    }
}
