/*
 * Lets Android's Parcelable machinery rebuild VoipMessage objects: createFromParcel hands the
 * parcel to the VoipMessage parcel constructor, and newArray returns a typed array of nulls.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * {@link Parcelable.Creator} of {@link VoipMessage}
 */
public final class VoipMessageCreator implements Parcelable.Creator
{

    // //////////////////////////////////////////////////////////////////////////////

    @Override
    public final Object createFromParcel(Parcel source)
    {
        return new VoipMessage(source);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new VoipMessage[size];
    }

}
