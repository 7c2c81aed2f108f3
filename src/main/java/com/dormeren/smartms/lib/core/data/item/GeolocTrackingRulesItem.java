/*
 * Parcelable item for one geolocation tracking rule, holding an id, a rule uuid, a label, days,
 * start times and end times, all as strings. It is filled from a database cursor, from a parcel,
 * or through the underscore setters. writeToParcel writes it back to a parcel.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.template.item.Item;

public class GeolocTrackingRulesItem extends Item implements Parcelable {
    /**
     * Android looks up this CREATOR field when it unparcels the item.
     */
    public static final Parcelable.Creator<GeolocTrackingRulesItem> CREATOR = new GeolocTrackingRulesItemCreator();
    private String mId;
    private String mTrackingRuleUuid;
    private String mLabel;
    private String mDays;
    private String mStartTimes;
    private String mEndTimes;

    public GeolocTrackingRulesItem() {
    }

    /**
     * Reads the six strings in the same order that writeToParcel writes them. Adding or moving a
     * field means changing both methods together; otherwise values land in the wrong fields.
     */
    public GeolocTrackingRulesItem(Parcel source) {
        mId = source.readString();
        mTrackingRuleUuid = source.readString();
        mLabel = source.readString();
        mDays = source.readString();
        mStartTimes = source.readString();
        mEndTimes = source.readString();
    }

    /**
     * The cursor must sit on a row with the _id, tracking_rules_uuid, label, days, start_times and
     * end_times columns, and each value is read as a string.
     */
    public GeolocTrackingRulesItem(Cursor cursor) {
        mId = cursor.getString(cursor.getColumnIndex("_id"));
        mTrackingRuleUuid = cursor.getString(cursor.getColumnIndex("tracking_rules_uuid"));
        mLabel = cursor.getString(cursor.getColumnIndex("label"));
        mDays = cursor.getString(cursor.getColumnIndex("days"));
        mStartTimes = cursor.getString(cursor.getColumnIndex("start_times"));
        mEndTimes = cursor.getString(cursor.getColumnIndex("end_times"));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public void _setDays(String days) {
        mDays = days;
    }

    public void _setEndTimes(String endTimes) {
        mEndTimes = endTimes;
    }

    public void _setId(String id) {
        mId = id;
    }

    public void _setLabel(String label) {
        mLabel = label;
    }

    public void _setStartTimes(String startTimes) {
        mStartTimes = startTimes;
    }

    public void _setTrackingRuleUuid(String trackingRuleUuid) {
        mTrackingRuleUuid = trackingRuleUuid;
    }

    public String getDays() {
        return mDays;
    }

    public String getEndTimes() {
        return mEndTimes;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getStartTimes() {
        return mStartTimes;
    }

    public String getTrackingRuleUuid() {
        return mTrackingRuleUuid;
    }

    @Override
    public String toString() {
        // Lists all six fields for logging; a null field shows as the text null.
        return "GeolocTrackingRulesItem{" +
                "mId='" + mId + '\'' +
                ", mTrackingRuleUuid='" + mTrackingRuleUuid + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mDays='" + mDays + '\'' +
                ", mStartTimes='" + mStartTimes + '\'' +
                ", mEndTimes='" + mEndTimes + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTrackingRuleUuid);
        dest.writeString(mLabel);
        dest.writeString(mDays);
        dest.writeString(mStartTimes);
        dest.writeString(mEndTimes);
    }
}
