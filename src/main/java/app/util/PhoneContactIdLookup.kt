/*
 * Queries the contacts phone-lookup filter with a phone's international number and returns the
 * first matching row's id, or null when no row matches or no cursor comes back.
 */
package app.util

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone

/**
 *  @return contact id for given [phone]
 */
suspend fun phoneContactIdLookup(context: Context, phone: STWPhone): String? {
    val internationalNumber = phone.internationalNumber
    val lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(internationalNumber))
    val projection = arrayOf(
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.NUMBER
    )
    var contactId: String? = null
    val cursor = context.contentResolver.query(lookupUri, projection, null, null, null)
    if (cursor != null && cursor.moveToFirst()) {
        val columnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)
        // A negative index means the column is absent from the result, and contactId then stays
        // null.
        if (columnIndex >= 0) contactId = cursor.getString(columnIndex)
    }
    cursor?.close()
    return contactId
}
