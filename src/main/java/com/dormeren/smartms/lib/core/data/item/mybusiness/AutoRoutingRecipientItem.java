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
import app.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the groups and phone numbers that a routing step sends to, built either from server JSON
 * or from a Parcel.
 */
public class AutoRoutingRecipientItem extends Item implements Parcelable {
    private static final String CLASS_NAME = "AutoRoutingRecipientItem";

    @NonNull
    public static final Creator<AutoRoutingRecipientItem> CREATOR = new Creator<AutoRoutingRecipientItem>() {
        @NonNull
        @Override
        public AutoRoutingRecipientItem createFromParcel(@NonNull Parcel in) {
            return new AutoRoutingRecipientItem(in);
        }

        @Nullable
        @Override
        public AutoRoutingRecipientItem[] newArray(int size) {
            return new AutoRoutingRecipientItem[size];
        }
    };

    private ArrayList<ContactItem> mGroupList;
    private ArrayList<PhoneItem> mPhoneList;
    private int mStep;

    /**
     * Fields are read back in the same order that writeToParcel writes them (phones, groups,
     * step), and both sides must change together.
     */
    public AutoRoutingRecipientItem(@NonNull Parcel in) {
        mPhoneList = in.createTypedArrayList(PhoneItem.CREATOR);
        mGroupList = in.createTypedArrayList(ContactItem.CREATOR);
        mStep = in.readInt();
    }

    @Nullable
    public ArrayList<ContactItem> getGroupList() {
        // Callers get a copy, so changing the returned list does not change this item's list. The
        // result may be null when no groups were resolved.
        return ListUtils.copyList(mGroupList);
    }

    @Nullable
    public ArrayList<PhoneItem> getPhoneList() {
        return ListUtils.copyList(mPhoneList);
    }

    public int getStep() {
        return mStep;
    }

    public void setStep(int step) {
        this.mStep = step;
    }

    /**
     * @param recipientObj JSON holding the "recipients" array and the "groupNames" object
     */
    public AutoRoutingRecipientItem(@NonNull Context context, @Nullable JSONObject recipientObj) {
        if (recipientObj == null) {
            return;
        }

        // Missing "recipients" or "groupNames" keys come through as null and are handled further
        // down.
        getGroupPhonePairFromJsonArray(context, recipientObj.optJSONArray("recipients"), recipientObj
                .optJSONObject("groupNames"));
    }

    /**
     * @param recipients     json array of recipient numbers
     * @param groupNamesJson JSON with key value pair: <Group Id,Group Name>
     */
    private void getGroupPhonePairFromJsonArray(@NonNull Context context, @Nullable JSONArray recipients,
                                                @Nullable JSONObject groupNamesJson) {
        // First receive group names and save them in database locally
        handleReceivedGroupNames(context, groupNamesJson);

        if (recipients == null || recipients.length() == 0) {
            return;
        }
        List<String> routingList = new ArrayList<>();
        // optString turns a non-string entry into its text form, and an index with no value into
        // an empty string. Either way the string is still joined into the list.
        for (int i = 0; i < recipients.length(); i++) {
            routingList.add(recipients.optString(i));
        }

        // Recipients are joined with commas, for example ["1","2"] becomes "1,2", before they are
        // formatted and split into groups and phones.
        Pair<ArrayList<ContactItem>, ArrayList<PhoneItem>> groupPhonePair = RecipientUtil.retrieveGroupContactAndRecipient(context,
                RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", routingList)));
        // groupPhonePair may be null, in which case neither list is assigned
        if (groupPhonePair != null) {
            // A null side of the pair leaves the matching field unchanged (null).
            if (groupPhonePair.first != null) mGroupList = groupPhonePair.first;
            if (groupPhonePair.second != null) mPhoneList = groupPhonePair.second;
        }
    }

    /**
     * Create a contact from the received group names Json if it doesn't exist in database
     *
     * @param groupNamesJson JSON with key value pair: <Group Id,Group Name>
     */
    private void handleReceivedGroupNames(@NonNull Context context, @Nullable JSONObject groupNamesJson) {
        List<Pair<String, String>> groupNames = retrieveGroupNames(groupNamesJson);

        // No group names so nothing to do
        if (groupNames == null) {
            return;
        }

        for (Pair<String, String> groupNameEntry : groupNames) {
            String groupId = groupNameEntry.first;
            String groupName = groupNameEntry.second;

            //See if group exists then don't create a group contact otherwise create
            if (ContactDataProvider.getInstance().getGroupContactByGroupId(context, groupId) != null) {
                continue;
            }

            String account_id = ContactDataProvider.generateSystemContactId(context);


            ContactItem newContact = new ContactItem(account_id);

            // Long.valueOf throws NumberFormatException when the key is not numeric, and that
            // aborts the whole constructor.
            newContact._setGroupId(Long.valueOf(groupId));
            newContact._setGroupName(groupName);
            newContact._setContactName(groupName);
            newContact._setHidden(true);
            newContact._setPushedFromServer(true);
            // The sort key is the first letter of the name in upper case. An empty or null group
            // name (from optString with a null fallback) gets an empty sort key.
            newContact._setSortKey(TextUtils.isEmpty(groupName) ? ""
                    : groupName.toUpperCase(Locale.getDefault()).substring(0, 1));
            newContact._setGroup(true);
            newContact._setVersion("");
            newContact._setGroupPhoneNumbers(null);
            newContact._setPhotoUri("");

            ContactDataProvider.getInstance().insertContact(context, newContact);
        }
    }

    /**
     * @param groupNamesJson JSON with key value pair: <Group Id,Group Name>
     * @return Group names Objects Pair
     */
    @Nullable
    private List<Pair<String, String>> retrieveGroupNames(@Nullable JSONObject groupNamesJson) {
        // Returns null rather than an empty list when there is nothing to process, and callers
        // test for null.
        if (groupNamesJson == null || groupNamesJson.length() == 0) {
            Logger.d(Pair.create(CLASS_NAME, "retrieveGroupNames"), "MY_BUSINESS", "retrieveGroupNames : groupNamesJson is empty");
            return null;
        }

        List<Pair<String, String>> groupNames = null;
        for (Iterator<String> it = groupNamesJson.keys(); it.hasNext(); ) {
            String groupId = it.next();
            // Values that are absent or JSON null give a null name here.
            Pair<String, String> groupNameEntry = Pair.create(groupId, groupNamesJson.optString(groupId, null));
            if (groupNames == null) {
                groupNames = new ArrayList<>();
            }
            groupNames.add(groupNameEntry);
        }
        return groupNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order must match the order in the Parcel constructor.
        dest.writeTypedList(mPhoneList);
        dest.writeTypedList(mGroupList);
        dest.writeInt(mStep);
    }
}
