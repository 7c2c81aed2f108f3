package net.gotev.uploadservice.http;

import java.io.IOException;

/**
 * Opens the connections of the upload and download tasks; OperationService holds the one in use.
 */
public interface HttpStack {
    HttpConnection createNewConnection(String method, String url, boolean useTls) throws IOException;
}
