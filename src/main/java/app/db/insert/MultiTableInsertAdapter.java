package app.db.insert;

import C1.k_2;

import androidx.room.RoomDatabase;

import K1.i_2;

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

import serviceorders.AssignedDayEntity;
import serviceorders.ServiceOrderEntity;

/**
 * Binds one entity to the INSERT statement chosen by tableId. The same tableId selects both the
 * SQL in b and the binding branch in l. A caller must pass an entity of the type that branch casts
 * to, or the cast throws ClassCastException before anything is bound.
 */
public final class MultiTableInsertAdapter extends k_2 {

    // Selects the target table and conflict strategy for the query and the bindings.
    public final int tableId;

    /**
     * The tableId should name one of the cases 0 to 28. Any other value falls into the
     * assigned_day default branch.
     */
    public MultiTableInsertAdapter (final RoomDatabase database, int i) {
        super(database, 1);
        this.tableId = i;
    }

    // marker only tells this constructor apart; its value is not used.
    public MultiTableInsertAdapter (final RoomDatabase database, boolean marker, int i) {
        super(database);
        this.tableId = i;
    }

    /**
     * Fills the placeholders of the statement from b, using the 1-based positions that follow the
     * order of the column list. Every branch binds each position exactly once. A nullable boxed
     * field goes down a separate branch when it is null, so the unboxing call is never made on
     * null and no NullPointerException arises.
     */
    @Override
    public final void l(i_2 statement, Object entity) {
        // The cases group by table. 2, 4 and 7 bind ContactEntity; 15 and 16 bind ThreadEntity; 8
        // and 23 bind PhonesEntity; 17 and 25 bind MessageEntity; 5 and 27 bind VoipChannelEntity;
        // 24 and 26 bind VoipSessionEntity. A column added to one of these tables must be added to
        // every case that shares it.
        switch (this.tableId) {
            case 0: {
                AsyncHttpRequestEntity entity2 = (AsyncHttpRequestEntity) entity;
                Long id = entity2.id;
                if (id == null) {
                    statement.N(1);
                } else {
                    statement.s(1, id.longValue());
                }
                String _role = entity2.tag;
                if (_role == null) {
                    statement.N(2);
                } else {
                    statement.l(2, _role);
                }
                // Primitive int fields are widened to long, so a value such as -1 is stored as -1
                // with no change of sign.
                statement.s(3, (long) entity2.type);
                String _pendingPushDivision = entity2.url;
                if (_pendingPushDivision == null) {
                    statement.N(4);
                } else {
                    statement.l(4, _pendingPushDivision);
                }
                String _initialDescription = entity2.header;
                if (_initialDescription == null) {
                    statement.N(5);
                } else {
                    statement.l(5, _initialDescription);
                }
                String _notSeenYet = entity2.body;
                if (_notSeenYet == null) {
                    statement.N(6);
                } else {
                    statement.l(6, _notSeenYet);
                }
                // The date field is passed as is, with no null branch, so it always yields a
                // value.
                statement.s(7, entity2.date);
                break;
            }
            case 1: {
                AttachmentEntity _messageStatus = (AttachmentEntity) entity;
                String _attachmentType = _messageStatus.serverId;
                if (_attachmentType == null) {
                    statement.N(1);
                } else {
                    statement.l(1, _attachmentType);
                }
                statement.s(2, (long) _messageStatus.type);
                statement.s(3, (long) _messageStatus.transferType);
                String _rrs = _messageStatus.attachmentMimeType;
                if (_rrs == null) {
                    statement.N(4);
                } else {
                    statement.l(4, _rrs);
                }
                String _attachmentContentStatus = _messageStatus.originalPath;
                if (_attachmentContentStatus == null) {
                    statement.N(5);
                } else {
                    statement.l(5, _attachmentContentStatus);
                }
                String _TAG = _messageStatus.thumbnailPath;
                if (_TAG == null) {
                    statement.N(6);
                } else {
                    statement.l(6, _TAG);
                }
                statement.s(7, _messageStatus.attachmentSize);
                statement.s(8, (long) _messageStatus.bytesTransferred);
                statement.s(9, (long) _messageStatus.attachmentStatus);
                String _role8 = _messageStatus.extra;
                if (_role8 == null) {
                    statement.N(10);
                } else {
                    statement.l(10, _role8);
                }
                statement.s(11, (long) _messageStatus.attachmentRemovedReason);
                String _role9 = _messageStatus.requestId;
                if (_role9 == null) {
                    statement.N(12);
                } else {
                    statement.l(12, _role9);
                }
                // sortOrder goes to position 13, which the SQL names attachment_id. When it is
                // null, the null branch is taken at that position.
                Integer _index = _messageStatus.sortOrder;
                if (_index == null) {
                    statement.N(13);
                } else {
                    statement.s(13, (long) _index.intValue());
                }
                break;
            }
            case 2: {
                ContactEntity entity3 = (ContactEntity) entity;
                Long _labelHighBanRate = entity3.systemContactId;
                if (_labelHighBanRate == null) {
                    statement.N(1);
                } else {
                    statement.s(1, _labelHighBanRate.longValue());
                }
                String _seenRecipientNotAllowed = entity3.displayName;
                if (_seenRecipientNotAllowed == null) {
                    statement.N(2);
                } else {
                    statement.l(2, _seenRecipientNotAllowed);
                }
                String _severityLow = entity3.normalizedName;
                if (_severityLow == null) {
                    statement.N(3);
                } else {
                    statement.l(3, _severityLow);
                }
                String _insertAborted = entity3.photoUri;
                if (_insertAborted == null) {
                    statement.N(4);
                } else {
                    statement.l(4, _insertAborted);
                }
                String _mmsExceeded = entity3.sortKey;
                if (_mmsExceeded == null) {
                    statement.N(5);
                } else {
                    statement.l(5, _mmsExceeded);
                }
                String _handler = entity3.version;
                if (_handler == null) {
                    statement.N(6);
                } else {
                    statement.l(6, _handler);
                }
                statement.s(7, (long) entity3.typeMgm);
                statement.s(8, (long) entity3.admin);
                statement.s(9, (long) entity3.hidden);
                String _role2 = entity3.customStatus;
                if (_role2 == null) {
                    statement.N(10);
                } else {
                    statement.l(10, _role2);
                }
                String _role3 = entity3.email;
                if (_role3 == null) {
                    statement.N(11);
                } else {
                    statement.l(11, _role3);
                }
                String _role4 = entity3.position;
                if (_role4 == null) {
                    statement.N(12);
                } else {
                    statement.l(12, _role4);
                }
                String _handlerClass = entity3.firstName;
                if (_handlerClass == null) {
                    statement.N(13);
                } else {
                    statement.l(13, _handlerClass);
                }
                String _status = entity3.lastName;
                if (_status == null) {
                    statement.N(14);
                } else {
                    statement.l(14, _status);
                }
                String _appVersionCode = entity3.pictureTimestamp;
                if (_appVersionCode == null) {
                    statement.N(15);
                } else {
                    statement.l(15, _appVersionCode);
                }
                String _dates = entity3.contactGroupName;
                if (_dates == null) {
                    statement.N(16);
                } else {
                    statement.l(16, _dates);
                }
                String _colorDefault = entity3.groupPhoneNumbers;
                if (_colorDefault == null) {
                    statement.N(17);
                } else {
                    statement.l(17, _colorDefault);
                }
                Long _checkBoxPrefix = entity3.contactGroupId;
                if (_checkBoxPrefix == null) {
                    statement.N(18);
                } else {
                    statement.s(18, _checkBoxPrefix.longValue());
                }
                String _userName = entity3.contactIds;
                if (_userName == null) {
                    statement.N(19);
                } else {
                    statement.l(19, _userName);
                }
                statement.s(20, (long) entity3.isTotrInstalled);
                statement.s(21, (long) entity3.isGroup);
                statement.s(22, (long) entity3.isPushed);
                statement.s(23, (long) entity3.allowVoip);
                statement.s(24, (long) entity3.allowWalkieTalkie);
                statement.s(25, (long) entity3.allowVoipVideo);
                statement.s(26, (long) entity3.allowCallOut);
                String _encrypted = entity3.radioChannelName;
                if (_encrypted == null) {
                    statement.N(27);
                } else {
                    statement.l(27, _encrypted);
                }
                String _toggleMessageLongClick = entity3.radioChannelIdentifier;
                if (_toggleMessageLongClick == null) {
                    statement.N(28);
                } else {
                    statement.l(28, _toggleMessageLongClick);
                }
                statement.s(29, (long) entity3.channelLevel);
                statement.s(30, (long) entity3.subscriberDataStatus);
                statement.s(31, (long) entity3.geolocationUserAvailability);
                statement.s(32, (long) entity3.canDeactivateGeolocation);
                statement.s(33, (long) entity3.geolocationActivated);
                statement.s(34, (long) entity3.geolocationDeviceStatus);
                statement.s(35, (long) entity3.inDispatcherRightsList);
                statement.s(36, (long) entity3.allowVideoStreaming);
                statement.s(37, (long) entity3.allowReceiveVideoStreaming);
                statement.s(38, (long) entity3.allowShareVideoStreaming);
                statement.s(39, (long) entity3.availableOnlyRecipient);
                Long _chatMode = entity3.wtSupervisoryLevel;
                if (_chatMode == null) {
                    statement.N(40);
                } else {
                    statement.s(40, _chatMode.longValue());
                }
                String _role1 = entity3.lastLocalUpdate;
                if (_role1 == null) {
                    statement.N(41);
                } else {
                    statement.l(41, _role1);
                }
                String _uploadOnLocalSourceFailed = entity3.lastServerUpdate;
                if (_uploadOnLocalSourceFailed == null) {
                    statement.N(42);
                } else {
                    statement.l(42, _uploadOnLocalSourceFailed);
                }
                statement.s(43, (long) entity3.userReachability);
                String _prefixAllCallGroupId = entity3.userReachabilityDetail;
                if (_prefixAllCallGroupId == null) {
                    statement.N(44);
                } else {
                    statement.l(44, _prefixAllCallGroupId);
                }
                statement.s(45, (long) entity3.contactOperationalStatusId);
                String _internal = entity3.prearrangedCallGroupId;
                if (_internal == null) {
                    statement.N(46);
                } else {
                    statement.l(46, _internal);
                }
                String _prefixAllEmergencyCallGroupId = entity3.prearrangedEmergencyCallGroupId;
                if (_prefixAllEmergencyCallGroupId == null) {
                    statement.N(47);
                } else {
                    statement.l(47, _prefixAllEmergencyCallGroupId);
                }
                statement.s(48, (long) entity3.groupAutoConnection);
                statement.s(49, (long) entity3.groupDenyTransmission);
                statement.s(50, (long) entity3.externalLinkChannel);
                statement.s(51, (long) entity3.userConnectedStatus);
                String _prefixAllAudioConferenceCallGroupId = entity3.prearrangedAudioConferenceGroupId;
                if (_prefixAllAudioConferenceCallGroupId == null) {
                    statement.N(52);
                } else {
                    statement.l(52, _prefixAllAudioConferenceCallGroupId);
                }
                statement.s(53, (long) entity3.isGuest);
                String _menuVersions = entity3.alias;
                if (_menuVersions == null) {
                    statement.N(54);
                } else {
                    statement.l(54, _menuVersions);
                }
                statement.s(55, (long) entity3.isMember);
                statement.s(56, (long) entity3.contactType);
                // The boolean isFavorite is stored as 1 for true and 0 for false.
                statement.s(57, entity3.isFavorite ? (long) 1 : (long) 0);
                statement.s(58, (long) entity3.denyGroupCommunication);
                statement.s(59, (long) entity3.isAllowToCreateChannel);
                String _packageNames = entity3.multicastIpAddress;
                if (_packageNames == null) {
                    statement.N(60);
                } else {
                    statement.l(60, _packageNames);
                }
                // contactIndex fills position 61, the `_id` column of contacts.
                Integer _contentUri = entity3.contactIndex;
                if (_contentUri == null) {
                    statement.N(61);
                } else {
                    statement.s(61, (long) _contentUri.intValue());
                }
                break;
            }
            case 3: {
                SystemFavoriteContact signature = (SystemFavoriteContact) entity;
                Integer _showCallIcon = signature.id;
                if (_showCallIcon == null) {
                    statement.N(1);
                } else {
                    statement.s(1, (long) _showCallIcon.intValue());
                }
                String _keysToRemove = signature.systemContactId;
                if (_keysToRemove == null) {
                    statement.N(2);
                } else {
                    statement.l(2, _keysToRemove);
                }
                String _phoneNumber = signature.phoneNumber;
                if (_phoneNumber == null) {
                    statement.N(3);
                } else {
                    statement.l(3, _phoneNumber);
                }
                break;
            }
            case 4: {
                // Same 61 positions as case 2. Only the SQL conflict clause differs.
                ContactEntity _multicastIpAddress = (ContactEntity) entity;
                Long _owner = _multicastIpAddress.systemContactId;
                if (_owner == null) {
                    statement.N(1);
                } else {
                    statement.s(1, _owner.longValue());
                }
                String appDependencyGroupName = _multicastIpAddress.displayName;
                if (appDependencyGroupName == null) {
                    statement.N(2);
                } else {
                    statement.l(2, appDependencyGroupName);
                }
                String externalLinkAccess = _multicastIpAddress.normalizedName;
                if (externalLinkAccess == null) {
                    statement.N(3);
                } else {
                    statement.l(3, externalLinkAccess);
                }
                String userConnectedStatus = _multicastIpAddress.photoUri;
                if (userConnectedStatus == null) {
                    statement.N(4);
                } else {
                    statement.l(4, userConnectedStatus);
                }
                String reason = _multicastIpAddress.sortKey;
                if (reason == null) {
                    statement.N(5);
                } else {
                    statement.l(5, reason);
                }
                String geolocationApplicationData = _multicastIpAddress.version;
                if (geolocationApplicationData == null) {
                    statement.N(6);
                } else {
                    statement.l(6, geolocationApplicationData);
                }
                statement.s(7, (long) _multicastIpAddress.typeMgm);
                statement.s(8, (long) _multicastIpAddress.admin);
                statement.s(9, (long) _multicastIpAddress.hidden);
                String widgetMessageId = _multicastIpAddress.customStatus;
                if (widgetMessageId == null) {
                    statement.N(10);
                } else {
                    statement.l(10, widgetMessageId);
                }
                String isOperational = _multicastIpAddress.email;
                if (isOperational == null) {
                    statement.N(11);
                } else {
                    statement.l(11, isOperational);
                }
                String userReachabilityDetail = _multicastIpAddress.position;
                if (userReachabilityDetail == null) {
                    statement.N(12);
                } else {
                    statement.l(12, userReachabilityDetail);
                }
                String contactOperationalStatusId = _multicastIpAddress.firstName;
                if (contactOperationalStatusId == null) {
                    statement.N(13);
                } else {
                    statement.l(13, contactOperationalStatusId);
                }
                String prearrangedCallGroupId = _multicastIpAddress.lastName;
                if (prearrangedCallGroupId == null) {
                    statement.N(14);
                } else {
                    statement.l(14, prearrangedCallGroupId);
                }
                String prearrangedEmergencyCallGroupId = _multicastIpAddress.pictureTimestamp;
                if (prearrangedEmergencyCallGroupId == null) {
                    statement.N(15);
                } else {
                    statement.l(15, prearrangedEmergencyCallGroupId);
                }
                String groupContactId = _multicastIpAddress.contactGroupName;
                if (groupContactId == null) {
                    statement.N(16);
                } else {
                    statement.l(16, groupContactId);
                }
                String phones = _multicastIpAddress.groupPhoneNumbers;
                if (phones == null) {
                    statement.N(17);
                } else {
                    statement.l(17, phones);
                }
                Long prearrangedAudioConferenceGroupId = _multicastIpAddress.contactGroupId;
                if (prearrangedAudioConferenceGroupId == null) {
                    statement.N(18);
                } else {
                    statement.s(18, prearrangedAudioConferenceGroupId.longValue());
                }
                String rolePosition = _multicastIpAddress.contactIds;
                if (rolePosition == null) {
                    statement.N(19);
                } else {
                    statement.l(19, rolePosition);
                }
                statement.s(20, (long) _multicastIpAddress.isTotrInstalled);
                statement.s(21, (long) _multicastIpAddress.isGroup);
                statement.s(22, (long) _multicastIpAddress.isPushed);
                statement.s(23, (long) _multicastIpAddress.allowVoip);
                statement.s(24, (long) _multicastIpAddress.allowWalkieTalkie);
                statement.s(25, (long) _multicastIpAddress.allowVoipVideo);
                statement.s(26, (long) _multicastIpAddress.allowCallOut);
                String alias = _multicastIpAddress.radioChannelName;
                if (alias == null) {
                    statement.N(27);
                } else {
                    statement.l(27, alias);
                }
                String externalLinkChannel = _multicastIpAddress.radioChannelIdentifier;
                if (externalLinkChannel == null) {
                    statement.N(28);
                } else {
                    statement.l(28, externalLinkChannel);
                }
                statement.s(29, (long) _multicastIpAddress.channelLevel);
                statement.s(30, (long) _multicastIpAddress.subscriberDataStatus);
                statement.s(31, (long) _multicastIpAddress.geolocationUserAvailability);
                statement.s(32, (long) _multicastIpAddress.canDeactivateGeolocation);
                statement.s(33, (long) _multicastIpAddress.geolocationActivated);
                statement.s(34, (long) _multicastIpAddress.geolocationDeviceStatus);
                statement.s(35, (long) _multicastIpAddress.inDispatcherRightsList);
                statement.s(36, (long) _multicastIpAddress.allowVideoStreaming);
                statement.s(37, (long) _multicastIpAddress.allowReceiveVideoStreaming);
                statement.s(38, (long) _multicastIpAddress.allowShareVideoStreaming);
                statement.s(39, (long) _multicastIpAddress.availableOnlyRecipient);
                Long label = _multicastIpAddress.wtSupervisoryLevel;
                if (label == null) {
                    statement.N(40);
                } else {
                    statement.s(40, label.longValue());
                }
                String localIdentifier = _multicastIpAddress.lastLocalUpdate;
                if (localIdentifier == null) {
                    statement.N(41);
                } else {
                    statement.l(41, localIdentifier);
                }
                String uploadOnLocalDestination = _multicastIpAddress.lastServerUpdate;
                if (uploadOnLocalDestination == null) {
                    statement.N(42);
                } else {
                    statement.l(42, uploadOnLocalDestination);
                }
                statement.s(43, (long) _multicastIpAddress.userReachability);
                String prearrangedAudioConferenceGroupId2 = _multicastIpAddress.userReachabilityDetail;
                if (prearrangedAudioConferenceGroupId2 == null) {
                    statement.N(44);
                } else {
                    statement.l(44, prearrangedAudioConferenceGroupId2);
                }
                statement.s(45, (long) _multicastIpAddress.contactOperationalStatusId);
                String contactGroupId2 = _multicastIpAddress.prearrangedCallGroupId;
                if (contactGroupId2 == null) {
                    statement.N(46);
                } else {
                    statement.l(46, contactGroupId2);
                }
                String alert = _multicastIpAddress.prearrangedEmergencyCallGroupId;
                if (alert == null) {
                    statement.N(47);
                } else {
                    statement.l(47, alert);
                }
                statement.s(48, (long) _multicastIpAddress.groupAutoConnection);
                statement.s(49, (long) _multicastIpAddress.groupDenyTransmission);
                statement.s(50, (long) _multicastIpAddress.externalLinkChannel);
                statement.s(51, (long) _multicastIpAddress.userConnectedStatus);
                String roleIconId = _multicastIpAddress.prearrangedAudioConferenceGroupId;
                if (roleIconId == null) {
                    statement.N(52);
                } else {
                    statement.l(52, roleIconId);
                }
                statement.s(53, (long) _multicastIpAddress.isGuest);
                String pendingPushKey = _multicastIpAddress.alias;
                if (pendingPushKey == null) {
                    statement.N(54);
                } else {
                    statement.l(54, pendingPushKey);
                }
                statement.s(55, (long) _multicastIpAddress.isMember);
                statement.s(56, (long) _multicastIpAddress.contactType);
                statement.s(57, _multicastIpAddress.isFavorite ? (long) 1 : (long) 0);
                statement.s(58, (long) _multicastIpAddress.denyGroupCommunication);
                statement.s(59, (long) _multicastIpAddress.isAllowToCreateChannel);
                String statusType = _multicastIpAddress.multicastIpAddress;
                if (statusType == null) {
                    statement.N(60);
                } else {
                    statement.l(60, statusType);
                }
                Integer interactionType = _multicastIpAddress.contactIndex;
                if (interactionType == null) {
                    statement.N(61);
                } else {
                    statement.s(61, (long) interactionType.intValue());
                }
                break;
            }
            case 5: {
                VoipChannelEntity linkType = (VoipChannelEntity) entity;
                Integer _alarmLevel = linkType.channelRowId;
                if (_alarmLevel == null) {
                    statement.N(1);
                } else {
                    statement.s(1, (long) _alarmLevel.intValue());
                }
                statement.s(2, (long) linkType.channelSessionId);
                String category = linkType.lastActivationStartDate;
                if (category == null) {
                    statement.N(3);
                } else {
                    statement.l(3, category);
                }
                String viewType = linkType.lastActivationEndDate;
                if (viewType == null) {
                    statement.N(4);
                } else {
                    statement.l(4, viewType);
                }
                statement.s(5, (long) linkType.activeChannel);
                statement.s(6, (long) linkType.multiChannelLevel);
                statement.s(7, (long) linkType.visitorChannel);
                statement.s(8, (long) linkType.favoriteChannel);
                statement.s(9, (long) linkType.isSharedChannel);
                break;
            }
            case 6: {
                RoleIconEntity _ignoredState = (RoleIconEntity) entity;
                Integer appId = _ignoredState.rowId;
                if (appId == null) {
                    statement.N(1);
                } else {
                    statement.s(1, (long) appId.intValue());
                }
                statement.s(2, (long) _ignoredState.roleIconId);
                String contactPicture = _ignoredState.name;
                if (contactPicture == null) {
                    statement.N(3);
                } else {
                    statement.l(3, contactPicture);
                }
                String link = _ignoredState.picture;
                if (link == null) {
                    statement.N(4);
                } else {
                    statement.l(4, link);
                }
                String counterType = _ignoredState.lastModificationDate;
                if (counterType == null) {
                    statement.N(5);
                } else {
                    statement.l(5, counterType);
                }
                String url = _ignoredState.pictureTimestamp;
                if (url == null) {
                    statement.N(6);
                } else {
                    statement.l(6, url);
                }
                break;
            }
            case 7: {
                // Same 61 positions as cases 2 and 4.
                ContactEntity _deviceLabel = (ContactEntity) entity;
                Long deviceType = _deviceLabel.systemContactId;
                if (deviceType == null) {
                    statement.N(1);
                } else {
                    statement.s(1, deviceType.longValue());
                }
                String labelName = _deviceLabel.displayName;
                if (labelName == null) {
                    statement.N(2);
                } else {
                    statement.l(2, labelName);
                }
                String _role10 = _deviceLabel.normalizedName;
                if (_role10 == null) {
                    statement.N(3);
                } else {
                    statement.l(3, _role10);
                }
                String _uri = _deviceLabel.photoUri;
                if (_uri == null) {
                    statement.N(4);
                } else {
                    statement.l(4, _uri);
                }
                String userReachabilityDetail2 = _deviceLabel.sortKey;
                if (userReachabilityDetail2 == null) {
                    statement.N(5);
                } else {
                    statement.l(5, userReachabilityDetail2);
                }
                String multicastIpList = _deviceLabel.version;
                if (multicastIpList == null) {
                    statement.N(6);
                } else {
                    statement.l(6, multicastIpList);
                }
                statement.s(7, (long) _deviceLabel.typeMgm);
                statement.s(8, (long) _deviceLabel.admin);
                statement.s(9, (long) _deviceLabel.hidden);
                String multicastIpInterface = _deviceLabel.customStatus;
                if (multicastIpInterface == null) {
                    statement.N(10);
                } else {
                    statement.l(10, multicastIpInterface);
                }
                String ttl = _deviceLabel.email;
                if (ttl == null) {
                    statement.N(11);
                } else {
                    statement.l(11, ttl);
                }
                String isCallBar = _deviceLabel.position;
                if (isCallBar == null) {
                    statement.N(12);
                } else {
                    statement.l(12, isCallBar);
                }
                String enabledInitiator = _deviceLabel.firstName;
                if (enabledInitiator == null) {
                    statement.N(13);
                } else {
                    statement.l(13, enabledInitiator);
                }
                String nextEscalationDate = _deviceLabel.lastName;
                if (nextEscalationDate == null) {
                    statement.N(14);
                } else {
                    statement.l(14, nextEscalationDate);
                }
                String escalationLevel = _deviceLabel.pictureTimestamp;
                if (escalationLevel == null) {
                    statement.N(15);
                } else {
                    statement.l(15, escalationLevel);
                }
                String processStatus = _deviceLabel.contactGroupName;
                if (processStatus == null) {
                    statement.N(16);
                } else {
                    statement.l(16, processStatus);
                }
                String allowedTextToSpeechModes = _deviceLabel.groupPhoneNumbers;
                if (allowedTextToSpeechModes == null) {
                    statement.N(17);
                } else {
                    statement.l(17, allowedTextToSpeechModes);
                }
                Long contactId = _deviceLabel.contactGroupId;
                if (contactId == null) {
                    statement.N(18);
                } else {
                    statement.s(18, contactId.longValue());
                }
                String groupId = _deviceLabel.contactIds;
                if (groupId == null) {
                    statement.N(19);
                } else {
                    statement.l(19, groupId);
                }
                statement.s(20, (long) _deviceLabel.isTotrInstalled);
                statement.s(21, (long) _deviceLabel.isGroup);
                statement.s(22, (long) _deviceLabel.isPushed);
                statement.s(23, (long) _deviceLabel.allowVoip);
                statement.s(24, (long) _deviceLabel.allowWalkieTalkie);
                statement.s(25, (long) _deviceLabel.allowVoipVideo);
                statement.s(26, (long) _deviceLabel.allowCallOut);
                String widgetId = _deviceLabel.radioChannelName;
                if (widgetId == null) {
                    statement.N(27);
                } else {
                    statement.l(27, widgetId);
                }
                String allowedTextToSpeechModes2 = _deviceLabel.radioChannelIdentifier;
                if (allowedTextToSpeechModes2 == null) {
                    statement.N(28);
                } else {
                    statement.l(28, allowedTextToSpeechModes2);
                }
                statement.s(29, (long) _deviceLabel.channelLevel);
                statement.s(30, (long) _deviceLabel.subscriberDataStatus);
                statement.s(31, (long) _deviceLabel.geolocationUserAvailability);
                statement.s(32, (long) _deviceLabel.canDeactivateGeolocation);
                statement.s(33, (long) _deviceLabel.geolocationActivated);
                statement.s(34, (long) _deviceLabel.geolocationDeviceStatus);
                statement.s(35, (long) _deviceLabel.inDispatcherRightsList);
                statement.s(36, (long) _deviceLabel.allowVideoStreaming);
                statement.s(37, (long) _deviceLabel.allowReceiveVideoStreaming);
                statement.s(38, (long) _deviceLabel.allowShareVideoStreaming);
                statement.s(39, (long) _deviceLabel.availableOnlyRecipient);
                Long contactIds = _deviceLabel.wtSupervisoryLevel;
                if (contactIds == null) {
                    statement.N(40);
                } else {
                    statement.s(40, contactIds.longValue());
                }
                String generateVerhoeffDigit = _deviceLabel.lastLocalUpdate;
                if (generateVerhoeffDigit == null) {
                    statement.N(41);
                } else {
                    statement.l(41, generateVerhoeffDigit);
                }
                String widgetCategory = _deviceLabel.lastServerUpdate;
                if (widgetCategory == null) {
                    statement.N(42);
                } else {
                    statement.l(42, widgetCategory);
                }
                statement.s(43, (long) _deviceLabel.userReachability);
                String ownPhoneNumber = _deviceLabel.userReachabilityDetail;
                if (ownPhoneNumber == null) {
                    statement.N(44);
                } else {
                    statement.l(44, ownPhoneNumber);
                }
                statement.s(45, (long) _deviceLabel.contactOperationalStatusId);
                String windowType = _deviceLabel.prearrangedCallGroupId;
                if (windowType == null) {
                    statement.N(46);
                } else {
                    statement.l(46, windowType);
                }
                String availableOnlyRecipient = _deviceLabel.prearrangedEmergencyCallGroupId;
                if (availableOnlyRecipient == null) {
                    statement.N(47);
                } else {
                    statement.l(47, availableOnlyRecipient);
                }
                statement.s(48, (long) _deviceLabel.groupAutoConnection);
                statement.s(49, (long) _deviceLabel.groupDenyTransmission);
                statement.s(50, (long) _deviceLabel.externalLinkChannel);
                statement.s(51, (long) _deviceLabel.userConnectedStatus);
                String recipientNumber = _deviceLabel.prearrangedAudioConferenceGroupId;
                if (recipientNumber == null) {
                    statement.N(52);
                } else {
                    statement.l(52, recipientNumber);
                }
                statement.s(53, (long) _deviceLabel.isGuest);
                String groupRecipientNumber = _deviceLabel.alias;
                if (groupRecipientNumber == null) {
                    statement.N(54);
                } else {
                    statement.l(54, groupRecipientNumber);
                }
                statement.s(55, (long) _deviceLabel.isMember);
                statement.s(56, (long) _deviceLabel.contactType);
                statement.s(57, _deviceLabel.isFavorite ? (long) 1 : (long) 0);
                statement.s(58, (long) _deviceLabel.denyGroupCommunication);
                statement.s(59, (long) _deviceLabel.isAllowToCreateChannel);
                String callSessionId = _deviceLabel.multicastIpAddress;
                if (callSessionId == null) {
                    statement.N(60);
                } else {
                    statement.l(60, callSessionId);
                }
                Integer groupId2 = _deviceLabel.contactIndex;
                if (groupId2 == null) {
                    statement.N(61);
                } else {
                    statement.s(61, (long) groupId2.intValue());
                }
                break;
            }
            case 8: {
                // This is the same layout as bindPhone, written inline. The two must stay
                // identical because cases 8 and 23 target the same column list.
                PhonesEntity officeFax = (PhonesEntity) entity;
                Long _allowWalkieTalkie = officeFax.systemContactId;
                if (_allowWalkieTalkie == null) {
                    statement.N(1);
                } else {
                    statement.s(1, _allowWalkieTalkie.longValue());
                }
                statement.s(2, (long) officeFax.mgmType);
                statement.s(3, (long) officeFax.deviceType);
                String mobilePhone = officeFax.internationalNumber;
                if (mobilePhone == null) {
                    statement.N(4);
                } else {
                    statement.l(4, mobilePhone);
                }
                statement.s(5, (long) officeFax.isValid);
                String pbxLine = officeFax.fqdn;
                if (pbxLine == null) {
                    statement.N(6);
                } else {
                    statement.l(6, pbxLine);
                }
                statement.s(7, (long) officeFax.sync);
                statement.s(8, (long) officeFax.admin);
                statement.s(9, (long) officeFax.hidden);
                statement.s(10, (long) officeFax.isPushed);
                Double workPhone = officeFax.geolocationLatitude;
                if (workPhone == null) {
                    statement.N(11);
                } else {
                    // Double values take a separate call whose argument order is value first, then
                    // position, unlike the calls that take the position first.
                    statement.L(workPhone, 11);
                }
                Double assistantPhone = officeFax.geolocationLongitude;
                if (assistantPhone == null) {
                    statement.N(12);
                } else {
                    statement.L(assistantPhone, 12);
                }
                Long geolocationMnc = officeFax.geolocationAccuracy;
                if (geolocationMnc == null) {
                    statement.N(13);
                } else {
                    statement.s(13, geolocationMnc.longValue());
                }
                String geolocationSpeed = officeFax.geolocationAddress;
                if (geolocationSpeed == null) {
                    statement.N(14);
                } else {
                    statement.l(14, geolocationSpeed);
                }
                statement.s(15, (long) officeFax.geolocationSpeed);
                String geolocationUserAvailability = officeFax.lastSubscriberDataDate;
                if (geolocationUserAvailability == null) {
                    statement.N(16);
                } else {
                    statement.l(16, geolocationUserAvailability);
                }
                statement.s(17, (long) officeFax.geolocationUserAvailability);
                Long geolocationBatteryLevel = officeFax.geolocationBatteryLevel;
                if (geolocationBatteryLevel == null) {
                    statement.N(18);
                } else {
                    statement.s(18, geolocationBatteryLevel.longValue());
                }
                Long wtSupervisoryLevel = officeFax.geolocationSignalStrength;
                if (wtSupervisoryLevel == null) {
                    statement.N(19);
                } else {
                    statement.s(19, wtSupervisoryLevel.longValue());
                }
                String geolocationMcc = officeFax.geolocationNetworkType;
                if (geolocationMcc == null) {
                    statement.N(20);
                } else {
                    statement.l(20, geolocationMcc);
                }
                Long geolocationMnc2 = officeFax.wtSupervisoryLevel;
                if (geolocationMnc2 == null) {
                    statement.N(21);
                } else {
                    statement.s(21, geolocationMnc2.longValue());
                }
                String externalLinkAccess = officeFax.robotType;
                if (externalLinkAccess == null) {
                    statement.N(22);
                } else {
                    statement.l(22, externalLinkAccess);
                }
                String multicastIpInterface = officeFax.batteryNetworkDate;
                if (multicastIpInterface == null) {
                    statement.N(23);
                } else {
                    statement.l(23, multicastIpInterface);
                }
                statement.s(24, (long) officeFax.type);
                statement.s(25, (long) officeFax.geolocationErrorReason);
                statement.s(26, (long) officeFax.userReachability);
                String geolocationErrorReasonDate = officeFax.geolocationErrorReasonDate;
                if (geolocationErrorReasonDate == null) {
                    statement.N(27);
                } else {
                    statement.l(27, geolocationErrorReasonDate);
                }
                Long workPhone2 = officeFax.geolocationErrorReasonAccuracy;
                if (workPhone2 == null) {
                    statement.N(28);
                } else {
                    statement.s(28, workPhone2.longValue());
                }
                String appStartingTime = officeFax.geolocationApplicationData;
                if (appStartingTime == null) {
                    statement.N(29);
                } else {
                    statement.l(29, appStartingTime);
                }
                statement.s(30, (long) officeFax.phoneOperationalStatusId);
                // roleIconId and retryDelay are bound without a cast, so they are already of a
                // type the call accepts.
                statement.s(31, officeFax.roleIconId);
                statement.s(32, (long) officeFax.userConnectedStatus);
                Integer processTotalSteps = officeFax.count;
                if (processTotalSteps == null) {
                    statement.N(33);
                } else {
                    statement.s(33, (long) processTotalSteps.intValue());
                }
                Long creationDate = officeFax.sequence;
                if (creationDate == null) {
                    statement.N(34);
                } else {
                    statement.s(34, creationDate.longValue());
                }
                statement.s(35, (long) officeFax.schemaVersion);
                String schemaTtl = officeFax.label;
                if (schemaTtl == null) {
                    statement.N(36);
                } else {
                    statement.l(36, schemaTtl);
                }
                statement.s(37, (long) officeFax.startTime);
                statement.s(38, (long) officeFax.endTime);
                statement.s(39, officeFax.retryDelay);
                String htmlBody = officeFax.zoneName;
                if (htmlBody == null) {
                    statement.N(40);
                } else {
                    statement.l(40, htmlBody);
                }
                String carrierName = officeFax.carrierName;
                if (carrierName == null) {
                    statement.N(41);
                } else {
                    statement.l(41, carrierName);
                }
                statement.s(42, (long) officeFax.createdDate);
                statement.s(43, (long) officeFax.updatedDate);
                statement.s(44, (long) officeFax.updateCount);
                statement.s(45, (long) officeFax.lastSmsDate);
                statement.s(46, (long) officeFax.callCount);
                statement.s(47, (long) officeFax.smsCount);
                statement.s(48, (long) officeFax.attempts);
                statement.s(49, (long) officeFax.revision);
                statement.s(50, (long) officeFax.priority);
                statement.s(51, officeFax.expiryDate);
                break;
            }
            case 9: {
                DeliveryEntity _badgeIcon = (DeliveryEntity) entity;
                statement.s(1, (long) _badgeIcon.refMessageId);
                String _description = _badgeIcon.address;
                if (_description == null) {
                    statement.N(2);
                } else {
                    statement.l(2, _description);
                }
                String _customStatus = _badgeIcon.deliveryServerDate;
                if (_customStatus == null) {
                    statement.N(3);
                } else {
                    statement.l(3, _customStatus);
                }
                String _sortKey = _badgeIcon.deliveryLocalDate;
                if (_sortKey == null) {
                    statement.N(4);
                } else {
                    statement.l(4, _sortKey);
                }
                Integer _type = _badgeIcon.delivery;
                if (_type == null) {
                    statement.N(5);
                } else {
                    statement.s(5, (long) _type.intValue());
                }
                String _filterPosition = _badgeIcon.deliveryFallbackUuid;
                if (_filterPosition == null) {
                    statement.N(6);
                } else {
                    statement.l(6, _filterPosition);
                }
                String _priority = _badgeIcon.failReason;
                if (_priority == null) {
                    statement.N(7);
                } else {
                    statement.l(7, _priority);
                }
                String _text1 = _badgeIcon.filterReason;
                if (_text1 == null) {
                    statement.N(8);
                } else {
                    statement.l(8, _text1);
                }
                Integer _showStarIcon = _badgeIcon.deliveryId;
                if (_showStarIcon == null) {
                    statement.N(9);
                } else {
                    statement.s(9, (long) _showStarIcon.intValue());
                }
                break;
            }
            case 10: {
                FileInfoEntity _notificationStyleBigText = (FileInfoEntity) entity;
                Integer fileId = _notificationStyleBigText.fileId;
                if (fileId == null) {
                    statement.N(1);
                } else {
                    statement.s(1, (long) fileId.intValue());
                }
                String filePath = _notificationStyleBigText.path;
                if (filePath == null) {
                    statement.N(2);
                } else {
                    statement.l(2, filePath);
                }
                String fileName = _notificationStyleBigText.name;
                if (fileName == null) {
                    statement.N(3);
                } else {
                    statement.l(3, fileName);
                }
                String fileMimeType = _notificationStyleBigText.mimeType;
                if (fileMimeType == null) {
                    statement.N(4);
                } else {
                    statement.l(4, fileMimeType);
                }
                // size is bound without a null branch, so it is always present.
                statement.s(5, _notificationStyleBigText.size);
                break;
            }
            case 11: {
                GeoLocationDataEntity _text12 = (GeoLocationDataEntity) entity;
                statement.s(1, _text12.timestamp);
                statement.s(2, (long) _text12.type);
                String _description6 = _text12.userData;
                if (_description6 == null) {
                    statement.N(3);
                } else {
                    statement.l(3, _description6);
                }
                String _currentDate = _text12.status;
                if (_currentDate == null) {
                    statement.N(4);
                } else {
                    statement.l(4, _currentDate);
                }
                // lastUpdate fills position 5, the `_id` column of geolocation_data. A null here
                // goes down the null branch.
                Long _multiple = _text12.lastUpdate;
                if (_multiple == null) {
                    statement.N(5);
                } else {
                    statement.s(5, _multiple.longValue());
                }
                break;
            }
            case 12: {
                GeolocationEntity userNumberSSI = (GeolocationEntity) entity;
                // geolocationId is primitive. A value of 0 becomes NULL through nullif in the SQL.
                statement.s(1, (long) userNumberSSI.geolocationId);
                String enableAutoScrollOnSend = userNumberSSI.phoneNumber;
                if (enableAutoScrollOnSend == null) {
                    statement.N(2);
                } else {
                    statement.l(2, enableAutoScrollOnSend);
                }
                // latitude and longitude have no null branch, so they are always written.
                statement.L(userNumberSSI.latitude, 3);
                statement.L(userNumberSSI.longitude, 4);
                Double isBusy = userNumberSSI.accuracy;
                if (isBusy == null) {
                    statement.N(5);
                } else {
                    statement.L(isBusy, 5);
                }
                String geoAreaScanratePrefetch = userNumberSSI.address;
                if (geoAreaScanratePrefetch == null) {
                    statement.N(6);
                } else {
                    statement.l(6, geoAreaScanratePrefetch);
                }
                String geolocationErrorReasonDate = userNumberSSI.lastSubscriberDataDate;
                if (geolocationErrorReasonDate == null) {
                    statement.N(7);
                } else {
                    statement.l(7, geolocationErrorReasonDate);
                }
                Integer processTotalSteps2 = userNumberSSI.batteryLevel;
                if (processTotalSteps2 == null) {
                    statement.N(8);
                } else {
                    statement.s(8, (long) processTotalSteps2.intValue());
                }
                String carrierName = userNumberSSI.networkType;
                if (carrierName == null) {
                    statement.N(9);
                } else {
                    statement.l(9, carrierName);
                }
                String pendingPullKey = userNumberSSI.batteryNetworkDate;
                if (pendingPullKey == null) {
                    statement.N(10);
                } else {
                    statement.l(10, pendingPullKey);
                }
                Integer recipientType = userNumberSSI.signalStrength;
                if (recipientType == null) {
                    statement.N(11);
                } else {
                    statement.s(11, (long) recipientType.intValue());
                }
                Long date = userNumberSSI.speed;
                if (date == null) {
                    statement.N(12);
                } else {
                    statement.s(12, date.longValue());
                }
                Integer geolocationErrorReasonAccuracy = userNumberSSI.geolocationErrorReason;
                if (geolocationErrorReasonAccuracy == null) {
                    statement.N(13);
                } else {
                    statement.s(13, (long) geolocationErrorReasonAccuracy.intValue());
                }
                String availableOnlyRecipient = userNumberSSI.geolocationErrorReasonDate;
                if (availableOnlyRecipient == null) {
                    statement.N(14);
                } else {
                    statement.l(14, availableOnlyRecipient);
                }
                Integer multiThreadMode = userNumberSSI.geolocationErrorReasonAccuracy;
                if (multiThreadMode == null) {
                    statement.N(15);
                } else {
                    statement.s(15, (long) multiThreadMode.intValue());
                }
                String multicastHops = userNumberSSI.geolocationApplicationData;
                if (multicastHops == null) {
                    statement.N(16);
                } else {
                    statement.l(16, multicastHops);
                }
                String multicastTtl = userNumberSSI.geolocationMcc;
                if (multicastTtl == null) {
                    statement.N(17);
                } else {
                    statement.l(17, multicastTtl);
                }
                String geolocationErrorReasonAccuracy2 = userNumberSSI.geolocationMnc;
                if (geolocationErrorReasonAccuracy2 == null) {
                    statement.N(18);
                } else {
                    statement.l(18, geolocationErrorReasonAccuracy2);
                }
                statement.s(19, (long) userNumberSSI.geolocationActivated);
                statement.s(20, (long) userNumberSSI.subscriberDataStatus);
                statement.s(21, (long) userNumberSSI.geolocationDeviceStatus);
                break;
            }
            case 13: {
                GmkEntity globalGmk = (GmkEntity) entity;
                statement.s(1, (long) globalGmk.groupId);
                statement.s(2, (long) globalGmk.kmsCugTimestamp);
                String defaultGmkiDigit = globalGmk.gmkIMessage;
                if (defaultGmkiDigit == null) {
                    statement.N(3);
                } else {
                    statement.l(3, defaultGmkiDigit);
                }
                String isDefaultGmk = globalGmk.gmkValue;
                if (isDefaultGmk == null) {
                    statement.N(4);
                } else {
                    statement.l(4, isDefaultGmk);
                }
                String updateDefaultGmk = globalGmk.gmkId;
                if (updateDefaultGmk == null) {
                    statement.N(5);
                } else {
                    statement.l(5, updateDefaultGmk);
                }
                String geolocationMcc = globalGmk.gmkRand;
                if (geolocationMcc == null) {
                    statement.N(6);
                } else {
                    statement.l(6, geolocationMcc);
                }
                String lastUpdateDate = globalGmk.csbId;
                if (lastUpdateDate == null) {
                    statement.N(7);
                } else {
                    statement.l(7, lastUpdateDate);
                }
                Long katdsId = globalGmk.gmkTime;
                if (katdsId == null) {
                    statement.N(8);
                } else {
                    statement.s(8, katdsId.longValue());
                }
                break;
            }
            case 14: {
                PckEntity pck = (PckEntity) entity;
                String recipientNumber = pck.recipientNumber;
                if (recipientNumber == null) {
                    statement.N(1);
                } else {
                    statement.l(1, recipientNumber);
                }
                String recipientFqdn = pck.recipientFqdn;
                if (recipientFqdn == null) {
                    statement.N(2);
                } else {
                    statement.l(2, recipientFqdn);
                }
                statement.s(3, (long) pck.pckTimestamp);
                String pckIMessageHash = pck.pckIMessageHash;
                if (pckIMessageHash == null) {
                    statement.N(4);
                } else {
                    statement.l(4, pckIMessageHash);
                }
                String pckValue = pck.pckValue;
                if (pckValue == null) {
                    statement.N(5);
                } else {
                    statement.l(5, pckValue);
                }
                String pckId = pck.pckId;
                if (pckId == null) {
                    statement.N(6);
                } else {
                    statement.l(6, pckId);
                }
                String pckRand = pck.pckRand;
                if (pckRand == null) {
                    statement.N(7);
                } else {
                    statement.l(7, pckRand);
                }
                Long pckDbId = pck.pckDbId;
                if (pckDbId == null) {
                    statement.N(8);
                } else {
                    statement.s(8, pckDbId.longValue());
                }
                break;
            }
            case 15: {
                // The binding order follows the threads column list. Position 19 takes
                // sharedChannelId and position 42 takes priority.
                ThreadEntity _booleanValue2 = (ThreadEntity) entity;
                Long _session = _booleanValue2.systemThreadId;
                if (_session == null) {
                    statement.N(1);
                } else {
                    statement.s(1, _session.longValue());
                }
                String _cloudSimIdentity = _booleanValue2.threadUuid;
                if (_cloudSimIdentity == null) {
                    statement.N(2);
                } else {
                    statement.l(2, _cloudSimIdentity);
                }
                statement.s(3, (long) _booleanValue2.lastMessageId);
                Long _isCloudSimEnabled = _booleanValue2.lastMgmMessageId;
                if (_isCloudSimEnabled == null) {
                    statement.N(4);
                } else {
                    statement.s(4, _isCloudSimEnabled.longValue());
                }
                String _keyfileData = _booleanValue2.recipientIds;
                if (_keyfileData == null) {
                    statement.N(5);
                } else {
                    statement.l(5, _keyfileData);
                }
                String _systemTus = _booleanValue2.groupContactIds;
                if (_systemTus == null) {
                    statement.N(6);
                } else {
                    statement.l(6, _systemTus);
                }
                String key = _booleanValue2.date;
                if (key == null) {
                    statement.N(7);
                } else {
                    statement.l(7, key);
                }
                String _mgmDate = _booleanValue2.mgmDate;
                if (_mgmDate == null) {
                    statement.N(8);
                } else {
                    statement.l(8, _mgmDate);
                }
                statement.s(9, (long) _booleanValue2.failedType);
                statement.s(10, (long) _booleanValue2.hasDraft);
                statement.s(11, (long) _booleanValue2.unreadCount);
                statement.s(12, (long) _booleanValue2.unreadMgmCount);
                String _messageCount = _booleanValue2.groupId;
                if (_messageCount == null) {
                    statement.N(13);
                } else {
                    statement.l(13, _messageCount);
                }
                String _activeGroupName = _booleanValue2.groupName;
                if (_activeGroupName == null) {
                    statement.N(14);
                } else {
                    statement.l(14, _activeGroupName);
                }
                statement.s(15, (long) _booleanValue2.threadType);
                Long _activeGroupId = _booleanValue2.activeGroup;
                if (_activeGroupId == null) {
                    statement.N(16);
                } else {
                    statement.s(16, _activeGroupId.longValue());
                }
                statement.s(17, (long) _booleanValue2.isBusiness);
                statement.s(18, (long) _booleanValue2.owner);
                String _value = _booleanValue2.sharedChannelId;
                if (_value == null) {
                    statement.N(19);
                } else {
                    statement.l(19, _value);
                }
                String _messageIds = _booleanValue2.serverConversationId;
                if (_messageIds == null) {
                    statement.N(20);
                } else {
                    statement.l(20, _messageIds);
                }
                statement.s(21, (long) _booleanValue2.hasMoreMessages);
                statement.s(22, (long) _booleanValue2.emergencyAlertState);
                Long _longValue3 = _booleanValue2.emergencyAlertLevel;
                if (_longValue3 == null) {
                    statement.N(23);
                } else {
                    statement.s(23, _longValue3.longValue());
                }
                String _isImageLarge = _booleanValue2.threadParticipantsName;
                if (_isImageLarge == null) {
                    statement.N(24);
                } else {
                    statement.l(24, _isImageLarge);
                }
                String _image2 = _booleanValue2.processTemplateIcon;
                if (_image2 == null) {
                    statement.N(25);
                } else {
                    statement.l(25, _image2);
                }
                statement.s(26, (long) _booleanValue2.availableOnlyRecipient);
                statement.s(27, (long) _booleanValue2.callOut);
                String _addedUsers = _booleanValue2.groupAddedUsers;
                if (_addedUsers == null) {
                    statement.N(28);
                } else {
                    statement.l(28, _addedUsers);
                }
                Long _alerterName = _booleanValue2.alertType;
                if (_alerterName == null) {
                    statement.N(29);
                } else {
                    statement.s(29, _alerterName.longValue());
                }
                String _audioConferenceEndDate = _booleanValue2.alerterNumber;
                if (_audioConferenceEndDate == null) {
                    statement.N(30);
                } else {
                    statement.l(30, _audioConferenceEndDate);
                }
                statement.s(31, (long) _booleanValue2.callInProgress);
                String _audioConferenceInitiatorId = _booleanValue2.adminInitiator;
                if (_audioConferenceInitiatorId == null) {
                    statement.N(32);
                } else {
                    statement.l(32, _audioConferenceInitiatorId);
                }
                String _audioConferenceStartDate = _booleanValue2.regularAdmins;
                if (_audioConferenceStartDate == null) {
                    statement.N(33);
                } else {
                    statement.l(33, _audioConferenceStartDate);
                }
                statement.s(34, (long) _booleanValue2.audioConferenceInProgress);
                statement.s(35, (long) _booleanValue2.isClosed);
                statement.s(36, (long) _booleanValue2.hidden);
                statement.s(37, (long) _booleanValue2.broadcastGroupCall);
                Long _broadcastCallInitiator = _booleanValue2.broadcastCallInitiator;
                if (_broadcastCallInitiator == null) {
                    statement.N(38);
                } else {
                    statement.s(38, _broadcastCallInitiator.longValue());
                }
                statement.s(39, (long) _booleanValue2.largeConversationGroup);
                statement.s(40, (long) _booleanValue2.isFavorite);
                statement.s(41, (long) _booleanValue2.isMuted);
                Integer _value1 = _booleanValue2.priority;
                if (_value1 == null) {
                    statement.N(42);
                } else {
                    statement.s(42, (long) _value1.intValue());
                }
                break;
            }
            case 16: {
                // Same 42 positions as case 15. Only the conflict clause differs.
                ThreadEntity _remappingDefID = (ThreadEntity) entity;
                Long _settingValueCallbackMethod = _remappingDefID.systemThreadId;
                if (_settingValueCallbackMethod == null) {
                    statement.N(1);
                } else {
                    statement.s(1, _settingValueCallbackMethod.longValue());
                }
                String _remappingOid = _remappingDefID.threadUuid;
                if (_remappingOid == null) {
                    statement.N(2);
                } else {
                    statement.l(2, _remappingOid);
                }
                statement.s(3, (long) _remappingDefID.lastMessageId);
                Long _settingUpdateFailedFeedbackMethod = _remappingDefID.lastMgmMessageId;
                if (_settingUpdateFailedFeedbackMethod == null) {
                    statement.N(4);
                } else {
                    statement.s(4, _settingUpdateFailedFeedbackMethod.longValue());
                }
                String _messageState = _remappingDefID.recipientIds;
                if (_messageState == null) {
                    statement.N(5);
                } else {
                    statement.l(5, _messageState);
                }
                String _catMessageState = _remappingDefID.groupContactIds;
                if (_catMessageState == null) {
                    statement.N(6);
                } else {
                    statement.l(6, _catMessageState);
                }
                String _validUntil = _remappingDefID.date;
                if (_validUntil == null) {
                    statement.N(7);
                } else {
                    statement.l(7, _validUntil);
                }
                String _priorityTaskType = _remappingDefID.mgmDate;
                if (_priorityTaskType == null) {
                    statement.N(8);
                } else {
                    statement.l(8, _priorityTaskType);
                }
                statement.s(9, (long) _remappingDefID.failedType);
                statement.s(10, (long) _remappingDefID.hasDraft);
                statement.s(11, (long) _remappingDefID.unreadCount);
                statement.s(12, (long) _remappingDefID.unreadMgmCount);
                String _default = _remappingDefID.groupId;
                if (_default == null) {
                    statement.N(13);
                } else {
                    statement.l(13, _default);
                }
                String _isPrivate = _remappingDefID.groupName;
                if (_isPrivate == null) {
                    statement.N(14);
                } else {
                    statement.l(14, _isPrivate);
                }
                statement.s(15, (long) _remappingDefID.threadType);
                Long _isDataReady = _remappingDefID.activeGroup;
                if (_isDataReady == null) {
                    statement.N(16);
                } else {
                    statement.s(16, _isDataReady.longValue());
                }
                statement.s(17, (long) _remappingDefID.isBusiness);
                statement.s(18, (long) _remappingDefID.owner);
                String _currentProgress = _remappingDefID.sharedChannelId;
                if (_currentProgress == null) {
                    statement.N(19);
                } else {
                    statement.l(19, _currentProgress);
                }
                String _highestProgress = _remappingDefID.serverConversationId;
                if (_highestProgress == null) {
                    statement.N(20);
                } else {
                    statement.l(20, _highestProgress);
                }
                statement.s(21, (long) _remappingDefID.hasMoreMessages);
                statement.s(22, (long) _remappingDefID.emergencyAlertState);
                Long _stepSize = _remappingDefID.emergencyAlertLevel;
                if (_stepSize == null) {
                    statement.N(23);
                } else {
                    statement.s(23, _stepSize.longValue());
                }
                String _conflictAlgorithm = _remappingDefID.threadParticipantsName;
                if (_conflictAlgorithm == null) {
                    statement.N(24);
                } else {
                    statement.l(24, _conflictAlgorithm);
                }
                String _processTemplateIcon = _remappingDefID.processTemplateIcon;
                if (_processTemplateIcon == null) {
                    statement.N(25);
                } else {
                    statement.l(25, _processTemplateIcon);
                }
                statement.s(26, (long) _remappingDefID.availableOnlyRecipient);
                statement.s(27, (long) _remappingDefID.callOut);
                String _title = _remappingDefID.groupAddedUsers;
                if (_title == null) {
                    statement.N(28);
                } else {
                    statement.l(28, _title);
                }
                Long _escalationEnabled = _remappingDefID.alertType;
                if (_escalationEnabled == null) {
                    statement.N(29);
                } else {
                    statement.s(29, _escalationEnabled.longValue());
                }
                String _escalationTimeout = _remappingDefID.alerterNumber;
                if (_escalationTimeout == null) {
                    statement.N(30);
                } else {
                    statement.l(30, _escalationTimeout);
                }
                statement.s(31, (long) _remappingDefID.callInProgress);
                String _surveyColumns = _remappingDefID.adminInitiator;
                if (_surveyColumns == null) {
                    statement.N(32);
                } else {
                    statement.l(32, _surveyColumns);
                }
                String _OPERATION_INSERT = _remappingDefID.regularAdmins;
                if (_OPERATION_INSERT == null) {
                    statement.N(33);
                } else {
                    statement.l(33, _OPERATION_INSERT);
                }
                statement.s(34, (long) _remappingDefID.audioConferenceInProgress);
                statement.s(35, (long) _remappingDefID.isClosed);
                statement.s(36, (long) _remappingDefID.hidden);
                statement.s(37, (long) _remappingDefID.broadcastGroupCall);
                Long _surveyRootRemoted = _remappingDefID.broadcastCallInitiator;
                if (_surveyRootRemoted == null) {
                    statement.N(38);
                } else {
                    statement.s(38, _surveyRootRemoted.longValue());
                }
                statement.s(39, (long) _remappingDefID.largeConversationGroup);
                statement.s(40, (long) _remappingDefID.isFavorite);
                statement.s(41, (long) _remappingDefID.isMuted);
                Integer _basisId = _remappingDefID.priority;
                if (_basisId == null) {
                    statement.N(42);
                } else {
                    statement.s(42, (long) _basisId.intValue());
                }
                break;
            }
            case 17: {
                // Same 37 positions as bindMessage, which serves case 25 on the same column list.
                MessageEntity _alarmHour = (MessageEntity) entity;
                Integer _encryptionKey = _alarmHour.systemMessageId;
                if (_encryptionKey == null) {
                    statement.N(1);
                } else {
                    statement.s(1, (long) _encryptionKey.intValue());
                }
                Integer _refMessageId = _alarmHour.refThreadId;
                if (_refMessageId == null) {
                    statement.N(2);
                } else {
                    statement.s(2, (long) _refMessageId.intValue());
                }
                Integer _callActive = _alarmHour.refAttachmentId;
                if (_callActive == null) {
                    statement.N(3);
                } else {
                    statement.s(3, (long) _callActive.intValue());
                }
                String _salt = _alarmHour.sub;
                if (_salt == null) {
                    statement.N(4);
                } else {
                    statement.l(4, _salt);
                }
                String _priorityValue = _alarmHour.body;
                if (_priorityValue == null) {
                    statement.N(5);
                } else {
                    statement.l(5, _priorityValue);
                }
                statement.s(6, (long) _alarmHour.boxType);
                String _alarmMinute = _alarmHour.localDate;
                if (_alarmMinute == null) {
                    statement.N(7);
                } else {
                    statement.l(7, _alarmMinute);
                }
                String _instanceKeyToDelete = _alarmHour.serverDate;
                if (_instanceKeyToDelete == null) {
                    statement.N(8);
                } else {
                    statement.l(8, _instanceKeyToDelete);
                }
                String _realContext = _alarmHour.fallbackUuid;
                if (_realContext == null) {
                    statement.N(9);
                } else {
                    statement.l(9, _realContext);
                }
                statement.s(10, (long) _alarmHour.messageType);
                statement.s(11, (long) _alarmHour.read);
                statement.s(12, (long) _alarmHour.forward);
                String _alarmMinute2 = _alarmHour.uuid;
                if (_alarmMinute2 == null) {
                    statement.N(13);
                } else {
                    statement.l(13, _alarmMinute2);
                }
                statement.s(14, (long) _alarmHour.hidden);
                Long _refVoipSessionId = _alarmHour.voipBoxType;
                if (_refVoipSessionId == null) {
                    statement.N(15);
                } else {
                    statement.s(15, _refVoipSessionId.longValue());
                }
                String _addedUsers2 = _alarmHour.groupAddedUsers;
                if (_addedUsers2 == null) {
                    statement.N(16);
                } else {
                    statement.l(16, _addedUsers2);
                }
                Integer _hasMoreMessages = _alarmHour.callCount;
                if (_hasMoreMessages == null) {
                    statement.N(17);
                } else {
                    statement.s(17, (long) _hasMoreMessages.intValue());
                }
                Long _causeCode = _alarmHour.serverMessageId;
                if (_causeCode == null) {
                    statement.N(18);
                } else {
                    statement.s(18, _causeCode.longValue());
                }
                Long _reason2 = _alarmHour.emergencyAlertLevel;
                if (_reason2 == null) {
                    statement.N(19);
                } else {
                    statement.s(19, _reason2.longValue());
                }
                Long _notificationId = _alarmHour.wasEmergencyAlertAcknowledged;
                if (_notificationId == null) {
                    statement.N(20);
                } else {
                    statement.s(20, _notificationId.longValue());
                }
                Long _alarmActionTypeToSet = _alarmHour.hideReason;
                if (_alarmActionTypeToSet == null) {
                    statement.N(21);
                } else {
                    statement.s(21, _alarmActionTypeToSet.longValue());
                }
                Long _notificationTitle = _alarmHour.bearer;
                if (_notificationTitle == null) {
                    statement.N(22);
                } else {
                    statement.s(22, _notificationTitle.longValue());
                }
                Long _notificationBody = _alarmHour.messageSubtype;
                if (_notificationBody == null) {
                    statement.N(23);
                } else {
                    statement.s(23, _notificationBody.longValue());
                }
                String _alarmAcknowledge = _alarmHour.localizedContent;
                if (_alarmAcknowledge == null) {
                    statement.N(24);
                } else {
                    statement.l(24, _alarmAcknowledge);
                }
                Long _notificationMessage = _alarmHour.requiresAck;
                if (_notificationMessage == null) {
                    statement.N(25);
                } else {
                    statement.s(25, _notificationMessage.longValue());
                }
                Long _notificationChannelCreated = _alarmHour.deviceTiltAngle;
                if (_notificationChannelCreated == null) {
                    statement.N(26);
                } else {
                    statement.s(26, _notificationChannelCreated.longValue());
                }
                String _canceledAlarmId = _alarmHour.messageExtra;
                if (_canceledAlarmId == null) {
                    statement.N(27);
                } else {
                    statement.l(27, _canceledAlarmId);
                }
                Long _canceledAlarmHour = _alarmHour.requestReadReceipt;
                if (_canceledAlarmHour == null) {
                    statement.N(28);
                } else {
                    statement.s(28, _canceledAlarmHour.longValue());
                }
                String _closeOpenNotification = _alarmHour.singleRecipients;
                if (_closeOpenNotification == null) {
                    statement.N(29);
                } else {
                    statement.l(29, _closeOpenNotification);
                }
                String _callbackId = _alarmHour.groupRecipients;
                if (_callbackId == null) {
                    statement.N(30);
                } else {
                    statement.l(30, _callbackId);
                }
                String _alarmManager = _alarmHour.callSessionId;
                if (_alarmManager == null) {
                    statement.N(31);
                } else {
                    statement.l(31, _alarmManager);
                }
                Long _autoTopCalledName = _alarmHour.ackSent;
                if (_autoTopCalledName == null) {
                    statement.N(32);
                } else {
                    statement.s(32, _autoTopCalledName.longValue());
                }
                String _calledDevice = _alarmHour.senderNumber;
                if (_calledDevice == null) {
                    statement.N(33);
                } else {
                    statement.l(33, _calledDevice);
                }
                String _callingDeviceTargeted = _alarmHour.impactedUserPhoneNumber;
                if (_callingDeviceTargeted == null) {
                    statement.N(34);
                } else {
                    statement.l(34, _callingDeviceTargeted);
                }
                Long _alarmID = _alarmHour.impactedGroupId;
                if (_alarmID == null) {
                    statement.N(35);
                } else {
                    statement.s(35, _alarmID.longValue());
                }
                statement.s(36, (long) _alarmHour.deletedType);
                // retryCount fills position 37, the `_id` column of messages.
                Integer _autoTopCallingDevice = _alarmHour.retryCount;
                if (_autoTopCallingDevice == null) {
                    statement.N(37);
                } else {
                    statement.s(37, (long) _autoTopCallingDevice.intValue());
                }
                break;
            }
            case 18: {
                ProcessFilterEntity _alarmMinute3 = (ProcessFilterEntity) entity;
                Integer filterId = _alarmMinute3.rowId;
                if (filterId == null) {
                    statement.N(1);
                } else {
                    statement.s(1, (long) filterId.intValue());
                }
                statement.s(2, (long) _alarmMinute3.processTab);
                // type is bound without a cast.
                statement.s(3, _alarmMinute3.type);
                String filterLabel = _alarmMinute3.data;
                if (filterLabel == null) {
                    statement.N(4);
                } else {
                    statement.l(4, filterLabel);
                }
                break;
            }
            case 19: {
                bindProcessTemplate(statement, (ProcessTemplateEntity) entity);
                break;
            }
            case 20: {
                bindProcess(statement, (ProcessEntity) entity);
                break;
            }
            case 21: {
                bindCategory(statement, (TemplateCategoryEntity) entity);
                break;
            }
            case 22: {
                bindOperationalStatus(statement, (OperationalStatusEntity) entity);
                break;
            }
            case 23: {
                bindPhone(statement, (PhonesEntity) entity);
                break;
            }
            case 24: {
                bindVoipSession(statement, (VoipSessionEntity) entity);
                break;
            }
            case 25: {
                bindMessage(statement, (MessageEntity) entity);
                break;
            }
            case 26: {
                bindVoipSessionOrAbort(statement, (VoipSessionEntity) entity);
                break;
            }
            case 27: {
                bindVoipChannel(statement, (VoipChannelEntity) entity);
                break;
            }
            case 28: {
                bindServiceOrder(statement, (ServiceOrderEntity) entity);
                break;
            }
            // Reached for every tableId not named above. The cast assumes the entity is an
            // AssignedDayEntity.
            default: {
                AssignedDayEntity assignedDayEntity = (AssignedDayEntity) entity;
                statement.s(1, assignedDayEntity.day);
                // When id is 0, nullif in the SQL turns it into NULL.
                statement.s(2, assignedDayEntity.id);
                statement.s(3, assignedDayEntity.timestamp);
            }
        }
    }

