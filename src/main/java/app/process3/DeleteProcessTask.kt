/*
 * Deletes the owner's process stack if there is one, then calls onDone, which runs even without a
 * stack.
 */
package app.process3

import android.content.Context

class DeleteProcessTask(
    private val owner: ProcessFormModelView,
    private val context: Context,
    private val onDone: () -> Unit,
) {
    suspend fun run() {
        owner.processStack?.delete(context)
        onDone()
    }
}
