package com.dormeren.smartms.lib.core.network.voip

import app.media.RecipientUtil
import app.voip3.VoipParticipantParseHelper
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.voip.call.CallAbstract
import com.dormeren.smartms.voip.call.Participant

/**
 * The call's participants keyed by their ParticipantStateCode code, as ParticipantListUpdated
 * carries them. Inter-AS group aliases (type 2) are left out, as getParticipantListByState does.
 */
object VoipParticipantsMapper {

    @JvmStatic
    fun toVoipParticipants(call: CallAbstract?): Map<Int, List<VoipParticipant>> {
        val participantsByCode = HashMap<Int, List<VoipParticipant>>()
        val participants = call?.getParticipants(Participant.State.ALL_PARTICIPANT) ?: return participantsByCode
        for ((state, identifiers) in participants) {
            val voipParticipants = ArrayList<VoipParticipant>()
            for (identifier in identifiers ?: emptyArray()) {
                if (VoipParticipantParseHelper.getExternalParticipantType(identifier, call) == 2) {
                    continue
                }
                val recipient = RecipientUtil.parseRecipient(identifier) ?: continue
                voipParticipants.add(VoipParticipant(recipient.first, recipient.second, type = 1))
            }
            participantsByCode[ParticipantStateCode.fromState(state).code] = voipParticipants
        }
        return participantsByCode
    }
}
