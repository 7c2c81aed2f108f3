package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import account.AccountManager
import android.content.Context
import android.net.Uri
import android.util.Pair
import androidx.annotation.IntRange
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRadioChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.data.db.room.dao.contacts.insertContactPostAction
import com.dormeren.smartms.lib.core.data.sync.item.SubscriberItem
import app.contact.InternalContactApi
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import app.data.entity.ContactEntity
import app.data.entity.PhonesEntity
import app.data.entity.SubscriberEntity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import androidx.lifecycle.asFlow
import kotlinx.coroutines.withContext
import app.di.PreferenceStore
import app.contacts.query.ContactQueries
import app.contacts.LocalContactDao
import app.util.StringUtils

object ContactDataProviderKt {

    /**
     * Last contact id handed out for temporary contacts; 0 until the first generation
     */
    @JvmField
    var temporaryContactId: Long = 0

    /** Time of the last group synchronization; 0 after a cache reset. */
    @JvmField
    var lastSyncTime: Long = 0

    /**
     * Insert contact in database ( contacts, phones )
     * @param context Context
     * @param contact STWSingleContact .
     * @return Boolean Returns true if insertion operation success
     */
    fun saveSingleContact(context: Context, contact: STWSingleContact): Any {
        val externalId: String?
        val userRole: String?
        val userStatusV5: String?
        val userAvailability: Long?
        val userReachability: Long?
        val isGuest: Boolean
        val hasAttachment: Boolean
        val supervisorLevel: Long?
        val stwPhone: STWPhone?

        if (contact is STWSubscriber) {
            externalId = contact.alias
            userRole = contact.position
            userStatusV5 = contact.status
            userAvailability = contact.userAvailability
            userReachability = contact.userReachability
            isGuest = contact.isGuest
            hasAttachment = contact.userConnectedStatus
            supervisorLevel = contact.supervisorLevel
            stwPhone = contact.phone
        } else {
            // Only the first phone of an external contact is stored. A null phone list leads to
            // the `false` result further down.
            stwPhone = (contact as STWExternalContact).phones?.firstOrNull()
            externalId = null
            userRole = null
            userStatusV5 = null
            userAvailability = null
            userReachability = null
            isGuest = false
            hasAttachment = false
            supervisorLevel = null
        }
        // An id is generated here even when the lookup below finds an existing phone, so the
        // temporary counter moves on whether or not the id gets used.
        val contactId = stwPhone?.systemContactID
            ?: generateTemporaryContactId(context)
        val lastName: String? = contact.lastName
        val firstName: String? = contact.firstName
        val email: String? = contact.email
        val photoUri: Uri? = contact.photoUri
        // Trimmed names joined by one space, nulls dropped: " Ann " and null give "Ann", "Ann" and
        // "Lee" give "Ann Lee".
        val fullName: String = listOfNotNull(
            firstName?.trim(),
            lastName?.trim())
            .joinToString(" ")
        val sortKey: String? = contact.sortKey
        val isFavorite: Boolean = contact.isFavorite
        val formattedLastName: String? =
            if (StringUtils.isEmpty(lastName)) lastName else lastName!!.trim { it <= ' ' }
        val formattedFirstName: String? =
            if (StringUtils.isEmpty(firstName)) firstName else firstName!!.trim { it <= ' ' }

        // The international number is the match key. An existing phone row decides between
        // updating and inserting, and without a number the method always takes the insert path.
        val contactPhone = stwPhone?.internationalNumber?.let {
            DatabaseProvider.getInstance(context).subscriberDao().getSubscriber(it)
        }

        // Three outcomes: a phone with its contact (update both), a phone without a contact
        // (update the phone, insert a contact), or no phone (insert both). If an update changes no
        // rows, neither insert block runs and the method returns false.
        if (contactPhone != null) {
            val foundSubscriberEntity = contactPhone.contactEntity
            if (foundSubscriberEntity != null) {
                //updates subscriber
                foundSubscriberEntity.contactType = 1
                foundSubscriberEntity.typeMgm = 1L
                foundSubscriberEntity.normalizedName = StringUtils.normalize(fullName) ?: ""
                foundSubscriberEntity.firstName = formattedFirstName
                foundSubscriberEntity.lastName = formattedLastName
                foundSubscriberEntity.email = email

                val foundPhoneEntity = contactPhone.phonesEntity
                foundPhoneEntity.mgmType = 1L

                // The subscriber is written only after the phone update changed a row, so a failed
                // phone update leaves the contact as it was.
                if (updatePhoneEntity(context, foundPhoneEntity) > 0) {
                    val isSuccessUpdateSubscriber = updateSubscriber(context, foundSubscriberEntity) > 0
                    return isSuccessUpdateSubscriber
                }
            } else {
                //updates phone
                val foundPhoneEntity = contactPhone.phonesEntity
                // Keeps the id the phone already points to, so the inserted contact links to the
                // existing phone row. The generated id is used only when the phone has none.
                val phoneContactId = foundPhoneEntity.systemContactId ?: contactId
                foundPhoneEntity.systemContactId = phoneContactId
                foundPhoneEntity.mgmType = 1L
                foundPhoneEntity.fqdn = stwPhone!!.fqdn
                foundPhoneEntity.geolocationLatitude = stwPhone.geolocationLatitude
                foundPhoneEntity.geolocationLongitude = stwPhone.geolocationLongitude
                foundPhoneEntity.geolocationAccuracy = stwPhone.geolocationAccuracy
                foundPhoneEntity.geolocationAddress = stwPhone.geolocationAddress
                foundPhoneEntity.geolocationSpeed = stwPhone.geolocationSpeed
                foundPhoneEntity.geolocationUserAvailability = stwPhone.userAvailability
                foundPhoneEntity.geolocationBatteryLevel = stwPhone.batteryLevel
                foundPhoneEntity.geolocationSignalStrength = stwPhone.signalStrength
                foundPhoneEntity.geolocationNetworkType = stwPhone.networkType
                foundPhoneEntity.lastSubscriberDataDate = stwPhone.lastSubscriberDataDate
                foundPhoneEntity.batteryNetworkDate = stwPhone.batteryNetworkDate
                foundPhoneEntity.type = stwPhone.phoneSubType
                foundPhoneEntity.geolocationErrorReason = stwPhone.geolocationErrorReason
                foundPhoneEntity.geolocationErrorReasonDate = stwPhone.geolocationErrorReasonDate
                foundPhoneEntity.geolocationErrorReasonAccuracy = stwPhone.geolocationErrorReasonAccuracy
                foundPhoneEntity.phoneOperationalStatusId = stwPhone.operationalStatus
                foundPhoneEntity.roleIconId = stwPhone.roleIcon
                foundPhoneEntity.userConnectedStatus = stwPhone.userStatus

                // The contact is inserted only once the phone row was updated. Its contactID must
                // match the phone's contactID.
                if (updatePhoneEntity(context, foundPhoneEntity) > 0) {
                    //Inserts subscriber
                    val isOnline: Long = if (hasAttachment) 1L else 0L
                    val subscriber = ContactEntity(
                        systemContactId = phoneContactId,
                        displayName = fullName,
                        normalizedName = StringUtils.normalize(fullName) ?: "",
                        photoUri = photoUri.toString(),
                        sortKey = sortKey,
                        customStatus = userStatusV5,
                        email = email,
                        position = userRole,
                        firstName = formattedFirstName,
                        lastName = formattedLastName,
                        isGroup = 0L,
                        typeMgm = 1L,
                        wtSupervisoryLevel = supervisorLevel,
                        userConnectedStatus = isOnline,
                        isGuest = if (isGuest) 1L else 0L,
                        alias = externalId,
                        contactType = 1,
                        isFavorite = isFavorite
                    )
                    return DatabaseProvider.getInstance(context).contactDao().insert(subscriber).toInt() > 0
                }
            }
        }

        // When the lookup found a phone this block is skipped, even if the update above failed.
        if (contactPhone == null) {
            if (stwPhone == null) {
                return false
            }
            //Inserts phone
            val phone = PhonesEntity(
                systemContactId = contactId,
                mgmType = 1L,
                isValid = 1L,
                internationalNumber = stwPhone.internationalNumber,
                fqdn = stwPhone.fqdn,
                geolocationLatitude = stwPhone.geolocationLatitude,
                geolocationLongitude = stwPhone.geolocationLongitude,
                geolocationAccuracy = stwPhone.geolocationAccuracy,
                geolocationAddress = stwPhone.geolocationAddress,
                geolocationSpeed = -1L,
                lastSubscriberDataDate = stwPhone.lastSubscriberDataDate,
                geolocationUserAvailability = -1L,
                geolocationBatteryLevel = stwPhone.batteryLevel,
                geolocationSignalStrength = stwPhone.signalStrength,
                geolocationNetworkType = stwPhone.networkType,
                batteryNetworkDate = stwPhone.batteryNetworkDate,
                type = 0L,
                geolocationErrorReason = 0L,
                geolocationErrorReasonDate = stwPhone.geolocationErrorReasonDate,
                geolocationErrorReasonAccuracy = stwPhone.geolocationErrorReasonAccuracy,
                phoneOperationalStatusId = stwPhone.operationalStatus,
                roleIconId = stwPhone.roleIcon,
                userConnectedStatus = stwPhone.userStatus
            )
            // The phone goes in first, and the contact is inserted only when the phone insert
            // returned a positive row id, so a contact row never exists here without its phone.
            val insertedPhoneId = DatabaseProvider.getInstance(context).phoneDao().insert(phone)

            if (insertedPhoneId > 0L) {
                val subscribeID: String = userReachability.toString()
                val isOnline: Long = if (hasAttachment) 1L else 0L
                val subscriber = ContactEntity(
                    systemContactId = contactId,
                    displayName = fullName,
                    normalizedName = StringUtils.normalize(fullName) ?: "",
                    photoUri = photoUri.toString(),
                    sortKey = sortKey,
                    customStatus = userStatusV5,
                    email = email,
                    position = userRole,
                    firstName = formattedFirstName,
                    lastName = formattedLastName,
                    isGroup = 0L,
                    typeMgm = 1L,
                    wtSupervisoryLevel = supervisorLevel,
                    userConnectedStatus = isOnline,
                    isGuest = if (isGuest) 1L else 0L,
                    alias = externalId,
                    contactType = 1,
                    isFavorite = isFavorite
                )
                return DatabaseProvider.getInstance(context).contactDao().insert(subscriber).toInt() > 0
            }
        }
        return false
    }

