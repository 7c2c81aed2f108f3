package com.dormeren.smartms.lib.template.location;

/**
 * Configuration of a locator: how location updates are started and stopped.
 */
public abstract class BaseLocatorConfig {

    /**
     * Starts the location updates, which go to the given callback.
     *
     * @return true when the updates could be started
     */
    public abstract boolean startLocationUpdates(IInternalLocatorCallback callback);

    public abstract void stopLocationUpdates();
}
