/*
 * Handles the result of an attachment-processing step for ExtraAttachmentUploadService, mirroring
 * AttachmentUploadCallback with the roles of the types swapped. A non-null result makes the
 * holder's listener, when present, receive onTransferStarted with uploadId and requestUUID, and
 * then clearUploadRequest is called with that uuid. A null result is only logged. Any type other
 * than 0 then calls processNextUpload on every path, while type 0 ends after clearing or logging.
 */
package app.attachment.upload;

import android.util.Pair;

import text.StringFormatter;
import app.upload.CloudTransferCallback;
import app.upload.OperationParams;
import com.dormeren.smartms.lib.logger.Logger;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class ExtraAttachmentUploadCallback implements Function1 {
    public final int type;
    public final ExtraAttachmentUploadService service;
    public final OperationParams holder;
    /**
     * Passed unchanged as the first argument of onTransferStarted.
     */
    public final long uploadId;

    public ExtraAttachmentUploadCallback(ExtraAttachmentUploadService extraAttachmentUploadService, OperationParams operationParams, long j, int type) {
        this.type = type;
        this.service = extraAttachmentUploadService;
        this.holder = operationParams;
        this.uploadId = j;
    }

    @Override
    public final Object invoke(Object obj) {
        CloudTransferCallback listener;
        switch (this.type) {
            case 0: {
                ExtraAttachmentUploadService service = this.service;
                // Type 0 logs the uuid at debug level before and after clearing, and never starts
                // another upload.
                if (obj != null) {
                    OperationParams holder = this.holder;
                    listener = holder.listener;
                    String uploadUuid = holder.requestUUID;
                    if (listener != null) {
                        Logger.d(Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"),
                                "ATTACHMENT|ATTACHMENT_UPLOAD", StringFormatter.concat("holder.attachmentId = ", uploadUuid));
                        listener.onTransferStarted(this.uploadId, uploadUuid);
                    }
                    // Runs even without a listener; only a null result skips it.
                    service.clearUploadRequest(uploadUuid);
                    Logger.d(Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"),
                            "ATTACHMENT|ATTACHMENT_UPLOAD", StringFormatter.concat("uploadUUID : ", uploadUuid));
                } else {
                    Logger.w(Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"),
                            "ATTACHMENT|ATTACHMENT_UPLOAD", "Could not retrieve process attachment");
                }
                return Unit.INSTANCE;
            }
            default: {
                ExtraAttachmentUploadService service = this.service;
                OperationParams holder = this.holder;
                // Same notify-then-clear order as case 0, but without debug logging.
                if (obj != null) {
                    listener = holder.listener;
                    String uploadUuid = holder.requestUUID;
                    if (listener != null) {
                        listener.onTransferStarted(this.uploadId, uploadUuid);
                    }
                    service.clearUploadRequest(uploadUuid);
                } else {
                    Logger.w(Pair.create("ExtraAttachmentUploadService", "onCompletedTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "Could not retrieve process attachment for uploadUUID : " + holder.requestUUID);
                }
                // Runs after both branches, so a null result still moves on to the next upload.
                service.processNextUpload();
                return Unit.INSTANCE;
            }
        }
    }
}
