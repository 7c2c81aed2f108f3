/*
 * Records a guest in two steps and then reads it back. First it looks up the phone number: a found
 * participant is marked with status 1 and saved, and a new participant is inserted only when the
 * lookup finds nothing. Then it reuses the linked contact's server id, or it inserts a new guest
 * contact. The contact fetched by that id is the result.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import app.data.entity.ContactEntity
import entity.ConversationParticipant
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.internal.environment.configuration.EnvironmentConfiguration
import com.dormeren.smartms.lib.logger.Logger
import app.di.PreferenceStore
import text.normalize
import database.DatabaseProvider
import cache.ConversationCache
import java.util.Locale

/**
 * Adds or updates a guest subscriber: the participant for [phoneNumber] is updated, or inserted
 * when there is none, and a contact is created when none is linked to it yet.
 * Returns null when the phone number or one of the names is empty.
 */
internal class GuestSubscriberUpdate constructor(
    private val phoneNumber: String,
    private val firstName: String,
    private val lastName: String,
    private val context: Context,
    private val email: String,
) {
    suspend operator fun invoke(): STWSingleContact? {
        if (phoneNumber.isEmpty() || firstName.isEmpty() || lastName.isEmpty()) {
            Logger.w(Pair.create("ContactDataProviderKt", "addInvisibleUsers"), "MY_BUSINESS", "addOrUpdateSubscriber : phoneNumber or SubscriberNames is empty")
            return null
        }
        // Both names are trimmed before joining, so " Ann" and "Lee " give "Ann Lee".
        val name = listOf(firstName.trim(), lastName.trim()).joinToString(" ")
        var participantId: Long? = null
        var contactEntity: ContactEntity? = null
        var upload: Int? = null
        // The block runs only when a contact matches the number; contactEntity can still be null
        // here, which leads to a new contact being created below.
        ContactDataProviderKt.getContactByInternationalNumber(context,phoneNumber)?.let {
            participantId = it.participant.id
            contactEntity = it.contact

            // A missing or zero id is replaced by a generated temporary id, and that id is written
            // back onto the participant before it is saved.
            if (participantId == null || participantId == 0L) {
                participantId = ContactDataProviderKt.generateTemporaryContactId(context)
                it.participant.id = participantId
            }
            it.participant.status = 1L
            upload = DatabaseProvider.getDatabase(context).contactDao().update(it.participant)
            // A positive row count means the participant changed, so its cached conversation,
            // keyed by the conversation id as a string, is removed.
            if(upload!! > 0)
                ConversationCache.getInstance().cache.remove(it.participant.conversationId.toString())
        }

        // upload stays null only when the lookup found nothing; an update that changes zero rows
        // still makes it non-null, so no second participant is inserted.
        if (upload == null){
            participantId = ContactDataProviderKt.generateTemporaryContactId(context)
            val currentFqdn: String? = PreferenceStore.getPreferences(context).getString(
                "current_fqdn",
                EnvironmentConfiguration.getInstance().getDefaultFqdn(context)
            )
            val conversationParticipant = ConversationParticipant(
                participantId,
                1L,
                participantNbr = phoneNumber,
                conversationType = 1,
                conherFQDN=currentFqdn,
                deleted = 0L,
                status = 1L
            )
            DatabaseProvider.getDatabase(context).contactDao().insert(conversationParticipant)
        }
        // When no contact is linked, the new entity takes participantId as its _id. The row id
        // that insert returns, converted to Int, becomes contactId.
        val contactId: Int = contactEntity?.serverContactId ?: run {
            val normalizedName = name.normalize() ?: ""
            // The header section is the first character of the upper-cased name, for example "A"
            // for "Ann Lee".
            val firstChar = name.uppercase(Locale.getDefault()).substring(0, 1)
            val newContact = ContactEntity(_id = participantId, contactName = name, normalizedContactDisplayName = normalizedName,
                headerSection = firstChar, jid = "",removed =1, blocked = 0, email = email, firstName = firstName, lastName = lastName,
                favorite = 0, visible = 1, guest = 1)
            DatabaseProvider.getDatabase(context).contactEntityDao().insert(newContact).toInt()
        }

        return ContactDataProviderKt.getContactById(context, contactId)
    }

}
