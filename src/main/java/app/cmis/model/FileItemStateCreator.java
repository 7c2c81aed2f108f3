package app.cmis.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcelable creator that rebuilds a FileItemState (a repository file or folder) from a parcel
 * and allocates typed arrays.
 */
public final class FileItemStateCreator implements Parcelable.Creator<FileItemState> {
    @Override
    public final FileItemState createFromParcel(Parcel parcel) {
        return new FileItemState(parcel);
    }

    @Override
    public final FileItemState[] newArray(int size) {
        return new FileItemState[size];
    }
}
