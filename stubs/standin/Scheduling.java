/*
 * The scheduling part of the server stand-in (HTTP side): the service orders a dispatcher assigns to the
 * organization's users, kept per user, and the requests of the app's scheduling client
 * (schedulingcore ApiInterface over Retrofit, base URL = the store's "server_url"; the token from
 * GetOauthTokenTask's GET <config base>/get_token).
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests (each logged to httpSide().received()):
 * <ul>
 * <li>GET /get_token (header DeviceId of a signed-in device): a new token of the device's user, as plain text;</li>
 * <li>GET /auth/token/{token}: 200 {"user": login} for a token handed out, else 401;</li>
 * <li>GET /api/service_orders?teamMembers.phone=&amp;date=yyyy-MM-dd (or scheduledStart[after]/[before] ISO times, or
 * externalProcessUuid), with "Authorization: Bearer token": the token user's orders that match, as a JSON array;</li>
 * <li>GET /api/service_orders/{id}: that order; POST /api/service_orders/{id}/reject {"reason"}: the order, now "Rejected", the reason kept in its notes;</li>
 * <li>GET /api/team_members/order_dates?scheduledStart[after]=&amp;scheduledStart[before]=: {the user's number: [start of
 * each day with an order of his]}.</li>
 * <li>after each sign-in it sends the device the tools packages (MyRulesPackageList): the scheduling client, whose
 * MobileUri names this side.</li>
 * </ul>
 * A request without a valid token gets 401; an order of another user 404. An order is assigned "Pending"; the steps of
 * its process at the MyBusiness side (Processes) move it on: "Confirmed", "In progress", "Done", "Completed".
 */
public final class Scheduling {

    private static final Map<StandInServer, Scheduling> INSTANCES = new WeakHashMap<>();
    /** The scheduling tools package's id. */
    public static final String PACKAGE_UUID = "7d3c1f0e-5a2b-4c6d-8e9f-0a1b2c3d4e5f";

