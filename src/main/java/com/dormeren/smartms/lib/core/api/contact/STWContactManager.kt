package com.dormeren.smartms.lib.core.api.contact

import tf.AccountSettingsNotifier
import profile.picture.ContactNameFormat
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.util.Pair
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources
import com.dormeren.smartms.lib.core.data.item.OperationalStatusItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.RoleIconItem
import com.dormeren.smartms.lib.core.data.provider.CachedItemsCursor
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider
import com.dormeren.smartms.lib.core.data.provider.ContactsLoadTask
import com.dormeren.smartms.lib.core.data.provider.OperationalStatusDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.service.CallForwardingManager
import com.dormeren.smartms.lib.core.service.PublicVisibilityRequestCallback
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import app.contact4.ConnectionStatusCallbackAdapter
import app.contact4.ContactDetailsCallbackAdapter
import app.contact4.ContactManager
import app.contact4.ContactSettingCallbackAdapter
import app.contact4.GroupDetailsCallbackAdapter
import app.contact4.GuestInviteHandler
import app.contacts4.OrganizationLockManager
import app.contacts4.SubscriberStatusTask
import core.SdkEnvironment
import kotlinx.coroutines.runBlocking
import app.contacts.LocalContactDao
import app.contacts.LocalDao
import database.DatabaseProvider
import database.QueryBuilder
import kotlin.coroutines.EmptyCoroutineContext
import app.eventbus.MessageEventBusService
import app.eventbus.MessageEvent
import app.timer.ExecutorHolder
import app.engine.MultiTaskHandler
import app.invite.InviteGuestParameters
import media.UriUtils
import app.di.PreferenceStore
import app.sip.request.SettingsMessageRequest
import account.response.ResponseResolver
import app.account.AccountManager
import app.sip.RequestContext
import app.sip.SipManager
import app.contact.tasks.ContactHttpTask
import app.media.CommonUtil
import app.media.ContactImageLoader
import app.media.FileUtils
import app.media.StringUtil
import java.io.FileNotFoundException
import java.io.InputStream

class STWContactManager private constructor() {

    fun createSearchController(searchCallback: STWContactSearchCallback?, searchType: Int): STWSearchController {
        return STWSearchController(searchCallback, searchType)
    }

    /**
     * enable or disable displaying contact names as "last name first name".
     * @param context the context invoking the method.
     * @param enable  {@code true} to display the last name before the first name.
     */
    fun enableReverseContactNameDisplay(context: Context?, enable: Boolean) {
        // The returned instance is unused. Only the call itself is kept before the static setter.
        ContactManager.getInstance()
        ContactManager.setReverseContactNameDisplay(context, enable)
    }

    /**
     * get all groups and contacts (smartms users, business contacts, device contacts) from db.
     * @param context the context to browse all contacts.
     * @return list of ContactItem in device.
     */
    fun getAllContacts(context: Context?, filterId: Int): List<ContactItem>? {
        ContactManager.getInstance()
        ContactDataProvider.getInstance()
        // A null cursor is passed on as null, not as an empty CachedItemsCursor.
        val cursor = LocalContactDao.queryAllContacts(filterId, context!!)
        return ContactMapProvider.toContactList(
                if (cursor == null) null else CachedItemsCursor(cursor, ContactDataProvider.contactCache, "system_contact_id")
        )
    }

    fun getAllLocalContacts(context: Context?): List<ContactItem>? {
        ContactManager.getInstance()
        ContactMapProvider.getInstance()
        return ContactMapProvider.toContactList(ContactMapProvider.queryContactsCursor(context!!, "", false))
    }

    /**
     * (DEPRECATED) Get the list of all allowed operational status into application. The list consists of
     * all allowed status stored on the application database.
     * @param context the context invoking the method.
     * @return the list of allowed status.
     */
    @Deprecated("Since 4.1, use STWContactApi.getAllowedOperationalStatusList()")
    fun getAllowedOperationalStatusList(context: Context?): List<OperationalStatusItem>? {
        ContactManager.getInstance()
        OperationalStatusDataProvider.getInstance()
        return LocalDao.queryAllAllowedOperationalStatus()
    }

    /**
     * get the phone pushed from server associated to given contact item.
     * @param context the context invoking the method.
     * @param contact the contact item to search for business phone in
     * @return business phone item or NULL if none found
     */
    fun getBusinessPhone(context: Context?, contact: ContactItem?): PhoneItem? {
        ContactManager.getInstance()
        var businessPhone: PhoneItem? = null
        if (contact != null) {
            PhoneDataProvider.getInstance()
            if (contact.isGroup) {
                Logger.d(Pair.create("PhoneDataProvider", "getTotrPushedFromServerPhoneItem"),
                        "PHONE|PHONE_DB_OPERATION", "getTotrPushedFromServerPhoneItem : contact item is empty")
            } else {
                val systemContactId = contact.systemContactId
                val phones = LocalDao.queryPhonesBySystemContactId(systemContactId)
                // The first phone flagged as pushed from the server is returned, in the order the
                // query gives.
                if (phones != null && !phones.isEmpty()) {
                    for (phone in phones) {
                        val phoneItem = phone as PhoneItem
                        if (phoneItem.isPushedFromServer) {
                            businessPhone = phoneItem
                            break
                        }
                    }
                }
            }
            // When no pushed phone is found locally, including for groups, the search manager is
            // asked by system contact id.
            if (businessPhone == null) {
                SearchContactManager.getInstance()
                val systemContactId = contact.systemContactId
                businessPhone = SearchContactManager.getPhoneFromSearchCache(systemContactId)
            }
        }
        return businessPhone
    }

    fun getCompanyContacts(context: Context?, filterId: Int): List<ContactItem>? {
        ContactManager.getInstance()
        ContactMapProvider.getInstance()
        return ContactMapProvider.toContactList(ContactDataProvider.getInstance().getBusinessContactsCursor(filterId, context!!))
    }

