/*
 * Parses a manual routing block from JSON into a list type, a flag for picking recipients from a
 * group, and two recipient sets. The "submitRecipients" object and the "selectedRecipients" array
 * are each turned into a RecipientDataItem. The constructor reads the scalar values first and then
 * delegates to the two parse methods, which can also be called later to replace either recipient
 * set.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManualRoutingDataItem extends Item {

    private static final String CLASS_NAME = "ManualRoutingDataItem";
    private String mManualRoutingListType;
    private boolean mManualRoutingSelectRecipientsFromGroup = false;
    private RecipientDataItem mManualRoutingSubmitRecipients;
    private RecipientDataItem mManualRoutingSelectedRecipients;

    public ManualRoutingDataItem(Context context, JSONObject json) {

        // A null JSON leaves every field at its default: null for the string and both items, and
        // false for the flag.
        if (json == null)
            return;
        //manual routing : listType
        mManualRoutingListType = json.optString("listType");
        //manual routing : selectRecipientsFromGroup
        mManualRoutingSelectRecipientsFromGroup = json.optBoolean("selectRecipientsFromGroup");

        //submitRecipients
        JSONObject submitRecipientJson = json.optJSONObject("submitRecipients");
        //selectedRecipients
        JSONArray selectedRecipientArray = json.optJSONArray("selectedRecipients");

        // A missing key or a value of the wrong type makes optJSONObject and optJSONArray return
        // null, which the parse methods log and skip.
        parseBlockSubmitRecipients(context, submitRecipientJson);
        parseBlockSelectedRecipients(context, selectedRecipientArray);

    }

    public void parseBlockSubmitRecipients(@NonNull Context context, @Nullable JSONObject json) {
        // On null, any earlier submit recipient item is kept rather than cleared.
        if (json == null) {
            Logger.d(Pair.create(CLASS_NAME, "parseBlockSubmitRecipients"), "MY_BUSINESS", "parseBlockSubmitRecipients : submitRecipientsJson is empty");
            return;
        }
        //parsing RecipientDataItem data
        mManualRoutingSubmitRecipients = new RecipientDataItem(context, json);
    }

    public void parseBlockSelectedRecipients(@NonNull Context context, @Nullable JSONArray jsonArray) {
        // The array form feeds RecipientDataItem's array constructor, and as above, null keeps the
        // previous selection.
        if (jsonArray == null) {
            Logger.d(Pair.create(CLASS_NAME, "parseBlockSelectedRecipients"), "MY_BUSINESS", "parseBlockSelectedRecipients : selectedRecipientsArray is empty");
            return;
        }
        //parsing RecipientDataItem data
        mManualRoutingSelectedRecipients = new RecipientDataItem(context, jsonArray);
    }
    @Nullable
    public String getManualRoutingListType() {
        return mManualRoutingListType;
    }

    public void setManualRoutingListType(@NonNull String manualRoutingListType) {
        this.mManualRoutingListType = manualRoutingListType;
    }

    public boolean isManualRoutingSelectRecipientsFromGroup() {
        return mManualRoutingSelectRecipientsFromGroup;
    }

    public void setManualRoutingSelectRecipientsFromGroup(boolean manualRoutingSelectRecipientsFromGroup) {
        this.mManualRoutingSelectRecipientsFromGroup = manualRoutingSelectRecipientsFromGroup;
    }

    @Nullable
    public RecipientDataItem getManualRoutingSubmitRecipients() {
        return mManualRoutingSubmitRecipients;
    }

    @Nullable
    public RecipientDataItem getManualRoutingSelectedRecipients() {
        return mManualRoutingSelectedRecipients;
    }
}