    /**
     * Returns the SQL text for the table and conflict mode chosen by tableId. Each `?` is filled
     * by position in l, so the column list here and the bind order there must change together.
     */
    @Override
    public final String b() {
        switch (this.tableId) {
            case 0:
                return "INSERT OR REPLACE INTO `mb_async_http_request` (`_id`,`tag`,`type`,`url`,`header`,`body`,`date`) VALUES (?,?,?,?,?,?,?)";
            case 1:
                // Position 13, `attachment_id`, is filled from sortOrder in case 1. Position 8 is
                // spelled bytes_transfered in the column list.
                return "INSERT OR ABORT INTO `attachments` (`server_id`,`type`,`transfer_type`,`attachment_mime_type`,`original_path`,`thumbnail_path`,`attachment_size`,`bytes_transfered`,`attachment_status`,`extra`,`attachment_removed_reason`,`request_id`,`attachment_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 2:
                // Cases 2, 4 and 7 write the same 61 columns of contacts and share one binding
                // layout. Only the conflict clause differs: ABORT here, REPLACE in 4 and 7.
                return "INSERT OR ABORT INTO `contacts` (`system_contact_id`,`display_name`,`normalized_name`,`photo_uri`,`sort_key`,`version`,`type_mgm`,`admin`,`hidden`,`custom_status`,`email`,`position`,`first_name`,`last_name`,`picture_timestamp`,`contact_group_name`,`group_phone_numbers`,`contact_group_id`,`contact_ids`,`is_TOTR_installed`,`is_group`,`is_pushed`,`allow_voip`,`allow_walkie_talkie`,`allow_voip_video`,`allow_call_out`,`radio_channel_name`,`radio_channel_identifier`,`channel_level`,`subscriber_data_status`,`geolocation_user_availability`,`can_deactivate_geolocation`,`geolocation_activated`,`geolocation_device_status`,`in_dispatcher_rights_list`,`allow_video_streaming`,`allow_receive_video_streaming`,`allow_share_video_streaming`,`available_only_recipient`,`wt_supervisory_level`,`last_local_update`,`last_server_update`,`user_reachability`,`group_ids`,`contact_operational_status_id`,`prearranged_call_group_id`,`prearranged_emergency_call_group_id`,`group_auto_connection`,`group_deny_transmission`,`external_link_channel`,`user_connected_status`,`prearranged_audio_conference_group_id`,`is_guest`,`alias`,`is_member`,`contact_type`,`is_favorite`,`deny_group_communication`,`allow_to_create_channel`,`multicast_ip_address`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 3:
                return "INSERT OR REPLACE INTO `sys_favorite_contact` (`_id`,`sys_contact_id`,`phone_number`) VALUES (?,?,?)";
            case 4:
                return "INSERT OR REPLACE INTO `contacts` (`system_contact_id`,`display_name`,`normalized_name`,`photo_uri`,`sort_key`,`version`,`type_mgm`,`admin`,`hidden`,`custom_status`,`email`,`position`,`first_name`,`last_name`,`picture_timestamp`,`contact_group_name`,`group_phone_numbers`,`contact_group_id`,`contact_ids`,`is_TOTR_installed`,`is_group`,`is_pushed`,`allow_voip`,`allow_walkie_talkie`,`allow_voip_video`,`allow_call_out`,`radio_channel_name`,`radio_channel_identifier`,`channel_level`,`subscriber_data_status`,`geolocation_user_availability`,`can_deactivate_geolocation`,`geolocation_activated`,`geolocation_device_status`,`in_dispatcher_rights_list`,`allow_video_streaming`,`allow_receive_video_streaming`,`allow_share_video_streaming`,`available_only_recipient`,`wt_supervisory_level`,`last_local_update`,`last_server_update`,`user_reachability`,`group_ids`,`contact_operational_status_id`,`prearranged_call_group_id`,`prearranged_emergency_call_group_id`,`group_auto_connection`,`group_deny_transmission`,`external_link_channel`,`user_connected_status`,`prearranged_audio_conference_group_id`,`is_guest`,`alias`,`is_member`,`contact_type`,`is_favorite`,`deny_group_communication`,`allow_to_create_channel`,`multicast_ip_address`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 5:
                return "INSERT OR REPLACE INTO `voip_channel` (`_id`,`channel_session_id`,`last_activation_start_date`,`last_activation_end_date`,`active_channel`,`multi_channel_level`,`visitor_channel`,`favorite_channel`,`is_shared_channel`) VALUES (?,?,?,?,?,?,?,?,?)";
            case 6:
                return "INSERT OR REPLACE INTO `role_icon` (`_id`,`role_icon_id`,`name`,`picture`,`last_modification_date`,`picture_timestamp`) VALUES (?,?,?,?,?,?)";
            case 7:
                return "INSERT OR REPLACE INTO `contacts` (`system_contact_id`,`display_name`,`normalized_name`,`photo_uri`,`sort_key`,`version`,`type_mgm`,`admin`,`hidden`,`custom_status`,`email`,`position`,`first_name`,`last_name`,`picture_timestamp`,`contact_group_name`,`group_phone_numbers`,`contact_group_id`,`contact_ids`,`is_TOTR_installed`,`is_group`,`is_pushed`,`allow_voip`,`allow_walkie_talkie`,`allow_voip_video`,`allow_call_out`,`radio_channel_name`,`radio_channel_identifier`,`channel_level`,`subscriber_data_status`,`geolocation_user_availability`,`can_deactivate_geolocation`,`geolocation_activated`,`geolocation_device_status`,`in_dispatcher_rights_list`,`allow_video_streaming`,`allow_receive_video_streaming`,`allow_share_video_streaming`,`available_only_recipient`,`wt_supervisory_level`,`last_local_update`,`last_server_update`,`user_reachability`,`group_ids`,`contact_operational_status_id`,`prearranged_call_group_id`,`prearranged_emergency_call_group_id`,`group_auto_connection`,`group_deny_transmission`,`external_link_channel`,`user_connected_status`,`prearranged_audio_conference_group_id`,`is_guest`,`alias`,`is_member`,`contact_type`,`is_favorite`,`deny_group_communication`,`allow_to_create_channel`,`multicast_ip_address`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 8:
                // Cases 8 and 23 share this 51-column list. The binding fills it strictly by
                // position, so column names and entity field names do not line up one to one after
                // position 32.
                return "INSERT OR REPLACE INTO `phones` (`system_contact_id`,`mgm_type`,`device_type`,`international_number`,`is_valid`,`fqdn`,`sync`,`admin`,`hidden`,`is_pushed`,`geolocation_latitude`,`geolocation_longitude`,`geolocation_accuracy`,`geolocation_address`,`geolocation_speed`,`last_subscriber_data_date`,`geolocation_user_availability`,`geolocation_battery_level`,`geolocation_signal_strength`,`geolocation_network_type`,`wt_supervisory_level`,`robot_type`,`battery_network_date`,`type`,`geolocation_error_reason`,`user_reachability`,`geolocation_error_reason_date`,`geolocation_error_reason_accuracy`,`geolocation_application_data`,`phone_operational_status_id`,`role_icon_id`,`user_connected_status`,`_id`,`system_recipient_id`,`phone_type`,`phone_type_custom_value`,`allow_video_streaming`,`allow_receive_video_streaming`,`allow_share_video_streaming`,`geolocation_mcc`,`geolocation_mnc`,`allow_voip`,`allow_walkie_talkie`,`allow_voip_video`,`allow_call_out`,`subscriber_data_status`,`geolocation_device_status`,`can_deactivate_geolocation`,`geolocation_activated`,`in_dispatcher_rights_list`,`is_TOTR_installed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 9:
                return "INSERT OR ABORT INTO `delivery` (`ref_message_id`,`address`,`delivery_server_date`,`delivery_local_date`,`delivery`,`delivery_fallback_uuid`,`fail_reason`,`filter_reason`,`delivery_id`) VALUES (?,?,?,?,?,?,?,?,?)";
            case 10:
                return "INSERT OR REPLACE INTO `file_info` (`id`,`path`,`name`,`mime_type`,`size`) VALUES (?,?,?,?,?)";
            case 11:
                // Five columns are listed. Case 11 binds lastUpdate into the fifth, `_id`.
                return "INSERT OR REPLACE INTO `geolocation_data` (`timestamp`,`type`,`user_data`,`status`,`_id`) VALUES (?,?,?,?,?)";
            case 12:
                // The first placeholder is wrapped in nullif(?, 0). The primitive geolocationId
                // bound at position 1 in case 12 reaches geolocation_id as NULL when it is 0.
                return "INSERT OR REPLACE INTO `geolocation` (`geolocation_id`,`geolocation_phone_number`,`geolocation_latitude`,`geolocation_longitude`,`geolocation_accuracy`,`geolocation_address`,`last_subscriber_data_date`,`battery_level`,`network_type`,`battery_network_date`,`signal_strength`,`speed`,`geolocation_error_reason`,`geolocation_error_reason_date`,`geolocation_error_reason_accuracy`,`geolocation_application_data`,`geolocation_mcc`,`geolocation_mnc`,`geolocation_activated`,`subscriber_data_status`,`geolocation_device_status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 13:
                return "INSERT OR REPLACE INTO `gmk` (`contact_group_id`,`cug_timestamp`,`gmk_imessage`,`gmk_value`,`gmk_id`,`gmk_rand`,`csb_id`,`_id`) VALUES (?,?,?,?,?,?,?,?)";
            case 14:
                return "INSERT OR REPLACE INTO `pck` (`recipient_number`,`recipient_fqdn`,`pck_timestamp`,`pck_imessage_hash`,`pck_value`,`pck_id`,`pck_rand`,`_id`) VALUES (?,?,?,?,?,?,?,?)";
            case 15:
                // Cases 15 and 16 share this 42-column list and differ only in REPLACE versus
                // ABORT. Position 19 (composed_avatar) takes sharedChannelId, and position 42
                // (thread_id) takes priority.
                return "INSERT OR REPLACE INTO `threads` (`system_thread_id`,`thread_uuid`,`last_message_id`,`last_mgm_message_id`,`recipient_ids`,`group_contact_ids`,`date`,`mgm_date`,`failed_type`,`has_draft`,`unread_count`,`unread_mgm_count`,`group_id`,`group_name`,`thread_type`,`active_group`,`is_business`,`owner`,`composed_avatar`,`server_conversation_id`,`has_more_messages`,`emergency_alert_state`,`emergency_alert_level`,`thread_participants_name`,`process_template_icon`,`available_only_recipient`,`call_out`,`group_added_users`,`alert_type`,`alerter_number`,`call_in_progress`,`admin_initiator`,`regular_admins`,`audio_conference_in_progress`,`is_closed`,`hidden`,`broadcast_group_call`,`broadcast_call_initiator`,`large_conversation_group`,`favorite`,`muted`,`thread_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 16:
                return "INSERT OR ABORT INTO `threads` (`system_thread_id`,`thread_uuid`,`last_message_id`,`last_mgm_message_id`,`recipient_ids`,`group_contact_ids`,`date`,`mgm_date`,`failed_type`,`has_draft`,`unread_count`,`unread_mgm_count`,`group_id`,`group_name`,`thread_type`,`active_group`,`is_business`,`owner`,`composed_avatar`,`server_conversation_id`,`has_more_messages`,`emergency_alert_state`,`emergency_alert_level`,`thread_participants_name`,`process_template_icon`,`available_only_recipient`,`call_out`,`group_added_users`,`alert_type`,`alerter_number`,`call_in_progress`,`admin_initiator`,`regular_admins`,`audio_conference_in_progress`,`is_closed`,`hidden`,`broadcast_group_call`,`broadcast_call_initiator`,`large_conversation_group`,`favorite`,`muted`,`thread_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 17:
                // Cases 17 and 25 share this 37-column list. The last placeholder, `_id`, is
                // filled from retryCount at position 37.
                return "INSERT OR ABORT INTO `messages` (`system_message_id`,`ref_thread_id`,`ref_attachment_id`,`sub`,`body`,`box_type`,`local_date`,`server_date`,`fallback_uuid`,`message_type`,`read`,`forward`,`uuid`,`hidden`,`voip_box_type`,`group_added_users`,`call_count`,`server_message_id`,`emergency_alert_level`,`was_emergency_alert_acknowledged`,`hide_reason`,`bearer`,`message_subtype`,`localized_content`,`requires_ack`,`device_tilt_angle`,`message_extra`,`request_read_receipt`,`single_recipients`,`group_recipients`,`call_session_Id`,`ack_sent`,`sender_number`,`impacted_user_phone_number`,`impacted_group_id`,`deleted_type`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 18:
                return "INSERT OR REPLACE INTO `process_filter` (`_id`,`process_tab`,`type`,`data`) VALUES (?,?,?,?)";
            case 19:
                // The fourteenth column, `_id`, takes usageCount from bindProcessTemplate.
                return "INSERT OR REPLACE INTO `process_templates` (`template_uuid`,`label`,`description`,`ref_category_uuid`,`version`,`icon`,`can_repeat`,`favorite_set`,`favorite_rank`,`downloaded_version`,`system_creation_date`,`system_modification_date`,`last_usage_date`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 20:
                // The 69th column, `_id`, takes extraInteger from bindProcess. Position 44,
                // current_version, takes autosaveVersion.
                return "INSERT OR REPLACE INTO `process` (`process_uuid`,`ref_template_uuid`,`label`,`icon`,`i_am_initiator`,`initiator`,`initiator_name`,`parent_process_id`,`creation_date`,`priority`,`PriorityUsed`,`scheduled`,`scheduled_date`,`due`,`due_date`,`repeat`,`repeat_frequency`,`repeat_value`,`repeat_on`,`repeat_end_date`,`participants`,`recipients`,`group_names`,`subscriber_names`,`status`,`sender`,`sender_name`,`last_update_date`,`owned`,`owner`,`owner_name`,`unread_versions`,`due_date_will_expire_notified`,`due_date_notified`,`box_type`,`tab`,`can_own`,`i_own`,`data_cache`,`badge_number`,`removal_date`,`removal_seen`,`autosave_last_date`,`current_version`,`downloaded_version`,`current_draft_version`,`downloaded_draft_version`,`has_local_changes`,`sync_in_progress`,`local_conversation_id`,`last_repeat`,`parent_creation_date`,`sync_last_repeat_read`,`override_owner`,`previous_owner`,`previous_owner_name`,`sync_attachment_available`,`process_start_date`,`progress_total_steps`,`escalation_level`,`next_escalation_date`,`recipient_not_allowed`,`seen_recipient_not_allowed`,`subversion`,`tag`,`participants_phones`,`participants_group_ids`,`process_infected`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 21:
                return "INSERT OR REPLACE INTO `category` (`category_uuid`,`is_default`,`category_name`,`_id`) VALUES (?,?,?,?)";
            case 22:
                return "INSERT OR REPLACE INTO `operational_status` (`_id`,`server_id`,`code`,`Label`,`description`,`color`,`default_filter`,`allowed`) VALUES (?,?,?,?,?,?,?,?)";
            case 23:
                return "INSERT OR ABORT INTO `phones` (`system_contact_id`,`mgm_type`,`device_type`,`international_number`,`is_valid`,`fqdn`,`sync`,`admin`,`hidden`,`is_pushed`,`geolocation_latitude`,`geolocation_longitude`,`geolocation_accuracy`,`geolocation_address`,`geolocation_speed`,`last_subscriber_data_date`,`geolocation_user_availability`,`geolocation_battery_level`,`geolocation_signal_strength`,`geolocation_network_type`,`wt_supervisory_level`,`robot_type`,`battery_network_date`,`type`,`geolocation_error_reason`,`user_reachability`,`geolocation_error_reason_date`,`geolocation_error_reason_accuracy`,`geolocation_application_data`,`phone_operational_status_id`,`role_icon_id`,`user_connected_status`,`_id`,`system_recipient_id`,`phone_type`,`phone_type_custom_value`,`allow_video_streaming`,`allow_receive_video_streaming`,`allow_share_video_streaming`,`geolocation_mcc`,`geolocation_mnc`,`allow_voip`,`allow_walkie_talkie`,`allow_voip_video`,`allow_call_out`,`subscriber_data_status`,`geolocation_device_status`,`can_deactivate_geolocation`,`geolocation_activated`,`in_dispatcher_rights_list`,`is_TOTR_installed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 24:
                // Cases 24 and 26 share this 28-column list and differ only in REPLACE versus
                // ABORT.
                return "INSERT OR REPLACE INTO `voip_session` (`voip_session_id`,`session_id`,`session_type`,`session_media_type`,`local_ip`,`local_port`,`remote_ip`,`remote_port`,`sw_to`,`sw_out`,`ref_message_id`,`ref_thread_id`,`read`,`creation_call_time`,`receive_call_time`,`start_call_time`,`end_call_time`,`end_call_status`,`sessionGroupId`,`ref_server_message_id`,`caller`,`progress_state`,`is_forwarded`,`forwarded_from`,`forwarded_name`,`video_capture_source`,`call_transferred_from`,`broadcast_call`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 25:
                return "INSERT OR REPLACE INTO `messages` (`system_message_id`,`ref_thread_id`,`ref_attachment_id`,`sub`,`body`,`box_type`,`local_date`,`server_date`,`fallback_uuid`,`message_type`,`read`,`forward`,`uuid`,`hidden`,`voip_box_type`,`group_added_users`,`call_count`,`server_message_id`,`emergency_alert_level`,`was_emergency_alert_acknowledged`,`hide_reason`,`bearer`,`message_subtype`,`localized_content`,`requires_ack`,`device_tilt_angle`,`message_extra`,`request_read_receipt`,`single_recipients`,`group_recipients`,`call_session_Id`,`ack_sent`,`sender_number`,`impacted_user_phone_number`,`impacted_group_id`,`deleted_type`,`_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 26:
                return "INSERT OR ABORT INTO `voip_session` (`voip_session_id`,`session_id`,`session_type`,`session_media_type`,`local_ip`,`local_port`,`remote_ip`,`remote_port`,`sw_to`,`sw_out`,`ref_message_id`,`ref_thread_id`,`read`,`creation_call_time`,`receive_call_time`,`start_call_time`,`end_call_time`,`end_call_status`,`sessionGroupId`,`ref_server_message_id`,`caller`,`progress_state`,`is_forwarded`,`forwarded_from`,`forwarded_name`,`video_capture_source`,`call_transferred_from`,`broadcast_call`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 27:
                return "INSERT OR ABORT INTO `voip_channel` (`_id`,`channel_session_id`,`last_activation_start_date`,`last_activation_end_date`,`active_channel`,`multi_channel_level`,`visitor_channel`,`favorite_channel`,`is_shared_channel`) VALUES (?,?,?,?,?,?,?,?,?)";
            case 28:
                // The second placeholder is wrapped in nullif(?, 0). An id of 0 from
                // bindServiceOrder position 2 therefore reaches the id column as NULL, not 0.
                return "INSERT OR REPLACE INTO `service_order` (`server_id`,`id`,`title`,`status`,`service_name`,`customer_uuid`,`customer_type`,`customer_organization_name`,`customer_title`,`customer_first_name`,`customer_last_name`,`customer_phone`,`customer_email`,`customer_street_address`,`customer_city`,`customer_state`,`customer_zip_code`,`customer_country`,`customer_notes`,`customer_attribute_values`,`duration`,`service_duration`,`scheduled_duration`,`real_duration`,`friendly_duration`,`scheduled_start`,`real_start`,`scheduled_end`,`real_end`,`priority`,`processUUID`,`process_type`,`is_recurrent`,`initial_order_uuid`,`notes`,`prefer_previous_team_member`,`accepted_at`,`initiator_msisdn`,`validation_enabled`,`dispatcher_msisdn`,`start_stop_date_format`,`start_stop_time_format`,`preferred_start_date_format`,`preferred_start_time_format`,`preferred_end_date_format`,`preferred_end_time_format`,`customer_address_latitude`,`customer_address_longitude`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                // Any tableId not listed above ends here, including negative values and values
                // above 28. It must stay paired with the default branch of l, which casts to
                // AssignedDayEntity.
                return "INSERT OR REPLACE INTO `assigned_day` (`day`,`id`,`timestamp`) VALUES (?,nullif(?, 0),?)";
        }
    }

