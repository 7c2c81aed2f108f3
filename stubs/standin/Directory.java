/*
 * A stand-in for the state of the app's messaging server and configuration server, on this machine's
 * loopback (see StandInServer): the organizations and their users, loaded from the data file
 * (accounts.json), the activation codes issued to devices, the passwords issued to them and the devices
 * registered with them. SipSide and HttpSide answer from it.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Directory {

    /** An organization of the data file, with its users. */
    public static class Organization {
        public final String id, name;
        public final boolean usePhoneNumbers;
        /** When the organization's settings were loaded (ms): the CugTimestamp of its settings. */
        public final long settingsTimestamp;
        /** The organization's VoIP switches from the data file ("voip": AllowVoip, AllowWalkieTalkie ...), sent in its settings. */
        public JSONObject voip = new JSONObject();
        /** The organization's status and settings switches from the data file ("business": AllowUserAvailability, OperationalStatusList ...), sent in its settings. */
        public JSONObject business = new JSONObject();
        /** The organization's messaging switches from the data file ("messaging": AllowMessageRequiresAck), sent in its settings. */
        public JSONObject messaging = new JSONObject();
        /** The organization's MyBusiness process templates from the data file ("processTemplates"), served by Processes. */
        public JSONArray processTemplates = new JSONArray();
        /** The organization's groups from the data file ("groups": GroupId, Name, members = logins), sent as CugGroups by Messaging. */
        public JSONArray groups = new JSONArray();
        final List<User> users = new ArrayList<>();

        Organization(String id, String name, boolean usePhoneNumbers, long settingsTimestamp) {
            this.id = id;
            this.name = name;
            this.usePhoneNumbers = usePhoneNumbers;
            this.settingsTimestamp = settingsTimestamp;
        }

        /** The user whose login is [login], or whose phone number is [login] without its "+"; null when unknown. */
        public User user(String login) {
            if (login == null) {
                return null;
            }
            String digits = login.replace("+", "").replace(" ", "");
            for (User user : users) {
                if (user.login.equals(login) || (user.phone != null && user.phone.replace("+", "").equals(digits))) {
                    return user;
                }
            }
            return null;
        }

        public List<User> users() {
            return Collections.unmodifiableList(users);
        }
    }

    /** A user of an organization; the activation code is the one an administrator handed out. */
    public static class User {
        public final Organization organization;
        public final String login, firstName, lastName, displayName, phone, email, position;
        final String activationCode;
        /** The user's own password ("password"), when an administrator gave one (e.g. written on an NFC login tag). */
        final String password;
        /** Whether the user's devices keep in step ("synchronizeWithOtherDevices"), sent in their CugSettingsFrequent. */
        final boolean synchronizeWithOtherDevices;

        User(Organization organization, JSONObject json) {
            this.organization = organization;
            login = json.optString("login");
            lastName = json.optString("lastName", null);
            displayName = json.optString("displayName", login);
            String first = json.optString("firstName", null);
            if (first == null && lastName != null && displayName.endsWith(" " + lastName)) {
                first = displayName.substring(0, displayName.length() - lastName.length() - 1);
            }
            firstName = first;
            phone = json.optString("phone", null);
            email = json.optString("email", null);
            position = json.optString("position", null);
            activationCode = json.optString("activationCode", null);
            password = json.optString("password", null);
            synchronizeWithOtherDevices = json.optBoolean("synchronizeWithOtherDevices", false);
        }

        @Override
        public String toString() {
            return organization.id + "/" + login;
        }
    }

    /** A device registered to a user: the password issued to it, and its authenticated session, if any. */
    public static class Device {
        public final String deviceId;
        public final User user;
        final String password;
        /** The Call-ID of the device's last accepted Authentication, null before one. */
        public String sessionCallId;
        /** Where the device's connection comes from (its TCP peer), set with the session. */
        public String peerHost;
        public int peerPort;
        /** Whether the user accepted the terms of use from this device (the first-run wizard). */
        public boolean termsOfUseAccepted;

        Device(String deviceId, User user, String password) {
            this.deviceId = deviceId;
            this.user = user;
            this.password = password;
        }
    }

    private static final String PASSWORD_CHARACTERS = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Map<String, Organization> organizations = new LinkedHashMap<>();
    /** Device id -> the user that asked for a first connection from it. */
    private final Map<String, User> firstConnections = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** Loads the organizations and users of the data file. */
    public static Directory load(File dataFile) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        Directory directory = new Directory();
        long loaded = System.currentTimeMillis();
        JSONArray organizations = root.getJSONArray("organizations");
        for (int i = 0; i < organizations.length(); i++) {
            JSONObject json = organizations.getJSONObject(i);
            Organization organization = new Organization(json.getString("id"), json.optString("name", json.getString("id")),
                    json.optBoolean("usePhoneNumbers", false), loaded);
            organization.voip = json.optJSONObject("voip") != null ? json.getJSONObject("voip") : organization.voip;
            organization.business = json.optJSONObject("business") != null ? json.getJSONObject("business") : organization.business;
            organization.messaging = json.optJSONObject("messaging") != null ? json.getJSONObject("messaging") : organization.messaging;
            organization.processTemplates = json.optJSONArray("processTemplates") != null ? json.getJSONArray("processTemplates") : organization.processTemplates;
            organization.groups = json.optJSONArray("groups") != null ? json.getJSONArray("groups") : organization.groups;
            JSONArray users = json.optJSONArray("users");
            for (int j = 0; users != null && j < users.length(); j++) {
                organization.users.add(new User(organization, users.getJSONObject(j)));
            }
            directory.organizations.put(organization.id.toLowerCase(), organization);
        }
        return directory;
    }

    /** The organization of this id (case ignored), or null when unknown. */
    public synchronized Organization organization(String id) {
        return id == null ? null : organizations.get(id.trim().toLowerCase());
    }

    /** The user of any organization whose login or phone number (without its "+") this is; null when none has it. */
    public synchronized User anyUser(String login) {
        for (Organization organization : organizations.values()) {
            User user = organization.user(login);
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    /**
     * A first connection of [user] from [deviceId]: the device may now confirm with the user's activation
     * code. When [send] is set the code is sent to the user out of band (kept in the outbox, where a test
     * reads it as the user would); returns where it went, null when it was not sent.
     */
    public synchronized String firstConnection(User user, String deviceId, boolean send) {
        firstConnections.put(deviceId, user);
        if (!send || user.activationCode == null) {
            return null;
        }
        String to = user.email != null ? user.email : user.phone != null ? user.phone : user.toString();
        outbox.add(to + ": activation code " + user.activationCode + " for " + user);
        return to;
    }

    /**
     * The confirmation of a first connection: when [code] is [user]'s activation code and the device asked
     * for a first connection as that user, registers the device with a new random password and returns it;
     * otherwise null.
     */
    public synchronized String confirm(User user, String deviceId, String code) {
        if (user.activationCode == null || !user.activationCode.equals(code) || firstConnections.get(deviceId) != user) {
            return null;
        }
        firstConnections.remove(deviceId);
        char[] password = new char[16];
        for (int i = 0; i < password.length; i++) {
            password[i] = PASSWORD_CHARACTERS.charAt(random.nextInt(PASSWORD_CHARACTERS.length()));
        }
        Device device = new Device(deviceId, user, new String(password));
        devices.put(deviceId, device);
        return device.password;
    }

    /** The device registered under this id, or null. */
    public synchronized Device device(String deviceId) {
        return deviceId == null ? null : devices.get(deviceId);
    }

    /**
     * A device not registered yet that signs in as [login] with that user's own password: registers it to the user
     * with that password and returns it; otherwise null.
     */
    public synchronized Device signIn(String login, String deviceId, String password) {
        for (Organization organization : organizations.values()) {
            User user = organization.user(login);
            if (user != null && user.password != null && user.password.equals(password) && !devices.containsKey(deviceId)) {
                Device device = new Device(deviceId, user, password);
                devices.put(deviceId, device);
                return device;
            }
        }
        return null;
    }

    /** Whether [password] is the one issued to [device]. */
    public boolean passwordMatches(Device device, String password) {
        return device.password.equals(password);
    }

    /** Opens the device's session: later requests on [callId] are the device's. */
    public synchronized void openSession(Device device, String callId, String peerHost, int peerPort) {
        device.sessionCallId = callId;
        device.peerHost = peerHost;
        device.peerPort = peerPort;
    }

    public synchronized void acceptTermsOfUse(Device device, boolean accepted) {
        device.termsOfUseAccepted = accepted;
    }

    /** The device whose session runs on this Call-ID, or null. */
    public synchronized Device session(String callId) {
        for (Device device : devices.values()) {
            if (callId != null && callId.equals(device.sessionCallId)) {
                return device;
            }
        }
        return null;
    }

    /** The activation codes sent out of band, one line each ("to: activation code C for org/login"). */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The devices registered now. */
    public synchronized List<Device> devices() {
        return new ArrayList<>(devices.values());
    }
}
