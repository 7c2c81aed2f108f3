/*
 * Reads the map-provider JSON stored under the "arcgis_addok_facade" preference and uses it to
 * queue a WMTS capabilities download no more than once a day. getConfig parses the stored JSON on
 * every call, and getFqdn and downloadWmtsBaseUrl read fields from that map. downloadWmtsBaseUrl
 * checks the provider id, then the URL, the layer and the network state, in that order, before it
 * queues a WmtsDownloadTask. Each configuration failure clears "wmts_tile_base_url" and stops
 * network listening; a missing network only starts it.
 */
package app.config4;

import app.db.query.ImageLoader;
import app.geoloc.EventDispatchListener;
import app.invite.WmtsDownloadTask;
import app.media.StringUtil;

import account.AccountManager;

import app.prefs.PreferenceStoreFactory;

import app.di.PreferenceStore;

import android.content.Context;
import android.util.Pair;

import com.google.gson.JsonSyntaxException;
import com.dormeren.smartms.lib.logger.Logger;

import core.SdkEnvironment;

import device2.NetworkComponent;
import device2.NetworkManager;


import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.json.JsonSerializer;

public abstract class ArcGisConfiguration {
    /**
     * 86,400,000 ms, the age the last capabilities download must pass before another one is
     * queued.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);
    public static final int NONE = 0;

    /**
     * Blanks the stored tile base URL, which downloadWmtsBaseUrl also does on each
     * invalid-configuration path.
     */
    public static void clearWmtsBaseUrl(Context context) {
        PreferenceStore.getPreferences(context).putString("wmts_tile_base_url", "");
    }

    /**
     * Parses afresh on each call, so preference changes are seen at once; returns null for a blank
     * value or for JSON that fails to parse.
     */
    public static Map getConfig() {
        String string = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("arcgis_addok_facade", "");
        if (!StringUtil.isBlank(string)) {
            try {
                return (Map) new JsonSerializer().fromJson(Map.class, string);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns null when the config or its "fqdn" entry is missing.
     */
    public static String getFqdn() {
        Map config = getConfig();
        if (config != null && config.containsKey("fqdn") && config.get("fqdn") != null) {
            return (String) config.get("fqdn");
        }
        return null;
    }

    public static void downloadWmtsBaseUrl(Context context) {
        // Stored provider id, 0 when unset; only 3 lets the download go ahead.
        long j = PreferenceStore.getPreferences(context).getLong(0L, "AndroidMapProvider");
        boolean z2 = false;
        // provider 3 is ArcGIS
        if (j != 3L) {
            Logger.d(Pair.create("ArcGisConfiguration", "downloadAndParseWMTSBaseURL"), "NETWORK|HTTP", "Current provider is not ArcGIS, do not download the capabilities xml file");
            return;
        }
        Map config = getConfig();
        String str = null;
        Map wmts;
        String str2;
        // Takes wmts.url and fills "{AAF_FQDN}" with the fqdn when one is set; a missing config,
        // wmts map or url leaves str2 null.
        if (config != null && config.containsKey("wmts") && config.get("wmts") != null && (wmts = (Map) config.get("wmts")) != null
                && wmts.containsKey("url") && wmts.get("url") != null) {
            str2 = (String) wmts.get("url");
            String fqdn = getFqdn();
            if (!StringUtil.isBlank(fqdn)) {
                str2 = str2.replace("{AAF_FQDN}", fqdn);
            }
        } else {
            str2 = null;
        }
        NetworkComponent component = NetworkComponent.ArcGis;
        if (str2 == null) {
            Logger.w(Pair.create("ArcGisConfiguration", "downloadAndParseWMTSBaseURL"), "NETWORK|HTTP", "download WMTS capabilities could not started since URL is null!");
            PreferenceStore.getPreferences(context).putString("wmts_tile_base_url", "");
            NetworkManager.getInstance().unregisterNetworkReceiver(component);
            return;
        }
        // A blank fqdn leaves the placeholder in the URL, so the URL is rejected here instead of
        // being requested with the literal token.
        if (StringUtil.isBlank(str2) || str2.contains("{AAF_FQDN}")) {
            Logger.w(Pair.create("ArcGisConfiguration", "downloadAndParseWMTSBaseURL"), "NETWORK|HTTP", "download WMTS capabilities could not started since URL is invalid (contains {AAF_FQDN})!");
            PreferenceStore.getPreferences(context).putString("wmts_tile_base_url", "");
            NetworkManager.getInstance().unregisterNetworkReceiver(component);
            return;
        }
        // Parses the config again to read wmts.layer, the layer identifier that the task receives.
        Map layerConfig = getConfig();
        if (layerConfig != null && layerConfig.containsKey("wmts") && layerConfig.get("wmts") != null) {
            Map layerWmts = (Map) layerConfig.get("wmts");
            if (layerWmts != null && layerWmts.containsKey("layer") && layerWmts.get("layer") != null) {
                str = (String) layerWmts.get("layer");
            }
        }
        if (StringUtil.isBlank(str)) {
            Logger.w(Pair.create("ArcGisConfiguration", "downloadAndParseWMTSBaseURL"), "NETWORK|HTTP", "download WMTS capabilities could not started since layerIdentifier is null!");
            PreferenceStore.getPreferences(context).putString("wmts_tile_base_url", "");
            NetworkManager.getInstance().unregisterNetworkReceiver(component);
            return;
        }
        // With no network, the method registers the ArcGis component for network changes and
        // returns without touching the stored base URL.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(Pair.create("ArcGisConfiguration", "downloadAndParseWMTSBaseURL"), "MY_BUSINESS|PROCCESS_DOWNLOAD", "listen to network until become available then start retry download ArcGis");
            NetworkManager.getInstance().registerNetworkReceiver(component);
            return;
        }
        // Sending is possible, so the listener is dropped whether or not a download follows.
        NetworkManager.getInstance().unregisterNetworkReceiver(component);
        String lastDownload = PreferenceStore.getPreferences(context).getString("capabilities_last_download_times_stamp", "0");
        String valueOf = String.valueOf(System.currentTimeMillis());
        // Compares as doubles; e.g. last 1,000,000 and now 90,000,000 differ by 89,000,000, which
        // is over a day, so expired is 1.
        int expired = Double.valueOf(valueOf).doubleValue() - Double.valueOf(lastDownload).doubleValue() > ONE_DAY_MILLIS ? 1 : 0;
        // "0" means no recorded download; a download less than a day old means nothing is queued.
        if (lastDownload.equals("0") || expired != 0) {
            Logger.i(Pair.create("ArcGisConfiguration", "downloadAndParseWMTSBaseURL"), "NETWORK|HTTP", "start download");
            WmtsDownloadTask task = new WmtsDownloadTask(str2, str, new ArcGisConfigCallback(context, valueOf, 0), new EventDispatchListener(context, 4));
            boolean tlsEnabled = PreferenceStoreFactory.getPreferences(context).isTlsEnabled();
            // True only when AccountManager.isArcgisUseTlsEnabled accepts the stored TLS flag,
            // since j is 3 on this path.
            task.enabled = AccountManager.isArcgisUseTlsEnabled(context, tlsEnabled) && j == 3L ? true : z2;
            ImageLoader.getInstance().addToRequestQueue(task, "ArcGisConfiguration");
        }
    }
}
