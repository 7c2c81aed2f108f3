/*
 * Runs an HTTP upload or download as a template. initialize fills the context, notification
 * objects and both parameter sets from an Intent, and must run before performOperation.
 * performOperation resets progress and asks the subclass for the expected length. It then opens a
 * connection through OperationService.httpStack, hands control to the subclass's transfer, and
 * always closes the connection afterwards. writeStream is a shared helper that pushes a local
 * stream into the request body, optionally starting at an offset.
 */
package net.gotev.uploadservice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import net.gotev.uploadservice.http.CallbackUrlSource;
import net.gotev.uploadservice.http.HttpConnection;

import org.json.JSONException;

import androidx.core.app.NotificationCompat;

/**
 * Base class for the HTTP upload and download tasks.
 */
public abstract class HttpOperationTask extends OperationTask {

    public HttpOperationTaskParameters httpParameters = null;
    public HttpConnection connection;

    /**
     * Both extras are read by key; "HttpOperationTaskParameters" is the key
     * HttpOperationRequest.populateIntent writes.
     */
    public final void initialize(Context context, Intent intent) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context, OperationService.namespace);
        handler = new Handler(Looper.getMainLooper());

        taskParameters = intent.getParcelableExtra("taskParameters");
        httpParameters = intent.getParcelableExtra("HttpOperationTaskParameters");
    }

    @Override
    public final void performOperation() throws IOException, CloneNotSupportedException, JSONException {
        Logger.debug("HttpOperationTask", "Starting upload/download task with");
        try {
            CollectionUtil.copyList(completedFiles).clear();

            // Only 0 is rejected; BinaryDownloadTask, for example, reports 2.
            if (getRequestType() == 0) {
                throw new RuntimeException("Unknown request type!");
            }

            bytesTransferred = 0;
            // Computed before any connection opens. For a download this is the temp or target file
            // size, and transfer may replace it once the server reports a length.
            totalLength = getFileLength();

            if (httpParameters.isCustomUserAgentDefined()) {
                httpParameters.addRequestHeader("User-Agent", httpParameters.getCustomUserAgent());
            }

            CallbackUrlSource callbackUrlSource = taskParameters.getCallbackUrlSource();
            // With no URL source there is no connection, so the finally block has nothing to
            // close.
            if (callbackUrlSource != null) {
                String serverUrlString = callbackUrlSource.getURL();

                connection = OperationService.httpStack.createNewConnection(httpParameters.getMethod(), serverUrlString, httpParameters.isUseTls());

                Logger.debug("HttpOperationTask", "range : " + httpParameters.getRange());

                transfer();
            }
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public abstract void transfer() throws IOException, CloneNotSupportedException, JSONException;

    public abstract long getFileLength();

    /**
     * Skips requestRange bytes before sending. For example, 10000 can be skipped as 4096, 4096 and
     * 1808. If skip returns 0, one byte is read to probe for end of stream; at end of stream the
     * loop stops, so fewer bytes may be counted.
     */
    public final void writeStream(InputStream inputStream, long requestRange) throws IOException {
        byte[] buf = new byte[4096];
        int read;
        if (requestRange > 0) {
            long skipped = 0;
            while (skipped < requestRange) {
                long n = inputStream.skip(requestRange - skipped);
                if (n <= 0) {
                    if (inputStream.read() < 0) {
                        break;
                    }
                    n = 1;
                }
                skipped += n;
            }
            // Adds only the bytes actually skipped to the progress count.
            bytesTransferred += skipped;
            Logger.debug("HttpOperationTask", "skipped : " + skipped);
        }
        // A read of 0 or -1 ends the loop. When running turns false, the chunk just read is
        // discarded unsent.
        while ((read = inputStream.read(buf, 0, buf.length)) > 0) {
            if (!running) {
                break;
            }
            connection.writeBody(buf, read);
            bytesTransferred += read;
            broadcastProgress(bytesTransferred, totalLength);
        }
    }
}