    fun addOrUpdateMyContact(context: Context, subscriberItem: SubscriberItem) {
        with(context) {
            // The msisdn held by the account manager wins over the one in the synced item, so the
            // own contact is always looked up under the account's number.
            val msisdn: String = AccountManager.getUserName(this)?.let { it } ?: subscriberItem.msisdn
            val phoneEntity =
                DatabaseProvider.getInstance(context).subscriberDao().getSubscriber(msisdn)
            val newSubscriberEntity: SubscriberEntity = if (phoneEntity != null) {
                // Carries the stored picture timestamp into the item before converting, so this
                // update does not replace the timestamp with the item's value.
                phoneEntity.contactEntity?.let {
                    it.pictureTimestamp?.let {
                        subscriberItem.pictureTimestamp = it.toLong()
                    }
                }
                InternalContactApi.handleSubscriberResult(
                    context,
                    phoneEntity,
                    subscriberItem
                )
            } else {
                InternalContactApi.handleSubscriberResult(
                    context,
                    null,
                    subscriberItem
                )
            }
            Logger.d(
                Pair.create("ContactDataProviderKt", "addOrUpdateMyContact"),
                "MY_BUSINESS",
                "newSubscriberEntity - phoneEntity : ${newSubscriberEntity.phonesEntity}"
            )
            // One insert call serves both the new and the updated entity, with the contact post
            // action run as part of it.
            DatabaseProvider.getInstance(context).subscriberDao().insertOrUpdate(newSubscriberEntity)
            insertContactPostAction()
        }
    }

