/*
 * Supplies Parcelable creation for DisplayCondition, rebuilding each instance from a Parcel and
 * allocating typed arrays of it.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay;

import android.os.Parcel;
import android.os.Parcelable;

public final class DisplayConditionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new DisplayCondition(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DisplayCondition[size];
    }
}
