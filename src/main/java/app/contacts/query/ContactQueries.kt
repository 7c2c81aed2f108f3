package app.contacts.query

import android.content.Context
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import app.contacts.LocalContactDao
import app.util.StringUtils
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption

/**
 * Raw queries on the contacts table for the contact API.
 */
object ContactQueries {

    /**
     * The single contacts of the group [groupId]: those whose system contact id stands in the
     * group row's contact_ids, or one of whose numbers does, by sort key.
     */
    fun buildGroupContactsQuery(context: Context, groupId: Long): SupportSQLiteQuery {
        // The group's contact_ids name its members by their numbers joined with "," (processGroupDetails,
        // the CugGroups sync) or by contact ids joined with spaces: a member matches either way.
        val members = "(' ' || REPLACE(IFNULL((SELECT contact_ids FROM contacts WHERE is_group = 1 AND contact_group_id = ? LIMIT 1), ''), ',', ' ') || ' ')"
        return SimpleSQLiteQuery(
            "SELECT * FROM contacts WHERE is_group = 0 AND ($members LIKE ('% ' || system_contact_id || ' %')" +
                " OR EXISTS (SELECT 1 FROM phones WHERE phones.system_contact_id = contacts.system_contact_id" +
                " AND $members LIKE ('% ' || phones.international_number || ' %')))" +
                " ORDER BY sort_key COLLATE NOCASE",
            arrayOf<Any>(groupId, groupId)
        )
    }

    /** "is_group = 1 AND " for organization 1 (groups), "is_group = 0 AND " for 2 (single contacts), else nothing. */
    private fun organizationSelection(organization: Int?): String = when (organization) {
        1 -> "is_group = 1 AND "
        2 -> "is_group = 0 AND "
        else -> ""
    }

    /** The text with its own _ and % escaped ('\u00a7' is the ESCAPE character). */
    private fun escapeLike(text: String): String = StringUtils.escape(StringUtils.escape(text, "_"), "%")

    /** The LIKE pattern "%text%" of the escaped text. */
    private fun likePattern(text: String): String = "%" + escapeLike(text) + "%"

    /** The name pattern: the escaped text without accents (as normalized_name stores names), the escaped text when nothing is left. */
    private fun namePattern(text: String): String {
        val escaped = escapeLike(text)
        val normalized = StringUtils.normalize(escaped)
        return "%" + (if (StringUtils.isBlank(normalized)) escaped else normalized) + "%"
    }

    /**
     * The contacts rows of [selection] and its [args], every contact column, in the user's contact order
     * (LocalContactDao.getContactColumns / getSortOrder), a page of [limit] rows from [offset] when a limit is given.
     */
    private fun contactsQuery(context: Context, selection: String, args: Array<Any?>?, offset: Int?, limit: Int?): SupportSQLiteQuery {
        val builder = SupportSQLiteQueryBuilder.builder("contacts")
            .distinct()
            .columns(LocalContactDao.getContactColumns(context))
            .selection(selection, args)
            .orderBy(LocalContactDao.getSortOrder(context))
        if (limit != null) {
            builder.limit(if (offset != null) "$offset, $limit" else "$limit")
        }
        return builder.create()
    }

    /**
     * The company (pushed, not hidden) contacts after [filterSelection] (a selection prefix ending in " and ", or empty)
     * whose name, group name, position, email or a company phone number contains [searchText] (all when it is blank).
     */
    private fun companyContactsQuery(context: Context, filterSelection: String, searchText: String?, offset: Int?, limit: Int?): SupportSQLiteQuery {
        if (searchText.isNullOrBlank()) {
            return contactsQuery(context, filterSelection + "is_pushed = 1 AND hidden = 0", null, offset, limit)
        }
        val pattern = likePattern(searchText)
        return contactsQuery(
            context,
            filterSelection + "is_pushed = 1 AND hidden = 0 AND (normalized_name LIKE ? ESCAPE '\u00a7' OR contact_group_name LIKE ? ESCAPE '\u00a7'" +
                " OR position LIKE ? ESCAPE '\u00a7' OR email LIKE ? ESCAPE '\u00a7' OR system_contact_id IN (SELECT system_contact_id FROM phones" +
                " WHERE is_pushed = 1 AND international_number LIKE ? ESCAPE '\u00a7' AND admin = 0 AND hidden = 0))",
            arrayOf(namePattern(searchText), pattern, pattern, pattern, pattern),
            offset,
            limit
        )
    }

