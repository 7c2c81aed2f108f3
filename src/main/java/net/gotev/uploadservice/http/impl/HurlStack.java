package net.gotev.uploadservice.http.impl;

import java.io.IOException;

import app.download.HttpUploadConnection;
import net.gotev.uploadservice.http.HttpConnection;
import net.gotev.uploadservice.http.HttpStack;

/**
 * The default stack: each connection is an HttpURLConnection (HttpUploadConnection, which also
 * takes the app's TLS socket factory when useTls is set).
 */
public class HurlStack implements HttpStack {
    private final boolean followRedirects;
    private final int readTimeout;

    public HurlStack() {
        this(true, 30000);
    }

    public HurlStack(boolean followRedirects, int readTimeout) {
        this.followRedirects = followRedirects;
        this.readTimeout = readTimeout;
    }

    @Override
    public HttpConnection createNewConnection(String method, String url, boolean useTls) throws IOException {
        return new HttpUploadConnection(method, readTimeout, url, followRedirects, useTls);
    }
}
