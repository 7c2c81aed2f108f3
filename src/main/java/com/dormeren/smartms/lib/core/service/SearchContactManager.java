/*
 * Keeps two shared static caches of server contact search results, one of contacts and one of
 * phones keyed by system contact id, and writes chosen results into the local contact and phone
 * stores. performSearch records the lowest system contact id found in the contact cache, clears
 * both caches and starts a new CompanyContactSearchTask. cacheSearchPhones fills the phone cache
 * from result rows and wraps the cursor with the contact cache. handleAddSearchContact resolves
 * "group:" entries and phone numbers against the caches, with fallbacks to InternalContactApi, and
 * addContactFromSearch stores and evicts them. addHiddenSearchContact writes one hidden group or
 * subscriber directly with ContentValues and does nothing when the stored server timestamp already
 * equals the incoming one.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.CachedItemsCursor;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;

import app.di.PreferenceStore;
import app.contact.InternalContactApi;
import core.CoreConfig;
import core.SdkEnvironment;
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt;
import app.async.tasks.SdkConfigurationManager;
import app.contact.tasks.CompanyContactSearchTask;
import app.contact.tasks.FqdnEventListener;
import util.PhoneUtil;
import app.media.StringUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * A lazily created singleton, although most members are static and share the two caches; only
 * performSearch, searchTask and mainHandler belong to the instance.
 */
public final class SearchContactManager {

    private static final String LOG_TAG = "SearchContactManager";

    /**
     * Reset at the start of every search. It is read by the group and number lookups and by
     * getMinSystemContactId, and the cursor returned by cacheSearchPhones wraps it on the
     * "system_contact_id" column. Group entries are evicted by group id once stored.
     */
    public static final ItemCache<ContactItem> contactCache = new ItemCache<>(ContactItem.class, 1000L);

    /**
     * The search currently started by this instance. performSearch cancels it before starting
     * another, so through one instance only the latest task is kept.
     */
    public CompanyContactSearchTask searchTask = null;

    /**
     * Keyed by system contact id. In this class it is filled only by cacheSearchPhones and read
     * through getPhoneFromSearchCache, which every number lookup uses to join a cached contact to
     * its phone.
     */
    public static final ItemCache<PhoneItem> phoneCache = new ItemCache<>(PhoneItem.class, 1000L);

    public final Handler mainHandler;

    public static SearchContactManager instance;

    public SearchContactManager() {
        // Bound to the main thread's looper when the instance is built.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static SearchContactManager getInstance() {
        // Creation happens under the class lock, so concurrent first calls end up with a single
        // instance.
        synchronized (SearchContactManager.class) {
            if (instance == null) {
                instance = new SearchContactManager();
            }
        }
        return instance;
    }

    /**
     * Stores the chosen search results locally. Groups go through ContactDataProviderKt.insertGroup, and subscribers
     * pushed from the server go through their cached phone. Stored entries are dropped from the
     * caches afterwards. Null items are skipped. If both lists are null or empty, nothing happens
     * except a warning.
     */
    public static void addContactFromSearch(Context context, ArrayList<ContactItem> contactList, ArrayList<PhoneItem> phoneList) {

        // A null list and an empty list are treated alike, so only when neither list has entries
        // does the method log a warning and stop.
        if ((contactList == null || contactList.isEmpty()) && (phoneList == null || phoneList.isEmpty())) {
            Logger.w(Pair.create(LOG_TAG, "addContactFromSearch"), "CONTACT", "Empty contact/phone list!");
            return;
        }


        // Both inputs are copied into fresh non-null lists, which lets the two loops below run
        // without null checks.
        ArrayList<ContactItem> contacts = new ArrayList<>();
        if (contactList != null && !contactList.isEmpty()) {
            contacts.addAll(contactList);
        }

        ArrayList<PhoneItem> phones = new ArrayList<>();
        if (phoneList != null && !phoneList.isEmpty()) {
            phones.addAll(phoneList);
        }

        for (ContactItem item : contacts) {

            // Null entries are skipped here rather than failing, so one bad item does not block
            // the rest.
            if (item == null) {
                continue;
            }

            // Handle group contacts
            if (item.isGroup()) {
                Logger.d(Pair.create(LOG_TAG, "addContactFromSearch"), "CONTACT", "add or update group contact");
                // The group is stored through the Kotlin provider, then its entry is evicted from
                // the contact cache by group id, so the cache no longer offers it.
                ContactDataProviderKt.INSTANCE.insertGroup(context, item.getGroupId(), item.getGroupName(), false);
                contactCache.remove(item.getGroupId());
            } else {
                // Handle subscribers contacts
                if (item.isPushedFromServer()) {
                    Logger.d(Pair.create(LOG_TAG, "addContactFromSearch"), "CONTACT", "add or update subscriber");

                    // The phone comes from the phone cache through the contact's system contact
                    // id. When it is missing no phone is stored, but the eviction below still
                    // runs.
                    PhoneItem phone = getPhoneFromSearchCache(item.getSystemContactId());
                    if (phone != null) {
                        PhoneDataProvider.getInstance().getOrCreatePhone(context, phone.getInternationalNumber(), phone.getFqdn(), true, false);
                    }

                    String systemContactId = item.getSystemContactId();

                    // A blank id is never used as a cache key, so nothing is evicted for it.
                    if (!StringUtil.isBlank(systemContactId)) {
                        phoneCache.remove(systemContactId);
                    }
                }
            }
        }

        // Loose phones are stored after all contacts. Unlike the contact path, they are not
        // removed from the phone cache afterwards.
        for (final PhoneItem item : phones) {

            if (item == null) {
                continue;
            }

            PhoneDataProvider.getInstance().getOrCreatePhone(context, item.getInternationalNumber(), item.getFqdn(), true, false);

        }

    }

