package com.samsung.android.knox.kpcc;

import java.util.List;

/**
 * Stand-in for the Samsung Knox SDK's KPCCManager (device vendor SDK, served by no registry): the
 * list of packages allowed on restricted (mission-critical) networks. Without the Knox service
 * every call fails with a SecurityException, as Knox does when the licence or permission is
 * missing; the app's callers catch it.
 */
public class KPCCManager {
    /** Adds (type 1) the package to the restricted-network list; 0 on success. */
    public int setPackageOnRestrictedNetworks(int type, String packageName) {
        throw new SecurityException("Knox KPCC service not available");
    }

    public List<String> getPackagesAllowedOnRestrictedNetworks() {
        throw new SecurityException("Knox KPCC service not available");
    }
}
