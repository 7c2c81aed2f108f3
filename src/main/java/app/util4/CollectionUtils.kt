/*
 * Groups unrelated helpers that share one package: precondition checks that throw with formatted
 * messages, order-keeping collection merges, phone and contact lookup-or-create against the local
 * database, suspend wrappers around remote service-order calls, and a device configuration URL
 * builder. The phone helpers read a subscriber from InternalContactApi's cache. When they insert a
 * contact built from that entry, they remove it from the cache. The remote wrappers always run the
 * same way: they obtain a data source, pass its data to a second call, branch on the ActionResult
 * status, and convert a returned ServiceOrderModel with toEntity. The URL builder appends Build
 * fields to the base URL from ContactsUpdater.
 */
package app.util4

import android.content.Context
import android.os.Build
import android.os.Looper
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel
import com.dormeren.smartms.schedulingcore.logger.Logger as SchedulingLogger
import app.contact.InternalContactApi
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.data.entity.ContactEntity
import app.data.entity.PhonesEntity
import database.DatabaseProvider
import app.di.PreferenceStore
import app.entity.ServiceOrderEntity
import com.google.common.base.Strings
import app.media.StringUtil
import app.giphy.util.ContactsUpdater
import app.scheduling.work.ActionResult
import app.scheduling.work.ResultStatus
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashSet

/**
 * Compares the calling thread's Looper with the main Looper. A background thread that never
 * prepared a Looper gets null from myLooper(), so it fails the check as well.
 */
fun ensureMainThread() {
    val actual = Looper.myLooper()
    val expected = Looper.getMainLooper()

    if (expected != actual) {
        throw IllegalStateException("Must be called from the main thread.")
    }
}

/**
 * The valid range is 0 to size minus one. For example, index 3 with size 3 throws "index (3) must
 * be less than size (3)". The message is built only when the check fails.
 */
fun checkElementIndex(index: Int, size: Int) {
    if (index < 0 || index >= size) {
        throw IndexOutOfBoundsException(badElementIndex(index, size))
    }
}

/**
 * A negative index is reported first, even when size is also negative. A negative size with a
 * non-negative index throws IllegalArgumentException from inside message building instead of
 * returning text. lenientFormat fills each %s with the arguments in order.
 */
private fun badElementIndex(index: Int, size: Int): String {
    return if (index < 0) {
        Strings.lenientFormat("%s (%s) must not be negative", "index", index)
    } else if (size < 0) {
        throw IllegalArgumentException("negative size: $size")
    } else  // index >= size
    {
        Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
    }
}

/**
 * Checks the half-open range start..end against 0..size. An empty range at the very end (start =
 * end = size) passes. For example, start 2, end 1, size 5 fails on end < start.
 */
fun checkPositionIndexes(start: Int, end: Int, size: Int) {
    if (start < 0 || end < start || end > size) {
        throw IndexOutOfBoundsException(badPositionIndexes(start, end, size))
    }
}

/**
 * The order of checks decides which message appears. An out-of-bounds start wins, then an
 * out-of-bounds end, and only with both in bounds is the reversed range reported. For example,
 * start 6, end 2, size 5 gives the start-index message.
 */
private fun badPositionIndexes(start: Int, end: Int, size: Int): String {
    if (start < 0 || start > size) {
        return badPositionIndex(start, size, "start index")
    }
    if (end < 0 || end > size) {
        return badPositionIndex(end, size, "end index")
    }
    // end < start
    return Strings.lenientFormat(
        "end index (%s) must not be less than start index (%s)",
        end, start
    )
}

/**
 * Unlike the element check, index equal to size is valid here. The desc text labels which bound
 * failed.
 */
fun badPositionIndex(index: Int, size: Int, desc: String): String {
    return if (index < 0) {
        Strings.lenientFormat("%s (%s) must not be negative", desc, index)
    } else if (size < 0) {
        throw IllegalArgumentException("negative size: $size")
    } else  // index > size
    {
        Strings.lenientFormat(
            "%s (%s) must not be greater than size (%s)",
            desc,
            index,
            size
        )
    }
}

