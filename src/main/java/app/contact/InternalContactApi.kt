/*
 * Serves contact data to the rest of the SDK as a single EventBus object. Settings calls go
 * straight to STWContactManager. Server items (SubscriberItem, GroupItem) are merged into
 * PhonesEntity and ContactEntity rows through the Room DAOs, then read back and mapped to STW
 * models and handed out as ApiResult, callbacks, Flow, LiveData or a PagingSource. Remote group
 * and subscriber details are fetched only when the stored lastLocalUpdate is older than the cache
 * lifetime or a refresh is forced; the result is parsed with Gson, stored, and read back.
 * onOffDutyAvailableCache, groupCache and subscriberCache are shared state: search results fill
 * the two caches, and syncAddedContacts reads the subscriber cache. Favorite changes are written
 * locally first and then sent through syncFavorites, which queues the request and undoes the local
 * change when the server refuses it.
 */
package app.contact

import account.AccountManager
import android.content.Context
import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.paging.PagingSource
import app.config3.PageFetcherSource
import com.dormeren.smartms.lib.core.data.sync.item.SubscriberDetailsItem
import kotlinx.coroutines.flow.channelFlow
import android.util.Pair
import app.api.EventBus
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.contact.mapping.InvisibleUserAdder
import database.DatabaseProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.category.RoomCoroutineHelper
import app.contacts.query.ContactQueries
import app.data.entity.AsyncHttpRequestEntity
import app.data.entity.ContactEntity
import app.data.entity.LiteGroup
import app.data.entity.PhonesEntity
import app.data.entity.SubscriberEntity
import app.di.PreferenceStore
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.shared.FavoritesSyncRequest
import app.contacts4.ContactHelper
import app.download.UrlProvider
import app.invite.ContactUrlBuilder
import app.invite.InviteGuestParameters
import app.json.JsonSerializer
import app.json.GsonBuilderHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import app.media.StringUtil
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem
import device2.NetworkComponent
import device2.NetworkManager
import app.core.adapter.DelegateHolder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import app.giphy.util.ContactsUpdater
import app.util.StringUtils
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.internal_ktx.contact.addToFavorite
import com.dormeren.smartms.lib.core.data.item.PhoneItem

import kotlinx.coroutines.launch
import androidx.lifecycle.Lifecycle
import com.dormeren.smartms.lib.core.data.item.OperationalStatusItem
import com.dormeren.smartms.lib.core.api.contact.ContactsError
import com.dormeren.smartms.lib.core.api.contact.STWContactSettingRequestCallback
import com.dormeren.smartms.lib.core.api.contact.STWSubscriberConnectionStatusCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.callback.ContactOperationCallback
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.model.InviteGuestError
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroupDetails
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.data.provider.cache.SimpleCache
import com.dormeren.smartms.lib.core.data.sync.item.GroupDetailItem
import com.dormeren.smartms.lib.core.data.sync.item.GroupItem
import com.dormeren.smartms.lib.core.data.sync.item.SearchFullCompanyContactsResult
import com.dormeren.smartms.lib.core.data.sync.item.SubscriberItem
import com.dormeren.smartms.lib.core.service.GeolocationSettings
import com.dormeren.smartms.lib.logger.Logger
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Internal Contact API implementation.
 */
object InternalContactApi : EventBus() {
    /**
     * A null value means the availability has not been computed yet. isOnOffDutyAvailable fills it
     * from preferences, and resetLargeOrgNotificationFeaturesCache clears it and compares the old
     * and new values to decide whether to post an event.
     */
    private var onOffDutyAvailableCache: Boolean? = null

    // Settings and system-contact calls of STWContactApi: their logic stands in STWContactManager.
    fun enableReverseContactNameDisplay(context: Context, enabled: Boolean) =
        STWContactManager.getInstance().enableReverseContactNameDisplay(context, enabled)

    /**
     * Like the other one-line forwards here, the answer comes from the STWContactManager singleton
     * on every call, and nothing is kept in this object.
     */
    fun isReverseContactNameDisplayEnabled(context: Context): Boolean =
        STWContactManager.getInstance().isReverseContactNameDisplayEnabled(context)

    fun isPublicVisibilityEnabled(context: Context): Boolean =
        STWContactManager.getInstance().isPublicVisibilityEnabled(context)

    fun isDefaultFilterForAllUsersAllowed(context: Context): Boolean =
        STWContactManager.getInstance().isDefaultFilterForALlUsersAllowed(context)

    fun refreshSystemContacts() = STWContactManager.getInstance().refreshSystemContacts()

    fun syncSystemContacts() = STWContactManager.getInstance().syncSystemContacts()

    /**
     * A null list from the manager becomes an empty list, so callers never need a null check.
     */
    fun getOperationalStatusList(context: Context): List<OperationalStatusItem> =
        STWContactManager.getInstance().getOperationalStatusList(context) ?: emptyList()

    /**
     * Whatever the manager returns for the identifier is passed through unchanged, including null.
     */
    fun getOperationalStatusByIdentifier(context: Context, identifier: Int): OperationalStatusItem? =
        STWContactManager.getInstance().getOperationalStatusByIdentifier(context, identifier)

    // The callback forms of STWContactManager, reported as an ApiResult.
    fun getSubscriberConnectionStatus(lifecycle: Lifecycle, phoneNumber: String, callback: ((ApiResult<Boolean>) -> Unit)?) =
        STWContactManager.getInstance().getSubscriberConnectionStatus(lifecycle, phoneNumber, object : STWSubscriberConnectionStatusCallback {
            // Only the connected flag is wrapped into Success. With a null callback the request
            // still runs, but its outcome is dropped.
            override fun onComplete(connected: Boolean) { callback?.invoke(ApiResult.Success(connected)) }
            // A null error message becomes an empty string, so ContactErrorKt always gets text
            // alongside the manager's error code.
            override fun onError(error: ContactsError) { callback?.invoke(ApiResult.Error(ContactErrorKt(error.code, error.message ?: ""))) }
        })

    fun setUserPublicVisibility(publicVisibility: Boolean, callback: ((ApiResult<Unit>) -> Unit)?) =
        STWContactManager.getInstance().setUserPublicVisibility(publicVisibility, object : STWContactSettingRequestCallback {
            // The setting request has no payload, so success is reported as Success(Unit).
            override fun onSuccess() { callback?.invoke(ApiResult.Success(Unit)) }
            // Errors are translated exactly as in getSubscriberConnectionStatus: the same code,
            // and an empty message when the manager gave none.
            override fun onError(error: ContactsError) { callback?.invoke(ApiResult.Error(ContactErrorKt(error.code, error.message ?: ""))) }
        })

    // Contact management of STWContactApi: adding is syncAddedContacts, removing syncRemovedContacts;
    // the callback forms run them in the SDK scope and report Unit on success.

    fun addContact(context: Context, contactId: String, callback: (ApiResult<Unit>) -> Unit) {
        // The call returns at once. syncAddedContacts runs later in the application coroutine
        // scope, and the callback is invoked from that coroutine, e.g. Success(true) arrives as
        // Success(Unit).
        SdkEnvironment.mApplicationCoroutineScope.launch { callback(toUnitResult(syncAddedContacts(context, contactId))) }
    }

    fun removeContact(context: Context, contactId: String, callback: (ApiResult<Unit>) -> Unit) {
        // The same launch pattern as addContact. The callback runs once the removal request and
        // the local hiding of the contact have finished, or once an early validation error has
        // been returned.
        SdkEnvironment.mApplicationCoroutineScope.launch { callback(toUnitResult(syncRemovedContacts(context, contactId))) }
    }

    /**
     * Only an Error keeps its content. Any Success payload is dropped, so Success(true) and
     * Success(false) both become Success(Unit).
     */
    private fun toUnitResult(result: ApiResult<*>): ApiResult<Unit> =
        if (result is ApiResult.Error) ApiResult.Error(result.error) else ApiResult.Success(Unit)

    // Favorites: the add logic is internal_ktx addToFavorite, the stored list ContactDataProviderKt's.
    fun addToFavorite(context: Context, contact: STWContact, callback: ((ApiResult<Unit>) -> Unit)?) =
        addToFavorite(contact, { result -> callback?.invoke(toUnitResult(result)) }, context)

    /**
     * A null favorite list from the provider becomes empty. updateFavoriteList diffs against this
     * result and the favorites LiveData maps it.
     */
    suspend fun getFavoriteContacts(context: Context): List<STWContact> =
        ContactDataProviderKt.getFavoriteContacts(context) ?: emptyList()

    /**
     * Passed straight to PhoneDataProvider. The international number is used as given, without any
     * formatting here.
     */
    fun getOrCreatePhoneWithRecipientByNumber(context: Context, internationalNumber: String): PhoneItem? =
        PhoneDataProvider.getInstance().getOrCreatePhoneWithRecipientByNumber(context, internationalNumber)

    // Whether the user may change the public visibility (the AllowOrganizationLockChange setting).
    fun isPublicVisibilityAllowed(context: Context): Boolean =
        STWContactManager.getInstance().isPublicVisibilityChangeEnabled(context)

    /**
     * The local contact of [internationalNumber], read again each time the contacts or phones
     * table changes (Room's table-invalidation flow).
     */
    fun getContactByInternationalPhoneNumberAsFlow(context: Context, internationalNumber: String): Flow<STWSingleContact?> =
        RoomCoroutineHelper.createTableFlow(DatabaseProvider.getInstance(context), false, arrayOf("contacts", "phones")) {
            // The block runs again on each invalidation of the contacts or phones table. An empty
            // number yields null without a database query, because getLocalSingleContact
            // short-circuits.
            getLocalSingleContact(context, internationalNumber)
        }

    /** As above for several numbers: the numbers with a local contact, in the given order. */
    fun getContactListByInternationalPhoneNumbersAsFlow(context: Context, internationalNumbers: List<String>): Flow<List<STWSingleContact>> =
        RoomCoroutineHelper.createTableFlow(DatabaseProvider.getInstance(context), false, arrayOf("contacts", "phones")) {
            // Numbers without a stored contact are dropped and the order is kept, e.g. ["+1",
            // "+2", "+3"] with only +2 stored gives [contact of +2]. The map below turns a null
            // emission into an empty list.
            internationalNumbers.mapNotNull { getLocalSingleContact(context, it) }
        }.map { it.orEmpty() }

    /** Emits once at once, then each time one of [tables] changes (Room's invalidation tracker). */
    private fun tableChanges(context: Context, vararg tables: String): Flow<Unit?> =
        RoomCoroutineHelper.createTableFlow(DatabaseProvider.getInstance(context), false, arrayOf(*tables)) { Unit }

    /** The group's details (getGroupDetailsByGroupId) as LiveData, read again on each contacts change. */
    fun getGroupDetailsByGroupIdAsLiveData(context: Context, groupId: Long): LiveData<STWGroupDetails?> =
        tableChanges(context, "contacts").map { (getGroupDetailsByGroupId(groupId, context) as? ApiResult.Success)?.data }.asLiveData()

    /** The group's member contacts as LiveData, read again on each contacts change. */
    fun getGroupMembersAsLiveData(context: Context, groupId: Long): LiveData<List<STWContact>> =
        tableChanges(context, "contacts").map { getContactsByGroupId(groupId, context).orEmpty() }.asLiveData()

