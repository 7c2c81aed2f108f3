/*
 * Holds one attachment transfer linked to a process and moves it between three forms: a database
 * row read by the Cursor constructor, ContentValues built by getContentValues for writing, and a
 * Parcel written by writeToParcel and read back by the Parcel constructor. The Parcel path copies
 * the raw fields. getContentValues and toString go through the getters instead, so the process
 * UUID, net id and path pass through SecureString.createSecureString there. The nested ActionEnum
 * maps action numbers to their text names and back.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.security.SecureString;

public class ProcessAttachmentItem extends Item implements Parcelable {

    /**
     * The ACTION_* numbers equal the ActionEnum values of the same names, so an mAction set from
     * either one compares the same.
     */
    public static final int ACTION_DRAFT = 1;
    public static final int ACTION_SUBMIT = 2;
    public static final int ACTION_COMPLETE = 3;
    public static final int ACTION_CANCEL = 4;
    public static final int ACTION_FORWARD = 5;
    public static final int TRANSFER_TYPE_UPLOAD = 0;
    public static final int TRANSFER_TYPE_DOWNLOAD = 1;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_INFECTED = 4;
    public static final int AUTOMATIC_DOWNLOAD_ENABLED = 0;
    public static final int AUTOMATIC_DOWNLOAD_DISABLED = 1;
    public static final Parcelable.Creator<ProcessAttachmentItem> CREATOR = new ProcessAttachmentItemCreator();

    private String mId;

    private String mProcessUUID;

    private String mNetId;

    private String mUploadId;

    private long mTransferType;

    private long mAttachmentSize;

    private int mAttachmentStatus;

    private int mAction;

    /**
     * Stays 0 when the version column is null in the Cursor constructor.
     */
    private int mVersion;

    private String mAttachmentPath;

    private int mAutomaticDownload;

    public ProcessAttachmentItem() {
    }

    public int getAction() {
        return mAction;
    }

    public String getAttachmentPath() {
        // The field keeps what was set; only the value returned goes through createSecureString.
        return SecureString.createSecureString(mAttachmentPath);
    }

    public long getAttachmentSize() {
        return mAttachmentSize;
    }

    public int getAttachmentStatus() {
        return mAttachmentStatus;
    }

    public int getAutomaticDownload() {
        return mAutomaticDownload;
    }

    /**
     * Builds the row for writing. This method never puts _id, so only the Cursor constructor deals
     * with the row id. The process UUID, net id and path are stored in the form their getters
     * return, not the raw fields.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("ref_process_uuid", getProcessUUID());
        cv.put("net_id", getNetId());
        cv.put("local_upload_id", getUploadId());
        cv.put("transfer_type", getTransferType());
        cv.put("attachment_size", getAttachmentSize());
        cv.put("attachment_status", getAttachmentStatus());
        cv.put("process_action", getAction());
        cv.put("version", getVersion());
        cv.put("attachment_path", getAttachmentPath());
        cv.put("automatic_download", getAutomaticDownload());
        return cv;
    }

    public String getId() {
        return mId;
    }

    public String getNetId() {
        return SecureString.createSecureString(mNetId);
    }

    public String getProcessUUID() {
        return SecureString.createSecureString(mProcessUUID);
    }

    public long getTransferType() {
        return mTransferType;
    }

    public String getUploadId() {
        return mUploadId;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setAction(int action) {
        mAction = action;
    }

    public void setAttachmentPath(String attachmentPath) {
        mAttachmentPath = attachmentPath;
    }

    public void setAttachmentSize(long attachmentSize) {
        mAttachmentSize = attachmentSize;
    }

    public void setAttachmentStatus(int attachmentStatus) {
        mAttachmentStatus = attachmentStatus;
    }

    public void setAutomaticDownload(int automaticDownload) {
        mAutomaticDownload = automaticDownload;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setNetId(String netId) {
        mNetId = netId;
    }

    public void setProcessUUID(String processUUID) {
        mProcessUUID = processUUID;
    }

    public void setTransferType(long transferType) {
        mTransferType = transferType;
    }

    public void setUploadId(String uploadId) {
        mUploadId = uploadId;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    @Override
    public String toString() {
        // mId, mUploadId and the numbers are printed raw, while the UUID, net id and path are
        // printed through their getters.
        return "ProcessAttachmentItem{" +
                "mId='" + mId + '\'' +
                ", mProcessUUID='" + getProcessUUID() + '\'' +
                ", mNetId='" + getNetId() + '\'' +
                ", mUploadId='" + mUploadId + '\'' +
                ", mTransferType=" + mTransferType +
                ", mAttachmentSize=" + mAttachmentSize +
                ", mAttachmentStatus=" + mAttachmentStatus +
                ", mAction=" + mAction +
                ", mVersion=" + mVersion +
                ", mAttachmentPath='" + getAttachmentPath() + '\'' +
                ", mAutomaticDownload='" + mAutomaticDownload + '\'' +
                '}';
    }

    /**
     * Pairs each action with a text name and a number. ESCALATE has value 6, which has no ACTION_*
     * constant. It is declared before FORWARD (5), so ordinal order is not value order.
     */
    public enum ActionEnum {
        DRAFT("draft", 1),
        SUBMIT("submit", 2),
        COMPLETE("complete", 3),
        CANCEL("cancel", 4),
        ESCALATE("escalated", 6),
        FORWARD("forward", 5);


        private String name;

        private int value;


        private ActionEnum(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        /**
         * Compares the number with each constant in turn and returns the matching name, for
         * example 6 gives "escalated". Any number without a match, such as 0 or 7, gives null.
         */
        public static String getName(int value) {
            if (value == DRAFT.getValue()) {
                return DRAFT.getName();
            } else if (value == SUBMIT.getValue()) {
                return SUBMIT.getName();
            } else if (value == COMPLETE.getValue()) {
                return COMPLETE.getName();
            } else if (value == CANCEL.getValue()) {
                return CANCEL.getName();
            } else if (value == FORWARD.getValue()) {
                return FORWARD.getName();
            } else if (value == ESCALATE.getValue()) {
                return ESCALATE.getName();
            }
            return null;
        }

        /**
         * Matches the text name exactly and case-sensitively: "forward" gives 5 and "escalated"
         * gives 6, while "escalate" or "Forward" give 0. name must not be null, since equals is
         * called on it.
         */
        public static int getValue(String name) {
            if (name.equals(DRAFT.getName())) {
                return DRAFT.getValue();
            } else if (name.equals(SUBMIT.getName())) {
                return SUBMIT.getValue();
            } else if (name.equals(COMPLETE.getName())) {
                return COMPLETE.getValue();
            } else if (name.equals(CANCEL.getName())) {
                return CANCEL.getValue();
            } else if (name.equals(FORWARD.getName())) {
                return FORWARD.getValue();
            } else if (name.equals(ESCALATE.getName())) {
                return ESCALATE.getValue();
            }
            return 0;
        }
    }


    /****************
     * PARCELABLE
     *********************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor: four strings, two longs,
        // three ints, the path string, then one int. Changing one side without the other shifts
        // every later field.
        dest.writeString(mId);
        dest.writeString(mProcessUUID);
        dest.writeString(mNetId);
        dest.writeString(mUploadId);
        dest.writeLong(mTransferType);
        dest.writeLong(mAttachmentSize);
        dest.writeInt(mAttachmentStatus);
        dest.writeInt(mAction);
        dest.writeInt(mVersion);
        dest.writeString(mAttachmentPath);
        dest.writeInt(mAutomaticDownload);
    }

    /**
     * Reads the row at the cursor's current position. getColumnIndex returns -1 for an absent
     * column, so every column named here must be in the query's projection.
     */
    public ProcessAttachmentItem(Cursor cursor) {
        mId = cursor.getString(cursor.getColumnIndex("_id"));
        mProcessUUID = cursor.getString(cursor.getColumnIndex("ref_process_uuid"));
        mNetId = cursor.getString(cursor.getColumnIndex("net_id"));
        mUploadId = cursor.getString(cursor.getColumnIndex("local_upload_id"));
        mTransferType = cursor.getLong(cursor.getColumnIndex("transfer_type"));
        mAttachmentSize = cursor.getLong(cursor.getColumnIndex("attachment_size"));
        mAttachmentStatus = cursor.getInt(cursor.getColumnIndex("attachment_status"));
        mAction = cursor.getInt(cursor.getColumnIndex("process_action"));
        // Only version is null-checked; a null keeps mVersion at its default 0.
        int version = cursor.getColumnIndex("version");
        if (!cursor.isNull(version))
            mVersion = cursor.getInt(version);
        mAttachmentPath = cursor.getString(cursor.getColumnIndex("attachment_path"));
        mAutomaticDownload = cursor.getInt(cursor.getColumnIndex("automatic_download"));
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public ProcessAttachmentItem(Parcel parcel) {
        mId = parcel.readString();
        mProcessUUID = parcel.readString();
        mNetId = parcel.readString();
        mUploadId = parcel.readString();
        mTransferType = parcel.readLong();
        mAttachmentSize = parcel.readLong();
        mAttachmentStatus = parcel.readInt();
        mAction = parcel.readInt();
        mVersion = parcel.readInt();
        mAttachmentPath = parcel.readString();
        mAutomaticDownload = parcel.readInt();

    }

}
