/*
 * A stand-in for the app's configuration server, on this machine's loopback (JDK com.sun.net.httpserver):
 * the HTTP side of the server stand-in (see StandInServer). It answers the app's configuration lookup
 * (app.database.query.FqdnHttpRequest, started by GetFqdnHttpTask and ServerFqdnFetchTask) from the
 * Directory's organizations and users; every answer is computed from that state.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration lookup: POST /get_fqdn with {"UserIdentifier": user, "CompanyId": organization}
 * (either may be left out). Answers, each 200 with a JSON object:
 * <ul>
 * <li>no user (the organization step), known organization: {"ConfServFqdn": the host name the app used to
 * reach this side, "UsePhoneNumbers", "AuthenticationMethod": "smartms", "BackendVersion"} (the app's
 * "first FQDN", 26; the app then asks this same side again with the user);</li>
 * <li>a user of a known organization: {"SubscriptionServerFqdn": the SIP side's address, "UsePhoneNumbers"}
 * (accept, 22);</li>
 * <li>otherwise {"ErrorCode", "Error"} (reject, 23): 50002001 (SUBSCRIBER_NOT_BELONG_TO_AN_ORGANIZATION)
 * for no or an unknown organization, 50012000 (SUBSCRIBER_NOT_FOUND) for a user the organization does
 * not have; the app shows both as "subscriber not found" (STWAccountError 6).</li>
 * </ul>
 * A request that is not a POST of a JSON object gets 400 / 405, another path 404.
 */
public class HttpSide {

    /** The lookup's path (FqdnHttpRequest.PATH). */
    public static final String LOOKUP_PATH = "/get_fqdn";
    /** The back-end version this stand-in reports (below every version the app gates features on). */
    public static final String BACKEND_VERSION = "1.0.0";

    public static final int SUBSCRIBER_NOT_BELONG_TO_AN_ORGANIZATION = 50002001;
    public static final int SUBSCRIBER_NOT_FOUND = 50012000;

    private final Directory directory;
    private final String subscriptionServerFqdn;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public HttpSide(Directory directory, String subscriptionServerFqdn) {
        this.directory = directory;
        this.subscriptionServerFqdn = subscriptionServerFqdn;
    }

    /** Listens on the loopback address, on a port the system picks; returns that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Lets another file of this stand-in answer the paths under one prefix (call after start). */
    void route(String pathPrefix, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(pathPrefix, exchange -> {
            try {
                handler.handle(exchange);
            } finally {
                exchange.close();
            }
        });
    }

    void log(String line) {
        received.add(line);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** What this side received and answered, one line each: "POST /get_fqdn {...} -> 200 {...}". */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = readBody(exchange.getRequestBody());
            int status;
            JSONObject answer;
            if (!LOOKUP_PATH.equals(exchange.getRequestURI().getPath())) {
                status = 404;
                answer = error(0, "NOT_FOUND");
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = error(0, "METHOD_NOT_ALLOWED");
            } else {
                JSONObject request = parse(body);
                if (request == null) {
                    status = 400;
                    answer = error(0, "BAD_REQUEST");
                } else {
                    status = 200;
                    answer = lookup(request, hostName(exchange));
                }
            }
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " -> " + status + " " + answer);
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The answer to one lookup, from the directory as it is now. */
    JSONObject lookup(JSONObject request, String ownHostName) throws JSONException {
        String companyId = request.optString("CompanyId", "").trim();
        String user = request.optString("UserIdentifier", "").trim();
        var organization = companyId.isEmpty() ? null : directory.organization(companyId);
        if (organization == null) {
            return error(SUBSCRIBER_NOT_BELONG_TO_AN_ORGANIZATION, "SUBSCRIBER_NOT_BELONG_TO_AN_ORGANIZATION");
        }
        JSONObject answer = new JSONObject();
        if (user.isEmpty()) {
            answer.put("ConfServFqdn", ownHostName);
            answer.put("UsePhoneNumbers", organization.usePhoneNumbers);
            answer.put("AuthenticationMethod", "smartms");
            answer.put("BackendVersion", BACKEND_VERSION);
            return answer;
        }
        if (organization.user(user) == null) {
            return error(SUBSCRIBER_NOT_FOUND, "SUBSCRIBER_NOT_FOUND");
        }
        // On the loopback the SIP side is handed by the name the app reached this side by ("localhost"): the
        // app's HTTP downloads (ContactsUpdater.getBaseUrl) use that FQDN, in plain http for "localhost" only.
        answer.put("SubscriptionServerFqdn", subscriptionServerFqdn.equals(InetAddress.getLoopbackAddress().getHostAddress()) ? ownHostName : subscriptionServerFqdn);
        answer.put("UsePhoneNumbers", organization.usePhoneNumbers);
        return answer;
    }

    private static JSONObject error(int code, String name) throws JSONException {
        JSONObject error = new JSONObject();
        if (code != 0) {
            error.put("ErrorCode", code);
        }
        error.put("Error", name);
        return error;
    }

    /** The host name the app reached this side by (its Host header without the port). */
    private static String hostName(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            return InetAddress.getLoopbackAddress().getHostName();
        }
        int colon = host.lastIndexOf(':');
        if (colon > host.lastIndexOf(']')) {
            host = host.substring(0, colon);
        }
        return host;
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
