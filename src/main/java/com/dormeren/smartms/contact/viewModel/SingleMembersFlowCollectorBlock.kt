package com.dormeren.smartms.contact.viewModel

import kotlinx.coroutines.flow.map
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

/**
 * Collects the single contacts of the conversation with this id; null lists are forwarded as is.
 */
internal class SingleMembersFlowCollectorBlock(
    private val context: Context,
    private val id: Int,
    private val listOfSingleContactsChangedCallback: (List<STWSingleContact>?) -> Unit
) {
    suspend operator fun invoke() {
        // The provider's list may hold null entries (members it could not read); they are left out.
        (STWMessagesApi.getSingleContactsOfConversationAsFlow(
            context,
            id
        ).map { it.filterNotNull() }.collect(
            SingleMembersCollector(
                listOfSingleContactsChangedCallback
            )
        ))
    }
}
