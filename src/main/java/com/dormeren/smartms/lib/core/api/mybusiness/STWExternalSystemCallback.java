package com.dormeren.smartms.lib.core.api.mybusiness;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * This interface represents callback to notify success or error of
 * external system called from the process
 */
public interface STWExternalSystemCallback<T extends com.dormeren.smartms.lib.core.api.Error> extends STWCallback<T> {

    /**
     * Receives the search result as a plain string.
     */
    void onSuccess(String search);
}
