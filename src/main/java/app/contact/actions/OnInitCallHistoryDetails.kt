/*
 * UI action that makes ContactCallViewModel load a contact's call history.
 */
package app.contact.actions

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

internal data class OnInitCallHistoryDetails(val contact: STWSingleContact?) : UiAction()
