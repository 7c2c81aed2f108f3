package app.sip.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import app.di.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings MESSAGE: only the settings present in the map go out, each under its server name;
 * public visibility only when the organization lock may change; and the map's JSON form read back
 * by parseSettings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsMessageRequestTest {

    @Test
    public void bodyCarriesOnlyPresentSettingsUnderServerNames() throws Exception {
        HashMap<String, Object> settings = new HashMap<>();
        settings.put("geolocation_activated_key", true);
        settings.put("user_availability_key", 2);
        settings.put("custom_status_key", "In a meeting");
        settings.put("email_key", "a@b.org");
        settings.put("call_forwarding_settings_type_key", 3);
        // the organization lock change is not allowed (preference unset), so this is dropped
        settings.put("public_visibility_key", true);
        SettingsMessageRequest request = new SettingsMessageRequest(RuntimeEnvironment.getApplication(), settings);

        request.body = new JSONObject();
        request.fillBodyParam(request.body);
        JSONObject body = new JSONObject((String) request.getBody());

        assertEquals(5, body.length());
        assertTrue(body.getBoolean("GeolocationActivated"));
        assertEquals(2, body.getInt("UserAvailability"));
        assertEquals("In a meeting", body.getString("UserCustomStatus"));
        assertEquals("a@b.org", body.getString("SubscriberEmail"));
        assertEquals(3, body.getInt("CallForwardingType"));
        assertFalse(body.has("OrganizationLock"));

        HashMap<String, String> headers = new HashMap<>();
        request.fillHeaderParam(headers);
        assertEquals("Settings", headers.get("servicemessagetype"));
        assertEquals(23, request.getRequestCode());
    }

    @Test
    public void publicVisibilityGoesOutAsOrganizationLockWhenTheChangeIsAllowed() throws Exception {
        PreferenceStore.getPreferences(RuntimeEnvironment.getApplication()).putBoolean("AllowOrganizationLockChange", true);
        try {
            HashMap<String, Object> settings = new HashMap<>();
            settings.put("public_visibility_key", false);
            SettingsMessageRequest request = new SettingsMessageRequest(RuntimeEnvironment.getApplication(), settings);

            JSONObject body = new JSONObject();
            request.fillBodyParam(body);

            assertEquals(1, body.length());
            assertFalse(body.getBoolean("OrganizationLock"));
        } finally {
            PreferenceStore.getPreferences(RuntimeEnvironment.getApplication()).putBoolean("AllowOrganizationLockChange", false);
        }
    }

    @Test
    public void parseSettingsReadsKnownKeysWithVoipModeAndCoercesMalformedValues() {
        HashMap map = SettingsMessageRequest.parseSettings("{"
                + "\"geolocation_activated_key\":true,"
                + "\"user_availability_key\":4,"
                + "\"custom_status_key\":\"Away\","
                + "\"operational_status_key\":\"not a number\","
                + "\"voip_always_connected_mode_key\":true,"
                + "\"unknown_key\":1}");

        assertEquals(5, map.size());
        assertEquals(Boolean.TRUE, map.get("geolocation_activated_key"));
        assertEquals(4, map.get("user_availability_key"));
        assertEquals("Away", map.get("custom_status_key"));
        assertEquals(0, map.get("operational_status_key"));
        assertEquals(Boolean.TRUE, map.get("voip_always_connected_mode_key"));

        assertTrue(SettingsMessageRequest.parseSettings("not json").isEmpty());
    }
}
