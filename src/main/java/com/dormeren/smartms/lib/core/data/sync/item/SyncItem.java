/*
 * Holds one row of the sync table, copied from a database Cursor already positioned on that row.
 * Type, file path and download flag can be changed afterwards, but the id stays as read.
 */
package com.dormeren.smartms.lib.core.data.sync.item;

import android.database.Cursor;

/**
 *
 *SyncItem object corresponding to a entry in Sync table.
 */
public class SyncItem {

    private long mId;
    private String mFilePath;
    private int mType;
    private boolean mIsForDownload;

    /**
     * Reads only the cursor's current row and does not move it; a missing sync_id, sync_file_path
     * or sync_type column throws IllegalArgumentException.
     */
    public SyncItem(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("sync_id"));
        mFilePath = cursor.getString(cursor.getColumnIndexOrThrow("sync_file_path"));
        mType = cursor.getInt(cursor.getColumnIndexOrThrow("sync_type"));
        // Only a stored value of exactly 1 counts as a download; 0, 2 or any other integer reads
        // as false.
        mIsForDownload = cursor.getInt(cursor.getColumnIndex("for_download")) == 1;
    }

    public long getId() { return mId; }
    public int getType() { return mType; }
    public boolean isForDownload() { return  mIsForDownload;}
    public String getFilePath() { return mFilePath;}

    public void setType(int syncType) {
        mType = syncType;
    }
    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }
    public void setForDownload(boolean isForDownload) {
        mIsForDownload = isForDownload;
    }
}
