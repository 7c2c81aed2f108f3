/*
 * Gets or creates the conversation tied to the controller's process and opens it in
 * MessageActivity. If no conversation comes back, it logs a warning instead.
 */
package app.process3

import android.content.Context
import android.content.Intent
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.messaging.activity.MessageActivity

suspend fun openConversationJob(context: Context, controller: ProcessFormModelView) {
    val processUUID = controller.processUUID
    val conversation = STWProcessApi.getOrCreateProcessConversation(context, processUUID)
    if (conversation != null) {
        val intent = Intent(context, MessageActivity::class.java)
        intent.putExtra("conversation_id", conversation.threadId)
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MessageActivity in the task rather
        // than stacking a second instance.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        context.startActivity(intent)
    } else {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessFormModelView", "openProcessConversation"),
            "MY_BUSINESS",
            "Cannot create new conversation "
        )
    }
}
