/*
 * Sends call invitations to new participants of a group call and links the call to a conversation
 * when needed. The entry point first normalizes every participant number. Prearranged calls, and
 * calls that only invite external participants, send the invite at once. Other calls first find
 * the call's thread and load its conversation, then create or extend that conversation before
 * sending the invite. After that, a background task sends a hidden session-key sync message. The
 * class reads and changes the inherited callData and conversation state, while subclasses supply
 * the invite transport and the sync key.
 */
package call.handler

import account.AccountManager
import android.content.Context
import android.util.Pair
import app.conversation.ConversationDataProvider.getThreadById
import app.messaging2.MessagingManager
import app.messaging2.MessagingRepository2
import app.util.PhoneNumberHelper
import app.voip2.CallConfig
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Subclasses decide how an invite is delivered and which key syncs the session. This class only
 * decides when and with which recipients and conversation.
 */
abstract class InviteGroupCallHandler(
    context: Context,
    callConfig: CallConfig
) : BaseGroupCallHandler(context, callConfig) {
    companion object {

        /**
         * Both the class and method names go as the tag of every log line written here.
         */
        private val LOG_TAG = Pair.create("InviteGroupCallHandler", "handleInviteNewParticipant")
        private const val INVITATIONS_LOG_CATEGORY = "VoIP"

        /**
         * Each STWRecipientSingle number is converted to E.164 format. Whenever the result differs
         * from the stored number, the number is rewritten in place and the whole call is flagged
         * anonymous. Other element types are skipped, and a null list does nothing.
         */
        @JvmStatic
        fun normalizeRecipientNumbers(inviteGroupCallHandler: InviteGroupCallHandler, recipients: List<*>?) {
            recipients?.let {
                for (recipient in it.filterIsInstance<STWRecipientSingle>()) {
                    val recipientNumber = recipient.internationalNumber
                    val normalizedNumber = PhoneNumberHelper.toE164Format(inviteGroupCallHandler.context, recipientNumber)
                    if (recipientNumber != normalizedNumber) {
                        inviteGroupCallHandler.callData.isAnonymous = true
                        recipient.internationalNumber = normalizedNumber
                    }
                }
            }
        }
    }

    abstract fun getSyncSessionKey(): String

    /**
     * Returns whether the invite went out. That boolean alone decides between Success and Error
     * below.
     */
    abstract fun sendInviteAction(call: STWVCall, recipients: String?, otherRecipients: String?, conversationId: String?, isAnonymous: Boolean): Boolean

    suspend fun handleInviteNewParticipant(call: STWVCall): ApiResult<STWVCall> {
        val currentThreadId: Int?
        val hasParticipants = callData.participants?.isNotEmpty() ?: false
        val hasExternals = callData.externalParticipants?.isNotEmpty() ?: false
        // True only when there are no regular participants but at least one external one. A null
        // list counts as empty.
        val isUserInvitationOnly = !hasParticipants && hasExternals
        val isPrearrangedCall = call.isPrearrangedGroupCall()

        Logger.d(
            LOG_TAG,
            INVITATIONS_LOG_CATEGORY,
            "isPrearrangedCall : $isPrearrangedCall - invitationToExternalOnly : $isUserInvitationOnly"
        )

        // Runs before any recipient strings are built, so the strings carry normalized numbers and
        // isAnonymous is final when passed on.
        normalizeRecipientNumbers(this, callData.participants)
        normalizeRecipientNumbers(this, callData.externalParticipants)

        // This path skips the thread lookup and sends with whatever conversation the handler
        // already holds, possibly none.
        if (isPrearrangedCall || isUserInvitationOnly) {
            val recipients = getRecipientsString()
            val otherRecipients = getOtherRecipientsString()

            return if (sendInviteAction(call, recipients, otherRecipients, conversation?.conversationId, callData.isAnonymous)) {
                Logger.i(LOG_TAG, INVITATIONS_LOG_CATEGORY, "invite participants, in case of prearranged or for external only, is sent : true")
                ApiResult.Success(call)
            } else {
                Logger.i(LOG_TAG, INVITATIONS_LOG_CATEGORY, "invite participants, in case of prearranged or for external only, is sent : false")
                ApiResult.Error(CallError(18, ""))
            }
        }

        // The call's own thread id is preferred. Otherwise the stored VoIP session is looked up by
        // the call's local ID.
        if (null != call.threadId) {
            currentThreadId = call.threadId
        } else {
            val voipSession = DatabaseProvider.getInstance(context).voipSessionDao().getVoipSession(call.localID.toInt())
            currentThreadId = voipSession?.refThreadId
        }
        // Without a thread id no invite is sent at all, and error code 33 is returned.
        if (null == currentThreadId) {
            Logger.w(LOG_TAG, INVITATIONS_LOG_CATEGORY, " unable to retrieve VoIP session")

            return ApiResult.Error(CallError(33,
                        "unable to retrieve VoIP session"))
        }

        // Replaces the held conversation. If the thread is not found it becomes null, the update
        // block is skipped, and the invite is sent with a null conversation id.
        conversation = getThreadById(context, currentThreadId)?.let { STWConversation(it) }

        conversation?.also { conversation ->
            dispatchRecipients()
            dispatchOtherRecipients()
            // Existing participants plus the built recipient list. If there are no participants,
            // only the built list is used.
            val updatedAllParticipants = callData.participants?.let {
                it + buildRecipientsList()
            } ?: run {
                buildRecipientsList()
            }

            // Type 0, logged as one-to-one, gets a new conversation holding everyone, which
            // replaces this.conversation. Type 2, logged as group, keeps its thread and adds
            // members in the background. Any other type leaves the conversation unchanged.
            when(conversation.conversationType) {
                0 -> {
                    Logger.i(LOG_TAG, INVITATIONS_LOG_CATEGORY, " initial thread is ONE_TO_ONE : create new VoIP conversation with old recipients + the invited ones")
                    val newVoipThread = MessagingRepository2.buildConversation(context, updatedAllParticipants, 2, this.callTypeCode, callData.visitorId, false, AccountManager.getUserName(context), null, false, isMultiSessionEnabled(), isBroadcastEnabled(), call.sessionID)
                    this.conversation = newVoipThread?.let { STWConversation(it) }
                }
                2 -> {
                    Logger.i(LOG_TAG, INVITATIONS_LOG_CATEGORY, " initial thread is GROUP : add the invited participants to the existing conversation")
                    callData.participants?.let { roles ->
                        conversation.threadId?.toInt()?.let { sharedConversationThreadId ->
                            call.sessionID.let { sessionId ->
                                SdkEnvironment.mApplicationCoroutineScope.launch {
                                    // Launched on the application scope and not awaited, so it can
                                    // finish after this method returns. Its result is never
                                    // checked.
                                    MessagingManager.inviteParticipantToConversationAsynchronously(context,
                                            sessionId,
                                            sharedConversationThreadId,
                                            roles.filterIsInstance<STWRecipientSingle>())
                                }
                            }
                        }

                    }
                }
            }
        }

        // Built again after the dispatch calls, so the strings reflect the updated recipients.
        val recipients = getRecipientsString()
        val otherRecipients = getOtherRecipientsString()
        val isInvitationSent = sendInviteAction(call, recipients, otherRecipients, this.conversation?.conversationId, callData.isAnonymous)
        Logger.i(LOG_TAG, INVITATIONS_LOG_CATEGORY, " invite action sent : $isInvitationSent")

        // send hidden message for sessionKey sync to new recipients
        this.conversation?.threadId?.toInt()?.let {
            Logger.i(LOG_TAG, INVITATIONS_LOG_CATEGORY, " need send invite hidden message for sync conversations with all participants")
            val syncSessionKey = getSyncSessionKey()
            // Runs only when the final conversation has a thread id. It runs whether or not the
            // invite was sent, on the IO dispatcher, without being awaited.
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO, block = InitHiddenMessageCoroutine(this, it, syncSessionKey))
        }

        // Only the invite result decides the outcome. The background tasks above cannot change it.
        return if (isInvitationSent) {
            ApiResult.Success(call)
        } else {
            ApiResult.Error(CallError(18, ""))
        }
    }
}
