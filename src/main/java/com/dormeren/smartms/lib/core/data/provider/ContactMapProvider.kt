/*
 * Builds contact cursors from SQL selections over the contacts and phones tables, reads map server
 * settings, and gathers the data of received reach-back requests. Most work sits in static
 * companion functions. The map getters share MapServerConfigCache: they fill its JSON string from
 * the "map_server" preference when it is missing, then parse it into the cached DTO. The contact
 * queries choose a branch by contact kind and by whether the search text is blank. They turn the
 * text into LIKE patterns and wrap the database cursor in a CachedItemsCursor keyed on
 * system_contact_id, using ContactDataProvider.contactCache. toContactList then turns such a
 * cursor into ContactItems.
 */
package com.dormeren.smartms.lib.core.data.provider

import kotlinx.coroutines.Dispatchers
import app.account.AccountManager
import android.content.Context
import android.database.Cursor
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.ParameterDTO
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWMapServerDTO
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import app.contacts.LocalContactDao
import core.SdkEnvironment
import profile.picture.ContactNameFormat
import app.map6.MapServerConfigCache
import app.di.PreferenceStore
import app.notify2.buildRenvaVelRequestData
import kotlinx.coroutines.withContext
import app.probe3.SettingsRepository
import database.DatabaseProvider
import database.QueryBuilder
import app.media.StringUtil
import java.util.UUID
import java.util.regex.Pattern

/**
 * Also acts as a CompletionCallback whose success and error callbacks do nothing, so handing it to
 * a call API only discards the outcome.
 */
open class ContactMapProvider() : CompletionCallback {

    /**
     * The kind argument is never read; this constructor only delegates to the no-argument one and
     * exists so getInstance can build the shared instance with ContactMapProvider(0).
     */
    constructor(kind: Int) : this()

    /**
     * Builds the request data of each reach-back request currently received, in the order the call API
     * returns them, and returns an empty list when there are none.
     */
    suspend fun collectRenvaVelRequests(): ArrayList<Any?> {

        // The elements are whatever buildRenvaVelRequestData returns, so they are typed Any?.
        val scopeFuturs = ArrayList<Any?>()

        // Requests are handled one after another in the order the call API returns them; an empty
        // result from the API gives an empty list.
        for (called: STWRenvaVelRequestReceived in STWCallApi.getAllRenvaVelRequestReceived()) {
            // The application context is read again on each pass and handed to the builder.
            val context: Context = MainApplication.context

            // Each build runs on the IO dispatcher and is awaited before the next request starts,
            // so the work is sequential and the list order matches the request order.
            val obj = withContext(Dispatchers.IO) { buildRenvaVelRequestData(context, called) }

            scopeFuturs.add(obj)

        }

        return scopeFuturs
    }

    override fun onCompletion(vCall: STWVCall) {
        // Nothing to do
    }

    override fun onError(callFailReason: CallError) {
        // Nothing to do
    }

    /**
     * Returns SettingsRepository.sharedInstance and creates it on first use. It checks without a
     * lock first, then locks on this provider object and checks again, so a creation inside the
     * lock always sees any instance stored before it took the lock. Every later call returns the
     * stored object without locking.
     */
    fun getSharedInstance(): SettingsRepository? {
        var repository: SettingsRepository? = SettingsRepository.sharedInstance
        if (repository == null) {
            synchronized(this) {
                repository = SettingsRepository.sharedInstance
                if (repository == null) {
                    repository = SettingsRepository()
                    SettingsRepository.sharedInstance = repository
                }
            }
        }
        return repository
    }

