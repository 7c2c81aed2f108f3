/*
 * Holds the recipient set for a new conversation and creates that conversation through
 * STWMessagesApi, then either opens it or hands control back to the screen. Recipients live in a
 * state flow that initContactList seeds once, retrieveSelectedContacts merges into and
 * removeContact filters. Both create methods read that set when called and again inside the
 * success callback. startConversation passes the forwarded text, attachment and message ids to the
 * opened conversation and closes the calling activity. createConversation leaves sending to the
 * caller through sendMessage, whose request is built by configureMessageRequest, and creation
 * errors are only logged.
 */
package com.dormeren.smartms.messaging.viewmodel

import androidx.lifecycle.viewModelScope
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Pair
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import com.dormeren.smartms.messaging.util.MessageUtil

/**
 * Tag paired with the method name in every log call of this class.
 */
private const val CLASS_NAME = "CreateConversationViewModel"

class CreateConversationViewModel : BaseMessagingViewModel() {

    /**
     * Null means no list has been set yet, which is what initContactList checks. An empty set is a
     * list that was set and then emptied.
     */
    private val _contact = MutableStateFlow<Set<STWContact>?>(null)
    val mContact: StateFlow<Set<STWContact>?> = _contact.asStateFlow()

    /**
     * Forwarded content the screen sets before starting. The completion callback reads these
     * fields only when creation succeeds, so values changed while the request runs are the ones
     * forwarded.
     */
    var mAttachmentForwardedUri: Uri? = null
    var mAttachmentForwardedId: Int? = null
    var mMessageForwarded: String? = null
    var mMimeType: String? = null
    var mMessageIdsForwarded: List<Int>? = null

