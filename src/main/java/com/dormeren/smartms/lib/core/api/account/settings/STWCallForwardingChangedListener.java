package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening to changes on the call forwarding settings.
 */
public interface STWCallForwardingChangedListener {

    /**
     * The call forwarding settings have changed.
     */
    void onCallForwardingSettingsChanged();

}
