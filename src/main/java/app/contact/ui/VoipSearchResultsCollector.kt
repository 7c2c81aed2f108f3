/*
 * Applies a non-empty contact search result to VoipSearchActivityKt. It stores the result as
 * selectedContacts2, appends it to the shared contactListHolder and marks it preselected. It then
 * gives that same holder to the three contact adapters and fully redraws each one. An empty list
 * changes nothing.
 */
package app.contact.ui

import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

/**
 * Collects contact search results and updates UI.
 */
class VoipSearchResultsCollector(
    private val activity: VoipSearchActivityKt
) {
    fun collect(contacts: List<Any>) {
        if (contacts.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            activity.selectedContacts2 = contacts as List<STWContact>
            activity.contactListHolder?.let { data ->
                data.items.addAll(contacts)
                // The count is read after addAll, so it includes the new results. When
                // onCountChanged is null, no count is reported.
                data.onCountChanged?.invoke(data.items.size)
                data.preselected = contacts
            }
            // All three adapters share the same selector and each is fully refreshed.
            activity.mCompanyContactAdapterKt.selector = activity.contactListHolder
            activity.mCompanyContactAdapterKt.notifyDataSetChanged()
            activity.mSmartMSContactAdapterKt.selector = activity.contactListHolder
            activity.mSmartMSContactAdapterKt.notifyDataSetChanged()
            activity.mContactDirectoryAdapter.selectionState = activity.contactListHolder
            activity.mContactDirectoryAdapter.notifyDataSetChanged()
        }
    }
}
