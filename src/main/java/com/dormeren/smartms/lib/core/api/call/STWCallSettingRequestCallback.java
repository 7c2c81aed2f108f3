package com.dormeren.smartms.lib.core.api.call;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * Success carries no payload; failures come through onError with a CallError.
 */
public interface STWCallSettingRequestCallback extends STWCallback<CallError> {

    /**
     * Callback method called when a call setting request is successfully executed.
     */
    void onSuccess();
}
