/*
 * Binds one entity object onto a prepared SQLite INSERT for one of thirty table-and-conflict
 * variants, picked by an integer fixed at construction. Room's EntityInsertionAdapter base asks
 * createQuery for the SQL, compiles it, and for each row passes the statement and the entity to
 * bind, which fills the ? placeholders in that SQL's column order. Both methods switch on the same
 * tableId, so an instance pairs one query with one binding routine. Ids 0 to 28 have their own
 * case and any other value lands on the assigned_day variant. Longer layouts are delegated to
 * private helpers that take the already cast entity.
 */
package app.db.insert;

import androidx.room.EntityInsertionAdapter;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.entity.AsyncHttpRequestEntity;
import app.data.entity.AttachmentEntity;
import app.data.entity.ContactEntity;
import app.data.entity.DeliveryEntity;
import app.data.entity.GeoLocationDataEntity;
import app.data.entity.MessageEntity;
import app.data.entity.OperationalStatusEntity;
import app.data.entity.PckEntity;
import app.data.entity.PhonesEntity;
import app.data.entity.ProcessEntity;
import app.data.entity.ProcessFilterEntity;
import app.data.entity.ProcessTemplateEntity;
import app.data.entity.RoleIconEntity;
import app.data.entity.SystemFavoriteContact;
import app.data.entity.TemplateCategoryEntity;
import app.data.entity.ThreadEntity;
import app.data.entity.VoipChannelEntity;
import app.data.entity.VoipSessionEntity;
import app.data.entity.FileInfoEntity;
import app.data.entity.GeolocationEntity;
import app.data.entity.GmkEntity;

import app.entity.AssignedDayEntity;
import app.entity.ServiceOrderEntity;

/**
 * Extends the raw EntityInsertionAdapter type, so bind receives a plain Object and every case
 * casts it to the class its SQL expects. An entity of another class fails with ClassCastException
 * before any placeholder is bound. Apart from what the Room base class keeps internally, tableId
 * is the only state, so one instance can serve any number of inserts as long as every entity
 * handed to it has the class its variant casts to.
 */
public final class MultiTableInsertAdapter extends EntityInsertionAdapter {

    // Selects the target table and conflict strategy for the query and the bindings.
    public final int tableId;

    /**
     * Hands the database to Room's base class, which later compiles the SQL from createQuery
     * against it and runs the inserts. The id is stored without a range check, so a value outside
     * 0 to 28 is not rejected here. Instead it routes both switches to the assigned_day variant,
     * and the first insert then expects an AssignedDayEntity.
     */
    public MultiTableInsertAdapter (final RoomDatabase database, int i) {
        super(database);
        this.tableId = i;
    }

    // marker only tells this constructor apart; its value is not used.
    public MultiTableInsertAdapter (final RoomDatabase database, boolean marker, int i) {
        super(database);
        this.tableId = i;
    }

