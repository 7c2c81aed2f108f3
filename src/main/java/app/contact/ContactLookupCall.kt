/*
 * Finds the contact that owns one international number. It queries phone rows matching the
 * recipients and builds a first name, last name, display name and photo URI for each row. It then
 * loads that contact's phones on the IO dispatcher and keeps an entry only for the phone whose
 * international number equals the one asked for. The name order follows the
 * "reverse_contact_name_display" preference, and the result is null when the query yields no
 * cursor or no phone matches.
 */
package app.contact

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import kotlinx.coroutines.CoroutineScope
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import config.AppResources
import core.SdkEnvironment
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine suspend block that looks up the contact matching a given international number
 */
internal class ContactLookupCall(
    private val recipients: List<String?>,
    private val appContext: Context,
    private val internationalNumber: String
) {
    /**
     * Returns the entry built from the last matching phone, because each later match across rows
     * and phones replaces the earlier one.
     */
    suspend operator fun invoke(): STWContactDirectory? {
        // build query for retrieval of contact ids
        val projection = FavoriteContactDirectory.CONTACT_PROJECTION
        // The recipients both build the selection and, in the same order, fill its arguments.
        val selection =
            FavoriteContactDirectory.buildSelection(recipients)
        val cursor = appContext.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            projection, selection, recipients.toTypedArray(), null
        )

        // return null if cursor is null
        if (cursor == null) {
            return null
        }

        // Stays null unless some phone of some row matches.
        var contactDirectory: STWContactDirectory? = null

        // obtain the contact id
        cursor.use {
            while (cursor.moveToNext()) {

                val phoneLookupUriIndex = cursor.getColumnIndex(projection[0])
                // Column 0 of the projection holds the contact id, which both the photo URI and
                // the phone lookup use.
                val contactId = cursor.getLong(phoneLookupUriIndex)

                val firstNameColumnIndex = cursor.getColumnIndex(projection[1])
                var firstName = cursor.getString(firstNameColumnIndex) ?: ""
                var lastName = ""

                val contactNameColumnIndex = cursor.getColumnIndex(projection[2])
                val contactName = cursor.getString(contactNameColumnIndex)

                // A comma-separated name overrides the first name read from column 1. For example,
                // "Doe, John" gives first "John" and last "Doe", while a single part such as
                // "John" becomes the first name and leaves the last name empty. Parts after the
                // second are ignored, and trimming drops spaces and control characters.
                if (contactName != null && contactName.isNotEmpty()) {
                    val names = contactName.split(",".toRegex()).toTypedArray()
                    val variableSize = 1
                    when (names.size) {
                        variableSize -> {
                            firstName = names[0].trim { it <= ' ' }
                        }
                        else -> {
                            firstName = names[1].trim { it <= ' ' }
                            lastName = names[0].trim { it <= ' ' }
                        }
                    }
                }

                // Set displayed contact name based on settings
                val prefs = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                // Both names are always joined by one space, so an empty last name leaves a
                // trailing space, as in "John ".
                val displayedContactName =
                    if (prefs.getBoolean(
                            "reverse_contact_name_display",
                            AppResources.defaultReverseContactNameDisplay
                        )
                    ) {
                        "$lastName $firstName"
                    } else {
                        "$firstName $lastName"
                    }

                // Obtain the photo URI
                val photoThumbURI = cursor.getString(cursor.getColumnIndex(projection[3]))

                var photoUri: Uri? = null

                // The photo column is only checked for null; the URI built here points at the
                // photo directory under this contact's id in the contacts table.
                if (photoThumbURI != null) {
                    val contactUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        contactId
                    )
                    photoUri = Uri.withAppendedPath(
                        contactUri,
                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
                    )
                }

                // Narrows the phone lookup to this row's contact id alone.
                val filteredRecipients = listOf(contactId.toString())

                // Phone numbers are looked up separately for every cursor row, on the IO
                // dispatcher.
                // PhoneLookupTask (mode 0) is the Java suspend block of the phone lookup.
                @Suppress("UNCHECKED_CAST")
                val phoneNumbers: List<STWPhone> =
                    withContext(
                        Dispatchers.IO,
                        PhoneLookupTask(filteredRecipients, appContext, null)
                            as suspend CoroutineScope.() -> List<STWPhone>
                    )

                phoneNumbers.forEach {
                    // Compares the strings exactly, so the same number written in another format
                    // does not match.
                    if(it.internationalNumber == internationalNumber) {
                        contactDirectory = STWContactDirectory(
                            it.id,
                            it.systemContactID,
                            displayedContactName,
                            firstName,
                            lastName,
                            photoUri,
                            true,
                            mutableListOf(it)
                        )
                    }
                }
            }
        }
        cursor.close()
        return contactDirectory
    }
}
