/*
 * Holds the state of one message thread as plain fields and moves it between a database row, a
 * Parcel and other ThreadItem instances. A Cursor row, a Parcel carrying one Bundle, another
 * ThreadItem or the setters can fill it. It leaves through writeToParcel, clone and toString.
 * writeToParcel and readFromBundle must agree on every string key and value type, because the
 * Bundle is matched by key, not by position. Identity rests on mId alone, while getId, getGroupId,
 * getGroupName, getRecipientIds and isActiveGroup derive what they return instead of handing back
 * the raw field.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.security.SecureString;

import java.util.regex.Pattern;

/**
 * Each field is filled by four separate hand-written paths: the cursor constructor,
 * readFromBundle, the copy constructor and a setter, and it is written out by writeToParcel.
 * Adding a field means touching each of these, because none is derived from another.
 */
public class ThreadItem extends Item implements Parcelable, Cloneable {

    /**
     * Used only as the tag in the log call in clone.
     */
    private static final String CLASS_NAME = "ThreadItem";

    // constant values

    public static final int I_RECIPIENT = 0;
    public static final int I_INITIATOR = 1;
    /**
     * These are plain int codes; the int setters such as _setThreadType, _setOwner and
     * _setFailedType store whatever value they are given without checking it against this set.
     */
    public static final int THREAD_TYPE_ONE_TO_ONE = 0;
    public static final int THREAD_TYPE_ONE_TO_MANY = 1;
    public static final int THREAD_TYPE_GROUP = 2;
    public static final int NOT_OWNER = 0;
    public static final int OWNER = 1;
    public static final int NOT_BUSINESS = 0;
    public static final int BUSINESS = 1;
    public static final int FAILED_TYPE_NONE = 0;
    public static final int FAILED_TYPE_RECENT = 1;
    public static final int FAILED_TYPE_HAD = 2;
    public static final int NOT_IN_PROGRESS = 0 ;
    public static final int IN_PROGRESS = 1 ;
    public static final int IS_NORMAL = 0;
    public static final int IS_EXTERNAL = 1;
    public static final int HAS_MORE_MESSAGES = 1;
    public static final int NO_MORE_MESSAGES = 0;
    public static final int EMERGENCY_ALERT_CRITICAL = 1;
    public static final int EMERGENCY_ALERT_SEVERE = 2;
    public static final int EMERGENCY_ALERT_URGENT = 3;
    public static final int EMERGENCY_ALERT_CUSTOM = 4;

    public static final int ALERT_TYPE_DEFAULT = 0;
    public static final int ALERT_TYPE_EMERGENCY = 1;
    public static final int ALERT_TYPE_MAN_DOWN = 2;
    public static final int ALERT_TYPE_EMERGENCY_CALL = 3;
    public static final int ALERT_TYPE_EMERGENCY_AMBIENT_LISTENING = 4;

    public static final int ALERT_STATE_DEFAULT = 0;
    public static final int ALERT_STATE_PENDING = 1;
    public static final int ALERT_STATE_PENDING_CANCELED = 2;
    public static final int ALERT_STATE_ALERT_MODE_ON = 3;
    public static final int ALERT_STATE_ALERT_MODE_OFF = 4;
    public static final int ALL_THREAD = -1;
    // fields
    private String mId;
    private String mSystemThreadId;
    /**
     * Stays -1 for the no-argument and id constructors; the cursor and parcel paths overwrite it,
     * and a bundle without the key yields 0, not -1.
     */
    private long mLastMessageId = -1L;
    /**
     * Defaults to a single space, but both the cursor path and readFromBundle replace it, and a
     * null column or a missing bundle key leaves it null.
     */
    private String mDate = " ";
    private String mRecipientIds;
    /**
     * Only _setDisplayName and the copy constructor set this; the cursor constructor does not read
     * it and readFromBundle does not restore it.
     */
    private String mDisplayName;
    private boolean mHasDraft;
    private String mGroupId;
    private String mGroupName;
    private int mThreadType;
    private int mIsBusiness;
    private int mOwner;
    private int mFailedType;
    private int mUnreadCount;
    private String mSharedChannelID;
    /**
     * Starts true and is read through isActiveGroup, which also checks mIsClosed, so this flag
     * alone does not decide whether the group counts as active.
     */
    private boolean mActiveGroup = true;
    private String mGroupContactIds;
    private String mThreadUuid;
    /**
     * Same -1 starting value as mLastMessageId, with the same replacement by the cursor and bundle
     * paths.
     */
    private long mLastMessageMgmId = -1L;
    private int mUnreadMgmCount;
    private String mMgmDate;
    /**
     * Starts as a single space like mDate, and can likewise become null from the cursor or the
     * bundle.
     */
    private String mServerConversationId = " ";
    private int mHasMoreMessages;
    /**
     * Left at 0 when the emergency_alert_level column is null; 0 is none of the EMERGENCY_ALERT_
     * values 1 to 4.
     */
    private int mEmergencyAlertLevel;
    /**
     * Stored as a long while the level is an int, so the bundle uses putLong and getLong for it; a
     * type mismatch between the two sides would read back 0.
     */
    private long mEmergencyAlertState;
    private String mThreadParticipantName;
    private String mProcessTemplateIcon;
    private boolean mIsOnlyAvailableRecipient;
    private int mThreadCallType;
    private String mAddedUsers;
    private int mAlertType;
    private String mAlerterNumber;
    private boolean mIsCallInProgress;
    private boolean mIsAudioConferenceCallInProgress;
    private String mAdminInitiator;
    private String mRegularAdmin;
    /**
     * When true, isActiveGroup returns false whatever mActiveGroup holds.
     */
    private boolean mIsClosed = false;

