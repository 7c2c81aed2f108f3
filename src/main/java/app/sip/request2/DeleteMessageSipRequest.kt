/*
 * Deletes one message on the server, either only for this user or for everyone. The body names the
 * message by its suffix-stripped client id together with the outgoing and for-everyone flags; when
 * deleting for everyone the header also lists the thread's recipients, read through
 * ConversationDataProvider and AccountManager.
 */
package app.sip.request2

import app.conversation.ConversationDataProvider
import app.media.CommonUtil
import app.sip.request.BaseRequest
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import account.AccountManager
import database.DatabaseProvider
import org.json.JSONException
import org.json.JSONObject

class DeleteMessageSipRequest(
        context: Context,
        val clientMessageId: String?,
        val outgoing: Boolean,
        private val deleteForEveryone: Boolean,
        private val threadId: Int?) : BaseRequest(context) {

    override fun getRequestCode(): Int {
        return 45
    }

    override fun getProtocolVersion(): Int {
        return 2
    }

    override fun getChannel(): String {
        return "MESSAGE"
    }

    override fun fillHeaderParam(headerMap: MutableMap<String, String>) {
        headerMap["messagetype"] = "SERVICE"
        headerMap["servicemessagetype"] = "DeleteMessage"
        // Recipients are only needed when the message is deleted for everyone
        if (deleteForEveryone) {
            // Without a thread id no SWTo header is set.
            val recipients = if (threadId != null) {
                val phoneNumbers = ConversationDataProvider.getThreadPhones(threadId, context)
                val contacts = ConversationDataProvider.getContactsAndGroups(threadId, context)
                val groupIds = contacts.filterIsInstance<STWGroup>().joinToString(
                        ",", transform = { it.groupId.toString() })

                val currentUserPhoneNumber = AccountManager.getUserName(context)

                val thread = ConversationDataProvider.getThreadById(context, threadId)
                // The own number is left out unless the thread exists and has type 0
                val contactPhoneNumbers = phoneNumbers?.filter {
                    it.internationalNumber != currentUserPhoneNumber || (thread != null && thread.threadType == 0L)
                }?.joinToString(",", transform = { it.internationalNumber })
                var recipientsStr : String? = contactPhoneNumbers
                if (recipientsStr.isNullOrEmpty()) {
                    // With no contact numbers the group ids alone are used, which is an empty
                    // string when the thread has no groups, so SWTo is then set but empty.
                    recipientsStr = groupIds
                } else if (groupIds.isNotEmpty()) {
                    // Group ids come first, so groups "7" and contacts "+1,+2" give "7,+1,+2".
                    recipientsStr = "$groupIds,$recipientsStr"
                }
                recipientsStr
            } else {
                null
            }
            recipients?.let { headerMap["SWTo"] = it }
        }
    }

    override fun fillBodyParam(jsonBody: JSONObject) {
        // A null or blank id leaves the body empty, flags included.
        if (clientMessageId == null || clientMessageId.isBlank()) {
            return
        }

        // A JSONException here is swallowed, so the body may hold only the keys put before it.
        try {
            jsonBody.put("MessageClientId", CommonUtil.removeDupSuffix(clientMessageId))
            jsonBody.put("IsOutgoing", outgoing)
            jsonBody.put("DeleteForEveryone", deleteForEveryone)
        } catch (e: JSONException) {

        }
    }

    fun isForEveryone(): Boolean {
        return deleteForEveryone
    }

}
