/*
 * Callbacks for an automatic disconnect and for its interval being reached.
 */
package com.dormeren.smartms.lib.core.api.account;

public interface STWAutomaticDisconnectListener {

    void onUserAutomaticallyDisconnected();

    void onAutomaticDisconnectIntervalReached();
}
