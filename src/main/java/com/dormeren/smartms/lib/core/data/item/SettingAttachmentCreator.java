/*
 * Raw Parcelable.Creator that rebuilds SettingAttachment instances through their Parcel
 * constructor and makes SettingAttachment arrays of the requested size.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public final class SettingAttachmentCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new SettingAttachment(parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new SettingAttachment[i];
    }

}
