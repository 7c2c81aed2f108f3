/*
 * Abstract model of one message attachment, holding its paths, size, status, ids and MIME type. An
 * instance is filled from a database Cursor row, from a Bundle via readFromBundle, or by copy();
 * it is written back out as ContentValues or as a single Bundle inside a Parcel. Subclasses supply
 * the type code, default extension and MIME type, a blank instance for copying, and extra Bundle
 * entries. The content URIs for the file and its thumbnail are chosen from the attachment id and
 * the directory that holds the file. Equality uses the attachment id when both sides have one and
 * the file path otherwise.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.media.CommonUtil;
import app.media.FileUtilImpl;
import app.media.FileUtils;
import app.media.MimeTypes;
import app.media.StringUtil;
import app.provider.ContentProviderHelper;
import app.storage2.AppStorage;
import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory;
import com.dormeren.smartms.lib.core.api.account.UriFactory;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.security.SecureFile;
import com.dormeren.smartms.lib.template.security.SecureString;
import core.SdkEnvironment;

import java.io.File;
import java.util.Objects;

/**
 * Subclasses must provide createCopy, attachmentType, defaultExtension, defaultMimeType and
 * writeBundleToParcel; each of these is called from a method in this class.
 */
public abstract class BaseAttachment extends Item implements Parcelable {

    /**
     * Tag passed to Logger calls as the first element of the Pair.
     */
    private static final String CLASS_NAME = "BaseAttachment";

    /**
     * Bundle key for fileName; writeToParcel and readFromBundle both use it, so they stay
     * symmetric.
     */
    public static final String FILE_NAME = "fileName";

    public static final String WEBCHAT_SYNC_ATTACHMENT_ID_PREFIX = "webchat:";

    // Constants ==========================
    public static final int TYPE_CHUNK_TEXT = 0;

    /**
     * Type codes returned by attachmentType(). isDownloadableAttachment accepts ten of them, and
     * isAttachmentNotAvailable always reports link, news, location and YouTube as available.
     */
    public static final int TYPE_IMAGE = 1;

    public static final int TYPE_VIDEO = 2;

    public static final int TYPE_AUDIO = 3;

    public static final int TYPE_LOCATION = 4;

    public static final int TYPE_CONTACT = 5;

    public static final int TYPE_CHUNK_CONTACT = 6;

    public static final int TYPE_CALENDAR = 7;

    public static final int TYPE_CHUNK_CALENDAR = 8;

    public static final int TYPE_FILE = 9;
    
    public static final int TYPE_GIF = 10;

    public static final int TYPE_YOUTUBE =11;
    public static final int TYPE_LINK =12;
    public static final int TYPE_NEWS =13;

    public static final int TYPE_DOCUMENT = 14;
    
    public static final int TYPE_AUDIO_CLIP = 15;

    public static final int TYPE_SETTING = 16;

    public static final int TYPE_VOICEMAIL = 17;

    /**
     * Values stored in transferType and persisted in the "transfer_type" column.
     */
    public static final int TRANSFER_TYPE_UPLOAD = 0;

    public static final int TRANSFER_TYPE_DOWNLOAD = 1;
    
    public static final int TRANSFER_TYPE_CONTACT_DOWNLOAD = 2;

    /**
     * Values stored in attachmentStatus and persisted in the "attachment_status" column.
     */
    public static final int STATUS_INITIAL = 0;

    public static final int STATUS_WAITING = 1;

    public static final int STATUS_TRANSFER = 2;

    public static final int STATUS_PENDING = 3;

    public static final int STATUS_FAILED = 4;

    public static final int STATUS_SUCCESS = 5;

    public static final int STATUS_NOT_AVAILABLE = 6;

    public static final int STATUS_INFECTED = 7;

    /**
     * Values for imageType, which travels only through the Bundle, copy() and the setter, not
     * through the Cursor or ContentValues.
     */
    public static final int IMAGE_TYPE_PICTURE = 1;

