package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import app.data.entity.ContactEntity
import app.data.entity.LiteGroup
import app.data.entity.PhoneWithContact
import app.data.entity.LitePhone
import app.data.entity.LiteSingleContact
import app.data.entity.OperationalStatusEntity
import androidx.collection.LongSparseArray
import app.db.insert.MultiTableInsertAdapter
import app.db.insert.SqlStatements
import app.contacts.query.ContactListQuery
import app.data.entity.LiteContactApiHolder
import app.data.entity.LitePhoneWithContact
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.sqlite.db.SupportSQLiteQuery
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/** DAO of the contacts table. */
class ContactDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 2)

    /** "DELETE from contacts where system_contact_id =?": the contact of one address book (system) contact id. */
    @JvmField
    val deleteBySystemContactIdStatement = SqlStatements(database, 3)

    /** Inserts the row and returns its new row id (-1 when the insert failed). */
    fun insert(entity: ContactEntity): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val id = insertAdapter.insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return id
        } finally {
            database.endTransaction()
        }
    }

    /** The lowest local contact id (temporary contacts take ids below it), or null with no contact. */
    fun queryMinimumLocalId(): Long? =
        database.readRows("SELECT MIN(_id) FROM contacts", emptyArray()) { if (it.isNull(0)) null else it.getLong(0) }.firstOrNull()

    /** The space separated group ids of the contact ("3 7"), or null. */
    fun getGroupIdsBySystemContactId(systemContactId: Long): String? =
        database.readRows("SELECT group_ids FROM contacts WHERE system_contact_id = ? LIMIT 1", arrayOf(systemContactId)) {
            if (it.isNull(0)) null else it.getString(0)
        }.firstOrNull()

    private val updateAdapter = UpdateAdapter(database, 2, "_id")

    /** Writes every column of the contact (matched by its local _id); returns the rows changed. */
    fun update(entity: ContactEntity): Int = database.update(updateAdapter, entity)

    /** Sets the operational status id of my contact (matched by its system contact id); returns the rows changed. */
    fun updateMyContact(serverId: Int, systemContactId: Long?): Int =
        database.writeRows("UPDATE contacts SET contact_operational_status_id = ? WHERE system_contact_id = ?", arrayOf(serverId, systemContactId))

    /** Deletes the contacts of the given address book (system) contact ids; returns the rows deleted. */
    fun deleteBySystemContactIds(systemContactIds: List<Long?>): Int =
        if (systemContactIds.isEmpty()) 0
        else systemContactIds.chunked(999).sumOf { chunk ->
            database.writeRows(
                "DELETE FROM contacts WHERE system_contact_id IN (${placeholders(chunk.size)})",
                chunk.toTypedArray()
            )
        }


    private fun readContacts(sql: String, vararg args: Any?): List<ContactEntity> =
        database.readRows(sql, arrayOf(*args)) { readContactRow(it) }

    /** The contact row of the given local id (_id), or null. */
    fun getContactById(id: Long?): ContactEntity? = readContacts("SELECT * FROM contacts WHERE _id = ? LIMIT 1", id).firstOrNull()

    /** The contact of the given address book (system) contact id, or null. */
    fun findContactBySystemId(systemContactId: Long): ContactEntity? =
        readContacts("SELECT * FROM contacts WHERE system_contact_id = ? LIMIT 1", systemContactId).firstOrNull()

    // Relation loaders of the contact list queries (app.contacts.query.ContactListQuery), as Room
    // fetches a @Relation: the map is keyed by the parent rows' key with empty values, and the
    // loader puts the related rows under each key.

    /** Puts the phones of each system contact id into its list (LitePhone rows of phones). */
    fun fetchPhoneNumbers(phonesByContact: LongSparseArray<*>) {
        if (phonesByContact.isEmpty()) return
        val keys = List(phonesByContact.size()) { phonesByContact.keyAt(it) }
        for (chunk in keys.chunked(999)) {
            database.readRows(
                "SELECT _id, system_contact_id, international_number, is_pushed, mgm_type, fqdn, type FROM phones WHERE system_contact_id IN (${placeholders(chunk.size)})",
                chunk.toTypedArray<Any?>()
            ) { c ->
                LitePhone(
                    if (c.isNull(0)) null else c.getInt(0), if (c.isNull(1)) null else c.getLong(1), c.getString(2),
                    c.getLong(3), c.getLong(4), if (c.isNull(5)) null else c.getString(5), c.getLong(6)
                )
            }.forEach { phone ->
                @Suppress("UNCHECKED_CAST")
                phone.systemContactId?.let { (phonesByContact.get(it) as ArrayList<Any?>?)?.add(phone) }
            }
        }
    }

    /** Puts the operational status of each status server id (contact_operational_status_id) under its key. */
    fun fetchOperationalStatuses(statusesById: LongSparseArray<in OperationalStatusEntity>) {
        if (statusesById.isEmpty()) return
        val statusDao = OperationalStatusDao().also { it.db = database }
        val keys = List(statusesById.size()) { statusesById.keyAt(it) }
        for (chunk in keys.chunked(999)) {
            statusDao.getOperationalStatusByServerIds(chunk).forEach { statusesById.put(it.serverId, it) }
        }
    }

    /** Puts the contact of each system contact id under its key (a phone's contact). */
    fun populate(contactsById: LongSparseArray<in LiteSingleContact>) {
        if (contactsById.isEmpty()) return
        val keys = List(contactsById.size()) { contactsById.keyAt(it) }
        for (chunk in keys.chunked(999)) {
            readContacts("SELECT * FROM contacts WHERE system_contact_id IN (${placeholders(chunk.size)})", *chunk.toTypedArray()).forEach { e ->
                val id = e.systemContactId ?: return@forEach
                contactsById.put(id, LiteSingleContact(
                    e.contactIndex, e.systemContactId, e.firstName, e.lastName, e.displayName, e.alias, e.sortKey, e.photoUri,
                    e.email, e.isFavorite, e.contactType, e.typeMgm, e.isPushed, e.customStatus, e.position,
                    e.geolocationUserAvailability, e.userReachability, e.isGuest, e.userConnectedStatus, e.wtSupervisoryLevel,
                    e.lastLocalUpdate, e.contactOperationalStatusId, e.groupIds, e.pictureTimestamp
                ))
            }
        }
    }

    /** The group's own contacts row (is_group = 1 with that contact_group_id), or null. */
    fun getGroupContact(groupId: Long): ContactEntity? =
        readContacts("SELECT * FROM contacts WHERE is_group = 1 AND contact_group_id = ? LIMIT 1", groupId).firstOrNull()

    /** The phone of this international number with its contact (null when the number is not stored). */
    fun findByNumber(number: String?): PhoneWithContact? {
        if (number == null) return null
        val phone = database.readRows("SELECT * FROM phones WHERE international_number = ? LIMIT 1", arrayOf(number)) { readPhoneRow(it) }
            .firstOrNull() ?: return null
        val contact = phone.systemContactId?.let { findContactBySystemId(it) }
        return PhoneWithContact(phone, contact)
    }

    // Reads of the contact list queries (app.contacts.query.ContactListQuery modes): contact rows
    // with their phones and operational status (LiteContactApiHolder), or group rows (LiteGroup).

    @Suppress("UNCHECKED_CAST")
    private fun <T> listQuery(query: SupportSQLiteQuery, mode: Int) = Callable { ContactListQuery(this, query, mode).call() as T }

    suspend fun getContacts(query: SupportSQLiteQuery): List<LiteContactApiHolder>? =
        CoroutinesRoom.execute(database, false, listQuery<List<LiteContactApiHolder>?>(query, 3))

    fun getContactList(query: SupportSQLiteQuery): List<LiteContactApiHolder> =
        listQuery<List<LiteContactApiHolder>>(query, 7).call()

    suspend fun getGroups(query: SupportSQLiteQuery): List<LiteGroup>? =
        CoroutinesRoom.execute(database, false, listQuery<List<LiteGroup>?>(query, 0))

    fun getGroupList(query: SupportSQLiteQuery): List<LiteGroup> = listQuery<List<LiteGroup>>(query, 14).call()

    fun observeContacts(query: SupportSQLiteQuery): LiveData<List<LiteContactApiHolder>> =
        database.invalidationTracker.createLiveData(CONTACT_TABLES, false, listQuery<List<LiteContactApiHolder>>(query, 12))

    fun observeContactsFlow(query: SupportSQLiteQuery): Flow<List<LiteContactApiHolder>> =
        CoroutinesRoom.createFlow(database, false, CONTACT_TABLES, listQuery<List<LiteContactApiHolder>>(query, 17))

    /** Phone rows with their contact (LitePhoneWithContact), as the process participant reads take them. */
    fun observeSingleContacts(query: SupportSQLiteQuery): LiveData<List<LitePhoneWithContact>> =
        database.invalidationTracker.createLiveData(arrayOf("phones", "contacts"), false, listQuery<List<LitePhoneWithContact>>(query, 27))

    fun observeGroups(query: SupportSQLiteQuery): LiveData<List<LiteGroup>> =
        database.invalidationTracker.createLiveData(arrayOf("contacts"), false, listQuery<List<LiteGroup>>(query, 25))

    /** [findGroupById] as LiveData, read again when the contacts table changes. */
    fun getGroupsById(groupId: Long): LiveData<LiteGroup?> =
        database.invalidationTracker.createLiveData(arrayOf("contacts"), false, Callable { findGroupById(groupId) })

    /**
     * The groups' own contacts rows (is_group = 1) of the given contact_group_ids, as the
     * conversation's group_contact_ids list them; null for no id.
     */
    fun getGroupsByGroupIds(groupIds: List<String>): List<ContactEntity>? =
        if (groupIds.isEmpty()) null
        else readContacts("SELECT * FROM contacts WHERE is_group = 1 AND contact_group_id IN (${placeholders(groupIds.size)})", *groupIds.toTypedArray())

    /** The group (contacts row with that contact_group_id) as its lite projection, or null. */
    fun findGroupById(groupId: Long): LiteGroup? =
        readContacts("SELECT * FROM contacts WHERE contact_group_id = ? LIMIT 1", groupId).firstOrNull()?.let { g ->
            LiteGroup(
                g.contactIndex, g.systemContactId, g.contactGroupId, g.contactGroupName, g.sortKey, g.channelLevel,
                g.prearrangedCallGroupId, g.prearrangedEmergencyCallGroupId, g.prearrangedAudioConferenceGroupId,
                g.groupAutoConnection, g.groupDenyTransmission, g.externalLinkChannel, g.availableOnlyRecipient,
                g.isMember, g.contactType, g.isFavorite, g.radioChannelName, g.radioChannelIdentifier, g.groupIds,
                g.contactIds, g.groupPhoneNumbers, g.lastLocalUpdate, g.denyGroupCommunication, g.multicastIPAddress
            )
        }

    private companion object {
        val CONTACT_TABLES = arrayOf("contacts", "phones", "operational_status")
    }
}

