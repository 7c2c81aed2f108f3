/*
 * One attachment upload record holds a local id, an optional network id, the file path and size,
 * the bytes uploaded so far, a request id, and a status from the STATUS_ constants. It is filled
 * either field by field through setters or all at once from a database cursor row.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.text.SpannableString;

import com.dormeren.smartms.lib.template.item.Item;

public class AttachmentUpload extends Item {

	private String mId;
	private String mNetId; // Nullable
	private int mStatus;
	private String mFilePath;
	private long mAttachmentSize;
	private long mUploadedBytes;
	private String mRequestId;

	/**
	 * Status codes for mStatus; setStatus takes any int and does not check it against these
	 * values.
	 */
	public static final int STATUS_INITIAL = 0;
	public static final int STATUS_WAITING = 1;
	public static final int STATUS_TRANSFER = 2;
	public static final int STATUS_PENDING = 3;
	public static final int STATUS_FAILED = 4;
	public static final int STATUS_SUCCESS = 5;
	public static final int STATUS_INFECTED = 6;

	public AttachmentUpload() {
	}

	public long getAttachmentSize() {
		return mAttachmentSize;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public String getId() {
		return mId;
	}

	public String getNetId() {
		// A null network id comes back as an empty string, so callers never receive null;
		// otherwise the text is returned as a plain String.
		return mNetId == null ? "" : new SpannableString(mNetId).toString();
	}

	public String getRequestId() {
		return mRequestId;
	}

	public int getStatus() {
		return mStatus;
	}

	public long getUploadedBytes() {
		return mUploadedBytes;
	}

	public void setAttachmentSize(long attachmentSize) {
		mAttachmentSize = attachmentSize;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setNetId(String netId) {
		mNetId = netId;
	}

	public void setRequestId(String requestId) {
		mRequestId = requestId;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public void setUploadedBytes(long uploadedBytes) {
		mUploadedBytes = uploadedBytes;
	}

	/**
	 * Columns are looked up by name, so the query must select _id, net_id, status, file_path,
	 * file_size, uploaded_bytes and request_id; note file_size fills mAttachmentSize.
	 */
	public AttachmentUpload(Cursor c) {
		super();
		mId = c.getString(c.getColumnIndex("_id"));
		mNetId = c.getString(c.getColumnIndex("net_id"));
		mStatus = c.getInt(c.getColumnIndex("status"));
		mFilePath = c.getString(c.getColumnIndex("file_path"));
		mAttachmentSize = c.getLong(c.getColumnIndex("file_size"));
		mUploadedBytes = c.getLong(c.getColumnIndex("uploaded_bytes"));
		mRequestId = c.getString(c.getColumnIndex("request_id"));
	}
}