/**
 * When b is empty, returns a as given, even if it is null. When a is null, returns b itself. A
 * LinkedHashSet a is changed in place and returned, so the caller's set is altered. Any other a is
 * copied into a new LinkedHashSet. That drops duplicates and keeps a's order followed by b's new
 * items. For example, a=[1,2,2] and b=[2,3] give {1,2,3}.
 */
fun mergeCollections(a: Collection<Any?>?, b: Collection<Any?>): Collection<Any?>? {
    return when {
        b.isEmpty() -> a
        a == null -> b
        a is LinkedHashSet<Any?> -> a.apply { addAll(b) }
        else -> LinkedHashSet(a).apply { addAll(b) }
    }
}

/**
 * Returns null only when both lists are null. Otherwise, duplicates within and across the lists
 * are removed, keeping the first position of each item. For example, [a,b] and [b,c] give [a,b,c].
 */
fun mergeLists(list: List<Any?>?, list2: List<Any?>?): ArrayList<Any?>? {
    if (list == null && list2 == null) return null

    val set = LinkedHashSet<Any?>()

    if (list != null) {
        set.addAll(list)
    }
    if (list2 != null) {
        set.addAll(list2)
    }

    val newList = ArrayList(set)

    return newList
}

/**
 * A null receiver gives null. Otherwise it returns a new HashSet holding the same items, without
 * the source's iteration order.
 */
fun Set<Any?>?.toHashSet(): HashSet<Any?>? {
    return this?.let { HashSet(it) }
}

/**
 * Resolves the account's own phone number to a stored phone. It returns null when the account has
 * no number. It reads the phone DAO, and inserts a row only when no row matches.
 */
fun getCurrentUserPhone(context: Context): STWPhone? {
    val phoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(context)

    if (phoneNumber.isNullOrEmpty()) {
        return null
    }

    var phonesEntity =
        DatabaseProvider.getDatabase(context).phoneDao().getPhoneByNumber(
            phoneNumber
        )
    if (phonesEntity != null) {
        return PhoneMapper.toSTWPhone(phonesEntity)
    }

    if (phoneNumber.isEmpty()) {
        return null
    }
    phonesEntity =
        DatabaseProvider.getDatabase(context).phoneDao().getPhoneByNumber(
            phoneNumber
        )

    // No stored row matches, so a new PhonesEntity carrying only the number among its positional
    // values is inserted. The insert result is not checked, and the STWPhone is mapped from this
    // in-memory entity.
    if (phonesEntity == null) {
        phonesEntity = PhonesEntity(
            null, 0L, 0, phoneNumber, 1L, null, 0L, 0L, 0L, 0L, null, null, null, null, -1L, null,
            -1L, null, null, null, 0L, null, null, 0L, 0L, 1L, null, null, null, 0L, 0L, 1L
        )
        DatabaseProvider.getDatabase(context).phoneDao().insert(phonesEntity)
    }

    return PhoneMapper.toSTWPhone(phonesEntity)

}

/**
 * An empty number returns null before any database access. A number found through findContact is
 * updated in place. An unknown number gets a new phone row, plus a contact row when the subscriber
 * cache has an entry for it.
 */
