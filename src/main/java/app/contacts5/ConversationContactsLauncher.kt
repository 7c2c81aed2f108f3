/*
 * Runs conversation contact collection only while the lifecycle is at least STARTED:
 * repeatOnLifecycle cancels it on stop, builds a new collector on each restart, and returns on
 * DESTROYED.
 */
package app.contacts5

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.contact.ui.RecipientValidator

class ConversationContactsLauncher(
    private val lifecycle: Lifecycle,
    private val context: Context,
    private val conversationId: Int,
    private val onContacts: RecipientValidator
) {
   suspend fun launch() = lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        ConversationContactsCollector(
            context,
            conversationId,
            onContacts
        )
            .collect()
    }
}
