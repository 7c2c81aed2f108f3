/*
 * Loads one attachment by its id and hands it, as a contact attachment, to
 * SendContactAttachmentLambda on the main thread.
 */
package app.contacts5

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import com.dormeren.smartms.voip.viewmodel.DispatchLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AttachmentContactLoader(
    private val context: Context,
    private val attachmentId: Int,
    private val viewModel: DispatchLambda
) {
    /**
     * The id must refer to a contact attachment, or the cast throws; only the lambda call is moved
     * to Dispatchers.Main.
     */
    suspend fun load() {
        (STWAttachmentApi.getAttachmentById(context, attachmentId) as STWContactAttachment).apply {
            withContext(Dispatchers.Main) {
                SendContactAttachmentLambda(viewModel, this@apply).invoke()
            }
        }
    }
}
