/*
 * A part of the server stand-in (see StandInServer): probe subscribers (the probe test).
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Probe subscribers: what an administrator's console does when it makes a user of an organization a probe subscriber
 * (a user who may run the probe test, the automated walkie-talkie call scenario): the organization's probe list gets
 * the user, and the server pushes the configuration to the user's signed-in devices with the organization's list
 * ("probe_subscriber", the logins), which the app keeps and shows the probe test entry for.
 */
public final class Probes {

    /** Per server: organization id -> the logins of its probe subscribers, in the order they were made. */
    private static final Map<StandInServer, Map<String, List<String>>> SUBSCRIBERS = new WeakHashMap<>();

    private Probes() {
    }

    /** Makes the user (login of the organization) a probe subscriber and pushes the configuration to its devices. */
    public static void subscribe(StandInServer server, String organization, String login) throws JSONException {
        Directory.Organization org = server.directory().organization(organization);
        JSONArray probes;
        synchronized (SUBSCRIBERS) {
            List<String> logins = SUBSCRIBERS.computeIfAbsent(server, s -> new HashMap<>()).computeIfAbsent(organization, o -> new ArrayList<>());
            if (!logins.contains(login)) {
                logins.add(login);
            }
            probes = new JSONArray(logins);
        }
        for (Directory.Device device : server.directory().devices()) {
            if (device.user.organization == org && device.sessionCallId != null) {
                server.sipSide().sendService(device, "Configuration",
                        new JSONObject().put("ClientConfigurationVersion", "1").put("probe_subscriber", probes));
            }
        }
    }
}
