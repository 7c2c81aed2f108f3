/*
 * Abstract base for message items, holding the fields every message kind shares plus the integer
 * code tables those fields use. The shared fields are ids, thread, sender, recipients, type and
 * subtype, box state, dates, bearer, extra data and a delivery list. Concrete subclasses report
 * their kind through getClassInstanceType, and fields are filled through the underscore setters
 * and read back through the getters. Identity rests on mId alone: equals and hashCode both use it,
 * and the two check flags stay outside it. clone goes through the superclass and logs a failure
 * instead of throwing.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.CommonUtil;

import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

import java.util.List;
import java.util.Objects;


public abstract class BaseMessage extends Item implements Parcelable, Cloneable {

    /**
     * MmsSmsEntityType
     */
    public static final int CLASS_TYPE_MGM_MESSAGE = 1;
    /**
     * The kind codes run 1 to 5 and skip 0, so an int left at its default matches none of them.
     */
    public static final int CLASS_TYPE_SMS_MESSAGE = 2;
    public static final int CLASS_TYPE_MMS_MESSAGE = 3;
    public static final int CLASS_TYPE_SERVICE_MESSAGE = 4;
    public static final int CLASS_TYPE_VOIP_MESSAGE = 5;

    /*MGM_MESSAGE entityTypes*/
    public static final int MESSAGE_TYPE_SMS = 0;
    /**
     * Message type codes form one numbering from 0 to 32: 0 to 2 for SMS, MMS and MGM, and the
     * rest for VoIP, emergency and service events. Deprecated codes keep their numbers, and
     * reusing one would give a single stored int two meanings.
     */
    public static final int MESSAGE_TYPE_MMS = 1;
    public static final int MESSAGE_TYPE_MGM = 2;

    /*SERVICE_MESSAGE entityTypes*/
    public static final int MESSAGE_TYPE_SERVICE_GROUP_ADD = 3;
    public static final int MESSAGE_TYPE_SERVICE_GROUP_LEAVE = 4;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_USER_GROUPE_REMOVED_CONVERSATION_ONLY_GROUP = 5;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_USER_GROUPE_REMOVED_CONVERSATION_GROUP_WITH_SINGLE = 6;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_USER_GROUPE_REMOVED_ME = 7;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_GROUP_REMOVED_WITH_ME = 8;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_GROUPE_REMOVED_WITHOUT_ME = 9;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_SUBSCRIBER_REMOVED = 10;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_USER_TO_GROUP = 11;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_ME_TO_GROUP = 12;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_USER_WITH_EXIST_GROUP = 13;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_USER_GROUPE_REMOVED_CONVERSATION_WITH_EXIST_GROUP = 14;
    public static final int MESSAGE_TYPE_VOIP = 15;
    public static final int MESSAGE_TYPE_SERVICE_INIT_POC_ALLOWED = 16;
    public static final int MESSAGE_TYPE_SERVICE_INIT_POC_NOT_ALLOWED = 17;
    @Deprecated
    public static final int MESSAGE_TYPE_SERVICE_SUBSCRIBER_ADDED_ME_TO_CONVERSATION = 18;
    @Deprecated
    public static final int MESSAGE_TYPE_EMERGENCY_ALERT = 19;
    public static final int MESSAGE_TYPE_SERVICE_EMERGENCY_ALERT_MODE_ON = 20;
    public static final int MESSAGE_TYPE_SERVICE_EMERGENCY_ALERT_MODE_OFF = 21;
    public static final int MESSAGE_TYPE_SERVICE_PROCESS_CONVERSATION_NAME_UPDATE = 22;
    public static final int MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_NAME_UPDATE = 23;
    public static final int MESSAGE_TYPE_SERVICE_SUBSCRIBER_NAME_ADDED_ME_TO_CONVERSATION = 24;

    public static final int MESSAGE_TYPE_SERVICE_INIT_CONFERENCE_ALLOWED = 25;
    public static final int MESSAGE_TYPE_SERVICE_INIT_CONFERENCE_NOT_ALLOWED = 26;
    public static final int MESSAGE_TYPE_SERVICE_SUBSCRIBER_REMOVED_BY_ADMIN = 27;
    public static final int MESSAGE_TYPE_SERVICE_SUBSCRIBER_BECOMES_ADMIN = 28;
    public static final int MESSAGE_TYPE_SERVICE_REMOVE_CONV_ADMIN = 29;

    public final static int MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_CLOSED = 30;
    public static final int MESSAGE_TYPE_SERVICE_GUEST_ADD = 31;
    public static final int MESSAGE_TYPE_SERVICE_SINGLE_ADD = 32;

    /**
     * MESSAGE_TYPE_EMERGENCY_ALERT subTypes
     */
    public static final int SUBTYPE_EMERGENCY_DEFAULT = 0;
    /**
     * Subtype numbers 0 to 4 overlap the other tables here, so a subtype is read together with the
     * message type it accompanies.
     */
    public static final int SUBTYPE_EMERGENCY_CALL = 1;
    public static final int SUBTYPE_EMERGENCY_MESSAGE = 2;
    public static final int SUBTYPE_EMERGENCY_LONE_WORKER = 3;
    public static final int SUBTYPE_EMERGENCY_AMBIENT_LISTENING = 4;

    //Emergency Alert type
    public static final int EMERGENCY_ALERT_SEVERE = 2;
    /**
     * Alert levels are not numbered in declared order: CRITICAL is 1, SEVERE 2, URGENT 3 and
     * CUSTOM 4, so code should compare against the constants rather than rank by position.
     */
    public static final int EMERGENCY_ALERT_CRITICAL = 1;
    public static final int EMERGENCY_ALERT_URGENT = 3;
    public static final int EMERGENCY_ALERT_CUSTOM = 4;


    //Emergency Alert acknowledge
    public static final int EMERGENCY_ALERT_ACKNOWLEDGED_FALSE = 0;
    public static final int EMERGENCY_ALERT_ACKNOWLEDGED_TRUE = 1;

    /**
     * Call types
     */
    public static final int OUTGOING_LIVE_AUDIO = 5;
    /**
     * These call type values overlap the message type numbers, so a call code and a message type
     * are only told apart by the field or context that holds them.
     */
    public static final int OUTGOING_LIVE_VIDEO = 6;
    public static final int OUTGOING_POC_AUDIO = 7;
    public static final int OUTGOING_POC_VIDEO = 8;
    public static final int MISSED_CALL_LIVE_AUDIO = 9;
    public static final int MISSED_CALL_LIVE_VIDEO = 10;
    public static final int MISSED_CALL_POC_AUDIO = 11;
    public static final int MISSED_CALL_POC_VIDEO = 12;
    public static final int INCOMING_CONFERENCE_AUDIO = 13;
    public static final int INCOMING_CONFERENCE_VIDEO = 14;
    public static final int OUTGOING_CONFERENCE_AUDIO = 15;
    public static final int OUTGOING_CONFERENCE_VIDEO = 16;
    public static final int MISSED_CALL_CONFERENCE_AUDIO = 17;
    public static final int MISSED_CALL_CONFERENCE_VIDEO = 18;

    public static final int INCOMING_AMBIENT_LISTENING_AUDIO = 19;
    public static final int OUTGOING_AMBIENT_LISTENING_AUDIO = 20;
    public static final int MISSED_CALL_AMBIENT_LISTENING_AUDIO = 21;

    /**
     * The incoming live and PoC codes are declared last but take 1 to 4, so the call codes cover 1
     * to 21 without gaps.
     */
    public static final int INCOMING_LIVE_AUDIO = 1;
    public static final int INCOMING_LIVE_VIDEO = 2;
    public static final int INCOMING_POC_AUDIO = 3;
    public static final int INCOMING_POC_VIDEO = 4;

    /**
     * BoxType
     */
    public static final int BOX_TYPE_ALL = 0;
    /**
     * Box codes 0 to 11 for mBoxType; _setBoxType stores any int without checking it against this
     * range.
     */
    public static final int BOX_TYPE_INBOX = 1;
    public static final int BOX_TYPE_SENT = 2;
    public static final int BOX_TYPE_DRAFT = 3;
    public static final int BOX_TYPE_OUTBOX = 4;
    public static final int BOX_TYPE_FAILED = 5;
    public static final int BOX_TYPE_QUEUED = 6;
    public static final int BOX_TYPE_DELIVERED = 7;
    public static final int BOX_TYPE_SEEN = 8;
    public static final int BOX_TYPE_ACKNOWLEDGED = 9;
    public static final int BOX_TYPE_COULD_NOT_BE_DELIVERED = 10;
    public static final int BOX_TYPE_INFECTED = 11;

    /**
     * Bearer codes for mBearer; a new instance's int default of 0 already equals BEARER_DEFAULT.
     */
    public static final int BEARER_DEFAULT = 0;
    public static final int BEARER_NFC = 1;

    public static final String UUID_SELF_DUPLICATE_SUFFIX = "-dup";
    /**
     * Log tag, paired with the method name when clone reports an error.
     */
    private static final String CLASS_NAME = "BaseMessage";
    /**
     * mUuid and mFallbackUuid are separate strings, and neither takes part in equals or hashCode,
     * which use mId only.
     */
    protected String mUuid;
    protected String mFallbackUuid;
    protected String mId;
    protected String mThreadId;
    protected String mSenderNumber;
    protected int mMessageType;
    protected String mSingleRecipients;
    protected String mGroupRecipients;
    protected int mMessageSubType;
    protected int mBoxType;
    protected boolean mRead;
    protected boolean mForwarded;
    /**
     * Both dates are kept as Strings, server and local apart; their format is whatever the caller
     * of the setters supplies, with no check here.
     */
    protected String mServerDate;
    protected String mLocalDate;
    protected String mServerMessageId;
    protected int mBearer;
    protected String mExtra;
    /**
     * Stored by reference as passed to setDeliveryRecipients; no getter for it is declared in this
     * class.
     */
    protected List<MessageDelivery> deliveryRecipients;
    /**
     * Two flags with public accessors; they stay out of equals and hashCode, so toggling them
     * never changes a message's identity.
     */
    private boolean isMessageChecked;
    private boolean isAttachmentChecked;

    /**
     * Each concrete subclass reports its kind here; nothing in this class calls it.
     */
    public abstract int getClassInstanceType();

    /**
     * The underscore setters each assign one field with no null or range check; the plain-named
     * setters further down do the same for recipients and the check flags.
     */
    public void _setId(String mId) {
        this.mId = mId;
    }

    public void _setThreadId(String mThreadId) {
        this.mThreadId = mThreadId;
    }

    public void _setSenderNumber(String mSenderNumber) {
        this.mSenderNumber = mSenderNumber;
    }

    public void _setMessageType(int messageType) {
        mMessageType = messageType;
    }

    public void _setMessageSubType(int messageSubType) {
        mMessageSubType = messageSubType;
    }

    public void _setLocalDate(String mDate) {
        mLocalDate = mDate;
    }

    public void _setBoxType(int mType) {
        mBoxType = mType;
    }

    public void _setRead(boolean mRead) {
        this.mRead = mRead;
    }

    public void _setForwarded(boolean mForward) {
        mForwarded = mForward;
    }

    public void _setUuid(String uuid) {
        mUuid = uuid;
    }

    public void _setFallbackUuid(String fallback_uuid) {
        mFallbackUuid = fallback_uuid;
    }

    public void _setServerDate(String mDate) {
        mServerDate = mDate;
    }

    public void _setServerMessageId(String mId) {
        mServerMessageId = mId;
    }

    public void _setExtra(String extra) {
        mExtra = extra;
    }

    public void _setBearer(int bearer) {
        mBearer = bearer;
    }

    @Override
    public boolean equals(Object another) {
        // A message equals itself at once. Otherwise the exact runtime class must match, so two
        // different subclasses with equal ids are unequal. Only the ids are then compared with
        // Objects.equals, so two same-class messages whose ids are both null count as equal.
        if (this == another) return true;
        if (another == null || getClass() != another.getClass()) return false;
        BaseMessage that = (BaseMessage) another;
        return Objects.equals(mId, that.getId());
    }

    public int getBearer() {
        return mBearer;
    }

    public int getBoxType() {
        return mBoxType;
    }

    public String getExtra() {
        return mExtra;
    }
    public String getFallbackUuid() {
        return mFallbackUuid;
    }

    public String getGroupRecipients() {
        return mGroupRecipients;
    }

    public String getId() {
        return mId;
    }

    public String getLocalDate() {
        return mLocalDate;
    }

    public int getMessageSubType() {
        return mMessageSubType;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public String getSenderNumber() {
        return mSenderNumber;
    }

    public String getServerDate() {
        return mServerDate;
    }

    public String getServerMessageId() {
        return mServerMessageId;
    }

    public String getSingleRecipients() {
        return mSingleRecipients;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public String getUuid() {
        return mUuid;
    }

    @Override
    public int hashCode() {
        // Hashes mId, the one field equals compares, through CommonUtil.hashString.
        return CommonUtil.hashString(mId);
    }

    public boolean isAttachmentChecked() {
        return isAttachmentChecked;
    }

    public boolean isForwarded() {
        return mForwarded;
    }

    public boolean isMessageChecked() {
        return isMessageChecked;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setAttachmentChecked(boolean attachmentChecked) {
        isAttachmentChecked = attachmentChecked;
    }

    public void setDeliveryRecipients(List<MessageDelivery> deliveryRecipients) {
        this.deliveryRecipients = deliveryRecipients;
    }

    public void setGroupRecipients(String mGroupRecipients) {
        this.mGroupRecipients = mGroupRecipients;
    }

    public void setMessageChecked(boolean messageChecked) {
        isMessageChecked = messageChecked;
    }

    public void setSingleRecipients(String mSingleRecipients) {
        this.mSingleRecipients = mSingleRecipients;
    }

    @Override
    public BaseMessage clone() {

        // super.clone goes through Item and is cast back, which relies on it returning this
        // runtime class. A CloneNotSupportedException is logged under CLASS_NAME and null is
        // returned, so callers receive null rather than an exception.
        BaseMessage obj = null;
        try {
            // Cloner l'objet courant
            obj = (BaseMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.e(Pair.create(CLASS_NAME, "clone"), e, "MESSAGE", "Error!");
        }
        return obj;

    }
}