    /**
     * handle a group of users (included groups)
     *
     * @param context
     * @param users   list of  users
     */
    public static void handleAddSearchContact(Context context, String[] users) {

        // A null array stops the method with only a log line; a null element inside the array
        // would throw on startsWith.
        if (users == null) {

            Logger.i(Pair.create(LOG_TAG, "handleAddSearchContact"), "CONTACT", "users is null ");

            return;
        }

        Logger.i(Pair.create(LOG_TAG, "handleAddSearchContact"), "CONTACT", "Add or Update contacts in local DB and sync them if needed");

        ArrayList<ContactItem> contacts = new ArrayList<>();
        ArrayList<PhoneItem> phones = new ArrayList<>();

        ContactItem contactItem;
        PhoneItem phoneItem;


        for (String user : users) {

            // Each entry is either "group:<id>" or an international phone number; entries with any
            // other shape fall to the phone branch.
            if (user.startsWith("group:")) {

                // Every character except digits and '-' is stripped before parsing, so "group:42"
                // gives 42 and "group:-7" gives -7. An entry with no digits leaves an empty
                // string, and parseLong throws NumberFormatException.
                long groupId = Long.parseLong(user.replaceAll("[^\\d-]", ""));
                // New search !
                contactItem = getGroupContactFromSearchCache(groupId);
                if (contactItem != null) {
                    contacts.add(contactItem);
                }
            } else {
                // The number must equal a cached phone's international number exactly, or match an
                // InternalContactApi subscriber; unmatched entries are silently dropped.
                phoneItem = getPhoneFromSearchCacheByNumber(user);
                if (phoneItem != null) {
                    phones.add(phoneItem);
                }
            }

        }
        // When nothing matched, both lists are empty and addContactFromSearch only logs a warning.
        addContactFromSearch(context, contacts, phones);
    }


    public static void resetSearchContactCache() {
        // performSearch calls this after reading the minimum id, since clearing contactCache first
        // would make getMinSystemContactId return 0.
        Logger.d(Pair.create(LOG_TAG, "resetSearchContactCache"), "CONTACT", "reset SearchContactCache");
        contactCache.reset();
        phoneCache.reset();
    }

    private static ContactItem getGroupContactFromSearchCache(long groupId) {

        // Scans the contact cache for an entry with the same group id and falls back to the
        // InternalContactApi group cache, mapping that group to a ContactItem.
        Logger.i(Pair.create(LOG_TAG, "getGroupContactFromSearchCache"), "CONTACT", "search contact group ID in cached search contact");
        ContactItem searchContactItem;
        long cachedGroupId;

        for (Map.Entry<?, ContactItem> entrySet : contactCache.entrySet()) {

            searchContactItem = entrySet.getValue();

            // Unlike the number lookups, a null cached value ends the scan and returns null, so
            // the InternalContactApi fallback is not tried in that case.
            if (searchContactItem == null) {
                Logger.w(Pair.create(LOG_TAG, "getGroupContactFromSearchCache"), "CONTACT", "searchContactItem is null ");
                return null;
            }

            cachedGroupId = searchContactItem.getGroupId();

            Logger.d(Pair.create(LOG_TAG, "getGroupContactFromSearchCache"), "CONTACT", "cachedGroupId = " + cachedGroupId);

            if (cachedGroupId != groupId) {

                continue;
            }

            Logger.d(Pair.create(LOG_TAG, "getGroupContactFromSearchCache"), "CONTACT", "Contact GroupId exist in search cache");
            return searchContactItem;

        }

        // Reached only when no cached entry has this group id; the STWGroup is converted through
        // ContactMapper.
        STWGroup searchGroup = InternalContactApi.INSTANCE.getGroupCache().get(groupId);
        if (searchGroup != null) {
            Logger.d(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "group retrieved from new search cache : convert to ContactItem");
            return ContactMapper.INSTANCE.toContactItem(searchGroup);
        }

        Logger.d(Pair.create(LOG_TAG, "getGroupContactFromSearchCache"), "CONTACT", "Contact GroupId not exist in search cache");
        return null;
    }

