package contact2

import androidx.sqlite.db.SimpleSQLiteQuery
import app.contacts.LocalContactDao
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import database.DatabaseProvider

/**
 * Whether the contact filter keeps this contact, as the contact lists apply it: their selection
 * (LocalContactDao.appendGroupFilter: organization, connectivity, duty and operational status)
 * tested on the contact's row. No filter keeps every contact.
 */
fun ContactRepository.isSingleContactFilterAccepted(contact: STWSingleContact, filterOption: STWContactFilterOption?): Boolean {
    val selection = LocalContactDao.appendGroupFilter(filterOption, StringBuffer()).toString()
    if (selection.isEmpty()) return true
    val query = SimpleSQLiteQuery("SELECT 1 FROM contacts WHERE " + selection + "system_contact_id = ?", arrayOf<Any?>(contact.systemContactID))
    return DatabaseProvider.getInstance(context).query(query).use { it.moveToFirst() }
}