    /**
     * Generates a new negative contact id, below the lowest contact id stored in database
     * @param context Context
     * @return Long Returns a generated contact id to be saved for a temporary contact
     */
    fun generateTemporaryContactId(context: Context): Long {
        // A process-wide counter: only the first call after start reads the database, and later
        // calls just step down from the last id handed out, so ids stay unique as long as every
        // temporary contact gets its id here.
        val contactId: Long = temporaryContactId
        temporaryContactId = when (contactId) {
            0L -> {
                val contactIdDb: Long = DatabaseProvider.getInstance(context).contactDao()
                    .queryMinimumLocalId()
                    ?: -1L
                // Stays below every stored id. A lowest id of -3 gives -4, no rows (null, taken as
                // -1) gives -2, and a lowest id of 5 gives -1, so temporary ids are always
                // negative.
                if (contactIdDb <= 0L) {
                    contactIdDb - 1L
                } else {
                    -1L
                }
            }
            else -> {
                contactId - 1L
            }
        }
        return temporaryContactId
    }

    /**
     * Returns List of STWSingleContact from database
     * @param context Context
     * @param searchText String searched in the international numbers of the contacts phones
     * @param offset Int
     * @param limit Int
     * @return List<STWSingleContact> Returns List of STWSingleContact from database
     */
    suspend fun getALlContactsBySearchOnPhone(
        context: Context,
        searchText: String?,
        @IntRange(from = 0) offset: Int,
        @IntRange(from = 1) limit: Int
    ): List<STWSingleContact>? {
        val whereArgs: Array<String>?
        val phoneCondition: String
        // "_" and "%" are escaped so they match literally. The
        // text is wrapped in "%" for a contains match, so "12" matches any number with "12" in it.
        if (!searchText.isNullOrEmpty()) {
            var escapedText: String = searchText
            if (escapedText.contains("_")) {
                escapedText = StringUtils.escape(escapedText, "_")
            }
            whereArgs = arrayOf(
                "%" + (if (escapedText.contains("%")) StringUtils.escape(escapedText, "%") else escapedText) + "%"
            )
            // The ESCAPE clause names the escape character the LIKE pattern uses. It has to agree
            // with what StringUtils.escape inserts.
            phoneCondition = " international_number LIKE ?  ESCAPE '\u00a7'"
        } else {
            whereArgs = null
            phoneCondition = ""
        }
        // Groups are always excluded. The phone filter keeps only contacts that own at least one
        // phone whose number matches.
        val where = "is_group = 0  " + (if (phoneCondition.isNotEmpty()) {
            " AND  system_contact_id IN ( SELECT system_contact_id FROM phones WHERE $phoneCondition) "
        } else {
            ""
        })

        val query = SupportSQLiteQueryBuilder.builder("contacts")
            .distinct()
            .columns(LocalContactDao.getContactColumns(context))
            .selection(where, whereArgs)
            .orderBy(LocalContactDao.getSortOrder(context))
            .limit("${offset}, $limit")
            .create()

        // The contacts-only setting picks the DAO query and the mapper. Both results are cast to
        // single contacts.
        // Both settings read the rows with their phones; ContactMapper gives each its API type
        // (subscriber for a SmartMS phone, single or external contact otherwise).
        return DatabaseProvider.getInstance(context).contactDao()
            .getContacts(query)
            ?.mapNotNull { ContactMapper.mapContact(context, it) as? STWSingleContact }
    }

