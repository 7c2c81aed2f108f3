/*
 * Opens the media screen for a subscriber's single-contact conversation. The thread id comes from
 * STWMessagesApi, is turned into a string, and reaches ConversationMediaActivity as the
 * "current_thread_id" extra, after a log line.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.ui.activity.ConversationMediaActivity

suspend fun Context.openMediaActivity(contact: STWSubscriberDetails?) {
    // A null contact, a null subscriber or a null conversation each leave threadId null, and then
    // no activity is started and nothing is logged.
    val threadId =
        contact?.subscriber?.let { subscriber ->
            STWMessagesApi.getConversationBySingleContact(
                this,
                subscriber,
            )
        }?.let { it.threadId.toString() }
    threadId?.let {
        val mediaListIntent = Intent(this, ConversationMediaActivity::class.java)
        val bundle =
            Bundle().apply {
                putString("current_thread_id", it)
            }
        STWLoggerHelper.LOGGER.i(
            Pair.create("IntentUtilKt", "openMediaActivity"),
            "CONTACT",
            "Start ConversationMediaActivity",
        )
        mediaListIntent.putExtras(bundle)
        startActivity(mediaListIntent)
    }
}
