/*
 * Holds a currency-field widget's configuration and entered amount. The JSON constructor reads the
 * default currency and value, the number format and an optional calculate formula. parseData later
 * fills the current currency and value from widget data. When a formula exists, a
 * CalculateFieldItem is kept and its currency follows the default first, then whatever setCurrency
 * or parseData supplies. State survives parceling as one Bundle: writeToParcel adds this class's
 * keys to the base Bundle, and readFromBundle reads them back under the same names.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;

import app.number.NumberUtil;
import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyFieldItem extends BaseMBWidgetItem {

    private static final String CLASS_NAME = "CurrencyFieldItem";

    private boolean mModifyCurrency;
    private String mDefaultCurrency;
    /**
     * The configured default amount, which the JSON constructor replaces with the formula result
     * when that result is usable.
     */
    private String mDefaultValue;
    /**
     * The current currency and value are set only by parseData, the setters or a restored Bundle;
     * the JSON constructor leaves them null.
     */
    private String mCurrency;
    private String mValue;
    private int mDecimals;
    private String mDecPoint;
    private String mThousandsSep;
    /**
     * Present only when the widget JSON has a non-empty calculate array, so callers must expect
     * null.
     */
    private CalculateFieldItem mCalculateFieldItem;

    public CurrencyFieldItem(Parcel in) {
        super(in);
    }

    public CurrencyFieldItem(@NonNull JSONObject widgetJSON) {
        super(widgetJSON);
        mModifyCurrency = widgetJSON.optBoolean("modifyCurrency");
        JSONObject widgetItemDefaultValue = widgetJSON.optJSONObject("defaultValue");
        JSONObject widgetItemFormat = widgetJSON.optJSONObject("format");
        mDefaultCurrency = widgetItemDefaultValue.optString("currency");
        mDefaultValue = widgetItemDefaultValue.optString("value");
        mDecimals = widgetItemFormat.optInt("decimals");
        mDecPoint = widgetItemFormat.optString("decPoint");
        mThousandsSep = widgetItemFormat.optString("thousandsSep");

        JSONArray jsonArrayCalculate = widgetJSON.optJSONArray("calculate");

        // A missing or empty calculate array leaves mCalculateFieldItem null and keeps the
        // configured default value.
        if (jsonArrayCalculate != null && jsonArrayCalculate.length() > 0) {
            mCalculateFieldItem = new CalculateFieldItem(jsonArrayCalculate);
            String calculateFormulaValue = mCalculateFieldItem.getCalculateFormulaValue(mDecimals);
            // The formula result replaces the default only if it is non-empty, is not the N/A
            // marker and every operand is scalar; otherwise the JSON default value stays.
            if (!StringUtils.isEmpty(calculateFormulaValue) && !calculateFormulaValue.equals("N/A")
                && mCalculateFieldItem.isAllOperandScalar()) {

                // The result is first formatted with the configured decimals and separators, then
                // passed through removeThousandsSeparators with the decimal point, and the output
                // becomes the default value.
                String value = NumberUtil.INSTANCE.formatText(mDecimals, calculateFormulaValue, mDecPoint, mThousandsSep);
                value = NumberUtil.INSTANCE.removeThousandsSeparators(value, mDecPoint);
                Logger.d(Pair.create(CLASS_NAME, "CurrencyFieldItem"), "VOIP", "value = " + value);
                mDefaultValue = value;
            }
            // This runs whether or not the formula result was used, so the calculate item always
            // starts with the default currency.
            mCalculateFieldItem.setCalculateCurrency(mDefaultCurrency);
        }
    }

    @Override
    public void readFromBundle(@NonNull Bundle bFrom) {
        super.readFromBundle(bFrom);
        // Keys must match those written by writeToParcel; a key missing from the Bundle yields
        // false, 0 or null.
        mModifyCurrency = bFrom.getBoolean("mModifyCurrency");
        mDefaultCurrency = bFrom.getString("mDefaultCurrency");
        mDefaultValue = bFrom.getString("mDefaultValue");
        mCurrency = bFrom.getString("mCurrency");
        mValue = bFrom.getString("mValue");
        mDecimals = bFrom.getInt("mDecimals");
        mDecPoint = bFrom.getString("mDecPoint");
        mThousandsSep = bFrom.getString("mThousandsSep");
        mCalculateFieldItem = bFrom.getParcelable("mCalculateFieldItem");
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        // Supplies the current thread's context class loader to the base class through this
        // override.
        return Thread.currentThread().getContextClassLoader();
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // The base class fills a fresh Bundle first, this class adds its own keys, and the whole
        // Bundle is written as a single parcel entry.
        Bundle bundle = super.writeToParcel(new Bundle());

        bundle.putBoolean("mModifyCurrency", mModifyCurrency);
        bundle.putString("mDefaultCurrency", mDefaultCurrency);
        bundle.putString("mDefaultValue", mDefaultValue);
        bundle.putString("mCurrency", mCurrency);
        bundle.putString("mValue", mValue);
        bundle.putInt("mDecimals", mDecimals);
        bundle.putString("mDecPoint", mDecPoint);
        bundle.putString("mThousandsSep", mThousandsSep);
        bundle.putParcelable("mCalculateFieldItem", mCalculateFieldItem);

        parcel.writeBundle(bundle);
    }

    public boolean isModifyCurrency() {
        return mModifyCurrency;
    }

    public void setModifyCurrency(boolean modifyCurrency) {
        mModifyCurrency = modifyCurrency;
    }

    @Nullable
    public String getDefaultCurrency() {
        return mDefaultCurrency;
    }

    @Nullable
    public String getDefaultValue() {
        return mDefaultValue;
    }

    @Nullable
    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(@NonNull String currency) {
        mCurrency = currency;
        // Keeps the calculate item's currency in step with the current currency whenever a formula
        // exists.
        if (mCalculateFieldItem != null) {
            mCalculateFieldItem.setCalculateCurrency(currency);
        }
    }

    @Nullable
    public String getValue() {
        return mValue;
    }

    public void setValue(@NonNull String value) {
        mValue = value;
    }

    public int getDecimals() {
        return mDecimals;
    }

    public void setDecimals(int decimals) {
        mDecimals = decimals;
    }

    @Nullable
    public String getDecPoint() {
        return mDecPoint;
    }

    public void setDecPoint(@NonNull String decPoint) {
        mDecPoint = decPoint;
    }

    @Nullable
    public String getThousandsSep() {
        return mThousandsSep;
    }

    public void setThousandsSep(@NonNull String thousandsSep) {
        mThousandsSep = thousandsSep;
    }

    @Nullable
    public CalculateFieldItem getCalculateFieldItem() {
        return mCalculateFieldItem;
    }

    public void setCalculateFieldItem(@NonNull CalculateFieldItem calculateFieldItem) {
        mCalculateFieldItem = calculateFieldItem;
    }

    @Override
    public void parseData(@NonNull String widgetData) {
        Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "parse widget data");
        try {
            // Only the JSONObject constructor can throw here, so malformed data leaves currency
            // and value unchanged. Missing keys set them to empty strings, because optString
            // defaults to "".
            JSONObject jsonObject = new JSONObject(widgetData);
            mCurrency = jsonObject.optString("currency");
            mValue = jsonObject.optString("value");

            // Mirrors setCurrency so the formula sees the currency that came with the data.
            if (mCalculateFieldItem != null) {
                mCalculateFieldItem.setCalculateCurrency(mCurrency);
            }
        } catch (JSONException e) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET",
                "An error occurred when parsing data json");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CurrencyFieldItem> CREATOR = new Parcelable.Creator<CurrencyFieldItem>() {

        @Override
        public CurrencyFieldItem createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which hands the parcel to the base class.
            return new CurrencyFieldItem(source);
        }

        @Override
        public CurrencyFieldItem[] newArray(int size) {
            return new CurrencyFieldItem[size];
        }
    };
}
