package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import events.UiEvent

/**
 * The call button of a contact row: offers the call actions allowed for [contact].
 */
data class OnContactCallButtonClicked(val contact: STWContact) : UiEvent()
