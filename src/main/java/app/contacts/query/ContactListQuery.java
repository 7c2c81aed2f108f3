package app.contacts.query;

import com.dormeren.smartms.lib.core.data.db.room.dao.ContactDao;

import app.data.entity.LiteContact;
import app.data.entity.LiteContactApiHolder;
import app.data.entity.LiteContactSmallApiHolder;
import app.data.entity.LiteGroup;
import app.data.entity.LitePhone;
import app.data.entity.LitePhoneWithContact;
import app.data.entity.LiteSingleContact;
import app.data.entity.LiteSingleContactApiHolder;
import app.data.entity.LiteSingleContactSmallApiHolder;
import app.data.entity.OperationalStatusEntity;
import app.data.entity.ContactEntity;
import app.status.OperationalStatus;

import androidx.collection.LongSparseArray;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Executes a single SQL query and maps the data.
 */
public final class ContactListQuery implements Callable {

    public final int mode;

    public final SupportSQLiteQuery query;

    public final ContactDao owner;

    /**
     * The query is kept as given and run each time a mapping method is called.
     */
    public ContactListQuery(final ContactDao owner, final SupportSQLiteQuery query, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.query = query;
    }

   @Override
   public final Object call() {
      // Only modes 0 and 1 wrap their reads in a transaction. The default branch reads with no
      // transaction.
      switch (this.mode) {
         case 0: {
            // Mode 0 opens a transaction before querying, so every row is read inside it.
            RoomDatabase database = (RoomDatabase)this.owner.database;
            database.beginTransaction();
            try {
               // Mode 0 and the default branch pass false as the third argument here, while mode 1
               // passes true.
               Cursor cursor = DBUtil.query(database, this.query, false, null);
               ArrayList list;
               try {
                  // A column index of -1 means the column is not in the result. Each field below
                  // then falls back: nullable fields become null, primitive fields become 0 or
                  // false, so a narrower projection still builds objects.
                  int _id = CursorUtil.getColumnIndex(cursor, "_id");
                  int system_contact_id = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                  int contact_group_id = CursorUtil.getColumnIndex(cursor, "contact_group_id");
                  int contact_group_name = CursorUtil.getColumnIndex(cursor, "contact_group_name");
                  int sort_key = CursorUtil.getColumnIndex(cursor, "sort_key");
                  int channel_level = CursorUtil.getColumnIndex(cursor, "channel_level");
                  int prearranged_call_group_id = CursorUtil.getColumnIndex(cursor, "prearranged_call_group_id");
                  int prearranged_emergency_call_group_id = CursorUtil.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
                  int prearranged_audio_conference_group_id = CursorUtil.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
                  int group_auto_connection = CursorUtil.getColumnIndex(cursor, "group_auto_connection");
                  int group_deny_transmission = CursorUtil.getColumnIndex(cursor, "group_deny_transmission");
                  int external_link_channel = CursorUtil.getColumnIndex(cursor, "external_link_channel");
                  int available_only_recipient = CursorUtil.getColumnIndex(cursor, "available_only_recipient");
                  int is_member = CursorUtil.getColumnIndex(cursor, "is_member");
                  int contact_type = CursorUtil.getColumnIndex(cursor, "contact_type");
                  int is_favorite = CursorUtil.getColumnIndex(cursor, "is_favorite");
                  int radio_channel_name = CursorUtil.getColumnIndex(cursor, "radio_channel_name");
                  int radio_channel_identifier = CursorUtil.getColumnIndex(cursor, "radio_channel_identifier");
                  int group_ids = CursorUtil.getColumnIndex(cursor, "group_ids");
                  int contact_ids = CursorUtil.getColumnIndex(cursor, "contact_ids");
                  int group_phone_numbers = CursorUtil.getColumnIndex(cursor, "group_phone_numbers");
                  int last_local_update = CursorUtil.getColumnIndex(cursor, "last_local_update");
                  int deny_group_communication = CursorUtil.getColumnIndex(cursor, "deny_group_communication");
                  int multicast_ip_address = CursorUtil.getColumnIndex(cursor, "multicast_ip_address");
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
            ContactDao cache = this.owner;
            RoomDatabase database = (RoomDatabase)cache.database;
            database.beginTransaction();
            try {
               // Mode 1 makes two passes over this single cursor. The first gathers keys and the
               // second builds the objects, so the related rows can be loaded in bulk rather than
               // once per row.
               Cursor cursor = DBUtil.query(database, this.query, true, null);
               ArrayList list;
               try {
                  // These indexes are resolved once and reused by both passes.
                  int _id = CursorUtil.getColumnIndex(cursor, "_id");
                  int system_contact_id = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                  int first_name = CursorUtil.getColumnIndex(cursor, "first_name");
                  int last_name = CursorUtil.getColumnIndex(cursor, "last_name");
                  int display_name = CursorUtil.getColumnIndex(cursor, "display_name");
                  int alias = CursorUtil.getColumnIndex(cursor, "alias");
                  int sort_key = CursorUtil.getColumnIndex(cursor, "sort_key");
                  int photo_uri = CursorUtil.getColumnIndex(cursor, "photo_uri");
                  int email = CursorUtil.getColumnIndex(cursor, "email");
                  int is_favorite = CursorUtil.getColumnIndex(cursor, "is_favorite");
                  int contact_type = CursorUtil.getColumnIndex(cursor, "contact_type");
                  int type_mgm = CursorUtil.getColumnIndex(cursor, "type_mgm");
                  int is_pushed = CursorUtil.getColumnIndex(cursor, "is_pushed");
                  int custom_status = CursorUtil.getColumnIndex(cursor, "custom_status");
                  int position = CursorUtil.getColumnIndex(cursor, "position");
                  int geolocation_user_availability = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
                  int user_reachability = CursorUtil.getColumnIndex(cursor, "user_reachability");
                  int is_guest = CursorUtil.getColumnIndex(cursor, "is_guest");
                  int user_connected_status = CursorUtil.getColumnIndex(cursor, "user_connected_status");
                  int wt_supervisory_level = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
                  int last_local_update = CursorUtil.getColumnIndex(cursor, "last_local_update");
                  int contact_operational_status_id = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
                  int group_ids = CursorUtil.getColumnIndex(cursor, "group_ids");
                  int picture_timestamp = CursorUtil.getColumnIndex(cursor, "picture_timestamp");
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
                  cache.fetchPhoneNumbers(contactLists);
                  // The first pass stored every operational status id with a null value. This call
                  // is given that map, and any entry it does not replace stays null and reaches
                  // the holder as a null status.
                  cache.fetchOperationalStatuses(operationalStatuses);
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
            Cursor cursor = DBUtil.query((RoomDatabase)this.owner.database, this.query, false, null);

            ArrayList list;
            try {
               int _id = CursorUtil.getColumnIndex(cursor, "_id");
               int system_contact_id = CursorUtil.getColumnIndex(cursor, "system_contact_id");
               int contact_group_id = CursorUtil.getColumnIndex(cursor, "contact_group_id");
               int contact_group_name = CursorUtil.getColumnIndex(cursor, "contact_group_name");
               int sort_key = CursorUtil.getColumnIndex(cursor, "sort_key");
               int channel_level = CursorUtil.getColumnIndex(cursor, "channel_level");
               int prearranged_call_group_id = CursorUtil.getColumnIndex(cursor, "prearranged_call_group_id");
               int prearranged_emergency_call_group_id = CursorUtil.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
               int prearranged_audio_conference_group_id = CursorUtil.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
               int group_auto_connection = CursorUtil.getColumnIndex(cursor, "group_auto_connection");
               int group_deny_transmission = CursorUtil.getColumnIndex(cursor, "group_deny_transmission");
               int external_link_channel = CursorUtil.getColumnIndex(cursor, "external_link_channel");
               int available_only_recipient = CursorUtil.getColumnIndex(cursor, "available_only_recipient");
               int is_member = CursorUtil.getColumnIndex(cursor, "is_member");
               int contact_type = CursorUtil.getColumnIndex(cursor, "contact_type");
               int is_favorite = CursorUtil.getColumnIndex(cursor, "is_favorite");
               int radio_channel_name = CursorUtil.getColumnIndex(cursor, "radio_channel_name");
               int radio_channel_identifier = CursorUtil.getColumnIndex(cursor, "radio_channel_identifier");
               int group_ids = CursorUtil.getColumnIndex(cursor, "group_ids");
               int contact_ids = CursorUtil.getColumnIndex(cursor, "contact_ids");
               int group_phone_numbers = CursorUtil.getColumnIndex(cursor, "group_phone_numbers");
               int last_local_update = CursorUtil.getColumnIndex(cursor, "last_local_update");
               int deny_group_communication = CursorUtil.getColumnIndex(cursor, "deny_group_communication");
               int multicast_ip_address = CursorUtil.getColumnIndex(cursor, "multicast_ip_address");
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

    // =================================================================
    // Phone numbers
    // =================================================================
    private final Object queryPhoneNumbers() {
        // Every method follows the same order: c before the cursor opens, r only after every row
        // is mapped, and m in the outer finally. So m runs even when the query or the mapping
        // throws, and r is reached only when the whole list was built.
        final RoomDatabase database = (RoomDatabase) owner.database;
        database.beginTransaction();

        try {
            // The cursor is closed in the inner finally, so it is always released before m runs.
            final Cursor query = DBUtil.query(database, this.query, true, null);
            try {
                // A column the query does not return gives -1 here. The row mapping below then
                // uses null for object fields and 0 or 0L for numeric ones instead of reading that
                // column.
                final int idCol = CursorUtil.getColumnIndex(query, "_id");
                final int systemContactIdCol = CursorUtil.getColumnIndex(query, "system_contact_id");
                final int internationalNumberCol = CursorUtil.getColumnIndex(query, "international_number");
                final int isPushedCol = CursorUtil.getColumnIndex(query, "is_pushed");
                final int mgmTypeCol = CursorUtil.getColumnIndex(query, "mgm_type");
                final int fqdnCol = CursorUtil.getColumnIndex(query, "fqdn");
                final int typeCol = CursorUtil.getColumnIndex(query, "type");

                // Keys are system contact ids and values start as null placeholders. Rows with a
                // NULL system_contact_id add no key.
                final LongSparseArray liteContactMap = new LongSparseArray();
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
                owner.populate(liteContactMap);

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
                database.setTransactionSuccessful();
                return output;
            } finally {
                query.close();
            }
        } finally {
            database.endTransaction();
        }
    }

    // =================================================================
    // Contacts
    // =================================================================
    private final Object queryContacts() {
        final RoomDatabase database = (RoomDatabase) owner.database;
        database.beginTransaction();

        try {
            final Cursor query = DBUtil.query(database, this.query, true, null);
            try {
                final int idCol = CursorUtil.getColumnIndex(query, "_id");
                final int systemContactIdCol = CursorUtil.getColumnIndex(query, "system_contact_id");
                final int firstNameCol = CursorUtil.getColumnIndex(query, "first_name");
                final int lastNameCol = CursorUtil.getColumnIndex(query, "last_name");
                final int displayNameCol = CursorUtil.getColumnIndex(query, "display_name");
                final int aliasCol = CursorUtil.getColumnIndex(query, "alias");
                final int sortKeyCol = CursorUtil.getColumnIndex(query, "sort_key");
                final int photoUriCol = CursorUtil.getColumnIndex(query, "photo_uri");
                final int emailCol = CursorUtil.getColumnIndex(query, "email");
                final int isFavoriteCol = CursorUtil.getColumnIndex(query, "is_favorite");
                final int contactTypeCol = CursorUtil.getColumnIndex(query, "contact_type");
                final int typeMgmCol = CursorUtil.getColumnIndex(query, "type_mgm");
                final int isPushedCol = CursorUtil.getColumnIndex(query, "is_pushed");
                final int customStatusCol = CursorUtil.getColumnIndex(query, "custom_status");
                final int positionCol = CursorUtil.getColumnIndex(query, "position");
                final int geolocationUserAvailabilityCol = CursorUtil.getColumnIndex(query, "geolocation_user_availability");
                final int userReachabilityCol = CursorUtil.getColumnIndex(query, "user_reachability");
                final int isGuestCol = CursorUtil.getColumnIndex(query, "is_guest");
                final int userConnectedStatusCol = CursorUtil.getColumnIndex(query, "user_connected_status");
                final int wtSupervisoryLevelCol = CursorUtil.getColumnIndex(query, "wt_supervisory_level");
                final int lastLocalUpdateCol = CursorUtil.getColumnIndex(query, "last_local_update");
                final int contactOperationalStatusIdCol = CursorUtil.getColumnIndex(query, "contact_operational_status_id");
                final int groupIdsCol = CursorUtil.getColumnIndex(query, "group_ids");
                final int pictureTimestampCol = CursorUtil.getColumnIndex(query, "picture_timestamp");

                // Maps each system contact id to the list of phone numbers the owner will fill.
                final LongSparseArray phoneNumbers = new LongSparseArray();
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
                database.setTransactionSuccessful();
                return output;
            } finally {
                query.close();
            }
        } finally {
            database.endTransaction();
        }
    }

    // =================================================================
    // Contact groups
    // =================================================================
    private final Object queryContactGroups() {
        final RoomDatabase database = (RoomDatabase) owner.database;
        database.beginTransaction();

        try {
            final Cursor query = DBUtil.query(database, this.query, true, null);
            try {
                final int idCol = CursorUtil.getColumnIndex(query, "_id");
                final int systemContactIdCol = CursorUtil.getColumnIndex(query, "system_contact_id");
                final int firstNameCol = CursorUtil.getColumnIndex(query, "first_name");
                final int lastNameCol = CursorUtil.getColumnIndex(query, "last_name");
                final int displayNameCol = CursorUtil.getColumnIndex(query, "display_name");
                final int aliasCol = CursorUtil.getColumnIndex(query, "alias");
                final int contactGroupIdCol = CursorUtil.getColumnIndex(query, "contact_group_id");
                final int contactGroupNameCol = CursorUtil.getColumnIndex(query, "contact_group_name");
                final int radioChannelNameCol = CursorUtil.getColumnIndex(query, "radio_channel_name");
                final int radioChannelIdentifierCol = CursorUtil.getColumnIndex(query, "radio_channel_identifier");
                final int channelLevelCol = CursorUtil.getColumnIndex(query, "channel_level");
                final int sortKeyCol = CursorUtil.getColumnIndex(query, "sort_key");
                final int photoUriCol = CursorUtil.getColumnIndex(query, "photo_uri");
                final int emailCol = CursorUtil.getColumnIndex(query, "email");
                final int isFavoriteCol = CursorUtil.getColumnIndex(query, "is_favorite");
                final int contactTypeCol = CursorUtil.getColumnIndex(query, "contact_type");
                final int typeMgmCol = CursorUtil.getColumnIndex(query, "type_mgm");
                final int isPushedCol = CursorUtil.getColumnIndex(query, "is_pushed");
                final int customStatusCol = CursorUtil.getColumnIndex(query, "custom_status");
                final int positionCol = CursorUtil.getColumnIndex(query, "position");
                final int geolocationUserAvailabilityCol = CursorUtil.getColumnIndex(query, "geolocation_user_availability");
                final int userReachabilityCol = CursorUtil.getColumnIndex(query, "user_reachability");
                final int isGuestCol = CursorUtil.getColumnIndex(query, "is_guest");
                final int userConnectedStatusCol = CursorUtil.getColumnIndex(query, "user_connected_status");
                final int wtSupervisoryLevelCol = CursorUtil.getColumnIndex(query, "wt_supervisory_level");
                final int prearrangedCallGroupIdCol = CursorUtil.getColumnIndex(query, "prearranged_call_group_id");
                final int prearrangedEmergencyCallGroupIdCol = CursorUtil.getColumnIndex(query, "prearranged_emergency_call_group_id");
                final int prearrangedAudioConferenceGroupIdCol = CursorUtil.getColumnIndex(query, "prearranged_audio_conference_group_id");
                final int groupAutoConnectionCol = CursorUtil.getColumnIndex(query, "group_auto_connection");
                final int groupDenyTransmissionCol = CursorUtil.getColumnIndex(query, "group_deny_transmission");
                final int externalLinkChannelCol = CursorUtil.getColumnIndex(query, "external_link_channel");
                final int availableOnlyRecipientCol = CursorUtil.getColumnIndex(query, "available_only_recipient");
                final int isMemberCol = CursorUtil.getColumnIndex(query, "is_member");
                final int contactOperationalStatusIdCol = CursorUtil.getColumnIndex(query, "contact_operational_status_id");
                final int isGroupCol = CursorUtil.getColumnIndex(query, "is_group");
                final int lastLocalUpdateCol = CursorUtil.getColumnIndex(query, "last_local_update");
                final int pictureTimestampCol = CursorUtil.getColumnIndex(query, "picture_timestamp");
                final int groupIdsCol = CursorUtil.getColumnIndex(query, "group_ids");
                final int contactIdsCol = CursorUtil.getColumnIndex(query, "contact_ids");
                final int groupPhoneNumbersCol = CursorUtil.getColumnIndex(query, "group_phone_numbers");
                final int denyGroupCommunicationCol = CursorUtil.getColumnIndex(query, "deny_group_communication");
                final int multicastIpAddressCol = CursorUtil.getColumnIndex(query, "multicast_ip_address");

                // Two lookup maps are filled in the same pass: phone lists keyed by system contact
                // id, and operational statuses keyed by contact_operational_status_id.
                final LongSparseArray phoneNumbers = new LongSparseArray();
                final LongSparseArray operationalStatuses = new LongSparseArray();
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
                database.setTransactionSuccessful();
                return output;
            } finally {
                query.close();
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Builds one holder per row of the group-aware query: a first pass gathers system contact ids,
     * one batch fetch fills their phone numbers, and a second pass maps each row to a LiteContact
     * with its phones.
     */
    private final Object loadContactsWithGroups() {
        try {
            RoomDatabase db = (RoomDatabase) this.owner.database;
            // The transaction is opened before the cursor so both passes and the phone-number
            // fetch read one consistent snapshot.
            db.beginTransaction();
            try (Cursor cursor = DBUtil.query(db, this.query, true, null)) {
                int indexRowId = CursorUtil.getColumnIndex(cursor, "_id");
                int indexSystemCid = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                int indexFData = CursorUtil.getColumnIndex(cursor, "first_name");
                int indexLData = CursorUtil.getColumnIndex(cursor, "last_name");
                int indexDisplayName = CursorUtil.getColumnIndex(cursor, "display_name");
                int indexAlias = CursorUtil.getColumnIndex(cursor, "alias");
                int indexContactGroupId = CursorUtil.getColumnIndex(cursor, "contact_group_id");
                int indexContactGroupName = CursorUtil.getColumnIndex(cursor, "contact_group_name");
                int indexRadioChannelName = CursorUtil.getColumnIndex(cursor, "radio_channel_name");
                int indexRadioChannelId = CursorUtil.getColumnIndex(cursor, "radio_channel_identifier");
                int indexChannelLevel = CursorUtil.getColumnIndex(cursor, "channel_level");
                int indexGPinnedSortKey = CursorUtil.getColumnIndex(cursor, "sort_key");
                int indexPhotoUri = CursorUtil.getColumnIndex(cursor, "photo_uri");
                int indexEmail = CursorUtil.getColumnIndex(cursor, "email");
                int indexIsFavorite = CursorUtil.getColumnIndex(cursor, "is_favorite");
                int indexContactType = CursorUtil.getColumnIndex(cursor, "contact_type");
                int indexTypeMgm = CursorUtil.getColumnIndex(cursor, "type_mgm");
                int indexIsPushed = CursorUtil.getColumnIndex(cursor, "is_pushed");
                int indexCustomStatus = CursorUtil.getColumnIndex(cursor, "custom_status");
                int indexPosition = CursorUtil.getColumnIndex(cursor, "position");
                int indexGeolocationAvailability = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
                int indexReachability = CursorUtil.getColumnIndex(cursor, "user_reachability");
                int indexIsGuest = CursorUtil.getColumnIndex(cursor, "is_guest");
                int indexUserConnectedStatus = CursorUtil.getColumnIndex(cursor, "user_connected_status");
                int indexWtSupervisionsLevel = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
                int indexPrearrangedCallGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_call_group_id");
                int indexPrearrangedCallEmergencyGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
                int indexPrearrangedConferenceGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
                int indexGroupAutoConn = CursorUtil.getColumnIndex(cursor, "group_auto_connection");
                int indexDenyTransmissionToGroup = CursorUtil.getColumnIndex(cursor, "group_deny_transmission");
                int indexExternalChannel = CursorUtil.getColumnIndex(cursor, "external_link_channel");
                int indexAvailableOnlyRecipient = CursorUtil.getColumnIndex(cursor, "available_only_recipient");
                int is_member = CursorUtil.getColumnIndex(cursor, "is_member");
                int contact_operational_status_id = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
                int indexIsGroup = CursorUtil.getColumnIndex(cursor, "is_group");
                int indexLastLocalUpdate = CursorUtil.getColumnIndex(cursor, "last_local_update");
                int indexPictureTimestamp = CursorUtil.getColumnIndex(cursor, "picture_timestamp");
                final int indexGroupIds = CursorUtil.getColumnIndex(cursor, "group_ids");
                final int indexContactIds = CursorUtil.getColumnIndex(cursor, "contact_ids");
                final int indexGroupPhoneNumbers = CursorUtil.getColumnIndex(cursor, "group_phone_numbers");
                final int indexDenyGroupCommunication = CursorUtil.getColumnIndex(cursor, "deny_group_communication");
                final int indexMulticastIpAddress = CursorUtil.getColumnIndex(cursor, "multicast_ip_address");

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
                db.setTransactionSuccessful();

                return contactsApiHolderList;
            } finally {

                // Runs on every path, including exceptions, so the transaction opened above is
                // always ended after the cursor closes.
                db.endTransaction();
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
            RoomDatabase db = (RoomDatabase) this.owner.database;
            // Opens the transaction before the cursor so both passes and both batch fetches read
            // the same data.
            db.beginTransaction();
            try (Cursor cursor = DBUtil.query(db, this.query, true, null)) {
                int indexRowId = CursorUtil.getColumnIndex(cursor, "_id");
                int indexSystemCid = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                int indexFData = CursorUtil.getColumnIndex(cursor, "first_name");
                int indexLData = CursorUtil.getColumnIndex(cursor, "last_name");
                int indexDisplayName = CursorUtil.getColumnIndex(cursor, "display_name");
                int indexAlias = CursorUtil.getColumnIndex(cursor, "alias");
                int indexGPinnedSortKey = CursorUtil.getColumnIndex(cursor, "sort_key");
                int indexPhotoUri = CursorUtil.getColumnIndex(cursor, "photo_uri");
                int indexEmail = CursorUtil.getColumnIndex(cursor, "email");
                int indexIsFavorite = CursorUtil.getColumnIndex(cursor, "is_favorite");
                int indexContactType = CursorUtil.getColumnIndex(cursor, "contact_type");
                int indexTypeMgm = CursorUtil.getColumnIndex(cursor, "type_mgm");
                int indexIsPushed = CursorUtil.getColumnIndex(cursor, "is_pushed");
                int indexCustomStatus = CursorUtil.getColumnIndex(cursor, "custom_status");
                int indexPosition = CursorUtil.getColumnIndex(cursor, "position");
                int indexGeolocationAvailability = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
                int indexReachability = CursorUtil.getColumnIndex(cursor, "user_reachability");
                int indexIsGuest = CursorUtil.getColumnIndex(cursor, "is_guest");
                int indexUserConnectedStatus = CursorUtil.getColumnIndex(cursor, "user_connected_status");
                int indexWtSupervisionsLevel = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
                int indexLastLocalUpdate = CursorUtil.getColumnIndex(cursor, "last_local_update");
                int contact_operational_status_id = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
                final int indexGroupIds = CursorUtil.getColumnIndex(cursor, "group_ids");
                final int indexPictureTimestamp = CursorUtil.getColumnIndex(cursor, "picture_timestamp");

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
                db.setTransactionSuccessful();

                return contactsApiHolderList;
            } finally {
                // Always ends the transaction, whether or not the success mark above was reached.
                db.endTransaction();
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Reads the cursor twice. The first pass collects the distinct system contact ids and hands
     * them to the owner as a map of empty phone lists. The second pass builds one
     * LiteSingleContactSmallApiHolder per row, in cursor order.
     */
    private final Object loadContacts() {
        try {
            ContactDao holder = owner;
            RoomDatabase rdb = (RoomDatabase) holder.database;
            // This call is paired with the later call to rdb.setTransactionSuccessful(), which runs only when every row
            // was built, and with rdb.endTransaction() in the outer finally, which runs on every path.
            rdb.beginTransaction();
            try {
                Cursor c = DBUtil.query(rdb, query, true, null);
                try {
                    int idx_id = CursorUtil.getColumnIndex(c, "_id");
                    int idx_systemContactId = CursorUtil.getColumnIndex(c, "system_contact_id");
                    int idx_firstName = CursorUtil.getColumnIndex(c, "first_name");
                    int idx_lastName = CursorUtil.getColumnIndex(c, "last_name");
                    int idx_displayName = CursorUtil.getColumnIndex(c, "display_name");
                    int idx_alias = CursorUtil.getColumnIndex(c, "alias");
                    int idx_sortKey = CursorUtil.getColumnIndex(c, "sort_key");
                    int idx_photoUri = CursorUtil.getColumnIndex(c, "photo_uri");
                    int idx_email = CursorUtil.getColumnIndex(c, "email");
                    int idx_isFavorite = CursorUtil.getColumnIndex(c, "is_favorite");
                    int idx_contactType = CursorUtil.getColumnIndex(c, "contact_type");
                    int idx_typeMgm = CursorUtil.getColumnIndex(c, "type_mgm");
                    int idx_isPushed = CursorUtil.getColumnIndex(c, "is_pushed");
                    int idx_customStatus = CursorUtil.getColumnIndex(c, "custom_status");
                    int idx_position = CursorUtil.getColumnIndex(c, "position");
                    int idx_geolocUserAvailability = CursorUtil.getColumnIndex(c, "geolocation_user_availability");
                    int idx_userReachability = CursorUtil.getColumnIndex(c, "user_reachability");
                    int idx_isGuest = CursorUtil.getColumnIndex(c, "is_guest");
                    int idx_userConnectedStatus = CursorUtil.getColumnIndex(c, "user_connected_status");
                    int idx_wtSupervisoryLevel = CursorUtil.getColumnIndex(c, "wt_supervisory_level");
                    int idx_lastLocalUpdate = CursorUtil.getColumnIndex(c, "last_local_update");
                    int idx_operationalStatusId = CursorUtil.getColumnIndex(c, "contact_operational_status_id");
                    int idx_groupIds = CursorUtil.getColumnIndex(c, "group_ids");
                    int idx_pictureTimestamp = CursorUtil.getColumnIndex(c, "picture_timestamp");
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
                    holder.fetchPhoneNumbers(phonesMap);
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
                    // cursor close and rdb.endTransaction() still run, cursor first.
                    rdb.setTransactionSuccessful();
                    return result;
                } finally {
                    c.close();
                }
            } finally {
                rdb.endTransaction();
            }
        } catch (Throwable thrown) {
            // Every Throwable, checked or not, leaves through rethrow$, so this method declares no
            // checked exceptions.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Same two-pass shape as loadContacts, but with the group and channel columns added. It also
     * prepares a map keyed by operational status id, and each row yields a LiteContactApiHolder
     * carrying its phones and its status.
     */
    private final Object loadGroups() {
        try {
            ContactDao holder = owner;
            RoomDatabase rdb = (RoomDatabase) holder.database;
            // This call is paired with rdb.setTransactionSuccessful() after the loop and rdb.endTransaction() in the outer finally, as
            // in loadContacts.
            rdb.beginTransaction();
            try {
                Cursor c = DBUtil.query(rdb, query, true, null);
                try {
                    int idx_id = CursorUtil.getColumnIndex(c, "_id");
                    int idx_systemContactId = CursorUtil.getColumnIndex(c, "system_contact_id");
                    int idx_firstName = CursorUtil.getColumnIndex(c, "first_name");
                    int idx_lastName = CursorUtil.getColumnIndex(c, "last_name");
                    int idx_displayName = CursorUtil.getColumnIndex(c, "display_name");
                    int idx_alias = CursorUtil.getColumnIndex(c, "alias");
                    int idx_contactGroupId = CursorUtil.getColumnIndex(c, "contact_group_id");
                    int idx_contactGroupName = CursorUtil.getColumnIndex(c, "contact_group_name");
                    int idx_radioChannelName = CursorUtil.getColumnIndex(c, "radio_channel_name");
                    int idx_radioChannelIdentifier = CursorUtil.getColumnIndex(c, "radio_channel_identifier");
                    int idx_channelLevel = CursorUtil.getColumnIndex(c, "channel_level");
                    int idx_sortKey = CursorUtil.getColumnIndex(c, "sort_key");
                    int idx_photoUri = CursorUtil.getColumnIndex(c, "photo_uri");
                    int idx_email = CursorUtil.getColumnIndex(c, "email");
                    int idx_isFavorite = CursorUtil.getColumnIndex(c, "is_favorite");
                    int idx_contactType = CursorUtil.getColumnIndex(c, "contact_type");
                    int idx_typeMgm = CursorUtil.getColumnIndex(c, "type_mgm");
                    int idx_isPushed = CursorUtil.getColumnIndex(c, "is_pushed");
                    int idx_customStatus = CursorUtil.getColumnIndex(c, "custom_status");
                    int idx_position = CursorUtil.getColumnIndex(c, "position");
                    int idx_geolocUserAvailability = CursorUtil.getColumnIndex(c, "geolocation_user_availability");
                    int idx_userReachability = CursorUtil.getColumnIndex(c, "user_reachability");
                    int idx_isGuest = CursorUtil.getColumnIndex(c, "is_guest");
                    int idx_userConnectedStatus = CursorUtil.getColumnIndex(c, "user_connected_status");
                    int idx_wtSupervisoryLevel = CursorUtil.getColumnIndex(c, "wt_supervisory_level");
                    int idx_prearrangedCallGroupId = CursorUtil.getColumnIndex(c, "prearranged_call_group_id");
                    int idx_prearrangedEmergencyCallGroupId = CursorUtil.getColumnIndex(c, "prearranged_emergency_call_group_id");
                    int idx_prearrangedAudioConferenceGroupId = CursorUtil.getColumnIndex(c, "prearranged_audio_conference_group_id");
                    int idx_groupAutoConnection = CursorUtil.getColumnIndex(c, "group_auto_connection");
                    int idx_groupDenyTransmission = CursorUtil.getColumnIndex(c, "group_deny_transmission");
                    int idx_externalLinkChannel = CursorUtil.getColumnIndex(c, "external_link_channel");
                    int idx_availableOnlyRecipient = CursorUtil.getColumnIndex(c, "available_only_recipient");
                    int idx_isMember = CursorUtil.getColumnIndex(c, "is_member");
                    int idx_operationalStatusId = CursorUtil.getColumnIndex(c, "contact_operational_status_id");
                    int idx_isGroup = CursorUtil.getColumnIndex(c, "is_group");
                    int idx_lastLocalUpdate = CursorUtil.getColumnIndex(c, "last_local_update");
                    int idx_pictureTimestamp = CursorUtil.getColumnIndex(c, "picture_timestamp");
                    int idx_groupIds = CursorUtil.getColumnIndex(c, "group_ids");
                    int idx_contactIds = CursorUtil.getColumnIndex(c, "contact_ids");
                    int idx_groupPhoneNumbers = CursorUtil.getColumnIndex(c, "group_phone_numbers");
                    int idx_denyGroupCommunication = CursorUtil.getColumnIndex(c, "deny_group_communication");
                    int idx_multicastIpAddress = CursorUtil.getColumnIndex(c, "multicast_ip_address");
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
                    holder.fetchPhoneNumbers(phonesMap);
                    // Both maps are handed over before any holder is built, so the owner can fill
                    // them and the holders below read the results.
                    holder.fetchOperationalStatuses(statusMap);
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
                    // still closed and rdb.endTransaction() still runs.
                    rdb.setTransactionSuccessful();
                    return result;
                } finally {
                    c.close();
                }
            } finally {
                rdb.endTransaction();
            }
        } catch (Throwable thrown) {
            // Every Throwable is routed through rethrow$, the same as in loadContacts.
            throw rethrowUnchecked(thrown);
        }
    }

	/**
	 * Maps each row to a LiteGroup in cursor order. An empty cursor yields an empty list, not
	 * null.
	 */
	private final Object queryGroups()
	{
		// Each query method runs its read and its mapping inside one transaction on the owner's
		// database.
		final RoomDatabase database = (RoomDatabase) owner.database;
		database.beginTransaction();
		try
		{
			final Cursor cursorQuery = DBUtil.query(database, query, false, null);
			try
			{
				// Resolve column indices once
				final int col_id = CursorUtil.getColumnIndex(cursorQuery, "_id");
				final int col_systemContactId = CursorUtil.getColumnIndex(cursorQuery, "system_contact_id");
				final int col_contactGroupId = CursorUtil.getColumnIndex(cursorQuery, "contact_group_id");
				final int col_contactGroupName = CursorUtil.getColumnIndex(cursorQuery, "contact_group_name");
				final int col_sortKey = CursorUtil.getColumnIndex(cursorQuery, "sort_key");
				final int col_channelLevel = CursorUtil.getColumnIndex(cursorQuery, "channel_level");
				final int col_prearrangedCallGroupId = CursorUtil.getColumnIndex(cursorQuery, "prearranged_call_group_id");
				final int col_prearrangedEmergencyCallGroupId = CursorUtil.getColumnIndex(cursorQuery, "prearranged_emergency_call_group_id");
				final int col_prearrangedAudioConferenceGroupId = CursorUtil.getColumnIndex(cursorQuery, "prearranged_audio_conference_group_id");
				final int col_groupAutoConnection = CursorUtil.getColumnIndex(cursorQuery, "group_auto_connection");
				final int col_groupDenyTransmission = CursorUtil.getColumnIndex(cursorQuery, "group_deny_transmission");
				final int col_externalLinkChannel = CursorUtil.getColumnIndex(cursorQuery, "external_link_channel");
				final int col_availableOnlyRecipient = CursorUtil.getColumnIndex(cursorQuery, "available_only_recipient");
				final int col_isMember = CursorUtil.getColumnIndex(cursorQuery, "is_member");
				final int col_contactType = CursorUtil.getColumnIndex(cursorQuery, "contact_type");
				final int col_isFavorite = CursorUtil.getColumnIndex(cursorQuery, "is_favorite");
				final int col_radioChannelName = CursorUtil.getColumnIndex(cursorQuery, "radio_channel_name");
				final int col_radioChannelIdentifier = CursorUtil.getColumnIndex(cursorQuery, "radio_channel_identifier");
				final int col_groupIds = CursorUtil.getColumnIndex(cursorQuery, "group_ids");
				final int col_contactIds = CursorUtil.getColumnIndex(cursorQuery, "contact_ids");
				final int col_groupPhoneNumbers = CursorUtil.getColumnIndex(cursorQuery, "group_phone_numbers");
				final int col_lastLocalUpdate = CursorUtil.getColumnIndex(cursorQuery, "last_local_update");
				final int col_denyGroupCommunication = CursorUtil.getColumnIndex(cursorQuery, "deny_group_communication");
				final int col_multicastIpAddress = CursorUtil.getColumnIndex(cursorQuery, "multicast_ip_address");

				// Capacity is the row count, so the list does not grow while rows are added.
				final ArrayList _result = new ArrayList(cursorQuery.getCount());
				while (cursorQuery.moveToNext())
				{
					// Index -1 means the column is absent from the result. Nullable fields then
					// become null, and a stored NULL also becomes null.
					final Integer _tmpId = col_id == -1 || cursorQuery.isNull(col_id) ? null : Integer.valueOf(cursorQuery.getInt(col_id));
					final Long _tmpSystemContactId = col_systemContactId == -1 || cursorQuery.isNull(col_systemContactId) ? null : Long.valueOf(cursorQuery.getLong(col_systemContactId));
					final Long _tmpContactGroupId = col_contactGroupId == -1 || cursorQuery.isNull(col_contactGroupId) ? null : Long.valueOf(cursorQuery.getLong(col_contactGroupId));
					final String _tmpContactGroupName = col_contactGroupName == -1 || cursorQuery.isNull(col_contactGroupName) ? null : cursorQuery.getString(col_contactGroupName);
					final String _tmpSortKey = col_sortKey == -1 || cursorQuery.isNull(col_sortKey) ? null : cursorQuery.getString(col_sortKey);
					// Primitive fields have no isNull check. An absent column gives 0, and a
					// present column is read directly with getLong.
					final long _tmpChannelLevel = col_channelLevel == -1 ? 0L : cursorQuery.getLong(col_channelLevel);
					final String _tmpPrearrangedCallGroupId = col_prearrangedCallGroupId == -1 || cursorQuery.isNull(col_prearrangedCallGroupId) ? null : cursorQuery.getString(col_prearrangedCallGroupId);
					final String _tmpPrearrangedEmergencyCallGroupId = col_prearrangedEmergencyCallGroupId == -1 || cursorQuery.isNull(col_prearrangedEmergencyCallGroupId) ? null : cursorQuery.getString(col_prearrangedEmergencyCallGroupId);
					final String _tmpPrearrangedAudioConferenceGroupId = col_prearrangedAudioConferenceGroupId == -1 || cursorQuery.isNull(col_prearrangedAudioConferenceGroupId) ? null : cursorQuery.getString(col_prearrangedAudioConferenceGroupId);
					final long _tmpGroupAutoConnection = col_groupAutoConnection == -1 ? 0L : cursorQuery.getLong(col_groupAutoConnection);
					final long _tmpGroupDenyTransmission = col_groupDenyTransmission == -1 ? 0L : cursorQuery.getLong(col_groupDenyTransmission);
					final long _tmpExternalLinkChannel = col_externalLinkChannel == -1 ? 0L : cursorQuery.getLong(col_externalLinkChannel);
					final long _tmpAvailableOnlyRecipient = col_availableOnlyRecipient == -1 ? 0L : cursorQuery.getLong(col_availableOnlyRecipient);
					final long _tmpIsMember = col_isMember == -1 ? 0L : cursorQuery.getLong(col_isMember);
					final int _tmpContactType = col_contactType == -1 ? 0 : cursorQuery.getInt(col_contactType);
					// Any nonzero stored value counts as favorite, so 1 and 2 both give true. An
					// absent column gives false.
					final boolean _tmpIsFavorite = col_isFavorite == -1 ? false : cursorQuery.getInt(col_isFavorite) != 0;
					final String _tmpRadioChannelName = col_radioChannelName == -1 || cursorQuery.isNull(col_radioChannelName) ? null : cursorQuery.getString(col_radioChannelName);
					final String _tmpRadioChannelIdentifier = col_radioChannelIdentifier == -1 || cursorQuery.isNull(col_radioChannelIdentifier) ? null : cursorQuery.getString(col_radioChannelIdentifier);
					final String _tmpGroupIds = col_groupIds == -1 || cursorQuery.isNull(col_groupIds) ? null : cursorQuery.getString(col_groupIds);
					final String _tmpContactIds = col_contactIds == -1 || cursorQuery.isNull(col_contactIds) ? null : cursorQuery.getString(col_contactIds);
					final String _tmpGroupPhoneNumbers = col_groupPhoneNumbers == -1 || cursorQuery.isNull(col_groupPhoneNumbers) ? null : cursorQuery.getString(col_groupPhoneNumbers);
					final String _tmpLastLocalUpdate = col_lastLocalUpdate == -1 || cursorQuery.isNull(col_lastLocalUpdate) ? null : cursorQuery.getString(col_lastLocalUpdate);
					final int _tmpDenyGroupCommunication = col_denyGroupCommunication == -1 ? 0 : cursorQuery.getInt(col_denyGroupCommunication);
					final String _tmpMulticastIpAddress = col_multicastIpAddress == -1 || cursorQuery.isNull(col_multicastIpAddress) ? null : cursorQuery.getString(col_multicastIpAddress);
					final LiteGroup _item = new LiteGroup(_tmpId, _tmpSystemContactId, _tmpContactGroupId, _tmpContactGroupName, _tmpSortKey, _tmpChannelLevel, _tmpPrearrangedCallGroupId, _tmpPrearrangedEmergencyCallGroupId, _tmpPrearrangedAudioConferenceGroupId, _tmpGroupAutoConnection, _tmpGroupDenyTransmission, _tmpExternalLinkChannel, _tmpAvailableOnlyRecipient, _tmpIsMember, _tmpContactType, _tmpIsFavorite, _tmpRadioChannelName, _tmpRadioChannelIdentifier, _tmpGroupIds, _tmpContactIds, _tmpGroupPhoneNumbers, _tmpLastLocalUpdate, _tmpDenyGroupCommunication, _tmpMulticastIpAddress);
					_result.add(_item);
				}
				// The transaction is marked successful only after every row has been mapped. If a
				// read or a constructor throws, endTransaction in the outer finally runs without
				// this mark.
				database.setTransactionSuccessful();
				return _result;
			} finally
			{
				// The cursor is closed before the transaction ends, because this finally is nested
				// inside the one that calls endTransaction. Keep that nesting when editing.
				cursorQuery.close();
			}
		} finally
		{
			// This runs on both success and failure, so every beginTransaction above is paired
			// with exactly one endTransaction.
			database.endTransaction();
		}

	}

	/**
	 * Builds one LiteSingleContactApiHolder per row, pairing the contact with the group list and
	 * operational status for that row. The owner supplies these between two passes over the same
	 * cursor.
	 */
	private final Object queryContactsWithStatus()
	{
		final RoomDatabase database = (RoomDatabase) owner.database;
		database.beginTransaction();
		try
		{
			final Cursor cursorQuery = DBUtil.query(database, query, true, null);
			try
			{
				// Resolve column indices once
				final int col_id = CursorUtil.getColumnIndex(cursorQuery, "_id");
				final int col_systemContactId = CursorUtil.getColumnIndex(cursorQuery, "system_contact_id");
				final int col_firstName = CursorUtil.getColumnIndex(cursorQuery, "first_name");
				final int col_lastName = CursorUtil.getColumnIndex(cursorQuery, "last_name");
				final int col_displayName = CursorUtil.getColumnIndex(cursorQuery, "display_name");
				final int col_alias = CursorUtil.getColumnIndex(cursorQuery, "alias");
				final int col_sortKey = CursorUtil.getColumnIndex(cursorQuery, "sort_key");
				final int col_photoUri = CursorUtil.getColumnIndex(cursorQuery, "photo_uri");
				final int col_email = CursorUtil.getColumnIndex(cursorQuery, "email");
				final int col_isFavorite = CursorUtil.getColumnIndex(cursorQuery, "is_favorite");
				final int col_contactType = CursorUtil.getColumnIndex(cursorQuery, "contact_type");
				final int col_typeMgm = CursorUtil.getColumnIndex(cursorQuery, "type_mgm");
				final int col_isPushed = CursorUtil.getColumnIndex(cursorQuery, "is_pushed");
				final int col_customStatus = CursorUtil.getColumnIndex(cursorQuery, "custom_status");
				final int col_position = CursorUtil.getColumnIndex(cursorQuery, "position");
				final int col_geoAvail = CursorUtil.getColumnIndex(cursorQuery, "geolocation_user_availability");
				final int col_userReachability = CursorUtil.getColumnIndex(cursorQuery, "user_reachability");
				final int col_isGuest = CursorUtil.getColumnIndex(cursorQuery, "is_guest");
				final int col_userConnectedStatus = CursorUtil.getColumnIndex(cursorQuery, "user_connected_status");
				final int col_wtSupervisoryLevel = CursorUtil.getColumnIndex(cursorQuery, "wt_supervisory_level");
				final int col_lastLocalUpdate = CursorUtil.getColumnIndex(cursorQuery, "last_local_update");
				// The first pass reads this index without the -1 guard used in the second pass, so
				// both passes expect the same column.
				final int col_statusId = CursorUtil.getColumnIndex(cursorQuery, "contact_operational_status_id");
				final int col_groupIds = CursorUtil.getColumnIndex(cursorQuery, "group_ids");
				final int col_pictureTimestamp = CursorUtil.getColumnIndex(cursorQuery, "picture_timestamp");

				// First pass: create an empty group list for each distinct system_contact_id and
				// register each operational status id, then let the owner fill both in.
				final LongSparseArray groupsByContactId = new LongSparseArray();
				final LongSparseArray statusById = new LongSparseArray();
				while (cursorQuery.moveToNext())
				{
					final Long _tmpSysId = cursorQuery.isNull(col_systemContactId) ? null : Long.valueOf(cursorQuery.getLong(col_systemContactId));
					// Only the first row for a given system_contact_id creates a list. Later rows
					// with the same id reuse it, so two rows with id 7 end up sharing one list
					// instance in their holders. A NULL id never gets an entry.
					if (_tmpSysId != null && !groupsByContactId.containsKey(_tmpSysId))
					{
						groupsByContactId.put(_tmpSysId, new ArrayList<LiteGroup>());
					}

					final long _tmpStatusId = cursorQuery.getLong(col_statusId);
					// Every status id is registered with a null value, and repeated ids collapse
					// into one key. Each value stays null unless the owner replaces it in
					// setStatusById.
					statusById.put(_tmpStatusId, null);
				}
				// Rewind to before the first row so the second loop's moveToNext() starts again at
				// row 0. Without this the cursor is already past the last row after the first
				// pass, and the second pass would build an empty result.
				cursorQuery.moveToPosition(-1);
				// The owner receives the lists after the first pass and before the second one
				// reads them. The second pass fetches these same list objects by
				// system_contact_id, so whatever the owner adds to them is what each holder
				// carries.
				owner.fetchPhoneNumbers(groupsByContactId);
				owner.fetchOperationalStatuses(statusById);

				// Second pass: build each contact row with its pre-fetched groups and status
				final ArrayList _result = new ArrayList(cursorQuery.getCount());
				while (cursorQuery.moveToNext())
				{
					final Integer _tmpId = col_id == -1 || cursorQuery.isNull(col_id) ? null : Integer.valueOf(cursorQuery.getInt(col_id));
					final Long _tmpSystemContactId = col_systemContactId == -1 || cursorQuery.isNull(col_systemContactId) ? null : Long.valueOf(cursorQuery.getLong(col_systemContactId));
					final String _tmpFirstName = col_firstName == -1 || cursorQuery.isNull(col_firstName) ? null : cursorQuery.getString(col_firstName);
					final String _tmpLastName = col_lastName == -1 || cursorQuery.isNull(col_lastName) ? null : cursorQuery.getString(col_lastName);
					final String _tmpDisplayName = col_displayName == -1 || cursorQuery.isNull(col_displayName) ? null : cursorQuery.getString(col_displayName);
					final String _tmpAlias = col_alias == -1 || cursorQuery.isNull(col_alias) ? null : cursorQuery.getString(col_alias);
					final String _tmpSortKey = col_sortKey == -1 || cursorQuery.isNull(col_sortKey) ? null : cursorQuery.getString(col_sortKey);
					final String _tmpPhotoUri = col_photoUri == -1 || cursorQuery.isNull(col_photoUri) ? null : cursorQuery.getString(col_photoUri);
					final String _tmpEmail = col_email == -1 || cursorQuery.isNull(col_email) ? null : cursorQuery.getString(col_email);
					final boolean _tmpIsFavorite = col_isFavorite == -1 ? false : cursorQuery.getInt(col_isFavorite) != 0;
					final int _tmpContactType = col_contactType == -1 ? 0 : cursorQuery.getInt(col_contactType);
					final long _tmpTypeMgm = col_typeMgm == -1 ? 0 : cursorQuery.getLong(col_typeMgm);
					final long _tmpIsPushed = col_isPushed == -1 ? 0 : cursorQuery.getLong(col_isPushed);
					final String _tmpCustomStatus = col_customStatus == -1 || cursorQuery.isNull(col_customStatus) ? null : cursorQuery.getString(col_customStatus);
					final String _tmpPosition = col_position == -1 || cursorQuery.isNull(col_position) ? null : cursorQuery.getString(col_position);
					final long _tmpGeoAvail = col_geoAvail == -1 ? 0 : cursorQuery.getLong(col_geoAvail);
					final long _tmpUserReachability = col_userReachability == -1 ? 0 : cursorQuery.getLong(col_userReachability);
					final long _tmpIsGuest = col_isGuest == -1 ? 0 : cursorQuery.getLong(col_isGuest);
					final long _tmpUserConnectedStatus = col_userConnectedStatus == -1 ? 0 : cursorQuery.getLong(col_userConnectedStatus);
					// The value is boxed to Long so that an absent column or a stored NULL stays
					// null instead of turning into 0.
					final Long _tmpWtSupervisoryLevel = col_wtSupervisoryLevel == -1 || cursorQuery.isNull(col_wtSupervisoryLevel) ? null : cursorQuery.getLong(col_wtSupervisoryLevel);
					final String _tmpLastLocalUpdate = col_lastLocalUpdate == -1 || cursorQuery.isNull(col_lastLocalUpdate) ? null : cursorQuery.getString(col_lastLocalUpdate);
					// An absent status column becomes 0 in the entity. The status lookup below
					// still reads the column directly.
					final long _tmpContactStatusId = col_statusId == -1 ? 0L : cursorQuery.getLong(col_statusId);
					final String _tmpGroupIds = col_groupIds == -1 || cursorQuery.isNull(col_groupIds) ? null : cursorQuery.getString(col_groupIds);
					final String _tmpPictureTimestamp = col_pictureTimestamp == -1 || cursorQuery.isNull(col_pictureTimestamp) ? null : cursorQuery.getString(col_pictureTimestamp);
					final LiteSingleContact _item = new LiteSingleContact(_tmpId, _tmpSystemContactId, _tmpFirstName, _tmpLastName, _tmpDisplayName, _tmpAlias, _tmpSortKey, _tmpPhotoUri, _tmpEmail, _tmpIsFavorite, _tmpContactType, _tmpTypeMgm, _tmpIsPushed, _tmpCustomStatus, _tmpPosition, _tmpGeoAvail, _tmpUserReachability, _tmpIsGuest, _tmpUserConnectedStatus, _tmpWtSupervisoryLevel, _tmpLastLocalUpdate, _tmpContactStatusId, _tmpGroupIds, _tmpPictureTimestamp);
					// The id is read again, without the -1 guard used in the column reads above,
					// to pick this row's group list. It follows the same NULL rule as the first
					// pass, so the lookup hits the key created there.
					final Long _sysId = cursorQuery.isNull(col_systemContactId) ? null : Long.valueOf(cursorQuery.getLong(col_systemContactId));
					// A row with a NULL system_contact_id gets its own new empty list, not shared
					// with any other row. A non-null id always has an entry, because the first
					// pass created one for every non-null id.
					final ArrayList groups = _sysId != null ? (ArrayList) groupsByContactId.get(_sysId.longValue()) : new ArrayList();
					// The status comes from the key registered in the first pass. It is null when
					// the owner left that entry unset, and the holder is built with that null.
					final OperationalStatusEntity status = (OperationalStatusEntity) statusById.get(cursorQuery.getLong(col_statusId));
					_result.add(new LiteSingleContactApiHolder(_item, groups, status));
				}
				// This is reached only after both passes and the owner callbacks have finished
				// without throwing.
				database.setTransactionSuccessful();
				return _result;
			} finally
			{
				// The cursor is closed here in every case, before the transaction is ended in the
				// outer finally.
				cursorQuery.close();
			}
		} finally
		{
			database.endTransaction();
		}

	}

	/**
	 * Builds one LiteContactSmallApiHolder per row, pairing the contact with its group list. It
	 * uses the same two-pass scheme as the status query, but with no status map.
	 */
	private final Object queryContactsWithGroups()
	{
		final RoomDatabase database = (RoomDatabase) owner.database;
		database.beginTransaction();
		try
		{
			final Cursor cursorQuery = DBUtil.query(database, query, true, null);
			try
			{
				// Resolve column indices once
				final int col_id = CursorUtil.getColumnIndex(cursorQuery, "_id");
				final int col_systemContactId = CursorUtil.getColumnIndex(cursorQuery, "system_contact_id");
				final int col_firstName = CursorUtil.getColumnIndex(cursorQuery, "first_name");
				final int col_lastName = CursorUtil.getColumnIndex(cursorQuery, "last_name");
				final int col_displayName = CursorUtil.getColumnIndex(cursorQuery, "display_name");
				final int col_alias = CursorUtil.getColumnIndex(cursorQuery, "alias");
				final int col_contactGroupId = CursorUtil.getColumnIndex(cursorQuery, "contact_group_id");
				final int col_contactGroupName = CursorUtil.getColumnIndex(cursorQuery, "contact_group_name");
				final int col_radioChannelName = CursorUtil.getColumnIndex(cursorQuery, "radio_channel_name");
				final int col_radioChannelIdentifier = CursorUtil.getColumnIndex(cursorQuery, "radio_channel_identifier");
				final int col_channelLevel = CursorUtil.getColumnIndex(cursorQuery, "channel_level");
				final int col_sortKey = CursorUtil.getColumnIndex(cursorQuery, "sort_key");
				final int col_photoUri = CursorUtil.getColumnIndex(cursorQuery, "photo_uri");
				final int col_email = CursorUtil.getColumnIndex(cursorQuery, "email");
				final int col_isFavorite = CursorUtil.getColumnIndex(cursorQuery, "is_favorite");
				final int col_contactType = CursorUtil.getColumnIndex(cursorQuery, "contact_type");
				final int col_typeMgm = CursorUtil.getColumnIndex(cursorQuery, "type_mgm");
				final int col_isPushed = CursorUtil.getColumnIndex(cursorQuery, "is_pushed");
				final int col_customStatus = CursorUtil.getColumnIndex(cursorQuery, "custom_status");
				final int col_position = CursorUtil.getColumnIndex(cursorQuery, "position");
				final int col_geoAvail = CursorUtil.getColumnIndex(cursorQuery, "geolocation_user_availability");
				final int col_userReachability = CursorUtil.getColumnIndex(cursorQuery, "user_reachability");
				final int col_isGuest = CursorUtil.getColumnIndex(cursorQuery, "is_guest");
				final int col_userConnectedStatus = CursorUtil.getColumnIndex(cursorQuery, "user_connected_status");
				final int col_wtSupervisoryLevel = CursorUtil.getColumnIndex(cursorQuery, "wt_supervisory_level");
				final int col_prearrangedCallGroupId = CursorUtil.getColumnIndex(cursorQuery, "prearranged_call_group_id");
				final int col_prearrangedEmergencyCallGroupId = CursorUtil.getColumnIndex(cursorQuery, "prearranged_emergency_call_group_id");
				final int col_prearrangedAudioConferenceGroupId = CursorUtil.getColumnIndex(cursorQuery, "prearranged_audio_conference_group_id");
				final int col_groupAutoConnection = CursorUtil.getColumnIndex(cursorQuery, "group_auto_connection");
				final int col_groupDenyTransmission = CursorUtil.getColumnIndex(cursorQuery, "group_deny_transmission");
				final int col_externalLinkChannel = CursorUtil.getColumnIndex(cursorQuery, "external_link_channel");
				final int col_availableOnlyRecipient = CursorUtil.getColumnIndex(cursorQuery, "available_only_recipient");
				final int col_isMember = CursorUtil.getColumnIndex(cursorQuery, "is_member");
				final int col_statusId = CursorUtil.getColumnIndex(cursorQuery, "contact_operational_status_id");
				final int col_isGroup = CursorUtil.getColumnIndex(cursorQuery, "is_group");
				final int col_lastLocalUpdate = CursorUtil.getColumnIndex(cursorQuery, "last_local_update");
				final int col_pictureTimestamp = CursorUtil.getColumnIndex(cursorQuery, "picture_timestamp");
				final int col_groupIds = CursorUtil.getColumnIndex(cursorQuery, "group_ids");
				final int col_contactIds = CursorUtil.getColumnIndex(cursorQuery, "contact_ids");
				final int col_groupPhoneNumbers = CursorUtil.getColumnIndex(cursorQuery, "group_phone_numbers");
				final int col_denyGroupCommunication = CursorUtil.getColumnIndex(cursorQuery, "deny_group_communication");
				final int col_multicastIpAddress = CursorUtil.getColumnIndex(cursorQuery, "multicast_ip_address");

				// First pass: create an empty group list for each distinct system_contact_id,
				// then let the owner fill them in.
				final LongSparseArray groupsByContactId = new LongSparseArray();
				while (cursorQuery.moveToNext())
				{
					// Rows are deduplicated by system_contact_id. One list exists per distinct
					// non-null id, and NULL ids are skipped.
					final Long _tmpSysId = cursorQuery.isNull(col_systemContactId) ? null : Long.valueOf(cursorQuery.getLong(col_systemContactId));
					if (_tmpSysId != null && !groupsByContactId.containsKey(_tmpSysId))
					{
						groupsByContactId.put(_tmpSysId, new ArrayList<LiteGroup>());
					}
				}
				// Rewind so the second loop visits every row again. Skipping this leaves the
				// cursor after the last row and the result empty.
				cursorQuery.moveToPosition(-1);
				// The groups are handed over before any holder is built, so holders created below
				// see the lists as the owner left them.
				owner.fetchPhoneNumbers(groupsByContactId);

				// Second pass: build each contact row with its pre-fetched groups
				final ArrayList _result = new ArrayList(cursorQuery.getCount());
				while (cursorQuery.moveToNext())
				{
					final Integer _tmpId = col_id == -1 || cursorQuery.isNull(col_id) ? null : Integer.valueOf(cursorQuery.getInt(col_id));
					final Long _tmpSystemContactId = col_systemContactId == -1 || cursorQuery.isNull(col_systemContactId) ? null : Long.valueOf(cursorQuery.getLong(col_systemContactId));
					final String _tmpFirstName = col_firstName == -1 || cursorQuery.isNull(col_firstName) ? null : cursorQuery.getString(col_firstName);
					final String _tmpLastName = col_lastName == -1 || cursorQuery.isNull(col_lastName) ? null : cursorQuery.getString(col_lastName);
					final String _tmpDisplayName = col_displayName == -1 || cursorQuery.isNull(col_displayName) ? null : cursorQuery.getString(col_displayName);
					final String _tmpAlias = col_alias == -1 || cursorQuery.isNull(col_alias) ? null : cursorQuery.getString(col_alias);
					final Long _tmpContactGroupId = col_contactGroupId == -1 || cursorQuery.isNull(col_contactGroupId) ? null : Long.valueOf(cursorQuery.getLong(col_contactGroupId));
					final String _tmpContactGroupName = col_contactGroupName == -1 || cursorQuery.isNull(col_contactGroupName) ? null : cursorQuery.getString(col_contactGroupName);
					final String _tmpRadioChannelName = col_radioChannelName == -1 || cursorQuery.isNull(col_radioChannelName) ? null : cursorQuery.getString(col_radioChannelName);
					final String _tmpRadioChannelIdentifier = col_radioChannelIdentifier == -1 || cursorQuery.isNull(col_radioChannelIdentifier) ? null : cursorQuery.getString(col_radioChannelIdentifier);
					final long _tmpChannelLevel = col_channelLevel == -1 ? 0L : cursorQuery.getLong(col_channelLevel);
					final String _tmpSortKey = col_sortKey == -1 || cursorQuery.isNull(col_sortKey) ? null : cursorQuery.getString(col_sortKey);
					final String _tmpPhotoUri = col_photoUri == -1 || cursorQuery.isNull(col_photoUri) ? null : cursorQuery.getString(col_photoUri);
					final String _tmpEmail = col_email == -1 || cursorQuery.isNull(col_email) ? null : cursorQuery.getString(col_email);
					final boolean _tmpIsFavorite = col_isFavorite == -1 ? false : cursorQuery.getInt(col_isFavorite) != 0;
					final int _tmpContactType = col_contactType == -1 ? 0 : cursorQuery.getInt(col_contactType);
					final long _tmpTypeMgm = col_typeMgm == -1 ? 0 : cursorQuery.getLong(col_typeMgm);
					final long _tmpIsPushed = col_isPushed == -1 ? 0 : cursorQuery.getLong(col_isPushed);
					final String _tmpCustomStatus = col_customStatus == -1 || cursorQuery.isNull(col_customStatus) ? null : cursorQuery.getString(col_customStatus);
					final String _tmpPosition = col_position == -1 || cursorQuery.isNull(col_position) ? null : cursorQuery.getString(col_position);
					final long _tmpGeoAvail = col_geoAvail == -1 ? 0 : cursorQuery.getLong(col_geoAvail);
					final long _tmpUserReachability = col_userReachability == -1 ? 0 : cursorQuery.getLong(col_userReachability);
					final long _tmpIsGuest = col_isGuest == -1 ? 0 : cursorQuery.getLong(col_isGuest);
					final long _tmpUserConnectedStatus = col_userConnectedStatus == -1 ? 0 : cursorQuery.getLong(col_userConnectedStatus);
					final Long _tmpWtSupervisoryLevel = col_wtSupervisoryLevel == -1 || cursorQuery.isNull(col_wtSupervisoryLevel) ? null : cursorQuery.getLong(col_wtSupervisoryLevel);
					final String _tmpPrearrangedCallGroupId = col_prearrangedCallGroupId == -1 || cursorQuery.isNull(col_prearrangedCallGroupId) ? null : cursorQuery.getString(col_prearrangedCallGroupId);
					final String _tmpPrearrangedEmergencyCallGroupId = col_prearrangedEmergencyCallGroupId == -1 || cursorQuery.isNull(col_prearrangedEmergencyCallGroupId) ? null : cursorQuery.getString(col_prearrangedEmergencyCallGroupId);
					final String _tmpPrearrangedAudioConferenceGroupId = col_prearrangedAudioConferenceGroupId == -1 || cursorQuery.isNull(col_prearrangedAudioConferenceGroupId) ? null : cursorQuery.getString(col_prearrangedAudioConferenceGroupId);
					final long _tmpGroupAutoConnection = col_groupAutoConnection == -1 ? 0L : cursorQuery.getLong(col_groupAutoConnection);
					final long _tmpGroupDenyTransmission = col_groupDenyTransmission == -1 ? 0L : cursorQuery.getLong(col_groupDenyTransmission);
					final long _tmpExternalLinkChannel = col_externalLinkChannel == -1 ? 0L : cursorQuery.getLong(col_externalLinkChannel);
					final long _tmpAvailableOnlyRecipient = col_availableOnlyRecipient == -1 ? 0L : cursorQuery.getLong(col_availableOnlyRecipient);
					final long _tmpIsMember = col_isMember == -1 ? 0L : cursorQuery.getLong(col_isMember);
					final long _tmpContactStatusId = col_statusId == -1 ? 0L : cursorQuery.getLong(col_statusId);
					// An absent is_group column gives 0. A present one is read directly with no
					// NULL check.
					final long _tmpIsGroup = col_isGroup == -1 ? 0L : cursorQuery.getLong(col_isGroup);
					final String _tmpLastLocalUpdate = col_lastLocalUpdate == -1 || cursorQuery.isNull(col_lastLocalUpdate) ? null : cursorQuery.getString(col_lastLocalUpdate);
					final String _tmpPictureTimestamp = col_pictureTimestamp == -1 || cursorQuery.isNull(col_pictureTimestamp) ? null : cursorQuery.getString(col_pictureTimestamp);
					final String _tmpGroupIds = col_groupIds == -1 || cursorQuery.isNull(col_groupIds) ? null : cursorQuery.getString(col_groupIds);
					final String _tmpContactIds = col_contactIds == -1 || cursorQuery.isNull(col_contactIds) ? null : cursorQuery.getString(col_contactIds);
					final String _tmpGroupPhoneNumbers = col_groupPhoneNumbers == -1 || cursorQuery.isNull(col_groupPhoneNumbers) ? null : cursorQuery.getString(col_groupPhoneNumbers);
					// A NULL here is read by getInt directly, since this field is a primitive int.
					final int _tmpDenyGroupCommunication = col_denyGroupCommunication == -1 ? 0 : cursorQuery.getInt(col_denyGroupCommunication);
					final String _tmpMulticastIpAddress = col_multicastIpAddress == -1 || cursorQuery.isNull(col_multicastIpAddress) ? null : cursorQuery.getString(col_multicastIpAddress);

					final LiteContact liteContact = new LiteContact(_tmpId, _tmpSystemContactId, _tmpFirstName, _tmpLastName, _tmpDisplayName, _tmpAlias, _tmpContactGroupId, _tmpContactGroupName, _tmpRadioChannelName, _tmpRadioChannelIdentifier, _tmpChannelLevel, _tmpSortKey, _tmpPhotoUri, _tmpEmail, _tmpIsFavorite, _tmpContactType, _tmpTypeMgm, _tmpIsPushed, _tmpCustomStatus, _tmpPosition, _tmpGeoAvail, _tmpUserReachability, _tmpIsGuest, _tmpUserConnectedStatus, _tmpWtSupervisoryLevel, _tmpPrearrangedCallGroupId, _tmpPrearrangedEmergencyCallGroupId, _tmpPrearrangedAudioConferenceGroupId, _tmpGroupAutoConnection, _tmpGroupDenyTransmission, _tmpExternalLinkChannel, _tmpAvailableOnlyRecipient, _tmpIsMember, _tmpContactStatusId, _tmpIsGroup, _tmpLastLocalUpdate, _tmpPictureTimestamp, _tmpGroupIds, _tmpContactIds, _tmpGroupPhoneNumbers, _tmpDenyGroupCommunication, _tmpMulticastIpAddress);
					final Long _sysId = cursorQuery.isNull(col_systemContactId) ? null : Long.valueOf(cursorQuery.getLong(col_systemContactId));
					// Same rule as in the status query: a NULL system_contact_id gets a fresh
					// empty list, and a non-null id gets the list shared by all rows with that id.
					final ArrayList groups = _sysId != null ? (ArrayList) groupsByContactId.get(_sysId.longValue()) : new ArrayList();
					_result.add(new LiteContactSmallApiHolder(liteContact, groups));
				}
				// The transaction is committed only once every row has been mapped.
				database.setTransactionSuccessful();
				return _result;
			} finally
			{
				cursorQuery.close();
			}
		} finally
		{
			// The transaction ends whether or not mapping succeeded.
			database.endTransaction();
		}

	}

    /**
     * Builds one LiteSingleContactSmallApiHolder per row, in cursor order, and pairs each contact
     * with the group list kept under its system_contact_id.
     */
    private final Object queryContactsWithGroups2() {
        try {
            ContactDao cache = this.owner;
            RoomDatabase database = (RoomDatabase) cache.database;
            // database.endTransaction() is called on every exit path after this call: when opening the cursor
            // fails, when reading fails, when closing fails, and on success.
            database.beginTransaction();
            Cursor cursor;
            try {
                // If opening the cursor throws, there is no cursor to close, so only database.endTransaction()
                // runs before the exception is passed on.
                cursor = DBUtil.query(database, query, true, null);
            } catch (Throwable th) {
                database.endTransaction();
                throw th;
            }
            ArrayList list;
            try {
                // A result of -1 from these lookups is treated below as a column the query did not
                // return. The field then falls back to null, 0 or false.
                int idColumn = CursorUtil.getColumnIndex(cursor, "_id");
                int systemContactIdColumn = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                int firstNameColumn = CursorUtil.getColumnIndex(cursor, "first_name");
                int lastNameColumn = CursorUtil.getColumnIndex(cursor, "last_name");
                int displayNameColumn = CursorUtil.getColumnIndex(cursor, "display_name");
                int aliasColumn = CursorUtil.getColumnIndex(cursor, "alias");
                int sortKeyColumn = CursorUtil.getColumnIndex(cursor, "sort_key");
                int photoUriColumn = CursorUtil.getColumnIndex(cursor, "photo_uri");
                int emailColumn = CursorUtil.getColumnIndex(cursor, "email");
                int isFavoriteColumn = CursorUtil.getColumnIndex(cursor, "is_favorite");
                int contactTypeColumn = CursorUtil.getColumnIndex(cursor, "contact_type");
                int typeMgmColumn = CursorUtil.getColumnIndex(cursor, "type_mgm");
                int isPushedColumn = CursorUtil.getColumnIndex(cursor, "is_pushed");
                int customStatusColumn = CursorUtil.getColumnIndex(cursor, "custom_status");
                int positionColumn = CursorUtil.getColumnIndex(cursor, "position");
                int geolocationAvailabilityColumn = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
                int reachabilityColumn = CursorUtil.getColumnIndex(cursor, "user_reachability");
                int isGuestColumn = CursorUtil.getColumnIndex(cursor, "is_guest");
                int connectedStatusColumn = CursorUtil.getColumnIndex(cursor, "user_connected_status");
                int supervisoryLevelColumn = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
                int lastLocalUpdateColumn = CursorUtil.getColumnIndex(cursor, "last_local_update");
                int operationalStatusIdColumn = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
                int groupIdsColumn = CursorUtil.getColumnIndex(cursor, "group_ids");
                int pictureTimestampColumn = CursorUtil.getColumnIndex(cursor, "picture_timestamp");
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
                cache.fetchPhoneNumbers(groupsByContactId);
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
                // database.setTransactionSuccessful() is reached only after every row has been built. A failure anywhere
                // above skips it.
                database.setTransactionSuccessful();
            } catch (Throwable th) {
                // On failure the cursor is closed first, then database.endTransaction() runs. If close itself
                // throws, that exception is the one rethrown instead of the original.
                try {
                    cursor.close();
                    throw th;
                } catch (Throwable th2) {
                    database.endTransaction();
                    throw th2;
                }
            }
            // On the success path a failing close still goes through database.endTransaction() before
            // propagating.
            try {
                cursor.close();
            } catch (Throwable th) {
                database.endTransaction();
                throw th;
            }
            database.endTransaction();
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
            ContactDao cache = this.owner;
            RoomDatabase database = (RoomDatabase) cache.database;
            database.beginTransaction();
            Cursor cursor;
            try {
                cursor = DBUtil.query(database, query, true, null);
            } catch (Throwable th) {
                database.endTransaction();
                throw th;
            }
            ArrayList list;
            try {
                int idColumn = CursorUtil.getColumnIndex(cursor, "_id");
                int systemContactIdColumn = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                int firstNameColumn = CursorUtil.getColumnIndex(cursor, "first_name");
                int lastNameColumn = CursorUtil.getColumnIndex(cursor, "last_name");
                int displayNameColumn = CursorUtil.getColumnIndex(cursor, "display_name");
                int aliasColumn = CursorUtil.getColumnIndex(cursor, "alias");
                int contactGroupIdColumn = CursorUtil.getColumnIndex(cursor, "contact_group_id");
                int contactGroupNameColumn = CursorUtil.getColumnIndex(cursor, "contact_group_name");
                int radioChannelNameColumn = CursorUtil.getColumnIndex(cursor, "radio_channel_name");
                int radioChannelIdentifierColumn = CursorUtil.getColumnIndex(cursor, "radio_channel_identifier");
                int channelLevelColumn = CursorUtil.getColumnIndex(cursor, "channel_level");
                int sortKeyColumn = CursorUtil.getColumnIndex(cursor, "sort_key");
                int photoUriColumn = CursorUtil.getColumnIndex(cursor, "photo_uri");
                int emailColumn = CursorUtil.getColumnIndex(cursor, "email");
                int isFavoriteColumn = CursorUtil.getColumnIndex(cursor, "is_favorite");
                int contactTypeColumn = CursorUtil.getColumnIndex(cursor, "contact_type");
                int typeMgmColumn = CursorUtil.getColumnIndex(cursor, "type_mgm");
                int isPushedColumn = CursorUtil.getColumnIndex(cursor, "is_pushed");
                int customStatusColumn = CursorUtil.getColumnIndex(cursor, "custom_status");
                int positionColumn = CursorUtil.getColumnIndex(cursor, "position");
                int geolocationAvailabilityColumn = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
                int reachabilityColumn = CursorUtil.getColumnIndex(cursor, "user_reachability");
                int isGuestColumn = CursorUtil.getColumnIndex(cursor, "is_guest");
                int connectedStatusColumn = CursorUtil.getColumnIndex(cursor, "user_connected_status");
                int supervisoryLevelColumn = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
                int prearrangedCallGroupColumn = CursorUtil.getColumnIndex(cursor, "prearranged_call_group_id");
                int prearrangedEmergencyCallGroupColumn = CursorUtil.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
                int prearrangedAudioConferenceGroupColumn = CursorUtil.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
                int groupAutoConnectionColumn = CursorUtil.getColumnIndex(cursor, "group_auto_connection");
                int groupDenyTransmissionColumn = CursorUtil.getColumnIndex(cursor, "group_deny_transmission");
                int externalLinkChannelColumn = CursorUtil.getColumnIndex(cursor, "external_link_channel");
                int availableOnlyRecipientColumn = CursorUtil.getColumnIndex(cursor, "available_only_recipient");
                int isMemberColumn = CursorUtil.getColumnIndex(cursor, "is_member");
                int operationalStatusIdColumn = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
                int isGroupColumn = CursorUtil.getColumnIndex(cursor, "is_group");
                int lastLocalUpdateColumn = CursorUtil.getColumnIndex(cursor, "last_local_update");
                int pictureTimestampColumn = CursorUtil.getColumnIndex(cursor, "picture_timestamp");
                int groupIdsColumn = CursorUtil.getColumnIndex(cursor, "group_ids");
                int contactIdsColumn = CursorUtil.getColumnIndex(cursor, "contact_ids");
                int groupPhoneNumbersColumn = CursorUtil.getColumnIndex(cursor, "group_phone_numbers");
                int denyGroupCommunicationColumn = CursorUtil.getColumnIndex(cursor, "deny_group_communication");
                int multicastIpAddressColumn = CursorUtil.getColumnIndex(cursor, "multicast_ip_address");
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
                cache.fetchPhoneNumbers(groupsByContactId);
                // Runs after fetchPhoneNumbers. The order is not shared state: each call gets its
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
                // Reached only once all rows are built. The close and database.endTransaction() sequence that
                // follows mirrors queryContactsWithGroups.
                database.setTransactionSuccessful();
            } catch (Throwable th) {
                // If close throws here, its exception replaces the original one. database.endTransaction()
                // still runs before either is rethrown.
                try {
                    cursor.close();
                    throw th;
                } catch (Throwable th2) {
                    database.endTransaction();
                    throw th2;
                }
            }
            try {
                cursor.close();
            } catch (Throwable th) {
                database.endTransaction();
                throw th;
            }
            database.endTransaction();
            return list;
        } catch (Throwable thrown) {
            // Checked exceptions are turned into unchecked ones here, as in the other query body.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Builds one LiteContactSmallApiHolder per row, each paired with the relation list for its
     * system_contact_id. The cursor is read twice inside one transaction, so the relation lookup
     * and the row mapping see the same data.
     */
    private final Object loadContacts2() {
        try {
            ContactDao cache = this.owner;
            RoomDatabase db = (RoomDatabase) cache.database;
            // The transaction is opened before the query and is ended on every exit path below,
            // including a failing query, a failing row or a failing close.
            db.beginTransaction();
            Cursor cursor;
            try {
                cursor = DBUtil.query(db, query, true, null);
            } catch (Throwable th) {
                // If the query itself throws there is no cursor to close, so only the transaction
                // is ended before rethrowing.
                db.endTransaction();
                throw th;
            }
            ArrayList arrayList;
            try {
                int idColumn = CursorUtil.getColumnIndex(cursor, "_id");
                int systemContactIdColumn = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                int firstNameColumn = CursorUtil.getColumnIndex(cursor, "first_name");
                int lastNameColumn = CursorUtil.getColumnIndex(cursor, "last_name");
                int displayNameColumn = CursorUtil.getColumnIndex(cursor, "display_name");
                int aliasColumn = CursorUtil.getColumnIndex(cursor, "alias");
                int contactGroupIdColumn = CursorUtil.getColumnIndex(cursor, "contact_group_id");
                int contactGroupNameColumn = CursorUtil.getColumnIndex(cursor, "contact_group_name");
                int radioChannelNameColumn = CursorUtil.getColumnIndex(cursor, "radio_channel_name");
                int radioChannelIdentifierColumn = CursorUtil.getColumnIndex(cursor, "radio_channel_identifier");
                int channelLevelColumn = CursorUtil.getColumnIndex(cursor, "channel_level");
                int sortKeyColumn = CursorUtil.getColumnIndex(cursor, "sort_key");
                int photoUriColumn = CursorUtil.getColumnIndex(cursor, "photo_uri");
                int emailColumn = CursorUtil.getColumnIndex(cursor, "email");
                int isFavoriteColumn = CursorUtil.getColumnIndex(cursor, "is_favorite");
                int contactTypeColumn = CursorUtil.getColumnIndex(cursor, "contact_type");
                int typeMgmColumn = CursorUtil.getColumnIndex(cursor, "type_mgm");
                int isPushedColumn = CursorUtil.getColumnIndex(cursor, "is_pushed");
                int customStatusColumn = CursorUtil.getColumnIndex(cursor, "custom_status");
                int positionColumn = CursorUtil.getColumnIndex(cursor, "position");
                int geolocationColumn = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
                int reachabilityColumn = CursorUtil.getColumnIndex(cursor, "user_reachability");
                int isGuestColumn = CursorUtil.getColumnIndex(cursor, "is_guest");
                int connectedStatusColumn = CursorUtil.getColumnIndex(cursor, "user_connected_status");
                int supervisoryLevelColumn = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
                int callGroupColumn = CursorUtil.getColumnIndex(cursor, "prearranged_call_group_id");
                int emergencyCallGroupColumn = CursorUtil.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
                int audioConferenceGroupColumn = CursorUtil.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
                int autoConnectionColumn = CursorUtil.getColumnIndex(cursor, "group_auto_connection");
                int denyTransmissionColumn = CursorUtil.getColumnIndex(cursor, "group_deny_transmission");
                int externalLinkColumn = CursorUtil.getColumnIndex(cursor, "external_link_channel");
                int onlyRecipientColumn = CursorUtil.getColumnIndex(cursor, "available_only_recipient");
                int isMemberColumn = CursorUtil.getColumnIndex(cursor, "is_member");
                int operationalStatusColumn = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
                int isGroupColumn = CursorUtil.getColumnIndex(cursor, "is_group");
                int lastLocalUpdateColumn = CursorUtil.getColumnIndex(cursor, "last_local_update");
                int pictureTimestampColumn = CursorUtil.getColumnIndex(cursor, "picture_timestamp");
                int groupIdsColumn = CursorUtil.getColumnIndex(cursor, "group_ids");
                int contactIdsColumn = CursorUtil.getColumnIndex(cursor, "contact_ids");
                int groupPhoneNumbersColumn = CursorUtil.getColumnIndex(cursor, "group_phone_numbers");
                int denyGroupCommunicationColumn = CursorUtil.getColumnIndex(cursor, "deny_group_communication");
                int multicastColumn = CursorUtil.getColumnIndex(cursor, "multicast_ip_address");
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
                cache.fetchPhoneNumbers(relationsByContact);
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
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Maps rows to LiteGroup without relations or statuses. It makes a single pass, so unlike the
     * other two loaders it opens no transaction. The cursor is closed in the finally block whether
     * mapping succeeds or throws.
     */
    private final Object loadGroups2() {
        // The query is run with false where the other loaders pass true, matching the absence of a
        // surrounding transaction here.
        Cursor cursor = DBUtil.query((RoomDatabase) owner.database, query, false, null);
        try {
            int idColumn = CursorUtil.getColumnIndex(cursor, "_id");
            int systemContactIdColumn = CursorUtil.getColumnIndex(cursor, "system_contact_id");
            int contactGroupIdColumn = CursorUtil.getColumnIndex(cursor, "contact_group_id");
            int contactGroupNameColumn = CursorUtil.getColumnIndex(cursor, "contact_group_name");
            int sortKeyColumn = CursorUtil.getColumnIndex(cursor, "sort_key");
            int channelLevelColumn = CursorUtil.getColumnIndex(cursor, "channel_level");
            int callGroupColumn = CursorUtil.getColumnIndex(cursor, "prearranged_call_group_id");
            int emergencyCallGroupColumn = CursorUtil.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
            int audioConferenceGroupColumn = CursorUtil.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
            int autoConnectionColumn = CursorUtil.getColumnIndex(cursor, "group_auto_connection");
            int denyTransmissionColumn = CursorUtil.getColumnIndex(cursor, "group_deny_transmission");
            int externalLinkColumn = CursorUtil.getColumnIndex(cursor, "external_link_channel");
            int onlyRecipientColumn = CursorUtil.getColumnIndex(cursor, "available_only_recipient");
            int isMemberColumn = CursorUtil.getColumnIndex(cursor, "is_member");
            int contactTypeColumn = CursorUtil.getColumnIndex(cursor, "contact_type");
            int isFavoriteColumn = CursorUtil.getColumnIndex(cursor, "is_favorite");
            int radioChannelNameColumn = CursorUtil.getColumnIndex(cursor, "radio_channel_name");
            int radioChannelIdentifierColumn = CursorUtil.getColumnIndex(cursor, "radio_channel_identifier");
            int groupIdsColumn = CursorUtil.getColumnIndex(cursor, "group_ids");
            int contactIdsColumn = CursorUtil.getColumnIndex(cursor, "contact_ids");
            int groupPhoneNumbersColumn = CursorUtil.getColumnIndex(cursor, "group_phone_numbers");
            int lastLocalUpdateColumn = CursorUtil.getColumnIndex(cursor, "last_local_update");
            int denyGroupCommunicationColumn = CursorUtil.getColumnIndex(cursor, "deny_group_communication");
            int multicastColumn = CursorUtil.getColumnIndex(cursor, "multicast_ip_address");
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
            ContactDao cache = this.owner;
            RoomDatabase db = (RoomDatabase) cache.database;
            // The transaction is opened before the query and closed on every path, in the same
            // order as in loadContacts.
            db.beginTransaction();
            Cursor cursor;
            try {
                cursor = DBUtil.query(db, query, true, null);
            } catch (Throwable th) {
                db.endTransaction();
                throw th;
            }
            ArrayList arrayList;
            try {
                int idColumn = CursorUtil.getColumnIndex(cursor, "_id");
                int systemContactIdColumn = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                int firstNameColumn = CursorUtil.getColumnIndex(cursor, "first_name");
                int lastNameColumn = CursorUtil.getColumnIndex(cursor, "last_name");
                int displayNameColumn = CursorUtil.getColumnIndex(cursor, "display_name");
                int aliasColumn = CursorUtil.getColumnIndex(cursor, "alias");
                int sortKeyColumn = CursorUtil.getColumnIndex(cursor, "sort_key");
                int photoUriColumn = CursorUtil.getColumnIndex(cursor, "photo_uri");
                int emailColumn = CursorUtil.getColumnIndex(cursor, "email");
                int isFavoriteColumn = CursorUtil.getColumnIndex(cursor, "is_favorite");
                int contactTypeColumn = CursorUtil.getColumnIndex(cursor, "contact_type");
                int typeMgmColumn = CursorUtil.getColumnIndex(cursor, "type_mgm");
                int isPushedColumn = CursorUtil.getColumnIndex(cursor, "is_pushed");
                int customStatusColumn = CursorUtil.getColumnIndex(cursor, "custom_status");
                int positionColumn = CursorUtil.getColumnIndex(cursor, "position");
                int geolocationColumn = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
                int reachabilityColumn = CursorUtil.getColumnIndex(cursor, "user_reachability");
                int isGuestColumn = CursorUtil.getColumnIndex(cursor, "is_guest");
                int connectedStatusColumn = CursorUtil.getColumnIndex(cursor, "user_connected_status");
                int supervisoryLevelColumn = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
                int lastLocalUpdateColumn = CursorUtil.getColumnIndex(cursor, "last_local_update");
                int operationalStatusColumn = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
                int groupIdsColumn = CursorUtil.getColumnIndex(cursor, "group_ids");
                int pictureTimestampColumn = CursorUtil.getColumnIndex(cursor, "picture_timestamp");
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
                cache.fetchPhoneNumbers(relationsByContact);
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
            throw rethrowUnchecked(th);
        }
    }

   /**
    * This runs the query and wraps each row in a LiteSingleContactSmallApiHolder together with the
    * group list for its system_contact_id. Groups are loaded with one batch call rather than one
    * lookup per row.
    */
   private final Object loadContacts3() {
      try {
         ContactDao dao = this.owner;
         RoomDatabase database = (RoomDatabase) dao.database;
         // The key pass, the batch relation loads and the mapping all run inside one transaction.
         // This way every read in them sees the same data.
         database.beginTransaction();
         try {
            Cursor cursor = DBUtil.query(database, query, true, null);
            ArrayList list;
            try {
               // A column missing from the result set gets index -1. The mapping below then uses
               // null for object fields, and 0 or false for primitive fields.
               int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "_id");
               int _cursorIndexOfSystemContactId = CursorUtil.getColumnIndex(cursor, "system_contact_id");
               int _cursorIndexOfFirstName = CursorUtil.getColumnIndex(cursor, "first_name");
               int _cursorIndexOfLastName = CursorUtil.getColumnIndex(cursor, "last_name");
               int _cursorIndexOfDisplayName = CursorUtil.getColumnIndex(cursor, "display_name");
               int _cursorIndexOfAlias = CursorUtil.getColumnIndex(cursor, "alias");
               int _cursorIndexOfSortKey = CursorUtil.getColumnIndex(cursor, "sort_key");
               int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndex(cursor, "photo_uri");
               int _cursorIndexOfEmail = CursorUtil.getColumnIndex(cursor, "email");
               int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndex(cursor, "is_favorite");
               int _cursorIndexOfContactType = CursorUtil.getColumnIndex(cursor, "contact_type");
               int _cursorIndexOfTypeMgm = CursorUtil.getColumnIndex(cursor, "type_mgm");
               int _cursorIndexOfIsPushed = CursorUtil.getColumnIndex(cursor, "is_pushed");
               int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndex(cursor, "custom_status");
               int _cursorIndexOfPosition = CursorUtil.getColumnIndex(cursor, "position");
               int _cursorIndexOfGeolocationUserAvailability = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
               int _cursorIndexOfUserReachability = CursorUtil.getColumnIndex(cursor, "user_reachability");
               int _cursorIndexOfIsGuest = CursorUtil.getColumnIndex(cursor, "is_guest");
               int _cursorIndexOfUserConnectedStatus = CursorUtil.getColumnIndex(cursor, "user_connected_status");
               int _cursorIndexOfWtSupervisoryLevel = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
               int _cursorIndexOfLastLocalUpdate = CursorUtil.getColumnIndex(cursor, "last_local_update");
               int _cursorIndexOfContactOperationalStatusId = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
               int _cursorIndexOfGroupIds = CursorUtil.getColumnIndex(cursor, "group_ids");
               int _cursorIndexOfPictureTimestamp = CursorUtil.getColumnIndex(cursor, "picture_timestamp");
               // This maps each system_contact_id to a list that the batch fetch fills in.
               LongSparseArray _tmpGroups = new LongSparseArray();
               // Collect the keys of the related group rows first, then load them in one batch
               while (true) {
                  boolean hasNext = cursor.moveToNext();
                  Long _tmpKey = null;
                  if (!hasNext) {
                     break;
                  }
                  // A NULL system_contact_id gives no key, so such rows take no part in the group
                  // load.
                  if (!cursor.isNull(_cursorIndexOfSystemContactId)) {
                     _tmpKey = cursor.getLong(_cursorIndexOfSystemContactId);
                  }
                  // Only one list is created per distinct system_contact_id. If three rows share
                  // id 42, all three holders get the same ArrayList instance.
                  if (_tmpKey != null && !_tmpGroups.containsKey(_tmpKey)) {
                     _tmpGroups.put(_tmpKey, new ArrayList<>());
                  }
               }
               // Rewind to before the first row so the second pass starts at row 0. Without this,
               // moveToNext in the mapping loop would return false at once and the result list
               // would be empty.
               cursor.moveToPosition(-1);
               // This fills the lists in _tmpGroups in place, keyed by system_contact_id. It must
               // run after the key pass and before the mapping pass, or every holder would get an
               // empty group list.
               dao.fetchPhoneNumbers(_tmpGroups);
               // The list is sized to the row count, so it will not need to grow while the rows
               // are added.
               list = new ArrayList<>(cursor.getCount());
               while (cursor.moveToNext()) {
                  // A missing column or a NULL value gives null here rather than 0, so a missing
                  // id stays distinguishable from id 0.
                  Integer _tmpId = _cursorIndexOfId == -1 || cursor.isNull(_cursorIndexOfId) ? null : Integer.valueOf(cursor.getInt(_cursorIndexOfId));
                  Long _tmpSystemContactId = _cursorIndexOfSystemContactId == -1 || cursor.isNull(_cursorIndexOfSystemContactId) ? null : Long.valueOf(cursor.getLong(_cursorIndexOfSystemContactId));
                  String _tmpFirstName = _cursorIndexOfFirstName == -1 || cursor.isNull(_cursorIndexOfFirstName) ? null : cursor.getString(_cursorIndexOfFirstName);
                  String _tmpLastName = _cursorIndexOfLastName == -1 || cursor.isNull(_cursorIndexOfLastName) ? null : cursor.getString(_cursorIndexOfLastName);
                  String _tmpDisplayName = _cursorIndexOfDisplayName == -1 || cursor.isNull(_cursorIndexOfDisplayName) ? null : cursor.getString(_cursorIndexOfDisplayName);
                  String _tmpAlias = _cursorIndexOfAlias == -1 || cursor.isNull(_cursorIndexOfAlias) ? null : cursor.getString(_cursorIndexOfAlias);
                  String _tmpSortKey = _cursorIndexOfSortKey == -1 || cursor.isNull(_cursorIndexOfSortKey) ? null : cursor.getString(_cursorIndexOfSortKey);
                  String _tmpPhotoUri = _cursorIndexOfPhotoUri == -1 || cursor.isNull(_cursorIndexOfPhotoUri) ? null : cursor.getString(_cursorIndexOfPhotoUri);
                  String _tmpEmail = _cursorIndexOfEmail == -1 || cursor.isNull(_cursorIndexOfEmail) ? null : cursor.getString(_cursorIndexOfEmail);
                  boolean _tmpIsFavorite;
                  if (_cursorIndexOfIsFavorite == -1) {
                     _tmpIsFavorite = false;
                  } else {
                     // Any nonzero stored value counts as true, and only 0 is false.
                     _tmpIsFavorite = cursor.getInt(_cursorIndexOfIsFavorite) != 0;
                  }
                  // A missing column yields type 0. A NULL in a present column also reads as 0,
                  // because getInt is used without an isNull check.
                  int _tmpContactType = _cursorIndexOfContactType == -1 ? 0 : cursor.getInt(_cursorIndexOfContactType);
                  // This stays 0 when the column is absent. It is set further down, just before
                  // the item is built.
                  long _tmpContactOperationalStatusId = 0L;
                  long _tmpTypeMgm;
                  if (_cursorIndexOfTypeMgm == -1) {
                     _tmpTypeMgm = 0L;
                  } else {
                     _tmpTypeMgm = cursor.getLong(_cursorIndexOfTypeMgm);
                  }
                  // Primitive long fields like this one have no null case. A NULL value reads as
                  // 0, the same as a missing column.
                  long _tmpIsPushed = _cursorIndexOfIsPushed == -1 ? 0L : cursor.getLong(_cursorIndexOfIsPushed);
                  String _tmpCustomStatus = _cursorIndexOfCustomStatus == -1 || cursor.isNull(_cursorIndexOfCustomStatus) ? null : cursor.getString(_cursorIndexOfCustomStatus);
                  String _tmpPosition = _cursorIndexOfPosition == -1 || cursor.isNull(_cursorIndexOfPosition) ? null : cursor.getString(_cursorIndexOfPosition);
                  long _tmpGeolocationUserAvailability = _cursorIndexOfGeolocationUserAvailability == -1 ? 0L : cursor.getLong(_cursorIndexOfGeolocationUserAvailability);
                  long _tmpUserReachability = _cursorIndexOfUserReachability == -1 ? 0L : cursor.getLong(_cursorIndexOfUserReachability);
                  long _tmpIsGuest = _cursorIndexOfIsGuest == -1 ? 0L : cursor.getLong(_cursorIndexOfIsGuest);
                  long _tmpUserConnectedStatus = _cursorIndexOfUserConnectedStatus == -1 ? 0L : cursor.getLong(_cursorIndexOfUserConnectedStatus);
                  // A NULL value here stays null rather than 0, so "no level" is kept distinct
                  // from level 0.
                  Long _tmpWtSupervisoryLevel = _cursorIndexOfWtSupervisoryLevel == -1 || cursor.isNull(_cursorIndexOfWtSupervisoryLevel) ? null : Long.valueOf(cursor.getLong(_cursorIndexOfWtSupervisoryLevel));
                  String _tmpLastLocalUpdate = _cursorIndexOfLastLocalUpdate == -1 || cursor.isNull(_cursorIndexOfLastLocalUpdate) ? null : cursor.getString(_cursorIndexOfLastLocalUpdate);
                  // This is read only when the column exists. Otherwise the 0 set above is kept.
                  if (_cursorIndexOfContactOperationalStatusId != -1) {
                     _tmpContactOperationalStatusId = cursor.getLong(_cursorIndexOfContactOperationalStatusId);
                  }
                  String _tmpGroupIds = _cursorIndexOfGroupIds == -1 || cursor.isNull(_cursorIndexOfGroupIds) ? null : cursor.getString(_cursorIndexOfGroupIds);
                  String _tmpPictureTimestamp = _cursorIndexOfPictureTimestamp == -1 || cursor.isNull(_cursorIndexOfPictureTimestamp) ? null : cursor.getString(_cursorIndexOfPictureTimestamp);
                  // Argument order must match the LiteSingleContact constructor, since many
                  // parameters share a type and would not be caught if swapped.
                  LiteSingleContact _item = new LiteSingleContact(_tmpId, _tmpSystemContactId, _tmpFirstName, _tmpLastName,
                          _tmpDisplayName, _tmpAlias, _tmpSortKey, _tmpPhotoUri, _tmpEmail, _tmpIsFavorite, _tmpContactType,
                          _tmpTypeMgm, _tmpIsPushed, _tmpCustomStatus, _tmpPosition, _tmpGeolocationUserAvailability,
                          _tmpUserReachability, _tmpIsGuest, _tmpUserConnectedStatus, _tmpWtSupervisoryLevel,
                          _tmpLastLocalUpdate, _tmpContactOperationalStatusId, _tmpGroupIds, _tmpPictureTimestamp);
                  // The key is read again here so this row can be matched to the group list loaded
                  // for it.
                  Long _tmpKey;
                  if (cursor.isNull(_cursorIndexOfSystemContactId)) {
                     _tmpKey = null;
                  } else {
                     _tmpKey = cursor.getLong(_cursorIndexOfSystemContactId);
                  }
                  ArrayList _tmpGroupList;
                  if (_tmpKey != null) {
                     // The list comes from the batch map, so rows with an equal key share one list
                     // object. A change made through one holder shows in the others.
                     _tmpGroupList = (ArrayList) _tmpGroups.get(_tmpKey.longValue());
                  } else {
                     // A row with a null system_contact_id gets its own new empty list, which is
                     // never shared.
                     _tmpGroupList = new ArrayList<>();
                  }
                  list.add(new LiteSingleContactSmallApiHolder(_item, _tmpGroupList));
               }
               // Success is marked only after every row has been mapped. If anything above throws,
               // endTransaction ends the transaction without this mark.
               database.setTransactionSuccessful();
            } finally {
               // The cursor is closed whether mapping succeeds or fails, and always before the
               // transaction ends.
               cursor.close();
            }
            return list;
         } finally {
            // This always runs, so the transaction begun above never stays open, even when the
            // query or the mapping throws.
            database.endTransaction();
         }
      } catch (Throwable undeclared) {
         // Anything thrown, checked or unchecked, goes through rethrow, so this method declares no
         // checked exceptions.
         throw rethrowUnchecked(undeclared);
      }
   }

   /**
    * This runs the query and wraps each row in a LiteContactApiHolder with its group list and
    * operational status. Both relations are gathered by key in a first pass and loaded in one
    * batch each.
    */
   private final Object loadContactsWithGroups2() {
      try {
         ContactDao dao = this.owner;
         RoomDatabase database = (RoomDatabase) dao.database;
         database.beginTransaction();
         try {
            Cursor cursor = DBUtil.query(database, query, true, null);
            ArrayList list;
            try {
               // An index of -1 means the query did not select that column. Each field below then
               // falls back to null for objects, or to 0 or false for primitives.
               int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "_id");
               int _cursorIndexOfSystemContactId = CursorUtil.getColumnIndex(cursor, "system_contact_id");
               int _cursorIndexOfFirstName = CursorUtil.getColumnIndex(cursor, "first_name");
               int _cursorIndexOfLastName = CursorUtil.getColumnIndex(cursor, "last_name");
               int _cursorIndexOfDisplayName = CursorUtil.getColumnIndex(cursor, "display_name");
               int _cursorIndexOfAlias = CursorUtil.getColumnIndex(cursor, "alias");
               int _cursorIndexOfContactGroupId = CursorUtil.getColumnIndex(cursor, "contact_group_id");
               int _cursorIndexOfContactGroupName = CursorUtil.getColumnIndex(cursor, "contact_group_name");
               int _cursorIndexOfRadioChannelName = CursorUtil.getColumnIndex(cursor, "radio_channel_name");
               int _cursorIndexOfRadioChannelIdentifier = CursorUtil.getColumnIndex(cursor, "radio_channel_identifier");
               int _cursorIndexOfChannelLevel = CursorUtil.getColumnIndex(cursor, "channel_level");
               int _cursorIndexOfSortKey = CursorUtil.getColumnIndex(cursor, "sort_key");
               int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndex(cursor, "photo_uri");
               int _cursorIndexOfEmail = CursorUtil.getColumnIndex(cursor, "email");
               int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndex(cursor, "is_favorite");
               int _cursorIndexOfContactType = CursorUtil.getColumnIndex(cursor, "contact_type");
               int _cursorIndexOfTypeMgm = CursorUtil.getColumnIndex(cursor, "type_mgm");
               int _cursorIndexOfIsPushed = CursorUtil.getColumnIndex(cursor, "is_pushed");
               int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndex(cursor, "custom_status");
               int _cursorIndexOfPosition = CursorUtil.getColumnIndex(cursor, "position");
               int _cursorIndexOfGeolocationUserAvailability = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
               int _cursorIndexOfUserReachability = CursorUtil.getColumnIndex(cursor, "user_reachability");
               int _cursorIndexOfIsGuest = CursorUtil.getColumnIndex(cursor, "is_guest");
               int _cursorIndexOfUserConnectedStatus = CursorUtil.getColumnIndex(cursor, "user_connected_status");
               int _cursorIndexOfWtSupervisoryLevel = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
               int _cursorIndexOfPrearrangedCallGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_call_group_id");
               int _cursorIndexOfPrearrangedEmergencyCallGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
               int _cursorIndexOfPrearrangedAudioConferenceGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
               int _cursorIndexOfGroupAutoConnection = CursorUtil.getColumnIndex(cursor, "group_auto_connection");
               int _cursorIndexOfGroupDenyTransmission = CursorUtil.getColumnIndex(cursor, "group_deny_transmission");
               int _cursorIndexOfExternalLinkChannel = CursorUtil.getColumnIndex(cursor, "external_link_channel");
               int _cursorIndexOfAvailableOnlyRecipient = CursorUtil.getColumnIndex(cursor, "available_only_recipient");
               int _cursorIndexOfIsMember = CursorUtil.getColumnIndex(cursor, "is_member");
               int _cursorIndexOfContactOperationalStatusId = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
               int _cursorIndexOfIsGroup = CursorUtil.getColumnIndex(cursor, "is_group");
               int _cursorIndexOfLastLocalUpdate = CursorUtil.getColumnIndex(cursor, "last_local_update");
               int _cursorIndexOfPictureTimestamp = CursorUtil.getColumnIndex(cursor, "picture_timestamp");
               int _cursorIndexOfGroupIds = CursorUtil.getColumnIndex(cursor, "group_ids");
               int _cursorIndexOfContactIds = CursorUtil.getColumnIndex(cursor, "contact_ids");
               int _cursorIndexOfGroupPhoneNumbers = CursorUtil.getColumnIndex(cursor, "group_phone_numbers");
               int _cursorIndexOfDenyGroupCommunication = CursorUtil.getColumnIndex(cursor, "deny_group_communication");
               int _cursorIndexOfMulticastIpAddress = CursorUtil.getColumnIndex(cursor, "multicast_ip_address");
               // Group lists are keyed by system_contact_id.
               LongSparseArray _tmpGroups = new LongSparseArray();
               // Statuses are keyed by contact_operational_status_id. The values stay null until
               // the batch fetch runs.
               LongSparseArray _tmpOperationalStatuses = new LongSparseArray();
               // Collect the keys of the related rows first, then load them in one batch each
               while (cursor.moveToNext()) {
                  Long _tmpKey;
                  if (cursor.isNull(_cursorIndexOfSystemContactId)) {
                     _tmpKey = null;
                  } else {
                     _tmpKey = cursor.getLong(_cursorIndexOfSystemContactId);
                  }
                  if (_tmpKey != null && !_tmpGroups.containsKey(_tmpKey)) {
                     _tmpGroups.put(_tmpKey, new ArrayList<>());
                  }
                  // Every row's status id is put into the map with a null value as a placeholder.
                  // Repeated ids collapse into one entry, so each distinct status is loaded only
                  // once.
                  _tmpOperationalStatuses.put(cursor.getLong(_cursorIndexOfContactOperationalStatusId), null);
               }
               // The cursor is rewound so the mapping loop below reads the same rows again from
               // the start.
               cursor.moveToPosition(-1);
               dao.fetchPhoneNumbers(_tmpGroups);
               // This replaces the null placeholders with the loaded statuses. It must run before
               // the mapping pass reads them.
               dao.fetchOperationalStatuses(_tmpOperationalStatuses);
               // The list is sized to the row count, since exactly one holder is added per row.
               list = new ArrayList<>(cursor.getCount());
               while (cursor.moveToNext()) {
                  Integer _tmpId = _cursorIndexOfId == -1 || cursor.isNull(_cursorIndexOfId) ? null : Integer.valueOf(cursor.getInt(_cursorIndexOfId));
                  Long _tmpSystemContactId = _cursorIndexOfSystemContactId == -1 || cursor.isNull(_cursorIndexOfSystemContactId) ? null : Long.valueOf(cursor.getLong(_cursorIndexOfSystemContactId));
                  String _tmpFirstName = _cursorIndexOfFirstName == -1 || cursor.isNull(_cursorIndexOfFirstName) ? null : cursor.getString(_cursorIndexOfFirstName);
                  String _tmpLastName = _cursorIndexOfLastName == -1 || cursor.isNull(_cursorIndexOfLastName) ? null : cursor.getString(_cursorIndexOfLastName);
                  String _tmpDisplayName = _cursorIndexOfDisplayName == -1 || cursor.isNull(_cursorIndexOfDisplayName) ? null : cursor.getString(_cursorIndexOfDisplayName);
                  String _tmpAlias = _cursorIndexOfAlias == -1 || cursor.isNull(_cursorIndexOfAlias) ? null : cursor.getString(_cursorIndexOfAlias);
                  Long _tmpContactGroupId = _cursorIndexOfContactGroupId == -1 || cursor.isNull(_cursorIndexOfContactGroupId) ? null : Long.valueOf(cursor.getLong(_cursorIndexOfContactGroupId));
                  String _tmpContactGroupName = _cursorIndexOfContactGroupName == -1 || cursor.isNull(_cursorIndexOfContactGroupName) ? null : cursor.getString(_cursorIndexOfContactGroupName);
                  String _tmpRadioChannelName = _cursorIndexOfRadioChannelName == -1 || cursor.isNull(_cursorIndexOfRadioChannelName) ? null : cursor.getString(_cursorIndexOfRadioChannelName);
                  String _tmpRadioChannelIdentifier = _cursorIndexOfRadioChannelIdentifier == -1 || cursor.isNull(_cursorIndexOfRadioChannelIdentifier) ? null : cursor.getString(_cursorIndexOfRadioChannelIdentifier);
                  // This stays 0 unless the is_group column is present. It is assigned further
                  // down.
                  long _tmpIsGroup = 0L;
                  long _tmpChannelLevel;
                  if (_cursorIndexOfChannelLevel == -1) {
                     _tmpChannelLevel = 0L;
                  } else {
                     _tmpChannelLevel = cursor.getLong(_cursorIndexOfChannelLevel);
                  }
                  String _tmpSortKey;
                  if (_cursorIndexOfSortKey == -1 || cursor.isNull(_cursorIndexOfSortKey)) {
                     _tmpSortKey = null;
                  } else {
                     _tmpSortKey = cursor.getString(_cursorIndexOfSortKey);
                  }
                  String _tmpPhotoUri;
                  if (_cursorIndexOfPhotoUri == -1 || cursor.isNull(_cursorIndexOfPhotoUri)) {
                     _tmpPhotoUri = null;
                  } else {
                     _tmpPhotoUri = cursor.getString(_cursorIndexOfPhotoUri);
                  }
                  String _tmpEmail = _cursorIndexOfEmail == -1 || cursor.isNull(_cursorIndexOfEmail) ? null : cursor.getString(_cursorIndexOfEmail);
                  // This stays 0 unless the deny_group_communication column is present.
                  int _tmpDenyGroupCommunication = 0;
                  boolean _tmpIsFavorite;
                  if (_cursorIndexOfIsFavorite == -1) {
                     _tmpIsFavorite = false;
                  } else {
                     // Any nonzero stored value counts as true.
                     _tmpIsFavorite = cursor.getInt(_cursorIndexOfIsFavorite) != 0;
                  }
                  int _tmpContactType;
                  if (_cursorIndexOfContactType == -1) {
                     _tmpContactType = 0;
                  } else {
                     _tmpContactType = cursor.getInt(_cursorIndexOfContactType);
                  }
                  long _tmpTypeMgm;
                  if (_cursorIndexOfTypeMgm == -1) {
                     _tmpTypeMgm = 0L;
                  } else {
                     _tmpTypeMgm = cursor.getLong(_cursorIndexOfTypeMgm);
                  }
                  long _tmpIsPushed;
                  if (_cursorIndexOfIsPushed == -1) {
                     _tmpIsPushed = 0L;
                  } else {
                     _tmpIsPushed = cursor.getLong(_cursorIndexOfIsPushed);
                  }
                  String _tmpCustomStatus;
                  if (_cursorIndexOfCustomStatus == -1 || cursor.isNull(_cursorIndexOfCustomStatus)) {
                     _tmpCustomStatus = null;
                  } else {
                     _tmpCustomStatus = cursor.getString(_cursorIndexOfCustomStatus);
                  }
                  String _tmpPosition;
                  if (_cursorIndexOfPosition == -1 || cursor.isNull(_cursorIndexOfPosition)) {
                     _tmpPosition = null;
                  } else {
                     _tmpPosition = cursor.getString(_cursorIndexOfPosition);
                  }
                  long _tmpGeolocationUserAvailability;
                  if (_cursorIndexOfGeolocationUserAvailability == -1) {
                     _tmpGeolocationUserAvailability = 0L;
                  } else {
                     _tmpGeolocationUserAvailability = cursor.getLong(_cursorIndexOfGeolocationUserAvailability);
                  }
                  long _tmpUserReachability;
                  if (_cursorIndexOfUserReachability == -1) {
                     _tmpUserReachability = 0L;
                  } else {
                     _tmpUserReachability = cursor.getLong(_cursorIndexOfUserReachability);
                  }
                  long _tmpIsGuest;
                  if (_cursorIndexOfIsGuest == -1) {
                     _tmpIsGuest = 0L;
                  } else {
                     _tmpIsGuest = cursor.getLong(_cursorIndexOfIsGuest);
                  }
                  long _tmpUserConnectedStatus;
                  if (_cursorIndexOfUserConnectedStatus == -1) {
                     _tmpUserConnectedStatus = 0L;
                  } else {
                     _tmpUserConnectedStatus = cursor.getLong(_cursorIndexOfUserConnectedStatus);
                  }
                  // A NULL value stays null rather than becoming 0, so an unset level is not read
                  // as 0.
                  Long _tmpWtSupervisoryLevel;
                  if (_cursorIndexOfWtSupervisoryLevel == -1 || cursor.isNull(_cursorIndexOfWtSupervisoryLevel)) {
                     _tmpWtSupervisoryLevel = null;
                  } else {
                     _tmpWtSupervisoryLevel = cursor.getLong(_cursorIndexOfWtSupervisoryLevel);
                  }
                  String _tmpPrearrangedCallGroupId;
                  if (_cursorIndexOfPrearrangedCallGroupId == -1 || cursor.isNull(_cursorIndexOfPrearrangedCallGroupId)) {
                     _tmpPrearrangedCallGroupId = null;
                  } else {
                     _tmpPrearrangedCallGroupId = cursor.getString(_cursorIndexOfPrearrangedCallGroupId);
                  }
                  String _tmpPrearrangedEmergencyCallGroupId;
                  if (_cursorIndexOfPrearrangedEmergencyCallGroupId == -1 || cursor.isNull(_cursorIndexOfPrearrangedEmergencyCallGroupId)) {
                     _tmpPrearrangedEmergencyCallGroupId = null;
                  } else {
                     _tmpPrearrangedEmergencyCallGroupId = cursor.getString(_cursorIndexOfPrearrangedEmergencyCallGroupId);
                  }
                  String _tmpPrearrangedAudioConferenceGroupId;
                  if (_cursorIndexOfPrearrangedAudioConferenceGroupId == -1 || cursor.isNull(_cursorIndexOfPrearrangedAudioConferenceGroupId)) {
                     _tmpPrearrangedAudioConferenceGroupId = null;
                  } else {
                     _tmpPrearrangedAudioConferenceGroupId = cursor.getString(_cursorIndexOfPrearrangedAudioConferenceGroupId);
                  }
                  long _tmpGroupAutoConnection;
                  if (_cursorIndexOfGroupAutoConnection == -1) {
                     _tmpGroupAutoConnection = 0L;
                  } else {
                     _tmpGroupAutoConnection = cursor.getLong(_cursorIndexOfGroupAutoConnection);
                  }
                  long _tmpGroupDenyTransmission;
                  if (_cursorIndexOfGroupDenyTransmission == -1) {
                     _tmpGroupDenyTransmission = 0L;
                  } else {
                     _tmpGroupDenyTransmission = cursor.getLong(_cursorIndexOfGroupDenyTransmission);
                  }
                  long _tmpExternalLinkChannel;
                  if (_cursorIndexOfExternalLinkChannel == -1) {
                     _tmpExternalLinkChannel = 0L;
                  } else {
                     _tmpExternalLinkChannel = cursor.getLong(_cursorIndexOfExternalLinkChannel);
                  }
                  long _tmpAvailableOnlyRecipient;
                  if (_cursorIndexOfAvailableOnlyRecipient == -1) {
                     _tmpAvailableOnlyRecipient = 0L;
                  } else {
                     _tmpAvailableOnlyRecipient = cursor.getLong(_cursorIndexOfAvailableOnlyRecipient);
                  }
                  long _tmpIsMember = _cursorIndexOfIsMember == -1 ? 0L : cursor.getLong(_cursorIndexOfIsMember);
                  long _tmpContactOperationalStatusId;
                  if (_cursorIndexOfContactOperationalStatusId == -1) {
                     _tmpContactOperationalStatusId = 0L;
                  } else {
                     _tmpContactOperationalStatusId = cursor.getLong(_cursorIndexOfContactOperationalStatusId);
                  }
                  // The default of 0 set above is kept when the column is absent.
                  if (_cursorIndexOfIsGroup != -1) {
                     _tmpIsGroup = cursor.getLong(_cursorIndexOfIsGroup);
                  }
                  String _tmpLastLocalUpdate;
                  if (_cursorIndexOfLastLocalUpdate == -1 || cursor.isNull(_cursorIndexOfLastLocalUpdate)) {
                     _tmpLastLocalUpdate = null;
                  } else {
                     _tmpLastLocalUpdate = cursor.getString(_cursorIndexOfLastLocalUpdate);
                  }
                  String _tmpPictureTimestamp;
                  if (_cursorIndexOfPictureTimestamp == -1 || cursor.isNull(_cursorIndexOfPictureTimestamp)) {
                     _tmpPictureTimestamp = null;
                  } else {
                     _tmpPictureTimestamp = cursor.getString(_cursorIndexOfPictureTimestamp);
                  }
                  String _tmpGroupIds;
                  if (_cursorIndexOfGroupIds == -1 || cursor.isNull(_cursorIndexOfGroupIds)) {
                     _tmpGroupIds = null;
                  } else {
                     _tmpGroupIds = cursor.getString(_cursorIndexOfGroupIds);
                  }
                  String _tmpContactIds;
                  if (_cursorIndexOfContactIds == -1 || cursor.isNull(_cursorIndexOfContactIds)) {
                     _tmpContactIds = null;
                  } else {
                     _tmpContactIds = cursor.getString(_cursorIndexOfContactIds);
                  }
                  String _tmpGroupPhoneNumbers;
                  if (_cursorIndexOfGroupPhoneNumbers == -1 || cursor.isNull(_cursorIndexOfGroupPhoneNumbers)) {
                     _tmpGroupPhoneNumbers = null;
                  } else {
                     _tmpGroupPhoneNumbers = cursor.getString(_cursorIndexOfGroupPhoneNumbers);
                  }
                  // The default of 0 set above is kept when the column is absent.
                  if (_cursorIndexOfDenyGroupCommunication != -1) {
                     _tmpDenyGroupCommunication = cursor.getInt(_cursorIndexOfDenyGroupCommunication);
                  }
                  String _tmpMulticastIpAddress = _cursorIndexOfMulticastIpAddress == -1 || cursor.isNull(_cursorIndexOfMulticastIpAddress) ? null : cursor.getString(_cursorIndexOfMulticastIpAddress);
                  // Argument order must match the LiteContact constructor. Many adjacent
                  // parameters are longs or Strings, so a swap would still compile.
                  LiteContact _item = new LiteContact(_tmpId, _tmpSystemContactId, _tmpFirstName, _tmpLastName,
                          _tmpDisplayName, _tmpAlias, _tmpContactGroupId, _tmpContactGroupName, _tmpRadioChannelName,
                          _tmpRadioChannelIdentifier, _tmpChannelLevel, _tmpSortKey, _tmpPhotoUri, _tmpEmail,
                          _tmpIsFavorite, _tmpContactType, _tmpTypeMgm, _tmpIsPushed, _tmpCustomStatus, _tmpPosition,
                          _tmpGeolocationUserAvailability, _tmpUserReachability, _tmpIsGuest, _tmpUserConnectedStatus,
                          _tmpWtSupervisoryLevel, _tmpPrearrangedCallGroupId, _tmpPrearrangedEmergencyCallGroupId,
                          _tmpPrearrangedAudioConferenceGroupId, _tmpGroupAutoConnection, _tmpGroupDenyTransmission,
                          _tmpExternalLinkChannel, _tmpAvailableOnlyRecipient, _tmpIsMember,
                          _tmpContactOperationalStatusId, _tmpIsGroup, _tmpLastLocalUpdate, _tmpPictureTimestamp,
                          _tmpGroupIds, _tmpContactIds, _tmpGroupPhoneNumbers, _tmpDenyGroupCommunication,
                          _tmpMulticastIpAddress);
                  // The key is read again here to find this row's group list in the batch map.
                  Long _tmpKey;
                  if (cursor.isNull(_cursorIndexOfSystemContactId)) {
                     _tmpKey = null;
                  } else {
                     _tmpKey = cursor.getLong(_cursorIndexOfSystemContactId);
                  }
                  ArrayList _tmpGroupList;
                  if (_tmpKey != null) {
                     _tmpGroupList = (ArrayList) _tmpGroups.get(_tmpKey.longValue());
                  } else {
                     _tmpGroupList = new ArrayList<>();
                  }
                  // This stays null when no status was loaded for this id, so LiteContactApiHolder
                  // can receive a null status.
                  OperationalStatusEntity _tmpOperationalStatus = (OperationalStatusEntity) _tmpOperationalStatuses.get(cursor.getLong(_cursorIndexOfContactOperationalStatusId));
                  list.add(new LiteContactApiHolder(_item, _tmpGroupList, _tmpOperationalStatus));
               }
               // Success is marked only after all rows and their relations have been mapped. An
               // earlier exception skips this line.
               database.setTransactionSuccessful();
            } finally {
               cursor.close();
            }
            return list;
         } finally {
            // This always runs, so the transaction is closed on both the success path and the
            // failure path.
            database.endTransaction();
         }
      } catch (Throwable undeclared) {
         // Any Throwable from the query or the mapping is passed through rethrow.
         throw rethrowUnchecked(undeclared);
      }
   }

  /**
   * Builds one LiteContactSmallApiHolder per cursor row and returns them in cursor order. The
   * query, the owner's list loading and both cursor passes run inside one transaction, so they all
   * read the same database state. Any Throwable, checked ones included, leaves the method
   * unchecked.
   */
  private final Object loadContactsWithGroups3() {
    try {
      final RoomDatabase __db = (RoomDatabase) owner.database;
      __db.beginTransaction();
      try {
        final Cursor _cursor = DBUtil.query(__db, query, true, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
          final int _cursorIndexOfSystemContactId = CursorUtil.getColumnIndex(_cursor, "system_contact_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndex(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndex(_cursor, "last_name");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndex(_cursor, "display_name");
          final int _cursorIndexOfAlias = CursorUtil.getColumnIndex(_cursor, "alias");
          final int _cursorIndexOfContactGroupId = CursorUtil.getColumnIndex(_cursor, "contact_group_id");
          final int _cursorIndexOfContactGroupName = CursorUtil.getColumnIndex(_cursor, "contact_group_name");
          final int _cursorIndexOfRadioChannelName = CursorUtil.getColumnIndex(_cursor, "radio_channel_name");
          final int _cursorIndexOfRadioChannelIdentifier = CursorUtil.getColumnIndex(_cursor, "radio_channel_identifier");
          final int _cursorIndexOfChannelLevel = CursorUtil.getColumnIndex(_cursor, "channel_level");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndex(_cursor, "sort_key");
          final int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndex(_cursor, "photo_uri");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndex(_cursor, "email");
          final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndex(_cursor, "is_favorite");
          final int _cursorIndexOfContactType = CursorUtil.getColumnIndex(_cursor, "contact_type");
          final int _cursorIndexOfTypeMgm = CursorUtil.getColumnIndex(_cursor, "type_mgm");
          final int _cursorIndexOfIsPushed = CursorUtil.getColumnIndex(_cursor, "is_pushed");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndex(_cursor, "custom_status");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(_cursor, "position");
          final int _cursorIndexOfGeolocationUserAvailability = CursorUtil.getColumnIndex(_cursor, "geolocation_user_availability");
          final int _cursorIndexOfUserReachability = CursorUtil.getColumnIndex(_cursor, "user_reachability");
          final int _cursorIndexOfIsGuest = CursorUtil.getColumnIndex(_cursor, "is_guest");
          final int _cursorIndexOfUserConnectedStatus = CursorUtil.getColumnIndex(_cursor, "user_connected_status");
          final int _cursorIndexOfWtSupervisoryLevel = CursorUtil.getColumnIndex(_cursor, "wt_supervisory_level");
          final int _cursorIndexOfPrearrangedCallGroupId = CursorUtil.getColumnIndex(_cursor, "prearranged_call_group_id");
          final int _cursorIndexOfPrearrangedEmergencyCallGroupId = CursorUtil.getColumnIndex(_cursor, "prearranged_emergency_call_group_id");
          final int _cursorIndexOfPrearrangedAudioConferenceGroupId = CursorUtil.getColumnIndex(_cursor, "prearranged_audio_conference_group_id");
          final int _cursorIndexOfGroupAutoConnection = CursorUtil.getColumnIndex(_cursor, "group_auto_connection");
          final int _cursorIndexOfGroupDenyTransmission = CursorUtil.getColumnIndex(_cursor, "group_deny_transmission");
          final int _cursorIndexOfExternalLinkChannel = CursorUtil.getColumnIndex(_cursor, "external_link_channel");
          final int _cursorIndexOfAvailableOnlyRecipient = CursorUtil.getColumnIndex(_cursor, "available_only_recipient");
          final int _cursorIndexOfIsMember = CursorUtil.getColumnIndex(_cursor, "is_member");
          final int _cursorIndexOfContactOperationalStatusId = CursorUtil.getColumnIndex(_cursor, "contact_operational_status_id");
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndex(_cursor, "is_group");
          final int _cursorIndexOfLastLocalUpdate = CursorUtil.getColumnIndex(_cursor, "last_local_update");
          final int _cursorIndexOfPictureTimestamp = CursorUtil.getColumnIndex(_cursor, "picture_timestamp");
          final int _cursorIndexOfGroupIds = CursorUtil.getColumnIndex(_cursor, "group_ids");
          final int _cursorIndexOfContactIds = CursorUtil.getColumnIndex(_cursor, "contact_ids");
          final int _cursorIndexOfGroupPhoneNumbers = CursorUtil.getColumnIndex(_cursor, "group_phone_numbers");
          final int _cursorIndexOfDenyGroupCommunication = CursorUtil.getColumnIndex(_cursor, "deny_group_communication");
          final int _cursorIndexOfMulticastIpAddress = CursorUtil.getColumnIndex(_cursor, "multicast_ip_address");
          // Collect the related keys first so the owner can fill all lists in one pass.
          final LongSparseArray<ArrayList<LitePhone>> _collectionGroupList = new LongSparseArray<ArrayList<LitePhone>>();
          // First pass. Rows with a null system_contact_id add no key. Rows that share an id map
          // to one list, so the owner loads each id only once.
          while (_cursor.moveToNext()) {
            final Long _tmpKey;
            if (_cursor.isNull(_cursorIndexOfSystemContactId)) {
              _tmpKey = null;
            } else {
              _tmpKey = _cursor.getLong(_cursorIndexOfSystemContactId);
            }
            if (_tmpKey != null) {
              final boolean _containsKey = _collectionGroupList.containsKey(_tmpKey);
              if (!_containsKey) {
                final ArrayList<LitePhone> _item = new ArrayList<LitePhone>();
                _collectionGroupList.put(_tmpKey, _item);
              }
            }
          }
          // Rewind to before the first row. Without this, the moveToNext loop below would start
          // past the end and return an empty result.
          _cursor.moveToPosition(-1);
          // This must run before the second pass, because that pass hands out these same list
          // objects as they stand at that point.
          owner.fetchPhoneNumbers(_collectionGroupList);
          // Sized to the row count, since every row yields exactly one holder.
          final ArrayList<LiteContactSmallApiHolder> _result = new ArrayList<LiteContactSmallApiHolder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ArrayList<LitePhone> _tmpSingleContacts;
            final LiteContact _tmpContact;
            final Integer _tmpId;
            // Missing columns (index -1) and SQL NULL both give null for nullable fields.
            if (_cursorIndexOfId == -1 || _cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final Long _tmpSystemContactId;
            if (_cursorIndexOfSystemContactId == -1 || _cursor.isNull(_cursorIndexOfSystemContactId)) {
              _tmpSystemContactId = null;
            } else {
              _tmpSystemContactId = _cursor.getLong(_cursorIndexOfSystemContactId);
            }
            final String _tmpFirstName;
            if (_cursorIndexOfFirstName == -1 || _cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursorIndexOfLastName == -1 || _cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpDisplayName;
            if (_cursorIndexOfDisplayName == -1 || _cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final String _tmpAlias;
            if (_cursorIndexOfAlias == -1 || _cursor.isNull(_cursorIndexOfAlias)) {
              _tmpAlias = null;
            } else {
              _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
            }
            final Long _tmpContactGroupId;
            if (_cursorIndexOfContactGroupId == -1 || _cursor.isNull(_cursorIndexOfContactGroupId)) {
              _tmpContactGroupId = null;
            } else {
              _tmpContactGroupId = _cursor.getLong(_cursorIndexOfContactGroupId);
            }
            final String _tmpContactGroupName;
            if (_cursorIndexOfContactGroupName == -1 || _cursor.isNull(_cursorIndexOfContactGroupName)) {
              _tmpContactGroupName = null;
            } else {
              _tmpContactGroupName = _cursor.getString(_cursorIndexOfContactGroupName);
            }
            final String _tmpRadioChannelName;
            if (_cursorIndexOfRadioChannelName == -1 || _cursor.isNull(_cursorIndexOfRadioChannelName)) {
              _tmpRadioChannelName = null;
            } else {
              _tmpRadioChannelName = _cursor.getString(_cursorIndexOfRadioChannelName);
            }
            final String _tmpRadioChannelIdentifier;
            if (_cursorIndexOfRadioChannelIdentifier == -1 || _cursor.isNull(_cursorIndexOfRadioChannelIdentifier)) {
              _tmpRadioChannelIdentifier = null;
            } else {
              _tmpRadioChannelIdentifier = _cursor.getString(_cursorIndexOfRadioChannelIdentifier);
            }
            final long _tmpChannelLevel;
            // Primitive fields have no null check. A missing column falls back to 0L, and any
            // other value comes straight from getLong.
            if (_cursorIndexOfChannelLevel == -1) {
              _tmpChannelLevel = 0L;
            } else {
              _tmpChannelLevel = _cursor.getLong(_cursorIndexOfChannelLevel);
            }
            final String _tmpSortKey;
            if (_cursorIndexOfSortKey == -1 || _cursor.isNull(_cursorIndexOfSortKey)) {
              _tmpSortKey = null;
            } else {
              _tmpSortKey = _cursor.getString(_cursorIndexOfSortKey);
            }
            final String _tmpPhotoUri;
            if (_cursorIndexOfPhotoUri == -1 || _cursor.isNull(_cursorIndexOfPhotoUri)) {
              _tmpPhotoUri = null;
            } else {
              _tmpPhotoUri = _cursor.getString(_cursorIndexOfPhotoUri);
            }
            final String _tmpEmail;
            if (_cursorIndexOfEmail == -1 || _cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final boolean _tmpIsFavorite;
            if (_cursorIndexOfIsFavorite == -1) {
              _tmpIsFavorite = false;
            } else {
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
              // Any non-zero stored value counts as true. For example, 1 and 2 are both true and 0
              // is false.
              _tmpIsFavorite = _tmp != 0;
            }
            final int _tmpContactType;
            if (_cursorIndexOfContactType == -1) {
              _tmpContactType = 0;
            } else {
              _tmpContactType = _cursor.getInt(_cursorIndexOfContactType);
            }
            final long _tmpTypeMgm;
            if (_cursorIndexOfTypeMgm == -1) {
              _tmpTypeMgm = 0L;
            } else {
              _tmpTypeMgm = _cursor.getLong(_cursorIndexOfTypeMgm);
            }
            final long _tmpIsPushed;
            if (_cursorIndexOfIsPushed == -1) {
              _tmpIsPushed = 0L;
            } else {
              _tmpIsPushed = _cursor.getLong(_cursorIndexOfIsPushed);
            }
            final String _tmpCustomStatus;
            if (_cursorIndexOfCustomStatus == -1 || _cursor.isNull(_cursorIndexOfCustomStatus)) {
              _tmpCustomStatus = null;
            } else {
              _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
            }
            final String _tmpPosition;
            if (_cursorIndexOfPosition == -1 || _cursor.isNull(_cursorIndexOfPosition)) {
              _tmpPosition = null;
            } else {
              _tmpPosition = _cursor.getString(_cursorIndexOfPosition);
            }
            final long _tmpGeolocationUserAvailability;
            if (_cursorIndexOfGeolocationUserAvailability == -1) {
              _tmpGeolocationUserAvailability = 0L;
            } else {
              _tmpGeolocationUserAvailability = _cursor.getLong(_cursorIndexOfGeolocationUserAvailability);
            }
            final long _tmpUserReachability;
            if (_cursorIndexOfUserReachability == -1) {
              _tmpUserReachability = 0L;
            } else {
              _tmpUserReachability = _cursor.getLong(_cursorIndexOfUserReachability);
            }
            final long _tmpIsGuest;
            if (_cursorIndexOfIsGuest == -1) {
              _tmpIsGuest = 0L;
            } else {
              _tmpIsGuest = _cursor.getLong(_cursorIndexOfIsGuest);
            }
            final long _tmpUserConnectedStatus;
            if (_cursorIndexOfUserConnectedStatus == -1) {
              _tmpUserConnectedStatus = 0L;
            } else {
              _tmpUserConnectedStatus = _cursor.getLong(_cursorIndexOfUserConnectedStatus);
            }
            final Long _tmpWtSupervisoryLevel;
            if (_cursorIndexOfWtSupervisoryLevel == -1 || _cursor.isNull(_cursorIndexOfWtSupervisoryLevel)) {
              _tmpWtSupervisoryLevel = null;
            } else {
              _tmpWtSupervisoryLevel = _cursor.getLong(_cursorIndexOfWtSupervisoryLevel);
            }
            final String _tmpPrearrangedCallGroupId;
            if (_cursorIndexOfPrearrangedCallGroupId == -1 || _cursor.isNull(_cursorIndexOfPrearrangedCallGroupId)) {
              _tmpPrearrangedCallGroupId = null;
            } else {
              _tmpPrearrangedCallGroupId = _cursor.getString(_cursorIndexOfPrearrangedCallGroupId);
            }
            final String _tmpPrearrangedEmergencyCallGroupId;
            if (_cursorIndexOfPrearrangedEmergencyCallGroupId == -1 || _cursor.isNull(_cursorIndexOfPrearrangedEmergencyCallGroupId)) {
              _tmpPrearrangedEmergencyCallGroupId = null;
            } else {
              _tmpPrearrangedEmergencyCallGroupId = _cursor.getString(_cursorIndexOfPrearrangedEmergencyCallGroupId);
            }
            final String _tmpPrearrangedAudioConferenceGroupId;
            if (_cursorIndexOfPrearrangedAudioConferenceGroupId == -1 || _cursor.isNull(_cursorIndexOfPrearrangedAudioConferenceGroupId)) {
              _tmpPrearrangedAudioConferenceGroupId = null;
            } else {
              _tmpPrearrangedAudioConferenceGroupId = _cursor.getString(_cursorIndexOfPrearrangedAudioConferenceGroupId);
            }
            final long _tmpGroupAutoConnection;
            if (_cursorIndexOfGroupAutoConnection == -1) {
              _tmpGroupAutoConnection = 0L;
            } else {
              _tmpGroupAutoConnection = _cursor.getLong(_cursorIndexOfGroupAutoConnection);
            }
            final long _tmpGroupDenyTransmission;
            if (_cursorIndexOfGroupDenyTransmission == -1) {
              _tmpGroupDenyTransmission = 0L;
            } else {
              _tmpGroupDenyTransmission = _cursor.getLong(_cursorIndexOfGroupDenyTransmission);
            }
            final long _tmpExternalLinkChannel;
            if (_cursorIndexOfExternalLinkChannel == -1) {
              _tmpExternalLinkChannel = 0L;
            } else {
              _tmpExternalLinkChannel = _cursor.getLong(_cursorIndexOfExternalLinkChannel);
            }
            final long _tmpAvailableOnlyRecipient;
            if (_cursorIndexOfAvailableOnlyRecipient == -1) {
              _tmpAvailableOnlyRecipient = 0L;
            } else {
              _tmpAvailableOnlyRecipient = _cursor.getLong(_cursorIndexOfAvailableOnlyRecipient);
            }
            final long _tmpIsMember;
            if (_cursorIndexOfIsMember == -1) {
              _tmpIsMember = 0L;
            } else {
              _tmpIsMember = _cursor.getLong(_cursorIndexOfIsMember);
            }
            final long _tmpContactOperationalStatusId;
            if (_cursorIndexOfContactOperationalStatusId == -1) {
              _tmpContactOperationalStatusId = 0L;
            } else {
              _tmpContactOperationalStatusId = _cursor.getLong(_cursorIndexOfContactOperationalStatusId);
            }
            final long _tmpIsGroup;
            if (_cursorIndexOfIsGroup == -1) {
              _tmpIsGroup = 0L;
            } else {
              _tmpIsGroup = _cursor.getLong(_cursorIndexOfIsGroup);
            }
            final String _tmpLastLocalUpdate;
            if (_cursorIndexOfLastLocalUpdate == -1 || _cursor.isNull(_cursorIndexOfLastLocalUpdate)) {
              _tmpLastLocalUpdate = null;
            } else {
              _tmpLastLocalUpdate = _cursor.getString(_cursorIndexOfLastLocalUpdate);
            }
            final String _tmpPictureTimestamp;
            if (_cursorIndexOfPictureTimestamp == -1 || _cursor.isNull(_cursorIndexOfPictureTimestamp)) {
              _tmpPictureTimestamp = null;
            } else {
              _tmpPictureTimestamp = _cursor.getString(_cursorIndexOfPictureTimestamp);
            }
            final String _tmpGroupIds;
            if (_cursorIndexOfGroupIds == -1 || _cursor.isNull(_cursorIndexOfGroupIds)) {
              _tmpGroupIds = null;
            } else {
              _tmpGroupIds = _cursor.getString(_cursorIndexOfGroupIds);
            }
            final String _tmpContactIds;
            if (_cursorIndexOfContactIds == -1 || _cursor.isNull(_cursorIndexOfContactIds)) {
              _tmpContactIds = null;
            } else {
              _tmpContactIds = _cursor.getString(_cursorIndexOfContactIds);
            }
            final String _tmpGroupPhoneNumbers;
            if (_cursorIndexOfGroupPhoneNumbers == -1 || _cursor.isNull(_cursorIndexOfGroupPhoneNumbers)) {
              _tmpGroupPhoneNumbers = null;
            } else {
              _tmpGroupPhoneNumbers = _cursor.getString(_cursorIndexOfGroupPhoneNumbers);
            }
            final int _tmpDenyGroupCommunication;
            if (_cursorIndexOfDenyGroupCommunication == -1) {
              _tmpDenyGroupCommunication = 0;
            } else {
              _tmpDenyGroupCommunication = _cursor.getInt(_cursorIndexOfDenyGroupCommunication);
            }
            final String _tmpMulticastIpAddress;
            if (_cursorIndexOfMulticastIpAddress == -1 || _cursor.isNull(_cursorIndexOfMulticastIpAddress)) {
              _tmpMulticastIpAddress = null;
            } else {
              _tmpMulticastIpAddress = _cursor.getString(_cursorIndexOfMulticastIpAddress);
            }
            // Argument order must match the LiteContact constructor exactly. Many neighbouring
            // parameters share a type (String or long), so swapping two of them still compiles.
            _tmpContact = new LiteContact(_tmpId,_tmpSystemContactId,_tmpFirstName,_tmpLastName,_tmpDisplayName,_tmpAlias,_tmpContactGroupId,_tmpContactGroupName,_tmpRadioChannelName,_tmpRadioChannelIdentifier,_tmpChannelLevel,_tmpSortKey,_tmpPhotoUri,_tmpEmail,_tmpIsFavorite,_tmpContactType,_tmpTypeMgm,_tmpIsPushed,_tmpCustomStatus,_tmpPosition,_tmpGeolocationUserAvailability,_tmpUserReachability,_tmpIsGuest,_tmpUserConnectedStatus,_tmpWtSupervisoryLevel,_tmpPrearrangedCallGroupId,_tmpPrearrangedEmergencyCallGroupId,_tmpPrearrangedAudioConferenceGroupId,_tmpGroupAutoConnection,_tmpGroupDenyTransmission,_tmpExternalLinkChannel,_tmpAvailableOnlyRecipient,_tmpIsMember,_tmpContactOperationalStatusId,_tmpIsGroup,_tmpLastLocalUpdate,_tmpPictureTimestamp,_tmpGroupIds,_tmpContactIds,_tmpGroupPhoneNumbers,_tmpDenyGroupCommunication,_tmpMulticastIpAddress);
            final Long _tmpKey_1;
            // Re-reads the key from the current row. The first-pass values were not kept per row.
            if (_cursor.isNull(_cursorIndexOfSystemContactId)) {
              _tmpKey_1 = null;
            } else {
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfSystemContactId);
            }
            if (_tmpKey_1 != null) {
              // Rows with the same system_contact_id receive the same list instance, not a copy.
              // Changing one holder's list changes the others.
              _tmpSingleContacts = _collectionGroupList.get(_tmpKey_1);
            } else {
              // A row without a system id gets its own fresh empty list, never a shared one.
              _tmpSingleContacts = new ArrayList<LitePhone>();
            }
            _result.add(new LiteContactSmallApiHolder(_tmpContact,_tmpSingleContacts));
          }
          // Marked successful only after every row is built. If anything throws first,
          // endTransaction runs without this mark.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // The cursor is closed before the transaction ends, on both success and failure.
          _cursor.close();
        }
      } finally {
        __db.endTransaction();
      }
    } catch (Throwable undeclared) {
      // Lets the method throw checked exceptions without declaring them, so callers see them as
      // unchecked.
      throw rethrowUnchecked(undeclared);
    }
  }

  /**
   * Returns a LitePhoneWithContact built from the first row only, or null when the query yields no
   * rows. Unlike loadContactsWithGroups3, this method does not wrap other throwables.
   */
  private final Object loadContactWithDetails() {
    final RoomDatabase __db = (RoomDatabase) owner.database;
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, query, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
        final int _cursorIndexOfSystemContactId = CursorUtil.getColumnIndex(_cursor, "system_contact_id");
        final int _cursorIndexOfInternationalNumber = CursorUtil.getColumnIndex(_cursor, "international_number");
        final int _cursorIndexOfIsPushed = CursorUtil.getColumnIndex(_cursor, "is_pushed");
        final int _cursorIndexOfMgmType = CursorUtil.getColumnIndex(_cursor, "mgm_type");
        final int _cursorIndexOfFqdn = CursorUtil.getColumnIndex(_cursor, "fqdn");
        final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
        // Collect the related keys first so the owner can fill them in one pass.
        final LongSparseArray<LiteSingleContact> _collectionSingleContacts = new LongSparseArray<LiteSingleContact>();
        // The key pass walks every row, though only the first row is used below.
        while (_cursor.moveToNext()) {
          final Long _tmpKey;
          if (_cursor.isNull(_cursorIndexOfSystemContactId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getLong(_cursorIndexOfSystemContactId);
          }
          if (_tmpKey != null) {
            // A null value marks the key as wanted. Duplicate ids collapse into a single entry.
            _collectionSingleContacts.put(_tmpKey, null);
          }
        }
        // Rewinds the cursor after the key pass. moveToFirst below would reposition it anyway.
        _cursor.moveToPosition(-1);
        // Must run before the lookup below, which reads whatever this call left under each key.
        owner.populate(_collectionSingleContacts);
        final Object _result;
        // With no rows, nothing is built and the result is null. The transaction is still marked
        // successful.
        if (_cursor.moveToFirst()) {
          final LitePhone _tmpPhone;
          final Integer _tmpId;
          if (_cursorIndexOfId == -1 || _cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getInt(_cursorIndexOfId);
          }
          final Long _tmpSystemContactId;
          if (_cursorIndexOfSystemContactId == -1 || _cursor.isNull(_cursorIndexOfSystemContactId)) {
            _tmpSystemContactId = null;
          } else {
            _tmpSystemContactId = _cursor.getLong(_cursorIndexOfSystemContactId);
          }
          final String _tmpInternationalNumber;
          if (_cursorIndexOfInternationalNumber == -1 || _cursor.isNull(_cursorIndexOfInternationalNumber)) {
            _tmpInternationalNumber = null;
          } else {
            _tmpInternationalNumber = _cursor.getString(_cursorIndexOfInternationalNumber);
          }
          final long _tmpIsPushed;
          if (_cursorIndexOfIsPushed == -1) {
            _tmpIsPushed = 0L;
          } else {
            _tmpIsPushed = _cursor.getLong(_cursorIndexOfIsPushed);
          }
          final long _tmpMgmType;
          if (_cursorIndexOfMgmType == -1) {
            _tmpMgmType = 0L;
          } else {
            _tmpMgmType = _cursor.getLong(_cursorIndexOfMgmType);
          }
          final String _tmpFqdn;
          if (_cursorIndexOfFqdn == -1 || _cursor.isNull(_cursorIndexOfFqdn)) {
            _tmpFqdn = null;
          } else {
            _tmpFqdn = _cursor.getString(_cursorIndexOfFqdn);
          }
          final long _tmpType;
          if (_cursorIndexOfType == -1) {
            _tmpType = 0L;
          } else {
            _tmpType = _cursor.getLong(_cursorIndexOfType);
          }
          // Argument order must match the LitePhone constructor.
          _tmpPhone = new LitePhone(_tmpId,_tmpSystemContactId,_tmpInternationalNumber,_tmpIsPushed,_tmpMgmType,_tmpFqdn,_tmpType);
          final LiteSingleContact _tmpContact;
          final Long _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfSystemContactId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfSystemContactId);
          }
          if (_tmpKey_1 != null) {
            // This can still be null if no entry was filled for this key.
            _tmpContact = _collectionSingleContacts.get(_tmpKey_1);
          } else {
            // A phone without a system contact id carries a null contact rather than an empty one.
            _tmpContact = null;
          }
          _result = new LitePhoneWithContact(_tmpPhone,_tmpContact);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      __db.endTransaction();
    }
  }

    /**
     * Reads every row of query inside one database transaction. All rows are mapped into a
     * ContactEntity, and the related rows are loaded in bulk rather than per contact. The
     * transaction is marked successful only after the whole list is built, so the contact rows and
     * related rows come from one consistent read.
     */
    private final Object queryContacts2() {
        final RoomDatabase database = (RoomDatabase) this.owner.database;
        // The transaction opens before the cursor, so the main query and both bulk loads see the
        // same data. The outer finally always ends it, even when mapping throws.
        database.beginTransaction();
        try {
            // The cursor is closed in the inner finally before the transaction ends, so the cursor
            // never outlives the transaction it was read in.
            final Cursor cursor = DBUtil.query(database, query, true, null);
            try {
                // Each lookup can return -1 when the query leaves that column out. The mapping
                // loop below turns -1 into null for object fields and into 0 or false for
                // primitive fields.
                final int indexId = CursorUtil.getColumnIndex(cursor, "_id");
                final int indexSystemContactId = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                final int indexFirstName = CursorUtil.getColumnIndex(cursor, "first_name");
                final int indexLastName = CursorUtil.getColumnIndex(cursor, "last_name");
                final int indexDisplayName = CursorUtil.getColumnIndex(cursor, "display_name");
                final int indexAlias = CursorUtil.getColumnIndex(cursor, "alias");
                final int indexContactGroupId = CursorUtil.getColumnIndex(cursor, "contact_group_id");
                final int indexContactGroupName = CursorUtil.getColumnIndex(cursor, "contact_group_name");
                final int indexRadioChannelName = CursorUtil.getColumnIndex(cursor, "radio_channel_name");
                final int indexRadioChannelIdentifier = CursorUtil.getColumnIndex(cursor, "radio_channel_identifier");
                final int indexChannelLevel = CursorUtil.getColumnIndex(cursor, "channel_level");
                final int indexSortKey = CursorUtil.getColumnIndex(cursor, "sort_key");
                final int indexPhotoUri = CursorUtil.getColumnIndex(cursor, "photo_uri");
                final int indexEmail = CursorUtil.getColumnIndex(cursor, "email");
                final int indexIsFavorite = CursorUtil.getColumnIndex(cursor, "is_favorite");
                final int indexContactType = CursorUtil.getColumnIndex(cursor, "contact_type");
                final int indexTypeMgm = CursorUtil.getColumnIndex(cursor, "type_mgm");
                final int indexIsPushed = CursorUtil.getColumnIndex(cursor, "is_pushed");
                final int indexCustomStatus = CursorUtil.getColumnIndex(cursor, "custom_status");
                final int indexPosition = CursorUtil.getColumnIndex(cursor, "position");
                final int indexGeoAvailability = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
                final int indexUserReachability = CursorUtil.getColumnIndex(cursor, "user_reachability");
                final int indexIsGuest = CursorUtil.getColumnIndex(cursor, "is_guest");
                final int indexUserConnectedStatus = CursorUtil.getColumnIndex(cursor, "user_connected_status");
                final int indexWtSupervisoryLevel = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
                final int indexPrearrangedCallGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_call_group_id");
                final int indexPrearrangedEmergencyCallGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
                final int indexPrearrangedAudioConferenceGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
                final int indexGroupAutoConnection = CursorUtil.getColumnIndex(cursor, "group_auto_connection");
                final int indexGroupDenyTransmission = CursorUtil.getColumnIndex(cursor, "group_deny_transmission");
                final int indexExternalLinkChannel = CursorUtil.getColumnIndex(cursor, "external_link_channel");
                final int indexAvailableOnlyRecipient = CursorUtil.getColumnIndex(cursor, "available_only_recipient");
                final int indexIsMember = CursorUtil.getColumnIndex(cursor, "is_member");
                final int indexContactOperationalStatusId = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
                final int indexIsGroup = CursorUtil.getColumnIndex(cursor, "is_group");
                final int indexLastLocalUpdate = CursorUtil.getColumnIndex(cursor, "last_local_update");
                final int indexPictureTimestamp = CursorUtil.getColumnIndex(cursor, "picture_timestamp");
                final int indexGroupIds = CursorUtil.getColumnIndex(cursor, "group_ids");
                final int indexContactIds = CursorUtil.getColumnIndex(cursor, "contact_ids");
                final int indexGroupPhoneNumbers = CursorUtil.getColumnIndex(cursor, "group_phone_numbers");
                final int indexDenyGroupCommunication = CursorUtil.getColumnIndex(cursor, "deny_group_communication");
                final int indexMulticastIpAddress = CursorUtil.getColumnIndex(cursor, "multicast_ip_address");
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
                owner.fetchPhoneNumbers(groupRows);
                owner.fetchOperationalStatuses(operationalStatusEntityMap);
                // Sized from the row count, since each row becomes exactly one item. With an empty
                // cursor the method returns an empty list.
                final ArrayList<LiteContactApiHolder> _result = new ArrayList<>(cursor.getCount());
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
                    final LiteContact _tmpValue = new LiteContact(_tmpId, _tmpSystemContactId, _tmpFirstName, _tmpLastName, _tmpDisplayName, _tmpAlias, _tmpContactGroupId, _tmpContactGroupName, _tmpRadioChannelName, _tmpRadioChannelIdentifier, _tmpChannelLevel, _tmpSortKey, _tmpPhotoUri, _tmpEmail, _tmpIsFavorite, _tmpContactType, _tmpTypeMgm, _tmpIsPushed, _tmpCustomStatus, _tmpPosition, _tmpGeoAvailability, _tmpUserReachability, _tmpIsGuest, _tmpUserConnectedStatus, _tmpWtSupervisoryLevel, _tmpPrearrangedCallGroupId, _tmpPrearrangedEmergencyCallGroupId, _tmpPrearrangedAudioConferenceGroupId, _tmpGroupAutoConnection, _tmpGroupDenyTransmission, _tmpExternalLinkChannel, _tmpAvailableOnlyRecipient, _tmpIsMember, _tmpContactOperationalStatusId, _tmpIsGroup, _tmpLastLocalUpdate, _tmpPictureTimestamp, _tmpGroupIds, _tmpContactIds, _tmpGroupPhoneNumbers, _tmpDenyGroupCommunication, _tmpMulticastIpAddress);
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
                    final OperationalStatusEntity _tmpOperationalStatusCollection;
                    final long _tmpKey_2 = cursor.getLong(indexContactOperationalStatusId);
                    // The value is null when no status with this id was loaded. ContactWithDetails
                    // then gets a null operational status.
                    _tmpOperationalStatusCollection = (OperationalStatusEntity) operationalStatusEntityMap.get(_tmpKey_2);
                    // Contacts that share a system_contact_id share the same list instance from
                    // groupRows, so changing one item's list changes it for the others too.
                    final LiteContactApiHolder _item = new LiteContactApiHolder(_tmpValue, _tmpGroupsCollection, _tmpOperationalStatusCollection);
                    _result.add(_item);
                }
                // Marks the transaction successful just before returning. If any earlier step
                // throws, this is skipped, and the finally ends the transaction without it.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                cursor.close();
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same steps and same results as queryContacts: one transaction, two passes over the cursor,
     * bulk loading of group rows and operational statuses, and one ContactWithDetails per row.
     */
    private final Object queryContactsOnce() {
        final RoomDatabase database = (RoomDatabase) this.owner.database;
        // The transaction opens before the cursor and is always ended in the outer finally, after
        // the cursor is closed in the inner one.
        database.beginTransaction();
        try {
            final Cursor cursor = DBUtil.query(database, query, true, null);
            try {
                // A lookup returns -1 for a column the query does not select. The second pass maps
                // -1 to null, 0 or false, but the key columns below must be present.
                final int indexId = CursorUtil.getColumnIndex(cursor, "_id");
                final int indexSystemContactId = CursorUtil.getColumnIndex(cursor, "system_contact_id");
                final int indexFirstName = CursorUtil.getColumnIndex(cursor, "first_name");
                final int indexLastName = CursorUtil.getColumnIndex(cursor, "last_name");
                final int indexDisplayName = CursorUtil.getColumnIndex(cursor, "display_name");
                final int indexAlias = CursorUtil.getColumnIndex(cursor, "alias");
                final int indexContactGroupId = CursorUtil.getColumnIndex(cursor, "contact_group_id");
                final int indexContactGroupName = CursorUtil.getColumnIndex(cursor, "contact_group_name");
                final int indexRadioChannelName = CursorUtil.getColumnIndex(cursor, "radio_channel_name");
                final int indexRadioChannelIdentifier = CursorUtil.getColumnIndex(cursor, "radio_channel_identifier");
                final int indexChannelLevel = CursorUtil.getColumnIndex(cursor, "channel_level");
                final int indexSortKey = CursorUtil.getColumnIndex(cursor, "sort_key");
                final int indexPhotoUri = CursorUtil.getColumnIndex(cursor, "photo_uri");
                final int indexEmail = CursorUtil.getColumnIndex(cursor, "email");
                final int indexIsFavorite = CursorUtil.getColumnIndex(cursor, "is_favorite");
                final int indexContactType = CursorUtil.getColumnIndex(cursor, "contact_type");
                final int indexTypeMgm = CursorUtil.getColumnIndex(cursor, "type_mgm");
                final int indexIsPushed = CursorUtil.getColumnIndex(cursor, "is_pushed");
                final int indexCustomStatus = CursorUtil.getColumnIndex(cursor, "custom_status");
                final int indexPosition = CursorUtil.getColumnIndex(cursor, "position");
                final int indexGeoAvailability = CursorUtil.getColumnIndex(cursor, "geolocation_user_availability");
                final int indexUserReachability = CursorUtil.getColumnIndex(cursor, "user_reachability");
                final int indexIsGuest = CursorUtil.getColumnIndex(cursor, "is_guest");
                final int indexUserConnectedStatus = CursorUtil.getColumnIndex(cursor, "user_connected_status");
                final int indexWtSupervisoryLevel = CursorUtil.getColumnIndex(cursor, "wt_supervisory_level");
                final int indexPrearrangedCallGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_call_group_id");
                final int indexPrearrangedEmergencyCallGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
                final int indexPrearrangedAudioConferenceGroupId = CursorUtil.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
                final int indexGroupAutoConnection = CursorUtil.getColumnIndex(cursor, "group_auto_connection");
                final int indexGroupDenyTransmission = CursorUtil.getColumnIndex(cursor, "group_deny_transmission");
                final int indexExternalLinkChannel = CursorUtil.getColumnIndex(cursor, "external_link_channel");
                final int indexAvailableOnlyRecipient = CursorUtil.getColumnIndex(cursor, "available_only_recipient");
                final int indexIsMember = CursorUtil.getColumnIndex(cursor, "is_member");
                final int indexContactOperationalStatusId = CursorUtil.getColumnIndex(cursor, "contact_operational_status_id");
                final int indexIsGroup = CursorUtil.getColumnIndex(cursor, "is_group");
                final int indexLastLocalUpdate = CursorUtil.getColumnIndex(cursor, "last_local_update");
                final int indexPictureTimestamp = CursorUtil.getColumnIndex(cursor, "picture_timestamp");
                final int indexGroupIds = CursorUtil.getColumnIndex(cursor, "group_ids");
                final int indexContactIds = CursorUtil.getColumnIndex(cursor, "contact_ids");
                final int indexGroupPhoneNumbers = CursorUtil.getColumnIndex(cursor, "group_phone_numbers");
                final int indexDenyGroupCommunication = CursorUtil.getColumnIndex(cursor, "deny_group_communication");
                final int indexMulticastIpAddress = CursorUtil.getColumnIndex(cursor, "multicast_ip_address");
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
                owner.fetchPhoneNumbers(groupRows);
                owner.fetchOperationalStatuses(operationalStatusEntityMap);
                // Exactly one item per row, so an empty cursor gives an empty list.
                final ArrayList<LiteContactApiHolder> _result = new ArrayList<>(cursor.getCount());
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
                    final LiteContact _tmpValue = new LiteContact(_tmpId, _tmpSystemContactId, _tmpFirstName, _tmpLastName, _tmpDisplayName, _tmpAlias, _tmpContactGroupId, _tmpContactGroupName, _tmpRadioChannelName, _tmpRadioChannelIdentifier, _tmpChannelLevel, _tmpSortKey, _tmpPhotoUri, _tmpEmail, _tmpIsFavorite, _tmpContactType, _tmpTypeMgm, _tmpIsPushed, _tmpCustomStatus, _tmpPosition, _tmpGeoAvailability, _tmpUserReachability, _tmpIsGuest, _tmpUserConnectedStatus, _tmpWtSupervisoryLevel, _tmpPrearrangedCallGroupId, _tmpPrearrangedEmergencyCallGroupId, _tmpPrearrangedAudioConferenceGroupId, _tmpGroupAutoConnection, _tmpGroupDenyTransmission, _tmpExternalLinkChannel, _tmpAvailableOnlyRecipient, _tmpIsMember, _tmpContactOperationalStatusId, _tmpIsGroup, _tmpLastLocalUpdate, _tmpPictureTimestamp, _tmpGroupIds, _tmpContactIds, _tmpGroupPhoneNumbers, _tmpDenyGroupCommunication, _tmpMulticastIpAddress);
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
                    final OperationalStatusEntity _tmpOperationalStatusCollection;
                    final long _tmpKey_2 = cursor.getLong(indexContactOperationalStatusId);
                    // The value is null when the owner found no status for this id.
                    _tmpOperationalStatusCollection = (OperationalStatusEntity) operationalStatusEntityMap.get(_tmpKey_2);
                    final LiteContactApiHolder _item = new LiteContactApiHolder(_tmpValue, _tmpGroupsCollection, _tmpOperationalStatusCollection);
                    _result.add(_item);
                }
                // Marked successful only after every row has been mapped. If mapping throws, the
                // transaction ends without it.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                cursor.close();
            }
        } finally {
            database.endTransaction();
        }
    }

    // Reads phone rows inside a transaction and attaches the contact loaded for each system contact id.
    private final Object loadNumberContacts() {
        Cursor queryCursor;
        RoomDatabase database = (RoomDatabase) this.owner.database;
        // The steps run in a fixed order: c() first, r() only after the whole list is built, and
        // m() in the outer finally. An exception anywhere skips r() but still reaches m().
        database.beginTransaction();
        try {
            // This passes true where the group loaders pass false. Every phone loader in this
            // class follows the same pattern.
            queryCursor = DBUtil.query(database, this.query, true, null);
            try {
                // A column the query does not return comes back as -1. The row builder below then
                // falls back to null for object fields and 0 for numeric fields instead of reading
                // the cursor.
                int columnIndex = CursorUtil.getColumnIndex(queryCursor, "_id");
                int columnIndex2 = CursorUtil.getColumnIndex(queryCursor, "system_contact_id");
                int columnIndex3 = CursorUtil.getColumnIndex(queryCursor, "international_number");
                int columnIndex4 = CursorUtil.getColumnIndex(queryCursor, "is_pushed");
                int columnIndex5 = CursorUtil.getColumnIndex(queryCursor, "mgm_type");
                int columnIndex6 = CursorUtil.getColumnIndex(queryCursor, "fqdn");
                int columnIndex7 = CursorUtil.getColumnIndex(queryCursor, "type");
                // Keys are the distinct system contact ids seen in the first pass. Values stay
                // null until populate() fills them in.
                LongSparseArray contactsById = new LongSparseArray();
                while (queryCursor.moveToNext()) {
                    // Rows whose system_contact_id is NULL add no key. A duplicate id only
                    // overwrites the same null entry, so each contact is loaded once however many
                    // numbers it has.
                    Long valueOf = queryCursor.isNull(columnIndex2) ? null : Long.valueOf(queryCursor.getLong(columnIndex2));
                    if (valueOf != null) {
                        contactsById.put(valueOf, null);
                    }
                }
                // Rewinds to before the first row so the second pass sees every row again. Without
                // it the second loop would exit at once and return an empty list.
                queryCursor.moveToPosition(-1);
                // Must run after the key scan and before the list is built, because the second
                // pass only reads what this call stored. Any id it leaves unfilled yields a null
                // contact for that row.
                this.owner.populate(contactsById);
                // Sized to the row count because each row adds exactly one entry. An empty cursor
                // gives an empty list, and populate() is then called with an empty map.
                ArrayList arrayList = new ArrayList(queryCursor.getCount());
                while (queryCursor.moveToNext()) {
                    // Each row pairs its phone with the contact stored under its
                    // system_contact_id. A NULL id gives a null contact and skips the lookup. For
                    // is_pushed, mgm_type and type, a NULL column value reads as 0 from SQLite
                    // rather than null.
                    arrayList.add(new LitePhoneWithContact(new LitePhone(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? queryCursor.getString(columnIndex3) : null, columnIndex4 != -1 ? queryCursor.getLong(columnIndex4) : 0L, columnIndex5 != -1 ? queryCursor.getLong(columnIndex5) : 0L, columnIndex6 != -1 && !queryCursor.isNull(columnIndex6) ? queryCursor.getString(columnIndex6) : null, columnIndex7 != -1 ? queryCursor.getLong(columnIndex7) : 0L), (!queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null) != null ? (LiteSingleContact) contactsById.get(queryCursor.getLong(columnIndex2)) : null));
                }
                // Reached only after every row has been added. A failure while building rows
                // leaves r() uncalled.
                database.setTransactionSuccessful();
                return arrayList;
            } finally {
                // The cursor is closed before m() runs in the outer finally, including on the
                // return path.
                queryCursor.close();
            }
        } finally {
            // Runs on every exit, whether normal or exceptional.
            database.endTransaction();
        }
    }

    /**
     * Does the same work as loadNumberContacts, step for step. Any change to column handling or
     * pass order has to be repeated in each copy.
     */
    private final Object loadNumberContactsSecond() {
        Cursor queryCursor;
        RoomDatabase database = (RoomDatabase) this.owner.database;
        database.beginTransaction();
        try {
            queryCursor = DBUtil.query(database, this.query, true, null);
            try {
                int columnIndex = CursorUtil.getColumnIndex(queryCursor, "_id");
                int columnIndex2 = CursorUtil.getColumnIndex(queryCursor, "system_contact_id");
                int columnIndex3 = CursorUtil.getColumnIndex(queryCursor, "international_number");
                int columnIndex4 = CursorUtil.getColumnIndex(queryCursor, "is_pushed");
                int columnIndex5 = CursorUtil.getColumnIndex(queryCursor, "mgm_type");
                int columnIndex6 = CursorUtil.getColumnIndex(queryCursor, "fqdn");
                int columnIndex7 = CursorUtil.getColumnIndex(queryCursor, "type");
                LongSparseArray contactsById = new LongSparseArray();
                while (queryCursor.moveToNext()) {
                    Long valueOf = queryCursor.isNull(columnIndex2) ? null : Long.valueOf(queryCursor.getLong(columnIndex2));
                    if (valueOf != null) {
                        contactsById.put(valueOf, null);
                    }
                }
                // Rewinds before the second pass. Without it the result would always be empty.
                queryCursor.moveToPosition(-1);
                // Fills the contacts for the collected ids before any row is built.
                this.owner.populate(contactsById);
                ArrayList arrayList = new ArrayList(queryCursor.getCount());
                while (queryCursor.moveToNext()) {
                    arrayList.add(new LitePhoneWithContact(new LitePhone(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? queryCursor.getString(columnIndex3) : null, columnIndex4 != -1 ? queryCursor.getLong(columnIndex4) : 0L, columnIndex5 != -1 ? queryCursor.getLong(columnIndex5) : 0L, columnIndex6 != -1 && !queryCursor.isNull(columnIndex6) ? queryCursor.getString(columnIndex6) : null, columnIndex7 != -1 ? queryCursor.getLong(columnIndex7) : 0L), (!queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null) != null ? (LiteSingleContact) contactsById.get(queryCursor.getLong(columnIndex2)) : null));
                }
                database.setTransactionSuccessful();
                return arrayList;
            } finally {
                queryCursor.close();
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Does the same work as loadNumberContacts. Keep the copies in step.
     */
    private final Object loadNumberContactsThird() {
        Cursor queryCursor;
        RoomDatabase database = (RoomDatabase) this.owner.database;
        database.beginTransaction();
        try {
            queryCursor = DBUtil.query(database, this.query, true, null);
            try {
                int columnIndex = CursorUtil.getColumnIndex(queryCursor, "_id");
                int columnIndex2 = CursorUtil.getColumnIndex(queryCursor, "system_contact_id");
                int columnIndex3 = CursorUtil.getColumnIndex(queryCursor, "international_number");
                int columnIndex4 = CursorUtil.getColumnIndex(queryCursor, "is_pushed");
                int columnIndex5 = CursorUtil.getColumnIndex(queryCursor, "mgm_type");
                int columnIndex6 = CursorUtil.getColumnIndex(queryCursor, "fqdn");
                int columnIndex7 = CursorUtil.getColumnIndex(queryCursor, "type");
                LongSparseArray contactsById = new LongSparseArray();
                while (queryCursor.moveToNext()) {
                    Long valueOf = queryCursor.isNull(columnIndex2) ? null : Long.valueOf(queryCursor.getLong(columnIndex2));
                    if (valueOf != null) {
                        contactsById.put(valueOf, null);
                    }
                }
                // Rewinds so the second pass starts again at the first row.
                queryCursor.moveToPosition(-1);
                // Must come between the id scan and the row build.
                this.owner.populate(contactsById);
                ArrayList arrayList = new ArrayList(queryCursor.getCount());
                while (queryCursor.moveToNext()) {
                    arrayList.add(new LitePhoneWithContact(new LitePhone(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? queryCursor.getString(columnIndex3) : null, columnIndex4 != -1 ? queryCursor.getLong(columnIndex4) : 0L, columnIndex5 != -1 ? queryCursor.getLong(columnIndex5) : 0L, columnIndex6 != -1 && !queryCursor.isNull(columnIndex6) ? queryCursor.getString(columnIndex6) : null, columnIndex7 != -1 ? queryCursor.getLong(columnIndex7) : 0L), (!queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null) != null ? (LiteSingleContact) contactsById.get(queryCursor.getLong(columnIndex2)) : null));
                }
                database.setTransactionSuccessful();
                return arrayList;
            } finally {
                queryCursor.close();
            }
        } finally {
            database.endTransaction();
        }
    }

    // Reads group rows without a transaction.
    private final Object loadGroups3() {
        // The group loaders make no c(), r() or m() calls, so only the cursor itself needs
        // releasing.
        Cursor queryCursor = DBUtil.query((RoomDatabase) this.owner.database, this.query, false, null);
        try {
            // Each column missing from the query returns -1. Its field then defaults to null, 0,
            // or false for is_favorite.
            int columnIndex = CursorUtil.getColumnIndex(queryCursor, "_id");
            int columnIndex2 = CursorUtil.getColumnIndex(queryCursor, "system_contact_id");
            int columnIndex3 = CursorUtil.getColumnIndex(queryCursor, "contact_group_id");
            int columnIndex4 = CursorUtil.getColumnIndex(queryCursor, "contact_group_name");
            int columnIndex5 = CursorUtil.getColumnIndex(queryCursor, "sort_key");
            int columnIndex6 = CursorUtil.getColumnIndex(queryCursor, "channel_level");
            int columnIndex7 = CursorUtil.getColumnIndex(queryCursor, "prearranged_call_group_id");
            int columnIndex8 = CursorUtil.getColumnIndex(queryCursor, "prearranged_emergency_call_group_id");
            int columnIndex9 = CursorUtil.getColumnIndex(queryCursor, "prearranged_audio_conference_group_id");
            int columnIndex10 = CursorUtil.getColumnIndex(queryCursor, "group_auto_connection");
            int columnIndex11 = CursorUtil.getColumnIndex(queryCursor, "group_deny_transmission");
            int columnIndex12 = CursorUtil.getColumnIndex(queryCursor, "external_link_channel");
            int columnIndex13 = CursorUtil.getColumnIndex(queryCursor, "available_only_recipient");
            int columnIndex14 = CursorUtil.getColumnIndex(queryCursor, "is_member");
            int columnIndex15 = CursorUtil.getColumnIndex(queryCursor, "contact_type");
            int columnIndex16 = CursorUtil.getColumnIndex(queryCursor, "is_favorite");
            int columnIndex17 = CursorUtil.getColumnIndex(queryCursor, "radio_channel_name");
            int columnIndex18 = CursorUtil.getColumnIndex(queryCursor, "radio_channel_identifier");
            int columnIndex19 = CursorUtil.getColumnIndex(queryCursor, "group_ids");
            int columnIndex20 = CursorUtil.getColumnIndex(queryCursor, "contact_ids");
            int columnIndex21 = CursorUtil.getColumnIndex(queryCursor, "group_phone_numbers");
            int columnIndex22 = CursorUtil.getColumnIndex(queryCursor, "last_local_update");
            int columnIndex23 = CursorUtil.getColumnIndex(queryCursor, "deny_group_communication");
            int columnIndex24 = CursorUtil.getColumnIndex(queryCursor, "multicast_ip_address");
            // The list is presized to the row count. No rows gives an empty list.
            ArrayList arrayList = new ArrayList(queryCursor.getCount());
            while (true) {
                // arrayList2 only aliases arrayList. The loop ends by returning the list once
                // moveToNext() reports no more rows.
                ArrayList arrayList2 = arrayList;
                if (!queryCursor.moveToNext()) {
                    // Returning from inside try still runs the finally, so the cursor is closed on
                    // this path too.
                    return arrayList2;
                }
                arrayList = arrayList2;
                // A nonzero is_favorite becomes true. The numeric columns read without an isNull
                // check, such as channel_level and deny_group_communication, turn a NULL value
                // into 0 rather than null.
                arrayList.add(new LiteGroup(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? Long.valueOf(queryCursor.getLong(columnIndex3)) : null, columnIndex4 != -1 && !queryCursor.isNull(columnIndex4) ? queryCursor.getString(columnIndex4) : null, columnIndex5 != -1 && !queryCursor.isNull(columnIndex5) ? queryCursor.getString(columnIndex5) : null, columnIndex6 != -1 ? queryCursor.getLong(columnIndex6) : 0L, columnIndex7 != -1 && !queryCursor.isNull(columnIndex7) ? queryCursor.getString(columnIndex7) : null, columnIndex8 != -1 && !queryCursor.isNull(columnIndex8) ? queryCursor.getString(columnIndex8) : null, columnIndex9 != -1 && !queryCursor.isNull(columnIndex9) ? queryCursor.getString(columnIndex9) : null, columnIndex10 != -1 ? queryCursor.getLong(columnIndex10) : 0L, columnIndex11 != -1 ? queryCursor.getLong(columnIndex11) : 0L, columnIndex12 != -1 ? queryCursor.getLong(columnIndex12) : 0L, columnIndex13 != -1 ? queryCursor.getLong(columnIndex13) : 0L, columnIndex14 != -1 ? queryCursor.getLong(columnIndex14) : 0L, columnIndex15 != -1 ? queryCursor.getInt(columnIndex15) : 0, columnIndex16 != -1 ? queryCursor.getInt(columnIndex16) != 0 : false, columnIndex17 != -1 && !queryCursor.isNull(columnIndex17) ? queryCursor.getString(columnIndex17) : null, columnIndex18 != -1 && !queryCursor.isNull(columnIndex18) ? queryCursor.getString(columnIndex18) : null, columnIndex19 != -1 && !queryCursor.isNull(columnIndex19) ? queryCursor.getString(columnIndex19) : null, columnIndex20 != -1 && !queryCursor.isNull(columnIndex20) ? queryCursor.getString(columnIndex20) : null, columnIndex21 != -1 && !queryCursor.isNull(columnIndex21) ? queryCursor.getString(columnIndex21) : null, columnIndex22 != -1 && !queryCursor.isNull(columnIndex22) ? queryCursor.getString(columnIndex22) : null, columnIndex23 != -1 ? queryCursor.getInt(columnIndex23) : 0, columnIndex24 != -1 && !queryCursor.isNull(columnIndex24) ? queryCursor.getString(columnIndex24) : null));
            }
        } finally {
            // Closes the cursor on both the return and the exception paths.
            queryCursor.close();
        }
    }

    /**
     * Does the same work as loadGroups3, column for column. Keep the argument order of the two
     * LiteGroup calls identical.
     */
    private final Object loadGroupsSecond() {
        Cursor queryCursor = DBUtil.query((RoomDatabase) this.owner.database, this.query, false, null);
        try {
            int columnIndex = CursorUtil.getColumnIndex(queryCursor, "_id");
            int columnIndex2 = CursorUtil.getColumnIndex(queryCursor, "system_contact_id");
            int columnIndex3 = CursorUtil.getColumnIndex(queryCursor, "contact_group_id");
            int columnIndex4 = CursorUtil.getColumnIndex(queryCursor, "contact_group_name");
            int columnIndex5 = CursorUtil.getColumnIndex(queryCursor, "sort_key");
            int columnIndex6 = CursorUtil.getColumnIndex(queryCursor, "channel_level");
            int columnIndex7 = CursorUtil.getColumnIndex(queryCursor, "prearranged_call_group_id");
            int columnIndex8 = CursorUtil.getColumnIndex(queryCursor, "prearranged_emergency_call_group_id");
            int columnIndex9 = CursorUtil.getColumnIndex(queryCursor, "prearranged_audio_conference_group_id");
            int columnIndex10 = CursorUtil.getColumnIndex(queryCursor, "group_auto_connection");
            int columnIndex11 = CursorUtil.getColumnIndex(queryCursor, "group_deny_transmission");
            int columnIndex12 = CursorUtil.getColumnIndex(queryCursor, "external_link_channel");
            int columnIndex13 = CursorUtil.getColumnIndex(queryCursor, "available_only_recipient");
            int columnIndex14 = CursorUtil.getColumnIndex(queryCursor, "is_member");
            int columnIndex15 = CursorUtil.getColumnIndex(queryCursor, "contact_type");
            int columnIndex16 = CursorUtil.getColumnIndex(queryCursor, "is_favorite");
            int columnIndex17 = CursorUtil.getColumnIndex(queryCursor, "radio_channel_name");
            int columnIndex18 = CursorUtil.getColumnIndex(queryCursor, "radio_channel_identifier");
            int columnIndex19 = CursorUtil.getColumnIndex(queryCursor, "group_ids");
            int columnIndex20 = CursorUtil.getColumnIndex(queryCursor, "contact_ids");
            int columnIndex21 = CursorUtil.getColumnIndex(queryCursor, "group_phone_numbers");
            int columnIndex22 = CursorUtil.getColumnIndex(queryCursor, "last_local_update");
            int columnIndex23 = CursorUtil.getColumnIndex(queryCursor, "deny_group_communication");
            int columnIndex24 = CursorUtil.getColumnIndex(queryCursor, "multicast_ip_address");
            ArrayList arrayList = new ArrayList(queryCursor.getCount());
            while (true) {
                ArrayList arrayList2 = arrayList;
                // Returns once the cursor is exhausted. The finally below still closes it.
                if (!queryCursor.moveToNext()) {
                    return arrayList2;
                }
                arrayList = arrayList2;
                arrayList.add(new LiteGroup(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? Long.valueOf(queryCursor.getLong(columnIndex3)) : null, columnIndex4 != -1 && !queryCursor.isNull(columnIndex4) ? queryCursor.getString(columnIndex4) : null, columnIndex5 != -1 && !queryCursor.isNull(columnIndex5) ? queryCursor.getString(columnIndex5) : null, columnIndex6 != -1 ? queryCursor.getLong(columnIndex6) : 0L, columnIndex7 != -1 && !queryCursor.isNull(columnIndex7) ? queryCursor.getString(columnIndex7) : null, columnIndex8 != -1 && !queryCursor.isNull(columnIndex8) ? queryCursor.getString(columnIndex8) : null, columnIndex9 != -1 && !queryCursor.isNull(columnIndex9) ? queryCursor.getString(columnIndex9) : null, columnIndex10 != -1 ? queryCursor.getLong(columnIndex10) : 0L, columnIndex11 != -1 ? queryCursor.getLong(columnIndex11) : 0L, columnIndex12 != -1 ? queryCursor.getLong(columnIndex12) : 0L, columnIndex13 != -1 ? queryCursor.getLong(columnIndex13) : 0L, columnIndex14 != -1 ? queryCursor.getLong(columnIndex14) : 0L, columnIndex15 != -1 ? queryCursor.getInt(columnIndex15) : 0, columnIndex16 != -1 ? queryCursor.getInt(columnIndex16) != 0 : false, columnIndex17 != -1 && !queryCursor.isNull(columnIndex17) ? queryCursor.getString(columnIndex17) : null, columnIndex18 != -1 && !queryCursor.isNull(columnIndex18) ? queryCursor.getString(columnIndex18) : null, columnIndex19 != -1 && !queryCursor.isNull(columnIndex19) ? queryCursor.getString(columnIndex19) : null, columnIndex20 != -1 && !queryCursor.isNull(columnIndex20) ? queryCursor.getString(columnIndex20) : null, columnIndex21 != -1 && !queryCursor.isNull(columnIndex21) ? queryCursor.getString(columnIndex21) : null, columnIndex22 != -1 && !queryCursor.isNull(columnIndex22) ? queryCursor.getString(columnIndex22) : null, columnIndex23 != -1 ? queryCursor.getInt(columnIndex23) : 0, columnIndex24 != -1 && !queryCursor.isNull(columnIndex24) ? queryCursor.getString(columnIndex24) : null));
            }
        } finally {
            queryCursor.close();
        }
    }

    /**
     * Does the same work as loadNumberContacts, with the same rules for ordering and defaults.
     */
    private final Object loadNumberContactsFourth() {
        Cursor queryCursor;
        RoomDatabase database = (RoomDatabase) this.owner.database;
        database.beginTransaction();
        try {
            queryCursor = DBUtil.query(database, this.query, true, null);
            try {
                int columnIndex = CursorUtil.getColumnIndex(queryCursor, "_id");
                int columnIndex2 = CursorUtil.getColumnIndex(queryCursor, "system_contact_id");
                int columnIndex3 = CursorUtil.getColumnIndex(queryCursor, "international_number");
                int columnIndex4 = CursorUtil.getColumnIndex(queryCursor, "is_pushed");
                int columnIndex5 = CursorUtil.getColumnIndex(queryCursor, "mgm_type");
                int columnIndex6 = CursorUtil.getColumnIndex(queryCursor, "fqdn");
                int columnIndex7 = CursorUtil.getColumnIndex(queryCursor, "type");
                LongSparseArray contactsById = new LongSparseArray();
                while (queryCursor.moveToNext()) {
                    Long valueOf = queryCursor.isNull(columnIndex2) ? null : Long.valueOf(queryCursor.getLong(columnIndex2));
                    if (valueOf != null) {
                        contactsById.put(valueOf, null);
                    }
                }
                // Rewinds before the second pass. Without it no rows would be returned.
                queryCursor.moveToPosition(-1);
                // Fills the contact map between the two passes, as in the other phone loaders.
                this.owner.populate(contactsById);
                ArrayList arrayList = new ArrayList(queryCursor.getCount());
                while (queryCursor.moveToNext()) {
                    arrayList.add(new LitePhoneWithContact(new LitePhone(columnIndex != -1 && !queryCursor.isNull(columnIndex) ? Integer.valueOf(queryCursor.getInt(columnIndex)) : null, columnIndex2 != -1 && !queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null, columnIndex3 != -1 && !queryCursor.isNull(columnIndex3) ? queryCursor.getString(columnIndex3) : null, columnIndex4 != -1 ? queryCursor.getLong(columnIndex4) : 0L, columnIndex5 != -1 ? queryCursor.getLong(columnIndex5) : 0L, columnIndex6 != -1 && !queryCursor.isNull(columnIndex6) ? queryCursor.getString(columnIndex6) : null, columnIndex7 != -1 ? queryCursor.getLong(columnIndex7) : 0L), (!queryCursor.isNull(columnIndex2) ? Long.valueOf(queryCursor.getLong(columnIndex2)) : null) != null ? (LiteSingleContact) contactsById.get(queryCursor.getLong(columnIndex2)) : null));
                }
                // Reached only when every row has been built.
                database.setTransactionSuccessful();
                return arrayList;
            } finally {
                queryCursor.close();
            }
        } finally {
            // Runs even when a query or row read throws.
            database.endTransaction();
        }
    }

    /**
     * Throws t as it is, checked or not, so that the query methods need no throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
        throw (T) t;
    }
}
