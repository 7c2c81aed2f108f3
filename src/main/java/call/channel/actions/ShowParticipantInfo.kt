/*
 * Writes a participant's name and a status message into the call view's info text when invoked.
 * The name is formatted into a resource string, and mode picks the message. Mode 0 sets the name
 * first; any other mode sets a different message first and then the name.
 */
package call.channel.actions

import com.dormeren.smartms.call.features.channel.view.VoIPChannelCallView
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView

class ShowParticipantInfo(
    val callView: VoIPChannelCallView,
    val participantName: String?,
    val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                (callView.binding.callInfoText as VoipCallInfoTextView).updateContactName(
                    callView.resources.getString(2132017395, participantName)
                )
                (callView.binding.callInfoText as VoipCallInfoTextView).updateMessageInfo(callView.context.getString(2132019478))
            }
            else -> {
                (callView.binding.callInfoText as VoipCallInfoTextView).updateMessageInfo(callView.context.getString(2132019488))
                (callView.binding.callInfoText as VoipCallInfoTextView).updateContactName(
                    callView.resources.getString(2132017395, participantName)
                )
            }
        }
    }
}