    private boolean mIsHidden = false;

    // broadcast group call (call Broadcast)
    private boolean mIsBroadcastGroupCall = false;
    private boolean mBroadcastCallInitiator;
    private boolean mIsLargeConversationGroup = false;

    @SuppressWarnings("unused")
    private boolean mIsFavorite = false;
    @SuppressWarnings("unused")
    private boolean mIsMuted = false;


    /**
     * Constructor
     * <p/>
     * Instantiates a new ThreadItem.
     **/
    public ThreadItem() {
    }

    public ThreadItem(String id) {
        // Only the id is set here; mRecipientIds stays null, so isValid returns false until
        // _setRecipientIds gives it a non-blank value.
        mId = id;
    }

    /* parcelable */
    private void readFromBundle(Bundle bundle) {
        // Overwrites every field except mDisplayName with the value under its key. Absent keys
        // give null for strings, 0 for numbers and false for booleans, which replaces declared
        // defaults such as -1 and true.
        mId = bundle.getString("localId");
        mSystemThreadId = bundle.getString("sysThreadId");
        mLastMessageId = bundle.getLong("msgId");
        mDate = bundle.getString("date");
        mRecipientIds = bundle.getString("recipientIds");
        mHasDraft = bundle.getBoolean("hasDraft");
        mGroupId = bundle.getString("groupId");
        mGroupName = bundle.getString("groupName");
        mThreadType = bundle.getInt("threadType");
        mIsBusiness = bundle.getInt("isBusiness");
        mOwner = bundle.getInt("owner");
        mFailedType = bundle.getInt("failedType");
        mUnreadCount = bundle.getInt("unReadCount");
        mSharedChannelID = bundle.getString("sharedChannelID");
        // The "unActivate" key carries mActiveGroup itself, not its negation, on both this side
        // and in writeToParcel; renaming it on one side only would make every group read back as
        // inactive.
        mActiveGroup = bundle.getBoolean("unActivate");
        mGroupContactIds = bundle.getString("groupContactIds");
        mThreadUuid = bundle.getString("threadUuid");
        mLastMessageMgmId = bundle.getLong("mLastMessageMgmId");
        mUnreadMgmCount = bundle.getInt("mUnreadMgmCount");
        mMgmDate = bundle.getString("mMgmDate");
        mServerConversationId = bundle.getString("mServerConversationId");
        mHasMoreMessages = bundle.getInt("mHasMoreMessages");
        mEmergencyAlertLevel = bundle.getInt("mEmergencyAlertLevel");
        mEmergencyAlertState = bundle.getLong("mEmergencyAlertState");
        mThreadParticipantName = bundle.getString("mThreadParticipantName");
        mProcessTemplateIcon = bundle.getString("mProcessTemplateIcon");
        mIsOnlyAvailableRecipient = bundle.getBoolean("mIsOnlyAvailableRecipient");
        mThreadCallType = bundle.getInt("mThreadCallType");
        mAddedUsers = bundle.getString("mAddedUsers");
        mAlertType = bundle.getInt("mAlertType");
        mAlerterNumber = bundle.getString("mAlerterNumber");
        mIsCallInProgress = bundle.getBoolean("mIsCallInProgress");
        mIsAudioConferenceCallInProgress = bundle.getBoolean("mIsAudioConferenceCallInProgress");
        mAdminInitiator = bundle.getString("mAdminInitiator");
        mRegularAdmin = bundle.getString("mRegularAdmin");
        mIsClosed = bundle.getBoolean("mIsClosed");
        mIsHidden = bundle.getBoolean("mIsHidden");
        mIsFavorite = bundle.getBoolean("mIsFavorite");
        mIsBroadcastGroupCall = bundle.getBoolean("mIsBroadcastGroupCall");
        mBroadcastCallInitiator = bundle.getBoolean("mBroadcastCallInitiator");
        mIsMuted = bundle.getBoolean("mIsMuted");
        mIsLargeConversationGroup = bundle.getBoolean("mIsLargeConversationGroup");
    }

