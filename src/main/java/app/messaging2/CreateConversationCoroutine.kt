/*
 * Creates a conversation through MessagingRepository2.createConversation, passing each argument
 * through and returning the resulting ThreadEntity, which may be null.
 */
package app.messaging2

import android.content.Context
import app.data.entity.ThreadEntity
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback

//TODO Add KDocs
suspend fun createConversationCoroutine(
    context: Context,
    smsText: String,
    mediaType: Int,
    contacts: List<STWContact>,
    addProperties: Boolean,
    callback: CreationConversationCallback?
): ThreadEntity? {
    // The last argument is fixed to true for every call made from here.
    return MessagingRepository2.createConversation(
        context,
        smsText,
        mediaType,
        contacts,
        addProperties,
        callback,
        true
    )
}
