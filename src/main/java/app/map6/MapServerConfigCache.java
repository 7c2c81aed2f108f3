/*
 * Lazily loads the map server settings. The JSON string is read from the "map_server" preference,
 * then parsed into a cached STWMapServerDTO.
 */
package app.map6;

import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWMapServerDTO;
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;

import app.di.PreferenceStore;

import core.SdkEnvironment;

public final class MapServerConfigCache {
    public static STWMapServerDTO mapServer;
    public static String mapServerJson;

    public static STWMapServerDTO getMapServer() {
        // If the preference is absent, it is read again on the next call. An empty value is kept,
        // so later calls return null without rereading it.
        if (mapServer == null) {
            if (mapServerJson == null) {
                PreferenceStore pref = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context);
                mapServerJson = pref.getString("map_server", null);
            }

            String json = mapServerJson;
            if (json != null) {
                if (json.length() <= 0) {
                    json = null;
                }
                if (json != null) {
                    mapServer = (STWMapServerDTO) JsonHelper.fromJson(json, STWMapServerDTO.class);
                }
            }
        }
        return mapServer;
    }
}