fun getOrCreatePhone(
    context: Context,
    number: String,
    name: String?,
    isSubscriber: Boolean
): STWPhone? {
    if (number.isEmpty()) {
        return null
    }
    val phoneWithContactEntity =
        DatabaseProvider.findContact(context, number)

    if (phoneWithContactEntity != null) {
        val phoneEntity = phoneWithContactEntity.phonesEntity
        var needUpdate = false
        // Fills fqdn only when it is empty and a non-empty name was passed. An existing fqdn is
        // never overwritten.
        if (phoneEntity.fqdn.isNullOrEmpty()) {
            if (!name.isNullOrEmpty()) {
                phoneEntity.fqdn = name
                needUpdate = true
            }
        }
        // mgmType is only ever raised to 1 here. A false isSubscriber never lowers an existing
        // value.
        if (phoneEntity.mgmType != 1L) {
            if (isSubscriber) {
                phoneEntity.mgmType = 1L
                needUpdate = true
            }
        }
        val contactEntity = phoneWithContactEntity.contactEntity
        // A linked contact is refreshed from the cached subscriber. A non-empty alias replaces
        // displayName, and typeMgm is raised for subscribers. Without a cache entry, the contact
        // is left as is.
        if (contactEntity != null) {
            val contactInfo = InternalContactApi.getCachedSubscriber(number)
            if (contactInfo != null) {
                var needContactUpdate = false
                if (!contactInfo.alias.isNullOrEmpty()) {
                    contactEntity.displayName = contactInfo.alias!!
                    needContactUpdate = true
                }
                // Raising typeMgm also sets the phone's mgmType and writes the phone immediately.
                // If needUpdate is also set, the phone is written again below.
                if (contactEntity.typeMgm != 1L) {
                    if (isSubscriber) {
                        phoneEntity.mgmType = 1L
                        contactEntity.typeMgm = 1L
                        DatabaseProvider.getDatabase(context).phoneDao().update(phoneEntity)
                        needContactUpdate = true
                    }
                }
                if (needContactUpdate) {
                    DatabaseProvider.getDatabase(context).contactDao().update(contactEntity)
                }
            }
        } else {
            // A phone with no contact gets one built from the cache entry. The phone's
            // systemContactId is reused, or a temporary id is generated and stored on the phone so
            // both rows share it.
            val contactInfo = InternalContactApi.getCachedSubscriber(
                number
            )

            if (contactInfo != null) {
                var contactId = phoneEntity.systemContactId
                if (contactId == null) {
                    contactId = ContactDataProviderKt.generateTemporaryContactId(context)
                    phoneEntity.systemContactId = contactId
                    needUpdate = true
                }

                // Create the contact from the subscriber found in the search cache
                val joinedName = listOfNotNull(
                    contactInfo.firstName?.trim(),
                    contactInfo.lastName?.trim()
                ).joinToString(" ")
                val newContact = ContactEntity(
                    systemContactId = contactId,
                    displayName = if (joinedName.isEmpty()) number else joinedName,
                    normalizedName = StringUtil.normalize(joinedName) ?: "",
                    sortKey = contactInfo.sortKey,
                    version = "launch",
                    typeMgm = if (isSubscriber) 1L else 0L,
                    isFavorite = false,
                    hidden = 0L,
                    customStatus = contactInfo.status,
                    email = contactInfo.email,
                    position = contactInfo.position,
                    firstName = contactInfo.firstName,
                    lastName = contactInfo.lastName,
                    geolocationUserAvailability = contactInfo.userAvailability,
                    userReachability = contactInfo.userReachability,
                    contactOperationalStatusId = contactInfo.operationalStatusId,
                    isGuest = if (contactInfo.isGuest) 1L else 0L,
                    alias = contactInfo.alias
                )
                // A negative insert id is treated as failure and only logged, and the phone is
                // still returned. On success, the cache entry is removed so later calls do not
                // rebuild the same contact from it.
                if (DatabaseProvider.getDatabase(context).contactDao().insert(newContact) < 0L) {
                    Logger.w(
                        Pair.create("PhoneDataProviderKt", "getOrCreatePhone"),
                        "PHONE|PHONE_DB_OPERATION",
                        "failed to insert the contact retrieved from search cache related to the existing phone with number $number"
                    )
                } else {
                    InternalContactApi.searchCache.remove(number)
                }
            }
        }
        // All pending phone changes from the steps above (fqdn, mgmType, systemContactId) are
        // written in one update.
        if (needUpdate) {
            DatabaseProvider.getDatabase(context).phoneDao().update(phoneEntity)
        }
        return PhoneMapper.toSTWPhone(phoneEntity)
    } else {
        // A temporary contact id is generated only when the cache has this subscriber. Without a
        // cache entry, the new phone has no systemContactId and no contact is created.
        val contactInfo = InternalContactApi.getCachedSubscriber(number)
        var systemContactID: Long? = null
        if (contactInfo != null) {
            systemContactID = ContactDataProviderKt.generateTemporaryContactId(context)
        }
        // userReachability is 0 only when the cache entry says 0, and is 1 otherwise, including
        // when there is no entry. userConnectedStatus is 0 only when the cached subscriber is not
        // connected.
        val phoneEntity = PhonesEntity(
            systemContactId = systemContactID,
            mgmType = if (isSubscriber) 1L else 0L,
            internationalNumber = number,
            isValid = 1L,
            fqdn = name,
            hidden = 1L,
            userReachability = if (contactInfo != null && contactInfo.userReachability == 0L)
                0L else 1L,
            phoneOperationalStatusId = contactInfo?.operationalStatusId ?: 0L,
            userConnectedStatus = if (contactInfo != null && !contactInfo.userConnectedStatus)
                0L else 1L,
        )

        val phoneId =
            DatabaseProvider.getDatabase(context).phoneDao().insert(
                phoneEntity
            )
        // When the phone insert fails, the function returns null before creating a contact, so no
        // orphan contact row is written.
        if (phoneId < 0) {
            Logger.w(
                Pair.create("PhoneDataProviderKt", "getOrCreatePhone"),
                "PHONE|PHONE_DB_OPERATION",
                "failed to insert phone with number $number"
            )
            return null
        }
        // The contact is created only after the phone row exists. It reuses the id stored on the
        // phone entity, which links the two rows.
        if (contactInfo != null) {
            val joinedName = listOfNotNull(
                contactInfo.firstName?.trim(),
                contactInfo.lastName?.trim()
            ).joinToString(" ")
            val newContact = ContactEntity(
                systemContactId = phoneEntity.systemContactId,
                displayName = if (joinedName.isEmpty()) number else joinedName,
                normalizedName = StringUtil.normalize(joinedName) ?: "",
                sortKey = contactInfo.sortKey,
                version = "launch",
                typeMgm = if (isSubscriber) 1L else 0L,
                isFavorite = false,
                hidden = 0L,
                customStatus = contactInfo.status,
                email = contactInfo.email,
                position = contactInfo.position,
                firstName = contactInfo.firstName,
                lastName = contactInfo.lastName,
                geolocationUserAvailability = contactInfo.userAvailability,
                userReachability = contactInfo.userReachability,
                contactOperationalStatusId = contactInfo.operationalStatusId,
                isGuest = if (contactInfo.isGuest) 1L else 0L,
                alias = contactInfo.alias
            )
            if (DatabaseProvider.getDatabase(context).contactDao().insert(newContact) < 0L) {
                Logger.w(
                    Pair.create("PhoneDataProviderKt", "getOrCreatePhone"),
                    "PHONE|PHONE_DB_OPERATION",
                    "failed to insert the contact retrieved from search cache related to the number $number"
                )
            } else {
                InternalContactApi.searchCache.remove(number)
            }
        }
        return PhoneMapper.toSTWPhone(phoneEntity)
    }
}

