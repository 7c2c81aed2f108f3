/*
 * Rebuilds ConditionalDisplayItem instances from a Parcel through their Parcel constructor and
 * allocates typed arrays of them, as Android's Parcelable mechanism requires.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay;

import android.os.Parcel;
import android.os.Parcelable;

public final class ConditionalDisplayItemCreator implements
        Parcelable.Creator<ConditionalDisplayItem> {
    @Override
    public ConditionalDisplayItem createFromParcel(Parcel in) {
        return new ConditionalDisplayItem(in);
    }

    @Override
    public ConditionalDisplayItem[] newArray(int size) {
        return new ConditionalDisplayItem[size];
    }
}
