package app.contacts.query;

import app.data.entity.LiteGroup;
import app.data.entity.LiteSingleContact;
import app.data.entity.LiteSingleContactApiHolder;
import app.data.entity.OperationalStatusEntity;

import cursors.CursorColumns;
import dbutil.DbUtil;
import sqlite.SqlQuery;
import storage.Database;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs one query selected by mode and returns its result as an Object. Mode 0 and the default
 * branch map rows to LiteGroup, mode 1 maps rows to LiteSingleContactApiHolder, and modes 2 to 28
 * delegate to other methods of this class.
 */
public final class ContactListQuery implements Callable {
   public final int mode;
   public final ContactCache owner;
   public final SqlQuery query;

   @Override
   public final Object call() {
      // Only modes 0 and 1 wrap their reads in a transaction. The default branch reads with no
      // transaction.
      switch (this.mode) {
         case 0: {
            // Mode 0 opens a transaction before querying, so every row is read inside it.
            Database database = (Database)this.owner.database;
            database.beginTransaction();
            try {
               // Mode 0 and the default branch pass false as the third argument here, while mode 1
               // passes true.
               Cursor cursor = DbUtil.query(database, this.query, false);
               ArrayList list;
               try {
                  // A column index of -1 means the column is not in the result. Each field below
                  // then falls back: nullable fields become null, primitive fields become 0 or
                  // false, so a narrower projection still builds objects.
                  int _id = CursorColumns.getColumnIndex(cursor, "_id");
                  int system_contact_id = CursorColumns.getColumnIndex(cursor, "system_contact_id");
                  int contact_group_id = CursorColumns.getColumnIndex(cursor, "contact_group_id");
                  int contact_group_name = CursorColumns.getColumnIndex(cursor, "contact_group_name");
                  int sort_key = CursorColumns.getColumnIndex(cursor, "sort_key");
                  int channel_level = CursorColumns.getColumnIndex(cursor, "channel_level");
                  int prearranged_call_group_id = CursorColumns.getColumnIndex(cursor, "prearranged_call_group_id");
                  int prearranged_emergency_call_group_id = CursorColumns.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
                  int prearranged_audio_conference_group_id = CursorColumns.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
                  int group_auto_connection = CursorColumns.getColumnIndex(cursor, "group_auto_connection");
                  int group_deny_transmission = CursorColumns.getColumnIndex(cursor, "group_deny_transmission");
                  int external_link_channel = CursorColumns.getColumnIndex(cursor, "external_link_channel");
                  int available_only_recipient = CursorColumns.getColumnIndex(cursor, "available_only_recipient");
                  int is_member = CursorColumns.getColumnIndex(cursor, "is_member");
                  int contact_type = CursorColumns.getColumnIndex(cursor, "contact_type");
                  int is_favorite = CursorColumns.getColumnIndex(cursor, "is_favorite");
                  int radio_channel_name = CursorColumns.getColumnIndex(cursor, "radio_channel_name");
                  int radio_channel_identifier = CursorColumns.getColumnIndex(cursor, "radio_channel_identifier");
                  int group_ids = CursorColumns.getColumnIndex(cursor, "group_ids");
                  int contact_ids = CursorColumns.getColumnIndex(cursor, "contact_ids");
                  int group_phone_numbers = CursorColumns.getColumnIndex(cursor, "group_phone_numbers");
                  int last_local_update = CursorColumns.getColumnIndex(cursor, "last_local_update");
                  int deny_group_communication = CursorColumns.getColumnIndex(cursor, "deny_group_communication");
                  int multicast_ip_address = CursorColumns.getColumnIndex(cursor, "multicast_ip_address");
                  // The list is pre-sized to the row count, so an empty result gives an empty
                  // list, never null.
                  list = new ArrayList<>(cursor.getCount());

                  while (cursor.moveToNext()) {
                     Integer id;
                     // An id is null either when the column is absent or when the row holds SQL
                     // NULL.
                     if (_id == -1 || cursor.isNull(_id)) {
                        id = null;
                     } else {
                        id = cursor.getInt(_id);
                     }

                     Long systemContactId;
                     if (system_contact_id == -1 || cursor.isNull(system_contact_id)) {
                        systemContactId = null;
                     } else {
                        systemContactId = cursor.getLong(system_contact_id);
                     }

                     Long contactGroupId;
                     if (contact_group_id == -1 || cursor.isNull(contact_group_id)) {
                        contactGroupId = null;
                     } else {
                        contactGroupId = cursor.getLong(contact_group_id);
                     }

                     String contactGroupName;
                     if (contact_group_name == -1 || cursor.isNull(contact_group_name)) {
                        contactGroupName = null;
                     } else {
                        contactGroupName = cursor.getString(contact_group_name);
                     }

                     String sortKey;
                     if (sort_key == -1 || cursor.isNull(sort_key)) {
                        sortKey = null;
                     } else {
                        sortKey = cursor.getString(sort_key);
                     }

                     // Primitive columns such as this one check only for a missing column, not
                     // isNull, so a NULL value goes straight to getLong and becomes whatever the
                     // cursor returns for it.
                     long channelLevel;
                     if (channel_level == -1) {
                        channelLevel = 0L;
                     } else {
                        channelLevel = cursor.getLong(channel_level);
                     }

                     String prearrangedCallGroupId;
                     if (prearranged_call_group_id == -1 || cursor.isNull(prearranged_call_group_id)) {
                        prearrangedCallGroupId = null;
                     } else {
                        prearrangedCallGroupId = cursor.getString(prearranged_call_group_id);
                     }

                     String prearrangedEmergencyCallGroupId;
                     if (prearranged_emergency_call_group_id == -1 || cursor.isNull(prearranged_emergency_call_group_id)) {
                        prearrangedEmergencyCallGroupId = null;
                     } else {
                        prearrangedEmergencyCallGroupId = cursor.getString(prearranged_emergency_call_group_id);
                     }

                     String prearrangedAudioConferenceGroupId;
                     if (prearranged_audio_conference_group_id == -1 || cursor.isNull(prearranged_audio_conference_group_id)) {
                        prearrangedAudioConferenceGroupId = null;
                     } else {
                        prearrangedAudioConferenceGroupId = cursor.getString(prearranged_audio_conference_group_id);
                     }

                     long groupAutoConnection;
                     if (group_auto_connection == -1) {
                        groupAutoConnection = 0L;
                     } else {
                        groupAutoConnection = cursor.getLong(group_auto_connection);
                     }

                     long groupDenyTransmission;
                     if (group_deny_transmission == -1) {
                        groupDenyTransmission = 0L;
                     } else {
                        groupDenyTransmission = cursor.getLong(group_deny_transmission);
                     }

                     long externalLinkChannel;
                     if (external_link_channel == -1) {
                        externalLinkChannel = 0L;
                     } else {
                        externalLinkChannel = cursor.getLong(external_link_channel);
                     }

                     long availableOnlyRecipient;
                     if (available_only_recipient == -1) {
                        availableOnlyRecipient = 0L;
                     } else {
                        availableOnlyRecipient = cursor.getLong(available_only_recipient);
                     }

                     long isMember;
                     if (is_member == -1) {
                        isMember = 0L;
                     } else {
                        isMember = cursor.getLong(is_member);
                     }

                     int contactType;
                     if (contact_type == -1) {
                        contactType = 0;
                     } else {
                        contactType = cursor.getInt(contact_type);
                     }

                     // Any nonzero stored value counts as a favorite, so 1 and 2 both give true
                     // and only 0 gives false.
                     boolean isFavorite;
                     if (is_favorite == -1) {
                        isFavorite = false;
                     } else if (cursor.getInt(is_favorite) != 0) {
                        isFavorite = true;
                     } else {
                        isFavorite = false;
                     }

                     String radioChannelName;
                     // This is the same null rule as the other string fields, with the condition
                     // inverted: absent or NULL gives null.
                     if (radio_channel_name != -1 && !cursor.isNull(radio_channel_name)) {
                        radioChannelName = cursor.getString(radio_channel_name);
                     } else {
                        radioChannelName = null;
                     }

                     String radioChannelIdentifier;
                     if (radio_channel_identifier == -1 || cursor.isNull(radio_channel_identifier)) {
                        radioChannelIdentifier = null;
                     } else {
                        radioChannelIdentifier = cursor.getString(radio_channel_identifier);
                     }

                     String groupIds;
                     if (group_ids == -1 || cursor.isNull(group_ids)) {
                        groupIds = null;
                     } else {
                        groupIds = cursor.getString(group_ids);
                     }

                     String contactIds;
                     if (contact_ids == -1 || cursor.isNull(contact_ids)) {
                        contactIds = null;
                     } else {
                        contactIds = cursor.getString(contact_ids);
                     }

                     String groupPhoneNumbers;
                     if (group_phone_numbers == -1 || cursor.isNull(group_phone_numbers)) {
                        groupPhoneNumbers = null;
                     } else {
                        groupPhoneNumbers = cursor.getString(group_phone_numbers);
                     }

                     String lastLocalUpdate;
                     if (last_local_update == -1 || cursor.isNull(last_local_update)) {
                        lastLocalUpdate = null;
                     } else {
                        lastLocalUpdate = cursor.getString(last_local_update);
                     }

                     // This field is read with getInt, unlike the other flags, which use getLong,
                     // matching the int type LiteGroup takes here.
                     int denyGroupCommunication;
                     if (deny_group_communication == -1) {
                        denyGroupCommunication = 0;
                     } else {
                        denyGroupCommunication = cursor.getInt(deny_group_communication);
                     }

                     String multicastIpAddress;
                     if (multicast_ip_address != -1 && !cursor.isNull(multicast_ip_address)) {
                        multicastIpAddress = cursor.getString(multicast_ip_address);
                     } else {
                        multicastIpAddress = null;
                     }

                     // The constructor arguments are positional, and several neighbours share a
                     // type: seven nullable strings and five longs. Reordering them compiles
                     // without error but puts values in the wrong fields.
                     list.add(
                        new LiteGroup(
                           id,
                           systemContactId,
                           contactGroupId,
                           contactGroupName,
                           sortKey,
                           channelLevel,
                           prearrangedCallGroupId,
                           prearrangedEmergencyCallGroupId,
                           prearrangedAudioConferenceGroupId,
                           groupAutoConnection,
                           groupDenyTransmission,
                           externalLinkChannel,
                           availableOnlyRecipient,
                           isMember,
                           contactType,
                           isFavorite,
                           radioChannelName,
                           radioChannelIdentifier,
                           groupIds,
                           contactIds,
                           groupPhoneNumbers,
                           lastLocalUpdate,
                           denyGroupCommunication,
                           multicastIpAddress
                        )
                     );
                  }

                  // The transaction is marked successful only after every row has been read. An
                  // exception anywhere in the loop skips this line, so endTransaction in the outer
                  // finally closes a transaction that was never marked successful.
                  database.setTransactionSuccessful();
               } finally {
                  // The cursor is closed before endTransaction runs, because this finally is
                  // nested inside the transaction's try.
                  cursor.close();
               }

               return list;
            } finally {
               // This runs even if the query itself throws, so a beginTransaction is never left
               // unmatched.
               database.endTransaction();
            }
         }
         case 1: {
            ContactCache cache = this.owner;
            Database database = (Database)cache.database;
            database.beginTransaction();
            try {
               // Mode 1 makes two passes over this single cursor. The first gathers keys and the
               // second builds the objects, so the related rows can be loaded in bulk rather than
               // once per row.
               Cursor cursor = DbUtil.query(database, this.query, true);
               ArrayList list;
               try {
                  // These indexes are resolved once and reused by both passes.
                  int _id = CursorColumns.getColumnIndex(cursor, "_id");
                  int system_contact_id = CursorColumns.getColumnIndex(cursor, "system_contact_id");
                  int first_name = CursorColumns.getColumnIndex(cursor, "first_name");
                  int last_name = CursorColumns.getColumnIndex(cursor, "last_name");
                  int display_name = CursorColumns.getColumnIndex(cursor, "display_name");
                  int alias = CursorColumns.getColumnIndex(cursor, "alias");
                  int sort_key = CursorColumns.getColumnIndex(cursor, "sort_key");
                  int photo_uri = CursorColumns.getColumnIndex(cursor, "photo_uri");
                  int email = CursorColumns.getColumnIndex(cursor, "email");
                  int is_favorite = CursorColumns.getColumnIndex(cursor, "is_favorite");
                  int contact_type = CursorColumns.getColumnIndex(cursor, "contact_type");
                  int type_mgm = CursorColumns.getColumnIndex(cursor, "type_mgm");
                  int is_pushed = CursorColumns.getColumnIndex(cursor, "is_pushed");
                  int custom_status = CursorColumns.getColumnIndex(cursor, "custom_status");
                  int position = CursorColumns.getColumnIndex(cursor, "position");
                  int geolocation_user_availability = CursorColumns.getColumnIndex(cursor, "geolocation_user_availability");
                  int user_reachability = CursorColumns.getColumnIndex(cursor, "user_reachability");
                  int is_guest = CursorColumns.getColumnIndex(cursor, "is_guest");
                  int user_connected_status = CursorColumns.getColumnIndex(cursor, "user_connected_status");
                  int wt_supervisory_level = CursorColumns.getColumnIndex(cursor, "wt_supervisory_level");
                  int last_local_update = CursorColumns.getColumnIndex(cursor, "last_local_update");
                  int contact_operational_status_id = CursorColumns.getColumnIndex(cursor, "contact_operational_status_id");
                  int group_ids = CursorColumns.getColumnIndex(cursor, "group_ids");
                  int picture_timestamp = CursorColumns.getColumnIndex(cursor, "picture_timestamp");
                  // Maps each system contact id to the list of related rows for that contact.
                  LongSparseArray contactLists = new LongSparseArray();
                  // Maps each operational status id to its OperationalStatusEntity, or to null
                  // until loaded.
                  LongSparseArray operationalStatuses = new LongSparseArray();

                  // First pass: collect the keys of the related rows so they can be loaded in bulk.
                  while (cursor.moveToNext()) {
                     Long key;
                     // The first pass reads this column without the -1 check used by the second
                     // pass. Its key logic must stay identical to the lookup further down, or the
                     // lookups will miss.
                     if (cursor.isNull(system_contact_id)) {
                        key = null;
                     } else {
                        key = cursor.getLong(system_contact_id);
                     }

                     // The containsKey check keeps the list already stored for a repeated system
                     // contact id. Rows that share an id therefore get the same list instance, and
                     // a null id gets no entry at all.
                     if (key != null && !contactLists.containsKey(key)) {
                        contactLists.put(key, new ArrayList<>());
                     }

                     // Repeated status ids fall on the same key, so each id is stored once however
                     // many rows share it. The value is a null placeholder until
                     // loadOperationalStatuses runs.
                     operationalStatuses.put(cursor.getLong(contact_operational_status_id), null);
                  }

                  // Rewinds to before the first row so the second loop's moveToNext starts again
                  // at row 0. The first pass has already run the cursor to the end, so without
                  // this the second loop would add nothing and the method would return an empty
                  // list.
                  cursor.moveToPosition(-1);
                  // This must run between the two passes. The first pass has only created empty
                  // lists keyed by system contact id, and this call is what fills them before the
                  // second pass reads them.
                  cache.loadContactRelations(contactLists);
                  // The first pass stored every operational status id with a null value. This call
                  // is given that map, and any entry it does not replace stays null and reaches
                  // the holder as a null status.
                  cache.loadOperationalStatuses(operationalStatuses);
                  // The cursor was rewound above, so getCount still reports the full row count for
                  // sizing.
                  list = new ArrayList<>(cursor.getCount());

                  while (cursor.moveToNext()) {
                     Integer id;
                     if (_id == -1 || cursor.isNull(_id)) {
                        id = null;
                     } else {
                        id = cursor.getInt(_id);
                     }

                     Long systemContactId;
                     if (system_contact_id == -1 || cursor.isNull(system_contact_id)) {
                        systemContactId = null;
                     } else {
                        systemContactId = cursor.getLong(system_contact_id);
                     }

                     String firstName;
                     if (first_name == -1 || cursor.isNull(first_name)) {
                        firstName = null;
                     } else {
                        firstName = cursor.getString(first_name);
                     }

                     String lastName;
                     if (last_name == -1 || cursor.isNull(last_name)) {
                        lastName = null;
                     } else {
                        lastName = cursor.getString(last_name);
                     }

                     String displayName;
                     if (display_name == -1 || cursor.isNull(display_name)) {
                        displayName = null;
                     } else {
                        displayName = cursor.getString(display_name);
                     }

                     String contactAlias;
                     if (alias == -1 || cursor.isNull(alias)) {
                        contactAlias = null;
                     } else {
                        contactAlias = cursor.getString(alias);
                     }

                     String sortKey;
                     if (sort_key == -1 || cursor.isNull(sort_key)) {
                        sortKey = null;
                     } else {
                        sortKey = cursor.getString(sort_key);
                     }

                     String photoUri;
                     if (photo_uri == -1 || cursor.isNull(photo_uri)) {
                        photoUri = null;
                     } else {
                        photoUri = cursor.getString(photo_uri);
                     }

                     String contactEmail;
                     if (email == -1 || cursor.isNull(email)) {
                        contactEmail = null;
                     } else {
                        contactEmail = cursor.getString(email);
                     }

                     // Nonzero means favorite, the same rule as in the group mapping.
                     boolean isFavorite;
                     if (is_favorite == -1) {
                        isFavorite = false;
                     } else if (cursor.getInt(is_favorite) != 0) {
                        isFavorite = true;
                     } else {
                        isFavorite = false;
                     }

                     int contactType;
                     if (contact_type == -1) {
                        contactType = 0;
                     } else {
                        contactType = cursor.getInt(contact_type);
                     }

                     long typeMgm;
                     if (type_mgm == -1) {
                        typeMgm = 0L;
                     } else {
                        typeMgm = cursor.getLong(type_mgm);
                     }

                     long isPushed;
                     if (is_pushed == -1) {
                        isPushed = 0L;
                     } else {
                        isPushed = cursor.getLong(is_pushed);
                     }

                     String customStatus;
                     if (custom_status != -1 && !cursor.isNull(custom_status)) {
                        customStatus = cursor.getString(custom_status);
                     } else {
                        customStatus = null;
                     }

                     String contactPosition;
                     if (position == -1 || cursor.isNull(position)) {
                        contactPosition = null;
                     } else {
                        contactPosition = cursor.getString(position);
                     }

                     long geolocationUserAvailability;
                     if (geolocation_user_availability == -1) {
                        geolocationUserAvailability = 0L;
                     } else {
                        geolocationUserAvailability = cursor.getLong(geolocation_user_availability);
                     }

                     long userReachability;
                     if (user_reachability == -1) {
                        userReachability = 0L;
                     } else {
                        userReachability = cursor.getLong(user_reachability);
                     }

                     long isGuest;
                     if (is_guest == -1) {
                        isGuest = 0L;
                     } else {
                        isGuest = cursor.getLong(is_guest);
                     }

                     long userConnectedStatus;
                     if (user_connected_status == -1) {
                        userConnectedStatus = 0L;
                     } else {
                        userConnectedStatus = cursor.getLong(user_connected_status);
                     }

                     // Unlike the other numeric fields, this one stays nullable, so NULL and a
                     // missing column both give null rather than 0.
                     Long wtSupervisoryLevel;
                     if (wt_supervisory_level == -1 || cursor.isNull(wt_supervisory_level)) {
                        wtSupervisoryLevel = null;
                     } else {
                        wtSupervisoryLevel = cursor.getLong(wt_supervisory_level);
                     }

                     String lastLocalUpdate;
                     if (last_local_update == -1 || cursor.isNull(last_local_update)) {
                        lastLocalUpdate = null;
                     } else {
                        lastLocalUpdate = cursor.getString(last_local_update);
                     }

                     // A missing column gives 0 here, but the status lookup below still reads the
                     // column directly by its index.
                     long contactOperationalStatusId;
                     if (contact_operational_status_id == -1) {
                        contactOperationalStatusId = 0L;
                     } else {
                        contactOperationalStatusId = cursor.getLong(contact_operational_status_id);
                     }

                     String groupIds;
                     if (group_ids == -1 || cursor.isNull(group_ids)) {
                        groupIds = null;
                     } else {
                        groupIds = cursor.getString(group_ids);
                     }

                     String pictureTimestamp;
                     if (picture_timestamp == -1 || cursor.isNull(picture_timestamp)) {
                        pictureTimestamp = null;
                     } else {
                        pictureTimestamp = cursor.getString(picture_timestamp);
                     }

                     // Positional arguments again: the adjacent strings and longs are not checked
                     // by type, so keep the order in step with the constructor.
                     LiteSingleContact contact = new LiteSingleContact(
                        id,
                        systemContactId,
                        firstName,
                        lastName,
                        displayName,
                        contactAlias,
                        sortKey,
                        photoUri,
                        contactEmail,
                        isFavorite,
                        contactType,
                        typeMgm,
                        isPushed,
                        customStatus,
                        contactPosition,
                        geolocationUserAvailability,
                        userReachability,
                        isGuest,
                        userConnectedStatus,
                        wtSupervisoryLevel,
                        lastLocalUpdate,
                        contactOperationalStatusId,
                        groupIds,
                        pictureTimestamp
                     );

                     // The key is read again from the cursor, using the same null rule as the
                     // first pass, so lookups match the keys put into contactLists.
                     Long contactKey;
                     if (cursor.isNull(system_contact_id)) {
                        contactKey = null;
                     } else {
                        contactKey = cursor.getLong(system_contact_id);
                     }

                     ArrayList related;
                     if (contactKey != null) {
                        // This is the list created for this key in the first pass and filled by
                        // loadContactRelations. Holders whose rows share a system contact id
                        // receive the same list object.
                        related = (ArrayList)contactLists.get(contactKey.longValue());
                     } else {
                        // A row without a system contact id has no entry in contactLists, so it
                        // gets its own fresh empty list instead.
                        related = new ArrayList<>();
                     }

                     // The lookup uses the raw column value, the same key the first pass stored.
                     // The status is null when the loader left the placeholder in place.
                     OperationalStatusEntity status = (OperationalStatusEntity)operationalStatuses.get(cursor.getLong(contact_operational_status_id));
                     // Each holder bundles the contact with its shared relation list and its
                     // possibly null status.
                     list.add(new LiteSingleContactApiHolder(contact, related, status));
                  }

                  // Same ordering as mode 0: the transaction is marked successful only after both
                  // passes complete, and the cursor closes before the transaction ends.
                  database.setTransactionSuccessful();
               } finally {
                  cursor.close();
               }

               return list;
            } finally {
               // Ends the transaction opened above, on both the normal and the exceptional path.
               database.endTransaction();
            }
         }
         // Modes 2 to 28 return whatever the named method returns. Any mode not listed, including
         // negative values, falls to the default branch.
         case 2:
            return this.queryContacts();
         case 3:
            return this.queryContactGroups();
         case 4:
            return this.loadContactsWithGroups();
         case 5:
            return this.loadContactsWithStatus();
         case 6:
            return this.loadContacts();
         case 7:
            return this.loadGroups();
         case 8:
            return this.queryContactsWithGroups();
         case 9:
            return this.queryGroups();
         case 10:
            return this.queryContactsWithStatus();
         case 11:
            return this.queryContactsWithGroups2();
         case 12:
            return this.queryGroupsWithMembers();
         case 13:
            return this.loadContacts2();
         case 14:
            return this.loadGroups2();
         case 15:
            return this.loadContactStatuses();
         case 16:
            return this.loadContacts3();
         case 17:
            return this.loadContactsWithGroups2();
         case 18:
            return this.loadContactsWithGroups3();
         case 19:
            return this.loadContactWithDetails();
         case 20:
            return this.queryContacts2();
         case 21:
            return this.queryContactsOnce();
         case 22:
            return this.loadNumberContacts();
         case 23:
            return this.loadNumberContactsSecond();
         case 24:
            return this.loadNumberContactsThird();
         case 25:
            return this.loadGroups3();
         case 26:
            return this.loadGroupsSecond();
         case 27:
            return this.loadNumberContactsFourth();
         case 28:
            return this.queryPhoneNumbers();
         default: {
            // The default branch builds the same LiteGroup list as mode 0, but with no
            // transaction, so only the cursor needs closing.
            Cursor cursor = DbUtil.query((Database)this.owner.database, this.query, false);

            ArrayList list;
            try {
               int _id = CursorColumns.getColumnIndex(cursor, "_id");
               int system_contact_id = CursorColumns.getColumnIndex(cursor, "system_contact_id");
               int contact_group_id = CursorColumns.getColumnIndex(cursor, "contact_group_id");
               int contact_group_name = CursorColumns.getColumnIndex(cursor, "contact_group_name");
               int sort_key = CursorColumns.getColumnIndex(cursor, "sort_key");
               int channel_level = CursorColumns.getColumnIndex(cursor, "channel_level");
               int prearranged_call_group_id = CursorColumns.getColumnIndex(cursor, "prearranged_call_group_id");
               int prearranged_emergency_call_group_id = CursorColumns.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
               int prearranged_audio_conference_group_id = CursorColumns.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
               int group_auto_connection = CursorColumns.getColumnIndex(cursor, "group_auto_connection");
               int group_deny_transmission = CursorColumns.getColumnIndex(cursor, "group_deny_transmission");
               int external_link_channel = CursorColumns.getColumnIndex(cursor, "external_link_channel");
               int available_only_recipient = CursorColumns.getColumnIndex(cursor, "available_only_recipient");
               int is_member = CursorColumns.getColumnIndex(cursor, "is_member");
               int contact_type = CursorColumns.getColumnIndex(cursor, "contact_type");
               int is_favorite = CursorColumns.getColumnIndex(cursor, "is_favorite");
               int radio_channel_name = CursorColumns.getColumnIndex(cursor, "radio_channel_name");
               int radio_channel_identifier = CursorColumns.getColumnIndex(cursor, "radio_channel_identifier");
               int group_ids = CursorColumns.getColumnIndex(cursor, "group_ids");
               int contact_ids = CursorColumns.getColumnIndex(cursor, "contact_ids");
               int group_phone_numbers = CursorColumns.getColumnIndex(cursor, "group_phone_numbers");
               int last_local_update = CursorColumns.getColumnIndex(cursor, "last_local_update");
               int deny_group_communication = CursorColumns.getColumnIndex(cursor, "deny_group_communication");
               int multicast_ip_address = CursorColumns.getColumnIndex(cursor, "multicast_ip_address");
               // Pre-sized to the row count, as in mode 0.
               list = new ArrayList<>(cursor.getCount());

               while (cursor.moveToNext()) {
                  Integer id;
                  if (_id == -1 || cursor.isNull(_id)) {
                     id = null;
                  } else {
                     id = cursor.getInt(_id);
                  }

                  Long systemContactId;
                  if (system_contact_id == -1 || cursor.isNull(system_contact_id)) {
                     systemContactId = null;
                  } else {
                     systemContactId = cursor.getLong(system_contact_id);
                  }

                  Long contactGroupId;
                  if (contact_group_id == -1 || cursor.isNull(contact_group_id)) {
                     contactGroupId = null;
                  } else {
                     contactGroupId = cursor.getLong(contact_group_id);
                  }

                  String contactGroupName;
                  if (contact_group_name == -1 || cursor.isNull(contact_group_name)) {
                     contactGroupName = null;
                  } else {
                     contactGroupName = cursor.getString(contact_group_name);
                  }

                  String sortKey;
                  if (sort_key == -1 || cursor.isNull(sort_key)) {
                     sortKey = null;
                  } else {
                     sortKey = cursor.getString(sort_key);
                  }

                  long channelLevel;
                  if (channel_level == -1) {
                     channelLevel = 0L;
                  } else {
                     channelLevel = cursor.getLong(channel_level);
                  }

                  String prearrangedCallGroupId;
                  if (prearranged_call_group_id == -1 || cursor.isNull(prearranged_call_group_id)) {
                     prearrangedCallGroupId = null;
                  } else {
                     prearrangedCallGroupId = cursor.getString(prearranged_call_group_id);
                  }

                  String prearrangedEmergencyCallGroupId;
                  if (prearranged_emergency_call_group_id == -1 || cursor.isNull(prearranged_emergency_call_group_id)) {
                     prearrangedEmergencyCallGroupId = null;
                  } else {
                     prearrangedEmergencyCallGroupId = cursor.getString(prearranged_emergency_call_group_id);
                  }

                  String prearrangedAudioConferenceGroupId;
                  if (prearranged_audio_conference_group_id == -1 || cursor.isNull(prearranged_audio_conference_group_id)) {
                     prearrangedAudioConferenceGroupId = null;
                  } else {
                     prearrangedAudioConferenceGroupId = cursor.getString(prearranged_audio_conference_group_id);
                  }

                  long groupAutoConnection;
                  if (group_auto_connection == -1) {
                     groupAutoConnection = 0L;
                  } else {
                     groupAutoConnection = cursor.getLong(group_auto_connection);
                  }

                  long groupDenyTransmission;
                  if (group_deny_transmission == -1) {
                     groupDenyTransmission = 0L;
                  } else {
                     groupDenyTransmission = cursor.getLong(group_deny_transmission);
                  }

                  long externalLinkChannel;
                  if (external_link_channel == -1) {
                     externalLinkChannel = 0L;
                  } else {
                     externalLinkChannel = cursor.getLong(external_link_channel);
                  }

                  long availableOnlyRecipient;
                  if (available_only_recipient == -1) {
                     availableOnlyRecipient = 0L;
                  } else {
                     availableOnlyRecipient = cursor.getLong(available_only_recipient);
                  }

                  long isMember;
                  if (is_member == -1) {
                     isMember = 0L;
                  } else {
                     isMember = cursor.getLong(is_member);
                  }

                  int contactType;
                  if (contact_type == -1) {
                     contactType = 0;
                  } else {
                     contactType = cursor.getInt(contact_type);
                  }

                  boolean isFavorite;
                  // Nonzero means favorite.
                  if (is_favorite == -1) {
                     isFavorite = false;
                  } else if (cursor.getInt(is_favorite) != 0) {
                     isFavorite = true;
                  } else {
                     isFavorite = false;
                  }

                  String radioChannelName;
                  if (radio_channel_name != -1 && !cursor.isNull(radio_channel_name)) {
                     radioChannelName = cursor.getString(radio_channel_name);
                  } else {
                     radioChannelName = null;
                  }

                  String radioChannelIdentifier;
                  if (radio_channel_identifier == -1 || cursor.isNull(radio_channel_identifier)) {
                     radioChannelIdentifier = null;
                  } else {
                     radioChannelIdentifier = cursor.getString(radio_channel_identifier);
                  }

                  String groupIds;
                  if (group_ids == -1 || cursor.isNull(group_ids)) {
                     groupIds = null;
                  } else {
                     groupIds = cursor.getString(group_ids);
                  }

                  String contactIds;
                  if (contact_ids == -1 || cursor.isNull(contact_ids)) {
                     contactIds = null;
                  } else {
                     contactIds = cursor.getString(contact_ids);
                  }

                  String groupPhoneNumbers;
                  if (group_phone_numbers == -1 || cursor.isNull(group_phone_numbers)) {
                     groupPhoneNumbers = null;
                  } else {
                     groupPhoneNumbers = cursor.getString(group_phone_numbers);
                  }

                  String lastLocalUpdate;
                  if (last_local_update == -1 || cursor.isNull(last_local_update)) {
                     lastLocalUpdate = null;
                  } else {
                     lastLocalUpdate = cursor.getString(last_local_update);
                  }

                  int denyGroupCommunication;
                  if (deny_group_communication == -1) {
                     denyGroupCommunication = 0;
                  } else {
                     denyGroupCommunication = cursor.getInt(deny_group_communication);
                  }

                  String multicastIpAddress;
                  if (multicast_ip_address != -1 && !cursor.isNull(multicast_ip_address)) {
                     multicastIpAddress = cursor.getString(multicast_ip_address);
                  } else {
                     multicastIpAddress = null;
                  }

                  // Argument order must match mode 0 and the LiteGroup constructor.
                  list.add(
                     new LiteGroup(
                        id,
                        systemContactId,
                        contactGroupId,
                        contactGroupName,
                        sortKey,
                        channelLevel,
                        prearrangedCallGroupId,
                        prearrangedEmergencyCallGroupId,
                        prearrangedAudioConferenceGroupId,
                        groupAutoConnection,
                        groupDenyTransmission,
                        externalLinkChannel,
                        availableOnlyRecipient,
                        isMember,
                        contactType,
                        isFavorite,
                        radioChannelName,
                        radioChannelIdentifier,
                        groupIds,
                        contactIds,
                        groupPhoneNumbers,
                        lastLocalUpdate,
                        denyGroupCommunication,
                        multicastIpAddress
                     )
                  );
               }
            } finally {
               // Closes the cursor even if reading a row throws. The exception still propagates,
               // and no partial list is returned.
               cursor.close();
            }

            return list;
         }
      }
   }
}
