/*
 * Updates the caller avatar, identifier and name views of the waiting VoIP screen each time a
 * caller contact is emitted. A non-null contact fills the avatar from the contact. It also uses
 * the current call to decide whether the raw identifier and the group name are shown. A null
 * contact shows the default disconnected icon and the bare identifier.
 */
package app.callbacks

import android.util.Pair
import app.config3.displayContact
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import com.dormeren.smartms.ui.view.BezelImageView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class WaitingVoipContactEmitter(
    scope: CoroutineScope,
    private val activity: WaitingVoipSessionActivity,
) : FlowCollector<STWSingleContact?> {

    override suspend fun emit(contact: STWSingleContact?) {
        if (contact != null) {
            val tag = Pair.create("WaitingVoipSessionActivity", "callerContact")
            STWLoggerHelper.LOGGER.d(tag, "VOIP", "caller id is : ${contact.contactId} ")
            val conversation = activity.binding.callerAvatar
            val bezelImageView = conversation as BezelImageView
            bezelImageView.displayContact(contact)
            val call = activity.getCallViewModel().currentCall
            val participant = call?.getCallerParticipant()
            val identifier = participant?.identifier
            // With no current call, isCallIn is false, so neither the identifier nor a group name
            // is shown.
            val isCallIn = if (call != null) {
                call.isCallIn()
            } else false
            val displayName = contact.displayName
            val showIdentifier: Boolean
            if (isCallIn) {
                val groupId = call?.getGroupId()
                // The identifier appears only for an incoming call without a group id whose caller
                // identifier differs from the contact's display name; an identifier equal to the
                // display name hides the view.
                showIdentifier = (groupId == null || groupId.length == 0) && identifier != displayName
            } else {
                showIdentifier = false
            }
            if (!showIdentifier) {
                val messageUuid = activity.binding.callerIdentifier
                val identifierView = messageUuid as CustomFontTextView
                // 8 is View.GONE, so the hidden identifier takes no layout space; 0 below is
                // View.VISIBLE.
                identifierView.setVisibility(8)
            } else {
                val messageUuid = activity.binding.callerIdentifier
                val identifierView = messageUuid as CustomFontTextView
                identifierView.setVisibility(0)
                identifierView.setText(identifier)
            }
            val shouldShowGroup: Boolean
            if (isCallIn) {
                val groupId = call?.getGroupId()
                shouldShowGroup = !(groupId == null || groupId.length == 0)
            } else {
                shouldShowGroup = false
            }
            val displayText: String?
            if (!shouldShowGroup) {
                displayText = displayName
            } else {
                // For an incoming group call, the name view shows the combinedContactState value
                // instead of the contact's name; the value is cast to a String and may be null.
                val groupName = activity.getCallViewModel().combinedContactState.value as String?
                displayText = groupName
            }
            val recipients = activity.binding.callerName
            val nameView = recipients as CustomFontTextView
            nameView.setText(displayText)
        } else {
            val conversation = activity.binding.callerAvatar
            val bezelImageView = conversation as BezelImageView
            // Without a contact the identifier view is always made visible and given the caller
            // participant's identifier, which is null when there is no current call.
            bezelImageView.setImageResource(R.drawable.voip_disconnected_contact_default_icon)
            val messageUuid = activity.binding.callerIdentifier
            val identifierView = messageUuid as CustomFontTextView
            identifierView.setVisibility(0)
            val call = activity.getCallViewModel().currentCall
            val participant = call?.getCallerParticipant()
            val identifier = participant?.identifier
            val identifierTextView = activity.binding.callerIdentifier
            identifierTextView.setText(identifier)
        }
    }
}
