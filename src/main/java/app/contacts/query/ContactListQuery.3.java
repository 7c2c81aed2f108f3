package app.contacts.query;

import C1.w_2;
import cursors.CursorColumns;
import dbutil.DbUtil;
import sqlquery.SqlQuery;
import app.data.entity.LiteContact;
import app.data.entity.LiteContactApiHolder;
import app.data.entity.LiteSingleContact;
import app.data.entity.LiteSingleContactSmallApiHolder;
import app.data.entity.OperationalStatusEntity;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs a prepared query and turns the rows into contact holders, reading every column by name so
 * that columns absent from the result fall back to defaults instead of failing.
 */
public final class ContactListQuery implements Callable {
    public final int mode;
    public final BeaconEntry owner;
    public final SqlQuery query;

    /**
     * Reads the cursor twice. The first pass collects the distinct system contact ids and hands
     * them to the owner as a map of empty phone lists. The second pass builds one
     * LiteSingleContactSmallApiHolder per row, in cursor order.
     */
    private final Object loadContacts() {
        try {
            BeaconEntry holder = owner;
            w_2 rdb = (w_2) holder.database;
            // This call is paired with the later call to rdb.r(), which runs only when every row
            // was built, and with rdb.m() in the outer finally, which runs on every path.
            rdb.c();
            try {
                Cursor c = DbUtil.queryCursor(rdb, query, true);
                try {
                    int idx_id = CursorColumns.columnIndex(c, "_id");
                    int idx_systemContactId = CursorColumns.columnIndex(c, "system_contact_id");
                    int idx_firstName = CursorColumns.columnIndex(c, "first_name");
                    int idx_lastName = CursorColumns.columnIndex(c, "last_name");
                    int idx_displayName = CursorColumns.columnIndex(c, "display_name");
                    int idx_alias = CursorColumns.columnIndex(c, "alias");
                    int idx_sortKey = CursorColumns.columnIndex(c, "sort_key");
                    int idx_photoUri = CursorColumns.columnIndex(c, "photo_uri");
                    int idx_email = CursorColumns.columnIndex(c, "email");
                    int idx_isFavorite = CursorColumns.columnIndex(c, "is_favorite");
                    int idx_contactType = CursorColumns.columnIndex(c, "contact_type");
                    int idx_typeMgm = CursorColumns.columnIndex(c, "type_mgm");
                    int idx_isPushed = CursorColumns.columnIndex(c, "is_pushed");
                    int idx_customStatus = CursorColumns.columnIndex(c, "custom_status");
                    int idx_position = CursorColumns.columnIndex(c, "position");
                    int idx_geolocUserAvailability = CursorColumns.columnIndex(c, "geolocation_user_availability");
                    int idx_userReachability = CursorColumns.columnIndex(c, "user_reachability");
                    int idx_isGuest = CursorColumns.columnIndex(c, "is_guest");
                    int idx_userConnectedStatus = CursorColumns.columnIndex(c, "user_connected_status");
                    int idx_wtSupervisoryLevel = CursorColumns.columnIndex(c, "wt_supervisory_level");
                    int idx_lastLocalUpdate = CursorColumns.columnIndex(c, "last_local_update");
                    int idx_operationalStatusId = CursorColumns.columnIndex(c, "contact_operational_status_id");
                    int idx_groupIds = CursorColumns.columnIndex(c, "group_ids");
                    int idx_pictureTimestamp = CursorColumns.columnIndex(c, "picture_timestamp");
                    // Collect the keys first so the related rows can be loaded in one batch.
                    LongSparseArray phonesMap = new LongSparseArray();
                    while (c.moveToNext()) {
                        // Rows with a NULL system contact id get no entry. Repeated ids keep the
                        // first list, so all rows sharing an id end up holding the same list
                        // object.
                        Long key = c.isNull(idx_systemContactId) ? null : c.getLong(idx_systemContactId);
                        if (key != null && !phonesMap.containsKey(key)) {
                            phonesMap.put(key, new ArrayList());
                        }
                    }
                    // Rewinds to before the first row; without this the second loop's moveToNext
                    // would return false at once and the result would be empty.
                    c.moveToPosition(-1);
                    // The map goes to the owner before any holder is built. The lists placed in
                    // the holders below are these same objects, so whatever the owner adds to them
                    // shows up in the returned results.
                    holder.setPhonesByContact(phonesMap);
                    // Capacity is the row count, since exactly one holder is added per row.
                    ArrayList result = new ArrayList(c.getCount());
                    while (c.moveToNext()) {
                        // Boxed fields become null both when the column is absent (index -1) and
                        // when the value is SQL NULL.
                        Integer id = (idx_id == -1 || c.isNull(idx_id)) ? null : c.getInt(idx_id);
                        Long systemContactId = (idx_systemContactId == -1 || c.isNull(idx_systemContactId)) ? null : c.getLong(idx_systemContactId);
                        String firstName = (idx_firstName == -1 || c.isNull(idx_firstName)) ? null : c.getString(idx_firstName);
                        String lastName = (idx_lastName == -1 || c.isNull(idx_lastName)) ? null : c.getString(idx_lastName);
                        String displayName = (idx_displayName == -1 || c.isNull(idx_displayName)) ? null : c.getString(idx_displayName);
                        String alias = (idx_alias == -1 || c.isNull(idx_alias)) ? null : c.getString(idx_alias);
                        String sortKey = (idx_sortKey == -1 || c.isNull(idx_sortKey)) ? null : c.getString(idx_sortKey);
                        String photoUri = (idx_photoUri == -1 || c.isNull(idx_photoUri)) ? null : c.getString(idx_photoUri);
                        String email = (idx_email == -1 || c.isNull(idx_email)) ? null : c.getString(idx_email);
                        // Primitive fields cannot hold null. An absent column yields false or 0
                        // here, with no separate NULL check.
                        boolean isFavorite = idx_isFavorite != -1 && c.getInt(idx_isFavorite) != 0;
                        int contactType = idx_contactType == -1 ? 0 : c.getInt(idx_contactType);
                        long typeMgm = idx_typeMgm == -1 ? 0L : c.getLong(idx_typeMgm);
                        long isPushed = idx_isPushed == -1 ? 0L : c.getLong(idx_isPushed);
                        String customStatus = (idx_customStatus == -1 || c.isNull(idx_customStatus)) ? null : c.getString(idx_customStatus);
                        String position = (idx_position == -1 || c.isNull(idx_position)) ? null : c.getString(idx_position);
                        long geolocUserAvailability = idx_geolocUserAvailability == -1 ? 0L : c.getLong(idx_geolocUserAvailability);
                        long userReachability = idx_userReachability == -1 ? 0L : c.getLong(idx_userReachability);
                        long isGuest = idx_isGuest == -1 ? 0L : c.getLong(idx_isGuest);
                        long userConnectedStatus = idx_userConnectedStatus == -1 ? 0L : c.getLong(idx_userConnectedStatus);
                        Long wtSupervisoryLevel = (idx_wtSupervisoryLevel == -1 || c.isNull(idx_wtSupervisoryLevel)) ? null : c.getLong(idx_wtSupervisoryLevel);
                        String lastLocalUpdate = (idx_lastLocalUpdate == -1 || c.isNull(idx_lastLocalUpdate)) ? null : c.getString(idx_lastLocalUpdate);
                        long operationalStatusId = idx_operationalStatusId == -1 ? 0L : c.getLong(idx_operationalStatusId);
                        String groupIds = (idx_groupIds == -1 || c.isNull(idx_groupIds)) ? null : c.getString(idx_groupIds);
                        String pictureTimestamp = (idx_pictureTimestamp == -1 || c.isNull(idx_pictureTimestamp)) ? null : c.getString(idx_pictureTimestamp);
                        LiteSingleContact contact = new LiteSingleContact(id, systemContactId, firstName, lastName, displayName, alias, sortKey, photoUri, email, isFavorite, contactType, typeMgm, isPushed, customStatus, position, geolocUserAvailability, userReachability, isGuest, userConnectedStatus, wtSupervisoryLevel, lastLocalUpdate, operationalStatusId, groupIds, pictureTimestamp);
                        // This uses the same NULL test as the first pass, so every non-null key
                        // found here has a list in the map.
                        Long phoneKey = c.isNull(idx_systemContactId) ? null : c.getLong(idx_systemContactId);
                        // A row without a system contact id gets its own new empty list, shared
                        // with no other row.
                        ArrayList phones = phoneKey != null ? (ArrayList) phonesMap.get(phoneKey) : new ArrayList();
                        result.add(new LiteSingleContactSmallApiHolder(contact, phones));
                    }
                    // Reached only after the loop completes. An exception skips it, while the
                    // cursor close and rdb.m() still run, cursor first.
                    rdb.r();
                    return result;
                } finally {
                    c.close();
                }
            } finally {
                rdb.m();
            }
        } catch (Throwable thrown) {
            // Every Throwable, checked or not, leaves through rethrow$, so this method declares no
            // checked exceptions.
            throw rethrow$(thrown);
        }
    }

