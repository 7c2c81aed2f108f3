/*
 * A part of the server stand-in (see StandInServer): call invitations and call settings (issue 35).
 * It answers on the SIP side (SipSide.serve) and the HTTP side (HttpSide.route) from the Directory's state.
 * The organization's VoIP switches (its "voip" in the data file) go out in the user's CugSettingsRare. A call
 * between users is a session the server keeps (its id, caller, callee, type, state); the server tells a
 * callee's signed-in devices of it with a VoipSessionInvitation (the SIP message that wakes the app's VoIP
 * side before the call's own signalling reaches its user agent), and keeps the callee's refusals.
 * Call forwarding goes through the app's SettingsMessageRequest ("Settings"), which Business serves and keeps;
 * this part follows those requests (SipSide.watch) and keeps each user's forwarding profiles (CallForwardingSettings,
 * a JSON array of {reason, status, type, number}) and type, sends them back in the user's CugSettingsRare (the
 * organization's CallForwardingDefaultProfileSettings while the user saved none).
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
        }

        @Override
        public String toString() {
            return id + " " + type + "/" + media + " " + from + " -> " + to + " " + state;
        }
    }

    private final StandInServer server;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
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
                    calls.forwarding.put(device.user, new JSONArray(body.getString("CallForwardingSettings")));
                    calls.forwardingType.put(device.user, body.optInt("CallForwardingType", 0));
                }
            }
        });
        server.sipSide().serve("VoipSessionInvitationRefused", (device, request, body) -> {
            Session session = calls.session(body.optString("SessionId", null));
            if (session == null || session.to != device.user) {
                return SipSide.error("UNKNOWN_SESSION");
            }
            session.state = "REFUSED";
            return SipSide.ok(null);
        });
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
        Directory.Organization org = server.directory().organization(organization);
        Directory.User caller = org == null ? null : org.user(from);
        Directory.User callee = org == null ? null : org.user(to);
        if (caller == null || callee == null || !org.voip.optBoolean("AllowVoip", false)) {
            return null;
        }
        Session session = new Session(UUID.randomUUID().toString(), caller, callee, type, media);
        synchronized (sessions) {
            sessions.put(session.id, session);
        }
        for (Directory.Device device : server.directory().devices()) {
            if (device.user == callee && device.sessionCallId != null) {
                server.sipSide().send(device, id(caller), "VoipSessionInvitation", invitation(session).toString(),
                        "MessageType", "SERVICE", "ServiceMessageType", "VoipSessionInvitation",
                        "SwFrom", id(caller), "SwFromFirstName", caller.firstName, "SwFromLastName", caller.lastName);
            }
        }
        return session;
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
        try {
            return new JSONObject().put("SessionId", session.id).put("SessionType", session.type)
                    .put("SessionMedia", session.media).put("SessionPriority", 2)
                    .put("GroupUsersList", new JSONArray().put(id(session.from)).put(id(session.to)))
                    .put("ParticipantList", new JSONObject()
                            .put("ATTENDING", new JSONArray().put(id(session.from) + "@" + session.from.organization.id))
                            .put("INVITED", new JSONArray().put(id(session.to) + "@" + session.to.organization.id)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How the app names a user in calls, as in its contacts (CugSubscribers' Msisdn): its phone's digits, else its login. */
    static String id(Directory.User user) {
        return user.phone != null ? user.phone.replace("+", "").replace(" ", "") : user.login;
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
