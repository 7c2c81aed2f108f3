/*
 * Mutable holder pairing a table and column values with pending insert and delete lists.
 */
package app.template.download;

import android.content.ContentValues;

import java.util.ArrayList;

public final class PendingWrite {
    public ArrayList pendingDeletes;
    public ArrayList pendingInserts;
    public String table;
    public ContentValues values;
}
