/*
 * Turns a search-result row into a thread item that points at the matching message. The thread
 * fields come from ThreadItem's Cursor constructor, and the message id, body and local date come
 * from the same row.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;

import app.media.StringUtil;

public class ThreadItemSearch extends ThreadItem {

    private long mSearchMessageId;
    private String mSearchMessageBody;
    private String mSearchDateMessage;

    public ThreadItemSearch(Cursor cursor){
        super(cursor);

        setSearchMessageId(cursor.getLong(cursor.getColumnIndex("_id")));
        mSearchMessageBody = cursor.getString(cursor.getColumnIndex("body"));
        setmSearchDateMessage(cursor.getString(cursor.getColumnIndex("local_date")));

        String refAttachmentId = cursor.getString(cursor.getColumnIndex("ref_attachment_id"));
        // Only when the hit has a body or an attachment reference are the thread's last-message
        // ids and date replaced with the hit's values. Both ids get the search message id, because
        // getLastMessageId is overridden to return it.
        if(!(StringUtil.isBlank(mSearchMessageBody) && StringUtil.isBlank(refAttachmentId))) {
            super._setLastMessageId(getLastMessageId());
            super._setLastMessageMgmId(getLastMessageId());
            super._setMgmDate(getmSearchDateMessage());
        }
    }

    @Override
    public long getLastMessageId() {
        return mSearchMessageId;
    }

    public String getmSearchDateMessage() {
        return mSearchDateMessage;
    }

    public void setSearchMessageId(long searchId) {
        this.mSearchMessageId = searchId;
    }

    public void setmSearchDateMessage(String mSearchDate) {
        this.mSearchDateMessage = mSearchDate;
    }
}
