package com.dormeren.smartms.lib.core.api.mybusiness;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * callback for process creation
 *
 * @param <T> Error type
 */
public interface STWProcessCreationCallback<T extends com.dormeren.smartms.lib.core.api.Error> extends STWCallback<T> {
    /**
     * Called when the process was created successfully
     */
    void onSuccess(String processGUID);

}