/**
 * Performs the remote/local get operation
 *
 * @param fetchRemoteDataSource Supplier that fetches the created remote data source
 * @param fetchRemoteData Supplier that fetches data from remote data source (FSM).
 * @return the corresponding ServiceOrderEntity object representing the service order otherwise null
 */
suspend fun performGetOperation(
    fetchRemoteDataSource: suspend () -> ActionResult<Any?>,
    fetchRemoteData: suspend (remoteDataSource: Any) -> ActionResult<Any?>
): Any? {

    // The data source is requested first, and its data is passed to fetchRemoteData. A SUCCESS
    // data source result whose data is null makes the !! throw NullPointerException.
    SchedulingLogger.info("DataAccessStrategy",
        "performGetOperation: Get remote data source")
    val remoteDataSourceResult = fetchRemoteDataSource()

    if (remoteDataSourceResult.status == ResultStatus.SUCCESS) {
        SchedulingLogger.info("DataAccessStrategy",
            "performGetOperation: Get service order from FSM")
        val result = fetchRemoteData(remoteDataSourceResult.data!!)

        // Statuses other than SUCCESS and ERROR fall through to the final null, just like a failed
        // data source. A null result therefore does not tell failure apart from no data.
        when(result.status){
            ResultStatus.SUCCESS ->{
                SchedulingLogger.info("DataAccessStrategy",
                    "performGetOperation: Add or Update service order in local DB")
                // Non-null data must be a ServiceOrderModel, or the cast throws
                // ClassCastException.
                return if (result.data != null) {
                    (result.data as ServiceOrderModel).toEntity()
                } else null
            }
            ResultStatus.ERROR ->{
                SchedulingLogger.info("DataAccessStrategy",
                    "performGetOperation: Get Service Order failed")
                return null
            }
            else -> {}
        }

    }else {
        SchedulingLogger.warning("DataAccessStrategy",
            "performGetOperation: Cannot create data source")
    }
    return null
}

