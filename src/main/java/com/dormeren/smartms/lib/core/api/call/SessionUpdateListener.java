package com.dormeren.smartms.lib.core.api.call;

import com.dormeren.smartms.lib.core.network.voip.STWVCall;

/**
 * This interface is for follow up the session actions like Audio/Video promotion
 *
 */

public interface SessionUpdateListener {
    /**
     * This event is triggered when the session is updated. (like Audio promoted to Video)
     *
     * @param session STWVCall
     */
    void onSessionUpdated(STWVCall session);
}
