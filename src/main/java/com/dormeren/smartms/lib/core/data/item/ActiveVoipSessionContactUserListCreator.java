/*
 * Rebuilds ActiveVoipSessionContactUserList objects from a Parcel through that class's Parcel
 * constructor, and supplies null-filled typed arrays of the requested size when Android unparcels.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public final class ActiveVoipSessionContactUserListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ActiveVoipSessionContactUserList(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ActiveVoipSessionContactUserList[size];
    }
}
