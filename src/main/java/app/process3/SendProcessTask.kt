/*
 * Forwards the owner's current process by email with the given uri through ProcessUtil. A null
 * process is passed when there is no stack.
 */
package app.process3

import android.content.Context
import android.net.Uri

import app.context.ProcessUtil

class SendProcessTask(
    private val context: Context,
    private val owner: ProcessFormModelView,
    private val uri: Uri,
) {
    suspend fun run() {
        val process = owner.processStack?.process
        ProcessUtil.forwardProcessByEmail(context, process, uri)
    }
}
