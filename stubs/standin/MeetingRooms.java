/*
 * The meeting-room part of the server stand-in (HTTP side): the rooms the organization's users create, kept per
 * owner, and the requests of the app's meeting-room screens (VideoConferenceManager and the edit request of
 * NotificationHelper, on the configuration server's base URL).
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests (each logged to httpSide().received()), from a signed-in device (header DeviceId):
 * <ul>
 * <li>POST /meeting_room_edit/create {"Type", "Label"}: a new room of the device's user; 200 with the room;</li>
 * <li>POST /meeting_room_edit/update {"Type", "Label", "MeetingRoomUuid"}: the owner's room renamed / retyped;</li>
 * <li>POST /meeting_room_edit/delete {"MeetingRoomUuid"}: the owner's room removed; 200 with the removed room;</li>
 * <li>GET /meeting_room_list: {"OwnedRooms": the user's rooms, "JoinedRooms": the others' rooms he opened};</li>
 * <li>GET /meeting_room_private_url/{threadId}: {"MeetingRoomUrl"} of the room whose link holds that thread id,
 * the room then counting as joined by the user when he is not its owner;</li>
 * <li>GET /video_conference_private_url/{conferenceType}/{threadId}: {"videoconfurl"} of that conference.</li>
 * <li>either private url for a group conversation's id (a video conference link, made of the "videoconferencing_url"
 * of the Configuration pushed to each session and the group's id): that conference's url, for the group's members.</li>
 * </ul>
 * Errors as the app reads them ({"error": "MEETING_ROOM_..."}): 401 without a signed-in device, 403 when the
 * organization does not allow meeting rooms (its voip "AllowMeetingRoom"), 400 on a bad type or a label the
 * owner already uses, 404 for an unknown room or thread id, 403 MEETING_ROOM_UNAUTHORIZED on another's room.
 */
public final class MeetingRooms {

    private static final Map<StandInServer, MeetingRooms> INSTANCES = new WeakHashMap<>();
    private static final List<String> TYPES = Arrays.asList("public", "organization", "organization-and-guests");

    /** Room uuid -> the room as the server keeps it (MeetingRoomData's fields, plus "Owner", the login). */
    private final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    /** "login uuid" -> when that user last opened that room of another owner. */
    private final Map<String, Long> joined = new LinkedHashMap<>();