    /**
     * Room calls this once per entity, after compiling the statement from createQuery and before
     * executing it. SQLite placeholder indices start at 1. Every case binds each index from 1 up
     * to the number of ? in its SQL, writing a value or NULL, so nothing from a previous row can
     * survive on a reused statement. Boxed getters (String, Integer, Long, Double, Float) are
     * null-checked and mapped to bindNull. Values passed straight to bindLong or bindDouble get no
     * check and can never produce NULL.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // createQuery switches on the same field with the same numbering, and that shared
        // numbering keeps each binding in step with the SQL the statement came from. A new variant
        // needs a case with the same number in both switches. The placeholder order inside the
        // case must follow that SQL's column list exactly, because binding is purely positional
        // and SQLite does not match values to column names.
        switch (this.tableId) {
            // Variant 0 fills the seven placeholders of the OR REPLACE insert into
            // mb_async_http_request, in the order _id, tag, type, url, header, body, date. Under
            // OR REPLACE, a row that clashes on a unique or primary-key column is deleted before
            // this one is inserted, so rebinding a stored id overwrites that row instead of
            // failing.
            case 0: {
                // The cast is the only type check in this case. If a variant-0 adapter is handed
                // anything other than an AsyncHttpRequestEntity, a ClassCastException is thrown
                // here and no placeholder is touched, so the statement keeps whatever it held
                // before.
                AsyncHttpRequestEntity entity2 = (AsyncHttpRequestEntity) entity;
                Long id = entity2.get_id();
                // A null id binds NULL instead of a number. Without this branch, calling
                // longValue() on a null Long would throw NullPointerException in the middle of
                // binding.
                if (id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, id.longValue());
                }
                // The four text values that follow (tag, url, header, body) each get their own
                // null test. A null String is stored as SQL NULL; any other String is bound as
                // text exactly as returned.
                String _role = entity2.getTag();
                if (_role == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _role);
                }
                // getType goes straight to bindLong with no null branch, so position 3 always
                // holds a number. getDate at position 7 is bound the same way.
                statement.bindLong(3, entity2.getType());
                String _pendingPushDivision = entity2.getUrl();
                if (_pendingPushDivision == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _pendingPushDivision);
                }
                String _initialDescription = entity2.getHeader();
                if (_initialDescription == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _initialDescription);
                }
                String _notSeenYet = entity2.getBody();
                if (_notSeenYet == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _notSeenYet);
                }
                statement.bindLong(7, entity2.getDate());
                break;
            }
            // Variant 1 is an OR ABORT insert into attachments with thirteen placeholders. Under
            // OR ABORT a conflicting row is not replaced. SQLite stops the statement, undoes the
            // changes it made, and reports a constraint error, so the caller gets an exception and
            // the stored attachment stays as it was.
            case 1: {
                AttachmentEntity _messageStatus = (AttachmentEntity) entity;
                // Position 1 takes the server id as a nullable String. An attachment with no
                // server id is stored with NULL there rather than failing.
                String _attachmentType = _messageStatus.getServerId();
                if (_attachmentType == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, _attachmentType);
                }
                // Type and transfer type are bound as plain numbers. Positions 2 and 3 cannot be
                // NULL because no null check exists for them.
                statement.bindLong(2, _messageStatus.getType());
                statement.bindLong(3, _messageStatus.getTransferType());
                // The MIME type, original path and thumbnail path at positions 4 to 6 are
                // independent nullable Strings. Any mix of them may be NULL in the stored row.
                String _rrs = _messageStatus.getAttachmentMimeType();
                if (_rrs == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _rrs);
                }
                String _attachmentContentStatus = _messageStatus.getOriginalPath();
                if (_attachmentContentStatus == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _attachmentContentStatus);
                }
                String _TAG = _messageStatus.getThumbnailPath();
                if (_TAG == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _TAG);
                }
                // Size, bytes transferred and status go to bindLong without a null branch, so
                // positions 7, 8 and 9 always hold a number. The removed-reason value at position
                // 11 is handled the same way.
                statement.bindLong(7, _messageStatus.getAttachmentSize());
                statement.bindLong(8, _messageStatus.getBytesTransfered());
                statement.bindLong(9, _messageStatus.getAttachmentStatus());
                // The extra and request id Strings at positions 10 and 12 are bound as NULL when
                // absent. The removed reason between them is always a number.
                String _role8 = _messageStatus.getExtra();
                if (_role8 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, _role8);
                }
                statement.bindLong(11, _messageStatus.getAttachmentRemovedReason());
                String _role9 = _messageStatus.getRequestId();
                if (_role9 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _role9);
                }
                // The last placeholder, 13, comes from getSortOrder. The Integer is unboxed with
                // intValue() and widened to long, so 4 binds as 4L and null binds NULL.
                Integer _index = _messageStatus.getSortOrder();
                if (_index == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _index.intValue());
                }
                break;
            }
            // Variant 2 inserts a ContactEntity into contacts with OR ABORT and sixty-one
            // placeholders. Variants 4 and 7 bind the same values in the same order under OR
            // REPLACE. A change to this layout therefore has to be copied into all three cases and
            // into the three matching SQL strings, or the positions will drift out of line with
            // the columns.
            case 2: {
                ContactEntity entity3 = (ContactEntity) entity;
                // Position 1 takes the boxed system contact id. A contact with no system id gets
                // NULL there rather than 0, so 0 and missing stay distinguishable in the table.
                Long _labelHighBanRate = entity3.getSystemContactId();
                if (_labelHighBanRate == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _labelHighBanRate.longValue());
                }
                // Display name, normalized name, photo uri, sort key and version at positions 2 to
                // 6 are each null-checked on their own. Any subset may be NULL.
                String _seenRecipientNotAllowed = entity3.getDisplayName();
                if (_seenRecipientNotAllowed == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _seenRecipientNotAllowed);
                }
                String _severityLow = entity3.getNormalizedName();
                if (_severityLow == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _severityLow);
                }
                String _insertAborted = entity3.getPhotoUri();
                if (_insertAborted == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _insertAborted);
                }
                String _mmsExceeded = entity3.getSortKey();
                if (_mmsExceeded == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _mmsExceeded);
                }
                String _handler = entity3.getVersion();
                if (_handler == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _handler);
                }
                // Positions 7 to 9 take getTypeMgm, getAdmin and getHidden straight into bindLong.
                // There is no null branch, so they never hold NULL.
                statement.bindLong(7, entity3.getTypeMgm());
                statement.bindLong(8, entity3.getAdmin());
                statement.bindLong(9, entity3.getHidden());
                // Custom status, email, position, first and last name, picture timestamp, group
                // name and group phone numbers fill positions 10 to 17 as nullable Strings, in
                // that fixed order.
                String _role2 = entity3.getCustomStatus();
                if (_role2 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, _role2);
                }
                String _role3 = entity3.getEmail();
                if (_role3 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _role3);
                }
                String _role4 = entity3.getPosition();
                if (_role4 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _role4);
                }
                String _handlerClass = entity3.getFirstName();
                if (_handlerClass == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _handlerClass);
                }
                String _status = entity3.getLastName();
                if (_status == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _status);
                }
                String _appVersionCode = entity3.getPictureTimestamp();
                if (_appVersionCode == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, _appVersionCode);
                }
                String _dates = entity3.getContactGroupName();
                if (_dates == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, _dates);
                }
                String _colorDefault = entity3.getGroupPhoneNumbers();
                if (_colorDefault == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, _colorDefault);
                }
                // The contact group id is a nullable Long. A value of 17 binds 17, and null binds
                // NULL at position 18.
                Long _checkBoxPrefix = entity3.getContactGroupId();
                if (_checkBoxPrefix == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, _checkBoxPrefix.longValue());
                }
                String _userName = entity3.getContactIds();
                if (_userName == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, _userName);
                }
                // Positions 20 to 26 are bound straight from their getters. Unlike isFavorite at
                // position 57, these is-named getters already return a value bindLong accepts, so
                // they are stored exactly as returned with no true/false conversion.
                statement.bindLong(20, entity3.is_TOTR_installed());
                statement.bindLong(21, entity3.isGroup());
                statement.bindLong(22, entity3.isPushed());
                statement.bindLong(23, entity3.getAllowVoip());
                statement.bindLong(24, entity3.getAllowWalkieTalkie());
                statement.bindLong(25, entity3.getAllowVoipVideo());
                statement.bindLong(26, entity3.getAllowCallOut());
                // Radio channel name and identifier at positions 27 and 28 are nullable Strings.
                // The channel level at 29 and the geolocation and rights values up to 39 are plain
                // numbers with no null path.
                String _encrypted = entity3.getRadioChannelName();
                if (_encrypted == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, _encrypted);
                }
                String _toggleMessageLongClick = entity3.getRadioChannelIdentifier();
                if (_toggleMessageLongClick == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, _toggleMessageLongClick);
                }
                statement.bindLong(29, entity3.getChannelLevel());
                statement.bindLong(30, entity3.getSubscriberDataStatus());
                statement.bindLong(31, entity3.getGeolocationUserAvailability());
                statement.bindLong(32, entity3.getCanDeactivateGeolocation());
                statement.bindLong(33, entity3.getGeolocationActivated());
                statement.bindLong(34, entity3.getGeolocationDeviceStatus());
                statement.bindLong(35, entity3.getInDispatcherRightsList());
                statement.bindLong(36, entity3.getAllowVideoStreaming());
                statement.bindLong(37, entity3.getAllowReceiveVideoStreaming());
                statement.bindLong(38, entity3.getAllowShareVideoStreaming());
                statement.bindLong(39, entity3.getAvailableOnlyRecipient());
                // The supervisory level is a nullable Long, so a missing value becomes NULL at
                // position 40 instead of an unboxing error.
                Long _chatMode = entity3.getWtSupervisoryLevel();
                if (_chatMode == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindLong(40, _chatMode.longValue());
                }
                // The local and server update markers at positions 41 and 42 are Strings, not
                // numbers, so they are stored as text and can be NULL.
                String _role1 = entity3.getLastLocalUpdate();
                if (_role1 == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, _role1);
                }
                String _uploadOnLocalSourceFailed = entity3.getLastServerUpdate();
                if (_uploadOnLocalSourceFailed == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindString(42, _uploadOnLocalSourceFailed);
                }
                statement.bindLong(43, entity3.getUserReachability());
                // Group ids at position 44 are a single nullable String. The operational status id
                // at 45 is bound directly and is always a number.
                String _prefixAllCallGroupId = entity3.getGroupIds();
                if (_prefixAllCallGroupId == null) {
                    statement.bindNull(44);
                } else {
                    statement.bindString(44, _prefixAllCallGroupId);
                }
                statement.bindLong(45, entity3.getContactOperationalStatusId());
                // The three prearranged group ids (call, emergency call, and audio conference at
                // position 52) are nullable Strings. The four numeric values between them,
                // positions 48 to 51, are never NULL.
                String _internal = entity3.getPrearrangedCallGroupId();
                if (_internal == null) {
                    statement.bindNull(46);
                } else {
                    statement.bindString(46, _internal);
                }
                String _prefixAllEmergencyCallGroupId = entity3.getPrearrangedEmergencyCallGroupId();
                if (_prefixAllEmergencyCallGroupId == null) {
                    statement.bindNull(47);
                } else {
                    statement.bindString(47, _prefixAllEmergencyCallGroupId);
                }
                statement.bindLong(48, entity3.getGroupAutoConnection());
                statement.bindLong(49, entity3.getGroupDenyTransmission());
                statement.bindLong(50, entity3.getExternalLinkChannel());
                statement.bindLong(51, entity3.getUserConnectedStatus());
                String _prefixAllAudioConferenceCallGroupId = entity3.getPrearrangedAudioConferenceGroupId();
                if (_prefixAllAudioConferenceCallGroupId == null) {
                    statement.bindNull(52);
                } else {
                    statement.bindString(52, _prefixAllAudioConferenceCallGroupId);
                }
                statement.bindLong(53, entity3.isGuest());
                String _menuVersions = entity3.getAlias();
                if (_menuVersions == null) {
                    statement.bindNull(54);
                } else {
                    statement.bindString(54, _menuVersions);
                }
                statement.bindLong(55, entity3.isMember());
                statement.bindLong(56, entity3.getContactType());
                // SQLite has no boolean type, so the boolean from isFavorite is stored as an
                // integer: true binds 1 and false binds 0 at position 57.
                statement.bindLong(57, entity3.isFavorite() ? 1L : 0L);
                statement.bindLong(58, entity3.getDenyGroupCommunication());
                statement.bindLong(59, entity3.isAllowToCreateChannel());
                // The multicast IP address at position 60 is a nullable String and is stored as
                // text exactly as returned.
                String _packageNames = entity3.getMulticastIPAddress();
                if (_packageNames == null) {
                    statement.bindNull(60);
                } else {
                    statement.bindString(60, _packageNames);
                }
                // The final placeholder, 61, takes getContactIndex. A null Integer binds NULL, and
                // a value such as 12 is widened to 12L.
                Integer _contentUri = entity3.getContactIndex();
                if (_contentUri == null) {
                    statement.bindNull(61);
                } else {
                    statement.bindLong(61, _contentUri.intValue());
                }
                break;
            }
            // Variant 3 writes a SystemFavoriteContact into sys_favorite_contact with OR REPLACE
            // and three placeholders: id, system contact id and phone number. Every value here is
            // nullable, so a favorite with only a phone number set binds NULL at positions 1 and
            // 2.
            case 3: {
                SystemFavoriteContact signature = (SystemFavoriteContact) entity;
                // A null Integer id binds NULL at position 1. Otherwise its int value is widened
                // to long before binding.
                Integer _showCallIcon = signature.getId();
                if (_showCallIcon == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _showCallIcon.intValue());
                }
                // In this entity the system contact id is a String and is bound with bindString,
                // unlike ContactEntity, where the getter of the same name returns a Long.
                String _keysToRemove = signature.getSystemContactId();
                if (_keysToRemove == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _keysToRemove);
                }
                String _phoneNumber = signature.getPhoneNumber();
                if (_phoneNumber == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _phoneNumber);
                }
                break;
            }
            // Variant 4 binds the same sixty-one contact values in the same order as variant 2,
            // but its SQL uses OR REPLACE. A contact that clashes on a unique or primary-key
            // column therefore replaces the stored row instead of aborting the statement.
            case 4: {
                // Casting to ContactEntity means variants 2, 4 and 7 all accept the same entity
                // class. Only the conflict clause in createQuery separates variant 2 from the
                // other two.
                ContactEntity _multicastIpAddress = (ContactEntity) entity;
                Long _owner = _multicastIpAddress.getSystemContactId();
                if (_owner == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _owner.longValue());
                }
                String appDependencyGroupName = _multicastIpAddress.getDisplayName();
                if (appDependencyGroupName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, appDependencyGroupName);
                }
                String externalLinkAccess = _multicastIpAddress.getNormalizedName();
                if (externalLinkAccess == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, externalLinkAccess);
                }
                String userConnectedStatus = _multicastIpAddress.getPhotoUri();
                if (userConnectedStatus == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, userConnectedStatus);
                }
                String reason = _multicastIpAddress.getSortKey();
                if (reason == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, reason);
                }
                String geolocationApplicationData = _multicastIpAddress.getVersion();
                if (geolocationApplicationData == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, geolocationApplicationData);
                }
                statement.bindLong(7, _multicastIpAddress.getTypeMgm());
                statement.bindLong(8, _multicastIpAddress.getAdmin());
                statement.bindLong(9, _multicastIpAddress.getHidden());
                String widgetMessageId = _multicastIpAddress.getCustomStatus();
                if (widgetMessageId == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, widgetMessageId);
                }
                String isOperational = _multicastIpAddress.getEmail();
                if (isOperational == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, isOperational);
                }
                String userReachabilityDetail = _multicastIpAddress.getPosition();
                if (userReachabilityDetail == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, userReachabilityDetail);
                }
                String contactOperationalStatusId = _multicastIpAddress.getFirstName();
                if (contactOperationalStatusId == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, contactOperationalStatusId);
                }
                String prearrangedCallGroupId = _multicastIpAddress.getLastName();
                if (prearrangedCallGroupId == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, prearrangedCallGroupId);
                }
                String prearrangedEmergencyCallGroupId = _multicastIpAddress.getPictureTimestamp();
                if (prearrangedEmergencyCallGroupId == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, prearrangedEmergencyCallGroupId);
                }
                String groupContactId = _multicastIpAddress.getContactGroupName();
                if (groupContactId == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, groupContactId);
                }
                String phones = _multicastIpAddress.getGroupPhoneNumbers();
                if (phones == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, phones);
                }
                Long prearrangedAudioConferenceGroupId = _multicastIpAddress.getContactGroupId();
                if (prearrangedAudioConferenceGroupId == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, prearrangedAudioConferenceGroupId.longValue());
                }
                String rolePosition = _multicastIpAddress.getContactIds();
                if (rolePosition == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, rolePosition);
                }
                // As in variant 2, positions 20 to 26 are bound exactly as their getters return
                // them, so a maintainer editing one contact layout must keep these seven in the
                // same order here.
                statement.bindLong(20, _multicastIpAddress.is_TOTR_installed());
                statement.bindLong(21, _multicastIpAddress.isGroup());
                statement.bindLong(22, _multicastIpAddress.isPushed());
                statement.bindLong(23, _multicastIpAddress.getAllowVoip());
                statement.bindLong(24, _multicastIpAddress.getAllowWalkieTalkie());
                statement.bindLong(25, _multicastIpAddress.getAllowVoipVideo());
                statement.bindLong(26, _multicastIpAddress.getAllowCallOut());
                String alias = _multicastIpAddress.getRadioChannelName();
                if (alias == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, alias);
                }
                String externalLinkChannel = _multicastIpAddress.getRadioChannelIdentifier();
                if (externalLinkChannel == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, externalLinkChannel);
                }
                statement.bindLong(29, _multicastIpAddress.getChannelLevel());
                statement.bindLong(30, _multicastIpAddress.getSubscriberDataStatus());
                statement.bindLong(31, _multicastIpAddress.getGeolocationUserAvailability());
                statement.bindLong(32, _multicastIpAddress.getCanDeactivateGeolocation());
                statement.bindLong(33, _multicastIpAddress.getGeolocationActivated());
                statement.bindLong(34, _multicastIpAddress.getGeolocationDeviceStatus());
                statement.bindLong(35, _multicastIpAddress.getInDispatcherRightsList());
                statement.bindLong(36, _multicastIpAddress.getAllowVideoStreaming());
                statement.bindLong(37, _multicastIpAddress.getAllowReceiveVideoStreaming());
                statement.bindLong(38, _multicastIpAddress.getAllowShareVideoStreaming());
                statement.bindLong(39, _multicastIpAddress.getAvailableOnlyRecipient());
                // The supervisory level again maps null to NULL at position 40, keeping this
                // case's null handling identical to variant 2.
                Long label = _multicastIpAddress.getWtSupervisoryLevel();
                if (label == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindLong(40, label.longValue());
                }
                String localIdentifier = _multicastIpAddress.getLastLocalUpdate();
                if (localIdentifier == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, localIdentifier);
                }
                String uploadOnLocalDestination = _multicastIpAddress.getLastServerUpdate();
                if (uploadOnLocalDestination == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindString(42, uploadOnLocalDestination);
                }
                statement.bindLong(43, _multicastIpAddress.getUserReachability());
                String prearrangedAudioConferenceGroupId2 = _multicastIpAddress.getGroupIds();
                if (prearrangedAudioConferenceGroupId2 == null) {
                    statement.bindNull(44);
                } else {
                    statement.bindString(44, prearrangedAudioConferenceGroupId2);
                }
                statement.bindLong(45, _multicastIpAddress.getContactOperationalStatusId());
                String contactGroupId2 = _multicastIpAddress.getPrearrangedCallGroupId();
                if (contactGroupId2 == null) {
                    statement.bindNull(46);
                } else {
                    statement.bindString(46, contactGroupId2);
                }
                String alert = _multicastIpAddress.getPrearrangedEmergencyCallGroupId();
                if (alert == null) {
                    statement.bindNull(47);
                } else {
                    statement.bindString(47, alert);
                }
                statement.bindLong(48, _multicastIpAddress.getGroupAutoConnection());
                statement.bindLong(49, _multicastIpAddress.getGroupDenyTransmission());
                statement.bindLong(50, _multicastIpAddress.getExternalLinkChannel());
                statement.bindLong(51, _multicastIpAddress.getUserConnectedStatus());
                String roleIconId = _multicastIpAddress.getPrearrangedAudioConferenceGroupId();
                if (roleIconId == null) {
                    statement.bindNull(52);
                } else {
                    statement.bindString(52, roleIconId);
                }
                statement.bindLong(53, _multicastIpAddress.isGuest());
                String pendingPushKey = _multicastIpAddress.getAlias();
                if (pendingPushKey == null) {
                    statement.bindNull(54);
                } else {
                    statement.bindString(54, pendingPushKey);
                }
                statement.bindLong(55, _multicastIpAddress.isMember());
                statement.bindLong(56, _multicastIpAddress.getContactType());
                // The boolean favourite flag is converted the same way as in variant 2: true binds
                // 1, false binds 0.
                statement.bindLong(57, _multicastIpAddress.isFavorite() ? 1L : 0L);
                statement.bindLong(58, _multicastIpAddress.getDenyGroupCommunication());
                statement.bindLong(59, _multicastIpAddress.isAllowToCreateChannel());
                String statusType = _multicastIpAddress.getMulticastIPAddress();
                if (statusType == null) {
                    statement.bindNull(60);
                } else {
                    statement.bindString(60, statusType);
                }
                // The contact index closes the list at position 61. Null binds NULL and 12 binds
                // 12L, matching the other two contact cases.
                Integer interactionType = _multicastIpAddress.getContactIndex();
                if (interactionType == null) {
                    statement.bindNull(61);
                } else {
                    statement.bindLong(61, interactionType.intValue());
                }
                break;
            }
            // Variant 5 writes a VoipChannelEntity into voip_channel with OR REPLACE and nine
            // placeholders. The binding order is the same as bindVoipChannel, which variant 27
            // uses for the OR ABORT version of this insert.
            case 5: {
                VoipChannelEntity linkType = (VoipChannelEntity) entity;
                // The row id is a nullable Integer. Null binds NULL at position 1, and any other
                // value is widened to long.
                Integer _alarmLevel = linkType.get_id();
                if (_alarmLevel == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _alarmLevel.intValue());
                }
                // getChannelSessionId goes straight to bindLong, so position 2 always holds a
                // number. The same is true for the five channel values at positions 5 to 9.
                statement.bindLong(2, linkType.getChannelSessionId());
                // The last activation start and end dates are Strings, stored as text, and either
                // one may be NULL independently of the other.
                String category = linkType.getLastActivationStartDate();
                if (category == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, category);
                }
                String viewType = linkType.getLastActivationEndDate();
                if (viewType == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, viewType);
                }
                statement.bindLong(5, linkType.getActiveChannel());
                statement.bindLong(6, linkType.getMultiChannelLevel());
                statement.bindLong(7, linkType.getVisitorChannel());
                statement.bindLong(8, linkType.getFavoriteChannel());
                statement.bindLong(9, linkType.is_shared_Channel());
                break;
            }
            // Variant 6 stores a RoleIconEntity in role_icon with OR REPLACE and six placeholders:
            // row id, role icon id, name, picture, last modification date and picture timestamp.
            // Each string is null-checked on its own.
            case 6: {
                RoleIconEntity _ignoredState = (RoleIconEntity) entity;
                // A null row id binds NULL at position 1. A value such as 8 is widened to 8L.
                Integer appId = _ignoredState.get_id();
                if (appId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, appId.intValue());
                }
                // The role icon id is bound without a null branch, so position 2 always holds a
                // number, while the row id before it may be NULL.
                statement.bindLong(2, _ignoredState.getRoleIconId());
                String contactPicture = _ignoredState.getName();
                if (contactPicture == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, contactPicture);
                }
                String link = _ignoredState.getPicture();
                if (link == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, link);
                }
                String counterType = _ignoredState.getLastModificationDate();
                if (counterType == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, counterType);
                }
                String url = _ignoredState.getPictureTimestamp();
                if (url == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, url);
                }
                break;
            }
            // Variant 7 repeats variant 4 exactly: the same contacts SQL with OR REPLACE and the
            // same sixty-one bindings in the same order. Both produce identical rows for the same
            // ContactEntity.
            case 7: {
                ContactEntity _deviceLabel = (ContactEntity) entity;
                Long deviceType = _deviceLabel.getSystemContactId();
                if (deviceType == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, deviceType.longValue());
                }
                String labelName = _deviceLabel.getDisplayName();
                if (labelName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, labelName);
                }
                String _role10 = _deviceLabel.getNormalizedName();
                if (_role10 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _role10);
                }
                String _uri = _deviceLabel.getPhotoUri();
                if (_uri == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _uri);
                }
                String userReachabilityDetail2 = _deviceLabel.getSortKey();
                if (userReachabilityDetail2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, userReachabilityDetail2);
                }
                String multicastIpList = _deviceLabel.getVersion();
                if (multicastIpList == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, multicastIpList);
                }
                statement.bindLong(7, _deviceLabel.getTypeMgm());
                statement.bindLong(8, _deviceLabel.getAdmin());
                statement.bindLong(9, _deviceLabel.getHidden());
                String multicastIpInterface = _deviceLabel.getCustomStatus();
                if (multicastIpInterface == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, multicastIpInterface);
                }
                String ttl = _deviceLabel.getEmail();
                if (ttl == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, ttl);
                }
                String isCallBar = _deviceLabel.getPosition();
                if (isCallBar == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, isCallBar);
                }
                String enabledInitiator = _deviceLabel.getFirstName();
                if (enabledInitiator == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, enabledInitiator);
                }
                String nextEscalationDate = _deviceLabel.getLastName();
                if (nextEscalationDate == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, nextEscalationDate);
                }
                String escalationLevel = _deviceLabel.getPictureTimestamp();
                if (escalationLevel == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, escalationLevel);
                }
                String processStatus = _deviceLabel.getContactGroupName();
                if (processStatus == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, processStatus);
                }
                String allowedTextToSpeechModes = _deviceLabel.getGroupPhoneNumbers();
                if (allowedTextToSpeechModes == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, allowedTextToSpeechModes);
                }
                Long contactId = _deviceLabel.getContactGroupId();
                if (contactId == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, contactId.longValue());
                }
                String groupId = _deviceLabel.getContactIds();
                if (groupId == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, groupId);
                }
                statement.bindLong(20, _deviceLabel.is_TOTR_installed());
                statement.bindLong(21, _deviceLabel.isGroup());
                statement.bindLong(22, _deviceLabel.isPushed());
                statement.bindLong(23, _deviceLabel.getAllowVoip());
                statement.bindLong(24, _deviceLabel.getAllowWalkieTalkie());
                statement.bindLong(25, _deviceLabel.getAllowVoipVideo());
                statement.bindLong(26, _deviceLabel.getAllowCallOut());
                String widgetId = _deviceLabel.getRadioChannelName();
                if (widgetId == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, widgetId);
                }
                String allowedTextToSpeechModes2 = _deviceLabel.getRadioChannelIdentifier();
                if (allowedTextToSpeechModes2 == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, allowedTextToSpeechModes2);
                }
                statement.bindLong(29, _deviceLabel.getChannelLevel());
                statement.bindLong(30, _deviceLabel.getSubscriberDataStatus());
                statement.bindLong(31, _deviceLabel.getGeolocationUserAvailability());
                statement.bindLong(32, _deviceLabel.getCanDeactivateGeolocation());
                statement.bindLong(33, _deviceLabel.getGeolocationActivated());
                statement.bindLong(34, _deviceLabel.getGeolocationDeviceStatus());
                statement.bindLong(35, _deviceLabel.getInDispatcherRightsList());
                statement.bindLong(36, _deviceLabel.getAllowVideoStreaming());
                statement.bindLong(37, _deviceLabel.getAllowReceiveVideoStreaming());
                statement.bindLong(38, _deviceLabel.getAllowShareVideoStreaming());
                statement.bindLong(39, _deviceLabel.getAvailableOnlyRecipient());
                Long contactIds = _deviceLabel.getWtSupervisoryLevel();
                if (contactIds == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindLong(40, contactIds.longValue());
                }
                String generateVerhoeffDigit = _deviceLabel.getLastLocalUpdate();
                if (generateVerhoeffDigit == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, generateVerhoeffDigit);
                }
                String widgetCategory = _deviceLabel.getLastServerUpdate();
                if (widgetCategory == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindString(42, widgetCategory);
                }
                statement.bindLong(43, _deviceLabel.getUserReachability());
                String ownPhoneNumber = _deviceLabel.getGroupIds();
                if (ownPhoneNumber == null) {
                    statement.bindNull(44);
                } else {
                    statement.bindString(44, ownPhoneNumber);
                }
                statement.bindLong(45, _deviceLabel.getContactOperationalStatusId());
                String windowType = _deviceLabel.getPrearrangedCallGroupId();
                if (windowType == null) {
                    statement.bindNull(46);
                } else {
                    statement.bindString(46, windowType);
                }
                String availableOnlyRecipient = _deviceLabel.getPrearrangedEmergencyCallGroupId();
                if (availableOnlyRecipient == null) {
                    statement.bindNull(47);
                } else {
                    statement.bindString(47, availableOnlyRecipient);
                }
                statement.bindLong(48, _deviceLabel.getGroupAutoConnection());
                statement.bindLong(49, _deviceLabel.getGroupDenyTransmission());
                statement.bindLong(50, _deviceLabel.getExternalLinkChannel());
                statement.bindLong(51, _deviceLabel.getUserConnectedStatus());
                String recipientNumber = _deviceLabel.getPrearrangedAudioConferenceGroupId();
                if (recipientNumber == null) {
                    statement.bindNull(52);
                } else {
                    statement.bindString(52, recipientNumber);
                }
                statement.bindLong(53, _deviceLabel.isGuest());
                String groupRecipientNumber = _deviceLabel.getAlias();
                if (groupRecipientNumber == null) {
                    statement.bindNull(54);
                } else {
                    statement.bindString(54, groupRecipientNumber);
                }
                statement.bindLong(55, _deviceLabel.isMember());
                statement.bindLong(56, _deviceLabel.getContactType());
                // The boolean favourite flag is again stored as 1 for true and 0 for false.
                statement.bindLong(57, _deviceLabel.isFavorite() ? 1L : 0L);
                statement.bindLong(58, _deviceLabel.getDenyGroupCommunication());
                statement.bindLong(59, _deviceLabel.isAllowToCreateChannel());
                String callSessionId = _deviceLabel.getMulticastIPAddress();
                if (callSessionId == null) {
                    statement.bindNull(60);
                } else {
                    statement.bindString(60, callSessionId);
                }
                Integer groupId2 = _deviceLabel.getContactIndex();
                if (groupId2 == null) {
                    statement.bindNull(61);
                } else {
                    statement.bindLong(61, groupId2.intValue());
                }
                break;
            }
            // Variant 8 inserts a PhonesEntity into phones with OR REPLACE and fifty-one
            // placeholders. The binding sequence is identical to bindPhone, which variant 23 uses
            // with OR ABORT. An edit to one must be mirrored in the other so both inserts keep
            // writing the same positions.
            case 8: {
                PhonesEntity officeFax = (PhonesEntity) entity;
                // A null system contact id binds NULL at position 1. A value such as 42 binds 42.
                Long _allowWalkieTalkie = officeFax.getSystemContactId();
                if (_allowWalkieTalkie == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _allowWalkieTalkie.longValue());
                }
                // MGM type and device type are bound directly, so positions 2 and 3 always hold
                // numbers. The international number at 4 is a nullable String.
                statement.bindLong(2, officeFax.getMgmType());
                statement.bindLong(3, officeFax.getDeviceType());
                String mobilePhone = officeFax.getInternationalNumber();
                if (mobilePhone == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, mobilePhone);
                }
                // isValid returns a value bindLong accepts and is stored as returned, with no
                // true/false conversion. Sync, admin, hidden and isPushed at positions 7 to 10 are
                // bound the same way.
                statement.bindLong(5, officeFax.isValid());
                String pbxLine = officeFax.getFqdn();
                if (pbxLine == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, pbxLine);
                }
                statement.bindLong(7, officeFax.getSync());
                statement.bindLong(8, officeFax.getAdmin());
                statement.bindLong(9, officeFax.getHidden());
                statement.bindLong(10, officeFax.isPushed());
                // Latitude and longitude are nullable Doubles. The non-null branch auto-unboxes
                // them into bindDouble, so 45.5 is stored as the REAL 45.5, and null stays NULL
                // rather than becoming 0.0.
                Double workPhone = officeFax.getGeolocationLatitude();
                if (workPhone == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindDouble(11, workPhone);
                }
                Double assistantPhone = officeFax.getGeolocationLongitude();
                if (assistantPhone == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindDouble(12, assistantPhone);
                }
                // Accuracy is a nullable Long and address a nullable String. Either may be NULL
                // without affecting the others.
                Long geolocationMnc = officeFax.getGeolocationAccuracy();
                if (geolocationMnc == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, geolocationMnc.longValue());
                }
                String geolocationSpeed = officeFax.getGeolocationAddress();
                if (geolocationSpeed == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, geolocationSpeed);
                }
                // Geolocation speed, unlike the accuracy before it, has no null branch and is
                // always bound as a number.
                statement.bindLong(15, officeFax.getGeolocationSpeed());
                String geolocationUserAvailability = officeFax.getLastSubscriberDataDate();
                if (geolocationUserAvailability == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, geolocationUserAvailability);
                }
                statement.bindLong(17, officeFax.getGeolocationUserAvailability());
                // Battery level and signal strength are nullable Longs at positions 18 and 19. The
                // network type between them and the next number is a nullable String.
                Long geolocationBatteryLevel = officeFax.getGeolocationBatteryLevel();
                if (geolocationBatteryLevel == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, geolocationBatteryLevel.longValue());
                }
                Long wtSupervisoryLevel = officeFax.getGeolocationSignalStrength();
                if (wtSupervisoryLevel == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, wtSupervisoryLevel.longValue());
                }
                String geolocationMcc = officeFax.getGeolocationNetworkType();
                if (geolocationMcc == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, geolocationMcc);
                }
                Long geolocationMnc2 = officeFax.getWtSupervisoryLevel();
                if (geolocationMnc2 == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, geolocationMnc2.longValue());
                }
                String externalLinkAccess = officeFax.getRobotType();
                if (externalLinkAccess == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, externalLinkAccess);
                }
                String multicastIpInterface = officeFax.getBatteryNetworkDate();
                if (multicastIpInterface == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, multicastIpInterface);
                }
                // Positions 24 to 26 take type, error reason and reachability straight into
                // bindLong, so none of them can be NULL.
                statement.bindLong(24, officeFax.getType());
                statement.bindLong(25, officeFax.getGeolocationErrorReason());
                statement.bindLong(26, officeFax.getUserReachability());
                String geolocationErrorReasonDate = officeFax.getGeolocationErrorReasonDate();
                if (geolocationErrorReasonDate == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, geolocationErrorReasonDate);
                }
                Long workPhone2 = officeFax.getGeolocationErrorReasonAccuracy();
                if (workPhone2 == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindLong(28, workPhone2.longValue());
                }
                String appStartingTime = officeFax.getGeolocationApplicationData();
                if (appStartingTime == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, appStartingTime);
                }
                // Operational status id, role icon id and connected status fill positions 30 to 32
                // as plain numbers.
                statement.bindLong(30, officeFax.getPhoneOperationalStatusId());
                statement.bindLong(31, officeFax.getRoleIconId());
                statement.bindLong(32, officeFax.getUserConnectedStatus());
                Integer processTotalSteps = officeFax.getCount();
                if (processTotalSteps == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindLong(33, processTotalSteps.intValue());
                }
                Long creationDate = officeFax.getSequence();
                if (creationDate == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindLong(34, creationDate.longValue());
                }
                statement.bindLong(35, officeFax.getSchemaVersion());
                String schemaTtl = officeFax.getLabel();
                if (schemaTtl == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindString(36, schemaTtl);
                }
                statement.bindLong(37, officeFax.getStartTime());
                statement.bindLong(38, officeFax.getEndTime());
                statement.bindLong(39, officeFax.getRetryDelay());
                String htmlBody = officeFax.getZoneName();
                if (htmlBody == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindString(40, htmlBody);
                }
                String carrierName = officeFax.getCarrierName();
                if (carrierName == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, carrierName);
                }
                // The final ten positions, 42 to 51, are all bound straight from their getters, so
                // none of them can be NULL.
                statement.bindLong(42, officeFax.getCreatedDate());
                statement.bindLong(43, officeFax.getUpdatedDate());
                statement.bindLong(44, officeFax.getLastCallDate());
                statement.bindLong(45, officeFax.getLastSmsDate());
                statement.bindLong(46, officeFax.getCallCount());
                statement.bindLong(47, officeFax.getSmsCount());
                statement.bindLong(48, officeFax.getAttempts());
                statement.bindLong(49, officeFax.getRevision());
                statement.bindLong(50, officeFax.getPriority());
                statement.bindLong(51, officeFax.getExpiryDate());
                break;
            }
            // Variant 9 is the OR ABORT insert into delivery with nine placeholders. The
            // referenced message id at position 1 is bound without a null check, while every later
            // value can be NULL. A row that conflicts on a unique or primary-key column makes the
            // insert fail instead of replacing the stored delivery.
            case 9: {
                DeliveryEntity _badgeIcon = (DeliveryEntity) entity;
                statement.bindLong(1, _badgeIcon.getRefMessageId());
                // Address, server date and local date at positions 2 to 4 are nullable Strings, so
                // a delivery can be recorded before either date is known.
                String _description = _badgeIcon.getAddress();
                if (_description == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _description);
                }
                String _customStatus = _badgeIcon.getDeliveryServerDate();
                if (_customStatus == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _customStatus);
                }
                String _sortKey = _badgeIcon.getDeliveryLocalDate();
                if (_sortKey == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _sortKey);
                }
                // A null delivery Integer binds NULL at position 5. Otherwise its int value is
                // widened to long.
                Integer _type = _badgeIcon.getDelivery();
                if (_type == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _type.intValue());
                }
                // The fallback uuid, fail reason and filter reason are independent nullable
                // Strings at positions 6 to 8.
                String _filterPosition = _badgeIcon.getDeliveryFallbackUuid();
                if (_filterPosition == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _filterPosition);
                }
                String _priority = _badgeIcon.getFailReason();
                if (_priority == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _priority);
                }
                String _text1 = _badgeIcon.getFilterReason();
                if (_text1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _text1);
                }
                // The delivery id closes the list as a nullable Integer. Null binds NULL and 9
                // binds 9L.
                Integer _showStarIcon = _badgeIcon.getDeliveryId();
                if (_showStarIcon == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, _showStarIcon.intValue());
                }
                break;
            }
            // Variant 10 writes a FileInfoEntity into file_info with OR REPLACE and five
            // placeholders: id, path, name, MIME type and size. Only the size is bound without a
            // null check.
            case 10: {
                FileInfoEntity _notificationStyleBigText = (FileInfoEntity) entity;
                // The id is a nullable Integer, so a record without an id binds NULL at position
                // 1.
                Integer fileId = _notificationStyleBigText.getId();
                if (fileId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, fileId.intValue());
                }
                String filePath = _notificationStyleBigText.getPath();
                if (filePath == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, filePath);
                }
                String fileName = _notificationStyleBigText.getName();
                if (fileName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, fileName);
                }
                String fileMimeType = _notificationStyleBigText.getMimeType();
                if (fileMimeType == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, fileMimeType);
                }
                // getSize goes straight to bindLong, so the size column always holds a number.
                statement.bindLong(5, _notificationStyleBigText.getSize());
                break;
            }
            // Variant 11 fills geolocation_data with OR REPLACE from a GeoLocationDataEntity. It
            // reads timestamp, type, userData and status straight from fields and only the fifth
            // value through a getter. The two numeric fields have no null branch; the two String
            // fields and the Long from getLastUpdate do.
            case 11: {
                GeoLocationDataEntity _text12 = (GeoLocationDataEntity) entity;
                // Reading the public fields directly bypasses any getter logic the entity might
                // have. Whatever the fields hold at bind time is what gets stored.
                statement.bindLong(1, _text12.timestamp);
                statement.bindLong(2, _text12.type);
                String _description6 = _text12.userData;
                if (_description6 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _description6);
                }
                String _currentDate = _text12.status;
                if (_currentDate == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _currentDate);
                }
                // A null Long from getLastUpdate binds NULL at position 5. A value of 1000 binds
                // 1000.
                Long _multiple = _text12.getLastUpdate();
                if (_multiple == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, _multiple.longValue());
                }
                break;
            }
            // Variant 12 stores a GeolocationEntity in geolocation with OR REPLACE and twenty-one
            // placeholders. The first placeholder is written as nullif(?, 0) in the SQL, so the
            // primitive id bound here becomes NULL whenever it is 0. An id of 0 stores NULL, while
            // an id of 7 stores 7.
            case 12: {
                GeolocationEntity userNumberSSI = (GeolocationEntity) entity;
                statement.bindLong(1, userNumberSSI.get_id());
                // The phone number at position 2 is a nullable String. The entity can be written
                // with NULL there.
                String enableAutoScrollOnSend = userNumberSSI.getPhoneNumber();
                if (enableAutoScrollOnSend == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, enableAutoScrollOnSend);
                }
                // Latitude and longitude go straight to bindDouble with no null branch, so
                // positions 3 and 4 are always REAL values. Accuracy at position 5 is a nullable
                // Double and may be NULL.
                statement.bindDouble(3, userNumberSSI.getLatitude());
                statement.bindDouble(4, userNumberSSI.getLongitude());
                Double isBusy = userNumberSSI.getAccuracy();
                if (isBusy == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, isBusy);
                }
                // Address, last subscriber data date, network type and battery/network date are
                // nullable Strings scattered through positions 6 to 10. Each is checked on its
                // own.
                String geoAreaScanratePrefetch = userNumberSSI.getAddress();
                if (geoAreaScanratePrefetch == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, geoAreaScanratePrefetch);
                }
                String geolocationErrorReasonDate = userNumberSSI.getLastSubscriberDataDate();
                if (geolocationErrorReasonDate == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, geolocationErrorReasonDate);
                }
                // Battery level, signal strength, error reason and error accuracy are nullable
                // Integers. Each null becomes NULL, and each value is widened to long before
                // binding.
                Integer processTotalSteps2 = userNumberSSI.getBatteryLevel();
                if (processTotalSteps2 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, processTotalSteps2.intValue());
                }
                String carrierName = userNumberSSI.getNetworkType();
                if (carrierName == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, carrierName);
                }
                String pendingPullKey = userNumberSSI.getBatteryNetworkDate();
                if (pendingPullKey == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, pendingPullKey);
                }
                Integer recipientType = userNumberSSI.getSignalStrength();
                if (recipientType == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, recipientType.intValue());
                }
                // Speed is a nullable Long. Null binds NULL; otherwise its long value is bound
                // unchanged.
                Long date = userNumberSSI.getSpeed();
                if (date == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, date.longValue());
                }
                Integer geolocationErrorReasonAccuracy = userNumberSSI.getGeolocationErrorReason();
                if (geolocationErrorReasonAccuracy == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, geolocationErrorReasonAccuracy.intValue());
                }
                String availableOnlyRecipient = userNumberSSI.getGeolocationErrorReasonDate();
                if (availableOnlyRecipient == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, availableOnlyRecipient);
                }
                Integer multiThreadMode = userNumberSSI.getGeolocationErrorReasonAccuracy();
                if (multiThreadMode == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, multiThreadMode.intValue());
                }
                // Application data, MCC and MNC at positions 16 to 18 are nullable Strings, so an
                // MCC such as "208" is stored as text, not as a number.
                String multicastHops = userNumberSSI.getGeolocationApplicationData();
                if (multicastHops == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, multicastHops);
                }
                String multicastTtl = userNumberSSI.getGeolocationMcc();
                if (multicastTtl == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, multicastTtl);
                }
                String geolocationErrorReasonAccuracy2 = userNumberSSI.getGeolocationMnc();
                if (geolocationErrorReasonAccuracy2 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, geolocationErrorReasonAccuracy2);
                }
                // The last three positions, activation, subscriber data status and device status,
                // are bound directly and are never NULL.
                statement.bindLong(19, userNumberSSI.getGeolocationActivated());
                statement.bindLong(20, userNumberSSI.getSubscriberDataStatus());
                statement.bindLong(21, userNumberSSI.getGeolocationDeviceStatus());
                break;
            }
            // Variant 13 writes a GmkEntity into gmk with OR REPLACE and eight placeholders. The
            // group id and timestamp at positions 1 and 2 are bound without a null check. The five
            // Strings and the final Long each map null to NULL.
            case 13: {
                GmkEntity globalGmk = (GmkEntity) entity;
                // getGroupId and getKmsCugTimestamp go straight to bindLong, so these two
                // positions always hold numbers.
                statement.bindLong(1, globalGmk.getGroupId());
                statement.bindLong(2, globalGmk.getKmsCugTimestamp());
                String defaultGmkiDigit = globalGmk.getGmkIMessage();
                if (defaultGmkiDigit == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, defaultGmkiDigit);
                }
                String isDefaultGmk = globalGmk.getGmkValue();
                if (isDefaultGmk == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, isDefaultGmk);
                }
                String updateDefaultGmk = globalGmk.getGmkId();
                if (updateDefaultGmk == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, updateDefaultGmk);
                }
                String geolocationMcc = globalGmk.getGmkRand();
                if (geolocationMcc == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, geolocationMcc);
                }
                String lastUpdateDate = globalGmk.getCsbId();
                if (lastUpdateDate == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, lastUpdateDate);
                }
                // The final Long from getGmkTime binds NULL when absent. A value such as 500 binds
                // 500.
                Long katdsId = globalGmk.getGmkTime();
                if (katdsId == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, katdsId.longValue());
                }
                break;
            }
            // Variant 14 writes a PckEntity into pck with OR REPLACE and eight placeholders. Only
            // the timestamp at position 3 is bound without a null check. The six Strings
            // (recipient number, recipient fqdn, and the getPckIMessageHash, getPckValue, getPckId
            // and getPckRand values) and the final Long from getPckDbId each bind NULL when null.
            case 14: {
                PckEntity pck = (PckEntity) entity;
                String recipientNumber = pck.getRecipientNumber();
                if (recipientNumber == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, recipientNumber);
                }
                String recipientFqdn = pck.getRecipientFqdn();
                if (recipientFqdn == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, recipientFqdn);
                }
                // The timestamp is the single value here that can never be NULL.
                statement.bindLong(3, pck.getPckTimestamp());
                String pckIMessageHash = pck.getPckIMessageHash();
                if (pckIMessageHash == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, pckIMessageHash);
                }
                String pckValue = pck.getPckValue();
                if (pckValue == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, pckValue);
                }
                String pckId = pck.getPckId();
                if (pckId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, pckId);
                }
                String pckRand = pck.getPckRand();
                if (pckRand == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, pckRand);
                }
                // A null database id binds NULL in the last position. A value such as 3 binds 3.
                Long pckDbId = pck.getPckDbId();
                if (pckDbId == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, pckDbId.longValue());
                }
                break;
            }
            // Variant 15 inserts a ThreadEntity into threads with OR REPLACE and forty-two
            // placeholders. Variant 16 binds the same values in the same order under OR ABORT, so
            // the two cases must stay identical for the shared column list in createQuery to
            // remain valid.
            case 15: {
                ThreadEntity _booleanValue2 = (ThreadEntity) entity;
                // The system thread id is a nullable Long. A thread without one binds NULL at
                // position 1.
                Long _session = _booleanValue2.getSystemThreadId();
                if (_session == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _session.longValue());
                }
                // The thread uuid at position 2 is a nullable String and is stored as text exactly
                // as returned.
                String _cloudSimIdentity = _booleanValue2.getThreadUuid();
                if (_cloudSimIdentity == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _cloudSimIdentity);
                }
                // The last message id is bound directly, whereas the value from
                // getLastMgmMessageId after it is a nullable Long and may be NULL.
                statement.bindLong(3, _booleanValue2.getLastMessageId());
                Long _isCloudSimEnabled = _booleanValue2.getLastMgmMessageId();
                if (_isCloudSimEnabled == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, _isCloudSimEnabled.longValue());
                }
                // Recipient ids, group contact ids, date and the getMgmDate value at positions 5
                // to 8 are Strings, so lists and dates are stored as text and each may be NULL.
                String _keyfileData = _booleanValue2.getRecipientIds();
                if (_keyfileData == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _keyfileData);
                }
                String _systemTus = _booleanValue2.getGroupContactIds();
                if (_systemTus == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _systemTus);
                }
                String key = _booleanValue2.getDate();
                if (key == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, key);
                }
                String _mgmDate = _booleanValue2.getMgmDate();
                if (_mgmDate == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _mgmDate);
                }
                // Failed type, draft flag and the two unread counts are bound straight from their
                // getters, so positions 9 to 12 always hold numbers. An unread count of 5 is
                // stored as 5.
                statement.bindLong(9, _booleanValue2.getFailedType());
                statement.bindLong(10, _booleanValue2.getHasDraft());
                statement.bindLong(11, _booleanValue2.getUnreadCount());
                statement.bindLong(12, _booleanValue2.getUnreadMgmCount());
                // Group id and group name are nullable Strings. The thread type after them at
                // position 15 is bound directly.
                String _messageCount = _booleanValue2.getGroupId();
                if (_messageCount == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _messageCount);
                }
                String _activeGroupName = _booleanValue2.getGroupName();
                if (_activeGroupName == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _activeGroupName);
                }
                statement.bindLong(15, _booleanValue2.getThreadType());
                // The active group is a nullable Long. Null binds NULL at position 16.
                Long _activeGroupId = _booleanValue2.getActiveGroup();
                if (_activeGroupId == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, _activeGroupId.longValue());
                }
                // isBusiness and owner go straight into bindLong. The is-named getter already
                // returns a number, so no true/false conversion happens here, unlike
                // ContactEntity.isFavorite.
                statement.bindLong(17, _booleanValue2.isBusiness());
                statement.bindLong(18, _booleanValue2.getOwner());
                String _value = _booleanValue2.getSharedChannelID();
                if (_value == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, _value);
                }
                String _messageIds = _booleanValue2.getServerConversationId();
                if (_messageIds == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, _messageIds);
                }
                // The more-messages flag and emergency alert state are plain numbers. The
                // emergency alert level after them is a nullable Long.
                statement.bindLong(21, _booleanValue2.getHasMoreMessages());
                statement.bindLong(22, _booleanValue2.getEmergencyAlertState());
                Long _longValue3 = _booleanValue2.getEmergencyAlertLevel();
                if (_longValue3 == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, _longValue3.longValue());
                }
                String _isImageLarge = _booleanValue2.getThreadParticipantsName();
                if (_isImageLarge == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, _isImageLarge);
                }
                String _image2 = _booleanValue2.getProcessTemplateIcon();
                if (_image2 == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, _image2);
                }
                // Available-only-recipient and call-out at positions 26 and 27 are plain numbers.
                // The added users list at 28 is a nullable String.
                statement.bindLong(26, _booleanValue2.getAvailableOnlyRecipient());
                statement.bindLong(27, _booleanValue2.getCallOut());
                String _addedUsers = _booleanValue2.getGroupAddedUsers();
                if (_addedUsers == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, _addedUsers);
                }
                // Alert type is a nullable Long, and the alerter number after it is a nullable
                // String. The call-in-progress value at 31 is a plain number.
                Long _alerterName = _booleanValue2.getAlertType();
                if (_alerterName == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindLong(29, _alerterName.longValue());
                }
                String _audioConferenceEndDate = _booleanValue2.getAlerterNumber();
                if (_audioConferenceEndDate == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, _audioConferenceEndDate);
                }
                statement.bindLong(31, _booleanValue2.getCallInProgress());
                // Admin initiator and regular admins are nullable Strings at positions 32 and 33.
                // The audio conference, closed, hidden and broadcast values at 34 to 37 are plain
                // numbers.
                String _audioConferenceInitiatorId = _booleanValue2.getAdminInitiator();
                if (_audioConferenceInitiatorId == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, _audioConferenceInitiatorId);
                }
                String _audioConferenceStartDate = _booleanValue2.getRegularAdmins();
                if (_audioConferenceStartDate == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, _audioConferenceStartDate);
                }
                statement.bindLong(34, _booleanValue2.getAudioConferenceInProgress());
                statement.bindLong(35, _booleanValue2.isClosed());
                statement.bindLong(36, _booleanValue2.getHidden());
                statement.bindLong(37, _booleanValue2.getBroadcastGroupCall());
                // The broadcast call initiator is a nullable Long, so a thread with no broadcast
                // initiator stores NULL at position 38.
                Long _broadcastCallInitiator = _booleanValue2.getBroadcastCallInitiator();
                if (_broadcastCallInitiator == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindLong(38, _broadcastCallInitiator.longValue());
                }
                statement.bindLong(39, _booleanValue2.getLargeConversationGroup());
                // isFavorite and isMuted on ThreadEntity are bound as returned, with no
                // boolean-to-integer conversion.
                statement.bindLong(40, _booleanValue2.isFavorite());
                statement.bindLong(41, _booleanValue2.isMuted());
                // The last placeholder takes getPriority. A null Integer binds NULL, and 2 binds
                // 2L.
                Integer _value1 = _booleanValue2.getPriority();
                if (_value1 == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindLong(42, _value1.intValue());
                }
                break;
            }
            // Variant 16 is the OR ABORT counterpart of variant 15: identical bindings, but a
            // clash on a unique or primary-key column stops the insert with a constraint error
            // instead of replacing the stored thread.
            case 16: {
                ThreadEntity _remappingDefID = (ThreadEntity) entity;
                // Every null check below mirrors variant 15 one for one, so a nullable getter
                // added there needs the same null branch here.
                Long _settingValueCallbackMethod = _remappingDefID.getSystemThreadId();
                if (_settingValueCallbackMethod == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _settingValueCallbackMethod.longValue());
                }
                String _remappingOid = _remappingDefID.getThreadUuid();
                if (_remappingOid == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _remappingOid);
                }
                statement.bindLong(3, _remappingDefID.getLastMessageId());
                Long _settingUpdateFailedFeedbackMethod = _remappingDefID.getLastMgmMessageId();
                if (_settingUpdateFailedFeedbackMethod == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, _settingUpdateFailedFeedbackMethod.longValue());
                }
                String _messageState = _remappingDefID.getRecipientIds();
                if (_messageState == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _messageState);
                }
                String _catMessageState = _remappingDefID.getGroupContactIds();
                if (_catMessageState == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _catMessageState);
                }
                String _validUntil = _remappingDefID.getDate();
                if (_validUntil == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _validUntil);
                }
                String _priorityTaskType = _remappingDefID.getMgmDate();
                if (_priorityTaskType == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _priorityTaskType);
                }
                statement.bindLong(9, _remappingDefID.getFailedType());
                statement.bindLong(10, _remappingDefID.getHasDraft());
                statement.bindLong(11, _remappingDefID.getUnreadCount());
                statement.bindLong(12, _remappingDefID.getUnreadMgmCount());
                String _default = _remappingDefID.getGroupId();
                if (_default == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _default);
                }
                String _isPrivate = _remappingDefID.getGroupName();
                if (_isPrivate == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _isPrivate);
                }
                statement.bindLong(15, _remappingDefID.getThreadType());
                Long _isDataReady = _remappingDefID.getActiveGroup();
                if (_isDataReady == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, _isDataReady.longValue());
                }
                statement.bindLong(17, _remappingDefID.isBusiness());
                statement.bindLong(18, _remappingDefID.getOwner());
                String _currentProgress = _remappingDefID.getSharedChannelID();
                if (_currentProgress == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, _currentProgress);
                }
                String _highestProgress = _remappingDefID.getServerConversationId();
                if (_highestProgress == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, _highestProgress);
                }
                statement.bindLong(21, _remappingDefID.getHasMoreMessages());
                statement.bindLong(22, _remappingDefID.getEmergencyAlertState());
                Long _stepSize = _remappingDefID.getEmergencyAlertLevel();
                if (_stepSize == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, _stepSize.longValue());
                }
                String _conflictAlgorithm = _remappingDefID.getThreadParticipantsName();
                if (_conflictAlgorithm == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, _conflictAlgorithm);
                }
                String _processTemplateIcon = _remappingDefID.getProcessTemplateIcon();
                if (_processTemplateIcon == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, _processTemplateIcon);
                }
                statement.bindLong(26, _remappingDefID.getAvailableOnlyRecipient());
                statement.bindLong(27, _remappingDefID.getCallOut());
                String _title = _remappingDefID.getGroupAddedUsers();
                if (_title == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, _title);
                }
                Long _escalationEnabled = _remappingDefID.getAlertType();
                if (_escalationEnabled == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindLong(29, _escalationEnabled.longValue());
                }
                String _escalationTimeout = _remappingDefID.getAlerterNumber();
                if (_escalationTimeout == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, _escalationTimeout);
                }
                statement.bindLong(31, _remappingDefID.getCallInProgress());
                String _surveyColumns = _remappingDefID.getAdminInitiator();
                if (_surveyColumns == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, _surveyColumns);
                }
                String _OPERATION_INSERT = _remappingDefID.getRegularAdmins();
                if (_OPERATION_INSERT == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, _OPERATION_INSERT);
                }
                statement.bindLong(34, _remappingDefID.getAudioConferenceInProgress());
                statement.bindLong(35, _remappingDefID.isClosed());
                statement.bindLong(36, _remappingDefID.getHidden());
                statement.bindLong(37, _remappingDefID.getBroadcastGroupCall());
                Long _surveyRootRemoted = _remappingDefID.getBroadcastCallInitiator();
                if (_surveyRootRemoted == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindLong(38, _surveyRootRemoted.longValue());
                }
                statement.bindLong(39, _remappingDefID.getLargeConversationGroup());
                statement.bindLong(40, _remappingDefID.isFavorite());
                statement.bindLong(41, _remappingDefID.isMuted());
                Integer _basisId = _remappingDefID.getPriority();
                if (_basisId == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindLong(42, _basisId.intValue());
                }
                break;
            }
            // Variant 17 inserts a MessageEntity into messages with OR ABORT and thirty-seven
            // placeholders. bindMessage, used by variant 25 with OR REPLACE, binds the same
            // getters in the same order.
            case 17: {
                MessageEntity _alarmHour = (MessageEntity) entity;
                // The first three ids are nullable Integers. Each null becomes NULL, and each
                // value is widened from int to long.
                Integer _encryptionKey = _alarmHour.getSystemMessageId();
                if (_encryptionKey == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, _encryptionKey.intValue());
                }
                Integer _refMessageId = _alarmHour.getRefThreadId();
                if (_refMessageId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _refMessageId.intValue());
                }
                Integer _callActive = _alarmHour.getRefAttachmentId();
                if (_callActive == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _callActive.intValue());
                }
                // The getSub and body values are nullable Strings. A message with an empty subject
                // getter result of null stores NULL, not an empty string.
                String _salt = _alarmHour.getSub();
                if (_salt == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _salt);
                }
                String _priorityValue = _alarmHour.getBody();
                if (_priorityValue == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _priorityValue);
                }
                // Box type, and later message type, read, forward, hidden and deleted type, have
                // no null branch and are always stored as numbers.
                statement.bindLong(6, _alarmHour.getBoxType());
                // Local date, server date and fallback uuid at positions 7 to 9 are Strings, so
                // dates are kept as text and may be NULL.
                String _alarmMinute = _alarmHour.getLocalDate();
                if (_alarmMinute == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _alarmMinute);
                }
                String _instanceKeyToDelete = _alarmHour.getServerDate();
                if (_instanceKeyToDelete == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _instanceKeyToDelete);
                }
                String _realContext = _alarmHour.getFallbackUuid();
                if (_realContext == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _realContext);
                }
                statement.bindLong(10, _alarmHour.getMessageType());
                statement.bindLong(11, _alarmHour.getRead());
                statement.bindLong(12, _alarmHour.getForward());
                String _alarmMinute2 = _alarmHour.getUuid();
                if (_alarmMinute2 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, _alarmMinute2);
                }
                statement.bindLong(14, _alarmHour.getHidden());
                // Every value from position 15 to 37 except deleted type at 36 is a nullable Long,
                // Integer or String checked on its own, so unset ones bind NULL.
                Long _refVoipSessionId = _alarmHour.getVoipBoxType();
                if (_refVoipSessionId == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, _refVoipSessionId.longValue());
                }
                String _addedUsers2 = _alarmHour.getGroupAddedUsers();
                if (_addedUsers2 == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, _addedUsers2);
                }
                Integer _hasMoreMessages = _alarmHour.getCallCount();
                if (_hasMoreMessages == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, _hasMoreMessages.intValue());
                }
                Long _causeCode = _alarmHour.getServerMessageId();
                if (_causeCode == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, _causeCode.longValue());
                }
                Long _reason2 = _alarmHour.getEmergencyAlertLevel();
                if (_reason2 == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, _reason2.longValue());
                }
                Long _notificationId = _alarmHour.getWasEmergencyAlertAcknowledged();
                if (_notificationId == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, _notificationId.longValue());
                }
                Long _alarmActionTypeToSet = _alarmHour.getHideReason();
                if (_alarmActionTypeToSet == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, _alarmActionTypeToSet.longValue());
                }
                Long _notificationTitle = _alarmHour.getBearer();
                if (_notificationTitle == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindLong(22, _notificationTitle.longValue());
                }
                Long _notificationBody = _alarmHour.getMessageSubtype();
                if (_notificationBody == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, _notificationBody.longValue());
                }
                // Localized content and message extra are free-text Strings. The Long values
                // around them (requires-ack, tilt angle, read receipt) keep NULL distinct from 0.
                String _alarmAcknowledge = _alarmHour.getLocalizedContent();
                if (_alarmAcknowledge == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, _alarmAcknowledge);
                }
                Long _notificationMessage = _alarmHour.getRequiresAck();
                if (_notificationMessage == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindLong(25, _notificationMessage.longValue());
                }
                Long _notificationChannelCreated = _alarmHour.getDeviceTiltAngle();
                if (_notificationChannelCreated == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindLong(26, _notificationChannelCreated.longValue());
                }
                String _canceledAlarmId = _alarmHour.getMessageExtra();
                if (_canceledAlarmId == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, _canceledAlarmId);
                }
                Long _canceledAlarmHour = _alarmHour.getRequestReadReceipt();
                if (_canceledAlarmHour == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindLong(28, _canceledAlarmHour.longValue());
                }
                // Single and group recipients and the call session id are nullable Strings at
                // positions 29 to 31.
                String _closeOpenNotification = _alarmHour.getSingleRecipients();
                if (_closeOpenNotification == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, _closeOpenNotification);
                }
                String _callbackId = _alarmHour.getGroupRecipients();
                if (_callbackId == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, _callbackId);
                }
                String _alarmManager = _alarmHour.getCallSessionId();
                if (_alarmManager == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, _alarmManager);
                }
                Long _autoTopCalledName = _alarmHour.getAckSent();
                if (_autoTopCalledName == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindLong(32, _autoTopCalledName.longValue());
                }
                String _calledDevice = _alarmHour.getSenderNumber();
                if (_calledDevice == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, _calledDevice);
                }
                String _callingDeviceTargeted = _alarmHour.getImpactedUserPhoneNumber();
                if (_callingDeviceTargeted == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, _callingDeviceTargeted);
                }
                Long _alarmID = _alarmHour.getImpactedGroupId();
                if (_alarmID == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindLong(35, _alarmID.longValue());
                }
                // Deleted type is the one late value bound without a check, so position 36 is
                // always a number.
                statement.bindLong(36, _alarmHour.getDeletedType());
                // The final placeholder takes getRetryCount. Null binds NULL, and 3 binds 3L.
                Integer _autoTopCallingDevice = _alarmHour.getRetryCount();
                if (_autoTopCallingDevice == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindLong(37, _autoTopCallingDevice.intValue());
                }
                break;
            }
            // Variant 18 writes a ProcessFilterEntity into process_filter with OR REPLACE. It
            // binds a nullable Integer row id, the process tab and type as plain numbers, and the
            // data string, which may be NULL.
            case 18: {
                ProcessFilterEntity _alarmMinute3 = (ProcessFilterEntity) entity;
                Integer filterId = _alarmMinute3.get_id();
                if (filterId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, filterId.intValue());
                }
                // getProcessTab and getType go straight to bindLong, so positions 2 and 3 are
                // never NULL.
                statement.bindLong(2, _alarmMinute3.getProcessTab());
                statement.bindLong(3, _alarmMinute3.getType());
                String filterLabel = _alarmMinute3.getData();
                if (filterLabel == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, filterLabel);
                }
                break;
            }
            // Variants 19 to 28 delegate to private helpers. The cast happens at the call, so a
            // wrong entity class throws ClassCastException before the helper runs. Variant 19
            // covers process_templates with OR REPLACE.
            case 19: {
                bindProcessTemplate(statement, (ProcessTemplateEntity) entity);
                break;
            }
            // Variant 20 binds the sixty-nine placeholders of the OR REPLACE insert into process
            // through bindProcess.
            case 20: {
                bindProcess(statement, (ProcessEntity) entity);
                break;
            }
            // Variant 21 writes a TemplateCategoryEntity into category with OR REPLACE via
            // bindCategory.
            case 21: {
                bindCategory(statement, (TemplateCategoryEntity) entity);
                break;
            }
            // Variant 22 writes an OperationalStatusEntity into operational_status with OR REPLACE
            // via bindOperationalStatus.
            case 22: {
                bindOperationalStatus(statement, (OperationalStatusEntity) entity);
                break;
            }
            // Variant 23 is the OR ABORT phones insert. bindPhone follows the same order as the
            // inline code of variant 8.
            case 23: {
                bindPhone(statement, (PhonesEntity) entity);
                break;
            }
            // Variant 24 writes a VoipSessionEntity into voip_session with OR REPLACE via
            // bindVoipSession.
            case 24: {
                bindVoipSession(statement, (VoipSessionEntity) entity);
                break;
            }
            // Variant 25 is the OR REPLACE messages insert, bound in the same order as variant 17.
            case 25: {
                bindMessage(statement, (MessageEntity) entity);
                break;
            }
            // Variant 26 is the OR ABORT voip_session insert. bindVoipSessionOrAbort binds exactly
            // what bindVoipSession binds, so only the SQL conflict clause differs from variant 24.
            case 26: {
                bindVoipSessionOrAbort(statement, (VoipSessionEntity) entity);
                break;
            }
            // Variant 27 is the OR ABORT voip_channel insert, matching the inline binding of
            // variant 5.
            case 27: {
                bindVoipChannel(statement, (VoipChannelEntity) entity);
                break;
            }
            // Variant 28 writes a ServiceOrderEntity into service_order with OR REPLACE via
            // bindServiceOrder.
            case 28: {
                bindServiceOrder(statement, (ServiceOrderEntity) entity);
                break;
            }
            // Any tableId not matched above, whether 29, 100 or -1, lands here and is treated as
            // an AssignedDayEntity for the three-placeholder assigned_day insert. A different
            // entity class throws ClassCastException at the cast.
            default: {
                AssignedDayEntity assignedDayEntity = (AssignedDayEntity) entity;
                // The three values are read from public fields and passed straight to bindLong, so
                // none of the three positions is ever NULL.
                statement.bindLong(1, assignedDayEntity.day);
                statement.bindLong(2, assignedDayEntity.previousDay);
                statement.bindLong(3, assignedDayEntity.currentDay);
            }
        }
    }

    /**
     * Returns the SQL for this adapter's variant. Room's base class calls it when it needs a
     * compiled statement and may keep that statement for later inserts through the same adapter.
     * Each string lists its columns in backticks and has exactly one ? per column, which bind
     * fills by position. The conflict clause decides what a clash on a unique or primary-key
     * column does: OR REPLACE deletes the clashing row and inserts the new one, while OR ABORT
     * fails the statement and leaves the table as it was.
     */
    @Override
    public final String createQuery() {
        // The case numbers must stay aligned with bind. For instance, variant 2 here returns the
        // OR ABORT contacts insert, and bind's case 2 is the one that casts to ContactEntity and
        // fills its sixty-one values.
        switch (this.tableId) {
            case 0:
                // Seven columns and seven placeholders, matching the seven bindings of variant 0.
                return "INSERT OR REPLACE INTO `mb_async_http_request` (`_id`,`tag`,`type`,`url`,`header`,`body`,`date`) VALUES (?,?,?,?,?,?,?)";
            case 1:
                // Thirteen columns for the attachment row. OR ABORT means a clash raises an error
                // rather than overwriting the stored attachment.
                return "INSERT OR ABORT INTO `attachments` (`server_id`,`type`,`transfer_type`,`attachment_mime_type`,`original_path`,`thumbnail_path`,`attachment_size`,`bytes_transfered`,`attachment_status`,`extra`,`attachment_removed_reason`,`request_id`,`attachment_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 2:
                // Sixty-one columns. Variants 4 and 7 return the same list with OR REPLACE, so a
                // schema change to contacts must update all three strings and all three binding
                // cases.
                return "INSERT OR ABORT INTO `contacts` (`system_contact_id`,`display_name`,`normalized_name`,`photo_uri`,`sort_key`,`version`,`type_mgm`,`admin`,`hidden`,`custom_status`,`email`,`position`,`first_name`,`last_name`,`picture_timestamp`,`contact_group_name`,`group_phone_numbers`,`contact_group_id`,`contact_ids`,`is_TOTR_installed`,`is_group`,`is_pushed`,`allow_voip`,`allow_walkie_talkie`,`allow_voip_video`,`allow_call_out`,`radio_channel_name`,`radio_channel_identifier`,`channel_level`,`subscriber_data_status`,`geolocation_user_availability`,`can_deactivate_geolocation`,`geolocation_activated`,`geolocation_device_status`,`in_dispatcher_rights_list`,`allow_video_streaming`,`allow_receive_video_streaming`,`allow_share_video_streaming`,`available_only_recipient`,`wt_supervisory_level`,`last_local_update`,`last_server_update`,`user_reachability`,`group_ids`,`contact_operational_status_id`,`prearranged_call_group_id`,`prearranged_emergency_call_group_id`,`group_auto_connection`,`group_deny_transmission`,`external_link_channel`,`user_connected_status`,`prearranged_audio_conference_group_id`,`is_guest`,`alias`,`is_member`,`contact_type`,`is_favorite`,`deny_group_communication`,`allow_to_create_channel`,`multicast_ip_address`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 3:
                // Three columns. The contact id column here is sys_contact_id, not the
                // system_contact_id used by contacts and phones.
                return "INSERT OR REPLACE INTO `sys_favorite_contact` (`_id`,`sys_contact_id`,`phone_number`) VALUES (?,?,?)";
            case 4:
                // Same column list as variant 2; only OR REPLACE differs.
                return "INSERT OR REPLACE INTO `contacts` (`system_contact_id`,`display_name`,`normalized_name`,`photo_uri`,`sort_key`,`version`,`type_mgm`,`admin`,`hidden`,`custom_status`,`email`,`position`,`first_name`,`last_name`,`picture_timestamp`,`contact_group_name`,`group_phone_numbers`,`contact_group_id`,`contact_ids`,`is_TOTR_installed`,`is_group`,`is_pushed`,`allow_voip`,`allow_walkie_talkie`,`allow_voip_video`,`allow_call_out`,`radio_channel_name`,`radio_channel_identifier`,`channel_level`,`subscriber_data_status`,`geolocation_user_availability`,`can_deactivate_geolocation`,`geolocation_activated`,`geolocation_device_status`,`in_dispatcher_rights_list`,`allow_video_streaming`,`allow_receive_video_streaming`,`allow_share_video_streaming`,`available_only_recipient`,`wt_supervisory_level`,`last_local_update`,`last_server_update`,`user_reachability`,`group_ids`,`contact_operational_status_id`,`prearranged_call_group_id`,`prearranged_emergency_call_group_id`,`group_auto_connection`,`group_deny_transmission`,`external_link_channel`,`user_connected_status`,`prearranged_audio_conference_group_id`,`is_guest`,`alias`,`is_member`,`contact_type`,`is_favorite`,`deny_group_communication`,`allow_to_create_channel`,`multicast_ip_address`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 5:
                // Nine columns, identical to the OR ABORT string of variant 27 apart from the
                // conflict clause.
                return "INSERT OR REPLACE INTO `voip_channel` (`_id`,`channel_session_id`,`last_activation_start_date`,`last_activation_end_date`,`active_channel`,`multi_channel_level`,`visitor_channel`,`favorite_channel`,`is_shared_channel`) VALUES (?,?,?,?,?,?,?,?,?)";
            case 6:
                // Six columns for role icons, replaced on conflict.
                return "INSERT OR REPLACE INTO `role_icon` (`_id`,`role_icon_id`,`name`,`picture`,`last_modification_date`,`picture_timestamp`) VALUES (?,?,?,?,?,?)";
            case 7:
                // Same text as variant 4, so adapters built with 4 or 7 behave identically.
                return "INSERT OR REPLACE INTO `contacts` (`system_contact_id`,`display_name`,`normalized_name`,`photo_uri`,`sort_key`,`version`,`type_mgm`,`admin`,`hidden`,`custom_status`,`email`,`position`,`first_name`,`last_name`,`picture_timestamp`,`contact_group_name`,`group_phone_numbers`,`contact_group_id`,`contact_ids`,`is_TOTR_installed`,`is_group`,`is_pushed`,`allow_voip`,`allow_walkie_talkie`,`allow_voip_video`,`allow_call_out`,`radio_channel_name`,`radio_channel_identifier`,`channel_level`,`subscriber_data_status`,`geolocation_user_availability`,`can_deactivate_geolocation`,`geolocation_activated`,`geolocation_device_status`,`in_dispatcher_rights_list`,`allow_video_streaming`,`allow_receive_video_streaming`,`allow_share_video_streaming`,`available_only_recipient`,`wt_supervisory_level`,`last_local_update`,`last_server_update`,`user_reachability`,`group_ids`,`contact_operational_status_id`,`prearranged_call_group_id`,`prearranged_emergency_call_group_id`,`group_auto_connection`,`group_deny_transmission`,`external_link_channel`,`user_connected_status`,`prearranged_audio_conference_group_id`,`is_guest`,`alias`,`is_member`,`contact_type`,`is_favorite`,`deny_group_communication`,`allow_to_create_channel`,`multicast_ip_address`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 8:
                // Fifty-one columns, identical to variant 23 apart from the conflict clause.
                return "INSERT OR REPLACE INTO `phones` (`system_contact_id`,`mgm_type`,`device_type`,`international_number`,`is_valid`,`fqdn`,`sync`,`admin`,`hidden`,`is_pushed`,`geolocation_latitude`,`geolocation_longitude`,`geolocation_accuracy`,`geolocation_address`,`geolocation_speed`,`last_subscriber_data_date`,`geolocation_user_availability`,`geolocation_battery_level`,`geolocation_signal_strength`,`geolocation_network_type`,`wt_supervisory_level`,`robot_type`,`battery_network_date`,`type`,`geolocation_error_reason`,`user_reachability`,`geolocation_error_reason_date`,`geolocation_error_reason_accuracy`,`geolocation_application_data`,`phone_operational_status_id`,`role_icon_id`,`user_connected_status`,`_id`,`system_recipient_id`,`phone_type`,`phone_type_custom_value`,`allow_video_streaming`,`allow_receive_video_streaming`,`allow_share_video_streaming`,`geolocation_mcc`,`geolocation_mnc`,`allow_voip`,`allow_walkie_talkie`,`allow_voip_video`,`allow_call_out`,`subscriber_data_status`,`geolocation_device_status`,`can_deactivate_geolocation`,`geolocation_activated`,`in_dispatcher_rights_list`,`is_TOTR_installed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 9:
                // Nine columns for delivery. OR ABORT leaves a clashing stored delivery row
                // untouched and reports the error.
                return "INSERT OR ABORT INTO `delivery` (`ref_message_id`,`address`,`delivery_server_date`,`delivery_local_date`,`delivery`,`delivery_fallback_uuid`,`fail_reason`,`filter_reason`,`delivery_id`) VALUES (?,?,?,?,?,?,?,?,?)";
            case 10:
                // Five columns for file_info, replaced on conflict.
                return "INSERT OR REPLACE INTO `file_info` (`id`,`path`,`name`,`mime_type`,`size`) VALUES (?,?,?,?,?)";
            case 11:
                // Five columns for geolocation_data, filled from four fields and one getter of the
                // entity.
                return "INSERT OR REPLACE INTO `geolocation_data` (`timestamp`,`type`,`user_data`,`status`,`_id`) VALUES (?,?,?,?,?)";
            case 12:
                // The first placeholder is written as nullif(?, 0). SQLite's nullif returns NULL
                // when its two arguments are equal, so binding 0 stores NULL in geolocation_id and
                // binding 9 stores 9. The other twenty placeholders are plain.
                return "INSERT OR REPLACE INTO `geolocation` (`geolocation_id`,`geolocation_phone_number`,`geolocation_latitude`,`geolocation_longitude`,`geolocation_accuracy`,`geolocation_address`,`last_subscriber_data_date`,`battery_level`,`network_type`,`battery_network_date`,`signal_strength`,`speed`,`geolocation_error_reason`,`geolocation_error_reason_date`,`geolocation_error_reason_accuracy`,`geolocation_application_data`,`geolocation_mcc`,`geolocation_mnc`,`geolocation_activated`,`subscriber_data_status`,`geolocation_device_status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 13:
                // Eight columns for gmk, replaced on conflict.
                return "INSERT OR REPLACE INTO `gmk` (`contact_group_id`,`cug_timestamp`,`gmk_imessage`,`gmk_value`,`gmk_id`,`gmk_rand`,`csb_id`,`_id`) VALUES (?,?,?,?,?,?,?,?)";
            case 14:
                // Eight columns for pck, replaced on conflict.
                return "INSERT OR REPLACE INTO `pck` (`recipient_number`,`recipient_fqdn`,`pck_timestamp`,`pck_imessage_hash`,`pck_value`,`pck_id`,`pck_rand`,`_id`) VALUES (?,?,?,?,?,?,?,?)";
            case 15:
                // Forty-two columns for threads. Variant 16 has the same list with OR ABORT.
                return "INSERT OR REPLACE INTO `threads` (`system_thread_id`,`thread_uuid`,`last_message_id`,`last_mgm_message_id`,`recipient_ids`,`group_contact_ids`,`date`,`mgm_date`,`failed_type`,`has_draft`,`unread_count`,`unread_mgm_count`,`group_id`,`group_name`,`thread_type`,`active_group`,`is_business`,`owner`,`composed_avatar`,`server_conversation_id`,`has_more_messages`,`emergency_alert_state`,`emergency_alert_level`,`thread_participants_name`,`process_template_icon`,`available_only_recipient`,`call_out`,`group_added_users`,`alert_type`,`alerter_number`,`call_in_progress`,`admin_initiator`,`regular_admins`,`audio_conference_in_progress`,`is_closed`,`hidden`,`broadcast_group_call`,`broadcast_call_initiator`,`large_conversation_group`,`favorite`,`muted`,`thread_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 16:
                // OR ABORT version of the threads insert of variant 15.
                return "INSERT OR ABORT INTO `threads` (`system_thread_id`,`thread_uuid`,`last_message_id`,`last_mgm_message_id`,`recipient_ids`,`group_contact_ids`,`date`,`mgm_date`,`failed_type`,`has_draft`,`unread_count`,`unread_mgm_count`,`group_id`,`group_name`,`thread_type`,`active_group`,`is_business`,`owner`,`composed_avatar`,`server_conversation_id`,`has_more_messages`,`emergency_alert_state`,`emergency_alert_level`,`thread_participants_name`,`process_template_icon`,`available_only_recipient`,`call_out`,`group_added_users`,`alert_type`,`alerter_number`,`call_in_progress`,`admin_initiator`,`regular_admins`,`audio_conference_in_progress`,`is_closed`,`hidden`,`broadcast_group_call`,`broadcast_call_initiator`,`large_conversation_group`,`favorite`,`muted`,`thread_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 17:
                // Thirty-seven columns for messages. Variant 25 uses the same list with OR
                // REPLACE.
                return "INSERT OR ABORT INTO `messages` (`system_message_id`,`ref_thread_id`,`ref_attachment_id`,`sub`,`body`,`box_type`,`local_date`,`server_date`,`fallback_uuid`,`message_type`,`read`,`forward`,`uuid`,`hidden`,`voip_box_type`,`group_added_users`,`call_count`,`server_message_id`,`emergency_alert_level`,`was_emergency_alert_acknowledged`,`hide_reason`,`bearer`,`message_subtype`,`localized_content`,`requires_ack`,`device_tilt_angle`,`message_extra`,`request_read_receipt`,`single_recipients`,`group_recipients`,`call_session_Id`,`ack_sent`,`sender_number`,`impacted_user_phone_number`,`impacted_group_id`,`deleted_type`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 18:
                // Four columns for process_filter, replaced on conflict.
                return "INSERT OR REPLACE INTO `process_filter` (`_id`,`process_tab`,`type`,`data`) VALUES (?,?,?,?)";
            case 19:
                // Fourteen columns for process_templates, filled by bindProcessTemplate.
                return "INSERT OR REPLACE INTO `process_templates` (`template_uuid`,`label`,`description`,`ref_category_uuid`,`version`,`icon`,`can_repeat`,`favorite_set`,`favorite_rank`,`downloaded_version`,`system_creation_date`,`system_modification_date`,`last_usage_date`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 20:
                // Sixty-nine columns for process, filled by bindProcess in this exact order.
                return "INSERT OR REPLACE INTO `process` (`process_uuid`,`ref_template_uuid`,`label`,`icon`,`i_am_initiator`,`initiator`,`initiator_name`,`parent_process_id`,`creation_date`,`priority`,`PriorityUsed`,`scheduled`,`scheduled_date`,`due`,`due_date`,`repeat`,`repeat_frequency`,`repeat_value`,`repeat_on`,`repeat_end_date`,`participants`,`recipients`,`group_names`,`subscriber_names`,`status`,`sender`,`sender_name`,`last_update_date`,`owned`,`owner`,`owner_name`,`unread_versions`,`due_date_will_expire_notified`,`due_date_notified`,`box_type`,`tab`,`can_own`,`i_own`,`data_cache`,`badge_number`,`removal_date`,`removal_seen`,`autosave_last_date`,`current_version`,`downloaded_version`,`current_draft_version`,`downloaded_draft_version`,`has_local_changes`,`sync_in_progress`,`local_conversation_id`,`last_repeat`,`parent_creation_date`,`sync_last_repeat_read`,`override_owner`,`previous_owner`,`previous_owner_name`,`sync_attachment_available`,`process_start_date`,`progress_total_steps`,`escalation_level`,`next_escalation_date`,`recipient_not_allowed`,`seen_recipient_not_allowed`,`subversion`,`tag`,`participants_phones`,`participants_group_ids`,`process_infected`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 21:
                // Four columns for category, filled by bindCategory.
                return "INSERT OR REPLACE INTO `category` (`category_uuid`,`is_default`,`category_name`,`_id`) VALUES (?,?,?,?)";
            case 22:
                // Eight columns for operational_status. The column `Label` is capitalised here,
                // and SQLite matches identifiers case-insensitively.
                return "INSERT OR REPLACE INTO `operational_status` (`_id`,`server_id`,`code`,`Label`,`description`,`color`,`default_filter`,`allowed`) VALUES (?,?,?,?,?,?,?,?)";
            case 23:
                // OR ABORT version of the phones insert of variant 8.
                return "INSERT OR ABORT INTO `phones` (`system_contact_id`,`mgm_type`,`device_type`,`international_number`,`is_valid`,`fqdn`,`sync`,`admin`,`hidden`,`is_pushed`,`geolocation_latitude`,`geolocation_longitude`,`geolocation_accuracy`,`geolocation_address`,`geolocation_speed`,`last_subscriber_data_date`,`geolocation_user_availability`,`geolocation_battery_level`,`geolocation_signal_strength`,`geolocation_network_type`,`wt_supervisory_level`,`robot_type`,`battery_network_date`,`type`,`geolocation_error_reason`,`user_reachability`,`geolocation_error_reason_date`,`geolocation_error_reason_accuracy`,`geolocation_application_data`,`phone_operational_status_id`,`role_icon_id`,`user_connected_status`,`_id`,`system_recipient_id`,`phone_type`,`phone_type_custom_value`,`allow_video_streaming`,`allow_receive_video_streaming`,`allow_share_video_streaming`,`geolocation_mcc`,`geolocation_mnc`,`allow_voip`,`allow_walkie_talkie`,`allow_voip_video`,`allow_call_out`,`subscriber_data_status`,`geolocation_device_status`,`can_deactivate_geolocation`,`geolocation_activated`,`in_dispatcher_rights_list`,`is_TOTR_installed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 24:
                // Twenty-eight columns for voip_session. Variant 26 returns the OR ABORT version.
                return "INSERT OR REPLACE INTO `voip_session` (`voip_session_id`,`session_id`,`session_type`,`session_media_type`,`local_ip`,`local_port`,`remote_ip`,`remote_port`,`sw_to`,`sw_out`,`ref_message_id`,`ref_thread_id`,`read`,`creation_call_time`,`receive_call_time`,`start_call_time`,`end_call_time`,`end_call_status`,`sessionGroupId`,`ref_server_message_id`,`caller`,`progress_state`,`is_forwarded`,`forwarded_from`,`forwarded_name`,`video_capture_source`,`call_transferred_from`,`broadcast_call`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 25:
                // OR REPLACE version of the messages insert of variant 17.
                return "INSERT OR REPLACE INTO `messages` (`system_message_id`,`ref_thread_id`,`ref_attachment_id`,`sub`,`body`,`box_type`,`local_date`,`server_date`,`fallback_uuid`,`message_type`,`read`,`forward`,`uuid`,`hidden`,`voip_box_type`,`group_added_users`,`call_count`,`server_message_id`,`emergency_alert_level`,`was_emergency_alert_acknowledged`,`hide_reason`,`bearer`,`message_subtype`,`localized_content`,`requires_ack`,`device_tilt_angle`,`message_extra`,`request_read_receipt`,`single_recipients`,`group_recipients`,`call_session_Id`,`ack_sent`,`sender_number`,`impacted_user_phone_number`,`impacted_group_id`,`deleted_type`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 26:
                // OR ABORT version of the voip_session insert of variant 24.
                return "INSERT OR ABORT INTO `voip_session` (`voip_session_id`,`session_id`,`session_type`,`session_media_type`,`local_ip`,`local_port`,`remote_ip`,`remote_port`,`sw_to`,`sw_out`,`ref_message_id`,`ref_thread_id`,`read`,`creation_call_time`,`receive_call_time`,`start_call_time`,`end_call_time`,`end_call_status`,`sessionGroupId`,`ref_server_message_id`,`caller`,`progress_state`,`is_forwarded`,`forwarded_from`,`forwarded_name`,`video_capture_source`,`call_transferred_from`,`broadcast_call`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 27:
                // OR ABORT version of the voip_channel insert of variant 5.
                return "INSERT OR ABORT INTO `voip_channel` (`_id`,`channel_session_id`,`last_activation_start_date`,`last_activation_end_date`,`active_channel`,`multi_channel_level`,`visitor_channel`,`favorite_channel`,`is_shared_channel`) VALUES (?,?,?,?,?,?,?,?,?)";
            case 28:
                // Forty-eight columns. The second placeholder, for `id`, is wrapped in nullif(?,
                // 0), so an id of 0 from bindServiceOrder stores NULL, while serverId at position
                // 1 is stored as given.
                return "INSERT OR REPLACE INTO `service_order` (`server_id`,`id`,`title`,`status`,`service_name`,`customer_uuid`,`customer_type`,`customer_organization_name`,`customer_title`,`customer_first_name`,`customer_last_name`,`customer_phone`,`customer_email`,`customer_street_address`,`customer_city`,`customer_state`,`customer_zip_code`,`customer_country`,`customer_notes`,`customer_attribute_values`,`duration`,`service_duration`,`scheduled_duration`,`real_duration`,`friendly_duration`,`scheduled_start`,`real_start`,`scheduled_end`,`real_end`,`priority`,`processUUID`,`process_type`,`is_recurrent`,`initial_order_uuid`,`notes`,`prefer_previous_team_member`,`accepted_at`,`initiator_msisdn`,`validation_enabled`,`dispatcher_msisdn`,`start_stop_date_format`,`start_stop_time_format`,`preferred_start_date_format`,`preferred_start_time_format`,`preferred_end_date_format`,`preferred_end_time_format`,`customer_address_latitude`,`customer_address_longitude`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                // Fallback for every unmatched tableId. Its second placeholder is wrapped in
                // nullif(?, 0), so a bound 0 there stores NULL.
                return "INSERT OR REPLACE INTO `assigned_day` (`day`,`id`,`timestamp`) VALUES (?,nullif(?, 0),?)";
        }
    }

