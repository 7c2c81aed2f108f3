/*
 * UiEvent carrying a non-null list of STWContact for the VoIP call button.
 */
package app.contacts5

import events.UiEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

data class OnVoIPCallBottomBarButtonClicked(val contactList: List<STWContact>) : UiEvent()
