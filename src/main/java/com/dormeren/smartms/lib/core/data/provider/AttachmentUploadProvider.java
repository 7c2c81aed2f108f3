package com.dormeren.smartms.lib.core.data.provider;

import android.content.ContentValues;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.messaging.ProviderAccess;
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;

import app.contacts.LocalDao;
import app.db2.DatabaseManager;
import app.media.FileUtils;
import app.media.StringUtil;
import net.gotev.uploadservice.OperationService;
import app.storage2.AppStorage;
import app.attachment.upload.ExtraAttachmentUploadService;

/**
 * This class exposes methods to manipulate AttachmentUpload objects. It handles caching of attachment uploads and
 * reads them from the database with {@link #attachmentDao}.
 */
public final class AttachmentUploadProvider {

    /**
     * Static, so every provider returned by getInstance shares this one cache, keyed by attachment
     * id.
     */
    public static final ItemCache attachmentCache = new ItemCache<>(AttachmentUpload.class, 100L);

    public static AttachmentUploadProvider instance = null;

    public final LocalDao attachmentDao = new LocalDao(1);


    /**
     * Creation is locked on the class, so concurrent first calls still build only one provider.
     */
    public static AttachmentUploadProvider getInstance() {
        synchronized (AttachmentUploadProvider.class) {
            if (instance == null) {
                instance = new AttachmentUploadProvider();
            }
        }
        return instance;
    }

    /**
     * Retrieve AttachmentUpload object by id. Look first in {@link #attachmentCache} if a matching object exists,
     * and retrieve it from database with {@link #attachmentDao} otherwise.
     *
     * @param attachmentId
     *            the id to get the AttachmentUpload for (null is returned if it is null or empty)
     */
    public AttachmentUpload getAttachmentUploadById(String attachmentId) {
        // Blank ids return null before the cache or the database is touched.
        if (StringUtil.isBlank(attachmentId)) {
            Logger
                    .d(
                            Pair.create("AttachmentUploadDataProvider", "getAttachmentUploadById"),
                            "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                            "getAttachmentById => attachmentId is empty or null"
                    );
            return null;
        }

        // First, look in attachment cache
        AttachmentUpload attachment = null;
        // A key that maps to null falls through to the database query below.
        if (attachmentCache.containsKey(attachmentId)) {
            attachment = (AttachmentUpload) attachmentCache.get(attachmentId);
        }

        // Not found in cache, ask DB directly
        if (attachment == null) {
            attachment = this.attachmentDao.queryAttachmentUploadById(attachmentId);
            // Insert newly created Attachment object in cache
            if (attachment != null) {
                // The entry is keyed by the id the loaded object reports, not by the argument.
                attachmentCache.put(attachment.getId(), attachment);
            }
        }
        return attachment;
    }

    /**
     * Updates an existing row with id of this attachment into the database
     *
     * @param attachmentUpload
     *            object to be updated
     * @param values
     *            attachment specific attribute values to be set.
     */
    public void updateAttachmentUpload(AttachmentUpload attachmentUpload, ContentValues values) {
        Logger.d(
                Pair.create("AttachmentUploadDataProvider", "updateAttachmentUpload"),
                "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                "updateAttachment with argument attachment"
        );
        // The row is matched on the object's id before any field changes. The object and the cache
        // change only if at least one row was updated. On zero rows the object keeps its old
        // values.
        Logger.d(Pair.create("AttachmentUploadDao", "update"), "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Update Attachment");
        if (DatabaseManager.getDatabase()
                .update("attachment_upload", 0, values, "_id=?", new String[]{attachmentUpload.getId()}) > 0L) {
            // Update local object
            if (values.containsKey("_id")) {
                // The cache put below uses the id set here, so a changed _id stores the object
                // under the new key.
                attachmentCache.remove(attachmentUpload.getId());
                attachmentUpload.setId(values.getAsString("_id"));
            }
            if (values.containsKey("net_id")) {
                attachmentUpload.setNetId(values.getAsString("net_id"));
            }
            if (values.containsKey("file_path")) {
                attachmentUpload.setFilePath(values.getAsString("file_path"));
            }
            if (values.containsKey("file_size")) {
                attachmentUpload.setAttachmentSize(values.getAsLong("file_size"));
            }
            if (values.containsKey("uploaded_bytes")) {
                attachmentUpload.setUploadedBytes(values.getAsLong("uploaded_bytes"));
            }
            if (values.containsKey("status")) {
                attachmentUpload.setStatus(values.getAsInteger("status"));
            }
            if (values.containsKey("request_id")) {
                attachmentUpload.setRequestId(values.getAsString("request_id"));
            }

            // Update attachment cache
            attachmentCache.put(attachmentUpload.getId(), attachmentUpload);
        }
    }

    /**
     * Delete the attachment with given localId.
     */
    public void deleteAttachmentById(String attachmentId) {
        // The upload is looked up before the row is deleted, so its request id and file path are
        // still available for cleanup.
        AttachmentUpload attachment = (AttachmentUpload) attachmentCache.get(attachmentId);
        if (attachment == null) {
            attachment = attachmentDao.queryAttachmentUploadById(attachmentId);
        }

        Logger.d(Pair.create("AttachmentUploadDao", "deleteAttachmentById"), "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                Intrinsics.stringPlus("Delete Attachment by id :", attachmentId));
        long deletedRows;
        // A blank id gives -1, so none of the cleanup below runs.
        if (StringUtil.isBlank(attachmentId)) {
            Logger.w(Pair.create("AttachmentUploadDao", "deleteAttachmentById"), "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    " localId is null");
            deletedRows = -1L;
        } else {
            deletedRows = ProviderAccess.getProvider().delete("attachment_upload", "_id=?", new String[]{attachmentId});
        }

        // The cache entry, the running upload and the local file are cleaned up only when the
        // delete removed a row.
        if (deletedRows > 0L) {
            // Delete from attachment cache
            attachmentCache.remove(attachmentId);
            if (attachment != null) {
                //cancel possibly running instance of the service to process this attachment
                final String requestId = attachment.getRequestId();
                ExtraAttachmentUploadService uploadService = ExtraAttachmentUploadService.instance;
                if (!StringUtil.isBlank(requestId)) {
                    // The request leaves the service's active set before its operation is stopped.
                    uploadService.runningRequests.remove(requestId);
                    if (StringUtil.isBlank(requestId)) {
                        Logger.w(Pair.create("ExtraAttachmentUploadService", "cancelProcessAttachment"),
                                "ATTACHMENT|ATTACHMENT_UPLOAD", "uploadUUID is null");
                    } else {
                        OperationService.stopOperation(requestId);
                    }
                }
                String filePath = attachment.getFilePath();
                //delete local file if it is in local storage
                if (!StringUtil.isBlank(filePath) && AppStorage.isLocalPath(filePath))
                    FileUtils.deleteFileByPath(filePath);
            }
        }
    }
}
