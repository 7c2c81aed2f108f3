/*
 * Holds one calendar event as plain fields with epoch-millisecond timestamps. It is filled through
 * setters, through parseIcsContent reading the first VEVENT of iCalendar text, or through the
 * cursor constructor reading a CalendarContract instance row. The text path runs parseIcs, which
 * unfolds lines, splits each into name and value and dispatches on the name, calling parseIcsDate
 * for dates and unescapeIcsText for text. Being Serializable lets it ride in a Bundle, and the W3C
 * getters hand timestamps to DateUtil.formatCompactUtc.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.provider.CalendarContract;

import app.media.DateUtil;

import java.io.Serializable;

public class CalendarEventModel implements Serializable {
    /**
     * Sentinel for an unknown date. parseIcs presets all four date fields to it, but the no-arg
     * and cursor constructors do not, so there an unset date reads 0.
     */
    public static final int DATE_NOT_DEFINED = -1;
    /**
     * Fixed version id; changing it makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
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
        // Blank input returns null, just as text without a VEVENT does, so callers get null in
        // both cases.
        if(StringUtil.isBlank(content))
            return null;

        return parseIcs(content);
    }

    /**
     * Reads the first VEVENT of an iCalendar text (RFC 5545), the counterpart of what
     * ICalendar writes: folded lines are joined, property parameters (";TZID=...") are dropped,
     * text values are unescaped, and a date that is missing or cannot be read stays
     * DATE_NOT_DEFINED. Returns null when the text holds no VEVENT.
     */
    private static CalendarEventModel parseIcs(String content) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        // Unfolding appends a line that starts with a space or tab to the previous one, minus that
        // first character. For example "SUMMARY:Team" followed by " meeting" gives
        // "SUMMARY:Teammeeting"; a space survives only if the continuation starts with two. A
        // continuation with nothing before it is kept as its own line.
        for (String raw : content.split("\r?\n")) {
            if ((raw.startsWith(" ") || raw.startsWith("\t")) && !lines.isEmpty()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + raw.substring(1));
            } else {
                lines.add(raw);
            }
        }
        CalendarEventModel event = null;
        String productId = null;
        for (String line : lines) {
            int colon = line.indexOf(':');
            // Lines with no colon, or with the colon first and so no name, are skipped. Only the
            // first colon splits, so a value may contain more colons.
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon);
            // Parameters are cut off the name: "SUMMARY;LANGUAGE=en:Review" gives the name SUMMARY
            // and the value Review.
            int semicolon = name.indexOf(';');
            if (semicolon >= 0) {
                name = name.substring(0, semicolon);
            }
            // Names are upper-cased with the root locale so lower-case names match the cases below
            // whatever the device language. Values keep their case, which is why BEGIN and END
            // compare them ignoring case.
            name = name.toUpperCase(java.util.Locale.ROOT);
            String value = line.substring(colon + 1);
            // Before the first BEGIN:VEVENT only PRODID is kept, with the last one seen winning,
            // and it is copied into the event when the event starts; a PRODID inside the event
            // falls to the switch default and is ignored.
            if (event == null) {
                if ("PRODID".equals(name)) {
                    productId = value;
                } else if ("BEGIN".equals(name) && "VEVENT".equalsIgnoreCase(value)) {
                    event = new CalendarEventModel();
                    event.productId = productId;
                    event.creationDateTimeStamp = DATE_NOT_DEFINED;
                    event.startDatetimeStamp = DATE_NOT_DEFINED;
                    event.endDateTimeStamp = DATE_NOT_DEFINED;
                    event.lastModificationTimeStamp = DATE_NOT_DEFINED;
                }
                continue;
            }
            // The first END:VEVENT ends the scan, so any later events are ignored; without one,
            // the event gathered up to the end of the text is still returned.
            if ("END".equals(name) && "VEVENT".equalsIgnoreCase(value)) {
                break;
            }
            switch (name) {
                case "DTSTART":
                    event.startDatetimeStamp = parseIcsDate(value);
                    break;
                case "DTEND":
                    event.endDateTimeStamp = parseIcsDate(value);
                    break;
                case "CREATED":
                    event.creationDateTimeStamp = parseIcsDate(value);
                    break;
                case "DTSTAMP":
                    // DTSTAMP fills the creation date only while it is still unset. If CREATED
                    // comes later it overwrites that value; if CREATED came first, DTSTAMP is
                    // ignored.
                    if (event.creationDateTimeStamp == DATE_NOT_DEFINED) {
                        event.creationDateTimeStamp = parseIcsDate(value);
                    }
                    break;
                case "LAST-MODIFIED":
                    event.lastModificationTimeStamp = parseIcsDate(value);
                    break;
                case "SUMMARY":
                    event.title = unescapeIcsText(value);
                    break;
                case "DESCRIPTION":
                    event.description = unescapeIcsText(value);
                    break;
                case "LOCATION":
                    event.location = unescapeIcsText(value);
                    break;
                // These three keep the raw value, without unescaping.
                case "ORGANIZER":
                    event.organiser = value;
                    break;
                case "UID":
                    event.uid = value;
                    break;
                case "TRANSP":
                    event.transp = value;
                    break;
                case "SEQUENCE":
                    try {
                        // Surrounding spaces are trimmed; a non-number such as "x" sets 0.
                        event.sequence = Integer.parseInt(value.trim());
                    } catch (NumberFormatException e) {
                        event.sequence = 0;
                    }
                    break;
                // Unknown names are ignored. The parser never sets isMeetingRoom,
                // isVideoConference or meetingRoomType, so they stay false and null.
                default:
                    break;
            }
        }
        return event;
    }

    /** "yyyyMMdd'T'HHmmss'Z'" (UTC), "yyyyMMdd'T'HHmmss" (local) or "yyyyMMdd" (local date). */
    private static long parseIcsDate(String value) {
        String text = value.trim();
        String pattern;
        // A trailing Z marks UTC and is stripped before the length test, so a 16-character UTC
        // stamp is checked as the 15-character form.
        boolean utc = text.endsWith("Z");
        if (utc) {
            text = text.substring(0, text.length() - 1);
        }
        // Only these two lengths are accepted; anything else, such as a value with an offset or
        // fractional seconds, gives DATE_NOT_DEFINED.
        if (text.length() == 15 && text.charAt(8) == 'T') {
            pattern = "yyyyMMdd'T'HHmmss";
        } else if (text.length() == 8) {
            pattern = "yyyyMMdd";
        } else {
            return DATE_NOT_DEFINED;
        }
        // A new formatter is built per call, since SimpleDateFormat is not thread-safe and these
        // methods are static. Without Z it keeps the JVM default time zone, so local times depend
        // on the device zone.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, java.util.Locale.ROOT);
        if (utc) {
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }
        try {
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            return DATE_NOT_DEFINED;
        }
    }

    private static String unescapeIcsText(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash only escapes when another character follows. Backslash-n or backslash-N
            // becomes a newline, and backslash before a comma, semicolon or backslash yields that
            // character, with i++ skipping it. Other pairs and a trailing lone backslash are
            // copied as they are, so "a, backslash-comma, b" comes out as "a,b".
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(i + 1);
                if (next == 'n' || next == 'N') {
                    out.append('\n');
                    i++;
                    continue;
                }
                if (next == ',' || next == ';' || next == '\\') {
                    out.append(next);
                    i++;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    public long getCreationDateTimeStamp() {
        return creationDateTimeStamp;
    }

    public String getCreationDateW3CFormat() {
        // The stamp, including the -1 sentinel, goes unchanged to DateUtil.formatCompactUtc; what
        // it yields for -1 is up to DateUtil.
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
     * Each column is looked up with getColumnIndexOrThrow, which throws IllegalArgumentException
     * if the cursor's projection lacks it. Start and end come from the instance's BEGIN and END in
     * milliseconds. Creation and modification dates are not read and stay 0.
     */
    public CalendarEventModel(Cursor cursor) {
        // The uid is the instance's event id, so each event of a calendar gets its own; the
        // instances of one recurring event share it. For example, event 42 gives the uid "42".
        setUid("" + cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_ID)));
        setTitle(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE)));
        setDescription(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION)));
        setStartDatetimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.BEGIN)));
        setEndDateTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.END)));
        setOrganiser(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.ORGANIZER)));
        setLocation(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.EVENT_LOCATION)));
    }

}
