package app.contact.ui

import com.dormeren.smartms.contact.activity.VoipSearchActivityKt

/**
 * Collects contact search results and updates UI.
 */
class VoipSearchResultsCollector(
    private val activity: VoipSearchActivityKt
) {
    fun collect(contacts: List<Any>) {
        // An empty result list is ignored, so previously shown contacts stay on screen.
        if (contacts.isNotEmpty()) {
            activity.contactList = contacts
            activity.contactData?.let { data ->
                data.allContacts.addAll(contacts)
                data.onCountChanged?.invoke(data.allContacts.size)
                data.loadedContacts = contacts
            }
            // All three adapters share the same contactData and each is fully refreshed.
            activity.contactAdapter.contactData = activity.contactData
            activity.contactAdapter.notifyDataSetChanged()
            activity.searchContactAdapter.contactData = activity.contactData
            activity.searchContactAdapter.notifyDataSetChanged()
            activity.mContactDirectoryAdapter.contactData = activity.contactData
            activity.mContactDirectoryAdapter.notifyDataSetChanged()
        }
    }
}
