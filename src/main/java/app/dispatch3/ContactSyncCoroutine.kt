/*
 * Opens the details of one contact by passing it and the context to
 * ContactUseCase.openContactDetails.
 */
package app.dispatch3

import android.content.Context
import app.contact2.ContactUseCase
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

suspend fun contactSyncCoroutine(context: Context, contact: STWContact) {
    ContactUseCase.openContactDetails(context, contact)
}
