/*
 * Parses one escalation recipient: a timer plus the groups and phone numbers it should reach. The
 * JSON constructor reads the timer and inserts any server-pushed group names missing from the
 * contact store as hidden groups through ContactDataProvider. It then joins the recipient strings
 * and lets RecipientUtil split and resolve them into ContactItem and PhoneItem lists. Getters
 * return null for empty lists, and parceling stores the timer and both lists in a fixed order.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

import app.util.RecipientUtil;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EscalationRoutingRecipientItem extends Item implements Parcelable {

    private static final String CLASS_NAME = "EscalationRoutingRecipientItem";
    /**
     * Zero when the JSON has no timer; EscalationRoutingItem drops any recipient whose timer is
     * not positive.
     */
    private int mTimer;
    private ArrayList<ContactItem> mGroupList;
    private ArrayList<PhoneItem> mPhoneList;

    public EscalationRoutingRecipientItem(Context context, JSONObject jsonObject) {
        // A null object leaves the timer at 0 and both lists null.
        if (jsonObject == null) {
            return;
        }

        mTimer = jsonObject.optInt("timer");

        JSONObject jsonObjectEscalationRecipients = jsonObject.optJSONObject("escalationRecipients");
        // Without escalationRecipients no groups are inserted and both lists stay null.
        if (jsonObjectEscalationRecipients == null) {
            return;
        }
        JSONArray jsonArrayRecipients = jsonObjectEscalationRecipients.optJSONArray("recipients");
        // Server-pushed group names keyed by group id; handleReceivedGroupNames creates any that
        // are not known locally.
        JSONObject jsonObjectGroupNames = jsonObjectEscalationRecipients.optJSONObject("groupNames");
        getGroupPhonePairFromJsonArray(context, jsonArrayRecipients, jsonObjectGroupNames);
    }

    /**
     * A side effect of parsing: this may insert rows into the contact store.
     */
    private void handleReceivedGroupNames(Context context, JSONObject groupNamesJson) {
        List<Pair<String, String>> groupNames = retrieveGroupNames(groupNamesJson);
        if (groupNames == null) {
            return;
        }

        for (Pair<String, String> groupName : groupNames) {
            String groupSyncId = groupName.first;
            String groupDistName = groupName.second;
            // create a hidden local group when it is not known yet
            if (ContactDataProvider.getInstance().getGroupContactByGroupId(context, groupSyncId) == null) {
                String defaultAccount = ContactDataProvider.generateSystemContactId(context);
                ContactItem groupItem = new ContactItem(defaultAccount);
                // The key must parse as a long. A non-numeric key makes Long.valueOf throw
                // NumberFormatException, which nothing here catches.
                groupItem._setGroupId(Long.valueOf(groupSyncId));
                groupItem._setGroupName(groupDistName);
                groupItem._setContactName(groupDistName);
                groupItem._setHidden(true);
                groupItem._setPushedFromServer(true);
                // Sort key is the first upper-cased letter of the name; an empty name gets none.
                groupItem._setSortKey(TextUtils.isEmpty(groupDistName) ? ""
                        : groupDistName.toUpperCase(Locale.getDefault()).substring(0, 1));
                groupItem._setGroup(true);
                groupItem._setVersion("");
                groupItem._setGroupPhoneNumbers(null);
                groupItem._setPhotoUri("");
                ContactDataProvider.getInstance().insertContact(context, groupItem);
            }
        }
    }

    private List<Pair<String, String>> retrieveGroupNames(JSONObject groupNamesJson) {
        // Returns null for a null or empty object, and the caller then inserts nothing.
        if (groupNamesJson == null || groupNamesJson.length() == 0) {
            Logger.d(Pair.create(CLASS_NAME, "retrieveGroupNames"), "MY_BUSINESS", "retrieveGroupNames : groupNamesJson is empty");
            return null;
        }
        Iterator<String> it = groupNamesJson.keys();
        List<Pair<String, String>> groupNames = null;
        while (it.hasNext()) {
            String key = it.next();
            // Each pair holds the JSON key as the group id and its string value as the display
            // name.
            Pair<String, String> groupNamePair = Pair.create(key, groupNamesJson.optString(key, null));
            if (groupNames == null) {
                groupNames = new ArrayList<>();
            }
            groupNames.add(groupNamePair);
        }
        return groupNames;
    }

    private void getGroupPhonePairFromJsonArray(Context context, JSONArray jsonArrayRecipients, JSONObject jsonObjectGroupNames) {
        // Group names are stored before the recipient strings are resolved, and this happens even
        // when the recipients array is empty.
        handleReceivedGroupNames(context, jsonObjectGroupNames);

        if (jsonArrayRecipients == null || jsonArrayRecipients.length() == 0) {
            return;
        }

        List<String> recipients = new ArrayList<>();
        for (int i = 0; i < jsonArrayRecipients.length(); i++) {
            recipients.add(jsonArrayRecipients.optString(i));
        }
        // The recipients are joined with commas before parsing, so ["a","b"] becomes "a,b", which
        // RecipientUtil then splits into group ids and other recipients.
        String joinedRecipients = TextUtils.join(",", recipients);
        Pair<ArrayList<Long>, ArrayList<String>> splitNames = RecipientUtil.parseGroupIdAndRecipient(joinedRecipients);
        Pair<ArrayList<ContactItem>, ArrayList<PhoneItem>> pair = RecipientUtil.retrieveGroupContactAndRecipient(context, splitNames);

        // A null pair leaves both lists null, and a null half leaves only its matching list null.
        if (pair == null) {
            return;
        }
        if (pair.first != null) {
            mGroupList = pair.first;
        }
        if (pair.second != null) {
            mPhoneList = pair.second;
        }

    }

    public int getTimer() {
        return mTimer;
    }

    public void setTimer(int timer) {
        mTimer = timer;
    }

    public ArrayList<ContactItem> getGroupList() {
        // An empty list is reported as null, so callers need only a null check.
        return mGroupList == null || mGroupList.isEmpty() ? null : mGroupList;
    }

    @Nullable
    public ArrayList<PhoneItem> getPhoneList() {
        return mPhoneList == null || mPhoneList.isEmpty() ? null : mPhoneList;
    }

    public static final Creator<EscalationRoutingRecipientItem> CREATOR = new Creator<EscalationRoutingRecipientItem>() {

        @Override
        public EscalationRoutingRecipientItem createFromParcel(Parcel source) {
            return new EscalationRoutingRecipientItem(source);
        }

        @Override
        public EscalationRoutingRecipientItem[] newArray(int size) {
            return new EscalationRoutingRecipientItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The order timer, phones, groups must match the Parcel constructor; swapping the two
        // lists would read phone data with the ContactItem creator.
        parcel.writeInt(mTimer);
        parcel.writeTypedList(mPhoneList);
        parcel.writeTypedList(mGroupList);
    }

    public EscalationRoutingRecipientItem(Parcel source) {
        mTimer = source.readInt();
        mPhoneList = source.createTypedArrayList(PhoneItem.CREATOR);
        mGroupList = source.createTypedArrayList(ContactItem.CREATOR);
    }
}
