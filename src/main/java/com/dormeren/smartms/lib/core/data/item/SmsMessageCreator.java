/*
 * Parcelable.Creator that rebuilds an SmsMessage through its Parcel constructor and makes
 * null-filled SmsMessage arrays of the requested size.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public final class SmsMessageCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new SmsMessage(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SmsMessage[size];
    }
}