    public static ContactItem getContactFromSearchCache(String phoneNumber) {


        // Joins each cached contact to its cached phone through the system contact id and returns
        // the first contact whose phone has exactly this international number. If none matches, it
        // falls back to a cached STWSubscriber.
        Logger.i(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "search phone Number in cached search contact");

        ContactItem searchContactItem;
        PhoneItem cachedPhoneItem;
        String cachedPhoneNumber;

        for (Map.Entry<?, ContactItem> entrySet : contactCache.entrySet()) {

            searchContactItem = entrySet.getValue();

            if (searchContactItem == null) {

                Logger.w(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "searchContactItem is null ");
                continue;
            }

            // Retrieve cached Phone Item
            cachedPhoneItem = getPhoneFromSearchCache(searchContactItem.getSystemContactId());

            // Contacts whose system contact id has no entry in the phone cache can never match,
            // even if their number is right.
            if (cachedPhoneItem == null) {

                Logger.w(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "cachedPhoneItem is null ");
                continue;
            }

            cachedPhoneNumber = cachedPhoneItem.getInternationalNumber();
            if (StringUtil.isBlank(cachedPhoneNumber)) {
                Logger.w(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "cachedPhoneNumber is Empty ");

                continue;
            }

            // The match is exact with no normalisation, so "+15550100" does not match "15550100".
            // phoneNumber must not be null once a candidate with a non-blank number is reached,
            // because contentEquals would throw.
            if (!cachedPhoneNumber.contentEquals(phoneNumber)) {

                continue;
            }

            Logger.d(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "Phone number exit in search cache");
            return searchContactItem;
        }

        // Checked only after the local scan misses; the subscriber is converted to a ContactItem
        // through ContactMapper.
        STWSubscriber subscriber = InternalContactApi.INSTANCE.getCachedSubscriber(phoneNumber);
        if (subscriber != null) {
            Logger.d(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "subscriber retrieved from new search cache : convert to ContactItem");
            return ContactMapper.INSTANCE.toContactItem(subscriber);
        }

        Logger.d(Pair.create(LOG_TAG, "addHiddenSearchContact"), "CONTACT", "this is not a search contact");
        return null;
    }

    /**
     * Search in contact cache to get the cached phone with the given number
     *
     * @param phoneNumber international phone number
     */
    private static PhoneItem getPhoneFromSearchCacheByNumber(String phoneNumber) {

        // Runs the same join as getContactFromSearchCache but returns the matched phone. A phone
        // present in the phone cache is found only through a contact cache entry that points at
        // it, otherwise only through the subscriber fallback.
        Logger.i(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "search phone Number in cached search contact");

        ContactItem searchContactItem;
        PhoneItem cachedPhoneItem;
        String cachedPhoneNumber;

        for (Map.Entry<?, ContactItem> entrySet : contactCache.entrySet()) {

            searchContactItem = entrySet.getValue();

            if (searchContactItem == null) {

                Logger.w(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "searchContactItem is null ");
                continue;
            }

            // Retrieve cached Phone Item
            cachedPhoneItem = getPhoneFromSearchCache(searchContactItem.getSystemContactId());

            if (cachedPhoneItem == null) {

                Logger.w(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "cachedPhoneItem is null ");
                continue;
            }

            cachedPhoneNumber = cachedPhoneItem.getInternationalNumber();
            if (StringUtil.isBlank(cachedPhoneNumber)) {
                Logger.w(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "cachedPhoneNumber is Empty ");

                continue;
            }

            // Exact content comparison, the same rule as in getContactFromSearchCache, so callers
            // must pass numbers in the form the cache stores.
            if (!cachedPhoneNumber.contentEquals(phoneNumber)) {

                continue;
            }

            Logger.d(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "Phone number exit in search cache");
            return cachedPhoneItem;
        }

        // The fallback subscriber is converted through PhoneMapper, so the returned phone may not
        // exist in either local cache.
        STWSubscriber subscriber = InternalContactApi.INSTANCE.getCachedSubscriber(phoneNumber);
        if (subscriber != null) {
            Logger.d(Pair.create(LOG_TAG, "getContactFormSearchCache"), "CONTACT", "subscriber retrieved from new search cache : convert to PhoneItem ");
            return PhoneMapper.INSTANCE.toPhoneItem(subscriber);
        }

        Logger.d(Pair.create(LOG_TAG, "addHiddenSearchContact"), "CONTACT", "this is not a search contact");
        return null;
    }

