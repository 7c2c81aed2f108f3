/*
 * Listens for participant-list updates for one STWPTTCall. When the call's status is 2 and the
 * list stored under key 5 holds more than one entry, it moves the call to stack status 3, records
 * the start time, starts the call timer, notifies the call manager, and publishes a session-state
 * event and a floor-control status event.
 */
package com.dormeren.smartms.lib.core.network.voip;

import android.util.Pair;
import android.util.SparseArray;



import app.call5.CallManager;

import com.dormeren.smartms.lib.core.api.call.STWRequestParticipantListListener;
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorControlStatus;
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.List;

public final class ParticipantListHandler implements STWRequestParticipantListListener {
    
    public final STWPTTCall call;
    
    public ParticipantListHandler(STWPTTCall call) {
        this.call = call;
    }
    
    @Override
    public final void onParticipantListReceived(SparseArray participantListMap) {}
    
    @Override
    public final void onParticipantListReceived(SparseArray now, SparseArray old) {
        Pair<String, String> pair = Pair.create("STWPTTCall", "checkAttendingParticipantForLargeGroupOnOutgoingSessionStarted");
        STWPTTCall call = this.call;
        Logger.d(pair, "VOIP|VOIP_STACK", " onParticipantListReceived when call status = " + call.status);
        // Both conditions are needed: for example, status 2 with two entries under key 5 triggers
        // the steps below, while status 2 with one entry, or any other status, only logs.
        if (call.status == 2 && ((List) now.get(5)).size() > 1) {
            Logger.d(Pair.create("STWPTTCall", "checkAttendingParticipantForLargeGroupOnOutgoingSessionStarted"), "VOIP|VOIP_STACK", "Attending list size greater than 1");
            call.changeStackStatus(3, call.mIsOutgoing);
            // The start time is recorded before the timer starts.
            call.updateCallStartTime();
            call.mCallTimerManager.start();
            CallManager.getInstance().notifySessionInCall(call);
            app.voip2.CallManager eventBus = app.voip2.CallManager.INSTANCE;
            // The session-state event is dispatched before the floor-control status, and both are
            // keyed by the same session identifier.
            SessionStateEvents sessionStateEvents = new SessionStateEvents("voip.session.state_incall", call.getSessionIdentifier());
            eventBus.dispatch(sessionStateEvents);
    
            eventBus.dispatch(new FloorControlStatus(call.getSessionIdentifier(), call.getPushButtonState(), "voip.ptt.floor.new_floor.control_status"));
        }
    }
}
