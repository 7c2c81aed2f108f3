/*
 * A part of the server stand-in (see StandInServer): MyBusiness processes and templates (issue 36).
 * It answers on the SIP side (SipSide.serve) and the HTTP side (HttpSide.route) from the Directory's state.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Processes {

    /** The template list's timestamp each device was last sent (its ProcessTemplates ToTimestamp). */
    private final Map<Directory.Device, Long> templatesSent = new HashMap<>();

    private Processes() {
    }

    /** Registers this part's requests on the server's two sides. */
    static void install(StandInServer server) {
        Processes processes = new Processes();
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
                    .put("description", template.optString("Description")).put("blocks", template.optJSONArray("blocks"));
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
