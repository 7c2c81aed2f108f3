package app.contacts.query;

import C1.w_2;
import app.data.entity.LiteContact;
import app.data.entity.LiteContactApiHolder;
import app.data.entity.LitePhone;
import app.data.entity.LitePhoneWithContact;
import app.data.entity.LiteSingleContact;
import app.data.entity.LiteSingleContactSmallApiHolder;
import app.data.entity.OperationalStatusEntity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Executes a single SQL query and maps the data.
 */
public final class ContactListQuery implements Callable {

    public final int mode;

    public final K1.g_2 query;

    public final ContactCache owner;

    /**
     * The query is kept as given and run each time a mapping method is called.
     */
    public ContactListQuery(final ContactCache owner, final K1.a_2 query, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.query = query;
    }

    // =================================================================
    // Phone numbers
    // =================================================================
    private final Object queryPhoneNumbers() {
        // Every method follows the same order: c before the cursor opens, r only after every row
        // is mapped, and m in the outer finally. So m runs even when the query or the mapping
        // throws, and r is reached only when the whole list was built.
        final w_2 database = (w_2) owner.database;
        database.c();

        try {
            // The cursor is closed in the inner finally, so it is always released before m runs.
            final Cursor query = O7.c_2.t(database, this.query, true);
            try {
                // A column the query does not return gives -1 here. The row mapping below then
                // uses null for object fields and 0 or 0L for numeric ones instead of reading that
                // column.
                final int idCol = Nl.g_2.w(query, "_id");
                final int systemContactIdCol = Nl.g_2.w(query, "system_contact_id");
                final int internationalNumberCol = Nl.g_2.w(query, "international_number");
                final int isPushedCol = Nl.g_2.w(query, "is_pushed");
                final int mgmTypeCol = Nl.g_2.w(query, "mgm_type");
                final int fqdnCol = Nl.g_2.w(query, "fqdn");
                final int typeCol = Nl.g_2.w(query, "type");

                // Keys are system contact ids and values start as null placeholders. Rows with a
                // NULL system_contact_id add no key.
                final androidx.collection.h_2 liteContactMap = new androidx.collection.h_2();
                // First pass: collect the distinct contact ids so they can be looked up in one
                // call instead of once per row. Repeated ids simply overwrite the same null
                // placeholder.
                while (query.moveToNext()) {
                    final Long systemContactId = query.isNull(systemContactIdCol) ? null : query.getLong(systemContactIdCol);
                    if (systemContactId != null) {
                        liteContactMap.put(systemContactId, (LiteSingleContact) null);
                    }
                }
                // Rewind to before the first row. Without this the second loop would start past
                // the end and return an empty list.
                query.moveToPosition(-1);
                // The owner fills in the placeholders. Any id it leaves unfilled stays mapped to
                // null.
                owner.fetchContacts(liteContactMap);

                // Sized to the row count because exactly one item is added per row.
                final ArrayList output = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    // Missing nullable columns and SQL NULLs both become null. The flag and type
                    // fields become 0L when the column is absent.
                    final LitePhone phone = new LitePhone(
                            idCol == -1 || query.isNull(idCol) ? null : query.getInt(idCol),
                            systemContactIdCol == -1 || query.isNull(systemContactIdCol) ? null : query.getLong(systemContactIdCol),
                            internationalNumberCol == -1 || query.isNull(internationalNumberCol) ? null : query.getString(internationalNumberCol),
                            isPushedCol == -1 ? 0L : query.getLong(isPushedCol),
                            mgmTypeCol == -1 ? 0L : query.getLong(mgmTypeCol),
                            fqdnCol == -1 || query.isNull(fqdnCol) ? null : query.getString(fqdnCol),
                            typeCol == -1 ? 0L : query.getLong(typeCol)
                    );
                    // A phone without a system contact id is paired with a null contact and is
                    // still included in the output.
                    final Long contactId = query.isNull(systemContactIdCol) ? null : query.getLong(systemContactIdCol);
                    // The same contact object is shared by every phone row with that id.
                    final LiteSingleContact contact = contactId != null
                            ? (LiteSingleContact) liteContactMap.get(contactId.longValue())
                            : null;
                    output.add(new LitePhoneWithContact(phone, contact));
                }
                database.r();
                return output;
            } finally {
                query.close();
            }
        } finally {
            database.m();
        }
    }

    // =================================================================
    // Contacts
    // =================================================================
    private final Object queryContacts() {
        final w_2 database = (w_2) owner.database;
        database.c();

        try {
            final Cursor query = O7.c_2.t(database, this.query, true);
            try {
                final int idCol = Nl.g_2.w(query, "_id");
                final int systemContactIdCol = Nl.g_2.w(query, "system_contact_id");
                final int firstNameCol = Nl.g_2.w(query, "first_name");
                final int lastNameCol = Nl.g_2.w(query, "last_name");
                final int displayNameCol = Nl.g_2.w(query, "display_name");
                final int aliasCol = Nl.g_2.w(query, "alias");
                final int sortKeyCol = Nl.g_2.w(query, "sort_key");
                final int photoUriCol = Nl.g_2.w(query, "photo_uri");
                final int emailCol = Nl.g_2.w(query, "email");
                final int isFavoriteCol = Nl.g_2.w(query, "is_favorite");
                final int contactTypeCol = Nl.g_2.w(query, "contact_type");
                final int typeMgmCol = Nl.g_2.w(query, "type_mgm");
                final int isPushedCol = Nl.g_2.w(query, "is_pushed");
                final int customStatusCol = Nl.g_2.w(query, "custom_status");
                final int positionCol = Nl.g_2.w(query, "position");
                final int geolocationUserAvailabilityCol = Nl.g_2.w(query, "geolocation_user_availability");
                final int userReachabilityCol = Nl.g_2.w(query, "user_reachability");
                final int isGuestCol = Nl.g_2.w(query, "is_guest");
                final int userConnectedStatusCol = Nl.g_2.w(query, "user_connected_status");
                final int wtSupervisoryLevelCol = Nl.g_2.w(query, "wt_supervisory_level");
                final int lastLocalUpdateCol = Nl.g_2.w(query, "last_local_update");
                final int contactOperationalStatusIdCol = Nl.g_2.w(query, "contact_operational_status_id");
                final int groupIdsCol = Nl.g_2.w(query, "group_ids");
                final int pictureTimestampCol = Nl.g_2.w(query, "picture_timestamp");

                // Maps each system contact id to the list of phone numbers the owner will fill.
                final androidx.collection.h_2 phoneNumbers = new androidx.collection.h_2();
                while (query.moveToNext()) {
                    final Long systemContactId = query.isNull(systemContactIdCol) ? null : query.getLong(systemContactIdCol);
                    // The containsKey check keeps a single list per id. Contacts that appear on
                    // several rows therefore share the same list instance, and nothing already in
                    // the map is replaced.
                    if (systemContactId != null && !phoneNumbers.containsKey(systemContactId)) {
                        phoneNumbers.put(systemContactId, new ArrayList());
                    }
                }
                // Rewind so the mapping pass sees every row again from the start.
                query.moveToPosition(-1);
                // Must run before the second pass, which reads the lists this call fills.
                owner.fetchPhoneNumbers(phoneNumbers);

                final ArrayList output = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    // is_favorite is true for any nonzero integer, so 1 and 2 both map to true. It
                    // is false when the column is absent.
                    final LiteSingleContact contact = new LiteSingleContact(
                            idCol == -1 || query.isNull(idCol) ? null : query.getInt(idCol),
                            systemContactIdCol == -1 || query.isNull(systemContactIdCol) ? null : query.getLong(systemContactIdCol),
                            firstNameCol == -1 || query.isNull(firstNameCol) ? null : query.getString(firstNameCol),
                            lastNameCol == -1 || query.isNull(lastNameCol) ? null : query.getString(lastNameCol),
                            displayNameCol == -1 || query.isNull(displayNameCol) ? null : query.getString(displayNameCol),
                            aliasCol == -1 || query.isNull(aliasCol) ? null : query.getString(aliasCol),
                            sortKeyCol == -1 || query.isNull(sortKeyCol) ? null : query.getString(sortKeyCol),
                            photoUriCol == -1 || query.isNull(photoUriCol) ? null : query.getString(photoUriCol),
                            emailCol == -1 || query.isNull(emailCol) ? null : query.getString(emailCol),
                            isFavoriteCol == -1 ? false : query.getInt(isFavoriteCol) != 0,
                            contactTypeCol == -1 ? 0 : query.getInt(contactTypeCol),
                            typeMgmCol == -1 ? 0L : query.getLong(typeMgmCol),
                            isPushedCol == -1 ? 0L : query.getLong(isPushedCol),
                            customStatusCol == -1 || query.isNull(customStatusCol) ? null : query.getString(customStatusCol),
                            positionCol == -1 || query.isNull(positionCol) ? null : query.getString(positionCol),
                            geolocationUserAvailabilityCol == -1 ? 0L : query.getLong(geolocationUserAvailabilityCol),
                            userReachabilityCol == -1 ? 0L : query.getLong(userReachabilityCol),
                            isGuestCol == -1 ? 0L : query.getLong(isGuestCol),
                            userConnectedStatusCol == -1 ? 0L : query.getLong(userConnectedStatusCol),
                            wtSupervisoryLevelCol == -1 || query.isNull(wtSupervisoryLevelCol) ? null : query.getLong(wtSupervisoryLevelCol),
                            lastLocalUpdateCol == -1 || query.isNull(lastLocalUpdateCol) ? null : query.getString(lastLocalUpdateCol),
                            contactOperationalStatusIdCol == -1 ? 0L : query.getLong(contactOperationalStatusIdCol),
                            groupIdsCol == -1 || query.isNull(groupIdsCol) ? null : query.getString(groupIdsCol),
                            pictureTimestampCol == -1 || query.isNull(pictureTimestampCol) ? null : query.getString(pictureTimestampCol)
                    );
                    // Contacts with no system contact id get a fresh empty list of their own
                    // rather than a shared one.
                    final Long contactId = query.isNull(systemContactIdCol) ? null : query.getLong(systemContactIdCol);
                    final ArrayList phones = contactId != null
                            ? (ArrayList) phoneNumbers.get(contactId.longValue())
                            : new ArrayList();
                    output.add(new LiteSingleContactSmallApiHolder(contact, phones));
                }
                database.r();
                return output;
            } finally {
                query.close();
            }
        } finally {
            database.m();
        }
    }

    // =================================================================
    // Contact groups
    // =================================================================
    private final Object queryContactGroups() {
        final w_2 database = (w_2) owner.database;
        database.c();

        try {
            final Cursor query = O7.c_2.t(database, this.query, true);
            try {
                final int idCol = Nl.g_2.w(query, "_id");
                final int systemContactIdCol = Nl.g_2.w(query, "system_contact_id");
                final int firstNameCol = Nl.g_2.w(query, "first_name");
                final int lastNameCol = Nl.g_2.w(query, "last_name");
                final int displayNameCol = Nl.g_2.w(query, "display_name");
                final int aliasCol = Nl.g_2.w(query, "alias");
                final int contactGroupIdCol = Nl.g_2.w(query, "contact_group_id");
                final int contactGroupNameCol = Nl.g_2.w(query, "contact_group_name");
                final int radioChannelNameCol = Nl.g_2.w(query, "radio_channel_name");
                final int radioChannelIdentifierCol = Nl.g_2.w(query, "radio_channel_identifier");
                final int channelLevelCol = Nl.g_2.w(query, "channel_level");
                final int sortKeyCol = Nl.g_2.w(query, "sort_key");
                final int photoUriCol = Nl.g_2.w(query, "photo_uri");
                final int emailCol = Nl.g_2.w(query, "email");
                final int isFavoriteCol = Nl.g_2.w(query, "is_favorite");
                final int contactTypeCol = Nl.g_2.w(query, "contact_type");
                final int typeMgmCol = Nl.g_2.w(query, "type_mgm");
                final int isPushedCol = Nl.g_2.w(query, "is_pushed");
                final int customStatusCol = Nl.g_2.w(query, "custom_status");
                final int positionCol = Nl.g_2.w(query, "position");
                final int geolocationUserAvailabilityCol = Nl.g_2.w(query, "geolocation_user_availability");
                final int userReachabilityCol = Nl.g_2.w(query, "user_reachability");
                final int isGuestCol = Nl.g_2.w(query, "is_guest");
                final int userConnectedStatusCol = Nl.g_2.w(query, "user_connected_status");
                final int wtSupervisoryLevelCol = Nl.g_2.w(query, "wt_supervisory_level");
                final int prearrangedCallGroupIdCol = Nl.g_2.w(query, "prearranged_call_group_id");
                final int prearrangedEmergencyCallGroupIdCol = Nl.g_2.w(query, "prearranged_emergency_call_group_id");
                final int prearrangedAudioConferenceGroupIdCol = Nl.g_2.w(query, "prearranged_audio_conference_group_id");
                final int groupAutoConnectionCol = Nl.g_2.w(query, "group_auto_connection");
                final int groupDenyTransmissionCol = Nl.g_2.w(query, "group_deny_transmission");
                final int externalLinkChannelCol = Nl.g_2.w(query, "external_link_channel");
                final int availableOnlyRecipientCol = Nl.g_2.w(query, "available_only_recipient");
                final int isMemberCol = Nl.g_2.w(query, "is_member");
                final int contactOperationalStatusIdCol = Nl.g_2.w(query, "contact_operational_status_id");
                final int isGroupCol = Nl.g_2.w(query, "is_group");
                final int lastLocalUpdateCol = Nl.g_2.w(query, "last_local_update");
                final int pictureTimestampCol = Nl.g_2.w(query, "picture_timestamp");
                final int groupIdsCol = Nl.g_2.w(query, "group_ids");
                final int contactIdsCol = Nl.g_2.w(query, "contact_ids");
                final int groupPhoneNumbersCol = Nl.g_2.w(query, "group_phone_numbers");
                final int denyGroupCommunicationCol = Nl.g_2.w(query, "deny_group_communication");
                final int multicastIpAddressCol = Nl.g_2.w(query, "multicast_ip_address");

                // Two lookup maps are filled in the same pass: phone lists keyed by system contact
                // id, and operational statuses keyed by contact_operational_status_id.
                final androidx.collection.h_2 phoneNumbers = new androidx.collection.h_2();
                final androidx.collection.h_2 operationalStatuses = new androidx.collection.h_2();
                while (query.moveToNext()) {
                    final Long systemContactId = query.isNull(systemContactIdCol) ? null : query.getLong(systemContactIdCol);
                    if (systemContactId != null && !phoneNumbers.containsKey(systemContactId)) {
                        phoneNumbers.put(systemContactId, new ArrayList());
                    }
                    // Each status id gets a null placeholder, and repeated ids overwrite the same
                    // entry.
                    operationalStatuses.put(query.getLong(contactOperationalStatusIdCol), (OperationalStatusEntity) null);
                }
                // Rewind so the mapping pass starts again at row 0.
                query.moveToPosition(-1);
                // Both fetches must finish before the second pass, which reads their results per
                // row.
                owner.fetchPhoneNumbers(phoneNumbers);
                owner.fetchOperationalStatuses(operationalStatuses);

                final ArrayList output = new ArrayList(query.getCount());
                while (query.moveToNext()) {
                    // Same mapping rules as above: absent or NULL object columns become null, and
                    // absent numeric columns become 0 or 0L. is_favorite is true for any nonzero
                    // value.
                    final LiteContact contact = new LiteContact(
                            idCol == -1 || query.isNull(idCol) ? null : query.getInt(idCol),
                            systemContactIdCol == -1 || query.isNull(systemContactIdCol) ? null : query.getLong(systemContactIdCol),
                            firstNameCol == -1 || query.isNull(firstNameCol) ? null : query.getString(firstNameCol),
                            lastNameCol == -1 || query.isNull(lastNameCol) ? null : query.getString(lastNameCol),
                            displayNameCol == -1 || query.isNull(displayNameCol) ? null : query.getString(displayNameCol),
                            aliasCol == -1 || query.isNull(aliasCol) ? null : query.getString(aliasCol),
                            contactGroupIdCol == -1 || query.isNull(contactGroupIdCol) ? null : query.getLong(contactGroupIdCol),
                            contactGroupNameCol == -1 || query.isNull(contactGroupNameCol) ? null : query.getString(contactGroupNameCol),
                            radioChannelNameCol == -1 || query.isNull(radioChannelNameCol) ? null : query.getString(radioChannelNameCol),
                            radioChannelIdentifierCol == -1 || query.isNull(radioChannelIdentifierCol) ? null : query.getString(radioChannelIdentifierCol),
                            channelLevelCol == -1 ? 0L : query.getLong(channelLevelCol),
                            sortKeyCol == -1 || query.isNull(sortKeyCol) ? null : query.getString(sortKeyCol),
                            photoUriCol == -1 || query.isNull(photoUriCol) ? null : query.getString(photoUriCol),
                            emailCol == -1 || query.isNull(emailCol) ? null : query.getString(emailCol),
                            isFavoriteCol == -1 ? false : query.getInt(isFavoriteCol) != 0,
                            contactTypeCol == -1 ? 0 : query.getInt(contactTypeCol),
                            typeMgmCol == -1 ? 0L : query.getLong(typeMgmCol),
                            isPushedCol == -1 ? 0L : query.getLong(isPushedCol),
                            customStatusCol == -1 || query.isNull(customStatusCol) ? null : query.getString(customStatusCol),
                            positionCol == -1 || query.isNull(positionCol) ? null : query.getString(positionCol),
                            geolocationUserAvailabilityCol == -1 ? 0L : query.getLong(geolocationUserAvailabilityCol),
                            userReachabilityCol == -1 ? 0L : query.getLong(userReachabilityCol),
                            isGuestCol == -1 ? 0L : query.getLong(isGuestCol),
                            userConnectedStatusCol == -1 ? 0L : query.getLong(userConnectedStatusCol),
                            wtSupervisoryLevelCol == -1 || query.isNull(wtSupervisoryLevelCol) ? null : query.getLong(wtSupervisoryLevelCol),
                            prearrangedCallGroupIdCol == -1 || query.isNull(prearrangedCallGroupIdCol) ? null : query.getString(prearrangedCallGroupIdCol),
                            prearrangedEmergencyCallGroupIdCol == -1 || query.isNull(prearrangedEmergencyCallGroupIdCol) ? null : query.getString(prearrangedEmergencyCallGroupIdCol),
                            prearrangedAudioConferenceGroupIdCol == -1 || query.isNull(prearrangedAudioConferenceGroupIdCol) ? null : query.getString(prearrangedAudioConferenceGroupIdCol),
                            groupAutoConnectionCol == -1 ? 0L : query.getLong(groupAutoConnectionCol),
                            groupDenyTransmissionCol == -1 ? 0L : query.getLong(groupDenyTransmissionCol),
                            externalLinkChannelCol == -1 ? 0L : query.getLong(externalLinkChannelCol),
                            availableOnlyRecipientCol == -1 ? 0L : query.getLong(availableOnlyRecipientCol),
                            isMemberCol == -1 ? 0L : query.getLong(isMemberCol),
                            contactOperationalStatusIdCol == -1 ? 0L : query.getLong(contactOperationalStatusIdCol),
                            isGroupCol == -1 ? 0L : query.getLong(isGroupCol),
                            lastLocalUpdateCol == -1 || query.isNull(lastLocalUpdateCol) ? null : query.getString(lastLocalUpdateCol),
                            pictureTimestampCol == -1 || query.isNull(pictureTimestampCol) ? null : query.getString(pictureTimestampCol),
                            groupIdsCol == -1 || query.isNull(groupIdsCol) ? null : query.getString(groupIdsCol),
                            contactIdsCol == -1 || query.isNull(contactIdsCol) ? null : query.getString(contactIdsCol),
                            groupPhoneNumbersCol == -1 || query.isNull(groupPhoneNumbersCol) ? null : query.getString(groupPhoneNumbersCol),
                            denyGroupCommunicationCol == -1 ? 0 : query.getInt(denyGroupCommunicationCol),
                            multicastIpAddressCol == -1 || query.isNull(multicastIpAddressCol) ? null : query.getString(multicastIpAddressCol)
                    );
                    final Long contactId = query.isNull(systemContactIdCol) ? null : query.getLong(systemContactIdCol);
                    // As with contacts, rows without a system contact id get their own empty phone
                    // list.
                    final ArrayList phones = contactId != null
                            ? (ArrayList) phoneNumbers.get(contactId.longValue())
                            : new ArrayList();
                    // The status comes from the map filled by the owner. It is null for any id the
                    // owner did not fill.
                    final OperationalStatusEntity operationalStatus = (OperationalStatusEntity) operationalStatuses.get(query.getLong(contactOperationalStatusIdCol));
                    output.add(new LiteContactApiHolder(contact, phones, operationalStatus));
                }
                database.r();
                return output;
            } finally {
                query.close();
            }
        } finally {
            database.m();
        }
    }

}
