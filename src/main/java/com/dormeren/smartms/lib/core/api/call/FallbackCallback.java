package com.dormeren.smartms.lib.core.api.call;

/**
 * Single-method interface, so it can be given as a lambda.
 */
public interface FallbackCallback {

    /**
     * Event fired when, new audio call available for forwarding to be switched to calleeSIP been updated
     *
     * @param calleeSip destination SIP address
     */
    void onFallback(String calleeSip);

}
