/*
 * Looks up the contact of the first participant and publishes it to the repository's contact
 * state.
 */
package ptt

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

class ParticipantPhotoLoader(
    private val repository: PttRepository,
    private val context: Context,
    private val participants: List<VoipParticipant>
) {

    suspend fun load() {

        // first() throws NoSuchElementException on an empty list. A contact that is not found
        // leaves the current state unchanged.
        participants.first().identifier.let { id ->

            val contact: STWSingleContact? = repository.findParticipantContact(context, id, null)

            if (contact != null)
                repository.contactState.value = contact
        }
    }
}