    /**
     * get business contacts of all groups from db.
     * @param context the context to browse business contacts.
     * @return list of business contacts.
     */
    fun getCompanyContactsForAllGroup(context: Context?): List<ContactItem>? {
        ContactManager.getInstance()
        ContactDataProvider.getInstance()
        Logger.d(Pair.create("LocalContactDao", "queryCursorOfBusinessContact"), "CONTACT|CONTACT_DB_OPERATION",
                "Get List of Business Contact for all group ")
        val database = DatabaseProvider.getDatabase()
        val queryBuilder = QueryBuilder("contacts")
        queryBuilder.distinct = true
        queryBuilder.columns = LocalContactDao.getContactColumns(context)
        // Business contacts are rows that are not groups, not guests, pushed from the server and
        // not hidden.
        queryBuilder.selection = "is_group = 0 and is_guest = 0 and is_pushed=1  and hidden = 0"
        queryBuilder.selectionArgs = null
        queryBuilder.orderBy = LocalContactDao.getSortOrder(context)
        val cursor = database.query(queryBuilder.build())
        return ContactMapProvider.toContactList(
                if (cursor != null) CachedItemsCursor(cursor, ContactDataProvider.contactCache, "system_contact_id") else null
        )
    }

    fun getContactByGroupId(context: Context?, groupId: String?): ContactItem? {
        ContactManager.getInstance()
        val contact = ContactDataProvider.getInstance().getGroupContactByGroupId(context!!, groupId)
        return contact
    }

