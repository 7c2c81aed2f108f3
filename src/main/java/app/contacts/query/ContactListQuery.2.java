package app.contacts.query;

import C1.w_2;

import Nl.g_2;

import O7.c_2;

import androidx.collection.LongSparseArray;

import app.data.entity.LiteSingleContactApiHolder;
import app.data.entity.OperationalStatusEntity;
import app.data.entity.LiteContact;
import app.data.entity.LiteContactSmallApiHolder;
import app.data.entity.LiteSingleContact;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs one of two contact loads against the owner's database, each reading the given query inside
 * a transaction and returning a list of holders.
 */
public final class ContactListQuery implements Callable {
    public final int mode;

    public final ContactCache owner;

    public final K1.g_2 query;

    /**
     * Builds one holder per row of the group-aware query: a first pass gathers system contact ids,
     * one batch fetch fills their phone numbers, and a second pass maps each row to a LiteContact
     * with its phones.
     */
    private final Object loadContactsWithGroups() {
        try {
            w_2 db = (w_2) this.owner.database;
            // The transaction is opened before the cursor so both passes and the phone-number
            // fetch read one consistent snapshot.
            db.c();
            try (Cursor cursor = c_2.t(db, this.query, true)) {
                int indexRowId = g_2.w(cursor, "_id");
                int indexSystemCid = g_2.w(cursor, "system_contact_id");
                int indexFData = g_2.w(cursor, "first_name");
                int indexLData = g_2.w(cursor, "last_name");
                int indexDisplayName = g_2.w(cursor, "display_name");
                int indexAlias = g_2.w(cursor, "alias");
                int indexContactGroupId = g_2.w(cursor, "contact_group_id");
                int indexContactGroupName = g_2.w(cursor, "contact_group_name");
                int indexRadioChannelName = g_2.w(cursor, "radio_channel_name");
                int indexRadioChannelId = g_2.w(cursor, "radio_channel_identifier");
                int indexChannelLevel = g_2.w(cursor, "channel_level");
                int indexGPinnedSortKey = g_2.w(cursor, "sort_key");
                int indexPhotoUri = g_2.w(cursor, "photo_uri");
                int indexEmail = g_2.w(cursor, "email");
                int indexIsFavorite = g_2.w(cursor, "is_favorite");
                int indexContactType = g_2.w(cursor, "contact_type");
                int indexTypeMgm = g_2.w(cursor, "type_mgm");
                int indexIsPushed = g_2.w(cursor, "is_pushed");
                int indexCustomStatus = g_2.w(cursor, "custom_status");
                int indexPosition = g_2.w(cursor, "position");
                int indexGeolocationAvailability = g_2.w(cursor, "geolocation_user_availability");
                int indexReachability = g_2.w(cursor, "user_reachability");
                int indexIsGuest = g_2.w(cursor, "is_guest");
                int indexUserConnectedStatus = g_2.w(cursor, "user_connected_status");
                int indexWtSupervisionsLevel = g_2.w(cursor, "wt_supervisory_level");
                int indexPrearrangedCallGroupId = g_2.w(cursor, "prearranged_call_group_id");
                int indexPrearrangedCallEmergencyGroupId = g_2.w(cursor, "prearranged_emergency_call_group_id");
                int indexPrearrangedConferenceGroupId = g_2.w(cursor, "prearranged_audio_conference_group_id");
                int indexGroupAutoConn = g_2.w(cursor, "group_auto_connection");
                int indexDenyTransmissionToGroup = g_2.w(cursor, "group_deny_transmission");
                int indexExternalChannel = g_2.w(cursor, "external_link_channel");
                int indexAvailableOnlyRecipient = g_2.w(cursor, "available_only_recipient");
                int is_member = g_2.w(cursor, "is_member");
                int contact_operational_status_id = g_2.w(cursor, "contact_operational_status_id");
                int indexIsGroup = g_2.w(cursor, "is_group");
                int indexLastLocalUpdate = g_2.w(cursor, "last_local_update");
                int indexPictureTimestamp = g_2.w(cursor, "picture_timestamp");
                final int indexGroupIds = g_2.w(cursor, "group_ids");
                final int indexContactIds = g_2.w(cursor, "contact_ids");
                final int indexGroupPhoneNumbers = g_2.w(cursor, "group_phone_numbers");
                final int indexDenyGroupCommunication = g_2.w(cursor, "deny_group_communication");
                final int indexMulticastIpAddress = g_2.w(cursor, "multicast_ip_address");

                LongSparseArray<ArrayList> contacsPhones = new LongSparseArray<>();

                // First pass: collect the system contact ids so their phone numbers can be fetched in one go.
                while (cursor.moveToNext()) {
                    // Rows with a null system id add nothing here; they get an empty phone list in
                    // the second pass.
                    final Long systemCotactid = !cursor.isNull(indexSystemCid) ? cursor.getLong(indexSystemCid) : null;

                    if (systemCotactid != null) {
                        // The containsKey check keeps one list per system id, so duplicate rows
                        // for the same id do not replace a list that may already be referenced.
                        if (!contacsPhones.containsKey(systemCotactid)) {
                            contacsPhones.put(systemCotactid, new ArrayList<>());
                        }
                    }
                }

                // Rewind to before the first row so the second pass, which also starts with
                // moveToNext, reads every row again from the top; without this the second loop
                // would see no rows and return an empty list.
                cursor.moveToPosition(-1);

                // The map must hold a key for each system contact id before this call, since only
                // keys collected in the first pass get phone numbers; an id missing here would
                // make the later get return null.
                this.owner.fetchPhoneNumbers(contacsPhones);

                // Sized to the row count, since the second pass adds exactly one holder per row.
                ArrayList<LiteContactSmallApiHolder> contactsApiHolderList = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    // A column absent from the result gives index -1 and the field falls back to
                    // null, so the same reader works for queries that select fewer columns.
                    final Integer entityId = indexRowId != -1 ? cursor.isNull(indexRowId) ? null : cursor.getInt(indexRowId) : null;
                    final Long systemContactId = indexSystemCid != -1 ? cursor.isNull(indexSystemCid) ? null : cursor.getLong(indexSystemCid) : null;
                    final String firstName = indexFData != -1 ? cursor.isNull(indexFData) ? null : cursor.getString(indexFData) : null;
                    final String lastName = indexLData != -1 ? cursor.isNull(indexLData) ? null : cursor.getString(indexLData) : null;
                    final String displayName = indexDisplayName != -1 ? cursor.isNull(indexDisplayName) ? null : cursor.getString(indexDisplayName) : null;
                    final String alias = indexAlias != -1 ? cursor.isNull(indexAlias) ? null : cursor.getString(indexAlias) : null;
                    final Long contactGroupId = indexContactGroupId != -1 ? cursor.isNull(indexContactGroupId) ? null : cursor.getLong(indexContactGroupId) : null ;
                    final String contactGroupName = indexContactGroupName != -1 ? cursor.isNull(indexContactGroupName) ? null : cursor.getString(indexContactGroupName) : null;
                    final String radioChannelName = indexRadioChannelName != -1 ? cursor.isNull(indexRadioChannelName) ? null : cursor.getString(indexRadioChannelName) : null;
                    final String radioChannelIdentifier = indexRadioChannelId != -1 ? cursor.isNull(indexRadioChannelId) ? null : cursor.getString(indexRadioChannelId) : null;
                    // Numeric columns read without isNull map a SQL NULL to 0 through the cursor,
                    // and a missing column to 0L, so callers cannot tell absent from zero.
                    final long channelLevel = indexChannelLevel != -1 ? cursor.getLong(indexChannelLevel) : 0L;
                    final String gPinnedSortKey = indexGPinnedSortKey != -1 ? cursor.isNull(indexGPinnedSortKey) ? null : cursor.getString(indexGPinnedSortKey) : null;
                    final String photoUri = indexPhotoUri != -1 ? cursor.isNull(indexPhotoUri) ? null : cursor.getString(indexPhotoUri) : null;
                    final String email = indexEmail != -1 ? cursor.isNull(indexEmail) ? null : cursor.getString(indexEmail) : null;
                    // Any non-zero stored value counts as a favourite; an absent column counts as
                    // not a favourite.
                    final boolean isFavorite = indexIsFavorite != -1 ? cursor.getInt(indexIsFavorite) != 0 : false;
                    final int contactType = indexContactType != -1 ? cursor.getInt(indexContactType) : 0;
                    final long typeMgm = indexTypeMgm != -1 ? cursor.getLong(indexTypeMgm) : 0L;
                    final long isPushed = indexIsPushed != -1 ? cursor.getLong(indexIsPushed) : 0L;
                    final String customStatus = indexCustomStatus != -1 ? cursor.isNull(indexCustomStatus) ? null : cursor.getString(indexCustomStatus) : null;
                    final String position = indexPosition != -1 ? cursor.isNull(indexPosition) ? null : cursor.getString(indexPosition) : null;
                    final long geolocationUserAvailability = indexGeolocationAvailability != -1 ? cursor.getLong(indexGeolocationAvailability) : 0L;
                    final long userReachability = indexReachability != -1 ? cursor.getLong(indexReachability) : 0L;
                    final long isGuest = indexIsGuest != -1 ? cursor.getLong(indexIsGuest) : 0L;
                    final long userConnectedStatus = indexUserConnectedStatus != -1 ? cursor.getLong(indexUserConnectedStatus) : 0L;
                    final Long wtSupervisionsLevel = indexWtSupervisionsLevel != -1 ? cursor.isNull(indexWtSupervisionsLevel) ? null : cursor.getLong(indexWtSupervisionsLevel) : null;
                    final String prearrangedCallGroupId = indexPrearrangedCallGroupId != -1 ? cursor.isNull(indexPrearrangedCallGroupId) ? null : cursor.getString(indexPrearrangedCallGroupId) : null;
                    final String prearrangedCallEmergencyGroupId = indexPrearrangedCallEmergencyGroupId != -1 ? cursor.isNull(indexPrearrangedCallEmergencyGroupId) ? null : cursor.getString(indexPrearrangedCallEmergencyGroupId) : null;
                    final String prearrangedConferenceGroupId = indexPrearrangedConferenceGroupId != -1 ? cursor.isNull(indexPrearrangedConferenceGroupId) ? null : cursor.getString(indexPrearrangedConferenceGroupId) : null;
                    final long groupAutoConn = indexGroupAutoConn != -1 ? cursor.getLong(indexGroupAutoConn) : 0L;
                    final long denyTransmissionToGroup = indexDenyTransmissionToGroup != -1 ? cursor.getLong(indexDenyTransmissionToGroup) : 0L;
                    final long externalChannel = indexExternalChannel != -1 ? cursor.getLong(indexExternalChannel) : 0L;
                    final long indexAvailable = indexAvailableOnlyRecipient != -1 ? cursor.getLong(indexAvailableOnlyRecipient) : 0L;
                    final long isMember = is_member != -1 ? cursor.getLong(is_member) : 0L;
                    final long contactOperationalStatusId = contact_operational_status_id != -1 ? cursor.getLong(contact_operational_status_id) : 0L;
                    final long isGroup = indexIsGroup != -1 ? cursor.getLong(indexIsGroup) : 0L;
                    final String lastLocalUpdate = indexLastLocalUpdate != -1 ? cursor.isNull(indexLastLocalUpdate) ? null : cursor.getString(indexLastLocalUpdate) : null;
                    final String pictureTimestamp = indexPictureTimestamp != -1 ? cursor.isNull(indexPictureTimestamp) ? null : cursor.getString(indexPictureTimestamp) : null;
                    final String groupIds = indexGroupIds != -1 ? cursor.isNull(indexGroupIds) ? null : cursor.getString(indexGroupIds) : null;
                    final String contactIds = indexContactIds != -1 ? cursor.isNull(indexContactIds) ? null : cursor.getString(indexContactIds) : null;
                    final String groupPhoneNumbers = indexGroupPhoneNumbers != -1 ? cursor.isNull(indexGroupPhoneNumbers) ? null : cursor.getString(indexGroupPhoneNumbers) : null;
                    final int denyGroupCommunication = indexDenyGroupCommunication != -1 ? cursor.getInt(indexDenyGroupCommunication) : 0;
                    final String multicastIpAddress = indexMulticastIpAddress != -1 ? cursor.isNull(indexMulticastIpAddress) ? null : cursor.getString(indexMulticastIpAddress) : null;

                    LiteContact contact = new LiteContact(entityId, systemContactId, firstName, lastName, displayName,
                            alias, contactGroupId, contactGroupName, radioChannelName, radioChannelIdentifier, channelLevel,
                            gPinnedSortKey, photoUri, email, isFavorite, contactType,
                            typeMgm, isPushed, customStatus, position, geolocationUserAvailability,
                            userReachability, isGuest, userConnectedStatus, wtSupervisionsLevel,
                            prearrangedCallGroupId, prearrangedCallEmergencyGroupId, prearrangedConferenceGroupId,
                            groupAutoConn, denyTransmissionToGroup, externalChannel, indexAvailable,isMember,
                            contactOperationalStatusId, isGroup, lastLocalUpdate, pictureTimestamp, groupIds,
                            contactIds, groupPhoneNumbers, denyGroupCommunication, multicastIpAddress);


                    // The system contact id is read a second time without the -1 guard, so the map
                    // lookup uses the same key form as the first pass, where the column is also
                    // read unguarded.
                    Long systemContactIdByIndex = !cursor.isNull(indexSystemCid) ? cursor.getLong(indexSystemCid) : null;

                    ArrayList phoneNumbers;

                    if (systemContactIdByIndex != null) {
                        // A contact with a system id gets the list filled by fetchPhoneNumbers;
                        // contacts that share a system id share the same list instance.
                        phoneNumbers = contacsPhones.get(systemContactIdByIndex.longValue());
                    } else {
                        // A contact without a system id gets its own empty list rather than null,
                        // so every holder carries a non-null phone list from this branch.
                        phoneNumbers = new ArrayList<>();
                    }

                    contactsApiHolderList.add(new LiteContactSmallApiHolder(contact, phoneNumbers));
                }

                // Marking success only after the full list is built means any throw above leaves
                // the transaction to end without this mark.
                db.r();

                return contactsApiHolderList;
            } finally {

                // Runs on every path, including exceptions, so the transaction opened above is
                // always ended after the cursor closes.
                db.m();
            }
        } catch (Throwable undeclared) {
            // Every checked and unchecked failure leaves through rethrowUnchecked, so callers of
            // call see no checked exceptions from this method.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Same two-pass scheme as loadContactsWithGroups, but also gathers operational status ids so
     * each LiteSingleContact is paired with its phones and its status entity.
     */
    private final Object loadContactsWithStatus() {
        try {
            w_2 db = (w_2) this.owner.database;
            // Opens the transaction before the cursor so both passes and both batch fetches read
            // the same data.
            db.c();
            try (Cursor cursor = c_2.t(db, this.query, true)) {
                int indexRowId = g_2.w(cursor, "_id");
                int indexSystemCid = g_2.w(cursor, "system_contact_id");
                int indexFData = g_2.w(cursor, "first_name");
                int indexLData = g_2.w(cursor, "last_name");
                int indexDisplayName = g_2.w(cursor, "display_name");
                int indexAlias = g_2.w(cursor, "alias");
                int indexGPinnedSortKey = g_2.w(cursor, "sort_key");
                int indexPhotoUri = g_2.w(cursor, "photo_uri");
                int indexEmail = g_2.w(cursor, "email");
                int indexIsFavorite = g_2.w(cursor, "is_favorite");
                int indexContactType = g_2.w(cursor, "contact_type");
                int indexTypeMgm = g_2.w(cursor, "type_mgm");
                int indexIsPushed = g_2.w(cursor, "is_pushed");
                int indexCustomStatus = g_2.w(cursor, "custom_status");
                int indexPosition = g_2.w(cursor, "position");
                int indexGeolocationAvailability = g_2.w(cursor, "geolocation_user_availability");
                int indexReachability = g_2.w(cursor, "user_reachability");
                int indexIsGuest = g_2.w(cursor, "is_guest");
                int indexUserConnectedStatus = g_2.w(cursor, "user_connected_status");
                int indexWtSupervisionsLevel = g_2.w(cursor, "wt_supervisory_level");
                int indexLastLocalUpdate = g_2.w(cursor, "last_local_update");
                int contact_operational_status_id = g_2.w(cursor, "contact_operational_status_id");
                final int indexGroupIds = g_2.w(cursor, "group_ids");
                final int indexPictureTimestamp = g_2.w(cursor, "picture_timestamp");

                LongSparseArray<ArrayList> contacsPhones = new LongSparseArray<>();
                LongSparseArray<OperationalStatusEntity> operationalStatuses = new LongSparseArray<>();

                // First pass: collect the keys of the related phone numbers and operational statuses.
                while (cursor.moveToNext()) {
                    Long systemContactId = !cursor.isNull(indexSystemCid) ? cursor.getLong(indexSystemCid) : null;

                    if (systemContactId != null) {
                        if (!contacsPhones.containsKey(systemContactId)) {
                            contacsPhones.put(systemContactId, new ArrayList<>());
                        }
                    }

                    // Unlike the second pass, this read has no -1 guard on the column index, so
                    // the query must always return contact_operational_status_id or the cursor
                    // will throw here.
                    long contactOperationalId = cursor.getLong(contact_operational_status_id);

                    // Only the key matters at this point; the null value is a placeholder that
                    // fetchOperationalStatuses is given the whole map to fill. Duplicate ids
                    // collapse to one key, so each status is looked up once however many contacts
                    // share it.
                    operationalStatuses.put(contactOperationalId, null);
                }

                // Rewind so the second pass starts again at the first row; without it the result
                // would be empty.
                cursor.moveToPosition(-1);

                this.owner.fetchPhoneNumbers(contacsPhones);
                // Both lookups run after the first pass and before any holder is built, so every
                // row in the second pass can read its related data from the maps instead of
                // querying per row.
                this.owner.fetchOperationalStatuses(operationalStatuses);

                ArrayList<LiteSingleContactApiHolder> contactsApiHolderList = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    final Integer entityId = indexRowId != -1 ? cursor.isNull(indexRowId) ? null : cursor.getInt(indexRowId) : null;
                    final Long systemContactId = indexSystemCid != -1 ? cursor.isNull(indexSystemCid) ? null : cursor.getLong(indexSystemCid) : null;
                    final String firstName = indexFData != -1 ? cursor.isNull(indexFData) ? null : cursor.getString(indexFData) : null;
                    final String lastName = indexLData != -1 ? cursor.isNull(indexLData) ? null : cursor.getString(indexLData) : null;
                    final String displayName = indexDisplayName != -1 ? cursor.isNull(indexDisplayName) ? null : cursor.getString(indexDisplayName) : null;
                    final String alias = indexAlias != -1 ? cursor.isNull(indexAlias) ? null : cursor.getString(indexAlias) : null;
                    final String gPinnedSortKey = indexGPinnedSortKey != -1 ? cursor.isNull(indexGPinnedSortKey) ? null : cursor.getString(indexGPinnedSortKey) : null;
                    final String photoUri = indexPhotoUri != -1 ? cursor.isNull(indexPhotoUri) ? null : cursor.getString(indexPhotoUri) : null;
                    final String email = indexEmail != -1 ? cursor.isNull(indexEmail) ? null : cursor.getString(indexEmail) : null;
                    final boolean isFavorite = indexIsFavorite != -1 ? cursor.getInt(indexIsFavorite) != 0 : false;
                    final int contactType = indexContactType != -1 ? cursor.getInt(indexContactType) : 0;
                    final long typeMgm = indexTypeMgm != -1 ? cursor.getLong(indexTypeMgm) : 0L;
                    final long isPushed = indexIsPushed != -1 ? cursor.getLong(indexIsPushed) : 0L;
                    final String customStatus = indexCustomStatus != -1 ? cursor.isNull(indexCustomStatus) ? null : cursor.getString(indexCustomStatus) : null;
                    final String position = indexPosition != -1 ? cursor.isNull(indexPosition) ? null : cursor.getString(indexPosition) : null;
                    final long geolocationUserAvailability = indexGeolocationAvailability != -1 ? cursor.getLong(indexGeolocationAvailability) : 0L;
                    final long userReachability = indexReachability != -1 ? cursor.getLong(indexReachability) : 0L;
                    final long isGuest = indexIsGuest != -1 ? cursor.getLong(indexIsGuest) : 0L;
                    final long userConnectedStatus = indexUserConnectedStatus != -1 ? cursor.getLong(indexUserConnectedStatus) : 0L;
                    final Long wtSupervisionsLevel = indexWtSupervisionsLevel != -1 ? cursor.isNull(indexWtSupervisionsLevel) ? null : cursor.getLong(indexWtSupervisionsLevel) : null;
                    final String lastLocalUpdate = indexLastLocalUpdate != -1 ? cursor.isNull(indexLastLocalUpdate) ? null : cursor.getString(indexLastLocalUpdate) : null;
                    // Here the column is guarded and defaults to 0L, while the status lookup below
                    // reads it unguarded, so both must find the column for the row to build.
                    final long contactOperationalStatusId = contact_operational_status_id != -1 ? cursor.getLong(contact_operational_status_id) : 0L;
                    final String groupIds = indexGroupIds != -1 ? cursor.isNull(indexGroupIds) ? null : cursor.getString(indexGroupIds) : null;
                    final String pictureTimestamp = indexPictureTimestamp != -1 ? cursor.isNull(indexPictureTimestamp) ? null : cursor.getString(indexPictureTimestamp) : null;

                    LiteSingleContact liteSingleContact = new LiteSingleContact(entityId, systemContactId, firstName, lastName, displayName, alias
                            , gPinnedSortKey, photoUri, email, isFavorite, contactType, typeMgm, isPushed, customStatus, position, geolocationUserAvailability
                            , userReachability, isGuest, userConnectedStatus, wtSupervisionsLevel, lastLocalUpdate, contactOperationalStatusId, groupIds, pictureTimestamp);

                    Long systemContactIdByIndex = !cursor.isNull(indexSystemCid) ? cursor.getLong(indexSystemCid) : null;

                    ArrayList phoneNumbers;

                    if (systemContactIdByIndex != null) {
                        // Same sharing rule as for groups: rows with the same system id receive
                        // the same list from the map.
                        phoneNumbers = contacsPhones.get(systemContactIdByIndex.longValue());
                    } else {
                        // Contacts with no system id get a fresh empty list instead of null.
                        phoneNumbers = new ArrayList<>();
                    }

                    // This repeats the unguarded read of the first pass, so its value matches the
                    // key stored there for the same row.
                    long statusId = cursor.getLong(contact_operational_status_id);

                    // This can still be null when no status was found for the id, and the holder
                    // is built with that null as it stands.
                    OperationalStatusEntity operationalStatusEntity = operationalStatuses.get(statusId);

                    contactsApiHolderList.add(new LiteSingleContactApiHolder(liteSingleContact, phoneNumbers, operationalStatusEntity));
                }

                // Success is marked only after every holder is built; a throw before this skips
                // it.
                db.r();

                return contactsApiHolderList;
            } finally {
                // Always ends the transaction, whether or not the success mark above was reached.
                db.m();
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

}
