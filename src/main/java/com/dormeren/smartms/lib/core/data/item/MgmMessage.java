/*
 * Holds one app message in memory and moves it between three forms: a database row read through a
 * Cursor, a Parcel carrying a single Bundle, and the setters and getters used by the rest of the
 * app. The Cursor constructor maps column names to fields. It also fills the emergency message
 * date from a JSON object stored in the message_extra column. writeToParcel and the Parcel
 * constructor must agree on every Bundle key, so adding a field means changing both. Every
 * constructor fills a static table that maps emergency alert levels to names, and the two static
 * lookup methods read that table.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.util.SparseArray;

import app.media.StringUtil;

import com.dormeren.smartms.lib.core.api.account.AccountErrorMessageFormatter;
import com.dormeren.smartms.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MgmMessage extends BaseMessage {

	/**
	 * Used as both parts of the tag pair passed to Logger when the extra JSON cannot be parsed.
	 */
	public static final String CLASS_NAME = MgmMessage.class.getSimpleName() ;

	/**
	 * Key looked up in the JSON held by the message_extra column; its string value becomes
	 * mEmergencyMessageDate.
	 */
	public static final String EMERGENCY_MESSAGE_DATE = "emergencyMessageDate";

	public static final int VOIP_INIT_CONVERSATION_WALKIE_TALKIE = 1;
	public static final int VOIP_INIT_CONVERSATION_CONFERENCE = 3;
	public static final int VOIP_DEFAULT_DISPLAY_MESSAGE_TYPE = 0;
	public static final int VOIP_ADD_CONTACT = 2;
	public static final int VOIP_INIT_CONVERSATION_AMBIENT_LISTENING = 4;

	/**
	 * Shared by all instances and filled only by initEmergencyTypes, which each constructor calls,
	 * so the static lookups see an empty table until the first MgmMessage is built. Filling it
	 * again puts the same four keys and only replaces them, so entries never pile up.
	 */
	private static final SparseArray<String> mEmergencyTypes = new SparseArray<String>();
	/**
	 * Has no database column of its own: the Cursor constructor derives it from message_extra,
	 * while a Parcel carries it under its own Bundle key.
	 */
	private String mEmergencyMessageDate;
	/**
	 * The underscore setters below only assign the field; they do not write to the database or to
	 * any Parcel.
	 */
	public void _setAckSent(boolean isAckSent) {
		this.isAckSent = isAckSent;
	}

	public void _setAddedUsers(String mAddedUsers) {
		this.mAddedUsers = mAddedUsers;
	}

	public void _setAttachment(BaseAttachment mAttachment) {
		this.mAttachment = mAttachment;
	}

	public void _setAttachmentId(String mAttachmentId) {
		this.mAttachmentId = mAttachmentId;
	}

	public void _setBody(String mBody) {
		this.mBody = mBody;
	}

	public void _setCallSessionId(String mCallSessionId) {
		this.mCallSessionId = mCallSessionId;
	}

	public void _setDeviceTiltAngle(int mDeviceTiltAngle) {
		this.mDeviceTiltAngle = mDeviceTiltAngle;
	}

	public void _setEmergencyAlertLevel(int mEmergencyAlertLevel) {
		this.mEmergencyAlertLevel = mEmergencyAlertLevel;
	}

	public void _setEmergencyMessageDate(String mEmergencyMessageDate) {
		this.mEmergencyMessageDate = mEmergencyMessageDate;
	}

	public void _setHidden(boolean mHidden) {
		this.mHidden = mHidden;
	}

	public void _setHideReason(int mHideReason) {
		this.mHideReason = mHideReason;
	}

	public void _setIsDeletedBySender(boolean isDeletedBySender) {
		this.isDeletedBySender = isDeletedBySender;
	}

	public void _setLocalizedContent(String mLocalizedContent) {
		this.mLocalizedContent = mLocalizedContent;
	}

	public void _setRequestReadReceipt(boolean isRequestReadReceipt) {
		this.isRequestReadReceipt = isRequestReadReceipt;
	}

	public void _setRequiresAck(boolean isRequiresAck) {
		this.isRequiresAck = isRequiresAck;
	}

	@Override
	public void _setUuid(String mUuid) {
		this.mUuid = mUuid;
	}

	public void _setVoipDisplayMessageType(int mVoipDisplayMessageType) {
		this.mVoipDisplayMessageType = mVoipDisplayMessageType;
	}

	public void _setWasEmergencyAlertAcknowledged(
			int mWasEmergencyAlertAcknowledged) {
		this.mWasEmergencyAlertAcknowledged = mWasEmergencyAlertAcknowledged;
	}

	private BaseAttachment mAttachment;
	private String mAttachmentId;
	private String mBody;
	private String mCallSessionId;
	private String mAddedUsers;
	private String mLocalizedContent;
	private boolean isAckSent;
	private boolean isDeletedBySender;
	private boolean isRequestReadReceipt;
	private boolean isRequiresAck;
	private boolean mHidden;
	private int mDeviceTiltAngle;
	private int mEmergencyAlertLevel;
	private int mHideReason;
	private int mVoipDisplayMessageType;
	private int mWasEmergencyAlertAcknowledged;

	/**
	 * The Cursor constructor compares the ack_sent column against 1, so only a stored 1 reads as
	 * sent and any other number reads as not sent.
	 */
	public static final int ACK_NOT_SENT = 0;
	public static final int ACK_SENT = 1;

	/**
	 * Android finds this field by name when it rebuilds a message written by writeToParcel.
	 */
	public static final Parcelable.Creator<MgmMessage> CREATOR = new MgmMessageCreator();

	/**
	 * Levels 1 to 4 are the only keys; 0 is left out so callers can use it to mean no level.
	 */
	private static void initEmergencyTypes() {
		mEmergencyTypes.put(1, "critical");
		mEmergencyTypes.put(2, "severe");
		mEmergencyTypes.put(3, "urgent");
		mEmergencyTypes.put(4, "custom");
	}

	/**
	 * Returns the name for a level, for example 3 gives "urgent"; a level with no entry, such as 0
	 * or 5, gives null, as SparseArray.get does for missing keys.
	 */
	public static String retrieveCorrespondingEmergencyAlertType(int type) {
		return mEmergencyTypes.get(type) ;
	}

	/**
	 * Reverse lookup by a linear scan with an exact, case-sensitive match: "severe" gives 2, while
	 * "Severe", an unknown name or any input StringUtil.isBlank accepts gives 0.
	 */
	public static int getCorrespondingEmergencyAlertType(String type) {
		if (StringUtil.isBlank(type))
			return 0;
		for (int i = 0; i < mEmergencyTypes.size(); i++)
			if (mEmergencyTypes.valueAt(i).equals(type))
				return mEmergencyTypes.keyAt(i);
		return 0;
	}

	/**
	 * Sets message type 2 before filling the alert table.
	 */
	public MgmMessage() {
		super();
		_setMessageType(2);
		initEmergencyTypes();
	}

	/**
	 * Unlike the no-argument constructor, this one does not call _setMessageType, so the type
	 * stays as the base constructor left it.
	 */
	public MgmMessage(String uuid) {
		super();
		initEmergencyTypes();
		this.mUuid = uuid;
	}

	/**
	 * If there is no context class loader, the class loader of this class is used. If the Bundle
	 * comes back null, nothing is read and every field keeps its default.
	 */
	public MgmMessage(Parcel in) {
		super();
		initEmergencyTypes();
		// readBundle needs a class loader to rebuild the Parcelable attachment stored under the
		// "attachment" key.
		ClassLoader classLoader = Thread.currentThread()
				.getContextClassLoader();
		if (classLoader == null) {
			classLoader = MgmMessage.class.getClassLoader();
		}
		if (classLoader != null) {
			Bundle dataBundle = in.readBundle(classLoader);
			if (dataBundle != null) {
				readFromBundle(dataBundle);
			}
		}
	}

	@Override
	public MgmMessage clone() {
		// Adds no copying of its own beyond super.clone; the result is only cast to this type.
		MgmMessage mgmMessage = (MgmMessage) super.clone();
		return mgmMessage;
	}

	/**
	 * Every key here must match the one used in writeToParcel. Missing int keys read as 0,
	 * booleans as false and strings as null.
	 */
	private void readFromBundle(Bundle dataBundle) {
		mId = dataBundle.getString("localId");
		mThreadId = dataBundle.getString("threadId");
		mBoxType = dataBundle.getInt("boxType");
		mRead = dataBundle.getBoolean("read");
		mForwarded = dataBundle.getBoolean("forward");
		mFallbackUuid = dataBundle.getString("fallbackUuid");
		mVoipDisplayMessageType = dataBundle.getInt("mVoipDisplayMessageType");
		mBody = dataBundle.getString("body");
		mUuid = dataBundle.getString("uuid");
		mAttachmentId = dataBundle.getString("attachmentId");
		// This entry is rebuilt with the class loader given to readBundle in the Parcel
		// constructor.
		mAttachment = dataBundle.getParcelable("attachment");
		mAddedUsers = dataBundle.getString("mAddedUsers");
		mHidden = dataBundle.getBoolean("mHidden");
		mServerDate = dataBundle.getString("mServerDate");
		mLocalDate = dataBundle.getString("mLocalDate");
		mMessageType = dataBundle.getInt("mMessageType");
		mServerMessageId = dataBundle.getString("mServerMessageId");
		// The explicit default of 0 matches the absent-key default of the other getInt calls, and
		// 0 has no entry in mEmergencyTypes.
		mEmergencyAlertLevel = dataBundle.getInt("mEmergencyAlertLevel", 0);
		mWasEmergencyAlertAcknowledged = dataBundle.getInt("mWasEmergencyAlertAcknowledged");
		mHideReason = dataBundle.getInt("mHideReason");
		mBearer = dataBundle.getInt("mBearer");
		mLocalizedContent = dataBundle.getString("mLocalizedContent");
		isRequiresAck = dataBundle.getBoolean("isRequiresAck");
		mDeviceTiltAngle = dataBundle.getInt("mDeviceTiltAngle");
		mEmergencyMessageDate = dataBundle.getString("mEmergencyMessageDate");
		mSingleRecipients = dataBundle.getString("mSingleRecipients");
		mGroupRecipients = dataBundle.getString("mGroupRecipients");
		mCallSessionId = dataBundle.getString("mCallSessionId");
		isRequestReadReceipt = dataBundle.getBoolean("isRequestReadReceipt");
		isAckSent = dataBundle.getBoolean("isAckSent");
		mSenderNumber = dataBundle.getString("mSenderNumber");
		mExtra = dataBundle.getString("mExtra");
		isDeletedBySender = dataBundle.getBoolean("isDeletedBySender");
		mMessageSubType = dataBundle.getInt("mMessageSubType");

	}

	// from db cursor
	public MgmMessage(Cursor cursor) {
		super();
		initEmergencyTypes();
		// Every column named below must be in the cursor's projection. Values go into locals or
		// directly into fields, and the locals are copied into fields in one block further down.
		String id = cursor
				.getString(cursor.getColumnIndex("_id"));

		int messageType = cursor.getInt(cursor
				.getColumnIndex("message_type"));
		String body = cursor.getString(cursor
				.getColumnIndex("body"));
		int boxType = cursor.getInt(cursor
				.getColumnIndex("box_type"));
		// Flags are stored as integers, and only exactly 1 gives true; 0 or any other number gives
		// false.
		boolean read = 1 == cursor.getInt(cursor
				.getColumnIndex("read"));
		boolean forward = 1 == cursor.getInt(cursor
				.getColumnIndex("forward"));
		String attachmentId = cursor.getString(cursor
				.getColumnIndex("ref_attachment_id"));
		String threadId = cursor.getString(cursor
				.getColumnIndex("ref_thread_id"));
		String fallbackUuid = cursor.getString(cursor
				.getColumnIndex("fallback_uuid"));
		String uuid = cursor
				.getString(cursor.getColumnIndex("uuid"));
		String localDate = cursor.getString(cursor
				.getColumnIndex("local_date"));
		String serverDate = cursor.getString(cursor
				.getColumnIndex("server_date"));
		mAddedUsers = cursor.getString(cursor
				.getColumnIndex("group_added_users"));
		boolean hidden = 1 == cursor.getInt(cursor
				.getColumnIndex("hidden"));
		String serverMessageId = cursor.getString(cursor
				.getColumnIndex("server_message_id"));
		mEmergencyAlertLevel = cursor.getInt(cursor
				.getColumnIndex("emergency_alert_level"));
		mWasEmergencyAlertAcknowledged = cursor.getInt(cursor
				.getColumnIndex("was_emergency_alert_acknowledged"));
		mHideReason = cursor.getInt(cursor
				.getColumnIndex("hide_reason"));
		mBearer = cursor
				.getInt(cursor.getColumnIndex("bearer"));
		int messageSubType = cursor.getInt(cursor
				.getColumnIndex("message_subtype"));
		mLocalizedContent = cursor.getString(cursor.getColumnIndex("localized_content")) ;
		isRequiresAck = (1 == cursor.getInt(cursor
				.getColumnIndex("requires_ack")));
		int deviceTiltAngle = cursor.getInt(cursor
				.getColumnIndex("device_tilt_angle"));
		String extraData = cursor
				.getString(cursor.getColumnIndex("message_extra"));
		isRequestReadReceipt = (1 == cursor.getInt(cursor
				.getColumnIndex("request_read_receipt")));

		mSingleRecipients = cursor.getString(cursor.getColumnIndex("single_recipients")) ;
		mGroupRecipients = cursor.getString(cursor.getColumnIndex("group_recipients")) ;
		mCallSessionId = cursor.getString(cursor.getColumnIndex("call_session_Id")) ;
		int ackSent = cursor.getInt(cursor.getColumnIndex("ack_sent")) ;
		String senderNumber = cursor.getString(cursor.getColumnIndex("sender_number"));

		this.mMessageType = messageType;
		this.mId = id;
		this.mAttachmentId = attachmentId;
		this.mBody = body;
		this.mBoxType = boxType;
		this.mRead = read;
		this.mForwarded = forward;
		this.mThreadId = threadId;
		this.mUuid = uuid;
		this.mLocalDate = localDate;
		this.mServerDate = serverDate;
		this.mFallbackUuid = fallbackUuid;
		this.mHidden = hidden;
		this.mServerMessageId = serverMessageId;
		this.mMessageSubType = messageSubType;
		this.mDeviceTiltAngle = deviceTiltAngle;
		// Here the ack_sent value is turned into the boolean field, so a stored 2 reads as not
		// sent.
		this.isAckSent = 1 == ackSent;
		this.mSenderNumber = senderNumber;
		this.mExtra = extraData;
		// set message date from extra data
		if (!StringUtil.isBlank(extraData)) {
			try {
				_setEmergencyMessageDate(new JSONObject(extraData).optString(EMERGENCY_MESSAGE_DATE));
			} catch (JSONException e) {
				Logger.w(Pair.create(CLASS_NAME, CLASS_NAME), "MESSAGE|MESSAGE_DB_OPERATION", "MgmMessage : error to retrieve message date") ;
			}
		}
		// Only a deleted_type of 1 marks the message as deleted by the sender.
		this.isDeletedBySender = cursor.getInt(cursor
				.getColumnIndex("deleted_type")) == 1;
	}

	/**
	 * All fields go into one Bundle so the reader fetches them by key. The order of the put calls
	 * does not matter, but each key name must match readFromBundle exactly.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		Bundle bundle = new Bundle();
		bundle.putString("localId", mId);
		bundle.putString("threadId", mThreadId);
		bundle.putInt("boxType", mBoxType);
		bundle.putBoolean("read", mRead);
		bundle.putBoolean("forward", mForwarded);
		bundle.putString("fallbackUuid", mFallbackUuid);
		bundle.putString("body",mBody);
		bundle.putInt("mVoipDisplayMessageType", mVoipDisplayMessageType);
		bundle.putString("uuid", mUuid);
		bundle.putString("attachmentId", mAttachmentId);
		// Stored as a Parcelable, which is why the reading side has to supply a class loader.
		bundle.putParcelable("attachment", mAttachment);
		bundle.putString("mAddedUsers", mAddedUsers);
		bundle.putBoolean("mHidden", mHidden);
		bundle.putString("mServerDate", mServerDate);
		bundle.putString("mLocalDate", mLocalDate);
		bundle.putInt("mMessageType", mMessageType);
		bundle.putString("mServerMessageId", mServerMessageId);
		bundle.putInt("mEmergencyAlertLevel", mEmergencyAlertLevel);
		bundle.putInt("mWasEmergencyAlertAcknowledged",
				mWasEmergencyAlertAcknowledged);
		bundle.putInt("mHideReason", mHideReason);
		bundle.putInt("mBearer", mBearer);
		bundle.putString("mLocalizedContent", mLocalizedContent);
		bundle.putBoolean("isRequiresAck", isRequiresAck);
		bundle.putInt("mDeviceTiltAngle", mDeviceTiltAngle);
		bundle.putString("mEmergencyMessageDate", mEmergencyMessageDate);
		bundle.putString("mSingleRecipients", mSingleRecipients);
		bundle.putString("mGroupRecipients", mGroupRecipients);
		bundle.putString("mCallSessionId", mCallSessionId);
		bundle.putBoolean("isRequestReadReceipt", isRequestReadReceipt);
		bundle.putBoolean("isAckSent", isAckSent);
		bundle.putString("mSenderNumber", mSenderNumber);
		bundle.putString("mExtra", mExtra);
		bundle.putBoolean("isDeletedBySender", isDeletedBySender);
		bundle.putInt("mMessageSubType", mMessageSubType);
		out.writeBundle(bundle);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int getClassInstanceType() {
		return 1;
	}

	public String getAddedUsers() {
		return mAddedUsers;
	}

	public BaseAttachment getAttachment() {
		return mAttachment;
	}

	public String getAttachmentId() {
		return mAttachmentId;
	}

	public String getBody() {
		return mBody;
	}

	public String getCallSessionId() {
		return mCallSessionId;
	}

	public int getDeviceTiltAngle() {
		return mDeviceTiltAngle;
	}

	public int getEmergencyAlertLevel() {
		return mEmergencyAlertLevel;
	}

	public String getEmergencyMessageDate() {
		return mEmergencyMessageDate;
	}

	public int getHideReason() {
		return mHideReason;
	}

	public String getLocalizedContent() {
		return mLocalizedContent;
	}

	@Override
	public String getUuid() {
		return mUuid;
	}

	public int getVoipDisplayMessageType() {
		return mVoipDisplayMessageType;
	}

	public int getWasEmergencyAlertAcknowledged() {
		return mWasEmergencyAlertAcknowledged;
	}

	public boolean isAckSent() {
		return isAckSent;
	}

	public boolean isDeletedBySender() {
		return isDeletedBySender;
	}

	public boolean isHidden() {
		return mHidden;
	}

	public boolean isRequestReadReceipt() {
		return isRequestReadReceipt;
	}

	public boolean isRequiresAck() {
		return isRequiresAck;
	}

	@Override
	public String toString() {
		// Lists the fields declared or shown in this class, but not the ids, dates or thread id
		// read from the base class.
		StringBuilder sb = new StringBuilder();
		sb.append("MgmMessage{")
				.append("mBody='").append(mBody).append('\'')
				.append(", mAttachmentId='").append(mAttachmentId).append('\'')
				.append(", mAttachment=").append(mAttachment)
				.append(", mHidden=").append(mHidden)
				.append(", mHideReason=").append(mHideReason)
				.append(", mEmergencyAlertLevel=").append(mEmergencyAlertLevel)
				.append(", mWasEmergencyAlertAcknowledged=").append(mWasEmergencyAlertAcknowledged)
				.append(", mEmergencyMessageDate='").append(mEmergencyMessageDate).append('\'')
				.append(", mAddedUsers='").append(mAddedUsers).append('\'')
				.append(", mVoipDisplayMessageType=").append(mVoipDisplayMessageType)
				.append(", mLocalizedContent='").append(mLocalizedContent).append('\'')
				.append(", isRequiresAck=").append(isRequiresAck)
				.append(", mDeviceTiltAngle=").append(mDeviceTiltAngle)
				.append(", isRequestReadReceipt=").append(isRequestReadReceipt)
				.append(", mSingleRecipients='").append(mSingleRecipients).append('\'')
				.append(", mGroupRecipients='").append(mGroupRecipients).append('\'')
				.append(", mCallSessionId='").append(mCallSessionId).append('\'')
				.append(", isAckSent='").append(isAckSent).append('\'')
				.append(", mSenderNumber='").append(mSenderNumber).append('\'')
				.append(", mExtra='");
		// The formatter receives the partly built text, mExtra and the closing characters, and its
		// result is the string returned.
		return AccountErrorMessageFormatter.formatMessage(sb, mExtra, "'}");
	}

}
