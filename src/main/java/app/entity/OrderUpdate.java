/*
 * Plain mutable holder for an order's timestamps, label, note, priority and sync flag; it has no
 * behavior.
 */
package app.entity;


public final class OrderUpdate {
    public long lastModified;
    public long scheduledStart;
    public long scheduledEnd;

    public String label;
    public String note;

    public int priority;
    public boolean synced;
}
