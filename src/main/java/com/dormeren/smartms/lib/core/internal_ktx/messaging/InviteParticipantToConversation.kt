/*
 * Runs, as a callback that takes a result string, the local bookkeeping after participants are
 * invited to a conversation. It first stores one service message for each phone and group that is
 * not yet in the thread. It then rebuilds the thread's space-separated recipient numbers and
 * comma-separated group ids, with the invited entries placed before the existing ones. It clears
 * the notify and history flags when the thread held exactly one group and no other user, and saves
 * the thread. Finally it may request guest contact synchronization, registers addedUsers with the
 * uuid generator, dispatches a recipient-updated event and returns success.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRadioChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationRecipientUpdated
import com.dormeren.smartms.lib.core.data.db.room.provider.messaging.ConversationDataProviderKt
import app.contact.InternalContactApi
import com.dormeren.smartms.lib.logger.Logger
import database.AddressBookDatabase
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import lookup.PhoneLookup
import session.ConnectivityChecker
import app.util.StringUtils
import threads.ThreadRepositoryProvider
import uuid.MessageUuidGenerator

/**
 * Phones and groups are the invited entries, and conversation is the thread entity that is changed
 * in place and saved; conversationId and myPhoneNumber are used only in the dispatched event.
 */
private class InviteParticipantToConversation(
    private val context: Context,
    private val phones: List<STWPhone>?,
    private val groups: List<STWContact>?,
    private val conversation: ThreadEntity,
    private val addedUsers: String?,
    private val conversationId: Int,
    private val myPhoneNumber: String?
) : (String) -> ApiResult<Boolean> {
    override fun invoke(result: String): ApiResult<Boolean> {
        // add a service message for each user and group that is new to the conversation
        val addContactTime = System.currentTimeMillis().toString()
        // Service messages are written only when the thread has an id; the recipient rebuild below
        // runs either way.
        conversation.conversationId?.let { threadId ->
            val existingUsers = ConversationDataProviderKt.phonesOf(context, threadId)
            val exiestingGroups = ConversationDataProviderKt.groupsOf(context, threadId)
            // Holds the invited phones minus those already linked to the thread, matched by
            // STWPhone equality; for example, invited [A, B] with existing [B] leaves [A].
            val newContact = ArrayList<STWPhone>()
            if (phones != null && phones.isNotEmpty()) {
                newContact.addAll(phones)
                existingUsers?.let {
                    newContact.removeAll(it)
                }
            }
            // Holds the invited groups minus the groups already linked to the thread, worked out
            // the same way as for phones.
            val newGroups = ArrayList<STWContact>()
            if (groups != null && groups.isNotEmpty()) {
                newGroups.addAll(groups)
                exiestingGroups?.let { newGroups.removeAll(it) }
            }

            // Uuids count down from one below the shared timestamp: with a time of 1000 the first
            // message gets 999, and each insert that returns a positive row id lowers the next
            // uuid to 998, 997, and so on.
            var messageUuidTime: Long? = addContactTime.toLong()
            messageUuidTime = messageUuidTime?.minus(1)
            if (newContact.isEmpty() && newGroups.isEmpty())
                Logger.d(
                    Pair.create("ServiceMessageExtraHelper", "addServiceMessageAddedUsers"),
                    "MESSAGE", "no new contact added to conversation : no service message to create!"
                )
            else {
                // The session id is read once and shared by every service message written in this
                // call.
                val sessionId = ConnectivityChecker.SessionHolder.sessionId(context)
                for (phone in newContact) {
                    // The invited phone is matched to an address-book contact through its system
                    // contact id; a missing id or no match gives null.
                    val contactGuest =
                        phone.systemContactID?.toLong()?.let {
                            AddressBookDatabase.instance(context).contactDao().findContactBySystemId(
                                it
                            )
                        }
                    // A matched contact with non-zero serviceFlags gets type 31; an unmatched
                    // contact, or one whose flags are zero, gets 32.
                    val serviceMessageType =
                        if (contactGuest != null && contactGuest.serviceFlags != 0L) 31L else 32L

                    val contactGuestMessage = MessageEntity(
                        threadId = threadId,
                        body = "",
                        messageType = 4L,
                        messageUuid = messageUuidTime.toString(),
                        time = addContactTime,
                        messageDate = null,
                        serviceMessageType = serviceMessageType,
                        direction = 1L,
                        messageStatus = 0L,
                        sessionId = sessionId,
                        senderPhone = phone.internationalNumber
                    )
                    // save the new contact in Message table
                    if (AddressBookDatabase.instance(context).messageDao().insert(contactGuestMessage) > 0)
                        messageUuidTime = messageUuidTime?.minus(1)
                }
                // Each new group gets a type 3 service message that carries its group id; the cast
                // requires every invited group to be an STWGroup.
                for (contact in newGroups) {
                    val contactGroupMessage = MessageEntity(
                        threadId = threadId,
                        body = "",
                        messageType = 4L,
                        messageUuid = messageUuidTime.toString(),
                        time = addContactTime,
                        messageDate = null,
                        serviceMessageType = 3L,
                        direction = 1L,
                        messageStatus = 0L,
                        sessionId = sessionId,
                        groupId = (contact as STWGroup).groupId
                    )
                    // save the new group in Message table
                    if (AddressBookDatabase.instance(context).messageDao().insert(contactGroupMessage) > 0)
                        messageUuidTime = messageUuidTime?.minus(1)
                }
            }
        }

        // rebuild the recipient numbers of the conversation
        val recipientNumbers = StringUtils.split(conversation.recipientNames, " ")
        // Mutable copy of the invited phones, so the existing phones can be appended to it; when
        // phones is null this stays null and recipientNames is left unchanged.
        val orderedPhones = phones?.toMutableList()
        val existingPhones =
            // get the existing users from recipient list
            recipientNumbers?.let { users ->
                val contactList = ArrayList<STWPhone>()
                // Each number from the current recipientNames is resolved to an STWPhone; numbers
                // that PhoneLookup cannot resolve are dropped.
                for (user in users) {
                    PhoneLookup.findPhone(context, user, null, true, true)?.let {
                        contactList.add(
                            it
                        )
                    }
                }
                contactList
            }
        // add the existing users after the newly added ones
        if (orderedPhones != null && existingPhones != null) {
            orderedPhones.addAll(existingPhones)
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessagingManagerKt", "inviteParticipants"),
            "MESSAGE",
            "existingUsers = $existingPhones"
        )

        // rebuild the recipient group ids of the conversation
        val orderedGroups = groups?.toMutableList()
        val recipientIds = StringUtils.split(conversation.recipientIds, ",")
        // Read before recipientIds is overwritten below, so this list holds the groups from before
        // the invitation; a row with a non-blank radioChannelId becomes an STWRadioChannel, and
        // any other row an STWGroup.
        val existingGroups =
            // get the existing groups from recipient list
            if (recipientIds.isNullOrEmpty()) null
            else AddressBookDatabase.instance(context).contactDao().findGroups(recipientIds)
                ?.map { group ->
                    val contact: STWContact =
                        if (!group.radioChannelId?.trim().isNullOrEmpty()) STWRadioChannel(group)
                        else STWGroup(group)
                    // Sort key, contact type and favorite flag are copied from the database row
                    // onto the wrapper.
                    contact.sortKey = group.sortKey
                    contact.contactType = group.contactType
                    contact.isFavorite = group.favorite
                    contact
                }
        // add the existing groups after the newly added ones
        if (orderedGroups != null && existingGroups != null) orderedGroups.addAll(existingGroups)
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessagingManagerKt", "inviteParticipants"),
            "MESSAGE",
            "existingGroups = $existingGroups"
        )
        // Invited numbers come first; for example, invited A and B with existing C gives "A B C".
        val newName = orderedPhones?.joinToString(" ") { stwPhone -> stwPhone.internationalNumber }
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessagingManagerKt", "inviteParticipants"),
            "MESSAGE",
            "orderedRecipientIds = $newName"
        )
        // Group ids are joined in the same order, so new 7 with existing 4 gives "7,4"; every
        // entry is cast to STWGroup.
        val newId = orderedGroups?.joinToString(",") { stwContact -> (stwContact as STWGroup).groupId.toString() }
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessagingManagerKt", "inviteParticipants"),
            "MESSAGE",
            "recipientContactIds = $newId"
        )
        // A null result leaves the stored field as it was.
        if (newName != null) conversation.recipientNames = newName
        if (newId != null) conversation.recipientIds = newId

        // my own phone number is not counted among the existing users
        val myPhone = PhoneLookup.currentPhone(context)
        // The own phone is dropped from the pre-invite list so that it is not counted among the
        // existing users.
        existingPhones?.remove(myPhone)
        // get the number of existing users and groups to see if this is a single contact
        val addedUsersSize = existingPhones?.size ?: 0
        val addedGroupsSize = existingGroups?.size ?: 0
        // True when, before this invitation, the thread had no other user and exactly one group.
        val isSingleContact = addedUsersSize == 0 && addedGroupsSize == 1
        isSingleContact.let {
            // In that case, notify and history flags that equal 1 are reset to 0; any other value
            // is kept.
            if (conversation.notifyFlag == 1L && isSingleContact)
                conversation.notifyFlag = 0L
            if (conversation.historyFlag == 1L && isSingleContact)
                conversation.historyFlag = 0L
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessagingManagerKt", "inviteParticipants"),
            "MESSAGE",
            "it ThreadEntity == $conversation"
        )
        // The thread repository is refreshed only when the update reports a changed row.
        if (AddressBookDatabase.instance(context).threadDao().update(conversation) != 0)
            ThreadRepositoryProvider.instance()
                .refreshThread(conversation.conversationId.toString())

        val threadId = conversation.conversationId
        if (threadId != null) {
            // Guest synchronization is requested with the whole recipient list, but only when one
            // of the recipients is an STWSingleContact flagged as a guest.
            val recipients = ConversationDataProviderKt.contactsOf(context, threadId)
            val guestList = recipients.filter { contact -> contact is STWSingleContact && contact.isGuest }
            // request GuestContactList only if there is already a guest contact as recipient
            if (guestList.isNotEmpty()) {
                Logger.i(
                    Pair.create("MessagingManagerKt", "inviteParticipants"),
                    "EXTERNAL_USER",
                    "Exist Guest In recipient list : need send GuestContactList request"
                )
                InternalContactApi.synchronizeGuestContactList(recipients)
            }
        }

        // A non-null addedUsers value is registered against the thread id.
        addedUsers?.let { uuid ->
            MessageUuidGenerator.instance().register(uuid, conversation.conversationId.toString())
        }
        // The event describes only the invited entries: group contact ids, with null ids turned
        // into 0, and phone international numbers, plus myPhoneNumber.
        dispatcher.dispatch(
            ConversationRecipientUpdated(
                conversationId = conversationId,
                groups?.map { contact -> contact.contactId?.toLong() ?: 0L },
                phones?.map { phoneContact -> phoneContact.internationalNumber },
                myPhoneNumber,
                "conversation.recipient.added"
            )
        )
        return ApiResult.Success(true)
    }
}