    /**
     * Returns STWGroup from database
     * @param context Context
     * @param gid Long {@param gid} .
     * @return STWGroup Returns STWGroup from database
     */
    fun getGroupById(context: Context, gid: Long?): STWGroup? {
        // No id (a call whose group id is not a number) finds no group.
        if (gid == null) return null
        val companyId: String = PreferenceStore.getPreferences(context).getString("companyId", "")
        // Works on the decimal text of the id: a "-<companyId>" part is rewritten to "-1" before
        // the lookup, so ids carrying the company suffix resolve to the stored group.
        val gid2 = if (companyId.isEmpty()) gid else gid.toString().replace("-$companyId", "-1").toLong()
        val contactEntity = DatabaseProvider.getInstance(context).contactDao().findGroupById(gid2)
        return if (contactEntity != null) STWGroup(contactEntity) else null
    }

    /**
     * Returns STWContact from database
     * @param context Context
     * @param contactID Integer {@param contactID}.
     * @return STWContact Returns STWContact from database
     */
    fun getContactById(context: Context, contactID: Int): STWContact? =
        // The row with its phones and status, mapped to its API type (group, radio channel,
        // subscriber, external or single contact) by ContactMapper.
        DatabaseProvider.getInstance(context).contactDao()
            .getContactList(SimpleSQLiteQuery("SELECT DISTINCT contacts.* FROM contacts WHERE _id = ? LIMIT 1", arrayOf<Any>(contactID)))
            .firstOrNull()?.let { ContactMapper.mapContact(context, it) }

