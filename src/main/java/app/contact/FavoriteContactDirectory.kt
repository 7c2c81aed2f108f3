/*
 * Searches device contacts together with their phone numbers and manages favorite contacts, which
 * are kept both in memory and in a Room table. The favoriteContacts map links each international
 * number to its system contact id as a string. loadFavorites fills that map once from the table,
 * and the other functions read it to set isFavorite and to validate additions and removals. A
 * search first reads a contacts cursor into a map keyed by contact id. It then runs
 * PhoneLookupTask on the IO dispatcher for those ids and returns one entry per matching phone row.
 * addFavorite and removeFavorite check the map, confirm the contact still has phones on the
 * device, and then update the map and the table.
 */
package app.contact

import android.content.ContentUris
import android.content.Context
import com.dormeren.smartms.lib.core.data.db.room.dao.deleteContactTable
import com.dormeren.smartms.lib.core.data.db.room.dao.fetchAllFavorite
import com.dormeren.smartms.lib.core.data.db.room.dao.insertFavoriteContact
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import app.data.entity.SystemFavoriteContact
import app.di.PreferenceStore
import app.media.CommonUtil
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import config.AppResources
import core.SdkEnvironment
import database.DatabaseProvider
import app.messaging2.IndexedFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

object FavoriteContactDirectory {

    /**
     * readContacts reads projection[0] to projection[3] as contact id, display name, alternative
     * name and photo id, so any projection passed to searchContacts must keep this order.
     */
    val CONTACT_PROJECTION: Array<String> = arrayOf(
        ContactsContract.Data.CONTACT_ID, // 0
        ContactsContract.Data.DISPLAY_NAME, // 1
        ContactsContract.Data.DISPLAY_NAME_ALTERNATIVE, // 2
        ContactsContract.Contacts.PHOTO_ID // 3
    )

    @JvmField val PHONE_PROJECTION: Array<String> = arrayOf(
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID, // 0
        ContactsContract.CommonDataKinds.Phone._ID, // 1
        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, // 2
        ContactsContract.Data.DATA1 // 3
    )

    /**
     * Consumes the cursor from its current position to the end and returns a map in cursor order.
     * A repeated contact id replaces the earlier value but keeps its first position. Each entry
     * has an empty number list, systemContactID 0 and the id truncated to Int.
     */
    private fun readContacts(
            cursor: Cursor,
            isReverseFullNameDisplay: Boolean,
            projection: Array<String>
    ): LinkedHashMap<Long, STWContactDirectory> {
        val items: LinkedHashMap<Long, STWContactDirectory> = LinkedHashMap()
        // Read contacts.
        while (cursor.moveToNext()) {
            // getColumnIndex returns -1 for a column the cursor lacks, so every name in projection
            // must be among the queried columns.
            val contactId = cursor.getLong(cursor.getColumnIndex(projection[0]))
            // The display name is the first-name fallback; it is kept unchanged only when the
            // alternative name is null or empty, and then lastName is "".
            var firstName = cursor.getString(cursor.getColumnIndex(projection[1])) ?: ""
            val familyName = cursor.getString(cursor.getColumnIndex(projection[2]))
            val avatarUriStr = cursor.getString(cursor.getColumnIndex(projection[3]))
            val lastName =
                    if (familyName != null && familyName.isNotEmpty()) {
                        // Splits the alternative name on commas. "Doe, John" gives lastName "Doe"
                        // and firstName "John". "John Doe" has no comma, so firstName becomes
                        // "John Doe" and lastName "". Any parts after the second are ignored.
                        familyName.split(",".toRegex()).toTypedArray().let { parts ->
                            if (parts.size != 1) {
                                firstName = parts[1].trim { it <= ' ' }
                                parts[0].trim { it <= ' ' }
                            } else {
                                firstName = parts[0].trim { it <= ' ' }
                                ""
                            }
                        }
                    } else {
                        ""
                    }

            // Computed data's
            val displayName =
                    if (isReverseFullNameDisplay) "$lastName $firstName" else "$firstName $lastName"
            val avatarUri =
                    if (avatarUriStr != null) {
                        val contactUri =
                                ContentUris.withAppendedId(
                                        ContactsContract.Contacts.CONTENT_URI,
                                        contactId
                                )
                        Uri.withAppendedPath(
                                contactUri,
                                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
                        )
                    } else {
                        null
                    }
            // This is true when any stored favorite number belongs to this contact, and false
            // while favoriteContacts is null because loadFavorites has not run.
            val addedContacts = favoriteContacts?.containsValue(contactId.toString()) ?: false

            val stwContactDirectory =
                    STWContactDirectory(
                            contactID = contactId.toInt(),
                            systemContactID = 0L,
                            displayName = displayName,
                            firstName = firstName,
                            lastName = lastName,
                            photoUri = avatarUri,
                            isFavorite = addedContacts,
                            internationalNumbers = mutableListOf()
                    )
            // A later row with the same contact id overwrites this entry.
            items[contactId] = stwContactDirectory
        }

        return items
    }

