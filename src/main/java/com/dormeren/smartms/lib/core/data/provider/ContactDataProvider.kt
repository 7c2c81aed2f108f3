/*
 * Keeps the contacts table, its in-memory caches and the related phone and thread rows in step as
 * contacts and groups are created, changed, looked up and deleted. Server data enters through
 * updateGroupFromHttp and addOrUpdateSubscriber. These create or reuse phone rows, pick a system
 * contact id (new local ids come from generateSystemContactId and are negative), and then call
 * insertContact followed by updateContact. The single-row lookups read contactCache first and fall
 * back to SQL queries. Except for getContactByGroupId, they pass each loaded row to cacheContact,
 * which also fills the maps from local id and from group id to system contact id. updateContact
 * and deleteContact carry changes outward: a renamed contact rewrites participant names on its
 * threads, and a deleted contact either detaches or deletes each of its phones, depending on
 * whether conversations still reference the number.
 */
package com.dormeren.smartms.lib.core.data.provider

import app.account.AccountManager
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.core.data.sync.item.GroupItem
import com.dormeren.smartms.lib.core.data.sync.item.SubscriberItem
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import app.async.tasks.SdkConfigurationManager
import database.DatabaseProvider as LocalDatabase
import profile.picture.ContactNameFormat
import app.contacts.LocalContactDao
import app.contacts.LocalDao
import app.di.PreferenceStore
import database.DatabaseProvider
import database.QueryBuilder
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import core.SdkEnvironment
import config.AppResources
import app.media.CommonUtil
import app.util.ContactUtil
import util.PhoneUtil
import app.media.StringUtil
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

/**
 * Instances come from getInstance. The contact cache and both id maps live in the companion
 * object, so every instance and every static helper here shares the same cached state.
 */
class ContactDataProvider {
    val localContactDao = LocalContactDao(1)

    /**
     * Insert a Contact to the contact table
     * @param item The contact to be inserted
     * @return id of the inserted row, -1 if contact is already present
     */
    fun insertContact(context: Context, item: ContactItem): Long {
        // The duplicate check goes through the cache and then the database. A contact already
        // stored under this system contact id makes the method return -1 without touching the
        // table.
        if (getContactBySystemContactId(context, item.systemContactId) != null)
            return -1
        val systemContactId = item.systemContactId
        // Clears any cache entry for this id before the row is written. The item itself is cached
        // only after the insert returns a positive row id.
        contactCache.remove(systemContactId)
        // normalized_name is derived here from contactName, so callers do not have to set it.
        // getContactsCursorBySelection searches on this column, so a contact inserted without a
        // name cannot be found by a name search.
        item._setNormalizedName(StringUtil.normalizeText(item.contactName))

        val entity = ContactMapper.toContactEntity(item)
        // The DAO returns the new row id. A value of 0 or less is passed back to the caller
        // unchanged, and in that case the item is neither given an id nor cached.
        val itemId = LocalDatabase.getInstance(context).contactDao().insert(entity)

        if (itemId > 0) {
            // The row id becomes the item's local id, stored as a string. cacheContact uses it as
            // the key in systemContactIdById.
            item._setId(itemId.toString())
            cacheContact(item)
        }
        return itemId
    }