    /** The favorite contacts as LiveData, read again on each contacts change. */
    fun getFavoriteContactsAsLiveData(context: Context): LiveData<List<STWContact>> =
        tableChanges(context, "contacts").map { getFavoriteContacts(context) }.asLiveData()

    /** The stored group [groupId], read again each time the contacts table changes. */
    fun getContactByGroupIdAsFlow(context: Context, groupId: Long): Flow<STWGroup?> =
        RoomCoroutineHelper.createTableFlow(DatabaseProvider.getInstance(context), false, arrayOf("contacts")) {
            // Re-read on every change to the contacts table. An unknown group id gives whatever
            // getGroupById returns for it.
            ContactDataProviderKt.getGroupById(context, groupId)
        }

    // Groups built from search results, by group id
    val groupCache = SimpleCache<Long, STWGroup>(16, 512, 0.75f, true)

    // Subscribers built from remote results, by phone number
    val subscriberCache = SimpleCache<String, STWSubscriber>(16, 512, 0.75f, true)

    // The names the search helpers use for the two caches above.
    val searchCache get() = subscriberCache
    /**
     * Both accessors hand out the same instances as the fields above, so an entry put through one
     * name is seen through the other.
     */
    fun groupsCache() = groupCache


    /**
     * Check if OnDuty/OffDuty contact is available or not.
     * This feature is available if :
     *  largeOrgNotification = "not_active"
     * or
     *  (largeOrgNotification != "deactivate" && IsDispatcher)
     * The value is cached until [resetLargeOrgNotificationFeaturesCache] is called.
     */
    fun isOnOffDutyAvailable(context: Context): Boolean {
        // The null check is the only trigger for reading preferences. Once set, the value stays
        // until resetLargeOrgNotificationFeaturesCache clears it, even if the preferences change
        // in between.
        if (onOffDutyAvailableCache == null) {
            // A missing key counts as "not_active", so the feature is on until a
            // largeOrgNotification value is stored.
            val largeOrgNotificationParam =
                PreferenceStore.getPreferences(context).getString("largeOrgNotification", "not_active")
            // Traced cases: "not_active" gives true; "deactivate" gives false; any other value,
            // e.g. "active", gives the stored IsDispatcher flag, which is false when absent.
            onOffDutyAvailableCache = when (largeOrgNotificationParam) {
                "not_active" -> true
                "deactivate" -> false
                else -> PreferenceStore.getPreferences(context).getBoolean(
                    "IsDispatcher",
                    false
                )
            }
            // The log appears only when the value is recomputed, not on cached reads.
            Logger.d(
                Pair.create("InternalContactApi", "isOnOffDutyAvailable"), "CONTACT",
                "fill mOnOffDutyAvailableCache => value = $onOffDutyAvailableCache"
            )
        }
        // The field is non-null at this point, because it either was already set or was filled
        // just above.
        return onOffDutyAvailableCache as Boolean
    }

    /**
     * OnOffDuty
     * reset OnOffDuty cache and notify when the availability changed
     */
    fun resetLargeOrgNotificationFeaturesCache(context: Context) {
        // Called when the largeOrgNotification settings may have changed. It is the only place
        // that clears the cached availability.
        Logger.d(
            Pair.create("InternalContactApi", "resetLargeOrgNotificationFeaturesCache"), "CONTACT",
            "reset LargeOrgNotification features Caches"
        )
        // The old value is kept before clearing so a change can be detected. It is null if the
        // availability was never computed.
        val oldValue = onOffDutyAvailableCache
        // Clearing forces the next call to read preferences again.
        onOffDutyAvailableCache = null
        // This call repopulates the cache immediately, so later readers see the new value.
        val newValue = isOnOffDutyAvailable(context)
        // A null old value never equals the new Boolean, so the first reset after start-up always
        // posts the event. true followed by true posts nothing.
        if (newValue != oldValue) {
            // Listeners get the new availability through the EventBus;
            // ContactEvents.OnOffDutyAvailability is listed in defaultEvents.
            dispatch(ContactEvents.OnOffDutyAvailability(newValue))
        }
    }


    /**
     * Retrieve cached subscriber by phone number.
     * return null if no subscriber is found in the cache.
     */
    fun getCachedSubscriber(phoneNumber: String): STWSubscriber? {
        // An empty number returns null without touching the cache.
        if (phoneNumber.isEmpty()) {
            return null
        }
        // Only subscribers that getSubscriber has put here are found, i.e. those built from search
        // results without a stored contact row.
        return subscriberCache.get(phoneNumber)
    }

    /**
     * Looks up the number in the contact DAO, maps the row with ContactMapper, and for subscribers
     * sets the operational status again from the stored status id. A null number is passed on to
     * findByNumber as is.
     */
    suspend fun getSingleContactByNumber(context: Context, phoneNumber: String?): STWSingleContact? {
        val phoneWithContact = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
            .findByNumber(phoneNumber)
        // Mapping happens before the checks below, so every early return hands back this mapped
        // object, or null when no row exists.
        val stwContact = phoneWithContact?.let { ContactMapper.toSingleContact(it, context) }
        if (phoneWithContact == null) {
            return stwContact
        }
        // A phone row without a contact row is returned as mapped, with no status lookup.
        val contact = phoneWithContact.contactEntity ?: return stwContact
        val operationalStatusId = contact.contactOperationalStatusId
        // Only subscribers carry an operational status, so any other mapped contact type is
        // returned unchanged.
        if (stwContact !is STWSubscriber) {
            return stwContact
        }
        // The status is resolved from the contact's stored id rather than the phone's. When the
        // lookup gives null, operationalStatus is set to null.
        val operationalStatus = ContactMapper.getOperationalStatus(operationalStatusId)
        stwContact.operationalStatus = operationalStatus?.let { STWOperationalStatus(it) }
        return stwContact
    }



    /**
     * Maps the server's msisdn type name to the stored phone type: e.g. "robot" gives 1L and
     * "cartracker" gives 2L. Null or any unknown name gives -1L. handleSubscriberResult stores
     * this value in PhonesEntity.type.
     */
    fun getMsisdnType(msisdnType: String?): Long {
        return when (msisdnType) {
            "user" -> 0L
            "robot" -> 1L
            "cartracker" -> 2L
            "external_video_source" -> 3L
            "external_video_destination" -> 4L
            else -> -1L
        }
    }

    /**
     * Builds a contact object from subscriber entity.
     * @param phone
     * @param name
     * @param normalizedName
     * @param alphaIndex
     * @param item
     * @param lastLocalUpdate
     * @return ContactEntity
     */
    fun buildContactEntity(
        phone: PhonesEntity,
        name: String,
        normalizedName: String?,
        alphaIndex: String?,
        item: SubscriberItem,
        lastLocalUpdate: String?
    ): ContactEntity {
        // The default is "-1". A positive timestamp is stored with a leading minus, e.g. 42
        // becomes "-42"; zero or negative values keep "-1".
        var pictureTimestamp = "-1"
        if (item.pictureTimestamp > 0L) {
            pictureTimestamp = "-${item.pictureTimestamp}"
        }
        // The new row is hidden (1L) with version "launch". Booleans are stored as 1L or 0L, a
        // null normalized name becomes "", and groups are joined with spaces, e.g. [3, 7] becomes
        // "3 7".
        return ContactEntity(
            systemContactId = phone.systemContactId,
            displayName = name,
            normalizedName = normalizedName ?: "",
            sortKey = alphaIndex,
            version = "launch",
            typeMgm = phone.mgmType,
            hidden = 1L,
            customStatus = item.userCustomStatus,
            email = item.email,
            position = item.position,
            firstName = item.firstName?.trim(),
            lastName = item.lastName?.trim(),
            pictureTimestamp = pictureTimestamp,
            isPushed = phone.isPushed,
            geolocationUserAvailability = item.userAvailability.toLong(),
            channelLevel = item.priority.toLong(),
            lastLocalUpdate = lastLocalUpdate,
            userReachability = if (item.userReachability) 1L else 0L,
            groupIds = item.groups?.joinToString(" ") { it.toString() },
            contactOperationalStatusId = item.operationalStatus.toLong(),
            userConnectedStatus = if (item.userConnectedStatus) 1L else 0L,
            isGuest = if (item.isGuest) 1L else 0L,
            alias = item.alias,
            isFavorite = item.isFavorite
        )
    }

    /**
     * Handle a subscriber item to build or update its database entity
     * @param subscriber the stored subscriber, or null if it is not stored yet
     * @param subscriberItem
     * @return the built or updated subscriber entity
     */
    fun handleSubscriberResult(context: Context, subscriber: SubscriberEntity?, subscriberItem: SubscriberItem): SubscriberEntity {
        // Holds either the freshly built entity or the caller's subscriber mutated in place.
        // Nothing is written to the database here; the caller persists it.
        val resultCursor: SubscriberEntity
        // Epoch milliseconds as a string. getGroupRemoteUpdate and getUpdatedSubscriberFromServer
        // parse it back to measure the age of the row in seconds.
        val lastLocalUpdate = System.currentTimeMillis().toString()
        // Trimmed names joined with a space, with null parts skipped: " Ann " and null give "Ann",
        // and two nulls give "".
        val name = listOfNotNull(subscriberItem.firstName?.trim(), subscriberItem.lastName?.trim())
            .joinToString(" ")
        // normalize may return null, which the code below handles with an empty name and a "#"
        // sort key.
        val normalizedName = StringUtils.normalize(name)
        STWLoggerHelper.LOGGER.d(
            Pair.create("InternalContactApi", "handleSubscriberResult"), "CONTACT",
            " normalizedName = $normalizedName subscriber.firstName =${subscriberItem.firstName}" +
                    " subscriber.lastName =${subscriberItem.lastName}" +
                    "normalizedName = $normalizedName"
        )
        // Sort key is the first character of the normalized name, upper-cased in the default
        // locale, e.g. "ann" gives "A". A null normalized name gives "#".
        val alphaIndex = normalizedName?.substring(0, 1)?.uppercase(Locale.getDefault()) ?: "#"
        // An unknown subscriber gets a brand-new phone and contact pair, keyed by a temporary
        // system contact id from ContactDataProviderKt.
        if (subscriber == null) {
            // The new phone is valid, hidden and not pushed. Its type comes from getMsisdnType,
            // and its status flags are copied from the item as 1L or 0L.
            val subscriberPhone = PhonesEntity(
                systemContactId = ContactDataProviderKt.generateTemporaryContactId(context),
                mgmType = 1L,
                internationalNumber = subscriberItem.msisdn,
                isValid = 1L,
                fqdn = subscriberItem.fqdn,
                hidden = 1L,
                isPushed = 0L,
                geolocationUserAvailability = subscriberItem.userAvailability.toLong(),
                type = getMsisdnType(subscriberItem.type),
                userReachability = if (subscriberItem.userReachability) 1L else 0L,
                phoneOperationalStatusId = subscriberItem.operationalStatus.toLong(),
                userConnectedStatus = if (subscriberItem.userConnectedStatus) 1L else 0L
            )
            // The same phone object goes into the pair and into buildContactEntity, so both rows
            // share its system contact id.
            resultCursor = SubscriberEntity(
                subscriberPhone,
                buildContactEntity(
                    subscriberPhone,
                    name,
                    normalizedName,
                    alphaIndex,
                    subscriberItem,
                    lastLocalUpdate
                )
            )
        } else {
            // The caller's entity is changed in place and returned, so the caller's reference also
            // sees every update below.
            resultCursor = subscriber
            val phone = subscriber.phonesEntity
            // A temporary id is generated only when the stored phone has none. An existing id is
            // kept, so the link to the contact row survives.
            if (phone.systemContactId == null) {
                phone.systemContactId = ContactDataProviderKt.generateTemporaryContactId(context)
            }
            phone.fqdn = subscriberItem.fqdn
            phone.mgmType = 1L
            phone.geolocationUserAvailability = subscriberItem.userAvailability.toLong()
            phone.userReachability = if (subscriberItem.userReachability) 1L else 0L
            // An empty robot type is stored as null rather than "".
            phone.robotType = if (subscriberItem.robotType.isNullOrEmpty()) null else subscriberItem.robotType
            phone.type = getMsisdnType(subscriberItem.type)
            phone.phoneOperationalStatusId = subscriberItem.operationalStatus.toLong()
            phone.userConnectedStatus = if (subscriberItem.userConnectedStatus) 1L else 0L
            // A stored phone without a contact row gets one built from the item, exactly as for a
            // new subscriber.
            val contact = subscriber.contactEntity
            if (contact == null) {
                subscriber.contactEntity =
                    buildContactEntity(
                        subscriber.phonesEntity,
                        name,
                        normalizedName,
                        alphaIndex,
                        subscriberItem,
                        lastLocalUpdate
                    )
            } else {
                // Only these fields are refreshed on an existing contact. pictureTimestamp,
                // hidden, version, isPushed and isFavorite keep their stored values.
                contact.displayName = name
                contact.normalizedName = normalizedName ?: ""
                contact.sortKey = alphaIndex
                contact.customStatus = subscriberItem.userCustomStatus
                contact.email = subscriberItem.email
                contact.position = subscriberItem.position
                contact.firstName = subscriberItem.firstName?.trim()
                contact.lastName = subscriberItem.lastName?.trim()
                contact.geolocationUserAvailability = subscriberItem.userAvailability.toLong()
                contact.userReachability = if (subscriberItem.userReachability) 1L else 0L
                contact.contactOperationalStatusId = subscriberItem.operationalStatus.toLong()
                contact.userConnectedStatus = if (subscriberItem.userConnectedStatus) 1L else 0L
                contact.isGuest = if (subscriberItem.isGuest) 1L else 0L
                contact.alias = subscriberItem.alias
                contact.channelLevel = subscriberItem.priority.toLong()
                // The same space-joined group id format as buildContactEntity. A null group list
                // from the server clears the stored value.
                contact.groupIds = subscriberItem.groups?.joinToString(" ") { it.toString() }
                contact.typeMgm = 1L
                contact.lastLocalUpdate = lastLocalUpdate
            }
        }
        // processGroupDetails passes this to insertSubscribersAndContacts, and
        // getSubscriberDetails passes it to insertOrUpdate.
        return resultCursor
    }

