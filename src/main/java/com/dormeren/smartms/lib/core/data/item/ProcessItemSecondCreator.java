/*
 * Also rebuilds ProcessItem objects from a Parcel through the ProcessItem Parcel constructor, and
 * creates null-filled ProcessItem arrays of the requested size.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProcessItemSecondCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ProcessItem(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ProcessItem[size];
    }
}