    /**
     * Update a contact in the contact table
     * @param initialContact The contact to be updated
     */
    fun updateContact(context: Context, initialContact: ContactItem, values: ContentValues): Long {

        // A contact without a local id is resolved through its system contact id. If no stored row
        // with an id exists, nothing is written and -1 is returned. Otherwise the stored id is
        // copied onto initialContact itself, so the caller's object is changed.
        if (StringUtil.isBlank(initialContact.id)) {
            val storedContact = getContactBySystemContactId(context, initialContact.systemContactId)
            if (storedContact == null || StringUtil.isBlank(storedContact.id))
                return -1
            initialContact._setId(storedContact.id)
        }

        // The name to normalize is the new display_name when values carries a non-blank one,
        // otherwise the contact's current name. For example, values {display_name: "Ann Lee"}
        // normalizes "Ann Lee", while values holding only an email re-normalizes the existing
        // contactName.
        val finalName: String? =
            if (StringUtil.isBlank(values.getAsString("display_name")))
                initialContact.contactName
            else
                values.getAsString("display_name")


        // This writes normalized_name into the caller's ContentValues. The same object then drives
        // the clone below, the cache refresh and the display_name check, so the caller sees the
        // added key after the call.
        if (!StringUtil.isBlank(finalName))
            values.put(
                "normalized_name",
                StringUtil.normalizeText(finalName)
            )

        // Changes go onto a clone so that initialContact keeps its old field values. The old type
        // and the group flag are read from initialContact after the write, for the subscription
        // log and for choosing which threads to rename.
        val updatedContact = initialContact.clone()
        updatedContact?.apply {
            // Only keys present in values are applied to the clone. Flags are stored as integers
            // and only 1 maps to true, so 0, any other number or a null value maps to false.
            if (values.containsKey("normalized_name"))
                _setNormalizedName(values.getAsString("normalized_name"))
            if (values.containsKey("display_name"))
                _setContactName(values.getAsString("display_name"))
            if (values.containsKey("type_mgm"))
                _setType(values.getAsInteger("type_mgm"))
            if (values.containsKey("photo_uri"))
                _setPhotoUri(values.getAsString("photo_uri"))
            if (values.containsKey("sort_key"))
                _setSortKey(values.getAsString("sort_key"))
            if (values.containsKey("version"))
                _setVersion(values.getAsString("version"))
            if (values.containsKey("admin"))
                _setAdminType(values.getAsInteger("admin"))
            if (values.containsKey("hidden"))
                _setHidden(1 == values.getAsInteger("hidden"))
            if (values.containsKey("custom_status"))
                _setStatus(values.getAsString("custom_status"))
            if (values.containsKey("email"))
                _setEmail(values.getAsString("email"))
            if (values.containsKey("position"))
                _setPosition(values.getAsString("position"))
            if (values.containsKey("first_name"))
                _setFirstName(values.getAsString("first_name"))
            if (values.containsKey("last_name"))
                _setLastName(values.getAsString("last_name"))
            if (values.containsKey("picture_timestamp"))
                _setPictureTimeStamp(values.getAsLong("picture_timestamp"))
            if (values.containsKey("contact_group_name"))
                _setGroupName(values.getAsString("contact_group_name"))
            if (values.containsKey("contact_group_id"))
                _setGroupId(values.getAsLong("contact_group_id"))
            if (values.containsKey("contact_ids"))
                _setContactIds(values.getAsString("contact_ids"))
            if (values.containsKey("is_group"))
                _setGroup(values.getAsInteger("is_group") == 1)
            if (values.containsKey("is_pushed"))
                _setPushedFromServer(values.getAsInteger("is_pushed") == 1)
            if (values.containsKey("group_phone_numbers"))
                _setGroupPhoneNumbers(values.getAsString("group_phone_numbers"))
            if (values.containsKey("radio_channel_name"))
                _setRadioChannelName(values.getAsString("radio_channel_name"))
            if (values.containsKey("radio_channel_identifier"))
                _setRadioChannelIdentifier(values.getAsString("radio_channel_identifier"))
            if (values.containsKey("channel_level"))
                _setMultiChannelLevel(values.getAsLong("channel_level"))
            if (values.containsKey("available_only_recipient"))
                _setOnlyAvailableRecipientEnabled(values.getAsInteger("available_only_recipient") == 1)
            if (values.containsKey("wt_supervisory_level"))
                _setWTSupervisoryLevel(values.getAsInteger("wt_supervisory_level"))
            if (values.containsKey("last_local_update"))
                _setLastLocalUpdate(values.getAsString("last_local_update"))
            if (values.containsKey("last_server_update"))
                _setLastServerUpdate(values.getAsString("last_server_update"))
            if (values.containsKey("geolocation_user_availability"))
                _setUserAvailability(values.getAsInteger("geolocation_user_availability"))
            if (values.containsKey("user_reachability"))
                _setUserReachability(values.getAsInteger("user_reachability"))
            if (values.containsKey("group_ids"))
                _setGroupIds(values.getAsString("group_ids"))
            if (values.containsKey("contact_operational_status_id"))
                _setOperationalStatus(values.getAsInteger("contact_operational_status_id"))
            if (values.containsKey("prearranged_call_group_id"))
                _setPrearrangedCallGroupId(values.getAsString("prearranged_call_group_id"))
            if (values.containsKey("prearranged_emergency_call_group_id"))
                _setPrearrangedEmergencyCallGroupId(values.getAsString("prearranged_emergency_call_group_id"))
            if (values.containsKey("group_auto_connection"))
                setGroupAutomaticConnection(values.getAsInteger("group_auto_connection") == 1)
            if (values.containsKey("group_deny_transmission"))
                setGroupDenyTransmission(values.getAsInteger("group_deny_transmission") == 1)
            if (values.containsKey("external_link_channel"))
                _setExternalLinkChannel(values.getAsInteger("external_link_channel") == 1)
            if (values.containsKey("user_connected_status"))
                _setUserConnected(values.getAsInteger("user_connected_status") == 1)
            if (values.containsKey("prearranged_audio_conference_group_id"))
                _setPrearrangedAudioConferenceGroupId(
                    values.getAsString("prearranged_audio_conference_group_id")
                )
            if (values.containsKey("is_guest"))
                _setAsGuest(values.getAsInteger("is_guest") == 1)
            if (values.containsKey("alias"))
                _setAlias(values.getAsString("alias"))
            if (values.containsKey("is_member"))
                setMember(values.getAsInteger("is_member") == 1)
            if (values.containsKey("contact_type"))
                setContactType(values.getAsInteger("contact_type"))
            if (values.containsKey("is_favorite"))
                setFavorite(values.getAsInteger("is_favorite") == 1)
            if (values.containsKey("deny_group_communication"))
                setDenyGroupCommunication(values.getAsInteger("deny_group_communication") == 1)
            if (values.containsKey("allow_to_create_channel"))
                setAllowToCreateChannel(values.getAsInteger("allow_to_create_channel") == 1)
            if (values.containsKey("multicast_ip_address"))
                setMulticastIPAddress(values.getAsString("multicast_ip_address"))
        }

        // The whole mapped entity is written, not just the changed columns. Fields absent from
        // values are therefore written again with the clone's current values.
        val entity = ContactMapper.toContactEntity(updatedContact)
        // rowsAffected is the number of updated rows and is also the return value. 0 means no
        // stored row matched the entity, and then the cache refresh and thread renaming below are
        // skipped.
        val rowsAffected = LocalDatabase.getInstance(context).contactDao().update(entity).toLong()

        if (rowsAffected > 0) {
            // A subscription is logged only when type_mgm moves to 1 from a different previous
            // type, for example 0 → 1. Setting 1 on a contact that was already type 1 logs
            // nothing.
            val newTypeMgm = values.getAsInteger("type_mgm")
            // Detect any new user subscriptions to the service
            if (newTypeMgm != null && newTypeMgm == 1 && initialContact.type != 1)
                Logger.i(
                    Pair.create("ContactDataProvider", "updateContact"),
                    "CONTACT|CONTACT_DB_OPERATION", "New contact is now subscribed to the service"
                )

            // Refresh the cached copy of the contact with the new values
            val cachedContact = getContactBySystemContactId(context, initialContact.systemContactId)
            // If the contact was not cached, the lookup reloads the row just written and caches
            // it. The values are then applied to the returned item and it is stored again under
            // the same system contact id, so later lookups see the new fields.
            if (cachedContact != null) {
                cachedContact.apply {
                    if (values.containsKey("display_name"))
                        _setContactName(values.getAsString("display_name"))
                    if (values.containsKey("type_mgm"))
                        _setType(values.getAsInteger("type_mgm"))
                    if (values.containsKey("photo_uri"))
                        _setPhotoUri(values.getAsString("photo_uri"))
                    if (values.containsKey("sort_key"))
                        _setSortKey(values.getAsString("sort_key"))
                    if (values.containsKey("version"))
                        _setVersion(values.getAsString("version"))
                    if (values.containsKey("admin"))
                        _setAdminType(values.getAsInteger("admin"))
                    if (values.containsKey("hidden"))
                        _setHidden(1 == values.getAsInteger("hidden"))
                    if (values.containsKey("custom_status"))
                        _setStatus(values.getAsString("custom_status"))
                    if (values.containsKey("email"))
                        _setEmail(values.getAsString("email"))
                    if (values.containsKey("position"))
                        _setPosition(values.getAsString("position"))
                    if (values.containsKey("first_name"))
                        _setFirstName(values.getAsString("first_name"))
                    if (values.containsKey("last_name"))
                        _setLastName(values.getAsString("last_name"))
                    if (values.containsKey("alias"))
                        _setAlias(values.getAsString("alias"))
                    if (values.containsKey("picture_timestamp"))
                        _setPictureTimeStamp(values.getAsLong("picture_timestamp"))
                    if (values.containsKey("contact_group_name"))
                        _setGroupName(values.getAsString("contact_group_name"))
                    if (values.containsKey("contact_group_id"))
                        _setGroupId(values.getAsLong("contact_group_id"))
                    if (values.containsKey("contact_ids"))
                        _setContactIds(values.getAsString("contact_ids"))
                    if (values.containsKey("is_group"))
                        _setGroup(values.getAsInteger("is_group") == 1)
                    if (values.containsKey("is_pushed"))
                        _setPushedFromServer(values.getAsInteger("is_pushed") == 1)
                    if (values.containsKey("group_phone_numbers"))
                        _setGroupPhoneNumbers(values.getAsString("group_phone_numbers"))
                    if (values.containsKey("radio_channel_name"))
                        _setRadioChannelName(values.getAsString("radio_channel_name"))
                    if (values.containsKey("radio_channel_identifier"))
                        _setRadioChannelIdentifier(values.getAsString("radio_channel_identifier"))
                    if (values.containsKey("channel_level"))
                        _setMultiChannelLevel(values.getAsLong("channel_level"))
                    if (values.containsKey("available_only_recipient"))
                        _setOnlyAvailableRecipientEnabled(values.getAsInteger("available_only_recipient") == 1)
                    if (values.containsKey("wt_supervisory_level"))
                        _setWTSupervisoryLevel(values.getAsInteger("wt_supervisory_level"))
                    if (values.containsKey("last_local_update"))
                        _setLastLocalUpdate(values.getAsString("last_local_update"))
                    if (values.containsKey("last_server_update"))
                        _setLastServerUpdate(values.getAsString("last_server_update"))
                    if (values.containsKey("geolocation_user_availability"))
                        _setUserAvailability(values.getAsInteger("geolocation_user_availability"))
                    if (values.containsKey("user_reachability"))
                        _setUserReachability(values.getAsInteger("user_reachability"))
                    if (values.containsKey("group_ids"))
                        _setGroupIds(values.getAsString("group_ids"))
                    if (values.containsKey("contact_operational_status_id"))
                        _setOperationalStatus(values.getAsInteger("contact_operational_status_id"))
                    if (values.containsKey("prearranged_call_group_id"))
                        _setPrearrangedCallGroupId(values.getAsString("prearranged_call_group_id"))
                    if (values.containsKey("prearranged_emergency_call_group_id"))
                        _setPrearrangedEmergencyCallGroupId(values.getAsString("prearranged_emergency_call_group_id"))
                    if (values.containsKey("group_auto_connection"))
                        setGroupAutomaticConnection(values.getAsInteger("group_auto_connection") == 1)
                    if (values.containsKey("group_deny_transmission"))
                        setGroupDenyTransmission(values.getAsInteger("group_deny_transmission") == 1)
                    if (values.containsKey("external_link_channel"))
                        _setExternalLinkChannel(values.getAsInteger("external_link_channel") == 1)
                    if (values.containsKey("user_connected_status"))
                        _setUserConnected(values.getAsInteger("user_connected_status") == 1)
                    if (values.containsKey("prearranged_audio_conference_group_id"))
                        _setPrearrangedAudioConferenceGroupId(
                            values.getAsString("prearranged_audio_conference_group_id")
                        )
                    if (values.containsKey("is_guest"))
                        _setAsGuest(values.getAsInteger("is_guest") == 1)
                    if (values.containsKey("is_member"))
                        setMember(values.getAsInteger("is_member") == 1)
                    if (values.containsKey("contact_type"))
                        setContactType(values.getAsInteger("contact_type"))
                    if (values.containsKey("is_favorite"))
                        setFavorite(values.getAsInteger("is_favorite") == 1)
                    if (values.containsKey("deny_group_communication"))
                        setDenyGroupCommunication(values.getAsInteger("deny_group_communication") == 1)
                    if (values.containsKey("allow_to_create_channel"))
                        setAllowToCreateChannel(values.getAsInteger("allow_to_create_channel") == 1)
                    if (values.containsKey("multicast_ip_address"))
                        setMulticastIPAddress(values.getAsString("multicast_ip_address"))
                }
                contactCache.put(initialContact.systemContactId, cachedContact)
            }

            // Thread participant names are built from contact names, so they are rebuilt only when
            // display_name was part of this update.
            if (values.containsKey("display_name")) {
                // A group contact has at most one thread, looked up by its group id. A plain
                // contact may appear in several threads, so one search runs for each of its phone
                // numbers.
                if (initialContact.isGroup) {
                    val threads = listOfNotNull(
                        ThreadDataProvider.getInstance().getThreadByGroupId(
                            initialContact.groupId.toString()
                        )
                    )
                    if (threads != null) {
                        for (threadItem in threads) {
                            val threadValues = ContentValues()
                            threadValues.put(
                                "thread_participants_name",
                                CommonUtil.getFormattedContactsDisplay(
                                    context,
                                    threadItem.groupContactIds,
                                    threadItem.recipientIds
                                )
                            )
                            ThreadDataProvider.getInstance().updateThread(context, threadItem, threadValues)
                        }
                    }
                } else {
                    val phoneItems =
                        PhoneDataProvider.getInstance().getPhonesBySystemContactId(initialContact.systemContactId)
                    if (phoneItems != null) {
                        // The HashSet merges threads reached through more than one of the
                        // contact's numbers, so each thread is rewritten once. It stays null when
                        // no phone produced a result list.
                        var threadItems: HashSet<ThreadItem>? = null
                        for (phoneItem in phoneItems) {
                            val internationalNumber = phoneItem.internationalNumber
                            // A phone without an international number keeps the empty list and is
                            // not searched.
                            var items: ArrayList<ThreadItem>? = ArrayList()
                            if (!StringUtil.isBlank(internationalNumber))
                                items = LocalDao.queryRelatedThreadsByRecipientNumbers(-1, internationalNumber)
                            if (items != null) {
                                if (threadItems == null)
                                    threadItems = HashSet()
                                threadItems.addAll(items)
                            }
                        }
                        if (threadItems != null) {
                            for (threadItem in threadItems) {
                                val threadValues = ContentValues()
                                threadValues.put(
                                    "thread_participants_name",
                                    CommonUtil.getFormattedContactsDisplay(
                                        context,
                                        threadItem.groupContactIds,
                                        threadItem.recipientIds
                                    )
                                )
                                ThreadDataProvider.getInstance().updateThread(context, threadItem, threadValues)
                            }
                        }
                    }
                }
            }
        }

        Logger.d(
            Pair.create("ContactDataProvider", "handleExternalTypeOfThread"),
            "CONTACT|CONTACT_DB_OPERATION", "contactItem.isGroup() = " + initialContact.isGroup
        )

        // This block runs whether or not the update changed a row. For a non-group contact it
        // walks the phones in order and takes the first single-recipient thread found, stopping at
        // that hit.
        if (!initialContact.isGroup) {
            val phoneItems =
                PhoneDataProvider.getInstance().getPhonesBySystemContactId(initialContact.systemContactId)
            var threadItem: ThreadItem? = null

            // Search for a Single thread for this number
            if (phoneItems != null) {
                for (phone in phoneItems) {
                    threadItem =
                        ThreadDataProvider.getInstance().getThreadBySingleRecipientNumber(
                            1,
                            phone.internationalNumber
                        )
                    if (threadItem != null) {
                        break
                    }
                }
            }

            if (threadItem != null) {

                val recipientNumber = threadItem.recipientIds

                val recipientPhoneItem =
                    PhoneDataProvider.getInstance().getPhoneByNumber(recipientNumber)
                // call_out is reset to 0 on that thread when the recipient's phone was pushed from
                // the server or has mgmType 1. Otherwise the thread is left unchanged.
                if (recipientPhoneItem.isPushedFromServer || recipientPhoneItem.mgmType == 1) {
                    val threadValues = ContentValues()
                    threadValues.put("call_out", 0)
                    ThreadDataProvider.getInstance().updateThread(context, threadItem, threadValues)
                }
            }
        }

        return rowsAffected
    }

    fun getContactByGroupId(context: Context, groupId: Long): ContactItem? {
        // The group id map is checked first. On a hit the contact is served by
        // getContactBySystemContactId, which tries the cache and then the database.
        val systemContactId: String? = systemContactIdByGroupId[groupId.toString()]
        if (!StringUtil.isBlank(systemContactId)) {
            return getContactBySystemContactId(context, systemContactId)
        }
        Logger.d(
            Pair.create("LocalContactDao", "queryContactByGroupId"), "CONTACT|CONTACT_DB_OPERATION",
            "Get Contact By GroupId :" + groupId
        )
        var contactItem: ContactItem? = null
        // A group id of 0 is rejected with a log message and yields null without running a query.
        if (groupId == 0L) {
            Logger.d(
                Pair.create("LocalContactDao", "queryContactByGroupId"), "CONTACT|CONTACT_DB_OPERATION",
                " must specify non empty value for groupId"
            )
        } else {
            val database = DatabaseProvider.getDatabase()
            val selectionArgs = arrayOf(groupId.toString())
            val queryBuilder = QueryBuilder("contacts")
            queryBuilder.distinct = true
            queryBuilder.columns = LocalContactDao.getContactColumns(context)
            queryBuilder.selection = "contact_group_id = ?"
            queryBuilder.selectionArgs = selectionArgs
            val cursor = database.query(queryBuilder.build())
            if (cursor == null) {
                Logger.d(
                    Pair.create("LocalContactDao", "queryContactByGroupId"), "CONTACT|CONTACT_DB_OPERATION",
                    "Get Contact By GroupId, result null "
                )
            } else {
                // Only the first matching row is used. A row found here is not passed to
                // cacheContact, so this path fills neither the cache nor systemContactIdByGroupId.
                if (cursor.moveToNext()) {
                    contactItem = ContactItem(cursor)
                }
                cursor.close()
            }
        }
        return contactItem
    }

    fun getBusinessContactsCursor(mode: Int, context: Context): CachedItemsCursor? {
        Logger.d(
            Pair.create("LocalContactDao", "queryCursorOfBusinessContact"), "CONTACT|CONTACT_DB_OPERATION",
            "Get List of Business Contact "
        )
        val database = DatabaseProvider.getDatabase()
        val buffer = StringBuffer()
        // mode 1 restricts the result to groups, 0 to non-groups, and any other value adds no
        // group filter. For example, mode 2 gives the selection "is_pushed=1  and hidden = 0".
        // Results are ordered by LocalContactDao's sort order.
        if (mode == 1) {
            buffer.append("is_group = 1 and ")
        } else if (mode == 0) {
            buffer.append("is_group = 0 and ")
        }
        val selection = buffer.append("is_pushed=1  and hidden = 0").toString()
        val queryBuilder = QueryBuilder("contacts")
        queryBuilder.distinct = true
        queryBuilder.columns = LocalContactDao.getContactColumns(context)
        queryBuilder.selection = selection
        queryBuilder.selectionArgs = null
        queryBuilder.orderBy = LocalContactDao.getSortOrder(context)
        val cursor = database.query(queryBuilder.build())
        // A null cursor from the database returns null. Otherwise the raw cursor is handed to
        // CachedItemsCursor together with contactCache and the system_contact_id column name.
        if (cursor == null) {
            return null
        }
        return CachedItemsCursor(cursor, contactCache, "system_contact_id")
    }

