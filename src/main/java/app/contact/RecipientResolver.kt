/*
 * Turns recipient descriptions into groups and phones that exist in the local store.
 * splitGroupAndRecipients parses a comma-joined list into group ids and numbers, looks up each
 * number in the phone table and each group id in the contact provider, and leaves out the user's
 * own phone. resolveRecipients walks typed STWRecipient values and runs ContactLookupTask or
 * RemoteContactFetchTask on the IO dispatcher for each one. It then folds the accepted recipients
 * into sorted, deduplicated strings. Both methods give up with null on the first unusable entry,
 * and resolveRecipients reports that entry through onError first.
 */
package app.contact

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import utils.CollectionUtils
import app.util.RecipientUtil
import core.SdkEnvironment
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.TreeSet

object RecipientResolver {
    // Returns null as soon as one recipient number has no stored phone.
    @JvmStatic
    fun splitGroupAndRecipients(list: ArrayList<String>): Pair<List<STWGroup>, List<STWPhone>>? {
        // The list is joined with commas and parsed again. The first part of the resulting pair
        // holds group ids and the second the recipients to extract numbers from; either may be
        // null.
        val groupIdsAndRecipients = RecipientUtil.parseGroupIdAndRecipient(list.joinToString(","))

        val context = SdkEnvironment.sdkState.context
        val numbers = RecipientUtil.retrievePhoneNumbers(groupIdsAndRecipients?.second)
        val ownPhone = CollectionUtils.getMyPhone(context)?.let { PhoneMapper.toSTWPhone(it) }
        val contacts = ArrayList<STWPhone>()
        if (!numbers.isNullOrEmpty()) {
            for (number in numbers) {
                // A null or empty number also ends the whole call with null, as a number with no
                // stored phone does.
                val phone = number?.takeIf { it.isNotEmpty() }
                    ?.let { DatabaseProvider.getDatabase(context).phoneDao().getPhoneByNumber(it) }
                    ?.let { PhoneMapper.toSTWPhone(it) }
                    ?: return null
                // The user's own phone, compared with equals on the mapped STWPhone, is left out
                // of the result.
                if (phone.equals(ownPhone)) {
                    continue
                }
                contacts.add(phone)
            }
        }
        val groups = ArrayList<STWGroup>()
        groupIdsAndRecipients?.first?.let {
            for (id in it) {
                // Group ids with no stored group are skipped silently, unlike numbers.
                ContactDataProviderKt.getGroupById(context, id)?.let { groups.add(it) }
            }
        }
        return Pair.create(groups, contacts)
    }

    // -> Pair<phoneRecipients, groupRecipients> or null if a problem occurs
    suspend fun resolveRecipients(
        context: Context,
        recipientList: List<STWRecipient>,
        onError: suspend (String) -> Unit
    ): Pair<String?, String?>? {
        // TreeSet keeps entries sorted and unique. Both sets stay null until a recipient of their
        // kind is accepted, so an empty recipientList gives Pair(null, null).
        var phoneRecipients: TreeSet<String>? = null
        var groupRecipients: TreeSet<String>? = null

        for (recipient in recipientList) {
            // Type 2 is handled as a single phone recipient and type 1 as a group. Any other type
            // stops with onError.
            when (recipient.type) {
                2 -> {
                    (recipient as STWRecipientSingle).let { single ->
                        val phoneNumber = single.internationalNumber
                        val serviceId = single.fqdn

                        if (phoneNumber.isEmpty()) {
                            // Returning here does not undo tasks already run for earlier
                            // recipients. onError gets one message per call.
                            onError("Invalid single recipient format for $recipient")
                            return null
                        }
                        // The task object is cast to a suspend lambda and run on Dispatchers.IO.
                        // Only a null result counts as failure; the value itself is not kept.
                        val createPhone = withContext(Dispatchers.IO,
                            ContactLookupTask(context, phoneNumber, serviceId, null) as suspend CoroutineScope.() -> Any?)
                        if (createPhone == null) {
                            onError("Error on phone creation for $recipient")
                            return null
                        } else {
                            if (phoneRecipients == null) {
                                phoneRecipients = TreeSet()
                            }
                            // A repeated number is stored once.
                            phoneRecipients!!.add(phoneNumber)
                        }
                    }
                }
                1 -> {
                    (recipient as STWRecipientGroup).let { group ->
                        val groupName = group.groupName
                        val groupId = group.groupId
                        if (groupName.isNullOrEmpty()) {
                            onError("Invalid group recipient format for $recipient")
                            return null
                        }
                        // The IO result is cast to Boolean, so false fails this recipient and any
                        // non-Boolean value throws.
                        val createContactGroupInDB = withContext(Dispatchers.IO,
                            RemoteContactFetchTask(context, groupId, groupName, null) as suspend CoroutineScope.() -> Any?) as Boolean
                        if (!createContactGroupInDB) {
                            onError("Error on group contact creation for $recipient")
                            return null
                        } else {
                            if (groupRecipients == null) {
                                groupRecipients = TreeSet()
                            }
                            // Group ids are stored as strings, so they sort as text: ids 9 and 10
                            // give "10,9".
                            groupRecipients!!.add(groupId.toString())
                        }
                    }
                }
                else -> {
                    onError("Invalid recipient format for $recipient")
                    return null
                }
            }
        }
        // Groups are joined with commas and phones with spaces. An absent or empty set gives null.
        val stringGroupRecipients =
            groupRecipients?.takeIf { it.isNotEmpty() }?.asIterable()?.joinToString(",")
        val stringPhoneRecipients =
            phoneRecipients?.takeIf { it.isNotEmpty() }?.asIterable()?.joinToString(" ")

        return Pair.create(stringPhoneRecipients, stringGroupRecipients)
    }
}