    /** Phone number without "+" -> the orders assigned to that user, in assignment order. */
    private final Map<String, List<JSONObject>> orders = new LinkedHashMap<>();
    private final Map<String, Directory.User> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    static void install(StandInServer server) {
        Scheduling scheduling = new Scheduling();
        synchronized (INSTANCES) {
            INSTANCES.put(server, scheduling);
        }
        // After the sign-in the device gets its user's tools packages (MyRulesPackageList): the scheduling
        // package, whose MobileUri names this side ("internal://Scheduling/<host:port>/", NavigationManager).
        server.sipSide().sessionListeners.add(device -> server.sipSide().sendService(device, "MyRulesPackageList", packages(server)));
        server.httpSide().route("/get_token", exchange -> scheduling.token(server, exchange));
        server.httpSide().route("/auth/token/", exchange -> {
            try {
                scheduling.authorize(server, exchange);
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
        });
        server.httpSide().route("/api/", exchange -> {
            try {
                scheduling.api(server, exchange);
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static Scheduling of(StandInServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server);
        }
    }

    /**
     * What a dispatcher does in the scheduling back office: a new service order for the user (login) of the
     * organization, for a customer, starting at the given time; returns the order as the server keeps it.
     */
    public static JSONObject assign(StandInServer server, String organization, String login, String title,
                                    String customerFirstName, String customerLastName, long start, int minutes) {
        return assign(server, organization, login, title, customerFirstName, customerLastName, "", "", "", start, minutes, null);
    }

    /**
     * The same, with the customer's phone, street address and city, the order carried out in this MyBusiness process
     * (its externalProcessUuid, as the back office links an order to a process); null gives it a process of its own,
     * sent to the user with the order (Processes.assign), whose steps move the order on (processStep).
     */
    public static JSONObject assign(StandInServer server, String organization, String login, String title,
                                    String customerFirstName, String customerLastName, String customerPhone, String customerStreetAddress,
                                    String customerCity, long start, int minutes, String processUuid) {
        Directory.User user = server.directory().organization(organization).user(login);
        Scheduling scheduling = of(server);
        String processId = processUuid != null ? processUuid : java.util.UUID.randomUUID().toString();
        JSONObject assigned;
        synchronized (scheduling) {
            long id = scheduling.nextId++;
            JSONObject order = new JSONObject();
            try {
                order.put("id", id).put("title", title).put("isRecurrent", false).put("initialOrderUuid", "so-" + id)
                        .put("status", "Pending").put("priority", 1).put("notes", "").put("preferPreviousTeamMember", false)
                        .put("externalProcessUuid", processId).put("externalProcessType", "")
                        .put("customerUuid", "customer-" + id).put("customerType", "person").put("customerOrganizationName", "")
                        .put("customerTitle", "").put("customerFirstname", customerFirstName).put("customerLastname", customerLastName)
                        .put("customerPhone", customerPhone).put("customerEmail", "").put("customerStreetAddress", customerStreetAddress).put("customerCity", customerCity)
                        .put("customerState", "").put("customerZipcode", "").put("customerCountry", "").put("customerNotes", "")
                        .put("duration", minutes).put("scheduledStart", iso(start)).put("actualStart", "")
                        .put("scheduledEnd", iso(start + minutes * 60_000L)).put("actualEnd", "")
                        .put("customerAttributeValues", "").put("recurrenceInfo", "").put("serviceName", title)
                        .put("serviceDuration", String.valueOf(minutes)).put("skills", "").put("scheduledDuration", String.valueOf(minutes))
                        .put("actualDuration", "").put("friendlyDuration", minutes + " min").put("acceptedAt", "")
                        .put("initiatorSubscriberMsisdn", "").put("validationEnabled", false).put("dispatcherSubscriberMsisdn", "")
                        .put("templateContent", "{}")
                        .put("teamMembers", new JSONArray().put(new JSONObject().put("phone", Calls.id(user))));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            scheduling.orders.computeIfAbsent(Calls.id(user), k -> new ArrayList<>()).add(order);
            assigned = order;
        }
        if (processUuid == null) {
            Processes.assign(server, user, processId, title);
        }
        return assigned;
    }

    /**
     * A step of a process that reached the MyBusiness side (Processes: its lead taken, a version kept), as it moves the
     * service order linked to the process on: the lead taken ("request") confirms the order, "start" starts it, "stop"
     * finishes it (done) and "complete" completes it; any other step leaves it as it is.
     */
    static void processStep(StandInServer server, String processId, String step) {
        Scheduling scheduling = of(server);
        String now = iso(System.currentTimeMillis());
        synchronized (scheduling) {
            for (List<JSONObject> orders : scheduling.orders.values()) {
                for (JSONObject order : orders) {
                    try {
                        if (!processId.equals(order.optString("externalProcessUuid"))) {
                            continue;
                        } else if ("request".equals(step)) {
                            order.put("status", "Confirmed").put("acceptedAt", now);
                        } else if ("start".equals(step)) {
                            order.put("status", "In progress").put("actualStart", now);
                        } else if ("stop".equals(step)) {
                            order.put("status", "Done").put("actualEnd", now);
                        } else if ("complete".equals(step)) {
                            order.put("status", "Completed");
                        }
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** The tools packages every user of the organizations gets: the scheduling client on this HTTP side. */
    static JSONObject packages(StandInServer server) {
        try {
            JSONObject scheduling = new JSONObject().put("PackageUuid", PACKAGE_UUID).put("Type", "INTERNAL")
                    .put("Label", "Scheduling").put("Description", "Service orders").put("TranslatedLabels", "")
                    .put("MobileUri", "internal://Scheduling/localhost:" + server.httpPort() + "/")
                    .put("LastModificationDate", "1").put("IconTimestamp", "0");
            return new JSONObject().put("LastModificationDate", 1).put("MyRulesPackageList", new JSONArray().put(scheduling));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The orders the user holds at the server now. */
    public static List<JSONObject> orders(StandInServer server, Directory.User user) {
        Scheduling scheduling = of(server);
        synchronized (scheduling) {
            return new ArrayList<>(scheduling.orders.getOrDefault(Calls.id(user), new ArrayList<>()));
        }
    }

    private void token(StandInServer server, HttpExchange exchange) throws IOException {
        Directory.Device device = server.directory().device(String.valueOf(exchange.getRequestHeaders().getFirst("DeviceId")));
        if (device == null || device.sessionCallId == null) {
            answer(server, exchange, "", 401, "");
            return;
        }
        String token;
        synchronized (this) {
            token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            tokens.put(token, device.user);
        }
        answer(server, exchange, "", 200, token);
    }

    private void authorize(StandInServer server, HttpExchange exchange) throws IOException, org.json.JSONException {
        String token = exchange.getRequestURI().getPath().substring("/auth/token/".length());
        Directory.User user;
        synchronized (this) {
            user = tokens.get(token);
        }
        if (user == null) {
            answer(server, exchange, "", 401, "{\"error\":\"INVALID_TOKEN\"}");
        } else {
            answer(server, exchange, "", 200, new JSONObject().put("user", user.login).toString());
        }
    }

    private void api(StandInServer server, HttpExchange exchange) throws IOException, org.json.JSONException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        Directory.User user;
        synchronized (this) {
            user = tokens.get(authorization.startsWith("Bearer ") ? authorization.substring(7) : "");
        }
        if (user == null) {
            answer(server, exchange, body, 401, "{\"error\":\"UNAUTHORIZED\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        synchronized (this) {
            List<JSONObject> mine = orders.getOrDefault(Calls.id(user), new ArrayList<>());
            if (path.equals("/api/service_orders")) {
                String phone = query.get("teamMembers.phone");
                JSONArray list = new JSONArray();
                for (JSONObject order : mine) {
                    long start = time(order.optString("scheduledStart"));
                    boolean match = phone == null || phone.equals(Calls.id(user));
                    if (query.containsKey("date")) {
                        match &= day(start).equals(query.get("date"));
                    }
                    if (query.containsKey("scheduledStart[after]")) {
                        match &= start >= time(query.get("scheduledStart[after]")) && start <= time(query.get("scheduledStart[before]"));
                    }
                    if (query.containsKey("externalProcessUuid")) {
                        match &= order.optString("externalProcessUuid").equals(query.get("externalProcessUuid"));
                    }
                    if (match) {
                        list.put(order);
                    }
                }
                answer(server, exchange, body, 200, list.toString());
            } else if (path.equals("/api/team_members/order_dates")) {
                JSONArray dates = new JSONArray();
                long after = time(query.get("scheduledStart[after]")), before = time(query.get("scheduledStart[before]"));
                for (JSONObject order : mine) {
                    long start = time(order.optString("scheduledStart"));
                    if (start >= after && start <= before) {
                        dates.put(time(day(start)));
                    }
                }
                answer(server, exchange, body, 200, new JSONObject().put(Calls.id(user), dates).toString());
            } else if (path.startsWith("/api/service_orders/")) {
                String[] parts = path.substring("/api/service_orders/".length()).split("/");
                JSONObject found = null;
                for (JSONObject order : mine) {
                    if (String.valueOf(order.optLong("id")).equals(parts[0])) {
                        found = order;
                    }
                }
                if (found == null) {
                    answer(server, exchange, body, 404, "{\"error\":\"NOT_FOUND\"}");
                } else if (parts.length == 2 && parts[1].equals("reject") && "POST".equals(exchange.getRequestMethod())) {
                    found.put("status", "Rejected").put("notes", new JSONObject(body.isEmpty() ? "{}" : body).optString("reason"));
                    answer(server, exchange, body, 200, found.toString());
                } else {
                    answer(server, exchange, body, parts.length == 1 ? 200 : 404, parts.length == 1 ? found.toString() : "{}");
                }
            } else {
                answer(server, exchange, body, 404, "{\"error\":\"NOT_FOUND\"}");
            }
        }
    }

    private static void answer(StandInServer server, HttpExchange exchange, String body, int status, String answer) throws IOException {
        server.httpSide().log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " -> " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") || answer.startsWith("[")
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }

    /** The query's values, decoded until no escape is left (the app encodes the dates before Retrofit does again). */
    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    String key = URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8);
                    String value = pair.substring(equals + 1);
                    while (value.contains("%")) {
                        value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                    }
                    values.put(key, value);
                }
            }
        }
        return values;
    }

    private static String iso(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH).format(new Date(time));
    }

    /** The day of a time in this machine's zone, as the app formats the "date" it asks for. */
    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(time));
    }

    /** An ISO time or a bare day (local midnight) in milliseconds; 0 when absent or unreadable. */
    private static long time(String text) {
        if (text == null) {
            return 0;
        }
        String pattern = text.length() == 10 ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ssXXX";
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
