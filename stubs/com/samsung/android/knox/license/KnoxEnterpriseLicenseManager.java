package com.samsung.android.knox.license;

import android.content.Context;

/**
 * Stand-in for the Samsung Knox SDK's KnoxEnterpriseLicenseManager (device vendor SDK, served by
 * no registry): licence activation, whose result Knox broadcasts later
 * (com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS). Without the Knox service the
 * calls fail with a SecurityException; the app's callers catch it.
 */
public class KnoxEnterpriseLicenseManager {
    private static KnoxEnterpriseLicenseManager instance;

    private KnoxEnterpriseLicenseManager() {
    }

    public static synchronized KnoxEnterpriseLicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new KnoxEnterpriseLicenseManager();
        }
        return instance;
    }

    public void activateLicense(String licenseKey, String packageName) {
        throw new SecurityException("Knox licence service not available");
    }

    public void deActivateLicense(String licenseKey, String packageName) {
        throw new SecurityException("Knox licence service not available");
    }
}