/**
 * Performs the Update remote/local operation
 *
 * @param fetchRemoteData Supplier that fetches data from remote data source .
 * @param updateRemoteDataSource Function that takes the remote data source and updates the service order.
 * @param saveLocally Function that saves data locally.
 * @return the corresponding ServiceOrderEntity object representing the updated service order otherwise null
 */
suspend fun performUpdateOperation(
    fetchRemoteData: suspend () -> ActionResult<Any?>,
    updateRemoteDataSource: suspend ((remoteData: Any) -> ActionResult<Any?>),
    saveLocally: suspend (ServiceOrderModel) -> Unit
): ServiceOrderEntity? {

    SchedulingLogger.info("DataAccessStrategy",
        "performUpdateOperation: get remote data source")
    val remoteDataSourceResult = fetchRemoteData()

    if (remoteDataSourceResult.status == ResultStatus.SUCCESS) {
        SchedulingLogger.info("DataAccessStrategy",
            "performUpdateOperation: update service order from FSM")
        // Same two-step flow as the get wrapper. The data source result must carry non-null data
        // when its status is SUCCESS.
        val result = updateRemoteDataSource(remoteDataSourceResult.data!!)
        when (result.status) {
            ResultStatus.SUCCESS -> {
                SchedulingLogger.info("DataAccessStrategy",
                    "performUpdateOperation: Update service order in local DB")

                // saveLocally runs before the entity is returned. A SUCCESS result with null data
                // skips saving and reaches the final null return.
                if (result.data != null) {
                    saveLocally(result.data as ServiceOrderModel)
                    return (result.data as ServiceOrderModel).toEntity()
                }

            }
            ResultStatus.ERROR -> {
                SchedulingLogger.info("DataAccessStrategy",
                    "performUpdateOperation: Update Service Order failed")
                return null
            }
            else -> {}

        }
    } else {
        SchedulingLogger.warning("DataAccessStrategy",
            "performUpdateOperation: Cannot create data source")
    }
    return null
}

/**
 * Performs the reject remote/local operation
 *
 * @param fetchRemoteData Supplier that fetches data from remote data source .
 * @param rejectRemotely Function that takes the remote data source and rejects the service order.
 * @param deleteLocally Function that deletes data locally.
 * @param onSuccess Action performed after the local deletion.
 * @return the result holding the rejected service order, or an error result
 */
suspend fun performRejectOperation(
        fetchRemoteData: suspend () -> ActionResult<Any?>,
        rejectRemotely: suspend ((remoteData: Any) -> ActionResult<Any?>),
        deleteLocally: suspend ((ServiceOrderEntity) -> Unit),
        onSuccess: suspend () -> Unit
):
        ActionResult<Any?> {
    SchedulingLogger.info("DataAccessStrategy",
            "performRejectOperation: get remote data source")
    val remoteDataSourceResult = fetchRemoteData()
    // The whole function is one expression, so every path returns an ActionResult and never null.
    return if (remoteDataSourceResult.status == ResultStatus.SUCCESS) {
        SchedulingLogger.info("DataAccessStrategy",
                "performRejectOperation: reject service on FSM")
    val result = rejectRemotely(remoteDataSourceResult.data!!)
    when (result.status) {
        ResultStatus.SUCCESS -> {
            SchedulingLogger.info("DataAccessStrategy",
                    "performRejectOperation: Delete the rejected service from local DB")
            // The local delete runs before onSuccess, and both run only when the rejected order
            // came back. If either one throws, no result is returned. Null data yields ERROR with
            // "error : " followed by the remote message.
            if (result.data != null) {
                val serviceOrder =
                        (result.data as ServiceOrderModel).toEntity()
                deleteLocally(serviceOrder)
                onSuccess()
                ActionResult(ResultStatus.SUCCESS,serviceOrder,null)
            } else ActionResult(ResultStatus.ERROR, null,"error : "+result.message)
        }
        ResultStatus.ERROR -> {
            SchedulingLogger.info("DataAccessStrategy",
                    "performRejectOperation: Reject Service Order failed")
            // An ERROR result must carry a message, otherwise the !! throws. Any other status is
            // reported with the same text as a failed data source.
            ActionResult(ResultStatus.ERROR, null,result.message!!)
        }
        else -> ActionResult(ResultStatus.ERROR,null,"Cannot create data source")

    }
}
    else ActionResult(ResultStatus.ERROR,null,"Cannot create data source")
}

