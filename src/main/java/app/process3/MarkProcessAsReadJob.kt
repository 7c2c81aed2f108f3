/*
 * Marks the view model's process stack as read, skipping a null stack.
 */
package app.process3

import android.content.Context

internal suspend fun MarkProcessAsReadJob(
    context: Context,
    viewModel: ProcessFormModelView
) {

        val processStack = viewModel.processStack
        processStack?.markAsRead(context)
    
}
