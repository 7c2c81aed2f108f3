/*
 * Handles the result of an attachment-processing step for AttachmentUploadService. When the result
 * passed to invoke is non-null, the holder's listener, if any, is told the transfer started, with
 * uploadId and requestUUID, and clearUploadRequest is called with that uuid. A null result is only
 * logged. Type 0 then always calls tryNextUpload, while any other type stops after clearing or
 * logging.
 */
package app.attachment.upload;

import android.util.Pair;

import text.StringFormatter;
import app.upload.CloudTransferCallback;
import app.upload.OperationParams;
import com.dormeren.smartms.lib.logger.Logger;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class AttachmentUploadCallback implements Function1 {
    public final int type;
    public final AttachmentUploadService service;
    public final OperationParams holder;
    /**
     * Passed unchanged to onTransferStarted together with the holder's requestUUID.
     */
    public final long uploadId;

    public AttachmentUploadCallback(AttachmentUploadService attachmentUploadService, OperationParams operationParams, long j, int type) {
        this.type = type;
        this.service = attachmentUploadService;
        this.holder = operationParams;
        this.uploadId = j;
    }

    @Override
    public final Object invoke(Object obj) {
        CloudTransferCallback listener;
        switch (this.type) {
            case 0: {
                AttachmentUploadService service = this.service;
                OperationParams holder = this.holder;
                // Non-null means the processed attachment was found; the listener is optional and
                // skipped when null.
                if (obj != null) {
                    listener = holder.listener;
                    String uploadUuid = holder.requestUUID;
                    if (listener != null) {
                        listener.onTransferStarted(this.uploadId, uploadUuid);
                    }
                    // Runs whether or not a listener is attached; only a null result skips it.
                    service.clearUploadRequest(uploadUuid);
                } else {
                    Logger.w(Pair.create("AttachmentUploadService", "onCompletedTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "Could not retrieve process attachment for uploadUUID : " + holder.requestUUID);
                }
                // Reached on both the found and the not-found path, so the next upload is
                // attempted even after a null result.
                service.tryNextUpload();
                return Unit.INSTANCE;
            }
            // Unlike case 0, this branch never calls tryNextUpload and instead logs the uuid at
            // debug level.
            default: {
                AttachmentUploadService service = this.service;
                if (obj != null) {
                    OperationParams holder = this.holder;
                    listener = holder.listener;
                    String uploadUuid = holder.requestUUID;
                    if (listener != null) {
                        Logger.d(Pair.create("AttachmentUploadService", "handleUploadAttachmentError"),
                                "ATTACHMENT|ATTACHMENT_UPLOAD", StringFormatter.concat("holder.attachmentId = ", uploadUuid));
                        listener.onTransferStarted(this.uploadId, uploadUuid);
                    }
                    service.clearUploadRequest(uploadUuid);
                    Logger.d(Pair.create("AttachmentUploadService", "handleUploadAttachmentError"),
                            "ATTACHMENT|ATTACHMENT_UPLOAD", StringFormatter.concat("uploadUUID : ", uploadUuid));
                } else {
                    Logger.w(Pair.create("AttachmentUploadService", "handleUploadAttachmentError"),
                            "ATTACHMENT|ATTACHMENT_UPLOAD", "Could not retrieve process attachment");
                }
                return Unit.INSTANCE;
            }
        }
    }
}
