package net.gotev.uploadservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.dormeren.smartms.lib.template.file.IOFileStrategy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.gotev.uploadservice.http.CallbackUrlSource;
import net.gotev.uploadservice.stream.DownloadedStream;
import net.gotev.uploadservice.stream.UploadStreamReader;

/**
 * Base class for HTTP upload and download requests.
 *
 * @see OperationRequest
 */
public abstract class HttpOperationRequest extends OperationRequest {
    /**
     * Sent to the service as a parcel extra under the same key HttpOperationTask.initialize reads.
     */
    public final HttpOperationTaskParameters requestParameters = new HttpOperationTaskParameters();

    @Override
    public final void populateIntent(Intent intent) {
        super.populateIntent(intent);
        intent.putExtra("HttpOperationTaskParameters", requestParameters);
    }

    public HttpOperationRequest(Context context, String taskId, IOFileStrategy ioFileStrategy, CallbackUrlSource callbackUrlSource) {
        super(context, taskId, ioFileStrategy, callbackUrlSource);
    }

    /**
     * Add header key, value pair to the request.
     * @param headerName name of the header
     * @param headerValue value of the header
     * @return {@link HttpOperationRequest}
     */
    public HttpOperationRequest addHeader(final String headerName, final String headerValue) {
        requestParameters.addRequestHeader(headerName, headerValue);
        return this;
    }

    /**
     * Add a string body parameter to be uploaded in the request.
     *
     * @param paramName name of the parameter
     * @param paramValue value of the parameter
     * @return {@link HttpOperationRequest}
     */
    public HttpOperationRequest addParameter(final String paramName, final String paramValue) {
        this.requestParameters.addRequestParameter(paramName, paramValue);
        return this;
    }

    /**
     * Add an array of string body parameters to be uploaded in the request.
     *
     * @param paramName name of the parameters
     * @param paramValues values of the parameters
     * @return {@link HttpOperationRequest}
     */
    public HttpOperationRequest addArrayParameter(final String paramName, final String... paramValues) {
        for (final String paramValue : paramValues) {
            this.requestParameters.addRequestParameter(paramName, paramValue);
        }
        return this;
    }

    /**
     * Add a list of string body parameters to be uploaded in the request.
     *
     * @param paramName name of the parameters
     * @param paramValues values of the parameters
     * @return {@link HttpOperationRequest}
     */
    public HttpOperationRequest addArrayParameter(final String paramName, final List<String> paramValues) {
        //noinspection Convert2streamapi
        for (final String paramValue : paramValues) {
            this.requestParameters.addRequestParameter(paramName, paramValue);
        }
        return this;
    }

    @Override
    public final void validate() {
        super.validate();

        CallbackUrlSource callbackUrlSource = operationParameters.getCallbackUrlSource();
        if (callbackUrlSource == null) {
            throw new IllegalArgumentException("Specify a CallbackUrlSource");
        }

        // The URL comes from the source at validation time; the task asks the source again when it
        // runs.
        final String url = callbackUrlSource.getURL();

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Specify a none empty URL");
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new IllegalArgumentException("Specify either http:// or https:// as protocol");
        }

        try {
            new URL(url);
        } catch (MalformedURLException e) {
            // MalformedURLException is checked, so it is rethrown unchecked to keep validate()
            // without a throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Set the basic auth header with credentials.
     * @param username basic auth username
     * @param password basic auth password
     * @return {@link HttpOperationRequest}
     */
    public HttpOperationRequest setBasicAuth(final String username, final String password) {
        // No check for a null username or password, so one would be sent as the text "null".
        final String creds = username + ":" + password;
        // NO_WRAP keeps the Base64 value on a single line so that it stays one header value.
        final String basicAuth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
        requestParameters.addRequestHeader("Authorization", basicAuth);
        return this;
    }

    /**
     * Set a different User-Agent header.
     * @param userAgent custom user agent string
     * @return {@link HttpOperationRequest}
     */
    public HttpOperationRequest setCustomUserAgent(final String userAgent) {
        this.requestParameters.setCustomUserAgent(userAgent);
        return this;
    }

    public HttpOperationRequest setMethod(final String method) {
        requestParameters.setMethod(method);
        return this;
    }

    public HttpOperationRequest setUseTls(final boolean useTls) {
        requestParameters.setUseTls(useTls);
        return this;
    }

    public HttpOperationRequest setUsesFixedLengthStreamingMode(final boolean usesFixedLengthStreamingMode) {
        requestParameters.setUsesFixedLengthStreamingMode(usesFixedLengthStreamingMode);
        return this;
    }

    public HttpOperationRequest setDownloadStream(DownloadedStream downloadedStream) {
        requestParameters.setDownloadedStream(downloadedStream);
        return this;
    }

    public HttpOperationRequest setInputStreamReader(UploadStreamReader iInputStreamReader) {
        requestParameters.setiInputStreamReader(iInputStreamReader);
        return this;
    }

    public HttpOperationRequest setRange(final long range) {
        // Zero or a negative range is ignored, so no Range header is sent and the transfer starts
        // from byte 0.
        if (range > 0) {
            requestParameters.addRequestHeader("Range", "bytes=" + range + "-");
            requestParameters.setRange(range);
        }
        return this;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics erase the cast, so the checked exception reaches the caller unchanged.
        throw (T) thrown;
    }
}
