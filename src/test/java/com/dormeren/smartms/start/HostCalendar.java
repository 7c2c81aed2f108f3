package com.dormeren.smartms.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.time.LocalDate;
import java.time.ZoneId;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's calendar (the system calendar provider, which Robolectric lacks): one event, "Pump check", today from
 * 12:00 to 13:00. install() registers it under the provider's authority and grants the app READ_CALENDAR.
 */
public class HostCalendar extends ContentProvider {
    static final long NOON = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

    static void install() {
        Robolectric.setupContentProvider(HostCalendar.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
    }

    /** Every query (the app asks for a month's instances) answers the one event. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor events = new MatrixCursor(new String[] {"event_id", "title", "description", "begin", "end", "organizer", "eventLocation"});
        events.addRow(new Object[] {1, "Pump check", "Yearly check", NOON, NOON + 3_600_000L, "alice@acme", "Depot 3"});
        return events;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