    /**
     * Search in contact cache to get corresponding search phone
     *
     * @param systemContactId
     * @return
     */
    public static PhoneItem getPhoneFromSearchCache(String systemContactId) {

        PhoneItem searchPhoneItem;

        Logger.d(Pair.create(LOG_TAG, "getPhoneFormSearchCache"), "CONTACT", "search phone Number in cached search phones");

        // Blank ids return null before the cache is touched; addContactFromSearch and the number
        // lookups rely on this to pass ids unchecked.
        if (StringUtil.isBlank(systemContactId)) {
            return null;
        }

        searchPhoneItem = phoneCache.get(systemContactId);

        if (searchPhoneItem == null) {

            Logger.d(Pair.create(LOG_TAG, "getPhoneFormSearchCache"), "CONTACT", "searchPhoneItem is null ");
            return null;
        }

        return searchPhoneItem;
    }

    /**
     * Put the phones of the subscribers of the given cursor in the phone cache
     *
     * @param cursor search result cursor
     * @return the cursor wrapped with the contact cache, null if the cursor is null
     */
    public static CachedItemsCursor cacheSearchPhones(Cursor cursor) {
        // A null cursor yields null, not an empty wrapper, so callers must check the result.
        if (cursor == null) {
            return null;
        }
        // Reads from the cursor's current position to its end, so earlier rows are skipped unless
        // it starts before the first row. The cursor is left past its last row when it is wrapped.
        while (cursor.moveToNext()) {
            // The server name comes from the "current_fqdn" preference, falling back to the
            // configured default, and is read again for each row; every phone built in this pass
            // gets that value.
            CoreConfig config = SdkEnvironment.sdkState;
            PreferenceStore preferenceStore = PreferenceStore.getPreferences(config.context);
            String fqdn = preferenceStore.getString("current_fqdn",
                    SdkConfigurationManager.getInstance().getDefaultFqdn(config.context));

            // Skip groups
            if (cursor.getInt(cursor.getColumnIndexOrThrow("is_group")) == 1) {
                continue;
            }
            PhoneItem phone = new PhoneItem();
            phone._setSystemContactId(cursor.getString(cursor.getColumnIndexOrThrow("system_contact_id")));
            phone._setInternationalNumber(cursor.getString(cursor.getColumnIndexOrThrow("international_number")));
            // Every search phone is marked as pushed and valid with fixed management and admin
            // types; addHiddenSearchContact writes management type 0 instead when it stores a
            // subscriber.
            phone._setPushedFromServer(true);
            phone._setIsValidPhoneNumber(true);
            phone._setMgmType(1);
            phone._setAdminType(0);
            phone._setUserReachability(cursor.getInt(cursor.getColumnIndexOrThrow("user_reachability")));
            phone._setUserAvailability(cursor.getInt(cursor.getColumnIndexOrThrow("geolocation_user_availability")));
            phone._setFqdn(fqdn);
            // Keyed by the row's system contact id, the same key getPhoneFromSearchCache and the
            // contact join use.
            phoneCache.put(phone.getSystemContactId(), phone);
        }
        // The wrapper gets the contact cache, not the phone cache, keyed on the
        // "system_contact_id" column.
        return new CachedItemsCursor(cursor, contactCache, "system_contact_id");
    }

