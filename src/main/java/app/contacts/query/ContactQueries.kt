package app.contacts.query

import android.content.Context
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Raw queries on the contacts table for the contact API.
 */
object ContactQueries {

    /**
     * The single contacts of the group [groupId]: those whose system contact id stands in the
     * group row's contact_ids (space-separated, as the group update stores them), by sort key.
     */
    fun buildGroupContactsQuery(context: Context, groupId: Long): SupportSQLiteQuery =
        SimpleSQLiteQuery(
            "SELECT * FROM contacts WHERE is_group = 0 AND (' ' || IFNULL((SELECT contact_ids FROM contacts" +
                " WHERE is_group = 1 AND contact_group_id = ? LIMIT 1), '') || ' ') LIKE ('% ' || system_contact_id || ' %')" +
                " ORDER BY sort_key COLLATE NOCASE",
            arrayOf<Any>(groupId)
        )
}
