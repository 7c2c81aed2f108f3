package app.contacts.query;

import database.RoomDatabase;

import cursor.CursorColumns;

import dbutil.DbUtil;

import sql.SqlQuery;

import app.data.entity.LiteContact;
import app.data.entity.LiteContactSmallApiHolder;
import app.data.entity.LiteGroup;
import app.data.entity.LiteSingleContact;
import app.data.entity.LiteSingleContactApiHolder;
import app.data.entity.OperationalStatusEntity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ContactListQuery implements Callable
{
	public final SqlQuery query;

	public final int mode;

	public final ContactCache owner;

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
			final Cursor cursorQuery = DbUtil.performQuery(database, query, false);
			try
			{
				// Resolve column indices once
				final int col_id = CursorColumns.getColumnIndex(cursorQuery, "_id");
				final int col_systemContactId = CursorColumns.getColumnIndex(cursorQuery, "system_contact_id");
				final int col_contactGroupId = CursorColumns.getColumnIndex(cursorQuery, "contact_group_id");
				final int col_contactGroupName = CursorColumns.getColumnIndex(cursorQuery, "contact_group_name");
				final int col_sortKey = CursorColumns.getColumnIndex(cursorQuery, "sort_key");
				final int col_channelLevel = CursorColumns.getColumnIndex(cursorQuery, "channel_level");
				final int col_prearrangedCallGroupId = CursorColumns.getColumnIndex(cursorQuery, "prearranged_call_group_id");
				final int col_prearrangedEmergencyCallGroupId = CursorColumns.getColumnIndex(cursorQuery, "prearranged_emergency_call_group_id");
				final int col_prearrangedAudioConferenceGroupId = CursorColumns.getColumnIndex(cursorQuery, "prearranged_audio_conference_group_id");
				final int col_groupAutoConnection = CursorColumns.getColumnIndex(cursorQuery, "group_auto_connection");
				final int col_groupDenyTransmission = CursorColumns.getColumnIndex(cursorQuery, "group_deny_transmission");
				final int col_externalLinkChannel = CursorColumns.getColumnIndex(cursorQuery, "external_link_channel");
				final int col_availableOnlyRecipient = CursorColumns.getColumnIndex(cursorQuery, "available_only_recipient");
				final int col_isMember = CursorColumns.getColumnIndex(cursorQuery, "is_member");
				final int col_contactType = CursorColumns.getColumnIndex(cursorQuery, "contact_type");
				final int col_isFavorite = CursorColumns.getColumnIndex(cursorQuery, "is_favorite");
				final int col_radioChannelName = CursorColumns.getColumnIndex(cursorQuery, "radio_channel_name");
				final int col_radioChannelIdentifier = CursorColumns.getColumnIndex(cursorQuery, "radio_channel_identifier");
				final int col_groupIds = CursorColumns.getColumnIndex(cursorQuery, "group_ids");
				final int col_contactIds = CursorColumns.getColumnIndex(cursorQuery, "contact_ids");
				final int col_groupPhoneNumbers = CursorColumns.getColumnIndex(cursorQuery, "group_phone_numbers");
				final int col_lastLocalUpdate = CursorColumns.getColumnIndex(cursorQuery, "last_local_update");
				final int col_denyGroupCommunication = CursorColumns.getColumnIndex(cursorQuery, "deny_group_communication");
				final int col_multicastIpAddress = CursorColumns.getColumnIndex(cursorQuery, "multicast_ip_address");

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
			final Cursor cursorQuery = DbUtil.performQuery(database, query, true);
			try
			{
				// Resolve column indices once
				final int col_id = CursorColumns.getColumnIndex(cursorQuery, "_id");
				final int col_systemContactId = CursorColumns.getColumnIndex(cursorQuery, "system_contact_id");
				final int col_firstName = CursorColumns.getColumnIndex(cursorQuery, "first_name");
				final int col_lastName = CursorColumns.getColumnIndex(cursorQuery, "last_name");
				final int col_displayName = CursorColumns.getColumnIndex(cursorQuery, "display_name");
				final int col_alias = CursorColumns.getColumnIndex(cursorQuery, "alias");
				final int col_sortKey = CursorColumns.getColumnIndex(cursorQuery, "sort_key");
				final int col_photoUri = CursorColumns.getColumnIndex(cursorQuery, "photo_uri");
				final int col_email = CursorColumns.getColumnIndex(cursorQuery, "email");
				final int col_isFavorite = CursorColumns.getColumnIndex(cursorQuery, "is_favorite");
				final int col_contactType = CursorColumns.getColumnIndex(cursorQuery, "contact_type");
				final int col_typeMgm = CursorColumns.getColumnIndex(cursorQuery, "type_mgm");
				final int col_isPushed = CursorColumns.getColumnIndex(cursorQuery, "is_pushed");
				final int col_customStatus = CursorColumns.getColumnIndex(cursorQuery, "custom_status");
				final int col_position = CursorColumns.getColumnIndex(cursorQuery, "position");
				final int col_geoAvail = CursorColumns.getColumnIndex(cursorQuery, "geolocation_user_availability");
				final int col_userReachability = CursorColumns.getColumnIndex(cursorQuery, "user_reachability");
				final int col_isGuest = CursorColumns.getColumnIndex(cursorQuery, "is_guest");
				final int col_userConnectedStatus = CursorColumns.getColumnIndex(cursorQuery, "user_connected_status");
				final int col_wtSupervisoryLevel = CursorColumns.getColumnIndex(cursorQuery, "wt_supervisory_level");
				final int col_lastLocalUpdate = CursorColumns.getColumnIndex(cursorQuery, "last_local_update");
				// The first pass reads this index without the -1 guard used in the second pass, so
				// both passes expect the same column.
				final int col_statusId = CursorColumns.getColumnIndex(cursorQuery, "contact_operational_status_id");
				final int col_groupIds = CursorColumns.getColumnIndex(cursorQuery, "group_ids");
				final int col_pictureTimestamp = CursorColumns.getColumnIndex(cursorQuery, "picture_timestamp");

				// First pass: create an empty group list for each distinct system_contact_id and
				// register each operational status id, then let the owner fill both in.
				final androidx.collection.h_2 groupsByContactId = new androidx.collection.h_2();
				final androidx.collection.h_2 statusById = new androidx.collection.h_2();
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
				owner.setGroupsByContactId(groupsByContactId);
				owner.setStatusById(statusById);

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
			final Cursor cursorQuery = DbUtil.performQuery(database, query, true);
			try
			{
				// Resolve column indices once
				final int col_id = CursorColumns.getColumnIndex(cursorQuery, "_id");
				final int col_systemContactId = CursorColumns.getColumnIndex(cursorQuery, "system_contact_id");
				final int col_firstName = CursorColumns.getColumnIndex(cursorQuery, "first_name");
				final int col_lastName = CursorColumns.getColumnIndex(cursorQuery, "last_name");
				final int col_displayName = CursorColumns.getColumnIndex(cursorQuery, "display_name");
				final int col_alias = CursorColumns.getColumnIndex(cursorQuery, "alias");
				final int col_contactGroupId = CursorColumns.getColumnIndex(cursorQuery, "contact_group_id");
				final int col_contactGroupName = CursorColumns.getColumnIndex(cursorQuery, "contact_group_name");
				final int col_radioChannelName = CursorColumns.getColumnIndex(cursorQuery, "radio_channel_name");
				final int col_radioChannelIdentifier = CursorColumns.getColumnIndex(cursorQuery, "radio_channel_identifier");
				final int col_channelLevel = CursorColumns.getColumnIndex(cursorQuery, "channel_level");
				final int col_sortKey = CursorColumns.getColumnIndex(cursorQuery, "sort_key");
				final int col_photoUri = CursorColumns.getColumnIndex(cursorQuery, "photo_uri");
				final int col_email = CursorColumns.getColumnIndex(cursorQuery, "email");
				final int col_isFavorite = CursorColumns.getColumnIndex(cursorQuery, "is_favorite");
				final int col_contactType = CursorColumns.getColumnIndex(cursorQuery, "contact_type");
				final int col_typeMgm = CursorColumns.getColumnIndex(cursorQuery, "type_mgm");
				final int col_isPushed = CursorColumns.getColumnIndex(cursorQuery, "is_pushed");
				final int col_customStatus = CursorColumns.getColumnIndex(cursorQuery, "custom_status");
				final int col_position = CursorColumns.getColumnIndex(cursorQuery, "position");
				final int col_geoAvail = CursorColumns.getColumnIndex(cursorQuery, "geolocation_user_availability");
				final int col_userReachability = CursorColumns.getColumnIndex(cursorQuery, "user_reachability");
				final int col_isGuest = CursorColumns.getColumnIndex(cursorQuery, "is_guest");
				final int col_userConnectedStatus = CursorColumns.getColumnIndex(cursorQuery, "user_connected_status");
				final int col_wtSupervisoryLevel = CursorColumns.getColumnIndex(cursorQuery, "wt_supervisory_level");
				final int col_prearrangedCallGroupId = CursorColumns.getColumnIndex(cursorQuery, "prearranged_call_group_id");
				final int col_prearrangedEmergencyCallGroupId = CursorColumns.getColumnIndex(cursorQuery, "prearranged_emergency_call_group_id");
				final int col_prearrangedAudioConferenceGroupId = CursorColumns.getColumnIndex(cursorQuery, "prearranged_audio_conference_group_id");
				final int col_groupAutoConnection = CursorColumns.getColumnIndex(cursorQuery, "group_auto_connection");
				final int col_groupDenyTransmission = CursorColumns.getColumnIndex(cursorQuery, "group_deny_transmission");
				final int col_externalLinkChannel = CursorColumns.getColumnIndex(cursorQuery, "external_link_channel");
				final int col_availableOnlyRecipient = CursorColumns.getColumnIndex(cursorQuery, "available_only_recipient");
				final int col_isMember = CursorColumns.getColumnIndex(cursorQuery, "is_member");
				final int col_statusId = CursorColumns.getColumnIndex(cursorQuery, "contact_operational_status_id");
				final int col_isGroup = CursorColumns.getColumnIndex(cursorQuery, "is_group");
				final int col_lastLocalUpdate = CursorColumns.getColumnIndex(cursorQuery, "last_local_update");
				final int col_pictureTimestamp = CursorColumns.getColumnIndex(cursorQuery, "picture_timestamp");
				final int col_groupIds = CursorColumns.getColumnIndex(cursorQuery, "group_ids");
				final int col_contactIds = CursorColumns.getColumnIndex(cursorQuery, "contact_ids");
				final int col_groupPhoneNumbers = CursorColumns.getColumnIndex(cursorQuery, "group_phone_numbers");
				final int col_denyGroupCommunication = CursorColumns.getColumnIndex(cursorQuery, "deny_group_communication");
				final int col_multicastIpAddress = CursorColumns.getColumnIndex(cursorQuery, "multicast_ip_address");

				// First pass: create an empty group list for each distinct system_contact_id,
				// then let the owner fill them in.
				final androidx.collection.h_2 groupsByContactId = new androidx.collection.h_2();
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
				owner.setGroupsByContactId(groupsByContactId);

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
}
