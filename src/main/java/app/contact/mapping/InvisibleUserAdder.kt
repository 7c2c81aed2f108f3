/*
 * Records a subscriber as hidden, working from a phone number and first and last names. A known
 * phone keeps its row: it gets a system contact id if it has none, is flagged hidden and updated,
 * and its cache entry is dropped. An unknown phone gets a new hidden phone row on the stored FQDN.
 * A contact row is inserted only when no existing contact id is found, and the id that results is
 * passed to ContactDataProviderKt.getResult.
 */
package app.contact.mapping

import android.content.Context
import android.util.Pair
import app.data.entity.ContactEntity
import app.data.entity.PhonesEntity
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.Logger
import app.async.tasks.SdkConfigurationManager
import database.DatabaseProvider
import app.di.PreferenceStore
import app.media.StringUtil
import java.util.Locale

/**
 * Adds or updates the phone and contact rows of an invisible subscriber and returns the result
 * built by [ContactDataProviderKt.getResult]. Logs a warning and returns null when the phone number
 * or one of the names is empty.
 */
internal class InvisibleUserAdder(
    private val phone: String,
    private val prenom: String,
    private val nom: String,
    private val ctx: Context,
    private val sms: String?
) {
    suspend fun add(): Any? {
        // The raw values are checked, so names made only of spaces pass. fullName then still holds
        // the joining space, so the later substring(0, 1) cannot fail.
        if (phone.isNotEmpty() && prenom.isNotEmpty() && nom.isNotEmpty()) {
            // For example, prenom " Ana " and nom "Diaz" give "Ana Diaz".
            val fullName = listOf(prenom.trim(), nom.trim()).joinToString(" ")
            val contactDomain =
                if (phone.isEmpty()) {
                    null
                } else {
                    DatabaseProvider.findContact(ctx, phone)
                }

            var existingContact: ContactEntity? = null
            val systemContactId: Long
            if (contactDomain != null) {
                // Known phone: make sure it has a system contact id, flag it and update the row.
                val existingPhone = contactDomain.phonesEntity
                var existingSystemId = existingPhone.systemContactId
                // A stored 0 counts as no id, the same as null. The generated id is set on the
                // entity before the update so that it gets saved.
                if (existingSystemId == null || existingSystemId == 0L) {
                    existingSystemId = ContactDataProviderKt.generateTemporaryContactId(ctx)
                    existingPhone.systemContactId = existingSystemId
                }
                // systemContactId is assigned exactly once on each branch, and the contact insert
                // below reuses it.
                systemContactId = existingSystemId
                existingPhone.hidden = 1L
                val phonesUpdated = DatabaseProvider
                    .getInstance(ctx)
                    .phoneDao()
                    .update(existingPhone)
                // A count of zero means no row was updated, so the cache is left as it is.
                if (phonesUpdated > 0) {
                    // Drop the cached key so the next lookup re-reads the updated row.
                    PhoneDataProvider.cache.remove(existingPhone.id.toString())
                }
                existingContact = contactDomain.contactEntity
            } else {
                // Unknown phone: insert a new phone row on the current FQDN.
                systemContactId = ContactDataProviderKt.generateTemporaryContactId(ctx)
                // When "current_fqdn" has not been saved, the default FQDN from
                // SdkConfigurationManager is used.
                val fqdn = PreferenceStore
                    .getPreferences(ctx)
                    .getString("current_fqdn", SdkConfigurationManager.getDefaultFqdn(ctx))
                DatabaseProvider
                    .getInstance(ctx)
                    .phoneDao()
                    .insert(
                        PhonesEntity(
                            systemContactId = systemContactId,
                            mgmType = 1L,
                            internationalNumber = phone,
                            isValid = 1L,
                            fqdn = fqdn,
                            hidden = 1L
                        )
                    )
            }

            // The code comes from an existing contact's system contact id when there is one. toInt
            // keeps only the low 32 bits of a larger Long.
            val existingId = existingContact?.systemContactId?.toInt()
            val returnedCode =
                if (existingId != null) {
                    existingId
                } else {
                    // When removeAccents returns null, the empty string is stored.
                    val normalizedName = StringUtil.removeAccents(fullName) ?: ""
                    // The sort key is the first character of the upper-cased name, so "ana diaz"
                    // gives "A".
                    val initial = fullName.uppercase(Locale.getDefault()).substring(0, 1)
                    // The new contact row shares the phone row's systemContactId. The insert's
                    // return value, as an Int, becomes the code.
                    DatabaseProvider
                        .getInstance(ctx)
                        .contactDao()
                        .insert(
                            ContactEntity(
                                systemContactId = systemContactId,
                                displayName = fullName,
                                normalizedName = normalizedName,
                                sortKey = initial,
                                version = "",
                                typeMgm = 1L,
                                email = sms,
                                firstName = prenom,
                                lastName = nom
                            )
                        ).toInt()
                }
            return ContactDataProviderKt.getResult(returnedCode, ctx)
        }
        // Reached only when the phone or one of the names is empty.
        Logger.w(
            Pair.create("ContactDataProviderKt", "addInvisibleUsers"),
            "MY_BUSINESS",
            "addOrUpdateSubscriber : phoneNumber or SubscriberNames is empty"
        )
        return null
    }
}
