/*
 * Collects lists of contacts from a flow and merges the matching ones into the call's participant
 * list. Each emission goes through refreshParticipants, which finds a phone number per contact
 * among the repository's participantsByNumber keys. It asks the repository to attach the contact
 * to that participant and swaps the result into the list held by the shared Ref. After each
 * emission that list is written to participantsFlow, so the Ref's list is the state carried from
 * one emission to the next.
 */
package app.voip.onetoone

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRadioChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import viewholders.UiParticipant

class ParticipantsFlowCollector(
    val groupCallRepository: GroupCallRepositoryImp,
    val copyOfParticipants: Ref.ObjectRef<MutableList<UiParticipant>>
) : FlowCollector<List<STWSingleContact>> {

    override suspend fun emit(value: List<STWSingleContact>) {
        refreshParticipants(value)
    }


    suspend fun refreshParticipants(participantsFromDb: List<STWSingleContact>) {
        val participantsFragment = groupCallRepository.participantsFlow.value
        STWLoggerHelper.LOGGER.d(
            Pair.create("GroupCallRepositoryImp", "refreshParticipantsFlow"), "VOIP",
            "participantsFromDb size: ${participantsFromDb.size}, copy: ${participantsFragment.size}"
        )
        participantsFromDb.forEach { contact ->
            val phoneNumber = when (contact) {
                is STWSubscriber -> {
                    // A subscriber or radio channel counts only if its international number is a
                    // key of participantsByNumber; that number is then returned, otherwise null.
                    if (groupCallRepository.participantsByNumber.containsKey(
                            contact.phone?.internationalNumber ?: ""
                        )
                    ) {
                        contact.phone?.internationalNumber ?: ""
                    } else null
                }
                is STWRadioChannel -> {
                    if (groupCallRepository.participantsByNumber.containsKey(
                            contact.phone?.internationalNumber ?: ""
                        )
                    ) {
                        contact.phone?.internationalNumber ?: ""
                    } else null
                }
                is STWExternalContact -> {
                    var phone: String? = null
                    // Every matching non-empty number overwrites phone, so the last match wins:
                    // with phones A then B both known, B is used.
                    contact.phones.takeIf { it != null }?.forEach {
                        if (it.internationalNumber.isNotEmpty() && groupCallRepository.participantsByNumber.containsKey(
                                it.internationalNumber
                            )
                        ) {
                            phone = it.internationalNumber
                        }
                    }
                    phone
                }
                else -> null
            }
            // Null means no participant in the call has any of the contact's numbers, so the
            // contact is skipped.
            if (phoneNumber != null) {
                val updatedParticipant = groupCallRepository.updateParticipantContact(
                    phone = phoneNumber, contact = contact
                )
                // The old entry is dropped and the new one appended, so an updated participant
                // moves to the end: [p1, p2] with p1 updated becomes [p2, p1'].
                if (updatedParticipant != null) {
                    // replace any previous entry of the same participant
                    copyOfParticipants.element = copyOfParticipants.element
                        .filterNot { participant -> participant.identifier == updatedParticipant.identifier }
                        .toMutableList()
                    copyOfParticipants.element.add(updatedParticipant)
                }
            }
        }
        // Published once after the whole batch, even when no participant changed.
        groupCallRepository.participantsFlow.value = copyOfParticipants.element
    }
}
