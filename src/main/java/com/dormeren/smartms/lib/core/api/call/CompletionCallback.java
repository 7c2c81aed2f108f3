package com.dormeren.smartms.lib.core.api.call;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

/**
 * Success and failure arrive through separate methods; onError comes from STWCallback with a
 * CallError.
 */
public interface CompletionCallback extends STWCallback<CallError> {

    /**
     * Callback method called when a call request is successful.
     *
     * @param session new created session
     */
    void onCompletion(STWVCall session);

}
