/*
 * A part of the server stand-in (see StandInServer): status and settings. It answers on the SIP side
 * (SipSide.serve) from the Directory's state: each user's settings as the app sends them (Settings: availability,
 * operational status, call forwarding), the organization's business settings in CugSettingsRare, and Logout,
 * which closes the device's session.
 */
package standin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Business {

    /** Each user's settings as the app last sent them (SettingsMessageRequest: UserAvailability, OperationalStatus ...). */
    private final Map<Directory.User, JSONObject> settings = new HashMap<>();

    private Business() {
    }

    /** Registers this part's requests on the server's two sides. */
    static void install(StandInServer server) {
        Business business = new Business();
        // The organization's availability and operational-status switches and its status list go out in its settings.
        server.sipSide().addSettings((user, settings) -> {
            for (Iterator<String> keys = user.organization.business.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, user.organization.business.get(key));
            }
        });
        server.sipSide().serve("Settings", (device, request, body) -> SipSide.ok(business.storeSettings(device.user, body)));
        // The profile's logout: the device's session ends once the answer is out.
        server.sipSide().serve("Logout", (device, request, body) -> {
            SipSide.Answer answer = SipSide.ok(null);
            answer.then = () -> device.sessionCallId = null;
            return answer;
        });
        BusinessLogs.install(server);
    }

    /** Keeps the fields the user's device sent over the ones it sent before; answers the user's settings now. */
    JSONObject storeSettings(Directory.User user, JSONObject sent) throws JSONException {
        synchronized (settings) {
            JSONObject stored = settings.computeIfAbsent(user, u -> new JSONObject());
            for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                String key = keys.next();
                stored.put(key, sent.get(key));
            }
            return new JSONObject(stored.toString());
        }
    }
}
