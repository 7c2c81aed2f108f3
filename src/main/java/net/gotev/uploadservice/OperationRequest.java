package net.gotev.uploadservice;

import android.content.Context;
import android.content.Intent;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;

import java.util.UUID;

import net.gotev.uploadservice.http.CallbackUrlSource;

/**
 * Base of the upload and download requests: collects the operation parameters and hands the
 * operation to OperationService. A request without an id gets a random UUID.
 */
public abstract class OperationRequest {

    public final Context context;
    public final OperationTaskParameters operationParameters = new OperationTaskParameters();
    public OperationStatusDelegate delegate;

    public OperationRequest(Context context, String taskId, IOFileStrategy ioFileStrategy, CallbackUrlSource callbackUrlSource) {
        this.context = context;
        operationParameters.id = taskId == null || taskId.isEmpty() ? UUID.randomUUID().toString() : taskId;
        operationParameters.ioFileStrategy = ioFileStrategy;
        operationParameters.callbackUrlSource = callbackUrlSource;
    }

    /** The task class OperationService builds for this request: 1 to 4. */
    public abstract int getRequestType();

    public void validate() {
        if (operationParameters.getFiles().isEmpty()) {
            throw new IllegalArgumentException("Set the file of the operation");
        }
    }

    /** Keys read back by HttpOperationTask.initialize and OperationService.launchTask. */
    public void populateIntent(Intent intent) {
        intent.putExtra("taskParameters", operationParameters);
        intent.putExtra("taskClass", getRequestType());
    }

    public OperationRequest setNotificationConfig(OperationNotificationConfig config) {
        operationParameters.notificationConfig = config;
        return this;
    }

    public OperationRequest setAutoDeleteSuccessfullyCompletedFiles(boolean autoDelete) {
        operationParameters.autoDeleteSuccessfullyCompletedFiles = autoDelete;
        return this;
    }

    public OperationRequest setMaxRetries(int maxRetries) {
        operationParameters.maxRetries = Math.max(maxRetries, 0);
        return this;
    }

    public OperationRequest setFileSize(long fileSize) {
        operationParameters.fileSize = fileSize;
        return this;
    }

    /** Receives progress, completion, error and cancellation on the main thread. */
    public OperationRequest setDelegate(OperationStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public String startOperation() {
        return startOperation(0L);
    }

    /**
     * Validates the request and starts it; the notification id sets which notification it uses.
     *
     * @return the operation id
     */
    public String startOperation(long notificationId) {
        validate();
        operationParameters.notificationId = notificationId;
        String id = operationParameters.getId();
        if (delegate != null) {
            OperationService.delegates.put(id, delegate);
        }
        Intent intent = new Intent(OperationService.namespace + ".operationservice.action.operation");
        populateIntent(intent);
        OperationService.getInstance().launchTask(context, intent);
        return id;
    }
}
