package app.contacts.query;

import C1.w_2;
import Qe.LiteContact;
import Qe.LiteContactApiHolder;
import Qe.LiteSingleContact;
import Qe.LiteSingleContactSmallApiHolder;
import Qe.OperationalStatusEntity;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs a contact query on the owner's database and turns every row into a holder object. Each body
 * makes two passes over one cursor: the first collects lookup keys, the second builds the rows
 * with the related data already loaded.
 */
public final class ContactListQuery implements Callable {
    public final int mode;
    public final ContactCache owner;
    public final K1.g_2 query;

    /**
     * Builds one LiteSingleContactSmallApiHolder per row, in cursor order, and pairs each contact
     * with the group list kept under its system_contact_id.
     */
    private final Object queryContactsWithGroups() {
        try {
            ContactCache cache = this.owner;
            w_2 database = (w_2) cache.database;
            // database.m() is called on every exit path after this call: when opening the cursor
            // fails, when reading fails, when closing fails, and on success.
            database.c();
            Cursor cursor;
            try {
                // If opening the cursor throws, there is no cursor to close, so only database.m()
                // runs before the exception is passed on.
                cursor = O7.c_2.t(database, query, true);
            } catch (Throwable th) {
                database.m();
                throw th;
            }
            ArrayList list;
            try {
                // A result of -1 from these lookups is treated below as a column the query did not
                // return. The field then falls back to null, 0 or false.
                int idColumn = Nl.g_2.w(cursor, "_id");
                int systemContactIdColumn = Nl.g_2.w(cursor, "system_contact_id");
                int firstNameColumn = Nl.g_2.w(cursor, "first_name");
                int lastNameColumn = Nl.g_2.w(cursor, "last_name");
                int displayNameColumn = Nl.g_2.w(cursor, "display_name");
                int aliasColumn = Nl.g_2.w(cursor, "alias");
                int sortKeyColumn = Nl.g_2.w(cursor, "sort_key");
                int photoUriColumn = Nl.g_2.w(cursor, "photo_uri");
                int emailColumn = Nl.g_2.w(cursor, "email");
                int isFavoriteColumn = Nl.g_2.w(cursor, "is_favorite");
                int contactTypeColumn = Nl.g_2.w(cursor, "contact_type");
                int typeMgmColumn = Nl.g_2.w(cursor, "type_mgm");
                int isPushedColumn = Nl.g_2.w(cursor, "is_pushed");
                int customStatusColumn = Nl.g_2.w(cursor, "custom_status");
                int positionColumn = Nl.g_2.w(cursor, "position");
                int geolocationAvailabilityColumn = Nl.g_2.w(cursor, "geolocation_user_availability");
                int reachabilityColumn = Nl.g_2.w(cursor, "user_reachability");
                int isGuestColumn = Nl.g_2.w(cursor, "is_guest");
                int connectedStatusColumn = Nl.g_2.w(cursor, "user_connected_status");
                int supervisoryLevelColumn = Nl.g_2.w(cursor, "wt_supervisory_level");
                int lastLocalUpdateColumn = Nl.g_2.w(cursor, "last_local_update");
                int operationalStatusIdColumn = Nl.g_2.w(cursor, "contact_operational_status_id");
                int groupIdsColumn = Nl.g_2.w(cursor, "group_ids");
                int pictureTimestampColumn = Nl.g_2.w(cursor, "picture_timestamp");
                // Maps each distinct system_contact_id to its own list. Both passes read the same
                // map, so a contact that appears on several rows gets the same list instance each
                // time.
                LongSparseArray groupsByContactId = new LongSparseArray();
                // First pass collects the keys so the related groups can be loaded in one go.
                while (cursor.moveToNext()) {
                    // This first pass reads system_contact_id without the -1 check used in the
                    // second pass.
                    Long systemContactId = null;
                    if (!cursor.isNull(systemContactIdColumn)) {
                        systemContactId = cursor.getLong(systemContactIdColumn);
                    }
                    // The containsKey check keeps a list already stored for an id from being
                    // replaced when the id repeats. For example, three rows with ids 7, 7 and 9
                    // leave two entries.
                    if (systemContactId != null && !groupsByContactId.containsKey(systemContactId)) {
                        groupsByContactId.put(systemContactId, new ArrayList<>());
                    }
                }
                // Rewinds to just before the first row so the second moveToNext loop starts again
                // at row 0. Without this, the second pass would read nothing.
                cursor.moveToPosition(-1);
                // Group data is fetched once for all collected keys, rather than once per row, and
                // must happen before the second pass reads the lists back.
                cache.fetchLiteGroups(groupsByContactId);
                // Presized to the row count because the second pass adds exactly one holder per
                // row.
                list = new ArrayList<>(cursor.getCount());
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
                    // Any nonzero stored value counts as a favorite. A missing column gives false.
                    boolean isFavorite = isFavoriteColumn != -1 && cursor.getInt(isFavoriteColumn) != 0;
                    // For these numeric fields only a missing column is mapped to 0. SQL NULL is
                    // not checked separately.
                    int contactType = contactTypeColumn == -1 ? 0 : cursor.getInt(contactTypeColumn);
                    long typeMgm = typeMgmColumn == -1 ? 0L : cursor.getLong(typeMgmColumn);
                    long isPushed = isPushedColumn == -1 ? 0L : cursor.getLong(isPushedColumn);
                    String customStatus = customStatusColumn == -1 || cursor.isNull(customStatusColumn) ? null : cursor.getString(customStatusColumn);
                    String position = positionColumn == -1 || cursor.isNull(positionColumn) ? null : cursor.getString(positionColumn);
                    long geolocationAvailability = geolocationAvailabilityColumn == -1 ? 0L : cursor.getLong(geolocationAvailabilityColumn);
                    long reachability = reachabilityColumn == -1 ? 0L : cursor.getLong(reachabilityColumn);
                    long isGuest = isGuestColumn == -1 ? 0L : cursor.getLong(isGuestColumn);
                    long connectedStatus = connectedStatusColumn == -1 ? 0L : cursor.getLong(connectedStatusColumn);
                    Long supervisoryLevel = supervisoryLevelColumn == -1 || cursor.isNull(supervisoryLevelColumn) ? null : Long.valueOf(cursor.getLong(supervisoryLevelColumn));
                    String lastLocalUpdate = lastLocalUpdateColumn == -1 || cursor.isNull(lastLocalUpdateColumn) ? null : cursor.getString(lastLocalUpdateColumn);
                    long operationalStatusId = operationalStatusIdColumn == -1 ? 0L : cursor.getLong(operationalStatusIdColumn);
                    String groupIds = groupIdsColumn == -1 || cursor.isNull(groupIdsColumn) ? null : cursor.getString(groupIdsColumn);
                    String pictureTimestamp = pictureTimestampColumn == -1 || cursor.isNull(pictureTimestampColumn) ? null : cursor.getString(pictureTimestampColumn);
                    LiteSingleContact liteSingleContact = new LiteSingleContact(id, systemContactId, firstName, lastName,
                            displayName, alias, sortKey, photoUri, email, isFavorite, contactType, typeMgm, isPushed,
                            customStatus, position, geolocationAvailability, reachability, isGuest, connectedStatus,
                            supervisoryLevel, lastLocalUpdate, operationalStatusId, groupIds, pictureTimestamp);
                    // The group key is read again from the cursor rather than reusing
                    // systemContactId above. Both reads come from the same column of the same row.
                    Long groupsKey;
                    if (cursor.isNull(systemContactIdColumn)) {
                        groupsKey = null;
                    } else {
                        groupsKey = cursor.getLong(systemContactIdColumn);
                    }
                    ArrayList groups;
                    if (groupsKey != null) {
                        groups = (ArrayList) groupsByContactId.get(groupsKey.longValue());
                    } else {
                        // A row without a system_contact_id gets a fresh empty list, not a shared
                        // one, so changes to it affect only this holder.
                        groups = new ArrayList<>();
                    }
                    list.add(new LiteSingleContactSmallApiHolder(liteSingleContact, groups));
                }
                // database.r() is reached only after every row has been built. A failure anywhere
                // above skips it.
                database.r();
            } catch (Throwable th) {
                // On failure the cursor is closed first, then database.m() runs. If close itself
                // throws, that exception is the one rethrown instead of the original.
                try {
                    cursor.close();
                    throw th;
                } catch (Throwable th2) {
                    database.m();
                    throw th2;
                }
            }
            // On the success path a failing close still goes through database.m() before
            // propagating.
            try {
                cursor.close();
            } catch (Throwable th) {
                database.m();
                throw th;
            }
            database.m();
            return list;
        } catch (Throwable thrown) {
            // Every Throwable, checked ones included, leaves through rethrowUnchecked, so callers
            // of this private method see no checked exceptions.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Same two-pass layout as queryContactsWithGroups, but it reads the wider LiteContact column
     * set and also attaches one OperationalStatusEntity per row.
     */
    private final Object queryGroupsWithMembers() {
        try {
            ContactCache cache = this.owner;
            w_2 database = (w_2) cache.database;
            database.c();
            Cursor cursor;
            try {
                cursor = O7.c_2.t(database, query, true);
            } catch (Throwable th) {
                database.m();
                throw th;
            }
            ArrayList list;
            try {
                int idColumn = Nl.g_2.w(cursor, "_id");
                int systemContactIdColumn = Nl.g_2.w(cursor, "system_contact_id");
                int firstNameColumn = Nl.g_2.w(cursor, "first_name");
                int lastNameColumn = Nl.g_2.w(cursor, "last_name");
                int displayNameColumn = Nl.g_2.w(cursor, "display_name");
                int aliasColumn = Nl.g_2.w(cursor, "alias");
                int contactGroupIdColumn = Nl.g_2.w(cursor, "contact_group_id");
                int contactGroupNameColumn = Nl.g_2.w(cursor, "contact_group_name");
                int radioChannelNameColumn = Nl.g_2.w(cursor, "radio_channel_name");
                int radioChannelIdentifierColumn = Nl.g_2.w(cursor, "radio_channel_identifier");
                int channelLevelColumn = Nl.g_2.w(cursor, "channel_level");
                int sortKeyColumn = Nl.g_2.w(cursor, "sort_key");
                int photoUriColumn = Nl.g_2.w(cursor, "photo_uri");
                int emailColumn = Nl.g_2.w(cursor, "email");
                int isFavoriteColumn = Nl.g_2.w(cursor, "is_favorite");
                int contactTypeColumn = Nl.g_2.w(cursor, "contact_type");
                int typeMgmColumn = Nl.g_2.w(cursor, "type_mgm");
                int isPushedColumn = Nl.g_2.w(cursor, "is_pushed");
                int customStatusColumn = Nl.g_2.w(cursor, "custom_status");
                int positionColumn = Nl.g_2.w(cursor, "position");
                int geolocationAvailabilityColumn = Nl.g_2.w(cursor, "geolocation_user_availability");
                int reachabilityColumn = Nl.g_2.w(cursor, "user_reachability");
                int isGuestColumn = Nl.g_2.w(cursor, "is_guest");
                int connectedStatusColumn = Nl.g_2.w(cursor, "user_connected_status");
                int supervisoryLevelColumn = Nl.g_2.w(cursor, "wt_supervisory_level");
                int prearrangedCallGroupColumn = Nl.g_2.w(cursor, "prearranged_call_group_id");
                int prearrangedEmergencyCallGroupColumn = Nl.g_2.w(cursor, "prearranged_emergency_call_group_id");
                int prearrangedAudioConferenceGroupColumn = Nl.g_2.w(cursor, "prearranged_audio_conference_group_id");
                int groupAutoConnectionColumn = Nl.g_2.w(cursor, "group_auto_connection");
                int groupDenyTransmissionColumn = Nl.g_2.w(cursor, "group_deny_transmission");
                int externalLinkChannelColumn = Nl.g_2.w(cursor, "external_link_channel");
                int availableOnlyRecipientColumn = Nl.g_2.w(cursor, "available_only_recipient");
                int isMemberColumn = Nl.g_2.w(cursor, "is_member");
                int operationalStatusIdColumn = Nl.g_2.w(cursor, "contact_operational_status_id");
                int isGroupColumn = Nl.g_2.w(cursor, "is_group");
                int lastLocalUpdateColumn = Nl.g_2.w(cursor, "last_local_update");
                int pictureTimestampColumn = Nl.g_2.w(cursor, "picture_timestamp");
                int groupIdsColumn = Nl.g_2.w(cursor, "group_ids");
                int contactIdsColumn = Nl.g_2.w(cursor, "contact_ids");
                int groupPhoneNumbersColumn = Nl.g_2.w(cursor, "group_phone_numbers");
                int denyGroupCommunicationColumn = Nl.g_2.w(cursor, "deny_group_communication");
                int multicastIpAddressColumn = Nl.g_2.w(cursor, "multicast_ip_address");
                // Key sets for the two bulk loads. Group lists are keyed by system_contact_id, and
                // statuses by contact_operational_status_id.
                LongSparseArray groupsByContactId = new LongSparseArray();
                // Values start as null placeholders. Repeated status ids collapse into a single
                // key, so each status is requested once no matter how many rows share it.
                LongSparseArray statusesById = new LongSparseArray();
                // First pass collects the keys so the related rows can be loaded in one go.
                while (cursor.moveToNext()) {
                    Long systemContactId;
                    if (cursor.isNull(systemContactIdColumn)) {
                        systemContactId = null;
                    } else {
                        systemContactId = cursor.getLong(systemContactIdColumn);
                    }
                    if (systemContactId != null && !groupsByContactId.containsKey(systemContactId)) {
                        groupsByContactId.put(systemContactId, new ArrayList<>());
                    }
                    // The status id is read without a -1 or NULL check. A row whose status id is
                    // NULL is recorded under whatever value getLong returns for it.
                    statusesById.put(cursor.getLong(operationalStatusIdColumn), null);
                }
                // The rewind is required before the second pass. Both bulk loads below must also
                // finish before it, because that pass only reads the two maps.
                cursor.moveToPosition(-1);
                cache.fetchLiteGroups(groupsByContactId);
                // Runs after fetchLiteGroups. The order is not shared state: each call gets its
                // own map.
                cache.fetchOperationalStatuses(statusesById);
                list = new ArrayList<>(cursor.getCount());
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
                    // isGroup and denyGroupCommunication start at 0 and keep that value only when
                    // their column is missing.
                    long isGroup = 0L;
                    long channelLevel = channelLevelColumn == -1 ? 0L : cursor.getLong(channelLevelColumn);
                    String sortKey = sortKeyColumn == -1 || cursor.isNull(sortKeyColumn) ? null : cursor.getString(sortKeyColumn);
                    String photoUri = photoUriColumn == -1 || cursor.isNull(photoUriColumn) ? null : cursor.getString(photoUriColumn);
                    String email = emailColumn == -1 || cursor.isNull(emailColumn) ? null : cursor.getString(emailColumn);
                    int denyGroupCommunication = 0;
                    // Nonzero means favorite. A missing column gives false.
                    boolean isFavorite = isFavoriteColumn != -1 && cursor.getInt(isFavoriteColumn) != 0;
                    int contactType = contactTypeColumn == -1 ? 0 : cursor.getInt(contactTypeColumn);
                    long typeMgm = typeMgmColumn == -1 ? 0L : cursor.getLong(typeMgmColumn);
                    long isPushed = isPushedColumn == -1 ? 0L : cursor.getLong(isPushedColumn);
                    String customStatus = customStatusColumn == -1 || cursor.isNull(customStatusColumn) ? null : cursor.getString(customStatusColumn);
                    String position = positionColumn == -1 || cursor.isNull(positionColumn) ? null : cursor.getString(positionColumn);
                    long geolocationAvailability = geolocationAvailabilityColumn == -1 ? 0L : cursor.getLong(geolocationAvailabilityColumn);
                    long reachability = reachabilityColumn == -1 ? 0L : cursor.getLong(reachabilityColumn);
                    long isGuest = isGuestColumn == -1 ? 0L : cursor.getLong(isGuestColumn);
                    long connectedStatus = connectedStatusColumn == -1 ? 0L : cursor.getLong(connectedStatusColumn);
                    Long supervisoryLevel = supervisoryLevelColumn == -1 || cursor.isNull(supervisoryLevelColumn) ? null : Long.valueOf(cursor.getLong(supervisoryLevelColumn));
                    String prearrangedCallGroup = prearrangedCallGroupColumn == -1 || cursor.isNull(prearrangedCallGroupColumn) ? null : cursor.getString(prearrangedCallGroupColumn);
                    String prearrangedEmergencyCallGroup = prearrangedEmergencyCallGroupColumn == -1 || cursor.isNull(prearrangedEmergencyCallGroupColumn) ? null : cursor.getString(prearrangedEmergencyCallGroupColumn);
                    String prearrangedAudioConferenceGroup = prearrangedAudioConferenceGroupColumn == -1 || cursor.isNull(prearrangedAudioConferenceGroupColumn) ? null : cursor.getString(prearrangedAudioConferenceGroupColumn);
                    long groupAutoConnection = groupAutoConnectionColumn == -1 ? 0L : cursor.getLong(groupAutoConnectionColumn);
                    long groupDenyTransmission = groupDenyTransmissionColumn == -1 ? 0L : cursor.getLong(groupDenyTransmissionColumn);
                    long externalLinkChannel = externalLinkChannelColumn == -1 ? 0L : cursor.getLong(externalLinkChannelColumn);
                    long availableOnlyRecipient = availableOnlyRecipientColumn == -1 ? 0L : cursor.getLong(availableOnlyRecipientColumn);
                    long isMember = isMemberColumn == -1 ? 0L : cursor.getLong(isMemberColumn);
                    long operationalStatusId = operationalStatusIdColumn == -1 ? 0L : cursor.getLong(operationalStatusIdColumn);
                    if (isGroupColumn != -1) {
                        isGroup = cursor.getLong(isGroupColumn);
                    }
                    String lastLocalUpdate = lastLocalUpdateColumn == -1 || cursor.isNull(lastLocalUpdateColumn) ? null : cursor.getString(lastLocalUpdateColumn);
                    String pictureTimestamp = pictureTimestampColumn == -1 || cursor.isNull(pictureTimestampColumn) ? null : cursor.getString(pictureTimestampColumn);
                    String groupIds = groupIdsColumn == -1 || cursor.isNull(groupIdsColumn) ? null : cursor.getString(groupIdsColumn);
                    String contactIds = contactIdsColumn == -1 || cursor.isNull(contactIdsColumn) ? null : cursor.getString(contactIdsColumn);
                    String groupPhoneNumbers = groupPhoneNumbersColumn == -1 || cursor.isNull(groupPhoneNumbersColumn) ? null : cursor.getString(groupPhoneNumbersColumn);
                    if (denyGroupCommunicationColumn != -1) {
                        denyGroupCommunication = cursor.getInt(denyGroupCommunicationColumn);
                    }
                    String multicastIpAddress = multicastIpAddressColumn == -1 || cursor.isNull(multicastIpAddressColumn) ? null : cursor.getString(multicastIpAddressColumn);
                    LiteContact liteContact = new LiteContact(id, systemContactId, firstName, lastName, displayName,
                            alias, contactGroupId, contactGroupName, radioChannelName, radioChannelIdentifier,
                            channelLevel, sortKey, photoUri, email, isFavorite, contactType, typeMgm, isPushed,
                            customStatus, position, geolocationAvailability, reachability, isGuest, connectedStatus,
                            supervisoryLevel, prearrangedCallGroup, prearrangedEmergencyCallGroup,
                            prearrangedAudioConferenceGroup, groupAutoConnection, groupDenyTransmission,
                            externalLinkChannel, availableOnlyRecipient, isMember, operationalStatusId, isGroup,
                            lastLocalUpdate, pictureTimestamp, groupIds, contactIds, groupPhoneNumbers,
                            denyGroupCommunication, multicastIpAddress);
                    Long groupsKey;
                    if (cursor.isNull(systemContactIdColumn)) {
                        groupsKey = null;
                    } else {
                        groupsKey = cursor.getLong(systemContactIdColumn);
                    }
                    ArrayList groups;
                    if (groupsKey != null) {
                        groups = (ArrayList) groupsByContactId.get(groupsKey.longValue());
                    } else {
                        groups = new ArrayList<>();
                    }
                    // The lookup key is read again from the column, not from operationalStatusId,
                    // so it matches the key stored in the first pass. If nothing was stored for
                    // the key, the holder receives whatever get returns, which may be the null
                    // placeholder.
                    OperationalStatusEntity operationalStatus = (OperationalStatusEntity) statusesById.get(cursor.getLong(operationalStatusIdColumn));
                    list.add(new LiteContactApiHolder(liteContact, groups, operationalStatus));
                }
                // Reached only once all rows are built. The close and database.m() sequence that
                // follows mirrors queryContactsWithGroups.
                database.r();
            } catch (Throwable th) {
                // If close throws here, its exception replaces the original one. database.m()
                // still runs before either is rethrown.
                try {
                    cursor.close();
                    throw th;
                } catch (Throwable th2) {
                    database.m();
                    throw th2;
                }
            }
            try {
                cursor.close();
            } catch (Throwable th) {
                database.m();
                throw th;
            }
            database.m();
            return list;
        } catch (Throwable thrown) {
            // Checked exceptions are turned into unchecked ones here, as in the other query body.
            throw rethrowUnchecked(thrown);
        }
    }
}
