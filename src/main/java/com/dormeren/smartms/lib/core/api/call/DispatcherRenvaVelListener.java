package com.dormeren.smartms.lib.core.api.call;

import com.dormeren.smartms.lib.core.network.voip.STWVCall;

/**
 * Both outcomes pass the session, so a listener can keep the same reference on success and
 * failure.
 */
public interface DispatcherRenvaVelListener {

    /**
     * Event fired when the current audio calleeSIP has been switched to a direct audio calleeSIP.
     *
     * @param session the {@link STWVCall} which was switched to a new audio calleeSIP
     */
    void onSuccess(STWVCall session);

    /**
     * Event fired when we failed to switch the current audio calleeSIP to a new audio calleeSIP.
     *
     * @param session the {@link STWVCall} which previously was attached to the fallback audio calleeSIP
     */
    void onFailure(STWVCall session);

}