    fun getContactsCursorBySelection(
        context: Context,
        groupContactFilter: Int,
        selection: String?
    ): CachedItemsCursor {
        Logger.d(
            Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "CONTACT|CONTACT_DB_OPERATION",
            "Get Contacts By selection, selection:" + selection + ", groupContactFilter :" + groupContactFilter +
                    ", contactStatusFilter:2"
        )
        // LIKE wildcards typed by the user are escaped. The text is then matched only through
        // bound arguments.
        var selectionEscaped = selection ?: ""
        // LIKE wildcards typed by the user are escaped with the '\u00a7' escape character
        if (selectionEscaped.contains("_")) {
            // Underscores are escaped before percent signs. Input that contains neither character
            // passes through unchanged.
            selectionEscaped = StringUtil.escapeLikeChar(selectionEscaped, "_")
            Logger.d(
                Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                " selection = " + selectionEscaped
            )
        }
        if (selectionEscaped.contains("%")) {
            selectionEscaped = StringUtil.escapeLikeChar(selectionEscaped, "%")
            Logger.d(
                Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                " selection = " + selectionEscaped
            )
        }
        // The normalized text is matched against normalized_name. If normalization leaves a blank
        // result, the escaped raw text is used instead, so the name patterns still carry the typed
        // text.
        var selectionNormalized = StringUtil.normalizeText(selectionEscaped)
        Logger.d(
            Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "CONTACT|CONTACT_DB_OPERATION",
            " selectionNormalized = " + selectionNormalized
        )
        if (StringUtil.isBlank(selectionNormalized)) {
            selectionNormalized = selectionEscaped
        }
        val database = DatabaseProvider.getDatabase()
        val buffer = StringBuffer()
        // groupContactFilter follows the same rule as mode in getBusinessContactsCursor: 1 selects
        // groups, 0 selects non-groups, and any other value selects both.
        if (groupContactFilter == 1) {
            buffer.append("is_group = 1 and ")
        } else if (groupContactFilter == 0) {
            buffer.append("is_group = 0 and ")
        }
        val filterQuery = buffer.append("is_pushed = 1 and ").toString()
        Logger.d(
            Pair.create("LocalContactDao", "addContactFilterParamToRequest"), "CONTACT|CONTACT_DB_OPERATION",
            "Add Contact Filter Param To Request ,query:" + filterQuery
        )
        // The clause holds 11 placeholders: six for normalized_name, two for position and three
        // for email. The phone subquery adds one more, so the default argument array has 12
        // entries, bound strictly by position.
        var whereClause = filterQuery +
                "hidden = 0 AND (normalized_name LIKE ? ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR normalized_name like ?  ESCAPE '\u00a7' OR position LIKE ?  ESCAPE '\u00a7' OR position LIKE ?  ESCAPE '\u00a7' OR email LIKE ?  ESCAPE '\u00a7' OR email LIKE  ?  ESCAPE '\u00a7' OR email LIKE ?  ESCAPE '\u00a7'"
        val selectionArgs: Array<String>
        // A term starting with a dot adds a twelfth clause placeholder and a thirteenth argument.
        // That argument drops the term's first character through the regex ".", so ".fr" yields
        // both "%@%..fr%" and "%@%.fr%", matching the domain part of an email.
        if (selectionEscaped.startsWith(".")) {
            whereClause = whereClause + " OR email LIKE  ?  ESCAPE '\u00a7'"
            selectionArgs = arrayOf(
                selectionNormalized + "%", "% " + selectionNormalized + "%", "%-" + selectionNormalized + "%",
                "%\u2013" + selectionNormalized + "%", "%\u2014" + selectionNormalized + "%",
                "%(" + selectionNormalized + "%", selectionEscaped + "%",
                "% " + selectionEscaped + "%", selectionEscaped + "%", "%@" + selectionEscaped + "%",
                "%@%." + selectionEscaped + "%",
                "%@%." + Pattern.compile(".").matcher(selectionEscaped).replaceFirst("") + "%",
                "%\u00a7" + selectionEscaped + "%"
            )
        } else {
            // Arguments 1–6 use the normalized term as a prefix or after a space, hyphen, en dash,
            // em dash or opening parenthesis. Arguments 7–8 match position and 9–11 match email
            // using the escaped raw term. The last argument binds to the international_number LIKE
            // in the phone subquery. Adding or removing a pattern means changing the clause and
            // both arrays together.
            selectionArgs = arrayOf(
                selectionNormalized + "%", "% " + selectionNormalized + "%", "%-" + selectionNormalized + "%",
                "%\u2013" + selectionNormalized + "%", "%\u2014" + selectionNormalized + "%",
                "%(" + selectionNormalized + "%", selectionEscaped + "%",
                "% " + selectionEscaped + "%", selectionEscaped + "%", "%@" + selectionEscaped + "%",
                "%@%." + selectionEscaped + "%",
                "%\u00a7" + selectionEscaped + "%"
            )
        }
        // The phones subquery is ORed inside the name/position/email group, and the closing
        // parenthesis ends that group, so a number match still honours the contact's is_group,
        // is_pushed and hidden filters.
        val fullSelection = whereClause + " OR system_contact_id IN (SELECT system_contact_id FROM phones WHERE " +
                "is_pushed = 1 and " +
                "international_number LIKE  ?  ESCAPE '\u00a7' AND admin = 0 AND hidden = 0))"
        val queryBuilder = QueryBuilder("contacts")
        queryBuilder.distinct = true
        queryBuilder.columns = LocalContactDao.getContactColumns(context)
        queryBuilder.selection = fullSelection
        queryBuilder.selectionArgs = selectionArgs
        queryBuilder.orderBy = LocalContactDao.getSortOrder(context)
        val cursor = database.query(queryBuilder.build())
        return CachedItemsCursor(cursor, contactCache, "system_contact_id")
    }


    fun addContactForPhoneItem(
        context: Context,
        phoneItem: PhoneItem,
        firstName: String?,
        lastName: String?,
        alias: String?
    ) {
        // Both names are required. A blank first or last name logs a warning, and neither the
        // phone nor any contact is changed.
        if (StringUtil.isBlank(firstName) || StringUtil.isBlank(lastName)) {
            Logger.w(
                Pair.create("ContactDataProvider", "addContactForPhoneItem"), "MY_BUSINESS",
                "addContactForPhoneItem : phoneNumber or SubscriberNames is empty"
            )
            return
        }

        var contact: ContactItem? = null

        val displayName = "$firstName $lastName"
        val systemContactId: String
        // A phone without a system contact id gets a newly generated local id, written both to its
        // row and to the in-memory item, and always leads to a new contact. A phone that has an id
        // reuses the contact stored under it, if there is one.
        if (StringUtil.isBlank(phoneItem.systemContactId)) {
            systemContactId =
                generateSystemContactId(context).toLong().toString()
            val values = ContentValues()
            values.put("system_contact_id", systemContactId)
            PhoneDataProvider.getInstance().updatePhone(context, phoneItem, values)
            phoneItem._setSystemContactId(systemContactId)
        } else {
            systemContactId = phoneItem.systemContactId
            contact = getContactBySystemContactId(context, systemContactId)
        }

        // Contacts created here are hidden, not pushed from the server, type 1, not a group and
        // not a guest. The sort key is the upper-cased first character of the display name, so
        // "anna lee" gives "A".
        if (contact == null) {
            contact = ContactItem()
            contact._setSystemContactId(systemContactId)
            contact._setContactName(displayName)
            contact._setFirstName(firstName)
            contact._setLastName(lastName)
            if (!StringUtil.isBlank(alias)) {
                contact._setAlias(alias)
            }
            contact._setGroup(false)
            contact._setVersion("")
            contact._setHidden(true)
            contact._setAsGuest(false)
            contact._setNormalizedName(StringUtil.normalizeText(displayName))
            contact._setPushedFromServer(false)
            contact._setSortKey(displayName.uppercase(Locale.getDefault()).substring(0, 1))
            contact._setType(1)

            // The insert uses the SDK's stored context rather than the context argument.
            insertContact(SdkEnvironment.sdkState.context, contact)
        } else {
            // For an existing contact only the names and a non-blank alias are sent. display_name
            // is not among the values, so updateContact re-normalizes the current contactName
            // rather than "first last".
            val contactValues = ContentValues()
            contactValues.put("first_name", firstName)
            contactValues.put("last_name", lastName)
            if (!StringUtil.isBlank(alias)) {
                contactValues.put("alias", alias)
            }
            updateContact(context, contact, contactValues)
        }
    }

    fun addInvisibleUser(
        context: Context,
        phoneNumber: String?,
        firstName: String?,
        lastName: String?,
        alias: String?,
        emailAddress: String?,
        serverUserAccount: Boolean
    ): PhoneItem? {
        // A phone number and both names are required. Otherwise a warning is logged and null is
        // returned without any write.
        if (StringUtil.isBlank(phoneNumber) || StringUtil.isBlank(firstName) || StringUtil.isBlank(lastName)) {
            Logger.w(
                Pair.create("ContactDataProvider", "addInvisibleUsers"), "MY_BUSINESS",
                "addInvisibleUsers : phoneNumber or SubscriberNames is empty"
            )
            return null
        }

        var contact: ContactItem? = null

        val displayName = "$firstName $lastName"
        val systemContactId: String
        // Three cases follow: an unknown number, a known number without a system contact id, and a
        // known number with one. Only the last case looks for an existing contact to reuse.
        var phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(phoneNumber)

        // A new phone row is hidden unless the user is a server account, pushed only for server
        // accounts, and mgm type 1. Its fqdn comes from the current_fqdn preference, falling back
        // to the SDK's default fqdn. It is stored under a newly generated local system contact id.
        if (phoneItem == null) {
            phoneItem = PhoneItem()
            phoneItem._setInternationalNumber(phoneNumber)
            phoneItem._setIsValidPhoneNumber(true)
            phoneItem._setHidden(!serverUserAccount)
            phoneItem._setPushedFromServer(serverUserAccount)
            phoneItem._setMgmType(1)
            phoneItem._setFqdn(
                PreferenceStore.getPreferences(
                    SdkEnvironment.sdkState.context
                ).getString(
                    "current_fqdn",
                    SdkConfigurationManager.getDefaultFqdn(SdkEnvironment.sdkState.context)
                )
            )

            systemContactId =
                generateSystemContactId(context).toLong().toString()
            phoneItem._setSystemContactId(systemContactId)

            PhoneDataProvider.getInstance().addPhone(context, phoneItem)
        } else {
            // A known phone without a contact id gets a new local id. For server accounts,
            // is_pushed 1 is added to the same phone update.
            if (StringUtil.isBlank(phoneItem.systemContactId)) {
                systemContactId =
                    generateSystemContactId(context).toLong().toString()
                val values = ContentValues()
                values.put("system_contact_id", systemContactId)
                if (serverUserAccount)
                    values.put("is_pushed", 1)

                PhoneDataProvider.getInstance().updatePhone(context, phoneItem, values)
                phoneItem._setSystemContactId(systemContactId)
            } else {
                systemContactId = phoneItem.systemContactId

                // A server account marks the existing phone as pushed. For other callers the phone
                // row is left as it is.
                if (serverUserAccount) {
                    val values = ContentValues()
                    values.put("is_pushed", 1)

                    PhoneDataProvider.getInstance().updatePhone(context, phoneItem, values)
                }

                contact = getContactBySystemContactId(context, systemContactId)
            }
        }


        // For non-server users a contact created here is hidden and not a guest. For server
        // accounts it is visible, a guest and pushed from the server. The email is set only when
        // non-blank, and the phone item is returned right after the insert.
        if (contact == null) {
            contact = ContactItem()
            contact._setSystemContactId(systemContactId)
            contact._setContactName(displayName)
            contact._setFirstName(firstName)
            contact._setLastName(lastName)
            contact._setAlias(alias)
            contact._setGroup(false)
            contact._setVersion("")
            contact._setHidden(!serverUserAccount)
            contact._setAsGuest(serverUserAccount)
            contact._setNormalizedName(StringUtil.normalizeText(displayName))
            contact._setPushedFromServer(serverUserAccount)
            contact._setSortKey(displayName.uppercase(Locale.getDefault()).substring(0, 1))
            contact._setType(1)

            if (!StringUtil.isBlank(emailAddress))
                contact._setEmail(emailAddress)

            insertContact(SdkEnvironment.sdkState.context, contact)

            return phoneItem
        }

        val contactValues = ContentValues()
        // True whenever the two aliases differ, nulls included. null against "Bob" and "Bob"
        // against null both trigger an update; two nulls or two equal strings do not.
        var updateRequired =
            alias != null && alias != contact.alias || contact.alias != null && contact.alias != alias

        if (updateRequired) {
            contactValues.put("alias", alias)
        }

        // A changed "first last" display name rewrites first_name, last_name, display_name,
        // normalized_name and sort_key together, so the search and sort columns match the new
        // name.
        if (displayName != contact.contactName) {
            contactValues.put("first_name", firstName)
            contactValues.put("last_name", lastName)
            contactValues.put("display_name", displayName)
            contactValues.put(
                "normalized_name",
                StringUtil.normalizeText(displayName)
            )
            contactValues.put(
                "sort_key",
                displayName.uppercase(Locale.getDefault()).substring(0, 1)
            )
            updateRequired = true
        }

        // A hidden type-1 contact stored under a positive system contact id is made visible. Ids
        // from generateSystemContactId are negative, so contacts created locally stay hidden here.
        if (contact.type == 1 &&
            contact.isHidden &&
            systemContactId.toLong() > 0
        ) {
            contactValues.put("hidden", 0)
            updateRequired = true
        }

        // No write happens when nothing differs. The phone item is returned in either case.
        if (updateRequired)
            updateContact(context, contact, contactValues)

        return phoneItem
    }

