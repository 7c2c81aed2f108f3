package net.gotev.uploadservice.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;

import net.gotev.uploadservice.NameValue;

/**
 * One HTTP request of an upload or download task: headers and body go out, then the response code,
 * headers and body are read; close or disconnect ends it.
 */
public interface HttpConnection {
    /** fixedLength streams exactly totalBytes of body; otherwise a body is sent chunked. */
    void setHeaders(List<NameValue> requestHeaders, boolean fixedLength, long totalBytes);

    void writeBody(byte[] bytes) throws IOException;

    void writeBody(byte[] bytes, int length) throws IOException;

    int getServerResponseCode() throws IOException;

    byte[] getServerResponseBody() throws IOException;

    InputStream getServerResponseBodyStream() throws IOException;

    LinkedHashMap<String, String> getServerResponseHeaders();

    int getContentLength();

    String getContentType();

    void disconnect();

    void close();
}
