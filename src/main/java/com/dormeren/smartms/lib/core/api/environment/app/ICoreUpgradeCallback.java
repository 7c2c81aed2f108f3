package com.dormeren.smartms.lib.core.api.environment.app;

/**
 * Notified after the core version changes so the application can migrate state between the two
 * versions.
 */
public interface ICoreUpgradeCallback {

    /**
     * Interface function called after an upgrade of the core in case it is necessary to do something
     * in the new version in order to ensure an upgraded behaviour
     * @param oldCoreVersion the core version where the application is upgraded from
     * @param newCoreVersion the new core version where the application is upgraded to
     */
    void onSTWCoreUpgrade(int oldCoreVersion, int newCoreVersion);

}
