/*
 * Updates the participant list after a participant changes state. newState and participantType are
 * only logged.
 */
package app.voip.onetoone

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import viewholders.UiParticipant
import viewholders.ParticipantState

suspend fun GroupCallRepositoryImp.participantsFlowUpdateCoroutine(
    newState: ParticipantState,
    participantType: Int,
    contactId: String
) {

    STWLoggerHelper.LOGGER.i(
        Pair.create("GroupCallRepositoryImp", "updateParticipantsFlowIfPossible"),
        "VOIP",
        "new participantState: $newState," +
                "participantMap: ${participantsByNumber}, participantType: $participantType" +
                " // ${participantsFlow.value}"
    )

    if (participantsFlow.value.isEmpty()) {

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "GroupCallRepositoryImp",
                "updateParticipantsFlowIfPossible"
            ), "VOIP", " participant flow is empty refresh  from DB"
        )

        // An empty list has nothing to match against, so the whole list is rebuilt from the keys
        // of participantsByNumber and the function returns.
        refreshParticipantsFlow(participantsByNumber.map { it.key })
        return
    }

    val existingParticipant: UiParticipant? = participantsFlow.value.find {
        it.identifier == contactId
    }

    STWLoggerHelper.LOGGER.d(
        Pair.create("GroupCallRepositoryImp", "updateParticipantsFlowIfPossible"),
        "VOIP",
        " existingParticipant = $existingParticipant // participantState = $newState"
    )

    if (existingParticipant == null) {

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "GroupCallRepositoryImp",
                "updateParticipantsFlowIfPossible"
            ), "VOIP", " participant does not exist refresh  from DB"
        )

        // The same full rebuild is used when contactId is not in the current list, for example for
        // a participant added since the last refresh.
        refreshParticipantsFlow(participantsByNumber.map { it.key })
        return
    }

    // The list is rebuilt in its current order, keeping only entries whose identifier is still a
    // key of participantsByNumber and for which updateParticipantContact returns non-null. For
    // example, three entries with one missing from the map give at most two. The flow receives a
    // new list object.
    participantsFlow.value = ArrayList<UiParticipant>().apply {
        participantsFlow.value.forEach {
            participantsByNumber[it.identifier]?.let { participant ->
                updateParticipantContact(it.identifier, it.stwContact)?.let { uiParticipant ->
                    add(uiParticipant)
                }
            }
        }
    }


}