    public static final int IMAGE_TYPE_LOGO = 2;

    /**
     * Values for attachmentRemovedReason, persisted in the "attachment_removed_reason" column.
     */
    public static final int REMOVED_NO_REASON = 0;

    public static final int REMOVED_BECAUSE_OF_QUOTA = 1;

    public static final int REMOVED_BY_USER = 2;

    public static final int REMOVED_BY_AUTO_DELETION_FROM_DISK = 3;
    
    public static final String THUMBNAIL_EXTENSION = "_thumb.jpg";

    public static final String GIF_EXTENSION = "gif";

    public static final String JPG_EXTENSION = "jpg";
    
    /**
     * Last fallback of getExtension when neither the MIME type, the file name nor
     * defaultExtension() yields one.
     */
    public static final String TEMP_EXTENSION = "temp";

    protected static final String JSON_EXTENSION = "json";

    // Variables ==========================
    private int imageType;

    /**
     * Not read from the Cursor and not put in ContentValues; it is set only by the setter, the
     * Bundle and copy().
     */
    private String messageId;

    private int transferType;

    private String serverId;

    private String mimeType;

    private String thumbnailPath;

    /**
     * Raw path; getAttachmentPath returns it wrapped by SecureString, while the URI builders and
     * copy() use the raw field.
     */
    private String attachmentPath;

    private long attachmentSize;

    private int attachmentStatus;

    private long bytesTransfered;

    /**
     * When blank, getAttachmentUri and getThumbnailUri build temporary URIs from the file's
     * directory instead of id-based ones.
     */
    private String attachmentId;

    /**
     * Cached type code; getAttachmentType overwrites it with the subclass constant on every call.
     */
    private int attachmentType;

    /**
     * Assigned only by the Cursor constructor and setExtra; getContentValues, the Bundle methods
     * and copy() do not carry it.
     */
    protected String extra;

    /**
     * Set only by the setter, the Bundle and copy(); the Cursor constructor leaves it null.
     */
    private String fileName;

    private int attachmentRemovedReason;

    private String requestId;

    // Abtracts ===========================

    public BaseAttachment() {
    }

    /**
     * Looks up each column by name in the current row. fileName, messageId and imageType are not
     * read here and keep their defaults. The "type" value loaded here is replaced by the subclass
     * constant the first time getAttachmentType runs.
     */
    public BaseAttachment(Cursor cursor) {
        serverId = cursor.getString(cursor.getColumnIndex("server_id"));
        attachmentId = cursor.getString(cursor.getColumnIndex("attachment_id"));
        transferType = cursor.getInt(cursor.getColumnIndex("transfer_type"));
        attachmentStatus = cursor.getInt(cursor.getColumnIndex("attachment_status"));
        attachmentPath = cursor.getString(cursor.getColumnIndex("original_path"));
        thumbnailPath = cursor.getString(cursor.getColumnIndex("thumbnail_path"));
        attachmentSize = cursor.getLong(cursor.getColumnIndex("attachment_size"));
        bytesTransfered = cursor.getLong(cursor.getColumnIndex("bytes_transfered"));
        attachmentType = cursor.getInt(cursor.getColumnIndex("type"));
        extra = cursor.getString(cursor.getColumnIndex("extra"));
        mimeType = cursor.getString(cursor.getColumnIndex("attachment_mime_type"));
        attachmentRemovedReason = cursor.getInt(cursor.getColumnIndex("attachment_removed_reason"));
        requestId = cursor.getString(cursor.getColumnIndex("request_id"));
    }

    /**
     * Must return a blank instance of the concrete subclass for copy() to fill; if it returns
     * null, copy() returns this object.
     */
    public abstract BaseAttachment createCopy();

