/*
 * Represents a widget whose type is not otherwise handled, keeping its raw JSON values so they can
 * be passed on unchanged. The JSON constructor stores the hasValue flag and the
 * "unsupportedTypeValue" entry, which is exposed as the empty value. parseData later stores
 * received data as a JSONObject, a JSONArray, JSONObject.NULL or a plain string. Both objects
 * cross a Parcel as one-element JSON array strings, converted by writeJsonValue and readJsonValue.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotSupportedWidgetItem extends BaseMBWidgetItem {

    public static final Parcelable.Creator<NotSupportedWidgetItem> CREATOR = new Parcelable.Creator<NotSupportedWidgetItem>() {
        public NotSupportedWidgetItem createFromParcel(Parcel in) {
            return new NotSupportedWidgetItem(in);
        }

        public NotSupportedWidgetItem[] newArray(int size) {
            return new NotSupportedWidgetItem[size];
        }
    };

    private static final String CLASS_NAME = "NotSupportedWidgetItem";

    private Object mUnsupportedTypeValue;
    private Object mReceivedValue;
    private boolean hasValue;


    public NotSupportedWidgetItem(Parcel in) {
        super(in);
    }

    public NotSupportedWidgetItem(@NonNull JSONObject json) {
        super(json);
        hasValue = json.optBoolean("hasValue");
        // isNull is true both when the key is missing and when it holds JSON null, so either case
        // stores JSONObject.NULL rather than a Java null.
        if (json.isNull("unsupportedTypeValue")) mUnsupportedTypeValue =JSONObject.NULL;
        else
            mUnsupportedTypeValue = json.opt("unsupportedTypeValue");

        Logger.d(Pair.create(CLASS_NAME, "NotSupportedWidgetItem"), "MY_BUSINESSWIDGET", " mUnsupportedTypeValue = " + mUnsupportedTypeValue);

    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        Bundle bundle = super.writeToParcel(new Bundle());
        // mUnsupportedTypeValue and mReceivedValue are stored as one-element JSON arrays so their
        // JSON type is kept.
        bundle.putBoolean("hasValue", hasValue);
        bundle.putString("mReceivedValue", writeJsonValue(mReceivedValue));
        bundle.putString("mUnsupportedTypeValue", writeJsonValue(mUnsupportedTypeValue));
        out.writeBundle(bundle);
    }

    @Override
    public void readFromBundle(@NonNull Bundle bundle) {
        super.readFromBundle(bundle);
        mReceivedValue = readJsonValue(bundle.getString("mReceivedValue"));
        hasValue = bundle.getBoolean("hasValue");
        // Both object fields are read back from their one-element JSON array form.
        mUnsupportedTypeValue = readJsonValue(bundle.getString("mUnsupportedTypeValue"));
    }

    @Nullable
    private static String writeJsonValue(@Nullable Object value) {
        // The integer 5, for example, is stored as "[5]", so reading it back yields a number
        // rather than the string "5". A Java null stores no string at all.
        return value == null ? null : new JSONArray().put(value).toString();
    }

    @Nullable
    private static Object readJsonValue(@Nullable String stored) {
        if (stored == null) return null;
        try {
            // Element 0 comes back with its JSON type; "[\"ok\"]", for example, gives the string
            // ok.
            return new JSONArray(stored).opt(0);
        } catch (JSONException e) {
            // A stored string that is not a JSON array is returned as it stands.
            return stored;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return classLoader;
    }

    @Override
    public void parseData(@Nullable String data) {

        // Java null and the text "null" are kept apart: the first clears the value, the second
        // becomes JSONObject.NULL.
        if (data == null) {
            Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESS", " mReceivedValue = null");
            mReceivedValue = null;
            return;
        }
        if ("null".equals(data)) {
            Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESS", " mReceivedValue = JSONObject.NULL");
            mReceivedValue = JSONObject.NULL;
            return;
        }
        // received value may be a JSONObject, a JSONArray or a plain string
        try {
            // Objects are tried before arrays, so "{\"a\":1}" becomes a JSONObject and "[1,2]"
            // becomes a JSONArray.
            mReceivedValue = new JSONObject(data);
            Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESS", " mReceivedValue = JSONObject");
        } catch (JSONException e) {
            try {
                mReceivedValue = new JSONArray(data);
                Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESS", " mReceivedValue = JSONArray");
            } catch (JSONException e1) {
                // Anything else, including "42" or "true", is kept as a plain string rather than a
                // number or boolean.
                mReceivedValue = data;
            }

        }
    }

    public boolean hasValue() {
        return hasValue;
    }

    @Nullable
    public Object getEmptyValue() {
        return mUnsupportedTypeValue;
    }

    public void setEmptyValue(@Nullable Object value) {
        this.mUnsupportedTypeValue = value;
    }

    @Nullable
    public Object getReceivedValue() {
        return mReceivedValue;
    }

    public void setReceivedValue(@Nullable Object mReceivedValue) {
        this.mReceivedValue = mReceivedValue;
    }
}
