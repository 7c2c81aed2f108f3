/*
 * Holds a service message whose JSON body or structured fields describe an admin assignment, an
 * admin removal, a subscriber removal or a group name update, and turns them into pairs of
 * strings. An instance is filled from a database cursor row, from a parcel, or through the
 * underscore setters. Each parse method first checks a structured field: the impacted user number,
 * the impacted group id, or the extra string. Only when that field is empty does it fall back to
 * parsing the JSON body, whose top-level key names the event. writeToParcel and the parcel
 * constructor share one Bundle of string keys, so the two must change together.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import app.messaging3.ExtraParser;

import com.dormeren.smartms.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused,deprecation")
public class ServiceMessage extends BaseMessage {
    public static final Parcelable.Creator<ServiceMessage> CREATOR = new ServiceMessageCreator();
    @Deprecated
    public static final String OLD_TAG_ADMIN_GROUP_QUIT = "AdminGroupQuit";
    @Deprecated
    public static final String OLD_TAG_NEW_ADMIN_ASSIGN = "NewAdminAssign";
    @Deprecated
    public static final String OLD_FROM_ADMIN = "FromAdmin";
    @Deprecated
    public static final String OLD_NEW_ADMIN = "NewAdmin";
    public static final String REMOVED_MSISDN = "RemovedMsisdn";
    /**
     * Supplies the first element of the pair in all four admin and subscriber parse methods
     * whenever they read the body rather than the impacted fields.
     */
    public static final String ADMIN_MSISDN = "AdminMsisdn";
    public static final String NEW_ADMIN_MSISDN = "NewAdminMsisdn";
    private static final String CLASS_NAME = "ServiceMessage";
    public static final String TAG_SUBSCRIBER_REMOVED = "SubscriberRemoved";
    public static final String TAG_ADMIN_ASSIGNED = "AdminAssigned";
    private static final String TAG_ADMIN_REMOVED = "AdminRemoved";
    private static final String GROUP_NAME = "GroupName";
    private static final String PREVIOUS_GROUP_NAME = "PreviousGroupName";
    private static final String REMOVED_ADMIN_MSISDN = "RemovedAdminMsisdn";
    private static final String REMOVED_GROUP_ID = "RemovedGroupID";
    private static final String TAG_GROUP_NAME_UPDATE = "GroupNameUpdate";
    private boolean mHidden; // true if the message has to be hidden
    private int mEmergencyAlertLevel;
    private String mBody;
    private String mGroupId; // Group id
    private int mMessageSubType;

    /**
     * When not blank, parseAssignedAdminTag, parseRemovedAdminTag and parseRemovedMsisdn return it
     * as the second element, paired with the sender number, and do not read the body at all.
     */
    protected String mImpactedUserNumber;

    /**
     * A non-zero value lets parseRemovedGroupID answer from this field; zero is treated as unset,
     * so the body is parsed instead.
     */
    protected long mImpactedGroupId;

    public ServiceMessage() {
        super();
    }

    public void _setBody(String mBody) {
        this.mBody = mBody;
    }

    public void _setEmergencyAlertLevel(int mEmergencyAlertLevel) {
        this.mEmergencyAlertLevel = mEmergencyAlertLevel;
    }

    public void _setGroupId(String mGroupId) {
        this.mGroupId = mGroupId;
    }

    public void _setHidden(boolean mHidden) {
        this.mHidden = mHidden;
    }

    public void _setImpactedGroupId(long mImpactedGroupId) {
        this.mImpactedGroupId = mImpactedGroupId;
    }

    public void _setImpactedUserNumber(String mImpactedUserNumber) {
        this.mImpactedUserNumber = mImpactedUserNumber;
    }

    @Override
    public void _setMessageSubType(int mMessageSubType) {
        this.mMessageSubType = mMessageSubType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBody() {
        return mBody;
    }

    public int getEmergencyAlertLevel() {
        return mEmergencyAlertLevel;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public long getImpactedGroupId() {
        return mImpactedGroupId;
    }

    public String getImpactedUserNumber() {
        return mImpactedUserNumber;
    }

    @Override
    public int getMessageSubType() {
        return mMessageSubType;
    }

    /**
     * Prefers the extra string: when it is not blank, the result comes entirely from ExtraParser
     * and the body is ignored. Otherwise the body is read as
     * {"GroupNameUpdate":{"PreviousGroupName":"A","GroupName":"B"}}, giving ("A","B"). A blank
     * body, a missing GroupNameUpdate object or a JSON error all yield ("",""), and a missing
     * inner key leaves an empty string in its slot, so the body branch never returns null.
     */
    public Pair<String, String> getPreviousAndNewGroupName() {
        String previousGroupName = "";
        String newGroupName = "";

        if (!StringUtil.isBlank(getExtra())) {
            return ExtraParser.INSTANCE.parseServiceMessageExtra(getExtra());
        } else {

            if (StringUtil.isBlank(mBody)) {
                return Pair.create("", "");
            }

            try {
                JSONObject mainJsonObject = new JSONObject(mBody);
                JSONObject nameUpdateContentJsonObject = mainJsonObject.optJSONObject(TAG_GROUP_NAME_UPDATE);
                if (nameUpdateContentJsonObject != null) {
                    previousGroupName = nameUpdateContentJsonObject.optString(PREVIOUS_GROUP_NAME);
                    newGroupName = nameUpdateContentJsonObject.optString(GROUP_NAME);
                }

            } catch (JSONException e) {
                // The error is logged and swallowed, so the empty defaults set at the top of the
                // method are returned.
                Logger.e(Pair.create(CLASS_NAME, "getPreviousAndNewGroupName"), e, "MESSAGE", "Error");
            }

            return Pair.create(previousGroupName, newGroupName);
        }
    }


    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Returns (sender number, impacted user number) when the impacted number is set. Otherwise it
     * parses the body, so {"AdminAssigned":{"AdminMsisdn":"111","NewAdminMsisdn":"222"}} gives
     * ("111","222"). Returns null for a blank body, for a body without the AdminAssigned object,
     * or for a body that is not valid JSON, in which case the error is logged; callers must handle
     * null.
     */
    public Pair<String, String> parseAssignedAdminTag() {

        if (!StringUtil.isBlank(getImpactedUserNumber())) {
            return Pair.create(getSenderNumber(), getImpactedUserNumber());
        }

        if (StringUtil.isBlank(mBody)) {
            return null;
        }

        Pair<String, String> resultPair = null;

        try {
            JSONObject mainJsonObject = new JSONObject(mBody);
            JSONObject adminContentJsonObject = mainJsonObject.optJSONObject(TAG_ADMIN_ASSIGNED);
            if (adminContentJsonObject != null) {
                String sender = adminContentJsonObject.optString(ADMIN_MSISDN);
                String newAdmin = adminContentJsonObject.optString(NEW_ADMIN_MSISDN);
                resultPair = Pair.create(sender, newAdmin);
            }

        } catch (JSONException e) {
            Logger.e(Pair.create(CLASS_NAME, "parseAssignedAdminTag"), e, "MESSAGE", "An error occurred when trying to parse the body!");
        }

        return resultPair;
    }

    /**
     * Follows the same order of checks as parseAssignedAdminTag but reads the AdminRemoved object,
     * taking AdminMsisdn and RemovedAdminMsisdn. It returns null on a blank body, a missing object
     * or a parse error.
     */
    public Pair<String, String> parseRemovedAdminTag() {

        if (!StringUtil.isBlank(getImpactedUserNumber())) {
            return Pair.create(getSenderNumber(), getImpactedUserNumber());
        }

        if (StringUtil.isBlank(mBody)) {
            return null;
        }

        Pair<String, String> resultPair = null;

        try {
            JSONObject mainJsonObject = new JSONObject(mBody);
            JSONObject adminContentJsonObject = mainJsonObject.optJSONObject(TAG_ADMIN_REMOVED);
            if (adminContentJsonObject != null) {
                String sender = adminContentJsonObject.optString(ADMIN_MSISDN);
                String removedAdminMsisdn = adminContentJsonObject.optString(REMOVED_ADMIN_MSISDN);
                resultPair = Pair.create(sender, removedAdminMsisdn);
            }

        } catch (JSONException e) {
            Logger.e(Pair.create(CLASS_NAME, "parseRemovedAdminTag"), e, "MESSAGE", "An error occurred when trying to parse the body!");
        }

        return resultPair;
    }

    /**
     * Checks the numeric impacted group id first, so a value of 42 returns (sender number, "42").
     * Only when it is 0 does the method parse the body's SubscriberRemoved object for AdminMsisdn
     * and RemovedGroupID. It returns null on a blank body, a missing object or invalid JSON.
     */
    public Pair<String, String> parseRemovedGroupID() {

        if (getImpactedGroupId() != 0) {
            return Pair.create(getSenderNumber(), String.valueOf(getImpactedGroupId()));
        }

        if (StringUtil.isBlank(mBody)) {
            return null;
        }

        Pair<String, String> resultPair = null;

        try {
            JSONObject mainJsonObject = new JSONObject(mBody);
            JSONObject subscriberRemovedJsonObject = mainJsonObject.optJSONObject(TAG_SUBSCRIBER_REMOVED);
            if (subscriberRemovedJsonObject != null) {
                String sender = subscriberRemovedJsonObject.optString(ADMIN_MSISDN);
                String removedGroupId = subscriberRemovedJsonObject.optString(REMOVED_GROUP_ID);
                resultPair = Pair.create(sender, removedGroupId);
            }

        } catch (JSONException e) {
            Logger.e(Pair.create(CLASS_NAME, "parseRemovedGroupID"), e, "MESSAGE", "An error occurred when trying to parse the body!");
        }

        return resultPair;
    }

    /**
     * Reads the same SubscriberRemoved object as parseRemovedGroupID but takes RemovedMsisdn as
     * the second element. Its shortcut is the impacted user number rather than the group id.
     */
    public Pair<String, String> parseRemovedMsisdn() {

        if (!StringUtil.isBlank(getImpactedUserNumber())) {
            return Pair.create(getSenderNumber(), getImpactedUserNumber());
        }

        if (StringUtil.isBlank(mBody)) {
            return null;
        }

        Pair<String, String> resultPair = null;

        try {
            JSONObject mainJsonObject = new JSONObject(mBody);
            JSONObject subscriberRemovedJsonObject = mainJsonObject.optJSONObject(TAG_SUBSCRIBER_REMOVED);
            if (subscriberRemovedJsonObject != null) {
                String sender = subscriberRemovedJsonObject.optString(ADMIN_MSISDN);
                String adminMsisdn = subscriberRemovedJsonObject.optString(REMOVED_MSISDN);
                resultPair = Pair.create(sender, adminMsisdn);
            }

        } catch (JSONException e) {
            Logger.e(Pair.create(CLASS_NAME, "parseRemovedMsisdn"), e, "MESSAGE", "An error occurred when trying to parse the body!");
        }

        return resultPair;
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    @Override
    public int getClassInstanceType() {
        return 4;
    }

    /**
     * Packs sixteen fields into a single Bundle written as one parcel value. Keys are matched by
     * exact string, such as "groupid" and "body" rather than the field names, so any key renamed
     * or added here must match the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle data = new Bundle();
        data.putString("localId", mId);
        data.putString("threadId", mThreadId);
        data.putInt("boxType", mBoxType);
        data.putBoolean("read", mRead);
        data.putString("uuid", mUuid);
        data.putInt("mMessageType", mMessageType);
        data.putString("groupid", mGroupId);
        data.putString("mServerMessageId", mServerMessageId);
        data.putBoolean("mHidden", mHidden);
        data.putInt("mEmergencyAlertLevel", mEmergencyAlertLevel);
        data.putInt("mMessageSubType", mMessageSubType);
        data.putString("body", mBody);
        data.putString("mSenderNumber", mSenderNumber);
        data.putString("mExtra", mExtra);
        data.putString("mImpactedUserNumber", mImpactedUserNumber);
        data.putLong("mImpactedGroupId", mImpactedGroupId);

        dest.writeBundle(data);
    }

    /**
     * Reads the row at the cursor's current position by column name. The read and hidden flags are
     * true only when the column holds exactly 1, so 0 or 2 both give false.
     */
    public ServiceMessage(Cursor c) {
        String id;
        int message_type;
        int box_type;
        boolean read;
        String thread_id;
        String uuid;
        int emergencyAlertLevel;
        int messageSubType;
        String body;
        String central_local_date;
        String central_server_date;
        String fallback_uuid;
        String server_message_id;
        boolean hidden;
        String senderNumber;
        String messageExtra;

        id = c.getString(c.getColumnIndex("_id"));
        message_type = c.getInt(c.getColumnIndex("message_type"));
        box_type = c.getInt(c.getColumnIndex("box_type"));
        read = (c.getInt(c.getColumnIndex("read")) == 1) ? true : false;
        thread_id = c.getString(c.getColumnIndex("ref_thread_id"));
        uuid = c.getString(c.getColumnIndex("uuid"));
        central_local_date = c.getString(c.getColumnIndex("local_date"));
        central_server_date = c.getString(c.getColumnIndex("server_date"));
        fallback_uuid = c.getString(c.getColumnIndex("fallback_uuid"));
        server_message_id = c.getString(c.getColumnIndex("server_message_id"));
        hidden = (c.getInt(c.getColumnIndex("hidden")) == 1) ? true : false;
        emergencyAlertLevel = c.getInt(c.getColumnIndex("emergency_alert_level"));
        messageSubType = c.getInt(c.getColumnIndex("message_subtype"));
        body = c.getString(c.getColumnIndex("body"));
        senderNumber = c.getString(c.getColumnIndex("sender_number"));
        messageExtra = c.getString(c.getColumnIndex("message_extra"));

        this.mLocalDate = central_local_date;
        this.mServerDate = central_server_date;
        this.mFallbackUuid = fallback_uuid;
        this.mMessageType = message_type;
        this.mId = id;
        this.mBoxType = box_type;
        this.mRead = read;
        this.mThreadId = thread_id;
        this.mUuid = uuid;
        this.mServerMessageId = server_message_id;
        this.mHidden = hidden;
        this.mEmergencyAlertLevel = emergencyAlertLevel;
        this.mBody = body;
        this.mMessageSubType = messageSubType;
        this.mSenderNumber = senderNumber;
        this.mExtra = messageExtra;
        // These two impacted columns decide whether the parse methods answer directly or fall back
        // to the body.
        this.mImpactedUserNumber = c.getString(c.getColumnIndex("impacted_user_phone_number"));
        this.mImpactedGroupId = c.getLong(c.getColumnIndex("impacted_group_id"));
    }

    @Override
    public ServiceMessage clone() {
        return (ServiceMessage) super.clone();
    }

    /**
     * Reverses writeToParcel: it reads the Bundle with the thread's context class loader and
     * restores the same sixteen keys. A key absent from the Bundle gives null for strings, false
     * for booleans and 0 for numbers, so a zero impacted group id sends parseRemovedGroupID back
     * to the body.
     */
    public ServiceMessage(Parcel source) {
        Bundle data = source.readBundle(Thread.currentThread().getContextClassLoader());
        this.mId = data.getString("localId");
        this.mThreadId = data.getString("threadId");
        this.mBoxType = data.getInt("boxType");
        this.mRead = data.getBoolean("read");
        this.mUuid = data.getString("uuid");
        this.mMessageType = data.getInt("mMessageType");
        this.mGroupId = data.getString("groupid");
        this.mServerMessageId = data.getString("mServerMessageId");
        this.mHidden = data.getBoolean("mHidden");
        this.mEmergencyAlertLevel = data.getInt("mEmergencyAlertLevel");
        this.mMessageSubType = data.getInt("mMessageSubType");
        this.mBody = data.getString("body");
        this.mSenderNumber = data.getString("mSenderNumber");
        this.mExtra = data.getString("mExtra");
        this.mImpactedUserNumber = data.getString("mImpactedUserNumber");
        this.mImpactedGroupId = data.getLong("mImpactedGroupId");
    }
}
