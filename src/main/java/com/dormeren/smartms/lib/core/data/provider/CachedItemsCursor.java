/*
 * Wraps a Cursor so that callers read rows as Item objects instead of column values. getItem reads
 * the key column of the current row and reuses the Item already in the shared ItemCache under that
 * key, building one with the cache's newItem only when none is there. Navigation, counting,
 * observers, close and a few lookups pass straight to the wrapped cursor. Most typed column
 * getters throw UnsupportedOperationException so that row data is only reached through getItem.
 * Callers position the cursor with the move methods before each getItem call.
 */
package com.dormeren.smartms.lib.core.data.provider;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import app.media.StringUtil;

import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

/**
 * Cursor wrapper that builds the items of the wrapped cursor through an {@link ItemCache} and reuses the items
 * already present in that cache.
 */
public final class CachedItemsCursor implements Cursor {

    /** The wrapped cursor */
    public final Cursor cursor;

    /** The item cache to keep loaded items and won't instantiate them again */
    public final ItemCache itemCache;

    /** The column name of the key to identify the item in the itemCache */
    public final String keyColumnName;

    /** The item class name to display in logs */
    public final String itemClassName;

    /**
     * Creates a cached items cursor. Wraps the items cursor passed with this implementation to avoid creating item that
     * are already in the given cache.
     *
     * @param cursor
     *            the initial cursor (cannot be null)
     * @param itemCache
     *            the item cache (cannot be null)
     * @param keyColumnName
     *            the column name of the key to identify the item in the cache (cannot be null or empty)
     */
    public CachedItemsCursor(Cursor cursor, ItemCache itemCache, String keyColumnName) {
        // All three checks run before any field is assigned, so a rejected argument never leaves a
        // half-built cursor.
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor argument must not be null");
        }
        if (itemCache == null) {
            throw new IllegalArgumentException("ItemCache<T> argument must not be null");
        }
        if (StringUtil.isBlank(keyColumnName)) {
            throw new IllegalArgumentException("keyColumnName argument must not be null or empty");
        }

        this.cursor = cursor;
        this.itemCache = itemCache;
        this.keyColumnName = keyColumnName;
        // Computed once here from the cache's item class; it is used only as the log tag when
        // getItem fails to build an item.
        this.itemClassName = itemCache.getItemClass().getSimpleName();
    }

    
    /**
     * Returns the Item for the row the wrapped cursor is on, so the cursor must sit on a valid
     * row. The key is read as an int and turned into a String: a row whose key column holds 42 is
     * looked up and stored as "42".
     */
    public Item getItem() {
        final int columnIndex = cursor.getColumnIndex(keyColumnName);
        final int key = cursor.getInt(columnIndex);
        // Locking on the cache makes the check, build and put one step for every thread that locks
        // the same cache, so two callers cannot both build and store an item for one key.
        synchronized (itemCache) {
            if (!itemCache.containsKey(String.valueOf(key))) {
                try {
                    // newItem reads the wrapped cursor's current row, so the cursor must not move
                    // between reading the key above and this call.
                    Item contactByCursor = itemCache.newItem(cursor);
                    itemCache.put(String.valueOf(key), contactByCursor);
                } catch (Exception e) {
                    // Any exception while building is logged and turned into a null result;
                    // nothing is cached, so a later call for the same key tries to build again.
                    Logger.e(Pair.create("CachedItemsCursor", "GetItem"), itemClassName,
                             e.getMessage(), e);
                    return null;
                }
            }
            // Reading back from the cache gives the same path for a hit and a freshly stored miss.
            return (Item) itemCache.get(String.valueOf(key));
        }
    }

    public void close() {
        cursor.close();
    }

    /**
     * This and the other typed getters that throw keep row values behind getItem; only getLong,
     * getColumnIndexOrThrow and getColumnCount reach the wrapped cursor's columns.
     */
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public void deactivate() {
        cursor.deactivate();
    }

    public byte[] getBlob(int columnIndex) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public int getColumnCount() {
        return cursor.getColumnCount();
    }

    /**
     * Unlike getColumnIndexOrThrow below, this lookup is not passed through, so callers needing a
     * column index must use the OrThrow form.
     */
    public int getColumnIndex(String columnName) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public int getColumnIndexOrThrow(String columnName) {
        return cursor.getColumnIndexOrThrow(columnName);
    }

    public String getColumnName(int columnIndex) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public String[] getColumnNames() {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public int getCount() {
        return cursor.getCount();
    }

    public double getDouble(int columnIndex) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public Bundle getExtras() {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public float getFloat(int columnIndex) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public int getInt(int columnIndex) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    /**
     * One of the few value getters forwarded, letting callers read a numeric column such as a row
     * id without building the item.
     */
    public long getLong(int columnIndex) {
        return cursor.getLong(columnIndex);
    }

    public int getPosition() {
        return cursor.getPosition();
    }

    public short getShort(int columnIndex) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public String getString(int columnIndex) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public int getType(int columnIndex) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public boolean getWantsAllOnMoveCalls() {
        return cursor.getWantsAllOnMoveCalls();
    }

    public boolean isAfterLast() {
        return cursor.isAfterLast();
    }

    public boolean isBeforeFirst() {
        return cursor.isBeforeFirst();
    }

    public boolean isClosed() {
        return cursor.isClosed();
    }

    public boolean isFirst() {
        return cursor.isFirst();
    }

    public boolean isLast() {
        return cursor.isLast();
    }

    public boolean isNull(int columnIndex) {
        throw new UnsupportedOperationException("You must use getItem() method to get current cursor item values.");
    }

    public boolean move(int offset) {
        return cursor.move(offset);
    }

    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    public boolean moveToLast() {
        return cursor.moveToLast();
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public boolean moveToPosition(int position) {
        return cursor.moveToPosition(position);
    }

    public boolean moveToPrevious() {
        return cursor.moveToPrevious();
    }

    public void registerContentObserver(ContentObserver observer) {
        cursor.registerContentObserver(observer);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        cursor.registerDataSetObserver(observer);
    }

    public boolean requery() {
        return cursor.requery();
    }

    public Bundle respond(Bundle extras) {
        return cursor.respond(extras);
    }

    /**
     * The extras given here are dropped; the wrapped cursor never receives them.
     */
    public void setExtras(Bundle extras) {
    }

    public void setNotificationUri(ContentResolver cr, Uri uri) {
        cursor.setNotificationUri(cr, uri);
    }

    public void unregisterContentObserver(ContentObserver observer) {
        cursor.unregisterContentObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        cursor.unregisterDataSetObserver(observer);
    }

    /**
     * Always returns null; a URI set through setNotificationUri is held only by the wrapped cursor
     * and is not read back here.
     */
    public Uri getNotificationUri() {
        return null;
    }

}
