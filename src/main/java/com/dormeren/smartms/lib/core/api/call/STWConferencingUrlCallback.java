package com.dormeren.smartms.lib.core.api.call;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * The URL arrives only on success; failures use onError with CallError.
 */
public interface STWConferencingUrlCallback extends STWCallback<CallError> {

    /**
     * Callback method called when the conferencing url is retrieved
     *
     * @param conferencingUrl The conferencing Url string
     */
    void onSuccess(String conferencingUrl);
}