    fun updateGroupFromHttp(
        context: Context,
        item: GroupItem?,
        lastSubscriberListUpdate: String?
    ) {
        if (item == null) {
            Logger.w(
                Pair.create("ContactDataProvider", "updateGroupFromHTTP"),
                "CUG",
                "no group to insert"
            )
            return
        }
        Logger.d(
            Pair.create("ContactDataProvider", "updateGroupFromHTTP"), "CUG", "start insert new group"
        )
        var groupName = item.name
        // Trimming removes leading and trailing characters up to and including the space
        // character, control characters included.
        if (!StringUtil.isBlank(groupName))
            groupName = groupName.trim { it <= ' ' }

        val memberId = item.groupId
        val cugTimestamp = item.cugTimestamp
        val radioChannelName = item.radioChannelName
        val radioChannelIdentifier = item.radioChannelIdentifier
        val priority = item.priority
        var isGroupAutomaticConnection = item.isGroupAutomaticConnection
        val isExceptionAutomaticConnection = item.isExceptionAutomaticConnection
        var isGroupDenyTransmission = item.isGroupDenyTransmission
        val isExceptionDenyTransmission = item.isExceptionDenyTransmission

        // The group flag stays true only when the exception flag is also true. true/true gives
        // true, true/false gives false, and a false group flag stays false whatever the exception
        // flag. The same rule is applied to deny transmission and repeated for each child group.
        isGroupAutomaticConnection =
            if (isGroupAutomaticConnection) isExceptionAutomaticConnection else isGroupAutomaticConnection
        isGroupDenyTransmission =
            if (isGroupDenyTransmission) isExceptionDenyTransmission else isGroupDenyTransmission

        val isAvailableOnlyReception = item.availableOnlyReception
        val lIsMember = item.member
        val lContactType = item.contactType
        val isFavorite = item.isFavorite
        val denyGroupCommunication = item.isGroupDenyCommunication
        val allowToCreateChannel = item.allowToCreateChannel()

        val lMulticastIPAddress = item.multicastIPAddress
        val isExternalLinkChannel = item.isExternalLinkChannel

        val members = item.members

        val items = ArrayList<String>()

        val groupAllPhonesIds: String?
        val groupAllSubscribersIds: String?
        if (members != null) {
            Logger.d(
                Pair.create("ContactDataProvider", "updateGroupFromHTTP"), "CUG", "list of subscribers not null"
            )
            // Each member is stored through addOrUpdateSubscriber with a blank last-update value,
            // so a member whose stored timestamp equals its cugTimestamp is skipped there. The
            // numbers of non-null members are collected for the group's phone list.
            for (subscriber in members) {
                addOrUpdateSubscriber(context, subscriber, "")
                if (subscriber != null)
                    items.add(subscriber.msisdn)
            }
            // The joined numbers and member system contact ids are written to the parent group
            // below as group_phone_numbers and contact_ids. Both stay null when the group has no
            // member list.
            val joinResult = joinPhoneNumbersAndSystemIds(items)
            groupAllPhonesIds = joinResult.first
            groupAllSubscribersIds = joinResult.second
        } else {
            Logger.d(
                Pair.create("ContactDataProvider", "updateGroupFromHTTP"), "CUG", "list of subscribers is null"
            )
            groupAllPhonesIds = null
            groupAllSubscribersIds = null
        }
        val groups = item.childGroups

        if (groups == null || groups.size <= 0) {
            Logger.d(
                Pair.create("ContactDataProvider", "updateGroupFromHTTP"), "CUG", "list of groups is null"
            )
        } else {
            Logger.d(
                Pair.create("ContactDataProvider", "updateGroupFromHTTP"), "CUG", "list of groups not null"
            )
            var existingContact: ContactItem?
            var id: String
            // Child groups are stored as their own hidden group contacts. An existing one is
            // updated unless its stored last_server_update equals the child's cugTimestamp; a
            // missing one is inserted under a new local id.
            for (childGroup in groups) {
                if (childGroup == null) {
                    Logger.w(
                        Pair.create("ContactDataProvider", "addOrUpdateGroupFromSIP"), "CUG", "no group to insert"
                    )
                    continue
                }
                Logger.d(
                    Pair.create("ContactDataProvider", "addOrUpdateGroupFromSIP"), "CUG", "start insert new group"
                )
                var groupName1 = childGroup.name
                if (!StringUtil.isBlank(groupName1))
                    groupName1 = groupName1.trim { it <= ' ' }

                val memberId1 = childGroup.groupId
                val cugTimestamp1 = childGroup.cugTimestamp
                val radioChannelName1 = childGroup.radioChannelName
                val radioChannelIdentifier1 = childGroup.radioChannelIdentifier
                val priority1 = childGroup.priority
                val isAvailableOnlyReception1 = childGroup.availableOnlyReception
                val isExternalLinkChannel1 = childGroup.isExternalLinkChannel
                var isGroupAutomaticConnection1 = childGroup.isGroupAutomaticConnection
                val isExceptionAutomaticConnection1 = childGroup.isExceptionAutomaticConnection
                var isGroupDenyTransmission1 = childGroup.isGroupDenyTransmission
                val isExceptionDenyTransmission1 = childGroup.isExceptionDenyTransmission
                val lIsMember1 = childGroup.member
                val isFavorite1 = childGroup.isFavorite
                val denyGroupCommunication1 = childGroup.isGroupDenyCommunication
                val allowToCreateChannel1 = childGroup.allowToCreateChannel()

                val lMulticastIPAddress1 = childGroup.multicastIPAddress

                Logger.d(
                    Pair.create("ContactDataProvider", "addOrUpdateGroupFromSIP"),
                    "CUG",
                    "isGroupAutomaticConnection = " + isGroupAutomaticConnection1 +
                            ", isExceptionAutomaticConnection = " + isExceptionAutomaticConnection1 +
                            ", isMember = " + lIsMember1 +
                            ", isGroupDenyTransmission = " + isGroupDenyTransmission1 +
                            ", isExceptionDenyTransmission = " + isExceptionDenyTransmission1 +
                            ", groupName = " + groupName1 +
                            " isGroupDenyCommunication =" + denyGroupCommunication1 +
                            " , isAllowCreateChannel =" + allowToCreateChannel1 +
                            " , multicastIPAddress =" + lMulticastIPAddress1
                )

                isGroupAutomaticConnection1 = if (isGroupAutomaticConnection1)
                    isExceptionAutomaticConnection1
                else
                    isGroupAutomaticConnection1

                isGroupDenyTransmission1 = if (isGroupDenyTransmission1)
                    isExceptionDenyTransmission1
                else
                    isGroupDenyTransmission1

                // The existing child is found through getContactByGroupId, which tries
                // systemContactIdByGroupId before querying the contacts table by contact_group_id.
                existingContact = getInstance().getContactByGroupId(context, memberId1)
                if (existingContact != null) {
                    Logger.d(
                        Pair.create("ContactDataProvider", "addOrUpdateGroupFromSIP"), "CUG",
                        "addTOTRGroupUser : group already exist."
                    )
                    if (!StringUtil.isBlank(existingContact.lastServerUpdate)) {
                        // An equal timestamp skips the child entirely, including
                        // addPhoneItemFromAddress for its radio channel identifier. The comparison
                        // parses the stored value as a Long.
                        if (cugTimestamp1 == existingContact.lastServerUpdate.toLong()) {
                            Logger.w(
                                Pair.create("ContactDataProvider", "addOrUpdateGroupFromSIP"), "CUG",
                                "contact group already exit with the same cugTimeStamp = "
                                        + cugTimestamp1
                            )
                            continue
                        }
                    }
                    // Updating an existing child hides it again and sets contact_type to 0. The
                    // child's group_ids is written only on insert, never on this update path.
                    val contactValues = ContentValues()
                    contactValues.put("hidden", 1)
                    contactValues.put("contact_group_name", groupName1)
                    contactValues.put("display_name", groupName1)

                    if (radioChannelName1 != null)
                        contactValues.put("radio_channel_name", radioChannelName1)
                    if (radioChannelIdentifier1 != null)
                        contactValues.put(
                            "radio_channel_identifier",
                            radioChannelIdentifier1
                        )

                    // groupName1 must be non-null and non-empty here, because its first character
                    // becomes the sort key.
                    contactValues.put(
                        "sort_key",
                        groupName1!!.uppercase(Locale.getDefault()).substring(0, 1)
                    )
                    contactValues.put("channel_level", priority1)
                    contactValues.put(
                        "available_only_recipient",
                        if (isAvailableOnlyReception1) 1 else 0
                    )
                    contactValues.put("last_server_update", cugTimestamp1)
                    contactValues.put("group_auto_connection", if (isGroupAutomaticConnection1) 1 else 0)
                    contactValues.put("group_deny_transmission", if (isGroupDenyTransmission1) 1 else 0)
                    contactValues.put("external_link_channel", if (isExternalLinkChannel1) 1 else 0)
                    if (lIsMember1 != null) {
                        contactValues.put("is_member", if (lIsMember1) 1 else 0)
                    }
                    contactValues.put("contact_type", 0)
                    contactValues.put("is_favorite", if (isFavorite1) 1 else 0)
                    contactValues.put(
                        "deny_group_communication",
                        if (denyGroupCommunication1) 1 else 0
                    )
                    contactValues.put(
                        "allow_to_create_channel",
                        if (allowToCreateChannel1) 1 else 0
                    )
                    contactValues.put("multicast_ip_address", lMulticastIPAddress1)
                    getInstance().updateContact(context, existingContact, contactValues)
                } else {
                    // A new child group gets a negative local system contact id and is stored
                    // hidden, pushed, as a group and with contact_type 0. group_ids is set only
                    // when the child has its own non-empty list of child groups.
                    id = generateSystemContactId(context)
                    existingContact = ContactItem(id)
                    existingContact._setGroupName(groupName1)
                    existingContact._setContactName(groupName1)
                    existingContact._setNormalizedName(StringUtil.normalizeText(groupName1))
                    existingContact._setHidden(true)
                    existingContact._setPushedFromServer(true)
                    existingContact._setSortKey(groupName1.uppercase(Locale.getDefault()).substring(0, 1))
                    existingContact._setGroupId(memberId1)
                    existingContact._setGroup(true)
                    existingContact._setVersion("")

                    if (radioChannelName1 != null)
                        existingContact._setRadioChannelName(radioChannelName1)
                    if (radioChannelIdentifier1 != null)
                        existingContact._setRadioChannelIdentifier(radioChannelIdentifier1)
                    existingContact._setMultiChannelLevel(priority1)
                    existingContact._setOnlyAvailableRecipientEnabled(isAvailableOnlyReception1)
                    existingContact._setLastServerUpdate(cugTimestamp1.toString())
                    existingContact._setExternalLinkChannel(isExternalLinkChannel1)
                    if (lIsMember1 != null) {
                        existingContact.setMember(lIsMember1)
                    }
                    existingContact.setContactType(0)
                    existingContact.setFavorite(isFavorite1)
                    if (childGroup.childGroups != null) {
                        val childGroupIds = joinGroupIds(childGroup.childGroups)
                        if (!StringUtil.isBlank(childGroupIds)) {
                            existingContact._setGroupIds(childGroupIds)
                        }
                    }
                    existingContact.setGroupAutomaticConnection(isGroupAutomaticConnection1)
                    existingContact.setGroupDenyTransmission(isGroupDenyTransmission1)
                    existingContact.setDenyGroupCommunication(denyGroupCommunication1)
                    existingContact.setAllowToCreateChannel(allowToCreateChannel1)
                    existingContact.setMulticastIPAddress(lMulticastIPAddress1)
                    getInstance().insertContact(context, existingContact)
                }
                // The child's radio channel identifier, in the form number@fqdn, may add a hidden
                // phone row for that number when the number is unknown.
                addPhoneItemFromAddress(context, radioChannelIdentifier1)
            }
        }

        // The parent group is only updated here, never created. When no contact exists for its
        // group id, only the members and child groups handled above are stored.
        val contact = getInstance().getContactByGroupId(context, memberId)
        if (contact != null) {
            Logger.d(
                Pair.create("ContactDataProvider", "updateGroupFromHTTP"), "CUG",
                "addTOTRGroupUser : group already exist."
            )

            val contactValues = ContentValues()
            contactValues.put("contact_group_name", groupName)
            contactValues.put("display_name", groupName)

            if (radioChannelName != null)
                contactValues.put("radio_channel_name", radioChannelName)
            if (radioChannelIdentifier != null)
                contactValues.put("radio_channel_identifier", radioChannelIdentifier)

            contactValues.put(
                "sort_key",
                groupName!!.uppercase(Locale.getDefault()).substring(0, 1)
            )
            contactValues.put("channel_level", priority)
            contactValues.put("available_only_recipient", if (isAvailableOnlyReception) 1 else 0)

            contactValues.put("last_server_update", cugTimestamp)

            // last_local_update is written only for a non-blank lastSubscriberListUpdate.
            // Otherwise the stored value is left unchanged.
            if (!StringUtil.isBlank(lastSubscriberListUpdate))
                contactValues.put("last_local_update", lastSubscriberListUpdate)

            // group_ids becomes the sorted, space-joined ids of the direct child groups. With no
            // child list the key is put with null.
            contactValues.put("group_ids", joinGroupIds(groups))
            contactValues.put("group_phone_numbers", groupAllPhonesIds)
            contactValues.put("contact_ids", groupAllSubscribersIds)
            contactValues.put("external_link_channel", if (isExternalLinkChannel) 1 else 0)

            contactValues.put("group_auto_connection", if (isGroupAutomaticConnection) 1 else 0)
            contactValues.put("group_deny_transmission", if (isGroupDenyTransmission) 1 else 0)

            if (lIsMember != null) {
                contactValues.put("is_member", if (lIsMember) 1 else 0)
            }
            contactValues.put("contact_type", lContactType)
            contactValues.put("is_favorite", if (isFavorite) 1 else 0)
            contactValues.put(
                "deny_group_communication",
                if (denyGroupCommunication) 1 else 0
            )
            contactValues.put(
                "allow_to_create_channel",
                if (allowToCreateChannel) 1 else 0
            )
            contactValues.put("multicast_ip_address", lMulticastIPAddress)
            getInstance().updateContact(context, contact, contactValues)
        } else {
            Logger.d(
                Pair.create("ContactDataProvider", "updateGroupFromHTTP"), "CUG",
                "contact group not exist in data base"
            )
        }
        // This runs whether or not the parent group row exists.
        addPhoneItemFromAddress(context, radioChannelIdentifier)
    }

