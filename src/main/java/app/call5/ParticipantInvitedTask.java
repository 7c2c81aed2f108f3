/*
 * Notifies one of two participant listener maps that participants were invited. eventType 0
 * selects ParticipantEventListener; any other value selects SessionParticipantEventListener. The
 * invitee id, participant SparseArray and call are passed unchanged. Matching differs from the
 * floor tasks: a listener's stored id is compared with inviteeId and with call.getSessionID, not
 * with getSessionIdentifier. A blank stored id matches everything.
 */
package app.call5;

import android.util.Pair;
import android.util.SparseArray;

import app.media.StringUtil;
import com.dormeren.smartms.lib.core.api.call.ParticipantEventListener;
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notifies participant listeners that participants were invited to a call.
 * Listeners registered with a blank session id receive the event for every call.
 */
public final class ParticipantInvitedTask implements Runnable {

    private final CallManager callManager;
    /**
     * Used twice: as a filter key against each listener's stored id, and as the first callback
     * argument.
     */
    private final String inviteeId;
    private final STWVCall call;
    /**
     * The raw SparseArray is passed on as the same reference without being read, so every notified
     * listener receives the same instance.
     */
    private final SparseArray participants;

    /**
     * 0 targets ParticipantEventListener; all other values target SessionParticipantEventListener.
     */
    private final int eventType;

    public ParticipantInvitedTask(CallManager callManager, String inviteeId, final STWVCall call, SparseArray participants, int eventType) {
        this.eventType = eventType;
        this.callManager = callManager;
        this.inviteeId = inviteeId;
        this.call = call;
        this.participants = participants;
    }

    @Override
    public final void run() {
       switch (eventType){
           case 0:
               // Copy of the registry, fixing the listener set for this run; nulls in the source
               // would make the ConcurrentHashMap constructor throw.
               final ConcurrentHashMap<ParticipantEventListener, String> participantEventListeners = new ConcurrentHashMap<>(callManager.participantEventListeners);
               for (Map.Entry<ParticipantEventListener, String> callStatusListenerStringEntry : participantEventListeners.entrySet()) {
                   final String sessionId = callStatusListenerStringEntry.getValue();
                   final ParticipantEventListener participantEventListener = callStatusListenerStringEntry.getKey();
                   // Example: with a stored id "s1", inviteeId "s1" and a null call, the condition
                   // passes on the inviteeId test alone. "notify with sessionId = s1" is logged,
                   // then "call is null", and no callback runs.
                   if (StringUtil.isBlank(sessionId) || sessionId.equals(inviteeId) ||
                           (call != null && sessionId.equals(call.getSessionID()))) {
                       // Logged before the null check, so each matching listener leaves one entry
                       // even when no callback follows.
                       Logger.d(Pair.create("CallManager", "notifyParticipantInvited"), "VOIP", "notify with sessionId = " + sessionId);
                       if (call != null) {
                           participantEventListener.onParticipantInvited(inviteeId, participants, call);
                       } else {
                           Logger.d(Pair.create("CallManager", "notifyParticipantInvited"), "VOIP", "call is null");
                       }
                   }
               }
               participantEventListeners.clear();
               break;

           default:
               // Same filter and logging as case 0, applied to the session participant listeners.
               final ConcurrentHashMap<SessionParticipantEventListener, String> sessionParticipantEventListeners = new ConcurrentHashMap<>(callManager.sessionParticipantEventListeners);
               for (Map.Entry<SessionParticipantEventListener, String> callStatusListenerStringEntry : sessionParticipantEventListeners.entrySet()) {
                   final String sessionId = callStatusListenerStringEntry.getValue();
                   final SessionParticipantEventListener participantEventListener = callStatusListenerStringEntry.getKey();
                   if (StringUtil.isBlank(sessionId) || sessionId.equals(inviteeId)
                           || (call != null && sessionId.equals(call.getSessionID()))) {
                       Logger.d(Pair.create("CallManager", "notifyParticipantInvited"), "VOIP", "notify with sessionId = " + sessionId);
                       if (call != null) {
                           participantEventListener.onParticipantInvited(inviteeId, participants, call);
                       } else {
                           // A null call suppresses the callback for every matching listener in
                           // this branch as well.
                           Logger.d(Pair.create("CallManager", "notifySessionParticipantInvited"), "VOIP", "call is null");
                       }
                   }
               }
               sessionParticipantEventListeners.clear();
               break;
       }
    }
}
