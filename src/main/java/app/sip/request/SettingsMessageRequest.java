/*
 * Sends user settings to the server as a Settings service request, code 23 on the MESSAGE channel,
 * and converts the same settings map to and from a JSON string. The map is keyed by local setting
 * keys. fillBodyParam translates each key that is present into the server's field name and skips
 * absent ones, so one request can carry any subset of settings. toJsonString and parseSettings
 * work on the local keys instead, turning the map into text and rebuilding it. When rebuilding,
 * parseSettings restores the Boolean, Integer or String type each key needs for the casts in
 * fillBodyParam.
 */
package app.sip.request;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import app.di.PreferenceStore;
import app.json.JsonSerializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsMessageRequest extends BaseRequest {
    /**
     * Holds the map passed in rather than a copy, so changes the caller makes before the body is
     * built show up in it.
     */
    public final Map settings;

    public SettingsMessageRequest(Context context, HashMap settings) {
        super(context);
        this.settings = settings;
    }

    @Override
    public final void fillHeaderParam(Map map) {
        map.put("messagetype", "SERVICE");
        map.put("servicemessagetype", "Settings");
    }

    @Override
    public final void fillBodyParam(JSONObject jsonObject) {
        // Each value must have the type it is cast to below: Boolean, Integer or String. Only
        // JSONException is caught, so a value of another type, or a null where a Boolean or
        // Integer is unboxed, throws out of this method.
        Map itemMap = settings;

        try {
            // public_visibility_key becomes OrganizationLock only when the
            // AllowOrganizationLockChange preference is true, which defaults to false. Otherwise
            // the value is still read and cast but then dropped.
            if (itemMap.containsKey("public_visibility_key")) {
                boolean publicVisibility = (Boolean) itemMap.get("public_visibility_key");
                Context context = (Context) this.context;
                if (PreferenceStore.getPreferences(context).getBoolean("AllowOrganizationLockChange", false)) {
                    jsonObject.put("OrganizationLock", publicVisibility);
                }

            }

            if (itemMap.containsKey("geolocation_activated_key")) {
                jsonObject.put("GeolocationActivated", ((Boolean) itemMap.get("geolocation_activated_key")).booleanValue());
            }

            if (itemMap.containsKey("geolocation_device_status_key")) {
                jsonObject.put("GeolocationDeviceStatus", ((Boolean) itemMap.get("geolocation_device_status_key")).booleanValue());
            }

            if (itemMap.containsKey("user_availability_key")) {
                jsonObject.put("UserAvailability", ((Integer) itemMap.get("user_availability_key")).intValue());
            }

            if (itemMap.containsKey("custom_status_key")) {
                jsonObject.put("UserCustomStatus", (String) itemMap.get("custom_status_key"));
            }

            if (itemMap.containsKey("proc_auto_save")) {
                jsonObject.put("ProcAutoSave", ((Boolean) itemMap.get("proc_auto_save")).booleanValue());
            }

            if (itemMap.containsKey("active_geolocation_tracking_rule_uuid_key")) {
                jsonObject.put("GeolocationTrackingRule", (String) itemMap.get("active_geolocation_tracking_rule_uuid_key"));
            }

            if (itemMap.containsKey("voip_always_connected_mode_key")) {
                jsonObject.put("VoipAlwaysConnected", ((Boolean) itemMap.get("voip_always_connected_mode_key")).booleanValue());
            }

            if (itemMap.containsKey("read_receipt_status_key")) {
                jsonObject.put("ReadReceiptStatus", ((Boolean) itemMap.get("read_receipt_status_key")).booleanValue());
            }

            if (itemMap.containsKey("operational_status_key")) {
                jsonObject.put("OperationalStatus", ((Integer) itemMap.get("operational_status_key")).intValue());
            }

            if (itemMap.containsKey("beacon_activated_key")) {
                jsonObject.put("BeaconActivated", ((Boolean) itemMap.get("beacon_activated_key")).booleanValue());
            }

            if (itemMap.containsKey("bluetooth_device_status_key")) {
                jsonObject.put("BluetoothDeviceStatus", ((Boolean) itemMap.get("bluetooth_device_status_key")).booleanValue());
            }

            if (itemMap.containsKey("display_name_order_key")) {
                String displayNameOrder = (String) itemMap.get("display_name_order_key");
                Logger.e(Pair.create("SettingsMessageRequest", "sendNewDisplayNameOrder"), "SIP", "displayNameOrder = " + displayNameOrder);
                jsonObject.put("DisplayNameOrder", displayNameOrder);
            }

            // Both call forwarding keys are optional and independent, so the settings string and
            // its type can be sent separately; the type key is sent under CallForwardingType.
            if (itemMap.containsKey("call_forwarding_settings_key")) {
                String callForwardingSettings = (String) itemMap.get("call_forwarding_settings_key");
                Logger.d(Pair.create("SettingsMessageRequest", "fillBodyParam"), "SIP", "callForwardingSettings = " + callForwardingSettings);
                jsonObject.put("CallForwardingSettings", callForwardingSettings);
            }

            if (itemMap.containsKey("call_forwarding_settings_type_key")) {
                Integer callForwardingSettingsType = (Integer) itemMap.get("call_forwarding_settings_type_key");
                Logger.d(Pair.create("SettingsMessageRequest", "fillBodyParam"), "SIP", "callForwardingSettingsType = " + callForwardingSettingsType);
                jsonObject.put("CallForwardingType", callForwardingSettingsType);
            }

            // Alias keeps the same name locally and on the server, while email_key becomes
            // SubscriberEmail.
            if (itemMap.containsKey("Alias")) {
                jsonObject.put("Alias", (String) itemMap.get("Alias"));
            }

            if (itemMap.containsKey("email_key")) {
                jsonObject.put("SubscriberEmail", (String) itemMap.get("email_key"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getChannel() {
        return "MESSAGE";
    }

    @Override
    public final int getRequestCode() {
        return 23;
    }

    @Override
    public final int getProtocolVersion() {
        return 2;
    }

    /**
     * Returns an empty string when there are no settings or when serialization throws, so callers
     * get "" instead of an exception. The text is the map itself serialized, and parseSettings
     * reads it back.
     */
    public final String toJsonString() {
        if (settings != null) {
            try {
                JsonSerializer serializer = new JsonSerializer();
                return serializer.toJson(settings);
            } catch (Exception e) {
                Logger.e(Pair.create("SettingsMessageRequest", "getJsonFromSettingsMessageRequest"), "SIP", e.getMessage(), e);
            }
        }

        return "";
    }

    /**
     * Reverse of toJsonString for the keys listed here. Invalid JSON is logged and an empty map is
     * returned; keys parsed before a failure are kept.
     */
    public static HashMap parseSettings(String extra) {
        // Only the keys checked below are copied back; any other key in the text is ignored.
        HashMap map = new HashMap<String, Object>();
        try {
            // Each value is read with an opt accessor, so a value of the wrong kind becomes false,
            // 0 or a string form instead of failing. The HashMap returned can be passed straight
            // to the constructor.
            JSONObject json = new JSONObject(extra);

            if (json.has("public_visibility_key")) {
                map.put("public_visibility_key", json.optBoolean("public_visibility_key"));
            }

            if (json.has("geolocation_activated_key")) {
                map.put("geolocation_activated_key", json.optBoolean("geolocation_activated_key"));
            }

            if (json.has("geolocation_device_status_key")) {
                map.put("geolocation_device_status_key", json.optBoolean("geolocation_device_status_key"));
            }

            // Example: {"user_availability_key":2,"Alias":"x"} yields a map holding Integer 2 and
            // String "x", which fillBodyParam then sends as UserAvailability 2 and Alias "x".
            if (json.has("user_availability_key")) {
                map.put("user_availability_key", json.optInt("user_availability_key"));
            }

            if (json.has("custom_status_key")) {
                map.put("custom_status_key", json.optString("custom_status_key"));
            }

            if (json.has("proc_auto_save")) {
                map.put("proc_auto_save", json.optBoolean("proc_auto_save"));
            }

            if (json.has("active_geolocation_tracking_rule_uuid_key")) {
                map.put("active_geolocation_tracking_rule_uuid_key", json.optString("active_geolocation_tracking_rule_uuid_key"));
            }

            if (json.has("voip_always_connected_mode_key")) {
                map.put("voip_always_connected_mode_key", json.optBoolean("voip_always_connected_mode_key"));
            }

            if (json.has("read_receipt_status_key")) {
                map.put("read_receipt_status_key", json.optBoolean("read_receipt_status_key"));
            }

            if (json.has("operational_status_key")) {
                map.put("operational_status_key", json.optInt("operational_status_key"));
            }

            if (json.has("beacon_activated_key")) {
                map.put("beacon_activated_key", json.optBoolean("beacon_activated_key"));
            }

            if (json.has("bluetooth_device_status_key")) {
                map.put("bluetooth_device_status_key", json.optBoolean("bluetooth_device_status_key"));
            }

            if (json.has("display_name_order_key")) {
                map.put("display_name_order_key", json.optString("display_name_order_key"));
            }

            if (json.has("call_forwarding_settings_key")) {
                map.put("call_forwarding_settings_key", json.optString("call_forwarding_settings_key"));
            }

            if (json.has("call_forwarding_settings_type_key")) {
                map.put("call_forwarding_settings_type_key", json.optInt("call_forwarding_settings_type_key"));
            }

            if (json.has("Alias")) {
                map.put("Alias", json.optString("Alias"));
            }

            if (json.has("email_key")) {
                map.put("email_key", json.optString("email_key"));
            }
        } catch (JSONException e) {
            Logger.e(Pair.create("SettingsMessageRequest", "getSettingsMessageRequestMapFromJson"), "SIP|SIP_REQUEST",
                    "error occurred when parsing extra json from SettingsMessageRequest. error message : " +
                            e.getMessage());
        }
        return map;
    }

}