    /**
     * Retrieves a subscriber by its phone number from local Database.
     * The retrieved object is casted to STWSingleContact (the super class of STWSubscriber)
     * @param context
     * @param internationalNumber
     * @return STWSingleContact. null if no subscriber is found
     */
    fun getLocalSingleContact(context: Context, internationalNumber: String): STWSingleContact? {
        // An empty number short-circuits to null without a database query.
        // getContactByInternationalPhoneNumberAsFlow and the list flow rely on this.
        val phoneWithContact = if (internationalNumber.isEmpty()) {
            null
        } else {
            DatabaseProvider.DatabaseHolder.getLocalPhoneWithContact(context, internationalNumber)
        }
        // A found phone is mapped through ContactMapper.toSingleContact, so the concrete type
        // depends on the stored row.
        return phoneWithContact?.let { ContactMapper.toSingleContact(it, context) }
    }

    /**
     * Retrieves a local object from subscriber by his phone number and updates it with the item data.
     * If he does not exist then create a local object and keep it in the subscriber cache.
     * @param context
     * @param subscriberItem
     * @return STWSubscriber
     */
    suspend fun getSubscriber(context: Context, subscriberItem: SubscriberItem): STWSubscriber {
        // Holds the display name (trimmed first and last name), while elisionName holds its
        // normalized form used as normalizedName.
        val normalizedName =
            listOfNotNull(subscriberItem.firstName?.trim(), subscriberItem.lastName?.trim()).joinToString(" ")
        val elisionName = StringUtils.normalize(normalizedName)
        // The same sort key rule as handleSubscriberResult: first upper-cased character of the
        // normalized name, or "#" when it is null.
        val sectionIndexer = elisionName?.substring(0, 1)?.uppercase(Locale.getDefault()) ?: "#"
        // Stored rows take precedence over the item. Only a stored phone with a contact is
        // returned directly, and only built subscribers go into the cache.
        val phoneWithContact = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
            .findByNumber(subscriberItem.msisdn)
        // Defaults for a phone unknown to the database. They are overwritten from a stored phone
        // that has no contact row.
        var mgmType = 1L
        var hidden = 1L
        var admin = 0L
        val phone: PhonesEntity
        if (phoneWithContact != null) {
            phone = phoneWithContact.phonesEntity
            // A blank stored fqdn is filled from the item and written through phoneDao right away.
            // This is the only database write in this method.
            if (phone.fqdn.isNullOrEmpty()) {
                phone.fqdn = subscriberItem.fqdn
                DatabaseProvider.DatabaseHolder.getInstance(context).phoneDao().update(phone)
            }
            val contact = phoneWithContact.contactEntity
            // The stored contact is updated in memory only. These changes reach the returned
            // STWSubscriber but are not saved here.
            if (contact != null) {
                contact.geolocationUserAvailability = subscriberItem.userAvailability.toLong()
                contact.userReachability = if (subscriberItem.userReachability) 1L else 0L
                contact.userConnectedStatus = if (subscriberItem.userConnectedStatus) 1L else 0L
                contact.contactOperationalStatusId = subscriberItem.operationalStatus.toLong()
                contact.firstName = subscriberItem.firstName?.trim()
                contact.lastName = subscriberItem.lastName?.trim()
                contact.displayName = listOfNotNull(subscriberItem.firstName?.trim(), subscriberItem.lastName?.trim())
                    .joinToString(" ")
                contact.alias = subscriberItem.alias
                // The subscriber built from a stored contact is returned without being put into
                // subscriberCache.
                val result = STWSubscriber(context, contact, phone)
                // The operational status is attached only while the feature is enabled, using the
                // item's status rather than the stored one.
                if (ContactMapper.isOperationalStatusEnabled()) {
                    val operationalStatus =
                        ContactMapper.getOperationalStatus(subscriberItem.operationalStatus.toLong())
                    result.operationalStatus = operationalStatus?.let { STWOperationalStatus(it) }
                }
                return result
            } else {
                // For a stored phone without a contact, its management type, hidden and admin
                // flags carry over to the contact built below.
                mgmType = phone.mgmType
                hidden = phone.hidden
                admin = phone.admin
            }
        } else {
            // An unknown number gets an unsaved phone with type 0L and no system contact id, so
            // the contact built below also has none.
            phone = PhonesEntity(
                mgmType = mgmType,
                internationalNumber = subscriberItem.msisdn,
                isValid = 1L,
                fqdn = subscriberItem.fqdn,
                admin = 0L,
                hidden = hidden,
                isPushed = 0L,
                geolocationUserAvailability = subscriberItem.userAvailability.toLong(),
                type = 0L,
                userReachability = if (subscriberItem.userReachability) 1L else 0L,
                phoneOperationalStatusId = subscriberItem.operationalStatus.toLong(),
                userConnectedStatus = if (subscriberItem.userConnectedStatus) 1L else 0L
            )
        }
        // The built contact is not saved. pictureTimestamp is the raw number here, e.g. 42 becomes
        // "42", and normalizedName takes the normalized form of the display name.
        val contact = ContactEntity(
            systemContactId = phone.systemContactId,
            displayName = normalizedName,
            normalizedName = elisionName!!,
            sortKey = sectionIndexer,
            version = "launch",
            typeMgm = mgmType,
            admin = admin,
            hidden = hidden,
            customStatus = subscriberItem.userCustomStatus,
            email = subscriberItem.email,
            position = subscriberItem.position,
            firstName = subscriberItem.firstName?.trim(),
            lastName = subscriberItem.lastName?.trim(),
            pictureTimestamp = subscriberItem.pictureTimestamp.toString(),
            isPushed = phone.isPushed,
            geolocationUserAvailability = subscriberItem.userAvailability.toLong(),
            userReachability = if (subscriberItem.userReachability) 1L else 0L,
            contactOperationalStatusId = subscriberItem.operationalStatus.toLong(),
            isGuest = if (subscriberItem.isGuest) 1L else 0L,
            alias = subscriberItem.alias
        )
        // Shares the phone object with the contact. Both go into the cache entry below.
        val result = STWSubscriber(context, contact, phone)
        if (ContactMapper.isOperationalStatusEnabled()) {
            val operationalStatus = ContactMapper.getOperationalStatus(subscriberItem.operationalStatus.toLong())
            result.operationalStatus = operationalStatus?.let { STWOperationalStatus(it) }
        }
        // Keyed by msisdn, so getCachedSubscriber and syncAddedContacts can find a search result
        // that has no stored row yet.
        subscriberCache.put(subscriberItem.msisdn, result)
        return result
    }