    public boolean equals(Object o) {
        if (this == o) return true;
        // Instances of different subclasses are never equal, even with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        BaseAttachment that = (BaseAttachment) o;

        // The id decides only when both ids are non-null. For example, two objects with ids "a"
        // and "b" differ even if their paths match.
        if (attachmentId != null && that.attachmentId != null) {
            return attachmentId.equals(that.attachmentId);
        } else {
            // If either id is null, the paths decide; two null paths compare equal through
            // Objects.equals.
            return Objects.equals(attachmentPath, that.getAttachmentPath());
        }
    }

    /**
     * Must be static final TYPE_... attribute, if you have created a new attachment type you should implement this
     * method.
     *
     * @return the unique type {@code int} of your {@link BaseAttachment}.
     */
    public abstract int attachmentType();
    
    /**
     * Fallback used by getExtension after the MIME-type and file-name lookups.
     */
    public abstract String defaultExtension();
    
    /**
     * Used by getMimeType when the stored MIME type is blank.
     */
    public abstract String defaultMimeType();

    /**
     * Called by writeToParcel after all base keys are put and before the Bundle is written.
     * Subclass entries therefore share the same Bundle and could overwrite a base key of the same
     * name.
     */
    public abstract void writeBundleToParcel(Bundle b);

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getAttachmentPath() {
        return SecureString.createSecureString(attachmentPath);
    }
    
    /**
     * @return {@code int} value which represents the reason key used to remove the attachment file.
     */
    public int getAttachmentRemovedReason() {
        return attachmentRemovedReason;
    }

    public long getAttachmentSize() {
        return attachmentSize;
    }

    public int getAttachmentStatus() {
        return attachmentStatus;
    }

    public int getAttachmentType() {
        // The assignment keeps the field in step with the subclass constant. Later direct reads of
        // the field in isAttachmentNotAvailable, writeToParcel and copy() then see that value.
        return attachmentType = attachmentType();
    }
    
