/*
 * Adapts floor-control events from the VoIP stack to an STWPTTCall: each event is logged with the
 * reporting call's session id, then forwarded to the wrapped call's handleFloorControlEvent.
 */
package com.dormeren.smartms.lib.core.network.voip;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.call.CallAbstract;
import com.dormeren.smartms.voip.call.FloorControl;
import com.dormeren.smartms.voip.call.IFloorControlEventListener;

public final class FloorControlEventHandler implements IFloorControlEventListener {

    public final STWPTTCall call;

    public FloorControlEventHandler(STWPTTCall call) {
        this.call = call;
    }

    @Override
    public final void onEvent(CallAbstract call, FloorControl.Event event) {
        Logger.d(
            Pair.create(
                "STWPTTCall",
                "initializeCallEventHandler"
            ),
            "VOIP|VOIP_STACK",
            "FloorControl eventType = " + event.toString() +
                " - '" + call.getSessionId()
        );
        // The event goes to the call held since construction, not to the CallAbstract argument,
        // which is used only for the log line.
        this.call.handleFloorControlEvent(event);
    }
}
