/*
 * Runs one prepared Room query and turns its cursor into an ArrayList, with kind choosing how rows
 * are mapped. Kind 0 reads seven positional columns inside a transaction, in two passes. The first
 * pass gathers the distinct non-null ids from column 0 into a LongSparseArray and hands that map
 * to dao.fetchContacts. The second pass builds a LitePhone for each row and pairs it with the
 * contact stored under its id. Any other kind reads full PhonesEntity rows by column name, in one
 * pass and without a transaction. Both paths close the cursor and release the query in finally
 * blocks, so the query is given back even when mapping throws.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import app.data.entity.LitePhone;
import app.data.entity.LitePhoneWithContact;
import app.data.entity.LiteSingleContact;
import app.data.entity.PhonesEntity;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryCallable implements Callable {
    /**
     * Chooses the mapping in call: 0 produces LitePhoneWithContact rows, and every other value
     * produces PhonesEntity rows.
     */
    public final int kind;
    /**
     * Supplies the RoomDatabase through its database field and, for kind 0, the fetchContacts call
     * that receives the id map.
     */
    public final AcceptAllFilter dao;
    /**
     * Statement run by call; it is released at the end of call whether the mapping succeeds or
     * throws.
     */
    public final RoomSQLiteQuery query;

    public QueryCallable(AcceptAllFilter acceptAllFilter, RoomSQLiteQuery sqlQuery, int i) {
        this.kind = i;
        this.dao = acceptAllFilter;
        this.query = sqlQuery;
    }

    /**
     * Returns a new ArrayList of mapped rows. An exception from the query or from a cursor read
     * reaches the caller only after the finally blocks have run, so a list that is returned is
     * never null.
     */
    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                {
                    RoomSQLiteQuery sqlQuery = query;
                    AcceptAllFilter phonesDao = dao;
                    RoomDatabase database = (RoomDatabase) phonesDao.database;
                    // The transaction covers both passes and the fetchContacts call, so each phone
                    // and the contact it is paired with come from one consistent database state.
                    database.beginTransaction();
                    ArrayList list;
                    try {
                        // The true flag lets Room copy the result into an in-memory cursor when it
                        // would not fit one cursor window, which matters because this branch walks
                        // the rows twice.
                        Cursor cursor = DBUtil.query(database, sqlQuery, true);
                        try {
                            // Collect the contact keys first, then load the related contacts in one pass.
                            LongSparseArray contacts = new LongSparseArray();
                            // First pass: only column 0 is read, to learn which contact ids the
                            // phones refer to.
                            while (cursor.moveToNext()) {
                                Long key;
                                // A NULL id means the phone has no contact and adds no key.
                                // Repeated ids collapse because LongSparseArray keeps each key
                                // once; for example, ids 5, 5, NULL, 7 leave keys {5, 7}, each
                                // holding null until fetchContacts runs.
                                if (cursor.isNull(0)) {
                                    key = null;
                                } else {
                                    key = cursor.getLong(0);
                                }
                                if (key != null) {
                                    contacts.put(key, null);
                                }
                            }
                            // Rewinds to before the first row. Without this, the second loop's
                            // first moveToNext would return false and the list would stay empty.
                            cursor.moveToPosition(-1);
                            // The second pass reads each value back with contacts.get and casts it
                            // to LiteSingleContact, so the contacts are expected to be written
                            // into this same map. A key whose value is still null gives a pair
                            // with a null contact.
                            phonesDao.fetchContacts(contacts);
                            // Capacity is the row count, which is also the final size, because
                            // every row adds exactly one pair.
                            list = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                // Columns are read by position, so the query must select them in
                                // this order: 0 is the nullable contact id, 1, 4 and 5 are longs,
                                // 2 and 3 are nullable strings, and 6 is a nullable int. The plain
                                // getLong reads turn SQL NULL into 0.
                                Long contactId = cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
                                long secondColumn = cursor.getLong(1);
                                String thirdColumn = cursor.isNull(2) ? null : cursor.getString(2);
                                String fourthColumn = cursor.isNull(3) ? null : cursor.getString(3);
                                long fifthColumn = cursor.getLong(4);
                                long sixthColumn = cursor.getLong(5);
                                Integer seventhColumn = cursor.isNull(6) ? null : Integer.valueOf(cursor.getInt(6));
                                // The constructor takes the columns out of order, as 6, 0, 2, 4,
                                // 1, 3, 5. For example, the row (7, 10, "a", "b", 20, 30, 2)
                                // becomes LitePhone(2, 7, "a", 20, 10, "b", 30).
                                LitePhone phone = new LitePhone(seventhColumn, contactId, thirdColumn, fifthColumn, secondColumn, fourthColumn, sixthColumn);
                                Long relationKey;
                                // Column 0 is read again as the lookup key. A NULL id, or an id
                                // whose map value is still null, gives a LitePhoneWithContact with
                                // a null contact.
                                if (cursor.isNull(0)) {
                                    relationKey = null;
                                } else {
                                    relationKey = cursor.getLong(0);
                                }
                                LiteSingleContact contact = relationKey != null ? (LiteSingleContact) contacts.get(relationKey.longValue()) : null;
                                list.add(new LitePhoneWithContact(phone, contact));
                            }
                            // Marked successful only after every row is mapped; if anything above
                            // throws, endTransaction ends the transaction without this mark.
                            database.setTransactionSuccessful();
                        } finally {
                            // This inner finally runs before the outer one, so the cursor is
                            // closed and the query released before the transaction ends, on
                            // success and on failure alike.
                            cursor.close();
                            sqlQuery.release();
                        }
                    } finally {
                        // The list is returned only if both finally blocks complete without
                        // throwing.
                        database.endTransaction();
                    }
                    return list;
                }
            default:
                {
                    // This branch opens no transaction and passes false, so Room hands back its
                    // cursor without copying, and the rows are read once.
                    RoomDatabase database = (RoomDatabase) dao.database;
                    RoomSQLiteQuery sqlQuery = query;
                    Cursor cursor = DBUtil.query(database, sqlQuery, false);
                    ArrayList list;
                    try {
                        // Indexes are looked up by name, so the select may list the columns in any
                        // order. getColumnIndex yields -1 for a name that is absent from the
                        // result, so the query has to select every one of these columns.
                        int systemContactIdIndex = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                        int mgmTypeIndex = CursorUtil.getColumnIndex(cursor, "mgm_type");
                        int deviceTypeIndex = CursorUtil.getColumnIndex(cursor, "device_type");
                        int internationalNumberIndex = CursorUtil.getColumnIndex(cursor, "international_number");
                        int isValidIndex = CursorUtil.getColumnIndex(cursor, "is_valid");
                        int fqdnIndex = CursorUtil.getColumnIndex(cursor, "fqdn");
                        int syncIndex = CursorUtil.getColumnIndex(cursor, "sync");
                        int adminIndex = CursorUtil.getColumnIndex(cursor, "admin");
                        int hiddenIndex = CursorUtil.getColumnIndex(cursor, "hidden");
                        int isPushedIndex = CursorUtil.getColumnIndex(cursor, "is_pushed");
                        int latitudeIndex = CursorUtil.getColumnIndex(cursor, "geolocation_latitude");
                        int longitudeIndex = CursorUtil.getColumnIndex(cursor, "geolocation_longitude");
                        int accuracyIndex = CursorUtil.getColumnIndex(cursor, "geolocation_accuracy");
                        int addressIndex = CursorUtil.getColumnIndex(cursor, "geolocation_address");
                        int speedIndex = CursorUtil.getColumnIndex(cursor, "geolocation_speed");
                        int lastSubscriberDataDateIndex = CursorUtil.getColumnIndex(cursor, "last_subscriber_data_date");
                        int userAvailabilityIndex = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
                        int batteryLevelIndex = CursorUtil.getColumnIndex(cursor, "geolocation_battery_level");
                        int signalStrengthIndex = CursorUtil.getColumnIndex(cursor, "geolocation_signal_strength");
                        int networkTypeIndex = CursorUtil.getColumnIndex(cursor, "geolocation_network_type");
                        int wtSupervisoryLevelIndex = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
                        int robotTypeIndex = CursorUtil.getColumnIndex(cursor, "robot_type");
                        int batteryNetworkDateIndex = CursorUtil.getColumnIndex(cursor, "battery_network_date");
                        int typeIndex = CursorUtil.getColumnIndex(cursor, "type");
                        int errorReasonIndex = CursorUtil.getColumnIndex(cursor, "geolocation_error_reason");
                        int userReachabilityIndex = CursorUtil.getColumnIndex(cursor, "user_reachability");
                        int errorReasonDateIndex = CursorUtil.getColumnIndex(cursor, "geolocation_error_reason_date");
                        int errorReasonAccuracyIndex = CursorUtil.getColumnIndex(cursor, "geolocation_error_reason_accuracy");
                        int applicationDataIndex = CursorUtil.getColumnIndex(cursor, "geolocation_application_data");
                        int phoneOperationalStatusIdIndex = CursorUtil.getColumnIndex(cursor, "phone_operational_status_id");
                        int roleIconIdIndex = CursorUtil.getColumnIndex(cursor, "role_icon_id");
                        int userConnectedStatusIndex = CursorUtil.getColumnIndex(cursor, "user_connected_status");
                        int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
                        int systemRecipientIdIndex = CursorUtil.getColumnIndex(cursor, "system_recipient_id");
                        int phoneTypeIndex = CursorUtil.getColumnIndex(cursor, "phone_type");
                        int phoneTypeCustomValueIndex = CursorUtil.getColumnIndex(cursor, "phone_type_custom_value");
                        int allowVideoStreamingIndex = CursorUtil.getColumnIndex(cursor, "allow_video_streaming");
                        int allowReceiveVideoStreamingIndex = CursorUtil.getColumnIndex(cursor, "allow_receive_video_streaming");
                        int allowShareVideoStreamingIndex = CursorUtil.getColumnIndex(cursor, "allow_share_video_streaming");
                        int mccIndex = CursorUtil.getColumnIndex(cursor, "geolocation_mcc");
                        int mncIndex = CursorUtil.getColumnIndex(cursor, "geolocation_mnc");
                        int allowVoipIndex = CursorUtil.getColumnIndex(cursor, "allow_voip");
                        int allowWalkieTalkieIndex = CursorUtil.getColumnIndex(cursor, "allow_walkie_talkie");
                        int allowVoipVideoIndex = CursorUtil.getColumnIndex(cursor, "allow_voip_video");
                        int allowCallOutIndex = CursorUtil.getColumnIndex(cursor, "allow_call_out");
                        int subscriberDataStatusIndex = CursorUtil.getColumnIndex(cursor, "subscriber_data_status");
                        int deviceStatusIndex = CursorUtil.getColumnIndex(cursor, "geolocation_device_status");
                        int canDeactivateGeolocationIndex = CursorUtil.getColumnIndex(cursor, "can_deactivate_geolocation");
                        int geolocationActivatedIndex = CursorUtil.getColumnIndex(cursor, "geolocation_activated");
                        int inDispatcherRightsListIndex = CursorUtil.getColumnIndex(cursor, "in_dispatcher_rights_list");
                        int totrInstalledIndex = CursorUtil.getColumnIndex(cursor, "is_TOTR_installed");
                        // Sized to the row count, since each row adds exactly one PhonesEntity.
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            boolean contactIdNull = cursor.isNull(systemContactIdIndex);
                            // Stays null unless the mnc column holds a value; it is assigned
                            // further down, after the constructor call.
                            String geolocationMnc = null;
                            Long systemContactId = contactIdNull ? null : Long.valueOf(cursor.getLong(systemContactIdIndex));
                            // Fields read with a bare getLong or getInt have no null check, so a
                            // SQL NULL there becomes 0 and looks the same as a stored zero.
                            // Nullable fields are checked with isNull first and become Java null.
                            long mgmType = cursor.getLong(mgmTypeIndex);
                            int deviceType = cursor.getInt(deviceTypeIndex);
                            String internationalNumber = cursor.isNull(internationalNumberIndex) ? null : cursor.getString(internationalNumberIndex);
                            long isValid = cursor.getLong(isValidIndex);
                            String fqdn = cursor.isNull(fqdnIndex) ? null : cursor.getString(fqdnIndex);
                            long sync = cursor.getLong(syncIndex);
                            long admin = cursor.getLong(adminIndex);
                            long hidden = cursor.getLong(hiddenIndex);
                            long isPushed = cursor.getLong(isPushedIndex);
                            Double latitude = cursor.isNull(latitudeIndex) ? null : Double.valueOf(cursor.getDouble(latitudeIndex));
                            Double longitude = cursor.isNull(longitudeIndex) ? null : Double.valueOf(cursor.getDouble(longitudeIndex));
                            Long accuracy;
                            if (cursor.isNull(accuracyIndex)) {
                                accuracy = null;
                            } else {
                                accuracy = cursor.getLong(accuracyIndex);
                            }
                            String address = cursor.isNull(addressIndex) ? null : cursor.getString(addressIndex);
                            long speed = cursor.getLong(speedIndex);
                            String lastSubscriberDataDate;
                            if (cursor.isNull(lastSubscriberDataDateIndex)) {
                                lastSubscriberDataDate = null;
                            } else {
                                lastSubscriberDataDate = cursor.getString(lastSubscriberDataDateIndex);
                            }
                            long userAvailability = cursor.getLong(userAvailabilityIndex);
                            Long batteryLevel;
                            if (cursor.isNull(batteryLevelIndex)) {
                                batteryLevel = null;
                            } else {
                                batteryLevel = cursor.getLong(batteryLevelIndex);
                            }
                            Long signalStrength;
                            if (cursor.isNull(signalStrengthIndex)) {
                                signalStrength = null;
                            } else {
                                signalStrength = cursor.getLong(signalStrengthIndex);
                            }
                            String networkType;
                            if (cursor.isNull(networkTypeIndex)) {
                                networkType = null;
                            } else {
                                networkType = cursor.getString(networkTypeIndex);
                            }
                            Long wtSupervisoryLevel;
                            if (cursor.isNull(wtSupervisoryLevelIndex)) {
                                wtSupervisoryLevel = null;
                            } else {
                                wtSupervisoryLevel = cursor.getLong(wtSupervisoryLevelIndex);
                            }
                            String robotType;
                            if (cursor.isNull(robotTypeIndex)) {
                                robotType = null;
                            } else {
                                robotType = cursor.getString(robotTypeIndex);
                            }
                            String batteryNetworkDate;
                            if (cursor.isNull(batteryNetworkDateIndex)) {
                                batteryNetworkDate = null;
                            } else {
                                batteryNetworkDate = cursor.getString(batteryNetworkDateIndex);
                            }
                            long type = cursor.getLong(typeIndex);
                            long errorReason = cursor.getLong(errorReasonIndex);
                            long userReachability = cursor.getLong(userReachabilityIndex);
                            String errorReasonDate;
                            if (cursor.isNull(errorReasonDateIndex)) {
                                errorReasonDate = null;
                            } else {
                                errorReasonDate = cursor.getString(errorReasonDateIndex);
                            }
                            Long errorReasonAccuracy;
                            if (cursor.isNull(errorReasonAccuracyIndex)) {
                                errorReasonAccuracy = null;
                            } else {
                                errorReasonAccuracy = cursor.getLong(errorReasonAccuracyIndex);
                            }
                            String applicationData;
                            if (cursor.isNull(applicationDataIndex)) {
                                applicationData = null;
                            } else {
                                applicationData = cursor.getString(applicationDataIndex);
                            }
                            long phoneOperationalStatusId = cursor.getLong(phoneOperationalStatusIdIndex);
                            long roleIconId = cursor.getLong(roleIconIdIndex);
                            long userConnectedStatus = cursor.getLong(userConnectedStatusIndex);
                            // The constructor takes the first 32 values, in the same order as the
                            // lookups from system_contact_id to user_connected_status. The
                            // remaining columns, starting with _id, are set as public fields on
                            // the built entity.
                            PhonesEntity phone = new PhonesEntity(systemContactId, mgmType, deviceType, internationalNumber, isValid, fqdn, sync,
                                    admin, hidden, isPushed, latitude, longitude, accuracy, address, speed, lastSubscriberDataDate,
                                    userAvailability, batteryLevel, signalStrength, networkType, wtSupervisoryLevel, robotType,
                                    batteryNetworkDate, type, errorReason, userReachability, errorReasonDate, errorReasonAccuracy,
                                    applicationData, phoneOperationalStatusId, roleIconId, userConnectedStatus);
                            Integer id;
                            if (cursor.isNull(idIndex)) {
                                id = null;
                            } else {
                                id = cursor.getInt(idIndex);
                            }
                            // id is a nullable Integer, so a row with no _id value leaves phone.id
                            // null rather than 0.
                            phone.id = id;
                            Long systemRecipientId;
                            if (cursor.isNull(systemRecipientIdIndex)) {
                                systemRecipientId = null;
                            } else {
                                systemRecipientId = cursor.getLong(systemRecipientIdIndex);
                            }
                            phone.systemRecipientId = systemRecipientId;
                            // phoneType, the allow_* flags and the status columns after it are
                            // plain getLong reads, so NULL in any of them becomes 0.
                            phone.phoneType = cursor.getLong(phoneTypeIndex);
                            phone.phoneTypeCustomValue = cursor.isNull(phoneTypeCustomValueIndex) ? null : cursor.getString(phoneTypeCustomValueIndex);
                            phone.allowVideoStreaming = cursor.getLong(allowVideoStreamingIndex);
                            phone.allowReceiveVideoStreaming = cursor.getLong(allowReceiveVideoStreamingIndex);
                            phone.allowShareVideoStreaming = cursor.getLong(allowShareVideoStreamingIndex);
                            phone.geolocationMcc = cursor.isNull(mccIndex) ? null : cursor.getString(mccIndex);
                            if (!cursor.isNull(mncIndex)) {
                                geolocationMnc = cursor.getString(mncIndex);
                            }
                            phone.geolocationMnc = geolocationMnc;
                            phone.allowVoip = cursor.getLong(allowVoipIndex);
                            phone.allowWalkieTalkie = cursor.getLong(allowWalkieTalkieIndex);
                            phone.allowVoipVideo = cursor.getLong(allowVoipVideoIndex);
                            phone.allowCallOut = cursor.getLong(allowCallOutIndex);
                            phone.subscriberDataStatus = cursor.getLong(subscriberDataStatusIndex);
                            phone.geolocationDeviceStatus = cursor.getLong(deviceStatusIndex);
                            phone.canDeactivateGeolocation = cursor.getLong(canDeactivateGeolocationIndex);
                            phone.geolocationActivated = cursor.getLong(geolocationActivatedIndex);
                            phone.inDispatcherRightsList = cursor.getLong(inDispatcherRightsListIndex);
                            phone.isTotrInstalled = cursor.getLong(totrInstalledIndex);
                            // The entity is added only after its trailing fields are set, so the
                            // list holds only fully filled entities.
                            list.add(phone);
                        }
                    } finally {
                        cursor.close();
                        sqlQuery.release();
                    }
                    return list;
                }
        }
    }
}
