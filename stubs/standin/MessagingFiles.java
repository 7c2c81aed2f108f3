package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The message attachments' files (HTTP side): GET /attachment_upload with an AttachmentSize header gives a new
 * attachment id; PUT /attachment_upload/<id>/<id> carries its bytes (appended); HEAD on that path tells how many
 * bytes are held (Content-Length); GET /attachment_download/<id> hands the bytes back. Keeps each id's bytes.
 * Ids are decimal numbers (the app reads them as such: AttachmentDownloadedSipRequest, ArchiveCoroutine). A device
 * reports a finished download with the SIP service AttachmentDownloaded; the server keeps who fetched each id.
 */
public final class MessagingFiles {
    private static final Map<StandInServer, Map<String, ByteArrayOutputStream>> FILES = new HashMap<>();
    private static final Map<StandInServer, Map<String, java.util.Set<String>>> FETCHED = new HashMap<>();
    private static final java.util.concurrent.atomic.AtomicLong NEXT_ID = new java.util.concurrent.atomic.AtomicLong(7000);

    private MessagingFiles() {
    }

    static void install(StandInServer server) {
        synchronized (FILES) {
            FILES.put(server, new HashMap<>());
            FETCHED.put(server, new HashMap<>());
        }
        server.sipSide().serve("AttachmentDownloaded", (device, request, body) -> {
            String id = body == null ? "" : String.valueOf(body.opt("AttachmentId"));
            synchronized (FILES) {
                if (!FILES.get(server).containsKey(id)) {
                    return SipSide.error("ATTACHMENT_NOT_FOUND");
                }
                FETCHED.get(server).computeIfAbsent(id, k -> new java.util.LinkedHashSet<>()).add(device.user.login);
            }
            return SipSide.ok(null);
        });
        server.httpSide().route("/attachment_upload", exchange -> serve(server, exchange, true));
        server.httpSide().route("/attachment_download/", exchange -> serve(server, exchange, false));
    }

    /** The bytes held for the attachment id, or null. */
    public static byte[] file(StandInServer server, String id) {
        synchronized (FILES) {
            ByteArrayOutputStream held = FILES.get(server).get(id);
            return held == null ? null : held.toByteArray();
        }
    }

    /** The logins of the users whose device reported the attachment id downloaded. */
    public static java.util.Set<String> fetchedBy(StandInServer server, String id) {
        synchronized (FILES) {
            return new java.util.LinkedHashSet<>(FETCHED.get(server).getOrDefault(id, java.util.Set.of()));
        }
    }

    /** Keeps bytes as a new attachment (as another user's app would upload them); returns its id. */
    public static String put(StandInServer server, byte[] bytes) {
        String id = String.valueOf(NEXT_ID.incrementAndGet());
        ByteArrayOutputStream held = new ByteArrayOutputStream();
        held.writeBytes(bytes);
        synchronized (FILES) {
            FILES.get(server).put(id, held);
        }
        return id;
    }

    /**
     * Plays the client of [fromLogin]: uploads [bytes] as a new attachment and sends [toLogin] a DISPLAY naming it, with
     * the headers (MediaType, AttachmentId, AttachmentSize) and body tags (Content, MimeType, FileName) the app's sender writes.
     */
    public static Messaging.Stored sendAttachmentAs(StandInServer server, String organization, String fromLogin, String toLogin,
                                                    String text, String mediaType, String mimeType, String fileName, byte[] bytes) {
        String id = put(server, bytes);
        try {
            org.json.JSONObject body = new org.json.JSONObject().put("Content", text).put("RequiresAck", false)
                    .put("IsHidden", false).put("MimeType", mimeType).put("FileName", fileName);
            return Messaging.sendAs(server, organization, fromLogin, toLogin, java.util.List.of("MediaType", mediaType,
                    "MessageClientId", UUID.randomUUID().toString(), "GroupMessage", "false", "AttachmentId", id,
                    "AttachmentSize", String.valueOf(bytes.length)), body);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(StandInServer server, com.sun.net.httpserver.HttpExchange exchange, boolean upload) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        // "/attachment_upload" (a new id), "/attachment_upload/<id>/<id>", "/attachment_download/<id>".
        String id = parts.length > 2 ? parts[2] : "";
        byte[] answer = new byte[0];
        int status = 200;
        ByteArrayOutputStream held;
        synchronized (FILES) {
            Map<String, ByteArrayOutputStream> files = FILES.get(server);
            if (upload && id.isEmpty() && "GET".equals(method)) {
                id = String.valueOf(NEXT_ID.incrementAndGet());
                files.put(id, new ByteArrayOutputStream());
                answer = id.getBytes(StandardCharsets.UTF_8);
            }
            held = files.get(id);
        }
        if (held == null) {
            status = 404;
        } else if (upload && ("PUT".equals(method) || "POST".equals(method))) {
            try (InputStream in = exchange.getRequestBody()) {
                byte[] bytes = in.readAllBytes();
                synchronized (FILES) {
                    held.writeBytes(bytes);
                }
            }
        } else if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(held.size()));
        } else if (!upload && "GET".equals(method)) {
            synchronized (FILES) {
                answer = held.toByteArray();
            }
        } else if (answer.length == 0) {
            status = 405;
        }
        server.httpSide().log(method + " " + path + " size=" + exchange.getRequestHeaders().getFirst("AttachmentSize")
                + " -> " + status + " " + (held == null ? "" : held.size() + " bytes held"));
        exchange.sendResponseHeaders(status, "HEAD".equals(method) || answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0 && !"HEAD".equals(method)) {
            exchange.getResponseBody().write(answer);
        }
    }
}
