/*
 * Opens or creates a conversation through ConversationUseCase, narrowing untyped participant and
 * route lists to contacts and route IDs.
 */
package app.process3

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

suspend fun ConversationCreateCoroutine(
    context: FragmentActivity,
    participants: List<*>,
    subject: String?,
    parentId: Int?,
    filePath: Uri?,
    body: String?,
    routes: List<Any?>?
) {
    // Both casts are unchecked at runtime, so wrong element types surface only when elements are
    // read.
    @Suppress("UNCHECKED_CAST")
    ConversationUseCase.createOrOpenConversation(context, participants as List<STWContact>, subject, parentId, filePath, body, routes as List<Int>?)
}