    public ThreadItem(Cursor cursor) {
        // Expects the cursor to be already positioned on a row that has every named column. Each
        // lookup resolves its column by name, so the order of the reads does not matter.
        mId = cursor.getString(cursor.getColumnIndex("thread_id"));
        mSystemThreadId = cursor.getString(cursor
                .getColumnIndex("system_thread_id"));
        mRecipientIds = cursor.getString(cursor.getColumnIndex("recipient_ids"));
        mGroupName = cursor.getString(cursor.getColumnIndex("group_name"));
        mFailedType = cursor.getInt(cursor.getColumnIndex("failed_type"));
        mGroupId = cursor.getString(cursor.getColumnIndex("group_id"));
        mHasDraft = cursor.getInt(cursor.getColumnIndex("has_draft")) == 1;
        mUnreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
        mThreadType = cursor.getInt(cursor.getColumnIndex("thread_type"));
        mIsBusiness = cursor.getInt(cursor.getColumnIndex("is_business"));
        mOwner = cursor.getInt(cursor.getColumnIndex("owner"));
        // the shared channel id is stored in the composed avatar column
        mSharedChannelID = cursor.getString(cursor
                .getColumnIndex("composed_avatar"));
        mDate = cursor.getString(cursor.getColumnIndex("date"));
        mLastMessageId = cursor.getLong(cursor
                .getColumnIndex("last_message_id"));
        // The index is taken here but read only at the active-group check below, and the contact
        // ids are held in a local until mGroupContactIds is set further down.
        int activeGroup = cursor.getColumnIndex("active_group");
        String groupContactIds = cursor.getString(
                cursor.getColumnIndex("group_contact_ids"));
        mThreadUuid = cursor.getString(cursor.getColumnIndex("thread_uuid"));
        mUnreadMgmCount = cursor
                .getInt(cursor.getColumnIndex("unread_mgm_count"));
        mLastMessageMgmId = cursor
                .getLong(cursor.getColumnIndex("last_mgm_message_id"));
        mMgmDate = cursor.getString(cursor.getColumnIndex("mgm_date"));
        // Not an active group.
        if (cursor.getInt(activeGroup) == 0) {
            // Only an exact 0 clears the flag; a stored 1, 2 or any other value keeps the default
            // true.
            mActiveGroup = false;
        }

        mThreadParticipantName = cursor.getString(
                cursor.getColumnIndex("thread_participants_name"));
        mGroupContactIds = groupContactIds;
        mServerConversationId = cursor.getString(
                cursor.getColumnIndex("server_conversation_id"));
        mHasMoreMessages = cursor
                .getInt(cursor.getColumnIndex("has_more_messages"));
        int colIndex = cursor.getColumnIndex("emergency_alert_level");
        // A null column leaves the level at its default 0 instead of reading it.
        if (!cursor.isNull(colIndex)) {
            mEmergencyAlertLevel = cursor.getInt(colIndex);
        }
        mEmergencyAlertState = cursor
                .getLong(cursor.getColumnIndex("emergency_alert_state"));
        mProcessTemplateIcon = cursor
                .getString(cursor.getColumnIndex("process_template_icon"));
        // These boolean columns compare against exactly 1, so a stored 1 gives true while 0 or 2
        // gives false.
        mIsOnlyAvailableRecipient =
                cursor.getInt(cursor.getColumnIndex("available_only_recipient"))
                        == 1;
        mThreadCallType = cursor
                .getInt(cursor.getColumnIndex("call_out"));
        mAddedUsers = cursor.getString(cursor.getColumnIndex("group_added_users"));
        mAlertType = cursor.getInt(cursor.getColumnIndex("alert_type"));
        mAlerterNumber = cursor.getString(cursor.getColumnIndex("alerter_number"));
        mAdminInitiator = cursor.getString(cursor.getColumnIndex("admin_initiator"));
        colIndex = cursor.getColumnIndex("regular_admins");
        // A null regular_admins column leaves mRegularAdmin null instead of reading the column.
        if (!cursor.isNull(colIndex)) {
            mRegularAdmin = cursor.getString(colIndex);
        }
        mIsCallInProgress =
                cursor.getInt(cursor.getColumnIndex("call_in_progress"))
                        == 1;
        mIsAudioConferenceCallInProgress =
                cursor.getInt(cursor
                        .getColumnIndex("audio_conference_in_progress"))
                        == 1;
        // These flags are only ever switched on here, so a 0 or any other non-1 value keeps the
        // false default.
        if (cursor.getInt(cursor.getColumnIndex("is_closed")) == 1) {
            mIsClosed = true;
        }

        if (cursor.getInt(cursor.getColumnIndex("hidden")) == 1) {
            mIsHidden = true;
        }

        if (cursor.getInt(cursor.getColumnIndex("favorite")) == 1) {
            mIsFavorite = true;
        }
        mIsBroadcastGroupCall =
                cursor.getInt(cursor.getColumnIndex("broadcast_group_call")) == 1;
        mBroadcastCallInitiator =
                cursor.getInt(cursor.getColumnIndex("broadcast_call_initiator"))
                        == 1;

        // A null column keeps the default false; otherwise only 1 sets the flag.
        colIndex = cursor.getColumnIndex("large_conversation_group");

        if (!cursor.isNull(colIndex)) {
            mIsLargeConversationGroup = cursor.getInt(colIndex) == 1;
        }
        if (cursor.getInt(cursor.getColumnIndex("muted")) == 1) {
            mIsMuted = true;
        }
    }

