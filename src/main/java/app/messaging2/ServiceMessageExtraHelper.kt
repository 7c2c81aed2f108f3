package app.messaging2

import account.AccountManager
import android.content.Context
import android.util.Pair
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider

/**
 * The hidden service messages of an accepted invitation: one per phone and per contact group newly
 * added to the conversation, so the thread shows who joined. This is the MessageEntity form of the
 * old-API MessageCreatorHelper.addServiceMessageAddedUsers (com.facebook.imagepipeline.nativecode
 * .b_2.handleAddServiceMessageAddedUsers, which InviteParticipantsTask runs before sending the invitation):
 * - members the thread already has (its recipient numbers and group contact ids) get none;
 * - a phone gets message type 31 when its contact is a guest, else 32, with its number as the
 *   impacted user; a contact group gets type 3 with its id as the impacted group;
 * - each is received (box type 1), read and hidden, sent by the user, with the invitation's date as
 *   server date and local dates just before it, one millisecond apart; the date moves on only after
 *   a stored row, so a failed insert leaves its value to the next message.
 */
object ServiceMessageExtraHelper {

    @JvmStatic
    fun addServiceMessageAddedUsers(context: Context, thread: ThreadEntity, users: List<STWPhone>?, groups: List<STWContact>?) {
        val threadId = thread.id ?: return
        // Hash-set semantics of the old helper: duplicates collapse, members already present drop out.
        val existingNumbers = thread.recipientIds?.split(" ")?.filter { it.isNotEmpty() }.orEmpty()
        val existingGroupIds = thread.groupContactIds?.split(",")?.filter { it.isNotEmpty() }.orEmpty()
        val newPhones = users.orEmpty().distinctBy { it.internationalNumber }
            .filter { it.internationalNumber !in existingNumbers }
        val newGroups = groups.orEmpty().filterIsInstance<STWGroup>().distinctBy { it.groupId }
            .filter { it.groupId != null && it.groupId.toString() !in existingGroupIds }

        if (newPhones.isEmpty() && newGroups.isEmpty()) {
            Logger.d(
                Pair.create("MessageCreatorHelper", "addServiceMessageAddedUsers"),
                "MESSAGE", "no new contact added to conversation : no service message to create!"
            )
            return
        }
        val serverDate = System.currentTimeMillis().toString()
        var localDate = serverDate.toLong() - 1
        val senderNumber = AccountManager.getUserName(context)
        val database = DatabaseProvider.DatabaseHolder.getInstance(context)

        for (phone in newPhones) {
            // Guests and regular contacts get different service message types.
            val contact = phone.systemContactID?.let { database.contactDao().findContactBySystemId(it) }
            val messageType = if (contact != null && contact.isGuest != 0L) 31L else 32L
            val message = MessageEntity(
                refThreadId = threadId, boxType = 1L, localDate = localDate.toString(), serverDate = serverDate,
                messageType = messageType, forward = 0L, hidden = 1L, senderNumber = senderNumber,
                impactedUserPhoneNumber = phone.internationalNumber
            )
            val id = database.messageDao().insertMessage(message, null)
            Logger.d(
                Pair.create("MessageCreatorHelper", "addServiceMessageAddedUsers"),
                "MESSAGE", " messageId = $id : LocalDate = $localDate - ServerDate = $serverDate"
            )
            if (id > 0) localDate -= 1
        }

        for (group in newGroups) {
            // Contact groups get type 3 and an impacted group id instead of an impacted number.
            val message = MessageEntity(
                refThreadId = threadId, boxType = 1L, localDate = localDate.toString(), serverDate = serverDate,
                messageType = 3L, forward = 0L, hidden = 1L, senderNumber = senderNumber,
                impactedGroupId = group.groupId
            )
            val id = database.messageDao().insertMessage(message, null)
            Logger.d(
                Pair.create("MessageCreatorHelper", "addServiceMessageAddedUsers"),
                "MESSAGE", " messageId = $id : LocalDate = $localDate - ServerDate = $serverDate"
            )
            if (id > 0) localDate -= 1
        }
    }
}
