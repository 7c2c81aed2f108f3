/*
 * Searches contacts for a query string. A digits-only query goes through the contacts filter URI
 * of the default directory, and any other text through a case-insensitive LIKE on the display name
 * in the data table. Rows come back ordered by display name, optionally paged with LIMIT and
 * OFFSET, are turned into contacts by FavoriteContactDirectory.searchContacts, and are then
 * re-sorted with a root-locale collator.
 */
package app.contact

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import app.contact.mapping.CollatorComparator
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import java.text.Collator
import java.util.Locale

/**
 * Coroutine suspend block that queries contacts for a given query
 */
internal class FavoriteQueryLambda(
    private val context: Context,
    private val query: String,
    private val limit: Int,
    private val offset: Int
) {

    suspend operator fun invoke(): ApiResult<List<STWContact>?> {
        // TextUtils.isDigitsOnly also returns true for an empty query, so "" takes the filter-URI
        // path.
        val projection = if (TextUtils.isDigitsOnly(query)) {
            arrayOf(
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID
            )
        } else {
            FavoriteContactDirectory.CONTACT_PROJECTION
        }
        val cursor: Cursor?
        val uri: Uri
        if (TextUtils.isDigitsOnly(query)) {

            val encodedQuery = Uri.encode(query)
            uri = ContactsContract.Contacts.CONTENT_FILTER_URI.buildUpon()
                .appendPath(encodedQuery)
                .appendQueryParameter(
                    ContactsContract.DIRECTORY_PARAM_KEY,
                    ContactsContract.Directory.DEFAULT.toString()
                )
                .build()
        } else {
            uri = ContactsContract.Data.CONTENT_URI
        }

        val selection =
            if (TextUtils.isDigitsOnly(query)) {
                // On the filter path the selection is only the _ID column name, with no arguments.
                ContactsContract.Contacts._ID
            } else {
                "LOWER(" + ContactsContract.Contacts.DISPLAY_NAME + ") LIKE ?"
            }
        val selectionArgs =
            if (TextUtils.isDigitsOnly(query)) {
                null
            } else {
                // Wraps the lowercased query in wildcards, so "Ann" becomes "%ann%" and matches
                // any name containing it.
                arrayOf("%" + query.lowercase() + "%")
            }

        // Paging applies only with a positive limit and a non-negative offset. For example, limit
        // 20 and offset 40 append " LIMIT 20 OFFSET 40", while limit 0 or offset -1 sorts without
        // paging.
        val sortOrder = if (limit > 0 && offset > -1) {
            ContactsContract.Contacts.DISPLAY_NAME + " ASC LIMIT " + limit + " OFFSET " + offset
        } else {
            ContactsContract.Contacts.DISPLAY_NAME + " ASC"
        }

        cursor = context.contentResolver.query(
            uri, projection,
            selection,
            selectionArgs,
            sortOrder
        )

        var results: List<STWContact>? = null
        if (cursor == null) {
            // A missing cursor is reported as a success carrying a null list, not as an error.
            return ApiResult.Success(results)
        }

        results = FavoriteContactDirectory.searchContacts(
            context,
            cursor,
            query,
            projection
        )

        // Sort results with a root-locale Collator
        val collator = Collator.getInstance(Locale.ROOT)
        // The collator replaces whatever order the provider returned.
        return ApiResult.Success(
            results?.sortedWith(CollatorComparator(collator, 1))
        )
    }
}