    fun getContactByGroupName(context: Context?, groupName: String?): ContactItem? {
        ContactManager.getInstance()
        var contact: ContactItem? = null
        if (groupName != null) {
            ContactDataProvider.getInstance()
            Logger.d(Pair.create("LocalContactDao", "queryContactByGroupName"), "CONTACT|CONTACT_DB_OPERATION",
                    "Get Contact By Group Name :" + groupName)
            val database = DatabaseProvider.getDatabase()
            val selectionArgs = arrayOf(groupName)
            val queryBuilder = QueryBuilder("contacts")
            queryBuilder.distinct = true
            queryBuilder.columns = LocalContactDao.getContactColumns(context)
            // LIKE is used, so "%" or "_" in groupName act as wildcards. Only the first matching
            // row is returned.
            queryBuilder.selection = "contact_group_name Like ? and hidden = 0"
            queryBuilder.selectionArgs = selectionArgs
            val cursor = database.query(queryBuilder.build())
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    contact = ContactItem(cursor)
                }
                cursor.close()
            }
        }
        return contact
    }

    /**
     * returns single contact associated to given contact ID.
     * @param context   the context invoking the method.
     * @param contactId the ID of the contact to search.
     * @return contact matching given ID or null
     */
    fun getContactById(context: Context?, contactId: String?): ContactItem? {
        ContactManager.getInstance()
        val dataProvider = ContactDataProvider.getInstance()
        val contact: ContactItem?
        if (StringUtil.isEmpty(contactId)) {
            Logger.d(Pair.create("ContactDataProvider", "getContactById"), "CONTACT|CONTACT_DB_OPERATION",
                    "getContactById : contactId is empty")
            contact = null
        } else {
            val contactIdToSystemIdMap = ContactDataProvider.systemContactIdById
            // A contact id already mapped to a system id is served through the data provider
            // instead of the database.
            if (contactIdToSystemIdMap.get(contactId) != null) {
                contact = dataProvider.getContactBySystemContactId(context!!, contactIdToSystemIdMap.get(contactId) as String)
            } else {
                Logger.d(Pair.create("LocalContactDao", "queryContactById"), "CONTACT|CONTACT_DB_OPERATION",
                        "Get Contact By contactId :" + contactId)
                if (StringUtil.isEmpty(contactId)) {
                    Logger.d(Pair.create("LocalContactDao", "queryContactById"), "CONTACT|CONTACT_DB_OPERATION",
                            " must specify non empty value for contactId")
                    contact = null
                } else {
                    val database = DatabaseProvider.getDatabase()
                    val selectionArgs = arrayOf(contactId)
                    val queryBuilder = QueryBuilder("contacts")
                    queryBuilder.distinct = true
                    queryBuilder.columns = LocalContactDao.getContactColumns(context)
                    queryBuilder.selection = "_id = ?"
                    queryBuilder.selectionArgs = selectionArgs
                    val cursor = database.query(queryBuilder.build())
                    if (cursor != null) {
                        // Only the first row is used; an empty cursor yields null.
                        contact = if (cursor.moveToNext()) ContactItem(cursor) else null
                        cursor.close()
                    } else {
                        Logger.d(Pair.create("LocalContactDao", "queryContactById"), "CONTACT|CONTACT_DB_OPERATION",
                                "Get Contact By contactId, result null ")
                        contact = null
                    }
                }
                // The query result is handed to the cache even when it is null.
                ContactDataProvider.cacheContact(contact)
            }
        }
        return contact
    }

    fun getContactByNumber(context: Context?, phoneNumber: String?): List<ContactItem>? {
        ContactManager.getInstance()
        ContactMapProvider.getInstance()
        ContactDataProvider.getInstance()
        Logger.d(Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "CONTACT|CONTACT_DB_OPERATION",
                "Get Contacts By selection, selection:" + phoneNumber)
        // A null number becomes "", so the pattern matches every international number. Single
        // quotes stay as typed, as the value is a bound argument.
        var selection = phoneNumber ?: ""
        // The "_" and "%" characters are escaped separately, and only when present. Otherwise the
        // number would act as a LIKE wildcard pattern.
        if (selection.contains("_")) {
            selection = StringUtil.escapeWildcard(selection, "_")
            Logger.d(Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                    " selection = " + selection)
        }
        if (selection.contains("%")) {
            selection = StringUtil.escapeWildcard(selection, "%")
            Logger.d(Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "THREAD|THREAD_DB_OPERATION",
                    " selection = " + selection)
        }
        val normalizedSelection = StringUtil.normalize(selection)
        Logger.d(Pair.create("LocalContactDao", "queryContactsCursorBySelection"), "CONTACT|CONTACT_DB_OPERATION",
                " selectionNormalized = " + normalizedSelection)
        val database = DatabaseProvider.getDatabase()
        val selectionArgs = arrayOf(PreferenceStore.concat("%\u00a7", normalizedSelection, "%"))
        val queryBuilder = QueryBuilder("contacts")
        queryBuilder.distinct = true
        queryBuilder.columns = LocalContactDao.getContactColumns(context)
        // Only non-group, non-hidden contacts qualify. The matching phone itself must not be an
        // admin phone and must not be hidden.
        queryBuilder.selection = "is_group = 0 AND hidden = 0 AND system_contact_id IN (SELECT system_contact_id FROM phones WHERE international_number LIKE ? ESCAPE '\u00a7' AND admin = 0 AND hidden = 0)"
        queryBuilder.selectionArgs = selectionArgs
        queryBuilder.orderBy = LocalContactDao.getSortOrder(context)
        val cursor = database.query(queryBuilder.build())
        val contactCursor: CachedItemsCursor?
        if (cursor == null) {
            Logger.d(Pair.create("ContactDataProvider", "getSingleContactByNumberSelection"),
                    "CONTACT|CONTACT_DB_OPERATION", "cursor is null")
            contactCursor = null
        } else {
            // The cursor is moved to its first row before it is wrapped. The result is whatever
            // ContactMapProvider.toContactList builds from that position.
            cursor.moveToFirst()
            contactCursor = CachedItemsCursor(cursor, ContactDataProvider.contactCache, "system_contact_id")
        }
        return ContactMapProvider.toContactList(contactCursor)
    }

    fun getContactBySystemContactId(context: Context?, systemContactId: String?): ContactItem? {
        ContactManager.getInstance()
        return ContactDataProvider.getInstance().getContactBySystemContactId(context!!, systemContactId)
    }

    /**
     * get the contact details cache life time.
     * @param context the context invoking the method.
     * @return the life time.
     */
    fun getContactDetailCacheLifeTime(context: Context?): Long {
        ContactManager.getInstance()
        // The value is 1800 when the preference was never set.
        return PreferenceStore.getPreferences(context).getLong(1800L, "ContactDetailsCacheLifetime")
    }

    /**
     * Request the details of the contact matching the given phone number.
     * @param context the context invoking the method.
     * @param phone   string phone number of the contact whose details are requested.
     * @param callback      the callback to be invoked when the requested contact description is available.
     * @return AsyncTask, or null if the phone number is empty
     */
    @Suppress("UNCHECKED_CAST")
    fun getContactDetails(context: Context?, phone: String?, callback: STWContactDetailsCallback?): AsyncTask<String, Void, ContactItem>? {
        ContactManager.getInstance()
        val task: AsyncTask<*, *, *>?
        if (StringUtil.isEmpty(phone)) {
            // An empty phone number reports error 3 to the callback synchronously, and no request
            // is sent.
            callback?.onError(ContactsError(3, "Phone number is null or empty"))
            task = null
        } else {
            val httpTask = ContactHttpTask(context, ContactDetailsCallbackAdapter(callback, context))
            httpTask.execute(*arrayOf("msisdn", phone))
            task = httpTask
        }
        // The task is created as a ContactHttpTask and exposed with the declared generic types. A
        // null task is returned when the phone number is empty.
        return task as AsyncTask<String, Void, ContactItem>?
    }

    /**
     * get phones list of a contact.
     * @param context the context invoking the method.
     * @param contact the contact from which phones are to be recovered.
     * @return all associated phones of corresponding contact passed as a parameter
     */
    fun getContactPhones(context: Context?, contact: ContactItem?): List<PhoneItem?>? {
        ContactManager.getInstance()
        return ContactManager.getPhonesForContact(contact) as List<PhoneItem?>?
    }

    /**
     * get the picture of a contact, or a default picture if it has none.
     * @param context                  the context invoking the method.
     * @param contactItem              the contact whose picture is requested.
     * @param defaultContactIconBitmap resources used for the default picture.
     */
    fun getContactPictureBitmap(context: Context?, contactItem: ContactItem?, defaultContactIconBitmap: DefaultContactIconResources?): Bitmap? {
        ContactManager.getInstance()
        val imageLoader = ContactImageLoader.getInstance()
        var bitmap: Bitmap? = null
        if (contactItem == null) {
            Logger.d(Pair.create("STWImageLoader", "fetchSingleContactBitmap"), "APPLICATION",
                    "fetchSingleContactBitmap : contact is null")
        } else {
            if (!StringUtil.isEmpty(contactItem.photoUri)) {
                // The bitmap cache is keyed by the photo URI string. A hit returns at once and
                // skips the default-bitmap path.
                bitmap = imageLoader.lruBitmaps.get(contactItem.photoUri) as Bitmap?
                if (bitmap != null) {
                    return bitmap
                }
                // File paths are decoded directly. Any other string is parsed as a URI and loaded
                // through the loader.
                if (UriUtils.isFilePath(contactItem.photoUri)) {
                    bitmap = ContactImageLoader.loadBitmapFromPath(contactItem.photoUri)
                } else {
                    bitmap = ContactImageLoader.getContactIconFromSystem(context, Uri.parse(contactItem.photoUri))
                }
            }
            // Default bitmaps are never cached, so a contact without a usable picture gets a new
            // default bitmap on every call.
            if (bitmap == null) {
                bitmap = ContactImageLoader.createDefaultItemIcon(context, contactItem, defaultContactIconBitmap)
            } else {
                imageLoader.cacheBitmap(contactItem.photoUri, bitmap)
            }
        }
        return bitmap
    }

    /**
     * get operational status policy of this account (FILTER_ALL or FILTER_ALLOWED).
     * @param context the context invoking the method.
     * @return the default filter operational status item matching.
     */
    @Deprecated("")
    fun getDefaultFilterOperationalStatus(context: Context?): String? {
        return STWContactApi.getDefaultFilterOperationalStatus()
    }

    /**
     * return display name matching a given PhoneItem.
     * @param context   the context invoking the method.
     * @param phoneItem the phone to search for associated display name.
     * @return the phone number or display name to be displayed
     */
    fun getDisplayName(context: Context?, phoneItem: PhoneItem?): String? {
        ContactManager.getInstance()
        val dataProvider = ContactDataProvider.getInstance()
        var displayName: String? = null
        if (phoneItem == null) {
            Logger.e(Pair.create("ContactDataProvider", "getDisplayName"), "CONTACT|CONTACT_DB_OPERATION",
                    "phone Item is null")
        } else {
            val systemContactId = phoneItem.systemContactId
            val displayNumber = phoneItem.displayNumber
            if (StringUtil.isEmpty(systemContactId)) {
                Logger.e(Pair.create("ContactDataProvider", "getDisplayName"), "CONTACT|CONTACT_DB_OPERATION",
                        "Checking one contact object doesn't have system contact id!")
                // With no system contact id the raw display number is returned, and no contact
                // lookup happens.
                displayName = displayNumber
            } else {
                var contact = dataProvider.getContactBySystemContactId(context!!, systemContactId)
                // When the local contact lookup by system id finds nothing, the search manager is
                // asked by international number.
                if (contact == null) {
                    SearchContactManager.getInstance()
                    val internationalNumber = phoneItem.internationalNumber
                    contact = SearchContactManager.getContactFromSearchCache(internationalNumber)
                }
                if (contact == null) {
                    Logger.e(Pair.create("ContactDataProvider", "getDisplayName"), "CONTACT|CONTACT_DB_OPERATION",
                            "contactItem is null!")
                } else {
                    // The name is reversed only when the preference is on and both parts are
                    // non-empty. For example, first name "Ada" and last name "Lovelace" give
                    // "Lovelace Ada". Otherwise contactName is used unchanged.
                    displayName = if (PreferenceStore.getPreferences(context).getBoolean("reverse_contact_name_display", AppResources.DEFAULT_REVERSE_CONTACT_NAME_DISPLAY)
                            && !StringUtil.isEmpty(contact.firstName) && !StringUtil.isEmpty(contact.lastName))
                        contact.lastName + " " + contact.firstName
                    else
                        contact.contactName
                    AccountSettingsNotifier.getInstance()
                    val aliasAllowed = PreferenceStore.getPreferences(context).getBoolean("AllowAlias", false)
                    val ownPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
                    // the alias of the current user is shown only when aliases are allowed
                    if (contact != getInstance().getSingleContactByPhoneItem(context, ownPhone) || aliasAllowed) {
                        val aliasDisplayMode = AccountManager.getAliasStatus()
                        val alias = contact.alias
                        if (aliasDisplayMode != ContactNameFormat.ALIAS_INACTIVE) {
                            // In ALIAS_ONLY mode a non-empty alias replaces the name entirely. An
                            // empty or null alias keeps the computed name.
                            if (aliasDisplayMode == ContactNameFormat.ALIAS_ONLY) {
                                if (alias != null && !alias.isEmpty()) {
                                    displayName = alias
                                }
                            } else if (aliasDisplayMode == ContactNameFormat.NAME_AND_ALIAS && alias != null && !alias.isEmpty()) {
                                // In NAME_AND_ALIAS mode the alias is appended in parentheses. For
                                // example, "Lovelace Ada" with alias "ada" becomes "Lovelace Ada
                                // (ada)".
                                displayName = StringBuilder(displayName).append(" (").append(contact.alias).append(")").toString()
                            }
                        }
                    }
                }
            }
        }
        return displayName
    }

    fun getDisplayNameForContactItem(context: Context?, contactItem: ContactItem?): String? {
        ContactManager.getInstance()
        ContactDataProvider.getInstance()
        return ContactDataProvider.getDisplayName(context!!, contactItem)
    }

    /**
     * Request the details of the group matching the given group id.
     * @param context the context invoking the method.
     * @param groupId string id of the group whose details are requested.
     * @param callback      the callback to be invoked when the requested group description is available
     * or error.
     * @return AsyncTask, or null if the group id is empty
     */
    fun getGroupDetails(context: Context?, groupId: String?, callback: STWGroupDetailsCallback?): AsyncTask<*, *, *>? {
        ContactManager.getInstance()
        val task: AsyncTask<*, *, *>?
        if (StringUtil.isEmpty(groupId)) {
            // An empty group id reports error 1 synchronously and returns null.
            callback?.onError(ContactsError(1, "The groupId parameter is null or empty"))
            task = null
        } else {
            val httpTask = ContactHttpTask(context, GroupDetailsCallbackAdapter(callback, context))
            httpTask.execute(*arrayOf("group", groupId))
            task = httpTask
        }
        return task
    }

    /**
     * get smartms groups containing the given contact from db.
     * @param context     the context invoking the method.
     * @param contactItem the contact to be searched for smartms group.
     * @return all smartms groups that contains  current contactItem
     */
    fun getGroupsOfContact(context: Context?, contactItem: ContactItem?): List<ContactItem>? {
        ContactManager.getInstance()
        if (contactItem != null) {
            val contact = ContactDataProvider.getInstance().getContactBySystemContactId(context!!, contactItem.systemContactId)
            if (contact != null) {
                val contactIds = contact.contactIds
                val groups = ContactDataProvider.getInstance().getContactsByGroupContactIds(context!!, contactIds)
                // Null entries are dropped from the result. Null is returned when the contact or
                // its groups are not found, which differs from an empty list.
                if (groups != null) {
                    val nonNullGroups = ArrayList<ContactItem>()
                    for (group in groups) {
                        if (group != null) {
                            nonNullGroups.add(group as ContactItem)
                        }
                    }
                    return nonNullGroups
                }
            }
        }
        return null
    }

    /**
     * (DEPRECATED) Get the operational status item identified by the identifier passed as parameter.
     * @param context the context invoking the method.
     * @param id      the specific identifier of operational status.
     * @return the item matching the identifier passed as a parameter.
     */
    @Deprecated("Deprecated since 4.1, STWContactApi.getOperationalStatusByServerId(Long)")
    fun getOperationalStatusByIdentifier(context: Context?, id: Int): OperationalStatusItem? {
        ContactManager.getInstance()
        OperationalStatusDataProvider.getInstance()
        val statusItem: OperationalStatusItem?
        if (id <= 0) {
            statusItem = null
        } else {
            val cache = OperationalStatusDataProvider.cache
            // The cache is keyed by the decimal string of the server id. A lookup for 12 uses the
            // key "12", the same form that is stored below.
            if (cache.containsKey(id.toString())) {
                statusItem = cache.get(id.toString()) as OperationalStatusItem?
            } else {
                statusItem = LocalDao.queryOperationalStatusByServerID(id)
                // Only found items are cached. An id with no row is queried again on every call.
                if (statusItem != null) {
                    cache.put(statusItem.serverId.toString(), statusItem)
                }
            }
        }
        return statusItem
    }

    /**
     * (DEPRECATED) Get the list of all available operational status into application. The list consists of
     * all status stored on the application database.
     * @param context the context invoking the method.
     * @return the list of status.
     */
    @Deprecated("Deprecated since 4.1, use STWContactApi.getOperationalStatusList(Context)")
    fun getOperationalStatusList(context: Context?): List<OperationalStatusItem>? {
        ContactManager.getInstance()
        OperationalStatusDataProvider.getInstance()
        return LocalDao.queryAllOperationalStatus()
    }

    /**
     * get phone item corresponding to phoneNumber.
     * @param context     the context invoking the method.
     * @param phoneNumber number to search for phone item
     * @return the phone item corresponding to the number passed as a parameter or null if it did not exists
     */
    fun getPhoneByNumber(context: Context?, phoneNumber: String?): PhoneItem? {
        ContactManager.getInstance()
        // A null number returns null without any lookup.
        return if (phoneNumber == null) null else PhoneDataProvider.getInstance().getPhoneByNumber(phoneNumber)
    }

    /**
     * Fetch the role matching the given phone.
     * @param context  the context invoking the method.
     * @param phone the source phone containing a role to look up.
     * @return the role of the phone
     */
    @Deprecated("since geolocation refactoring")
    fun getRoleIconByPhone(context: Context?, phone: PhoneItem?): RoleIconItem? {
        // A single role icon handler built with 6 is created lazily and shared through
        // MultiTaskHandler.instance by all three role methods.
        val roleIconHandler = MultiTaskHandler.instance
                ?: MultiTaskHandler(6).also { MultiTaskHandler.instance = it }
        // A null phone throws here.
        val roleIcon = phone!!.roleIcon
        // This blocks the calling thread until the role icon lookup finishes.
        return runBlocking(EmptyCoroutineContext) {
            roleIconHandler.fetchRoleIcon(roleIcon)
        } as RoleIconItem?
    }

    /**
     * Fetch the role bitmap icon matching the given role icon.
     * @param roleIcon the role icon to look up.
     * @return the role icon bitmap if any
     */
    @Deprecated("since geolocation refactoring")
    fun getRoleIconPicture(roleIcon: Int): Bitmap? {
        val roleIconHandler = MultiTaskHandler.instance
                ?: MultiTaskHandler(6).also { MultiTaskHandler.instance = it }
        return roleIconHandler.fetchRoleIconBitmap(roleIcon)
    }

    /**
     * returns single contact associated to given phone item.
     * @param context   the context invoking the method.
     * @param phoneItem the phone to search for associated contact.
     * @return contact matching given phone item or null
     */
    fun getSingleContactByPhoneItem(context: Context?, phoneItem: PhoneItem?): ContactItem? {
        ContactManager.getInstance()
        return ContactManager.getContactForPhone(context, phoneItem)
    }

    /**
     * get smartms contacts from db.
     * @param context the context to browse smartms contacts.
     * @return all SmartMS contacts
     */
    fun getSmartMSContacts(context: Context?): List<ContactItem>? {
        ContactManager.getInstance()
        ContactMapProvider.getInstance()
        return ContactMapProvider.toContactList(ContactMapProvider.queryContactsCursor(context!!, "", true))
    }

    /**
     * get the smartms phone associated to given contact item.
     * @param context the context invoking the method.
     * @param contact the contact item to search for the smartms phone in
     * @return smartms phone item or NULL if none found
     */
    fun getSmartMsPhoneByContactItem(context: Context?, contact: ContactItem?): PhoneItem? {
        ContactManager.getInstance()
        var smartMsPhone: PhoneItem? = null
        if (contact != null) {
            PhoneDataProvider.getInstance()
            // Groups and contacts pushed from the server never have a smartMS phone here. The
            // first phone that is not pushed and has mgmType 1 wins.
            if (!contact.isGroup && !contact.isPushedFromServer) {
                val systemContactId = contact.systemContactId
                val phones = LocalDao.queryPhonesBySystemContactId(systemContactId)
                if (phones != null && !phones.isEmpty()) {
                    for (phone in phones) {
                        val phoneItem = phone as PhoneItem
                        if (!phoneItem.isPushedFromServer && phoneItem.mgmType == 1) {
                            smartMsPhone = phoneItem
                            break
                        }
                    }
                }
            } else {
                Logger.d(Pair.create("PhoneDataProvider", "getBzooPhoneItem"), "PHONE|PHONE_DB_OPERATION",
                        "getBzooPhoneItem : contact item is empty")
            }
        }
        return smartMsPhone
    }

    /**
     * Fires a subscriber connectivity status check.
     * @param lifecycle the lifecycle the check is bound to.
     * @param phoneNumber The phone number of the subscriber to be checked.
     * @param statusCallback the callback to be invoked when the status check is done or error.
     */
    fun getSubscriberConnectionStatus(lifecycle: Lifecycle?, phoneNumber: String?, statusCallback: STWSubscriberConnectionStatusCallback?) {
        ContactManager.getInstance()
        // Null and empty numbers both report error 3 synchronously. A valid number starts a status
        // task on the shared executor.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            if (phoneNumber.isEmpty()) {
                Logger.w(Pair.create("STWContactManager", "getSubscriberConnectionStatus"), "CONTACT",
                        "msisdn is empty")
                statusCallback?.onError(ContactsError(3, "msisdn is null or empty"))
            } else {
                val callbackAdapter = ConnectionStatusCallbackAdapter(statusCallback)
                val statusTask = SubscriberStatusTask(lifecycle, phoneNumber, callbackAdapter)
                ExecutorHolder.executor.execute(statusTask)
            }
        } else {
            Logger.w(Pair.create("STWContactManager", "getSubscriberConnectionStatus"), "CONTACT",
                    "phoneNumber is null or empty")
            statusCallback?.onError(ContactsError(3, "Phone number is null or empty"))
        }
    }

    /**
     * Invite a guest to smartms to join  my network.
     * The invitation can be for :
     *   * voice user only
     *   * mobile user only
     *   * voice and mobile user
     * @param context                  the context invoking the method.
     * @param guestPhoneNumber         The phone number of the guest to invite.
     * @param guestFirstName           The first name of the guest to invite .
     * @param guestLastName            The last name of the guest to invite .
     * @param guestEmail               the guest mail, this property is mandatory for mobile users.
     * @param guestRole                (optional) the guest role.
     * @param receiverGroups           (optional) The groups which the guest will belong to.
     * @param receiverContacts            (optional) The contacts which the guest will belong to.
     * @param userMode                 (mandatory) The profile of the user : 1 for Voice User,
     * 2 for Mobile User, 3 for Voice & Mobile User
     * @param stwInviteGuestCallback             (optional) Invitation result callback.
     */
    fun inviteGuest(context: Context?, guestPhoneNumber: String?, guestFirstName: String?, guestLastName: String?, guestEmail: String?, guestRole: String?, receiverGroups: List<PhoneItem>?, receiverContacts: List<ContactItem>?, userMode: Int, stwInviteGuestCallback: STWInviteGuestCallback?) {
        val contactManager = ContactManager.getInstance()
        // The phone number is checked first, so a call missing both the number and the names
        // reports only error 4.
        if (StringUtil.isEmpty(guestPhoneNumber)) {
            Logger.w(Pair.create("STWContactManager", "inviteGuest"), "EXTERNAL_USER", "Guest phone number is empty")
            stwInviteGuestCallback?.onError(InviteGuestError(4, "Guest phone number is mandatory"))
        } else if (!StringUtil.isEmpty(guestFirstName) && !StringUtil.isEmpty(guestLastName)) {
            // The userMode values are 1 for voice, 2 for mobile and 3 for both. Mode 3 sets both
            // flags, and any other value leaves both false.
            val isMobileUser = userMode == 3 || userMode == 2
            val isVoiceUser = userMode == 3 || userMode == 1
            // An email is required only when the mobile flag is set. Voice-only invites may omit
            // it.
            if (isMobileUser && StringUtil.isEmpty(guestEmail)) {
                Logger.w(Pair.create("STWContactManager", "inviteGuest"), "EXTERNAL_USER",
                        "Guest email is null or empty")
                stwInviteGuestCallback?.onError(InviteGuestError(5, "Guest email is mandatory"))
            } else {
                // The checks above have already rejected an empty phone number, first name and
                // last name before the non-null assertions run.
                val parameters = InviteGuestParameters(guestPhoneNumber!!, guestFirstName!!, guestLastName!!, guestEmail, guestRole, isVoiceUser, isMobileUser)
                // The handler keeps the receivers and the guest fields so it can act on the server
                // answer. The task itself only receives the parameters object.
                ContactHttpTask(context, GuestInviteHandler(contactManager, stwInviteGuestCallback, context, guestPhoneNumber, guestFirstName, guestLastName, guestEmail, receiverGroups, receiverContacts))
                        .execute(*arrayOf(parameters))
            }
        } else {
            Logger.w(Pair.create("STWContactManager", "inviteGuest"), "EXTERNAL_USER",
                    "Guest first name or last name is null or empty")
            stwInviteGuestCallback?.onError(InviteGuestError(5, "Guest first name and last name are mandatory"))
        }
    }

    /**
     * Check if current application configuration allows the default filter for all users.
     * @param context the context invoking the method.
     */
    fun isDefaultFilterForALlUsersAllowed(context: Context?): Boolean {
        ContactManager.getInstance()
        return PreferenceStore.getPreferences(context).getBoolean("DefaultFilterForAllUsers", false)
    }

    /**
     * check if icon per role feature is supported.
     * @param context the context invoking the method.
     * @return {@code true} if the feature is allowed.
     */
    @Deprecated("since geolocation refactoring")
    fun isIconPerRoleFeatureAllowed(context: Context?): Boolean {
        if (MultiTaskHandler.instance == null) {
            MultiTaskHandler.instance = MultiTaskHandler(6)
        }
        return MultiTaskHandler.instance!!.isIconPerRoleFeatureAllowed
    }

    /**
     * get user visibility change allowed or not
     * @param context the context invoking the method.
     * @return false by default
     */
    fun isPublicVisibilityChangeEnabled(context: Context?): Boolean {
        ContactManager.getInstance()
        return PreferenceStore.getPreferences(context).getBoolean("AllowOrganizationLockChange", false)
    }

    /**
     * check if the current user is visible or not.
     * @return the user visibility.
     */
    fun isPublicVisibilityEnabled(context: Context?): Boolean {
        ContactManager.getInstance()
        // OrganizationLockLocal set to true means the user is not publicly visible, so the value
        // is negated. The same flag blocks getSmartMSContacts with error 6.
        return !PreferenceStore.getPreferences(context).getBoolean("OrganizationLockLocal", AppResources.DEFAULT_ORGANIZATION_LOCK_LOCAL)
    }

    /**
     * get value of the "reverse_contact_name_display" parameter
     * @param context the context invoking the method.
     * @return reverse the reverse name display.
     */
    fun isReverseContactNameDisplayEnabled(context: Context?): Boolean {
        ContactManager.getInstance()
        return PreferenceStore.getPreferences(context).getBoolean("reverse_contact_name_display", AppResources.DEFAULT_REVERSE_CONTACT_NAME_DISPLAY)
    }

    fun loadContactPicture(context: Context?, lifecycle: Lifecycle?, imageView: ImageView?, contactItem: ContactItem?, defaultContactIconResources: DefaultContactIconResources?) {
        ContactManager.getInstance()
        val imageLoader = ContactImageLoader.getInstance()
        if (imageView == null) {
            Logger.w(Pair.create("STWImageLoader", "display"), "APPLICATION",
                    "display method : imageview argument is null")
        } else if (contactItem == null) {
            Logger.w(Pair.create("STWImageLoader", "display"), "APPLICATION",
                    "display method : contact argument is null")
        } else if (ContactImageLoader.isActive(lifecycle)) {
            val botResourceId: Int
            if (defaultContactIconResources != null) {
                botResourceId = defaultContactIconResources.botResourceId
            } else {
                botResourceId = 0
            }
            val instance = getInstance()
            val appState = SdkEnvironment.sdkState
            val contactPhones = instance.getContactPhones(appState.context, contactItem)
            // a contact with a single phone of type 1 is shown with the bot picture
            if (contactPhones != null && contactPhones.size == 1) {
                val phoneItem = contactPhones[0]
                if (phoneItem != null && 1 == phoneItem.type) {
                    if (StringUtil.isEmpty(contactItem.photoUri)) {
                        // The bot resource wins whenever it is non-zero. A zero id means no bot
                        // resource was supplied, and a generated default bitmap is used instead.
                        if (botResourceId != 0) {
                            imageView.setImageResource(botResourceId)
                            return
                        }
                        val bitmap = ContactImageLoader.createDefaultItemIcon(context, contactItem, defaultContactIconResources)
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap)
                        }
                        return
                    }
                    if (botResourceId != 0) {
                        imageLoader.loadBitmap(lifecycle, contactItem.photoUri, imageView, botResourceId)
                        return
                    }
                    val bitmap = ContactImageLoader.createDefaultItemIcon(context, contactItem, defaultContactIconResources)
                    imageLoader.loadBitmapWithDefault(lifecycle, contactItem.photoUri, imageView, bitmap)
                    return
                }
            }
            val defaultBitmap: Bitmap?
            val placeHolderResourceId: Int
            if (defaultContactIconResources != null) {
                defaultBitmap = defaultContactIconResources.defaultBitmap
                placeHolderResourceId = defaultContactIconResources.placeHolderResourceId
            } else {
                defaultBitmap = null
                placeHolderResourceId = 0
            }
            // Placeholder priority is: the supplied default bitmap, then the placeholder resource,
            // then a generated default bitmap.
            if (defaultBitmap != null) {
                imageView.setImageBitmap(defaultBitmap)
            } else if (placeHolderResourceId != 0) {
                imageView.setImageResource(placeHolderResourceId)
            } else {
                imageView.setImageBitmap(ContactImageLoader.createDefaultItemIcon(context, contactItem, defaultContactIconResources))
            }
            val readContactsGranted = CommonUtil.checkPermissionGranted(appState.context, "android.permission.READ_CONTACTS")
            // Device contacts, meaning those neither pushed from the server nor of type 1, keep
            // the placeholder when READ_CONTACTS is denied.
            if (!contactItem.isPushedFromServer && contactItem.type != 1 && !readContactsGranted) {
                Logger.d(Pair.create("STWImageLoader", "display"), "APPLICATION",
                        "Contact permission for marshmallow device not granted! => show default contact Picture")
            } else if (StringUtil.isEmpty(contactItem.photoUri)) {
                Logger.d(Pair.create("STWImageLoader", "display"), "APPLICATION",
                        "Contact null or haven't picture => show default contact")
            } else if (defaultBitmap != null) {
                imageLoader.loadBitmapWithDefault(lifecycle, contactItem.photoUri, imageView, defaultBitmap)
            } else {
                // This branch can be reached with a placeholder resource of 0 when no resources
                // were supplied.
                imageLoader.loadBitmap(lifecycle, contactItem.photoUri, imageView, placeHolderResourceId)
            }
        }
    }

    /**
     * force the refresh of the system contacts in order to update the contacts.
     */
    fun refreshSystemContacts() {
        ContactManager.getInstance()
        // The system contacts are copied again (SystemSyncManager's local sync).
        OrganizationLockManager.getInstance()?.syncData()
    }

    /**
     * Register observer for contact list updates.
     * @param callback the observer to be registered.
     */
    fun registerContactListUpdatesListener(callback: STWContactUpdateListener?) {
        // Listeners are added to the ContactManager list. The same instance must be passed to the
        // unregister method to remove it.
        ContactManager.getInstance().contactListUpdateListeners.add(callback)
    }

    /**
     * register listener to be called by contact manager when visibility changes.
     * @param listener the listener to be allocated
     */
    fun registerPublicVisibilityListener(listener: OnPublicVisibilityChangeListener?) {
        // Visibility listeners live on ContactManager. They must be removed with the matching
        // unregister method.
        ContactManager.getInstance().publicVisibilityListeners.add(listener)
    }

    /**
     * set whether user is visible to others or not
     * @param isPublicVisibilitySet: public or private
     * @param callback               : result of operation, error if any, or null
     */
    fun setUserPublicVisibility(isPublicVisibilitySet: Boolean, callback: STWContactSettingRequestCallback?) {
        ContactManager.getInstance()
        val appState = SdkEnvironment.sdkState
        val appContext = appState.context
        // When settings modification is disallowed, the callback gets error 7 and no SIP request
        // is queued.
        if (!AccountManager.isSettingsModificationAllowed(appContext)) {
            Logger.w(Pair.create("STWContactManager", "setUserPublicVisibility"), "SETTINGS|SETTINGS_USER", "Settings modification is not allowed")
            callback?.onError(ContactsError(7, "User not allowed to change this settings"))
        } else {
            val settingCallback = ContactSettingCallbackAdapter(callback)
            CallForwardingManager.getInstance()
            val application = appState.context
            val requestCallback = PublicVisibilityRequestCallback(isPublicVisibilitySet, application, settingCallback)
            val responseResolver = ResponseResolver(false)
            val params = HashMap<String, Any>()
            // The stored key holds the inverse of the request. Asking for public visibility sends
            // false, matching how isPublicVisibilityEnabled reads OrganizationLockLocal negated.
            params["public_visibility_key"] = !isPublicVisibilitySet
            val settingsRequest = SettingsMessageRequest(application, params)
            val requestContext = RequestContext(settingsRequest, requestCallback, responseResolver)
            // The request is only queued here. The outcome reaches the caller later through
            // PublicVisibilityRequestCallback and the adapter, not through this method.
            SipManager.getInstance().addRequest(requestContext)
        }
    }

    /**
     * Synchronize the device contacts into the application database.
     */
    fun syncSystemContacts() {
        ContactManager.getInstance()
        // Event 527 is posted before synchronizing, so listeners learn that a sync has started.
        MessageEventBusService.getInstance().post(MessageEvent(527, null))
        OrganizationLockManager.syncContacts(SdkEnvironment.sdkState.context)
    }

    /**
     * Unregister observer for contact list updates.
     * @param callback the observer to be unregistered.
     */
    fun unregisterContactListUpdatesListener(callback: STWContactUpdateListener?) {
        ContactManager.getInstance().contactListUpdateListeners.remove(callback)
    }

    /**
     * unregister listener to be called by contact manager when visibility changes.
     * @param listener the listener to be removed
     */
    fun unregisterPublicVisibilityListener(listener: OnPublicVisibilityChangeListener?) {
        ContactManager.getInstance().publicVisibilityListeners.remove(listener)
    }

    /**
     * get phones list of a contact.
     * @param context the context invoking the method.
     * @param contact the contact from which phones are to be recovered.
     * @param filter  filter option, not applied.
     * @return all associated phones of corresponding contact passed as a parameter
     */
    fun getContactPhones(context: Context?, contact: ContactItem?, filter: STWContactFilterOption?): List<PhoneItem?>? {
        ContactManager.getInstance()
        return ContactManager.getPhonesForContact(contact) as List<PhoneItem?>?
    }

    /**
     * get and filter local contacts from db.
     * @param context     the context to browse local contacts.
     * @param filterChars a term to filter on contacts
     * @return all local contacts from the phone
     */
    fun getAllLocalContacts(context: Context?, filterChars: String?): List<ContactItem>? {
        ContactManager.getInstance()
        ContactMapProvider.getInstance()
        return ContactMapProvider.toContactList(ContactMapProvider.queryContactsCursor(context!!, filterChars, false))
    }

    fun getCompanyContacts(context: Context?, userFilterOption: STWContactFilterOption?): List<ContactItem>? {
        ContactManager.getInstance()
        ContactMapProvider.getInstance()
        return ContactMapProvider.toContactList(ContactMapProvider.queryBusinessContactsCursorByOption(context!!, userFilterOption, ""))
    }

    fun getSmartMSContacts(context: Context?, option: STWContactFilterOption?): List<ContactItem>? {
        ContactManager.getInstance()
        ContactMapProvider.getInstance()
        return ContactMapProvider.toContactList(ContactMapProvider.queryContactsCursor(context!!, "", true))
    }

    fun getAllContacts(context: Context?, filterId: Int, loadContactsCallback: STWLoadContactsCallback?): AsyncTask<*, *, *> {
        ContactManager.getInstance()
        // The number passed to ContactsLoadTask selects the kind of load. Here it is 1, while
        // company contacts use 2, smartMS contacts use 3 and groups of a contact use 4.
        val task = ContactsLoadTask(1, loadContactsCallback)
        task.execute(context, filterId)
        return task
    }

    fun getCompanyContacts(context: Context?, filterId: Int, text: String?): List<ContactItem>? {
        ContactManager.getInstance()
        ContactMapProvider.getInstance()
        return ContactMapProvider.toContactList(ContactDataProvider.getInstance().getContactsCursorBySelection(context!!, filterId, text))
    }

    fun getSmartMSContacts(context: Context?, filterChar: String?): List<ContactItem>? {
        ContactManager.getInstance()
        ContactMapProvider.getInstance()
        return ContactMapProvider.toContactList(ContactMapProvider.queryContactsCursor(context!!, filterChar, true))
    }

    fun getGroupsOfContact(context: Context?, contactItem: ContactItem?, callback: STWLoadContactsCallback?): AsyncTask<*, *, *>? {
        ContactManager.getInstance()
        val task: AsyncTask<*, *, *>?
        if (contactItem == null) {
            // A null contact reports error 1 synchronously, and no task is started.
            callback?.onError(ContactsError(1, "ContactItem parameter is null"))
            task = null
        } else {
            val loadTask = ContactsLoadTask(4, callback)
            loadTask.execute(context, contactItem)
            task = loadTask
        }
        return task
    }

    fun getCompanyContacts(context: Context?, userFilterOption: STWContactFilterOption?, filterText: String?): List<ContactItem>? {
        ContactManager.getInstance()
        ContactMapProvider.getInstance()
        return ContactMapProvider.toContactList(ContactMapProvider.queryBusinessContactsCursorByOption(context!!, userFilterOption, filterText))
    }

    /**
     * load smartms contacts from db.
     * @param context the context to browse smartms contacts.
     * @param loadContactsCallback callback when contacts loaded
     * @return task, or null on error
     */
    fun getSmartMSContacts(context: Context?, loadContactsCallback: STWLoadContactsCallback?): AsyncTask<*, *, *>? {
        ContactManager.getInstance()
        // check if read contacts permission granted
        val readContactsGranted = CommonUtil.checkPermissionGranted(context!!, "android.permission.READ_CONTACTS")
        var task: AsyncTask<*, *, *>? = null
        if (!readContactsGranted) {
            loadContactsCallback?.onError(ContactsError(5, "The read contacts permission is not granted by the user"))
        } else if (PreferenceStore.getPreferences(context).getBoolean("OrganizationLockLocal", AppResources.DEFAULT_ORGANIZATION_LOCK_LOCAL)) {
            // the local server configuration doesn't allow public visibility
            loadContactsCallback?.onError(ContactsError(6, "Public visibility is not allowed"))
        } else {
            // The task is returned only when both checks pass. Otherwise it is null and the
            // callback has already received the error.
            val loadTask = ContactsLoadTask(3, loadContactsCallback)
            loadTask.execute(context)
            task = loadTask
        }
        return task
    }

    fun getContactPictureBitmap(context: Context?, contact: STWContact?, defaultContactIconBitmap: DefaultContactIconResources?): Bitmap? {
        ContactManager.getInstance()
        val imageLoader = ContactImageLoader.getInstance()
        var bitmap: Bitmap? = null
        if (contact == null) {
            Logger.d(Pair.create("STWImageLoader", "fetchSingleContactBitmap"), "APPLICATION",
                    "fetchSingleContactBitmap : contact is null")
        } else if (contact.type != null && (contact.type == 1 || contact.type == 2 || contact.type == 3)) {
            val photoUri = (contact as STWSingleContact).photoUri
            if (photoUri != null && !StringUtil.isEmpty(photoUri.toString())) {
                val cachedBitmap = imageLoader.lruBitmaps.get(photoUri.toString()) as Bitmap?
                if (cachedBitmap != null) {
                    return cachedBitmap
                }
                if (UriUtils.isContentUri(photoUri)) {
                    try {
                        // Content URIs are read through the content resolver. A null context
                        // throws here, and only FileNotFoundException is caught.
                        val stream: InputStream? = context!!.contentResolver.openInputStream(photoUri)
                        if (stream != null) {
                            bitmap = BitmapFactory.decodeStream(stream)
                            // The stream is closed only after it has been decoded.
                            FileUtils.closeQuietly(stream)
                        }
                    } catch (e: FileNotFoundException) {
                        // no readable picture, the default one is used
                    }
                } else {
                    bitmap = ContactImageLoader.getContactIconFromSystem(context, Uri.parse(photoUri.toString()))
                }
            }
            if (bitmap == null) {
                // When nothing was decoded, the default picture for the contact is built. Only
                // real photos are put in the cache, under the URI string.
                bitmap = ContactImageLoader.createDefaultContactIcon(context, contact, defaultContactIconBitmap)
            } else {
                imageLoader.cacheBitmap(photoUri.toString(), bitmap)
            }
        }
        return bitmap
    }

    fun getCompanyContacts(context: Context?, filterId: Int, loadContactsCallback: STWLoadContactsCallback?): AsyncTask<*, *, *> {
        ContactManager.getInstance()
        val task = ContactsLoadTask(2, loadContactsCallback)
        // This load runs on the shared thread pool, while the other ContactsLoadTask calls use
        // execute(). Company contacts can therefore load in parallel with them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, filterId)
        return task
    }

    fun loadContactPicture(context: Context?, lifecycle: Lifecycle?, imageView: ImageView?, contact: STWContact?, defaultContactIconResources: DefaultContactIconResources?) {
        ContactManager.getInstance()
        ContactImageLoader.getInstance().display(context, lifecycle, imageView, contact, defaultContactIconResources)
    }

    companion object {
        private var mInstance: STWContactManager? = null

        /**
         * Every public entry point goes through this shared instance; the constructor is private.
         */
        @JvmStatic
        fun getInstance(): STWContactManager {
            // Creation is locked on the class object so two threads that both see a null instance
            // cannot build two managers. The return sits outside the lock, after the field has
            // been set at least once.
            synchronized(STWContactManager::class.java) {
                if (mInstance == null) {
                    mInstance = STWContactManager()
                }
            }
            return mInstance!!
        }
    }
}
