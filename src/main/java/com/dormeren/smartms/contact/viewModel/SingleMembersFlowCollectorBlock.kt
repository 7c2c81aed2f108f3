package com.dormeren.smartms.contact.viewModel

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
        (STWMessagesApi.getSingleContactsOfConversationAsFlow(
            context,
            id
        ).collect(
            SingleMembersCollector(
                listOfSingleContactsChangedCallback
            )
        ))
    }
}
