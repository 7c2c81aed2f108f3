package app.call4

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * Callbacks for contact search. searchContacts and loadContactPage suspend until the user chooses.
 */
interface ContactSearchCallback {
    suspend fun searchContacts(phoneNumber: String?): CallAction

    fun cancelSearch()

    fun onContactsLoaded(permissionsList: List<String>)

    fun clearResults()

    fun onContactFound(contact: STWSingleContact?)

    suspend fun loadContactPage(pageSize: Int): DutyCheckResult

    fun onComplete()
}
