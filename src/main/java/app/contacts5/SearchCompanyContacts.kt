/*
 * Collects the company-directory search flow for subscriptionId with the view model's current
 * filter option, and updates viewModel.companyContacts as each result arrives.
 */
package app.contacts5

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

suspend fun searchCompanyContacts(viewModel: ContactSelectViewModel, subscriptionId: String) {
    STWContactApi.searchCompanyContactsAsFlow(
        MainApplication.context,
        (viewModel.filterOption.value as STWContactFilterOption),
        subscriptionId
    ).collect {
        when (it) {
            is Success<*> -> {
                (it.data as List<STWContact>).let { data ->
                    if (data.isNotEmpty()) {
                        // A non-empty Success is merged into the current list through
                        // getListsMerge. An empty Success leaves the list unchanged, while
                        // EmptyList and Error clear it.
                        viewModel.companyContacts.value = viewModel.getListsMerge(viewModel.companyContacts.value, data)
                    }
                }
            }
            is EmptyList -> viewModel.companyContacts.value = listOf()
            is Error -> viewModel.companyContacts.value = listOf()
        }
    }
}
