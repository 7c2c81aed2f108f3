/*
 * Lets Android unparcel AudioAttachment values, handing each Parcel to the AudioAttachment Parcel
 * constructor and creating typed arrays whose slots start null.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioAttachmentCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioAttachment(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioAttachment[size];
    }
}
