/*
 * UI action asking ContactCallViewModel to call a contact, possibly null.
 */
package app.contact.actions

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

internal data class OnCallButtonClicked(val contact: STWSingleContact?) : UiAction()
