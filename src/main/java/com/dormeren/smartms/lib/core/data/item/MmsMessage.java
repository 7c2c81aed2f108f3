/*
 * Holds a system MMS message with a subject and moves it through a Parcel as one Bundle with seven
 * keyed values: local id, thread id, box type, read flag, system id, subject and system thread id.
 * writeToParcel and readFromBundle must keep the same key names, because values are fetched by
 * key, not by position.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class MmsMessage extends BaseSystemMessage
{

	/**
	 * The subject is carried in the Parcel under the key "sub".
	 */
	private String mSub;

	public static final Parcelable.Creator<MmsMessage> CREATOR = new MmsMessageCreator();

	public MmsMessage()
	{

		super();

	}

	public MmsMessage(Parcel in)
	{

		super();
		// The thread's context class loader is preferred, with this class's loader as the
		// fallback; if both are null, nothing is read.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if (classLoader == null)
		{
			classLoader = MmsMessage.class.getClassLoader();
		}
		if (classLoader != null)
		{
			Bundle dataBundle = in.readBundle(classLoader);
			if (dataBundle != null)
			{
				readFromBundle(dataBundle);
			}
		}

	}

	/**
	 * Missing keys leave strings null, the box type 0 and the read flag false.
	 */
	private void readFromBundle(Bundle dataBundle) {
		mId = dataBundle.getString("localId");
		mThreadId = dataBundle.getString("threadId");
		mBoxType = dataBundle.getInt("boxType");
		mRead = dataBundle.getBoolean("read");
		mSystemMessageId = dataBundle.getString("systemId");
		mSub = dataBundle.getString("sub");
		mSystemThreadId = dataBundle.getString("systemThreadId");
	}

	public MmsMessage(Cursor cursor) {
		super();

	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		Bundle bundle = new Bundle();
		bundle.putString("localId", mId);
		bundle.putString("threadId", mThreadId);
		bundle.putInt("boxType", mBoxType);
		bundle.putBoolean("read", mRead);
		bundle.putString("systemId", mSystemMessageId);
		bundle.putString("sub", mSub);
		bundle.putString("systemThreadId", mSystemThreadId);
		out.writeBundle(bundle);

	}

	public String getSub()
	{
		return mSub;
	}

	public void _setSub(String sub)
	{
		this.mSub = sub;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int getClassInstanceType() {
		// Fixed type code for this class; MgmMessage returns 1 from the same method.
		return 3;
	}
	
	@Override
	public MmsMessage clone() {
		MmsMessage mmsMessage = (MmsMessage) super.clone();
		return mmsMessage;
	}

}
