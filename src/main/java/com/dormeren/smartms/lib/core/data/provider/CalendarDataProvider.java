package com.dormeren.smartms.lib.core.data.provider;

import text.StringFormatter;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.CalendarEventModel;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.calendar.CalendarInstancesContract;
import logging.LogHelper;

/**
 * The device calendar's data access point (log tag "CalendarDao"): its one query reads the month's
 * calendar instances for an ICS attachment (STWAttachmentManager.getCalendarListInMonth makes sure
 * the shared instance exists, then asks it).
 */
public final class CalendarDataProvider {
    public static CalendarDataProvider instance;

    /** The merged-class kind it was made with; the calendar provider is made as kind 0. */
    public final int kind;

    public CalendarDataProvider(int kind) {
        this.kind = kind;
    }

    /** The visible calendar instances of the month (zero-based), by begin time; null without a cursor. */
    public ArrayList<CalendarEventModel> queryCalendarListInMonthForICS(Context context, int year, int month) {
        Logger.d(Pair.create("CalendarDao", "queryCalendarListInMonthForICS"), "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                StringFormatter.concat("Get Calendar List In Month for ICS: year =", year, ", month=", month));
        // Range runs from 00:00:01 on day 1 of the month to 23:59:59 on the last day, so an event
        // starting exactly at midnight on the first is outside the window. The month is zero-based
        // as GregorianCalendar requires: month 1 is February.
        Calendar startCalendar = new GregorianCalendar(year, month, 1, 0, 0, 1);
        GregorianCalendar endCalendar = new GregorianCalendar(year, month, 1, 23, 59, 59);
        // The end calendar starts on day 1 and is then moved to the month's actual last day, so
        // leap years come out right: year 2024, month 1 gives February 29, year 2023 gives
        // February 28.
        endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = {"event_id", "title", "description", "begin", "end", "organizer", "eventLocation"};
        long startMillis = startCalendar.getTimeInMillis();
        long endMillis = endCalendar.getTimeInMillis();
        Uri.Builder builder = CalendarInstancesContract.CONTENT_URI.buildUpon();
        // The instances URI takes the start and end millis as two path segments in that order;
        // swapping them would query an empty or inverted range.
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);
        // Rows come back ordered by begin time, and only those matching the visible selection
        // arguments are kept.
        Cursor cursor = contentResolver.query(builder.build(), projection, "visible=?",
                new String[]{"1"}, "begin ASC");
        ArrayList<CalendarEventModel> events;
        // A null cursor yields null, not an empty list; an empty month with a valid cursor yields
        // an empty list. Callers must handle both.
        if (cursor == null) {
            Logger.w(Pair.create("CalendarDao", "queryCalendarListInMonthForICS"), "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "Get Calendar List In Month for ICS : cursor is null");
            events = null;
        } else {
            events = new ArrayList<>();
            while (cursor.moveToNext()) {
                events.add(new CalendarEventModel(cursor));
            }
            cursor.close();
            Logger.d(Pair.create("CalendarDao", "queryCalendarListInMonthForICS"), "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "Get Calendar List In Month for ICS, count result :" + events.size());
        }
        return events;
    }
}
