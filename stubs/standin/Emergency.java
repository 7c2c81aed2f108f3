/*
 * A part of the server stand-in (see StandInServer): emergency alerts and geolocation.
 * It answers on the SIP side (SipSide.serve) and the HTTP side (HttpSide.route) from the Directory's state:
 * each organization's emergency profile (sent in the users' CugSettingsRare), the users' last positions
 * (SubscriberData, SubscriberDataBatch) and the alerts open (EmergencyAlertOff closes one).
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Emergency {

    private static final Map<StandInServer, Emergency> INSTANCES = new WeakHashMap<>();

    /** An organization's emergency alert settings, as its administrator set them. */
    public static final class Profile {
        public boolean allowed = true, enabled = true;
        /** 1: standard alert (sent on press), 2: custom alert (sent after the press is held customDelay ms). */
        public int type = 1;
        public long customDelay = 3000;
        public String customText = "";
        /** How many hours the alerter's emergency geolocation lasts after an alert (profile "GeolocationHours"; 0: until the alert stops). */
        public int geolocationHours = 2;
        /** Who receives the alerts: the organization's users as the app names them (Messaging.login; all of them when null). */
        public List<String> recipients;
        /** Lone worker (ValviRo): allowed, with man-down detection; its pre-alarm lasts prealarmTimeout seconds. */
        public boolean loneWorker = true, manDown = true, positiveSecurity = false;
        public int prealarmTimeout = 3, detectionTimeout = 1;
        /** The map tiles the organization's apps draw (MapServer Tiles Type: "google-map", "open-street-map", "arcgis"); no tiles are served here. */
        public String mapTiles = "open-street-map";
    }

    /** An alert a user raised, open until its EmergencyAlertOff. */
    public static final class Alert {
        public final Directory.User alerter;
        public final String groupId;
        public final String alertType;
        public boolean open = true;
        /** Who the alert goes to (login@domain, as the app names them), and who received it. */
        public final List<String> to = new ArrayList<>(), receivedBy = new ArrayList<>(), acknowledgedBy = new ArrayList<>();
        /** The alert's messages (the alert and its positions), by the ids the alerter's app gave them. */
        final List<String> messageIds = new ArrayList<>();
        Directory.Device device;

        Alert(Directory.User alerter, String groupId, String alertType) {
            this.alerter = alerter;
            this.groupId = groupId;
            this.alertType = alertType;
        }

        @Override
        public String toString() {
            return alertType + " of " + alerter.login + " in group " + groupId + (open ? " open" : " closed") + " to " + to;
        }
    }

    private final StandInServer server;
    private final Map<Directory.Organization, Profile> profiles = new LinkedHashMap<>();
    private final Map<Directory.User, JSONObject> positions = new LinkedHashMap<>();
    private final List<Alert> alerts = new ArrayList<>();
    /** What each user asked where-are-you of another, and the answers kept for him ("login: body"). */
    private final Map<Directory.User, List<String>> asked = new LinkedHashMap<>(), answers = new LinkedHashMap<>();

    private Emergency(StandInServer server) {
        this.server = server;
    }

    /** This part of the given server. */
    public static synchronized Emergency of(StandInServer server) {
        return INSTANCES.get(server);
    }

    /** Registers this part's requests on the server's two sides. */
    static void install(StandInServer server) {
        Emergency emergency = new Emergency(server);
        synchronized (Emergency.class) {
            INSTANCES.put(server, emergency);
        }
        SipSide sip = server.sipSide();
        sip.addSettings(emergency::addSettings);
        // The alert itself is a DISPLAY message of the conversation (Messaging answers it): an accepted one opens the alert.
        sip.watch((device, kind, request, body, answer) -> {
            if ("DISPLAY".equals(kind) && body.has("EmergencyAlertType") && answer.status == 200) {
                Alert alert = emergency.open(device.user, body.optString("GroupId", null), body.optString("EmergencyAlertType"));
                emergency.sent(alert, device, SipSide.header(request, "MessageClientId"), body);
                for (String to : body.optString("GroupUsersList", "").split(",")) {
                    if (!to.isEmpty() && !alert.to.contains(to)) {
                        alert.to.add(to);
                    }
                }
                sip.log("emergency alert open: " + alert);
            } else if ("DISPLAY".equals(kind) && "location".equals(SipSide.header(request, "MediaType")) && body.has("LocationLat")
                    && answer.status == 200) {
                // A location shared into a conversation is the sender's last position too.
                emergency.position(device.user, new JSONObject().put("GeolocationLatitude", Double.parseDouble(body.getString("LocationLat")))
                        .put("GeolocationLongitude", Double.parseDouble(body.getString("LocationLon"))), "shared");
            }
        });
        sip.serve("SubscriberData", (device, request, body) -> {
            emergency.position(device.user, body, SipSide.header(request, "Reason"));
            emergency.answered(device.user, SipSide.header(request, "swto"), body);
            return SipSide.ok(null);
        });
        // Where-are-you of a dispatcher: the last positions the server keeps of the users in SWTo ("+33..@fqdn" or
        // "group:<id>") come back in a SubscriberDataUpdateResponse carrying the request's RequestId.
        sip.serve("SubscriberDataUpdateRequest", (device, request, body) -> {
            if (!"Dispatcher".equals(device.user.position)) {
                return SipSide.error("NOT_DISPATCHER");
            }
            String requestId = SipSide.header(request, "RequestId"), swto = SipSide.header(request, "SWTo");
            Thread answer = new Thread(() -> emergency.sendPositions(device, requestId, swto == null ? "" : swto), "standin-where");
            answer.setDaemon(true);
            answer.start();
            return SipSide.ok(null);
        });
        sip.serve("SubscriberDataBatch", (device, request, body) -> {
            JSONArray batch = body.optJSONArray("Batch");
            for (int i = 0; batch != null && i < batch.length(); i++) {
                emergency.position(device.user, batch.getJSONObject(i), "batch");
            }
            return SipSide.ok(null);
        });
        sip.serve("EmergencyAlertAcknowledged", (device, request, body) -> {
            Alert alert = emergency.acknowledge(device.user, body.optString("MessageClientId", null));
            sip.log("emergency alert acknowledged by " + device.user.login + ": " + alert);
            return alert == null ? SipSide.error("MSG_INVALID") : SipSide.ok(null);
        });
        sip.serve("EmergencyAlertOff", (device, request, body) -> {
            Alert alert = emergency.close(device.user, body.optString("GroupId", null));
            sip.log("emergency alert closed: " + alert);
            return alert == null ? SipSide.error("MSG_INVALID") : SipSide.ok(null);
        });
    }

    /** The organization's profile, made on first use (every user of the organization a recipient). */
    public synchronized Profile profile(Directory.Organization organization) {
        return profiles.computeIfAbsent(organization, o -> new Profile());
    }

    /** The emergency settings of the user's CugSettingsRare, in the shape CugSettingsRareTask2 / EmergencyAlertSync read. */
    private synchronized void addSettings(Directory.User user, JSONObject settings) throws JSONException {
        Profile profile = profile(user.organization);
        settings.put("AllowEmergencyMessage", profile.allowed);
        settings.put("EmergencyMessageStatus", profile.enabled);
        JSONObject json = new JSONObject();
        json.put("Type", profile.type);
        json.put("CustomDelay", profile.customDelay);
        json.put("CustomText", profile.customText);
        json.put("GeolocationHours", profile.geolocationHours);
        json.put("Recipients", String.join(",", recipients(user.organization)));
        settings.put("EmergencyMessageProfile", json);
        settings.put("MapServer", new JSONObject().put("Tiles", new JSONObject().put("Type", profile.mapTiles)
                .put("Fqdn", server.sipHost() + ":" + server.httpPort()).put("Url", "http://{FQDN}/osm/{ZOOM}/{X}/{Y}.png")
                .put("Parameters", new JSONArray()).put("Options", new JSONArray())));
        settings.put("IsDispatcher", "Dispatcher".equals(user.position));
        settings.put("AllowValviRo", profile.loneWorker);
        settings.put("ValviRoProfile", new JSONObject().put("Label", user.organization.name + " lone worker")
                .put("AllowDradaVoDetection", profile.manDown).put("AllowPositiveSecurity", profile.positiveSecurity)
                .put("Recipients", String.join(",", recipients(user.organization)))
                .put("PositiveSecurityParameters", new JSONObject().put("NotificationTimeout", 1))
                .put("DradaVoParameters", new JSONObject().put("CalibrationStartTime", 1).put("AngularSensibility", 50)
                        .put("DetectionTimeout", profile.detectionTimeout).put("VerticalDetectionTimeout", 1)
                        .put("PrealarmTimeout", profile.prealarmTimeout)));
    }

    /** The administrator changed the organization's profile: its signed-in users get their new CugSettingsRare (a newer CugTimestamp). */
    public void profileChanged(Directory.Organization organization) throws JSONException {
        for (Directory.Device device : server.directory().devices()) {
            if (device.user.organization == organization && device.sessionCallId != null) {
                server.sipSide().sendService(device, "CugSettingsRare", server.sipSide().settingsOf(device.user)
                        .put("CugTimestamp", String.valueOf(System.currentTimeMillis())));
            }
        }
    }

    /** The logins the organization's alerts go to. */
    public synchronized List<String> recipients(Directory.Organization organization) {
        Profile profile = profile(organization);
        if (profile.recipients != null) {
            return new ArrayList<>(profile.recipients);
        }
        List<String> logins = new ArrayList<>();
        for (Directory.User user : organization.users()) {
            logins.add(Messaging.login(user));
        }
        return logins;
    }

    /** Keeps the user's last position (a SubscriberData body, or an entry of a batch). */
    private synchronized void position(Directory.User user, JSONObject data, String reason) throws JSONException {
        if (data.has("GeolocationLatitude")) {
            positions.put(user, new JSONObject(data.toString()).put("Reason", reason));
        }
        server.sipSide().log("position of " + user.login + " (" + reason + "): " + (data.has("GeolocationLatitude")
                ? data.optDouble("GeolocationLatitude") + "," + data.optDouble("GeolocationLongitude") : "none, " + data.optString("ReasonNoData")));
    }

    /** The user's last position the server has, or null. */
    public synchronized JSONObject position(Directory.User user) {
        return positions.get(user);
    }

    /** Opens an alert of [alerter] in the conversation group [groupId] (or returns the open one). */
    public synchronized Alert open(Directory.User alerter, String groupId, String alertType) {
        for (Alert alert : alerts) {
            if (alert.open && alert.alerter == alerter && groupId != null && groupId.equals(alert.groupId)) {
                return alert;
            }
        }
        Alert alert = new Alert(alerter, groupId, alertType);
        alerts.add(alert);
        return alert;
    }

    /** Keeps a message of the alert (its id, and the alerter's position when it carries one). */
    private synchronized void sent(Alert alert, Directory.Device device, String messageId, JSONObject body) throws JSONException {
        alert.device = device;
        if (messageId != null && !alert.messageIds.contains(messageId)) {
            alert.messageIds.add(messageId);
        }
        if (body.optBoolean("LocationForEmergencyAlert", false)) {
            position(device.user, new JSONObject().put("GeolocationLatitude", Double.parseDouble(body.getString("LocationLat")))
                    .put("GeolocationLongitude", Double.parseDouble(body.getString("LocationLon"))), "emergency " + alert.groupId);
        }
    }

    /**
     * The recipient's client received the open alerts sent to it (as bob's app does when it gets them): each is marked
     * received and the alerter's device gets the delivery report of its alert messages.
     */
    public void receivedBy(Directory.User recipient) {
        List<Alert> delivered = new ArrayList<>();
        synchronized (this) {
            for (Alert alert : alerts) {
                String address = addressOf(alert, recipient);
                if (alert.open && address != null && alert.device != null && !alert.receivedBy.contains(address)) {
                    alert.receivedBy.add(address);
                    delivered.add(alert);
                }
            }
        }
        for (Alert alert : delivered) {
            for (String messageId : new ArrayList<>(alert.messageIds)) {
                try {
                    JSONObject report = new JSONObject().put("MessageClientId", messageId).put("Recipient", addressOf(alert, recipient))
                            .put("Delivered", true).put("User", true);
                    server.sipSide().send(alert.device, "standin", "DeliveryReport", report.toString(), "MessageType", "SERVICE",
                            "ServiceMessageType", "DeliveryReport", "messagereceptiontime", now());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** How the alert names the recipient (login@domain of its recipients list), null when it does not go to it. */
    private static String addressOf(Alert alert, Directory.User recipient) {
        for (String to : alert.to) {
            String user = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
            if (recipient.organization.user(user) == recipient) {
                return to;
            }
        }
        return null;
    }

    /** Closes the user's open alert in the group (the user's last open alert when no group is named). */
    private synchronized Alert close(Directory.User alerter, String groupId) {
        Alert found = null;
        for (Alert alert : alerts) {
            if (alert.open && alert.alerter == alerter && (groupId == null || groupId.equals(alert.groupId))) {
                found = alert;
            }
        }
        if (found != null) {
            found.open = false;
        }
        return found;
    }

    /**
     * [asker]'s client asks where [of] is (where-are-you): the server asks the device of [of] for its position on his
     * behalf (SubscriberDataRequest); its SubscriberData answer is kept for him (answers).
     */
    public void askWhereIs(Directory.User asker, Directory.User of) {
        Directory.Device target = null;
        synchronized (this) {
            for (Directory.Device device : server.directory().devices()) {
                if (device.user == of && device.sessionCallId != null) {
                    target = device;
                }
            }
            if (target == null) {
                return;
            }
            asked.computeIfAbsent(asker, u -> new ArrayList<>()).add(of.login);
        }
        server.sipSide().send(target, asker.login, "SubscriberDataRequest", "{}", "MessageType", "SERVICE",
                "ServiceMessageType", "SubscriberDataRequest", "swfrom", asker.login, "requestid", java.util.UUID.randomUUID().toString(),
                "messagereceptiontime", now());
    }

    /** A SubscriberData sent to [swto] (a where-are-you answer): kept for the asker, whose request it closes. */
    private synchronized void answered(Directory.User from, String swto, JSONObject body) {
        Directory.User asker = swto == null ? null : from.organization.user(swto.contains("@") ? swto.substring(0, swto.indexOf('@')) : swto);
        if (asker != null && asked.getOrDefault(asker, new ArrayList<>()).remove(from.login)) {
            answers.computeIfAbsent(asker, u -> new ArrayList<>()).add(from.login + ": " + body);
        }
    }

    /** Sends [device] the last positions of the users named in [swto] (numbers or groups), once it answered its request. */
    private void sendPositions(Directory.Device device, String requestId, String swto) {
        try {
            Thread.sleep(300);
            JSONArray entries = new JSONArray();
            for (String to : swto.split(",")) {
                String id = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
                for (Directory.User user : device.user.organization.users()) {
                    Groups.Conversation group = id.startsWith("group:") ? Groups.conversation(server, id.substring(6)) : null;
                    boolean named = group != null ? group.members.contains(user.phone.replace("+", "")) || group.members.contains(user.phone)
                            : device.user.organization.user(id) == user;
                    if (named && user != device.user) {
                        JSONObject position = position(user);
                        entries.put(position == null ? new JSONObject().put("Msisdn", Messaging.login(user)).put("Error", "NoData")
                                : new JSONObject().put("Msisdn", Messaging.login(user) + "@" + server.sipHost()).put("SubscriberDataDate", now())
                                .put("SubscriberData", new JSONObject(position.toString()).put("GeolocationAccuracy", 10.0)));
                    }
                }
            }
            server.sipSide().send(device, "standin", "SubscriberDataUpdateResponse", new JSONObject().put("field_array", entries).toString(),
                    "MessageType", "SERVICE", "ServiceMessageType", "SubscriberDataUpdateResponse", "requestid", requestId,
                    "messagereceptiontime", now());
        } catch (InterruptedException | JSONException e) {
            server.sipSide().log("where-are-you answer failed: " + e);
        }
    }

    /** The where-are-you answers the user received, one line each ("login: SubscriberData body"). */
    public synchronized List<String> answers(Directory.User asker) {
        return new ArrayList<>(answers.getOrDefault(asker, new ArrayList<>()));
    }

    /** The user acknowledged the alert whose message has this id; null when no open alert to the user has it. */
    private synchronized Alert acknowledge(Directory.User user, String messageId) {
        for (Alert alert : alerts) {
            String address = addressOf(alert, user);
            if (alert.open && address != null && alert.messageIds.contains(messageId)) {
                if (!alert.acknowledgedBy.contains(user.login)) {
                    alert.acknowledgedBy.add(user.login);
                }
                return alert;
            }
        }
        return null;
    }

    /**
     * Plays the client of [alerter] (who has no app here): raises an emergency alert to the organization's
     * recipients, as the app's SOS does (the alert message of a new emergency group conversation, as the server
     * relays it to each recipient's signed-in device); returns the alert, open at the server.
     */
    public Alert alertAs(Directory.User alerter) {
        return raiseAs(alerter, "custom", "emergencyalert", new JSONObject());
    }

    /**
     * Plays the client of [alerter] whose phone detected a fall: its man-down alert (MediaType valviro, the ValviRo
     * "dradavo" object with the tilt angle) goes to the organization's recipients; returns the alert, open at the server.
     */
    public Alert manDownAs(Directory.User alerter) {
        try {
            return raiseAs(alerter, "dradavo", "valviro", new JSONObject().put("ValviRo",
                    new JSONObject().put("Type", "dradavo").put("DeviceTiltAngle", 84)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens an alert of [alerter] and relays its message (of [mediaType], [extra] added to the body) to the recipients. */
    private Alert raiseAs(Directory.User alerter, String alertType, String mediaType, JSONObject extra) {
        Directory.Organization organization = alerter.organization;
        String groupId = java.util.UUID.randomUUID().toString(), messageId = java.util.UUID.randomUUID().toString();
        String host = server.sipHost();
        List<String> to = new ArrayList<>();
        for (String login : recipients(organization)) {
            to.add(login + "@" + host);
        }
        Alert alert = open(alerter, groupId, alertType);
        synchronized (this) {
            alert.to.addAll(to);
            alert.messageIds.add(messageId);
        }
        try {
            String now = now();
            JSONObject body = new JSONObject(extra.toString()).put("Content", profile(organization).customText).put("RequiresAck", false)
                    .put("IsHidden", false).putOpt("EmergencyAlertType", "custom".equals(alertType) ? alertType : null).put("Date", now).put("GroupId", groupId)
                    .put("GroupName", alerter.displayName).put("GroupUsersList", String.join(",", to)).put("RequestReadReceipt", false);
            for (Directory.Device device : server.directory().devices()) {
                if (device.user != alerter && device.user.organization == organization && device.sessionCallId != null
                        && addressOf(alert, device.user) != null) {
                    server.sipSide().send(device, Messaging.login(alerter), "DISPLAY", body.toString(), "MessageType", "DISPLAY",
                            "MediaType", mediaType, "MessageClientId", messageId, "GroupMessage", "true",
                            "SWFrom", Messaging.login(alerter) + "@" + host, "SWTo", String.join(",", to), "messagereceptiontime", now,
                            "messageswaiting", "false", "iswebchatactive", "false");
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.sipSide().log("emergency alert open: " + alert);
        return alert;
    }

    /**
     * Plays the client of [reader], a recipient who read the alert: the server relays his read receipt of its messages
     * (ReadReceiptConfirmation) to the signed-in devices of the alert's other recipients, which then hold it as on.
     */
    public void readAs(Directory.User reader, Alert alert) {
        String host = server.sipHost();
        try {
            JSONObject body = new JSONObject().put("MessageClientIds", new JSONArray(alert.messageIds));
            for (Directory.Device device : server.directory().devices()) {
                if (device.user != reader && device.user != alert.alerter && device.sessionCallId != null && addressOf(alert, device.user) != null) {
                    server.sipSide().send(device, Messaging.login(reader), "ReadReceiptConfirmation", body.toString(), "MessageType", "SERVICE",
                            "ServiceMessageType", "ReadReceiptConfirmation", "SWFrom", Messaging.login(reader) + "@" + host,
                            "messagereceptiontime", now());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plays the client of [user] (no app here): it reports its position, as its SubscriberData does. */
    public void locateAs(Directory.User user, double latitude, double longitude) {
        try {
            position(user, new JSONObject().put("GeolocationLatitude", latitude).put("GeolocationLongitude", longitude), "client");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the client of [from]: shares his last position the server keeps into his one-to-one conversation with [to]
     * (a "location" DISPLAY, its coordinates as text as the app's share-location sends them), relayed to the signed-in devices of [to].
     */
    public void shareLocationAs(Directory.User from, Directory.User to) {
        JSONObject position = position(from);
        if (position == null) {
            throw new IllegalStateException("no position of " + from.login);
        }
        String host = server.sipHost(), now = now();
        try {
            JSONObject body = new JSONObject().put("Content", "").put("RequiresAck", false).put("IsHidden", false)
                    .put("LocationLat", String.valueOf(position.getDouble("GeolocationLatitude")))
                    .put("LocationLon", String.valueOf(position.getDouble("GeolocationLongitude")))
                    .put("LocationAddress", "").put("isAddressType", false);
            for (Directory.Device device : server.directory().devices()) {
                if (device.user == to && device.sessionCallId != null) {
                    server.sipSide().send(device, Messaging.login(from), "DISPLAY", body.toString(), "MessageType", "DISPLAY",
                            "MediaType", "location", "MessageClientId", java.util.UUID.randomUUID().toString(), "GroupMessage", "false",
                            "SWFrom", Messaging.login(from) + "@" + host, "SWTo", Messaging.login(to) + "@" + host,
                            "messagereceptiontime", now, "messageswaiting", "false", "iswebchatactive", "false");
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.sipSide().log("location of " + from.login + " shared to " + to.login);
    }

    /** The alerts raised so far, open or closed. */
    public synchronized List<Alert> alerts() {
        return new ArrayList<>(alerts);
    }

    /** The server's time, as it stamps what it sends (messagereceptiontime). */
    private static String now() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date());
    }
}