/** Reads the contacts row under the cursor (every column; _id goes to contactIndex). */
internal fun readContactRow(c: Cursor): ContactEntity {
    fun <T> opt(column: String, read: (Int) -> T): T? =
        c.getColumnIndexOrThrow(column).let { if (c.isNull(it)) null else read(it) }
    return ContactEntity(
            systemContactId = opt("system_contact_id") { c.getLong(it) },
            displayName = c.getString(c.getColumnIndexOrThrow("display_name")),
            normalizedName = c.getString(c.getColumnIndexOrThrow("normalized_name")),
            photoUri = opt("photo_uri") { c.getString(it) },
            sortKey = opt("sort_key") { c.getString(it) },
            version = c.getString(c.getColumnIndexOrThrow("version")),
            typeMgm = c.getLong(c.getColumnIndexOrThrow("type_mgm")),
            admin = c.getLong(c.getColumnIndexOrThrow("admin")),
            hidden = c.getLong(c.getColumnIndexOrThrow("hidden")),
            customStatus = opt("custom_status") { c.getString(it) },
            email = opt("email") { c.getString(it) },
            position = opt("position") { c.getString(it) },
            firstName = opt("first_name") { c.getString(it) },
            lastName = opt("last_name") { c.getString(it) },
            pictureTimestamp = opt("picture_timestamp") { c.getString(it) },
            contactGroupName = opt("contact_group_name") { c.getString(it) },
            groupPhoneNumbers = opt("group_phone_numbers") { c.getString(it) },
            contactGroupId = opt("contact_group_id") { c.getLong(it) },
            contactIds = opt("contact_ids") { c.getString(it) },
            is_TOTR_installed = c.getLong(c.getColumnIndexOrThrow("is_TOTR_installed")),
            isGroup = c.getLong(c.getColumnIndexOrThrow("is_group")),
            isPushed = c.getLong(c.getColumnIndexOrThrow("is_pushed")),
            allowVoip = c.getLong(c.getColumnIndexOrThrow("allow_voip")),
            allowWalkieTalkie = c.getLong(c.getColumnIndexOrThrow("allow_walkie_talkie")),
            allowVoipVideo = c.getLong(c.getColumnIndexOrThrow("allow_voip_video")),
            allowCallOut = c.getLong(c.getColumnIndexOrThrow("allow_call_out")),
            radioChannelName = opt("radio_channel_name") { c.getString(it) },
            radioChannelIdentifier = opt("radio_channel_identifier") { c.getString(it) },
            channelLevel = c.getLong(c.getColumnIndexOrThrow("channel_level")),
            subscriberDataStatus = c.getLong(c.getColumnIndexOrThrow("subscriber_data_status")),
            geolocationUserAvailability = c.getLong(c.getColumnIndexOrThrow("geolocation_user_availability")),
            canDeactivateGeolocation = c.getLong(c.getColumnIndexOrThrow("can_deactivate_geolocation")),
            geolocationActivated = c.getLong(c.getColumnIndexOrThrow("geolocation_activated")),
            geolocationDeviceStatus = c.getLong(c.getColumnIndexOrThrow("geolocation_device_status")),
            inDispatcherRightsList = c.getLong(c.getColumnIndexOrThrow("in_dispatcher_rights_list")),
            allowVideoStreaming = c.getLong(c.getColumnIndexOrThrow("allow_video_streaming")),
            allowReceiveVideoStreaming = c.getLong(c.getColumnIndexOrThrow("allow_receive_video_streaming")),
            allowShareVideoStreaming = c.getLong(c.getColumnIndexOrThrow("allow_share_video_streaming")),
            availableOnlyRecipient = c.getLong(c.getColumnIndexOrThrow("available_only_recipient")),
            wtSupervisoryLevel = opt("wt_supervisory_level") { c.getLong(it) },
            lastLocalUpdate = opt("last_local_update") { c.getString(it) },
            lastServerUpdate = opt("last_server_update") { c.getString(it) },
            userReachability = c.getLong(c.getColumnIndexOrThrow("user_reachability")),
            groupIds = opt("group_ids") { c.getString(it) },
            contactOperationalStatusId = c.getLong(c.getColumnIndexOrThrow("contact_operational_status_id")),
            prearrangedCallGroupId = opt("prearranged_call_group_id") { c.getString(it) },
            prearrangedEmergencyCallGroupId = opt("prearranged_emergency_call_group_id") { c.getString(it) },
            groupAutoConnection = c.getLong(c.getColumnIndexOrThrow("group_auto_connection")),
            groupDenyTransmission = c.getLong(c.getColumnIndexOrThrow("group_deny_transmission")),
            externalLinkChannel = c.getLong(c.getColumnIndexOrThrow("external_link_channel")),
            userConnectedStatus = c.getLong(c.getColumnIndexOrThrow("user_connected_status")),
            prearrangedAudioConferenceGroupId = opt("prearranged_audio_conference_group_id") { c.getString(it) },
            isGuest = c.getLong(c.getColumnIndexOrThrow("is_guest")),
            alias = opt("alias") { c.getString(it) },
            isMember = c.getLong(c.getColumnIndexOrThrow("is_member")),
            contactType = c.getInt(c.getColumnIndexOrThrow("contact_type")),
            isFavorite = c.getInt(c.getColumnIndexOrThrow("is_favorite")) != 0,
            denyGroupCommunication = c.getInt(c.getColumnIndexOrThrow("deny_group_communication")),
            isAllowToCreateChannel = c.getInt(c.getColumnIndexOrThrow("allow_to_create_channel")),
            multicastIPAddress = opt("multicast_ip_address") { c.getString(it) }
    ).also { it.contactIndex = opt("_id") { i -> c.getInt(i) } }
}
