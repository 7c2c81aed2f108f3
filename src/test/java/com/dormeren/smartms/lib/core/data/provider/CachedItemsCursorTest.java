package com.dormeren.smartms.lib.core.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.template.item.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A list cursor whose rows become items through the shared ItemCache: an item is built once per
 * key and reused, a row that cannot be built gives null and is not cached, and column values
 * are only reachable through the item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CachedItemsCursorTest {

    /** A row item built from the cursor, as list items are. */
    public static class NameItem extends Item {
        final String name;

        public NameItem(Cursor cursor) {
            name = cursor.getString(cursor.getColumnIndex("name"));
            if (name == null) {
                throw new IllegalStateException("no name");
            }
        }
    }

    private static MatrixCursor rows() {
        MatrixCursor rows = new MatrixCursor(new String[] {"_id", "name"});
        rows.addRow(new Object[] {42, "Alice"});
        rows.addRow(new Object[] {7, "Bob"});
        rows.addRow(new Object[] {42, "Alice renamed"});
        rows.addRow(new Object[] {9, null});
        return rows;
    }

    @Test
    public void itemsAreBuiltOncePerKeyAndReusedFromTheCache() {
        ItemCache<NameItem> cache = new ItemCache<>(NameItem.class, 10);
        CachedItemsCursor cursor = new CachedItemsCursor(rows(), cache, "_id");

        assertTrue(cursor.moveToFirst());
        NameItem alice = (NameItem) cursor.getItem();
        assertEquals("Alice", alice.name);
        assertSame(alice, cache.get("42"));

        cursor.moveToNext();
        NameItem bob = (NameItem) cursor.getItem();
        assertEquals("Bob", bob.name);
        assertNotSame(alice, bob);

        // same key again: the cached item comes back unchanged, the new row values are not read
        cursor.moveToNext();
        assertSame(alice, cursor.getItem());
        assertEquals(2, cache.size());
        assertEquals(4, cursor.getCount());
    }

    @Test
    public void aRowThatCannotBeBuiltGivesNullAndIsNotCached() {
        ItemCache<NameItem> cache = new ItemCache<>(NameItem.class, 10);
        CachedItemsCursor cursor = new CachedItemsCursor(rows(), cache, "_id");

        cursor.moveToPosition(3);
        assertNull(cursor.getItem());
        assertTrue(cache.isEmpty());
    }

    @Test
    public void columnValuesAndBadArgumentsAreRefused() {
        CachedItemsCursor cursor = new CachedItemsCursor(rows(), new ItemCache<>(NameItem.class, 10), "_id");
        cursor.moveToFirst();
        try {
            cursor.getString(1);
            fail("column values must be read through getItem");
        } catch (UnsupportedOperationException expected) {
        }
        // getLong alone goes to the wrapped cursor
        assertEquals(42L, cursor.getLong(0));

        try {
            new CachedItemsCursor(rows(), new ItemCache<>(NameItem.class, 10), "  ");
            fail("a blank key column is refused");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new CachedItemsCursor(null, new ItemCache<>(NameItem.class, 10), "_id");
            fail("a null cursor is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
