/*
 * Returns the local conversation bound to a process, creating it when missing. The thread is
 * looked up by a thread_uuid equal to the process UUID, so the same UUID links both records. A new
 * conversation takes its recipients from the process participants, split into group ids and phone
 * numbers, and is created through MessagingRepository2 with the process label and icon. Null comes
 * back for an empty UUID, an unknown process or a process with no participants.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.logger.Logger
import androidx.sqlite.db.SimpleSQLiteQuery
import database.DatabaseProvider
import app.flow.ProcessRepository
import app.messaging2.MessagingRepository2
import org.json.JSONArray

suspend fun getOrCreateProcessConversation(
    processUUID: String,
    context: Context
): STWConversation? {
    if (processUUID.isEmpty()) {
        Logger.w(
            Pair.create("ProcessManager", "getOrCreateProcessConversation"),
            "MESSAGE",
            "processUUID is null"
        )
        return null
    }
    val process = ProcessRepository.getProcess(context, processUUID)
    if (process == null) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessManager", "getOrCreateProcessConversation"),
            "MY_BUSINESS_PROCESS",
            "Process item is null"
        )
        return null
    }
    val processConversation = DatabaseProvider.DatabaseHolder.getInstance(context).threadDao()
        .searchThread(SimpleSQLiteQuery("SELECT * FROM threads WHERE thread_uuid = ?", arrayOf(processUUID)))
    // A hit returns at once, so participants are only parsed when a conversation must be created.
    if (processConversation != null) {
        return STWConversation(processConversation)
    }

    //the conversation is still null, we need to create a new conversation related to this process.
    STWLoggerHelper.LOGGER.d(
        Pair.create("ProcessManager", "getOrCreateProcessConversation"),
        "MY_BUSINESS_PROCESS",
        "conversation is null: Need to create a new conversation related to this process"
    )


    val recipients = process.participants
    if (recipients.isNullOrEmpty()) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("ProcessManager", "getOrCreateProcessConversation"),
            "MY_BUSINESS_PROCESS",
            "The process Participants list is empty."
        )
        return null
    }

    val recipientsArray = JSONArray(recipients)

    val userInternationalPhone = STWContactApi.getMyContact(context)?.phone?.internationalNumber
    // True only when the user's number is known and the single participant entry contains it; with
    // no known number it is false.
    val iAmTheOnlyRecipient = userInternationalPhone?.let {
        recipientsArray.length() == 1 && recipientsArray.getString(0).contains(it)
    } ?: false

    STWLoggerHelper.LOGGER.d(
        Pair.create("ProcessManager", "getOrCreateProcessConversation"),
        "MY_BUSINESS_PROCESS",
        "iAmTheOnlyRecipient = $iAmTheOnlyRecipient"
    )

    var conversationRecipients = ""
    var conversationGroupRecipients = ""
    // Entries prefixed group: go, without the prefix, into a comma separated list; other entries
    // keep only the part before @ in a space separated list. Example: group:7, +331@a and +332@b,
    // with the user at +331 and not the sole recipient, give groups 7 and recipients +332.
    for (index in 0 until recipientsArray.length()) {
        val recipient = recipientsArray.getString(index)
        if (recipient.startsWith("group:")) {
            if (conversationGroupRecipients.isNotEmpty()) {
                conversationGroupRecipients += ","
            }
            conversationGroupRecipients += recipient.substring("group:".length)
        } else {
            if (conversationRecipients.isNotEmpty()) {
                conversationRecipients += " "
            }
            val recipientPhone = recipient.split("@")[0]
            // My own number is left out unless I am the only recipient
            val isMyPhoneNumber =
                !iAmTheOnlyRecipient &&
                        userInternationalPhone.equals(recipientPhone, ignoreCase = false)
            if (!isMyPhoneNumber) {
                conversationRecipients += recipientPhone
            }
        }
    }
    // The process label is expected to be non-null here.
    return MessagingRepository2.createLocalConversation(
        context,
        processUUID,
        process.label!!,
        conversationRecipients,
        conversationGroupRecipients,
        process.icon
    )
}
