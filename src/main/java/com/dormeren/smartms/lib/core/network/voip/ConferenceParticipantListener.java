/*
 * Reacts to participant-list updates for one conference call. When the call is still connecting
 * and the attending list under key 5 holds two or more entries, it moves the call to in-call,
 * stamps its start time, starts its timer and notifies both call managers. The single-map callback
 * does nothing, so only the two-map form drives this change.
 */
package com.dormeren.smartms.lib.core.network.voip;

import android.util.Pair;
import android.util.SparseArray;

import app.call5.CallManager;
import com.dormeren.smartms.lib.core.api.call.STWRequestParticipantListListener;
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.List;

/**
 * @see STWRequestParticipantListListener
 */
final public class ConferenceParticipantListener implements STWRequestParticipantListListener {

    /**
     * Call whose status, timer and session identifier this listener reads and changes; set once in
     * the constructor.
     */
    public final STWConferenceCall conferenceCall;

    public ConferenceParticipantListener(final STWConferenceCall conferenceCall) {
        super();
        this.conferenceCall = conferenceCall;
    }

    @Override
    public final void onParticipantListReceived(SparseArray participantMap) {
        // not used
    }

    /**
     * Only attendingParticipant is read; requestedParticipant is ignored.
     */
    @Override
    public final void onParticipantListReceived(SparseArray attendingParticipant, SparseArray requestedParticipant) {
        // Moves a connecting session to in-call once more than one participant is attending
        Logger.d(Pair.create("STWConferenceCall", "checkAttendingParticipantForLargeGroupOnOutgoingSessionStarted"),
                "VOIP|VOIP_STACK", " onParticipantListReceived when call status = " + conferenceCall.status);
        // status 2: connecting
        if (conferenceCall.status == 2) {
            // key 5: attending participants
            List attendingParticipantsList =
                    (List) attendingParticipant.get(5);
            // With one attendee the call stays connecting; two or more trigger the change. If key
            // 5 is absent, SparseArray.get returns null and size() throws.
            if (attendingParticipantsList.size() > 1) {
                Logger.d(Pair.create("STWConferenceCall", "checkAttendingParticipantForLargeGroupOnOutgoingSessionStarted"),
                        "VOIP|VOIP_STACK", "Attending list size greater than 1");
                // status 3: in call
                conferenceCall.changeStackStatus(3, conferenceCall.mIsOutgoing);
                // Status is changed first, so by the time either manager is notified the call
                // already has status 3 and a start time.
                conferenceCall.updateCallStartTime();
                conferenceCall.mCallTimerManager.start();
                final CallManager callManager = CallManager.getInstance();
                callManager.notifySessionInCall(conferenceCall);
                // Besides the direct notification above, the second manager gets an event carrying
                // the state string and this call's session identifier.
                app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_incall", conferenceCall.getSessionIdentifier()));
            }
        }
    }
}
