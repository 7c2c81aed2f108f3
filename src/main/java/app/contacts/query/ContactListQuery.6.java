package app.contacts.query;

import cursors.CursorColumns;
import dbutil.DbUtil;
import roomdb.RoomDatabase;
import sqlite.SqlQuery;

import app.data.entity.LiteContact;
import app.data.entity.LiteContactSmallApiHolder;
import app.data.entity.LiteGroup;
import app.data.entity.LiteSingleContact;
import app.data.entity.LiteSingleContactApiHolder;
import app.data.entity.OperationalStatusEntity;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Callable that runs one prepared query against the owning cache's Room database and maps every
 * row into list entries. The three loaders below differ in which columns they read and which
 * related rows they attach.
 */
public final class ContactListQuery implements Callable {
    public final int mode;
    public final ContactCache owner;
    public final SqlQuery query;

    /**
     * Builds one LiteContactSmallApiHolder per row, each paired with the relation list for its
     * system_contact_id. The cursor is read twice inside one transaction, so the relation lookup
     * and the row mapping see the same data.
     */
    private final Object loadContacts() {
        try {
            ContactCache cache = this.owner;
            RoomDatabase db = (RoomDatabase) cache.database;
            // The transaction is opened before the query and is ended on every exit path below,
            // including a failing query, a failing row or a failing close.
            db.beginTransaction();
            Cursor cursor;
            try {
                cursor = DbUtil.query(db, query, true);
            } catch (Throwable th) {
                // If the query itself throws there is no cursor to close, so only the transaction
                // is ended before rethrowing.
                db.endTransaction();
                throw th;
            }
            ArrayList arrayList;
            try {
                int idColumn = CursorColumns.getColumnIndex(cursor, "_id");
                int systemContactIdColumn = CursorColumns.getColumnIndex(cursor, "system_contact_id");
                int firstNameColumn = CursorColumns.getColumnIndex(cursor, "first_name");
                int lastNameColumn = CursorColumns.getColumnIndex(cursor, "last_name");
                int displayNameColumn = CursorColumns.getColumnIndex(cursor, "display_name");
                int aliasColumn = CursorColumns.getColumnIndex(cursor, "alias");
                int contactGroupIdColumn = CursorColumns.getColumnIndex(cursor, "contact_group_id");
                int contactGroupNameColumn = CursorColumns.getColumnIndex(cursor, "contact_group_name");
                int radioChannelNameColumn = CursorColumns.getColumnIndex(cursor, "radio_channel_name");
                int radioChannelIdentifierColumn = CursorColumns.getColumnIndex(cursor, "radio_channel_identifier");
                int channelLevelColumn = CursorColumns.getColumnIndex(cursor, "channel_level");
                int sortKeyColumn = CursorColumns.getColumnIndex(cursor, "sort_key");
                int photoUriColumn = CursorColumns.getColumnIndex(cursor, "photo_uri");
                int emailColumn = CursorColumns.getColumnIndex(cursor, "email");
                int isFavoriteColumn = CursorColumns.getColumnIndex(cursor, "is_favorite");
                int contactTypeColumn = CursorColumns.getColumnIndex(cursor, "contact_type");
                int typeMgmColumn = CursorColumns.getColumnIndex(cursor, "type_mgm");
                int isPushedColumn = CursorColumns.getColumnIndex(cursor, "is_pushed");
                int customStatusColumn = CursorColumns.getColumnIndex(cursor, "custom_status");
                int positionColumn = CursorColumns.getColumnIndex(cursor, "position");
                int geolocationColumn = CursorColumns.getColumnIndex(cursor, "geolocation_user_availability");
                int reachabilityColumn = CursorColumns.getColumnIndex(cursor, "user_reachability");
                int isGuestColumn = CursorColumns.getColumnIndex(cursor, "is_guest");
                int connectedStatusColumn = CursorColumns.getColumnIndex(cursor, "user_connected_status");
                int supervisoryLevelColumn = CursorColumns.getColumnIndex(cursor, "wt_supervisory_level");
                int callGroupColumn = CursorColumns.getColumnIndex(cursor, "prearranged_call_group_id");
                int emergencyCallGroupColumn = CursorColumns.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
                int audioConferenceGroupColumn = CursorColumns.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
                int autoConnectionColumn = CursorColumns.getColumnIndex(cursor, "group_auto_connection");
                int denyTransmissionColumn = CursorColumns.getColumnIndex(cursor, "group_deny_transmission");
                int externalLinkColumn = CursorColumns.getColumnIndex(cursor, "external_link_channel");
                int onlyRecipientColumn = CursorColumns.getColumnIndex(cursor, "available_only_recipient");
                int isMemberColumn = CursorColumns.getColumnIndex(cursor, "is_member");
                int operationalStatusColumn = CursorColumns.getColumnIndex(cursor, "contact_operational_status_id");
                int isGroupColumn = CursorColumns.getColumnIndex(cursor, "is_group");
                int lastLocalUpdateColumn = CursorColumns.getColumnIndex(cursor, "last_local_update");
                int pictureTimestampColumn = CursorColumns.getColumnIndex(cursor, "picture_timestamp");
                int groupIdsColumn = CursorColumns.getColumnIndex(cursor, "group_ids");
                int contactIdsColumn = CursorColumns.getColumnIndex(cursor, "contact_ids");
                int groupPhoneNumbersColumn = CursorColumns.getColumnIndex(cursor, "group_phone_numbers");
                int denyGroupCommunicationColumn = CursorColumns.getColumnIndex(cursor, "deny_group_communication");
                int multicastColumn = CursorColumns.getColumnIndex(cursor, "multicast_ip_address");
                // Maps each distinct system_contact_id to one list. Contacts with the same id
                // therefore share the same list instance rather than getting copies.
                LongSparseArray relationsByContact = new LongSparseArray();
                // Collect the relation keys first so the related rows can be fetched in one go.
                while (cursor.moveToNext()) {
                    Long key = cursor.isNull(systemContactIdColumn) ? null : Long.valueOf(cursor.getLong(systemContactIdColumn));
                    // The containsKey check keeps a repeated id from replacing a list that is
                    // already in the map. Rows with a null id get no entry here.
                    if (key != null && !relationsByContact.containsKey(key)) {
                        relationsByContact.put(key, new ArrayList());
                    }
                }
                // Rewinds to before the first row so the second pass starts at row 0. Without this
                // the next moveToNext would return false at once and the result would be empty.
                cursor.moveToPosition(-1);
                // Called once with every key gathered in the first pass, so relations are looked
                // up in a single batch and not once per row. It is expected to fill the
                // pre-created lists in place, because the second pass reads those same list
                // objects back out of the map.
                cache.fetchContactRelations(relationsByContact);
                // Presized to the row count, because exactly one entry is added per row.
                arrayList = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    Integer id = idColumn == -1 || cursor.isNull(idColumn) ? null : Integer.valueOf(cursor.getInt(idColumn));
                    Long systemContactId = systemContactIdColumn == -1 || cursor.isNull(systemContactIdColumn) ? null : Long.valueOf(cursor.getLong(systemContactIdColumn));
                    String firstName = firstNameColumn == -1 || cursor.isNull(firstNameColumn) ? null : cursor.getString(firstNameColumn);
                    String lastName = lastNameColumn == -1 || cursor.isNull(lastNameColumn) ? null : cursor.getString(lastNameColumn);
                    String displayName = displayNameColumn == -1 || cursor.isNull(displayNameColumn) ? null : cursor.getString(displayNameColumn);
                    String alias = aliasColumn == -1 || cursor.isNull(aliasColumn) ? null : cursor.getString(aliasColumn);
                    Long contactGroupId = contactGroupIdColumn == -1 || cursor.isNull(contactGroupIdColumn) ? null : Long.valueOf(cursor.getLong(contactGroupIdColumn));
                    String contactGroupName = contactGroupNameColumn == -1 || cursor.isNull(contactGroupNameColumn) ? null : cursor.getString(contactGroupNameColumn);
                    String radioChannelName = radioChannelNameColumn == -1 || cursor.isNull(radioChannelNameColumn) ? null : cursor.getString(radioChannelNameColumn);
                    String radioChannelIdentifier = radioChannelIdentifierColumn == -1 || cursor.isNull(radioChannelIdentifierColumn) ? null : cursor.getString(radioChannelIdentifierColumn);
                    long isGroup = 0L;
                    // For primitive fields, a missing column becomes 0 or false. A SQL NULL is not
                    // checked for here; getLong and getInt on an Android SQLite cursor return 0
                    // for NULL.
                    long channelLevel = channelLevelColumn == -1 ? 0L : cursor.getLong(channelLevelColumn);
                    String sortKey = sortKeyColumn == -1 || cursor.isNull(sortKeyColumn) ? null : cursor.getString(sortKeyColumn);
                    String photoUri = photoUriColumn == -1 || cursor.isNull(photoUriColumn) ? null : cursor.getString(photoUriColumn);
                    String email = emailColumn == -1 || cursor.isNull(emailColumn) ? null : cursor.getString(emailColumn);
                    // Any non-zero stored value counts as a favorite, so 1 and 2 both give true
                    // and only 0 gives false.
                    boolean isFavorite = isFavoriteColumn == -1 ? false : cursor.getInt(isFavoriteColumn) != 0;
                    int contactType = contactTypeColumn == -1 ? 0 : cursor.getInt(contactTypeColumn);
                    long typeMgm = typeMgmColumn == -1 ? 0L : cursor.getLong(typeMgmColumn);
                    long isPushed = isPushedColumn == -1 ? 0L : cursor.getLong(isPushedColumn);
                    String customStatus = customStatusColumn == -1 || cursor.isNull(customStatusColumn) ? null : cursor.getString(customStatusColumn);
                    String position = positionColumn == -1 || cursor.isNull(positionColumn) ? null : cursor.getString(positionColumn);
                    long geolocationAvailability = geolocationColumn == -1 ? 0L : cursor.getLong(geolocationColumn);
                    long reachability = reachabilityColumn == -1 ? 0L : cursor.getLong(reachabilityColumn);
                    long isGuest = isGuestColumn == -1 ? 0L : cursor.getLong(isGuestColumn);
                    long connectedStatus = connectedStatusColumn == -1 ? 0L : cursor.getLong(connectedStatusColumn);
                    Long supervisoryLevel = supervisoryLevelColumn == -1 || cursor.isNull(supervisoryLevelColumn) ? null : Long.valueOf(cursor.getLong(supervisoryLevelColumn));
                    String callGroupId = callGroupColumn == -1 || cursor.isNull(callGroupColumn) ? null : cursor.getString(callGroupColumn);
                    String emergencyCallGroupId = emergencyCallGroupColumn == -1 || cursor.isNull(emergencyCallGroupColumn) ? null : cursor.getString(emergencyCallGroupColumn);
                    String audioConferenceGroupId = audioConferenceGroupColumn == -1 || cursor.isNull(audioConferenceGroupColumn) ? null : cursor.getString(audioConferenceGroupColumn);
                    long autoConnection = autoConnectionColumn == -1 ? 0L : cursor.getLong(autoConnectionColumn);
                    long denyTransmission = denyTransmissionColumn == -1 ? 0L : cursor.getLong(denyTransmissionColumn);
                    long externalLink = externalLinkColumn == -1 ? 0L : cursor.getLong(externalLinkColumn);
                    long onlyRecipient = onlyRecipientColumn == -1 ? 0L : cursor.getLong(onlyRecipientColumn);
                    long isMember = isMemberColumn == -1 ? 0L : cursor.getLong(isMemberColumn);
                    long operationalStatusId = operationalStatusColumn == -1 ? 0L : cursor.getLong(operationalStatusColumn);
                    // isGroup starts at 0 and is overwritten only when the column is present in
                    // the result.
                    if (isGroupColumn != -1) {
                        isGroup = cursor.getLong(isGroupColumn);
                    }
                    String lastLocalUpdate = lastLocalUpdateColumn == -1 || cursor.isNull(lastLocalUpdateColumn) ? null : cursor.getString(lastLocalUpdateColumn);
                    String pictureTimestamp = pictureTimestampColumn == -1 || cursor.isNull(pictureTimestampColumn) ? null : cursor.getString(pictureTimestampColumn);
                    String groupIds = groupIdsColumn == -1 || cursor.isNull(groupIdsColumn) ? null : cursor.getString(groupIdsColumn);
                    String contactIds = contactIdsColumn == -1 || cursor.isNull(contactIdsColumn) ? null : cursor.getString(contactIdsColumn);
                    String groupPhoneNumbers = groupPhoneNumbersColumn == -1 || cursor.isNull(groupPhoneNumbersColumn) ? null : cursor.getString(groupPhoneNumbersColumn);
                    int denyGroupCommunication = denyGroupCommunicationColumn == -1 ? 0 : cursor.getInt(denyGroupCommunicationColumn);
                    String multicastIpAddress = multicastColumn == -1 || cursor.isNull(multicastColumn) ? null : cursor.getString(multicastColumn);
                    LiteContact liteContact = new LiteContact(id, systemContactId, firstName, lastName, displayName, alias,
                            contactGroupId, contactGroupName, radioChannelName, radioChannelIdentifier, channelLevel, sortKey,
                            photoUri, email, isFavorite, contactType, typeMgm, isPushed, customStatus, position,
                            geolocationAvailability, reachability, isGuest, connectedStatus, supervisoryLevel, callGroupId,
                            emergencyCallGroupId, audioConferenceGroupId, autoConnection, denyTransmission, externalLink,
                            onlyRecipient, isMember, operationalStatusId, isGroup, lastLocalUpdate, pictureTimestamp, groupIds,
                            contactIds, groupPhoneNumbers, denyGroupCommunication, multicastIpAddress);
                    Long relationKey = cursor.isNull(systemContactIdColumn) ? null : Long.valueOf(cursor.getLong(systemContactIdColumn));
                    ArrayList relations;
                    // Contacts with a system_contact_id share the list filled by
                    // fetchContactRelations. A contact without one gets its own new empty list, so
                    // the holder never receives a null list for that case.
                    if (relationKey != null) {
                        relations = (ArrayList) relationsByContact.get(relationKey.longValue());
                    } else {
                        relations = new ArrayList();
                    }
                    arrayList.add(new LiteContactSmallApiHolder(liteContact, relations));
                }
                // Marked successful only after every row has been mapped. Any exception before
                // this point ends the transaction without the success flag.
                db.setTransactionSuccessful();
            } catch (Throwable th2) {
                // The cursor is closed first and the original exception is rethrown. The outer
                // catch then ends the transaction in either case: when close succeeds it rethrows
                // th2, and when close fails it rethrows the close failure instead.
                try {
                    cursor.close();
                    throw th2;
                } catch (Throwable th3) {
                    db.endTransaction();
                    throw th3;
                }
            }
            // On the normal path the cursor is also closed before the transaction ends. If close
            // throws, the transaction is still ended and that exception propagates. A transaction
            // already marked successful still counts as successful when it ends this way.
            try {
                cursor.close();
            } catch (Throwable th) {
                db.endTransaction();
                throw th;
            }
            db.endTransaction();
            return arrayList;
        } catch (Throwable th) {
            // Every throwable from this method leaves through rethrow, so callers see whatever it
            // produces rather than the raw exception.
            throw rethrow(th);
        }
    }

    /**
     * Maps rows to LiteGroup without relations or statuses. It makes a single pass, so unlike the
     * other two loaders it opens no transaction. The cursor is closed in the finally block whether
     * mapping succeeds or throws.
     */
    private final Object loadGroups() {
        // The query is run with false where the other loaders pass true, matching the absence of a
        // surrounding transaction here.
        Cursor cursor = DbUtil.query((RoomDatabase) owner.database, query, false);
        try {
            int idColumn = CursorColumns.getColumnIndex(cursor, "_id");
            int systemContactIdColumn = CursorColumns.getColumnIndex(cursor, "system_contact_id");
            int contactGroupIdColumn = CursorColumns.getColumnIndex(cursor, "contact_group_id");
            int contactGroupNameColumn = CursorColumns.getColumnIndex(cursor, "contact_group_name");
            int sortKeyColumn = CursorColumns.getColumnIndex(cursor, "sort_key");
            int channelLevelColumn = CursorColumns.getColumnIndex(cursor, "channel_level");
            int callGroupColumn = CursorColumns.getColumnIndex(cursor, "prearranged_call_group_id");
            int emergencyCallGroupColumn = CursorColumns.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
            int audioConferenceGroupColumn = CursorColumns.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
            int autoConnectionColumn = CursorColumns.getColumnIndex(cursor, "group_auto_connection");
            int denyTransmissionColumn = CursorColumns.getColumnIndex(cursor, "group_deny_transmission");
            int externalLinkColumn = CursorColumns.getColumnIndex(cursor, "external_link_channel");
            int onlyRecipientColumn = CursorColumns.getColumnIndex(cursor, "available_only_recipient");
            int isMemberColumn = CursorColumns.getColumnIndex(cursor, "is_member");
            int contactTypeColumn = CursorColumns.getColumnIndex(cursor, "contact_type");
            int isFavoriteColumn = CursorColumns.getColumnIndex(cursor, "is_favorite");
            int radioChannelNameColumn = CursorColumns.getColumnIndex(cursor, "radio_channel_name");
            int radioChannelIdentifierColumn = CursorColumns.getColumnIndex(cursor, "radio_channel_identifier");
            int groupIdsColumn = CursorColumns.getColumnIndex(cursor, "group_ids");
            int contactIdsColumn = CursorColumns.getColumnIndex(cursor, "contact_ids");
            int groupPhoneNumbersColumn = CursorColumns.getColumnIndex(cursor, "group_phone_numbers");
            int lastLocalUpdateColumn = CursorColumns.getColumnIndex(cursor, "last_local_update");
            int denyGroupCommunicationColumn = CursorColumns.getColumnIndex(cursor, "deny_group_communication");
            int multicastColumn = CursorColumns.getColumnIndex(cursor, "multicast_ip_address");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Integer id = idColumn == -1 || cursor.isNull(idColumn) ? null : Integer.valueOf(cursor.getInt(idColumn));
                Long systemContactId = systemContactIdColumn == -1 || cursor.isNull(systemContactIdColumn) ? null : Long.valueOf(cursor.getLong(systemContactIdColumn));
                Long contactGroupId = contactGroupIdColumn == -1 || cursor.isNull(contactGroupIdColumn) ? null : Long.valueOf(cursor.getLong(contactGroupIdColumn));
                String contactGroupName = contactGroupNameColumn == -1 || cursor.isNull(contactGroupNameColumn) ? null : cursor.getString(contactGroupNameColumn);
                String sortKey = sortKeyColumn == -1 || cursor.isNull(sortKeyColumn) ? null : cursor.getString(sortKeyColumn);
                // isMember defaults to 0 and is set only when the column exists in the result.
                long isMember = 0L;
                long channelLevel = channelLevelColumn == -1 ? 0L : cursor.getLong(channelLevelColumn);
                String callGroupId = callGroupColumn == -1 || cursor.isNull(callGroupColumn) ? null : cursor.getString(callGroupColumn);
                String emergencyCallGroupId = emergencyCallGroupColumn == -1 || cursor.isNull(emergencyCallGroupColumn) ? null : cursor.getString(emergencyCallGroupColumn);
                String audioConferenceGroupId = audioConferenceGroupColumn == -1 || cursor.isNull(audioConferenceGroupColumn) ? null : cursor.getString(audioConferenceGroupColumn);
                long autoConnection = autoConnectionColumn == -1 ? 0L : cursor.getLong(autoConnectionColumn);
                long denyTransmission = denyTransmissionColumn == -1 ? 0L : cursor.getLong(denyTransmissionColumn);
                long externalLink = externalLinkColumn == -1 ? 0L : cursor.getLong(externalLinkColumn);
                long onlyRecipient = onlyRecipientColumn == -1 ? 0L : cursor.getLong(onlyRecipientColumn);
                if (isMemberColumn != -1) {
                    isMember = cursor.getLong(isMemberColumn);
                }
                int contactType = contactTypeColumn == -1 ? 0 : cursor.getInt(contactTypeColumn);
                boolean isFavorite = isFavoriteColumn == -1 ? false : cursor.getInt(isFavoriteColumn) != 0;
                String radioChannelName = radioChannelNameColumn == -1 || cursor.isNull(radioChannelNameColumn) ? null : cursor.getString(radioChannelNameColumn);
                String radioChannelIdentifier = radioChannelIdentifierColumn == -1 || cursor.isNull(radioChannelIdentifierColumn) ? null : cursor.getString(radioChannelIdentifierColumn);
                String groupIds = groupIdsColumn == -1 || cursor.isNull(groupIdsColumn) ? null : cursor.getString(groupIdsColumn);
                String contactIds = contactIdsColumn == -1 || cursor.isNull(contactIdsColumn) ? null : cursor.getString(contactIdsColumn);
                String groupPhoneNumbers = groupPhoneNumbersColumn == -1 || cursor.isNull(groupPhoneNumbersColumn) ? null : cursor.getString(groupPhoneNumbersColumn);
                String lastLocalUpdate = lastLocalUpdateColumn == -1 || cursor.isNull(lastLocalUpdateColumn) ? null : cursor.getString(lastLocalUpdateColumn);
                int denyGroupCommunication = denyGroupCommunicationColumn == -1 ? 0 : cursor.getInt(denyGroupCommunicationColumn);
                String multicastIpAddress = multicastColumn == -1 || cursor.isNull(multicastColumn) ? null : cursor.getString(multicastColumn);
                arrayList.add(new LiteGroup(id, systemContactId, contactGroupId, contactGroupName, sortKey, channelLevel,
                        callGroupId, emergencyCallGroupId, audioConferenceGroupId, autoConnection, denyTransmission,
                        externalLink, onlyRecipient, isMember, contactType, isFavorite, radioChannelName,
                        radioChannelIdentifier, groupIds, contactIds, groupPhoneNumbers, lastLocalUpdate,
                        denyGroupCommunication, multicastIpAddress));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Like loadContacts, but it builds LiteSingleContactApiHolder entries. Besides relations, each
     * entry also gets the OperationalStatusEntity matched by its contact_operational_status_id.
     * The same two-pass cursor read inside one transaction applies.
     */
    private final Object loadContactStatuses() {
        try {
            ContactCache cache = this.owner;
            RoomDatabase db = (RoomDatabase) cache.database;
            // The transaction is opened before the query and closed on every path, in the same
            // order as in loadContacts.
            db.beginTransaction();
            Cursor cursor;
            try {
                cursor = DbUtil.query(db, query, true);
            } catch (Throwable th) {
                db.endTransaction();
                throw th;
            }
            ArrayList arrayList;
            try {
                int idColumn = CursorColumns.getColumnIndex(cursor, "_id");
                int systemContactIdColumn = CursorColumns.getColumnIndex(cursor, "system_contact_id");
                int firstNameColumn = CursorColumns.getColumnIndex(cursor, "first_name");
                int lastNameColumn = CursorColumns.getColumnIndex(cursor, "last_name");
                int displayNameColumn = CursorColumns.getColumnIndex(cursor, "display_name");
                int aliasColumn = CursorColumns.getColumnIndex(cursor, "alias");
                int sortKeyColumn = CursorColumns.getColumnIndex(cursor, "sort_key");
                int photoUriColumn = CursorColumns.getColumnIndex(cursor, "photo_uri");
                int emailColumn = CursorColumns.getColumnIndex(cursor, "email");
                int isFavoriteColumn = CursorColumns.getColumnIndex(cursor, "is_favorite");
                int contactTypeColumn = CursorColumns.getColumnIndex(cursor, "contact_type");
                int typeMgmColumn = CursorColumns.getColumnIndex(cursor, "type_mgm");
                int isPushedColumn = CursorColumns.getColumnIndex(cursor, "is_pushed");
                int customStatusColumn = CursorColumns.getColumnIndex(cursor, "custom_status");
                int positionColumn = CursorColumns.getColumnIndex(cursor, "position");
                int geolocationColumn = CursorColumns.getColumnIndex(cursor, "geolocation_user_availability");
                int reachabilityColumn = CursorColumns.getColumnIndex(cursor, "user_reachability");
                int isGuestColumn = CursorColumns.getColumnIndex(cursor, "is_guest");
                int connectedStatusColumn = CursorColumns.getColumnIndex(cursor, "user_connected_status");
                int supervisoryLevelColumn = CursorColumns.getColumnIndex(cursor, "wt_supervisory_level");
                int lastLocalUpdateColumn = CursorColumns.getColumnIndex(cursor, "last_local_update");
                int operationalStatusColumn = CursorColumns.getColumnIndex(cursor, "contact_operational_status_id");
                int groupIdsColumn = CursorColumns.getColumnIndex(cursor, "group_ids");
                int pictureTimestampColumn = CursorColumns.getColumnIndex(cursor, "picture_timestamp");
                LongSparseArray relationsByContact = new LongSparseArray();
                // Keys are status ids and values start as null placeholders. After
                // fetchOperationalStatuses runs, a key that still maps to null gives a null entity
                // for that row.
                LongSparseArray statusesById = new LongSparseArray();
                // Collect the relation keys first so the related rows can be fetched in one go.
                while (cursor.moveToNext()) {
                    Long key = cursor.isNull(systemContactIdColumn) ? null : Long.valueOf(cursor.getLong(systemContactIdColumn));
                    if (key != null && !relationsByContact.containsKey(key)) {
                        relationsByContact.put(key, new ArrayList());
                    }
                    // Putting an id that is already present simply overwrites it with null again,
                    // so duplicate status ids across rows collapse into one key.
                    statusesById.put(cursor.getLong(operationalStatusColumn), null);
                }
                // The cursor must be rewound before the second pass, or no rows would be mapped.
                cursor.moveToPosition(-1);
                // Both batch lookups run between the two passes. Every key must be collected
                // before the lookups, and the lookups must finish before any row is built.
                cache.fetchContactRelations(relationsByContact);
                cache.fetchOperationalStatuses(statusesById);
                arrayList = new ArrayList(cursor.getCount());
                while (cursor.moveToNext()) {
                    Integer id = idColumn == -1 || cursor.isNull(idColumn) ? null : Integer.valueOf(cursor.getInt(idColumn));
                    Long systemContactId = systemContactIdColumn == -1 || cursor.isNull(systemContactIdColumn) ? null : Long.valueOf(cursor.getLong(systemContactIdColumn));
                    String firstName = firstNameColumn == -1 || cursor.isNull(firstNameColumn) ? null : cursor.getString(firstNameColumn);
                    String lastName = lastNameColumn == -1 || cursor.isNull(lastNameColumn) ? null : cursor.getString(lastNameColumn);
                    String displayName = displayNameColumn == -1 || cursor.isNull(displayNameColumn) ? null : cursor.getString(displayNameColumn);
                    String alias = aliasColumn == -1 || cursor.isNull(aliasColumn) ? null : cursor.getString(aliasColumn);
                    String sortKey = sortKeyColumn == -1 || cursor.isNull(sortKeyColumn) ? null : cursor.getString(sortKeyColumn);
                    String photoUri = photoUriColumn == -1 || cursor.isNull(photoUriColumn) ? null : cursor.getString(photoUriColumn);
                    String email = emailColumn == -1 || cursor.isNull(emailColumn) ? null : cursor.getString(emailColumn);
                    // contactType and operationalStatusId start at 0 and are overwritten only when
                    // their columns are present.
                    int contactType = 0;
                    boolean isFavorite = isFavoriteColumn == -1 ? false : cursor.getInt(isFavoriteColumn) != 0;
                    if (contactTypeColumn != -1) {
                        contactType = cursor.getInt(contactTypeColumn);
                    }
                    long operationalStatusId = 0L;
                    long typeMgm = typeMgmColumn == -1 ? 0L : cursor.getLong(typeMgmColumn);
                    long isPushed = isPushedColumn == -1 ? 0L : cursor.getLong(isPushedColumn);
                    String customStatus = customStatusColumn == -1 || cursor.isNull(customStatusColumn) ? null : cursor.getString(customStatusColumn);
                    String position = positionColumn == -1 || cursor.isNull(positionColumn) ? null : cursor.getString(positionColumn);
                    long geolocationAvailability = geolocationColumn == -1 ? 0L : cursor.getLong(geolocationColumn);
                    long reachability = reachabilityColumn == -1 ? 0L : cursor.getLong(reachabilityColumn);
                    long isGuest = isGuestColumn == -1 ? 0L : cursor.getLong(isGuestColumn);
                    long connectedStatus = connectedStatusColumn == -1 ? 0L : cursor.getLong(connectedStatusColumn);
                    Long supervisoryLevel = supervisoryLevelColumn == -1 || cursor.isNull(supervisoryLevelColumn) ? null : Long.valueOf(cursor.getLong(supervisoryLevelColumn));
                    String lastLocalUpdate = lastLocalUpdateColumn == -1 || cursor.isNull(lastLocalUpdateColumn) ? null : cursor.getString(lastLocalUpdateColumn);
                    if (operationalStatusColumn != -1) {
                        operationalStatusId = cursor.getLong(operationalStatusColumn);
                    }
                    String groupIds = groupIdsColumn == -1 || cursor.isNull(groupIdsColumn) ? null : cursor.getString(groupIdsColumn);
                    String pictureTimestamp = pictureTimestampColumn == -1 || cursor.isNull(pictureTimestampColumn) ? null : cursor.getString(pictureTimestampColumn);
                    LiteSingleContact liteSingleContact = new LiteSingleContact(id, systemContactId, firstName, lastName,
                            displayName, alias, sortKey, photoUri, email, isFavorite, contactType, typeMgm, isPushed,
                            customStatus, position, geolocationAvailability, reachability, isGuest, connectedStatus,
                            supervisoryLevel, lastLocalUpdate, operationalStatusId, groupIds, pictureTimestamp);
                    Long relationKey = cursor.isNull(systemContactIdColumn) ? null : Long.valueOf(cursor.getLong(systemContactIdColumn));
                    ArrayList relations;
                    // Contacts that share a system_contact_id share one relation list, and a null
                    // id gets a fresh empty list.
                    if (relationKey != null) {
                        relations = (ArrayList) relationsByContact.get(relationKey.longValue());
                    } else {
                        relations = new ArrayList();
                    }
                    // The status is looked up by the raw column value, which is the same key
                    // stored in the first pass. A status id with no fetched entity yields null
                    // here.
                    OperationalStatusEntity operationalStatusEntity = (OperationalStatusEntity) statusesById.get(cursor.getLong(operationalStatusColumn));
                    arrayList.add(new LiteSingleContactApiHolder(liteSingleContact, relations, operationalStatusEntity));
                }
                // Set only after the whole result list has been built.
                db.setTransactionSuccessful();
            } catch (Throwable th2) {
                // Close first, then rethrow. The inner catch ends the transaction whether or not
                // close throws, and an exception from close replaces the original one.
                try {
                    cursor.close();
                    throw th2;
                } catch (Throwable th3) {
                    db.endTransaction();
                    throw th3;
                }
            }
            // The cursor is closed before the transaction ends. A failing close still ends the
            // transaction before its exception propagates.
            try {
                cursor.close();
            } catch (Throwable th) {
                db.endTransaction();
                throw th;
            }
            db.endTransaction();
            return arrayList;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }
}