    fun startConversation(activity : Activity, conversationTitle: String?, conversationType: Int, isOnlyAvailableRecipient : Boolean) {

        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "startConversation"),
                "MESSAGE",
                "conversationTitle = $conversationTitle - conversationType = $conversationType")

        // A null set or an emptied set (for example after removeContact) stops the request.
        if (mContact.value.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "startConversation"), "MESSAGE", "cannot send message - list of recipients is empty")
            return
        }
        viewModelScope.launch {
            // The participant string is built from the set as it stands when the coroutine runs,
            // not when startConversation was called.
            STWMessagesApi.createConversation(activity, conversationTitle, conversationType,
                    MessageUtil.prepareParticipantArrayString(mContact.value?.toList()),
                    isOnlyAvailableRecipient,
                    object : CreationConversationCallback {
                        override fun completion(conversationId: Int?) {
                            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "startConversation"),
                                    "MESSAGE",
                                    "conversation created -> start activity message -- mMessageForwarded = " + mMessageForwarded + " -- mAttachmentForwardedId = " + mAttachmentForwardedId +
                                            " ---- mAttachmentForwardedUri = " + mAttachmentForwardedUri + " -- mMessageIdsForwarded = $mMessageIdsForwarded")
                            ConversationUseCase.openConversation(activity,
                                    conversationId,
                                    forwardedMessage = mMessageForwarded,
                                    forwardedAttachmentId = mAttachmentForwardedId,
                                    forwardedAttachmentUri = mAttachmentForwardedUri,
                                    mimeType = mMimeType,
                                    forwardedMessageIds = mMessageIdsForwarded)
                            // The creating activity is closed only on success. On error it stays
                            // open and the failure shows up only in the log.
                            activity.finish()
                        }

                        override fun error(error: MessagingError) {
                            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "startConversation"),
                                    "MESSAGE",
                                    "an error occurs when creating a conversation -> " + error.message)
                        }
                    })
        }
    }

    fun createConversation(activity: Activity, conversationTitle: String?, conversationType: Int, isOnlyAvailableRecipient : Boolean,
                           sendMessageAndStartConversation : (conversationID: Int?) -> Unit,
                           showDialogWithAskAgain : (conversationID: Int?) -> Unit) {

        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "sendMessageAndStartConversation"),
                "MESSAGE",
                "conversationTitle = $conversationTitle - conversationType = $conversationType")

        if (mContact.value?.isNullOrEmpty() == true) {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "sendMessageAndStartConversation"), "MESSAGE", "cannot send message - list of recipients is empty")
            return
        }
        viewModelScope.launch {
            // Same creation request as startConversation, but on success nothing is opened or
            // finished here; the outcome goes to one of the two caller lambdas.
            STWMessagesApi.createConversation(activity, conversationTitle, conversationType,
                    MessageUtil.prepareParticipantArrayString(mContact.value?.toList()),
                    isOnlyAvailableRecipient,
                    object : CreationConversationCallback {
                        // The busy-state helper gets the current recipient list and a callback
                        // that opens the ask-again dialog for this id. When it returns true, that
                        // handling owns the flow and nothing is sent here. When it returns false,
                        // the caller sends at once.
                        override fun completion(conversationId: Int?) {
                            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "startConversation"),
                                    "MESSAGE",
                                    "conversation created -> start activity message -- mMessageForwarded = " + mMessageForwarded + " -- mAttachmentForwardedId = " + mAttachmentForwardedId +
                                            " ---- mAttachmentForwardedUri = " + mAttachmentForwardedUri)
                            // Send right away unless the busy-state handling of the recipients takes over
                            if (handleOnlyAvailableRecipientsOptionWithStateBusy(activity, isOnlyAvailableRecipient,
                                            mContact.value?.toList()) {
                                        showDialogWithAskAgain(conversationId)
                                    }.not())
                                sendMessageAndStartConversation(conversationId)
                        }

                        override fun error(error: MessagingError) {
                            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "startConversation"),
                                    "MESSAGE",
                                    "an error occurs when creating a conversation -> " + error.message)
                        }
                    })
        }

    }

    /**
     * A null conversationId sends nothing and never calls completionCallback. The id is passed as
     * text, so 42 becomes "42". The trailing block configures the request builder through
     * configureMessageRequest.
     */
    fun sendMessage(context : Context, conversationId : Int?, textToSend : String?, attachmentToSend : Attachment?,
                    withAck : Boolean, completionCallback: CompletionCallback) {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "sendMessage"), "MESSAGE", "Sending message started...")
        conversationId?.let {
            STWMessagesApi.sendMessage(context, textToSend, attachmentToSend, it.toString()) {
                configureMessageRequest(withAck, completionCallback, this)
            }
        }
    }

    /**
     * Merges the picked contacts with those already held: new ones first, then the current set,
     * with duplicates dropped by the set's equality. A null list keeps the current set, but if
     * nothing was set yet the state becomes an empty set.
     */
    fun retrieveSelectedContacts(contacts : ArrayList<STWContact>?) {
        viewModelScope.launch {
            val mNewContacts = mutableSetOf<STWContact>()
            contacts?.let { mNewContacts.addAll(it) }
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "retrieveSelectedContacts"),
                    "MESSAGE",
                    "contact size =  " + mNewContacts.size)
            mContact.value?.let { mNewContacts += it }

            _contact.value = mNewContacts
        }
    }
    /**
     * Seeds the set only when nothing has been set yet. Once any list is stored, even an empty
     * one, later calls change nothing. A null list with no prior state stores an empty set.
     */
    fun initContactList(contactList: List<STWContact>?) {
        viewModelScope.launch {
            val mNewContacts = mutableSetOf<STWContact>()
            contactList?.let { mNewContacts.addAll(it) }
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "initContactList"),
                    "MESSAGE",
                    "contact size =  " + mNewContacts.size)
            if (mContact.value == null) _contact.value = mNewContacts
        }
    }

    /**
     * Removes by contactId, so every entry with that id goes, not just the instance passed. A null
     * contact changes nothing and a null set stays null. Removing the last contact leaves an empty
     * set, which startConversation refuses.
     */
    fun removeContact(contact: STWContact?) {
        val mNewContacts = mContact.value
        contact?.let { mc ->
            _contact.value = mNewContacts
                    ?.filter { participant ->
                        mc.contactId != participant.contactId
                    }?.toMutableSet()
        }
    }

    companion object {
        /**
         * The message request of [sendMessage]: acknowledgement as asked, the completion callback,
         * and the cached attachment file deleted once sending completes.
         */
        @JvmStatic
        fun configureMessageRequest(withAck: Boolean, completionCallback: CompletionCallback, builder: MessageRequest.Builder): MessageRequest.Builder {
            builder.isRequireAcknowledgement(withAck)
            builder.callback(completionCallback)
            builder.canDeleteCashedFileAfterCompletion(true)
            // Returns the same builder it was given, so the call can serve as the result of
            // sendMessage's configuration block.
            return builder
        }
    }
}