    /**
     * Binds the four category columns. id goes last because `_id` is the last column.
     */
    private void bindCategory(i_2 statement, TemplateCategoryEntity templateCategoryEntity) {
        String str = templateCategoryEntity.categoryUuid;
        if (str == null) {
            statement.N(1);
        } else {
            statement.l(1, str);
        }
        statement.s(2, (long) templateCategoryEntity.isDefault);
        String str2 = templateCategoryEntity.categoryName;
        if (str2 == null) {
            statement.N(3);
        } else {
            statement.l(3, str2);
        }
        Integer contactIndex = templateCategoryEntity.id;
        if (contactIndex == null) {
            statement.N(4);
        } else {
            statement.s(4, (long) contactIndex.intValue());
        }
    }

    /**
     * Binds 37 positions for the messages table in case 25. It must match case 17 position for
     * position.
     */
    private void bindMessage(i_2 statement, MessageEntity messageEntity) {
        Integer num = messageEntity.systemMessageId;
        if (num == null) {
            statement.N(1);
        } else {
            statement.s(1, (long) num.intValue());
        }
        Integer num2 = messageEntity.refThreadId;
        if (num2 == null) {
            statement.N(2);
        } else {
            statement.s(2, (long) num2.intValue());
        }
        Integer num3 = messageEntity.refAttachmentId;
        if (num3 == null) {
            statement.N(3);
        } else {
            statement.s(3, (long) num3.intValue());
        }
        String str = messageEntity.sub;
        if (str == null) {
            statement.N(4);
        } else {
            statement.l(4, str);
        }
        String str2 = messageEntity.body;
        if (str2 == null) {
            statement.N(5);
        } else {
            statement.l(5, str2);
        }
        statement.s(6, (long) messageEntity.boxType);
        String str3 = messageEntity.localDate;
        if (str3 == null) {
            statement.N(7);
        } else {
            statement.l(7, str3);
        }
        String str4 = messageEntity.serverDate;
        if (str4 == null) {
            statement.N(8);
        } else {
            statement.l(8, str4);
        }
        String str5 = messageEntity.fallbackUuid;
        if (str5 == null) {
            statement.N(9);
        } else {
            statement.l(9, str5);
        }
        statement.s(10, (long) messageEntity.messageType);
        statement.s(11, (long) messageEntity.read);
        statement.s(12, (long) messageEntity.forward);
        String str6 = messageEntity.uuid;
        if (str6 == null) {
            statement.N(13);
        } else {
            statement.l(13, str6);
        }
        statement.s(14, (long) messageEntity.hidden);
        Long l = messageEntity.voipBoxType;
        if (l == null) {
            statement.N(15);
        } else {
            statement.s(15, l.longValue());
        }
        String str7 = messageEntity.groupAddedUsers;
        if (str7 == null) {
            statement.N(16);
        } else {
            statement.l(16, str7);
        }
        Integer num4 = messageEntity.callCount;
        if (num4 == null) {
            statement.N(17);
        } else {
            statement.s(17, (long) num4.intValue());
        }
        Long l2 = messageEntity.serverMessageId;
        if (l2 == null) {
            statement.N(18);
        } else {
            statement.s(18, l2.longValue());
        }
        Long l3 = messageEntity.emergencyAlertLevel;
        if (l3 == null) {
            statement.N(19);
        } else {
            statement.s(19, l3.longValue());
        }
        Long l4 = messageEntity.wasEmergencyAlertAcknowledged;
        if (l4 == null) {
            statement.N(20);
        } else {
            statement.s(20, l4.longValue());
        }
        Long l5 = messageEntity.hideReason;
        if (l5 == null) {
            statement.N(21);
        } else {
            statement.s(21, l5.longValue());
        }
        Long l6 = messageEntity.bearer;
        if (l6 == null) {
            statement.N(22);
        } else {
            statement.s(22, l6.longValue());
        }
        Long l7 = messageEntity.messageSubtype;
        if (l7 == null) {
            statement.N(23);
        } else {
            statement.s(23, l7.longValue());
        }
        String str8 = messageEntity.localizedContent;
        if (str8 == null) {
            statement.N(24);
        } else {
            statement.l(24, str8);
        }
        Long l8 = messageEntity.requiresAck;
        if (l8 == null) {
            statement.N(25);
        } else {
            statement.s(25, l8.longValue());
        }
        Long l9 = messageEntity.deviceTiltAngle;
        if (l9 == null) {
            statement.N(26);
        } else {
            statement.s(26, l9.longValue());
        }
        String str9 = messageEntity.messageExtra;
        if (str9 == null) {
            statement.N(27);
        } else {
            statement.l(27, str9);
        }
        Long l10 = messageEntity.requestReadReceipt;
        if (l10 == null) {
            statement.N(28);
        } else {
            statement.s(28, l10.longValue());
        }
        String str10 = messageEntity.singleRecipients;
        if (str10 == null) {
            statement.N(29);
        } else {
            statement.l(29, str10);
        }
        String str11 = messageEntity.groupRecipients;
        if (str11 == null) {
            statement.N(30);
        } else {
            statement.l(30, str11);
        }
        String str12 = messageEntity.callSessionId;
        if (str12 == null) {
            statement.N(31);
        } else {
            statement.l(31, str12);
        }
        Long l11 = messageEntity.ackSent;
        if (l11 == null) {
            statement.N(32);
        } else {
            statement.s(32, l11.longValue());
        }
        String str13 = messageEntity.senderNumber;
        if (str13 == null) {
            statement.N(33);
        } else {
            statement.l(33, str13);
        }
        String str14 = messageEntity.impactedUserPhoneNumber;
        if (str14 == null) {
            statement.N(34);
        } else {
            statement.l(34, str14);
        }
        Long l12 = messageEntity.impactedGroupId;
        if (l12 == null) {
            statement.N(35);
        } else {
            statement.s(35, l12.longValue());
        }
        statement.s(36, (long) messageEntity.deletedType);
        Integer num5 = messageEntity.retryCount;
        if (num5 == null) {
            statement.N(37);
        } else {
            statement.s(37, (long) num5.intValue());
        }
    }