    /**
     * Returns Favorite contact list from database
     * @param context Context
     * @return List<STWContact> Returns Favorite contact list from database
     */
    suspend fun getFavoriteContacts(context: Context): List<STWContact>? {
        val contactEntitiesList = DatabaseProvider.getInstance(context).contactDao()
            .getContacts(SimpleSQLiteQuery("SELECT DISTINCT contacts.* FROM contacts WHERE is_favorite = 1"))
        return contactEntitiesList?.mapNotNull { ContactMapper.mapContact(context, it) }
    }

    /**
     * Returns filtered contact list flow from database ( based on contactFilterOption and searchText )
     * @param context Context
     * @param contactFilterOption contactFilterOption to know how will filter the List.
     * @param searchText String
     * @return Flow<List<STWContact>> Returns Filtered Contacts list flow from database
     */
    fun getFilteredCompanyContactsAsFlow(
        context: Context,
        contactFilterOption: STWContactFilterOption?,
        searchText: String
    ): Flow<List<STWContact>> {
        val simpleSQLiteQuery = ContactQueries.buildFilteredCompanyContactsQuery(
            context,
            contactFilterOption,
            searchText
        )

        // Organization 1 yields groups, 2 yields directory contacts, and any other value, null
        // included, yields company contacts.
        val contactEntitiesListFlow: Flow<List<STWContact>> = when (contactFilterOption?.organization) {
            1 -> {
                DatabaseProvider.getInstance(context).contactDao()
                    .observeGroups(simpleSQLiteQuery).asFlow().distinctUntilChanged()
                    .map { groups -> groups.map { STWGroup(it) } }
            }
            // Directory (2) and company contacts: the rows with their phones, each given its API
            // type (subscriber, single or external contact) by ContactMapper.
            else -> DatabaseProvider.getInstance(context).contactDao()
                .observeContactsFlow(simpleSQLiteQuery).distinctUntilChanged()
                .map { contacts -> contacts.mapNotNull { ContactMapper.mapContact(context, it) } }
        }

        return contactEntitiesListFlow
    }

    suspend fun getMyContactSuspended(context: Context): STWSubscriber? {
        val msisdn = AccountManager.getUserName(context)
        // No account number means there is no own contact, so null is returned without a query.
        if (msisdn.isNullOrEmpty()) return null
        val ccwSubscriber = DatabaseProvider.getInstance(context).subscriberDao()
            .getSubscriber(msisdn)
        return ccwSubscriber?.contactEntity?.let {
            STWSubscriber(
                context,
                it,
                ccwSubscriber.phonesEntity
            )
        }
    }

    fun insertGroup(
        context: Context,
        recipientID: Long,
        groupName: String,
        conference: Boolean
    ): Boolean = with(context) {
        // An existing group counts as success. No second row is inserted and the cache is left
        // alone.
        if (getGroupById(context, recipientID) != null) {
            return@with true
        }
        val cachedGroup = InternalContactApi.groupsCache().get(recipientID)
        // Groups created here get a temporary negative id. The server recipient id is kept in
        // conferenceID.
        val contactId = generateTemporaryContactId(context)
        // The group row as InternalContactApi.buildGroupEntity writes one: the server recipient id
        // is its contact_group_id (what getGroupById looks up); the contacts table has no column
        // for the conference flag.
        val entity = ContactEntity(
            systemContactId = contactId,
            displayName = groupName,
            normalizedName = StringUtils.normalize(groupName)!!,
            photoUri = "",
            sortKey = groupName.uppercase(Locale.getDefault()).substring(0, 1),
            contactGroupName = groupName,
            contactGroupId = recipientID,
            isGroup = 1L,
            availableOnlyRecipient = if (cachedGroup?.availableOnlyRecipient == true) 1L else 0L
        )
        val isSuccess = DatabaseProvider.getInstance(context).contactDao().insert(entity) > 0L

        // The cached entry is dropped only after a successful insert, so a failed insert keeps its
        // availableOnlyRecipient flag for a retry.
        if (cachedGroup != null && isSuccess) {
            InternalContactApi.groupsCache().remove(recipientID)
        }
        return@with isSuccess
    }

    suspend fun getPaginationContacts(
        context: Context,
        contactIDs: List<String>?,
        @IntRange(from = 0) offset: Int,
        @IntRange(from = 1) limit: Int
    ): List<STWSingleContact>? {
        // The stored contacts of the numbers (a phone with its contact, as
        // getSuspendedContactByContactIds reads them), a page at a time.
        return getSuspendedContactByContactIds(context, contactIDs)?.drop(offset)?.take(limit)
    }

