package com.dormeren.smartms.lib.core.api.mybusiness;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * Callback invoked when process are deleted successfully
 */
public interface STWProcessDeleteCallback<T extends com.dormeren.smartms.lib.core.api.Error> extends STWCallback<T> {

    /**
     * Receives the integer id of the deleted process, not its GUID.
     */
    void onDeleted(int processId);
}
