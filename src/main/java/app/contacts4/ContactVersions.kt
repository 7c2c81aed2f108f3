/*
 * Reads each raw contact's version from the contacts provider and sums the versions per aggregated
 * contact id into a SparseIntArray. The constants and the projection describe the
 * aggregated-contacts table for queries made elsewhere.
 */
package app.contacts4

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.SparseIntArray

object ContactVersions {
    const val CONTACT_ALT_NAME = "display_name_alt"
    const val CONTACT_NAME = "display_name"
    @JvmField
    val contactProjection: Array<String> = arrayOf(
        "_id",
        CONTACT_NAME,
        "sort_key",
        "photo_id",
        "has_phone_number",
        CONTACT_ALT_NAME
    )
    @JvmField
    val contactsUri: Uri = ContactsContract.Contacts.CONTENT_URI

    @JvmStatic
    fun loadVersionCounts(context: Context): SparseIntArray? {
        val uri = ContactsContract.RawContacts.CONTENT_URI
        // Returns null when the provider gives no cursor. The selection already drops raw contacts
        // without a contact id, and the check below also skips empty ids.
        val query = context.contentResolver.query(
            uri,
            arrayOf("contact_id", "version"),
            "contact_id not null  ",
            null as Array<String?>?,
            null as String?
        ) ?: return null
        val sparseIntArray = SparseIntArray()
        while (query.moveToNext()) {
            val contactIdText = query.getString(0)
            if (contactIdText != null && !TextUtils.isEmpty(contactIdText)) {
                val contactId = Integer.parseInt(contactIdText)
                val version = Integer.parseInt(query.getString(1))
                // Several raw contacts can merge into one contact, so their versions add up: raw
                // versions 3 and 5 under contact 7 store 8.
                sparseIntArray.put(contactId, sparseIntArray.get(contactId, 0) + version)
            }
        }
        query.close()
        return sparseIntArray
    }
}
