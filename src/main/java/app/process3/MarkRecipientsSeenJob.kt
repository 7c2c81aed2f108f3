/*
 * Marks the process stack's recipients as seen, skipping a null stack.
 */
package app.process3

import android.content.Context

internal suspend fun MarkRecipientsSeenJob(
    context: Context,
    viewModel: ProcessFormModelView
) {

        val processStack = viewModel.processStack
        processStack?.markRecipientSeenAsRead(context)
    
}
