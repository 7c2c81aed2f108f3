/*
 * Reads and writes phone rows and keeps two static lookups in step: an ItemCache of PhoneItem
 * keyed by the phone id string, and a map from international number to that id. Lookups by number
 * try the map and cache first, then query the "phones" table and cache the row found. The
 * get-or-create methods insert a missing phone through the Room PhoneDao. savePhone and
 * updatePhone write through LocalDao.updatePhone and, when a row changed, refresh the cache and
 * recompute the mgm type and pushed flag of the linked contact through ContactDataProvider. The
 * bulk delete and not-synced update run Room shared statements inside a transaction and must not
 * run on the main thread.
 */
package com.dormeren.smartms.lib.core.data.provider;

import androidx.room.SharedSQLiteStatement;

import app.contacts.LocalDao;
import app.data.entity.PhonesEntity;
import app.media.StringUtil;
import com.dormeren.smartms.lib.core.data.db.room.dao.PhoneDao;
import database.DatabaseProvider;
import database.QueryBuilder;
import account.AccountManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class PhoneDataProvider {
    /**
     * Keyed by the phone id string; cachePhone is the entry point that also keeps
     * idByInternationalNumber consistent.
     */
    public static final ItemCache<PhoneItem> cache = new ItemCache<>(PhoneItem.class, 1000);

    /**
     * Maps an international number to the id under which the phone sits in cache; getPhoneByNumber
     * uses it only when the id is still in cache.
     */
    public static final ConcurrentHashMap<String, String> idByInternationalNumber = new ConcurrentHashMap<>();

    public static PhoneDataProvider instance;

    public final LocalDao localDao;

    /**
     * Creation happens under the class lock, so concurrent first calls build only one provider;
     * savePhone also reaches the provider through this accessor.
     */
    public static PhoneDataProvider getInstance() {
        synchronized (PhoneDataProvider.class) {
            if (instance == null) {
                instance = new PhoneDataProvider();
            }
        }

        return instance;
    }

    public PhoneDataProvider() {
        localDao = new LocalDao(1);
    }

    /**
     * A cached phone marked as pushed from server wins over the incoming one: only its system
     * contact id is copied over. Example: cached pushed phone with contact "A", incoming phone
     * with contact "B" gives the cached object with contact "B". An unpushed or absent entry is
     * replaced by the incoming object.
     */
    public static void cachePhone(PhoneItem phone) {
        PhoneItem fromCache = cache.get(phone.getId());
        if (fromCache != null) {
            if (!fromCache.isPushedFromServer()) {
                cache.put(phone.getId(), phone);
            } else {
                fromCache._setSystemContactId(phone.getSystemContactId());
                cache.put(phone.getId(), fromCache);
            }
        } else {
            cache.put(phone.getId(), phone);
        }
        // The number map is updated in every branch, pointing the number at this phone's id.
        idByInternationalNumber.put(phone.getInternationalNumber(), phone.getId());
    }

    /**
     * Returns null both for a null list and when no number yields a phone, since the result list
     * is created only on the first hit. Numbers that give null, such as blank ones, are skipped,
     * and the rest keep input order.
     */
    public ArrayList<PhoneItem> getOrCreatePhonesByNumbers(Context context, List<String> phoneNumbers) {
        if (phoneNumbers == null) {
            Logger.d(
                    Pair.create("PhoneDataProvider", "getOrCreateRecipientByListOfPhoneNumber"),
                    "PHONE|PHONE_DB_OPERATION",
                    "getOrCreateRecipientByPhonesCommaSeparated : phoneNumberList argument is empty");
            return null;
        }
        ArrayList<PhoneItem> phonesList = null;
        for (String phoneNumber : phoneNumbers) {
            PhoneItem phoneItem = getOrCreatePhone(context, phoneNumber, null, false, false);

            if (phoneItem != null) {
                if (phonesList == null) {
                    phonesList = new ArrayList<PhoneItem>();
                }

                phonesList.add(phoneItem);
            }
        }

        return phonesList;
    }

    public PhoneItem getOrCreateCurrentPhone(Context context) {
        // The account user name is used as the phone number, with no fqdn, not hidden and mgm type
        // 0.
        return getOrCreatePhone(context, AccountManager.INSTANCE.getUserName(context), null, false, false);
    }

    /**
     * A newly created phone is hidden, unsynced, valid and of mgm type 0. addPhone sets its id
     * only when the insert returns a positive id, so otherwise the returned item carries no id
     * from this call.
     */
    public PhoneItem getOrCreatePhoneWithRecipientByNumber(Context context, String number) {
        if (StringUtil.isBlank(number)) {
            return null;
        }

        PhoneItem phoneItem = getPhoneByNumber(number);
        if (phoneItem != null) {
            Logger.d(
                    Pair.create("PhoneDataProvider", "getOrCreatePhoneWithRecipientByNumber"),
                    "PHONE|PHONE_DB_OPERATION",
                    "getOrCreatePhoneByNumber : phone Item already exist");
        } else {
            Logger.d(
                    Pair.create("PhoneDataProvider", "getOrCreatePhoneWithRecipientByNumber"),
                    "PHONE|PHONE_DB_OPERATION",
                    "getOrCreatePhoneByNumber : phone item does not exist");

            phoneItem = new PhoneItem();
            phoneItem._setInternationalNumber(number);
            phoneItem._setIsValidPhoneNumber(true);
            phoneItem._setSynced(false);
            phoneItem._setHidden(true);
            phoneItem._setMgmType(0);
            addPhone(context, phoneItem);
        }

        return phoneItem;
    }

    /**
     * @param fqdn if not null, set on a new phone or on an existing phone whose fqdn is blank
     * @param isMgm whether a new phone gets the mgm type 1
     */
    public PhoneItem getOrCreatePhone(Context context, String number, String fqdn, boolean hidden,
                                      boolean isMgm) {
        // An existing phone is returned at once when no fqdn is supplied or when it already has
        // one; the supplied fqdn never overwrites a non-blank fqdn.
        PhoneItem phoneItem = getPhoneByNumber(number);

        if (phoneItem != null && (fqdn == null || !StringUtil.isBlank(phoneItem.getFqdn()))) {
            return phoneItem;
        } else if (StringUtil.isBlank(number)) {
            return null;
        }

        // Ensure the phone doesn't exist
        phoneItem = getPhoneByNumber(number);

        // Example: the stored phone has a blank fqdn and fqdn is "x". The first check fails, the
        // lookup finds the phone again, and the else branch sets "x" and saves it.
        if (phoneItem == null) {
            phoneItem = new PhoneItem();
            phoneItem._setInternationalNumber(number);
            if (fqdn != null) {
                phoneItem._setFqdn(fqdn);
            }
            phoneItem._setIsValidPhoneNumber(true);
            phoneItem._setHidden(hidden);
            // Only the isMgm flag chooses the type: true gives 1, false gives 0.
            phoneItem._setMgmType(isMgm ? 1 : 0);
            phoneItem._setSynced(false);
            addPhone(context, phoneItem);
        } else if (StringUtil.isBlank(phoneItem.getFqdn()) && fqdn != null) {
            phoneItem._setFqdn(fqdn);
            savePhone(context, phoneItem);
        }

        return phoneItem;
    }

    /**
     * Returns null for a blank number. The map hit is used only if the cache still holds that id;
     * otherwise the method falls through to the database query.
     */
    public PhoneItem getPhoneByNumber(String phoneNumber) {
        if (StringUtil.isBlank(phoneNumber)) {
            return null;
        }
        if (idByInternationalNumber.containsKey(phoneNumber)) {
            String id = idByInternationalNumber.get(phoneNumber);
            if (cache.containsKey(id)) {
                return cache.get(id);
            }
        }

        PhoneItem phoneItem = null;
        if (StringUtil.isBlank(phoneNumber)) {
            Logger.w(Pair.create("LocalPhoneDao", "queryPhoneByNumber"), "PHONE|PHONE_DB_OPERATION",
                    " Get Phone By Number :The number is empty");
        } else {
            androidx.sqlite.db.SupportSQLiteDatabase db = DatabaseProvider.getDatabase();
            String[] selectionArgs = {phoneNumber};
            database.QueryBuilder builder = new QueryBuilder("phones");
            // Matches international_number exactly and keeps only the first distinct row.
            builder.distinct = true;
            builder.columns = LocalDao.phoneColumns;
            builder.selection = "international_number=? ";
            builder.selectionArgs = selectionArgs;
            Cursor cursor = db.query(builder.build());
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    phoneItem = new PhoneItem(cursor);
                }
                cursor.close();
            }
        }
        if (phoneItem != null) {
            // cachePhone may keep an already cached pushed instance, so the object returned here
            // can differ from the one held in cache.
            cachePhone(phoneItem);
        }

        return phoneItem;
    }

    /**
     * A blank id gives null and a warning; otherwise the rows come straight from LocalDao, not
     * from the cache.
     */
    public ArrayList<PhoneItem> getPhonesBySystemContactId(String systemContactId) {
        if (StringUtil.isBlank(systemContactId)) {
            Logger.w(Pair.create("PhoneDataProvider", "getPhonesBySystemContactId"), "PHONE|PHONE_DB_OPERATION",
                    "getPhonesBySysContactId with id as null");
            return null;
        }

        return LocalDao.queryPhonesBySystemContactId(systemContactId);
    }

    /**
     * system_contact_id is always written. Every other column is written only when the stored
     * phone exists and is not pushed from server, so a pushed phone keeps all its stored data
     * except the contact link.
     */
    public void savePhone(Context context, PhoneItem phoneItem) {
        // Logs the update and creates the values to write
        Logger.d(Pair.create("LocalPhoneDao", "updatePhone"), "PHONE|PHONE_DB_OPERATION", "Update Phone item");
        ContentValues contentValues = new ContentValues();
        contentValues.put("system_contact_id", phoneItem.getSystemContactId());
        String internationalNumber = phoneItem.getInternationalNumber();
        // The stored copy may come from cache; when the same instance was passed in, its own
        // pushed flag decides which columns are written.
        PhoneItem storedPhoneItem = getInstance().getPhoneByNumber(internationalNumber);
        if (storedPhoneItem != null && !storedPhoneItem.isPushedFromServer()) {
            contentValues.put("device_type", phoneItem.getDeviceType());
            contentValues.put("international_number", phoneItem.getInternationalNumber());
            contentValues.put("mgm_type", phoneItem.getMgmType());
            contentValues.put("is_valid", phoneItem.isValidPhoneNumber() ? 1 : 0);
            contentValues.put("phone_type", phoneItem.getPhoneType());
            contentValues.put("sync", phoneItem.isSynced() ? 1 : 0);
            contentValues.put("fqdn", phoneItem.getFqdn());
            contentValues.put("admin", phoneItem.getAdminType());
            contentValues.put("is_pushed", phoneItem.isPushedFromServer() ? 1 : 0);
            contentValues.put("geolocation_latitude", phoneItem.getGeolocationLatitude());
            contentValues.put("geolocation_longitude", phoneItem.getGeolocationLongitude());
            contentValues.put("geolocation_accuracy", phoneItem.getGeolocationAccuracy());
            contentValues.put("geolocation_address", phoneItem.getGeolocationAddress());
            contentValues.put("geolocation_speed", phoneItem.getGeolocationSpeed());
            contentValues.put("last_subscriber_data_date", phoneItem.getLastSubscriberDataDate());
            contentValues.put("geolocation_user_availability", phoneItem.getUserAvailability());
            contentValues.put("geolocation_battery_level", phoneItem.getBatteryLevel());
            contentValues.put("geolocation_signal_strength", phoneItem.getSignalStrength());
            contentValues.put("geolocation_network_type", phoneItem.getNetworkType());
            contentValues.put("wt_supervisory_level", phoneItem.getWTSupervisoryLevel());
            contentValues.put("robot_type", phoneItem.getRobotType());
            contentValues.put("battery_network_date", phoneItem.getBatteryNetworkDate());
            contentValues.put("hidden", phoneItem.isHidden() ? 1 : 0);
            contentValues.put("type", phoneItem.getType());
            contentValues.put("geolocation_error_reason", phoneItem.getGeolocationErrorReason());
            contentValues.put("geolocation_mcc", phoneItem.getMCC());
            contentValues.put("geolocation_mnc", phoneItem.getMNC());
            contentValues.put("user_reachability", phoneItem.getUserReachability());
            contentValues.put("geolocation_error_reason_date", phoneItem.getGeolocationErrorReasonDate());
            contentValues.put("geolocation_error_reason_accuracy", phoneItem.getGeolocationErrorReasonAccuracy());
            contentValues.put("phone_operational_status_id", phoneItem.getOperationalStatus());
            contentValues.put("role_icon_id", phoneItem.getRoleIcon());
            contentValues.put("user_connected_status", phoneItem.isUserConnected() ? 1 : 0);
        }
        // The cache and the contact are updated only when at least one row changed; a failed or
        // empty write leaves them as they were.
        if (LocalDao.updatePhone(context, phoneItem, contentValues) > 0) {
            cachePhone(phoneItem);
            updateContactMgmType(context, phoneItem);
            syncPushedStatusToContact(context, phoneItem);
        }
    }

    /**
     * Applies an arbitrary change set: an empty one returns before any database call. After a
     * successful write, the fields are mirrored into the cached copy key by key.
     */
    public void updatePhone(Context context, PhoneItem phoneItem, ContentValues contentValues) {
        if (contentValues.size() == 0) {
            return;
        }
        if (LocalDao.updatePhone(context, phoneItem, contentValues) > 0) {
            // The old mgm type and pushed flag are read before the cached copy is changed below,
            // since phoneItem may be that same cached instance and would otherwise already hold
            // the new values.
            final int old_mgm_type = phoneItem.getMgmType();
            final int old_is_Pushed_status = phoneItem.isPushedFromServer() ? 1 : 0;
            PhoneItem cachedPhoneItem = cache.get(phoneItem.getId());
            // A phone not in cache is not added here; only the database row changes, and later
            // lookups load it.
            if (cachedPhoneItem != null) {
                if (contentValues.containsKey("system_contact_id")) {
                    cachedPhoneItem._setSystemContactId(contentValues.getAsString("system_contact_id"));
                }
                if (contentValues.containsKey("international_number")) {
                    // The old number's key is removed before the rename, so the map does not keep
                    // pointing the old number at this id.
                    idByInternationalNumber.remove(cachedPhoneItem.getInternationalNumber());
                    cachedPhoneItem._setInternationalNumber(contentValues.getAsString("international_number"));
                    idByInternationalNumber.put(phoneItem.getInternationalNumber(), phoneItem.getId());
                }
                if (contentValues.containsKey("is_valid")) {
                    // is_valid, sync and hidden are read as booleans, while is_pushed and
                    // user_connected_status compare an integer with 1.
                    cachedPhoneItem._setIsValidPhoneNumber(contentValues.getAsBoolean("is_valid"));
                }
                if (contentValues.containsKey("phone_type")) {
                    cachedPhoneItem._setPhoneType(contentValues.getAsInteger("phone_type"));
                }
                if (contentValues.containsKey("mgm_type")) {
                    cachedPhoneItem._setMgmType(contentValues.getAsInteger("mgm_type"));
                }
                if (contentValues.containsKey("device_type")) {
                    cachedPhoneItem._setDeviceType(contentValues.getAsInteger("device_type"));
                }
                if (contentValues.containsKey("fqdn")) {
                    cachedPhoneItem._setFqdn(contentValues.getAsString("fqdn"));
                }
                if (contentValues.containsKey("sync")) {
                    cachedPhoneItem._setSynced(contentValues.getAsBoolean("sync"));
                }
                if (contentValues.containsKey("admin")) {
                    cachedPhoneItem._setAdminType(contentValues.getAsInteger("admin"));
                }
                if (contentValues.containsKey("hidden")) {
                    cachedPhoneItem._setHidden(contentValues.getAsBoolean("hidden"));
                }
                if (contentValues.containsKey("is_pushed")) {
                    cachedPhoneItem._setPushedFromServer(1 == contentValues.getAsInteger("is_pushed"));
                }
                if (contentValues.containsKey("geolocation_latitude")) {
                    cachedPhoneItem._setGeolocationLatitude(contentValues.getAsDouble("geolocation_latitude"));
                }
                if (contentValues.containsKey("geolocation_longitude")) {
                    cachedPhoneItem._setGeolocationLongitude(contentValues.getAsDouble("geolocation_longitude"));
                }
                if (contentValues.containsKey("geolocation_accuracy")) {
                    cachedPhoneItem._setGeolocationAccuracy(contentValues.getAsInteger("geolocation_accuracy"));
                }
                if (contentValues.containsKey("geolocation_address")) {
                    cachedPhoneItem._setGeolocationAddress(contentValues.getAsString("geolocation_address"));
                }
                if (contentValues.containsKey("geolocation_speed")) {
                    cachedPhoneItem._setGeolocationSpeed(contentValues.getAsInteger("geolocation_speed"));
                }
                if (contentValues.containsKey("last_subscriber_data_date")) {
                    cachedPhoneItem._setLastSubscriberDataDate(contentValues.getAsString("last_subscriber_data_date"));
                }
                if (contentValues.containsKey("geolocation_user_availability")) {
                    cachedPhoneItem._setUserAvailability(contentValues.getAsInteger("geolocation_user_availability"));
                }
                if (contentValues.containsKey("geolocation_battery_level")) {
                    cachedPhoneItem._setBatteryLevel(contentValues.getAsInteger("geolocation_battery_level"));
                }
                if (contentValues.containsKey("geolocation_signal_strength")) {
                    cachedPhoneItem._setSignalStrength(contentValues.getAsInteger("geolocation_signal_strength"));
                }
                if (contentValues.containsKey("geolocation_network_type")) {
                    cachedPhoneItem._setNetworkType(contentValues.getAsString("geolocation_network_type"));
                }
                if (contentValues.containsKey("wt_supervisory_level")) {
                    cachedPhoneItem._setWTSupervisoryLevel(contentValues.getAsInteger("wt_supervisory_level"));
                }
                if (contentValues.containsKey("robot_type")) {
                    cachedPhoneItem._setRobotType(contentValues.getAsString("robot_type"));
                }
                if (contentValues.containsKey("battery_network_date")) {
                    cachedPhoneItem._setBatteryNetworkDate(contentValues.getAsString("battery_network_date"));
                }
                if (contentValues.containsKey("type")) {
                    cachedPhoneItem.setType(contentValues.getAsInteger("type"));
                }
                if (contentValues.containsKey("geolocation_error_reason")) {
                    cachedPhoneItem.setGeolocationErrorReason(contentValues.getAsInteger("geolocation_error_reason"));
                }
                if (contentValues.containsKey("geolocation_mcc")) {
                    cachedPhoneItem.setMCC(contentValues.getAsString("geolocation_mcc"));
                }
                if (contentValues.containsKey("geolocation_mnc")) {
                    cachedPhoneItem.setMNC(contentValues.getAsString("geolocation_mnc"));
                }
                if (contentValues.containsKey("user_reachability")) {
                    cachedPhoneItem._setUserReachability(contentValues.getAsInteger("user_reachability"));
                }
                if (contentValues.containsKey("geolocation_error_reason_date")) {
                    cachedPhoneItem._setGeolocationErrorReasonDate(
                            contentValues.getAsString("geolocation_error_reason_date"));
                }
                if (contentValues.containsKey("geolocation_error_reason_accuracy")) {
                    cachedPhoneItem._setGeolocationErrorReasonAccuracy(
                            contentValues.getAsInteger("geolocation_error_reason_accuracy"));
                }
                if (contentValues.containsKey("geolocation_application_data")) {
                    cachedPhoneItem._setGeolocationApplicationData(
                            contentValues.getAsString("geolocation_application_data"));
                }
                if (contentValues.containsKey("phone_operational_status_id")) {
                    cachedPhoneItem._setOperationalStatus(
                            contentValues.getAsInteger("phone_operational_status_id"));
                }
                if (contentValues.containsKey("role_icon_id")) {
                    cachedPhoneItem._setRoleIcon(contentValues.getAsInteger("role_icon_id"));
                }
                if (contentValues.containsKey("user_connected_status")) {
                    cachedPhoneItem._setUserConnected(contentValues.getAsInteger("user_connected_status") == 1);
                }
            }
            Integer newMGMType = contentValues.getAsInteger("mgm_type");
            // The contact's mgm type is recomputed only when mgm_type is in the change set and
            // differs from the old value. Example: old 0 and mgm_type 1 trigger it; 1 and 1 do
            // not.
            if (newMGMType != null && old_mgm_type != newMGMType) {
                updateContactMgmType(context, phoneItem);
            }
            Integer isPushedStatus = contentValues.getAsInteger("is_pushed");
            // Same rule for is_pushed: the contact is resynced only when the key is present and
            // its integer value differs from the old 0 or 1.
            if (isPushedStatus != null && old_is_Pushed_status != isPushedStatus) {
                syncPushedStatusToContact(context, phoneItem);
            }
        }
    }

    /**
     * Sets the contact's is_pushed to 1 if any phone sharing its system contact id is pushed from
     * server, else 0. Example: two phones, one pushed, gives 1. Nothing is written when the phone
     * has no contact id, the contact is not found, or the phone list is null or empty.
     */
    public void syncPushedStatusToContact(Context context, PhoneItem phoneItem) {
        if (StringUtil.isBlank(phoneItem.getSystemContactId())) {
            return;
        }
        ContactItem contact = ContactDataProvider.getInstance()
                .getContactBySystemContactId(context, phoneItem.getSystemContactId());
        if (contact == null) {
            return;
        }
        // The phone list is read from the database, so the result reflects stored rows rather than
        // cached copies.
        ArrayList<PhoneItem> phoneItems = getPhonesBySystemContactId(phoneItem.getSystemContactId());
        if (phoneItems == null || phoneItems.isEmpty()) {
            return;
        }

        boolean hasPushedPhone = false;
        for (PhoneItem item : phoneItems) {
            if (item.isPushedFromServer()) {
                hasPushedPhone = true;
                break;
            }
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_pushed", hasPushedPhone ? 1 : 0);
        ContactDataProvider.getInstance().updateContact(context, contact, contentValues);
    }

    /**
     * Recomputes the contact's "type_mgm" from its phones. Nothing is done without a system
     * contact id or a matching contact.
     */
    public void updateContactMgmType(Context context, PhoneItem phoneItem) {
        if (StringUtil.isBlank(phoneItem.getSystemContactId())) {
            return;
        }
        ContactItem contact = ContactDataProvider.getInstance()
                .getContactBySystemContactId(context, phoneItem.getSystemContactId());

        if (contact == null) {
            return;
        }
        ArrayList<PhoneItem> phoneList = getPhonesBySystemContactId(phoneItem.getSystemContactId());
        // This phone alone being mgm type 1 is enough to set the contact to 1, whatever its
        // sibling phones hold.
        if (phoneItem.getMgmType() == 1 && contact.getType() != 1) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("type_mgm", 1);
            ContactDataProvider.getInstance().updateContact(context, contact, contentValues);
        } else if (phoneItem.getMgmType() != contact.getType() && phoneList != null && !phoneList.isEmpty()) {
            boolean unique_MDM = true;
            for (PhoneItem phoneItemTmp : phoneList) {
                if (phoneItemTmp.getMgmType() == 1) {
                    unique_MDM = false;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("type_mgm", 1);
                    ContactDataProvider.getInstance().updateContact(context, contact, contentValues);
                    break;
                }
            }
            if (unique_MDM) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("type_mgm", 0);
                ContactDataProvider.getInstance().updateContact(context, contact, contentValues);
                return;
            }
        }
    }

    /**
     * Inserts a new phone row unless its number is blank or already present in
     * idByInternationalNumber. In both of those cases nothing is written and no id is assigned.
     */
    public void addPhone(Context context, PhoneItem phoneItem) {
        if (StringUtil.isBlank(phoneItem.getInternationalNumber())) {
            Logger.w(Pair.create("PhoneDataProvider", "addPhoneItem"), "PHONE|PHONE_DB_OPERATION",
                    "addPhoneItem : international number is empty");
            return;
        }

        if (idByInternationalNumber.containsKey(phoneItem.getInternationalNumber())) {
            return;
        }

        PhonesEntity phoneEntity = PhoneMapper.INSTANCE.toPhoneEntity(phoneItem);
        final long id;
        if (phoneEntity == null) {
            // A null mapping result is treated as a failed insert, using the same -1 that a failed
            // Room insert returns.
            id = -1L;
        } else {
            id = DatabaseProvider.getInstance(context).phoneDao().insert(phoneEntity);
        }
        // Only a positive row id counts as success. The id is set before cachePhone because the
        // cache is keyed by it, and before the contact updates, which look up the phone's
        // siblings.
        if (id > 0) {
            phoneItem._setId(String.valueOf(id));
            updateContactMgmType(context, phoneItem);
            syncPushedStatusToContact(context, phoneItem);
            cachePhone(phoneItem);
        }
    }

    /**
     * Runs the DAO's shared delete-all statement in a transaction. assertNotMainThread throws when
     * called on the main thread.
     */
    public void deleteAllPhones(Context context) {
        PhoneDao phoneDao = DatabaseProvider.getInstance(context).phoneDao();
        androidx.room.RoomDatabase roomDatabase = (androidx.room.RoomDatabase) phoneDao.database;
        roomDatabase.assertNotMainThread();
        SharedSQLiteStatement statement = (SharedSQLiteStatement) phoneDao.deleteAllStatement;
        androidx.sqlite.db.SupportSQLiteStatement sqliteStatement = statement.acquire();
        // The outer finally releases the statement back to Room even when the transaction throws,
        // and the inner finally always ends the transaction, committing only after
        // setTransactionSuccessful.
        try {
            roomDatabase.beginTransaction();
            try {
                sqliteStatement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            statement.release(sqliteStatement);
        }
    }

    /**
     * Runs the DAO's shared not-synced update statement with the same pattern as deleteAllPhones:
     * off the main thread, in a transaction, with the statement released in the outer finally.
     */
    public void updateAllNotSynced(Context context) {
        Logger.d(Pair.create("LocalPhoneDao", "updateAllNotSynced"), "PHONE|PHONE_DB_OPERATION",
                "Update All Not Synced");
        PhoneDao phoneDao = DatabaseProvider.getInstance(context).phoneDao();
        androidx.room.RoomDatabase roomDatabase = (androidx.room.RoomDatabase) phoneDao.database;
        roomDatabase.assertNotMainThread();
        SharedSQLiteStatement statement = (SharedSQLiteStatement) phoneDao.updateAllNotSyncedStatement;
        androidx.sqlite.db.SupportSQLiteStatement sqliteStatement = statement.acquire();
        try {
            roomDatabase.beginTransaction();
            try {
                sqliteStatement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            statement.release(sqliteStatement);
        }
    }
}
