/*
 * Models a VoIP call entry as a BaseMessage, adding a VoIP box type and a call count to the
 * inherited message fields. It is built from a Cursor row or sent through a Parcel as one Bundle.
 * writeToParcel stores each field under its own field name, and the Parcel constructor hands the
 * Bundle to readFromBundle, so the two key lists must stay in step. retrieveMessageBoxType maps a
 * message subtype to a box-type value.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class VoipMessage extends BaseMessage
{

	public static final Parcelable.Creator<VoipMessage> CREATOR = new VoipMessageCreator();

	public final static int INCOMING = 0;
	public final static int OUTGOING = 1;
	public final static int MISSED_CALL = 2;
	public final static int INIVITE = 3;

	private int mVoipBoxType;
	private int mCallCount;

	public VoipMessage()
	{
	}

	/**
	 * Reads the keys writeToParcel writes; any missing key yields 0, false or null.
	 */
	private void readFromBundle(Bundle bundle)
	{
		mMessageType = bundle.getInt("mMessageType");
		mId = bundle.getString("mId");
		mBoxType = bundle.getInt("mBoxType");
		mRead = bundle.getBoolean("mRead");
		mThreadId = bundle.getString("mThreadId");
		mUuid = bundle.getString("mUuid");
		mLocalDate = bundle.getString("mLocalDate");
		mServerDate = bundle.getString("mServerDate");

		mVoipBoxType = bundle.getInt("mVoipBoxType");
		mCallCount = bundle.getInt("mCallCount");
		mServerMessageId = bundle.getString("mServerMessageId");

		mSingleRecipients = bundle.getString("mSingleRecipients");
		mGroupRecipients = bundle.getString("mGroupRecipients");
	}

	public void _setCallCount(int mCallCount)
	{
		this.mCallCount = mCallCount;
	}

	public void _setVoipBoxType(int mVoipBoxType)
	{
		this.mVoipBoxType = mVoipBoxType;
	}

	public int getCallCount()
	{
		return mCallCount;
	}

	public int getVoipBoxType()
	{
		return mVoipBoxType;
	}

	@Override
	public int getClassInstanceType()
	{
		return 5;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("VoipMessage [mVoipBoxType=");
		sb.append(mVoipBoxType);
		sb.append(", mCallCount=");
		sb.append(mCallCount);
		sb.append(", mId=");
		sb.append(mId);
		sb.append(", mMessageType=");
		sb.append(mMessageType);
		sb.append(", mThreadId=");
		sb.append(mThreadId);
		sb.append(", mFallbackUuid=");
		sb.append(mFallbackUuid);
		sb.append(", mBoxType=");
		sb.append(mBoxType);
		sb.append(", mRead=");
		sb.append(mRead);
		sb.append(", mServerDate=");
		sb.append(mServerDate);
		sb.append(", mLocalDate=");
		sb.append(mLocalDate);
		sb.append(", mUuid=");
		sb.append(mUuid);
		sb.append(", deliveryRecipients=");
		sb.append(deliveryRecipients);
		sb.append(", mSingleRecipients=");
		sb.append(mSingleRecipients);
		sb.append(", mGroupRecipients=");
		sb.append(mGroupRecipients);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public int describeContents()
	{
		// 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// All fields go into one Bundle, so the reader fetches them by key rather than by write
		// order.
		Bundle bundle = new Bundle();
		bundle.putInt("mMessageType", mMessageType);
		bundle.putString("mId", mId);
		bundle.putInt("mBoxType", mBoxType);
		bundle.putBoolean("mRead", mRead);
		bundle.putString("mThreadId", mThreadId);
		bundle.putString("mUuid", mUuid);
		bundle.putString("mLocalDate", mLocalDate);
		bundle.putString("mServerDate", mServerDate);
		bundle.putInt("mVoipBoxType", mVoipBoxType);
		bundle.putInt("mCallCount", mCallCount);
		bundle.putString("mServerMessageId", mServerMessageId);

		bundle.putString("mSingleRecipients", mSingleRecipients);
		bundle.putString("mGroupRecipients", mGroupRecipients);
		dest.writeBundle(bundle);
	}

	public VoipMessage(Cursor c)
	{
		int index = c.getColumnIndex("_id");
		String id = c.getString(index);

		index = c.getColumnIndex("message_type");
		int messageType = c.getInt(index);

		index = c.getColumnIndex("box_type");
		int boxType = c.getInt(index);

		index = c.getColumnIndex("read");
		// Only a stored 1 counts as read; 0, 2 or any other value yields false.
		boolean read = (c.getInt(index) == 1);

		index = c.getColumnIndex("ref_thread_id");
		String threadId = c.getString(index);

		index = c.getColumnIndex("uuid");
		String uuid = c.getString(index);

		index = c.getColumnIndex("local_date");
		String localDate = c.getString(index);

		index = c.getColumnIndex("server_date");
		String serverDate = c.getString(index);

		index = c.getColumnIndex("voip_box_type");
		int voipBoxType = c.getInt(index);

		index = c.getColumnIndex("call_count");
		int voipCallCount = c.getInt(index);

		index = c.getColumnIndex("server_message_id");
		String serverMessageId = c.getString(index);

		index = c.getColumnIndex("message_subtype");
		int messageSubtype = c.getInt(index);

		index = c.getColumnIndex("single_recipients");
		mSingleRecipients = c.getString(index);

		index = c.getColumnIndex("group_recipients");
		mGroupRecipients = c.getString(index);

		mMessageType = messageType;
		mId = id;
		mBoxType = boxType;
		mRead = read;
		mThreadId = threadId;
		mUuid = uuid;
		mLocalDate = localDate;
		mServerDate = serverDate;
		mVoipBoxType = voipBoxType;
		mCallCount = voipCallCount;
		mServerMessageId = serverMessageId;
		mMessageSubType = messageSubtype;

	}

	@Override
	public VoipMessage clone()
	{
		return (VoipMessage) super.clone();
	}

	public VoipMessage(Parcel in)
	{
		Bundle bundle;
		// With no context class loader the class's own loader is used to read the bundle.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null)
		{
			classLoader = VoipMessage.class.getClassLoader();
		}
		if (classLoader != null)
		{
			// A null bundle leaves every field at its default.
			bundle = in.readBundle(classLoader);
			if (bundle != null)
			{
				readFromBundle(bundle);
			}
		}
	}

	/**
	 * Subtypes 5–8, 15, 16 and 20 give 4. Subtypes 1–4, 9–14, 17–19 and 21 give 1. Any other
	 * value, including 0, gives -1. Example: 16 gives 4, 11 gives 1, 22 gives -1.
	 */
	public static int retrieveMessageBoxType(int messageSubtype)
	{
		switch (messageSubtype)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 13:
		case 14:
		case 19:
			return 1;
		case 5:
		case 6:
		case 7:
		case 8:
		case 15:
		case 16:
		case 20:
			return 4;
		case 9:
		case 10:
		case 11:
		case 12:
		case 17:
		case 18:
		case 21:
			return 1;
		default:
			return -1;

		}
	}
}
