/*
 * Decides how a submission is routed from two JSON blocks. A "submitRecipients" object turns on
 * auto routing and a "manualRouting" object turns on manual routing, and both can be present. Each
 * block found is parsed into a RecipientDataItem or a ManualRoutingDataItem, and the matching flag
 * is set. The step number is not read from JSON and changes only through setStep.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.template.item.Item;

import org.json.JSONObject;

public class RoutingItem extends Item {

    private boolean mIsManualRouting;
    private boolean mIsAutoRouting;
    private int mStep;
    private RecipientDataItem mAutoRoutingItem;
    private ManualRoutingDataItem mManualRoutingItem;

    public RoutingItem(Context context, JSONObject json) {
        // A null JSON leaves both flags false and both items null.
        if (json == null)
            return;
        JSONObject submitObject = json.optJSONObject("submitRecipients");
        JSONObject manualRoutingJsonObj = json.optJSONObject("manualRouting");

        //parsing auto routing : submitRecipients
        parseBlockAutoRouting(context, submitObject);
        //parsing manual routing : manualRouting
        parseBlockManualRouting(context, manualRoutingJsonObj);

    }

    public void parseBlockAutoRouting(@NonNull Context context, @NonNull JSONObject json) {
        // A missing or non-object key arrives here as null and clears the flag, but a previously
        // parsed item stays in place.
        if (json == null) {
            mIsAutoRouting = false;
            return;
        } else {
            mIsAutoRouting = true;
            //parsing RecipientDataItem data
            mAutoRoutingItem = new RecipientDataItem(context, json);
        }
    }
    public void parseBlockManualRouting(@NonNull Context context, @NonNull JSONObject json) {
        // The same rule holds for manual routing: null clears only the flag.
        if (json == null) {
            mIsManualRouting = false;
            return;
        } else {
            mIsManualRouting = true;
            //parsing ManualRoutingDataItem data
            mManualRoutingItem = new ManualRoutingDataItem(context, json);
        }
    }


    public int getStep() {
        return mStep;
    }

    public void setStep(int step) {
        this.mStep = step;
    }


    @Nullable
    public RecipientDataItem getRecipientDataItem() {
        return mAutoRoutingItem;
    }

    public void setRecipientDataItem(@NonNull RecipientDataItem recipientDataItem) {
        this.mAutoRoutingItem = recipientDataItem;
    }

    @Nullable
    public ManualRoutingDataItem getManualRoutingItem() {
        return mManualRoutingItem;
    }

    public void setManualRoutingItem(@NonNull ManualRoutingDataItem manualRoutingItem) {
        this.mManualRoutingItem = manualRoutingItem;
    }

    public boolean isManualRouting() {
        return mIsManualRouting;
    }

    public boolean isAutoRouting() {
        return mIsAutoRouting;
    }
}