    /**
     * Returns null when the path is blank or the file size is 0, so callers get a URI only for a
     * non-empty file.
     */
    public Uri getAttachmentUri() {
        if (StringUtil.isBlank(attachmentPath)) {
            return null;
        }
        if (FileUtilImpl.getFileSize(attachmentPath) == 0) {
            return null;
        }

        File attachFile = SecureFile.createSecureFile(attachmentPath);
        // Without an attachment id, the parent directory's absolute path is compared for exact
        // string equality with the thumbnails and attachments directories. Files in any other
        // directory get a URI from FileUtilImpl.
        if(StringUtil.isBlank(this.attachmentId)){
            if (AppStorage.getThumbnailsDir().equals(attachFile.getParentFile().getAbsolutePath())) {
                return UriFactory.buildUri(UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT),
                        ContentProviderHelper.authority, "temp_thumb", attachFile.getName());
            } else if (AppStorage.getAttachmentsDir().equals(attachFile.getParentFile().getAbsolutePath())) {
                return UriFactory.buildUri(UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT),
                        ContentProviderHelper.authority, "temp_attach", attachFile.getName());
            } else {
                return FileUtilImpl.getUri(SdkEnvironment.sdkState.context, attachFile, attachmentPath);
            }
        }
        // Paths under the business directory are split into segments: the last is the attachment
        // id and the third from last is the business id. For example, ".../B1/x/A7" gives attachId
        // "A7" and busId "B1".
        if (attachFile.getAbsolutePath().startsWith(AppStorage.getMyBusinessDir())) {
            // Any exception here, such as too few segments for the index arithmetic, is swallowed,
            // and the code falls through to the plain "attach" URI.
            try {
                String[] segments = attachFile.getAbsolutePath().split(File.separator);
                String attachId = segments[segments.length-1];
                String busId = segments[segments.length-3];
                return ContentProviderHelper.buildProcessAttachUri(busId, attachId, fileName);
            } catch (Exception e) {
            }
        }
        // Default URI, keyed by attachmentId under the "attach" path.
        return UriFactory.buildUri(UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT),
                ContentProviderHelper.authority, "attach", attachmentId);
    }

    public long getBytesTransfered() {
        return bytesTransfered;
    }

    // Methods ============================

    /**
     * Convert current {@link BaseAttachment} into a {@link ContentValues} in order to enable database insert
     */
    public ContentValues getContentValues() {
        ContentValues valuesAttachment = new ContentValues();
        valuesAttachment.put("type", getAttachmentType());
        valuesAttachment.put("thumbnail_path", getThumbnailPath());
        valuesAttachment.put("original_path", getAttachmentPath());
        valuesAttachment.put("attachment_size", getAttachmentSize());
        valuesAttachment.put("attachment_status", getAttachmentStatus());
        valuesAttachment.put("bytes_transfered", getBytesTransfered());
        valuesAttachment.put("transfer_type", getTransferType());
        valuesAttachment.put("server_id", getServerId());
        valuesAttachment.put("attachment_mime_type", getMimeType());
        valuesAttachment.put("attachment_removed_reason", getAttachmentRemovedReason());
        valuesAttachment.put("request_id", getRequestId());
        return valuesAttachment;
    }

    /**
     * Resolution order: the MIME type, then the file name's extension (TYPE_FILE only), then
     * defaultExtension(), then "temp". For example, a file attachment whose MIME type yields no
     * extension and whose name is "report.pdf" gives "pdf".
     */
    public String getExtension() {
        String extension = null;

        if (!StringUtil.isBlank(getMimeType()))
            extension = MimeTypes.getExtensionFromMimeType(getMimeType());
        Logger.d(Pair.create(CLASS_NAME, "getExtension"), "ATTACHMENT", "extension = " + extension);
        // getAttachmentType() is used rather than the field, so the check works even before the
        // field has been synced.
        if(TYPE_FILE == getAttachmentType() && StringUtil.isBlank(extension)){
            String filename = getFileName();
            if(!StringUtil.isBlank(filename)){
                extension = FileUtils.getFileExtension(filename);
                Logger.d(Pair.create(CLASS_NAME, "getExtension"), "ATTACHMENT", "extension = " + extension);
            }
        }
        if (StringUtil.isBlank(extension)) {
            extension = defaultExtension();
            if(StringUtil.isBlank(extension))
            	extension = TEMP_EXTENSION;
        }
        return extension;
    }

    public String getExtra() {
        return extra;
    }

    public String getFileName() {
        return SecureString.createSecureString(fileName);
    }

    public int getImageType() {
        return imageType;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * A blank MIME type is replaced by the subclass default, or by "" when that default is also
     * blank.
     */
    public String getMimeType() {
    	// The default is stored into the field, so after one call writeToParcel and copy() carry
    	// the default instead of a blank value.
    	if(StringUtil.isBlank(mimeType)){
	        if(StringUtil.isBlank(defaultMimeType()))
	            mimeType = "";
	        else
	            mimeType = defaultMimeType();
    	}
        return mimeType;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getServerId() {
        return SecureString.createSecureString(serverId);
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Follows the same null and no-id rules as getAttachmentUri, but has no attachments-directory
     * or business-directory branch. With an id, the thumbnail URI uses the "thumb" path.
     */
    public Uri getThumbnailUri() {
        if (StringUtil.isBlank(thumbnailPath)) {
            return null;
        }
        if (FileUtilImpl.getFileSize(thumbnailPath) == 0) {
            return null;
        }
        if(StringUtil.isBlank(this.attachmentId)){
            File attachFile = SecureFile.createSecureFile(thumbnailPath);
            if (AppStorage.getThumbnailsDir().equals(attachFile.getParentFile().getAbsolutePath())) {
                return UriFactory.buildUri(UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT),
                        ContentProviderHelper.authority, "temp_thumb", attachFile.getName());
            } else {
                return FileUtilImpl.getUri(SdkEnvironment.sdkState.context, attachFile, thumbnailPath);
            }
        }
        return UriFactory.buildUri(UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT),
                ContentProviderHelper.authority, "thumb", attachmentId);
    }

    public int getTransferType() {
        return transferType;
    }

    /**
     * Hashes only the concrete class, since equals may match by attachment id or by path.
     */
    public int hashCode() {
        // All instances of one subclass land in the same hash bucket. This keeps hashCode
        // consistent with equals, at the cost of linear lookups within a class.
        return getClass().hashCode();
    }

    public boolean isAttachmentNotAvailable() {
        // Reads the cached field, which holds the subclass constant only after getAttachmentType
        // has run or a loader has set it.
        if(attachmentType == TYPE_LINK || attachmentType == TYPE_NEWS || attachmentType == TYPE_LOCATION || attachmentType == TYPE_YOUTUBE) return false;
    	// Queries the message provider on every call.
    	BaseMessage baseMessage = MessageDataProvider.getInstance().getMessageByAttachmentId(attachmentId);
        // An attachment whose owning message has a blank server message id counts as available.
        if(baseMessage != null && StringUtil.isBlank(baseMessage.getServerMessageId())){
            return false;
        }
        // Otherwise, the attachment is unavailable when serverId is blank or the size is 0.
        return StringUtil.isBlank(serverId) || attachmentSize == 0; //attachment isn't available if it has no serverId or no size
    }

    @Override
    public int describeContents() {
        // The Bundle written by writeToParcel holds no file descriptors, so no content flags are
        // needed.
        return 0;
    }

    /**
     * Reads the base keys that writeToParcel puts. Missing keys give 0 or null, extra is not read,
     * and entries added by a subclass must be read by that subclass.
     */
    public void readFromBundle(Bundle b) {
        imageType = b.getInt("imageType");
        messageId = b.getString("messageId");
        transferType = b.getInt("transferType");
        serverId = b.getString("serverId");
        mimeType = b.getString("mimeType");
        thumbnailPath = b.getString("thumbnailPath");
        attachmentPath = b.getString("attachmentPath");
        attachmentSize = b.getLong("attachmentSize");
        attachmentStatus = b.getInt("attachmentStatus");
        bytesTransfered = b.getLong("bytesTransfered");
        attachmentId = b.getString("attachmentId");
        attachmentType = b.getInt("attachmentType");
        fileName = b.getString(FILE_NAME);
        attachmentRemovedReason = b.getInt("attachmentRemovedReason");
        requestId = b.getString("requestId");
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    /**
     * @param attachmentRemovedReason is a {@code int} value which represents the reason key used to remove the
     *                                attachment file.
     *                                The allowed values are including {@link REMOVED_NO_REASON} or
     *                                {@link REMOVED_BECAUSE_OF_QUOTA} or {@link REMOVED_BY_USER} or
     *                                {@link REMOVED_BY_AUTO_DELETION_FROM_DISK}
     */
    public void setAttachmentRemovedReason(int attachmentRemovedReason) {
        this.attachmentRemovedReason = attachmentRemovedReason;
    }

    public void setAttachmentSize(long attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public void setAttachmentStatus(int attachmentStatus) {
        this.attachmentStatus = attachmentStatus;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setBytesTransfered(long bytesTransfered) {
        this.bytesTransfered = bytesTransfered;
    }
    
    /**
     * Returns the assigned value, so a call can be used inline.
     */
    public String setExtra(String extra) {
        return this.extra = extra;
    }

    /**
     * @param fileName {@code String} value of name.
     * @see getFileName()
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @param requestId is a {@code String} value.
     * @see getRequestId
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public String toString() {
        // serverId, attachmentPath and fileName go through their SecureString getters; all other
        // fields are printed raw.
        return "BaseAttachment{" +
                "imageType=" + imageType +
                ", messageId='" + messageId + '\'' +
                ", transferType=" + transferType +
                ", serverId='" + getServerId() + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", attachmentPath='" + getAttachmentPath() + '\'' +
                ", attachmentSize=" + attachmentSize +
                ", attachmentStatus=" + attachmentStatus +
                ", bytesTransfered=" + bytesTransfered +
                ", attachmentId='" + attachmentId + '\'' +
                ", attachmentType=" + attachmentType +
                ", extra='" + extra + '\'' +
                ", fileName='" + getFileName() + '\'' +
                ", attachmentRemovedReason=" + attachmentRemovedReason +
                ", requestId='" + requestId + '\'' +
                "} ";
    }

    /**
     * Requires a non-null attachment. Each getAttachmentType call also resyncs the cached field.
     */
    public static boolean isDownloadableAttachment(BaseAttachment attachment) {
        return (attachment.getAttachmentType() == BaseAttachment.TYPE_AUDIO ||
                attachment.getAttachmentType() == BaseAttachment.TYPE_CONTACT ||
                attachment.getAttachmentType() == BaseAttachment.TYPE_FILE ||
                attachment.getAttachmentType() == BaseAttachment.TYPE_IMAGE ||
                attachment.getAttachmentType() == BaseAttachment.TYPE_VIDEO ||
                attachment.getAttachmentType() == BaseAttachment.TYPE_CALENDAR ||
                attachment.getAttachmentType() == BaseAttachment.TYPE_GIF ||
                attachment.getAttachmentType() == BaseAttachment.TYPE_AUDIO_CLIP ||
		        attachment.getAttachmentType() == BaseAttachment.TYPE_SETTING ||
                attachment.getAttachmentType() == TYPE_VOICEMAIL);
    }

    /**
     * Copies every field except extra, using the setters.
     */
    public BaseAttachment copy() {
    	BaseAttachment attachment = createCopy();
    	// Returns the same instance with a warning, so changes the caller makes to the "copy" also
    	// change this object.
    	if(attachment == null){
    		Logger.w(Pair.create(CLASS_NAME, "copy"), "ATTACHMENT", "copy : you must initialize your own object"+" in createCopys method !");
    		return this;
    	}
        attachment.setImageType(imageType);
        attachment.setMessageId(messageId);
        attachment.setTransferType(transferType);
        attachment.setServerId(serverId);
        attachment.setMimeType(mimeType);
        attachment.setThumbnailPath(thumbnailPath);
        attachment.setAttachmentPath(attachmentPath);
        attachment.setAttachmentSize(attachmentSize);
        attachment.setAttachmentStatus(attachmentStatus);
        attachment.setBytesTransfered(bytesTransfered);
        attachment.setAttachmentId(attachmentId);
        attachment.setAttachmentType(attachmentType);
        attachment.setFileName(fileName);
        attachment.setAttachmentRemovedReason(attachmentRemovedReason);
        attachment.setRequestId(requestId);
        return attachment;
    }

    /**
     * Packs all base fields into one Bundle, lets the subclass add its own entries, then writes
     * that single Bundle. readFromBundle expects exactly these keys.
     */
    public void writeToParcel(Parcel out, int flags) {
        Bundle b = new Bundle();
        b.putInt("imageType", imageType);
        b.putString("messageId", messageId);
        b.putInt("transferType", transferType);
        b.putString("serverId", serverId);
        b.putString("mimeType", mimeType);
        b.putString("thumbnailPath", thumbnailPath);
        b.putString("attachmentPath", attachmentPath);
        b.putLong("attachmentSize", attachmentSize);
        b.putInt("attachmentStatus", attachmentStatus);
        b.putLong("bytesTransfered", bytesTransfered);
        b.putString("attachmentId", attachmentId);
        b.putInt("attachmentType", attachmentType);
        b.putString(FILE_NAME, fileName);
        b.putInt("attachmentRemovedReason", attachmentRemovedReason);
        b.putString("requestId", requestId);
        writeBundleToParcel(b);
        out.writeBundle(b);
    }
}
