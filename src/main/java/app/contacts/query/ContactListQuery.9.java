package app.contacts.query;

import C1.w_2;
import model.ContactEntity;
import model.ContactWithDetails;
import model.OperationalStatus;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Callable that reads contacts together with their related rows: each row becomes a
 * ContactWithDetails holding the contact, its list of group rows keyed by system_contact_id, and
 * its operational status keyed by contact_operational_status_id. The two private methods run the
 * same steps; mode is not read in either of them.
 */
public final class ContactListQuery implements Callable {
    public final K1.g_2 query;
    public final ContactCache owner;
    public final int mode;

    /**
     * Reads every row of query inside one database transaction. All rows are mapped into a
     * ContactEntity, and the related rows are loaded in bulk rather than per contact. The
     * transaction is marked successful only after the whole list is built, so the contact rows and
     * related rows come from one consistent read.
     */
    private final Object queryContacts() {
        final w_2 database = (w_2) this.owner.database;
        // The transaction opens before the cursor, so the main query and both bulk loads see the
        // same data. The outer finally always ends it, even when mapping throws.
        database.c();
        try {
            // The cursor is closed in the inner finally before the transaction ends, so the cursor
            // never outlives the transaction it was read in.
            final Cursor cursor = O7.c_2.t(database, query, true);
            try {
                // Each lookup can return -1 when the query leaves that column out. The mapping
                // loop below turns -1 into null for object fields and into 0 or false for
                // primitive fields.
                final int indexId = Nl.g_2.w(cursor, "_id");
                final int indexSystemContactId = Nl.g_2.w(cursor, "system_contact_id");
                final int indexFirstName = Nl.g_2.w(cursor, "first_name");
                final int indexLastName = Nl.g_2.w(cursor, "last_name");
                final int indexDisplayName = Nl.g_2.w(cursor, "display_name");
                final int indexAlias = Nl.g_2.w(cursor, "alias");
                final int indexContactGroupId = Nl.g_2.w(cursor, "contact_group_id");
                final int indexContactGroupName = Nl.g_2.w(cursor, "contact_group_name");
                final int indexRadioChannelName = Nl.g_2.w(cursor, "radio_channel_name");
                final int indexRadioChannelIdentifier = Nl.g_2.w(cursor, "radio_channel_identifier");
                final int indexChannelLevel = Nl.g_2.w(cursor, "channel_level");
                final int indexSortKey = Nl.g_2.w(cursor, "sort_key");
                final int indexPhotoUri = Nl.g_2.w(cursor, "photo_uri");
                final int indexEmail = Nl.g_2.w(cursor, "email");
                final int indexIsFavorite = Nl.g_2.w(cursor, "is_favorite");
                final int indexContactType = Nl.g_2.w(cursor, "contact_type");
                final int indexTypeMgm = Nl.g_2.w(cursor, "type_mgm");
                final int indexIsPushed = Nl.g_2.w(cursor, "is_pushed");
                final int indexCustomStatus = Nl.g_2.w(cursor, "custom_status");
                final int indexPosition = Nl.g_2.w(cursor, "position");
                final int indexGeoAvailability = Nl.g_2.w(cursor, "geolocation_user_availability");
                final int indexUserReachability = Nl.g_2.w(cursor, "user_reachability");
                final int indexIsGuest = Nl.g_2.w(cursor, "is_guest");
                final int indexUserConnectedStatus = Nl.g_2.w(cursor, "user_connected_status");
                final int indexWtSupervisoryLevel = Nl.g_2.w(cursor, "wt_supervisory_level");
                final int indexPrearrangedCallGroupId = Nl.g_2.w(cursor, "prearranged_call_group_id");
                final int indexPrearrangedEmergencyCallGroupId = Nl.g_2.w(cursor, "prearranged_emergency_call_group_id");
                final int indexPrearrangedAudioConferenceGroupId = Nl.g_2.w(cursor, "prearranged_audio_conference_group_id");
                final int indexGroupAutoConnection = Nl.g_2.w(cursor, "group_auto_connection");
                final int indexGroupDenyTransmission = Nl.g_2.w(cursor, "group_deny_transmission");
                final int indexExternalLinkChannel = Nl.g_2.w(cursor, "external_link_channel");
                final int indexAvailableOnlyRecipient = Nl.g_2.w(cursor, "available_only_recipient");
                final int indexIsMember = Nl.g_2.w(cursor, "is_member");
                final int indexContactOperationalStatusId = Nl.g_2.w(cursor, "contact_operational_status_id");
                final int indexIsGroup = Nl.g_2.w(cursor, "is_group");
                final int indexLastLocalUpdate = Nl.g_2.w(cursor, "last_local_update");
                final int indexPictureTimestamp = Nl.g_2.w(cursor, "picture_timestamp");
                final int indexGroupIds = Nl.g_2.w(cursor, "group_ids");
                final int indexContactIds = Nl.g_2.w(cursor, "contact_ids");
                final int indexGroupPhoneNumbers = Nl.g_2.w(cursor, "group_phone_numbers");
                final int indexDenyGroupCommunication = Nl.g_2.w(cursor, "deny_group_communication");
                final int indexMulticastIpAddress = Nl.g_2.w(cursor, "multicast_ip_address");
                // Both maps are keyed by the related row's id. groupRows starts with one empty
                // list per distinct system_contact_id. operationalStatusEntityMap starts with a
                // null entry per distinct status id, and the owner fills it in.
                final LongSparseArray groupRows = new LongSparseArray();
                final LongSparseArray operationalStatusEntityMap = new LongSparseArray();
                // First pass: collect the keys of the related rows so they can be loaded in bulk
                while (cursor.moveToNext()) {
                    final Long _tmpKey;
                    // This pass uses indexSystemContactId with no -1 check, so the query has to
                    // select system_contact_id and contact_operational_status_id, or these reads
                    // fail.
                    if (cursor.isNull(indexSystemContactId)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = cursor.getLong(indexSystemContactId);
                    }
                    // The containsKey check keeps duplicates from replacing a list. For example,
                    // ten contacts with system_contact_id 5 share one list, and the owner loads
                    // group rows for key 5 only once.
                    if (_tmpKey != null && !groupRows.containsKey(_tmpKey)) {
                        final ArrayList _tmpGroupRow = new ArrayList<>();
                        groupRows.put(_tmpKey, _tmpGroupRow);
                    }
                    // getLong reads a NULL status id as 0, so contacts with no status all fall
                    // under key 0. If no status with id 0 is loaded, the map keeps null for key 0.
                    final long _tmpKey_1 = cursor.getLong(indexContactOperationalStatusId);
                    // Putting the same key again only writes null once more, so repeated status
                    // ids are harmless here.
                    operationalStatusEntityMap.put(_tmpKey_1, null);
                }
                // Rewinds to before the first row so that the second loop's moveToNext starts at
                // row 0. Without this the second loop would see no rows.
                cursor.moveToPosition(-1);
                // Both loads have to finish before the second pass, because that pass reads the
                // filled maps. A key that finds no match keeps its empty list or its null value.
                owner.loadGroupRows(groupRows);
                owner.loadOperationalStatuses(operationalStatusEntityMap);
                // Sized from the row count, since each row becomes exactly one item. With an empty
                // cursor the method returns an empty list.
                final ArrayList<ContactWithDetails> _result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final Integer _tmpId;
                    if (indexId == -1 || cursor.isNull(indexId)) {
                        _tmpId = null;
                    } else {
                        _tmpId = cursor.getInt(indexId);
                    }
                    final Long _tmpSystemContactId;
                    if (indexSystemContactId == -1 || cursor.isNull(indexSystemContactId)) {
                        _tmpSystemContactId = null;
                    } else {
                        _tmpSystemContactId = cursor.getLong(indexSystemContactId);
                    }
                    final String _tmpFirstName;
                    if (indexFirstName == -1 || cursor.isNull(indexFirstName)) {
                        _tmpFirstName = null;
                    } else {
                        _tmpFirstName = cursor.getString(indexFirstName);
                    }
                    final String _tmpLastName;
                    if (indexLastName == -1 || cursor.isNull(indexLastName)) {
                        _tmpLastName = null;
                    } else {
                        _tmpLastName = cursor.getString(indexLastName);
                    }
                    final String _tmpDisplayName;
                    if (indexDisplayName == -1 || cursor.isNull(indexDisplayName)) {
                        _tmpDisplayName = null;
                    } else {
                        _tmpDisplayName = cursor.getString(indexDisplayName);
                    }
                    final String _tmpAlias;
                    if (indexAlias == -1 || cursor.isNull(indexAlias)) {
                        _tmpAlias = null;
                    } else {
                        _tmpAlias = cursor.getString(indexAlias);
                    }
                    final Long _tmpContactGroupId;
                    if (indexContactGroupId == -1 || cursor.isNull(indexContactGroupId)) {
                        _tmpContactGroupId = null;
                    } else {
                        _tmpContactGroupId = cursor.getLong(indexContactGroupId);
                    }
                    final String _tmpContactGroupName;
                    if (indexContactGroupName == -1 || cursor.isNull(indexContactGroupName)) {
                        _tmpContactGroupName = null;
                    } else {
                        _tmpContactGroupName = cursor.getString(indexContactGroupName);
                    }
                    final String _tmpRadioChannelName;
                    if (indexRadioChannelName == -1 || cursor.isNull(indexRadioChannelName)) {
                        _tmpRadioChannelName = null;
                    } else {
                        _tmpRadioChannelName = cursor.getString(indexRadioChannelName);
                    }
                    final String _tmpRadioChannelIdentifier;
                    if (indexRadioChannelIdentifier == -1 || cursor.isNull(indexRadioChannelIdentifier)) {
                        _tmpRadioChannelIdentifier = null;
                    } else {
                        _tmpRadioChannelIdentifier = cursor.getString(indexRadioChannelIdentifier);
                    }
                    // Primitive columns are not checked for NULL. Cursor.getLong and getInt read a
                    // NULL value as 0, so NULL and a missing column give the same result.
                    final long _tmpChannelLevel;
                    if (indexChannelLevel == -1) {
                        _tmpChannelLevel = 0;
                    } else {
                        _tmpChannelLevel = cursor.getLong(indexChannelLevel);
                    }
                    final String _tmpSortKey;
                    if (indexSortKey == -1 || cursor.isNull(indexSortKey)) {
                        _tmpSortKey = null;
                    } else {
                        _tmpSortKey = cursor.getString(indexSortKey);
                    }
                    final String _tmpPhotoUri;
                    if (indexPhotoUri == -1 || cursor.isNull(indexPhotoUri)) {
                        _tmpPhotoUri = null;
                    } else {
                        _tmpPhotoUri = cursor.getString(indexPhotoUri);
                    }
                    final String _tmpEmail;
                    if (indexEmail == -1 || cursor.isNull(indexEmail)) {
                        _tmpEmail = null;
                    } else {
                        _tmpEmail = cursor.getString(indexEmail);
                    }
                    // Any nonzero integer counts as favorite. For example, 1 and 2 are both true,
                    // and 0 or NULL is false.
                    final boolean _tmpIsFavorite;
                    if (indexIsFavorite == -1) {
                        _tmpIsFavorite = false;
                    } else {
                        final int _tmp;
                        _tmp = cursor.getInt(indexIsFavorite);
                        _tmpIsFavorite = _tmp != 0;
                    }
                    final int _tmpContactType;
                    if (indexContactType == -1) {
                        _tmpContactType = 0;
                    } else {
                        _tmpContactType = cursor.getInt(indexContactType);
                    }
                    final long _tmpTypeMgm;
                    if (indexTypeMgm == -1) {
                        _tmpTypeMgm = 0;
                    } else {
                        _tmpTypeMgm = cursor.getLong(indexTypeMgm);
                    }
                    final long _tmpIsPushed;
                    if (indexIsPushed == -1) {
                        _tmpIsPushed = 0;
                    } else {
                        _tmpIsPushed = cursor.getLong(indexIsPushed);
                    }
                    final String _tmpCustomStatus;
                    if (indexCustomStatus == -1 || cursor.isNull(indexCustomStatus)) {
                        _tmpCustomStatus = null;
                    } else {
                        _tmpCustomStatus = cursor.getString(indexCustomStatus);
                    }
                    final String _tmpPosition;
                    if (indexPosition == -1 || cursor.isNull(indexPosition)) {
                        _tmpPosition = null;
                    } else {
                        _tmpPosition = cursor.getString(indexPosition);
                    }
                    final long _tmpGeoAvailability;
                    if (indexGeoAvailability == -1) {
                        _tmpGeoAvailability = 0;
                    } else {
                        _tmpGeoAvailability = cursor.getLong(indexGeoAvailability);
                    }
                    final long _tmpUserReachability;
                    if (indexUserReachability == -1) {
                        _tmpUserReachability = 0;
                    } else {
                        _tmpUserReachability = cursor.getLong(indexUserReachability);
                    }
                    final long _tmpIsGuest;
                    if (indexIsGuest == -1) {
                        _tmpIsGuest = 0;
                    } else {
                        _tmpIsGuest = cursor.getLong(indexIsGuest);
                    }
                    final long _tmpUserConnectedStatus;
                    if (indexUserConnectedStatus == -1) {
                        _tmpUserConnectedStatus = 0;
                    } else {
                        _tmpUserConnectedStatus = cursor.getLong(indexUserConnectedStatus);
                    }
                    final Long _tmpWtSupervisoryLevel;
                    if (indexWtSupervisoryLevel == -1 || cursor.isNull(indexWtSupervisoryLevel)) {
                        _tmpWtSupervisoryLevel = null;
                    } else {
                        _tmpWtSupervisoryLevel = cursor.getLong(indexWtSupervisoryLevel);
                    }
                    final String _tmpPrearrangedCallGroupId;
                    if (indexPrearrangedCallGroupId == -1 || cursor.isNull(indexPrearrangedCallGroupId)) {
                        _tmpPrearrangedCallGroupId = null;
                    } else {
                        _tmpPrearrangedCallGroupId = cursor.getString(indexPrearrangedCallGroupId);
                    }
                    final String _tmpPrearrangedEmergencyCallGroupId;
                    if (indexPrearrangedEmergencyCallGroupId == -1 || cursor.isNull(indexPrearrangedEmergencyCallGroupId)) {
                        _tmpPrearrangedEmergencyCallGroupId = null;
                    } else {
                        _tmpPrearrangedEmergencyCallGroupId = cursor.getString(indexPrearrangedEmergencyCallGroupId);
                    }
                    final String _tmpPrearrangedAudioConferenceGroupId;
                    if (indexPrearrangedAudioConferenceGroupId == -1 || cursor.isNull(indexPrearrangedAudioConferenceGroupId)) {
                        _tmpPrearrangedAudioConferenceGroupId = null;
                    } else {
                        _tmpPrearrangedAudioConferenceGroupId = cursor.getString(indexPrearrangedAudioConferenceGroupId);
                    }
                    final long _tmpGroupAutoConnection;
                    if (indexGroupAutoConnection == -1) {
                        _tmpGroupAutoConnection = 0;
                    } else {
                        _tmpGroupAutoConnection = cursor.getLong(indexGroupAutoConnection);
                    }
                    final long _tmpGroupDenyTransmission;
                    if (indexGroupDenyTransmission == -1) {
                        _tmpGroupDenyTransmission = 0;
                    } else {
                        _tmpGroupDenyTransmission = cursor.getLong(indexGroupDenyTransmission);
                    }
                    final long _tmpExternalLinkChannel;
                    if (indexExternalLinkChannel == -1) {
                        _tmpExternalLinkChannel = 0;
                    } else {
                        _tmpExternalLinkChannel = cursor.getLong(indexExternalLinkChannel);
                    }
                    final long _tmpAvailableOnlyRecipient;
                    if (indexAvailableOnlyRecipient == -1) {
                        _tmpAvailableOnlyRecipient = 0;
                    } else {
                        _tmpAvailableOnlyRecipient = cursor.getLong(indexAvailableOnlyRecipient);
                    }
                    final long _tmpIsMember;
                    if (indexIsMember == -1) {
                        _tmpIsMember = 0;
                    } else {
                        _tmpIsMember = cursor.getLong(indexIsMember);
                    }
                    final long _tmpContactOperationalStatusId;
                    if (indexContactOperationalStatusId == -1) {
                        _tmpContactOperationalStatusId = 0;
                    } else {
                        _tmpContactOperationalStatusId = cursor.getLong(indexContactOperationalStatusId);
                    }
                    final long _tmpIsGroup;
                    if (indexIsGroup == -1) {
                        _tmpIsGroup = 0;
                    } else {
                        _tmpIsGroup = cursor.getLong(indexIsGroup);
                    }
                    final String _tmpLastLocalUpdate;
                    if (indexLastLocalUpdate == -1 || cursor.isNull(indexLastLocalUpdate)) {
                        _tmpLastLocalUpdate = null;
                    } else {
                        _tmpLastLocalUpdate = cursor.getString(indexLastLocalUpdate);
                    }
                    final String _tmpPictureTimestamp;
                    if (indexPictureTimestamp == -1 || cursor.isNull(indexPictureTimestamp)) {
                        _tmpPictureTimestamp = null;
                    } else {
                        _tmpPictureTimestamp = cursor.getString(indexPictureTimestamp);
                    }
                    final String _tmpGroupIds;
                    if (indexGroupIds == -1 || cursor.isNull(indexGroupIds)) {
                        _tmpGroupIds = null;
                    } else {
                        _tmpGroupIds = cursor.getString(indexGroupIds);
                    }
                    final String _tmpContactIds;
                    if (indexContactIds == -1 || cursor.isNull(indexContactIds)) {
                        _tmpContactIds = null;
                    } else {
                        _tmpContactIds = cursor.getString(indexContactIds);
                    }
                    final String _tmpGroupPhoneNumbers;
                    if (indexGroupPhoneNumbers == -1 || cursor.isNull(indexGroupPhoneNumbers)) {
                        _tmpGroupPhoneNumbers = null;
                    } else {
                        _tmpGroupPhoneNumbers = cursor.getString(indexGroupPhoneNumbers);
                    }
                    final int _tmpDenyGroupCommunication;
                    if (indexDenyGroupCommunication == -1) {
                        _tmpDenyGroupCommunication = 0;
                    } else {
                        _tmpDenyGroupCommunication = cursor.getInt(indexDenyGroupCommunication);
                    }
                    final String _tmpMulticastIpAddress;
                    if (indexMulticastIpAddress == -1 || cursor.isNull(indexMulticastIpAddress)) {
                        _tmpMulticastIpAddress = null;
                    } else {
                        _tmpMulticastIpAddress = cursor.getString(indexMulticastIpAddress);
                    }
                    // Arguments are passed by position and must match ContactEntity's constructor
                    // order exactly. Swapping two parameters of the same type would compile but
                    // assign the wrong fields.
                    final ContactEntity _tmpValue = new ContactEntity(_tmpId, _tmpSystemContactId, _tmpFirstName, _tmpLastName, _tmpDisplayName, _tmpAlias, _tmpContactGroupId, _tmpContactGroupName, _tmpRadioChannelName, _tmpRadioChannelIdentifier, _tmpChannelLevel, _tmpSortKey, _tmpPhotoUri, _tmpEmail, _tmpIsFavorite, _tmpContactType, _tmpTypeMgm, _tmpIsPushed, _tmpCustomStatus, _tmpPosition, _tmpGeoAvailability, _tmpUserReachability, _tmpIsGuest, _tmpUserConnectedStatus, _tmpWtSupervisoryLevel, _tmpPrearrangedCallGroupId, _tmpPrearrangedEmergencyCallGroupId, _tmpPrearrangedAudioConferenceGroupId, _tmpGroupAutoConnection, _tmpGroupDenyTransmission, _tmpExternalLinkChannel, _tmpAvailableOnlyRecipient, _tmpIsMember, _tmpContactOperationalStatusId, _tmpIsGroup, _tmpLastLocalUpdate, _tmpPictureTimestamp, _tmpGroupIds, _tmpContactIds, _tmpGroupPhoneNumbers, _tmpDenyGroupCommunication, _tmpMulticastIpAddress);
                    final ArrayList _tmpGroupsCollection;
                    final Long _tmpKey_1;
                    // The key is read again with the same null rule as the first pass, so every
                    // non-null key finds the list that pass put into groupRows.
                    if (cursor.isNull(indexSystemContactId)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = cursor.getLong(indexSystemContactId);
                    }
                    // A contact with no system_contact_id gets its own new empty list instead of
                    // null, so every item has a non-null group collection.
                    if (_tmpKey_1 != null) {
                        _tmpGroupsCollection = (ArrayList) groupRows.get(_tmpKey_1);
                    } else {
                        _tmpGroupsCollection = new ArrayList<>();
                    }
                    final OperationalStatus _tmpOperationalStatusCollection;
                    final long _tmpKey_2 = cursor.getLong(indexContactOperationalStatusId);
                    // The value is null when no status with this id was loaded. ContactWithDetails
                    // then gets a null operational status.
                    _tmpOperationalStatusCollection = (OperationalStatus) operationalStatusEntityMap.get(_tmpKey_2);
                    // Contacts that share a system_contact_id share the same list instance from
                    // groupRows, so changing one item's list changes it for the others too.
                    final ContactWithDetails _item = new ContactWithDetails(_tmpValue, _tmpGroupsCollection, _tmpOperationalStatusCollection);
                    _result.add(_item);
                }
                // Marks the transaction successful just before returning. If any earlier step
                // throws, this is skipped, and the finally ends the transaction without it.
                database.r();
                return _result;
            } finally {
                cursor.close();
            }
        } finally {
            database.m();
        }
    }

    /**
     * Same steps and same results as queryContacts: one transaction, two passes over the cursor,
     * bulk loading of group rows and operational statuses, and one ContactWithDetails per row.
     */
    private final Object queryContactsOnce() {
        final w_2 database = (w_2) this.owner.database;
        // The transaction opens before the cursor and is always ended in the outer finally, after
        // the cursor is closed in the inner one.
        database.c();
        try {
            final Cursor cursor = O7.c_2.t(database, query, true);
            try {
                // A lookup returns -1 for a column the query does not select. The second pass maps
                // -1 to null, 0 or false, but the key columns below must be present.
                final int indexId = Nl.g_2.w(cursor, "_id");
                final int indexSystemContactId = Nl.g_2.w(cursor, "system_contact_id");
                final int indexFirstName = Nl.g_2.w(cursor, "first_name");
                final int indexLastName = Nl.g_2.w(cursor, "last_name");
                final int indexDisplayName = Nl.g_2.w(cursor, "display_name");
                final int indexAlias = Nl.g_2.w(cursor, "alias");
                final int indexContactGroupId = Nl.g_2.w(cursor, "contact_group_id");
                final int indexContactGroupName = Nl.g_2.w(cursor, "contact_group_name");
                final int indexRadioChannelName = Nl.g_2.w(cursor, "radio_channel_name");
                final int indexRadioChannelIdentifier = Nl.g_2.w(cursor, "radio_channel_identifier");
                final int indexChannelLevel = Nl.g_2.w(cursor, "channel_level");
                final int indexSortKey = Nl.g_2.w(cursor, "sort_key");
                final int indexPhotoUri = Nl.g_2.w(cursor, "photo_uri");
                final int indexEmail = Nl.g_2.w(cursor, "email");
                final int indexIsFavorite = Nl.g_2.w(cursor, "is_favorite");
                final int indexContactType = Nl.g_2.w(cursor, "contact_type");
                final int indexTypeMgm = Nl.g_2.w(cursor, "type_mgm");
                final int indexIsPushed = Nl.g_2.w(cursor, "is_pushed");
                final int indexCustomStatus = Nl.g_2.w(cursor, "custom_status");
                final int indexPosition = Nl.g_2.w(cursor, "position");
                final int indexGeoAvailability = Nl.g_2.w(cursor, "geolocation_user_availability");
                final int indexUserReachability = Nl.g_2.w(cursor, "user_reachability");
                final int indexIsGuest = Nl.g_2.w(cursor, "is_guest");
                final int indexUserConnectedStatus = Nl.g_2.w(cursor, "user_connected_status");
                final int indexWtSupervisoryLevel = Nl.g_2.w(cursor, "wt_supervisory_level");
                final int indexPrearrangedCallGroupId = Nl.g_2.w(cursor, "prearranged_call_group_id");
                final int indexPrearrangedEmergencyCallGroupId = Nl.g_2.w(cursor, "prearranged_emergency_call_group_id");
                final int indexPrearrangedAudioConferenceGroupId = Nl.g_2.w(cursor, "prearranged_audio_conference_group_id");
                final int indexGroupAutoConnection = Nl.g_2.w(cursor, "group_auto_connection");
                final int indexGroupDenyTransmission = Nl.g_2.w(cursor, "group_deny_transmission");
                final int indexExternalLinkChannel = Nl.g_2.w(cursor, "external_link_channel");
                final int indexAvailableOnlyRecipient = Nl.g_2.w(cursor, "available_only_recipient");
                final int indexIsMember = Nl.g_2.w(cursor, "is_member");
                final int indexContactOperationalStatusId = Nl.g_2.w(cursor, "contact_operational_status_id");
                final int indexIsGroup = Nl.g_2.w(cursor, "is_group");
                final int indexLastLocalUpdate = Nl.g_2.w(cursor, "last_local_update");
                final int indexPictureTimestamp = Nl.g_2.w(cursor, "picture_timestamp");
                final int indexGroupIds = Nl.g_2.w(cursor, "group_ids");
                final int indexContactIds = Nl.g_2.w(cursor, "contact_ids");
                final int indexGroupPhoneNumbers = Nl.g_2.w(cursor, "group_phone_numbers");
                final int indexDenyGroupCommunication = Nl.g_2.w(cursor, "deny_group_communication");
                final int indexMulticastIpAddress = Nl.g_2.w(cursor, "multicast_ip_address");
                final LongSparseArray groupRows = new LongSparseArray();
                final LongSparseArray operationalStatusEntityMap = new LongSparseArray();
                // First pass: collect the keys of the related rows so they can be loaded in bulk
                while (cursor.moveToNext()) {
                    final Long _tmpKey;
                    // system_contact_id and contact_operational_status_id are read here without a
                    // -1 check, so the query must include both columns.
                    if (cursor.isNull(indexSystemContactId)) {
                        _tmpKey = null;
                    } else {
                        _tmpKey = cursor.getLong(indexSystemContactId);
                    }
                    // One shared list per distinct system_contact_id, so duplicate keys are loaded
                    // once and contacts with the same key share the list.
                    if (_tmpKey != null && !groupRows.containsKey(_tmpKey)) {
                        final ArrayList _tmpGroupRow = new ArrayList<>();
                        groupRows.put(_tmpKey, _tmpGroupRow);
                    }
                    // A NULL status id reads as 0 and is collected under key 0.
                    final long _tmpKey_1 = cursor.getLong(indexContactOperationalStatusId);
                    operationalStatusEntityMap.put(_tmpKey_1, null);
                }
                // Rewinds the cursor for the second pass, after the bulk loads have filled both
                // maps.
                cursor.moveToPosition(-1);
                owner.loadGroupRows(groupRows);
                owner.loadOperationalStatuses(operationalStatusEntityMap);
                // Exactly one item per row, so an empty cursor gives an empty list.
                final ArrayList<ContactWithDetails> _result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final Integer _tmpId;
                    if (indexId == -1 || cursor.isNull(indexId)) {
                        _tmpId = null;
                    } else {
                        _tmpId = cursor.getInt(indexId);
                    }
                    final Long _tmpSystemContactId;
                    if (indexSystemContactId == -1 || cursor.isNull(indexSystemContactId)) {
                        _tmpSystemContactId = null;
                    } else {
                        _tmpSystemContactId = cursor.getLong(indexSystemContactId);
                    }
                    final String _tmpFirstName;
                    if (indexFirstName == -1 || cursor.isNull(indexFirstName)) {
                        _tmpFirstName = null;
                    } else {
                        _tmpFirstName = cursor.getString(indexFirstName);
                    }
                    final String _tmpLastName;
                    if (indexLastName == -1 || cursor.isNull(indexLastName)) {
                        _tmpLastName = null;
                    } else {
                        _tmpLastName = cursor.getString(indexLastName);
                    }
                    final String _tmpDisplayName;
                    if (indexDisplayName == -1 || cursor.isNull(indexDisplayName)) {
                        _tmpDisplayName = null;
                    } else {
                        _tmpDisplayName = cursor.getString(indexDisplayName);
                    }
                    final String _tmpAlias;
                    if (indexAlias == -1 || cursor.isNull(indexAlias)) {
                        _tmpAlias = null;
                    } else {
                        _tmpAlias = cursor.getString(indexAlias);
                    }
                    final Long _tmpContactGroupId;
                    if (indexContactGroupId == -1 || cursor.isNull(indexContactGroupId)) {
                        _tmpContactGroupId = null;
                    } else {
                        _tmpContactGroupId = cursor.getLong(indexContactGroupId);
                    }
                    final String _tmpContactGroupName;
                    if (indexContactGroupName == -1 || cursor.isNull(indexContactGroupName)) {
                        _tmpContactGroupName = null;
                    } else {
                        _tmpContactGroupName = cursor.getString(indexContactGroupName);
                    }
                    final String _tmpRadioChannelName;
                    if (indexRadioChannelName == -1 || cursor.isNull(indexRadioChannelName)) {
                        _tmpRadioChannelName = null;
                    } else {
                        _tmpRadioChannelName = cursor.getString(indexRadioChannelName);
                    }
                    final String _tmpRadioChannelIdentifier;
                    if (indexRadioChannelIdentifier == -1 || cursor.isNull(indexRadioChannelIdentifier)) {
                        _tmpRadioChannelIdentifier = null;
                    } else {
                        _tmpRadioChannelIdentifier = cursor.getString(indexRadioChannelIdentifier);
                    }
                    final long _tmpChannelLevel;
                    if (indexChannelLevel == -1) {
                        _tmpChannelLevel = 0;
                    } else {
                        _tmpChannelLevel = cursor.getLong(indexChannelLevel);
                    }
                    final String _tmpSortKey;
                    if (indexSortKey == -1 || cursor.isNull(indexSortKey)) {
                        _tmpSortKey = null;
                    } else {
                        _tmpSortKey = cursor.getString(indexSortKey);
                    }
                    final String _tmpPhotoUri;
                    if (indexPhotoUri == -1 || cursor.isNull(indexPhotoUri)) {
                        _tmpPhotoUri = null;
                    } else {
                        _tmpPhotoUri = cursor.getString(indexPhotoUri);
                    }
                    final String _tmpEmail;
                    if (indexEmail == -1 || cursor.isNull(indexEmail)) {
                        _tmpEmail = null;
                    } else {
                        _tmpEmail = cursor.getString(indexEmail);
                    }
                    // Any nonzero value counts as true, and NULL reads as 0, which is false.
                    final boolean _tmpIsFavorite;
                    if (indexIsFavorite == -1) {
                        _tmpIsFavorite = false;
                    } else {
                        final int _tmp;
                        _tmp = cursor.getInt(indexIsFavorite);
                        _tmpIsFavorite = _tmp != 0;
                    }
                    final int _tmpContactType;
                    if (indexContactType == -1) {
                        _tmpContactType = 0;
                    } else {
                        _tmpContactType = cursor.getInt(indexContactType);
                    }
                    final long _tmpTypeMgm;
                    if (indexTypeMgm == -1) {
                        _tmpTypeMgm = 0;
                    } else {
                        _tmpTypeMgm = cursor.getLong(indexTypeMgm);
                    }
                    final long _tmpIsPushed;
                    if (indexIsPushed == -1) {
                        _tmpIsPushed = 0;
                    } else {
                        _tmpIsPushed = cursor.getLong(indexIsPushed);
                    }
                    final String _tmpCustomStatus;
                    if (indexCustomStatus == -1 || cursor.isNull(indexCustomStatus)) {
                        _tmpCustomStatus = null;
                    } else {
                        _tmpCustomStatus = cursor.getString(indexCustomStatus);
                    }
                    final String _tmpPosition;
                    if (indexPosition == -1 || cursor.isNull(indexPosition)) {
                        _tmpPosition = null;
                    } else {
                        _tmpPosition = cursor.getString(indexPosition);
                    }
                    final long _tmpGeoAvailability;
                    if (indexGeoAvailability == -1) {
                        _tmpGeoAvailability = 0;
                    } else {
                        _tmpGeoAvailability = cursor.getLong(indexGeoAvailability);
                    }
                    final long _tmpUserReachability;
                    if (indexUserReachability == -1) {
                        _tmpUserReachability = 0;
                    } else {
                        _tmpUserReachability = cursor.getLong(indexUserReachability);
                    }
                    final long _tmpIsGuest;
                    if (indexIsGuest == -1) {
                        _tmpIsGuest = 0;
                    } else {
                        _tmpIsGuest = cursor.getLong(indexIsGuest);
                    }
                    final long _tmpUserConnectedStatus;
                    if (indexUserConnectedStatus == -1) {
                        _tmpUserConnectedStatus = 0;
                    } else {
                        _tmpUserConnectedStatus = cursor.getLong(indexUserConnectedStatus);
                    }
                    final Long _tmpWtSupervisoryLevel;
                    if (indexWtSupervisoryLevel == -1 || cursor.isNull(indexWtSupervisoryLevel)) {
                        _tmpWtSupervisoryLevel = null;
                    } else {
                        _tmpWtSupervisoryLevel = cursor.getLong(indexWtSupervisoryLevel);
                    }
                    final String _tmpPrearrangedCallGroupId;
                    if (indexPrearrangedCallGroupId == -1 || cursor.isNull(indexPrearrangedCallGroupId)) {
                        _tmpPrearrangedCallGroupId = null;
                    } else {
                        _tmpPrearrangedCallGroupId = cursor.getString(indexPrearrangedCallGroupId);
                    }
                    final String _tmpPrearrangedEmergencyCallGroupId;
                    if (indexPrearrangedEmergencyCallGroupId == -1 || cursor.isNull(indexPrearrangedEmergencyCallGroupId)) {
                        _tmpPrearrangedEmergencyCallGroupId = null;
                    } else {
                        _tmpPrearrangedEmergencyCallGroupId = cursor.getString(indexPrearrangedEmergencyCallGroupId);
                    }
                    final String _tmpPrearrangedAudioConferenceGroupId;
                    if (indexPrearrangedAudioConferenceGroupId == -1 || cursor.isNull(indexPrearrangedAudioConferenceGroupId)) {
                        _tmpPrearrangedAudioConferenceGroupId = null;
                    } else {
                        _tmpPrearrangedAudioConferenceGroupId = cursor.getString(indexPrearrangedAudioConferenceGroupId);
                    }
                    final long _tmpGroupAutoConnection;
                    if (indexGroupAutoConnection == -1) {
                        _tmpGroupAutoConnection = 0;
                    } else {
                        _tmpGroupAutoConnection = cursor.getLong(indexGroupAutoConnection);
                    }
                    final long _tmpGroupDenyTransmission;
                    if (indexGroupDenyTransmission == -1) {
                        _tmpGroupDenyTransmission = 0;
                    } else {
                        _tmpGroupDenyTransmission = cursor.getLong(indexGroupDenyTransmission);
                    }
                    final long _tmpExternalLinkChannel;
                    if (indexExternalLinkChannel == -1) {
                        _tmpExternalLinkChannel = 0;
                    } else {
                        _tmpExternalLinkChannel = cursor.getLong(indexExternalLinkChannel);
                    }
                    final long _tmpAvailableOnlyRecipient;
                    if (indexAvailableOnlyRecipient == -1) {
                        _tmpAvailableOnlyRecipient = 0;
                    } else {
                        _tmpAvailableOnlyRecipient = cursor.getLong(indexAvailableOnlyRecipient);
                    }
                    final long _tmpIsMember;
                    if (indexIsMember == -1) {
                        _tmpIsMember = 0;
                    } else {
                        _tmpIsMember = cursor.getLong(indexIsMember);
                    }
                    final long _tmpContactOperationalStatusId;
                    if (indexContactOperationalStatusId == -1) {
                        _tmpContactOperationalStatusId = 0;
                    } else {
                        _tmpContactOperationalStatusId = cursor.getLong(indexContactOperationalStatusId);
                    }
                    final long _tmpIsGroup;
                    if (indexIsGroup == -1) {
                        _tmpIsGroup = 0;
                    } else {
                        _tmpIsGroup = cursor.getLong(indexIsGroup);
                    }
                    final String _tmpLastLocalUpdate;
                    if (indexLastLocalUpdate == -1 || cursor.isNull(indexLastLocalUpdate)) {
                        _tmpLastLocalUpdate = null;
                    } else {
                        _tmpLastLocalUpdate = cursor.getString(indexLastLocalUpdate);
                    }
                    final String _tmpPictureTimestamp;
                    if (indexPictureTimestamp == -1 || cursor.isNull(indexPictureTimestamp)) {
                        _tmpPictureTimestamp = null;
                    } else {
                        _tmpPictureTimestamp = cursor.getString(indexPictureTimestamp);
                    }
                    final String _tmpGroupIds;
                    if (indexGroupIds == -1 || cursor.isNull(indexGroupIds)) {
                        _tmpGroupIds = null;
                    } else {
                        _tmpGroupIds = cursor.getString(indexGroupIds);
                    }
                    final String _tmpContactIds;
                    if (indexContactIds == -1 || cursor.isNull(indexContactIds)) {
                        _tmpContactIds = null;
                    } else {
                        _tmpContactIds = cursor.getString(indexContactIds);
                    }
                    final String _tmpGroupPhoneNumbers;
                    if (indexGroupPhoneNumbers == -1 || cursor.isNull(indexGroupPhoneNumbers)) {
                        _tmpGroupPhoneNumbers = null;
                    } else {
                        _tmpGroupPhoneNumbers = cursor.getString(indexGroupPhoneNumbers);
                    }
                    final int _tmpDenyGroupCommunication;
                    if (indexDenyGroupCommunication == -1) {
                        _tmpDenyGroupCommunication = 0;
                    } else {
                        _tmpDenyGroupCommunication = cursor.getInt(indexDenyGroupCommunication);
                    }
                    final String _tmpMulticastIpAddress;
                    if (indexMulticastIpAddress == -1 || cursor.isNull(indexMulticastIpAddress)) {
                        _tmpMulticastIpAddress = null;
                    } else {
                        _tmpMulticastIpAddress = cursor.getString(indexMulticastIpAddress);
                    }
                    // Constructor arguments are matched by position, and several neighbours share
                    // a type, so their order must stay aligned with ContactEntity.
                    final ContactEntity _tmpValue = new ContactEntity(_tmpId, _tmpSystemContactId, _tmpFirstName, _tmpLastName, _tmpDisplayName, _tmpAlias, _tmpContactGroupId, _tmpContactGroupName, _tmpRadioChannelName, _tmpRadioChannelIdentifier, _tmpChannelLevel, _tmpSortKey, _tmpPhotoUri, _tmpEmail, _tmpIsFavorite, _tmpContactType, _tmpTypeMgm, _tmpIsPushed, _tmpCustomStatus, _tmpPosition, _tmpGeoAvailability, _tmpUserReachability, _tmpIsGuest, _tmpUserConnectedStatus, _tmpWtSupervisoryLevel, _tmpPrearrangedCallGroupId, _tmpPrearrangedEmergencyCallGroupId, _tmpPrearrangedAudioConferenceGroupId, _tmpGroupAutoConnection, _tmpGroupDenyTransmission, _tmpExternalLinkChannel, _tmpAvailableOnlyRecipient, _tmpIsMember, _tmpContactOperationalStatusId, _tmpIsGroup, _tmpLastLocalUpdate, _tmpPictureTimestamp, _tmpGroupIds, _tmpContactIds, _tmpGroupPhoneNumbers, _tmpDenyGroupCommunication, _tmpMulticastIpAddress);
                    final ArrayList _tmpGroupsCollection;
                    final Long _tmpKey_1;
                    if (cursor.isNull(indexSystemContactId)) {
                        _tmpKey_1 = null;
                    } else {
                        _tmpKey_1 = cursor.getLong(indexSystemContactId);
                    }
                    // A null key gives a new empty list, so the group collection is never null for
                    // contacts without a system_contact_id.
                    if (_tmpKey_1 != null) {
                        _tmpGroupsCollection = (ArrayList) groupRows.get(_tmpKey_1);
                    } else {
                        _tmpGroupsCollection = new ArrayList<>();
                    }
                    final OperationalStatus _tmpOperationalStatusCollection;
                    final long _tmpKey_2 = cursor.getLong(indexContactOperationalStatusId);
                    // The value is null when the owner found no status for this id.
                    _tmpOperationalStatusCollection = (OperationalStatus) operationalStatusEntityMap.get(_tmpKey_2);
                    final ContactWithDetails _item = new ContactWithDetails(_tmpValue, _tmpGroupsCollection, _tmpOperationalStatusCollection);
                    _result.add(_item);
                }
                // Marked successful only after every row has been mapped. If mapping throws, the
                // transaction ends without it.
                database.r();
                return _result;
            } finally {
                cursor.close();
            }
        } finally {
            database.m();
        }
    }
}