    static void install(StandInServer server) {
        MeetingRooms meetingRooms = new MeetingRooms();
        synchronized (INSTANCES) {
            INSTANCES.put(server, meetingRooms);
        }
        server.httpSide().route("/meeting_room_edit/", exchange -> meetingRooms.handle(server, exchange));
        server.httpSide().route("/meeting_room_list", exchange -> meetingRooms.handle(server, exchange));
        server.httpSide().route("/meeting_room_private_url/", exchange -> meetingRooms.handle(server, exchange));
        server.httpSide().route("/video_conference_private_url/", exchange -> meetingRooms.handle(server, exchange));
        // The service configuration pushed to each session: where video conference links lead (the app appends
        // the group conversation's id), when the organization allows video conferences (else video calls).
        server.sipSide().sessionListeners.add(device -> {
            JSONObject voip = device.user.organization.voip;
            if (voip.optBoolean("AllowVideoConference", voip.optBoolean("AllowVoipVideo", false))) {
                try {
                    server.sipSide().sendService(device, "Configuration", new JSONObject().put("ClientConfigurationVersion", "1")
                            .put("videoconferencing_url", "https://meet." + device.user.organization.id + ".example/video-conf?ThreadID="));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** The rooms the user (login of the organization) owns at the server now, in creation order. */
    public static List<JSONObject> owned(StandInServer server, String organization, String login) {
        MeetingRooms meetingRooms;
        synchronized (INSTANCES) {
            meetingRooms = INSTANCES.get(server);
        }
        synchronized (meetingRooms) {
            return meetingRooms.owned(server.directory().organization(organization).user(login));
        }
    }

    private void handle(StandInServer server, HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Directory.Device device = server.directory().device(String.valueOf(exchange.getRequestHeaders().getFirst("DeviceId")));
        try {
            if (device == null || device.sessionCallId == null) {
                answer(server, exchange, body, 401, error("MEETING_ROOM_UNAUTHORIZED"));
            } else if (!device.user.organization.voip.optBoolean("AllowMeetingRoom", false)) {
                answer(server, exchange, body, 403, error("MEETING_ROOM_FEATURE_NOT_ALLOWED"));
            } else {
                String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
                synchronized (this) {
                    answer(server, exchange, body, device.user, path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
                }
            }
        } catch (JSONException e) {
            answer(server, exchange, body, 400, "{\"error\":\"MEETING_ROOM_UNSUPPORTED_ACTION\"}");
        }
    }

    private void answer(StandInServer server, HttpExchange exchange, String body, Directory.User user, String[] path,
                        JSONObject request) throws IOException, JSONException {
        String action = path.length > 1 ? path[1] : "";
        if (path[0].equals("meeting_room_list")) {
            JSONArray owned = new JSONArray();
            JSONArray others = new JSONArray();
            for (JSONObject room : rooms.values()) {
                Long when = joined.get(user.login + " " + room.getString("MeetingRoomUuid"));
                if (room.optString("Owner").equals(user.login) && room.optString("Organization").equals(user.organization.id)) {
                    owned.put(data(room));
                } else if (when != null) {
                    others.put(new JSONObject().put("LastJoinDate", date(when)).put("MeetingRoomData", data(room)));
                }
            }
            answer(server, exchange, body, 200, new JSONObject().put("OwnedRooms", owned).put("JoinedRooms", others).toString());
        } else if (path[0].equals("meeting_room_private_url") || path[0].equals("video_conference_private_url")) {
            String threadId = path[path.length - 1];
            JSONObject room = null;
            for (JSONObject candidate : rooms.values()) {
                room = candidate.getString("PublicUrl").endsWith("ThreadId=" + threadId) ? candidate : room;
            }
            Groups.Conversation group = room == null ? Groups.conversation(server, threadId) : null;
            if (group != null && user.phone != null && group.members.contains(Groups.number(user.phone))) {
                // A video conference link: the group conversation's conference, for its members.
                String url = "https://meet." + user.organization.id + ".example/video-conf/" + threadId + "?User=" + user.login;
                answer(server, exchange, body, 200, new JSONObject().put(path[0].startsWith("meeting") ? "MeetingRoomUrl" : "videoconfurl", url).toString());
                return;
            }
            if (room == null || !(room.getString("Type").equals("public")
                    || room.optString("Organization").equals(user.organization.id))) {
                answer(server, exchange, body, 404, error("MEETING_ROOM_UUID_NOT_FOUND"));
                return;
            }
            if (!room.optString("Owner").equals(user.login)) {
                joined.put(user.login + " " + room.getString("MeetingRoomUuid"), System.currentTimeMillis());
            }
            String url = room.getString("PublicUrl") + "&User=" + user.login;
            answer(server, exchange, body, 200, new JSONObject().put(path[0].startsWith("meeting") ? "MeetingRoomUrl" : "videoconfurl", url).toString());
        } else if (action.equals("create") || action.equals("update")) {
            String type = request.optString("Type");
            String label = request.optString("Label").trim();
            JSONObject room = action.equals("create") ? null : rooms.get(request.optString("MeetingRoomUuid"));
            if (!TYPES.contains(type) || label.isEmpty()) {
                answer(server, exchange, body, 400, error("MEETING_ROOM_INVALID_TYPE"));
            } else if (action.equals("update") && room == null) {
                answer(server, exchange, body, 404, error("MEETING_ROOM_UUID_NOT_FOUND"));
            } else if (room != null && !room.optString("Owner").equals(user.login)) {
                answer(server, exchange, body, 403, error("MEETING_ROOM_UNAUTHORIZED"));
            } else if (owned(user).stream().anyMatch(r -> r != rooms.get(request.optString("MeetingRoomUuid"))
                    && r.optString("Label").equalsIgnoreCase(label))) {
                answer(server, exchange, body, 400, error("MEETING_ROOM_DUPLICATE_LABEL"));
            } else {
                long now = System.currentTimeMillis();
                if (room == null) {
                    room = newRoom(user, type, label);
                }
                room.put("Type", type).put("Label", label).put("LastModificationDate", date(now));
                answer(server, exchange, body, 200, data(room).toString());
            }
        } else if (action.equals("delete")) {
            JSONObject room = rooms.get(request.optString("MeetingRoomUuid"));
            if (room == null) {
                answer(server, exchange, body, 404, error("MEETING_ROOM_UUID_NOT_FOUND"));
            } else if (!room.optString("Owner").equals(user.login)) {
                answer(server, exchange, body, 403, error("MEETING_ROOM_UNAUTHORIZED"));
            } else {
                rooms.remove(room.getString("MeetingRoomUuid"));
                joined.keySet().removeIf(key -> key.endsWith(" " + room.optString("MeetingRoomUuid")));
                answer(server, exchange, body, 200, data(room).toString());
            }
        } else {
            answer(server, exchange, body, 400, error("MEETING_ROOM_UNSUPPORTED_ACTION"));
        }
    }

    /**
     * What the user did earlier from another device: a room of this type and label, kept as his; returns it as the
     * server keeps it.
     */
    public static JSONObject create(StandInServer server, String organization, String login, String type, String label) {
        MeetingRooms meetingRooms;
        synchronized (INSTANCES) {
            meetingRooms = INSTANCES.get(server);
        }
        synchronized (meetingRooms) {
            try {
                return meetingRooms.newRoom(server.directory().organization(organization).user(login), type, label);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private JSONObject newRoom(Directory.User user, String type, String label) throws JSONException {
        String uuid = UUID.randomUUID().toString();
        String now = date(System.currentTimeMillis());
        JSONObject room = new JSONObject().put("MeetingRoomUuid", uuid).put("Owner", user.login)
                .put("Organization", user.organization.id).put("Msisdn", user.phone == null ? "" : user.phone)
                .put("Type", type).put("Label", label).put("CreationDate", now).put("LastModificationDate", now)
                .put("PublicUrl", "https://meet." + user.organization.id + ".example/" + uuid.substring(0, 8) + "?ThreadId=" + UUID.randomUUID());
        rooms.put(uuid, room);
        return room;
    }

    private List<JSONObject> owned(Directory.User user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject room : rooms.values()) {
            if (room.optString("Owner").equals(user.login) && room.optString("Organization").equals(user.organization.id)) {
                list.add(room);
            }
        }
        return list;
    }

    /** The room as the app reads it (MeetingRoomData). */
    private static JSONObject data(JSONObject room) throws JSONException {
        return new JSONObject().put("MeetingRoomUuid", room.getString("MeetingRoomUuid")).put("OrganizationId", 1)
                .put("Msisdn", room.getString("Msisdn")).put("Type", room.getString("Type")).put("Label", room.getString("Label"))
                .put("PublicUrl", room.getString("PublicUrl")).put("CreationDate", room.getString("CreationDate"))
                .put("LastModificationDate", room.getString("LastModificationDate"));
    }

    private static String error(String name) {
        return "{\"error\":\"" + name + "\"}";
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH).format(new Date(time));
    }

    private static void answer(StandInServer server, HttpExchange exchange, String body, int status, String answer) throws IOException {
        server.httpSide().log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " -> " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