    /**
     * If no class loader is found or the parcel holds no bundle, every field keeps its declared
     * default: mId is null, mLastMessageId is -1, mDate is a space and mActiveGroup is true.
     * isValid then returns false.
     */
    public ThreadItem(Parcel in) {
        // Read the bundle with the context class loader, or this class's loader when there is none
        ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
        if (currentLoader == null) {
            currentLoader = ThreadItem.class.getClassLoader();
        }
        if (currentLoader != null) {
            Bundle bundle = in.readBundle(currentLoader);
            // Extract attributes and initialise ThreadItem attributes from bundle
            if (bundle != null) {
                this.readFromBundle(bundle);
            }
        }

    }

    /**
     * Copy constructor
     **/
    public ThreadItem(ThreadItem threadItem) {
        // The display name and the large conversation group flag are copied along with the other
        // fields.
        this.mId = threadItem.getId();
        // Fields are copied through the public getters rather than directly, so the copy holds
        // whatever those getters derive, not always the source's raw field.
        mSystemThreadId = threadItem.getSystemThreadId();
        mLastMessageId = threadItem.getLastMessageId();
        mDate = threadItem.getDate();
        // getRecipientIds collapses whitespace, so a source value "a  b" becomes "a b" in the
        // copy.
        mRecipientIds = threadItem.getRecipientIds();
        this.mDisplayName = threadItem.getDisplayName();
        mHasDraft = threadItem.hasDraft();
        // mGroupId and mGroupName, like mId above, come from getters that pass them through
        // SecureString.createSecureString.
        mGroupId = threadItem.getGroupId();
        mGroupName = threadItem.getGroupName();
        this.mThreadType = threadItem.getThreadType();
        this.mIsBusiness = threadItem.getIsBusiness();
        this.mOwner = threadItem.getOwner();
        this.mFailedType = threadItem.getFailedType();
        this.mUnreadCount = threadItem.getUnreadCount();
        this.mSharedChannelID = threadItem.getSharedChannelID();
        // isActiveGroup folds in the closed flag. A source with mIsClosed true and mActiveGroup
        // true therefore yields a copy with mActiveGroup false and mIsClosed true.
        mActiveGroup = threadItem.isActiveGroup();
        mGroupContactIds = threadItem.getGroupContactIds();
        mThreadUuid = threadItem.getThreadUuid();
        mLastMessageMgmId = threadItem.getLastMessageMgmId();
        mUnreadMgmCount = threadItem.getUnreadMgmCount();
        mMgmDate = threadItem.getMgmDate();
        mServerConversationId = threadItem.getServerConversationId();
        mHasMoreMessages = threadItem.hasMoreMessages();
        mEmergencyAlertLevel = threadItem.getEmergencyAlertLevel();
        mEmergencyAlertState = threadItem.getEmergencyAlertState();
        mThreadParticipantName = threadItem.getThreadParticipantName();
        mProcessTemplateIcon = threadItem.getProcessTemplateIcon();
        mIsOnlyAvailableRecipient = threadItem.isOnlyAvailableRecipient();
        mThreadCallType = threadItem.getThreadCallType();
        mAddedUsers = threadItem.getAddedUsers();
        mAlertType = threadItem.getAlertType();
        mAlerterNumber = threadItem.getAlerterNumber();
        mIsCallInProgress = threadItem.isCallInProgress();
        mIsAudioConferenceCallInProgress = threadItem.isAudioConferenceCallInProgress();
        mAdminInitiator = threadItem.getAdminInitiator();
        mRegularAdmin = threadItem.getRegularAdmin();
        mIsClosed = threadItem.isClosedGroup();
        mIsHidden = threadItem.isHidden();
        mIsFavorite = threadItem.isFavorite();
        mIsMuted = threadItem.isMuted();
        mIsBroadcastGroupCall = threadItem.isBroadcastGroupCall();
        mBroadcastCallInitiator = threadItem.getBroadcastGroupCallInitiator();
        mIsLargeConversationGroup = threadItem.isLargeConversationGroup();
    }

