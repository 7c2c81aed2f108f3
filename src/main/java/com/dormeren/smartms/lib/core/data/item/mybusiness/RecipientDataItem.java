package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recipients of a process step: groups and single phones. Parsed from a routing block
 * ({"recipients": [...], "groupNames": {...}}) or from a plain array of recipients, the same way
 * as the routing recipients of an escalation step.
 */
public class RecipientDataItem {

    private static final String CLASS_NAME = "RecipientDataItem";

    private List<ContactItem> mGroupList;
    private List<PhoneItem> mPhoneList;

    public RecipientDataItem(@Nullable List<ContactItem> groupList, @Nullable List<PhoneItem> phoneList) {
        mGroupList = groupList;
        mPhoneList = phoneList;
    }

    public RecipientDataItem(@NonNull Context context, @Nullable JSONObject recipientObj) {
        AutoRoutingRecipientItem parsed = new AutoRoutingRecipientItem(context, recipientObj);
        mGroupList = parsed.getGroupList();
        mPhoneList = parsed.getPhoneList();
    }

    public RecipientDataItem(@NonNull Context context, @Nullable JSONArray recipients) {
        this(context, wrapRecipients(recipients));
    }

    @Nullable
    private static JSONObject wrapRecipients(@Nullable JSONArray recipients) {
        if (recipients == null) {
            return null;
        }
        try {
            return new JSONObject().put("recipients", recipients);
        } catch (JSONException e) {
            Logger.w(Pair.create(CLASS_NAME, "RecipientDataItem"), "MY_BUSINESS", "cannot read recipients: " + e.getMessage());
            return null;
        }
    }

    @Nullable
    public List<ContactItem> getGroupList() {
        return mGroupList == null ? null : new ArrayList<>(mGroupList);
    }

    @Nullable
    public List<PhoneItem> getPhoneList() {
        return mPhoneList == null ? null : new ArrayList<>(mPhoneList);
    }
}
