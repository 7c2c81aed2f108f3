package com.dormeren.smartms.lib.core.api.geolocation;

/**
 * Told when the dispatcher manager becomes available or unavailable.
 */
public interface STWDispatcherStatusListener {

    void onDispatcherManagerStatusChanged(boolean isAvailable);
}
