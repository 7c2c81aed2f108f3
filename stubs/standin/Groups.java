/*
 * A part of the server stand-in (see StandInServer): group conversations. It follows the group
 * messages the SIP side relays (DISPLAY with a GroupId: the conversation, its name and its members) and answers
 * the conversation's management requests from that state: GroupQuit (a member leaves, or an admin removes one),
 * AddConversationAdmin / RemoveConversationAdmin. An entry naming an organization group (its GroupId, as in
 * accounts.json "groups") stands for that group's members. On the HTTP side it takes the invitations of
 * external users (POST /invite_guest).
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Groups {

    private static final Map<StandInServer, Groups> INSTANCES = new WeakHashMap<>();

    /** A group conversation as the server keeps it: its members and admins by their numbers. */
    public static final class Conversation {
        public final String groupId;
        public String name;
        public final Set<String> members = new LinkedHashSet<>(), admins = new LinkedHashSet<>();
        /** The requests that changed it, in order ("GroupQuit 33600000001" ...). */
        public final List<String> changes = new ArrayList<>();

        Conversation(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public String toString() {
            return groupId + " '" + name + "' members " + members + " admins " + admins;
        }
    }

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();

    /** The guests invited (POST /invite_guest bodies: Msisdn, FirstName, LastName, Email, SendSms, SendEmail). */
    private final List<JSONObject> invitations = new ArrayList<>();

    /** Registers this part's requests on the server's SIP side. */
    static void install(StandInServer server) {
        Groups groups = new Groups();
        synchronized (INSTANCES) {
            INSTANCES.put(server, groups);
        }
        server.httpSide().route("/invite_guest", exchange -> groups.invite(server, exchange));
        server.sipSide().watch((device, kind, request, body, answer) -> {
            if ("DISPLAY".equals(kind) && answer.status == 200 && body.has("GroupId")) {
                groups.follow(device, body);
            }
        });
        server.sipSide().serve("GroupQuit", (device, request, body) -> {
            Conversation conversation = groups.conversation(body.optString("GroupId"));
            String leaving = body.optString("RemovedMsisdn", device.user.phone);
            if (conversation == null || !conversation.members.remove(number(leaving))) {
                return SipSide.error("GROUP_NOT_FOUND");
            }
            conversation.admins.remove(number(leaving));
            conversation.changes.add("GroupQuit " + number(leaving));
            return SipSide.ok(null);
        });
        for (String kind : new String[] {"AddConversationAdmin", "RemoveConversationAdmin"}) {
            server.sipSide().serve(kind, (device, request, body) -> {
                // The admin requests name the conversation as "ThreadId" (its group id).
                Conversation conversation = groups.conversation(body.optString("ThreadId", body.optString("GroupId")));
                if (conversation == null) {
                    return SipSide.error("GROUP_NOT_FOUND");
                }
                // Only an admin of the conversation changes its admins.
                if (!conversation.admins.contains(number(device.user.phone))) {
                    return SipSide.error("ACTION_NOT_ALLOWED");
                }
                for (String entry : String.valueOf(body.opt("Msisdns")).split("[,\\[\\]\" ]+")) {
                    if (!entry.isEmpty() && kind.startsWith("Add")) {
                        conversation.admins.add(number(entry));
                    } else if (!entry.isEmpty()) {
                        conversation.admins.remove(number(entry));
                    }
                }
                conversation.changes.add(kind + " " + body);
                return SipSide.ok(null);
            });
        }
    }

    /**
     * Plays the client of the user [fromLogin] (who has no app here): starts the group conversation [name] with the
     * users [memberLogins] of [organization], names [adminLogins] its admins (RegularConversationAdmins, as a client
     * sends them) and sends [text] to it through the server, which keeps the conversation and relays the message to
     * each other member. Returns the conversation kept.
     */
    public static Conversation startAs(StandInServer server, String organization, String fromLogin, String name,
            List<String> adminLogins, String text, String... memberLogins) {
        Directory.Organization org = server.directory().organization(organization);
        Conversation conversation = new Conversation(java.util.UUID.randomUUID().toString());
        conversation.name = name;
        List<String> users = new ArrayList<>();
        JSONArray admins = new JSONArray();
        for (String login : memberLogins) {
            conversation.members.add(number(org.user(login).phone));
            users.add(number(org.user(login).phone) + "@" + server.sipHost());
        }
        for (String login : adminLogins) {
            conversation.admins.add(number(org.user(login).phone));
            admins.put(number(org.user(login).phone));
        }
        Groups groups;
        synchronized (INSTANCES) {
            groups = INSTANCES.get(server);
        }
        synchronized (groups) {
            groups.conversations.put(conversation.groupId, conversation);
        }
        try {
            JSONObject body = new JSONObject().put("Content", text).put("RequiresAck", false).put("IsHidden", false)
                    .put("AvailableOnlyRecipients", false).put("GroupId", conversation.groupId).put("GroupName", name)
                    .put("GroupUsersList", String.join(",", users)).put("RegularConversationAdmins", admins);
            List<String> headers = List.of("MediaType", "text", "MessageClientId", java.util.UUID.randomUUID().toString(),
                    "GroupMessage", "true");
            for (String login : memberLogins) {
                if (!login.equals(fromLogin)) {
                    Messaging.sendAs(server, organization, fromLogin, login, headers, body);
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return conversation;
    }

    /** The guests invited so far (for tests). */
    public static List<JSONObject> invitations(StandInServer server) {
        Groups groups;
        synchronized (INSTANCES) {
            groups = INSTANCES.get(server);
        }
        synchronized (groups) {
            return new ArrayList<>(groups.invitations);
        }
    }

    /** An invitation of an external user: refused when the number is already a user's of a signed-in organization. */
    private void invite(StandInServer server, com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject guest = new JSONObject(text);
            String number = number(guest.optString("Msisdn"));
            for (Directory.Device device : server.directory().devices()) {
                if (!number.isEmpty() && device.user.organization.user(number) != null) {
                    answer.put("error", "VIRALITY_ALREADY_EXISTS_SUBSCRIBER_MSISDN");
                }
            }
            if (number.isEmpty() || guest.optString("FirstName").isEmpty()) {
                status = 400;
                answer.put("error", "BAD_REQUEST");
            } else if (!answer.has("error")) {
                synchronized (this) {
                    invitations.add(guest);
                }
            }
        } catch (org.json.JSONException e) {
            status = 400;
        }
        server.httpSide().log("POST /invite_guest " + text + " -> " + status + " " + answer);
        byte[] bytes = answer.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The group conversation [groupId] the server keeps, or null (for tests). */
    public static Conversation conversation(StandInServer server, String groupId) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server).conversation(groupId);
        }
    }

    /** Every group conversation the server keeps (for tests). */
    public static List<Conversation> conversations(StandInServer server) {
        Groups groups;
        synchronized (INSTANCES) {
            groups = INSTANCES.get(server);
        }
        synchronized (groups) {
            return new ArrayList<>(groups.conversations.values());
        }
    }

    private synchronized Conversation conversation(String groupId) {
        return conversations.get(groupId);
    }

    /** A group message: the conversation is created with its members the first time, renamed or joined by the added after. */
    private synchronized void follow(Directory.Device from, JSONObject body) {
        String groupId = body.optString("GroupId");
        Conversation conversation = conversations.get(groupId);
        if (conversation == null) {
            conversation = new Conversation(groupId);
            conversations.put(groupId, conversation);
            conversation.members.add(number(from.user.phone));
            conversation.admins.add(number(from.user.phone));
            for (String entry : body.optString("GroupUsersList").split(",")) {
                JSONObject group = organizationGroup(from.user.organization, entry.trim());
                JSONArray members = group == null ? null : group.optJSONArray("members");
                for (int i = 0; members != null && i < members.length(); i++) {
                    Directory.User user = from.user.organization.user(members.optString(i));
                    conversation.members.add(number(user == null ? members.optString(i) : user.phone));
                }
                if (group == null && !entry.trim().isEmpty()) {
                    conversation.members.add(number(entry));
                }
            }
        }
        // A member's invitation (GroupAddedUsers, the numbers added): the newcomers join the conversation.
        for (String entry : body.optString("GroupAddedUsers").split(",")) {
            if (!entry.trim().isEmpty() && conversation.members.add(number(entry))) {
                conversation.changes.add("GroupAddedUsers " + number(entry));
            }
        }
        String name = body.optString("GroupName", null);
        if (name != null && !name.equals(conversation.name)) {
            if (conversation.name != null) {
                conversation.changes.add("GroupName " + name);
            }
            conversation.name = name;
        }
    }

    private static JSONObject organizationGroup(Directory.Organization organization, String id) {
        for (int i = 0; i < organization.groups.length(); i++) {
            JSONObject group = organization.groups.optJSONObject(i);
            if (group != null && id.equals(group.optString("GroupId"))) {
                return group;
            }
        }
        return null;
    }

    /** A member's number as the app names it ("33600000001@host", "+33600000001"): its digits. */
    static String number(String entry) {
        String number = entry.trim();
        int at = number.indexOf('@');
        return (at >= 0 ? number.substring(0, at) : number).replaceAll("[^0-9]", "");
    }
}
