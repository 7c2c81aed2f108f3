/*
 * UiEvent carrying one STWContact, which may be null.
 */
package app.contacts5

import events.UiEvent
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

data class OnPttCallDialogItemClicked(val contact: STWContact?) : UiEvent()
