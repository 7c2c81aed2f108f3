package app.contacts.query;

import database.Database;
import dbutil.DbUtil;
import cursorutil.CursorColumns;
import app.data.entity.LiteContact;
import app.data.entity.LiteContactApiHolder;
import app.data.entity.LiteSingleContact;
import app.data.entity.LiteSingleContactSmallApiHolder;
import app.data.entity.OperationalStatusEntity;
import sqlite.SQLiteQuery;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * This Callable loads contact rows for the given query. The loadContacts method returns
 * LiteSingleContactSmallApiHolder items, and loadContactsWithGroups returns LiteContactApiHolder
 * items, each with the related groups and operational status loaded in batches.
 */
public final class ContactListQuery implements Callable {
   public final int mode;
   public final ContactDao dao;
   public final SQLiteQuery query;

   /**
    * This runs the query and wraps each row in a LiteSingleContactSmallApiHolder together with the
    * group list for its system_contact_id. Groups are loaded with one batch call rather than one
    * lookup per row.
    */
   private final Object loadContacts() {
      try {
         ContactDao dao = this.dao;
         Database database = (Database) dao.database;
         // The key pass, the batch relation loads and the mapping all run inside one transaction.
         // This way every read in them sees the same data.
         database.beginTransaction();
         try {
            Cursor cursor = DbUtil.query(database, query, true);
            ArrayList list;
            try {
               // A column missing from the result set gets index -1. The mapping below then uses
               // null for object fields, and 0 or false for primitive fields.
               int _cursorIndexOfId = CursorColumns.getColumnIndex(cursor, "_id");
               int _cursorIndexOfSystemContactId = CursorColumns.getColumnIndex(cursor, "system_contact_id");
               int _cursorIndexOfFirstName = CursorColumns.getColumnIndex(cursor, "first_name");
               int _cursorIndexOfLastName = CursorColumns.getColumnIndex(cursor, "last_name");
               int _cursorIndexOfDisplayName = CursorColumns.getColumnIndex(cursor, "display_name");
               int _cursorIndexOfAlias = CursorColumns.getColumnIndex(cursor, "alias");
               int _cursorIndexOfSortKey = CursorColumns.getColumnIndex(cursor, "sort_key");
               int _cursorIndexOfPhotoUri = CursorColumns.getColumnIndex(cursor, "photo_uri");
               int _cursorIndexOfEmail = CursorColumns.getColumnIndex(cursor, "email");
               int _cursorIndexOfIsFavorite = CursorColumns.getColumnIndex(cursor, "is_favorite");
               int _cursorIndexOfContactType = CursorColumns.getColumnIndex(cursor, "contact_type");
               int _cursorIndexOfTypeMgm = CursorColumns.getColumnIndex(cursor, "type_mgm");
               int _cursorIndexOfIsPushed = CursorColumns.getColumnIndex(cursor, "is_pushed");
               int _cursorIndexOfCustomStatus = CursorColumns.getColumnIndex(cursor, "custom_status");
               int _cursorIndexOfPosition = CursorColumns.getColumnIndex(cursor, "position");
               int _cursorIndexOfGeolocationUserAvailability = CursorColumns.getColumnIndex(cursor, "geolocation_user_availability");
               int _cursorIndexOfUserReachability = CursorColumns.getColumnIndex(cursor, "user_reachability");
               int _cursorIndexOfIsGuest = CursorColumns.getColumnIndex(cursor, "is_guest");
               int _cursorIndexOfUserConnectedStatus = CursorColumns.getColumnIndex(cursor, "user_connected_status");
               int _cursorIndexOfWtSupervisoryLevel = CursorColumns.getColumnIndex(cursor, "wt_supervisory_level");
               int _cursorIndexOfLastLocalUpdate = CursorColumns.getColumnIndex(cursor, "last_local_update");
               int _cursorIndexOfContactOperationalStatusId = CursorColumns.getColumnIndex(cursor, "contact_operational_status_id");
               int _cursorIndexOfGroupIds = CursorColumns.getColumnIndex(cursor, "group_ids");
               int _cursorIndexOfPictureTimestamp = CursorColumns.getColumnIndex(cursor, "picture_timestamp");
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
               dao.fetchRelationshipGroupEntry(_tmpGroups);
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
         throw rethrow(undeclared);
      }
   }

   /**
    * This runs the query and wraps each row in a LiteContactApiHolder with its group list and
    * operational status. Both relations are gathered by key in a first pass and loaded in one
    * batch each.
    */
   private final Object loadContactsWithGroups() {
      try {
         ContactDao dao = this.dao;
         Database database = (Database) dao.database;
         database.beginTransaction();
         try {
            Cursor cursor = DbUtil.query(database, query, true);
            ArrayList list;
            try {
               // An index of -1 means the query did not select that column. Each field below then
               // falls back to null for objects, or to 0 or false for primitives.
               int _cursorIndexOfId = CursorColumns.getColumnIndex(cursor, "_id");
               int _cursorIndexOfSystemContactId = CursorColumns.getColumnIndex(cursor, "system_contact_id");
               int _cursorIndexOfFirstName = CursorColumns.getColumnIndex(cursor, "first_name");
               int _cursorIndexOfLastName = CursorColumns.getColumnIndex(cursor, "last_name");
               int _cursorIndexOfDisplayName = CursorColumns.getColumnIndex(cursor, "display_name");
               int _cursorIndexOfAlias = CursorColumns.getColumnIndex(cursor, "alias");
               int _cursorIndexOfContactGroupId = CursorColumns.getColumnIndex(cursor, "contact_group_id");
               int _cursorIndexOfContactGroupName = CursorColumns.getColumnIndex(cursor, "contact_group_name");
               int _cursorIndexOfRadioChannelName = CursorColumns.getColumnIndex(cursor, "radio_channel_name");
               int _cursorIndexOfRadioChannelIdentifier = CursorColumns.getColumnIndex(cursor, "radio_channel_identifier");
               int _cursorIndexOfChannelLevel = CursorColumns.getColumnIndex(cursor, "channel_level");
               int _cursorIndexOfSortKey = CursorColumns.getColumnIndex(cursor, "sort_key");
               int _cursorIndexOfPhotoUri = CursorColumns.getColumnIndex(cursor, "photo_uri");
               int _cursorIndexOfEmail = CursorColumns.getColumnIndex(cursor, "email");
               int _cursorIndexOfIsFavorite = CursorColumns.getColumnIndex(cursor, "is_favorite");
               int _cursorIndexOfContactType = CursorColumns.getColumnIndex(cursor, "contact_type");
               int _cursorIndexOfTypeMgm = CursorColumns.getColumnIndex(cursor, "type_mgm");
               int _cursorIndexOfIsPushed = CursorColumns.getColumnIndex(cursor, "is_pushed");
               int _cursorIndexOfCustomStatus = CursorColumns.getColumnIndex(cursor, "custom_status");
               int _cursorIndexOfPosition = CursorColumns.getColumnIndex(cursor, "position");
               int _cursorIndexOfGeolocationUserAvailability = CursorColumns.getColumnIndex(cursor, "geolocation_user_availability");
               int _cursorIndexOfUserReachability = CursorColumns.getColumnIndex(cursor, "user_reachability");
               int _cursorIndexOfIsGuest = CursorColumns.getColumnIndex(cursor, "is_guest");
               int _cursorIndexOfUserConnectedStatus = CursorColumns.getColumnIndex(cursor, "user_connected_status");
               int _cursorIndexOfWtSupervisoryLevel = CursorColumns.getColumnIndex(cursor, "wt_supervisory_level");
               int _cursorIndexOfPrearrangedCallGroupId = CursorColumns.getColumnIndex(cursor, "prearranged_call_group_id");
               int _cursorIndexOfPrearrangedEmergencyCallGroupId = CursorColumns.getColumnIndex(cursor, "prearranged_emergency_call_group_id");
               int _cursorIndexOfPrearrangedAudioConferenceGroupId = CursorColumns.getColumnIndex(cursor, "prearranged_audio_conference_group_id");
               int _cursorIndexOfGroupAutoConnection = CursorColumns.getColumnIndex(cursor, "group_auto_connection");
               int _cursorIndexOfGroupDenyTransmission = CursorColumns.getColumnIndex(cursor, "group_deny_transmission");
               int _cursorIndexOfExternalLinkChannel = CursorColumns.getColumnIndex(cursor, "external_link_channel");
               int _cursorIndexOfAvailableOnlyRecipient = CursorColumns.getColumnIndex(cursor, "available_only_recipient");
               int _cursorIndexOfIsMember = CursorColumns.getColumnIndex(cursor, "is_member");
               int _cursorIndexOfContactOperationalStatusId = CursorColumns.getColumnIndex(cursor, "contact_operational_status_id");
               int _cursorIndexOfIsGroup = CursorColumns.getColumnIndex(cursor, "is_group");
               int _cursorIndexOfLastLocalUpdate = CursorColumns.getColumnIndex(cursor, "last_local_update");
               int _cursorIndexOfPictureTimestamp = CursorColumns.getColumnIndex(cursor, "picture_timestamp");
               int _cursorIndexOfGroupIds = CursorColumns.getColumnIndex(cursor, "group_ids");
               int _cursorIndexOfContactIds = CursorColumns.getColumnIndex(cursor, "contact_ids");
               int _cursorIndexOfGroupPhoneNumbers = CursorColumns.getColumnIndex(cursor, "group_phone_numbers");
               int _cursorIndexOfDenyGroupCommunication = CursorColumns.getColumnIndex(cursor, "deny_group_communication");
               int _cursorIndexOfMulticastIpAddress = CursorColumns.getColumnIndex(cursor, "multicast_ip_address");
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
               dao.fetchRelationshipGroupEntry(_tmpGroups);
               // This replaces the null placeholders with the loaded statuses. It must run before
               // the mapping pass reads them.
               dao.fetchRelationshipOperationalStatus(_tmpOperationalStatuses);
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
         throw rethrow(undeclared);
      }
   }
}
