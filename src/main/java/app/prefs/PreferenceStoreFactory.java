package app.prefs;

import android.content.Context;

/**
 * The SDK's configuration store ("config_preferences"): what the configuration download leaves
 * behind (last_success_conf_url, is_QR_code_configuration_disposable, the apk_config_* flags).
 * Same reads and writes as the main store (app.di.PreferenceStore), in a file of its own, so a
 * logout can clear it apart from the main one.
 */
public class PreferenceStoreFactory extends app.di.PreferenceStore {
    private static PreferenceStoreFactory instance;

    private final Context context;

    private PreferenceStoreFactory(Context context) {
        super(context, "config_preferences");
        this.context = context;
    }

    /** The one configuration store, made on first use; later calls ignore context. */
    public static synchronized PreferenceStoreFactory getPreferences(Context context) {
        if (instance == null) {
            instance = new PreferenceStoreFactory(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The SIP ports of the downloaded configuration ("apk_config_sip_ports", a comma list), or null. */
    public String[] readSipPorts() {
        return readPorts("apk_config_sip_ports");
    }

    /** The HTTP ports of the downloaded configuration ("apk_config_http_ports", a comma list), or null. */
    public String[] readHttpPorts() {
        return readPorts("apk_config_http_ports");
    }

    private String[] readPorts(String key) {
        String ports = getStringLocked(key, null);
        if (ports == null || ports.trim().isEmpty()) return null;
        return ports.split(",");
    }

    /** The restricted network type: 2 (CBS) while the CBS capability is stored on, else 1 (data network). */
    public int readRestrictedNetworkCapability() {
        return getBooleanLocked("cbs_capability_enabled", false) ? 2 : 1;
    }

    /** The stored audio source of the configuration, 0 while none is stored. */
    public int getAudioSource() {
        return getInt(0, "audio_source");
    }

    /** The configuration's always connected mode. */
    public boolean isAlwaysConnectedMode() {
        return getBoolean("always_connected_mode_enabled", false);
    }

    /** Registered to the push service once its token ("gcm_reg_id", in the main store) is known. */
    public boolean isPushRegistered() {
        String token = app.di.PreferenceStore.getPreferences(context).getStringLocked("gcm_reg_id", "");
        return token != null && !token.isEmpty();
    }

    /** Whether the system lets the app run through idle mode (it ignores the battery optimizations for this app). */
    public boolean isIgnoringIdle() {
        android.os.PowerManager powerManager = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** TLS for the ArcGIS downloads, as the configuration stored it. */
    public boolean isTlsEnabled() {
        return getBoolean("enable_tls_for_arc_gis", false);
    }

    /** A configuration was fetched once when its URL was stored after a successful download. */
    public boolean isConfigurationFetchedOnce() {
        String url = getStringLocked("last_success_conf_url", null);
        return url != null && !url.trim().isEmpty();
    }

    /**
     * Subscription check: the allowed types are stated nowhere; refuses. Whether the periodical
     * subscription type the server reports (AuthenticationParser.getPeriodicalSubscriptionType, when
     * the company-id login is off) is allowed: a stand-in that answers "not allowed" (true) for any
     * type, so SipConnection and FirstConnectionCallback report NOT_ALLOWED_SUBSCRIPTION.
     */
    public static boolean isSubscriptionNotAllowed(Context context, String subscriptionType) {
        return true;
    }
}
