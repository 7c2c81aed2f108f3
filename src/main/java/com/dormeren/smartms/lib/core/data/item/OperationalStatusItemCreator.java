/*
 * Lets Android unparcel OperationalStatusItem values, passing each Parcel to its Parcel
 * constructor and creating typed arrays whose slots start null.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public final class OperationalStatusItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new OperationalStatusItem(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new OperationalStatusItem[size];
    }
}
