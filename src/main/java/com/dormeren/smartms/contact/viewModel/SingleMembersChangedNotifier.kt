/*
 * Binds one list of single contacts, which may be null, to a callback, and each invoke passes that
 * same list, null included, to the callback.
 */
package com.dormeren.smartms.contact.viewModel

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

internal class SingleMembersChangedNotifier(
    private val listOfSingleContactsChangedCallback: (List<STWSingleContact>?) -> Unit,
    private val listOfSingleContacts: List<STWSingleContact>?
) {
    suspend operator fun invoke() {
        listOfSingleContactsChangedCallback(listOfSingleContacts)
    }
}