    /**
     * Add hidden group or subscriber contact in local DB from search result
     *
     * @param context
     * @param contact Information of new hidden contact
     */
    public static void addHiddenSearchContact(Context context, ContactItem contact) {

        // contact must not be null, since isGroup is called on it at once. Groups are matched by
        // group id and subscribers through their business phone's number, and both paths copy the
        // resulting local ids back into contact.
        Logger.i(Pair.create(LOG_TAG, "addHiddenSearchContact"), "CONTACT", "Add or Update contacts in local DB and sync them if needed");
        ContactItem localContact;
        if (contact.isGroup()) {

            Logger.d(Pair.create(LOG_TAG, "addHiddenSearchContact"), "CONTACT", "add or update group contact");
            Logger.d(Pair.create("ContactDataProvider", "addOrUpdateGroupSearchContact"), "CONTACT|CONTACT_EXTERNAL_SYNC", "start insert new group");
            // The name is trimmed only when it is not blank, so a null name stays null and is
            // written as such below.
            String name = contact.getGroupName();

            if (!StringUtil.isBlank(name)) {
                name = name.trim();
            }

            long groupId = contact.getGroupId();
            long lastUpdate;

            // The server timestamp string becomes a long; blank means 0, and a non-numeric value
            // throws NumberFormatException.
            if (!StringUtil.isBlank(contact.getLastServerUpdate())) {
                lastUpdate = Long.parseLong(contact.getLastServerUpdate());
            } else {
                lastUpdate = 0;
            }
            String rcName = contact.getRadioChannelName();
            String rcId = contact.getRadioChannelIdentifier();
            long level = contact.getPriority();
            String groupIds = contact.getGroupIds();
            boolean isOnlyAvailableRecipientEnabled = contact.isOnlyAvailableRecipientEnabled();
            boolean member = contact.isMember();

            // An existing local group with this group id is updated in place; otherwise a new
            // hidden record is created.
            localContact = ContactDataProvider.getInstance().getContactByGroupId(context, groupId);
            if (localContact != null) {

                Logger.d(Pair.create("ContactDataProvider", "addOrUpdateGroupSearchContact"), "CONTACT|CONTACT_EXTERNAL_SYNC", "addTOTRGroupUser : group already exist.");
                // Unchanged data is detected by timestamp alone: if the stored value is "1700" and
                // the incoming one is 1700, nothing is written and contact keeps its ids. A blank
                // stored value always leads to an update.
                if (!StringUtil.isBlank(localContact.getLastServerUpdate()) && (lastUpdate == Long.parseLong(localContact.getLastServerUpdate()))) {

                    Logger.w(Pair.create("ContactDataProvider", "addOrUpdateGroupSearchContact"), "CONTACT|CONTACT_EXTERNAL_SYNC", "contact group already exit with the same cugTimeStamp = " + lastUpdate);
                    return;
                }

                ContentValues values = new ContentValues();
                values.put("contact_group_name", name);
                values.put("display_name", name);
                // Radio channel fields are written only when present, so a null from the server
                // keeps the stored value.
                if (rcName != null) {
                    values.put("radio_channel_name", rcName);
                }

                if (rcId != null) {
                    values.put("radio_channel_identifier", rcId);
                }
                if (name != null && !name.isEmpty()) {
                    // The sort key is the first character uppercased in the default locale, for
                    // example "alpha team" gives "A".
                    values.put("sort_key", name.toUpperCase(Locale.getDefault()).substring(0, 1));
                }
                values.put("channel_level", level);
                values.put("available_only_recipient", isOnlyAvailableRecipientEnabled ? 1 : 0);

                values.put("last_server_update", lastUpdate);
                values.put("group_ids", groupIds);
                values.put("is_member", member ? 1 : 0);
                values.put("contact_type", contact.getContactType());
                values.put("is_favorite", contact.isFavorite() ? 1 : 0);

                // All other group fields are overwritten unconditionally, including the name,
                // timestamp, membership and favourite flag.
                ContactDataProvider.getInstance().updateContact(context, localContact, values);

                // The caller's item receives the local ids, so later calls can refer to the stored
                // row.
                contact._setSystemContactId(localContact.getSystemContactId());
                contact._setId(localContact.getId());
            } else {
                // Create contact record
                String systemContactId = ContactDataProvider.getInstance().generateSystemContactId(context);
                // The new group row gets a freshly generated system contact id, is hidden and
                // marked as pushed, and its version is the empty string.
                localContact = new ContactItem(systemContactId);
                localContact._setGroupName(name);
                localContact._setContactName(name);
                localContact._setHidden(true);
                localContact._setPushedFromServer(true);
                if (name != null && !name.isEmpty()) {
                    localContact._setSortKey(name.toUpperCase(Locale.getDefault()).substring(0, 1));
                }
                localContact._setGroupId(groupId);
                localContact._setGroup(true);
                localContact._setVersion("");
                if (rcName != null) {
                    localContact._setRadioChannelName(rcName);
                }

                if (rcId != null) {
                    localContact._setRadioChannelIdentifier(rcId);
                }
                localContact._setMultiChannelLevel(level);
                localContact._setOnlyAvailableRecipientEnabled(isOnlyAvailableRecipientEnabled);
                localContact._setLastServerUpdate(String.valueOf(lastUpdate));
                localContact.setContactType(contact.getContactType());
                localContact.setFavorite(contact.isFavorite());
                localContact._setGroupIds(groupIds);
                localContact.setMember(member);
                // The generated system contact id is copied back to the caller whatever the insert
                // returns; the row id is copied only when it is positive.
                long insertedContactId = ContactDataProvider.getInstance().insertContact(context, localContact);

                contact._setSystemContactId(systemContactId);
                if (insertedContactId > 0) {
                    contact._setId(String.valueOf(insertedContactId));
                }
            }
        } else {

            // A subscriber is stored as a phone record plus a hidden contact record that share one
            // system contact id.
            Logger.d(Pair.create(LOG_TAG, "addHiddenSearchContact"), "CONTACT", "add or update subscriber");
            // Add or update subscriber contact
            ContactDataProvider contactDataProvider = ContactDataProvider.getInstance();
            long lastUpdate;

            // The same timestamp rule as for groups: blank gives 0, non-numeric text throws.
            if (!StringUtil.isBlank(contact.getLastServerUpdate())) {
                lastUpdate = Long.valueOf(contact.getLastServerUpdate());
            } else {
                lastUpdate = 0;
            }

            // Without a business phone nothing is stored at all, because the phone number is the
            // subscriber's only key here.
            PhoneItem businessPhone = STWContactManager.getInstance().getBusinessPhone(context, contact);
            if (businessPhone == null) {
                return;
            }

            String fqdn = businessPhone.getFqdn();
            String lastName = contact.getLastName();
            String firstName = contact.getFirstName();
            String contactName = contact.getContactName();
            String sortKey = contact.getSortKey();
            String email = contact.getEmail();
            String position = contact.getPosition();
            int userReachability = contact.getUserReachability();
            int userConnected = contact.isUserConnected() ? 1 : 0;
            ContentValues values = new ContentValues();
            // Names are trimmed only when not blank, so null and blank names pass through
            // unchanged.
            String trimmedLastName = !StringUtil.isBlank(lastName) ? lastName.trim() : lastName;
            String trimmedFirstName = !StringUtil.isBlank(firstName) ? firstName.trim() : firstName;
            String alias = contact.getAlias();
            String status = contact.getStatus();
            int userAvailability = contact.getUserAvailability();
            long pictureTimeStamp = contact.getPictureTimeStamp();

            // The existing phone with the same international number, if any, is reused and
            // relinked instead of adding a duplicate.
            PhoneItem localPhone = PhoneDataProvider.getInstance().getPhoneByNumber(businessPhone.getInternationalNumber());
            String photoUri;
            String systemContactId;
            if (localPhone != null) {
                ContentValues phoneValues = new ContentValues();
                // systemContactId starts as the phone's current link and is replaced below only
                // when a new id is generated.
                systemContactId = localPhone.getSystemContactId();
                String oldSystemContactId = localPhone.getSystemContactId();
                // A phone with no contact link gets a new id and no photo.
                if (StringUtil.isBlank(oldSystemContactId)) {
                    systemContactId = contactDataProvider.generateSystemContactId(context);
                    phoneValues.put("system_contact_id", systemContactId);
                    photoUri = null;
                } else {
                    // The contact the phone currently points at supplies the photo and the old
                    // values compared below.
                    ContactItem existingContact = contactDataProvider.getContactBySystemContactId(context, oldSystemContactId);
                    if (existingContact != null) {
                        // Same rule as for groups: equal timestamps mean nothing is written, and
                        // the return happens before the phone is touched.
                        if (!StringUtil.isBlank(existingContact.getLastServerUpdate())
                                && lastUpdate == Long.valueOf(existingContact.getLastServerUpdate()).longValue()) {
                            Logger.d(Pair.create("ContactDataProvider", "addOrUpdateSingleSearchContact"), "CONTACT|CONTACT_EXTERNAL_SYNC", "contact already exist with the same cugTimeStamp = " + lastUpdate);
                            return;
                        }
                        photoUri = existingContact.getPhotoUri();

                        // Only update the changed fields
                        String oldFirstName = existingContact.getFirstName();
                        // A field is queued only when the old value is non-null and differs, for
                        // example old "Ann" and new "Anne"; an old null never queues that field.
                        if (oldFirstName != null && !oldFirstName.equals(trimmedFirstName)) {
                            values.put("first_name", trimmedFirstName);
                        }
                        String oldLastName = existingContact.getLastName();
                        if (oldLastName != null && !oldLastName.equals(trimmedLastName)) {
                            values.put("last_name", trimmedLastName);
                        }
                        String oldContactName = existingContact.getContactName();
                        if (oldContactName != null && !oldContactName.equals(contactName)) {
                            values.put("display_name", contactName);
                        }
                        String oldNormalizedName = existingContact.getNormalizedName();
                        String normalizedName = StringUtil.removeAccents(contactName);
                        if (oldNormalizedName != null && !oldNormalizedName.equals(normalizedName)) {
                            values.put("normalized_name", normalizedName);
                        }
                        String oldSortKey = existingContact.getSortKey();
                        if (oldSortKey != null && !oldSortKey.equals(sortKey)) {
                            values.put("sort_key", sortKey);
                        }
                        // Alias and status are queued whenever present, and email whenever not
                        // blank, with no comparison against the stored values.
                        if (alias != null) {
                            values.put("alias", alias);
                        }
                        if (status != null) {
                            values.put("custom_status", status);
                        }
                        if (!StringUtil.isBlank(email)) {
                            values.put("email", email);
                        }
                        String oldPosition = existingContact.getPosition();
                        // Position is compared the other way round: a new non-null value that
                        // differs is queued even when the old one is null.
                        if (position != null && !position.equals(oldPosition)) {
                            values.put("position", position);
                        }
                        if (existingContact.getUserAvailability() != userAvailability) {
                            values.put("geolocation_user_availability", userAvailability);
                        }
                        if (existingContact.getUserReachability() != userReachability) {
                            values.put("user_reachability", userReachability);
                        }
                        if ((existingContact.isUserConnected() ? 1 : 0) != userConnected) {
                            values.put("user_connected_status", userConnected);
                        }
                        // Type, favourite flag and timestamp are always queued, so the update
                        // below carries them even when no other field changed.
                        values.put("contact_type", contact.getContactType());
                        values.put("is_favorite", contact.isFavorite() ? 1 : 0);
                        values.put("last_server_update", String.valueOf(lastUpdate));
                    } else {
                        photoUri = null;
                    }
                    // A positive old id, for example "12", is replaced by a new generated one and
                    // the phone is relinked; a non-positive id such as "-3" is kept. A non-numeric
                    // id throws NumberFormatException.
                    if (Integer.parseInt(oldSystemContactId) > 0) {
                        systemContactId = contactDataProvider.generateSystemContactId(context);
                        phoneValues.put("system_contact_id", systemContactId);
                    }
                }
                phoneValues.put("fqdn", fqdn);
                phoneValues.put("mgm_type", 0);
                phoneValues.put("is_pushed", 1);
                phoneValues.put("user_reachability", userReachability);
                // An availability of -1 leaves the stored phone value unchanged; every other field
                // here is always written.
                if (userAvailability != -1) {
                    phoneValues.put("geolocation_user_availability", userAvailability);
                }
                phoneValues.put("type", 0);
                phoneValues.put("user_connected_status", userConnected);
                PhoneDataProvider.getInstance().updatePhone(context, localPhone, phoneValues);

                // Remove the old contact when it has no more valid phone
                if (!StringUtil.isBlank(oldSystemContactId)) {
                    // Runs whenever the phone had an id, including when the id was kept. The old
                    // contact is deleted when it has no phones left or PhoneUtil finds none of
                    // them valid.
                    ArrayList<PhoneItem> oldPhones = PhoneDataProvider.getInstance().getPhonesBySystemContactId(oldSystemContactId);
                    if (oldPhones != null && !oldPhones.isEmpty()) {
                        if (!PhoneUtil.hasValidPhone(oldPhones)) {
                            contactDataProvider.deleteContact(context, oldSystemContactId);
                        }
                    } else {
                        contactDataProvider.deleteContact(context, oldSystemContactId);
                    }
                }
            } else {
                // Create phone record
                PhoneItem newPhone = new PhoneItem();
                // With no local phone for this number, a hidden, pushed phone is created under a
                // new id and the contact gets no photo.
                systemContactId = contactDataProvider.generateSystemContactId(context);
                newPhone._setSystemContactId(systemContactId);
                newPhone._setFqdn(fqdn);
                newPhone._setMgmType(0);
                newPhone._setInternationalNumber(businessPhone.getInternationalNumber());
                newPhone._setIsValidPhoneNumber(true);
                newPhone._setPushedFromServer(true);
                newPhone._setUserAvailability(userAvailability);
                newPhone._setUserReachability(userReachability);
                newPhone.setType(0);
                newPhone._setHidden(true);
                newPhone._setUserConnected(userConnected != 0);
                PhoneDataProvider.getInstance().addPhone(context, newPhone);
                photoUri = null;
            }

            // The caller's item receives the final id, whichever path produced it.
            contact._setSystemContactId(systemContactId);
            // A full record is rebuilt from the incoming data under the final id; only the photo
            // is carried over from the old contact.
            localContact = new ContactItem(systemContactId);
            localContact._setContactName(contact.getContactName());
            localContact._setSortKey(sortKey);
            localContact._setNormalizedName(StringUtil.removeAccents(contact.getContactName()));
            // The version is set to "launch" here, while groups get the empty string.
            localContact._setVersion("launch");
            localContact._setPhotoUri(photoUri);
            localContact._setFirstName(trimmedFirstName);
            localContact._setLastName(trimmedLastName);
            if (alias != null) {
                localContact._setAlias(alias);
            }
            if (email != null) {
                localContact._setEmail(email);
            }
            localContact._setGroup(false);
            localContact._setStatus(status);
            localContact._setHidden(true);
            if (position != null) {
                localContact._setPosition(position);
            }
            localContact._setPushedFromServer(true);
            localContact._setUserAvailability(userAvailability);
            localContact._setUserReachability(userReachability);
            localContact._setLastServerUpdate(String.valueOf(lastUpdate));
            localContact._setContactIds(contact.getContactIds());
            localContact._setUserConnected(contact.isUserConnected());
            localContact.setContactType(contact.getContactType());
            localContact.setFavorite(contact.isFavorite());
            // A positive picture timestamp is stored negated, for example 1234 becomes -1234; zero
            // or negative values become 0.
            localContact._setPictureTimeStamp(pictureTimeStamp > 0 ? -pictureTimeStamp : 0);
            // The insert comes first and the update then applies values, which is empty unless an
            // existing contact was found and otherwise holds the changed fields plus type,
            // favourite flag and timestamp.
            contactDataProvider.insertContact(context, localContact);
            contactDataProvider.updateContact(context, localContact, values);

        }
    }

