/*
 * Lets Android's Parcelable machinery rebuild VoiceMailAttachment objects: createFromParcel hands
 * the parcel to the VoiceMailAttachment parcel constructor, and newArray returns a typed array of
 * nulls.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable.Creator} of {@link VoiceMailAttachment}
 */
public final class VoiceMailAttachmentCreator implements Parcelable.Creator
{

    // //////////////////////////////////////////////////////////////////////////////

    @Override
    public final Object createFromParcel(Parcel source)
    {
        return new VoiceMailAttachment(source);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new VoiceMailAttachment[size];
    }

}