    /**
     * Binds the eight operational_status columns. serverId has no null branch, so it always yields
     * a value.
     */
    private void bindOperationalStatus(i_2 statement, OperationalStatusEntity operationalStatusEntity) {
        Integer num = operationalStatusEntity.rowId;
        if (num == null) {
            statement.N(1);
        } else {
            statement.s(1, (long) num.intValue());
        }
        statement.s(2, operationalStatusEntity.serverId);
        String str = operationalStatusEntity.code;
        if (str == null) {
            statement.N(3);
        } else {
            statement.l(3, str);
        }
        String str2 = operationalStatusEntity.label;
        if (str2 == null) {
            statement.N(4);
        } else {
            statement.l(4, str2);
        }
        String str3 = operationalStatusEntity.description;
        if (str3 == null) {
            statement.N(5);
        } else {
            statement.l(5, str3);
        }
        String str4 = operationalStatusEntity.color;
        if (str4 == null) {
            statement.N(6);
        } else {
            statement.l(6, str4);
        }
        Long l = operationalStatusEntity.defaultFilter;
        if (l == null) {
            statement.N(7);
        } else {
            statement.s(7, l.longValue());
        }
        statement.s(8, (long) operationalStatusEntity.allowed);
    }

    /**
     * Binds 51 positions for case 23. It must match the inline case 8 exactly.
     */
    private void bindPhone(i_2 statement, PhonesEntity phonesEntity) {
        Long l = phonesEntity.systemContactId;
        if (l == null) {
            statement.N(1);
        } else {
            statement.s(1, l.longValue());
        }
        statement.s(2, (long) phonesEntity.mgmType);
        statement.s(3, (long) phonesEntity.deviceType);
        String str = phonesEntity.internationalNumber;
        if (str == null) {
            statement.N(4);
        } else {
            statement.l(4, str);
        }
        statement.s(5, (long) phonesEntity.isValid);
        String str2 = phonesEntity.fqdn;
        if (str2 == null) {
            statement.N(6);
        } else {
            statement.l(6, str2);
        }
        statement.s(7, (long) phonesEntity.sync);
        statement.s(8, (long) phonesEntity.admin);
        statement.s(9, (long) phonesEntity.hidden);
        statement.s(10, (long) phonesEntity.isPushed);
        Double d = phonesEntity.geolocationLatitude;
        if (d == null) {
            statement.N(11);
        } else {
            statement.L(d, 11);
        }
        Double d2 = phonesEntity.geolocationLongitude;
        if (d2 == null) {
            statement.N(12);
        } else {
            statement.L(d2, 12);
        }
        Long l2 = phonesEntity.geolocationAccuracy;
        if (l2 == null) {
            statement.N(13);
        } else {
            statement.s(13, l2.longValue());
        }
        String str3 = phonesEntity.geolocationAddress;
        if (str3 == null) {
            statement.N(14);
        } else {
            statement.l(14, str3);
        }
        statement.s(15, (long) phonesEntity.geolocationSpeed);
        String str4 = phonesEntity.lastSubscriberDataDate;
        if (str4 == null) {
            statement.N(16);
        } else {
            statement.l(16, str4);
        }
        statement.s(17, (long) phonesEntity.geolocationUserAvailability);
        Long l3 = phonesEntity.geolocationBatteryLevel;
        if (l3 == null) {
            statement.N(18);
        } else {
            statement.s(18, l3.longValue());
        }
        Long l4 = phonesEntity.geolocationSignalStrength;
        if (l4 == null) {
            statement.N(19);
        } else {
            statement.s(19, l4.longValue());
        }
        String str5 = phonesEntity.geolocationNetworkType;
        if (str5 == null) {
            statement.N(20);
        } else {
            statement.l(20, str5);
        }
        Long l5 = phonesEntity.wtSupervisoryLevel;
        if (l5 == null) {
            statement.N(21);
        } else {
            statement.s(21, l5.longValue());
        }
        String str6 = phonesEntity.robotType;
        if (str6 == null) {
            statement.N(22);
        } else {
            statement.l(22, str6);
        }
        String str7 = phonesEntity.batteryNetworkDate;
        if (str7 == null) {
            statement.N(23);
        } else {
            statement.l(23, str7);
        }
        statement.s(24, (long) phonesEntity.type);
        statement.s(25, (long) phonesEntity.geolocationErrorReason);
        statement.s(26, (long) phonesEntity.userReachability);
        String str8 = phonesEntity.geolocationErrorReasonDate;
        if (str8 == null) {
            statement.N(27);
        } else {
            statement.l(27, str8);
        }
        Long l6 = phonesEntity.geolocationErrorReasonAccuracy;
        if (l6 == null) {
            statement.N(28);
        } else {
            statement.s(28, l6.longValue());
        }
        String str9 = phonesEntity.geolocationApplicationData;
        if (str9 == null) {
            statement.N(29);
        } else {
            statement.l(29, str9);
        }
        statement.s(30, (long) phonesEntity.phoneOperationalStatusId);
        statement.s(31, phonesEntity.roleIconId);
        statement.s(32, (long) phonesEntity.userConnectedStatus);
        Integer num = phonesEntity.count;
        if (num == null) {
            statement.N(33);
        } else {
            statement.s(33, (long) num.intValue());
        }
        Long l7 = phonesEntity.sequence;
        if (l7 == null) {
            statement.N(34);
        } else {
            statement.s(34, l7.longValue());
        }
        statement.s(35, (long) phonesEntity.schemaVersion);
        String str10 = phonesEntity.label;
        if (str10 == null) {
            statement.N(36);
        } else {
            statement.l(36, str10);
        }
        statement.s(37, (long) phonesEntity.startTime);
        statement.s(38, (long) phonesEntity.endTime);
        statement.s(39, phonesEntity.retryDelay);
        String str11 = phonesEntity.zoneName;
        if (str11 == null) {
            statement.N(40);
        } else {
            statement.l(40, str11);
        }
        String str12 = phonesEntity.carrierName;
        if (str12 == null) {
            statement.N(41);
        } else {
            statement.l(41, str12);
        }
        statement.s(42, (long) phonesEntity.createdDate);
        statement.s(43, (long) phonesEntity.updatedDate);
        statement.s(44, (long) phonesEntity.updateCount);
        statement.s(45, (long) phonesEntity.lastSmsDate);
        statement.s(46, (long) phonesEntity.callCount);
        statement.s(47, (long) phonesEntity.smsCount);
        statement.s(48, (long) phonesEntity.attempts);
        statement.s(49, (long) phonesEntity.revision);
        statement.s(50, (long) phonesEntity.priority);
        statement.s(51, phonesEntity.expiryDate);
    }