    /**
     * Return min system contact id
     *
     * @return - min system id from contact cache
     */
    public static int getMinSystemContactId() {
        // Starting at 0 means only negative ids can lower the result: ids "5", "-2" and "-7" give
        // -7, and all-positive ids give 0.
        int minContactId = 0;
        if (contactCache.isEmpty()) {
            return minContactId;
        }
        //NOSONAR
        for (ContactItem item : contactCache.values()) {

            if (item == null) {
                continue;
            }

            // Null items and blank ids are skipped; a non-numeric id would throw
            // NumberFormatException from parseInt.
            if (StringUtil.isBlank(item.getSystemContactId())) {
                continue;
            }

            if (minContactId > Integer.parseInt(item.getSystemContactId())) {
                minContactId = Integer.parseInt(item.getSystemContactId());
            }
        }

        return minContactId;
    }

    /**
     * All search results uses async task
     *
     * @param selection
     * @param selectionArg
     * @param sortOrder
     * @param resultCursor
     * @param deviceContactsResults
     * @param fqdnEventListener
     */

    public final void performSearch(Context context, String selection,
                       String selectionArg, String sortOrder, String tempSelection,
                       MatrixCursor resultCursor, String deviceContactsResults, FqdnEventListener fqdnEventListener) {

        // Cancels any running search, records the lowest cached system contact id, clears both
        // caches and starts a fresh task with that id and the result cursor.
        Logger.d(Pair.create(LOG_TAG, "performSearch"), "CONTACT", "Search Contacts from Server");

        // The previous task is cancelled with true as its argument and dropped, so only the new
        // task is held.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        // Must be read before the reset below, which empties the contact cache and would make the
        // result 0.
        int minSystemContactId = getMinSystemContactId();

        // Reset contactCache
        resetSearchContactCache();

        searchTask = new CompanyContactSearchTask(context, minSystemContactId, resultCursor, fqdnEventListener);
        // The arguments reach the task as selection, selection argument, sort order, device
        // contact results and temporary selection, an order that differs from this method's
        // parameters.
        searchTask.execute(selection, selectionArg, sortOrder, deviceContactsResults, tempSelection);

    }

}
