/*
 * Starts and restarts uploads of attachment files recorded in the attachment_upload table.
 * retryUploadAttachments reads every stored row and passes each one that has a request id not
 * already in the upload service's task list to uploadAttachment as a retry. uploadAttachment
 * checks network availability, the file on disk and the stored row. It then registers the request
 * id with ExtraAttachmentUploadService, starts an UploadCallbackRunnable, and either sends event
 * 1001 or enqueues the upload, depending on whether the row has a net id. When sending is
 * unavailable it registers the ExtraAttachmentUpload network receiver, and it unregisters it once
 * sending is possible.
 */
package app.dispatch5;

import app.attachment.upload.ExtraAttachmentUploadService;
import database.QueryBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.player.handlers.ServiceMessageHandler;
import app.media.StringUtil;
import device2.NetworkComponent;
import device2.NetworkManager;
import app.timer.TaskExecutor;
import database.DatabaseProvider;
import app.attachment.download.UploadCallbackRunnable;
import app.upload.OperationParams;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.util.Pair;

import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.LoggerError;
import com.dormeren.smartms.lib.core.api.environment.logger.ReportCallback;
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload;
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.gotev.uploadservice.OperationService;

public final class AttachmentUploader {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    public static AttachmentUploader instance;
    public final ServiceMessageHandler handler;

    public AttachmentUploader() {
        // Messages posted to this handler run on the main thread in LoggerMessageHandler, which
        // routes them by their what code to logger callbacks.
        this.handler = new ServiceMessageHandler(new LoggerMessageHandler(), Looper.getMainLooper());
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * an instance.
     */
    public static synchronized AttachmentUploader getInstance() {
        if (instance == null) instance = new AttachmentUploader();
        return instance;
    }

    /**
     * Passes a null callback for every row, so no caller is told the outcome of an individual
     * retry.
     */
    public static void retryUploadAttachments(Context context) {
        // obtains the provider singleton before its table is read
        AttachmentUploadProvider.getInstance();
        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
        QueryBuilder queryBuilder = DatabaseProvider.queryBuilder("attachment_upload");
        // Only these columns are read, and the AttachmentUpload(Cursor) constructor builds each
        // item from the cursor's current row.
        queryBuilder.columns = new String[]{"_id", "net_id", "file_path", "file_size", "uploaded_bytes", "status", "request_id"};
        Cursor cursor = database.query(queryBuilder.build());

        // Stays null when the query returns no cursor, which is then handled the same way as an
        // empty table.
        List<AttachmentUpload> pendingAttachments = null;
        if (cursor != null) {
            pendingAttachments = new ArrayList<>();
            while (cursor.moveToNext()) pendingAttachments.add(new AttachmentUpload(cursor));
            cursor.close();
        }

        if (pendingAttachments == null || pendingAttachments.isEmpty()) {
            Logger.d(Pair.create("LoggerHelper", "retryUploadAttachments"), "ATTACHMENT|ATTACHMENT_UPLOAD", "there is no pending attachments need upload");
            // With nothing left to upload there is no need to keep listening for connectivity, so
            // the receiver that uploadAttachment may have registered is removed.
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.ExtraAttachmentUpload);
            return;
        }

        Logger.d(Pair.create("LoggerHelper", "retryUploadAttachments"), "ATTACHMENT|ATTACHMENT_UPLOAD", "There is " + pendingAttachments.size() + " attachment(s) to upload");

        for (AttachmentUpload pendingAttachment : pendingAttachments) {
            if (pendingAttachment == null) {
                Logger.w(Pair.create("LoggerHelper", "uploadAttachment"), "ATTACHMENT|ATTACHMENT_UPLOAD", "attachmentUpload is null!");
                continue;
            }
            String requestId = pendingAttachment.getRequestId();
            // Rows without a request id are skipped and are never retried by this method.
            if (StringUtil.isBlank(requestId)) continue;

            List<String> operationIds = OperationService.getTaskList();

            // A row whose request id is already in the service's task list is left alone, so the
            // same request is not started twice.
            if (operationIds != null && operationIds.contains(requestId)) {
                Logger.d(Pair.create("LoggerHelper", "retryUploadAttachments"), "ATTACHMENT|ATTACHMENT_UPLOAD", " process already in queue, will be handled!");
            } else {
                uploadAttachment(context, pendingAttachment, true, null);
            }
        }
    }

