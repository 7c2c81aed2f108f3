/*
 * Parcelable.Creator that rebuilds a VCardAttachment through its Parcel constructor and makes
 * null-filled arrays of the requested size.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public final class VCardAttachmentCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new VCardAttachment(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new VCardAttachment[size];
    }
}
