package com.dormeren.smartms.contact.viewModel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import app.dispatch3.OpenIdViewModel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fetches one attachment and hands it to the callback on the main thread, so the callback may
 * touch UI. The cast throws if the id is not a contact attachment.
 */
internal suspend fun getAttachmentFromIds(context: Context, attachmentId: Int, onSTWContactAttachment: (attachment: STWContactAttachment) -> Unit) {
    val attachment = STWAttachmentApi.getAttachmentById(context, attachmentId) as STWContactAttachment
    withContext(Dispatchers.Main) {
        onSTWContactAttachment(attachment)
    }
}

/**
 * View model of the vCard screen: loads the contact attachment shown in mode 0, and builds the
 * contact attachment the screen sends back in the other modes.
 */
class VCardContactDetailsViewModel : OpenIdViewModel() {

    /** Loads the attachment off the main thread; the callback runs on the main thread. */
    fun loadContactForAttachment(context: Context, attachmentId: Int, onLoaded: (STWContactAttachment?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            getAttachmentFromIds(context, attachmentId, onLoaded)
        }
    }

    /** The attachment carries the contact's names and only the given (shown) fields and phones. */
    fun createContactAttachment(
        contact: STWSingleContact,
        photoUri: Uri?,
        jobTitle: String?,
        companyName: String?,
        email: String?,
        phones: List<String>?
    ): Attachment.Contact = Attachment.Contact(
        firstName = contact.firstName,
        lastName = contact.lastName,
        contactName = contact.displayName,
        photoUri = photoUri,
        jobTitle = jobTitle,
        companyName = companyName,
        email = email,
        website = null,
        mobileNumberList = phones
    )
}
