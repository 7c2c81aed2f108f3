/*
 * Builds an ordered list of escalation recipients from a JSON array. Only entries with a positive
 * timer and at least one resolved group or phone are kept. Each entry is parsed by
 * EscalationRoutingRecipientItem, whose getters return null for empty lists. A step counter
 * travels with the list through parceling, but only setStep sets it.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.template.item.Item;

import app.util.ListUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EscalationRoutingItem extends Item implements Parcelable {

    private static final String CLASS_NAME = "EscalationRoutingItem";

    private ArrayList<EscalationRoutingRecipientItem> mListEscalationRoutingRecipient;
    private int mStep;

    public EscalationRoutingItem(Context context, JSONArray jsonArray) {
        // A null array leaves the list null, which the getter reports as null.
        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for a non-object element; the recipient constructor then
            // returns early with timer 0, so the filter below drops it.
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            EscalationRoutingRecipientItem escalationRoutingRecipient = new EscalationRoutingRecipientItem(context, jsonObject);

            // keep only recipients with a timer and at least one group or phone
            if (escalationRoutingRecipient.getTimer() > 0 &&
                    ((escalationRoutingRecipient.getGroupList() != null && ListUtils.isNotEmpty(escalationRoutingRecipient.getGroupList())) ||
                            (escalationRoutingRecipient.getPhoneList() != null && ListUtils.isNotEmpty(escalationRoutingRecipient.getPhoneList())))) {
                // The list is created only on the first accepted recipient, so an array in which
                // every entry is filtered out leaves it null.
                if (mListEscalationRoutingRecipient == null) {
                    mListEscalationRoutingRecipient = new ArrayList<>();
                }
                mListEscalationRoutingRecipient.add(escalationRoutingRecipient);
            }
        }
    }

    @Nullable
    public ArrayList<EscalationRoutingRecipientItem> getListEscalationRoutingRecipient() {
        // Null and empty both come back as null, so callers test a single case.
        return mListEscalationRoutingRecipient == null || mListEscalationRoutingRecipient.isEmpty() ? null : mListEscalationRoutingRecipient;
    }

    public int getStep() {
        return mStep;
    }

    public void setStep(int step) {
        mStep = step;
    }

    public static final Creator<EscalationRoutingItem> CREATOR = new Creator<EscalationRoutingItem>() {

        @Override
        public EscalationRoutingItem createFromParcel(Parcel source) {
            return new EscalationRoutingItem(source);
        }

        @Override
        public EscalationRoutingItem[] newArray(int size) {
            return new EscalationRoutingItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // Writes the list and then the step, the order the Parcel constructor reads them. A null
        // list is written as -1 and read back as null by createTypedArrayList.
        parcel.writeTypedList(mListEscalationRoutingRecipient);
        parcel.writeInt(mStep);
    }

    public EscalationRoutingItem(Parcel source) {
        mListEscalationRoutingRecipient = source.createTypedArrayList(EscalationRoutingRecipientItem.CREATOR);
        mStep = source.readInt();
    }
}
