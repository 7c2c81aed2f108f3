/*
 * UI event carrying the contact directory entry the user tapped.
 */
package app.contacts5

import events.UiEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

data class OnContactDirectoryItemClicked(val contact: STWContactDirectory) : UiEvent()
