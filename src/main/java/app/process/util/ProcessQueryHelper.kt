/*
 * Builds the SQLite queries that read process rows for free-text search, per-tab lists and
 * user-filtered, user-sorted lists, plus the contact and phone lookups for one process's
 * participants. Alongside sit helpers for map marker bitmaps, theme colors, multi-touch averages,
 * byte xor and concatenation, date parsing, time zone text and status code names. The query
 * builders share buildSplitQuery to turn a delimited participants column into rows,
 * countPlaceholders to size the argument array, and getProcessColumns for the selected columns.
 * Every builder appends bound values in the same order as the ? placeholders appear in the text.
 */
package app.process.util

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import app.mybusiness.helper.MyBusinessFileStorage
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.util.Pair
import android.util.TypedValue
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import app.account.AccountManager
import app.map2.LocationMarker
import app.sip.RequestRecord
import app.media.StringUtil
import app.util.BitmapUtil
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationItem
import com.dormeren.smartms.lib.core.data.provider.ProcessFilterItemProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.schedulingcore.domain.api.Store
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Abstract only for the two lookups at its end; everything else lives in the companion and is
 * called statically without an instance.
 */
abstract class ProcessQueryHelper {

    companion object {
        @JvmField
        var appContext: Context? = null

        @JvmField
        var cachedFlag: Boolean? = null

        @JvmField
        var store: Store? = null

        @JvmField
        var scheduledExecutor: ScheduledExecutorService? = null

        /**
         * A process whose template gives the edit rights to its initiator only
         * ("initiatorRestrictEditRight", as ProcessForm reads it), opened by someone else: its form
         * offers no recipient list. A process without a readable template is not restricted.
         */
        @JvmStatic
        fun isRestricted(process: STWProcess?): Boolean {
            if (process == null || process.iAmInitiator) return false
            val template = MyBusinessFileStorage.readProcessTemplate(process.processUUID) ?: return false
            return try {
                // optBoolean yields false when the key is absent, so only templates that set it
                // make the process restricted.
                org.json.JSONObject(template).optBoolean("initiatorRestrictEditRight", false)
            } catch (e: org.json.JSONException) {
                // A template that is not valid JSON counts as unrestricted rather than failing the
                // caller.
                false
            }
        }

        /**
         * Splitting on the literal text "GLOB ?" gives one part more than there are placeholders
         * when text follows the last one, hence the minus one. Example: "(a GLOB ? OR b GLOB ? )"
         * splits into "(a ", " OR b " and " )", 3 parts, so 2. Other placeholders such as "tab =
         * ?" or "LIKE ?" are not counted, so callers add those arguments themselves.
         */
        @JvmStatic
        fun countPlaceholders(query: String): Int {
            // Count the GLOB placeholders in the query, ignoring trailing empty parts
            return query.split("GLOB ?").dropLastWhile { it.isEmpty() }.toTypedArray().size - 1
        }

        /**
         * Returns a recursive common table expression that emits one row per token of a delimited
         * text column, so callers can write "x IN ( ... )" against a list stored as text.
         * columnName, whereClause and tokenSeparator are pasted into the SQL text, not bound, so
         * each must be valid SQL and the separator must not contain a single quote. whereClause
         * may hold its own ? placeholder, which the caller binds. An empty whereClause reads the
         * column of every process row.
         */
        @JvmStatic
        fun buildSplitQuery(
            columnName: String,
            whereClause: String,
            tokenSeparator: String
        ): String {
            val processTableName = "process"
            val finalWhere = if (whereClause.isEmpty()) {
                ""
            } else {
                "where $whereClause"
            }

            // The seed row holds '' and the value with a separator appended, so the last token
            // also ends in one; each step moves the text before the first separator into the
            // column and keeps the rest, stopping when the rest is empty. Example with "a,b" and
            // ",": ('', "a,b,") then ("a", "b,") then ("b", ""); the final WHERE drops the seed's
            // empty column, leaving rows a and b. In SQLite a substr start of 0 with length instr
            // returns exactly the characters before the separator.
            val statement = ("" + " WITH RECURSIVE split( "
                    + columnName + ", str) AS ( SELECT  '', " + columnName + "||'" + tokenSeparator + "'"
                    + " FROM " + processTableName + " " + finalWhere + " UNION ALL SELECT "
                    + " substr(str, 0, instr(str, '" + tokenSeparator + "')), "
                    + " substr(str, instr(str, '" + tokenSeparator + "')+1)"
                    + " FROM split " + "WHERE str <> '' ) SELECT  "
                    + columnName + " FROM split "
                    + " WHERE " + columnName + " <> '' ")
            return statement
        }


        /**
         * Parses a formatted date with the given pattern.
         *
         * @param formattedDate
         * @param pattern
         * @return the time in milliseconds, or 0 when the date cannot be parsed
         */
        @JvmStatic
        fun parseDateToMillis(formattedDate: String, pattern: String): Long {
            // 0 doubles as the failure value, so callers cannot tell a date at the epoch itself
            // from text that did not parse.
            var dateMillis: Long = 0
            // Locale.ENGLISH keeps month and day names read as English whatever the device
            // language; the formatter uses the default time zone, so text without a zone is read
            // as local time.
            val sdf = SimpleDateFormat(pattern, Locale.ENGLISH)
            try {
                val date = sdf.parse(formattedDate)
                dateMillis = date!!.time
            } catch (e: ParseException) {
            }

            return dateMillis
        }

        /**
         * Formats the default time zone's current offset from UTC as a signed HH:MM text; the
         * offset is taken at the current instant, so daylight saving is included. Both parts are
         * also logged.
         */
        @JvmStatic
        fun getTimeZoneOffset(): String {
            var timezoneOffset = ""
            val tz = TimeZone.getDefault()
            val millisSinceEpoch = System.currentTimeMillis()
            // toHours truncates toward zero, so minutes keeps the sign of the offset and holds
            // only the remainder after whole hours. Example: +5:30 is 19,800,000 ms, giving hours
            // 5 and minutes 330 - 300 = 30.
            val hours = TimeUnit.MILLISECONDS.toHours(
                tz.getOffset(millisSinceEpoch).toLong()
            )
            val minutes = TimeUnit.MILLISECONDS.toMinutes(
                tz.getOffset(millisSinceEpoch).toLong()
            ) - TimeUnit.HOURS.toMinutes(hours)
            Logger.d(
                Pair.create("DateUtil", "getTimeZone"),
                "MY_BUSINESS",
                "hours = $hours"
            )
            Logger.d(
                Pair.create("DateUtil", "getTimeZone"),
                "MY_BUSINESS",
                "minutes = $minutes"
            )
            val newMins = Math.abs(minutes)
            // The sign comes from hours alone and minutes are printed as an absolute value.
            // Example: -3:30 gives hours -3 and minutes -30, which the minus branch prints as
            // "-03:30".
            timezoneOffset =
                if (hours > 0) String.format(Locale.getDefault(), "+%02d:%02d", hours, newMins) else String.format(
                    Locale.getDefault(),
                    "-%02d:%02d",
                    Math.abs(hours),
                    newMins
                )
            return timezoneOffset
        }

        /**
         * Searches all tabs: a process matches when the term is in its label or sender name, in a
         * contact whose group id is listed in its participants_group_ids, or in a phone number or
         * contact name linked to its participants_phones. Every GLOB gets the same *term* pattern,
         * so it is a substring match, and SQLite GLOB is case sensitive. Without a term the
         * selection stays empty and no search filter applies.
         */
        @JvmStatic
        fun buildProcessSearchQuery(
            context: Context,
            initialQuery: String?
        ): SupportSQLiteQuery {
            var query = ""
            var constraints: Array<String?> = arrayOf()
            if (initialQuery != null && initialQuery.isNotEmpty()) {
                val aliasStatus = AccountManager.getAliasStatus()
                // Single quotes are kept as they are, since a bound value is matched literally.
                var encodedQuery: String = StringUtil.removeAccents(initialQuery)
                if (encodedQuery.contains("_")) {
                    encodedQuery = StringUtil.prefixMatches(encodedQuery, "_")
                    Logger.d(
                        Pair.create("ProcessQueryBuilder", "queryAllProcess"),
                        "MY_BUSINESSDB_OPERATION",
                        " selection = $encodedQuery"
                    )
                }
                if (encodedQuery.contains("%")) {
                    encodedQuery = StringUtil.prefixMatches(encodedQuery, "%")
                    Logger.d(
                        Pair.create("ProcessQueryBuilder", "queryAllProcess"),
                        "MY_BUSINESSDB_OPERATION",
                        " selection = $encodedQuery"
                    )
                }
                val aliasQuery = "contacts.normalized_name GLOB ? OR contacts.first_name||' '||contacts.last_name GLOB ? OR contacts.last_name||' '||contacts.first_name GLOB ? "
                // The alias status ordinal picks the name columns compared: 0 compares the
                // normalized, first-last and last-first names; 1 compares the alias when the
                // contact has a non-empty one and those names otherwise; any other value compares
                // the names or the alias. The choice changes the placeholder count, which is why
                // it is counted afterwards rather than fixed.
                val contactDisplayFrom = when (aliasStatus.ordinal) {
                    0 -> aliasQuery
                    1 -> " CASE WHEN (alias IS NULL  OR alias IS '' ) THEN (" + aliasQuery + ") ELSE contacts.alias GLOB ? END"
                    else -> aliasQuery + "OR contacts.alias GLOB ? "
                }
                // Both split subqueries are tied to the outer row by "_id = alias_process_id", the
                // alias getProcessColumns gives process._id.
                query = ("(label GLOB ?   OR sender_name GLOB ? )   OR  EXISTS ( "
                        + " SELECT * FROM contacts WHERE contact_group_id IN  ( "
                        + buildSplitQuery(
                    "participants_group_ids",
                    "_id = alias_process_id",
                    ","
                )
                        + " ) AND (contacts.normalized_name GLOB ? OR contacts.contact_group_name GLOB ? )"
                        + " ) OR EXISTS ( "
                        + " SELECT * FROM phones JOIN contacts ON contacts.system_contact_id = phones.system_contact_id WHERE phones.international_number IN  ( "
                        + buildSplitQuery(
                    "participants_phones",
                    "_id = alias_process_id",
                    " "
                )
                        + ") AND (phones.international_number GLOB ? OR (" + contactDisplayFrom + ") )"
                        + " )")

                // With ordinal 0 this counts 8: label, sender name, two contact columns, the phone
                // number and three name forms; the other ordinals add the alias test for 9.
                val numberOfConstraintsUsed =
                    countPlaceholders(
                        query
                    )
                // Every slot gets the same value wrapped in * wildcards; the array length must
                // equal the placeholder count for each placeholder to be bound.
                constraints = arrayOfNulls(numberOfConstraintsUsed)
                for (i in 0 until numberOfConstraintsUsed) {
                    constraints[i] = "*$encodedQuery*"
                }
            }


            // Order: tab, processes using priority first, higher priority first, processes with a
            // due date before those without, earlier due dates first, then most recently updated.
            // DISTINCT drops duplicate rows.
            return SupportSQLiteQueryBuilder.builder("process")
                .distinct()
                .selection(query, constraints)
                .columns(getProcessColumns())
                .orderBy("tab ASC  , PriorityUsed DESC  , priority DESC  ,  CASE  WHEN due_date IS NULL  THEN 0  WHEN due_date IS '' THEN 0  ELSE 1 END  DESC,  CASE  WHEN due_date IS NULL  THEN -1  WHEN due_date IS '' THEN -1  ELSE due_date END ASC, last_update_date DESC")
                .create()
        }

        /**
         * Same matching as buildProcessSearchQuery, limited to one tab by a leading "tab = ?" that
         * stays bound even without a search term; the search part sits in parentheses so its ORs
         * stay inside the tab condition.
         */
        @JvmStatic
        fun buildProcessListQuery(
            context: Context,
            tab: Int,
            initialQuery: String?
        ): SupportSQLiteQuery {
            var query = "tab = ?"
            var constraints: Array<String?> = arrayOf(Integer.toString(tab))
            if (initialQuery != null && initialQuery.isNotEmpty()) {
                val aliasStatus = AccountManager.getAliasStatus()
                var encodedQuery: String = StringUtil.removeAccents(initialQuery)
                if (encodedQuery.contains("_")) {
                    encodedQuery = StringUtil.prefixMatches(encodedQuery, "_")
                    Logger.d(
                        Pair.create("ProcessQueryBuilder", "queryAllProcess"),
                        "MY_BUSINESSDB_OPERATION",
                        " selection = $encodedQuery"
                    )
                }
                if (encodedQuery.contains("%")) {
                    encodedQuery = StringUtil.prefixMatches(encodedQuery, "%")
                    Logger.d(
                        Pair.create("ProcessQueryBuilder", "queryAllProcess"),
                        "MY_BUSINESSDB_OPERATION",
                        " selection = $encodedQuery"
                    )
                }
                val aliasQuery = "contacts.normalized_name GLOB ? OR contacts.first_name||' '||contacts.last_name GLOB ? OR contacts.last_name||' '||contacts.first_name GLOB ? "
                val contactDisplayFrom = when (aliasStatus.ordinal) {
                    0 -> aliasQuery
                    1 -> " CASE WHEN (alias IS NULL  OR alias IS '' ) THEN (" + aliasQuery + ") ELSE contacts.alias GLOB ? END"
                    else -> aliasQuery + "OR contacts.alias GLOB ? "
                }
                // The query holds one "tab = ?" placeholder, but countPlaceholders counts only
                // GLOB placeholders. The tab value stays first and the search term fills every
                // slot after it.
                query = ("tab = ? AND ((label GLOB ?   OR sender_name GLOB ? )  OR  EXISTS ( "
                        + " SELECT * FROM contacts WHERE contact_group_id IN  ( "
                        + buildSplitQuery(
                    "participants_group_ids",
                    "_id = alias_process_id",
                    ","
                )
                        + " ) AND (contacts.normalized_name GLOB ? OR contacts.contact_group_name GLOB ? ) "
                        + " ) OR EXISTS ( "
                        + " SELECT * FROM phones JOIN contacts ON contacts.system_contact_id = phones.system_contact_id WHERE phones.international_number IN  ( "
                        + buildSplitQuery(
                    "participants_phones",
                    "_id = alias_process_id",
                    " "
                )
                        + ") AND (phones.international_number GLOB ? OR (" + contactDisplayFrom + ") )"
                        + " ))")

                val numberOfConstraintsUsed =
                    countPlaceholders(
                        query
                    )
                // Example with ordinal 0 and tab 2: 8 GLOB slots give an array of 9, "2" followed
                // by eight copies of *term*.
                constraints = arrayOfNulls(numberOfConstraintsUsed + 1)
                constraints[0] = Integer.toString(tab)
                for (i in 1..numberOfConstraintsUsed) {
                    constraints[i] = "*$encodedQuery*"
                }
            }
            var orderBy = ""
            // Tabs 3 and 4 sort only by last update, newest first; every other tab uses the full
            // tab, priority and due date order before that.
            orderBy += if (tab != 4 && tab != 3) {
                "tab ASC  , PriorityUsed DESC  , priority DESC  ,  CASE  WHEN due_date IS NULL  THEN 0  WHEN due_date IS '' THEN 0  ELSE 1 END  DESC,  CASE  WHEN due_date IS NULL  THEN -1  WHEN due_date IS '' THEN -1  ELSE due_date END ASC, "
            } else {
                ""
            }
            orderBy += "last_update_date DESC"

            return SupportSQLiteQueryBuilder.builder("process")
                .distinct()
                .selection(query, constraints)
                .columns(getProcessColumns())
                .orderBy(orderBy)
                .create()
        }


        /**
         * Logs the given variables under REQUEST_DB_OPERATION and returns a new RequestRecord
         * whose token is responseName; no other field of the record is set here.
         */
        @JvmStatic
        fun createRequest(logPair: Pair<String?, String?>, logTag: String, responseName: String, vararg logVariables: Any): RequestRecord {
            Logger.d(logPair, "REQUEST_DB_OPERATION", logTag, *logVariables)
            val request = RequestRecord()
            request.token = responseName
            return request
        }

        /**
         * Builds an OR group of LIKE tests on one process column, one per comma separated choice,
         * and returns it with the arguments to bind: dbQuery's values first, then one per choice,
         * so the caller can replace its list with the returned one. Returns null when the choices
         * or the column name are empty, or when splitting leaves nothing. recipientFilterData is
         * pasted into the SQL as a column name.
         */
        @JvmStatic
        fun buildRecipientFilter(
            recipientFilterData: String,
            userChoices: String?,
            dbQuery: ArrayList<String>
        ): Pair<String, ArrayList<String>>? {
            return if (userChoices == null || userChoices.isEmpty() || recipientFilterData.isEmpty()) {
                null
            } else {
                // The user choices are a comma separated list; each one is matched with LIKE on the given column.
                // Group choices in the recipients column are matched as quoted values.
                val result = userChoices.split(",").dropLastWhile { it.isEmpty() }
                val dataList = result.toTypedArray()
                // Example: userChoices "," splits into two empty parts, both dropped, so this
                // returns null.
                if (dataList.isEmpty()) {
                    return null
                }
                Logger.d(
                    Pair.create(
                        "ProcessQueryBuilder",
                        "applyFilterOfRecipientNameQuery"
                    ), "MY_BUSINESSDB_OPERATION",
                    "dataList$dataList"
                )
                var whereClause = "( "
                val selectionArgs = ArrayList<String>()
                // Copying dbQuery first keeps earlier filters' arguments ahead of this clause's,
                // matching placeholder order. Example: column "owner", choices "u1,u2" and an
                // empty dbQuery give "( process.owner LIKE ? OR process.owner LIKE ? )" with %u1%
                // and %u2%.
                selectionArgs.addAll(dbQuery)
                for (i in dataList.indices) {
                    val user = dataList[i]
                    if (recipientFilterData == "recipients" && user.startsWith("group")) {
                        whereClause += "process.recipients LIKE ?"
                        // The quotes around the group choice require it to appear as a whole
                        // quoted value in the stored recipients text, so "group1" does not match
                        // inside "group12".
                        selectionArgs.add("%\"$user\"%")
                    } else {
                        whereClause += "process.$recipientFilterData LIKE ?"
                        selectionArgs.add("%$user%")
                    }
                    if (i < dataList.size - 1) {
                        whereClause += " OR "
                    }
                }
                whereClause += " )"
                Pair.create(whereClause, selectionArgs)
            }
        }

        /**
         * Values inside low..high come back unchanged; below low returns low, above high returns
         * high, tested in that order.
         */
        @JvmStatic
        fun clampFloat(value: Float, low: Float, high: Float): Float {
            if (value < low) {
                return low
            }
            return if (value > high) high else value
        }

        /**
         * Integer form of clampFloat with the same order of tests.
         */
        @JvmStatic
        fun clampInt(value: Int, low: Int, high: Int): Int {
            if (value < low) {
                return low
            }
            return if (value > high) high else value
        }


        /**
         * Builds a map marker from a location item.
         *
         * @param importedProcess the location item to convert.
         * @return the marker, or null when the coordinates are missing or both zero.
         */
        @JvmStatic
        fun toMapMarker(importedProcess: STWLocationItem, pContext: Context, processBadge: Bitmap?): LocationMarker? {
            var result: LocationMarker? = null

            // A missing or non-numeric coordinate becomes null, and then no marker is built.
            var processLatitude = importedProcess.latitude?.let { it.toDoubleOrNull() }
            var processLongitude = importedProcess.longitude?.let { it.toDoubleOrNull() }

            if (processLatitude != null && processLongitude != null) {
                // Only the exact point 0,0 is rejected; a zero latitude with a non-zero longitude
                // still produces a marker.
                if (processLatitude != 0.0 || processLongitude != 0.0) {
                    result = LocationMarker(processLatitude, processLongitude, importedProcess.address,
                        importedProcess.info.orEmpty()
                        , importedProcess.color,
                        createOwnerBadge(pContext, importedProcess.color, processBadge))
                }
            }

            return result
        }

        /**
         * Lists one tab's processes narrowed by the saved filters for that tab when addFilter is
         * true, by a LIKE search on label or sender name, and sorted by sortQueryKey. Arguments
         * are collected in placeholder order: the tab, then filter arguments, then two copies of
         * the search pattern. The query reads process and process_templates together; DISTINCT
         * collapses the repeated process rows this produces when no category filter ties each
         * process to one template.
         */
        @JvmStatic
        fun buildFilteredProcessQuery(
            context: Context,
            tab: Int,
            addFilter: Boolean,
            sortQueryKey: Int,
            initialQuery: String?
        ): SupportSQLiteQuery {
            var query: String?
            var filterApplied = ""
            val constraints = ArrayList<String>()
            constraints.add(Integer.toString(tab))
            if (addFilter) {
                val filters =
                    ProcessFilterItemProvider.getInstance().getProcessFilters(tab)
                val filterPair: Pair<String, ArrayList<String>?> = if (filters != null && !filters.isEmpty()) {
                    var dbQuery = ""
                    val dbQueryCatSelectArg = ArrayList<String>()
                    var filterManager = ""
                    var priorityWhereClause = ""
                    var selectionArgs = ArrayList<String>()
                    for (item in filters) {
                        if (item != null && item.data != null && item.data!!.isNotEmpty()) {
                            // Clauses are joined with AND in the order the filters come; a
                            // category filter (type 7) adds nothing here because its clause is
                            // appended after all the others.
                            if (dbQuery.isNotEmpty()) {
                                if (7 != item.type)
                                    dbQuery += " AND "
                            }
                            // Type 1 filters on owner, 2 on initiator and 3 on recipients, each
                            // through buildRecipientFilter; types with no branch are ignored.
                            when (item.type) {
                                1 -> {
                                    val whereData =
                                        buildRecipientFilter("owner", item.data, selectionArgs)
                                    if (whereData != null) {
                                        dbQuery += whereData.first
                                        selectionArgs = whereData.second
                                    }
                                }
                                2 -> {
                                    val whereData =
                                        buildRecipientFilter("initiator", item.data, selectionArgs)
                                    if (whereData != null) {
                                        dbQuery += whereData.first
                                        selectionArgs = whereData.second
                                    }
                                }
                                3 -> {
                                    val whereData =
                                        buildRecipientFilter("recipients", item.data, selectionArgs)
                                    if (whereData != null) {
                                        dbQuery += whereData.first
                                        selectionArgs = whereData.second
                                    }
                                }
                                4 -> {
                                    val executionDate = item.data!!.toLong()
                                    // The data is a millisecond timestamp and the window covers
                                    // the next 24 hours: 24 * 60 * 60 * 1000 = 86,400,000, so data
                                    // 0 matches start dates from 0 up to but not including
                                    // 86,400,000.
                                    val executionDayEnd = executionDate + (24 * 60 * 60 * 1000)
                                    dbQuery += "process.process_start_date >= ? AND process.process_start_date < ?"
                                    selectionArgs.add("$executionDate")
                                    selectionArgs.add("$executionDayEnd")
                                }
                                5 -> {
                                    val dueDate = item.data!!.toLong()
                                    // Same one-day window as type 4, applied to due_date.
                                    val dueDateDayEnd = dueDate + (24 * 60 * 60 * 1000)
                                    dbQuery += "process.due_date >= ? AND process.due_date < ?"
                                    selectionArgs.add("$dueDate")
                                    selectionArgs.add("$dueDateDayEnd")
                                }
                                // Each comma separated priority adds an OR'd equality test, and
                                // the group also requires PriorityUsed = 1, so processes that do
                                // not use priority never match.
                                6 -> {
                                    val dataList = item.data!!.split(",").dropLastWhile { it.isEmpty() }
                                    for (data in dataList.toTypedArray()) {
                                        if (priorityWhereClause.isNotEmpty()) priorityWhereClause += " OR "
                                        priorityWhereClause += "process.priority = ?"
                                        selectionArgs.add("$data ")
                                    }
                                    dbQuery += " ($priorityWhereClause)" + " AND process.PriorityUsed = 1"
                                }
                                // Category ids are only collected here; their tests and arguments
                                // wait in filterManager and dbQueryCatSelectArg until the loop
                                // ends.
                                7 -> {
                                    val dataList = item.data!!.split(",").dropLastWhile { it.isEmpty() }
                                    for (data in dataList.toTypedArray()) {
                                        if (filterManager.isNotEmpty()) filterManager += " OR "
                                        filterManager += "process_templates.ref_category_uuid = ?"
                                        dbQueryCatSelectArg.add(data)
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    // The category group ties each process to its template row and then tests that
                    // template's category, joined by AND to any other filter; its arguments go
                    // last, matching where the clause lands at the end of the text.
                    if (filterManager.isNotEmpty()) {
                        val categoryClause = " ( process.ref_template_uuid = process_templates.template_uuid AND  ( $filterManager ))"
                        filterManager = if (dbQuery.isNotEmpty()) " AND $categoryClause" else categoryClause
                        selectionArgs.addAll(dbQueryCatSelectArg)
                    }
                    Pair.create<String, ArrayList<String>?>(dbQuery + filterManager, selectionArgs)
                } else Pair.create<String, ArrayList<String>?>("", null)
                // With no saved filters this is empty and filterArgs is null, so only the tab test
                // remains.
                filterApplied = filterPair.first
                val filterArgs = filterPair.second
                if (filterArgs != null) {
                    constraints.addAll(filterArgs)
                }
            }

            // StringUtil.isBlank decides whether the filter text is joined with AND; a blank text
            // is appended unchanged.
            var processSearch = "tab = ?" +
                    if (!StringUtil.isBlank(filterApplied)) " AND $filterApplied" else filterApplied
            query = initialQuery
            if (query != null && !query.isEmpty()) {
                var encodedProcessName: String? = null
                query = StringUtil.removeAccents(query)
                if (query != null) {
                    encodedProcessName = query
                }
                if (null != encodedProcessName && encodedProcessName.contains("_")) {
                    encodedProcessName = StringUtil.prefixMatches(encodedProcessName, "_")
                    Logger.d(
                        Pair.create("ProcessQueryBuilder", "queryProcessBySelection"),
                        "MY_BUSINESSDB_OPERATION",
                        " selection = $encodedProcessName"
                    )
                }
                if (null != encodedProcessName && encodedProcessName.contains("%")) {
                    encodedProcessName = StringUtil.prefixMatches(encodedProcessName, "%")
                    Logger.d(
                        Pair.create("ProcessQueryBuilder", "queryProcessBySelection"),
                        "MY_BUSINESSDB_OPERATION",
                        " selection = $encodedProcessName"
                    )
                }
                // LIKE is used here rather than GLOB, so in SQLite the match ignores ASCII case;
                // '§' is declared the escape character, so a _ or % preceded by § matches
                // literally.
                processSearch += "  AND (process.label LIKE ?  ESCAPE '§'"
                constraints.add("%$encodedProcessName%")
                processSearch += "  OR process.sender_name LIKE ?  ESCAPE '§' )"
                constraints.add("%$encodedProcessName%")
            }

            var orderBy = ""

            // sortQueryKey picks the order: 0 is the default list order (tabs 3 and 4 only newest
            // update first), 1 label ignoring case, 2 priority, 3 start date, 4 due date with
            // undated rows last, 5 oldest update first, 6 template id. Any other key leaves
            // orderBy empty.
            when (sortQueryKey) {
                0 -> {
                    if (tab != 4 && tab != 3) {
                        orderBy += "process.tab ASC  , process.PriorityUsed DESC  , process.priority DESC  ,  CASE  WHEN process.due_date IS NULL  THEN 0  WHEN process.due_date IS '' THEN 0  ELSE 1 END  DESC,  CASE  WHEN process.due_date IS NULL  THEN -1  WHEN process.due_date IS '' THEN -1  ELSE process.due_date END ASC, "

                    }
                    orderBy += "process.last_update_date DESC"

                }
                1 -> {
                    orderBy += "process.label COLLATE NOCASE ASC "

                }
                2 -> {
                    orderBy += "process.PriorityUsed DESC  , process.priority DESC "

                }
                3 -> {
                    orderBy += "process.process_start_date ASC "

                }
                4 -> {
                    orderBy += " CASE  WHEN process.due_date IS NULL  THEN 0  WHEN process.due_date IS '' THEN 0  ELSE 1 END  DESC,  CASE  WHEN process.due_date IS NULL  THEN -1  WHEN process.due_date IS '' THEN -1  ELSE process.due_date END ASC "

                }
                5 -> {
                    orderBy += "process.last_update_date ASC "

                }
                6 -> {
                    orderBy += "process.ref_template_uuid"

                }
            }

            // An empty order becomes null so the builder is asked for no ordering at all.
            var orderBySelection: String? = null
            if (!orderBy.isEmpty()) {
                orderBySelection = orderBy
            }
            val constraintsArray = constraints.toTypedArray()
            return SupportSQLiteQueryBuilder.builder("process, process_templates")
                .distinct()
                .selection(processSearch, constraintsArray)
                .columns(getProcessColumns())
                .orderBy(orderBySelection)
                .create()
        }

        /** Per database cache of its dispatchers; the weak keys let a closed database go. */
        private val backingFieldMaps = java.util.WeakHashMap<RoomDatabase, MutableMap<String, Any>>()

        /**
         * Creates the inner map on a database's first use; the lock is needed because WeakHashMap
         * is not thread-safe, while the inner ConcurrentHashMap is read outside it.
         */
        private fun backingFieldMap(database: RoomDatabase): MutableMap<String, Any> =
            synchronized(backingFieldMaps) {
                backingFieldMaps.getOrPut(database) { java.util.concurrent.ConcurrentHashMap() }
            }

        /**
         * Wraps Room's transaction executor as a coroutine dispatcher and caches it under its key,
         * so later calls for the same database reuse it; the cast is needed because the map stores
         * Any.
         */
        @JvmStatic
        fun getTransactionDispatcher(database: RoomDatabase): CoroutineDispatcher {
            val backingFieldMap = backingFieldMap(database)
            return backingFieldMap.getOrPut("TransactionDispatcher") {
                database.transactionExecutor.asCoroutineDispatcher()
            } as CoroutineDispatcher
        }

        /**
         * Same caching as getTransactionDispatcher under its own key, wrapping the query executor
         * instead.
         */
        @JvmStatic
        fun getQueryDispatcher(database: RoomDatabase): CoroutineDispatcher {
            val backingFieldMap = backingFieldMap(database)
            return backingFieldMap.getOrPut("QueryDispatcher") {
                database.queryExecutor.asCoroutineDispatcher()
            } as CoroutineDispatcher
        }

        /**
         * Draws a map marker for an owner color: a white copy of the marker shape, the same shape
         * tinted with the owner color and shrunk to leave a white rim, and the badge on top.
         * Without an owner color it returns only the default tinted badge. Null comes back when
         * the badge or the tinted marker cannot be produced.
         */
        @JvmStatic
        fun createOwnerBadge(pContext: Context, ownerColor: String?, processBadge: Bitmap?): Bitmap? {
            var bmp: Bitmap? = null
            if (ownerColor != null && !ownerColor.isEmpty()) {
                // processBadge wins when given; otherwise a themed default icon is tinted.
                var badge = processBadge ?: BitmapUtil.getTintedBitmap(
                    pContext, 2131231702,
                    resolveThemeColor(pContext, 2130969921, 2131100396))
                // ownerColor is hex without the leading #; Color.parseColor throws
                // IllegalArgumentException for text it cannot read.
                var color = Color.parseColor("#$ownerColor")
                if (badge != null) {
                    val customMarkerMask = BitmapUtil.getTintedBitmap(
                        pContext, 2131231443, Color.WHITE)
                    val customMarker = BitmapUtil.getTintedBitmap(
                        pContext, 2131231443, color)
                    if (customMarker != null) {
                        // Example at density 2: strokeWidth 6 and offset 3. With a 60 px wide
                        // marker the badge is scaled to width 30 and the colored shape to width
                        // 54, drawn 3 px in, leaving a 3 px white rim on each side.
                        val strokeWidth = Math.round(pContext.resources.displayMetrics.density) * 3
                        val offset = (strokeWidth / 2).toFloat()
                        val size = customMarker.width
                        badge = BitmapUtil.scaleToWidth(size / 2, badge)
                        val scaledBackground = BitmapUtil.scaleToWidth(size - strokeWidth, customMarker)
                        bmp = Bitmap.createBitmap(size, customMarker.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bmp)
                        canvas.drawBitmap(customMarkerMask, Matrix(), null)
                        canvas.drawBitmap(scaledBackground, offset, offset, null)
                        // The badge is centred horizontally and placed a quarter of the leftover
                        // height below the rim. Example: marker 80 px high, badge 30 px high,
                        // offset 3: (80 - 30) / 4 is 12 in integer math, so y is 15.
                        canvas.drawBitmap(badge, ((size - badge.width) / 2).toFloat(), (offset + (customMarker.height - badge.height) / 4), null)
                    }
                }
            } else {
                // Without an owner color the default icon is tinted from a different theme
                // attribute and no marker shape is drawn.
                bmp = BitmapUtil.getTintedBitmap(pContext, 2131231702, resolveThemeColor(pContext, 2130968895, 2131099977))
            }
            return bmp
        }


        /**
         * Resolves theme color with alpha
         *
         * @param context            Present context
         * @param colorAttribute     Color attribute to resolve
         * @param fallbackColorResId Given fallback color resource id
         */
        @JvmStatic
        fun resolveThemeColorWithAlpha(context: Context, colorAttribute: Int, fallbackColorResId: Int): Int {
            // Same lookup as resolveThemeColor, then the alpha of whichever color was found is set
            // to 50 out of 255, about 20 percent opacity.
            val typedValue = TypedValue()
            if (context.theme
                    .resolveAttribute(colorAttribute, typedValue, true)
            ) {
                return androidx.core.graphics.ColorUtils.setAlphaComponent(
                    if (typedValue.resourceId != 0) ContextCompat.getColor(
                        context,
                        typedValue.resourceId
                    ) else typedValue.data, 50
                )
            }
            return androidx.core.graphics.ColorUtils.setAlphaComponent(
                ContextCompat.getColor(
                    context,
                    fallbackColorResId
                ), 50
            )
        }

        /**
         * Resolves theme color
         *
         * @param context            Present context
         * @param colorAttribute     color attribute to resolve
         * @param fallbackColorResId Given fallback color resource id
         */
        @JvmStatic
        fun resolveThemeColor(context: Context, colorAttribute: Int, fallbackColorResId: Int): Int {
            val typedValue = TypedValue()
            if (context.theme
                    .resolveAttribute(colorAttribute, typedValue, true)
            ) {
                // When the attribute points to a color resource, its id is resolved through
                // ContextCompat; otherwise data holds the color value itself. An attribute the
                // theme does not define falls back to fallbackColorResId.
                return if (typedValue.resourceId != 0) ContextCompat.getColor(context, typedValue.resourceId) else typedValue.data
            }
            return ContextCompat.getColor(context, fallbackColorResId)
        }

        /**
         * Returns the Y focus of a touch event: the mean over pointers when includeAll is true,
         * otherwise the last pointer's Y. On ACTION_POINTER_UP the lifting pointer is still in the
         * event, so it is skipped. Example: three pointers with index 1 lifting give the mean of
         * pointers 0 and 2; with includeAll false and index 2 lifting, pointer 1 is used.
         */
        @JvmStatic
        fun averageTouchY(event: MotionEvent, includeAll: Boolean): Float {
            val pointerIndexOfRemovedPointer = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
            return if (includeAll) {
                var sumY = 0f
                var count = 0
                for (i in 0 until event.pointerCount) {
                    if (i == pointerIndexOfRemovedPointer) {
                        continue
                    }
                    sumY += event.getY(i)
                    ++count
                }

                sumY / count.toFloat()
            } else {
                var index = event.pointerCount - 1
                if (index == pointerIndexOfRemovedPointer) {
                    index--
                }
                event.getY(index)
            }
        }

        /**
         * Same as averageTouchY, on the X coordinate.
         */
        @JvmStatic
        fun averageTouchX(event: MotionEvent, includeAll: Boolean): Float {
            val pointerIndexOfRemovedPointer = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
            return if (includeAll) {
                var sumX = 0f
                var count = 0
                for (i in 0 until event.pointerCount) {
                    if (i == pointerIndexOfRemovedPointer) {
                        continue
                    }
                    sumX += event.getX(i)
                    ++count
                }

                sumX / count.toFloat()
            } else {
                var index = event.pointerCount - 1
                if (index == pointerIndexOfRemovedPointer) {
                    index--
                }
                event.getX(index)
            }
        }

        /**
         * XORs two equal-length arrays into a new array; unequal lengths make require throw
         * IllegalArgumentException.
         */
        @JvmStatic
        fun xorBytes(input: ByteArray, xorWith: ByteArray): ByteArray {
            require(input.size == xorWith.size) { "The lengths of x and y should match." }

            return xorBytesRange(0, 0, input.size, input, xorWith)
        }

        /**
         * Returns a new array of codeOffset bytes, each input[inputOffset + i] xor
         * codeToCypherWith[inputToxorWith + i]; here codeOffset acts as the length.
         */
        @JvmStatic
        fun xorBytesRange(inputOffset: Int, inputToxorWith: Int,
                          codeOffset: Int, input: ByteArray, codeToCypherWith: ByteArray
        ): ByteArray {
            // The check keeps both ranges inside their arrays: inputOffset + codeOffset may not
            // exceed input.size, and likewise inputToxorWith for the second array. Example: an
            // 8-byte input, inputOffset 2 and codeOffset 6 pass (8 - 6 is not below 2) and read
            // indices 2 to 7.
            require(!(codeOffset < 0 || input.size - codeOffset < inputOffset
                    || codeToCypherWith.size - codeOffset < inputToxorWith)) { "That combination of buffers, offsets and length to xor result in out-of-bond accesses." }

            val xorResult = ByteArray(codeOffset)
            for (i in xorResult.indices) {
                xorResult[i] =
                    (input[i + inputOffset].toInt() xor codeToCypherWith[i + inputToxorWith].toInt()).toByte()
            }
            return xorResult
        }

        /**
         * Writes codeOffset bytes into first, each the xor of the next bytes of input and
         * codeToCypherWith; relative get and put advance all three buffers' positions by
         * codeOffset. Each buffer needs at least codeOffset bytes remaining, or require throws
         * before any position moves.
         */
        @JvmStatic
        fun xorBuffers(
            codeOffset: Int, first: ByteBuffer,
            input: ByteBuffer, codeToCypherWith: ByteBuffer
        ) {
            require(!(codeOffset < 0 || input.remaining() < codeOffset
                    || codeToCypherWith.remaining() < codeOffset
                    || first.remaining() < codeOffset)) { "That combination of buffers, offsets and length to xor result in out-of-bond accesses." }

            for (i in 0 until codeOffset) {
                first.put((input.get().toInt() xor codeToCypherWith.get().toInt()).toByte())
            }
        }

        /**
         * Joins the arrays in argument order into one new array. Example: sizes 3 and 5 give 8
         * bytes, copied at offsets 0 and 3. No arguments give an empty array.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun concatArrays(vararg inputArrays: ByteArray): ByteArray {
            var totalLength = 0
            for (inputArray in inputArrays) {
                // The sum is tested before adding, so an Int overflow is reported as a
                // GeneralSecurityException instead of wrapping to a negative size.
                if (totalLength > Int.MAX_VALUE - inputArray.size) {
                    throw GeneralSecurityException("exceeded size limit")
                }
                totalLength += inputArray.size
            }

            val concatByteArrays = ByteArray(totalLength)
            var offset = 0
            for (inputArray in inputArrays) {
                System.arraycopy(inputArray, 0, concatByteArrays, offset, inputArray.size)
                offset += inputArray.size
            }
            return concatByteArrays
        }

        /**
         * Column list shared by the three process queries; its first entry exposes process._id as
         * alias_process_id, the name the split subqueries in the search queries compare _id with.
         */
        @JvmStatic
        fun getProcessColumns(): Array<String> {
            return arrayOf<String>(
                "process._id AS alias_process_id",
                "process.process_uuid",
                "process.ref_template_uuid",
                "process.label",
                "process.icon",
                "i_am_initiator",
                "initiator",
                "initiator_name",
                "parent_process_id",
                "creation_date",
                "priority",
                "PriorityUsed",
                "scheduled",
                "scheduled_date",
                "due",
                "due_date",
                "repeat",
                "repeat_frequency",
                "repeat_value",
                "repeat_on",
                "repeat_end_date",
                "participants",
                "recipients",
                "group_names",
                "subscriber_names",
                "status",
                "sender",
                "sender_name",
                "last_update_date",
                "owned",
                "owner",
                "owner_name",
                "unread_versions",
                "due_date_will_expire_notified",
                "due_date_notified",
                "box_type",
                "tab",
                "can_own",
                "i_own",
                "data_cache",
                "badge_number",
                "removal_date",
                "removal_seen",
                "autosave_last_date",
                "current_version",
                "process.downloaded_version",
                "current_draft_version",
                "downloaded_draft_version",
                "has_local_changes",
                "sync_in_progress",
                "local_conversation_id",
                "last_repeat",
                "parent_creation_date",
                "sync_last_repeat_read",
                "override_owner",
                "previous_owner",
                "previous_owner_name",
                "sync_attachment_available",
                "process_start_date",
                "progress_total_steps",
                "escalation_level",
                "next_escalation_date",
                "recipient_not_allowed",
                "seen_recipient_not_allowed",
                "subversion",
                "process.tag",
                "participants_phones",
                "participants_group_ids",
                "process_infected")
        }

        /**
         * Selects the contacts whose contact_group_id appears in the comma separated
         * participants_group_ids of the process with the given UUID; the UUID binds the one ?
         * inside the split query's WHERE.
         */
        @JvmStatic
        fun buildProcessContactsQuery(processUUID: String): SupportSQLiteQuery {
            val selection = " contact_group_id IN  ( " +
                    buildSplitQuery("participants_group_ids", " process_uuid = ? ", ",") + " )"
            return SupportSQLiteQueryBuilder.builder("contacts")
                .selection(selection, arrayOf(processUUID))
                .create()
        }

        /**
         * Same for phones: international_number is tested against the space separated
         * participants_phones of the process.
         */
        @JvmStatic
        fun buildProcessPhonesQuery(processUUID: String): SupportSQLiteQuery {
            val selection = " international_number IN  ( " +
                    buildSplitQuery("participants_phones", " process_uuid = ? ", " ") + " ) "
            return SupportSQLiteQueryBuilder.builder("phones")
                .selection(selection, arrayOf(processUUID))
                .create()
        }

        /**
         * Names the numeric status codes; codes without a branch, such as 1, 9, 11 or 12, return
         * "unknown status code: " followed by the number.
         */
        @JvmStatic
        fun getStatusCodeString(statusCode: Int): String {
            return when (statusCode) {
                -1 -> "SUCCESS_CACHE"
                0 -> "SUCCESS"
                2 -> "SERVICE_VERSION_UPDATE_REQUIRED"
                3 -> "SERVICE_DISABLED"
                4 -> "SIGN_IN_REQUIRED"
                5 -> "INVALID_ACCOUNT"
                6 -> "RESOLUTION_REQUIRED"
                7 -> "NETWORK_ERROR"
                8 -> "INTERNAL_ERROR"
                10 -> "DEVELOPER_ERROR"
                13 -> "ERROR"
                14 -> "INTERRUPTED"
                15 -> "TIMEOUT"
                16 -> "CANCELED"
                17 -> "API_NOT_CONNECTED"
                18 -> "DEAD_CLIENT"
                19 -> "REMOTE_EXCEPTION"
                20 -> "CONNECTION_SUSPENDED_DURING_CALL"
                21 -> "RECONNECTION_TIMED_OUT_DURING_UPDATE"
                22 -> "RECONNECTION_TIMED_OUT"
                else -> "unknown status code: $statusCode"
            }
        }

    }

    /**
     * Subclasses supply both lookups, and each accepts a null input.
     */
    abstract fun resolveString(input: String?): String?

    abstract fun lookupValue(input: String?): Any?
}
