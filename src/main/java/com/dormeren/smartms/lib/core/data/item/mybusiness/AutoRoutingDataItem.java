/*
 * Gathers the routing setup of a multi-step process. The constructor reads the optional
 * complete-recipients block and the editable-blocks mode; parseRecipientBlocks is then called once
 * per step and appends a RoutingItem when that step has auto or manual recipients, plus an
 * EscalationRoutingItem when it has an "escalationRouting" array, each tagged with the step
 * number. The index-based getters read mRoutingItemList by list position, not by step number, and
 * return false, null, ALL or -1 when the list is absent or the index is too large.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.template.item.Item;

import app.util.ListUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoRoutingDataItem extends Item {

    /**
     * Mode values for editable blocks and for the manual routing list type; ALL is also the
     * fallback for both.
     */
    public static final String ALL = "all";
    public static final String CUSTOM = "custom";
    public static final String PREVIOUS = "previous";
    public static final String CURRENT = "current";


    /**
     * Created lazily on the first kept routing item, so it stays null when no step has recipients.
     */
    private ArrayList<RoutingItem> mRoutingItemList;

    /**
     * Also created lazily; it is filled apart from mRoutingItemList, so its positions need not
     * match.
     */
    private ArrayList<EscalationRoutingItem> mEscalationRecipientList;

    private RecipientDataItem mCompleteRecipientsItem;

    /** Editable blocks mode; "all" unless the routing JSON sets another value. */
    private String mEditableBlocks = ALL;

    /**
     * Both keys are optional: a missing "completeRecipients" leaves the item null, and a missing
     * or empty "editableBlocks" (optString gives "") keeps ALL.
     */
    public AutoRoutingDataItem(@NonNull Context context, @NonNull JSONObject routingJSONObject) {
        JSONObject completeRecipientsJSONObject = routingJSONObject.optJSONObject("completeRecipients");

        if (completeRecipientsJSONObject != null)
            mCompleteRecipientsItem = new RecipientDataItem(context, completeRecipientsJSONObject);

        final String editableBlocks = routingJSONObject.optString("editableBlocks");

        if (!StringUtils.isEmpty(editableBlocks)) {
            mEditableBlocks = editableBlocks;
        }

    }

    public void parseRecipientBlocks(@NonNull Context context, int step, @NonNull JSONObject recipientsJsonObject) {
        RoutingItem routingItem = new RoutingItem(context, recipientsJsonObject);
        // Steps with neither auto nor manual recipients are dropped, so list positions can drift
        // from step numbers. Example: for steps 0, 1, 2 where step 1 has neither, the list holds
        // [step 0, step 2] and getStep(1) returns 2.
        if (routingItem.getRecipientDataItem() != null || routingItem.getManualRoutingItem() != null) {
            if (mRoutingItemList == null)
                mRoutingItemList = new ArrayList<>();

            routingItem.setStep(step);

            mRoutingItemList.add(routingItem);
        }

        // Checked whether or not the routing item above was kept, so a step can add only an
        // escalation entry.
        JSONArray escalationJSONArray = recipientsJsonObject.optJSONArray("escalationRouting");

        if (escalationJSONArray != null) {
            EscalationRoutingItem escalationRoutingItem = new EscalationRoutingItem(context, escalationJSONArray);
            escalationRoutingItem.setStep(step);
            if (mEscalationRecipientList == null)
                mEscalationRecipientList = new ArrayList<>();

            mEscalationRecipientList.add(escalationRoutingItem);
        }


    }

    @Nullable
    public RecipientDataItem getCompleteRecipients() {
        // Returns the field, which is null when the constructor found no "completeRecipients".
        return mCompleteRecipientsItem == null ? null : mCompleteRecipientsItem;
    }

    @Nullable
    public String getEditableBlocks() {
        return mEditableBlocks;
    }

    /**
     * Counts only the steps kept by parseRecipientBlocks, and is 0 before any were kept.
     */
    public int getSubmitRecipientsListSize() {
        if (mRoutingItemList != null) {
            return mRoutingItemList.size();
        }
        return 0;
    }

    /**
     * Only the upper bound is checked here, so a negative index reaches get() and throws; getStep
     * alone also checks for index >= 0.
     */
    public boolean isAutoRoutingProcess(int index) {
        if (mRoutingItemList != null && index < mRoutingItemList.size()) {
            return mRoutingItemList.get(index).isAutoRouting();
        }
        else
            return false;
    }

    public boolean isManualRoutingProcess(int index) {
        if (mRoutingItemList != null && index < mRoutingItemList.size()) {
            return mRoutingItemList.get(index).isManualRouting();
        }
        else
            return false;
    }

    /**
     * Returns null when the entry at this position has no auto-routing recipients.
     */
    @Nullable
    public RecipientDataItem getAutoRoutingSubmitRecipientPairForVersion(int index) {
        if (mRoutingItemList != null && index < mRoutingItemList.size() && mRoutingItemList.get(index).getRecipientDataItem() != null) {
            return mRoutingItemList.get(index).getRecipientDataItem();
        }
        return null;
    }

    @Nullable
    public RecipientDataItem getManualRoutingSelectedRecipientPairForVersion(int index) {
        if (mRoutingItemList != null && index < mRoutingItemList.size() && mRoutingItemList.get(index).getManualRoutingItem() != null) {
            return mRoutingItemList.get(index).getManualRoutingItem().getManualRoutingSelectedRecipients();
        }
        return null;
    }

    @Nullable
    public RecipientDataItem getManualRoutingSubmitRecipientPairForVersion(int index){
        if (mRoutingItemList != null && index < mRoutingItemList.size() && mRoutingItemList.get(index).getManualRoutingItem() != null)
            return mRoutingItemList.get(index).getManualRoutingItem().getManualRoutingSubmitRecipients();
        return null;
    }

    /**
     * Falls back to ALL when there is no entry at this position or it has no manual routing.
     */
    @Nullable
    public String getManualRoutingListType(int index) {
        if (mRoutingItemList != null && index < mRoutingItemList.size() && mRoutingItemList.get(index).getManualRoutingItem() != null) {
            return mRoutingItemList.get(index).getManualRoutingItem().getManualRoutingListType();
        }
        return ALL;
    }

    public boolean isSelectRecipientsFromGroup(int index) {
        if (mRoutingItemList != null && index < mRoutingItemList.size() && mRoutingItemList.get(index).getManualRoutingItem() != null) {
            return mRoutingItemList.get(index).getManualRoutingItem().isManualRoutingSelectRecipientsFromGroup();
        }
        return false;
    }

    /**
     * Returns -1 for any position outside the list, negative ones included.
     */
    public int getStep(int index) {
        if (mRoutingItemList != null && mRoutingItemList.size() > index && index >= 0)
            return mRoutingItemList.get(index).getStep();

        return -1;
    }

    /**
     * Escalation entries in the order added, passed through ListUtils.copyList; use each item's
     * step, not its position, to match it to routing entries.
     */
    @Nullable
    public List<EscalationRoutingItem> getmEscalationRecipientItem() {
        return ListUtils.copyList(mEscalationRecipientList);
    }
}