    fun getContactByInternationalNumber(
        context: Context,
        internationalNumber: String
    ): SubscriberEntity? {
        // An empty number returns null without a query.
        if (internationalNumber.isEmpty()) return null
        return DatabaseProvider.getInstance(context).subscriberDao()
            .getSubscriber(internationalNumber)
    }

    suspend fun getSuspendGroupByGroupId(
        context: Context,
        recipientID: Long?
    ): STWGroup? {
        // A null recipient id gives null without a query.
        val contactEntity = recipientID?.let {
            DatabaseProvider.getInstance(context).contactDao()
                .findGroupById(it)
        }
        return contactEntity?.let {
            STWGroup(
                it
            )
        }
    }

    suspend fun getSuspendedAllContacts(
        context: Context,
        @IntRange(from = 0) offset: Int?,
        @IntRange(from = 1) limit: Int?
    ): List<STWContact>? {
        // SmartMS-only setting: the contacts with a SmartMS phone (not pushed, mgm_type 1);
        // otherwise every single contact. Paging applies only when both offset and limit are
        // given. Otherwise every row is loaded.
        val selection = if (InternalContactApi.isSmartMSContactsOnly(context)) {
            "is_group = 0 AND system_contact_id IN (SELECT system_contact_id FROM phones WHERE is_pushed = 0 AND mgm_type = 1)"
        } else {
            "is_group = 0"
        }
        val builder = SupportSQLiteQueryBuilder.builder("contacts")
            .distinct()
            .columns(LocalContactDao.getContactColumns(context))
            .selection(selection, null)
            .orderBy(LocalContactDao.getSortOrder(context))
        if (offset != null && limit != null) {
            builder.limit("$offset, $limit")
        }
        return DatabaseProvider.getInstance(context).contactDao()
            .getContacts(builder.create())
            ?.mapNotNull { ContactMapper.mapContact(context, it) }
    }

    /**
     * Returns List of STWContact from database
     * @param context Context
     * @param organization Int to know how will filter the List.
     * @param searchText String
     * @param offset Int
     * @param limit Int
     * @return List<STWContact> Returns List of STWContact from database
     */
    suspend fun getSuspendedCompanyContacts(
        context: Context,
        organization: Int,
        searchText: String?,
        @IntRange(from = 0) offset: Int?,
        @IntRange(from = 1) limit: Int?
    ): List<STWContact>? {
        val simpleSQLiteQuery = ContactQueries.buildCompanyContactsQuery(
            context,
            organization,
            searchText,
            offset,
            limit
        )

        // Same organization mapping as the filtered flow: 1 yields groups, 2 yields directory
        // contacts, and anything else yields company contacts.
        return when (organization) {
            1 -> {
                DatabaseProvider.getInstance(context).contactDao()
                    .getGroups(simpleSQLiteQuery)
                    ?.map { STWGroup(it) }
            }
            // Directory (2) and company contacts: the rows with their phones, each given its API
            // type (subscriber, single or external contact) by ContactMapper.
            else -> {
                DatabaseProvider.getInstance(context).contactDao()
                    .getContacts(simpleSQLiteQuery)
                    ?.mapNotNull { ContactMapper.mapContact(context, it) }
            }
        }
    }

    /**
     * Returns filtered contact list from database ( based on contactFilterOption and searchText )
     * @param context Context
     * @param contactFilterOption contactFilterOption to know how will filter the List.
     * @param searchText String
     * @param offset Int
     * @param limit Int
     * @return List<STWContact> Returns filtered contact list from database
     */
    suspend fun getSuspendedCompanyContactsFiltered(
        context: Context,
        contactFilterOption: STWContactFilterOption?,
        searchText: String? = null,
        @IntRange(from = 0) offset: Int? = null,
        @IntRange(from = 1) limit: Int? = null
    ): List<STWContact>? {
        val simpleSQLiteQuery = ContactQueries.buildFilteredCompanyContactsQuery(
            context,
            contactFilterOption,
            searchText,
            offset,
            limit
        )

        return when (contactFilterOption?.organization) {
            1 -> {
                DatabaseProvider.getInstance(context).contactDao()
                    .getGroups(simpleSQLiteQuery)
                    ?.map { STWGroup(it) }
            }
            // Directory (2) and company contacts: the rows with their phones, each given its API
            // type (subscriber, single or external contact) by ContactMapper.
            else -> {
                DatabaseProvider.getInstance(context).contactDao()
                    .getContacts(simpleSQLiteQuery)
                    ?.mapNotNull { ContactMapper.mapContact(context, it) }
            }
        }
    }

