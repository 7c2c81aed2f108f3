package calls

import com.dormeren.smartms.lib.core.api.call.EndCallStatus
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.VoipParticipantList

/**
 * The end-call status stored with an ended one-to-one session (VoipSessionItem.endCallStatus), read
 * from the participant lists of the session-end message for one phone: this device's phone for an
 * incoming session, the called phone for an outgoing one.
 *
 * Codes of EndCallStatus, each list to the reason of the same name: DECLINED, BUSY,
 * FEATURE_NOT_ALLOWED, UNANSWERING; otherwise END_CALL_STATUS_SUCCESS (also the status of every
 * outgoing one-to-many session). A phone that was still only invited when the session ended did
 * not answer either, so it counts as unanswering.
 * Membership is tested with PhoneItem equality, as the missed-call tests beside the callers do.
 */
object EndCallStatusResolver {

    @JvmStatic
    fun resolve(isOutgoingCall: Int, participants: VoipParticipantList?, phoneItem: PhoneItem?): Int {
        if (participants == null || phoneItem == null) {
            return EndCallStatus.END_CALL_STATUS_SUCCESS
        }
        return when {
            participants.voipDeclinedParticipant?.contains(phoneItem) == true -> EndCallStatus.DECLINED
            participants.voipBusyParticipant?.contains(phoneItem) == true -> EndCallStatus.BUSY
            participants.voipFeatureNotAllowedParticipant?.contains(phoneItem) == true -> EndCallStatus.FEATURE_NOT_ALLOWED
            participants.voipUnansweringParticipant?.contains(phoneItem) == true -> EndCallStatus.UNANSWERING
            participants.voipInvitedParticipant?.contains(phoneItem) == true -> EndCallStatus.UNANSWERING
            else -> EndCallStatus.END_CALL_STATUS_SUCCESS
        }
    }
}
