package com.dormeren.smartms.lib.core.data.provider;

/**
 * The device calendar's data access point (log tag "CalendarDao"). Its one query, the month's
 * calendar instances for an ICS attachment, stands in STWAttachmentManager.getCalendarListInMonth,
 * which makes sure the shared instance exists first.
 */
public final class CalendarDataProvider {
    public static CalendarDataProvider instance;

    /** The merged-class kind it was made with; the calendar provider is made as kind 0. */
    public final int kind;

    public CalendarDataProvider(int kind) {
        this.kind = kind;
    }
}
