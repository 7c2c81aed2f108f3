/*
 * Picks the messaging server FQDN from stored preferences and keeps an in-memory list of fallback
 * FQDNs. getActiveFqdn and its two aliases return the alternative FQDN when one is stored, else
 * the current one, with the configured default when nothing is stored. init rebuilds the shared
 * static fallbackFqdns list from the comma-separated preference under the lock, and isFallbackFqdn
 * checks membership in it. resetFqdns clears the fallback and alternative preferences and stores a
 * new current FQDN, so the next init leaves the list null.
 */
package app.sip;

import android.util.Pair;

import app.async.tasks.SdkConfigurationManager;
import app.di.PreferenceStore;
import app.media.StringUtil;
import core.SdkEnvironment;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FallbackServerManager {

    public static final FallbackServerManager instance = new FallbackServerManager();

    /**
     * Refers to the same object as instance, so both names reach one shared manager.
     */
    public static final FallbackServerManager INSTANCE = instance;

    public static FallbackServerManager getInstance() {
        return instance;
    }

    /**
     * Fallback FQDNs followed by the current and the alternative FQDN
     */
    public static ArrayList<String> fallbackFqdns;

    /**
     * Guards the clear-and-refill of fallbackFqdns in init, so two rebuilds through this instance
     * do not interleave.
     */
    public final Object lock = new Object();

    public static String getActiveFqdn() {
        String httpFQDN = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("alternative_fqdn", "");

        // A non-blank alternative FQDN takes precedence over the current one.
        if (!StringUtil.isBlank(httpFQDN)) {
            return httpFQDN;
        } else {
            // The configured default is used only when no current_fqdn has been stored.
            String currentFQDN = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                    .getString("current_fqdn", SdkConfigurationManager.getInstance().getDefaultFqdn(SdkEnvironment.sdkState.context));
            Logger.d(Pair.create("FallbackServerManager", "getCurrentFQDN"), "SIP|FALLBACK",
                    "alternative FQDN is empty, switch to the primary FQDN");
            return currentFQDN;
        }
    }

    /** The FQDN the messaging server is reached at now; the same as getActiveFqdn. */
    public static String getCurrentFQDN() {
        return getActiveFqdn();
    }

    public static String getFqdn() {
        return getActiveFqdn();
    }

    public static boolean isFallbackFqdn(String fqdn) {
        // Returns false whenever init has left the list null, whatever the argument.
        return fallbackFqdns != null && fallbackFqdns.contains(fqdn);
    }

    public static void resetFqdns(String currentFQDN) {
        Logger.d(Pair.create("FallbackServerManager", "resetFQDNs"), "SIP|FALLBACK", "Reset CURRENT_FQDN ");
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("messaging_server_fallback_fqdns", "");
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("current_fqdn", currentFQDN);
        // After this call, getActiveFqdn returns currentFQDN because the alternative is blank.
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("alternative_fqdn", "");
    }

    public void init() {
        Logger.d(Pair.create("FallbackServerManager", "init"), "SIP|FALLBACK", "init alternative fallback FQDNs");
        // All three preferences are read before the lock is taken, so only the list rebuild is
        // serialized.
        String fallbackFQDNS = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("messaging_server_fallback_fqdns", "");
        String currentFQDN = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("current_fqdn", SdkConfigurationManager.getInstance().getDefaultFqdn(SdkEnvironment.sdkState.context));
        String alternativeFqdn = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("alternative_fqdn", "");

        synchronized (lock) {
            if (!StringUtil.isBlank(fallbackFQDNS)) {
                // Example: fallback "a,b", current "b" and alternative "c" give the list [a, b,
                // c], since the LinkedHashSet keeps first-seen order and drops the repeated "b".
                String[] split = fallbackFQDNS.split(",");
                // A string of only commas, such as ",", splits to an empty array and leaves the
                // list null.
                if (split != null && split.length != 0) {
                    Set<String> newList = new LinkedHashSet<>(Arrays.asList(split));
                    newList.add(currentFQDN);
                    newList.add(alternativeFqdn);
                    if (fallbackFqdns == null) {
                        fallbackFqdns = new ArrayList<>();
                    }
                    // The existing list object is reused, so it is emptied before the new entries
                    // are added.
                    fallbackFqdns.clear();
                    fallbackFqdns.addAll(newList);
                } else {
                    fallbackFqdns = null;
                }
            } else {
                fallbackFqdns = null;
            }
        }

    }


}
