/*
 * Rebuilds a ServiceMessage through its Parcel constructor and makes ServiceMessage arrays of the
 * requested size.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public final class ServiceMessageCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        return new ServiceMessage(in);
    }

    public final Object[] newArray(int size) {
        return new ServiceMessage[size];
    }
}
