package calls

import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.VoipParticipantList

/**
 * The end-call status stored with an ended one-to-one session (VoipSessionItem.endCallStatus), read
 * from the participant lists of the session-end message for one phone: this device's phone for an
 * incoming session, the called phone for an outgoing one.
 *
 * Codes, as the call views and the thread preview read them: 2 UNANSWERING, 3 DECLINED, 4 BUSY,
 * 9 END_CALL_STATUS_SUCCESS (also the status of every outgoing one-to-many session). A phone that
 * was still only invited when the session ended did not answer either, so it counts as unanswering.
 * Membership is tested with PhoneItem equality, as the missed-call tests beside the callers do.
 */
object EndCallStatusResolver {

    @JvmStatic
    fun resolve(isOutgoingCall: Int, participants: VoipParticipantList?, phoneItem: PhoneItem?): Int {
        if (participants == null || phoneItem == null) {
            return 9
        }
        return when {
            participants.voipDeclinedParticipant?.contains(phoneItem) == true -> 3
            participants.voipBusyParticipant?.contains(phoneItem) == true -> 4
            participants.voipUnansweringParticipant?.contains(phoneItem) == true -> 2
            participants.voipInvitedParticipant?.contains(phoneItem) == true -> 2
            else -> 9
        }
    }
}
