/*
 * Models a text input widget whose capitalisation mode, line count, default text and numeric
 * format come from JSON. An optional "calculate" array can replace the default with a computed,
 * formatted number. The value starts equal to the default and later follows parseData or setValue.
 * The format, default and value fields cross a Parcel inside a Bundle layered on the base item's
 * Bundle, and readFromBundle reads them back under the same keys.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;

import app.util.StringUtils;
import app.number.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputFieldItem extends BaseMBWidgetItem {

    private static final String CLASS_NAME = "InputFieldItem";
    public static final Parcelable.Creator<InputFieldItem> CREATOR = new Parcelable.Creator<InputFieldItem>() {
        public InputFieldItem createFromParcel(Parcel in) {
            return new InputFieldItem(in);
        }

        public InputFieldItem[] newArray(int size) {
            return new InputFieldItem[size];
        }
    };


    private int mAutoCaps;
    private int mLines;
    private int mDecimals;
    private String mDecPoint;
    private String mThousandsSep;
    private String mDefaultValue;
    private String mValue;
    private CalculateFieldItem mCalculateFieldItem;

    public InputFieldItem(Parcel in) {
        super(in);
    }
    public InputFieldItem(@NonNull JSONObject json) {
        super(json);
        mAutoCaps = json.optInt("autoCaps");
        mLines = json.optInt("lines");
        mDefaultValue = json.optString("defaultValue");

        // Without a "format" object, decimals stay 0 and both separators stay null, and those are
        // the values the calculation below then uses.
        JSONObject formatJson = json.optJSONObject("format");
        if (formatJson != null) {
            mDecimals = formatJson.optInt("decimals");
            mDecPoint = formatJson.optString("decPoint");
            mThousandsSep = formatJson.optString("thousandsSep");
        }

        //calculDatafield
        JSONArray calculArray = json.optJSONArray("calculate");
        // This block must run after the format is read, because the formula is evaluated with
        // mDecimals and the result is formatted with both separators.
        if (calculArray != null && calculArray.length() > 0) {
            String value;
            //parsing CalculateFieldItem data
            mCalculateFieldItem = new CalculateFieldItem(calculArray);
            value = mCalculateFieldItem.getCalculateFormulaValue(mDecimals);
            // The computed value replaces the default only when it is non-empty, is not the
            // literal "N/A" and every operand is scalar. Otherwise the JSON default stays, or ""
            // when the key is absent.
            if (!StringUtils.isEmpty(value) && !value.equals("N/A") && mCalculateFieldItem.isAllOperandScalar()) {
                // The result is first formatted through NumberUtil with the field's decimals and
                // separators, and its thousands separators are then stripped, keeping the decimal
                // point.
                value = NumberUtil.INSTANCE.removeThousandsSeparators(NumberUtil.INSTANCE.formatText(mDecimals, value, mDecPoint, mThousandsSep), mDecPoint);
                Logger.d(Pair.create(CLASS_NAME, "InputFieldItem"), "VOIP", "value = " + value);
                mDefaultValue = value;
            }
        }
        Logger.d(Pair.create(CLASS_NAME, "InputFieldItem"), "VOIP", "mDefaultValue = " + mDefaultValue);
        // The current value starts as the chosen default, so a new field holds either the computed
        // text or the configured text.
        mValue = mDefaultValue;

    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // Each key written here must match one that readFromBundle reads back.
        Bundle bundle = super.writeToParcel(new Bundle());
        bundle.putString("mDefaultValue", mDefaultValue);
        bundle.putInt("mAutoCaps", mAutoCaps);
        bundle.putInt("mLines", mLines);
        bundle.putInt("mDecimals", mDecimals);
        bundle.putString("mDecPoint", mDecPoint);
        bundle.putString("mThousandsSep", mThousandsSep);
        bundle.putString("mValue", mValue);
        out.writeBundle(bundle);
    }

    @Override
    public void readFromBundle(@NonNull Bundle bundle) {
        super.readFromBundle(bundle);
        mDefaultValue = bundle.getString("mDefaultValue");
        mAutoCaps = bundle.getInt("mAutoCaps");
        mLines = bundle.getInt("mLines");
        mDecimals = bundle.getInt("mDecimals");
        mDecPoint = bundle.getString("mDecPoint");
        mThousandsSep = bundle.getString("mThousandsSep");
        mValue = bundle.getString("mValue");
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
    public void parseData(@NonNull String data) {
        // Incoming data replaces the current value as it is, with no formatting applied.
        mValue = data;
    }

    public int getAutoCaps() {
        return mAutoCaps;
    }

    public void setAutoCaps(int autoCaps) {
        this.mAutoCaps = autoCaps;
    }

    public int getLines() {
        return mLines;
    }

    public void setLines(int lines) {
        this.mLines = lines;
    }

    // CalculateFieldItem value
    @Nullable
    public CalculateFieldItem getCalculateFieldItem() {
        return mCalculateFieldItem;
    }

    public void setCalculateFieldItem(@NonNull CalculateFieldItem value) {
        this.mCalculateFieldItem = value;
    }


    @Nullable
    public String getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(@NonNull String defaultValue) {
        this.mDefaultValue = defaultValue;
    }

    @Nullable
    public String getValue() {
        return mValue;
    }

    public void setValue(@NonNull String value) {
        this.mValue = value;
    }
    /**
     * Exposes the decimal count that the constructor used when formatting the calculated default.
     */
    public int getmDecimals() {
        return mDecimals;
    }

    public void setmDecimals(int mDecimals) {
        this.mDecimals = mDecimals;
    }

    @Nullable
    public String getmDecPoint() {
        return mDecPoint;
    }

    public void setmDecPoint(@NonNull String mDecPoint) {
        this.mDecPoint = mDecPoint;
    }

    @Nullable
    public String getmThousandsSep() {
        return mThousandsSep;
    }

    public void setmThousandsSep(@NonNull String mThousandsSep) {
        this.mThousandsSep = mThousandsSep;
    }
}
