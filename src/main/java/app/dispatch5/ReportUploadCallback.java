/*
 * Receives the log report files produced by the logger and turns the first one into a stored
 * attachment upload. onStart forwards the start to the ReportCallback. onFinish checks size and
 * path, saves the file as a new attachment_upload row with a fresh request id, caches it, and
 * hands it to AttachmentUploader.uploadAttachment, which reports to the same callback. Each
 * failure along the way ends in onError with code 1 or 2 when a callback is present.
 */
package app.dispatch5;

import app.media.StringUtil;
import app.di.PreferenceStore;
import androidx.sqlite.db.SupportSQLiteDatabase;
import database.DatabaseProvider;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.LoggerError;
import com.dormeren.smartms.lib.core.api.environment.logger.ReportCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload;
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;

import java.io.File;
import java.util.List;
import java.util.UUID;

public final class ReportUploadCallback implements STWLoggerHelper.Callback {
    /**
     * May be null; every use is guarded, so a null callback only silences the start, error and
     * upload reports.
     */
    public final ReportCallback callback;
    public final AttachmentUploader uploader;
    public final Context context;

    public ReportUploadCallback(AttachmentUploader uploader, ReportCallback callback, Context context) {
        this.uploader = uploader;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final Object doInBackground() {
        return null;
    }

    @Override
    public final void onStart() {
        if (callback != null) callback.onStarted();
    }

    @Override
    public final void onFinish(Object object) {
        // Unchecked cast: the result must be a List of File, and only its first element is used.
        List<File> files = (List<File>) object;
        if (files != null && !files.isEmpty()) {
            // The preference is read as kilobytes and multiplied by 1024, so a value of 102400
            // gives a limit of 104,857,600 bytes; a file exactly that size is still accepted.
            long maxSize = PreferenceStore.getPreferences(context).getInt(102400, "mobile_log_max_size") * 1024L;

            if (files.get(0).length() > maxSize) {
                STWLoggerHelper.LOGGER.w(Pair.create("LoggerHelper", "createReport"), "ATTACHMENT",
                        "finish creating log report files : but attachment exceed the max size allowed! ");
                if (callback != null)
                    callback.onError(new LoggerError(1, "The total size of the attachments exceeds the size limit allowed"));
            } else {
                String absolutePath = files.get(0).getAbsolutePath();
                if (StringUtil.isBlank(absolutePath)) {
                    Logger.w(Pair.create("LoggerHelper", "sendExtraAttachment"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "attachment path is empty!");
                    if (callback != null)
                        callback.onError(new LoggerError(2, "Attachment path is empty"));
                } else {
                    // The path is reopened through SecureFile and checked for existence before any
                    // row is written.
                    File file = SecureFile.createSecureFile(absolutePath);
                    if (file != null && file.exists()) {
                        AttachmentUpload attachmentUpload = new AttachmentUpload();
                        attachmentUpload.setFilePath(file.getPath());
                        attachmentUpload.setAttachmentSize(file.length());
                        // A fresh random request id is assigned here, because
                        // retryUploadAttachments skips rows whose request id is blank.
                        attachmentUpload.setRequestId(UUID.randomUUID().toString());

                        // obtains the provider singleton before the attachment is stored
                        AttachmentUploadProvider.getInstance();
                        Logger.d(Pair.create("AttachmentUploadDataProvider", "addAttachmentUpload"),
                                "ATTACHMENT|ATTACHMENT_DB_OPERATION", "addAttachment with argument attachment");
                        Logger.d(Pair.create("AttachmentUploadDao", "insert"),
                                "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Add new attachment upload ");
                        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                        Logger.d(Pair.create("AttachmentUploadDao", "getContentValues"),
                                "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Content Values for Attachment");
                        String filePath = attachmentUpload.getFilePath();
                        long attachmentSize = attachmentUpload.getAttachmentSize();
                        String netId = attachmentUpload.getNetId();
                        String requestId = attachmentUpload.getRequestId();
                        long uploadedBytes = attachmentUpload.getUploadedBytes();
                        int status = attachmentUpload.getStatus();
                        // The row is built column by column from the new item, so net id, uploaded
                        // bytes and status hold whatever values a new AttachmentUpload starts
                        // with.
                        ContentValues values = PreferenceStore.contentValuesOf("file_path", filePath);
                        values.put("file_size", Long.valueOf(attachmentSize));
                        values.put("net_id", netId);
                        values.put("request_id", requestId);
                        values.put("uploaded_bytes", Long.valueOf(uploadedBytes));
                        values.put("status", Integer.valueOf(status));
                        // Conflict algorithm 0 is SQLite's CONFLICT_NONE; only a positive row id
                        // is set as the attachment id and put in the provider's attachmentCache
                        // under that id, before uploadAttachment looks the record up by the same
                        // id.
                        long rowId = database.insert("attachment_upload", 0, values);
                        if (rowId > 0L) {
                            attachmentUpload.setId(String.valueOf(rowId));
                            AttachmentUploadProvider.attachmentCache.put(attachmentUpload.getId(), attachmentUpload);
                        }

                        // isRetry is false for a fresh report, and the original callback is passed
                        // on to receive the upload's completion or error.
                        AttachmentUploader.uploadAttachment(context, attachmentUpload, false, callback);
                    } else {
                        Logger.w(Pair.create("LoggerHelper", "sendExtraAttachment"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                                "attachment file is not exist!");
                        if (callback != null)
                            callback.onError(new LoggerError(2, "Attachment file does not exist"));
                    }
                }
            }
        } else if (callback != null) {
            STWLoggerHelper.LOGGER.w(Pair.create("LoggerHelper", "createReport"), "ATTACHMENT",
                    "failed to create log report files ! ");
            callback.onError(new LoggerError(2, "Attached files are not available"));
        }
    }
}
