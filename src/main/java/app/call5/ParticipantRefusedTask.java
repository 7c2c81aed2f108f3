/*
 * Reports that a participant refused a call to one of two listener maps. eventType 0 notifies
 * SessionParticipantEventListener with the raw session id and participant id. Any other value
 * notifies ParticipantEventListener with a phone item built by
 * CallManager.getPhoneItem(participantId, sessionId). Both branches copy their map and notify
 * listeners whose stored id is blank or equals either of the call's ids.
 */
package app.call5;

import android.util.Pair;

import app.media.StringUtil;
import com.dormeren.smartms.lib.core.api.call.ParticipantEventListener;
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notifies participant listeners that a participant refused to join a call.
 * Listeners registered with a blank session id receive the event for every call.
 */
public final class ParticipantRefusedTask implements Runnable {

    private final CallManager callManager;
    private final STWVCall call;
    /**
     * The refused participant's session id supplied by the caller, not a listener's stored id. The
     * loops declare a local of the same name that hides this field, so the callbacks must keep
     * "this." to pass the participant's id instead of the listener's.
     */
    private final String sessionId;
    private final int participantId;
    /**
     * Forwarded unchanged as the last callback argument in both branches.
     */
    private final int cause;

    /**
     * 0 selects the session participant listeners; every other value selects the participant
     * listeners.
     */
    private final int eventType;

    public ParticipantRefusedTask(CallManager callManager, final STWVCall call, String sessionId, int participantId, int cause, int eventType) {
        this.eventType = eventType;
        this.callManager = callManager;
        this.call = call;
        this.sessionId = sessionId;
        this.participantId = participantId;
        this.cause = cause;
    }

    @Override
    public final void run() {
        switch (eventType) {
            case 0: {
                // Snapshot of the registry so listener changes made during callbacks don't alter
                // this dispatch; the source must not contain nulls.
                final ConcurrentHashMap<SessionParticipantEventListener, String> sessionParticipantListeners = new ConcurrentHashMap<>(callManager.sessionParticipantEventListeners);
                for (Map.Entry<SessionParticipantEventListener, String> callParticipantEventListenerStringEntry : sessionParticipantListeners.entrySet()) {
                    // This local holds the listener's stored id and is used only for filtering.
                    String sessionId = callParticipantEventListenerStringEntry.getValue();
                    SessionParticipantEventListener sessionParticipantEventListener = callParticipantEventListenerStringEntry.getKey();
                    if (StringUtil.isBlank(sessionId) || (call != null && sessionId.equals(call.getSessionIdentifier()))
                            || (call != null && sessionId.equals(call.getSessionID()))) {
                        if (call != null) {
                            // Receives the raw participantId and the caller's session id as
                            // separate values, unlike the default branch.
                            sessionParticipantEventListener.onParticipantRefused(call, this.sessionId, participantId, cause);
                        } else {
                            Logger.d(Pair.create("CallManager", "notifySessionParticipantRefused"), "VOIP", "call is null");
                        }
                    }
                }
                sessionParticipantListeners.clear();
                break;
            }
            default: {
                // Same filter as case 0, applied to the participant event listeners.
                final ConcurrentHashMap<ParticipantEventListener, String> participantEventListeners = new ConcurrentHashMap<>(callManager.participantEventListeners);
                for (Map.Entry<ParticipantEventListener, String> callParticipantEventListenerStringEntry : participantEventListeners.entrySet()) {
                    String sessionId = callParticipantEventListenerStringEntry.getValue();
                    ParticipantEventListener participantEventListener = callParticipantEventListenerStringEntry.getKey();
                    if (StringUtil.isBlank(sessionId) || (call != null && sessionId.equals(call.getSessionIdentifier()))
                            || (call != null && sessionId.equals(call.getSessionID()))) {
                        if (call != null) {
                            // getPhoneItem is called once per matching listener with participantId
                            // first and the caller's session id second, the same argument order
                            // FloorTakenTask uses for contactId and userId.
                            participantEventListener.onParticipantRefused(call, CallManager.getPhoneItem(participantId, this.sessionId), cause);
                        } else {
                            Logger.d(Pair.create("CallManager", "notifySessionParticipantRefused"), "VOIP", "call is null");
                        }
                    }
                }
                participantEventListeners.clear();
                break;
            }
        }
    }
}
