package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The log (bug report) upload of the Business part: GET /log_upload with an AttachmentSize header gives a new
 * upload id (the net id); PUT /log_upload/<id> carries the archive's bytes; HEAD /log_upload/<id> tells how many
 * bytes are held. Keeps each upload's bytes.
 */
public final class BusinessLogs {
    private static final Map<String, ByteArrayOutputStream> UPLOADS = new ConcurrentHashMap<>();

    private BusinessLogs() {
    }

    /** The bytes held for the upload id, or null. */
    public static byte[] upload(String id) {
        ByteArrayOutputStream held = UPLOADS.get(id);
        return held == null ? null : held.toByteArray();
    }

    static void install(StandInServer server) {
        server.httpSide().route("/log_upload", exchange -> {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String id = path.startsWith("/log_upload/") ? path.substring("/log_upload/".length()) : "";
            ByteArrayOutputStream held = UPLOADS.get(id);
            byte[] answer = new byte[0];
            int status = 200;
            if ("GET".equals(method) && id.isEmpty()) {
                id = UUID.randomUUID().toString();
                UPLOADS.put(id, new ByteArrayOutputStream());
                answer = id.getBytes(StandardCharsets.UTF_8);
            } else if (held == null) {
                status = 404;
            } else if ("PUT".equals(method) || "POST".equals(method)) {
                try (InputStream in = exchange.getRequestBody()) {
                    held.write(in.readAllBytes());
                }
            } else if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(held.size()));
            }
            server.httpSide().log(method + " " + path + " size=" + exchange.getRequestHeaders().getFirst("AttachmentSize")
                    + " -> " + status + " " + (held == null ? new String(answer, StandardCharsets.UTF_8) : held.size() + " bytes held"));
            exchange.sendResponseHeaders(status, "HEAD".equals(method) ? -1 : (answer.length == 0 ? -1 : answer.length));
            if (answer.length > 0) {
                exchange.getResponseBody().write(answer);
            }
        });
    }
}
