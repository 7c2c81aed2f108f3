/*
 * UiEvent carrying a non-null list of STWContact for this button click.
 */
package app.contacts5

import events.UiEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

data class OnVideoStreamBottomBarButtonClicked(val contactList: List<STWContact>) : UiEvent()