    /**
     * Add or update a subscriber
     *
     * @param subscriber : the subscriber to be added / updated
     */
    fun addOrUpdateSubscriber(
        context: Context,
        subscriber: SubscriberItem?,
        lastSubscriberListUpdate: String?
    ) {
        if (subscriber == null)
            return

        // cugTimestamp is compared with the stored last_server_update to skip unchanged
        // subscribers. It is then stored as the new last_server_update.
        val cugTimestamp = subscriber.cugTimestamp
        val phoneNumber = subscriber.msisdn
        val fqdn = subscriber.fqdn
        var dbLastName = subscriber.lastName
        var dbFirstName = subscriber.firstName
        // Boolean fields from the subscriber are turned into the 0/1 form used by both the phone
        // and contact tables.
        val dbUserReachability = if (subscriber.getUserReachability()) 1 else 0
        val sType = subscriber.type
        val subscriberUserConnected = if (subscriber.userConnectedStatus) 1 else 0
        val contactValues = ContentValues()

        if (!StringUtil.isBlank(dbLastName))
            dbLastName = dbLastName.trim { it <= ' ' }
        if (!StringUtil.isBlank(dbFirstName)) {
            dbFirstName = dbFirstName.trim { it <= ' ' }
        }

        val dbAlias = subscriber.alias
        val dbStatus = subscriber.userCustomStatus
        val dbEmail = subscriber.email
        val dbPosition = subscriber.position
        val dbAvailability = subscriber.userAvailability
        val lPictureTimeStamp = subscriber.pictureTimestamp

        val dbContactName = "$dbFirstName $dbLastName"
        // The sort key is the upper-cased first character of "first last", so "ann lee" gives "A".
        val dbSortKey = String(dbContactName.toCharArray()).substring(0, 1).uppercase(Locale.getDefault())

        // The phone row for the subscriber's number decides the path. An existing phone is updated
        // and its old contact is diffed; a missing one is created hidden under a new local id.
        // contactValues collects the differences and is applied only at the end of the method.
        val existingPhoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(phoneNumber)
        var dbPhotoUri: String? = null
        var systemContactId: String?

        if (existingPhoneItem != null) {
            val phoneValues = ContentValues()
            systemContactId = existingPhoneItem.systemContactId
            val existingSystemContactId = existingPhoneItem.systemContactId

            // A phone with no contact id is moved under a new local id. There is no old contact to
            // compare with, so contactValues stays empty.
            if (StringUtil.isBlank(existingSystemContactId)) {
                systemContactId = generateSystemContactId(context)
                phoneValues.put("system_contact_id", systemContactId)
            } else {
                val oldContactItem = getContactBySystemContactId(context, existingSystemContactId)

                // Nothing is written when the stored contact already carries this cugTimestamp and
                // no list update is given. A non-blank lastSubscriberListUpdate forces a refresh
                // even when the timestamps are equal.
                if (oldContactItem != null) {
                    // Phone item exists, check the time stamp
                    if (!StringUtil.isBlank(oldContactItem.lastServerUpdate) &&
                        StringUtil.isBlank(lastSubscriberListUpdate) &&
                        cugTimestamp == oldContactItem.lastServerUpdate.toLong()
                    ) {
                        Logger.d(
                            Pair.create("ContactDataProvider", "addOrUpdateSubscriber"), "CUG",
                            "contact already exit with the same cugTimeStamp = $cugTimestamp"
                        )
                        return
                    }

                    // The old photo uri is carried over to the contact item inserted below.
                    dbPhotoUri = oldContactItem.photoUri

                    val oldFirstName = oldContactItem.firstName
                    // A name field is added only when its old value is non-null and differs. When
                    // the old value is null, no key is written for it.
                    if (oldFirstName != null && oldFirstName != dbFirstName) {
                        contactValues.put("first_name", dbFirstName)
                    }
                    val oldLastName = oldContactItem.lastName
                    if (oldLastName != null && oldLastName != dbLastName) {
                        contactValues.put("last_name", dbLastName)
                    }
                    val oldContactName = oldContactItem.contactName
                    if (oldContactName != null && oldContactName != dbContactName) {
                        contactValues.put("display_name", dbContactName)
                    }
                    val oldNormalizedName = oldContactItem.normalizedName
                    val dbNormalizedName = StringUtil.normalizeText(dbContactName)
                    if (oldNormalizedName != null && oldNormalizedName != dbNormalizedName) {
                        contactValues.put("normalized_name", dbNormalizedName)
                    }
                    val oldSortKey = oldContactItem.sortKey
                    if (oldSortKey != null && oldSortKey != dbSortKey) {
                        contactValues.put("sort_key", dbSortKey)
                    }

                    // Alias and custom status are sent whenever the subscriber provides them, even
                    // if they are unchanged.
                    if (dbAlias != null) {
                        contactValues.put("alias", dbAlias)
                    }

                    if (dbStatus != null) {
                        contactValues.put("custom_status", dbStatus)
                    }

                    val oldEmail = oldContactItem.email
                    if (dbEmail != null && dbEmail != oldEmail) {
                        contactValues.put("email", dbEmail)
                    }

                    val priority = subscriber.priority
                    // A priority of -1 leaves wt_supervisory_level untouched. Any other value is
                    // written.
                    if (priority != -1) {
                        contactValues.put("wt_supervisory_level", priority)
                    }

                    val oldPosition = oldContactItem.position
                    if (dbPosition != null && dbPosition != oldPosition) {
                        contactValues.put("position", dbPosition)
                    }

                    // Availability is compared including the value -1. The phone update below, by
                    // contrast, skips -1.
                    if (oldContactItem.userAvailability != dbAvailability) {
                        contactValues.put("geolocation_user_availability", dbAvailability)
                    }

                    contactValues.put("last_server_update", cugTimestamp.toString())
                    if (!StringUtil.isBlank(lastSubscriberListUpdate)) {
                        contactValues.put("last_local_update", lastSubscriberListUpdate)
                    }

                    val subscriberGroups = subscriber.groups
                    // contact_ids holds the subscriber's groups joined with spaces, so [3, 7]
                    // gives "3 7". When the subscriber has no groups, the column is cleared only
                    // during a list update.
                    if (subscriberGroups != null && subscriberGroups.isNotEmpty())
                        contactValues.put(
                            "contact_ids",
                            TextUtils.join(" ", subscriberGroups)
                        )
                    else if (!StringUtil.isBlank(lastSubscriberListUpdate)) {
                        contactValues.put("contact_ids", "")
                    }

                    // Any type other than USER or ROBOT hides the contact. The phone update below
                    // applies the same rule.
                    if (PhoneItem.PhoneTypeEnum.USER.getName() != sType &&
                        PhoneItem.PhoneTypeEnum.ROBOT.getName() != sType
                    ) {
                        contactValues.put("hidden", 1)
                    }

                    if (oldContactItem.userReachability != dbUserReachability) {
                        contactValues.put("user_reachability", dbUserReachability)
                    }
                    val oldContactUserConnected = if (oldContactItem.isUserConnected) 1 else 0
                    if (oldContactUserConnected != subscriberUserConnected) {
                        contactValues.put("user_connected_status", subscriberUserConnected)
                    }

                    if (oldContactItem.contactType != subscriber.contactType) {
                        contactValues.put("contact_type", subscriber.contactType)
                    }

                    if (oldContactItem.isFavorite != subscriber.isFavorite) {
                        contactValues.put("is_favorite", if (subscriber.isFavorite) 1 else 0)
                    }
                }

                // A positive, non-local contact id is replaced on the phone by a new negative
                // local id, while a negative id is kept. For example, a phone under "120" moves to
                // a fresh id such as "-4", but a phone under "-4" stays there.
                val tempSystemId = existingSystemContactId.toInt()
                if (tempSystemId > 0) {
                    systemContactId = generateSystemContactId(context)
                    phoneValues.put("system_contact_id", systemContactId)
                }
            }
            // In this branch the phone is always marked pushed with mgm_type 0. It also takes the
            // subscriber's fqdn, reachability and connection state, and its type when the
            // subscriber gives one.
            phoneValues.put("fqdn", subscriber.fqdn)
            phoneValues.put("mgm_type", 0)
            phoneValues.put("is_pushed", 1)
            phoneValues.put("user_reachability", dbUserReachability)
            if (dbAvailability != -1)
                phoneValues.put("geolocation_user_availability", dbAvailability)
            if (!StringUtil.isBlank(subscriber.robotType))
                phoneValues.put("robot_type", subscriber.robotType)
            if (!StringUtil.isBlank(sType))
                phoneValues.put("type", phoneTypeFromName(sType))
            if (PhoneItem.PhoneTypeEnum.USER.getName() != sType && PhoneItem.PhoneTypeEnum.ROBOT.getName() != sType) {
                phoneValues.put("hidden", 1)
            }
            phoneValues.put("user_connected_status", subscriberUserConnected)
            PhoneDataProvider.getInstance().updatePhone(context, existingPhoneItem, phoneValues)

            // After the phone update, the old contact is deleted if it has no phones left, or none
            // that PhoneUtil.hasValidPhone accepts. This happens, for example, when its only phone
            // moved to a new id above.
            if (!StringUtil.isBlank(existingSystemContactId)) {
                val oldPhones =
                    PhoneDataProvider.getInstance().getPhonesBySystemContactId(
                        existingSystemContactId
                    )
                if (oldPhones == null || oldPhones.isEmpty()) {
                    deleteContact(context, existingSystemContactId)
                } else {
                    if (!PhoneUtil.hasValidPhone(oldPhones)) {
                        deleteContact(context, existingSystemContactId)
                    }
                }
            }
        } else {
            // An unknown number gets a hidden, pushed phone with mgm type 0 under a fresh local
            // id. The subscriber's robot type is set when non-null and its phone type when
            // non-blank.
            val phoneItem = PhoneItem()
            systemContactId = generateSystemContactId(context)
            phoneItem._setSystemContactId(systemContactId)
            phoneItem._setHidden(true)
            phoneItem._setFqdn(fqdn)
            phoneItem._setMgmType(0)
            phoneItem._setInternationalNumber(phoneNumber)
            phoneItem._setIsValidPhoneNumber(true)
            phoneItem._setPushedFromServer(true)
            phoneItem._setUserAvailability(dbAvailability)
            phoneItem._setUserReachability(dbUserReachability)
            phoneItem._setUserConnected(subscriberUserConnected != 0)
            if (subscriber.robotType != null)
                phoneItem._setRobotType(subscriber.robotType)
            if (!StringUtil.isBlank(sType)) {
                phoneItem.setType(phoneTypeFromName(sType))
            }
            PhoneDataProvider.getInstance().addPhone(context, phoneItem)
        }

        // A full contact item is built for systemContactId and inserted. If a contact already
        // exists under that id (the phone kept its negative id), insertContact returns -1 and the
        // diff in contactValues is what updates it. For a new id the insert stores every field,
        // and the diff is applied on top.
        val contactItem = ContactItem(systemContactId)
        contactItem._setHidden(true)
        contactItem._setContactName(dbContactName)
        contactItem._setSortKey(dbSortKey)
        contactItem._setVersion("launch")
        contactItem._setPhotoUri(dbPhotoUri)
        contactItem._setFirstName(dbFirstName)
        contactItem._setLastName(dbLastName)

        if (dbAlias != null)
            contactItem._setAlias(dbAlias)
        if (dbEmail != null)
            contactItem._setEmail(dbEmail)
        contactItem._setGroup(false)
        contactItem._setStatus(dbStatus)
        if (dbPosition != null)
            contactItem._setPosition(dbPosition)
        contactItem._setPushedFromServer(true)

        contactItem._setUserAvailability(dbAvailability)
        contactItem._setUserReachability(dbUserReachability)
        contactItem._setLastServerUpdate(cugTimestamp.toString())
        contactItem._setUserConnected(subscriberUserConnected != 0)
        if (!StringUtil.isBlank(lastSubscriberListUpdate)) {
            contactItem._setLastLocalUpdate(lastSubscriberListUpdate)
        }
        val subscriberGroups = subscriber.groups
        if (subscriberGroups != null && subscriberGroups.isNotEmpty())
            contactItem._setContactIds(TextUtils.join(" ", subscriberGroups))
        contactItem.setContactType(subscriber.contactType)
        contactItem.setFavorite(subscriber.isFavorite)
        // A positive picture timestamp is stored negated, so 1700 becomes -1700. Zero or negative
        // input stores 0.
        contactItem._setPictureTimeStamp(if (lPictureTimeStamp > 0) -lPictureTimeStamp else 0L)

        insertContact(context, contactItem)

        // The contact is reloaded, cache first, so updateContact receives an item that has a local
        // id. contactValues is then applied; even an empty diff rewrites the row and re-normalizes
        // the name.
        val currentContactItem = getContactBySystemContactId(context, contactItem.systemContactId)
        updateContact(context, currentContactItem!!, contactValues)
    }