    /**
     * Writes the values into the SQL text as given, without placeholders; for example ["12", "34"]
     * gives "contact_id IN (12, 34)". An empty list gives "contact_id IN ()".
     */
    fun buildContactIdSelection(collection: List<String>): String {
        val selection = StringBuilder()
        selection.append(ContactsContract.Data.CONTACT_ID)
        selection.append(" IN (")
        selection.append(collection.joinToString(prefix = "", postfix = "", separator = ", ", transform = { it }))
        selection.append(")")
        return selection.toString()
    }

    /**
     * The selection PhoneLookupTask passes with the ids as its arguments: one placeholder per id,
     * so [12, 34] gives "contact_id IN (?, ?)".
     */
    @JvmStatic
    fun buildSelection(ids: List<*>): String =
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " IN (" +
                    ids.joinToString(separator = ", ") { "?" } + ")"

    /**
     * Maps international number to system contact id string and stays null until loadFavorites
     * runs. Every reader treats null as "no favorites", so the limit, duplicate and removal checks
     * below depend on loadFavorites having run first.
     */
    var favoriteContacts: ConcurrentHashMap<String, String>? = null

    /**
     * Returns null both for a null cursor and when nothing matches, never an empty list. The
     * cursor is consumed and closed here. The name-order preference is read with the SDK context,
     * not the context argument, which is only passed to PhoneLookupTask.
     */
    suspend fun searchContacts(
            context: Context,
            cursor: Cursor?,
            matchQuery: String,
            projection: Array<String>
    ): ArrayList<STWContactDirectory>? {
        val phones: ArrayList<STWContactDirectory> = ArrayList()

        return if (cursor != null) {
            // use closes the cursor when the block ends, including when PhoneLookupTask throws.
            cursor.use {
                // When the preference is unset, the default comes from AppResources.seventhFlag;
                // true puts lastName before firstName.
                val isReverseFullNameDisplay =
                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                .getBoolean("reverse_contact_name_display", AppResources.seventhFlag)

                val contactsMap =
                        readContacts(cursor, isReverseFullNameDisplay, projection)

                // Extract contact id to search in the phone table.
                val contactsIds = contactsMap.keys
                // PhoneLookupTask takes the contact ids as strings, so the Long keys are
                // converted; the map keeps its Long keys for the lookup below.
                val collection = contactsIds.toList()
                val collectionTemp: List<String> = collection.map { it.toString() }

                // Using coroutines.
                val result: List<STWPhone> =
                        withContext(
                                Dispatchers.IO,
                                // PhoneLookupTask is the (Java) suspend block of this lookup.
                                @Suppress("UNCHECKED_CAST")
                                (PhoneLookupTask(
                                        collectionTemp,
                                        context,
                                        null
                                ) as suspend CoroutineScope.() -> List<STWPhone>)
                        )

                // Each phone row becomes its own result entry, so a contact with two matching
                // numbers appears twice. contactID holds the phone row id and systemContactID
                // holds the contact id. Rows whose contact is not in contactsMap are dropped.
                val iterator = result.iterator()
                while (iterator.hasNext()) {
                    val element = iterator.next()
                    // Select phone number into contacts extracts.
                    val currentContact = contactsMap[element.systemContactID]
                    // Construct each phone contact's.
                    if (currentContact != null) {

                        // A query made only of digits also filters by number: "612" keeps
                        // "+33612345678". A query such as "+336" has a non-digit character, so it
                        // keeps every phone of every read contact. isDigitsOnly("") is true and
                        // contains("") is always true, so an empty query keeps them all as well.
                        if (TextUtils.isDigitsOnly(matchQuery)) {
                            if (element.internationalNumber.contains(
                                            matchQuery,
                                            ignoreCase = false
                                    )) {
                                // Here isFavorite is per number (key lookup), whereas readContacts
                                // marks a contact favorite if any of its numbers is stored.
                                val isDirectoryContactFavorite =
                                        favoriteContacts?.containsKey(
                                                element.internationalNumber
                                        ) ?: false
                                val contactPhones = mutableListOf(element)
                                val contact =
                                        STWContactDirectory(
                                                contactID = element.id,
                                                systemContactID =
                                                        element.systemContactID,
                                                displayName = currentContact.displayName,
                                                firstName = currentContact.firstName,
                                                lastName = currentContact.lastName,
                                                photoUri = currentContact.photoUri,
                                                isFavorite = isDirectoryContactFavorite,
                                                internationalNumbers = contactPhones
                                        )
                                phones.add(contact)
                            }
                        } else {
                            // The same construction as the digit branch, without the substring
                            // test on the number.
                            val isDirectoryContactFavorite =
                                    favoriteContacts?.containsKey(element.internationalNumber) ?: false
                            val contactPhones = mutableListOf(element)
                            val contact =
                                    STWContactDirectory(
                                            contactID = element.id,
                                            systemContactID = element.systemContactID,
                                            displayName = currentContact.displayName,
                                            firstName = currentContact.firstName,
                                            lastName = currentContact.lastName,
                                            photoUri = currentContact.photoUri,
                                            isFavorite = isDirectoryContactFavorite,
                                            internationalNumbers = contactPhones
                                    )
                            phones.add(contact)
                        }
                    }
                }
            }
            cursor.close()
            // An empty result is turned into null, matching the null-cursor case.
            if (phones.isNotEmpty()) {
                phones
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * The checks run in this order: the favorites limit, a phone being present, not already
     * favorite, and the contact still having phones on the device. Only after all four pass are
     * the map and the table written.
     */
    suspend fun addFavorite(
            context: Context,
            directoryContact: STWContactDirectory
    ): ApiResult<Unit> {
        // The add stops only when the map size equals this limit exactly. A null map skips the
        // limit check entirely.
        val maxLocalFavoriteContacts =
                PreferenceStore.getPreferences(context).getInt(150, "max_local_contacts_favorite")

        // Check that the number contacts local are reach or not
        if (FavoriteContactDirectory.favoriteContacts?.size == maxLocalFavoriteContacts) {
            // Return an error telling that the number of the contacts local is reached
            return ApiResult.Error(
                    ContactErrorKt(
                            ContactErrorKt.ErrorCode
                                    .MAXIMUM_NUMBER_OF_FAVORITE_DIRECTORY_CONTACTS_HAS_BEEN_REACHED,
                            "Maximum number of favorite contacts is reached."
                    )
            )
        }

        // Only the first phone is used; an empty list gives none.
        val selectedPhone = directoryContact.phones?.firstOrNull()
        // The error branch for a missing phone returns CONTACT_DOES_NOT_EXIST.
        if (selectedPhone != null) {

            // The add is rejected only when both flags are true. For example, a contact whose
            // other number is already a favorite, with this number not stored, still passes. So
            // does a stored number whose stored id differs from this contact's id.
            val isNewContactAdded =
                    FavoriteContactDirectory.favoriteContacts?.containsValue(
                            selectedPhone.systemContactID.toString()
                    )
                            ?: false
            val isContactNumberExist =
                    FavoriteContactDirectory.favoriteContacts?.containsKey(
                            selectedPhone.internationalNumber
                    )
                            ?: false
            // Check the contact looks before to add it into the database.
            if ((isNewContactAdded.not() || isContactNumberExist.not())) {

                // Verify that the contact exists on the device.
                val selectedContact =
                        listOf(selectedPhone.systemContactID.toString())

                // The phone lookup by contact id (PhoneLookupTask mode 0, a Java suspend block).
                @Suppress("UNCHECKED_CAST")
                val phoneQuery =
                        PhoneLookupTask(selectedContact, context, null)
                                as suspend CoroutineScope.() -> Any?

                val responseQuerySelection =
                        withContext(Dispatchers.IO, phoneQuery)
                // A result that is not a list, or an empty list, means the lookup found no phone
                // rows for the contact id. Both cases report
                // DIRECTORY_CONTACT_NOT_EXIST_ON_THE_DEVICE.
                if (responseQuerySelection is List<*>) {
                    if (responseQuerySelection.isNotEmpty()) {
                        // Store contact number in memory
                        if (favoriteContacts != null) {
                            // The map is updated before the insert, so an exception from the DAO
                            // leaves the number in memory but not in the table. A null map is left
                            // null, and only the table gets the row.
                            favoriteContacts?.put(
                                    selectedPhone.internationalNumber,
                                    selectedPhone.systemContactID.toString()
                            )
                        }

                        // The row takes its id from the phone row id and links the number to the
                        // contact id, the same pair stored in the map.
                        val directoryContactTable =
                                SystemFavoriteContact(
                                        id = selectedPhone.id,
                                        systemContactId =
                                                selectedPhone.systemContactID.toString(),
                                        phoneNumber = selectedPhone.internationalNumber
                                )

                        DatabaseProvider.getInstance(context).sysFavoriteContactDao()
                                .insertFavoriteContact(directoryContactTable)

                        // Success carries Unit.
                        return ApiResult.Success(Unit)
                    } else {
                        return ApiResult.Error(
                                ContactErrorKt(
                                        ContactErrorKt.ErrorCode
                                                .DIRECTORY_CONTACT_NOT_EXIST_ON_THE_DEVICE,
                                        "Contact does not exist in the device."
                                )
                        )
                    }
                } else {
                    return ApiResult.Error(
                            ContactErrorKt(
                                    ContactErrorKt.ErrorCode
                                            .DIRECTORY_CONTACT_NOT_EXIST_ON_THE_DEVICE,
                                    "Contact does not exist in the device."
                            )
                    )
                }
            } else {
                // Return an error telling that the contact is already added as favorite
                return ApiResult.Error(
                        ContactErrorKt(
                                ContactErrorKt.ErrorCode
                                        .DIRECTORY_CONTACT_ALREADY_MARKED_AS_A_FAVORITE,
                                "Contact already added as favorite."
                        )
                )
            }
        } else {
            // Return an error telling that the contact has no phone number.
            return ApiResult.Error(
                    ContactErrorKt(
                            ContactErrorKt.ErrorCode.CONTACT_DOES_NOT_EXIST,
                            "Favorite contact does not exist have a phone number."
                    )
            )
        }
    }

    /**
     * Mirrors addFavorite, but the map must already hold both the contact id and the number. A
     * null map makes both flags false, so removal always fails until loadFavorites has run.
     */
    suspend fun removeFavorite(
            context: Context,
            directoryContact: STWContactDirectory
    ): ApiResult<Unit> {

        // Prepare contact
        val selectedPhone = directoryContact.phones?.firstOrNull()

        if (selectedPhone != null) {

            // Select phoneNumber from memory to check if the number is exist or not.

            val isNewContactAdded =
                    FavoriteContactDirectory.favoriteContacts?.containsValue(
                            selectedPhone.systemContactID.toString()
                    )
                            ?: false
            // This is checked separately from the contact id, so the number may map to a different
            // contact and still pass together with any other stored number of this contact.
            val isContactNumberExist =
                    FavoriteContactDirectory.favoriteContacts?.containsKey(
                            selectedPhone.internationalNumber
                    )
                            ?: false

            // Check the contact state before removing it from the database.
            if ((isNewContactAdded.not() || isContactNumberExist.not())) {

                // This branch is reached when either the contact id or the number is missing from
                // the map.
                return ApiResult.Error(
                        ContactErrorKt(
                                ContactErrorKt.ErrorCode
                                        .DIRECTORY_CONTACT_NOT_EXIST_ON_THE_DEVICE,
                                "Favorite contact does not exist."
                        )
                )
            } else {

                // Verify that the contact exists on the device.
                val selectedContact =
                        listOf(selectedPhone.systemContactID.toString())

                // The phone lookup by contact id (PhoneLookupTask mode 0, a Java suspend block).
                @Suppress("UNCHECKED_CAST")
                val phoneQuery =
                        PhoneLookupTask(selectedContact, context, null)
                                as suspend CoroutineScope.() -> Any?

                val responseQuerySelection =
                        withContext(Dispatchers.IO, phoneQuery)
                // Removal also requires the contact to still have phones on the device. Favorites
                // of deleted contacts are left to the cleanup done by the getFavorites flow.
                if (responseQuerySelection is List<*>) {
                    if (responseQuerySelection.isNotEmpty()) {
                        // Remove contact number from memory
                        if (favoriteContacts != null) {
                            // Only the key is removed, and the number's id string may remain as a
                            // value under other numbers of the same contact.
                            favoriteContacts?.remove(selectedPhone.internationalNumber)
                        }

                        // The row is built from the phone exactly as addFavorite builds it, so its
                        // fields match the row that was inserted.
                        val directoryContactTable =
                                SystemFavoriteContact(
                                        id = selectedPhone.id,
                                        systemContactId =
                                                selectedPhone.systemContactID.toString(),
                                        phoneNumber = selectedPhone.internationalNumber
                                )

                        // The delete runs after the map update, so a failing DAO call leaves the
                        // map without the number while the table keeps it.
                        DatabaseProvider.getInstance(context).sysFavoriteContactDao()
                                .deleteContactTable(directoryContactTable)

                        return ApiResult.Success(Unit)
                    } else {
                        return ApiResult.Error(
                                ContactErrorKt(
                                        ContactErrorKt.ErrorCode
                                                .DIRECTORY_CONTACT_NOT_EXIST_ON_THE_DEVICE,
                                        "Favorite contact does not exist in the device."
                                )
                        )
                    }
                } else {
                    return ApiResult.Error(
                            ContactErrorKt(
                                    ContactErrorKt.ErrorCode
                                            .DIRECTORY_CONTACT_NOT_EXIST_ON_THE_DEVICE,
                                    "Favorite contact does not exist in the device."
                            )
                    )
                }
            }
        } else {
            // Returned when the contact has no phone list or an empty one.
            return ApiResult.Error(
                    ContactErrorKt(
                            ContactErrorKt.ErrorCode.CONTACT_DOES_NOT_EXIST,
                            "CONTACT_DOES_NOT_EXIST"
                    )
            )
        }
    }

    /**
     * The stored favorites as directory contacts: every emission of the favorites table is mapped
     * by CollectorMapper mode 4 (IndexedFlow variant 28), which looks each favorite up in the
     * system contacts and deletes the favorites whose contact is gone.
     */
    @Suppress("UNCHECKED_CAST")
    fun getFavorites(): Flow<List<STWContactDirectory>> {
        val context = SdkEnvironment.sdkState.context
        // The DAO returns a Flow of the whole table; each change to the table produces a new list
        // for IndexedFlow to map.
        val favorites = DatabaseProvider.getInstance(context).sysFavoriteContactDao().fetchAllFavorite()
        return IndexedFlow(favorites, 28) as Flow<List<STWContactDirectory>>
    }

    /**
     * Deletes a stored favorite whose system contact no longer exists (the favorites flow of
     * [getFavorites] launches this when the lookup finds nothing).
     */
    suspend fun deleteSystemFavoriteContact(favorite: SystemFavoriteContact) {
        // Uses the SDK context because the flow that calls this has no context of its own.
        DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).sysFavoriteContactDao()
                .deleteContactTable(favorite)
    }

    /**
     * The system contact of a stored favorite as a directory contact, or null when the contact is
     * gone from the device ([ContactLookupCall]: the contact ids with the favorite's number).
     */
    suspend fun findFavoriteContact(
            contactIds: List<String>,
            context: Context,
            phoneNumber: String
    ): STWContactDirectory? = ContactLookupCall(contactIds, context, phoneNumber)()

    /**
     * Returns either an ApiResult.Error for a missing READ_CONTACTS permission or whatever
     * FavoriteQueryLambda returns, hence the Any type. The first call also loads the favorites
     * map.
     */
    suspend fun loadFavorites(
            phoneNumber: String,
            page: Int,
            pageSize: Int
    ): Any {
        // Read from the database SystemFavoriteContact and save pairs in the hash map.
        val context = SdkEnvironment.sdkState.context
        // The permission is checked before the map is loaded, so a denied permission leaves
        // favoriteContacts null.
        if (!CommonUtil.checkPermissionGranted(context, android.Manifest.permission.READ_CONTACTS)) {
            return ApiResult.Error<List<STWContactDirectory>>(
                    ContactErrorKt(
                            ContactErrorKt.ErrorCode.READ_CONTACTS_PERMISSION_NOT_ALLOWED,
                            "Read contacts permission not allowed."
                    )
            )
        } else {
            // If contact favorites is null.
            if (favoriteContacts == null) {

                // The map is assigned before the table is read, so a caller running during the
                // load sees an empty but non-null map. Later calls never reload it; after this,
                // only addFavorite and removeFavorite change it.
                favoriteContacts = ConcurrentHashMap()

                // first() collects just the first emission of the table flow, fills the map from
                // it, and cancels the collection. A repeated phone number keeps the contact id of
                // its last row.
                val before = DatabaseProvider.getInstance(context).sysFavoriteContactDao().fetchAllFavorite()
                before.distinctUntilChanged().map { favorites ->
                    favorites.forEach {
                        favoriteContacts?.put(
                                it.phoneNumber,
                                it.systemContactId
                        )
                    }
                }.first()
            }

            // page is the row offset the query starts at, pageSize its limit.
            val query =
                    FavoriteQueryLambda(
                            context = context,
                            query = phoneNumber,
                            limit = pageSize,
                            offset = page
                    )

            // The query runs on the IO dispatcher, and its result is returned unchanged.
            return withContext(Dispatchers.IO) { query() }
        }
    }

}
