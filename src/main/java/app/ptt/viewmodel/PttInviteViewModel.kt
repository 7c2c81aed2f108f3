package app.ptt.viewmodel

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import ptt.PttRepository
import voip.viewmodel.BaseVoipGroupViewModel

/**
 * Exposes repository flows directly; the property names below do not match the repository members
 * they read, so check the right side before use.
 */
open class PttInviteViewModel(val pttRepository: PttRepository) : BaseVoipGroupViewModel(pttRepository) {

    val pttState = pttRepository.alertState
    val speakerData = pttRepository.buttonStateFlow
    val talkerData = pttRepository.priority
    val callData2 = pttRepository.callMode
    val timerData = pttRepository.contactState
    val statusData = pttRepository.participation

    /**
     * Final so subclasses cannot change how PTT invitations are sent.
     */
    final override fun inviteNewParticipants(context: Context, participants: ArrayList<STWContact>?, newContacts: ArrayList<String>?, allowSubscribers: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create("PttViewModel", "inviteNewParticipants"), "VOIP", "invite participants in PTT session")
        // The long-press hint text is resolved from the caller's context and passed along with the
        // invitation.
        pttRepository.inviteParticipants(context, participants ?: ArrayList(), newContacts ?: ArrayList(), context.getString(R.string.long_press_to_send), allowSubscribers)
    }
}