    /** The company contacts of [organization] (1 groups, 2 single contacts, else both) matching [searchText], a page at a time. */
    fun buildCompanyContactsQuery(context: Context, organization: Int, searchText: String?, offset: Int?, limit: Int?): SupportSQLiteQuery =
        companyContactsQuery(context, organizationSelection(organization), searchText, offset, limit)

    /**
     * The company contacts kept by [contactFilterOption] (organization, connectivity, user and operational status:
     * LocalContactDao.appendGroupFilter) matching [searchText], a page at a time when a limit is given.
     */
    fun buildFilteredCompanyContactsQuery(
        context: Context,
        contactFilterOption: STWContactFilterOption?,
        searchText: String?,
        offset: Int? = null,
        limit: Int? = null
    ): SupportSQLiteQuery =
        companyContactsQuery(context, LocalContactDao.appendGroupFilter(contactFilterOption, StringBuffer()).toString(), searchText, offset, limit)

    /**
     * The SmartMS (MGM) contacts: single contacts with a phone of mgm_type 1 that is not pushed, admin or hidden,
     * whose name or such a phone number contains [searchText] (all when it is blank), a page at a time.
     */
    fun buildSmartMSContactsQuery(context: Context, searchText: String?, offset: Int?, limit: Int?): SupportSQLiteQuery {
        val selection = "is_group = 0 AND hidden = 0 AND system_contact_id IN (SELECT system_contact_id FROM phones" +
            " WHERE is_TOTR_installed = 0 AND is_pushed = 0 AND mgm_type = 1 AND admin = 0 AND hidden = 0)"
        if (searchText.isNullOrBlank()) {
            return contactsQuery(context, selection, null, offset, limit)
        }
        return contactsQuery(
            context,
            selection + " AND (normalized_name LIKE ? ESCAPE '\u00a7' OR system_contact_id IN (SELECT system_contact_id FROM phones" +
                " WHERE is_pushed = 0 AND mgm_type = 1 AND international_number LIKE ? ESCAPE '\u00a7' AND admin = 0 AND hidden = 0))",
            arrayOf(namePattern(searchText), likePattern(searchText)),
            offset,
            limit
        )
    }

    /**
     * The address book contacts that are neither company (pushed) nor SmartMS-installed ones, not hidden, whose name
     * or a not pushed phone number contains [searchText] (all when it is blank), a page at a time.
     */
    fun buildNonSmartMSContactsQuery(context: Context, searchText: String?, offset: Int?, limit: Int?): SupportSQLiteQuery {
        val selection = "hidden = 0 AND is_TOTR_installed = 0 AND is_pushed = 0"
        if (searchText.isNullOrBlank()) {
            return contactsQuery(context, selection, null, offset, limit)
        }
        return contactsQuery(
            context,
            selection + " AND (normalized_name LIKE ? ESCAPE '\u00a7' OR system_contact_id IN (SELECT system_contact_id FROM phones" +
                " WHERE is_pushed = 0 AND international_number LIKE ? ESCAPE '\u00a7' AND admin = 0 AND hidden = 0))",
            arrayOf(namePattern(searchText), likePattern(searchText)),
            offset,
            limit
        )
    }

    /**
     * The single contacts whose name or one of whose phone numbers contains [search] (all of them when it is blank),
     * hidden ones included (the account's own contact is looked up by its number).
     */
    fun queryContactsByNumber(context: Context, search: String?): SupportSQLiteQuery {
        if (search.isNullOrBlank()) {
            return contactsQuery(context, "is_group = 0", null, null, null)
        }
        return contactsQuery(
            context,
            "is_group = 0 AND (normalized_name LIKE ? ESCAPE '\u00a7' OR system_contact_id IN (SELECT system_contact_id FROM phones" +
                " WHERE international_number LIKE ? ESCAPE '\u00a7'))",
            arrayOf(namePattern(search), likePattern(search)),
            null,
            null
        )
    }
}
