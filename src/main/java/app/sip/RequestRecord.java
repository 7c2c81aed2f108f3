/*
 * Holds one stored request row: message and token, recipients, group recipients, attachment ids,
 * type, start time, status and extra text. It is built empty and filled through setters, or read
 * in one step from a database cursor.
 */
package app.sip;

import android.database.Cursor;

public final class RequestRecord {

    public String messageId;

    public String token;

    public String extra;

    public String recipients;

    public String groupRecipients;

    public String attachmentIds;

    /**
     * Row id from the id column.
     */
    public int id;

    public int requestType;

    public long startDate;

    /**
     * Request status, 0 on a new record and taken from the request_status column when read from a
     * cursor.
     */
    public int state;

    /**
     * Strings stay null and the other numbers stay 0 until set.
     */
    public RequestRecord() {
        state = 0;
    }

    /**
     * Reads the row the cursor currently points at and does not move the cursor.
     */
    public RequestRecord(Cursor cursor) {
        state = 0;
        // Each named column must be in the cursor's projection, as getColumnIndex returns -1 for
        // an absent column.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String attachmentIds = cursor.getString(cursor.getColumnIndex("attachment_ids"));
        String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
        String recipients = cursor.getString(cursor.getColumnIndex("recipients"));
        String groupRecipients = cursor.getString(cursor.getColumnIndex("group_recipients"));
        // start_date is read as a long, matching the long startDate field.
        long startDate = cursor.getLong(cursor.getColumnIndex("start_date"));
        int requestType = cursor.getInt(cursor.getColumnIndex("request_type"));
        String token = cursor.getString(cursor.getColumnIndex("token"));
        int state = cursor.getInt(cursor.getColumnIndex("request_status"));
        String extra = cursor.getString(cursor.getColumnIndex("request_extra"));

        this.attachmentIds = attachmentIds;
        this.id = id;
        this.messageId = messageId;
        this.recipients = recipients;
        this.groupRecipients = groupRecipients;
        this.requestType = requestType;
        this.startDate = startDate;
        this.token = token;
        this.state = state;
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setStartDate(long date) {
        this.startDate = date;
    }

    public void setGroupRecipients(String groupRecipients) {
        this.groupRecipients = groupRecipients;
    }

    public String getToken() {
        return token;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
