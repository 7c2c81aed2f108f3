/*
 * Forwards the owner's current process through its process stack, wrapping the conversation
 * handler in a lambda and passing the result callback. Nothing happens when there is no stack.
 */
package app.process3

import android.content.Context

import app.messaging2.ConversationActionHandler
import app.processform.ProcessFormCallback

class ForwardProcessTask(
    private val owner: ProcessFormModelView,
    private val context: Context,
    private val target: ConversationActionHandler,
    private val onResult: ProcessFormCallback,
) {
    suspend fun run() {
        owner.processStack?.forward(context, { target(it) }, onResult)
    }
}
