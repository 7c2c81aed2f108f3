package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.cmis.model.CmisDocument;

/**
 * Parcelable creator picked by kind, as the parcelable model classes name it
 * (new ParcelCreatorFactory(kind)). Kind 15 rebuilds an app.cmis.model.CmisDocument; no other
 * kind is named by a class that stands, so any other kind is refused. Raw, so that each class's
 * typed CREATOR field can take it.
 */
@SuppressWarnings("rawtypes")
public final class ParcelCreatorFactory implements Parcelable.Creator {
    public final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        if (kind == 15) {
            return new CmisDocument(parcel);
        }
        throw new IllegalArgumentException("No parcelable creator of kind " + kind);
    }

    @Override
    public Object[] newArray(int size) {
        if (kind == 15) {
            return new CmisDocument[size];
        }
        throw new IllegalArgumentException("No parcelable creator of kind " + kind);
    }
}