    companion object {
        @JvmField
        var instance: ContactMapProvider? = null

        /**
         * Takes the class-wide lock on every call, creates the instance with kind 0 only while the
         * field is null, and returns the field after releasing the lock.
         */
        @JvmStatic
        open fun getInstance(): ContactMapProvider? {
            synchronized(ContactMapProvider::class.java) {
                if (instance == null) {
                    instance = ContactMapProvider(0)
                }
            }
            return instance
        }

        /**
         * Covers four cases: business-flagged (isBzooContacts) or not, each with a blank or
         * non-blank selection. Every branch first dereferences localContactDao, so a missing DAO
         * throws before any query runs. Only the non-Bzoo, blank-selection branch returns null
         * when the database gives no cursor; the other branches wrap the cursor as they get it.
         */
        @JvmStatic
        fun queryContactsCursor(
            context: Context,
            selection: String?,
            isBzooContacts: Boolean
        ): CachedItemsCursor? {
            // Stays null unless one of the branches below assigns a wrapped cursor.
            var contactSelection: CachedItemsCursor? = null
            if (!isBzooContacts) {
                if (StringUtil.isBlank(selection)) {
                    // Fails early when the contact DAO is missing
                    ContactDataProvider.getInstance().localContactDao!!
                    Logger.d(
                        Pair.create("LocalContactDao", "queryCursorOfNotBusinessContact"),
                        "CONTACT|CONTACT_DB_OPERATION", "Get List of not Business Contact "
                    )
                    // Lists every contact that is not hidden, has is_TOTR_installed at 0 and is
                    // not pushed. The selection has no placeholders, so selectionArgs stays null.
                    val database = DatabaseProvider.getDatabase()
                    val builder = QueryBuilder("contacts")
                    builder.distinct = true
                    builder.columns = LocalContactDao.getContactColumns(context)
                    builder.selection = "hidden = 0 and is_TOTR_installed=0  and is_pushed=0 "
                    builder.selectionArgs = null
                    builder.orderBy = LocalContactDao.getSortOrder(context)
                    val cursor: Cursor? = database.query(builder.build())
                    // A null cursor leaves contactSelection null, and the method then returns
                    // null.
                    if (cursor != null) {
                        contactSelection = CachedItemsCursor(cursor, ContactDataProvider.contactCache, "system_contact_id")
                    }
                } else {
                    // Fails early when the contact DAO is missing
                    ContactDataProvider.getInstance().localContactDao!!
                    Logger.d(
                        Pair.create("LocalContactDao", "queryNotBusinessContactsCursorBySelection"),
                        "CONTACT|CONTACT_DB_OPERATION", "Get Not Business Contacts by selection :$selection"
                    )
                    // Single quotes are kept as they are because the pattern is a bound argument,
                    // so a name such as O'Neil stays one literal in the pattern.
                    var escapedSelection = selection ?: ""
                    // _ and % are LIKE wildcards. They are escaped so a typed underscore or
                    // percent sign is matched literally under the query's ESCAPE '§' clause.
                    if (escapedSelection.contains("_")) {
                        escapedSelection = StringUtil.escape(escapedSelection, "_")
                        Logger.d(
                            Pair.create("LocalContactDao", "queryNotBusinessContactsCursorBySelection"),
                            "THREAD|THREAD_DB_OPERATION", " selection = $escapedSelection"
                        )
                    }
                    if (escapedSelection.contains("%")) {
                        escapedSelection = StringUtil.escape(escapedSelection, "%")
                        Logger.d(
                            Pair.create("LocalContactDao", "queryNotBusinessContactsCursorBySelection"),
                            "THREAD|THREAD_DB_OPERATION", " selection = $escapedSelection"
                        )
                    }
                    // When normalization leaves nothing but blanks, the name pattern falls back to
                    // the escaped raw text, so the name part of the query still has a non-blank
                    // pattern.
                    val normalizedSelection = StringUtil.normalize(escapedSelection)
                    val nameSelection = if (StringUtil.isBlank(normalizedSelection)) escapedSelection else normalizedSelection
                    val database = DatabaseProvider.getDatabase()
                    // The first argument matches normalized_name and the second matches
                    // international_number. Both are wrapped in % for a substring match: typing
                    // "ann" gives "%ann%" for each.
                    val selectionArgs = arrayOf("%$nameSelection%", "%$escapedSelection%")
                    val builder = QueryBuilder("contacts")
                    builder.distinct = true
                    builder.columns = LocalContactDao.getContactColumns(context)
                    // In SQL, AND binds tighter than OR. The condition is therefore (is_pushed = 0
                    // AND name match AND hidden = 0) OR (a phone of the contact matches), and the
                    // contact's own hidden and is_pushed checks do not apply to matches found
                    // through the phone subquery.
                    builder.selection = "is_pushed = 0 AND normalized_name LIKE ?  ESCAPE '\u00a7' AND hidden = 0 OR system_contact_id IN (SELECT system_contact_id FROM phones WHERE is_pushed = 0 AND international_number LIKE ?  ESCAPE '\u00a7' AND admin = 0 AND hidden = 0)"
                    builder.selectionArgs = selectionArgs
                    builder.orderBy = LocalContactDao.getSortOrder(context)
                    val cursor: Cursor? = database.query(builder.build())
                    // The cursor is wrapped even when the database returned null.
                    contactSelection = CachedItemsCursor(cursor, ContactDataProvider.contactCache, "system_contact_id")
                }
            } else if (StringUtil.isBlank(selection)) {
                // Fails early when the contact DAO is missing
                ContactDataProvider.getInstance().localContactDao!!
                Logger.d(
                    Pair.create("LocalContactDao", "queryCursorOfAllBzoo"), "CONTACT|CONTACT_DB_OPERATION",
                    "Get ALl Bzoo Contacts"
                )
                val database = DatabaseProvider.getDatabase()
                val builder = QueryBuilder("contacts")
                builder.distinct = true
                builder.columns = LocalContactDao.getContactColumns(context)
                // Lists contacts that are not groups and not hidden and that have at least one
                // phone with mgm_type = 1 which is not hidden, not admin, not pushed and has
                // is_TOTR_installed at 0.
                builder.selection = "is_group = 0 and hidden = 0 and system_contact_id in (select system_contact_id from phones where is_TOTR_installed=0 and is_pushed=0  and mgm_type = 1 and admin = 0 and hidden = 0) "
                builder.selectionArgs = null
                builder.orderBy = LocalContactDao.getSortOrder(context)
                val cursor: Cursor? = database.query(builder.build())
                contactSelection = CachedItemsCursor(cursor, ContactDataProvider.contactCache, "system_contact_id")
            } else {
                // Fails early when the contact DAO is missing
                ContactDataProvider.getInstance().localContactDao!!
                Logger.d(
                    Pair.create("LocalContactDao", "queryBzooContactsCursorBySelection"),
                    "CONTACT|CONTACT_DB_OPERATION", "Get Bzoo Contacts by selection :$selection"
                )
                // Same escaping and normalizing as the non-Bzoo search above.
                var escapedSelection = selection ?: ""
                if (escapedSelection.contains("_")) {
                    escapedSelection = StringUtil.escape(escapedSelection, "_")
                    Logger.d(
                        Pair.create("LocalContactDao", "queryBzooContactsCursorBySelection"),
                        "THREAD|THREAD_DB_OPERATION", " selection = $escapedSelection"
                    )
                }
                if (escapedSelection.contains("%")) {
                    escapedSelection = StringUtil.escape(escapedSelection, "%")
                    Logger.d(
                        Pair.create("LocalContactDao", "queryBzooContactsCursorBySelection"),
                        "THREAD|THREAD_DB_OPERATION", " selection = $escapedSelection"
                    )
                }
                val normalizedSelection = StringUtil.normalize(escapedSelection)
                val nameSelection = if (StringUtil.isBlank(normalizedSelection)) escapedSelection else normalizedSelection
                val database = DatabaseProvider.getDatabase()
                val selectionArgs = arrayOf("%$nameSelection%", "%$escapedSelection%")
                val builder = QueryBuilder("contacts")
                builder.distinct = true
                builder.columns = LocalContactDao.getContactColumns(context)
                // Adds type_mgm = 1 to the name side and mgm_type = 1 to the phone side. As above,
                // the top-level OR keeps the two sides independent.
                builder.selection = "is_pushed = 0 AND type_mgm = 1 AND normalized_name LIKE ? ESCAPE '\u00a7' AND hidden = 0 OR system_contact_id IN (SELECT system_contact_id FROM phones WHERE is_pushed = 0 AND mgm_type = 1 AND international_number LIKE ? ESCAPE '\u00a7' AND admin = 0 AND hidden = 0)"
                builder.selectionArgs = selectionArgs
                builder.orderBy = LocalContactDao.getSortOrder(context)
                val cursor: Cursor? = database.query(builder.build())
                contactSelection = CachedItemsCursor(cursor, ContactDataProvider.contactCache, "system_contact_id")
            }
            return contactSelection
        }

        /**
         * The preference is read only while the JSON cache is null, and parsing happens only while
         * the DTO cache is null. If the "map_server" key is absent, getString gives null, so each
         * call reads the preferences again. A stored empty string is cached, so later calls skip
         * the preference read but still find nothing to parse, and the method returns null.
         */
        @JvmStatic
        fun getMapServer(): STWMapServerDTO? {
            if (MapServerConfigCache.mapServer == null) {
                if (MapServerConfigCache.mapServerJson == null) {
                    MapServerConfigCache.mapServerJson = PreferenceStore.getPreferences(
                        SdkEnvironment.sdkState.context
                    ).getString("map_server", null)
                }
                var serverJson: String? = MapServerConfigCache.mapServerJson
                if (serverJson != null) {
                    // An empty JSON string is handled like a missing one: nothing is parsed and
                    // the cached DTO stays null.
                    if (serverJson.length <= 0) serverJson = null
                    // The parsed DTO is stored in the shared cache, so later callers, including
                    // the static-map getters below, reuse it without parsing again.
                    if (serverJson != null) MapServerConfigCache.mapServer =
                        JsonHelper.fromJson(serverJson, STWMapServerDTO::class.java) as STWMapServerDTO?
                }
            }
            return MapServerConfigCache.mapServer
        }

        @JvmStatic
        fun getMapProviderId(mapProviderServiceType: String): Long? {
            // Reads the configuration through MapServerConfigCache.getMapServer() rather than
            // through this companion's getMapServer.
            val mapServer: STWMapServerDTO? = MapServerConfigCache.getMapServer()
            // Any custom configuration wins: the id is 4 for every service type, before the
            // per-service type is looked at.
            if (mapServer?.configuration?.custom != null) {
                return 4L
            }
            // The service string picks which section's type is read. Any string not listed falls
            // through to the reverse-geocoding type; for example, "Map provider search service"
            // reads search.type.
            val defaultProviderName: String? = when (mapProviderServiceType) {
                "Map provider tiles service" -> MapServerConfigCache.getMapServer()?.tiles?.type
                "Map provider static map service" -> MapServerConfigCache.getMapServer()?.staticMap?.type
                "Map provider search service" -> MapServerConfigCache.getMapServer()?.search?.type
                "Map provider geocoder service" -> MapServerConfigCache.getMapServer()?.geocoding?.type
                else -> MapServerConfigCache.getMapServer()?.reverseGeocoding?.type
            }
            // Only these three type names map to ids 0, 1 and 3. A missing section, a missing type
            // or any other name gives null. For example, a search type of "arcgis" gives 3.
            when (defaultProviderName) {
                "google-map" -> return 0L
                "open-street-map" -> return 1L
                "arcgis" -> return 3L
                else -> return null
            }
        }

        /**
         * Loads the configuration the same way getMapServer does, then returns the value of the
         * first static-map parameter named "HEIGHT", as stored. It returns null when the
         * configuration, the staticMap section, its parameter list or that parameter is missing.
         */
        @JvmStatic
        fun getStaticMapHeight(): String? {
            if (MapServerConfigCache.mapServer == null) {
                if (MapServerConfigCache.mapServerJson == null) {
                    MapServerConfigCache.mapServerJson = PreferenceStore.getPreferences(
                        SdkEnvironment.sdkState.context
                    ).getString("map_server", null)
                }
                var serverJson: String? = MapServerConfigCache.mapServerJson
                if (serverJson != null) {
                    if (serverJson.length <= 0) serverJson = null
                    if (serverJson != null) MapServerConfigCache.mapServer =
                        JsonHelper.fromJson(serverJson, STWMapServerDTO::class.java) as STWMapServerDTO?
                }
            }
            val parameters: List<ParameterDTO>? =
                MapServerConfigCache.mapServer?.staticMap?.parameters
            // firstOrNull means that if the name appears twice, only the first entry counts.
            val captionParam: ParameterDTO? =
                parameters?.firstOrNull { param: ParameterDTO -> param.name == "HEIGHT" }
            return if (captionParam != null) captionParam.value else null
        }

        /**
         * Works like getStaticMapHeight but looks up the "WIDTH" parameter.
         */
        @JvmStatic
        fun getStaticMapWidth(): String? {
            if (MapServerConfigCache.mapServer == null) {
                if (MapServerConfigCache.mapServerJson == null) {
                    MapServerConfigCache.mapServerJson = PreferenceStore.getPreferences(
                        SdkEnvironment.sdkState.context
                    ).getString("map_server", null)
                }
                var serverJson: String? = MapServerConfigCache.mapServerJson
                if (serverJson != null) {
                    if (serverJson.length <= 0) serverJson = null
                    if (serverJson != null) MapServerConfigCache.mapServer =
                        JsonHelper.fromJson(serverJson, STWMapServerDTO::class.java) as STWMapServerDTO?
                }
            }
            val parameters: List<ParameterDTO>? =
                MapServerConfigCache.mapServer?.staticMap?.parameters
            val captionParam: ParameterDTO? =
                parameters?.firstOrNull { param: ParameterDTO -> param.name == "WIDTH" }
            return if (captionParam != null) captionParam.value else null
        }

        /**
         * Works like getStaticMapHeight but looks up the "ZOOM" parameter of the static-map
         * section, not the tiles section.
         */
        @JvmStatic
        fun getStaticMapZoom(): String? {
            if (MapServerConfigCache.mapServer == null) {
                if (MapServerConfigCache.mapServerJson == null) {
                    MapServerConfigCache.mapServerJson = PreferenceStore.getPreferences(
                        SdkEnvironment.sdkState.context
                    ).getString("map_server", null)
                }
                var serverJson: String? = MapServerConfigCache.mapServerJson
                if (serverJson != null) {
                    if (serverJson.length <= 0) serverJson = null
                    if (serverJson != null) MapServerConfigCache.mapServer =
                        JsonHelper.fromJson(serverJson, STWMapServerDTO::class.java) as STWMapServerDTO?
                }
            }
            val parameters: List<ParameterDTO>? =
                MapServerConfigCache.mapServer?.staticMap?.parameters
            val captionParam: ParameterDTO? =
                parameters?.firstOrNull { param: ParameterDTO -> param.name == "ZOOM" }
            return if (captionParam != null) captionParam.value else null
        }

        /**
         * The ZOOM parameter of the tiles service, or null when the configuration or parameter is
         * absent.
         */
        @JvmStatic
        fun getOSMZoomLevel(): String? =
            MapServerConfigCache.getMapServer()?.tiles?.parameters?.firstOrNull { it.name == "ZOOM" }?.value

        /**
         * Works like getStaticMapHeight but looks up the "PROVIDER" parameter.
         */
        @JvmStatic
        fun getStaticMapProvider(): String? {
            if (MapServerConfigCache.mapServer == null) {
                if (MapServerConfigCache.mapServerJson == null) {
                    MapServerConfigCache.mapServerJson = PreferenceStore.getPreferences(
                        SdkEnvironment.sdkState.context
                    ).getString("map_server", null)
                }
                var serverJson: String? = MapServerConfigCache.mapServerJson
                if (serverJson != null) {
                    if (serverJson.length <= 0) serverJson = null
                    if (serverJson != null) MapServerConfigCache.mapServer =
                        JsonHelper.fromJson(serverJson, STWMapServerDTO::class.java) as STWMapServerDTO?
                }
            }
            val parameters: List<ParameterDTO>? =
                MapServerConfigCache.mapServer?.staticMap?.parameters
            val captionParam: ParameterDTO? =
                parameters?.firstOrNull { param: ParameterDTO -> param.name == "PROVIDER" }
            return if (captionParam != null) captionParam.value else null
        }

        /**
         * Returns null only for a null wrapper. Otherwise it moves the wrapped cursor to the first
         * row and reads one item per row, count times. getItem takes no position, so the loop
         * advances the shared cursor itself after each read. An empty cursor yields an empty list.
         * Rows whose item is null are skipped, so the list can be shorter than the row count. The
         * cursor is left open, and closing it stays with the caller.
         */
        @JvmStatic
        fun toContactList(contacts: CachedItemsCursor?): ArrayList<ContactItem>? {
            if (contacts == null) return null
            val cursor: Cursor = contacts.cursor
            cursor.moveToFirst()
            val contactsList: ArrayList<ContactItem> = ArrayList<ContactItem>()
            for (i in 0 until cursor.count) {
                val contact: ContactItem? =
                    contacts.getItem() as ContactItem?
                if (contact != null) contactsList.add(contact)
                cursor.moveToNext()
            }
            return contactsList
        }

        /**
         * A plain pass-through to queryBusinessContactsCursor with the same arguments.
         */
        @JvmStatic
        fun queryBusinessContactsCursorByOption(
            context: Context,
            queryFilter: STWContactFilterOption?,
            selection: String?
        ): CachedItemsCursor? = queryBusinessContactsCursor(context, queryFilter, selection)

        /**
         * With a blank selection, this lists pushed, visible contacts that pass the group filter.
         * Otherwise it searches names, alias, position, email and phone numbers among pushed
         * contacts. As in queryContactsCursor, the DAO is dereferenced first, and only the blank
         * branch returns null for a null database cursor.
         */
        @JvmStatic
        fun queryBusinessContactsCursor(
            context: Context,
            queryFilter: STWContactFilterOption?,
            selection: String?
        ): CachedItemsCursor? {
            var contactSelection: CachedItemsCursor? = null
            if (StringUtil.isBlank(selection)) {
                // Fails early when the contact DAO is missing
                ContactDataProvider.getInstance().localContactDao!!
                Logger.d(
                    Pair.create("LocalContactDao", "queryCursorOfBusinessContact"), "CONTACT|CONTACT_DB_OPERATION",
                    "Get List of Business Contact "
                )
                val database = DatabaseProvider.getDatabase()
                // The text from appendGroupFilter is followed directly by the is_pushed test, so
                // it has to be empty or end with a connector for the SQL to be valid. The log
                // shows the filter before that test is added.
                val query: StringBuffer = LocalContactDao.appendGroupFilter(queryFilter, StringBuffer())
                Logger.d(
                    Pair.create("LocalContactDao", "queryCursorOfBusinessContact"), "CONTACT|CONTACT_DB_OPERATION",
                    "query : " + query.toString()
                )
                // Produces the filter text followed by "is_pushed=1  and hidden = 0". This
                // selection has no placeholders.
                val querySelection = query.append("is_pushed").append("=").append("1 ").append(" and ").append("hidden")
                    .append(" = ").append(0).toString()
                val builder = QueryBuilder("contacts")
                builder.distinct = true
                builder.columns = LocalContactDao.getContactColumns(context)
                builder.selection = querySelection
                builder.selectionArgs = null
                builder.orderBy = LocalContactDao.getSortOrder(context)
                val cursor: Cursor? = database.query(builder.build())
                if (cursor != null) {
                    contactSelection = CachedItemsCursor(cursor, ContactDataProvider.contactCache, "system_contact_id")
                }
            } else {
                // Fails early when the contact DAO is missing
                ContactDataProvider.getInstance().localContactDao!!
                Logger.d(
                    Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "CONTACT|CONTACT_DB_OPERATION",
                    "Get Contacts By selection, selection:" + selection + ", filtersList :" + queryFilter + ", contactStatusFilter:2"
                )
                var escapedSelection = selection ?: ""
                if (escapedSelection.contains("_")) {
                    escapedSelection = StringUtil.escape(escapedSelection, "_")
                    Logger.d(
                        Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                        " selection = $escapedSelection"
                    )
                }
                if (escapedSelection.contains("%")) {
                    escapedSelection = StringUtil.escape(escapedSelection, "%")
                    Logger.d(
                        Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                        " selection = $escapedSelection"
                    )
                }
                var normalizedSelection = StringUtil.normalize(escapedSelection)
                Logger.d(
                    Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "CONTACT|CONTACT_DB_OPERATION",
                    " selectionNormalized = $normalizedSelection"
                )
                // If normalization leaves nothing but blanks, the name and alias patterns use the
                // escaped raw text instead.
                if (StringUtil.isBlank(normalizedSelection)) {
                    normalizedSelection = escapedSelection
                }
                val database = DatabaseProvider.getDatabase()
                // Ends with "is_pushed = 1 and ", so the "hidden = 0" added below joins it
                // directly.
                val filterQuery = LocalContactDao.appendGroupFilter(queryFilter, StringBuffer()).append("is_pushed")
                    .append(" = ").append(1).append(" and ").toString()
                Logger.d(
                    Pair.create("LocalContactDao", "addContactFilterParamToRequest"), "CONTACT|CONTACT_DB_OPERATION",
                    "Add Contact Filter Param To Request ,query:$filterQuery"
                )
                // Arguments bind to ? placeholders by position, so they must be added in exactly
                // the order their placeholders appear in the final selection.
                val args = ArrayList<String>()
                // The alias status decides which name columns are searched and how many name
                // arguments there are: six for ALIAS_INACTIVE and twelve for ALIAS_ONLY and
                // NAME_AND_ALIAS.
                val nameFormat = AccountManager.getAliasStatus()
                val nameQuery: String
                // Each of the six patterns matches the text at a word start: the start of the
                // name, or after a space, hyphen, en dash, em dash or "(". For "jo", the patterns
                // are "jo%", "% jo%", "%-jo%" and so on, so "Anna (Jo)" matches through "%(jo%".
                if (nameFormat == ContactNameFormat.ALIAS_INACTIVE) {
                    args.add("$normalizedSelection%")
                    args.add("% $normalizedSelection%")
                    args.add("%-$normalizedSelection%")
                    args.add("%\u2013$normalizedSelection%")
                    args.add("%\u2014$normalizedSelection%")
                    args.add("%($normalizedSelection%")
                    nameQuery = "normalized_name LIKE ? ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7'"
                } else if (nameFormat == ContactNameFormat.ALIAS_ONLY) {
                    args.add("$normalizedSelection%")
                    args.add("% $normalizedSelection%")
                    args.add("%-$normalizedSelection%")
                    args.add("%\u2013$normalizedSelection%")
                    args.add("%\u2014$normalizedSelection%")
                    args.add("%($normalizedSelection%")
                    // The ELSE branch of the CASE has its own six alias placeholders
                    args.add("$normalizedSelection%")
                    args.add("% $normalizedSelection%")
                    args.add("%-$normalizedSelection%")
                    args.add("%\u2013$normalizedSelection%")
                    args.add("%\u2014$normalizedSelection%")
                    args.add("%($normalizedSelection%")
                    nameQuery = " CASE WHEN alias IS NULL  OR alias IS '' THEN normalized_name LIKE ? ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' ELSE alias LIKE ? ESCAPE '\u00a7' OR alias like ?  ESCAPE '\u00a7' OR alias like ?  ESCAPE '\u00a7' OR alias like ?  ESCAPE '\u00a7' OR alias like ?  ESCAPE '\u00a7' OR alias like ?  ESCAPE '\u00a7' END"
                } else if (nameFormat == ContactNameFormat.NAME_AND_ALIAS) {
                    args.add("$normalizedSelection%")
                    args.add("% $normalizedSelection%")
                    args.add("%-$normalizedSelection%")
                    args.add("%\u2013$normalizedSelection%")
                    args.add("%\u2014$normalizedSelection%")
                    args.add("%($normalizedSelection%")
                    args.add("$normalizedSelection%")
                    args.add("% $normalizedSelection%")
                    args.add("%-$normalizedSelection%")
                    args.add("%\u2013$normalizedSelection%")
                    args.add("%\u2014$normalizedSelection%")
                    args.add("%($normalizedSelection%")
                    nameQuery = "normalized_name LIKE ? ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR alias LIKE ? ESCAPE '\u00a7' OR alias like ?  ESCAPE '\u00a7' OR alias like ?  ESCAPE '\u00a7' OR alias like ?  ESCAPE '\u00a7' OR alias like ?  ESCAPE '\u00a7' OR alias like ?  ESCAPE '\u00a7'"
                } else {
                    nameQuery = ""
                }
                // The parenthesis opened after "hidden = 0 AND" is closed only when the phone
                // subquery is appended below. The two position and three email placeholders take
                // the five arguments added next, in this order: "x%" and "% x%" for position, then
                // "x%", "%@x%" and "%@%.x%" for email.
                var selectionQuery = filterQuery + "hidden = 0 AND (" + nameQuery +
                    " OR position LIKE ?  ESCAPE '\u00a7' OR position LIKE ?  ESCAPE '\u00a7' OR email LIKE ?  ESCAPE '\u00a7' OR email LIKE  ?  ESCAPE '\u00a7' OR email LIKE ?  ESCAPE '\u00a7'"
                // Text starting with "." adds a sixth email placeholder, meant for a domain-like
                // search. Its argument is the sixth one added here.
                if (escapedSelection.startsWith(".")) {
                    selectionQuery = selectionQuery + " OR email LIKE  ?  ESCAPE '\u00a7'"
                    args.add("$escapedSelection%")
                    args.add("% $escapedSelection%")
                    args.add("$escapedSelection%")
                    args.add("%@$escapedSelection%")
                    args.add("%@%.$escapedSelection%")
                    // The regex "." matches any character, so replaceFirst removes the first
                    // character, which here is the leading dot. For ".fr" this gives "%@%.fr%",
                    // while the argument above gives "%@%..fr%".
                    args.add("%@%." + Pattern.compile(".").matcher(escapedSelection).replaceFirst("") + "%")
                    // The last argument in either branch fills the international number
                    // placeholder appended before the closing parenthesis.
                    args.add("%\u00a7$escapedSelection%")
                } else {
                    args.add("$escapedSelection%")
                    args.add("% $escapedSelection%")
                    args.add("$escapedSelection%")
                    args.add("%@$escapedSelection%")
                    args.add("%@%.$escapedSelection%")
                    args.add("%\u00a7$escapedSelection%")
                }
                // The argument count must equal the placeholder count. For ALIAS_INACTIVE this is
                // 6 + 5 + 1 = 12, or 13 with a leading dot. For ALIAS_ONLY it is 12 + 5 + 1 = 18,
                // or 19 with a leading dot.
                val selectionArgs: Array<String> = args.toTypedArray()
                // The phone subquery sits inside the parentheses. The group filter, is_pushed = 1
                // and hidden = 0 therefore apply to every alternative, including matches by phone
                // number, unlike in queryContactsCursor.
                val fullSelection = StringBuilder(selectionQuery)
                    .append(" OR system_contact_id IN (SELECT system_contact_id FROM phones WHERE ")
                    .append("is_pushed = 1 and ")
                    .append("international_number LIKE  ?  ESCAPE '\u00a7' AND admin = 0 AND hidden = 0))").toString()
                val builder = QueryBuilder("contacts")
                builder.distinct = true
                builder.columns = LocalContactDao.getContactColumns(context)
                builder.selection = fullSelection
                builder.selectionArgs = selectionArgs
                builder.orderBy = LocalContactDao.getSortOrder(context)
                val cursor: Cursor? = database.query(builder.build())
                // The cursor is wrapped even when the database returned null.
                contactSelection = CachedItemsCursor(cursor, ContactDataProvider.contactCache, "system_contact_id")
            }
            return contactSelection
        }

        /**
         * Maps contactType 1 to the value 1, 2 to 0, and every other value to -1, then passes that
         * value to ContactDataProvider. A blank selection lists all matching contacts, and any
         * other selection runs a search. For example, contactType 3 with "ann" calls
         * getContactsCursorBySelection(context, -1, "ann").
         */
        @JvmStatic
        fun queryContactsCursorByType(
            context: Context,
            contactType: Int,
            selection: String?
        ): CachedItemsCursor? {
            var contactSelection: CachedItemsCursor? = null
            if (contactType == 1) {
                contactSelection = if (StringUtil.isBlank(selection)) {
                    ContactDataProvider.getInstance().getBusinessContactsCursor(1, context)
                } else {
                    ContactDataProvider.getInstance()
                        .getContactsCursorBySelection(context, 1, selection)
                }
            } else if (contactType == 2) {
                contactSelection = if (StringUtil.isBlank(selection)) {
                    ContactDataProvider.getInstance().getBusinessContactsCursor(0, context)
                } else {
                    ContactDataProvider.getInstance()
                        .getContactsCursorBySelection(context, 0, selection)
                }
            } else {
                contactSelection = if (StringUtil.isBlank(selection)) {
                    ContactDataProvider.getInstance().getBusinessContactsCursor(-1, context)
                } else {
                    ContactDataProvider.getInstance()
                        .getContactsCursorBySelection(context, -1, selection)
                }
            }
            return contactSelection
        }
    }
}