    /**
     * @return true if item is valid.
     */
    public boolean isValid() {
        // Checks the raw fields, not the getters, and both must pass StringUtil.isBlank as false
        // for the item to count as valid.
        return !StringUtil.isBlank(mId)
                && !StringUtil.isBlank(mRecipientIds);
    }

    /**
     * @return the id.
     */
    public String getId() {
        // Returns the result of SecureString.createSecureString rather than the field, while
        // equals and hashCode compare the raw mId.
        return SecureString.createSecureString(mId);
    }

    /**
     * @param id the id to set
     */
    public void _setId(String id) {
        mId = id;
    }

    /**
     * @return the systemThreadId.
     */
    public String getSystemThreadId() {
        return mSystemThreadId;
    }

    /**
     * @param mSystemThreadId the mSystemThreadId to set
     */
    public void _setSystemThreadId(String mSystemThreadId) {
        this.mSystemThreadId = mSystemThreadId;
    }

    /**
     * @return the recipientIds, with runs of whitespace collapsed to a single space.
     */
    public String getRecipientIds() {
        String recs = mRecipientIds;
        if (recs != null) {
            Pattern combining = StringUtil.COMBINING_MARKS;
            // Every run of whitespace becomes one space. For example, "12 \t 34\n56" returns "12
            // 34 56", and leading or trailing runs become a single space rather than being
            // trimmed.
            recs = recs.replaceAll("\\s+", " ");
        }
        return recs;
    }

