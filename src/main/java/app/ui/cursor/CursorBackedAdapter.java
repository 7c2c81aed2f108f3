/*
 * Binds the rows of an Android Cursor to list views and supplies a filter for them. changeCursor
 * swaps the cursor, moves the content and data-set observers from the old cursor to the new one,
 * caches the _id column and notifies listeners. The count, item, id and view methods read through
 * that cursor only while dataValid is true. Subclasses supply newView, bindView and
 * convertToString.
 */
package app.ui.cursor;

import dataset.CursorDataSetObserver;

import ui.myrules.MultiFilter;

import observers.ContentChangeObserver;

import logging.LogHelper;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.SuggestionsAdapter;

public abstract class CursorBackedAdapter extends BaseAdapter
        implements Filterable, CursorAware {
    public boolean autoRequery;
    public Cursor cursor;
    /**
     * Becomes true only when changeCursor installs a non-null cursor, and false when it installs
     * null.
     */
    public boolean dataValid;
    public MultiFilter cursorFilter;
    public ContentChangeObserver changeObserver;
    public CursorDataSetObserver dataSetObserver;
    /**
     * Index of the _id column in the current cursor, or -1 when there is none. getItemId reads row
     * ids from it.
     */
    public int rowIdColumn;

    public void changeCursor(Cursor paramCursor) {
        Cursor localCursor = cursor;
        // When the same cursor is passed again, nothing is re-registered and no listener is
        // notified.
        if (paramCursor == localCursor) {
            localCursor = null;
        } else {
            // Observers are detached from the old cursor first, so its later changes no longer
            // reach this adapter.
            if (localCursor != null) {
                ContentChangeObserver localContentChangeObserver = changeObserver;
                if (localContentChangeObserver != null) {
                    localCursor.unregisterContentObserver(localContentChangeObserver);
                }
                CursorDataSetObserver localCursorDataSetObserver = dataSetObserver;
                if (localCursorDataSetObserver != null) {
                    localCursor.unregisterDataSetObserver(localCursorDataSetObserver);
                }
            }
            cursor = paramCursor;
            if (paramCursor != null) {
                ContentChangeObserver localObject =
                        changeObserver;
                if (localObject != null) {
                    paramCursor.registerContentObserver(localObject);
                }
                CursorDataSetObserver cursorDataSetObserver =
                        dataSetObserver;
                if (cursorDataSetObserver != null) {
                    paramCursor.registerDataSetObserver(cursorDataSetObserver);
                }
                // Throws IllegalArgumentException when the new cursor has no _id column, after the
                // cursor and observers have already been switched.
                rowIdColumn = paramCursor.getColumnIndexOrThrow("_id");
                dataValid = true;
                notifyDataSetChanged();
            } else {
                rowIdColumn = -1;
                dataValid = false;
                notifyDataSetInvalidated();
            }
        }
        // The replaced cursor is closed; nothing is closed when the same cursor is passed again.
        if (localCursor != null) {
            localCursor.close();
        }
    }

    public abstract void bindView(View paramView, Cursor paramCursor);

    public abstract String convertToString(Cursor paramCursor);

    @Override
    public final int getCount() {
        // With no valid cursor the count is zero, so the list shows as empty.
        if ((dataValid) && (cursor != null)) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        View localView;
        if (dataValid) {
            cursor.moveToPosition(paramInt);
            localView = paramView;
            if (paramView == null) {
                // Creating a new view needs SuggestionsAdapter's layout and inflater, so this cast
                // fails for any other subclass.
                SuggestionsAdapter adapter = (SuggestionsAdapter) this;
                paramInt = adapter.mDropDownLayout;
                localView = adapter.mInflater.inflate(paramInt, paramViewGroup, false);
            }
            bindView(localView, cursor);
            return localView;
        } else {
            return null;
        }
    }

    @Override
    public final Filter getFilter() {
        // The filter is created lazily on first use and reused after that. It keeps a reference
        // back to this adapter.
        if (cursorFilter == null) {
            MultiFilter localMultiFilter = new MultiFilter();
            localMultiFilter.target = this;
            cursorFilter = localMultiFilter;
            return localMultiFilter;
        } else {
            return cursorFilter;
        }
    }

    @Override
    public final Object getItem(int paramInt) {
        if ((dataValid) && (cursor != null)) {
            // Returns the shared cursor itself, positioned at the row, so the returned value
            // changes when the cursor moves again.
            cursor.moveToPosition(paramInt);
            return cursor;
        } else {
            return null;
        }
    }

    @Override
    public final long getItemId(int i) {
        // A position the cursor cannot reach gives id 0 instead of throwing.
        if ((dataValid) && (cursor != null) && (cursor.moveToPosition(i)))
            return cursor.getLong(rowIdColumn);
        return 0L;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // Unlike getDropDownView, which returns null, an invalid cursor or an unreachable position
        // throws IllegalStateException here.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(paramInt)) {
            throw new IllegalStateException(LogHelper.withPrefix(paramInt, "couldn't move cursor to position "));
        } else {
            View paramView1 = paramView;
            if (paramView == null) {
                paramView1 = newView(paramViewGroup);
            }
            bindView(paramView1, cursor);
            return paramView1;
        }
    }

    public abstract View newView(ViewGroup paramViewGroup);
}
