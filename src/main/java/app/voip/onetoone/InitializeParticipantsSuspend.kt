/*
 * Rebuilds participantsByNumber from the current call, then refreshes participantsFlow with the
 * map's phone numbers. A broadcast PTT call keeps only the caller, a call outside a large group
 * takes attending, on-hold and reconnecting participants, and a large-group call ends with an
 * empty map. Each branch clears the map first. With no current call nothing runs.
 */
package app.voip.onetoone

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import viewholders.ParticipantState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.initializeParticipantsSuspend(repository: GroupCallRepositoryImp) {
    val call = repository.currentCall ?: return
    val loggerDelegate = STWLoggerHelper.LOGGER
    val tag = Pair.create("GroupCallRepositoryImp", "initializeParticipants")

    val ptt = call as? STWPTTCall
    loggerDelegate.d(tag, "VOIP", "isLargeGroup: ${call.isInLargeGroup}, isBroadcastCall: ${ptt != null && ptt.isBroadcastCall} before participant :${repository.participantsByNumber}")

    val mapParticipants = repository.participantsByNumber
    // Broadcast is checked first, so a broadcast call in a large group still keeps its caller.
    val phoneList = when {
        ptt != null && ptt.isBroadcastCall -> {
            mapParticipants.clear()
            val callerParticipant = ptt.callerParticipant
            val identifier = callerParticipant.identifier
            // The pair holds state and participant type; the caller is stored with type 1.
            mapParticipants[identifier] = Pair.create(ParticipantState.PARTICIPANT_ATTENDING, 1)
            mapParticipants.keys.toList()
        }
        !call.isInLargeGroup -> {
            mapParticipants.clear()
            repository.loadInvitedParticipants()

            // The loops run in order, so a number in several lists keeps the last state written:
            // reconnecting beats on hold, which beats attending.
            call.attendingVoipParticipants.forEach { participant ->
                mapParticipants[participant.identifier] = Pair.create(ParticipantState.PARTICIPANT_ATTENDING, participant.type)
            }
            call.onHoldVoipParticipants.forEach { participant ->
                mapParticipants[participant.identifier] = Pair.create(ParticipantState.PARTICIPANT_ON_HOLD, participant.type)
            }
            call.reconnectingVoipParticipants.forEach { participant ->
                mapParticipants[participant.identifier] = Pair.create(ParticipantState.PARTICIPANT_RECONNECTING, participant.type)
            }
            mapParticipants.keys.toList()
        }
        else -> {
            mapParticipants.clear()
            emptyList()
        }
    }

    val value = repository.participantsFlow.value
    // Per-entry updates run only if participantsFlow already has entries; the launched coroutines
    // are not awaited, so they may finish after the refresh below.
    if (value.isNotEmpty()) {
        loggerDelegate.d(tag, "VOIP", "mapParticipant: $mapParticipants , participant not empty")
        if (mapParticipants.isNotEmpty()) {
            mapParticipants.forEach { (key, pair) ->
                repository.scope.launch { GroupCallRepositoryImp.updateParticipantsFlow(pair.first, repository, pair.second, key) }
            }
        }
    }

    loggerDelegate.d(tag, "VOIP", "phoneList: $phoneList ")
    repository.refreshParticipantsFlow(phoneList)
}
