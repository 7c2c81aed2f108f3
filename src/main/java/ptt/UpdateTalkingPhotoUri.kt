/*
 * Sets the repository's contact state to the contact of the speaker. With no floor-owner
 * participant, it uses the local account's phone number, but only when the PTT call's iAmTalking()
 * returns true. Otherwise it looks up the participant's identifier. The contact state stays
 * unchanged whenever no phone number or contact is found.
 */
package ptt

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import kotlinx.coroutines.flow.update

class UpdateTalkingPhotoUri(
    private val participant: VoipParticipant?,
    private val repository: PttRepository,
    private val context: Context,
) {

    suspend operator fun invoke() {
        // A null participant changes nothing when there is no PTT call or when iAmTalking() is
        // false.
        if (participant == null) {
            repository.pttCall?.let {
                if (it.iAmTalking()) {
                    val myPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(context)
                    myPhoneNumber?.let {
                        val talkingContact = repository.findParticipantContact(context, it, null)
                        talkingContact?.let {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("PttRepository", "updateTalkingParticipantPhotoUri"), "VOIP_PTT",
                                "data:   talkingContact: granted " + talkingContact.photoUri
                            )
                            repository.contactState.update { talkingContact }
                        }
                    }
                }
            }
        } else {
            // The participant's identifier serves as the caller ID for the contact lookup.
            val callerId = participant.identifier
            val talkingContact = repository.findParticipantContact(context, callerId, null)
            talkingContact?.let {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("PttRepository", "updateTalkingParticipantPhotoUri"), "VOIP_PTT",
                    "data:   talkingContact: taken " + talkingContact.photoUri
                )
                repository.contactState.update { talkingContact }
            }
        }
    }


}
