/*
 * Holds a plain SMS message: a body plus ids that tie it to the system message store and to a
 * local thread. It is built from a cursor row, from a parcel, or empty and then filled with
 * setters, and it identifies itself with instance type 2. Parceling goes through one Bundle with
 * eight keys, written by writeToParcel and read by readFromBundle, so the two must stay in step.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.template.security.SecureString;

public class SmsMessage extends BaseSystemMessage {
    public static final Parcelable.Creator<SmsMessage> CREATOR = new SmsMessageCreator();
    private String mBody; // The message's body.
    /**
     * Defaults to false and is changed through setHidden.
     */
    private boolean mHidden = false;

    public SmsMessage() {
        super();
    }

    public void _setBody(String mBody) {
        this.mBody = mBody;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getClassInstanceType() {
        return 2;
    }

    /**
     * Returns the stored body passed through SecureString.createSecureString rather than the raw
     * field, while writeToParcel writes the raw field.
     */
    public String getBody() {
        return SecureString.createSecureString(mBody);
    }

    /**
     * Counterpart of writeToParcel that reads the same eight keys; a missing key gives null for
     * strings, false for booleans and 0 for numbers.
     */
    private void readFromBundle(Bundle data) {
        this.mId = data.getString("localId");
        this.mThreadId = data.getString("threadId");
        this.mBoxType = data.getInt("boxType");
        this.mRead = data.getBoolean("read");
        this.mSystemMessageId = data.getString("systemId");
        this.mSystemThreadId = data.getString("systemThreadId");
        this.mBody = data.getString("body");
        this.mMessageType = data.getInt("messageType");
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        this.mHidden = hidden;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle data = new Bundle();
        data.putString("localId", mId);
        data.putString("threadId", mThreadId);
        data.putInt("boxType", mBoxType);
        data.putBoolean("read", mRead);
        data.putString("systemId", mSystemMessageId);
        data.putString("systemThreadId", mSystemThreadId);
        data.putString("body", mBody);
        data.putInt("messageType", mMessageType);

        dest.writeBundle(data);
    }

    /**
     * Reads the row at the cursor's current position by column name. The read flag is true only
     * when the column holds exactly 1, so any other value, including 2, gives false.
     */
    public SmsMessage(Cursor c) {
        String systemMessageId;
        String id;
        int messageType;
        String body;
        int box_type;
        boolean read;
        String thread_id;
        String uuid;
        String central_local_date;
        String central_server_date;
        String fallback_uuid;

        systemMessageId = c.getString(c.getColumnIndex("system_message_id"));
        id = c.getString(c.getColumnIndex("_id"));
        messageType = c.getInt(c.getColumnIndex("message_type"));
        body = c.getString(c.getColumnIndex("body"));
        box_type = c.getInt(c.getColumnIndex("box_type"));
        read = (c.getInt(c.getColumnIndex("read")) == 1) ? true : false;
        thread_id = c.getString(c.getColumnIndex("ref_thread_id"));
        uuid = c.getString(c.getColumnIndex("uuid"));
        central_local_date = c.getString(c.getColumnIndex("local_date"));
        central_server_date = c.getString(c.getColumnIndex("server_date"));
        fallback_uuid = c.getString(c.getColumnIndex("fallback_uuid"));

        this.mLocalDate = central_local_date;
        this.mMessageType = messageType;
        this.mBody = body;
        this.mBoxType = box_type;
        this.mId = id;
        this.mRead = read;
        this.mSystemMessageId = systemMessageId;
        this.mThreadId = thread_id;
        this.mUuid = uuid;
        this.mServerDate = central_server_date;
        this.mFallbackUuid = fallback_uuid;
    }

    @Override
    public SmsMessage clone() {
        return (SmsMessage) super.clone();
    }

    public SmsMessage(Parcel source) {
        ClassLoader c = Thread.currentThread().getContextClassLoader();
        // Without a context class loader the class's own loader is used to read the parcel.
        if (c == null) {
            c = SmsMessage.class.getClassLoader();
        }
        // If no class loader can be found at all, the bundle is not read and every field keeps its
        // default value.
        if (c != null) {
            Bundle data = source.readBundle(c);
            if (data != null) {
                readFromBundle(data);
            }
        }
    }

}
