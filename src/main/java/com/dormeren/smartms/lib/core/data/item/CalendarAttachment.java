/*
 * Attachment carrying one calendar event. When built from a database cursor the event model
 * arrives as JSON in the attachment's extra text, and when parcelled it travels as a Serializable
 * inside a Bundle. The type code 7, the ics extension and the text/calendar MIME type are fixed.
 * readFromBundle and writeBundleToParcel must use the same two keys.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.json.JsonSerializer;

public class CalendarAttachment extends BaseAttachment {


    private CalendarEventModel mCalendarEventItem;
    protected String thumbnailPath;

    public CalendarAttachment() {
        // The type code set here must match attachmentType, which returns the same 7.
        setAttachmentType(7);
    }

    @Override
    public BaseAttachment createCopy() {
        // The copy shares the same CalendarEventModel object and thumbnail path; no other fields
        // are set on it.
        CalendarAttachment calendarAttachment = new CalendarAttachment();
        calendarAttachment.setCalendarEventItem(mCalendarEventItem);
        calendarAttachment.setThumbnailPath(thumbnailPath);
        return calendarAttachment;
    }

    @Override
    public int attachmentType() {
        return 7;
    }

    @Override
    public String defaultExtension() {
        return "ics";
    }

    @Override
    public String defaultMimeType() {
        return "text/calendar";
    }

    public CalendarEventModel getCalendarEventItem() {
        return mCalendarEventItem;
    }

    public String getExtraContent() {

        // Gives the JSON form of the event, the same format the cursor constructor reads back from
        // extra, using a fresh serializer per call.
        JsonSerializer serializer = new JsonSerializer();

        return serializer.toJson(mCalendarEventItem);
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        // Base fields are restored first; the event is then cast from the Serializable stored
        // under the key writeBundleToParcel uses.
        super.readFromBundle(bundle);
        mCalendarEventItem = (CalendarEventModel) bundle.getSerializable("mCalendarEventItem");
        thumbnailPath = bundle.getString("thumbnailPath");
    }

    public void setCalendarEventItem(CalendarEventModel mCalendarEventItem) {
        this.mCalendarEventItem = mCalendarEventItem;
    }

    @Override
    public void setThumbnailPath(String path) {
        thumbnailPath = path;
    }

    @Override
    public String toString() {
        return "CalendarAttachment [mCalendarEventItem=" + mCalendarEventItem
                + ", thumbnailPath=" + thumbnailPath
                + ", toString()=" + super.toString()+ "]";
    }

    @Override
    public void writeBundleToParcel(Bundle bundle) {
        bundle.putSerializable("mCalendarEventItem", mCalendarEventItem);
        bundle.putString("thumbnailPath", thumbnailPath);
    }

    public CalendarAttachment(Cursor cursor) {
        super(cursor);
        // Only a non-blank extra is parsed; otherwise the event stays null.
        if(!StringUtil.isBlank(extra)) {
            JsonSerializer jsonSerializer = new JsonSerializer();
            CalendarEventModel calendarEventModel = (CalendarEventModel) jsonSerializer.fromJson(CalendarEventModel.class, extra);
            setCalendarEventItem(calendarEventModel);
        }
    }

    public CalendarAttachment(Parcel parcel) {
        // The context class loader is passed so the Bundle can resolve CalendarEventModel when it
        // is unparcelled.
        readFromBundle(parcel.readBundle(Thread.currentThread().getContextClassLoader()));
    }

    public static final Parcelable.Creator<CalendarAttachment> CREATOR = new CalendarAttachmentCreator();
}
