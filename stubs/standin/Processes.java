/*
 * A part of the server stand-in (see StandInServer): MyBusiness processes and templates.
 * It answers on the SIP side (SipSide.serve) and the HTTP side (HttpSide.route) from the Directory's state.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Processes {

    /** The template list's timestamp each device was last sent (its ProcessTemplates ToTimestamp). */
    private final Map<Directory.Device, Long> templatesSent = new HashMap<>();

    /** Each upload's net id (GET /process_upload) and the bytes PUT to it. */
    private final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
    /** The processes sent to the server, by ProcessId: the last version each one got (ProcessUpdate). */
    private final Map<String, Kept> kept = new LinkedHashMap<>();
    /** What the server relayed to each user (ProcessUpdated), by login: what his app is sent, or would be. */
    private final Map<String, List<JSONObject>> relayed = new HashMap<>();
    /** The PDFs the server rendered for Forward (GenerateProcessPdf), by their net id (/process_export_download/<id>). */
    private final Map<String, byte[]> pdfs = new HashMap<>();

    /** A process as the server keeps it: its owner, last version, action, recipients and package. */
    public static final class Kept {
        public final String processId;
        public final Directory.User owner;
        /** Who holds the lead on it now (ProcessOwnerRequest "request"); null while nobody does. */
        public Directory.User lead;
        public String action;
        public int version;
        public JSONObject metadata = new JSONObject();
        public byte[] zip;

        Kept(String processId, Directory.User owner) {
            this.processId = processId;
            this.owner = owner;
        }

        /** The ProcessUpdated body of its kept version, sent by this user at this server date. */
        JSONObject updated(Directory.User from, String serverDate) {
            try {
                return new JSONObject().put("ProcessId", processId).put("Action", action).put("Version", version)
                        .put("ServerDate", serverDate).put("Sender", from.login).put("Metadata", metadata);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final Map<StandInServer, Processes> PARTS = new HashMap<>();

    private Processes() {
    }

    /** The processes this server keeps (ProcessId -> process), in the order they were first sent. */
    public static Map<String, Kept> kept(StandInServer server) {
        Processes processes;
        synchronized (PARTS) {
            processes = PARTS.get(server);
        }
        synchronized (processes.kept) {
            return new LinkedHashMap<>(processes.kept);
        }
    }

    /** The ProcessUpdated bodies the server relayed to the user of this login. */
    public static List<JSONObject> relayedTo(StandInServer server, String login) {
        Processes processes;
        synchronized (PARTS) {
            processes = PARTS.get(server);
        }
        synchronized (processes.relayed) {
            return new ArrayList<>(processes.relayed.getOrDefault(login, List.of()));
        }
    }

    /**
     * What another user does on his device: he (the owner or a participant of the kept process) sends a new version
     * of it, "submit", the last version's package with himself as its sender; the server keeps it, as the app's
     * ProcessUpdate, and relays ProcessUpdated to the others. Returns the version kept.
     */
    public static int submitAs(StandInServer server, String login, String processId) throws IOException, JSONException {
        return sendAs(server, login, processId, "submit");
    }

    /**
     * The same with another action, e.g. "complete": the new version's action, which moves the service order linked
     * to the process on, as the app's ProcessUpdate does (Scheduling.processStep). Returns the version kept.
     */
    public static int sendAs(StandInServer server, String login, String processId, String action) throws IOException, JSONException {
        Processes processes;
        synchronized (PARTS) {
            processes = PARTS.get(server);
        }
        Kept process;
        synchronized (processes.kept) {
            process = processes.kept.get(processId);
        }
        Directory.User user = process.owner.organization.user(login);
        if (process.owner != user && !participant(process, user)) {
            throw new IllegalStateException(user + " takes no part in " + processId);
        }
        JSONObject metadata = new JSONObject(process.metadata.toString());
        String sender = metadata.optString("Sender");
        metadata.put("Action", action).put("SenderName", user.displayName)
                .put("Sender", user.phone + (sender.contains("@") ? sender.substring(sender.indexOf('@')) : ""));
        int version = process.version + 1;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(process.zip)); ZipOutputStream out = new ZipOutputStream(bytes)) {
            // The version's folder (v<n>/) is renamed to the new version's; its metadata.json is the new metadata.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                out.putNextEntry(new ZipEntry(entry.getName().replace("v" + process.version + "/", "v" + version + "/")));
                out.write(entry.getName().endsWith("metadata.json") ? metadata.toString().getBytes(StandardCharsets.UTF_8) : in.readAllBytes());
                out.closeEntry();
            }
        }
        String attachmentId = UUID.randomUUID().toString();
        synchronized (processes.uploads) {
            processes.uploads.put(attachmentId, bytes);
        }
        synchronized (process) {
            process.zip = bytes.toByteArray();
            process.metadata = metadata;
            process.action = action;
            process.version = version;
        }
        server.sipSide().log("ProcessUpdate " + processId + " v" + version + " " + action + " by " + user);
        Scheduling.processStep(server, processId, action);
        processes.relay(server, user, process, metadata.optJSONArray("Participants"), attachmentId, process.zip.length);
        return version;
    }

    /**
     * What the user does on another of his devices: he reads the due-date notices of a process (the "due soon" one,
     * the "due" one or both); the server syncs it to his signed-in devices (ProcessSyncDueDateRead).
     */
    public static void dueDateReadAs(StandInServer server, String login, String processId, boolean soonRead, boolean dueRead)
            throws JSONException {
        JSONObject body = new JSONObject().put("ProcessId", processId);
        if (soonRead) {
            body.put("DueDateSoonNotificationRead", true);
        }
        if (dueRead) {
            body.put("DueDateNotificationRead", true);
        }
        server.sipSide().log("sent ProcessSyncDueDateRead " + body + " to " + login);
        for (Directory.Device device : server.directory().devices()) {
            if (device.user.login.equals(login) && device.sessionCallId != null) {
                server.sipSide().sendService(device, "ProcessSyncDueDateRead", body);
            }
        }
    }

    /**
     * What the scheduling back office does for a new service order (Scheduling.assign): a process of the
     * organization's template tagged "scheduling", named after the order, its version 1 with the user as its
     * participant (its start/stop field empty), kept with the user as its owner and sent to his signed-in devices
     * (ProcessUpdated naming the package, which /process_download serves); none for an organization without one.
     */
    static void assign(StandInServer server, Directory.User user, String processId, String label) {
        Processes processes;
        synchronized (PARTS) {
            processes = PARTS.get(server);
        }
        JSONObject template = null;
        for (int i = 0; i < user.organization.processTemplates.length(); i++) {
            if ("scheduling".equals(user.organization.processTemplates.optJSONObject(i).optString("Tag"))) {
                template = user.organization.processTemplates.optJSONObject(i);
            }
        }
        if (template == null) {
            return;
        }
        Kept process = new Kept(processId, user);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(packageOf(template))); ZipOutputStream out = new ZipOutputStream(bytes)) {
            JSONObject values = new JSONObject();
            JSONObject field = startStopField(template);
            if (field != null) {
                values.put(field.optString("uuid"), new JSONObject());
            }
            process.metadata.put("ProcessId", processId).put("TemplateId", template.optString("TemplateId")).put("Label", label)
                    .put("Tag", "scheduling").put("Action", "submit").put("Version", 1).put("Sender", "backoffice")
                    .put("SenderName", "Back office").put("Recipients", new JSONArray().put(Calls.id(user)))
                    .put("Participants", new JSONArray().put(Calls.id(user))).put("GroupNames", new JSONObject())
                    .put("SubscriberNames", new JSONObject().put(Calls.id(user), user.displayName));
            // The template's package (template/template.json), then the version's folder.
            out.putNextEntry(in.getNextEntry());
            out.write(in.readAllBytes());
            out.putNextEntry(new ZipEntry("v1/metadata.json"));
            out.write(process.metadata.toString().getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("v1/values.json"));
            out.write(values.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        process.zip = bytes.toByteArray();
        process.action = "submit";
        process.version = 1;
        String attachmentId = UUID.randomUUID().toString();
        synchronized (processes.uploads) {
            processes.uploads.put(attachmentId, bytes);
        }
        synchronized (processes.kept) {
            processes.kept.put(processId, process);
        }
        processes.sendUpdated(server, user, "standin", process.updated(user, java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
                .toString()), attachmentId, process.zip.length);
    }

    /** The template's first field of type "startstop" (its "uuid", its "options" "start" and "stop"); null when it has none. */
    private static JSONObject startStopField(JSONObject template) {
        JSONArray blocks = template.optJSONArray("blocks");
        for (int i = 0; blocks != null && i < blocks.length(); i++) {
            JSONArray fields = blocks.optJSONObject(i).optJSONArray("fields");
            for (int j = 0; fields != null && j < fields.length(); j++) {
                if ("startstop".equals(fields.optJSONObject(j).optString("type"))) {
                    return fields.optJSONObject(j);
                }
            }
        }
        return null;
    }

    /**
     * The step a process's new version takes, as the app sends it: its action; for a draft of a template with a
     * start/stop field (the app's start and stop of a process save that field), "stop" when the field holds its stop,
     * "start" when it holds its start only.
     */
    private static String step(Directory directory, JSONObject metadata, byte[] zip) {
        JSONObject template = template(directory, metadata.optString("TemplateId"));
        JSONObject field = template == null ? null : startStopField(template);
        String action = metadata.optString("Action", "submit");
        if (!"draft".equals(action) || field == null) {
            return action;
        }
        JSONObject value = jsonOf(zip, "values.json").optJSONObject(field.optString("uuid"));
        JSONObject options = field.optJSONObject("options");
        for (String option : new String[]{"stop", "start"}) {
            JSONObject given = options == null ? null : options.optJSONObject(option);
            if (value != null && given != null && value.has(given.optString("uuid"))) {
                return option;
            }
        }
        return action;
    }

    /** Registers this part's requests on the server's two sides. */
    static void install(StandInServer server) {
        Processes processes = new Processes();
        synchronized (PARTS) {
            PARTS.put(server, processes);
        }
        // A process version's package: GET gives a net id, PUT /process_upload/<id> its bytes, HEAD how many are held.
        server.httpSide().route("/process_upload", exchange -> processes.upload(server, exchange));
        server.httpSide().route("/process_export_upload", exchange -> processes.upload(server, exchange));
        // GET /process_download/<net id>[/<version>]: a version's package, as ProcessUpdated named it (AttachmentId).
        server.httpSide().route("/process_download/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            byte[] zip;
            synchronized (processes.uploads) {
                ByteArrayOutputStream held = parts.length > 2 ? processes.uploads.get(parts[2]) : null;
                zip = held == null ? null : held.toByteArray();
            }
            server.httpSide().log("GET " + exchange.getRequestURI() + " -> " + (zip == null ? 404 : 200 + " " + zip.length + " bytes"));
            if (zip == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        // Forward: the app uploads the process (/process_export_upload) and asks for its PDF (GenerateProcessPdf); the server renders
        // it from that package, sends ProcessPdfReady (AttachmentId) and serves it at /process_export_download/<id>.
        server.sipSide().serve("GenerateProcessPdf", (device, request, body) -> processes.pdf(server, device, request, body));
        server.httpSide().route("/process_export_download/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            byte[] pdf;
            synchronized (processes.pdfs) {
                pdf = parts.length > 2 ? processes.pdfs.get(parts[2]) : null;
            }
            server.httpSide().log("GET " + exchange.getRequestURI() + " -> " + (pdf == null ? 404 : 200 + " " + pdf.length + " bytes"));
            exchange.sendResponseHeaders(pdf == null ? 404 : 200, pdf == null ? -1 : pdf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pdf == null ? new byte[0] : pdf);
            }
        });
        // The app's ProcessUpdate (a version uploaded): keep it, answer ProcessUpdateSuccess, relay it to the recipients.
        server.sipSide().serve("ProcessUpdate", (device, request, body) -> processes.update(server, device, request, body));
        // Take the lead of a kept process (Action "request") or give it back ("cancel"): ProcessOwnerRequestSuccess from its state.
        server.sipSide().serve("ProcessOwnerRequest", (device, request, body) -> processes.lead(server, device, request, body));
        // MyBusiness is allowed to the organizations that have process templates.
        server.sipSide().addSettings((user, settings) -> {
            if (user.organization.processTemplates.length() > 0) {
                settings.put("AllowMyBusiness", true);
            }
        });
        // After the sign-in the device gets its organization's templates (ProcessTemplates), once per list.
        server.sipSide().sessionListeners.add(device -> processes.sendTemplates(server.sipSide(), device));
        // GET /template_download/<templateUUID>/<version>: the template's package (TemplateUrlProvider).
        server.httpSide().route("/template_download/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            JSONObject template = parts.length == 4 ? template(server.directory(), parts[2]) : null;
            byte[] zip = template == null || !parts[3].equals(String.valueOf(template.optInt("Version", 1))) ? null : packageOf(template);
            server.httpSide().log("GET " + exchange.getRequestURI() + " -> " + (zip == null ? 404 : 200 + " " + zip.length + " bytes"));
            if (zip == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
    }

    private void upload(StandInServer server, com.sun.net.httpserver.HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String id = parts.length > 2 ? parts[2] : "";
        byte[] answer = new byte[0];
        ByteArrayOutputStream held;
        synchronized (uploads) {
            if (id.isEmpty() && "GET".equals(method)) {
                id = UUID.randomUUID().toString();
                uploads.put(id, new ByteArrayOutputStream());
                answer = id.getBytes(StandardCharsets.UTF_8);
            }
            held = uploads.get(id);
        }
        int status = held == null ? 404 : 200;
        if (held != null && ("PUT".equals(method) || "POST".equals(method))) {
            try (InputStream in = exchange.getRequestBody()) {
                byte[] bytes = in.readAllBytes();
                synchronized (uploads) {
                    held.writeBytes(bytes);
                }
            }
        } else if (held != null && "HEAD".equals(method)) {
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(held.size()));
        } else if (held != null && answer.length == 0) {
            status = 405;
        }
        server.httpSide().log(method + " " + exchange.getRequestURI().getPath() + " ProcessId="
                + exchange.getRequestHeaders().getFirst("ProcessId") + " -> " + status + (held == null ? "" : " " + held.size() + " bytes held"));
        exchange.sendResponseHeaders(status, "HEAD".equals(method) || answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    /** A ProcessUpdate: the uploaded package (attachmentid) becomes the process's version. */
    private SipSide.Answer update(StandInServer server, Directory.Device device, javax.sip.message.Request request, JSONObject body)
            throws JSONException {
        String processId = body.optString("ProcessId", "");
        String attachmentId = SipSide.header(request, "attachmentid");
        String requestId = SipSide.header(request, "requestid");
        byte[] zip;
        synchronized (uploads) {
            ByteArrayOutputStream held = attachmentId == null ? null : uploads.get(attachmentId);
            zip = held == null ? null : held.toByteArray();
        }
        if (processId.isEmpty() || zip == null) {
            return SipSide.error(processId.isEmpty() ? "INVALID_PARAMETERS" : "ATTACHMENT_NOT_FOUND");
        }
        Kept process;
        synchronized (kept) {
            process = kept.computeIfAbsent(processId, id -> new Kept(id, device.user));
        }
        if (process.owner != device.user && !participant(process, device.user)) {
            return SipSide.error("NOT_ALLOWED");
        }
        JSONObject metadata = metadataOf(zip);
        process.zip = zip;
        process.metadata = metadata;
        process.action = metadata.optString("Action", "submit");
        process.version = body.has("Version") ? body.optInt("Version") : process.version;
        String serverDate = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
        JSONArray recipients = metadata.optJSONArray("Recipients") == null ? new JSONArray() : metadata.optJSONArray("Recipients");
        JSONArray participants = metadata.optJSONArray("Participants") == null ? new JSONArray() : metadata.optJSONArray("Participants");
        Scheduling.processStep(server, processId, step(server.directory(), metadata, zip));
        JSONObject success = new JSONObject().put("ProcessId", processId).put("ServerDate", serverDate)
                .put("Action", process.action).put("Recipients", recipients).put("Participants", participants);
        SipSide.Answer answer = SipSide.ok(null);
        answer.then = () -> {
            server.sipSide().send(device, "standin", "ProcessUpdateSuccess", success.toString(), "MessageType", "SERVICE",
                    "ServiceMessageType", "ProcessUpdateSuccess", "RequestId", requestId);
            relay(server, device.user, process, participants, attachmentId, zip.length);
            // The sender's own devices hear of the version kept too (its current version, as every participant's).
            JSONObject updated = process.updated(device.user, serverDate);
            server.sipSide().log("sent ProcessUpdated " + processId + " v" + process.version + " to " + device.user);
            server.sipSide().send(device, "standin", "ProcessUpdated", updated.toString(), "MessageType", "SERVICE",
                    "ServiceMessageType", "ProcessUpdated", "AttachmentId", attachmentId, "AttachmentSize", String.valueOf(zip.length));
        };
        return answer;
    }

    /** A ProcessOwnerRequest: a participant takes the lead ("request") or gives back the one he holds ("cancel"). */
    private SipSide.Answer lead(StandInServer server, Directory.Device device, javax.sip.message.Request request, JSONObject body)
            throws JSONException {
        String processId = body.optString("ProcessId", "");
        String action = body.optString("Action", "");
        Kept process;
        synchronized (kept) {
            process = kept.get(processId);
        }
        if (process == null || process.owner != device.user && !participant(process, device.user)) {
            return SipSide.error(process == null ? "PROCESS_NOT_FOUND" : "NOT_ALLOWED");
        }
        synchronized (process) {
            if ("request".equals(action)) {
                process.lead = device.user;
            } else if ("cancel".equals(action) && process.lead == device.user) {
                process.lead = null;
            } else {
                return SipSide.error("INVALID_PARAMETERS");
            }
        }
        server.sipSide().log("lead of " + processId + " " + action + " by " + device.user);
        Scheduling.processStep(server, processId, action);
        JSONObject success = new JSONObject().put("ProcessId", processId).put("Action", action)
                .put("ServerDate", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        SipSide.Answer answer = SipSide.ok(null);
        answer.then = () -> server.sipSide().send(device, "standin", "ProcessOwnerRequestSuccess", success.toString(), "MessageType",
                "SERVICE", "ServiceMessageType", "ProcessOwnerRequestSuccess", "RequestId", SipSide.header(request, "requestid"));
        return answer;
    }

    /** A GenerateProcessPdf: the uploaded package (AttachmentId) rendered as a one-page PDF of its metadata and values. */
    private SipSide.Answer pdf(StandInServer server, Directory.Device device, javax.sip.message.Request request, JSONObject body) {
        String processId = SipSide.header(request, "processid");
        String attachmentId = body.optString("AttachmentId", "");
        byte[] zip;
        synchronized (uploads) {
            ByteArrayOutputStream held = uploads.get(attachmentId);
            zip = held == null ? null : held.toByteArray();
        }
        if (zip == null || processId == null) {
            return SipSide.error(zip == null ? "ATTACHMENT_NOT_FOUND" : "INVALID_PARAMETERS");
        }
        byte[] pdf = pdfOf("Process " + processId + " " + metadataOf(zip));
        String pdfId = UUID.randomUUID().toString();
        synchronized (pdfs) {
            pdfs.put(pdfId, pdf);
        }
        SipSide.Answer answer = SipSide.ok(null);
        answer.then = () -> server.sipSide().send(device, "standin", "ProcessPdfReady", "{\"ProcessId\":\"" + processId + "\"}",
                "MessageType", "SERVICE", "ServiceMessageType", "ProcessPdfReady", "ProcessId", processId,
                "AttachmentId", pdfId, "AttachmentSize", String.valueOf(pdf.length));
        return answer;
    }

    /** A one-page PDF showing this text (its cross-reference table computed from the objects written). */
    static byte[] pdfOf(String text) {
        String line = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 10 Tf 40 800 Td (" + line + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Sends ProcessUpdated to the owner and each participant other than the sender (kept for him; sent when his app is signed in). */
    private void relay(StandInServer server, Directory.User from, Kept process, JSONArray participants, String attachmentId, int size) {
        for (Directory.User user : from.organization.users()) {
            if (user == from || !named(participants, user) && user != process.owner) {
                continue;
            }
            sendUpdated(server, user, from.login, process.updated(from, java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
                    .toString()), attachmentId, size);
        }
    }

    /** Keeps a ProcessUpdated for the user and sends it, from this sender, to his signed-in devices. */
    private void sendUpdated(StandInServer server, Directory.User user, String sender, JSONObject updated, String attachmentId, int size) {
        synchronized (relayed) {
            relayed.computeIfAbsent(user.login, login -> new ArrayList<>()).add(updated);
        }
        server.sipSide().log("relayed ProcessUpdated " + updated.optString("ProcessId") + " " + updated.optString("Action") + " to " + user);
        for (Directory.Device device : server.directory().devices()) {
            if (device.user == user && device.sessionCallId != null) {
                server.sipSide().send(device, sender, "ProcessUpdated", updated.toString(), "MessageType", "SERVICE",
                        "ServiceMessageType", "ProcessUpdated", "AttachmentId", attachmentId, "AttachmentSize", String.valueOf(size));
            }
        }
    }

    private static boolean participant(Kept process, Directory.User user) {
        return named(process.metadata.optJSONArray("Participants"), user);
    }

    /** Whether the list (of "msisdn", "msisdn@fqdn" or a user's login) names the user. */
    private static boolean named(JSONArray list, Directory.User user) {
        for (int i = 0; list != null && i < list.length(); i++) {
            String entry = list.optString(i).split("@")[0];
            if (entry.equals(user.login) || user.phone != null && entry.equals(user.phone.replace("+", ""))) {
                return true;
            }
        }
        return false;
    }

    /** The package's metadata.json (the version's Action, Recipients, Participants ...); empty when it has none. */
    static JSONObject metadataOf(byte[] zip) {
        return jsonOf(zip, "metadata.json");
    }

    /** The package's file of this name (metadata.json, values.json: the version's field values) as JSON; empty when it has none. */
    private static JSONObject jsonOf(byte[] zip, String name) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.getName().endsWith(name)) {
                    return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
        return new JSONObject();
    }

    /** Sends the device's organization's templates when it has not been sent this list yet. */
    void sendTemplates(SipSide sipSide, Directory.Device device) {
        Directory.Organization organization = device.user.organization;
        if (organization.processTemplates.length() == 0) {
            return;
        }
        synchronized (templatesSent) {
            Long sent = templatesSent.get(device);
            if (sent != null && sent == organization.settingsTimestamp) {
                return;
            }
            templatesSent.put(device, organization.settingsTimestamp);
        }
        try {
            JSONArray added = new JSONArray();
            for (int i = 0; i < organization.processTemplates.length(); i++) {
                JSONObject template = organization.processTemplates.getJSONObject(i);
                JSONObject entry = new JSONObject();
                for (String key : new String[]{"TemplateId", "Version", "Label", "Description", "Icon", "CanRepeat", "CategoryId"}) {
                    if (template.has(key)) {
                        entry.put(key, template.get(key));
                    }
                }
                added.put(entry);
            }
            JSONObject body = new JSONObject().put("FromTimestamp", 0).put("ToTimestamp", organization.settingsTimestamp)
                    .put("Templates", new JSONObject().put("Added", added));
            sipSide.sendService(device, "ProcessTemplates", body);
        } catch (JSONException e) {
            sipSide.log("ProcessTemplates for " + device.user + " failed: " + e);
        }
    }

    /** The organization's template of this id, in the data file's shape; null when there is none. */
    static JSONObject template(Directory directory, String templateUUID) {
        for (Directory.Device device : directory.devices()) {
            JSONArray templates = device.user.organization.processTemplates;
            for (int i = 0; i < templates.length(); i++) {
                JSONObject template = templates.optJSONObject(i);
                if (template != null && templateUUID.equals(template.optString("TemplateId"))) {
                    return template;
                }
            }
        }
        return null;
    }

    /** The template's package: a zip holding template/template.json, the form ProcessForm reads (label, blocks of fields). */
    static byte[] packageOf(JSONObject template) throws IOException {
        try {
            JSONObject form = new JSONObject().put("protocolVersion", 1).put("label", template.optString("Label"))
                    .put("description", template.optString("Description")).put("blocks", template.optJSONArray("blocks"))
                    .put("initiatorCanOwn", template.optBoolean("InitiatorCanOwn", false)).put("tag", template.optString("Tag"))
                    .put("mandatoryDueDate", template.optBoolean("MandatoryDueDate", false));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("template/template.json"));
                zip.write(form.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
