package app.model;

import android.os.Parcelable;

/**
 * A small immutable value (location.CreationTime, location.LatLngPoint): compared by its fields
 * (equals / hashCode) and passed between components as a Parcelable (writeToParcel /
 * describeContents, with a CREATOR from app.parcel.ParcelCreator).
 */
public interface ValueObject extends Parcelable {
}