    /**
     * Processes the group details returned by webservice except setting relatedGroups & relatedSubscribers
     * (which is set out the following transaction in our case because of the use of the transactions)
     * @param context
     * @return the stored group entity updated, or a new one
     */
    fun buildGroupEntity(
        context: Context,
        groupItem: GroupItem,
        relatedPhoneNumbers: String?,
        relatedGroupIds: String?
    ): ContactEntity {
        // Reuses the stored group row when one exists, so its id and other columns survive the
        // update below.
        val item = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().getGroupContact(groupItem.groupId)
        if (item == null) {
            // A new group row is hidden, version "launch", marked as a group, and keyed by the
            // server's group id.
            val groupId = groupItem.groupId
            val groupName = groupItem.name?.trim()
            // The display name is the trimmed name, e.g. " Ops " becomes "Ops"; a null name gives
            // "".
            val normalizedName = groupItem.name?.trim() ?: ""
            // The untrimmed name is normalized. A null result becomes "".
            val elisionName = StringUtils.normalize(groupItem.name) ?: ""
            // Sort key is the first character of the upper-cased name, or null when there is no
            // name.
            val alphaIndex = groupItem.name?.uppercase(Locale.getDefault())?.substring(0, 1)
            // Empty radio channel strings become null for new rows. The update path below copies
            // them as received.
            val groupRadioChannelName =
                if (groupItem.radioChannelName.isNullOrEmpty()) null else groupItem.radioChannelName
            val groupRadioChannelIdentifier = if (groupItem.radioChannelIdentifier.isNullOrEmpty()) {
                null
            } else
                groupItem.radioChannelIdentifier
            // Priority, reception-only flag and external-link flag are stored as longs: booleans
            // become 1L or 0L.
            val channelLevel = groupItem.priority.toLong()
            val isAvailableRec = if (groupItem.availableOnlyReception) 1L else 0L
            // The server cug timestamp becomes lastServerUpdate, while lastLocalUpdate records
            // when this row was built.
            val cugDeliveryDate = groupItem.cugTimestamp.toString()
            val externalLinkChannel = if (groupItem.isExternalLinkChannel) 1L else 0L
            val lastLocalUpdate = System.currentTimeMillis().toString()
            val multicastIPAddress = groupItem.multicastIPAddress
            return ContactEntity(
                displayName = normalizedName,
                normalizedName = elisionName,
                sortKey = alphaIndex,
                version = "launch",
                hidden = 1L,
                contactGroupName = groupName,
                contactIds = relatedPhoneNumbers,
                contactGroupId = groupId,
                isGroup = 1L,
                radioChannelName = groupRadioChannelName,
                radioChannelIdentifier = groupRadioChannelIdentifier,
                channelLevel = channelLevel,
                availableOnlyRecipient = isAvailableRec,
                lastLocalUpdate = lastLocalUpdate,
                lastServerUpdate = cugDeliveryDate,
                groupIds = relatedGroupIds,
                externalLinkChannel = externalLinkChannel,
                multicastIPAddress = multicastIPAddress
            )
        }
        // Stored group: fields are overwritten in place from the item. Its own contactIds are left
        // alone, because the member list is set only on the copy returned below.
        item.contactGroupName = groupItem.name?.trim()
        item.displayName = groupItem.name?.trim() ?: ""
        item.radioChannelName = groupItem.radioChannelName
        item.radioChannelIdentifier = groupItem.radioChannelIdentifier
        // The sort key is recomputed with the same rule as for new rows.
        item.sortKey = groupItem.name?.uppercase(Locale.getDefault())?.substring(0, 1)
        item.channelLevel = groupItem.priority.toLong()
        item.availableOnlyRecipient = if (groupItem.availableOnlyReception) 1L else 0L
        item.lastServerUpdate = groupItem.cugTimestamp.toString()
        item.externalLinkChannel = if (groupItem.isExternalLinkChannel) 1L else 0L
        item.groupIds = relatedGroupIds
        // A new local timestamp restarts the group's cache lifetime checked by getGroupDetails and
        // getGroupRemoteUpdate.
        item.lastLocalUpdate = System.currentTimeMillis().toString()
        item.multicastIPAddress = groupItem.multicastIPAddress
        // copy gives a new entity with relatedPhoneNumbers as members, which may be null, as when
        // processGroupDetails builds child groups.
        return item.copy(contactIds = relatedPhoneNumbers)
    }


    /**
     * Retrieves group details
     * @param context
     * @param callback
     */
    suspend fun getGroupDetails(context: Context, groupId: Long, callback: ContactOperationCallback<List<STWContact>>?) {
        // The callback always gets loading first, then exactly one success or error.
        callback?.result(OperationResult.loading())
        // The group row is read on the IO dispatcher.
        val groupDetails = withContext(Dispatchers.IO) { DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().findGroupById(groupId) }
        // An unknown group id ends with GROUP_DOES_NOT_EXIST and no server request.
        if (groupDetails == null) {
            callback?.result(OperationResult.error(ContactErrorKt.ErrorCode.GROUP_DOES_NOT_EXIST))
            return
        }
        // When the stored organizationId is -1, the callback gets the company contacts filtered
        // with organization option 2, with guests removed, instead of the group's members.
        val userOrganizationId = groupDetails.organizationId
        if (userOrganizationId != null && userOrganizationId == -1L) {
            val contactFilterOption = STWContactFilterOption()
            contactFilterOption.setOrganization(2)
            val contacts = ContactDataProviderKt.getSuspendedCompanyContactsFiltered(context, contactFilterOption, null, null, null)
            val withoutGuests = contacts?.filter { !(it as STWSubscriber).isGuest }
            callback?.result(OperationResult.success(withoutGuests ?: emptyList()))
            return
        }
        // A missing or empty timestamp counts as 0, so the computed age spans the whole epoch and
        // the stored group is treated as stale.
        val lastUpdateDate = groupDetails.lastLocalUpdate
        val lastUpdateDateL = if (!lastUpdateDate.isNullOrEmpty()) lastUpdateDate.toLong() else 0L
        val cacheDuration = System.currentTimeMillis() - lastUpdateDateL
        // The lifetime is in seconds, with 1800 as default. Example: a group updated 600 s ago
        // gives 600 < 1800, so the stored members are used.
        val updateContactDetailsDelay =
            PreferenceStore.getPreferences(context).getLong(1800L, "ContactDetailsCacheLifetime")
        Logger.d(
            Pair.create("InternalContactApi", "getGroupDetails"), "CONTACT",
            "deltaTime = $cacheDuration and updateContactDetailsDelay = $updateContactDetailsDelay"
        )
        // Member numbers are split on spaces and commas, and subgroup ids on spaces, matching the
        // formats processGroupDetails writes.
        val contactIds = groupDetails.contactIds?.split(' ', ',')
        val groupIds = groupDetails.groupIds?.split(" ")
        // On a fresh cache with no callback the method returns without reading members or asking
        // the server.
        if (TimeUnit.MILLISECONDS.toSeconds(cacheDuration) < updateContactDetailsDelay) {
            if (callback == null) {
                return
            }
            callback.result(OperationResult.success(ContactDataProviderKt.getSuspendedSubscribersAndSubGroups(context, contactIds, groupIds) ?: emptyList()))
            return
        }
        // A forced refresh on IO. Any error, including a network failure or a group missing after
        // storing, is reported as UNRECOGNIZED_ERROR.
        val group = (withContext(Dispatchers.IO) { getGroupRemoteUpdate(context, groupId, true) } as? ApiResult.Success)?.data?.group
        if (group == null) {
            callback?.result(OperationResult.error(ContactErrorKt.ErrorCode.UNRECOGNIZED_ERROR))
            return
        }
        // Members are read using the refreshed group's ids, not the ones read before the request.
        if (callback != null) {
            callback.result(
                OperationResult.success(
                    ContactDataProviderKt.getSuspendedSubscribersAndSubGroups(
                        context,
                        group.contactIds?.split(' ', ','),
                        group.groupIds?.split(" ")
                    ) ?: emptyList()
                )
            )
        }
        // Runs only after a remote refresh; every other path has returned earlier.
        FormItem(this, 12).invoke()
    }