    fun deleteContact(context: Context, systemContactId: String?) {

        if (StringUtil.isBlank(systemContactId)) {
            Logger.d(
                Pair.create("ContactDataProvider", "deleteContact"), "CONTACT|CONTACT_DB_OPERATION",
                " deleteContact : could not proceed operation cause system contact id is empty"
            )
            return
        }

        // The contact is read before deletion because its group flag and group id drive the
        // cleanup below, which runs after the row and its cache entry are gone.
        val contactToDelete = getContactBySystemContactId(context, systemContactId)

        //Delete contact item from contact table
        Logger.d(
            Pair.create("LocalContactDao", "deleteContactBySysId"), "CONTACT|CONTACT_DB_OPERATION",
            "Delete contact By System Id :" + systemContactId
        )
        if (StringUtil.isBlank(systemContactId)) {
            Logger.w(
                Pair.create("LocalContactDao", "deleteContactBySysId"), "CONTACT|CONTACT_DB_OPERATION",
                "sysId is null"
            )
        } else {
            // The delete runs as a prepared statement inside a transaction and must be called off
            // the main thread, which the database asserts first. The statement is released even if
            // the delete throws.
            val contactDao = LocalDatabase.getInstance(context).contactDao()
            val contactDatabase = contactDao.database
            contactDatabase.assertNotMainThread()
            val deleteStatement = contactDao.deleteBySystemContactIdStatement
            val statement = deleteStatement.acquire()
            if (systemContactId == null) {
                statement.bindNull(1)
            } else {
                statement.bindString(1, systemContactId)
            }
            try {
                contactDatabase.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    contactDatabase.setTransactionSuccessful()
                } finally {
                    contactDatabase.endTransaction()
                }
            } finally {
                deleteStatement.release(statement)
            }
        }

        // Extra cleanup applies only to a group that ContactUtil.isUserGroupMember reports the
        // user as belonging to. Any ongoing call whose id is "group:" plus the group id, for
        // example "group:42", is stopped.
        if (contactToDelete != null && contactToDelete.isGroup && ContactUtil.isUserGroupMember(context, contactToDelete)) {
            val callId = "group:" + contactToDelete.groupId.toString()
            val call = VoipSessionManager.getInstance().retrieveVCall(callId, callId)
            if (call != null) {
                STWCallManager.getInstance().stopCall(context, call)
            }

            val mId = contactToDelete.groupId.toString()

            if (!StringUtil.isBlank(mId)) {
                // Remove the group members of the deleted group: they are kept in the group row's contact_ids
                val groupContactDao = LocalDatabase.getInstance(context).contactDao()
                // The update runs only when a row is found for that group id. The copy differs
                // from the stored entity only in contactIds.
                groupContactDao.getGroupContact(mId.toLong())?.let { groupContactDao.update(it.copy(contactIds = null)) }

                if (!StringUtil.isBlank(mId)) {
                    // The group id is parsed as Long and the group's contact row is looked up by
                    // it. A row with is_member 1 is reset to 0.
                    val groupContactToDelete = LocalDatabase.getInstance(context)
                        .contactDao().getGroupContact(mId.toLong())
                    // The row is looked up again after the contact_ids update, so the is_member
                    // reset is written on top of the cleared version. When that write changes a
                    // row, the cache entry for its system contact id is dropped.
                    if (groupContactToDelete != null && groupContactToDelete.isMember == 1L) {
                        val values = ContentValues()
                        values.put("is_member", 0)
                        groupContactToDelete.isMember = 0L

                        if (LocalDatabase.getInstance(context).contactDao().update(groupContactToDelete) > 0) {
                            contactCache.remove(groupContactToDelete.systemContactId.toString())
                        }
                    }
                }
            }
        }