/**
 * tries to fetch updated data from an API and if failed
 * fallback data should be returned.
 *
 * @param fallbackDataSupplier Action that fetches the fall back data
 * @param fetchRemoteDataSource Action that fetches the created remote data source
 * @param fetchRemoteData Action that fetches data from the remote data source
 * @param updateValues Action that refreshes data and save it in the database
 * @return the corresponding fallback object
 */
suspend fun performGetFromExternalApi(
    fallbackDataSupplier: () -> Any?,
    fetchRemoteDataSource: suspend () -> ActionResult<Any?>,
    fetchRemoteData: suspend (remoteDataSource: Any) -> ActionResult<Any?>,
    updateValues: suspend (Any) -> Unit
): ActionResult<Any?> {

    // The returned data always comes from fallbackDataSupplier. The status only tells whether the
    // remote refresh succeeded.
    val remoteDataSource = fetchRemoteDataSource()

    if (remoteDataSource.status == ResultStatus.SUCCESS) {
        SchedulingLogger.info("DataAccessStrategy",
            "performGetOperation: try to retrieve data from external API")
        val result = fetchRemoteData(remoteDataSource.data!!)
        return if (result.status == ResultStatus.SUCCESS) {
            SchedulingLogger.info("DataAccessStrategy",
                "performGetOperation: new data received from external API")
            // updateValues runs before the supplier is called, so on success the supplier can read
            // the refreshed values. A SUCCESS result with null data throws at the !!.
            updateValues(result.data!!)
            ActionResult(ResultStatus.SUCCESS,fallbackDataSupplier(),null)
        } else {
            SchedulingLogger.warning("DataAccessStrategy",
                "performGetOperation: Failed o retrieve data from external API  : " + result.message)
            // Failed results must carry a message, or the !! throws before the fallback is
            // returned.
            ActionResult(ResultStatus.ERROR,fallbackDataSupplier(),result.message!!)
        }
    } else {
        SchedulingLogger.warning("DataAccessStrategy",
            "performGetOperation: Failed to create remote DataSource")
        // Here the data source's own message must be non-null for the same reason.
        return ActionResult(ResultStatus.ERROR,fallbackDataSupplier(),remoteDataSource.message!!)
    }

}

/**
 * Returns null when no base URL is available. Otherwise the path segments are appended to the
 * object ContactsUpdater returns, and its text is returned.
 */
fun getDeviceConfigurationUrl(): String? {

    val url = ContactsUpdater.getBaseUrl() ?: return null

    // Spaces are removed from the model and the display build, but RELEASE is used unchanged. For
    // example, model "Model X 2", release "14" and display "AB 12" produce
    // "/get_device_configuration/ModelX2/14/AB12" after the base URL.
    val model = Build.MODEL.replace(" ", "")
    val deviceVersion = Build.VERSION.RELEASE
    val version = Build.DISPLAY.replace(" ", "")

    url
        .append("/get_device_configuration")
        .append("/")
        .append(model)
        .append("/")
        .append(deviceVersion)
        .append("/")
        .append(version)

    Logger.d(
        Pair.create("GetDeviceConfigurationRequest", "execute"),
        "NETWORK|HTTP",
        "model = $model, os version  = $deviceVersion, firmware = $version"
    )
    return url.toString()
}