    /**
     * Binds 69 positions for the process table. extraInteger fills the final `_id`.
     */
    private void bindProcess(i_2 statement, ProcessEntity processEntity) {
        String str = processEntity.processUuid;
        if (str == null) {
            statement.N(1);
        } else {
            statement.l(1, str);
        }
        String str2 = processEntity.refTemplateUuid;
        if (str2 == null) {
            statement.N(2);
        } else {
            statement.l(2, str2);
        }
        String str3 = processEntity.label;
        if (str3 == null) {
            statement.N(3);
        } else {
            statement.l(3, str3);
        }
        String str4 = processEntity.icon;
        if (str4 == null) {
            statement.N(4);
        } else {
            statement.l(4, str4);
        }
        statement.s(5, (long) processEntity.iAmInitiator);
        String str5 = processEntity.initiator;
        if (str5 == null) {
            statement.N(6);
        } else {
            statement.l(6, str5);
        }
        String str6 = processEntity.initiatorName;
        if (str6 == null) {
            statement.N(7);
        } else {
            statement.l(7, str6);
        }
        String str7 = processEntity.parentProcessId;
        if (str7 == null) {
            statement.N(8);
        } else {
            statement.l(8, str7);
        }
        String str8 = processEntity.creationDate;
        if (str8 == null) {
            statement.N(9);
        } else {
            statement.l(9, str8);
        }
        statement.s(10, (long) processEntity.priority);
        Integer num = processEntity.priorityUsed;
        if (num == null) {
            statement.N(11);
        } else {
            statement.s(11, (long) num.intValue());
        }
        statement.s(12, (long) processEntity.scheduled);
        String str9 = processEntity.scheduledDate;
        if (str9 == null) {
            statement.N(13);
        } else {
            statement.l(13, str9);
        }
        statement.s(14, (long) processEntity.due);
        String str10 = processEntity.dueDate;
        if (str10 == null) {
            statement.N(15);
        } else {
            statement.l(15, str10);
        }
        statement.s(16, (long) processEntity.repeat);
        statement.s(17, (long) processEntity.repeatFrequency);
        Integer num2 = processEntity.repeatValue;
        if (num2 == null) {
            statement.N(18);
        } else {
            statement.s(18, (long) num2.intValue());
        }
        String str11 = processEntity.repeatOn;
        if (str11 == null) {
            statement.N(19);
        } else {
            statement.l(19, str11);
        }
        String str12 = processEntity.repeatEndDate;
        if (str12 == null) {
            statement.N(20);
        } else {
            statement.l(20, str12);
        }
        String str13 = processEntity.participants;
        if (str13 == null) {
            statement.N(21);
        } else {
            statement.l(21, str13);
        }
        String str14 = processEntity.recipients;
        if (str14 == null) {
            statement.N(22);
        } else {
            statement.l(22, str14);
        }
        String str15 = processEntity.groupNames;
        if (str15 == null) {
            statement.N(23);
        } else {
            statement.l(23, str15);
        }
        String str16 = processEntity.subscriberNames;
        if (str16 == null) {
            statement.N(24);
        } else {
            statement.l(24, str16);
        }
        String str17 = processEntity.status;
        if (str17 == null) {
            statement.N(25);
        } else {
            statement.l(25, str17);
        }
        String str18 = processEntity.sender;
        if (str18 == null) {
            statement.N(26);
        } else {
            statement.l(26, str18);
        }
        String str19 = processEntity.senderName;
        if (str19 == null) {
            statement.N(27);
        } else {
            statement.l(27, str19);
        }
        String str20 = processEntity.lastUpdateDate;
        if (str20 == null) {
            statement.N(28);
        } else {
            statement.l(28, str20);
        }
        statement.s(29, (long) processEntity.owned);
        String str21 = processEntity.owner;
        if (str21 == null) {
            statement.N(30);
        } else {
            statement.l(30, str21);
        }
        String str22 = processEntity.ownerName;
        if (str22 == null) {
            statement.N(31);
        } else {
            statement.l(31, str22);
        }
        String str23 = processEntity.unreadVersions;
        if (str23 == null) {
            statement.N(32);
        } else {
            statement.l(32, str23);
        }
        statement.s(33, (long) processEntity.dueDateWillExpireNotified);
        statement.s(34, (long) processEntity.dueDateNotified);
        statement.s(35, (long) processEntity.boxType);
        statement.s(36, (long) processEntity.tab);
        statement.s(37, (long) processEntity.canOwn);
        statement.s(38, (long) processEntity.iOwn);
        String str24 = processEntity.dataCache;
        if (str24 == null) {
            statement.N(39);
        } else {
            statement.l(39, str24);
        }
        Integer num3 = processEntity.badgeNumber;
        if (num3 == null) {
            statement.N(40);
        } else {
            statement.s(40, (long) num3.intValue());
        }
        String str25 = processEntity.removalDate;
        if (str25 == null) {
            statement.N(41);
        } else {
            statement.l(41, str25);
        }
        Integer num4 = processEntity.removalSeen;
        if (num4 == null) {
            statement.N(42);
        } else {
            statement.s(42, (long) num4.intValue());
        }
        String str26 = processEntity.autosaveLastDate;
        if (str26 == null) {
            statement.N(43);
        } else {
            statement.l(43, str26);
        }
        // autosaveVersion fills position 44, the current_version column.
        statement.s(44, (long) processEntity.autosaveVersion);
        Integer num5 = processEntity.downloadedVersion;
        if (num5 == null) {
            statement.N(45);
        } else {
            statement.s(45, (long) num5.intValue());
        }
        Integer num6 = processEntity.currentDraftVersion;
        if (num6 == null) {
            statement.N(46);
        } else {
            statement.s(46, (long) num6.intValue());
        }
        Integer num7 = processEntity.downloadedDraftVersion;
        if (num7 == null) {
            statement.N(47);
        } else {
            statement.s(47, (long) num7.intValue());
        }
        Integer num8 = processEntity.hasLocalChanges;
        if (num8 == null) {
            statement.N(48);
        } else {
            statement.s(48, (long) num8.intValue());
        }
        Integer num9 = processEntity.syncInProgress;
        if (num9 == null) {
            statement.N(49);
        } else {
            statement.s(49, (long) num9.intValue());
        }
        String str27 = processEntity.localConversationId;
        if (str27 == null) {
            statement.N(50);
        } else {
            statement.l(50, str27);
        }
        statement.s(51, (long) processEntity.lastRepeat);
        String str28 = processEntity.parentCreationDate;
        if (str28 == null) {
            statement.N(52);
        } else {
            statement.l(52, str28);
        }
        statement.s(53, (long) processEntity.syncLastRepeatRead);
        statement.s(54, (long) processEntity.overrideOwner);
        String str29 = processEntity.previousOwner;
        if (str29 == null) {
            statement.N(55);
        } else {
            statement.l(55, str29);
        }
        String str30 = processEntity.previousOwnerName;
        if (str30 == null) {
            statement.N(56);
        } else {
            statement.l(56, str30);
        }
        statement.s(57, (long) processEntity.syncAttachmentAvailable);
        String str31 = processEntity.processStartDate;
        if (str31 == null) {
            statement.N(58);
        } else {
            statement.l(58, str31);
        }
        Integer num10 = processEntity.progressTotalSteps;
        if (num10 == null) {
            statement.N(59);
        } else {
            statement.s(59, (long) num10.intValue());
        }
        statement.s(60, (long) processEntity.escalationLevel);
        String str32 = processEntity.nextEscalationDate;
        if (str32 == null) {
            statement.N(61);
        } else {
            statement.l(61, str32);
        }
        String str33 = processEntity.recipientNotAllowed;
        if (str33 == null) {
            statement.N(62);
        } else {
            statement.l(62, str33);
        }
        statement.s(63, (long) processEntity.seenRecipientNotAllowed);
        statement.s(64, processEntity.subversion);
        String str34 = processEntity.tag;
        if (str34 == null) {
            statement.N(65);
        } else {
            statement.l(65, str34);
        }
        String str35 = processEntity.participantsPhones;
        if (str35 == null) {
            statement.N(66);
        } else {
            statement.l(66, str35);
        }
        String str36 = processEntity.participantsGroupIds;
        if (str36 == null) {
            statement.N(67);
        } else {
            statement.l(67, str36);
        }
        statement.s(68, (long) processEntity.isInfected);
        Integer num11 = processEntity.extraInteger;
        if (num11 == null) {
            statement.N(69);
        } else {
            statement.s(69, (long) num11.intValue());
        }
    }

