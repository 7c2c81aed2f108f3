package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.content.Intent
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.messaging.util.AttachmentUtilKt

/**
 * @param data The intent data holding the contact
 * @param updateUi [Function1] [Attachment] attachment to be displayed on sending.
 */
suspend fun BaseMessagingViewModel.retrieveContactCoroutine(
    data: Intent?, updateUi: (Attachment?) -> Unit, context: Context
) {
    // A contact carried in the intent wins. Otherwise the uri is read as a vCard.
    val contact =
        (AttachmentUtilKt.retrieveLocalContact(data) ?: AttachmentUtilKt.getContactFromVCF(context, AttachmentUtilKt.retrieveUriFromData(data)))
    // Called with null when neither source yields a contact.
    updateUi(contact)
}