    /**
     * @param recipientIds the recipientIds to set
     */
    public void _setRecipientIds(String recipientIds) {
        mRecipientIds = recipientIds;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void _setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * @return the date.
     */
    public String getDate() {
        return mDate;
    }

    /**
     * @param mDate the mDate to set
     */
    public void _setDate(final String mDate) {
        this.mDate = mDate;
    }

    /**
     * @return the hasDraft.
     */
    public boolean hasDraft() {
        return mHasDraft;
    }

    /**
     * @param mHasDraft the mHasDraft to set
     */
    public void _setHasDraft(boolean mHasDraft) {
        this.mHasDraft = mHasDraft;
    }

    /**
     * @return the lastMessageId.
     */
    public long getLastMessageId() {
        return mLastMessageId;
    }

    /**
     * @param mLastMessageId the mLastMessageId to set
     */
    public void _setLastMessageId(long mLastMessageId) {
        this.mLastMessageId = mLastMessageId;
    }



    /**
     * @return the groupId.
     */
    public String getGroupId() {
        return SecureString.createSecureString(mGroupId);
    }

    /**
     * @param mGroupId the mGroupId to set
     */
    public void _setGroupId(final String mGroupId) {
        this.mGroupId = mGroupId;
    }

    /**
     * @return the groupName.
     */
    public String getGroupName() {
        return SecureString.createSecureString(mGroupName);
    }

    /**
     * @param mGroupName the mGroupName to set
     */
    public void _setGroupName(final String mGroupName) {
        this.mGroupName = mGroupName;
    }

    /**
     * @param mThreadType the mThreadType to set
     */
    public void _setThreadType(final int mThreadType) {
        this.mThreadType = mThreadType;
    }

    /**
     * @param mIsBusiness the mIsBusiness to set
     */
    public void _setIsBusiness(final int mIsBusiness) {
        this.mIsBusiness = mIsBusiness;
    }

    /**
     * @param mOwner the mOwner to set
     */
    public void _setOwner(final int mOwner) {
        this.mOwner = mOwner;
    }



    /**
     * @return the unReadCount.
     */
    public int getUnreadCount() {
        return mUnreadCount;
    }

    /**
     * @param mUnreadCount the mUnreadCount to set
     */
    public void _setUnreadCount(final int mUnreadCount) {
        this.mUnreadCount = mUnreadCount;
    }

    /**
     * Gets the shared channel id.
     * @return the shared channel id
     **/
    public String getSharedChannelID() {
        return mSharedChannelID;
    }

    public void _setSharedChannelID(String sharedChannelID) {
        mSharedChannelID = sharedChannelID;
    }


    /**
     * @return true if the group is active and not closed.
     */
    public boolean isActiveGroup() {
        // Closed wins over active: with mIsClosed true and mActiveGroup true this returns false,
        // and with both false it also returns false.
        if (isClosedGroup()) {
            return false;
        } else {
            return mActiveGroup;
        }
    }

    // Getter and Setter

    public void _setActiveGroup(boolean activeGroup) {
        this.mActiveGroup = activeGroup;
    }


    /**
     * Getter
     */
    public int getIsBusiness() {
        return mIsBusiness;
    }

    /**
     * Getter
     */
    public int getOwner() {
        return mOwner;
    }

    public int getThreadType() {
        return mThreadType;
    }

    public int getFailedType() {
        return mFailedType;
    }

    public void _setFailedType(final int failedType) {
        mFailedType = failedType;
    }

    public String getGroupContactIds() {
        return mGroupContactIds;
    }

    public void _setGroupContactIds(String groupContactIds) {
        mGroupContactIds = groupContactIds;
    }

    public String getThreadUuid() {
        return mThreadUuid;
    }

    public void _setThreadUuid(String threadUuid) {
        mThreadUuid = threadUuid;
    }

    public long getLastMessageMgmId() {
        return mLastMessageMgmId;
    }

    public void _setLastMessageMgmId(long lastMessageMgmId) {
        mLastMessageMgmId = lastMessageMgmId;
    }

    public int getUnreadMgmCount() {
        return mUnreadMgmCount;
    }

    public void _setUnreadMgmCount(int unreadMgmCount) {
        mUnreadMgmCount = unreadMgmCount;
    }

    public String getMgmDate() {
        return mMgmDate;
    }

    public void _setMgmDate(String mgmDate) {
        mMgmDate = mgmDate;
    }

    public String getServerConversationId() {
        return mServerConversationId;
    }

    public void _setServerConversationId(String serverConversationId) {
        mServerConversationId = serverConversationId;
    }


    /**
     * Returns the stored int code as is rather than a boolean.
     */
    public int hasMoreMessages() {
        return mHasMoreMessages;
    }

    public void _setHasMoreMessages(int hasMoreMessages) {
        mHasMoreMessages = hasMoreMessages;
    }

    public int getEmergencyAlertLevel() {
        return mEmergencyAlertLevel;
    }

    public void _setEmergencyAlertLevel(int emergencyAlertLevel) {
        mEmergencyAlertLevel = emergencyAlertLevel;
    }

    public long getEmergencyAlertState() {
        return mEmergencyAlertState;
    }

    public void _setEmergencyAlertState(long emergencyAlertState) {
        mEmergencyAlertState = emergencyAlertState;
    }


    public String getThreadParticipantName() {
        return mThreadParticipantName;
    }

    public void _setThreadParticipantName(String threadParticipantName) {
        mThreadParticipantName = threadParticipantName;
    }

    public String getProcessTemplateIcon() {
        return mProcessTemplateIcon;
    }

    public void _setProcessTemplateIcon(String processTemplateIcon) {
        mProcessTemplateIcon = processTemplateIcon;
    }

    public boolean isOnlyAvailableRecipient() {
        return mIsOnlyAvailableRecipient;
    }

    public void _setOnlyAvailableRecipient(
			final boolean isOnlyAvailableRecipient) {
        mIsOnlyAvailableRecipient = isOnlyAvailableRecipient;
    }

    public int getThreadCallType() {
        return mThreadCallType;
    }

    public void _setThreadCallType(final int callInitiator) {
        this.mThreadCallType = callInitiator;
    }

    public String getAddedUsers() {
        return mAddedUsers;
    }

    public void _setAddedUsers(final String contactIds) {
        mAddedUsers = contactIds;
    }

    public int getAlertType() {
        return mAlertType;
    }

    public void setAlertType(int alertType) {
        mAlertType = alertType;
    }

    public String getAlerterNumber() {
        return mAlerterNumber;
    }

    public void setAlerterNumber(String alerterNumber) {
        mAlerterNumber = alerterNumber;
    }

    public boolean isCallInProgress() {
        return mIsCallInProgress;
    }

    public void _setIsCallInProgress(boolean isCallInProgress) {
        mIsCallInProgress = isCallInProgress;
    }

    public boolean isAudioConferenceCallInProgress(){
        return mIsAudioConferenceCallInProgress;
    }


    public void _setAudioConferenceCallInProgress(boolean isAudioConferenceCallInProgress){
        mIsAudioConferenceCallInProgress = isAudioConferenceCallInProgress;
    }


    public String getAdminInitiator() {
        return mAdminInitiator;
    }

    public void _setAdminInitiator(final String adminInitiator) {
        mAdminInitiator = adminInitiator;
    }

    public String getRegularAdmin() {
        return mRegularAdmin;
    }

    public void _setRegularAdmin(String regularAdmin) {
        mRegularAdmin = regularAdmin;
    }

    public boolean isClosedGroup() {
        return mIsClosed;
    }

    public void _setClosedGroup(final boolean closedGroup) {
        this.mIsClosed = closedGroup;
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    public void _setHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }

    public void _isBroadcastGroupCall(boolean isBroadcastGroupCall) {
        mIsBroadcastGroupCall = isBroadcastGroupCall;
    }

    public boolean isBroadcastGroupCall() {
        return mIsBroadcastGroupCall;
    }

    public boolean getBroadcastGroupCallInitiator() {
        return mBroadcastCallInitiator;
    }

    public void _setBroadcastCallInitiator(boolean isBroadcastGroupCallInitiator) {
        mBroadcastCallInitiator = isBroadcastGroupCallInitiator;
    }

    @SuppressWarnings("unused")
    public boolean isFavorite() {
        return mIsFavorite;
    }

    // - favorite
    public void _setIsFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    // - IsLargeConversationGroup
    public boolean isLargeConversationGroup() {
        return mIsLargeConversationGroup;
    }

    public void _setIsLargeConversationGroup(boolean largeConversationGroup) {
        this.mIsLargeConversationGroup = largeConversationGroup;
    }

    // - is muted
    public boolean isMuted() {
        return mIsMuted;
    }

    public void _setIsMuted(boolean isMuted) {
        this.mIsMuted = isMuted;
    }

    /**
     * Object
     **/

    @Override
    public boolean equals(Object o) {
        // Compares only mId, so two items with the same id but different unread counts or dates
        // are equal.
        if (this == o) {
            return true;
        }
        // getClass is compared, so an instance of a subclass never equals a plain ThreadItem, even
        // with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ThreadItem that = (ThreadItem) o;

        // Two null ids are equal, for example after the no-argument constructor or a parcel read
        // that found no bundle.
        return mId != null ? mId.equals(that.mId) : that.mId == null;

    }

    /**
     * Uses the same single field as equals, which keeps equal items hashing alike.
     */
    @Override
    public int hashCode() {
        // A null id hashes to 0, so items without an id can still go into hash-based collections.
        return mId != null ? mId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // mId, mGroupId and mGroupName are printed through their getters; the other values are
        // printed from the raw fields. mAlertType, mAlerterNumber and mIsLargeConversationGroup do
        // not appear in the output.
        return "ThreadItem{" + "mId='" + getId() + '\'' +
                ", mSystemThreadId='" + mSystemThreadId + '\'' + ", mRecipientIds='" + mRecipientIds + '\'' +
                ", mThreadType=" + mThreadType + ", mGroupId='" + getGroupId() + '\'' +
                ", mGroupName='" + getGroupName() + '\'' + ", mActiveGroup=" + mActiveGroup +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mIsBusiness=" + mIsBusiness + ", mOwner=" + mOwner +
                ", mDate='" + mDate + '\'' + ", mSharedChannelID='" +  mSharedChannelID + '\'' +
				", mHasDraft=" + mHasDraft +
                ", mUnreadCount=" + mUnreadCount + ", mFailedType=" + mFailedType +
                ", mLastMessageId=" + mLastMessageId + ", mGroupContactIds='" + mGroupContactIds
                + '\'' + ", mThreadUuid='" + mThreadUuid + '\'' +
                ", mLastMessageMgmId=" + mLastMessageMgmId +
                ", mUnreadMgmCount=" + mUnreadMgmCount + ", mMgmDate='" + mMgmDate + '\'' +
                ", mServerConversationId='" + mServerConversationId + '\'' + ", " +
                "mHasMoreMessages=" + mHasMoreMessages + ", mEmergencyAlertLevel="
                + mEmergencyAlertLevel + ", mEmergencyAlertState=" + mEmergencyAlertState +
                ", mThreadParticipantName=" + mThreadParticipantName + ", mProcessTemplateIcon=" +
                mProcessTemplateIcon + ", mIsOnlyAvailableRecipient="
                + mIsOnlyAvailableRecipient + ", mThreadCallType=" + mThreadCallType + ", " +
                "mAddedUsers=" + mAddedUsers + ", mIsCallInProgress=" + mIsCallInProgress +
                ",mIsAudioConferenceCallInProgress="
                + mIsAudioConferenceCallInProgress + ", mAdminInitiator=" + mAdminInitiator + ", " +
                "mRegularAdmin=" + mRegularAdmin + ", mIsClosed=" + mIsClosed +
                ", mIsHidden= " + mIsHidden + ", mIsBroadcastGroupCall =" + mIsBroadcastGroupCall +
                ", mBroadcastCallInitiator=" + mBroadcastCallInitiator + " mIsFavorite= " +
                mIsFavorite + " mIsMuted =" + mIsMuted + '}';
    }

    /* parcelable */

    @Override
    public int describeContents() {
        // Returns 0 because the bundle holds only strings, numbers and booleans and no file
        // descriptors.
        return 0;
    }

    /**
     * The whole state goes into one Bundle so that the Parcel constructor can read it back with a
     * single readBundle call. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Create a Bundle, and fill it with ThreadItem attributes,
        // put the Bundle in the Parcel.
        Bundle bundle = new Bundle();
        bundle.putString("localId", mId);
        bundle.putString("sysThreadId", mSystemThreadId);
        bundle.putLong("msgId", mLastMessageId);
        bundle.putString("date", mDate);
        bundle.putString("recipientIds", this.mRecipientIds);
        bundle.putBoolean("hasDraft", this.mHasDraft);
        bundle.putString("groupId", mGroupId);
        bundle.putString("groupName", this.mGroupName);
        bundle.putInt("threadType", this.mThreadType);
        bundle.putInt("isBusiness", this.mIsBusiness);
        bundle.putInt("owner", this.mOwner);
        bundle.putInt("failedType", this.mFailedType);
        bundle.putInt("unReadCount", mUnreadCount);
        bundle.putString("sharedChannelID", mSharedChannelID);
        // The raw mActiveGroup is written, not isActiveGroup, and mIsClosed travels separately;
        // the reader therefore rebuilds the same pair and derives the same active result.
        bundle.putBoolean("unActivate", mActiveGroup);
        bundle.putString("groupContactIds", mGroupContactIds);
        bundle.putString("threadUuid", mThreadUuid);
        bundle.putLong("mLastMessageMgmId", mLastMessageMgmId);
        bundle.putInt("mUnreadMgmCount", mUnreadMgmCount);
        bundle.putString("mMgmDate", mMgmDate);
        bundle.putString("mServerConversationId", mServerConversationId);
        bundle.putInt("mHasMoreMessages", mHasMoreMessages);
        bundle.putInt("mEmergencyAlertLevel", mEmergencyAlertLevel);
        bundle.putLong("mEmergencyAlertState", mEmergencyAlertState);
        bundle.putString("mThreadParticipantName", mThreadParticipantName);
        bundle.putString("mProcessTemplateIcon", mProcessTemplateIcon);
        bundle.putBoolean("mIsOnlyAvailableRecipient", mIsOnlyAvailableRecipient);
        bundle.putInt("mThreadCallType", mThreadCallType);
        bundle.putString("mAddedUsers", mAddedUsers);
        bundle.putInt("mAlertType", mAlertType);
        bundle.putString("mAlerterNumber", mAlerterNumber);
        bundle.putBoolean("mIsCallInProgress", mIsCallInProgress);
        bundle.putBoolean("mIsAudioConferenceCallInProgress", mIsAudioConferenceCallInProgress);
        bundle.putString("mAdminInitiator", mAdminInitiator);
        bundle.putString("mRegularAdmin", mRegularAdmin);
        bundle.putBoolean("mIsClosed", mIsClosed);
        bundle.putBoolean("mIsHidden", mIsHidden);
        bundle.putBoolean("mIsFavorite", mIsFavorite);
        bundle.putBoolean("mIsBroadcastGroupCall", mIsBroadcastGroupCall);
        bundle.putBoolean("mBroadcastCallInitiator", mBroadcastCallInitiator);
        // The display name is not written, so it comes back as null after a parcel round trip.
        bundle.putBoolean("mIsMuted", mIsMuted);
        bundle.putBoolean("mIsLargeConversationGroup", mIsLargeConversationGroup);
        // This single writeBundle pairs with the single readBundle in the Parcel constructor, so
        // anything written to dest after it would need a matching read there.
        dest.writeBundle(bundle);
    }

    /**
     * Android locates the unparceling factory through this public static field named CREATOR, so
     * its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<ThreadItem> CREATOR = new ThreadItemCreator();

    /**
     * This method Returns a clone of this object as an object, or null if a
     * CloneNotSupportedException is thrown.
     *
     * @return a clone of this object
     * @see java.lang.Cloneable
     * @see java.lang.Object#clone()
     */
    @Override
    public ThreadItem clone() {
        // Starts as null and stays null if super.clone throws, so callers must handle a null
        // return.
        ThreadItem clone = null;
        try {
            clone = (ThreadItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // The failure is only logged under CLASS_NAME and the method name; execution then
            // falls through and returns null.
            Logger.e(Pair.create(CLASS_NAME, "clone"), e, "THREAD", "Error!");
        }
        return clone;
    }
}
