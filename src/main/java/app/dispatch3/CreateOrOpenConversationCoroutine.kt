/*
 * Coroutine body that captures every argument of a create-or-open conversation request at
 * construction and forwards them unchanged, in the same order, to ConversationUseCase when it
 * runs.
 */
package app.dispatch3

import android.content.Context
import android.net.Uri
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import kotlinx.coroutines.CoroutineScope

class CreateOrOpenConversationCoroutine(
    private val context: Context,
    private val participants: List<STWContact>,
    private val name: String?,
    private val conversationType: Int?,
    private val pictureUri: Uri?,
    private val text: String?,
    private val attachments: List<Int>?,
    private val onComplete: (() -> Unit)?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Null values for name, type, picture, text, attachments or onComplete are passed on as
        // null, and the use case decides what they mean.
        ConversationUseCase.createOrOpenConversation(
            context,
            participants,
            name,
            conversationType,
            pictureUri,
            text,
            attachments,
            onComplete
        )
    }
}
