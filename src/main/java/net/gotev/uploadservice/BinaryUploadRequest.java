package net.gotev.uploadservice;

import android.content.Context;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;

import java.io.FileNotFoundException;
import java.util.List;

import net.gotev.uploadservice.http.CallbackUrlSource;

/**
 * Request that uploads one file as the raw HTTP body (run by BinaryUploadTask); the parameter
 * setters log an error and leave the request unchanged, since a binary upload sends no body
 * parameters.
 */
public class BinaryUploadRequest extends HttpOperationRequest {

    public BinaryUploadRequest(Context context, String taskId, IOFileStrategy ioFileStrategy, CallbackUrlSource callbackUrlSource) {
        super(context, taskId, ioFileStrategy, callbackUrlSource);
    }

    @Override
    public final int getRequestType() {
        // Must match BinaryUploadTask.getRequestType().
        return 1;
    }

    /**
     * Set the file to upload. Note that this method will clear files already defined for upload.
     *
     * @param path absolute path of the file
     * @return {@link BinaryUploadRequest}
     * @throws FileNotFoundException if the file doesn't exist or is not readable
     */
    public BinaryUploadRequest setFileToUpload(Context context, String path) throws FileNotFoundException, SecurityException {
        // Only one file is kept, because the task always reads element 0 of the file list.
        operationParameters.getFiles().clear();
        operationParameters.addFile(new OperationFile(context, path));
        return this;
    }

    @Override
    public BinaryUploadRequest setMethod(String method) {
        super.setMethod(method);
        return this;
    }

    @Override
    public BinaryUploadRequest setMaxRetries(int maxRetries) {
        super.setMaxRetries(maxRetries);
        return this;
    }

    @Override
    public BinaryUploadRequest addHeader(String headerName, String headerValue) {
        super.addHeader(headerName, headerValue);
        return this;
    }

    @Override
    public HttpOperationRequest addArrayParameter(String paramName, String... paramValues) {
        Logger.error(getClass().getSimpleName(), "This upload method does not support adding parameters");
        return this;
    }

    @Override
    public HttpOperationRequest addArrayParameter(String paramName, List<String> paramValues) {
        Logger.error(getClass().getSimpleName(), "This upload method does not support adding parameters");
        return this;
    }

    @Override
    public HttpOperationRequest addParameter(String paramName, String paramValue) {
        Logger.error(getClass().getSimpleName(), "This upload method does not support adding parameters");
        return this;
    }

    @Override
    public BinaryUploadRequest setNotificationConfig(OperationNotificationConfig operationNotificationConfig) {
        super.setNotificationConfig(operationNotificationConfig);
        return this;
    }

    @Override
    public BinaryUploadRequest setAutoDeleteSuccessfullyCompletedFiles(boolean autoDelete) {
        super.setAutoDeleteSuccessfullyCompletedFiles(autoDelete);
        return this;
    }

    @Override
    public BinaryUploadRequest setUseTls(boolean useTls) {
        super.setUseTls(useTls);
        return this;
    }

    @Override
    public BinaryUploadRequest setUsesFixedLengthStreamingMode(boolean useFixedLengthStreamingMode) {
        super.setUsesFixedLengthStreamingMode(useFixedLengthStreamingMode);
        return this;
    }

    @Override
    public BinaryUploadRequest setBasicAuth(String username, String password) {
        super.setBasicAuth(username, password);
        return this;
    }

    @Override
    public BinaryUploadRequest setCustomUserAgent(String userAgent) {
        super.setCustomUserAgent(userAgent);
        return this;
    }

    @Override
    public BinaryUploadRequest setRange(long range) {
        // Values of zero or less are dropped by the superclass, so no Range header is added for
        // them.
        super.setRange(range);
        return this;
    }
}
