/*
 * UiEvent taking a nullable contact list first, then a Context, the reverse of the
 * new-conversation event.
 */
package app.contacts5

import events.UiEvent
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

data class OnOpenConversationOrSendMessageDialogItemClicked(
    val contacts: List<STWContact>?, val context: Context
) : UiEvent()
