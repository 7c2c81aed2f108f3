/*
 * A part of the server stand-in (see StandInServer): the mobile configuration the app downloads (QR) and device management.
 * It answers on the SIP side (SipSide.serve) and the HTTP side (HttpSide.route) from the Directory's state.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mobile configuration: GET /configuration/{organization}.zip answers a zip holding configuration.json, computed
 * from the organization (its name, the host the app reached this side by, the stand-in's HTTP and SIP ports); an
 * unknown organization gets 404. {@link #qrCode} is what an administrator's console prints as the organization's QR
 * code: that download address, encrypted as the app's configuration task decrypts it.
 */
public final class Configuration {

    /** The path prefix of the configuration downloads. */
    public static final String PATH = "/configuration/";
    /** The app's class that reads the QR code's content; the stand-in shares its key material, as the issuing server does. */
    private static final String APP_READER = "com.dormeren.smartms.lib.core.internal.environment.configuration.AppConfigurationTask";

    private Configuration() {
    }

    /** Registers this part's requests on the server's two sides. */
    static void install(StandInServer server) {
        server.httpSide().route(PATH, exchange -> serve(server, exchange));
    }

    private static void serve(StandInServer server, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = path.substring(PATH.length()).replace(".zip", "");
        Directory.Organization organization = server.directory().organization(id);
        int status = organization == null || !"GET".equals(exchange.getRequestMethod()) ? 404 : 200;
        byte[] body = new byte[0];
        String shown = "";
        if (status == 200) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            JSONObject json = configuration(organization, host == null ? "localhost" : host.replaceAll(":\\d+$", ""), server);
            shown = json.toString();
            body = zip("configuration.json", shown.getBytes(StandardCharsets.UTF_8));
        }
        server.httpSide().log(exchange.getRequestMethod() + " " + path + " -> " + status + " " + shown);
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The configuration the app applies (app.items.ConfigurationDataItem's fields). */
    static JSONObject configuration(Directory.Organization organization, String host, StandInServer server) {
        try {
            return new JSONObject()
                    .put("confservFqdn", host)
                    .put("company_name", organization.name)
                    .put("term_of_use", legal("terms_of_use", host, server))
                    .put("privacy_policy", legal("privacy_policy", host, server))
                    .put("network", new JSONObject().put("ports", new JSONObject()
                            .put("http", String.valueOf(server.httpPort())).put("sip", String.valueOf(server.sipPort()))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A legal document the organization publishes on this side (type 0: a link the app opens as it is). */
    private static JSONObject legal(String name, String host, StandInServer server) throws JSONException {
        return new JSONObject().put("enabled", true).put("type", 0)
                .put("source", "http://" + host + ":" + server.httpPort() + "/legal/" + name + ".html");
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * The organization's QR code content: the download address on this side, AES-GCM encrypted (a 12-byte IV, then the
     * cipher text with its tag, in Base64) with the key the app derives from its own key material.
     */
    public static String qrCode(StandInServer server, String organization) throws Exception {
        String url = "http://localhost:" + server.httpPort() + PATH + organization + ".zip";
        Field field = Class.forName(APP_READER).getDeclaredField("encryptedKeyData");
        field.setAccessible(true);
        String material = com.dormeren.smartms.lib.crypto.CipheringUtil.decode((byte[][]) field.get(null));
        byte[] key = MessageDigest.getInstance("SHA-256").digest(material.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = seal(key, iv, url.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /**
     * Device management: what the console sends when an administrator gives a signed-in device a device profile (its
     * model, its vendor library such as "KNOX", its key intents): a DeviceConfiguration request, stamped with the
     * time it is sent (the app ignores a stamp not newer than the last one it applied).
     */
    public static void sendDeviceProfile(StandInServer server, Directory.Device device, String model, String library) throws JSONException {
        JSONObject profile = new JSONObject().put("Name", model).put("Model", model).put("DeviceOs", "Android")
                .put("Firmware", "").put("HasMultipleButton", false).put("SpecificLibrary", library).put("LowLatencyAudio", "NONE");
        JSONObject keys = new JSONObject().put("Name", model).put("PttIntentType", "DEFAULT")
                .put("EmergencyIntentType", "DEFAULT").put("SwitchIntentType", "PREVIOUS_NEXT");
        server.sipSide().sendService(device, "DeviceConfiguration", new JSONObject()
                .put("DeviceConfigurationTimestamp", System.currentTimeMillis() + 0.5).put("Device", profile).put("Configuration", keys));
    }

    private static byte[] seal(byte[] key, byte[] iv, byte[] plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher.doFinal(plain);
    }
}