    /**
     * Same two-pass shape as loadContacts, but with the group and channel columns added. It also
     * prepares a map keyed by operational status id, and each row yields a LiteContactApiHolder
     * carrying its phones and its status.
     */
    private final Object loadGroups() {
        try {
            BeaconEntry holder = owner;
            w_2 rdb = (w_2) holder.database;
            // This call is paired with rdb.r() after the loop and rdb.m() in the outer finally, as
            // in loadContacts.
            rdb.c();
            try {
                Cursor c = DbUtil.queryCursor(rdb, query, true);
                try {
                    int idx_id = CursorColumns.columnIndex(c, "_id");
                    int idx_systemContactId = CursorColumns.columnIndex(c, "system_contact_id");
                    int idx_firstName = CursorColumns.columnIndex(c, "first_name");
                    int idx_lastName = CursorColumns.columnIndex(c, "last_name");
                    int idx_displayName = CursorColumns.columnIndex(c, "display_name");
                    int idx_alias = CursorColumns.columnIndex(c, "alias");
                    int idx_contactGroupId = CursorColumns.columnIndex(c, "contact_group_id");
                    int idx_contactGroupName = CursorColumns.columnIndex(c, "contact_group_name");
                    int idx_radioChannelName = CursorColumns.columnIndex(c, "radio_channel_name");
                    int idx_radioChannelIdentifier = CursorColumns.columnIndex(c, "radio_channel_identifier");
                    int idx_channelLevel = CursorColumns.columnIndex(c, "channel_level");
                    int idx_sortKey = CursorColumns.columnIndex(c, "sort_key");
                    int idx_photoUri = CursorColumns.columnIndex(c, "photo_uri");
                    int idx_email = CursorColumns.columnIndex(c, "email");
                    int idx_isFavorite = CursorColumns.columnIndex(c, "is_favorite");
                    int idx_contactType = CursorColumns.columnIndex(c, "contact_type");
                    int idx_typeMgm = CursorColumns.columnIndex(c, "type_mgm");
                    int idx_isPushed = CursorColumns.columnIndex(c, "is_pushed");
                    int idx_customStatus = CursorColumns.columnIndex(c, "custom_status");
                    int idx_position = CursorColumns.columnIndex(c, "position");
                    int idx_geolocUserAvailability = CursorColumns.columnIndex(c, "geolocation_user_availability");
                    int idx_userReachability = CursorColumns.columnIndex(c, "user_reachability");
                    int idx_isGuest = CursorColumns.columnIndex(c, "is_guest");
                    int idx_userConnectedStatus = CursorColumns.columnIndex(c, "user_connected_status");
                    int idx_wtSupervisoryLevel = CursorColumns.columnIndex(c, "wt_supervisory_level");
                    int idx_prearrangedCallGroupId = CursorColumns.columnIndex(c, "prearranged_call_group_id");
                    int idx_prearrangedEmergencyCallGroupId = CursorColumns.columnIndex(c, "prearranged_emergency_call_group_id");
                    int idx_prearrangedAudioConferenceGroupId = CursorColumns.columnIndex(c, "prearranged_audio_conference_group_id");
                    int idx_groupAutoConnection = CursorColumns.columnIndex(c, "group_auto_connection");
                    int idx_groupDenyTransmission = CursorColumns.columnIndex(c, "group_deny_transmission");
                    int idx_externalLinkChannel = CursorColumns.columnIndex(c, "external_link_channel");
                    int idx_availableOnlyRecipient = CursorColumns.columnIndex(c, "available_only_recipient");
                    int idx_isMember = CursorColumns.columnIndex(c, "is_member");
                    int idx_operationalStatusId = CursorColumns.columnIndex(c, "contact_operational_status_id");
                    int idx_isGroup = CursorColumns.columnIndex(c, "is_group");
                    int idx_lastLocalUpdate = CursorColumns.columnIndex(c, "last_local_update");
                    int idx_pictureTimestamp = CursorColumns.columnIndex(c, "picture_timestamp");
                    int idx_groupIds = CursorColumns.columnIndex(c, "group_ids");
                    int idx_contactIds = CursorColumns.columnIndex(c, "contact_ids");
                    int idx_groupPhoneNumbers = CursorColumns.columnIndex(c, "group_phone_numbers");
                    int idx_denyGroupCommunication = CursorColumns.columnIndex(c, "deny_group_communication");
                    int idx_multicastIpAddress = CursorColumns.columnIndex(c, "multicast_ip_address");
                    // Collect the keys first so the related rows can be loaded in one batch.
                    LongSparseArray phonesMap = new LongSparseArray();
                    // Keys are operational status ids, and all values start as null placeholders.
                    // Each holder picks up whatever value the owner leaves under its key.
                    LongSparseArray statusMap = new LongSparseArray();
                    while (c.moveToNext()) {
                        Long systemContactId = c.isNull(idx_systemContactId) ? null : c.getLong(idx_systemContactId);
                        if (systemContactId != null && !phonesMap.containsKey(systemContactId)) {
                            phonesMap.put(systemContactId, new ArrayList());
                        }
                        // Unlike the system contact id, this column is read without an index or
                        // NULL check, so every row adds a key.
                        long opId = c.getLong(idx_operationalStatusId);
                        // Putting a key that is already present just stores null again, so
                        // duplicates leave one entry.
                        statusMap.put(opId, null);
                    }
                    // Rewinds so the second loop starts again at the first row.
                    c.moveToPosition(-1);
                    holder.setPhonesByContact(phonesMap);
                    // Both maps are handed over before any holder is built, so the owner can fill
                    // them and the holders below read the results.
                    holder.setStatusByOperationalId(statusMap);
                    // One holder is added per row.
                    ArrayList result = new ArrayList(c.getCount());
                    while (c.moveToNext()) {
                        Integer id = (idx_id == -1 || c.isNull(idx_id)) ? null : c.getInt(idx_id);
                        Long systemContactId = (idx_systemContactId == -1 || c.isNull(idx_systemContactId)) ? null : c.getLong(idx_systemContactId);
                        String firstName = (idx_firstName == -1 || c.isNull(idx_firstName)) ? null : c.getString(idx_firstName);
                        String lastName = (idx_lastName == -1 || c.isNull(idx_lastName)) ? null : c.getString(idx_lastName);
                        String displayName = (idx_displayName == -1 || c.isNull(idx_displayName)) ? null : c.getString(idx_displayName);
                        String alias = (idx_alias == -1 || c.isNull(idx_alias)) ? null : c.getString(idx_alias);
                        Long contactGroupId = (idx_contactGroupId == -1 || c.isNull(idx_contactGroupId)) ? null : c.getLong(idx_contactGroupId);
                        String contactGroupName = (idx_contactGroupName == -1 || c.isNull(idx_contactGroupName)) ? null : c.getString(idx_contactGroupName);
                        String radioChannelName = (idx_radioChannelName == -1 || c.isNull(idx_radioChannelName)) ? null : c.getString(idx_radioChannelName);
                        String radioChannelIdentifier = (idx_radioChannelIdentifier == -1 || c.isNull(idx_radioChannelIdentifier)) ? null : c.getString(idx_radioChannelIdentifier);
                        // Primitive group fields default to 0 when the column is absent, as in
                        // loadContacts.
                        long channelLevel = idx_channelLevel == -1 ? 0L : c.getLong(idx_channelLevel);
                        String sortKey = (idx_sortKey == -1 || c.isNull(idx_sortKey)) ? null : c.getString(idx_sortKey);
                        String photoUri = (idx_photoUri == -1 || c.isNull(idx_photoUri)) ? null : c.getString(idx_photoUri);
                        String email = (idx_email == -1 || c.isNull(idx_email)) ? null : c.getString(idx_email);
                        boolean isFavorite = idx_isFavorite != -1 && c.getInt(idx_isFavorite) != 0;
                        int contactType = idx_contactType == -1 ? 0 : c.getInt(idx_contactType);
                        long typeMgm = idx_typeMgm == -1 ? 0L : c.getLong(idx_typeMgm);
                        long isPushed = idx_isPushed == -1 ? 0L : c.getLong(idx_isPushed);
                        String customStatus = (idx_customStatus == -1 || c.isNull(idx_customStatus)) ? null : c.getString(idx_customStatus);
                        String position = (idx_position == -1 || c.isNull(idx_position)) ? null : c.getString(idx_position);
                        long geolocUserAvailability = idx_geolocUserAvailability == -1 ? 0L : c.getLong(idx_geolocUserAvailability);
                        long userReachability = idx_userReachability == -1 ? 0L : c.getLong(idx_userReachability);
                        long isGuest = idx_isGuest == -1 ? 0L : c.getLong(idx_isGuest);
                        long userConnectedStatus = idx_userConnectedStatus == -1 ? 0L : c.getLong(idx_userConnectedStatus);
                        Long wtSupervisoryLevel = (idx_wtSupervisoryLevel == -1 || c.isNull(idx_wtSupervisoryLevel)) ? null : c.getLong(idx_wtSupervisoryLevel);
                        String prearrangedCallGroupId = (idx_prearrangedCallGroupId == -1 || c.isNull(idx_prearrangedCallGroupId)) ? null : c.getString(idx_prearrangedCallGroupId);
                        String prearrangedEmergencyCallGroupId = (idx_prearrangedEmergencyCallGroupId == -1 || c.isNull(idx_prearrangedEmergencyCallGroupId)) ? null : c.getString(idx_prearrangedEmergencyCallGroupId);
                        String prearrangedAudioConferenceGroupId = (idx_prearrangedAudioConferenceGroupId == -1 || c.isNull(idx_prearrangedAudioConferenceGroupId)) ? null : c.getString(idx_prearrangedAudioConferenceGroupId);
                        long groupAutoConnection = idx_groupAutoConnection == -1 ? 0L : c.getLong(idx_groupAutoConnection);
                        long groupDenyTransmission = idx_groupDenyTransmission == -1 ? 0L : c.getLong(idx_groupDenyTransmission);
                        long externalLinkChannel = idx_externalLinkChannel == -1 ? 0L : c.getLong(idx_externalLinkChannel);
                        long availableOnlyRecipient = idx_availableOnlyRecipient == -1 ? 0L : c.getLong(idx_availableOnlyRecipient);
                        long isMember = idx_isMember == -1 ? 0L : c.getLong(idx_isMember);
                        // An absent column gives 0 here. The status lookup below reads the column
                        // directly rather than using this value.
                        long operationalStatusId = idx_operationalStatusId == -1 ? 0L : c.getLong(idx_operationalStatusId);
                        long isGroup = idx_isGroup == -1 ? 0L : c.getLong(idx_isGroup);
                        String lastLocalUpdate = (idx_lastLocalUpdate == -1 || c.isNull(idx_lastLocalUpdate)) ? null : c.getString(idx_lastLocalUpdate);
                        String pictureTimestamp = (idx_pictureTimestamp == -1 || c.isNull(idx_pictureTimestamp)) ? null : c.getString(idx_pictureTimestamp);
                        String groupIds = (idx_groupIds == -1 || c.isNull(idx_groupIds)) ? null : c.getString(idx_groupIds);
                        String contactIds = (idx_contactIds == -1 || c.isNull(idx_contactIds)) ? null : c.getString(idx_contactIds);
                        String groupPhoneNumbers = (idx_groupPhoneNumbers == -1 || c.isNull(idx_groupPhoneNumbers)) ? null : c.getString(idx_groupPhoneNumbers);
                        // This flag is kept as an int rather than a long, matching the LiteContact
                        // parameter it feeds.
                        int denyGroupCommunication = idx_denyGroupCommunication != -1 ? c.getInt(idx_denyGroupCommunication) : 0;
                        String multicastIpAddress = (idx_multicastIpAddress == -1 || c.isNull(idx_multicastIpAddress)) ? null : c.getString(idx_multicastIpAddress);
                        LiteContact contact = new LiteContact(id, systemContactId, firstName, lastName, displayName, alias, contactGroupId, contactGroupName, radioChannelName, radioChannelIdentifier, channelLevel, sortKey, photoUri, email, isFavorite, contactType, typeMgm, isPushed, customStatus, position, geolocUserAvailability, userReachability, isGuest, userConnectedStatus, wtSupervisoryLevel, prearrangedCallGroupId, prearrangedEmergencyCallGroupId, prearrangedAudioConferenceGroupId, groupAutoConnection, groupDenyTransmission, externalLinkChannel, availableOnlyRecipient, isMember, operationalStatusId, isGroup, lastLocalUpdate, pictureTimestamp, groupIds, contactIds, groupPhoneNumbers, denyGroupCommunication, multicastIpAddress);
                        Long phoneKey = c.isNull(idx_systemContactId) ? null : c.getLong(idx_systemContactId);
                        // A row with no system contact id gets a new empty list; rows sharing an
                        // id share the owner's list.
                        ArrayList phones = phoneKey != null ? (ArrayList) phonesMap.get(phoneKey) : new ArrayList();
                        // Returns null when the owner stored nothing under this id, and the cast
                        // below passes null through unchanged.
                        Object status = statusMap.get(c.getLong(idx_operationalStatusId));
                        result.add(new LiteContactApiHolder(contact, phones, (OperationalStatusEntity) status));
                    }
                    // Reached only when every row succeeded. Failures skip it, while the cursor is
                    // still closed and rdb.m() still runs.
                    rdb.r();
                    return result;
                } finally {
                    c.close();
                }
            } finally {
                rdb.m();
            }
        } catch (Throwable thrown) {
            // Every Throwable is routed through rethrow$, the same as in loadContacts.
            throw rethrow$(thrown);
        }
    }
}
