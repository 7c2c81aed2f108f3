package location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.Preconditions;
import app.model.ValueObject;
import app.parcel.ParcelCreator;

/**
 * Stores a point's [latitude] and [longitude].
 */
public final class LatLngPoint implements ValueObject {
    @NonNull
    public static final Parcelable.Creator<LatLngPoint> CREATOR = new ParcelCreator(23);
    /**
     * Latitude in degrees. The required range is -90.0 to +90.0.
     */
    public final float latitude;
    /**
     * Longitude in degrees. The required range is -180.0 to +180.0.
     */
    public final float longitude;

    public LatLngPoint(final float latitude,
                       final float longitude) {
        // Range check runs only here; NaN fails every comparison and is rejected.
        Preconditions.checkArgument("Invalid latitude or longitude",
                latitude >= -90.0f && latitude <= 90.0f
                        && longitude >= -180.0f && longitude <= 180.0f);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLngPoint(@NonNull final Parcel in) {
        // Bypasses the range check, so a parcel carries whatever floats were written; order must
        // match writeToParcel.
        latitude = in.readFloat();
        longitude = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        boolean equal = true;
        if (this != obj) {
            equal = false;
            // Exact class match rather than instanceof; the class is final, so the two agree.
            if (obj != null && LatLngPoint.class == obj.getClass()) {
                final LatLngPoint other = (LatLngPoint) obj;
                // Uses float ==, so 0.0f equals -0.0f here (hashCode treats them alike),
                // and NaN never equals itself.
                if (latitude == other.latitude
                        && longitude == other.longitude) {
                    equal = true;
                }
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Adding 0.0f turns -0.0f into 0.0f, so both zeros hash alike, matching equals.
        result = 31 * result + Float.valueOf(latitude + 0.0f).hashCode();
        result = 31 * result + Float.valueOf(longitude + 0.0f).hashCode();
        return result;
    }

    @NonNull
    public String toString() {
        return "xyz: latitude=" + latitude + ", longitude=" + longitude;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest,
                              final int flags) {
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
    }
}
