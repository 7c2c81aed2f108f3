/*
 * Parcelable.Creator that rebuilds a TemplateItem through its Parcel constructor and makes
 * null-filled TemplateItem arrays of the requested size.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public final class TemplateItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new TemplateItem(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TemplateItem[size];
    }
}
