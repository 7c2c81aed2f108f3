/*
 * Finds or creates the 1-to-1 conversation for a call and stores it on the CallHandler. A
 * conversation the controller already holds only refreshes the participant lists. Otherwise it
 * fills the participants from the call type, queries an existing thread off the main thread, and
 * looks up the first recipient's contact. It then builds a new conversation when none is found.
 */
package call.handler

import kotlinx.coroutines.Dispatchers
import android.util.Pair
import app.conversation.RecipientFilterQuery
import app.messaging2.MessagingRepository2.buildConversation
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import app.util6.toSingleContact
internal class CallConversationPreparer(private val controller: CallHandler) {

    private val context = controller.context

    /**
     * Prepare conversation for 1To1 call
     * create a new conversation or get it from DB
     */
    suspend fun prepare1To1CallConversation(): Boolean = coroutineScope {
        var recipients: List<STWRecipient>? = null
        var isExternalNumberGroup: Boolean

        Logger.d(Pair.create("CallHandler", "prepare1To1CallConversation"), "VoIP",
                " preparing conversation for call with type " + controller.callData.callType + " ")

        // With a conversation already present, only the participant list matching the call type is
        // refreshed: code 1 fills externalParticipants and any other code fills participants.
        if (controller.conversation != null) {
            val filterResult = controller.buildRecipientsList()
            if (controller.callTypeCode == 1) {
                controller.callData.externalParticipants = filterResult
            } else {
                controller.callData.participants = filterResult
            }

            return@coroutineScope controller.conversation != null
        }

        // Build participants list
        if (controller.callTypeCode == 1) {
            controller.dispatchOtherRecipients()
            // The dispatch call just before must leave this list non-null, or the "!!" throws.
            recipients = controller.callData.externalParticipants!! as List<STWRecipient>
            isExternalNumberGroup = true
        } else {
            controller.dispatchRecipients()
            recipients = controller.callData.participants!! as List<STWRecipient>
            isExternalNumberGroup = false
        }

        val filterQuery = RecipientFilterQuery(
            recipientList = recipients,
            incomingGroupFilter = 0,
            incomingBlockedFilter = null,
            includeGroupOnly = false,
            includeSingleOnly = false,
            context = context
        )

        // The thread lookup runs on the IO dispatcher; a null result leaves the conversation null,
        // which selects the creation branch below.
        val thread = withContext(Dispatchers.IO) { filterQuery.load() }

        controller.conversation = if (thread != null) STWConversation(thread) else null

        // Only the first recipient decides the contact lookup, so an empty list throws here.
        val recipientType = recipients[0].type
        //get contact of recipient by his number
        val contactDao = DatabaseProvider.provider
        // Only type 2 recipients with a non-empty international number get a contact lookup; every
        // other case yields null.
        val recipientContact: STWSingleContact? = when(recipientType) {
            2 -> {
                val mRecipient = recipients[0] as STWRecipientSingle
                val mInternationalNumber = mRecipient.internationalNumber
                if(!mInternationalNumber.isNullOrEmpty()) {
                    val contact = ContactApiHelper.findContact(contactDao, context, mInternationalNumber)
                    if(contact != null) contact.toSingleContact(context) else null
                } else null
            }
            else -> null
        }

        // An existing subtype 1 conversation whose recipient is a subscriber has its thread's
        // callOut reset to 0 and saved back through the thread DAO.
        if (controller.conversation?.conversationSubType == 1 &&
            recipientContact is STWSubscriber
        ) {
            isExternalNumberGroup = false
            val threadId = controller.conversation?.threadId
            if(threadId != null) {
                val threadDao = DatabaseProvider.getInstance(controller.context).threadDao()
                val mThread = threadDao.findById(threadId.toInt())
                if (mThread != null) {
                    mThread.callOut = 0L
                    threadDao.update(mThread)
                }
            }
        }

        if (controller.conversation == null) {
            Logger.d(Pair.create("CallHandler", "prepare1To1CallConversation"), "VoIP",
                    "1to1 thread does not exist, need to create a new one for call type : " + controller.callData.callType + " ")

            val mRecipientsList = recipients
            val mUserGroupId = 0
            val mIsPublicInstance = false
            // A subscriber contact forces a non-external conversation. Otherwise the call type
            // decides: code 1 gives subtype 1 and other codes give subtype 0.
            val mIsExternalNumberGroup = if (recipientContact is STWSubscriber) false else isExternalNumberGroup
            val mCallVisitorId = controller.callData.visitorId
            val mSavePotentialContacts = false

            val mThread = null

            // The new conversation has type 0, is not local, has no subject and no thread id, and
            // uses the call's visitorId as its name.
            val buildConversation = buildConversation(
                context = controller.context,
                recipients = mRecipientsList,
                conversationType = mUserGroupId,
                conversationSubType = if (mIsExternalNumberGroup) 1 else 0,
                name = mCallVisitorId,
                isLocal = mIsPublicInstance,
                subject = null,
                threadId = mThread,
                isCallOut = false
            )

            // A null result from buildConversation leaves the conversation null, so the method
            // returns false.
            controller.conversation = if(buildConversation != null) STWConversation(buildConversation) else null
        }

        // Check if conversation has been created
        return@coroutineScope controller.conversation != null
    }

}
