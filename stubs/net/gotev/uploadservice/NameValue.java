package net.gotev.uploadservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for android-upload-service 3.x's NameValue, which the copy of that library under
 * src/main/java/net/gotev builds on; Maven Central serves only 4.x, where the class moved. A
 * header or request parameter: a name and its value, carried in parcels with the request.
 */
public final class NameValue implements Parcelable {
    private final String name;
    private final String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NameValue)) return false;
        NameValue that = (NameValue) other;
        return java.util.Objects.equals(name, that.name) && java.util.Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(value);
    }

    public static final Creator<NameValue> CREATOR = new Creator<NameValue>() {
        @Override
        public NameValue createFromParcel(Parcel in) {
            return new NameValue(in.readString(), in.readString());
        }

        @Override
        public NameValue[] newArray(int size) {
            return new NameValue[size];
        }
    };
}