    /**
     * Binds 14 positions for process_templates. usageCount fills `_id`.
     */
    private void bindProcessTemplate(i_2 statement, ProcessTemplateEntity processTemplateEntity) {
        String str = processTemplateEntity.templateUuid;
        if (str == null) {
            statement.N(1);
        } else {
            statement.l(1, str);
        }
        String str2 = processTemplateEntity.label;
        if (str2 == null) {
            statement.N(2);
        } else {
            statement.l(2, str2);
        }
        String str3 = processTemplateEntity.description;
        if (str3 == null) {
            statement.N(3);
        } else {
            statement.l(3, str3);
        }
        String str4 = processTemplateEntity.refCategoryUuid;
        if (str4 == null) {
            statement.N(4);
        } else {
            statement.l(4, str4);
        }
        Integer num = processTemplateEntity.version;
        if (num == null) {
            statement.N(5);
        } else {
            statement.s(5, (long) num.intValue());
        }
        String str5 = processTemplateEntity.icon;
        if (str5 == null) {
            statement.N(6);
        } else {
            statement.l(6, str5);
        }
        statement.s(7, (long) processTemplateEntity.canRepeat);
        statement.s(8, (long) processTemplateEntity.favoriteSet);
        statement.s(9, (long) processTemplateEntity.favoriteRank);
        statement.s(10, (long) processTemplateEntity.downloadedVersion);
        String str6 = processTemplateEntity.systemCreationDate;
        if (str6 == null) {
            statement.N(11);
        } else {
            statement.l(11, str6);
        }
        String str7 = processTemplateEntity.systemModificationDate;
        if (str7 == null) {
            statement.N(12);
        } else {
            statement.l(12, str7);
        }
        String str8 = processTemplateEntity.lastUsageDate;
        if (str8 == null) {
            statement.N(13);
        } else {
            statement.l(13, str8);
        }
        Integer num2 = processTemplateEntity.usageCount;
        if (num2 == null) {
            statement.N(14);
        } else {
            statement.s(14, (long) num2.intValue());
        }
    }

