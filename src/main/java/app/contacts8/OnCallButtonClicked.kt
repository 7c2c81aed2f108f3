/*
 * View intent carrying the contact whose call button was pressed.
 */
package app.contacts8

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

data class OnCallButtonClicked(val contact: STWSingleContact) : PhoneContactsViewModel.ViewIntent()
