/*
 * Lets Android's Parcelable machinery rebuild YoutubeAttachment objects: createFromParcel passes
 * the parcel to the YoutubeAttachment parcel constructor, and newArray returns a typed array of
 * nulls.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable.Creator} of {@link YoutubeAttachment}
 */
public final class YoutubeAttachmentCreator implements Parcelable.Creator {

    // //////////////////////////////////////////////////////////////////////////////

    @Override
    public final Object createFromParcel(Parcel source) {
        return new YoutubeAttachment(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new YoutubeAttachment[size];
    }
}
