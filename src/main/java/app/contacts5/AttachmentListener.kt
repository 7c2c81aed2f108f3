/*
 * Restarts a ConversationByIdObserver run each time the lifecycle enters STARTED.
 */
package app.contacts5

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.contact.ui.RecipientValidator

class AttachmentListener(
    private val lifecycleOwner: Lifecycle,
    private val context: Context,
    private val position: Int,
    private val state: RecipientValidator,
) {

    suspend fun listen() {
        // repeatOnLifecycle cancels the run below STARTED and suspends until the lifecycle is
        // destroyed.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ConversationByIdObserver(context, position, state)() }
    }
}