    /**
     * Binds 48 positions for service_order. Primitive long and float values need no null branch.
     */
    private void bindServiceOrder(i_2 statement, ServiceOrderEntity serviceOrderEntity) {
        statement.s(1, serviceOrderEntity.serverId);
        // An id of 0 is stored as NULL through nullif in the SQL.
        statement.s(2, serviceOrderEntity.id);
        String str = serviceOrderEntity.title;
        if (str == null) {
            statement.N(3);
        } else {
            statement.l(3, str);
        }
        String str2 = serviceOrderEntity.status;
        if (str2 == null) {
            statement.N(4);
        } else {
            statement.l(4, str2);
        }
        String str3 = serviceOrderEntity.serviceName;
        if (str3 == null) {
            statement.N(5);
        } else {
            statement.l(5, str3);
        }
        String str4 = serviceOrderEntity.customerUuid;
        if (str4 == null) {
            statement.N(6);
        } else {
            statement.l(6, str4);
        }
        String str5 = serviceOrderEntity.customerType;
        if (str5 == null) {
            statement.N(7);
        } else {
            statement.l(7, str5);
        }
        String str6 = serviceOrderEntity.customerOrganizationName;
        if (str6 == null) {
            statement.N(8);
        } else {
            statement.l(8, str6);
        }
        String str7 = serviceOrderEntity.customerTitle;
        if (str7 == null) {
            statement.N(9);
        } else {
            statement.l(9, str7);
        }
        String str8 = serviceOrderEntity.customerFirstName;
        if (str8 == null) {
            statement.N(10);
        } else {
            statement.l(10, str8);
        }
        String str9 = serviceOrderEntity.customerLastName;
        if (str9 == null) {
            statement.N(11);
        } else {
            statement.l(11, str9);
        }
        String str10 = serviceOrderEntity.customerPhone;
        if (str10 == null) {
            statement.N(12);
        } else {
            statement.l(12, str10);
        }
        String str11 = serviceOrderEntity.customerEmail;
        if (str11 == null) {
            statement.N(13);
        } else {
            statement.l(13, str11);
        }
        String str12 = serviceOrderEntity.customerStreetAddress;
        if (str12 == null) {
            statement.N(14);
        } else {
            statement.l(14, str12);
        }
        String str13 = serviceOrderEntity.customerCity;
        if (str13 == null) {
            statement.N(15);
        } else {
            statement.l(15, str13);
        }
        String str14 = serviceOrderEntity.customerState;
        if (str14 == null) {
            statement.N(16);
        } else {
            statement.l(16, str14);
        }
        String str15 = serviceOrderEntity.customerZipCode;
        if (str15 == null) {
            statement.N(17);
        } else {
            statement.l(17, str15);
        }
        String str16 = serviceOrderEntity.customerCountry;
        if (str16 == null) {
            statement.N(18);
        } else {
            statement.l(18, str16);
        }
        String str17 = serviceOrderEntity.customerNotes;
        if (str17 == null) {
            statement.N(19);
        } else {
            statement.l(19, str17);
        }
        String str18 = serviceOrderEntity.customerAttributeValues;
        if (str18 == null) {
            statement.N(20);
        } else {
            statement.l(20, str18);
        }
        statement.s(21, serviceOrderEntity.duration);
        String str19 = serviceOrderEntity.serviceDuration;
        if (str19 == null) {
            statement.N(22);
        } else {
            statement.l(22, str19);
        }
        String str20 = serviceOrderEntity.scheduledDuration;
        if (str20 == null) {
            statement.N(23);
        } else {
            statement.l(23, str20);
        }
        String str21 = serviceOrderEntity.realDuration;
        if (str21 == null) {
            statement.N(24);
        } else {
            statement.l(24, str21);
        }
        String str22 = serviceOrderEntity.friendlyDuration;
        if (str22 == null) {
            statement.N(25);
        } else {
            statement.l(25, str22);
        }
        statement.s(26, serviceOrderEntity.scheduledStart);
        statement.s(27, serviceOrderEntity.realStart);
        statement.s(28, serviceOrderEntity.scheduledEnd);
        statement.s(29, serviceOrderEntity.realEnd);
        statement.s(30, serviceOrderEntity.priority);
        String str23 = serviceOrderEntity.processUuid;
        if (str23 == null) {
            statement.N(31);
        } else {
            statement.l(31, str23);
        }
        String str24 = serviceOrderEntity.processType;
        if (str24 == null) {
            statement.N(32);
        } else {
            statement.l(32, str24);
        }
        // Each boolean becomes 1 or 0.
        statement.s(33, (long) (serviceOrderEntity.isRecurrent ? 1 : 0));
        String str25 = serviceOrderEntity.initialOrderUuid;
        if (str25 == null) {
            statement.N(34);
        } else {
            statement.l(34, str25);
        }
        String str26 = serviceOrderEntity.notes;
        if (str26 == null) {
            statement.N(35);
        } else {
            statement.l(35, str26);
        }
        statement.s(36, (long) (serviceOrderEntity.preferPreviousTeamMember ? 1 : 0));
        statement.s(37, serviceOrderEntity.acceptedAt);
        String str27 = serviceOrderEntity.initiatorMsisdn;
        if (str27 == null) {
            statement.N(38);
        } else {
            statement.l(38, str27);
        }
        statement.s(39, (long) (serviceOrderEntity.validationEnabled ? 1 : 0));
        String str28 = serviceOrderEntity.dispatcherMsisdn;
        if (str28 == null) {
            statement.N(40);
        } else {
            statement.l(40, str28);
        }
        String str29 = serviceOrderEntity.startStopDateFormat;
        if (str29 == null) {
            statement.N(41);
        } else {
            statement.l(41, str29);
        }
        String str30 = serviceOrderEntity.startStopTimeFormat;
        if (str30 == null) {
            statement.N(42);
        } else {
            statement.l(42, str30);
        }
        String str31 = serviceOrderEntity.preferredStartDateFormat;
        if (str31 == null) {
            statement.N(43);
        } else {
            statement.l(43, str31);
        }
        String str32 = serviceOrderEntity.preferredStartTimeFormat;
        if (str32 == null) {
            statement.N(44);
        } else {
            statement.l(44, str32);
        }
        String str33 = serviceOrderEntity.preferredEndDateFormat;
        if (str33 == null) {
            statement.N(45);
        } else {
            statement.l(45, str33);
        }
        String str34 = serviceOrderEntity.preferredEndTimeFormat;
        if (str34 == null) {
            statement.N(46);
        } else {
            statement.l(46, str34);
        }
        // A Float is widened to double before binding. For example, 1.1f is stored as about
        // 1.100000023841858, not exactly 1.1.
        Float f = serviceOrderEntity.customerAddressLatitude;
        if (f == null) {
            statement.N(47);
        } else {
            statement.L((double) f.floatValue(), 47);
        }
        Float f2 = serviceOrderEntity.customerAddressLongitude;
        if (f2 == null) {
            statement.N(48);
        } else {
            statement.L((double) f2.floatValue(), 48);
        }
    }