    /**
     *
     * @param context
     * @param forceRequest : force to get data from backend in case of "Refresh by user"
     */
    suspend fun getGroupRemoteUpdate(
        context: Context,
        groupId: Long,
        forceRequest: Boolean
    ): ApiResult<STWGroupDetails> {
        // Returns NO_UPDATE_IS_AVAILABLE when the stored group is recent and has members;
        // otherwise it fetches, stores and reads back the group.
        Logger.d(Pair.create("InternalContactApi", "getGroupRemoteUpdate"), "CONTACT", "get details")
        val groupDetail = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().findGroupById(groupId)
        val needUpdateFromServer: Boolean
        // The age check is skipped when no group is stored or forceRequest is set; both go
        // straight to the server.
        if (groupDetail != null && !forceRequest) {
            val lastUpdateDate = groupDetail.lastLocalUpdate
            val lastUpdateDateL = if (!lastUpdateDate.isNullOrEmpty()) lastUpdateDate.toLong() else 0L
            val currentTimeMillis = System.currentTimeMillis()
            // The lifetime is in seconds, compared with the age converted from milliseconds.
            val cacheLifeTime = STWContactManager.getInstance().getContactDetailCacheLifeTime(context)
            // Example: lifetime 1800, group updated 100 s ago with no subgroup ids and no member
            // numbers gives true, so an empty group is fetched even when fresh.
            needUpdateFromServer =
                if (TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - lastUpdateDateL) < cacheLifeTime) {
                    groupDetail.groupIds.isNullOrEmpty() && groupDetail.groupPhoneNumbers.isNullOrEmpty()
                } else {
                    true
                }
        } else {
            needUpdateFromServer = true
        }
        Logger.d(
            Pair.create("InternalContactApi", "getGroupRemoteUpdate"), "CONTACT",
            "needUpdateFromServer = $needUpdateFromServer"
        )
        // A fresh group with content is reported as an error, not as a success with stored data.
        // Callers read the stored data themselves.
        if (!needUpdateFromServer) {
            Logger.d(Pair.create("InternalContactApi", "getGroupRemoteUpdate"), "CONTACT", "no need for update")
            val errorCode = ContactErrorKt.ErrorCode.NO_UPDATE_IS_AVAILABLE
            val errorMessage = "No update is available"
            return ApiResult.Error(ContactErrorKt(errorCode, errorMessage, null))
        }
        // The request runs on the calling coroutine's thread. getGroupDetails wraps this call in
        // Dispatchers.IO.
        val resultApi = getRemoteGroupDetails(groupId)
        return when (resultApi) {
            is ApiResult.Success -> {
                // A parsed reply without group details yields NO_UPDATE_IS_AVAILABLE.
                if (resultApi.data == null) {
                    Logger.d(Pair.create("InternalContactApi", "getGroupRemoteUpdate"), "CONTACT", "Subscriber is null")
                    val errorCode = ContactErrorKt.ErrorCode.NO_UPDATE_IS_AVAILABLE
                    val errorMessage = "No update is available for th given phone number"
                    ApiResult.Error(ContactErrorKt(errorCode, errorMessage, null))
                } else {
                    // Members and child groups are stored, then the group is read back from the
                    // database.
                    processGroupDetails(context, resultApi.data!!)
                }
            }
            is ApiResult.Error -> {
                // Request and parse errors from getRemoteGroupDetails pass through with their
                // code.
                ApiResult.Error(resultApi.error)
            }
        }
    } //getGroupRemoteUpdate

    /**
     * Requests the group details from the server.
     * @param groupId
     * @return the group item, or an error if the request failed or its response could not be parsed
     */
    private fun getRemoteGroupDetails(groupId: Long): ApiResult<GroupItem> {
        Logger.d(Pair.create("InternalContactApi", "getRemoteGroupDetails"), "CONTACT", "groupId = $groupId")
        // Performs a blocking request built from the group id. Its outcome is judged only by the
        // returned result's type.
        val httpResult = GeolocationSettings(9, "group", groupId.toString()).fetchContactBusinessDetail()
        Logger.d(
            Pair.create("InternalContactApi", "getRemoteGroupDetails"), "CONTACT",
            "httpResult = ${httpResult?.type}"
        )
        // Only a result of type 17 is parsed. A null result or any other type gives NETWORK_ERROR.
        if (httpResult != null && httpResult.type == 17) {
            val resultToParse = httpResult.data.toString()
            Logger.d(
                Pair.create("InternalContactApi", "getRemoteGroupDetails"), "CONTACT",
                "resultToParse = $resultToParse"
            )
            // Only JsonSyntaxException is caught. Malformed JSON is logged and handled like an
            // empty reply.
            val groupDetailItem = try {
                GsonBuilderHelper().create().fromJson(GroupDetailItem::class.java, resultToParse) as GroupDetailItem?
            } catch (e: JsonSyntaxException) {
                Logger.e(
                    Pair.create("InternalContactApi", "getRemoteGroupDetails"), e, "CONTACT",
                    "Error when create Group Details!"
                )
                null
            }
            return if (groupDetailItem != null) {
                // The inner groupDetails may still be null. getGroupRemoteUpdate turns that case
                // into NO_UPDATE_IS_AVAILABLE.
                ApiResult.Success(groupDetailItem.groupDetails)
            } else {
                ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.EMPTY_DATA, "empty data", null))
            }
        }
        return ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.NETWORK_ERROR, "Network error", null))
    }

    /**
     * Search contacts from local Database based the filter option, completed with a search in all
     * contacts when allowed.
     * @param context
     * @param contactFilterOption if null all organisations are used
     * @param searchText if null or empty then search will not take this parameter into account
     * @param limit
     * @param offset
     * @return a list of STWContact matching with the search parameters.
     */
    suspend fun getContactsByOption(context: Context, contactFilterOption: STWContactFilterOption?, searchText: String?, limit: Int?, offset: Int?): List<STWContact>? {
        // Without a filter, every company contact is searched with source 0. With a filter, the
        // filtered query is used. Both honour limit and offset.
        val x: List<STWContact>? = if (contactFilterOption == null) {
            ContactDataProviderKt.getSuspendedCompanyContacts(context, 0, searchText, offset = offset, limit = limit)
        } else {
            ContactDataProviderKt.getSuspendedCompanyContactsFiltered(context, contactFilterOption, searchText, offset = offset, limit = limit)
        }

        // Extra matches from searchLocalContacts. They are looked up only when the conditions
        // below hold.
        var contactsSell: List<STWContact>? = null

        // The AllowSearchContacts flag is false when absent, so the extra search is off by
        // default.
        val allowSearchInAllContacts = PreferenceStore.getPreferences(context).getBoolean("AllowSearchContacts", false)
        // A blank search text or a guest account skips the extra search, even when it is allowed.
        if (allowSearchInAllContacts && !searchText.isNullOrEmpty() && !AccountManager.isGuest(context)) {
            // Source 0 falls into the else branch of searchLocalContacts and becomes source 3.
            contactsSell = searchLocalContacts(0, context, contactFilterOption, limit, offset, searchText)
        }

        // Company matches come first, extra matches after, with duplicates kept: [a, b] + [c]
        // gives [a, b, c]. If one side is null the other is returned; both null gives null.
        val merged = if (x != null && contactsSell != null) x + contactsSell else x ?: contactsSell
        return if (merged != null) merged.filterNotNull() else null
    }

    /**
     * Reads the stored group and its members without any server call. The LiveData variant calls
     * this on each contacts change.
     */
    suspend fun getGroupDetailsByGroupId(groupId: Long, context: Context): ApiResult<STWGroupDetails> {
        val contactDao = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()

        // An unknown id is not an error: the result is a Success holding a bare STWGroup from
        // LiteGroup(groupId) with a null member list.
        val groupDetail = contactDao.findGroupById(groupId)
        if (groupDetail == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("InternalContactApi", "getGroupDetailsByGroupIdAsLiveData"), "CONTACT",
                "group does not exist in local db"
            )
            val group = LiteGroup(groupId)
            return ApiResult.Success(STWGroupDetails(STWGroup(group), null))
        }

        STWLoggerHelper.LOGGER.w(
            Pair.create("InternalContactApi", "getGroupDetailsByGroupIdAsLiveData"), "CONTACT",
            "group exist in local db"
        )
        //Load contact details
        val list = getContactsByGroupId(groupId, context)
        // Members come from getContactsByGroupId and may be null when the query returns nothing.
        return ApiResult.Success(STWGroupDetails(STWGroup(groupDetail), list))
    }


    /* Returns the contacts of the group with the given id */
    suspend fun getContactsByGroupId(groupId: Long, context: Context): List<STWContact>? {
        // ContactQueries builds the member query from the stored group, so the group must already
        // be saved for members to appear.
        val query = ContactQueries.buildGroupContactsQuery(context, groupId)
        val contactDao = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
        // A null query result is passed through as null.
        val queryResult = contactDao.getContacts(query)

        // Rows that ContactMapper cannot map are dropped.
        return queryResult?.mapNotNull { liteContact -> ContactMapper.mapContact(context, liteContact) }
    }

    /**
     * Processes group details.
     *
     * @param context the Context object
     * @param groupItem the GroupItem
     */
    suspend fun processGroupDetails(context: Context, groupItem: GroupItem): ApiResult<STWGroupDetails> {
        //Process subscribers / contacts
        val members = groupItem.members
        // Each member is merged with its stored subscriber row, if any. An absent or empty member
        // list gives null, and an empty list is then inserted.
        val subscribers: ArrayList<SubscriberEntity>?
        if (members != null && members.isNotEmpty()) {
            subscribers = ArrayList()
            for (subscriberItem in members) {
                // One DAO lookup per member, keyed by msisdn.
                val s = DatabaseProvider.DatabaseHolder.getInstance(context).subscriberDao()
                    .getSubscriber(subscriberItem.msisdn)
                subscribers.add(handleSubscriberResult(context, s, subscriberItem))
            }
        } else {
            subscribers = null
        }

        // Member numbers are joined with commas here (as the CugGroups sync stores them); the
        // stored contactIds are split on spaces and commas.
        val contactIds = members?.joinToString(",") { it.msisdn }
        // Logged under the name handleRemoteGroupDetails, which is the tag used in this method.
        Logger.d(
            Pair.create("InternalContactApi", "handleRemoteGroupDetails"), "CONTACT",
            "relatedPhoneNumbers = $contactIds"
        )

        //Process groups
        val childGroups = groupItem.childGroups
        // Child groups are built with null members and null subgroups. Only the parent row gets
        // the relations.
        val groups: ArrayList<ContactEntity>?
        if (childGroups != null && childGroups.isNotEmpty()) {
            groups = ArrayList()
            for (childGroup in childGroups) {
                groups.add(buildGroupEntity(context, childGroup, null, null))
            }
        } else {
            groups = null
        }
        // Child group ids are joined with spaces, e.g. [5, 9] gives "5 9". No child groups gives
        // null.
        val relatedGroups = childGroups?.joinToString(" ") { it.groupId.toString() }

        Logger.d(
            Pair.create("InternalContactApi", "handleRemoteGroupDetails"), "CONTACT",
            "relatedSubGroupIds = $relatedGroups"
        )

        // The parent row comes first, with the comma-joined member numbers and space-joined child
        // ids.
        val groupList = arrayListOf(buildGroupEntity(context, groupItem, contactIds, relatedGroups))

        if (groups != null) {
            groupList.addAll(groups)
        }

        // Subscribers and group rows are written in a single DAO call.
        DatabaseProvider.DatabaseHolder.getInstance(context).subscriberDao()
            .insertSubscribersAndContacts(subscribers ?: emptyList(), groupList)
        FormItem(this, 12).invoke()

        // Members and the group are read back after the insert, so the result reflects the stored
        // state.
        val contacts = getContactsByGroupId(groupItem.groupId, context)
        val queryResult = ContactDataProviderKt.getGroupById(context, groupItem.groupId)

        // A group that is still missing after the insert is reported as GROUP_DOES_NOT_EXIST.
        return if (queryResult != null) {
            ApiResult.Success(STWGroupDetails(queryResult, contacts))
        } else {
            val errorCode = ContactErrorKt.ErrorCode.GROUP_DOES_NOT_EXIST
            val errorMessage = "Error occurs when retrieving group"
            ApiResult.Error(ContactErrorKt(errorCode, errorMessage, null))
        }
    }


    /**
     * Merges the item into the stored row, saves it, then reads the subscriber and its groups back
     * from the database.
     */
    suspend fun getSubscriberDetails(context: Context, subscriberEntity: SubscriberEntity?, subscriberItem: SubscriberItem): ApiResult<STWSubscriberDetails> {
        val resultCursor = handleSubscriberResult(context, subscriberEntity, subscriberItem)
        DatabaseProvider.DatabaseHolder.getInstance(context).subscriberDao().insertOrUpdate(resultCursor)
        //Process groups
        val relatedGroups = subscriberItem.groups?.map { it.toString() }
        val groups = ContactDataProviderKt.getSuspendedGroupsByGroupIds(context, relatedGroups)
        // Read back by the stored number, so the result carries the operational status from
        // getSingleContactByNumber.
        val subscriberDetails = getSingleContactByNumber(context, resultCursor.phonesEntity.internationalNumber)
        return ApiResult.Success(STWSubscriberDetails(subscriberDetails, groups))
    }


    /**
     * Checks the inputs, sends the invitation, maps a refusal to an InviteGuestError code, and on
     * success adds the guest locally and shares the given contacts with the guest.
     */
    suspend fun inviteGuest(context: Context, number: String,
                            fName: String, lName: String, email: String?,
                            position: String?, contactIdsForSync: List<STWContact>?,
                            guestType: Int): ApiResult<STWContact> {
        // Checks run in order: number (code 4), names (code 5), then email (code 5). The first
        // failure returns before any request.
        if (number.isEmpty()) {
            Logger.w(Pair.create("InternalContactApi", "inviteGuest"), "EXTERNAL_USER", "Guest phone number is empty")
            return ApiResult
                        .Error(InviteGuestError(4, "Guest phone number is mandatory"))
        }
        if (fName.isEmpty() || lName.isEmpty()) {
            Logger.w(
                Pair.create("InternalContactApi", "inviteGuest"), "EXTERNAL_USER",
                "Guest first name or last name is null or empty"
            )
            return ApiResult.Error(InviteGuestError(5, "Guest first name and last name are mandatory"))
        }
        // guestType 1 means SMS only, 2 email only, 3 both. Any other value sets neither flag, and
        // the invitation is still sent.
        val inviteViaEmail = guestType == 3 || guestType == 2
        val inviteViaSms = guestType == 3 || guestType == 1
        // An email is required only when inviting by email, e.g. guestType 2 with a null email
        // fails.
        if (inviteViaEmail && (email == null || email.isEmpty())) {
            Logger.w(Pair.create("InternalContactApi", "inviteGuest"), "EXTERNAL_USER", "Guest email is null or empty")
            return ApiResult.Error(InviteGuestError(5, "Guest email is mandatory"))
        }
        val params = InviteGuestParameters(number, fName, lName, email, position, inviteViaSms, inviteViaEmail)
        // The request is sent with the invitation parameters. Only a result of type 17 counts as
        // success.
        val httpResult = DelegateHolder(params, 23).executeRequest()
        if (httpResult.type != 17) {
            val code = httpResult.data
            // The default code 1 is kept only when the server error is
            // AUTH_INVITER_VIRALITY_NOT_ALLOWED. Every other failure path sets a code below.
            var invitationError = 1
            if (code != null) {
                // The failure body is read as a JSON map and its "error" entry is compared with
                // known names.
                val errorMap = JsonSerializer().fromJson(Map::class.java, code.toString()) as Map<*, *>?
                if (errorMap != null && errorMap.containsKey("error")) {
                    val error = errorMap["error"].toString()

                    if (!error.contentEquals("AUTH_INVITER_VIRALITY_NOT_ALLOWED")) {
                        // Traced: COUNTRY_DOMAIN gives 2, EMAIL_DOMAIN gives 3,
                        // ALREADY_EXISTS_SUBSCRIBER_MSISDN gives 7, COUNTRY_EMAIL_DOMAIN gives 6,
                        // any other name gives 8.
                        invitationError = if (error.contentEquals("VIRALITY_GUEST_COUNTRY_DOMAIN_FORBIDDEN")) {
                            2
                        } else if (error.contentEquals("VIRALITY_GUEST_EMAIL_DOMAIN_FORBIDDEN")) {
                            3
                        } else if (error.contentEquals("VIRALITY_ALREADY_EXISTS_SUBSCRIBER_MSISDN")) {
                            7
                        } else if (error.contentEquals("VIRALITY_GUEST_COUNTRY_EMAIL_DOMAIN_FORBIDDEN")) {
                            6
                        } else {
                            8
                        }
                    }
                } else {
                    // A body without an "error" key gives 8.
                    invitationError = 8
                }
            } else {
                // A failure without a body also gives 8.
                invitationError = 8
            }
            return ApiResult.Error(InviteGuestError(invitationError, "Invitation failed"))
        }
        Logger.i(Pair.create("InternalContactApi", "onSuccess"), "EXTERNAL_USER", "Guest invitation succeeded")
        // The guest is added locally on IO with the same number, names and email that were sent.
        val contact = withContext(Dispatchers.IO) { InvisibleUserAdder(number, fName, lName, context, email).add() } as STWContact

        // Runs only after a successful invitation. A null list just logs a warning.
        synchronizeGuestContactList(contactIdsForSync)
        return ApiResult.Success(contact)
    }

    /* Synchronizes the phone numbers and group ids of the provided contacts */
    fun synchronizeGuestContactList(contactList: List<STWContact>?) {
        // An empty list still sends two empty lists. Only null skips the call.
        if (contactList != null) {
            val contacsPhoneNumberList = ArrayList<String>()
            val groupIdList = ArrayList<String>()
            for (contact in contactList) {
                // Contacts of type 4 are cast to groups and of type 1 to subscribers. Other types
                // are ignored, and subscribers without a number are skipped.
                if (contact.type == 4) {
                    groupIdList.add((contact as STWGroup).groupId.toString())
                } else if (contact.type == 1) {
                    (contact as STWSubscriber).phone?.internationalNumber?.let { contacsPhoneNumberList.add(it) }
                }
            }
            // Synchronize contactsPhoneNumberList and groupIdList
            ContactHelper
                .sendGuestContactList(contacsPhoneNumberList, groupIdList)
        } else {
            Logger.w(
                Pair.create("InternalContactApi", "synchronizeGuestContactList"), "EXTERNAL_USER",
                "contact list is empty -> No Guest in the list"
            )
        }
    }

    /* Unselect Favorite status from the provided unfavoriteList */
    private fun unselectFavorite(
        context: Context,
        unfavoriteList: ArrayList<String>
    ) {

        // Ids are either "group:<groupId>" or an international number, the format used by
        // updateFavoriteList and removeFromFavorite.
        for (contactId in unfavoriteList) {
            var entity: ContactEntity? = null

            // In the case of Group Favorites we use prefix 'group:'
            if (contactId.startsWith("group:")) {
                // "group:12" gives 12. A non-numeric suffix makes toLong throw, which ends the
                // loop.
                val id = contactId.replace("group:", "").toLong()
                entity = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().getGroupContact(id)
            } else {
                // An empty id is skipped without a query.
                val phoneWithContact = if (contactId.isEmpty()) null else DatabaseProvider.DatabaseHolder.getLocalPhoneWithContact(context, contactId)
                entity = phoneWithContact?.contactEntity
            }

            // Ids with no stored row are ignored. The contact cache entry, keyed by system contact
            // id, is dropped only when the update touched a row.
            if (entity != null) {
                // Set the isFavorite status to false
                entity.isFavorite = false
                // Update database
                if (DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().update(entity) > 0) {
                    // Update cache
                    ContactDataProvider.contactCache.remove(entity.systemContactId.toString())
                }
            }
        }
    }
    /* Set Favorite status to the provided favoriteList */
    private fun setFavorite(context: Context, favoriteList: ArrayList<String>) {
        // Mirrors unselectFavorite with the flag set to true: the same id forms, lookups and cache
        // invalidation.
        for (contactId in favoriteList) {
            var entity: ContactEntity? = null
            if (contactId.startsWith("group:")) {
                val id = contactId.replace("group:", "").toLong()
                entity = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().getGroupContact(id)
            } else {
                val phoneWithContact = if (contactId.isEmpty()) null else DatabaseProvider.DatabaseHolder.getLocalPhoneWithContact(context, contactId)
                entity = phoneWithContact?.contactEntity
            }
            if (entity != null) {
                // Update isFavorite
                entity.isFavorite = true
                // Update database
                if (DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().update(entity) > 0) {
                    // Update cache
                    ContactDataProvider.contactCache.remove(entity.systemContactId.toString())
                }
            }
        }
    }
    /* Update Favorite status from the provided unfavoriteList and favoriteList */
    fun updateFavoriteStatus(
            context: Context,
            unfavoriteList: ArrayList<String>,
            favoriteList: ArrayList<String>
    ) {
        // Unfavoriting runs first, so an id present in both lists ends up as a favorite.
        unselectFavorite(context, unfavoriteList)
        setFavorite(context, favoriteList)
    }
    /**
     * The reverse of internal_ktx addToFavorite: the local row stops being a favorite at once, the
     * server is told through [syncFavorites], and a server refusal puts the favorite back and posts
     * ContactFavoriteUpdateFailed. The callback gets one result: Success before the remote call, or
     * an Error.
     */
    fun removeFromFavorite(context: Context, contact: STWContact, callback: ((ApiResult<Unit>) -> Unit)?) {
        // Groups go as "group:<groupId>", subscribers by their international number, as in addToFavorite.
        val entityId = when (contact) {
            is STWGroup -> "group:" + contact.groupId.toString()
            is STWSubscriber -> contact.phone?.internationalNumber
            else -> null
        }
        // The stored row is found as unselectFavorite finds it.
        val entity: ContactEntity? = when {
            // Contacts that are neither groups nor subscribers, or subscribers without a number,
            // have no id and end as CONTACT_NOT_FOUND.
            entityId == null -> null
            // A group without a groupId gives a null entity and also ends as CONTACT_NOT_FOUND.
            contact is STWGroup -> contact.groupId?.let { DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().getGroupContact(it) }
            else -> DatabaseProvider.DatabaseHolder.getLocalPhoneWithContact(context, entityId)?.contactEntity
        }
        if (entityId == null || entity == null) {
            Logger.w(Pair.create("InternalContactApi", "removeFromFavorite"), "CONTACT", "Contact not found")
            callback?.invoke(ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.CONTACT_NOT_FOUND, "Contact Not found!")))
            return
        }
        // Removing a contact that is not a favorite fails with ILLEGAL_STATE, and no request is
        // sent.
        if (!entity.isFavorite) {
            callback?.invoke(ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.ILLEGAL_STATE, "Contact is not favorite")))
            return
        }
        // The local row is cleared before the server is told, so the UI updates at once.
        entity.isFavorite = false
        if (DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().update(entity) > 0) {
            ContactDataProvider.contactCache.remove(entity.systemContactId.toString())
        }
        // Success is reported before the server call, and the callback is not called again if the
        // server later refuses.
        callback?.invoke(ApiResult.Success(Unit))
        // Sent with an empty favorite list and this id as the only unfavorite.
        syncFavorites(context, ArrayList(), arrayListOf(entityId)) {
            // The rollback runs only on a server refusal. A network failure leaves the queued
            // request for a later retry and does not restore the favorite.
            entity.isFavorite = true
            if (DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().update(entity) > 0) {
                ContactDataProvider.contactCache.remove(entity.systemContactId.toString())
            }
            dispatchEvent(ContactEvents.ContactFavoriteUpdateFailed())
        }
    }

    /* Synchronize Favorite status for the provided favoriteList and unfavoriteList */
    fun syncFavorites(
        context: Context,
        favoriteList: ArrayList<String>,
        unfavoriteList: ArrayList<String>,
        failureCallBack: () -> Unit
    ) {
        // Both lists go into one request body, serialized by toFavoritesJson.
        val asyncRequestData = FavoritesSyncRequest(favoriteList, unfavoriteList)
        // Without a base URL nothing is queued or sent, and failureCallBack is never called.
        val url = ContactsUpdater.getBaseUrl()
            ?.append("/contact_favorite")?.toString()
        //Construct async HttpRequest data object
        val asyncHttpRequest =
            url?.let {
                // The queued row holds the target URL, the same JSON body and the creation time.
                AsyncHttpRequestEntity(
                    null, "CONTACT", 3, it, "", asyncRequestData.toFavoritesJson(), System.currentTimeMillis()
                )
            }
        //Save async HttpRequest data to database
        if (asyncHttpRequest != null) {
            // The row is stored first and its generated id is kept on the entity, so the delete
            // calls below remove this exact row.
            asyncHttpRequest._id =
                DatabaseProvider.DatabaseHolder.getInstance(context).asyncHttpRequestDao().insert(asyncHttpRequest)
            // Without network the row stays queued and a receiver is registered for
            // HttpRetryManager. No callback runs on this path.
            val isNetworkAvailable = NetworkManager.getInstance().imSendingAvailable()
            if (!isNetworkAvailable) {
                Logger.d(
                    Pair.create("InternalContactApi", "sendFavoriteHttpRequest"), "MY_BUSINESS",
                    "listen to network until become available then start retry request"
                )
                NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.HttpRetryManager)
            }
            else {
                var httpResult = HttpResult()
                try {
                    // A POST of the favorites JSON to the stored URL, sent on the calling thread.
                    val requestResult = HttpRequestWrapper(1)
                        .performRequest("POST", ArrayList<Any?>(), asyncRequestData.toFavoritesJson(), true, UrlProvider { url })
                    val response = requestResult?.data?.toString()
                    Logger.d(
                        Pair.create("ContactFavoriteRequest", "execute"), "NETWORK|HTTP",
                        "http request executed : $response"
                    )
                    httpResult = requestResult ?: HttpResult()
                    // Result type: a body with an "error" key gives 18, any other non-empty body
                    // gives 17, and an empty or missing body gives 19.
                    if (!response.isNullOrEmpty()) {
                        val responseMap = JsonSerializer().fromJson(Map::class.java, response) as Map<*, *>
                        httpResult.type = if (responseMap.containsKey("error")) 18 else 17
                    } else {
                        httpResult.type = 19
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("ContactFavoriteRequest", "execute"), e, "NETWORK|HTTP", "Error")
                    // Any exception, including a JSON parse failure, counts as 19.
                    httpResult.type = 19
                }
                // Type 17 is success: the queued row is deleted.
                if (httpResult.type == 17) {
                    Logger.i(
                        Pair.create("InternalContactApi", "sendFavoriteHttpRequest"), "CONTACT",
                        "Synchronization success"
                    )
                    DatabaseProvider.DatabaseHolder.getInstance(context).asyncHttpRequestDao().delete(asyncHttpRequest)
                } else if (httpResult.type == 18) {
                    Logger.w(
                        Pair.create("InternalContactApi", "sendFavoriteHttpRequest"), "CONTACT",
                        "Synchronization failed from server"
                    )
                    // A refusal (type 18) runs the rollback first, then deletes the queued row so
                    // it is not retried.
                    failureCallBack.invoke()
                    //Deletion from http table
                    DatabaseProvider.DatabaseHolder.getInstance(context).asyncHttpRequestDao().delete(asyncHttpRequest)
                } else {
                    // Type 19 keeps the queued row for a later retry, with no rollback.
                    Logger.i(
                        Pair.create("InternalContactApi", "sendFavoriteHttpRequest"), "CONTACT",
                        "Synchronization failed, need retry..."
                    )
                }
            }

        }
    }

    /**
     * Removes a subscriber from the department on the server, then hides its stored contact and
     * phones. contactId is the international number.
     */
    suspend fun syncRemovedContacts(context: Context, contactId: String): ApiResult<Boolean> {
        val deferred = CompletableDeferred<ApiResult<Boolean>>()

        val phoneWithContact = DatabaseProvider.DatabaseHolder.getLocalPhoneWithContact(context, contactId)
        // A phone without a contact row leaves nothing to remove and gives INVALID_PARAMS.
        val toRemoveSubscriber = if (phoneWithContact != null) {
            phoneWithContact.contactEntity?.let { STWSubscriber(context, it, phoneWithContact.phonesEntity) }
        } else null

        if (toRemoveSubscriber == null) {
            Logger.i(Pair.create("InternalContactApi", "syncRemovedContacts"), "CONTACT", "subscriber is null")
            return ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS,
                "Wrong parameter", null))
        }

        // The current user cannot be removed.
        if (toRemoveSubscriber.isMe(context)) {
            Logger.i(
                Pair.create("InternalContactApi", "syncRemovedContacts"), "CONTACT",
                "Cannot remove your self from department"
            )
            return ApiResult.Error(
                ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS, "Cannot remove your self from department", null)
            )
        }

        // Robot phones (phoneSubType 1L) are refused before any request.
        val phone = toRemoveSubscriber.phone

        //RemoveContacts feature not allowed for robot phone type
        if (phone != null && phone.phoneSubType == 1L) {
            Logger.i(
                Pair.create("InternalContactApi", "syncRemovedContacts"), "CONTACT",
                "Feature not allowed for robot contact"
            )
            return ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS,
                    "Could not retrieve contact identifier", null))
        }


        // The same request builder as syncAddedContacts, with 1 here and 0 there.
        val httpRequestResult = ContactUrlBuilder(contactId, 1).execute()

        // Only HTTP 200 counts. Any other code returns REQUEST_FAILED and leaves the local rows
        // untouched.
        if (httpRequestResult.responseCode == 200) {
            // Update local database
            val contact = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
                .findContactBySystemId(toRemoveSubscriber.systemContactID)
            if (contact != null) {
                // The removed contact is hidden, loses its organization (-1) and is marked as not
                // pushed.
                contact.hidden = 1L
                contact.userOrganizationId = -1
                contact.isPushed = 0L
                val saved = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().update(contact)
                // The cached contact is dropped only when the update touched a row. The phones are
                // updated only in that case too.
                if (saved > 0) {
                    ContactDataProvider.contactCache.remove(contact.systemContactId.toString()) // Update cached contact
                }
                if (saved > 0) {
                    val systemContactId = toRemoveSubscriber.systemContactID.toString()
                    val phones = ArrayList<STWPhone>()
                    // All phones of the same system contact are collected and mapped to STWPhone
                    // first.
                    for (phoneEntity in DatabaseProvider.DatabaseHolder.getInstance(context).phoneDao()
                        .getPhones(systemContactId.toLong())) {
                        phones.add(PhoneMapper.toSTWPhone(phoneEntity))
                    }
                    for (stwPhone in phones) {
                        // Each phone is reloaded through getPhone with its systemContactID, then
                        // hidden, marked unpushed, and its cache entry is dropped by phone id.
                        val updatePhone = stwPhone.systemContactID?.let {
                            DatabaseProvider.DatabaseHolder.getInstance(context).phoneDao().getPhone(it.toLong())
                        }
                        if (updatePhone != null) {
                            updatePhone.hidden = 1L
                            updatePhone.isPushed = 0L
                            val phoneSaved = DatabaseProvider.DatabaseHolder.getInstance(context).phoneDao().update(updatePhone)
                            if (phoneSaved > 0) {
                                PhoneDataProvider.cache
                                    .remove(updatePhone.id.toString()) // Update cached Phone
                            }
                        }
                    }
                }
            }
            Logger.d(
                Pair.create("InternalContactApi", "syncRemovedContacts"), "CONTACT",
                "syncRemovedContacts SUCCESS result"
            )
            // The deferred is completed just before awaiting, so the await returns Success(true)
            // at once. This happens even when the contact row was not found again.
            deferred.complete(ApiResult.Success(true))
            return deferred.await()
        }

        return ApiResult.Error(
            ContactErrorKt(ContactErrorKt.ErrorCode.REQUEST_FAILED, "Request failed", null))
    }

    /**
     * Sends an add-to-department request for a subscriber found in the search cache or the local
     * database, then records the addition through ContactDataProviderKt.addToDepartment.
     */
    suspend fun syncAddedContacts(context: Context, contactId: String): ApiResult<Boolean> {
        val deferred = CompletableDeferred<ApiResult<Boolean>>()
        var isAdded: Boolean? = null

        // The search cache is tried first, so a subscriber seen only in a search result can be
        // added without a stored row.
        var contact: STWSingleContact? = getCachedSubscriber(contactId)
        if (contact == null) {
            Logger.i(
                Pair.create("InternalContactApi", "syncAddedContacts"), "CONTACT",
                "could not get subscriber from search cache -> try with local database"
            )
            val phoneWithContact = DatabaseProvider.DatabaseHolder.getLocalPhoneWithContact(context, contactId)
            contact = phoneWithContact?.let { ContactMapper.toSingleContact(it, context) }
        }
        if (contact == null) {
            Logger.w(Pair.create("InternalContactApi", "syncAddedContacts"), "CONTACT", "subscriber is null")
            return ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS, "Wrong parameter", null))
        }
        Logger.i(
            Pair.create("InternalContactApi", "syncAddedContacts"), "CONTACT",
            "Add contact for contactType = ${contact.contactType} - type = ${contact.type}"
        )
        // contactType 0 is treated as already in the department and refused before any request.
        if (contact.contactType == 0) {
            Logger.i(
                Pair.create("InternalContactApi", "syncAddedContacts"), "CONTACT",
                "Contact already in the department"
            )
            return ApiResult.Error(
                ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS, "Contact already in the department", null)
            )
        }
        // The self and robot checks apply only to subscribers. Other single contacts go straight
        // to the request.
        if (contact is STWSubscriber) {
            if (contact.isMe(context)) {
                Logger.i(
                    Pair.create("InternalContactApi", "syncAddedContacts"), "CONTACT",
                    "Cannot add your self to the department"
                )
                return ApiResult.Error(
                    ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS, "Cannot add your self to the department", null)
                )
            }
            val phone = contact.phone
            if (phone != null && phone.phoneSubType == 1L) {
                Logger.i(
                    Pair.create("InternalContactApi", "syncAddedContacts"), "CONTACT",
                    "Feature not allowed for robot contact"
                )
                return ApiResult.Error(
                    ContactErrorKt(ContactErrorKt.ErrorCode.INVALID_PARAMS, "Feature not allowed for robot contact", null)
                )
            }
        }
        // Sent with the same contact id that was looked up.
        val httpResult = ContactUrlBuilder(contactId, 0).execute()
        // Non-200 results: "MAX_LIMIT_REACHED" gives its own code, and any other error value gives
        // REQUEST_FAILED. A body without "error", or no body, falls through with isAdded still
        // null.
        if (httpResult.responseCode != 200) {
            val response = httpResult.data?.toString()
            if (!response.isNullOrEmpty()) {
                val responseMap = JsonHelper.fromJson(response, Map::class.java) as Map<*, *>?
                if (responseMap!!.containsKey("error")) {
                    if ("MAX_LIMIT_REACHED" == responseMap["error"]) {
                        return ApiResult.Error(
                            ContactErrorKt(ContactErrorKt.ErrorCode.MAX_LIMIT_REACHED, "request max limit is reached", null)
                        )
                    }
                    return ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.REQUEST_FAILED, "Request failed", null))
                }
            }
        } else {
            // On 200 the local addition decides the outcome. A false or null result is reported as
            // failure.
            isAdded = ContactDataProviderKt.addToDepartment(context, contact)
        }
        // Only a true result from addToDepartment gives Success(true). Every other path reaching
        // here gives REQUEST_FAILED.
        if (isAdded == true) {
            Logger.d(
                Pair.create("InternalContactApi", "syncAddedContacts"), "CONTACT",
                "syncAddedContacts SUCCESS result"
            )
            deferred.complete(ApiResult.Success(true))
        } else {
            Logger.d(
                Pair.create("InternalContactApi", "syncAddedContacts"), "CONTACT",
                "syncAddedContacts Failure result"
            )
            deferred.complete(
                ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.REQUEST_FAILED, "Request failed", null))
            )
        }
        return deferred.await()
    }

    /**
     * Searches through SearchRemoteContacts on IO and keeps only successful results.
     */
    suspend fun searchLocalContacts(contactSource: Int, context: Context, contactFilterOption: STWContactFilterOption?,
                            limit: Int?, offset: Int?, searchText: String?): List<STWContact>? {
        val result: OperationResult<*>?
        if (contactFilterOption == null) {
            // Source mapping: 1 stays 1, 2 stays 2, anything else becomes 3, e.g. 0 from
            // getContactsByOption becomes 3.
            val source = when (contactSource) {
                1 -> 1
                2 -> 2
                else -> 3
            }
            // A null or empty search text skips the request, and the method returns null.
            result = if (searchText != null && searchText.isNotEmpty()) {
                withContext(Dispatchers.IO) {
                    SearchRemoteContacts(source, context, null, offset, limit, searchText).run()
                }
            } else {
                null
            }
        }
        else {
            result = if (searchText != null && searchText.isNotEmpty()) {
                withContext(Dispatchers.IO) {
                    // With a filter the source is always 3 and contactSource is ignored.
                    SearchRemoteContacts(3, context, contactFilterOption, offset, limit, searchText).run()
                }
            } else {
                null
            }
        }

        var listContacts: List<STWContact>? = null

        if (result != null && result.status == OperationResult.Status.SUCCESS) {
            // The result data is cast to a contact list without a check. Loading or error statuses
            // leave the list null.
            @Suppress("UNCHECKED_CAST")
            val returnedContacts = result.data as List<STWContact>?
            // Groups denying group communication are left out
            val returnedContactsWithoutDenyGroupComm = returnedContacts?.filter {
                it.type != 4 || !(it as STWGroup).isDenyGroupCommunication
            }

            if (returnedContactsWithoutDenyGroupComm != null) {
                // Null entries are removed. An empty list can still be returned.
                listContacts = returnedContactsWithoutDenyGroupComm.filterNotNull()
            }
        }
        // Null means no search text, a failed search or no data. An empty list means the search
        // ran and matched nothing.
        return listContacts
    }

    /**
     * Converts the subscribers and groups of a company search result into contacts.
     * Groups not stored locally are built from the result and kept in the group cache.
     */
    suspend fun convertSearchResult(context: Context, result: SearchFullCompanyContactsResult): List<STWContact>? {
        // Subscribers come first, then groups, in the order the result gives them.
        val contacts = ArrayList<STWContact>()
        val subscribers = result.subscribers
        if (subscribers != null) {
            // Each subscriber goes through getSubscriber, which may update stored phones and fills
            // the subscriber cache for new numbers. A null entry throws.
            contacts.addAll(subscribers.map { getSubscriber(context, it!!) })
        }
        val groups = result.groups
        if (groups != null) {
            contacts.addAll(groups.map { groupItem ->
                val item = groupItem!!
                // Groups already stored are reused, with name and two flags updated in memory
                // only. They are neither saved nor cached.
                val liteGroup = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
                    .findGroupById(item.groupId)
                if (liteGroup != null) {
                    liteGroup.contactGroupName = item.name
                    liteGroup.groupAutoConnection = if (item.isGroupAutomaticConnection) 1L else 0L
                    liteGroup.availableOnlyRecipient = if (item.availableOnlyReception) 1L else 0L
                    STWGroup(liteGroup)
                } else {
                    // Sort key is the first character of the upper-cased name, or null without a
                    // name.
                    val alphaIndex = if (item.name != null) {
                        item.name!!.uppercase(Locale.getDefault()).substring(0, 1)
                    } else {
                        null
                    }
                    // Automatic connection stays on only when both server flags are true, e.g.
                    // true and false give 0L below.
                    var groupAutomaticConnection = item.isGroupAutomaticConnection
                    val groupDenyTransmission = item.isGroupDenyTransmission
                    var groupDenyCommunication = if (item.isGroupDenyCommunication) 1 else 0
                    if (groupAutomaticConnection) {
                        groupAutomaticConnection = item.isExceptionAutomaticConnection
                    }
                    // The second computation reads the same flag as the first, so the stored value
                    // is 1 exactly when isGroupDenyCommunication is true.
                    if (groupDenyCommunication != 0) {
                        groupDenyCommunication = if (item.isGroupDenyCommunication) 1 else 0
                    }
                    // Unsaved groups built from search results. The name is assumed non-null, and
                    // the reception flag is stored as in buildGroupEntity.
                    val contact = ContactEntity(
                        displayName = item.name!!,
                        normalizedName = item.name!!,
                        sortKey = alphaIndex,
                        version = "launch",
                        typeMgm = 1L,
                        hidden = 1L,
                        contactGroupName = item.name,
                        contactGroupId = item.groupId,
                        isGroup = 1L,
                        isPushed = 1L,
                        radioChannelName = item.radioChannelName,
                        radioChannelIdentifier = item.radioChannelIdentifier,
                        channelLevel = item.priority.toLong(),
                        availableOnlyRecipient = if (item.availableOnlyReception) 1L else 0L,
                        lastServerUpdate = item.cugTimestamp.toString(),
                        userReachability = 0L,
                        groupAutoConnection = if (groupAutomaticConnection) 1L else 0L,
                        groupDenyTransmission = if (groupDenyTransmission) 1L else 0L,
                        externalLinkChannel = if (item.isExternalLinkChannel) 1L else 0L,
                        userConnectedStatus = 0L,
                        isMember = if (item.member == true) 1L else 0L,
                        denyGroupCommunication = groupDenyCommunication,
                        multicastIPAddress = item.multicastIPAddress
                    )
                    // Built with the context constructor and kept in groupCache by group id. This
                    // is the only place that fills the group cache.
                    val group = STWGroup(context, contact)
                    groupCache.put(item.groupId, group)
                    group
                }
            })
        }
        // Null entries are removed, so the list holds only built subscribers and groups.
        return contacts.filterNotNull()
    }
    /**
     * True while only SmartMS contacts are listed: the device's contacts directory is off
     * (DIRECTORY_CONTACTS, the settings toggle) or its READ_CONTACTS permission is not granted.
     */
    fun isSmartMSContactsOnly(context: Context): Boolean =
        !(PreferenceStore.getPreferences(context).getBoolean("DIRECTORY_CONTACTS", false) &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)

    /** Whether the configuration made this user a probe subscriber (a non-empty Probe_Subscriber list). */
    fun isProbeSubscriber(context: Context): Boolean {
        // A missing key defaults to "".
        val probeSubscriber = PreferenceStore.getPreferences(context).getString("Probe_Subscriber", "")
        // Both "" and "[]" count as no probe subscriber. Any other text, e.g. "[\"x\"]", counts as
        // one.
        return !probeSubscriber.isNullOrEmpty() && probeSubscriber != "[]"
    }

    /** The company contacts of [filterOption] and [search] (getContactsByOption), a page at a time. */
    @Suppress("UNCHECKED_CAST")
    fun searchCompanyContactsAsPagingSource(context: Context, filterOption: STWContactFilterOption?, search: String?): PagingSource<Int, STWContact> =
        PageFetcherSource { offset, limit -> getContactsByOption(context, filterOption, search, limit, offset).orEmpty() } as PagingSource<Int, STWContact>

    /** Local matches at once, then local and allowed remote matches (SearchCompanyContactsFlowCoroutine). */
    fun searchCompanyContactsAsFlow(context: Context, filterOption: STWContactFilterOption?, search: String?): Flow<List<STWContact>?> =
        channelFlow { SearchCompanyContactsFlowCoroutine(context, filterOption, search).run(this) }

    /**
     * Makes [contacts] the favorite list: the stored favorites not in it stop being favorites and
     * the others become favorites (updateFavoriteStatus), then the change goes to the server
     * (syncFavorites); a server refusal puts the old list back and posts ContactFavoriteUpdateFailed,
     * as removeFromFavorite does.
     */
    fun updateFavoriteList(context: Context, contacts: ArrayList<STWContact>, callback: ((ApiResult<Unit>) -> Unit)?) {
        // Groups go as "group:<groupId>", subscribers by their international number.
        val favoriteId: (STWContact) -> String? = {
            when (it) {
                is STWGroup -> "group:" + it.groupId.toString()
                is STWSubscriber -> it.phone?.internationalNumber
                else -> null
            }
        }
        // The diff, the local update and the server sync all run in the application coroutine
        // scope, so the call returns at once.
        SdkEnvironment.mApplicationCoroutineScope.launch {
            // Contacts that yield no id, such as subscribers without a number, are left out of the
            // new list.
            val newIds = contacts.mapNotNull(favoriteId)
            // The current favorites are read from the database, so the diff is against the stored
            // state.
            val oldIds = getFavoriteContacts(context).mapNotNull(favoriteId)
            // Example: old [A, B] and new [B, C] give favoriteList [C] and unfavoriteList [A]. B
            // is untouched.
            val favoriteList = ArrayList(newIds.filter { it !in oldIds })
            val unfavoriteList = ArrayList(oldIds.filter { it !in newIds })
            // The local rows change before the server is told. The callback below then reports
            // success at once.
            updateFavoriteStatus(context, unfavoriteList, favoriteList)
            callback?.invoke(ApiResult.Success(Unit))
            // The rollback swaps the lists: with the example above, C loses favorite status and A
            // regains it. This happens only when the server refuses the change.
            syncFavorites(context, favoriteList, unfavoriteList) {
                updateFavoriteStatus(context, favoriteList, unfavoriteList)
                dispatchEvent(ContactEvents.ContactFavoriteUpdateFailed())
            }
        }
    }

    /** The stored subscriber of [internationalNumber] with its groups, read again on each contacts or phones change. */
    fun getSubscriberDetailsByNumber(context: Context, internationalNumber: String): LiveData<STWSubscriberDetails?> =
        tableChanges(context, "contacts", "phones").map {
            // A number without a stored row gives null. A subscriber without a contactId gets null
            // groups.
            getSingleContactByNumber(context, internationalNumber)?.let { subscriber ->
                STWSubscriberDetails(subscriber, subscriber.contactId?.let { ContactDataProviderKt.getSuspendedGroupsForSubscriber(context, it.toLong()) })
            }
        }.asLiveData()

    /**
     * The subscriber's details from the server ("msisdn" detail request), stored and read back as
     * getSubscriberDetails does; as getGroupRemoteUpdate, a stored subscriber younger than the
     * contact details cache lifetime is not asked again unless [forceUpdate].
     */
    suspend fun getUpdatedSubscriberFromServer(context: Context, internationalNumber: String, forceUpdate: Boolean): ApiResult<STWSubscriberDetails> {
        // The stored row, if any, is reused by getSubscriberDetails so the update keeps its ids.
        val subscriber = DatabaseProvider.DatabaseHolder.getInstance(context).subscriberDao().getSubscriber(internationalNumber)
        val lastUpdateDate = subscriber?.contactEntity?.lastLocalUpdate
        // The server is skipped when a stored row has a timestamp younger than the lifetime and no
        // forced update is asked. Example: lifetime 1800 and 600 s old gives
        // NO_UPDATE_IS_AVAILABLE.
        if (subscriber != null && !forceUpdate && !lastUpdateDate.isNullOrEmpty() &&
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUpdateDate.toLong()) <
            STWContactManager.getInstance().getContactDetailCacheLifeTime(context)
        ) {
            Logger.d(Pair.create("InternalContactApi", "getUpdatedSubscriberFromServer"), "CONTACT", "no need for update")
            return ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.NO_UPDATE_IS_AVAILABLE, "No update is available", null))
        }
        // A blocking request keyed by the number. Only a result of type 17 is parsed.
        val httpResult = GeolocationSettings(9, "msisdn", internationalNumber).fetchContactBusinessDetail()
        if (httpResult == null || httpResult.type != 17) {
            return ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.NETWORK_ERROR, "Network error", null))
        }
        // Malformed JSON is logged. It, a null reply, and a reply without subscriberDetails all
        // give EMPTY_DATA.
        val subscriberItem = try {
            (GsonBuilderHelper().create().fromJson(SubscriberDetailsItem::class.java, httpResult.data.toString()) as SubscriberDetailsItem?)?.subscriberDetails
        } catch (e: JsonSyntaxException) {
            Logger.e(Pair.create("InternalContactApi", "getUpdatedSubscriberFromServer"), e, "CONTACT", "Error when create Subscriber Details!")
            null
        } ?: return ApiResult.Error(ContactErrorKt(ContactErrorKt.ErrorCode.EMPTY_DATA, "empty data", null))
        // A null stored subscriber makes getSubscriberDetails build and insert new rows.
        return getSubscriberDetails(context, subscriber, subscriberItem)
    }

    /****************************** CONTACT EVENTS ******************************/

    override fun defaultFilters(): List<String> {
        // EventBus override: the filter names this bus declares for contact features.
        return listOf(
            "contact.feature.external-user.incorporated",
            "contact.feature.external-user.changed",
            "contact.feature.external-user.send-method.changed",
            "contact.feature.public.visibility.changed",
            "contact.feature.disconnected-user.visibility.allowed",
            "contact.feature.role.icon.changed",
            "contact.feature.display.name.order.changed",
            "contact.favorite.update.failed",
            "contact.feature.on-off.duty",
            "contact.feature.operational.status",
            "contact.feature.user.custom.alias.label.allowed",
            "contact.feature.user.custom.alias.label.settings.allowed"
        )
    }


    /**
     * EventBus override: the event classes this bus declares. It includes OnOffDutyAvailability
     * and ContactFavoriteUpdateFailed, which this object posts itself.
     */
    override fun defaultEvents(): List<Class<*>> {
        return listOf(
            ContactEvents.AllowDisplayDisconnectedUserEvent::class.java,
            ContactEvents.PublicVisibility::class.java,
            ContactEvents.DisplayNameOrderEvent::class.java,
            ContactEvents.ExternalUserFeatureEvent::class.java,
            ContactEvents.ExternalUserIncorporatedEvent::class.java,
            ContactEvents.ExternalUserSendMethodEvent::class.java,
            ContactEvents.ContactFavoriteUpdateFailed::class.java,
            ContactEvents.OnOffDutyAvailability::class.java,
            ContactEvents.RoleIconFeatureChanged::class.java,
            ContactEvents.CustomAliasLabelFeatureChanged::class.java,
            ContactEvents.CustomAliasLabelSettingsFeatureChanged::class.java
        )
    }
}
