/*
 * Holds a date or time widget's configuration, parsed from its JSON: subtype, date and time
 * formats, and default date and time. It also holds the current date and time values, which
 * parseData reads from a separate data string. For parceling, every field is packed into the
 * Bundle from the base class's writeToParcel, keyed by field name, and readFromBundle reads the
 * same keys back.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DateFieldItem extends BaseMBWidgetItem {

    private static final String CLASS_NAME = "DateFieldItem";

    /* values parsed from the widget json */
    private String mSubType;
    /**
     * Date pattern as sent in the JSON; getDateFormat lowercases its D and Y letters on read.
     */
    private String mDateFormat;
    private String mTimeFormat;
    private String mDefaultDate;
    private String mDefaultTime;

    /* values parsed from the widget data */
    private String mDateValue;
    /**
     * Both current values stay null until parseData or readFromBundle sets them.
     */
    private String mTimeValue;

    /**
     * Not filled by the JSON constructor; only setDefaultValue or readFromBundle set it.
     */
    private String mDefaultValue;

    /**
     * If the widget json has no "format" or "defaultValue" object, the values read from it
     * become empty strings.
     */
    public DateFieldItem(JSONObject widgetObject) {

        super(widgetObject);
        mSubType = widgetObject.optString("subType");

        JSONObject formatObject = widgetObject.optJSONObject("format");
        if (formatObject == null) formatObject = new JSONObject();
        mDateFormat = formatObject.optString("date");
        mTimeFormat = formatObject.optString("time");

        JSONObject defaultValueObject = widgetObject.optJSONObject("defaultValue");
        if (defaultValueObject == null) defaultValueObject = new JSONObject();
        mDefaultDate = defaultValueObject.optString("date");
        mDefaultTime = defaultValueObject.optString("time");
    }

    /**
     * Replaces the base class's loader with the calling thread's context class loader.
     */
    @Override
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    /**
     * Returns a converted copy and leaves mDateFormat as stored, e.g. "DD/MM/YYYY" becomes
     * "dd/MM/yyyy" while MM stays the month.
     */
    public String getDateFormat() {
        //Convert upper-case day and year patterns to lower case
        return mDateFormat.replaceAll("D","d").replaceAll("Y","y");
    }

    public String getDateValue() {
        return mDateValue;
    }

    public String getDefaultDate() {
        return mDefaultDate;
    }

    public String getDefaultTime() {
        return mDefaultTime;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public String getSubType() {
        return mSubType;
    }

    public String getTimeFormat() {
        return mTimeFormat;
    }

    public String getTimeValue() {
        return mTimeValue;
    }

    /**
     * Keys missing from the data become empty strings; data that is not valid JSON is logged and
     * leaves the previous values in place.
     */
    @Override
    public void parseData(String data) {

        Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "parse widget data");
        try {
            JSONObject dataJson = new JSONObject(data);
            mDateValue = dataJson.optString("date");
            mTimeValue = dataJson.optString("time");
        } catch (JSONException e) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET",
                    "An error occurred when parsing data json");
        }
    }

    /**
     * The base class reads its entries first; the keys must match those written in writeToParcel
     * exactly, or the fields come back null.
     */
    @Override
    public void readFromBundle(Bundle bundle) {

        super.readFromBundle(bundle);
        mDefaultValue = bundle.getString("mDefaultValue");
        mSubType = bundle.getString("mSubType");
        mDateFormat = bundle.getString("mDateFormat");
        mTimeFormat = bundle.getString("mTimeFormat");
        mDefaultDate = bundle.getString("mDefaultDate");
        mDefaultTime = bundle.getString("mDefaultTime");
        mDateValue = bundle.getString("mDateValue");
        mTimeValue = bundle.getString("mTimeValue");
    }

    public void setDateFormat(String dateFormat) {
        mDateFormat = dateFormat;
    }

    public void setDefaultDate(String defaultDate) {
        mDefaultDate = defaultDate;
    }

    public void setDefaultTime(String defaultTime) {
        mDefaultTime = defaultTime;
    }

    public void setDefaultValue(String defaultValue) {

        mDefaultValue = defaultValue;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    public void setTimeFormat(String timeFormat) {
        mTimeFormat = timeFormat;
    }

    public static final Parcelable.Creator<DateFieldItem> CREATOR = new Creator<DateFieldItem>() {
        @Override
        public DateFieldItem createFromParcel(Parcel parcel) {
            return new DateFieldItem(parcel);
        }

        @Override
        public DateFieldItem[] newArray(int size) {
            return new DateFieldItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The base class fills the Bundle first, then these fields are added under their own names and
     * the whole Bundle goes into the parcel as one entry.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        Bundle bundle = super.writeToParcel(new Bundle());
        bundle.putString("mDefaultValue", mDefaultValue);
        bundle.putString("mSubType", mSubType);
        bundle.putString("mDateFormat", mDateFormat);
        bundle.putString("mTimeFormat", mTimeFormat);
        bundle.putString("mDefaultDate", mDefaultDate);
        bundle.putString("mDefaultTime", mDefaultTime);
        bundle.putString("mDateValue", mDateValue);
        bundle.putString("mTimeValue", mTimeValue);
        parcel.writeBundle(bundle);
    }

    /**
     * Only the base constructor runs here; restoring these fields depends on readFromBundle
     * getting the Bundle written by writeToParcel.
     */
    public DateFieldItem(Parcel in) {

        super(in);
    }
}
