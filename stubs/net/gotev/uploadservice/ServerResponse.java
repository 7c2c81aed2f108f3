package net.gotev.uploadservice;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * Stand-in for android-upload-service 3.x's ServerResponse (Maven Central serves only 4.x, where
 * it moved), which the copy of that library under src/main/java/net/gotev reports: the HTTP status
 * code, body and headers of a finished upload or download.
 */
public class ServerResponse {
    private final int httpCode;
    private final byte[] body;
    private final LinkedHashMap<String, String> headers;

    public ServerResponse(int httpCode, byte[] body, LinkedHashMap<String, String> headers) {
        this.httpCode = httpCode;
        this.body = body == null ? new byte[0] : body;
        this.headers = headers == null ? new LinkedHashMap<String, String>() : headers;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public byte[] getBody() {
        return body;
    }

    /** The body read as UTF-8. */
    public String getBodyAsString() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }
}
