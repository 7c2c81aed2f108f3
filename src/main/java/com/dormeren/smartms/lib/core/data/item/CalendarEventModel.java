package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.provider.CalendarContract;

import app.voip3.BeaconIdFormatter;
import app.media.DateUtil;

import java.io.Serializable;

/**
 * One calendar event. It is Serializable because it travels through a Bundle via putSerializable;
 * keep serialVersionUID fixed so stored data still reads back.
 */
public class CalendarEventModel implements Serializable {
    /**
     * Sentinel for an absent date. Fields are not set to it by default; unset timestamps stay 0.
     */
    public static final int DATE_NOT_DEFINED = -1;
    private static final long serialVersionUID = 7237876583002511281L;

    private long creationDateTimeStamp;
    private long endDateTimeStamp;
    private long lastModificationTimeStamp;
    private long startDatetimeStamp;
    private String description;
    private String location;
    private String meetingRoomType;
    private String organiser;
    private String productId;
    private String title;
    private String transp;
    private String uid;
    private boolean isMeetingRoom;
    private boolean isVideoConference;
    private int sequence;

    public static final String TAG = "CalendarEventModel";

    public CalendarEventModel() {
        //Empty constructor.
    }

    /**
     * Parse an ICalendar content
     *
     * @param content the content of ICalendar
     * @return {@link CalendarEventModel}
     */
    public static CalendarEventModel parseIcsContent(String content) {
        // Null or blank input returns null instead of being parsed.
        if(StringUtil.isBlank(content))
            return null;

        return BeaconIdFormatter.parseIcs(content);
    }

    public long getCreationDateTimeStamp() {
        return creationDateTimeStamp;
    }

    /**
     * Formats the raw timestamp as it is stored, so an unset value of 0 still produces a date
     * string.
     */
    public String getCreationDateW3CFormat() {
        return DateUtil.formatCompactUtc(creationDateTimeStamp);
    }

    public String getDescription() {
        return description;
    }

    public long getEndDateTimeStamp() {
        return endDateTimeStamp;
    }

    public String getEndDateW3CFormat() {
        return DateUtil.formatCompactUtc(endDateTimeStamp);
    }

    public long getLastModificationTimeStamp() {
        return lastModificationTimeStamp;
    }

    public String getLocation() {
        return location;
    }

    public String getMeetingRoomType() {
        return meetingRoomType;
    }

    public String getOrganiser() {
        return organiser;
    }

    public String getProductId() {
        return productId;
    }

    public int getSequence() {
        return sequence;
    }

    public String getStartDateW3CFormat() {
        return DateUtil.formatCompactUtc(startDatetimeStamp);
    }

    public long getStartDatetimeStamp() {
        return startDatetimeStamp;
    }

    public String getTitle() {
        return title;
    }

    public String getTransp() {
        return transp;
    }

    public String getUid() {
        return uid;
    }

    public boolean isMeetingRoom() {
        return isMeetingRoom;
    }

    public boolean isVideoConference() {
        return isVideoConference;
    }

    public void setCreationDateTimeStamp(long timeStamp) {
        creationDateTimeStamp = timeStamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndDateTimeStamp(long timeStamp) {
        endDateTimeStamp = timeStamp;
    }

    public void setLastModificationTimeStamp(long timeStamp) {
        lastModificationTimeStamp = timeStamp;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMeetingRoom(boolean isMeetingRoom) {
        this.isMeetingRoom = isMeetingRoom;
    }

    public void setMeetingRoomType(String meetingRoomType) {
        this.meetingRoomType = meetingRoomType;
    }

    public void setOrganiser(String organiser) {
        this.organiser = organiser;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setStartDatetimeStamp(long timeStamp) {
        startDatetimeStamp = timeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransp(String transp) {
        this.transp = transp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVideoConference(boolean isVideoConference) {
        this.isVideoConference = isVideoConference;
    }

    @Override
    public String toString() {
        return "CalendarEventModel{" +
                "uid='" + uid + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", startDatetimeStamp=" + startDatetimeStamp +
                ", endDateTimeStamp=" + endDateTimeStamp +
                ", creationDateTimeStamp=" + creationDateTimeStamp +
                ", lastModificationTimeStamp=" + lastModificationTimeStamp +
                ", location='" + location + '\'' +
                ", organiser='" + organiser + '\'' +
                ", productId='" + productId + '\'' +
                ", sequence=" + sequence +
                ", transp='" + transp + '\'' +
                ", isVideoConference='" + isVideoConference + '\'' +
                ", isMeetingRoom='" + isMeetingRoom + '\'' +
                ", meetingRoomType='" + meetingRoomType + '\'' +
                '}';
    }

    /**
     * Reads from a calendar-provider cursor that must include the event columns and the instance
     * begin and end columns. getColumnIndexOrThrow fails if any of them is absent.
     */
    public CalendarEventModel(Cursor cursor) {
        // The uid is filled from the calendar id column read as an int, not from the event id. For
        // example, calendar 3 gives the uid "3".
        setUid("" + cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Events.CALENDAR_ID)));
        setTitle(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE)));
        setDescription(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION)));
        setStartDatetimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.BEGIN)));
        setEndDateTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.END)));
        setOrganiser(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.ORGANIZER)));
        setLocation(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.EVENT_LOCATION)));
    }

}
