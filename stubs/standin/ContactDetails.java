/*
 * The contact-details part of the server stand-in (HTTP side): the business details of one contact of the
 * device's organization, as the app's contact business-detail request asks them (GeolocationSettings
 * .fetchContactBusinessDetail, addressed by RequestConfigurator kind 24), computed from the Directory.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET /contact_business_detail/{type}/{identifier} from a signed-in device (header DeviceId), each logged to
 * httpSide().received():
 * <ul>
 * <li>type "msisdn", identifier a user's number (with or without "+") or login: 200 {"Subscriber": {Msisdn,
 * FirstName, LastName, Type, IsGuest, Position, Email, CugTimestamp}}, as CugSubscribers describes a user;</li>
 * <li>type "group", identifier a GroupId of the organization: 200 {"Group": {GroupId, Name, Member (whether the
 * device's user is one), CugTimestamp, Members: [{Msisdn}]}}, as CugGroups describes a group;</li>
 * <li>another user or group, or another type: 404 {"error": "CONTACT_NOT_FOUND"}; no signed-in device: 401
 * {"error": "UNAUTHORIZED"}.</li>
 * </ul>
 */
public final class ContactDetails {

    static final String PATH = "/contact_business_detail/";

    private ContactDetails() {
    }

    static void install(StandInServer server) {
        server.httpSide().route(PATH, exchange -> handle(server, exchange));
    }

    private static void handle(StandInServer server, HttpExchange exchange) throws IOException {
        Directory.Device device = server.directory().device(String.valueOf(exchange.getRequestHeaders().getFirst("DeviceId")));
        String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        try {
            JSONObject detail = device == null || device.sessionCallId == null || path.length != 2 ? null
                    : "msisdn".equals(path[0]) ? subscriber(device.user.organization, path[1])
                    : "group".equals(path[0]) ? group(device.user, path[1]) : null;
            if (device == null || device.sessionCallId == null) {
                answer(server, exchange, 401, new JSONObject().put("error", "UNAUTHORIZED"));
            } else if (detail == null) {
                answer(server, exchange, 404, new JSONObject().put("error", "CONTACT_NOT_FOUND"));
            } else {
                answer(server, exchange, 200, detail);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"Subscriber": ...} of the organization's user whose number or login is [identifier]; null when none. */
    private static JSONObject subscriber(Directory.Organization organization, String identifier) throws JSONException {
        Directory.User user = organization.user(identifier);
        if (user == null) {
            return null;
        }
        JSONObject subscriber = new JSONObject().put("Msisdn", Messaging.login(user)).put("FirstName", user.firstName)
                .put("LastName", user.lastName).put("Type", "user").put("IsGuest", false)
                .put("CugTimestamp", organization.settingsTimestamp);
        if (user.position != null) {
            subscriber.put("Position", user.position);
        }
        if (user.email != null) {
            subscriber.put("Email", user.email);
        }
        return new JSONObject().put("Subscriber", subscriber);
    }

    /** {"Group": ...} of the organization's group whose GroupId is [groupId]; null when none. */
    private static JSONObject group(Directory.User asker, String groupId) throws JSONException {
        Directory.Organization organization = asker.organization;
        for (int i = 0; i < organization.groups.length(); i++) {
            JSONObject group = organization.groups.getJSONObject(i);
            if (!String.valueOf(group.optLong("GroupId")).equals(groupId)) {
                continue;
            }
            List<Directory.User> members = new ArrayList<>();
            JSONArray logins = group.optJSONArray("members");
            for (int j = 0; logins != null && j < logins.length(); j++) {
                Directory.User member = organization.user(logins.optString(j));
                if (member != null) {
                    members.add(member);
                }
            }
            JSONArray msisdns = new JSONArray();
            for (Directory.User member : members) {
                msisdns.put(new JSONObject().put("Msisdn", Messaging.login(member)));
            }
            return new JSONObject().put("Group", new JSONObject().put("GroupId", group.getLong("GroupId"))
                    .put("Name", group.getString("Name")).put("Member", members.contains(asker))
                    .put("CugTimestamp", organization.settingsTimestamp).put("Members", msisdns));
        }
        return null;
    }

    private static void answer(StandInServer server, HttpExchange exchange, int status, JSONObject answer) throws IOException {
        server.httpSide().log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + answer);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