    /**
     * isRetry is only logged and forwarded in OperationParams; reportCallback may be null and,
     * when given, is wrapped in AttachmentUploadCallback so the queued work can report back.
     */
    public static void uploadAttachment(Context context, AttachmentUpload attachmentUpload, boolean isRetry, ReportCallback reportCallback) {
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(Pair.create("LoggerHelper", "uploadAttachment"), "MY_BUSINESS|PROCCESS_DOWNLOAD", "listen to network until become available then start retry upload attachments");
            NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.ExtraAttachmentUpload);
            // When sending is unavailable the caller still receives onCompleted with the full
            // attachment size, and the method returns without queuing anything.
            if (reportCallback != null) reportCallback.onCompleted(attachmentUpload.getAttachmentSize());
            return;
        }

        // Sending is possible now, so the connectivity listener is no longer needed.
        NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.ExtraAttachmentUpload);

        // A missing file cannot be uploaded, so its stored record is removed through the provider
        // and the caller gets error code 2.
        if (!new File(attachmentUpload.getFilePath()).exists()) {
            AttachmentUploadProvider.getInstance().deleteAttachmentById(attachmentUpload.getId());
            if (reportCallback != null)
                reportCallback.onError(new LoggerError(2, "Attached files are not available"));
            return;
        }

        ExtraAttachmentUploadService service = ExtraAttachmentUploadService.instance;
        final String attachmentId = attachmentUpload.getId();
        // Bundles the caller's callback with the context and the upload so that the runnable and
        // the service can report progress and results.
        AttachmentUploadCallback attachmentUploadCallback = new AttachmentUploadCallback(reportCallback, context, attachmentUpload);

        Logger.d(Pair.create("ExtraAttachmentUploadService", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "prepare to update the attachment with attachmentId = " + attachmentId + " and isRetry = " + isRetry);
        // A blank id, or a missing stored row below, ends the call with only a warning;
        // reportCallback is not notified in either case.
        if (StringUtil.isBlank(attachmentId)) {
            Logger.w(Pair.create("ExtraAttachmentUploadService", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD", " attachmentId could not be null");
            return;
        }

        // The stored row, not the passed object, supplies the request id and net id used from here
        // on.
        AttachmentUpload storedUpload = AttachmentUploadProvider.getInstance().getAttachmentUploadById(attachmentId);
        if (storedUpload == null) {
            Logger.w(Pair.create("ExtraAttachmentUploadService", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD", "attachment could not be null");
            return;
        }

        Logger.d(Pair.create("ExtraAttachmentUploadService", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                StringFormatter.concat("isRetry : ", isRetry));
        // Connectivity is checked a second time; if it has been lost since the first check, the
        // receiver is registered again and nothing is queued.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(Pair.create("ExtraAttachmentUploadService", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "listen to network until become available then start retry upload attachments");
            NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.ExtraAttachmentUpload);
        } else if (service.existOperationInQueue(storedUpload.getRequestId(), attachmentId)) {
            Logger.w(Pair.create("ExtraAttachmentUploadService", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD", "operation exist in queue");
        } else {
            // The upload is queued under the same request id that is dispatched, with a random id
            // used when the stored one is blank.
            String requestId = storedUpload.getRequestId();
            if (StringUtil.isBlank(requestId)) requestId = UUID.randomUUID().toString();
            // The pair is registered before any work is dispatched, so the existOperationInQueue
            // check above will reject a repeat call for this upload.
            service.addOperationToQueue(requestId, attachmentId);
            TaskExecutor.execute(new UploadCallbackRunnable(attachmentUploadCallback, requestId, 2));
            OperationParams operationParams = new OperationParams(requestId, attachmentId, isRetry, attachmentUploadCallback);
            // As the log text says, a row without a net id first goes through event 1001 to obtain
            // an attachment id, while a row that has one goes straight to the upload queue.
            if (StringUtil.isBlank(storedUpload.getNetId())) {
                Logger.d(Pair.create("ExtraAttachmentUploadService", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        " netId is null, add to get attachment id request queue");
                service.sendEvent(1001, operationParams);
            } else {
                Logger.d(Pair.create("ExtraAttachmentUploadService", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        " netId is not empty, add to upload request queue");
                service.enqueueUpload(operationParams);
            }
        }
    }
}
