package com.dormeren.smartms.lib.core.api.mybusiness;

/**
 * This interface is used to get process auto complete changes from Server
 */
public interface STWProcessAutoCompleteListener {

    /**
     * Callback when data changes
     */
    void onProcessAutoCompleteChanged();
}
