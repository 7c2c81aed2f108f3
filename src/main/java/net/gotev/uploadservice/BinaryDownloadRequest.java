/*
 * Builds a download request for a single file: each setter forwards to HttpOperationRequest and
 * returns this typed as BinaryDownloadRequest, so chained calls keep access to setFileToDownload.
 * Body parameters are refused with a logged error, and fixed-length streaming is always stored as
 * off. BinaryDownloadTask reads the file list and Range value set here when the request runs.
 */
package net.gotev.uploadservice;

import android.content.Context;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;

import java.io.FileNotFoundException;
import java.util.List;

import net.gotev.uploadservice.http.CallbackUrlSource;

public class BinaryDownloadRequest extends HttpOperationRequest {

    public BinaryDownloadRequest(Context context, IOFileStrategy ioFileStrategy, CallbackUrlSource callbackUrlSource) {
        this(context, null, ioFileStrategy, callbackUrlSource);
    }

    public BinaryDownloadRequest(Context context, String taskId, IOFileStrategy ioFileStrategy, CallbackUrlSource callbackUrlSource) {
        super(context, taskId, ioFileStrategy, callbackUrlSource);
    }

    @Override
    public final int getRequestType() {
        // Kept equal to the value BinaryDownloadTask reports for its own request type.
        return 2;
    }

    @Override
    public BinaryDownloadRequest setMethod(String method) {
        super.setMethod(method);
        return this;
    }

    /**
     * Set the name of the file to download. Note that this method will clear files already defined for download.
     *
     * @param path absolute path of the file
     * @return {@link BinaryDownloadRequest}
     * @throws FileNotFoundException if the file doesn't exist
     * @throws SecurityException if the application doesn't have permission to access the device file system where it should get the files
     */
    public BinaryDownloadRequest setFileToDownload(Context context, String path) throws FileNotFoundException, SecurityException {
        // Clearing first leaves exactly one file, which BinaryDownloadTask reads at index 0 for
        // both its target path and its length.
        operationParameters.getFiles().clear();
        operationParameters.addFile(new OperationFile(context, path, true));
        return this;
    }

    @Override
    public BinaryDownloadRequest setMaxRetries(int maxRetries) {
        super.setMaxRetries(maxRetries);
        return this;
    }

    @Override
    public BinaryDownloadRequest addHeader(String headerName, String headerValue) {
        super.addHeader(headerName, headerValue);
        return this;
    }

    /**
     * The parameter is only logged and dropped, never stored. The return type is
     * HttpOperationRequest, so a chain continued after this call loses the BinaryDownloadRequest
     * setters; the same holds for the two overloads below.
     */
    @Override
    public HttpOperationRequest addArrayParameter(String paramName, String... paramValues) {
        Logger.error(getClass().getSimpleName(), "This download method does not support adding parameters");
        return this;
    }

    @Override
    public HttpOperationRequest addArrayParameter(String paramName, List<String> paramValues) {
        Logger.error(getClass().getSimpleName(), "This download method does not support adding parameters");
        return this;
    }

    @Override
    public HttpOperationRequest addParameter(String paramName, String paramValue) {
        Logger.error(getClass().getSimpleName(), "This download method does not support adding parameters");
        return this;
    }

    @Override
    public BinaryDownloadRequest setNotificationConfig(OperationNotificationConfig operationNotificationConfig) {
        super.setNotificationConfig(operationNotificationConfig);
        return this;
    }

    @Override
    public BinaryDownloadRequest setAutoDeleteSuccessfullyCompletedFiles(boolean autoDelete) {
        super.setAutoDeleteSuccessfullyCompletedFiles(autoDelete);
        return this;
    }

    @Override
    public BinaryDownloadRequest setUseTls(boolean useTls) {
        super.setUseTls(useTls);
        return this;
    }

    @Override
    public BinaryDownloadRequest setUsesFixedLengthStreamingMode(boolean useFixedLengthStreamingMode) {
        // The argument is ignored and false is stored on every call, so callers cannot switch this
        // mode on for a download.
        super.setUsesFixedLengthStreamingMode(false);
        return this;
    }

    @Override
    public BinaryDownloadRequest setBasicAuth(String username, String password) {
        super.setBasicAuth(username, password);
        return this;
    }

    @Override
    public BinaryDownloadRequest setCustomUserAgent(String userAgent) {
        super.setCustomUserAgent(userAgent);
        return this;
    }

    @Override
    public BinaryDownloadRequest setRange(long range) {
        // The parent class adds a Range header and stores the value only when range > 0.
        // BinaryDownloadTask later compares the stored value with the temp file size:
        // setRange(5000) with 7000 bytes already saved adds bytes=7000-.
        super.setRange(range);
        return this;
    }
}
