/*
 * A part of the server stand-in (see StandInServer): call invitations and call settings.
 * It answers on the SIP side (SipSide.serve) and the HTTP side (HttpSide.route) from the Directory's state.
 * The organization's VoIP switches (its "voip" in the data file) go out in the user's CugSettingsRare. A call
 * between users is a session the server keeps (its id, caller, callee, type, state); the server tells a
 * callee's signed-in devices of it with a VoipSessionInvitation (the SIP message that wakes the app's VoIP
 * side before the call's own signalling reaches its user agent), and keeps the callee's refusals.
 * Call forwarding goes through the app's SettingsMessageRequest ("Settings"), which Business serves and keeps;
 * this part follows those requests (SipSide.watch) and keeps each user's forwarding profiles (CallForwardingSettings,
 * a JSON array of {reason, status, type, number}) and type, sends them back in the user's CugSettingsRare (the
 * organization's CallForwardingDefaultProfileSettings while the user saved none, or since a reset named them).
 * A call the app's VoIP user agent opens (the VoIP stand-in tells the server with open, as the call's SIP INVITE
 * would reach it) is kept the same way, with all its callees: a conference's users and the members of its groups
 * ("group:<GroupId>"); each gets its invitation, and so do the participants added later (invited).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Calls {

    private static final Map<StandInServer, Calls> PARTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** A call the server knows of. */
    public static final class Session {
        public final String id;
        public final Directory.User from, to;
        /** Everyone invited to the session, in order: the callee, a conference's callees and those added since. */
        public final List<Directory.User> invited = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** A broadcast push-to-talk session: its invitation says IsBroadcastCall (the callees only listen). */
        boolean broadcast;
        /** The session group a group session is placed in (its invitation's SessionGroupId: the app's conversation), or null. */
        public String groupId;
        /** The users who joined the running session from their conversation (open with the session's id). */
        public final List<Directory.User> joined = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** The native session type's name (FREECALL, WALKIETALKIE, CONFERENCE ...) and media (AUDIO, VIDEO). */
        public final String type, media;
        /** INVITED, then REFUSED (the callee's device said so) or what the test sets. */
        public volatile String state = "INVITED";

        Session(String id, Directory.User from, Directory.User to, String type, String media) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.media = media;
            if (to != null) {
                invited.add(to);
            }
        }

        @Override
        public String toString() {
            return id + " " + type + "/" + media + " " + from + " -> " + invited + " " + state;
        }
    }

    private final StandInServer server;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    /** The session group of the sessions placed with each organization group (one per group: the members' conversation). */
    private final Map<String, String> groupSessions = new java.util.HashMap<>();
    /** Each user's call forwarding profiles and type as the user's device last saved them. */
    private final Map<Directory.User, JSONArray> forwarding = new java.util.HashMap<>();
    private final Map<Directory.User, Integer> forwardingType = new java.util.HashMap<>();

    private Calls(StandInServer server) {
        this.server = server;
    }

    /** Registers this part's requests on the server's two sides. */
    static void install(StandInServer server) {
        Calls calls = new Calls(server);
        PARTS.put(server, calls);
        running = calls;
        server.sipSide().addSettings((user, settings) -> {
            for (Iterator<String> keys = user.organization.voip.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, user.organization.voip.get(key));
            }
        });
        server.sipSide().addSettings((user, settings) -> {
            JSONArray profiles = calls.forwarding(user);
            if (profiles != null) {
                settings.put("CallForwardingSettings", profiles);
            }
            synchronized (calls.forwarding) {
                settings.put("CallForwardingType", calls.forwardingType.getOrDefault(user, 0));
            }
        });
        server.sipSide().watch((device, kind, request, body, answer) -> {
            if ("Settings".equals(kind) && answer.status == 200 && body.has("CallForwardingSettings")) {
                synchronized (calls.forwarding) {
                    // The app's reset names the organization's default profiles instead of sending profiles.
                    if ("CallForwardingDefaultProfileSettings".equals(body.getString("CallForwardingSettings"))) {
                        calls.forwarding.remove(device.user);
                    } else {
                        calls.forwarding.put(device.user, new JSONArray(body.getString("CallForwardingSettings")));
                    }
                    calls.forwardingType.put(device.user, body.optInt("CallForwardingType", 0));
                }
            }
        });
        server.sipSide().serve("VoipSessionInvitationRefused", (device, request, body) -> {
            Session session = calls.session(body.optString("SessionId", null));
            if (session == null || !session.invited.contains(device.user)) {
                return SipSide.error("UNKNOWN_SESSION");
            }
            session.state = "REFUSED";
            return SipSide.ok(null);
        });
    }

    /** The part of the server started last: the one a VoIP user agent's calls reach (see open). */
    private static volatile Calls running;

    public static Calls running() {
        return running;
    }

    /** This server's part. */
    public static Calls of(StandInServer server) {
        return PARTS.get(server);
    }

    /**
     * A call from one user of an organization to another, as the server places it when the caller's client
     * starts it: the session is kept and each signed-in device of the callee gets its VoipSessionInvitation.
     * Answers the session; null (and nothing sent) when either user is unknown or the organization does not
     * allow VoIP.
     */
    public Session invite(String organization, String from, String to, String type, String media) {
        return place(organization, from, to, type, media, false);
    }

    private Session place(String organization, String from, String to, String type, String media, boolean broadcast) {
        Directory.Organization org = server.directory().organization(organization);
        Directory.User caller = org == null ? null : org.user(from);
        Directory.User callee = org == null ? null : org.user(to);
        // A group callee ("group:<GroupId>", its "groups" entry in the data file) stands for its members but the caller.
        List<Directory.User> members = org == null || callee != null ? List.of() : users(org, to);
        if (caller == null || callee == null && !members.contains(caller) || !org.voip.optBoolean("AllowVoip", false)) {
            return null;
        }
        Session session = new Session(UUID.randomUUID().toString(), caller, callee, type, media);
        session.broadcast = broadcast;
        if (callee == null) {
            synchronized (groupSessions) {
                session.groupId = groupSessions.computeIfAbsent(to, group -> UUID.randomUUID().toString());
            }
            for (Directory.User member : members) {
                if (member != caller) {
                    session.invited.add(member);
                }
            }
        }
        synchronized (sessions) {
            sessions.put(session.id, session);
        }
        tell(session, session.invited);
        return session;
    }

    /**
     * A call a user's VoIP user agent opened (its SIP INVITE): [from] is the caller's number, [callees] the call's
     * To (numbers, "number@host", "group:<GroupId>"). The session is kept under [sessionId] with every user it
     * names (a group's members but the caller) and they are invited. Null when the caller is unknown or the
     * organization does not allow VoIP.
     */
    public Session open(String from, String sessionId, String type, String media, List<String> callees) {
        Directory.User caller = user(from);
        if (caller == null || !caller.organization.voip.optBoolean("AllowVoip", false)) {
            return null;
        }
        Session running = session(sessionId);
        if (running != null && !"ENDED".equals(running.state) && running.invited.contains(caller)) {
            // A join: one of the session's users comes (back) into the session running under that id.
            running.joined.add(caller);
            return running;
        }
        Session session = new Session(sessionId, caller, null, type, media);
        synchronized (sessions) {
            sessions.put(session.id, session);
        }
        invited(sessionId, callees);
        return session;
    }

    /**
     * The server's check of a call a user's VoIP user agent starts (its answer to the call's SIP INVITE), before the
     * session is kept: a callee number that is a user of another organization is outside the caller's closed user
     * group, and the call is refused with CUG_DENIED (the DialogError the user agent reports). Null when it may go on.
     */
    public String refusal(String from, List<String> callees) {
        Directory.User caller = user(from);
        for (String callee : callees) {
            Directory.User user = server.directory().anyUser(callee.contains("@") ? callee.substring(0, callee.indexOf('@')) : callee.trim());
            if (caller != null && user != null && user.organization != caller.organization) {
                return "CUG_DENIED";
            }
        }
        return null;
    }

    /** Participants added to a session the server keeps (the user agent's invite): each user named is invited once. */
    public void invited(String sessionId, List<String> callees) {
        Session session = session(sessionId);
        if (session == null) {
            return;
        }
        List<Directory.User> added = new ArrayList<>();
        for (String callee : callees) {
            for (Directory.User user : users(session.from.organization, callee.trim())) {
                if (user != session.from && !session.invited.contains(user)) {
                    session.invited.add(user);
                    added.add(user);
                }
            }
        }
        tell(session, added);
    }

    /** Sends the session's invitation to each signed-in device of these users. */
    private void tell(Session session, List<Directory.User> users) {
        Directory.User caller = session.from;
        for (Directory.Device device : server.directory().devices()) {
            if (users.contains(device.user) && device.sessionCallId != null) {
                server.sipSide().send(device, id(caller), "VoipSessionInvitation", invitation(session).toString(),
                        "MessageType", "SERVICE", "ServiceMessageType", "VoipSessionInvitation",
                        "SwFrom", id(caller), "SwFromFirstName", caller.firstName, "SwFromLastName", caller.lastName);
            }
        }
    }

    /** The user a call names by number (with or without "@host"), or a group's ("group:<GroupId>" or its name) members. */
    private static List<Directory.User> users(Directory.Organization org, String callee) {
        List<Directory.User> users = new ArrayList<>();
        Directory.User user = org.user(callee.contains("@") ? callee.substring(0, callee.indexOf('@')) : callee);
        if (user == null) {
            // A group: "group:<GroupId>", or its name as the app's conference call names it in its To.
            String name = callee.startsWith("group:") ? callee.substring(6) : callee;
            for (int i = 0; i < org.groups.length(); i++) {
                JSONObject group = org.groups.optJSONObject(i);
                if (group != null && (name.equals(String.valueOf(group.opt("GroupId"))) || name.equals(group.optString("Name")))) {
                    JSONArray members = group.optJSONArray("members");
                    for (int j = 0; members != null && j < members.length(); j++) {
                        Directory.User member = org.user(members.optString(j));
                        if (member != null) {
                            users.add(member);
                        }
                    }
                }
            }
        } else {
            users.add(user);
        }
        return users;
    }

    /** The user, signed in on one of its devices (a VoIP caller is), whose number (or login) this is. */
    private Directory.User user(String number) {
        for (Directory.Device device : server.directory().devices()) {
            Directory.User user = device.user.organization.user(number);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    /**
     * A broadcast push-to-talk call, as invite places it: a WALKIETALKIE audio session whose invitation says
     * IsBroadcastCall (the callees only listen). To a group ("group:<GroupId>"), the session is placed in the group's
     * session group (SessionGroupId, the same for each broadcast to the group, which the app keeps as the broadcast
     * conversation). Null (nothing sent) as for invite, or when the caller is not in the group.
     */
    public Session broadcast(String organization, String from, String to) {
        return place(organization, from, to, "WALKIETALKIE", "AUDIO", true);
    }

    /**
     * What the caller's user agent says of a session it opened: a broadcast ([broadcast], the app's IsBroadcastCall)
     * placed in the session group [groupId] (its conversation's). The session is kept so, and its invitations say it.
     */
    public void broadcasting(String sessionId, boolean broadcast, String groupId) {
        Session session = session(sessionId);
        if (session != null && broadcast) {
            session.broadcast = true;
            session.groupId = groupId;
        }
    }

    /** Whether the session is a broadcast (its invitation says IsBroadcastCall). */
    public boolean isBroadcast(Session session) {
        return session.broadcast;
    }

    /**
     * The user's call forwarding profiles: the ones the user saved, else the organization's default profiles
     * (its voip CallForwardingDefaultProfileSettings), else null.
     */
    public JSONArray forwarding(Directory.User user) {
        synchronized (forwarding) {
            JSONArray saved = forwarding.get(user);
            return saved != null ? saved : user.organization.voip.optJSONArray("CallForwardingDefaultProfileSettings");
        }
    }

    /** The invitation's body, in the shape the app's VoipSessionInvitation task reads. */
    private static JSONObject invitation(Session session) {
        JSONArray users = new JSONArray().put(id(session.from));
        JSONArray invited = new JSONArray();
        for (Directory.User user : session.invited) {
            users.put(id(user));
            invited.put(id(user) + "@" + user.organization.id);
        }
        try {
            return new JSONObject().put("SessionId", session.id).put("SessionType", session.type)
                    .put("SessionMedia", session.media).put("SessionPriority", 2)
                    .put("GroupUsersList", users)
                    .put("ParticipantList", new JSONObject()
                            .put("ATTENDING", new JSONArray().put(id(session.from) + "@" + session.from.organization.id))
                            .put("INVITED", invited))
                    .putOpt("IsBroadcastCall", session.broadcast ? Boolean.TRUE : null)
                    .putOpt("SessionGroupId", session.groupId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How the app names a user in calls, as in its contacts (CugSubscribers' Msisdn): its phone's digits, else its login. */
    static String id(Directory.User user) {
        return user.phone != null ? user.phone.replace("+", "").replace(" ", "") : user.login;
    }

    /**
     * The caller hangs up before the callee answered: the session ends and each signed-in device of the callee gets
     * its VoipSessionEnd (the invitation's body, the callee still invited), which the app keeps as a missed call.
     */
    public void hangUp(Session session) {
        session.state = "ENDED";
        for (Directory.Device device : server.directory().devices()) {
            if (session.invited.contains(device.user) && device.sessionCallId != null) {
                server.sipSide().send(device, id(session.from), "VoipSessionEnd", invitation(session).toString(),
                        "MessageType", "SERVICE", "ServiceMessageType", "VoipSessionEnd", "SwFrom", id(session.from));
            }
        }
    }

    public Session session(String id) {
        synchronized (sessions) {
            return id == null ? null : sessions.get(id);
        }
    }

    public List<Session> sessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions.values());
        }
    }
}
