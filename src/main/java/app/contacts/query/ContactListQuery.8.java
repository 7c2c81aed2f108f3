package app.contacts.query;

import app.audio3.Database;
import app.data.entity.LiteContact;
import app.data.entity.LiteContactSmallApiHolder;
import app.data.entity.LitePhone;
import app.data.entity.LitePhoneWithContact;
import app.data.entity.LiteSingleContact;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs a contact query against the owner's database and maps the cursor rows into entity objects.
 * Each load reads the cursor twice: once to collect system contact keys, once to build the rows.
 */
public final class ContactListQuery implements Callable {
  public final int mode;

  public final ContactCache owner;

  public final sqlite.SqlQuery query;

  /**
   * Builds one LiteContactSmallApiHolder per cursor row and returns them in cursor order. The
   * query, the owner's list loading and both cursor passes run inside one transaction, so they all
   * read the same database state. Any Throwable, checked ones included, leaves the method
   * unchecked.
   */
  private final Object loadContactsWithGroups3() {
    try {
      final Database __db = (Database) owner.database;
      __db.beginTransaction();
      try {
        final Cursor _cursor = dbutil.DbUtil.query(__db, query, true);
        try {
          final int _cursorIndexOfId = cursorutil.CursorColumns.getColumnIndex(_cursor, "_id");
          final int _cursorIndexOfSystemContactId = cursorutil.CursorColumns.getColumnIndex(_cursor, "system_contact_id");
          final int _cursorIndexOfFirstName = cursorutil.CursorColumns.getColumnIndex(_cursor, "first_name");
          final int _cursorIndexOfLastName = cursorutil.CursorColumns.getColumnIndex(_cursor, "last_name");
          final int _cursorIndexOfDisplayName = cursorutil.CursorColumns.getColumnIndex(_cursor, "display_name");
          final int _cursorIndexOfAlias = cursorutil.CursorColumns.getColumnIndex(_cursor, "alias");
          final int _cursorIndexOfContactGroupId = cursorutil.CursorColumns.getColumnIndex(_cursor, "contact_group_id");
          final int _cursorIndexOfContactGroupName = cursorutil.CursorColumns.getColumnIndex(_cursor, "contact_group_name");
          final int _cursorIndexOfRadioChannelName = cursorutil.CursorColumns.getColumnIndex(_cursor, "radio_channel_name");
          final int _cursorIndexOfRadioChannelIdentifier = cursorutil.CursorColumns.getColumnIndex(_cursor, "radio_channel_identifier");
          final int _cursorIndexOfChannelLevel = cursorutil.CursorColumns.getColumnIndex(_cursor, "channel_level");
          final int _cursorIndexOfSortKey = cursorutil.CursorColumns.getColumnIndex(_cursor, "sort_key");
          final int _cursorIndexOfPhotoUri = cursorutil.CursorColumns.getColumnIndex(_cursor, "photo_uri");
          final int _cursorIndexOfEmail = cursorutil.CursorColumns.getColumnIndex(_cursor, "email");
          final int _cursorIndexOfIsFavorite = cursorutil.CursorColumns.getColumnIndex(_cursor, "is_favorite");
          final int _cursorIndexOfContactType = cursorutil.CursorColumns.getColumnIndex(_cursor, "contact_type");
          final int _cursorIndexOfTypeMgm = cursorutil.CursorColumns.getColumnIndex(_cursor, "type_mgm");
          final int _cursorIndexOfIsPushed = cursorutil.CursorColumns.getColumnIndex(_cursor, "is_pushed");
          final int _cursorIndexOfCustomStatus = cursorutil.CursorColumns.getColumnIndex(_cursor, "custom_status");
          final int _cursorIndexOfPosition = cursorutil.CursorColumns.getColumnIndex(_cursor, "position");
          final int _cursorIndexOfGeolocationUserAvailability = cursorutil.CursorColumns.getColumnIndex(_cursor, "geolocation_user_availability");
          final int _cursorIndexOfUserReachability = cursorutil.CursorColumns.getColumnIndex(_cursor, "user_reachability");
          final int _cursorIndexOfIsGuest = cursorutil.CursorColumns.getColumnIndex(_cursor, "is_guest");
          final int _cursorIndexOfUserConnectedStatus = cursorutil.CursorColumns.getColumnIndex(_cursor, "user_connected_status");
          final int _cursorIndexOfWtSupervisoryLevel = cursorutil.CursorColumns.getColumnIndex(_cursor, "wt_supervisory_level");
          final int _cursorIndexOfPrearrangedCallGroupId = cursorutil.CursorColumns.getColumnIndex(_cursor, "prearranged_call_group_id");
          final int _cursorIndexOfPrearrangedEmergencyCallGroupId = cursorutil.CursorColumns.getColumnIndex(_cursor, "prearranged_emergency_call_group_id");
          final int _cursorIndexOfPrearrangedAudioConferenceGroupId = cursorutil.CursorColumns.getColumnIndex(_cursor, "prearranged_audio_conference_group_id");
          final int _cursorIndexOfGroupAutoConnection = cursorutil.CursorColumns.getColumnIndex(_cursor, "group_auto_connection");
          final int _cursorIndexOfGroupDenyTransmission = cursorutil.CursorColumns.getColumnIndex(_cursor, "group_deny_transmission");
          final int _cursorIndexOfExternalLinkChannel = cursorutil.CursorColumns.getColumnIndex(_cursor, "external_link_channel");
          final int _cursorIndexOfAvailableOnlyRecipient = cursorutil.CursorColumns.getColumnIndex(_cursor, "available_only_recipient");
          final int _cursorIndexOfIsMember = cursorutil.CursorColumns.getColumnIndex(_cursor, "is_member");
          final int _cursorIndexOfContactOperationalStatusId = cursorutil.CursorColumns.getColumnIndex(_cursor, "contact_operational_status_id");
          final int _cursorIndexOfIsGroup = cursorutil.CursorColumns.getColumnIndex(_cursor, "is_group");
          final int _cursorIndexOfLastLocalUpdate = cursorutil.CursorColumns.getColumnIndex(_cursor, "last_local_update");
          final int _cursorIndexOfPictureTimestamp = cursorutil.CursorColumns.getColumnIndex(_cursor, "picture_timestamp");
          final int _cursorIndexOfGroupIds = cursorutil.CursorColumns.getColumnIndex(_cursor, "group_ids");
          final int _cursorIndexOfContactIds = cursorutil.CursorColumns.getColumnIndex(_cursor, "contact_ids");
          final int _cursorIndexOfGroupPhoneNumbers = cursorutil.CursorColumns.getColumnIndex(_cursor, "group_phone_numbers");
          final int _cursorIndexOfDenyGroupCommunication = cursorutil.CursorColumns.getColumnIndex(_cursor, "deny_group_communication");
          final int _cursorIndexOfMulticastIpAddress = cursorutil.CursorColumns.getColumnIndex(_cursor, "multicast_ip_address");
          // Collect the related keys first so the owner can fill all lists in one pass.
          final LongSparseArray<ArrayList<LiteSingleContact>> _collectionGroupList = new LongSparseArray<ArrayList<LiteSingleContact>>();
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
                final ArrayList<LiteSingleContact> _item = new ArrayList<LiteSingleContact>();
                _collectionGroupList.put(_tmpKey, _item);
              }
            }
          }
          // Rewind to before the first row. Without this, the moveToNext loop below would start
          // past the end and return an empty result.
          _cursor.moveToPosition(-1);
          // This must run before the second pass, because that pass hands out these same list
          // objects as they stand at that point.
          owner.loadSingleContactLists(_collectionGroupList);
          // Sized to the row count, since every row yields exactly one holder.
          final ArrayList<LiteContactSmallApiHolder> _result = new ArrayList<LiteContactSmallApiHolder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ArrayList<LiteSingleContact> _tmpSingleContacts;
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
              _tmpSingleContacts = new ArrayList<LiteSingleContact>();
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
    final Database __db = (Database) owner.database;
    __db.beginTransaction();
    try {
      final Cursor _cursor = dbutil.DbUtil.query(__db, query, true);
      try {
        final int _cursorIndexOfId = cursorutil.CursorColumns.getColumnIndex(_cursor, "_id");
        final int _cursorIndexOfSystemContactId = cursorutil.CursorColumns.getColumnIndex(_cursor, "system_contact_id");
        final int _cursorIndexOfInternationalNumber = cursorutil.CursorColumns.getColumnIndex(_cursor, "international_number");
        final int _cursorIndexOfIsPushed = cursorutil.CursorColumns.getColumnIndex(_cursor, "is_pushed");
        final int _cursorIndexOfMgmType = cursorutil.CursorColumns.getColumnIndex(_cursor, "mgm_type");
        final int _cursorIndexOfFqdn = cursorutil.CursorColumns.getColumnIndex(_cursor, "fqdn");
        final int _cursorIndexOfType = cursorutil.CursorColumns.getColumnIndex(_cursor, "type");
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
        owner.loadSingleContacts(_collectionSingleContacts);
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
}
