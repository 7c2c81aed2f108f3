package app.http2;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * One HttpURLConnection opened for a BaseHttpRequest download: the method and URL are set when it
 * is created (an unreachable or malformed URL throws IOException then), request headers are added
 * from a list of (name, value) pairs, the body is read through openStream, and close releases the
 * connection.
 */
public final class HttpConnection {

    public final HttpURLConnection urlConnection;

    public HttpConnection(String method, String url) throws IOException {
        this.urlConnection = (HttpURLConnection) new URL(url).openConnection();
        this.urlConnection.setRequestMethod(method);
    }

    /** Each element is an android.util.Pair of header name and value; a null list adds none. */
    public void applyHeaders(List headers) {
        if (headers == null) {
            return;
        }
        for (Object header : headers) {
            Pair pair = (Pair) header;
            this.urlConnection.addRequestProperty((String) pair.first, (String) pair.second);
        }
    }

    public InputStream openStream() throws IOException {
        return this.urlConnection.getInputStream();
    }

    public void close() {
        this.urlConnection.disconnect();
    }
}