    suspend fun getSuspendedContactByContactIds(
        context: Context,
        recipientIDs: List<String>?
    ): List<STWSingleContact>? {
        // Null or empty input returns null, not an empty list.
        if (recipientIDs.isNullOrEmpty()) {
            return null
        }
        // The ids are the members' numbers (a group's contact_ids are its members' msisdns), so the
        // stored subscribers of those numbers are read: a phone with its contact.
        val contactEntities = DatabaseProvider.getInstance(context).subscriberDao()
            .findByMsisdns(recipientIDs)
        return contactEntities.map { contactEntity ->
            // 1: SmartMS contact (a SmartMS phone, mgm_type 1, with its contact), 2 and 3:
            // external contacts
            val contactInfo = contactEntity.contactEntity
            val contactType = when {
                contactEntity.phonesEntity.mgmType == 1L && contactInfo != null -> 1
                else -> 2
            }
            if (contactType != 2 && contactType != 3) {
                STWSubscriber(
                    context,
                    contactInfo!!,
                    contactEntity.phonesEntity
                )
            } else {
                STWExternalContact(
                    contactEntity.phonesEntity
                )
            }
        }
    }

    suspend fun getSuspendedContactMembersOfGroup(
        context: Context,
        groupRecipientId: Long
    ): List<STWContact>? {
        val subscribersIDs = mutableListOf<String>()
        val subGroupsIDs = mutableListOf<String>()
        // The two lists are filled on the IO dispatcher and read only after this block returns.
        withContext(Dispatchers.IO) {
            getSuspendedContactMembersOfGroupBlock(
                context,
                groupRecipientId,
                subscribersIDs,
                subGroupsIDs
            )
        }
        return getSuspendedSubscribersAndSubGroups(
            context,
            subscribersIDs,
            subGroupsIDs
        )
    }

    suspend fun getSuspendedSingleContactsByPhoneNumbers(
        context: Context,
        phoneNumbers: List<String>?
    ): List<STWContact>? {
        // The stored phones of the numbers with their contacts, each as its single contact.
        return getSuspendedContactByContactIds(context, phoneNumbers)
    }

    suspend fun getSuspendedSubscribersAndSubGroups(
        context: Context,
        subscribersIDs: List<String>?,
        subGroupsIDs: List<String>?
    ): List<STWContact>? {
        // Each list is optional. When only one kind of id is present, the single-kind query is
        // used, and when both are missing the result is null.
        if (subscribersIDs.isNullOrEmpty() && subGroupsIDs.isNullOrEmpty()) {
            return null
        }
        if (subscribersIDs.isNullOrEmpty()) {
            return getSuspendedGroupsByGroupIds(
                context,
                subGroupsIDs
            )
        }
        if (subGroupsIDs.isNullOrEmpty()) {
            return getSuspendedContactByContactIds(
                context,
                subscribersIDs
            )
        }
        // Both kinds: the subscribers of the member numbers, then the sub-groups, each read as in
        // the single-kind cases above.
        return getSuspendedContactByContactIds(context, subscribersIDs).orEmpty() +
            getSuspendedGroupsByGroupIds(context, subGroupsIDs).orEmpty()
    }

    suspend fun getSuspendedGroupsByGroupIds(
        context: Context,
        recipientIds: List<String>?
    ): List<STWGroup>? {
        if (recipientIds.isNullOrEmpty()) {
            return null
        }
        val contactEntities = DatabaseProvider.getInstance(context).contactDao()
            .getGroupsByGroupIds(recipientIds) ?: return null
        return contactEntities.map {
            STWGroup(
                context,
                it
            )
        }
    }

    suspend fun getSuspendedGroupsForSubscriber(
        context: Context,
        recipientID: Long
    ): List<STWGroup>? {
        val recipientIds = mutableListOf<String>()
        // Fills recipientIds on the IO dispatcher before the groups are loaded from them.
        withContext(Dispatchers.IO) {
            getSuspendedGroupsForSubscriberBlock(
                context,
                recipientID,
                recipientIds
            )
        }
        return getSuspendedGroupsByGroupIds(
            context,
            recipientIds
        )
    }

