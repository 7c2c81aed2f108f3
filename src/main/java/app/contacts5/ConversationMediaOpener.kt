/*
 * Opens the media screen of the one-to-one conversation with a subscriber. It takes the subscriber
 * from the details given at construction, looks up that conversation through the messages API and
 * starts ConversationMediaActivity with the thread id passed as a string extra. If the details,
 * the subscriber or the conversation is missing, it returns without starting anything.
 */
package app.contacts5

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.ui.activity.ConversationMediaActivity

internal class ConversationMediaOpener(
    private val context: Context,
    private val subscriberDetails: STWSubscriberDetails?
) {
    suspend fun openConversationMedia() {
        val subscriber = subscriberDetails?.subscriber ?: return
        val conversation = STWMessagesApi.getConversationBySingleContact(context, subscriber) ?: return
        val threadId = conversation.threadId.toString()
        val intent = Intent(context, ConversationMediaActivity::class.java)
        val bundle = Bundle()
        bundle.putString("current_thread_id", threadId)
        STWLoggerHelper.LOGGER.i(android.util.Pair.create("IntentUtilKt", "openMediaActivity"), "CONTACT", "Start ConversationMediaActivity")
        intent.putExtras(bundle)
        context.startActivity(intent)
    }
}
