/*
 * Builds the contact list for a prearranged call and stores it in viewModel.contactList. When
 * async is false it starts from the contacts for phoneNumbers. When true it resolves the call by
 * callId, takes the other participants of a PTT or conference call, and publishes the phoneNumbers
 * contacts to prearrangedContacts instead. Both modes then append conversation groups and the
 * groups found for groupIds.
 */
package app.contacts5

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.network.voip.STWConferenceCall
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

suspend fun loadContactsInPrearrangedGroups(
    async: Boolean,
    viewModel: ContactSelectViewModel,
    context: Context,
    phoneNumbers: ArrayList<String>?,
    callId: String?,
    groupIds: ArrayList<String>?
) {
    val contacts = mutableListOf<STWContact>()

    if (!async) {
        contacts.addAll(viewModel.getContactsByPhoneNumbers(context, phoneNumbers))
    } else {
        val addToPhoneList = mutableListOf<STWContact>()

        var activePhones = listOf<STWContact>()
        var phoneList = listOf<STWContact>()

        val contactKick = arrayListOf<String>()

        // With a null callId the call path adds nothing and prearrangedContacts is left unchanged.
        if (callId != null) {
            val call: STWVCall? =
                STWCallApi.getCallWithId(callId)

            if (call != null) {
                val userPhoneNumber = STWAccountManagerKt.getAccountPhoneNumber(context)

                if (call is STWPTTCall || call is STWConferenceCall) {
                    // Remove the entry corresponding to the user phone number, then collect the other participants
                    call.wtPrioritiesMap?.filterKeys { key -> key != userPhoneNumber }?.mapKeys { entry ->
                        STWLoggerHelper.LOGGER.d(Pair.create("ContactViewModel", "getContactsInPrearrangedGroups"), "CONTACT", "phoneNumbers of participant in PTT ${entry.key}")
                        // mapKeys serves only to visit each remaining key; the map it returns is
                        // discarded.
                        contactKick.add(entry.key)
                    }
                }
                activePhones = viewModel.getContactsByPhoneNumbers(context, phoneNumbers)
                phoneList =
                    viewModel.getContactsByPhoneNumbers(context, contactKick)
            }

            // Set whenever callId is non-null; if no call has that id, both lists stay empty and
            // prearrangedContacts becomes an empty list.
            viewModel.prearrangedContacts.value = activePhones
            addToPhoneList.addAll(phoneList)
        }
        contacts.addAll(addToPhoneList.toList())
    }


    // Only elements that are STWContact are kept from the conversation groups.
    contacts.addAll(
        viewModel.getConversationGroups(
            context,
            groupIds, callId, async
        ).filterIsInstance<STWContact>()
    )


    val groups = mutableListOf<STWGroup>()
    groupIds?.forEach {
        // Each id must be a numeric string because of toLong; ids with no matching group are
        // skipped.
        STWContactApi.getContactByGroupId(context, it.toLong())?.let { group ->
            groups.add(group)
        }
    }
    contacts.addAll(groups.toList())
    viewModel.contactList.value = contacts
}
