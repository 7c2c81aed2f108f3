/*
 * Resolves contact ids through STWContactApi and reports all the results in one call to the given
 * callback.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class ContactsFromIdsLoader(
    private val onContactLoaded: (List<STWContact?>) -> Unit,
    private val contactIds: IntArray?,
    private val context: Context
) {

    suspend fun load() {
        // Null ids still fire the callback, with an empty list; otherwise lookups run one by one
        // and the results keep the ids' order.
        contactIds?.let {contactIds->
            onContactLoaded( contactIds.map {
                        STWContactApi.getContactById(context, it)
                    }
            )
        } ?: onContactLoaded(emptyList())
    }


}