    /**
     * Binds the four values of the category insert: uuid and name as nullable Strings, the default
     * flag straight from isDefault as a number, and a nullable Integer id last. isDefault already
     * returns a value bindLong takes, so no true/false conversion happens here.
     */
    private void bindCategory(SupportSQLiteStatement statement, TemplateCategoryEntity templateCategoryEntity) {
        String str = templateCategoryEntity.getCategoryUuid();
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        statement.bindLong(2, templateCategoryEntity.isDefault());
        String str2 = templateCategoryEntity.getCategoryName();
        if (str2 == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, str2);
        }
        // A null id binds NULL in the last position, and 6 binds 6L.
        Integer contactIndex = templateCategoryEntity.getId();
        if (contactIndex == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, contactIndex.intValue());
        }
    }

    /**
     * Fills the thirty-seven message placeholders in the same order as variant 17's inline code.
     * Every nullable getter gets its own null check. Only box type, message type, read, forward,
     * hidden and deleted type are bound directly, so only those six can never be NULL.
     */
    private void bindMessage(SupportSQLiteStatement statement, MessageEntity messageEntity) {
        Integer num = messageEntity.getSystemMessageId();
        if (num == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, num.intValue());
        }
        Integer num2 = messageEntity.getRefThreadId();
        if (num2 == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, num2.intValue());
        }
        Integer num3 = messageEntity.getRefAttachmentId();
        if (num3 == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, num3.intValue());
        }
        String str = messageEntity.getSub();
        if (str == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, str);
        }
        String str2 = messageEntity.getBody();
        if (str2 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, str2);
        }
        // Box type sits between the nullable body and local date but is bound directly, so
        // position 6 is always a number.
        statement.bindLong(6, messageEntity.getBoxType());
        String str3 = messageEntity.getLocalDate();
        if (str3 == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, str3);
        }
        String str4 = messageEntity.getServerDate();
        if (str4 == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, str4);
        }
        String str5 = messageEntity.getFallbackUuid();
        if (str5 == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, str5);
        }
        statement.bindLong(10, messageEntity.getMessageType());
        statement.bindLong(11, messageEntity.getRead());
        statement.bindLong(12, messageEntity.getForward());
        String str6 = messageEntity.getUuid();
        if (str6 == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, str6);
        }
        statement.bindLong(14, messageEntity.getHidden());
        // getVoipBoxType is a nullable Long, bound as NULL when absent, so text messages and call
        // entries can share the table without a placeholder value.
        Long l = messageEntity.getVoipBoxType();
        if (l == null) {
            statement.bindNull(15);
        } else {
            statement.bindLong(15, l.longValue());
        }
        String str7 = messageEntity.getGroupAddedUsers();
        if (str7 == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, str7);
        }
        Integer num4 = messageEntity.getCallCount();
        if (num4 == null) {
            statement.bindNull(17);
        } else {
            statement.bindLong(17, num4.intValue());
        }
        Long l2 = messageEntity.getServerMessageId();
        if (l2 == null) {
            statement.bindNull(18);
        } else {
            statement.bindLong(18, l2.longValue());
        }
        Long l3 = messageEntity.getEmergencyAlertLevel();
        if (l3 == null) {
            statement.bindNull(19);
        } else {
            statement.bindLong(19, l3.longValue());
        }
        Long l4 = messageEntity.getWasEmergencyAlertAcknowledged();
        if (l4 == null) {
            statement.bindNull(20);
        } else {
            statement.bindLong(20, l4.longValue());
        }
        Long l5 = messageEntity.getHideReason();
        if (l5 == null) {
            statement.bindNull(21);
        } else {
            statement.bindLong(21, l5.longValue());
        }
        Long l6 = messageEntity.getBearer();
        if (l6 == null) {
            statement.bindNull(22);
        } else {
            statement.bindLong(22, l6.longValue());
        }
        Long l7 = messageEntity.getMessageSubtype();
        if (l7 == null) {
            statement.bindNull(23);
        } else {
            statement.bindLong(23, l7.longValue());
        }
        String str8 = messageEntity.getLocalizedContent();
        if (str8 == null) {
            statement.bindNull(24);
        } else {
            statement.bindString(24, str8);
        }
        Long l8 = messageEntity.getRequiresAck();
        if (l8 == null) {
            statement.bindNull(25);
        } else {
            statement.bindLong(25, l8.longValue());
        }
        Long l9 = messageEntity.getDeviceTiltAngle();
        if (l9 == null) {
            statement.bindNull(26);
        } else {
            statement.bindLong(26, l9.longValue());
        }
        String str9 = messageEntity.getMessageExtra();
        if (str9 == null) {
            statement.bindNull(27);
        } else {
            statement.bindString(27, str9);
        }
        Long l10 = messageEntity.getRequestReadReceipt();
        if (l10 == null) {
            statement.bindNull(28);
        } else {
            statement.bindLong(28, l10.longValue());
        }
        String str10 = messageEntity.getSingleRecipients();
        if (str10 == null) {
            statement.bindNull(29);
        } else {
            statement.bindString(29, str10);
        }
        String str11 = messageEntity.getGroupRecipients();
        if (str11 == null) {
            statement.bindNull(30);
        } else {
            statement.bindString(30, str11);
        }
        String str12 = messageEntity.getCallSessionId();
        if (str12 == null) {
            statement.bindNull(31);
        } else {
            statement.bindString(31, str12);
        }
        Long l11 = messageEntity.getAckSent();
        if (l11 == null) {
            statement.bindNull(32);
        } else {
            statement.bindLong(32, l11.longValue());
        }
        String str13 = messageEntity.getSenderNumber();
        if (str13 == null) {
            statement.bindNull(33);
        } else {
            statement.bindString(33, str13);
        }
        String str14 = messageEntity.getImpactedUserPhoneNumber();
        if (str14 == null) {
            statement.bindNull(34);
        } else {
            statement.bindString(34, str14);
        }
        Long l12 = messageEntity.getImpactedGroupId();
        if (l12 == null) {
            statement.bindNull(35);
        } else {
            statement.bindLong(35, l12.longValue());
        }
        // Deleted type is the only value in the last stretch bound without a check. The retry
        // count that follows is a nullable Integer.
        statement.bindLong(36, messageEntity.getDeletedType());
        Integer num5 = messageEntity.getRetryCount();
        if (num5 == null) {
            statement.bindNull(37);
        } else {
            statement.bindLong(37, num5.intValue());
        }
    }

    /**
     * Binds the eight operational-status values: a nullable Integer row id, the server id as a
     * plain number, four nullable Strings (code, label, description, color), the default filter as
     * a nullable Long, and the allowed value as a plain number.
     */
    private void bindOperationalStatus(SupportSQLiteStatement statement, OperationalStatusEntity operationalStatusEntity) {
        Integer num = operationalStatusEntity.getRowId();
        if (num == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, num.intValue());
        }
        statement.bindLong(2, operationalStatusEntity.getServerId());
        String str = operationalStatusEntity.getCode();
        if (str == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, str);
        }
        String str2 = operationalStatusEntity.getLabel();
        if (str2 == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, str2);
        }
        String str3 = operationalStatusEntity.getDescription();
        if (str3 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, str3);
        }
        String str4 = operationalStatusEntity.getColor();
        if (str4 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, str4);
        }
        // The default filter is a nullable Long, so a status with no filter setting stores NULL at
        // position 7 rather than 0.
        Long l = operationalStatusEntity.getDefaultFilter();
        if (l == null) {
            statement.bindNull(7);
        } else {
            statement.bindLong(7, l.longValue());
        }
        // getAllowed goes straight to bindLong, so the last column is never NULL.
        statement.bindLong(8, operationalStatusEntity.getAllowed());
    }

    /**
     * Fills the fifty-one phone placeholders for the OR ABORT insert of variant 23, in exactly the
     * order of variant 8's inline code. The two must change together, since both target the same
     * column list.
     */
    private void bindPhone(SupportSQLiteStatement statement, PhonesEntity phonesEntity) {
        Long l = phonesEntity.getSystemContactId();
        if (l == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, l.longValue());
        }
        statement.bindLong(2, phonesEntity.getMgmType());
        statement.bindLong(3, phonesEntity.getDeviceType());
        String str = phonesEntity.getInternationalNumber();
        if (str == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, str);
        }
        statement.bindLong(5, phonesEntity.isValid());
        String str2 = phonesEntity.getFqdn();
        if (str2 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, str2);
        }
        statement.bindLong(7, phonesEntity.getSync());
        statement.bindLong(8, phonesEntity.getAdmin());
        statement.bindLong(9, phonesEntity.getHidden());
        statement.bindLong(10, phonesEntity.isPushed());
        // Latitude and longitude are nullable Doubles. The else branch auto-unboxes them, so null
        // becomes NULL and 2.35 is stored as 2.35.
        Double d = phonesEntity.getGeolocationLatitude();
        if (d == null) {
            statement.bindNull(11);
        } else {
            statement.bindDouble(11, d);
        }
        Double d2 = phonesEntity.getGeolocationLongitude();
        if (d2 == null) {
            statement.bindNull(12);
        } else {
            statement.bindDouble(12, d2);
        }
        Long l2 = phonesEntity.getGeolocationAccuracy();
        if (l2 == null) {
            statement.bindNull(13);
        } else {
            statement.bindLong(13, l2.longValue());
        }
        String str3 = phonesEntity.getGeolocationAddress();
        if (str3 == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, str3);
        }
        // Speed has no null branch, unlike the accuracy and address around it.
        statement.bindLong(15, phonesEntity.getGeolocationSpeed());
        String str4 = phonesEntity.getLastSubscriberDataDate();
        if (str4 == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, str4);
        }
        statement.bindLong(17, phonesEntity.getGeolocationUserAvailability());
        Long l3 = phonesEntity.getGeolocationBatteryLevel();
        if (l3 == null) {
            statement.bindNull(18);
        } else {
            statement.bindLong(18, l3.longValue());
        }
        Long l4 = phonesEntity.getGeolocationSignalStrength();
        if (l4 == null) {
            statement.bindNull(19);
        } else {
            statement.bindLong(19, l4.longValue());
        }
        String str5 = phonesEntity.getGeolocationNetworkType();
        if (str5 == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, str5);
        }
        Long l5 = phonesEntity.getWtSupervisoryLevel();
        if (l5 == null) {
            statement.bindNull(21);
        } else {
            statement.bindLong(21, l5.longValue());
        }
        String str6 = phonesEntity.getRobotType();
        if (str6 == null) {
            statement.bindNull(22);
        } else {
            statement.bindString(22, str6);
        }
        String str7 = phonesEntity.getBatteryNetworkDate();
        if (str7 == null) {
            statement.bindNull(23);
        } else {
            statement.bindString(23, str7);
        }
        // Type, error reason and reachability at positions 24 to 26 are plain numbers, while the
        // error date and accuracy after them are nullable.
        statement.bindLong(24, phonesEntity.getType());
        statement.bindLong(25, phonesEntity.getGeolocationErrorReason());
        statement.bindLong(26, phonesEntity.getUserReachability());
        String str8 = phonesEntity.getGeolocationErrorReasonDate();
        if (str8 == null) {
            statement.bindNull(27);
        } else {
            statement.bindString(27, str8);
        }
        Long l6 = phonesEntity.getGeolocationErrorReasonAccuracy();
        if (l6 == null) {
            statement.bindNull(28);
        } else {
            statement.bindLong(28, l6.longValue());
        }
        String str9 = phonesEntity.getGeolocationApplicationData();
        if (str9 == null) {
            statement.bindNull(29);
        } else {
            statement.bindString(29, str9);
        }
        statement.bindLong(30, phonesEntity.getPhoneOperationalStatusId());
        statement.bindLong(31, phonesEntity.getRoleIconId());
        statement.bindLong(32, phonesEntity.getUserConnectedStatus());
        Integer num = phonesEntity.getCount();
        if (num == null) {
            statement.bindNull(33);
        } else {
            statement.bindLong(33, num.intValue());
        }
        Long l7 = phonesEntity.getSequence();
        if (l7 == null) {
            statement.bindNull(34);
        } else {
            statement.bindLong(34, l7.longValue());
        }
        statement.bindLong(35, phonesEntity.getSchemaVersion());
        String str10 = phonesEntity.getLabel();
        if (str10 == null) {
            statement.bindNull(36);
        } else {
            statement.bindString(36, str10);
        }
        // Positions 37 to 39 and 42 to 51 are bound directly from their getters and are never
        // NULL. Only the zone and carrier names in between may be NULL.
        statement.bindLong(37, phonesEntity.getStartTime());
        statement.bindLong(38, phonesEntity.getEndTime());
        statement.bindLong(39, phonesEntity.getRetryDelay());
        String str11 = phonesEntity.getZoneName();
        if (str11 == null) {
            statement.bindNull(40);
        } else {
            statement.bindString(40, str11);
        }
        String str12 = phonesEntity.getCarrierName();
        if (str12 == null) {
            statement.bindNull(41);
        } else {
            statement.bindString(41, str12);
        }
        statement.bindLong(42, phonesEntity.getCreatedDate());
        statement.bindLong(43, phonesEntity.getUpdatedDate());
        statement.bindLong(44, phonesEntity.getLastCallDate());
        statement.bindLong(45, phonesEntity.getLastSmsDate());
        statement.bindLong(46, phonesEntity.getCallCount());
        statement.bindLong(47, phonesEntity.getSmsCount());
        statement.bindLong(48, phonesEntity.getAttempts());
        statement.bindLong(49, phonesEntity.getRevision());
        statement.bindLong(50, phonesEntity.getPriority());
        statement.bindLong(51, phonesEntity.getExpiryDate());
    }

    /**
     * Fills the sixty-nine placeholders of the process insert. Strings and boxed Integers are
     * null-checked one by one, so an unset date or version binds NULL. Getters passed straight to
     * bindLong, such as priority, scheduled, due, repeat and the flags after them, have no null
     * path. Position N here must stay equal to the Nth column in variant 20's SQL.
     */
    private void bindProcess(SupportSQLiteStatement statement, ProcessEntity processEntity) {
        String str = processEntity.getProcessUuid();
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        String str2 = processEntity.getRefTemplateUuid();
        if (str2 == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, str2);
        }
        String str3 = processEntity.getLabel();
        if (str3 == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, str3);
        }
        String str4 = processEntity.getIcon();
        if (str4 == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, str4);
        }
        // getIAmInitiator goes straight to bindLong, so position 5 is never NULL.
        statement.bindLong(5, processEntity.getIAmInitiator());
        String str5 = processEntity.getInitiator();
        if (str5 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, str5);
        }
        String str6 = processEntity.getInitiatorName();
        if (str6 == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, str6);
        }
        String str7 = processEntity.getParentProcessId();
        if (str7 == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, str7);
        }
        String str8 = processEntity.getCreationDate();
        if (str8 == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, str8);
        }
        // Priority at position 10 has no null path. getPriorityUsed at 11 is a nullable Integer,
        // so it can be NULL while position 10 cannot.
        statement.bindLong(10, processEntity.getPriority());
        Integer num = processEntity.getPriorityUsed();
        if (num == null) {
            statement.bindNull(11);
        } else {
            statement.bindLong(11, num.intValue());
        }
        statement.bindLong(12, processEntity.getScheduled());
        String str9 = processEntity.getScheduledDate();
        if (str9 == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, str9);
        }
        statement.bindLong(14, processEntity.getDue());
        String str10 = processEntity.getDueDate();
        if (str10 == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, str10);
        }
        statement.bindLong(16, processEntity.getRepeat());
        statement.bindLong(17, processEntity.getRepeatFrequency());
        // The repeat value is a nullable Integer between two plain numbers: null binds NULL, and 3
        // binds 3L.
        Integer num2 = processEntity.getRepeatValue();
        if (num2 == null) {
            statement.bindNull(18);
        } else {
            statement.bindLong(18, num2.intValue());
        }
        String str11 = processEntity.getRepeatOn();
        if (str11 == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, str11);
        }
        String str12 = processEntity.getRepeatEndDate();
        if (str12 == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, str12);
        }
        // Participants, recipients, group names and subscriber names are each stored as one
        // nullable String, not as separate rows.
        String str13 = processEntity.getParticipants();
        if (str13 == null) {
            statement.bindNull(21);
        } else {
            statement.bindString(21, str13);
        }
        String str14 = processEntity.getRecipients();
        if (str14 == null) {
            statement.bindNull(22);
        } else {
            statement.bindString(22, str14);
        }
        String str15 = processEntity.getGroupNames();
        if (str15 == null) {
            statement.bindNull(23);
        } else {
            statement.bindString(23, str15);
        }
        String str16 = processEntity.getSubscriberNames();
        if (str16 == null) {
            statement.bindNull(24);
        } else {
            statement.bindString(24, str16);
        }
        String str17 = processEntity.getStatus();
        if (str17 == null) {
            statement.bindNull(25);
        } else {
            statement.bindString(25, str17);
        }
        String str18 = processEntity.getSender();
        if (str18 == null) {
            statement.bindNull(26);
        } else {
            statement.bindString(26, str18);
        }
        String str19 = processEntity.getSenderName();
        if (str19 == null) {
            statement.bindNull(27);
        } else {
            statement.bindString(27, str19);
        }
        String str20 = processEntity.getLastUpdateDate();
        if (str20 == null) {
            statement.bindNull(28);
        } else {
            statement.bindString(28, str20);
        }
        // The owned flag at 29 is a plain number, while the owner, owner name and unread versions
        // after it are nullable Strings.
        statement.bindLong(29, processEntity.getOwned());
        String str21 = processEntity.getOwner();
        if (str21 == null) {
            statement.bindNull(30);
        } else {
            statement.bindString(30, str21);
        }
        String str22 = processEntity.getOwnerName();
        if (str22 == null) {
            statement.bindNull(31);
        } else {
            statement.bindString(31, str22);
        }
        String str23 = processEntity.getUnreadVersions();
        if (str23 == null) {
            statement.bindNull(32);
        } else {
            statement.bindString(32, str23);
        }
        // The two notification flags, box type, tab, can-own and i-own at positions 33 to 38 are
        // bound directly and are never NULL.
        statement.bindLong(33, processEntity.getDueDateWillExpireNotified());
        statement.bindLong(34, processEntity.getDueDateNotified());
        statement.bindLong(35, processEntity.getBoxType());
        statement.bindLong(36, processEntity.getTab());
        statement.bindLong(37, processEntity.getCanOwn());
        statement.bindLong(38, processEntity.getIOwn());
        String str24 = processEntity.getDataCache();
        if (str24 == null) {
            statement.bindNull(39);
        } else {
            statement.bindString(39, str24);
        }
        // Badge number, the removal-seen value, the downloaded version, both draft versions, and
        // the local-changes and sync-in-progress values are nullable Integers, each mapped to NULL
        // when absent.
        Integer num3 = processEntity.getBadgeNumber();
        if (num3 == null) {
            statement.bindNull(40);
        } else {
            statement.bindLong(40, num3.intValue());
        }
        String str25 = processEntity.getRemovalDate();
        if (str25 == null) {
            statement.bindNull(41);
        } else {
            statement.bindString(41, str25);
        }
        Integer num4 = processEntity.getRemovalSeen();
        if (num4 == null) {
            statement.bindNull(42);
        } else {
            statement.bindLong(42, num4.intValue());
        }
        String str26 = processEntity.getAutosaveLastDate();
        if (str26 == null) {
            statement.bindNull(43);
        } else {
            statement.bindString(43, str26);
        }
        // The current version has no null path, unlike the downloaded and draft versions that
        // follow it.
        statement.bindLong(44, processEntity.getCurrentVersion());
        Integer num5 = processEntity.getDownloadedVersion();
        if (num5 == null) {
            statement.bindNull(45);
        } else {
            statement.bindLong(45, num5.intValue());
        }
        Integer num6 = processEntity.getCurrentDraftVersion();
        if (num6 == null) {
            statement.bindNull(46);
        } else {
            statement.bindLong(46, num6.intValue());
        }
        Integer num7 = processEntity.getDownloadedDraftVersion();
        if (num7 == null) {
            statement.bindNull(47);
        } else {
            statement.bindLong(47, num7.intValue());
        }
        Integer num8 = processEntity.getHasLocalChanges();
        if (num8 == null) {
            statement.bindNull(48);
        } else {
            statement.bindLong(48, num8.intValue());
        }
        Integer num9 = processEntity.getSyncInProgress();
        if (num9 == null) {
            statement.bindNull(49);
        } else {
            statement.bindLong(49, num9.intValue());
        }
        String str27 = processEntity.getLocalConversationId();
        if (str27 == null) {
            statement.bindNull(50);
        } else {
            statement.bindString(50, str27);
        }
        // Last repeat, sync-last-repeat-read, override owner and sync attachment available are
        // plain numbers interleaved with nullable date and owner Strings.
        statement.bindLong(51, processEntity.getLastRepeat());
        String str28 = processEntity.getParentCreationDate();
        if (str28 == null) {
            statement.bindNull(52);
        } else {
            statement.bindString(52, str28);
        }
        statement.bindLong(53, processEntity.getSyncLastRepeatRead());
        statement.bindLong(54, processEntity.getOverrideOwner());
        String str29 = processEntity.getPreviousOwner();
        if (str29 == null) {
            statement.bindNull(55);
        } else {
            statement.bindString(55, str29);
        }
        String str30 = processEntity.getPreviousOwnerName();
        if (str30 == null) {
            statement.bindNull(56);
        } else {
            statement.bindString(56, str30);
        }
        statement.bindLong(57, processEntity.getSyncAttachmentAvailable());
        String str31 = processEntity.getProcessStartDate();
        if (str31 == null) {
            statement.bindNull(58);
        } else {
            statement.bindString(58, str31);
        }
        Integer num10 = processEntity.getProgressTotalSteps();
        if (num10 == null) {
            statement.bindNull(59);
        } else {
            statement.bindLong(59, num10.intValue());
        }
        // The escalation level is bound directly, while the next escalation date and the
        // not-allowed recipients after it may be NULL.
        statement.bindLong(60, processEntity.getEscalationLevel());
        String str32 = processEntity.getNextEscalationDate();
        if (str32 == null) {
            statement.bindNull(61);
        } else {
            statement.bindString(61, str32);
        }
        String str33 = processEntity.getRecipientNotAllowed();
        if (str33 == null) {
            statement.bindNull(62);
        } else {
            statement.bindString(62, str33);
        }
        statement.bindLong(63, processEntity.getSeenRecipientNotAllowed());
        statement.bindLong(64, processEntity.getSubversion());
        String str34 = processEntity.getTag();
        if (str34 == null) {
            statement.bindNull(65);
        } else {
            statement.bindString(65, str34);
        }
        String str35 = processEntity.getParticipantsPhones();
        if (str35 == null) {
            statement.bindNull(66);
        } else {
            statement.bindString(66, str35);
        }
        String str36 = processEntity.getParticipantsGroupIds();
        if (str36 == null) {
            statement.bindNull(67);
        } else {
            statement.bindString(67, str36);
        }
        // isInfected is bound as returned, without a boolean conversion, so position 68 is never
        // NULL.
        statement.bindLong(68, processEntity.isInfected());
        Integer num11 = processEntity.getExtraInteger();
        if (num11 == null) {
            statement.bindNull(69);
        } else {
            statement.bindLong(69, num11.intValue());
        }
    }

    /**
     * Fills the fourteen process-template placeholders. The uuid, label, description, category
     * uuid, icon and three dates are nullable Strings, and the version and the last value are
     * nullable Integers. getCanRepeat, favorite set, favorite rank and downloaded version are
     * bound directly and so are never NULL.
     */
    private void bindProcessTemplate(SupportSQLiteStatement statement, ProcessTemplateEntity processTemplateEntity) {
        String str = processTemplateEntity.getTemplateUuid();
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
        }
        String str2 = processTemplateEntity.getLabel();
        if (str2 == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, str2);
        }
        String str3 = processTemplateEntity.getDescription();
        if (str3 == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, str3);
        }
        String str4 = processTemplateEntity.getRefCategoryUuid();
        if (str4 == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, str4);
        }
        // A null version binds NULL at position 5 rather than 0.
        Integer num = processTemplateEntity.getVersion();
        if (num == null) {
            statement.bindNull(5);
        } else {
            statement.bindLong(5, num.intValue());
        }
        String str5 = processTemplateEntity.getIcon();
        if (str5 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, str5);
        }
        // Positions 7 to 10 go straight to bindLong, so a favorite rank of 2 is stored as 2 and
        // none of the four can be NULL.
        statement.bindLong(7, processTemplateEntity.getCanRepeat());
        statement.bindLong(8, processTemplateEntity.getFavoriteSet());
        statement.bindLong(9, processTemplateEntity.getFavoriteRank());
        statement.bindLong(10, processTemplateEntity.getDownloadedVersion());
        String str6 = processTemplateEntity.getSystemCreationDate();
        if (str6 == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, str6);
        }
        String str7 = processTemplateEntity.getSystemModificationDate();
        if (str7 == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, str7);
        }
        String str8 = processTemplateEntity.getLastUsageDate();
        if (str8 == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, str8);
        }
        Integer num2 = processTemplateEntity.getUsageCount();
        if (num2 == null) {
            statement.bindNull(14);
        } else {
            statement.bindLong(14, num2.intValue());
        }
    }

    /**
     * Fills the forty-eight service-order placeholders from public fields. Numbers and booleans
     * are read from fields with no null path, and every String and the two Float coordinates are
     * null-checked. The id at position 2 meets nullif(?, 0) in variant 28's SQL, so an id of 0 is
     * stored as NULL and 15 is stored as 15.
     */
    private void bindServiceOrder(SupportSQLiteStatement statement, ServiceOrderEntity serviceOrderEntity) {
        // serverId and id are bound as plain numbers. The only special handling for id happens
        // inside the SQL.
        statement.bindLong(1, serviceOrderEntity.serverId);
        statement.bindLong(2, serviceOrderEntity.id);
        // Title, status, service name and all customer details at positions 3 to 20 are nullable
        // Strings, each stored as NULL when missing.
        String str = serviceOrderEntity.title;
        if (str == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, str);
        }
        String str2 = serviceOrderEntity.status;
        if (str2 == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, str2);
        }
        String str3 = serviceOrderEntity.serviceName;
        if (str3 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, str3);
        }
        String str4 = serviceOrderEntity.customerUuid;
        if (str4 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, str4);
        }
        String str5 = serviceOrderEntity.customerType;
        if (str5 == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, str5);
        }
        String str6 = serviceOrderEntity.customerOrganizationName;
        if (str6 == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, str6);
        }
        String str7 = serviceOrderEntity.customerTitle;
        if (str7 == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, str7);
        }
        String str8 = serviceOrderEntity.customerFirstName;
        if (str8 == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, str8);
        }
        String str9 = serviceOrderEntity.customerLastName;
        if (str9 == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, str9);
        }
        String str10 = serviceOrderEntity.customerPhone;
        if (str10 == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, str10);
        }
        String str11 = serviceOrderEntity.customerEmail;
        if (str11 == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, str11);
        }
        String str12 = serviceOrderEntity.customerStreetAddress;
        if (str12 == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, str12);
        }
        String str13 = serviceOrderEntity.customerCity;
        if (str13 == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, str13);
        }
        String str14 = serviceOrderEntity.customerState;
        if (str14 == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, str14);
        }
        String str15 = serviceOrderEntity.customerZipCode;
        if (str15 == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, str15);
        }
        String str16 = serviceOrderEntity.customerCountry;
        if (str16 == null) {
            statement.bindNull(18);
        } else {
            statement.bindString(18, str16);
        }
        String str17 = serviceOrderEntity.customerNotes;
        if (str17 == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, str17);
        }
        String str18 = serviceOrderEntity.customerAttributeValues;
        if (str18 == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, str18);
        }
        // duration at 21 is a plain number, while the four duration strings after it are nullable
        // text.
        statement.bindLong(21, serviceOrderEntity.duration);
        String str19 = serviceOrderEntity.serviceDuration;
        if (str19 == null) {
            statement.bindNull(22);
        } else {
            statement.bindString(22, str19);
        }
        String str20 = serviceOrderEntity.scheduledDuration;
        if (str20 == null) {
            statement.bindNull(23);
        } else {
            statement.bindString(23, str20);
        }
        String str21 = serviceOrderEntity.realDuration;
        if (str21 == null) {
            statement.bindNull(24);
        } else {
            statement.bindString(24, str21);
        }
        String str22 = serviceOrderEntity.friendlyDuration;
        if (str22 == null) {
            statement.bindNull(25);
        } else {
            statement.bindString(25, str22);
        }
        // Scheduled and real start and end, and priority, fill positions 26 to 30 as plain
        // numbers.
        statement.bindLong(26, serviceOrderEntity.scheduledStart);
        statement.bindLong(27, serviceOrderEntity.realStart);
        statement.bindLong(28, serviceOrderEntity.scheduledEnd);
        statement.bindLong(29, serviceOrderEntity.realEnd);
        statement.bindLong(30, serviceOrderEntity.priority);
        String str23 = serviceOrderEntity.processUUID;
        if (str23 == null) {
            statement.bindNull(31);
        } else {
            statement.bindString(31, str23);
        }
        String str24 = serviceOrderEntity.processType;
        if (str24 == null) {
            statement.bindNull(32);
        } else {
            statement.bindString(32, str24);
        }
        // Booleans become 1 for true and 0 for false, since SQLite has no boolean type. The same
        // rule applies to preferPreviousTeamMember and validationEnabled below.
        statement.bindLong(33, serviceOrderEntity.isRecurrent ? 1 : 0);
        String str25 = serviceOrderEntity.initialOrderUuid;
        if (str25 == null) {
            statement.bindNull(34);
        } else {
            statement.bindString(34, str25);
        }
        String str26 = serviceOrderEntity.notes;
        if (str26 == null) {
            statement.bindNull(35);
        } else {
            statement.bindString(35, str26);
        }
        statement.bindLong(36, serviceOrderEntity.preferPreviousTeamMember ? 1 : 0);
        // acceptedAt is bound as a plain number between the boolean columns.
        statement.bindLong(37, serviceOrderEntity.acceptedAt);
        String str27 = serviceOrderEntity.initiatorMsisdn;
        if (str27 == null) {
            statement.bindNull(38);
        } else {
            statement.bindString(38, str27);
        }
        statement.bindLong(39, serviceOrderEntity.validationEnabled ? 1 : 0);
        String str28 = serviceOrderEntity.dispatcherMsisdn;
        if (str28 == null) {
            statement.bindNull(40);
        } else {
            statement.bindString(40, str28);
        }
        // The six date and time format Strings at positions 41 to 46 are stored as text and may
        // each be NULL.
        String str29 = serviceOrderEntity.startStopDateFormat;
        if (str29 == null) {
            statement.bindNull(41);
        } else {
            statement.bindString(41, str29);
        }
        String str30 = serviceOrderEntity.startStopTimeFormat;
        if (str30 == null) {
            statement.bindNull(42);
        } else {
            statement.bindString(42, str30);
        }
        String str31 = serviceOrderEntity.preferredStartDateFormat;
        if (str31 == null) {
            statement.bindNull(43);
        } else {
            statement.bindString(43, str31);
        }
        String str32 = serviceOrderEntity.preferredStartTimeFormat;
        if (str32 == null) {
            statement.bindNull(44);
        } else {
            statement.bindString(44, str32);
        }
        String str33 = serviceOrderEntity.preferredEndDateFormat;
        if (str33 == null) {
            statement.bindNull(45);
        } else {
            statement.bindString(45, str33);
        }
        String str34 = serviceOrderEntity.preferredEndTimeFormat;
        if (str34 == null) {
            statement.bindNull(46);
        } else {
            statement.bindString(46, str34);
        }
        // The coordinates are nullable Floats widened to double for bindDouble. Widening keeps the
        // float's exact binary value, so a latitude of 48.85f is stored as about 48.8499985, not
        // 48.85. Null binds NULL.
        Float f = serviceOrderEntity.customerAddressLatitude;
        if (f == null) {
            statement.bindNull(47);
        } else {
            statement.bindDouble(47, f.floatValue());
        }
        Float f2 = serviceOrderEntity.customerAddressLongitude;
        if (f2 == null) {
            statement.bindNull(48);
        } else {
            statement.bindDouble(48, f2.floatValue());
        }
    }

    /**
     * Binds the nine voip_channel values for the OR ABORT insert of variant 27, in the same order
     * as the inline code of variant 5: a nullable Integer id, the channel session id, two nullable
     * date Strings, then five numeric values bound directly.
     */
    private void bindVoipChannel(SupportSQLiteStatement statement, VoipChannelEntity voipChannelEntity) {
        Integer num = voipChannelEntity.get_id();
        if (num == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, num.intValue());
        }
        statement.bindLong(2, voipChannelEntity.getChannelSessionId());
        String str = voipChannelEntity.getLastActivationStartDate();
        if (str == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, str);
        }
        String str2 = voipChannelEntity.getLastActivationEndDate();
        if (str2 == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, str2);
        }
        statement.bindLong(5, voipChannelEntity.getActiveChannel());
        statement.bindLong(6, voipChannelEntity.getMultiChannelLevel());
        statement.bindLong(7, voipChannelEntity.getVisitorChannel());
        statement.bindLong(8, voipChannelEntity.getFavoriteChannel());
        statement.bindLong(9, voipChannelEntity.is_shared_Channel());
    }

    /**
     * Fills the twenty-eight voip_session placeholders for variant 24. The id at 1 and the
     * referenced message and thread ids at 11 and 12 are nullable Integers. Type, media type, end
     * status, progress state and capture source are nullable Longs. read, isForwarded and
     * broadcast call are bound directly, and every other value is a nullable String.
     */
    private void bindVoipSession(SupportSQLiteStatement statement, VoipSessionEntity voipSessionEntity) {
        Integer num = voipSessionEntity.getVoipSessionId();
        if (num == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, num.intValue());
        }
        String str = voipSessionEntity.getSessionId();
        if (str == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, str);
        }
        // Session type and media type are nullable Longs. A session with neither set binds NULL at
        // positions 3 and 4.
        Long l = voipSessionEntity.getSessionType();
        if (l == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, l.longValue());
        }
        Long l2 = voipSessionEntity.getSessionMediaType();
        if (l2 == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, l2.longValue());
        }
        // IPs and ports are Strings here, so a port such as "5060" is stored as text, and any of
        // the four may be NULL.
        String str2 = voipSessionEntity.getLocalIp();
        if (str2 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, str2);
        }
        String str3 = voipSessionEntity.getLocalPort();
        if (str3 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, str3);
        }
        String str4 = voipSessionEntity.getRemoteIp();
        if (str4 == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, str4);
        }
        String str5 = voipSessionEntity.getRemotePort();
        if (str5 == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, str5);
        }
        String str6 = voipSessionEntity.getSwTo();
        if (str6 == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, str6);
        }
        String str7 = voipSessionEntity.getSwOut();
        if (str7 == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, str7);
        }
        Integer num2 = voipSessionEntity.getRefMessageId();
        if (num2 == null) {
            statement.bindNull(11);
        } else {
            statement.bindLong(11, num2.intValue());
        }
        Integer num3 = voipSessionEntity.getRefThreadId();
        if (num3 == null) {
            statement.bindNull(12);
        } else {
            statement.bindLong(12, num3.intValue());
        }
        statement.bindLong(13, voipSessionEntity.getRead());
        // Creation, receive, start and end call times at positions 14 to 17 are nullable Strings,
        // stored as text rather than as numeric timestamps.
        String str8 = voipSessionEntity.getCreationCallTime();
        if (str8 == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, str8);
        }
        String str9 = voipSessionEntity.getReceiveCallTime();
        if (str9 == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, str9);
        }
        String str10 = voipSessionEntity.getStartCallTime();
        if (str10 == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, str10);
        }
        String str11 = voipSessionEntity.getEndCallTime();
        if (str11 == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, str11);
        }
        Long l3 = voipSessionEntity.getEndCallStatus();
        if (l3 == null) {
            statement.bindNull(18);
        } else {
            statement.bindLong(18, l3.longValue());
        }
        String str12 = voipSessionEntity.getSessionGroupId();
        if (str12 == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, str12);
        }
        String str13 = voipSessionEntity.getRefServerMessageId();
        if (str13 == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, str13);
        }
        String str14 = voipSessionEntity.getCaller();
        if (str14 == null) {
            statement.bindNull(21);
        } else {
            statement.bindString(21, str14);
        }
        Long l4 = voipSessionEntity.getProgressState();
        if (l4 == null) {
            statement.bindNull(22);
        } else {
            statement.bindLong(22, l4.longValue());
        }
        // isForwarded is bound as returned, so position 23 is a number, never NULL.
        statement.bindLong(23, voipSessionEntity.isForwarded());
        String str15 = voipSessionEntity.getForwardedFrom();
        if (str15 == null) {
            statement.bindNull(24);
        } else {
            statement.bindString(24, str15);
        }
        String str16 = voipSessionEntity.getForwardedName();
        if (str16 == null) {
            statement.bindNull(25);
        } else {
            statement.bindString(25, str16);
        }
        Long l5 = voipSessionEntity.getVideoCaptureSource();
        if (l5 == null) {
            statement.bindNull(26);
        } else {
            statement.bindLong(26, l5.longValue());
        }
        String str17 = voipSessionEntity.getCallTransferredFrom();
        if (str17 == null) {
            statement.bindNull(27);
        } else {
            statement.bindString(27, str17);
        }
        // The broadcast flag closes the list with no null branch.
        statement.bindLong(28, voipSessionEntity.getBroadcastCall());
    }

    /**
     * Binds the same twenty-eight values in the same order as bindVoipSession. Variant 26, whose
     * SQL uses OR ABORT, is its only caller in this class, so a clash on a unique or primary-key
     * column fails instead of replacing the stored session.
     */
    private void bindVoipSessionOrAbort(SupportSQLiteStatement statement, VoipSessionEntity voipSessionEntity) {
        Integer num = voipSessionEntity.getVoipSessionId();
        if (num == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, num.intValue());
        }
        String str = voipSessionEntity.getSessionId();
        if (str == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, str);
        }
        Long l = voipSessionEntity.getSessionType();
        if (l == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, l.longValue());
        }
        Long l2 = voipSessionEntity.getSessionMediaType();
        if (l2 == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, l2.longValue());
        }
        String str2 = voipSessionEntity.getLocalIp();
        if (str2 == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, str2);
        }
        String str3 = voipSessionEntity.getLocalPort();
        if (str3 == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, str3);
        }
        String str4 = voipSessionEntity.getRemoteIp();
        if (str4 == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, str4);
        }
        String str5 = voipSessionEntity.getRemotePort();
        if (str5 == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, str5);
        }
        String str6 = voipSessionEntity.getSwTo();
        if (str6 == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, str6);
        }
        String str7 = voipSessionEntity.getSwOut();
        if (str7 == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, str7);
        }
        Integer num2 = voipSessionEntity.getRefMessageId();
        if (num2 == null) {
            statement.bindNull(11);
        } else {
            statement.bindLong(11, num2.intValue());
        }
        Integer num3 = voipSessionEntity.getRefThreadId();
        if (num3 == null) {
            statement.bindNull(12);
        } else {
            statement.bindLong(12, num3.intValue());
        }
        statement.bindLong(13, voipSessionEntity.getRead());
        String str8 = voipSessionEntity.getCreationCallTime();
        if (str8 == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, str8);
        }
        String str9 = voipSessionEntity.getReceiveCallTime();
        if (str9 == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, str9);
        }
        String str10 = voipSessionEntity.getStartCallTime();
        if (str10 == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, str10);
        }
        String str11 = voipSessionEntity.getEndCallTime();
        if (str11 == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, str11);
        }
        Long l3 = voipSessionEntity.getEndCallStatus();
        if (l3 == null) {
            statement.bindNull(18);
        } else {
            statement.bindLong(18, l3.longValue());
        }
        String str12 = voipSessionEntity.getSessionGroupId();
        if (str12 == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, str12);
        }
        String str13 = voipSessionEntity.getRefServerMessageId();
        if (str13 == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, str13);
        }
        String str14 = voipSessionEntity.getCaller();
        if (str14 == null) {
            statement.bindNull(21);
        } else {
            statement.bindString(21, str14);
        }
        Long l4 = voipSessionEntity.getProgressState();
        if (l4 == null) {
            statement.bindNull(22);
        } else {
            statement.bindLong(22, l4.longValue());
        }
        statement.bindLong(23, voipSessionEntity.isForwarded());
        String str15 = voipSessionEntity.getForwardedFrom();
        if (str15 == null) {
            statement.bindNull(24);
        } else {
            statement.bindString(24, str15);
        }
        String str16 = voipSessionEntity.getForwardedName();
        if (str16 == null) {
            statement.bindNull(25);
        } else {
            statement.bindString(25, str16);
        }
        Long l5 = voipSessionEntity.getVideoCaptureSource();
        if (l5 == null) {
            statement.bindNull(26);
        } else {
            statement.bindLong(26, l5.longValue());
        }
        String str17 = voipSessionEntity.getCallTransferredFrom();
        if (str17 == null) {
            statement.bindNull(27);
        } else {
            statement.bindString(27, str17);
        }
        statement.bindLong(28, voipSessionEntity.getBroadcastCall());
    }
}
