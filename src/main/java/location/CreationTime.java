package location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ValueObject;
import app.parcel.ParcelCreator;

/**
 * [CreationTime] represents the creation time of a data entity.
 */
public final class CreationTime implements ValueObject {
    /**
     * The integer passed to ParcelCreator selects which type it builds; it must stay unique to
     * this class.
     */
    @NonNull
    public static final Parcelable.Creator<CreationTime> CREATOR = new ParcelCreator(22);
    /**
     * The timestamp of this creation time, in milliseconds since UNIX epoch.
     * The value -2082844800000 indicates that the timestamp was not set.
     */
    public final long timestamp;

    /**
     * @param timestamp The timestamp, in milliseconds since UNIX epoch.
     * The value -2082844800000 indicates that the timestamp was not set.
     */
    public CreationTime(long timestamp) {
        this.timestamp = timestamp;
    }

    public CreationTime(@NonNull final Parcel in) {
        // Reads the single long written by writeToParcel; the two must stay in step.
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        boolean equal = false;
        if (this == obj) {
            equal = true;
        } else if (obj instanceof CreationTime) {
            final long otherTime = ((CreationTime) obj).timestamp;
            // Compares raw values, so two unset times (-2082844800000) are equal to each other.
            equal = timestamp == otherTime;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because both depend only on timestamp.
        return Long.hashCode(timestamp);
    }

    @NonNull
    public String toString() {
        // Prints "unset" only for the exact sentinel value; any other number is printed as is.
        return "Creation time: "
                + (timestamp == -2082844800000L ? "unset" : timestamp);
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest,
                              final int flags) {
        dest.writeLong(timestamp);
    }
}