        // Cache and map entries are removed after the database delete. systemContactIdByGroupId is
        // cleared only for groups.
        contactCache.remove(systemContactId)
        systemContactIdById.remove(systemContactId!!)
        if (contactToDelete != null && contactToDelete.isGroup) {
            systemContactIdByGroupId.remove(contactToDelete.groupId.toString())
        }
        // Each phone of the deleted contact is either kept and detached, when threads or messages
        // still reference its number, or deleted together with its cache entries.
        val contactToDeletePhones =
            PhoneDataProvider.getInstance().getPhonesBySystemContactId(systemContactId)
        if (contactToDeletePhones != null) {
            for (itemToDeletePhone in contactToDeletePhones) {
                val internationalNumber = itemToDeletePhone.internationalNumber
                if (StringUtil.isBlank(internationalNumber)) {
                    Logger.w(
                        Pair.create("LocalMessageDao", "hasMessages"), "PHONE|PHONE_DB_OPERATION",
                        "No messages/conversations related to the internationalNumber"
                    )
                } else {
                    val database = DatabaseProvider.getDatabase()
                    // Three LIKE patterns find the number inside space-separated lists: "+331 %"
                    // at the start, "% +331 %" in the middle and "% +331" at the end. The 11
                    // arguments match the 11 placeholders in order.
                    val startsWithNumber = internationalNumber + " %"
                    val containsNumber = "% " + internationalNumber + " %"
                    val endsWithNumber = "% " + internationalNumber
                    val selectionArgs = arrayOf(
                        internationalNumber, internationalNumber, startsWithNumber, containsNumber, endsWithNumber,
                        internationalNumber, internationalNumber, internationalNumber, startsWithNumber,
                        containsNumber, endsWithNumber
                    )
                    val columns = arrayOf("COUNT (*)")
                    val queryBuilder = QueryBuilder("threads, messages")
                    queryBuilder.distinct = true
                    queryBuilder.columns = columns
                    // The query counts rows where the number appears as admin initiator, sender or
                    // impacted user, as the exact recipient list or single recipient, or inside
                    // either list.
                    queryBuilder.selection =
                        "admin_initiator = ? OR recipient_ids = ? OR recipient_ids LIKE ? OR recipient_ids LIKE ? OR recipient_ids LIKE ? OR sender_number = ? OR impacted_user_phone_number = ? OR single_recipients = ? OR single_recipients LIKE ? OR single_recipients LIKE ? OR single_recipients LIKE ?"
                    queryBuilder.selectionArgs = selectionArgs
                    val cursor = database.query(queryBuilder.build())
                    if (cursor == null) {
                        Logger.i(
                            Pair.create("LocalMessageDao", "hasMessages"), "PHONE|PHONE_DB_OPERATION",
                            "cursor hasMessage result is null"
                        )
                    } else {
                        Logger.i(
                            Pair.create("LocalMessageDao", "hasMessages"), "PHONE|PHONE_DB_OPERATION",
                            "hasMessage result is not null :" + cursor.count
                        )
                        cursor.moveToNext()
                        val messagesCount = cursor.getInt(0)
                        cursor.close()
                        // A referenced number loses only its system_contact_id, and the loop moves
                        // on to the next phone.
                        if (messagesCount > 0) {
                            // Keep the phone of a conversation, only detach it from the contact
                            val values = ContentValues()
                            values.putNull("system_contact_id")
                            PhoneDataProvider.getInstance().updatePhone(context, itemToDeletePhone, values)
                            continue
                        }
                    }
                }

                //Delete a phone from phone table
                val phoneDataProvider = PhoneDataProvider.getInstance()
                val phoneDeletedRows: Long
                // A phone without a local id counts as not deleted (-1), so no contact or cache
                // cleanup follows for it.
                if (StringUtil.isBlank(itemToDeletePhone.id)) {
                    Logger.d(
                        Pair.create("LocalPhoneDao", "deletePhone"), "PHONE|PHONE_DB_OPERATION",
                        "item is null can not be deleted"
                    )
                    phoneDeletedRows = -1L
                } else {
                    Logger.d(
                        Pair.create("LocalPhoneDao", "deletePhone"), "PHONE|PHONE_DB_OPERATION",
                        "Delete Phone with Id:" + itemToDeletePhone.id
                    )
                    val phoneDao = LocalDatabase.getInstance(context).phoneDao()
                    // The phone id is parsed as an Int and bound as a Long. The delete uses the
                    // same transaction and release pattern as the contact delete.
                    val phoneId = itemToDeletePhone.id.toInt()
                    val phoneDatabase = phoneDao.database
                    phoneDatabase.assertNotMainThread()
                    val deletePhoneStatement = phoneDao.deleteByIdStatement
                    val phoneStatement = deletePhoneStatement.acquire()
                    phoneStatement.bindLong(1, phoneId.toLong())
                    val deletedRows: Int
                    try {
                        phoneDatabase.beginTransaction()
                        try {
                            deletedRows = phoneStatement.executeUpdateDelete()
                            phoneDatabase.setTransactionSuccessful()
                        } finally {
                            phoneDatabase.endTransaction()
                        }
                    } finally {
                        deletePhoneStatement.release(phoneStatement)
                    }
                    phoneDeletedRows = deletedRows.toLong()
                }
                if (phoneDeletedRows > 0) {
                    // If a contact is still found for the phone's system contact id, its type_mgm
                    // is recomputed from its remaining phones: 1 when any has mgmType 1, otherwise
                    // 0. When no phones remain, the contact is deleted through a recursive call.
                    if (itemToDeletePhone.systemContactId != null) {
                        val contactToUpdate =
                            getInstance().getContactBySystemContactId(
                                context,
                                itemToDeletePhone.systemContactId
                            )
                        if (contactToUpdate != null) {
                            val phoneItems =
                                phoneDataProvider.getPhonesBySystemContactId(
                                    itemToDeletePhone.systemContactId
                                )
                            if (phoneItems != null && !phoneItems.isEmpty()) {
                                var isSubscribersNumberFound = false
                                for (phoneItem in phoneItems) {
                                    if (phoneItem.mgmType == 1) {
                                        isSubscribersNumberFound = true
                                        break
                                    }
                                }

                                if (isSubscribersNumberFound) {
                                    val values = ContentValues()
                                    values.put("type_mgm", 1)
                                    getInstance().updateContact(context, contactToUpdate, values)
                                } else {
                                    val values = ContentValues()
                                    values.put("type_mgm", 0)
                                    getInstance().updateContact(context, contactToUpdate, values)
                                }

                            } else {
                                getInstance().deleteContact(context, itemToDeletePhone.systemContactId)
                            }
                        }
                    }
                    // Phone caches in PhoneDataProvider are evicted by id and by international
                    // number only after a successful delete.
                    PhoneDataProvider.cache.remove(itemToDeletePhone.id)
                    if (!StringUtil.isBlank(itemToDeletePhone.internationalNumber))
                        PhoneDataProvider.idByInternationalNumber.remove(itemToDeletePhone.internationalNumber)
                }
            }
        }
    }

    fun getContactsByGroupContactIds(context: Context, contactIds: String?): ArrayList<ContactItem>? {
        if (StringUtil.isBlank(contactIds)) {
            Logger.d(
                Pair.create("ContactDataProvider", "getContactByGroupContactIds"), "CONTACT|CONTACT_DB_OPERATION",
                "contactIds is empty"
            )
            return null
        }
        // Ids are separated by spaces and trailing empty pieces are dropped. Each id goes through
        // getGroupContactByGroupId, so forms with a "group:" prefix are accepted.
        val lContacts = contactIds!!.split(" ").dropLastWhile { it.isEmpty() }
        var contactsList: ArrayList<ContactItem>? = null
        for (contactId in lContacts) {
            val contactItem = getGroupContactByGroupId(context, contactId)

            // The list is created on the first id, so a non-blank input whose ids match no group
            // yields an empty list rather than null.
            if (contactsList == null)
                contactsList = ArrayList()

            if (contactItem != null)
                contactsList.add(contactItem)
        }
        return contactsList
    }

    fun getGroupContactByGroupId(context: Context, groupId: String?): ContactItem? {

        if (StringUtil.isBlank(groupId)) {
            Logger.d(
                Pair.create("ContactDataProvider", "getGroupContactByGroupId"), "CONTACT|CONTACT_DB_OPERATION",
                "getGroupContactByGroupId : groupId is empty"
            )
            return null
        }


        // Strips the "group:" prefix and replaces "-" followed by the stored companyId with "-1".
        // For example, with companyId "7", "group:42-7" becomes "42-1".
        val properGroupId = groupId!!.replace("group:", "").replace(
            "-" + PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(
                "companyId",
                ""
            ), (-1).toString()
        )

        // A mapped group id is served through getContactBySystemContactId. Otherwise the contacts
        // table is queried by contact_group_id, and the first row is cached, which also adds it to
        // systemContactIdByGroupId when it is a group.
        if (systemContactIdByGroupId[properGroupId] != null) {
            return getContactBySystemContactId(context, systemContactIdByGroupId[properGroupId])
        }

        Logger.d(
            Pair.create("LocalContactDao", "queryContactByGroupId"), "CONTACT|CONTACT_DB_OPERATION",
            "Get Contact By Group Id :" + properGroupId
        )
        var groupContactItem: ContactItem? = null
        if (!StringUtil.isBlank(properGroupId)) {
            val database = DatabaseProvider.getDatabase()
            val selectionArgs = arrayOf(properGroupId)
            val queryBuilder = QueryBuilder("contacts")
            queryBuilder.distinct = true
            queryBuilder.columns = LocalContactDao.getContactColumns(context)
            queryBuilder.selection = "contact_group_id = ?"
            queryBuilder.selectionArgs = selectionArgs
            val cursor = database.query(queryBuilder.build())
            if (cursor == null) {
                Logger.d(
                    Pair.create("LocalContactDao", "queryContactByGroupId"), "CONTACT|CONTACT_DB_OPERATION",
                    "Get Contact By Group Id, result is null"
                )
            } else {
                if (cursor.moveToNext()) {
                    groupContactItem = ContactItem(cursor)
                }
                cursor.close()
            }
        }

        cacheContact(groupContactItem)

        return groupContactItem
    }

    /**
     * Retrieves a [ContactItem] entity using the given system contact id
     * @param systemContactId the system contact id of the contact item
     * @return [ContactItem]
     */
    /**
     * The contact of the given local id (_id), read from the database and cached like the other
     * lookups; null for a blank id or no row.
     */
    fun getContactById(context: Context, contactId: String?): ContactItem? {
        if (StringUtil.isBlank(contactId)) {
            return null
        }
        val queryBuilder = QueryBuilder("contacts")
        queryBuilder.distinct = true
        queryBuilder.columns = LocalContactDao.getContactColumns(context)
        queryBuilder.selection = "_id = ?"
        queryBuilder.selectionArgs = arrayOf(contactId)
        var contactItem: ContactItem? = null
        // use closes the cursor after at most one row is read. A null cursor leaves the result
        // null, and cacheContact ignores null.
        DatabaseProvider.getDatabase().query(queryBuilder.build())?.use { cursor ->
            if (cursor.moveToNext()) {
                contactItem = ContactItem(cursor)
            }
        }
        cacheContact(contactItem)
        return contactItem
    }

    fun getContactBySystemContactId(context: Context, systemContactId: String?): ContactItem? {

        if (StringUtil.isBlank(systemContactId)) {
            Logger.w(
                Pair.create("ContactDataProvider", "getContactBySystemContactId"), "CONTACT|CONTACT_DB_OPERATION",
                "getContactBySysId with id as null"
            )
            return null
        }

        // The cache is tried first. On a miss the row is queried by system_contact_id and passed
        // to cacheContact before being returned; a missing row returns null and caches nothing.
        var contactItem: ContactItem? = contactCache.get(systemContactId)

        if (contactItem == null) {
            val database = DatabaseProvider.getDatabase()
            Logger.d(
                Pair.create("LocalContactDao", "queryContactBySystemContactId"), "CONTACT|CONTACT_DB_OPERATION",
                "Get Contact By SystemContactId :" + systemContactId
            )
            val selectionArgs = arrayOf(systemContactId)
            val queryBuilder = QueryBuilder("contacts")
            queryBuilder.distinct = true
            queryBuilder.columns = LocalContactDao.getContactColumns(context)
            queryBuilder.selection = "system_contact_id = ?"
            queryBuilder.selectionArgs = selectionArgs
            val cursor = database.query(queryBuilder.build())
            var queriedContact: ContactItem? = null
            if (cursor == null) {
                Logger.d(
                    Pair.create("LocalContactDao", "queryContactBySystemContactId"),
                    "CONTACT|CONTACT_DB_OPERATION", "Get Contact By SystemContactId, result null "
                )
            } else {
                if (cursor.moveToNext()) {
                    queriedContact = ContactItem(cursor)
                }
                cursor.close()
            }

            cacheContact(queriedContact)
            contactItem = queriedContact
        }

        return contactItem
    }

    /** Drops the contact of this system contact id from the contact cache (its row changed). */
    fun resetAndRemoveContactDataCache(systemContactId: String) {
        contactCache.remove(systemContactId)
    }

    companion object {
        /**
         * Set lazily by getInstance and read by the static helpers through it.
         */
        @JvmField
        var instance: ContactDataProvider? = null

        /**
         * Shared cache of contacts keyed by system contact id. It is filled by cacheContact, read
         * by the single-row lookups and handed to the cursors returned by this class.
         */
        @JvmField
        val contactCache = ItemCache(ContactItem::class.java, 1000L)

        /**
         * Maps a group id, as a string, to a system contact id. cacheContact writes it for group
         * contacts and deleteContact removes entries.
         */
        @JvmField
        val systemContactIdByGroupId: ConcurrentHashMap<String, String> = ConcurrentHashMap()

        /**
         * Maps a contact's local row id to its system contact id and is written by cacheContact.
         */
        @JvmField
        val systemContactIdById: ConcurrentHashMap<String, String> = ConcurrentHashMap()

        @JvmStatic
        fun cacheContact(contact: ContactItem?) {
            // Contacts without a system contact id are ignored and leave the cache and maps
            // unchanged.
            if (contact != null && !StringUtil.isBlank(contact.systemContactId)) {
                val existingContact = contactCache.get(contact.systemContactId)

                if (existingContact != null) {
                    // A cached contact that was not pushed from the server is replaced by the new
                    // one. A pushed one is kept and only takes the new version string, so its
                    // cached server fields override a reloaded row. The group id map is written
                    // only in the pushed and new-entry paths.
                    if (!existingContact.isPushedFromServer) {
                        contactCache.put(contact.systemContactId, contact)
                        systemContactIdById[contact.id] = contact.systemContactId
                    } else {
                        existingContact._setVersion(contact.version)
                        contactCache.put(contact.systemContactId, existingContact)
                        systemContactIdById[contact.id] = contact.systemContactId
                        if (contact.isGroup)
                            systemContactIdByGroupId[contact.groupId.toString()] =
                                contact.systemContactId
                    }
                } else {
                    contactCache.put(contact.systemContactId, contact)
                    systemContactIdById[contact.id] = contact.systemContactId
                    if (contact.isGroup)
                        systemContactIdByGroupId[contact.groupId.toString()] = contact.systemContactId
                }
            }
        }

        @JvmStatic
        fun getDisplayName(context: Context, contactItem: ContactItem?): String? {
            if (contactItem == null) {
                Logger.e(
                    Pair.create("ContactDataProvider", "getDisplayName"),
                    "CONTACT|CONTACT_DB_OPERATION", "contactItem is null!"
                )
                return null
            }

            // Groups always show their stored name; the name order and alias settings apply only
            // to individual contacts.
            if (contactItem.isGroup) {
                return contactItem.contactName
            }
            // With reverse_contact_name_display on and both names present, "Lee Ann" is shown
            // instead of the stored contactName "Ann Lee". Otherwise contactName is used.
            val displayedName: String? =
                if (PreferenceStore.getPreferences(context).getBoolean(
                        "reverse_contact_name_display",
                        AppResources.DEFAULT_REVERSE_CONTACT_NAME_DISPLAY
                    ) &&
                    !StringUtil.isBlank(contactItem.firstName) && !StringUtil.isBlank(contactItem.lastName)
                ) {
                    contactItem.lastName + " " + contactItem.firstName
                } else {
                    contactItem.contactName
                }

            val isAllowAlias =
                PreferenceStore.getPreferences(context).getBoolean("AllowAlias", false)
            // The current user's own contact, resolved from the current phone, shows the plain
            // name unless the AllowAlias preference is on.
            val myPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)

            if (contactItem == STWContactManager.getInstance().getSingleContactByPhoneItem(
                    context,
                    myPhone
                ) && !isAllowAlias
            ) {
                // Returns my own username
                return displayedName
            }

            // AccountManager's alias status picks the form. ALIAS_INACTIVE shows the name,
            // ALIAS_ONLY shows a non-empty alias, and NAME_AND_ALIAS shows "Ann Lee (annie)". A
            // missing alias or any other status falls back to the name.
            val nameFormat = AccountManager.getAliasStatus()
            val alias = contactItem.alias

            if (nameFormat == ContactNameFormat.ALIAS_INACTIVE) {
                // Display username
                return displayedName
            }

            if (nameFormat == ContactNameFormat.ALIAS_ONLY) {
                // Display alias if it's set
                return if (alias != null && !alias.isEmpty()) {
                    alias
                } else
                    displayedName
            }

            return if (nameFormat == ContactNameFormat.NAME_AND_ALIAS && alias != null && !alias.isEmpty()) {
                // Display username + alias if it's set
                displayedName + " (" + contactItem.alias + ")"
            } else displayedName
        }

        /**
         * Retrieves the [ContactItem] for the current user
         * @param context application context
         * @return the [ContactItem] for the current user
         */
        @JvmStatic
        fun getLocalUserContact(context: Context): ContactItem? {
            // Returns null when no current phone is available. Otherwise it returns the contact
            // under that phone's system contact id, which may itself be null.
            val myPhoneItem =
                PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
            return myPhoneItem?.let {
                getInstance().getContactBySystemContactId(context, it.systemContactId)
            }
        }

        @JvmStatic
        fun getInstance(): ContactDataProvider {
            // Creation is guarded by a lock on the class, so concurrent first calls build a single
            // instance. The read after the block happens outside the lock.
            synchronized(ContactDataProvider::class.java) {
                if (instance == null)
                    instance = ContactDataProvider()
            }
            return instance!!
        }

        /**
         * Generates a new local system contact id: local ids are negative and count down
         * from the smallest id already stored
         */
        @JvmStatic
        fun generateSystemContactId(context: Context): String {
            // temporaryContactId lives in ContactDataProviderKt and is shared by every caller. On
            // first use (value 0) it starts one below queryMinimumLocalId when that is 0 or less:
            // -5 gives -6, no result gives -2, and a positive result gives -1. Later calls
            // subtract 1, so -6 is followed by -7.
            val lastGeneratedId = ContactDataProviderKt.temporaryContactId
            if (lastGeneratedId == 0L) {
                val minimumLocalId =
                    LocalDatabase.getInstance(context).contactDao().queryMinimumLocalId() ?: -1L
                ContactDataProviderKt.temporaryContactId = if (minimumLocalId <= 0L) minimumLocalId - 1L else -1L
            } else {
                ContactDataProviderKt.temporaryContactId = lastGeneratedId - 1L
            }
            return ContactDataProviderKt.temporaryContactId.toString()
        }


        /**
         * Generates a string of all phone numbers, [PhoneItem.getInternationalNumber]
         * and their respective system contact ids,  [PhoneItem.getSystemContactId]
         *
         * @param lPhones contains a set of phone numbers
         * @return the joined phone numbers and the joined system contact ids
         */
        @JvmStatic
        fun joinPhoneNumbersAndSystemIds(lPhones: ArrayList<String>): Pair<String, String> {

            var phonesIds: ArrayList<String>? = null
            var systemContactIds: ArrayList<String>? = null
            // Numbers with no phone row are dropped. A known phone without a system contact id
            // still contributes its number, but no id.
            for (number in lPhones) {
                val phoneItem =
                    PhoneDataProvider.getInstance().getPhoneByNumber(number)
                if (phoneItem != null) {
                    if (phonesIds == null)
                        phonesIds = ArrayList()
                    phonesIds.add(number)

                    val systemContactId = phoneItem.systemContactId
                    if (!StringUtil.isBlank(systemContactId)) {
                        if (systemContactIds == null)
                            systemContactIds = ArrayList()
                        systemContactIds.add(systemContactId)
                    }
                }
            }

            var groupAllSubscribersIds = ""
            // Both outputs are de-duplicated and sorted as strings by TreeSet. Numbers are joined
            // with commas, so ["+332", "+331", "+332"] gives "+331,+332", and ids are joined with
            // spaces. Each output is an empty string when nothing was collected.
            val groupAllPhonesIds =
                if (phonesIds == null)
                    ""
                else
                    TextUtils.join(",", TreeSet(phonesIds))

            if (systemContactIds != null && !systemContactIds.isEmpty()) {
                val tempLuserPhoneItems = TreeSet<String>()
                for (systemContactId in systemContactIds) {
                    tempLuserPhoneItems.add(systemContactId)
                }
                groupAllSubscribersIds = TextUtils.join(" ", tempLuserPhoneItems)
            }

            return Pair(groupAllPhonesIds, groupAllSubscribersIds)
        }

        /**
         * Get an ArrayList of phoneNumbers relative to its system contact id.
         * @param groupContact: a valid group contact item
         */
        @JvmStatic
        fun getPhoneItemsInGroup(groupContact: ContactItem?): ArrayList<PhoneItem>? {
            // Returns null for a null or non-group contact and when group_phone_numbers is blank.
            if (groupContact == null || !groupContact.isGroup) {
                Logger.w(
                    Pair.create("ContactDataProvider", "getPhoneNumbersInGroup"), "CONTACT|CONTACT_DB_OPERATION",
                    "getPhoneNumbersInGroup : groupContact is null or not group"
                )
                return null
            }


            if (StringUtil.isBlank(groupContact.groupPhoneNumbers)) {
                Logger.w(
                    Pair.create("ContactDataProvider", "getPhoneNumbersInGroup"), "CONTACT|CONTACT_DB_OPERATION",
                    "getPhoneNumbersInGroup : phoneNumbers is  null"
                )
                return null
            }

            var phonesList: ArrayList<PhoneItem>? = null

            if (!StringUtil.isBlank(groupContact.groupPhoneNumbers)) {
                // group_phone_numbers is comma-separated, as written by
                // joinPhoneNumbersAndSystemIds. Numbers with no phone row are skipped, and the
                // result is null when none of them resolve.
                val groupPhonesIds = groupContact.groupPhoneNumbers.split(",").dropLastWhile { it.isEmpty() }
                if (!groupPhonesIds.isEmpty()) {
                    for (i in groupPhonesIds.indices) {
                        val phoneItem =
                            PhoneDataProvider.getInstance().getPhoneByNumber(groupPhonesIds[i])
                        if (phoneItem != null) {
                            if (phonesList == null)
                                phonesList = ArrayList()
                            phonesList.add(phoneItem)
                        }
                    }
                }
            }

            return phonesList
        }

        @JvmStatic
        fun joinGroupIds(groups: List<GroupItem>?): String? {
            if (groups == null) {
                return null
            }
            val lContactIds = ArrayList<String>()
            for (subscriberGroup in groups) {
                lContactIds.add(subscriberGroup.groupId.toString())
            }
            // Ids are sorted as strings, so 9 and 10 give "10 9". Duplicates collapse, and an
            // empty list gives an empty string.
            return TextUtils.join(" ", TreeSet(lContactIds))
        }

        /**
         * Adds a hidden phone item for an address of the form number@fqdn, if the number is not known yet
         */
        @JvmStatic
        fun addPhoneItemFromAddress(context: Context, address: String?) {
            if (address != null && !StringUtil.isBlank(address)) {
                // The address must contain "@": the part before it is the number and the part
                // after it is the fqdn. A known number leaves the phone table unchanged; a new one
                // is added hidden, synced and marked not valid.
                val phoneNumber = address.split("@").dropLastWhile { it.isEmpty() }[0]
                val fqdn = address.split("@").dropLastWhile { it.isEmpty() }[1]

                if (PhoneDataProvider.getInstance().getPhoneByNumber(phoneNumber) == null) {
                    val phoneItem = PhoneItem()

                    phoneItem._setFqdn(fqdn)
                    phoneItem._setInternationalNumber(phoneNumber)
                    phoneItem._setIsValidPhoneNumber(false)
                    phoneItem._setSynced(true)
                    phoneItem._setHidden(true)

                    PhoneDataProvider.getInstance().addPhone(context, phoneItem)
                }
            }
        }

        /**
         * Methods used to map a phoneType String to its corresponding phoneType Int, defined in [PhoneItem]
         */
        @JvmStatic
        fun phoneTypeFromName(phoneType: String?): Int {
            // USER, ROBOT and the two external video types need an exact match, while CAR_TRACKER
            // matches ignoring case. Any other name, null included, gives -1.
            return if (PhoneItem.PhoneTypeEnum.USER.getName() == phoneType) {
                PhoneItem.PhoneTypeEnum.USER.type
            } else if (PhoneItem.PhoneTypeEnum.ROBOT.getName() == phoneType) {
                PhoneItem.PhoneTypeEnum.ROBOT.type
            } else if (PhoneItem.PhoneTypeEnum.CAR_TRACKER.getName().equals(
                    phoneType,
                    ignoreCase = true
                )
            ) {
                PhoneItem.PhoneTypeEnum.CAR_TRACKER.type
            } else if (PhoneItem.PhoneTypeEnum.TYPE_EXTERNAL_VIDEO_SOURCE.getName() == phoneType) {
                PhoneItem.PhoneTypeEnum.TYPE_EXTERNAL_VIDEO_SOURCE.type
            } else if (PhoneItem.PhoneTypeEnum.TYPE_EXTERNAL_VIDEO_DESTINATION.getName() == phoneType) {
                PhoneItem.PhoneTypeEnum.TYPE_EXTERNAL_VIDEO_DESTINATION.type
            } else {
                -1
            }
        }
    }
}
