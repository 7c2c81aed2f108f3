package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.MainApplication

/**
 * merging the subscribers matching the query with the directory contacts,
 * keeping one contact per first phone number.
 * @param queryString the search query
 * @param initialDeviceList the list the found contacts are added to
 * @param viewModel the view model receiving the merged list
 */
internal suspend fun contactMerge(queryString: String, initialDeviceList: ArrayList<STWSingleContact>, viewModel: DialerViewModel) {

        // Both sources are queried from offset 0 with at most 250 results each.
        val subscriberResults = STWContactApi.getAllContactsWithPhoneSearch(
                MainApplication.context,
                queryString,
                0,
                250
        )

        val subscribers = subscriberResults?.filterIsInstance<STWSubscriber>()

        val result = STWContactApi.getDirectoryContacts(queryString, 0, 250)

        // Subscribers are appended to the caller's list before directory contacts, so they win
        // duplicate checks; the caller's list is modified.
        val deviceContactList = subscribers as List<STWSingleContact>
        initialDeviceList.addAll(deviceContactList)

        when (result) {
            is ApiResult.Error -> {
                // mark ContactList value when error handling
                viewModel._searchResultList.value = deviceContactList.toList()
            }
            is ApiResult.Success -> {

                result.data?.let { initialDeviceList.addAll(it) }

                val phoneContacts = hashSetOf<String?>()
                // HashSet.add returns false for an already seen first number, so only the first
                // contact per number is kept. Contacts without phones share the null key, so only
                // one of them survives.
                val uniqueDeviceContacts = initialDeviceList.filter {
                    phoneContacts.add(DialerViewModel.getFirstPhone(it)?.internationalNumber)
                }

                // mark ContactList value
                viewModel._searchResultList.value = uniqueDeviceContacts.toList()
            }
            null -> Unit
        }

}