    /**
     * Binds nine positions for voip_channel. It must match the inline case 5.
     */
    private void bindVoipChannel(i_2 statement, VoipChannelEntity voipChannelEntity) {
        Integer num = voipChannelEntity.channelRowId;
        if (num == null) {
            statement.N(1);
        } else {
            statement.s(1, (long) num.intValue());
        }
        statement.s(2, (long) voipChannelEntity.channelSessionId);
        String str = voipChannelEntity.lastActivationStartDate;
        if (str == null) {
            statement.N(3);
        } else {
            statement.l(3, str);
        }
        String str2 = voipChannelEntity.lastActivationEndDate;
        if (str2 == null) {
            statement.N(4);
        } else {
            statement.l(4, str2);
        }
        statement.s(5, (long) voipChannelEntity.activeChannel);
        statement.s(6, (long) voipChannelEntity.multiChannelLevel);
        statement.s(7, (long) voipChannelEntity.visitorChannel);
        statement.s(8, (long) voipChannelEntity.favoriteChannel);
        statement.s(9, (long) voipChannelEntity.isSharedChannel);
    }

    /**
     * Binds 28 positions for voip_session under REPLACE (case 24).
     */
    private void bindVoipSession(i_2 statement, VoipSessionEntity voipSessionEntity) {
        Integer num = voipSessionEntity.voipSessionId;
        if (num == null) {
            statement.N(1);
        } else {
            statement.s(1, (long) num.intValue());
        }
        String str = voipSessionEntity.sessionId;
        if (str == null) {
            statement.N(2);
        } else {
            statement.l(2, str);
        }
        Long l = voipSessionEntity.sessionType;
        if (l == null) {
            statement.N(3);
        } else {
            statement.s(3, l.longValue());
        }
        Long l2 = voipSessionEntity.sessionMediaType;
        if (l2 == null) {
            statement.N(4);
        } else {
            statement.s(4, l2.longValue());
        }
        String str2 = voipSessionEntity.localIp;
        if (str2 == null) {
            statement.N(5);
        } else {
            statement.l(5, str2);
        }
        String str3 = voipSessionEntity.localPort;
        if (str3 == null) {
            statement.N(6);
        } else {
            statement.l(6, str3);
        }
        String str4 = voipSessionEntity.remoteIp;
        if (str4 == null) {
            statement.N(7);
        } else {
            statement.l(7, str4);
        }
        String str5 = voipSessionEntity.remotePort;
        if (str5 == null) {
            statement.N(8);
        } else {
            statement.l(8, str5);
        }
        String str6 = voipSessionEntity.swTo;
        if (str6 == null) {
            statement.N(9);
        } else {
            statement.l(9, str6);
        }
        String str7 = voipSessionEntity.swOut;
        if (str7 == null) {
            statement.N(10);
        } else {
            statement.l(10, str7);
        }
        Integer num2 = voipSessionEntity.refMessageId;
        if (num2 == null) {
            statement.N(11);
        } else {
            statement.s(11, (long) num2.intValue());
        }
        Integer num3 = voipSessionEntity.refThreadId;
        if (num3 == null) {
            statement.N(12);
        } else {
            statement.s(12, (long) num3.intValue());
        }
        statement.s(13, (long) voipSessionEntity.read);
        String str8 = voipSessionEntity.creationCallTime;
        if (str8 == null) {
            statement.N(14);
        } else {
            statement.l(14, str8);
        }
        String str9 = voipSessionEntity.receiveCallTime;
        if (str9 == null) {
            statement.N(15);
        } else {
            statement.l(15, str9);
        }
        String str10 = voipSessionEntity.startCallTime;
        if (str10 == null) {
            statement.N(16);
        } else {
            statement.l(16, str10);
        }
        String str11 = voipSessionEntity.endCallTime;
        if (str11 == null) {
            statement.N(17);
        } else {
            statement.l(17, str11);
        }
        Long l3 = voipSessionEntity.endCallStatus;
        if (l3 == null) {
            statement.N(18);
        } else {
            statement.s(18, l3.longValue());
        }
        String str12 = voipSessionEntity.sessionGroupId;
        if (str12 == null) {
            statement.N(19);
        } else {
            statement.l(19, str12);
        }
        String str13 = voipSessionEntity.refServerMessageId;
        if (str13 == null) {
            statement.N(20);
        } else {
            statement.l(20, str13);
        }
        String str14 = voipSessionEntity.caller;
        if (str14 == null) {
            statement.N(21);
        } else {
            statement.l(21, str14);
        }
        Long l4 = voipSessionEntity.progressState;
        if (l4 == null) {
            statement.N(22);
        } else {
            statement.s(22, l4.longValue());
        }
        statement.s(23, (long) voipSessionEntity.isForwarded);
        String str15 = voipSessionEntity.forwardedFrom;
        if (str15 == null) {
            statement.N(24);
        } else {
            statement.l(24, str15);
        }
        String str16 = voipSessionEntity.forwardedName;
        if (str16 == null) {
            statement.N(25);
        } else {
            statement.l(25, str16);
        }
        Long l5 = voipSessionEntity.videoCaptureSource;
        if (l5 == null) {
            statement.N(26);
        } else {
            statement.s(26, l5.longValue());
        }
        String str17 = voipSessionEntity.callTransferredFrom;
        if (str17 == null) {
            statement.N(27);
        } else {
            statement.l(27, str17);
        }
        statement.s(28, (long) voipSessionEntity.broadcastCall);
    }

    /**
     * Same 28 positions as bindVoipSession. It is used by case 26, whose SQL uses ABORT.
     */
    private void bindVoipSessionOrAbort(i_2 statement, VoipSessionEntity voipSessionEntity) {
        Integer num = voipSessionEntity.voipSessionId;
        if (num == null) {
            statement.N(1);
        } else {
            statement.s(1, (long) num.intValue());
        }
        String str = voipSessionEntity.sessionId;
        if (str == null) {
            statement.N(2);
        } else {
            statement.l(2, str);
        }
        Long l = voipSessionEntity.sessionType;
        if (l == null) {
            statement.N(3);
        } else {
            statement.s(3, l.longValue());
        }
        Long l2 = voipSessionEntity.sessionMediaType;
        if (l2 == null) {
            statement.N(4);
        } else {
            statement.s(4, l2.longValue());
        }
        String str2 = voipSessionEntity.localIp;
        if (str2 == null) {
            statement.N(5);
        } else {
            statement.l(5, str2);
        }
        String str3 = voipSessionEntity.localPort;
        if (str3 == null) {
            statement.N(6);
        } else {
            statement.l(6, str3);
        }
        String str4 = voipSessionEntity.remoteIp;
        if (str4 == null) {
            statement.N(7);
        } else {
            statement.l(7, str4);
        }
        String str5 = voipSessionEntity.remotePort;
        if (str5 == null) {
            statement.N(8);
        } else {
            statement.l(8, str5);
        }
        String str6 = voipSessionEntity.swTo;
        if (str6 == null) {
            statement.N(9);
        } else {
            statement.l(9, str6);
        }
        String str7 = voipSessionEntity.swOut;
        if (str7 == null) {
            statement.N(10);
        } else {
            statement.l(10, str7);
        }
        Integer num2 = voipSessionEntity.refMessageId;
        if (num2 == null) {
            statement.N(11);
        } else {
            statement.s(11, (long) num2.intValue());
        }
        Integer num3 = voipSessionEntity.refThreadId;
        if (num3 == null) {
            statement.N(12);
        } else {
            statement.s(12, (long) num3.intValue());
        }
        statement.s(13, (long) voipSessionEntity.read);
        String str8 = voipSessionEntity.creationCallTime;
        if (str8 == null) {
            statement.N(14);
        } else {
            statement.l(14, str8);
        }
        String str9 = voipSessionEntity.receiveCallTime;
        if (str9 == null) {
            statement.N(15);
        } else {
            statement.l(15, str9);
        }
        String str10 = voipSessionEntity.startCallTime;
        if (str10 == null) {
            statement.N(16);
        } else {
            statement.l(16, str10);
        }
        String str11 = voipSessionEntity.endCallTime;
        if (str11 == null) {
            statement.N(17);
        } else {
            statement.l(17, str11);
        }
        Long l3 = voipSessionEntity.endCallStatus;
        if (l3 == null) {
            statement.N(18);
        } else {
            statement.s(18, l3.longValue());
        }
        String str12 = voipSessionEntity.sessionGroupId;
        if (str12 == null) {
            statement.N(19);
        } else {
            statement.l(19, str12);
        }
        String str13 = voipSessionEntity.refServerMessageId;
        if (str13 == null) {
            statement.N(20);
        } else {
            statement.l(20, str13);
        }
        String str14 = voipSessionEntity.caller;
        if (str14 == null) {
            statement.N(21);
        } else {
            statement.l(21, str14);
        }
        Long l4 = voipSessionEntity.progressState;
        if (l4 == null) {
            statement.N(22);
        } else {
            statement.s(22, l4.longValue());
        }
        statement.s(23, (long) voipSessionEntity.isForwarded);
        String str15 = voipSessionEntity.forwardedFrom;
        if (str15 == null) {
            statement.N(24);
        } else {
            statement.l(24, str15);
        }
        String str16 = voipSessionEntity.forwardedName;
        if (str16 == null) {
            statement.N(25);
        } else {
            statement.l(25, str16);
        }
        Long l5 = voipSessionEntity.videoCaptureSource;
        if (l5 == null) {
            statement.N(26);
        } else {
            statement.s(26, l5.longValue());
        }
        String str17 = voipSessionEntity.callTransferredFrom;
        if (str17 == null) {
            statement.N(27);
        } else {
            statement.l(27, str17);
        }
        statement.s(28, (long) voipSessionEntity.broadcastCall);
    }
}
