/*
 * Delivers an error result to the waiting CloudTransferCallback for one of three services, chosen
 * by variant. Variant 0, which the four-argument constructor sets, serves DownloadServiceListener:
 * it takes the callback registered under the operation id out of pendingCallbacks while holding
 * that map's lock, logs the HTTP code and reports the error code as the message. Variants 1 and 2
 * take the listener and requestUUID from OperationParams, report the error with the detail string,
 * and then clear the request from their upload service. The fields are typed loosely so both
 * constructors can share them, and invoke casts them back per variant.
 */
package app.attachment.download;

import android.util.Pair;

import app.attachment.upload.AttachmentUploadService;
import app.attachment.upload.ExtraAttachmentUploadService;
import kotlin.Unit;
import app.upload.AttachmentCloudService;
import app.upload.CloudTransferCallback;
import app.upload.OperationParams;
import com.dormeren.smartms.lib.logger.Logger;
import kotlin.jvm.functions.Function0;
import net.gotev.uploadservice.OperationInfo;
import net.gotev.uploadservice.ServerResponse;
import text.StringFormatter;

public final class UploadErrorTask implements Function0 {
    /**
     * Must agree with the concrete types stored in service, operation and detail, or the casts in
     * invoke throw ClassCastException.
     */
    public final int variant;
    /**
     * Passed as the error code to onTransferFinished; variant 0 also passes it as text for the
     * message.
     */
    public final int errorCode;
    public final AttachmentCloudService service;
    public final Object operation;
    public final Object detail;

    public UploadErrorTask(AttachmentCloudService attachmentCloudService, OperationParams operationParams, int i, String str, int i2) {
        this.variant = i2;
        this.service = attachmentCloudService;
        this.operation = operationParams;
        this.errorCode = i;
        this.detail = str;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                DownloadServiceListener downloadServiceListener = (DownloadServiceListener) this.service;
                OperationInfo operationInfo = (OperationInfo) this.operation;
                ServerResponse serverResponse = (ServerResponse) this.detail;
                int i = this.errorCode;
                synchronized (downloadServiceListener.pendingCallbacks) {
                    // Removing rather than reading makes the callback fire at most once per
                    // operation id; a second error for the same id finds nothing to call.
                    CloudTransferCallback remove = (CloudTransferCallback) downloadServiceListener.pendingCallbacks.remove(operationInfo.getOperationId());
                    Pair create = Pair.create("MyBusinessDownloadService", "onError upload task");
                    StringBuilder sb = new StringBuilder("Process download completed with [requestID : ");
                    sb.append(operationInfo.getOperationId());
                    sb.append(", body : , HTTP code : ");
                    sb.append(serverResponse.getHttpCode());
                    sb.append(']');
                    Logger.d(create, "MY_BUSINESS|PROCCESS_DOWNLOAD", sb.toString());
                    // The log line is written even when no callback was pending, but the callback
                    // is called only if one was registered.
                    if (remove != null) {
                        // The message is the error code as text, so code 500 arrives as "500".
                        remove.onTransferFinished(i, operationInfo.getOperationId(), true, String.valueOf(i));
                    }
                }
                return Unit.INSTANCE;
            case 1:
                AttachmentUploadService attachmentUploadService = (AttachmentUploadService) this.service;
                // getClass forces a null check, so a null service throws here before anything is
                // reported.
                attachmentUploadService.getClass();
                OperationParams operationParams = (OperationParams) this.operation;
                CloudTransferCallback cloudTransferCallback = operationParams.listener;
                String str2 = operationParams.requestUUID;
                // Without a listener the error is not reported to anyone, but the request is still
                // cleared below.
                if (cloudTransferCallback != null) {
                    Logger.d(Pair.create("AttachmentUploadService", "onErrorTask"), "ATTACHMENT|ATTACHMENT_UPLOAD", StringFormatter.concat("holder.attachmentId = ", str2));
                    cloudTransferCallback.onTransferFinished(this.errorCode, str2, true, (String) this.detail);
                }
                // Clearing runs whether or not a listener existed, and only after the listener has
                // been called.
                attachmentUploadService.clearUploadRequest(str2);
                return Unit.INSTANCE;
            default:
                ExtraAttachmentUploadService extraAttachmentUploadService = (ExtraAttachmentUploadService) this.service;
                extraAttachmentUploadService.getClass();
                OperationParams operationParams2 = (OperationParams) this.operation;
                CloudTransferCallback cloudTransferCallback2 = operationParams2.listener;
                String str4 = operationParams2.requestUUID;
                if (cloudTransferCallback2 != null) {
                    Logger.d(Pair.create("ExtraAttachmentUploadService", "onErrorTask"), "ATTACHMENT|ATTACHMENT_UPLOAD", StringFormatter.concat("holder.attachmentId = ", str4));
                    cloudTransferCallback2.onTransferFinished(this.errorCode, str4, true, (String) this.detail);
                }
                // Mirrors variant 1 for ExtraAttachmentUploadService, with its own log tag.
                extraAttachmentUploadService.clearUploadRequest(str4);
                return Unit.INSTANCE;
        }
    }

    /**
     * Always sets variant 0 and keeps the ServerResponse in detail, which is where invoke reads
     * the HTTP code from.
     */
    public UploadErrorTask(DownloadServiceListener downloadServiceListener, OperationInfo operationInfo, ServerResponse serverResponse, int i) {
        this.variant = 0;
        this.service = downloadServiceListener;
        this.operation = operationInfo;
        this.detail = serverResponse;
        this.errorCode = i;
    }
}
