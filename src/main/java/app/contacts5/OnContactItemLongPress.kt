/*
 * UiEvent carrying the single STWContact the long press refers to.
 */
package app.contacts5

import events.UiEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

data class OnContactItemLongPress(val contact: STWContact): UiEvent()