    suspend fun getSuspendedSmartMSContacts(
        context: Context,
        searchText: String?,
        @IntRange(from = 0) offset: Int?,
        @IntRange(from = 1) limit: Int?
    ): List<STWContact>? {
        val simpleSQLiteQuery = ContactQueries.buildSmartMSContactsQuery(
            context = context,
            searchText = searchText,
            offset = offset,
            limit = limit
        )
        val directoryContactEntities = DatabaseProvider.getInstance(context).contactDao()
            .getContacts(simpleSQLiteQuery) ?: return null
        return directoryContactEntities.mapNotNull {
            ContactMapper.mapContact(
                context, it
            )
        }
    }

    suspend fun getSuspendedNonSmartMSContacts(
        context: Context,
        searchText: String?,
        @IntRange(from = 0) offset: Int?,
        @IntRange(from = 1) limit: Int?
    ): List<STWContact>? {
        val simpleSQLiteQuery =
            ContactQueries.buildNonSmartMSContactsQuery(context, searchText, offset, limit)
        val directoryContacts = DatabaseProvider.getInstance(context).contactDao()
            .getContacts(simpleSQLiteQuery) ?: return null
        return directoryContacts.mapNotNull { ContactMapper.mapContact(context, it) }
    }

    fun updateSubscriber(context: Context, contactEntity: ContactEntity): Int {
        val updatedRows = DatabaseProvider.getInstance(context).contactDao().update(contactEntity)
        // The cached contact is evicted only when a row actually changed. An update that matched
        // nothing leaves the cache as it was.
        if (updatedRows > 0) {
            ContactDataProvider.contactCache.remove(contactEntity.systemContactId.toString())
        }
        return updatedRows
    }

    /** The contact stored under the row id that an add or update returned. */
    fun getResult(returnedCode: Int, ctx: Context): Any? = getContactById(ctx, returnedCode)

    /**
     * Marks the contact as in the department (contactType 0) once the server accepted the add;
     * true when the row was updated.
     */
    fun addToDepartment(context: Context, contact: STWContact): Boolean? {
        val contactId = contact.contactId ?: return false
        val contactEntity = DatabaseProvider.getInstance(context).contactDao()
            .getContactById(contactId.toLong()) ?: return false
        contactEntity.contactType = 0
        contact.contactType = 0
        return updateSubscriber(context, contactEntity) > 0
    }

    /**
     * Updates the phone in database and drops its cached copy when the update succeeded
     */
    private fun updatePhoneEntity(context: Context, phoneEntity: PhonesEntity): Int {
        val updatedRows = DatabaseProvider.getInstance(context).phoneDao().update(phoneEntity)
        // Same rule for phones: the cache entry is removed only when the update changed at least
        // one row.
        if (updatedRows > 0) {
            PhoneDataProvider.cache.remove(phoneEntity.id.toString())
        }
        return updatedRows
    }

    /**
     * Fills the member lists of a group from its stored row (contact_group_id = groupRecipientId):
     * its contact_ids (the members' numbers) and its group_ids (the sub-groups), both space
     * separated as InternalContactApi.getGroupDetails reads them.
     */
    private fun getSuspendedContactMembersOfGroupBlock(
        context: Context,
        groupRecipientId: Long,
        subscribersIDs: MutableList<String>,
        subGroupsIDs: MutableList<String>
    ) {
        val group = DatabaseProvider.getInstance(context).contactDao().getGroupContact(groupRecipientId) ?: return
        group.contactIds?.split(' ', ',')?.filter { it.isNotEmpty() }?.let { subscribersIDs.addAll(it) }
        group.groupIds?.split(" ")?.filter { it.isNotEmpty() }?.let { subGroupsIDs.addAll(it) }
    }

    /**
     * Fills the ids of the groups a subscriber belongs to: the space separated group_ids of its
     * contact row (system contact id recipientID).
     */
    private fun getSuspendedGroupsForSubscriberBlock(
        context: Context,
        recipientID: Long,
        recipientIds: MutableList<String>
    ) {
        DatabaseProvider.getInstance(context).contactDao().getGroupIdsBySystemContactId(recipientID)
            ?.split(" ")?.filter { it.isNotEmpty() }?.let { recipientIds.addAll(it) }
    }
}
