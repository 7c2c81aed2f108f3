/*
 * UI event carrying the contact directory entry that was long-pressed.
 */
package app.contacts5

import events.UiEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

data class OnContactDirectoryItemLongPress(val contact: STWContactDirectory) : UiEvent()
