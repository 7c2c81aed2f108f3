/*
 * Opens or creates a conversation with the given participants, optional image and optional message
 * through ConversationUseCase.
 */
package app.process3

import android.content.Context
import android.net.Uri

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

import java.util.ArrayList

class CreateConversationTask(
    private val context: Context,
    private val participants: ArrayList<*>,
    private val imageUri: Uri?,
    private val message: String?,
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        ConversationUseCase.createOrOpenConversation(
            context, participants as List<STWContact>, null, null, imageUri, message, null
        )
    }
}
