/*
 * Sends a video conference link into a conversation and then opens that conversation on the main
 * thread. When no conversation id is given, a group conversation is created first. Each contact is
 * turned into messaging recipients, creation is requested with a ConversationCreationCallback, and
 * the coroutine suspends on a CompletableDeferred until an id or null arrives. The send result is
 * then handed, through one of the two open-conversation actions, to the optional callback.
 */
package app.contacts2

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoConferenceLinkCoroutine(
    private val conversationId: String?,
    private val context: Context,
    private val title: String,
    private val message: String,
    private val startTime: Long?,
    private val endTime: Long?,
    private val viewModel: ContactListAdapter,
    private val contacts: ArrayList<STWContact>?,
    private val callback: ((ApiResult<*>) -> Unit)?
) {
    /**
     * The send runs in the caller's coroutine context. Only opening the conversation and invoking
     * the callback switch to Dispatchers.Main, so the callback always runs on the main thread.
     */
    suspend fun run() {
        if (conversationId == null) {
            // This id is null when contacts is null or creation failed. That null is still passed
            // to createAndSendVideoConferenceLink and to the open action.
            val conversationIdInteger = createNewGroupConversation(contacts)
            val result = STWMessagesApi.createAndSendVideoConferenceLink(
                context,
                conversationIdInteger, title, message, startTime, endTime
            )
            withContext(Dispatchers.Main) {
                OpenConversationIdAction(context, conversationIdInteger, callback, result).run()
            }
        } else {
            // An existing id arrives as a string. toInt throws NumberFormatException for
            // non-numeric text before anything is sent, and the open action later repeats the same
            // conversion.
            val result = STWMessagesApi.createAndSendVideoConferenceLink(
                context,
                conversationId.toInt(), title, message, startTime, endTime
            )
            withContext(Dispatchers.Main) {
                OpenConversationStringIdAction(context, conversationId, callback, result).run()
            }
        }
    }

    private suspend fun createNewGroupConversation(contacts: List<STWContact>?): Int? {
        val tag = "VideoConferenceViewModel"
        val methodTag = "createNewGroupConversation"

        // This works as a null check: a null list skips creation entirely.
        if (contacts is List<STWContact>) {
            val deferred = CompletableDeferred<Int?>()
            val recipientsSendMessageApi: ArrayList<STWRecipient> = ArrayList()
            for (contact in contacts) {
                // Each contact type yields recipients differently. A subscriber gives at most its
                // one phone, and external and directory contacts give only phones of one fixed
                // phoneType each (2 and 4). A group with an id gives one group recipient, and any
                // other contact type gives nothing.
                if (contact is STWSubscriber) {
                    val phone = (contact as STWSubscriber).phone
                    if (phone != null) {
                        recipientsSendMessageApi.add(
                            STWRecipientSingle(
                                phone.internationalNumber,
                                phone.fqdn
                            )
                        )
                    }
                } else if (contact is STWExternalContact) {
                    val externalContact = contact as STWExternalContact
                    val phoneList = externalContact.phones
                    if (phoneList != null) {
                        for (phone in phoneList) {
                            // An external contact with several phones of this type adds one
                            // recipient per matching phone.
                            if (phone.phoneType == 2) {
                                recipientsSendMessageApi.add(
                                    STWRecipientSingle(
                                        phone.internationalNumber,
                                        phone.fqdn
                                    )
                                )
                            }
                        }
                    }
                } else if (contact is STWContactDirectory) {
                    val contactDirectory = contact as STWContactDirectory
                    val phoneList = contactDirectory.phones
                    if (phoneList != null) {
                        for (phone in phoneList) {
                            if (phone.phoneType == 4) {
                                recipientsSendMessageApi.add(
                                    STWRecipientSingle(
                                        phone.internationalNumber,
                                        phone.fqdn
                                    )
                                )
                            }
                        }
                    }
                } else if (contact is STWGroup) {
                    // A group without an id is skipped, so it adds no recipient.
                    val group = contact as STWGroup
                    val groupId = group.groupId
                    if (groupId != null) {
                        recipientsSendMessageApi.add(
                            STWRecipientGroup(
                                groupId!!.toLong(),
                                contact.displayName
                            )
                        )
                    }
                }
            }
            var conversationTitle: String
            // An empty title falls back to the localized default group title. Any non-empty title
            // is used as given.
            if (title.isEmpty()) {
                conversationTitle = context.getString(R.string.group_default_title)
            } else {
                conversationTitle = title
            }
            // The recipient list can be empty if no contact produced a recipient, and it is still
            // sent. The callback receives the same list for its size log and completes the
            // deferred awaited below.
            STWMessagesApi.createConversation(
                context,
                conversationTitle,
                2,
                recipientsSendMessageApi,
                false,
                ConversationCreationCallback(recipientsSendMessageApi, deferred)
            )
            // Suspends until the creation callback delivers the new conversation id (or null on error)
            return deferred.await()
        } else {
            // A null contact list is logged as a warning and yields a null id instead of throwing.
            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    tag,
                    methodTag
                ), "VIDEO_CONFERENCING", "Contact list is Null"
            )
            return null
        }
    }


}
