/*
 * Downloads one URL with GET into a local file and reports the outcome as a pair of an HttpResult
 * and an integer code. The constructor fixes the method, a zero local size and no headers, so only
 * the RequestInfo's url and the target path vary. execute opens an HttpConnection, applies headers
 * and reads the status. On 200 or 206 it streams the body to the file through the IO file
 * strategy, then records the outcome in mType, mData and the code, and closes any connection it
 * opened in the finally block.
 */
package app.http2;

import app.callback.RequestInfo;
import app.util.FileUtil;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.io.STWIOFileHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.List;

public final class BaseHttpRequest {

    public final RequestInfo request;
    public final String filePath;
    public final List headers;
    public final long localFileSize;
    public final String method;

    public BaseHttpRequest(RequestInfo requestInfo, String filePath) {
        this.method = "GET";
        this.request = requestInfo;
        this.localFileSize = 0;
        this.headers = null;
        this.filePath = filePath;
    }

    /**
     * Build and execute the actual backend HTTP request
     *
     * @return {@link HttpResult} and a result code: 5 when the file was saved, 4 when saving the
     * file failed with an exception, 1 otherwise; null when there is no request.
     */
    public Pair<HttpResult, Integer> execute() {
        // A null request yields null rather than a pair, so callers must check before unpacking.
        if (this.request == null) {
            return null;
        }

        final String filePath = this.filePath;
        final long localFileSize = this.localFileSize;
        final HttpResult httpResult = new HttpResult();
        // Starts at 1, so any path that reaches neither the save nor the write-failure branch
        // returns 1, including an IOException from the connection.
        int result = 1;

        HttpConnection connection = null;
        try {
            connection = new HttpConnection(this.method, this.request.url);
            final HttpURLConnection urlConnection = connection.urlConnection;

            STWLoggerHelper.LOGGER.d(Pair.create("BaseHttpRequest", "executeHttpDownload"), "NETWORK|HTTP", "[localFileSize : " + localFileSize + ", range : " + localFileSize + "]");

            connection.applyHeaders(this.headers);

            final int responseCode = urlConnection.getResponseCode();
            STWLoggerHelper.LOGGER.d(Pair.create("BaseHttpRequest", "executeHttpDownload"), "NETWORK|HTTP", "responseCode : " + responseCode);

            // Only 200 and 206 are treated as a body to save; any other status, such as 404, takes
            // the failure branch with mType 18.
            if ((responseCode == HttpURLConnection.HTTP_OK) || (responseCode == HttpURLConnection.HTTP_PARTIAL)) {

                final String contentType = urlConnection.getContentType();
                final long contentLength = urlConnection.getContentLength();

                FileUtil.createParentFileIfNotExist(filePath);

                STWLoggerHelper.LOGGER.d(Pair.create("BaseHttpRequest", "executeHttpDownload"), "NETWORK|HTTP", "Download file | Content-Length=" + contentLength + ", Content-Type=" + contentType);

                // Expected total size is the local size plus this response's length. With
                // localFileSize 0 and a 1200-byte body this is 1200; when the server sends no
                // length, getContentLength gives -1, so mData becomes -1.
                httpResult.mData = localFileSize + contentLength;
                try (final InputStream inputStream = connection.openStream()) {
                    // The stream is closed by try-with-resources whether or not the write
                    // succeeds, before the outer finally closes the connection.
                    STWIOFileHelper.getIOFileStrategy().write(inputStream, filePath, false);
                    STWLoggerHelper.LOGGER.i(Pair.create("BaseHttpRequest", "executeHttpDownload"), "NETWORK|HTTP", "----> Download transaction succeeded");
                    // file saved
                    httpResult.mType = 17;
                    result = 5;
                } catch (FileNotFoundException e) {
                    // handled as a connection failure below
                    throw e;
                } catch (Exception e) {
                    STWLoggerHelper.LOGGER.e(Pair.create("BaseHttpRequest", "executeHttpDownload"), e, "NETWORK|HTTP", "Exception");
                    // exception while saving
                    httpResult.mType = 19;
                    // Replaces the expected-size number set above with the exception's message,
                    // which may be null.
                    httpResult.mData = e.getMessage();
                    result = 4;
                }
            } else {
                // download failed
                httpResult.mType = 18;
                STWLoggerHelper.LOGGER.i(Pair.create("BaseHttpRequest", "executeHttpDownload"), "NETWORK|HTTP", "----> Download transaction failed");
                result = 1;
            }
        } catch (IOException e) {
            // Also reached by a FileNotFoundException rethrown from the write; mType is then still
            // 0 and the code stays 1, though mData may already hold the expected size.
            STWLoggerHelper.LOGGER.e(Pair.create("BaseHttpRequest", "executeHttpDownload"), e, "NETWORK|HTTP", "IOException when initiating http connection");
        } finally {
            if (connection != null) {
                try {
                    // Close failures are only logged, so they cannot replace the pair being
                    // returned.
                    connection.close();
                } catch (Exception e) {
                    STWLoggerHelper.LOGGER.e(Pair.create("BaseHttpRequest", "executeHttpDownload"), e, "NETWORK|HTTP", "Error when trying to close HurlStack connection");
                }
            }
        }

        return Pair.create(httpResult, result);
    }
}
