/*
 * Builds tile URLs from the JSON stored under the "open_street_map" preference. It falls back to a
 * scheme, the fqdn and an "/osm/" path when the config has no "tiles" entry or that entry is not a
 * map. Both URL builders first resolve the fqdn, preferring the config's "fqdn" over the
 * "open_street_map_fqdn" preference, and then put it in place of "{OSM_FQDN}" in the configured
 * template.
 */
package app.config4;

import app.media.StringUtil;

import app.di.PreferenceStore;

import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.logger.Logger;

import android.content.res.Resources;
import android.util.Pair;

import core.SdkEnvironment;

import java.util.Map;

public abstract class OsmConfiguration {
    // the scheme is chosen by a boolean resource
    public static final String BASE_URL_FORMAT = SdkEnvironment.sdkState.context.getResources().getBoolean(2131034191) ? "https://%s" : "http://%s";

    /**
     * Returns the tiles URL cut just before "{z}"; if "{z}" is absent, the whole URL is returned.
     */
    public static String getTilesBaseUrl() {
        String fqdn = getFqdn();
        Map config = getConfig();
        if (config != null && config.containsKey("tiles") && config.get("tiles") != null) {
            try {
                String str = (String) ((Map) config.get("tiles")).get("url");
                if (!StringUtil.isBlank(fqdn)) {
                    str = str.replace("{OSM_FQDN}", fqdn);
                }
                // E.g. template "{OSM_FQDN}/t/{z}/{x}/{y}" with fqdn "h" becomes "h/t/{z}/{x}/{y}"
                // and is cut to "h/t/".
                int zIndex = str.indexOf("{z}");
                return zIndex >= 0 ? str.substring(0, zIndex) : str;
            } catch (ClassCastException e) {
                Logger.d(Pair.create("OSMConfiguration", "getOSMBaseTiles"), "APPLICATION", "Cannot cast to Map");
            }
        }
        // Reached with no tiles entry or after a failed cast; a blank fqdn gives null.
        if (!StringUtil.isBlank(fqdn)) {
            return String.format(BASE_URL_FORMAT, fqdn).concat("/osm/");
        }
        return null;
    }

    public static Map getConfig() {
        String string = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("open_street_map", "");
        if (!StringUtil.isBlank(string)) {
            return (Map) JsonHelper.fromJson(string, Map.class);
        }
        return null;
    }

    public static String getFqdn() {
        Map config = getConfig();
        if (config != null && config.containsKey("fqdn") && config.get("fqdn") != null) {
            return (String) config.get("fqdn");
        }
        // The preference fallback returns "" rather than null when unset, which is why callers
        // test for blank.
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("open_street_map_fqdn", "");
    }

    public static String getTileUrl(int i, int i2, int i3) {
        String fqdn = getFqdn();
        Map config = getConfig();
        if (config != null && config.containsKey("tiles") && config.get("tiles") != null) {
            try {
                String str2 = (String) ((Map) config.get("tiles")).get("url");
                if (!StringUtil.isBlank(fqdn)) {
                    str2 = str2.replace("{OSM_FQDN}", fqdn);
                }
                // E.g. getTileUrl(5, 10, 12) turns "{z}/{x}/{y}" into "5/10/12"; the arguments are
                // z, x, y in that order.
                return str2.replace("{z}", "" + i).replace("{x}", "" + i2).replace("{y}", "" + i3);
            } catch (ClassCastException e) {
                Logger.d(Pair.create("OSMConfiguration", "getOSMTiles"), "APPLICATION", "Cannot cast to Map");
            }
        }
        if (!StringUtil.isBlank(fqdn)) {
            // The same three values, written as a fixed path ending in ".png".
            return String.format(BASE_URL_FORMAT, fqdn) + "/osm/" + i + "/" + i2 + "/" + i3 + ".png";
        }
        return null;
    }
}
