/*
 * Delivers one participant event, chosen by kind, to the participant listeners or the session
 * participant listeners held by CallManager. Each case copies the chosen listener map, visits
 * every entry, skips listeners whose stored session does not match the call, and calls the
 * matching listener method. Session listeners get the raw identifier and state, while participant
 * listeners get the item built by CallManager.getPhoneItem from them. When the call is null,
 * listeners that pass the filter are not notified and a debug line is logged instead. The run
 * method does all of its work when it executes, so the CallManager maps it reads are those present
 * at that moment.
 */
package app.call5;

import android.util.Pair;

import app.media.StringUtil;

import com.dormeren.smartms.lib.core.api.call.ParticipantEventListener;
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.logger.Logger;

import core.SdkEnvironment;
import core.CoreConfig;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ParticipantNotifier implements Runnable {
    /**
     * Source of the two listener maps; they are read when run executes, not when this object is
     * built.
     */
    public final CallManager manager;
    public final STWVCall call;
    /**
     * Participant identifier passed to the listeners; only case 0 refuses a blank one.
     */
    public final String sessionIdentifier;
    /**
     * Participant state; session listeners get it as is, participant listeners get it only inside
     * the getPhoneItem result.
     */
    public final int participantState;
    /**
     * Event selector: 0 session joined, 1 left, 2 on hold, 3 session reconnecting, 4 session left,
     * 5 resumed, 6 session resumed, 7 connected, 8 reconnecting, 9 session connected, 10 session
     * on hold; even numbers except 8 and 10 are not a rule, check each case.
     */
    public final int kind;

    @Override
    public final void run() {
        // Fields are copied into locals once, so every case below works from the same values.
        int state = participantState;
        String identifier = sessionIdentifier;
        STWVCall currentCall = call;
        CallManager callManager = manager;
        switch (kind) {
            // Session joined. Unlike every other case, this one also needs a non-blank identifier;
            // a blank identifier takes the log branch even when the call exists.
            case 0: {
                // Iterating a copy means listeners added or removed during a callback do not
                // change who is notified in this pass.
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.sessionParticipantEventListeners);
                Set<Map.Entry<SessionParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<SessionParticipantEventListener, String> participantsListener : participantListeners) {
                    // A blank stored session means the listener gets events for any call.
                    // Otherwise, the value must equal the call's getSessionIdentifier or its
                    // getSessionID. Example: stored "abc", identifier "xyz" and session ID "abc"
                    // gives delivery, while a null call skips every listener that has a non-blank
                    // stored session.
                    String listenerSession = (String) participantsListener.getValue();
                    SessionParticipantEventListener participantEventListener = (SessionParticipantEventListener) participantsListener.getKey();
                    // Listeners bound to another session are skipped
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null && !StringUtil.isBlank(identifier)) {
                        participantEventListener.onParticipantJoined(currentCall, identifier, state);
                    } else {
                        // Reached only by listeners with a blank stored session when the call is
                        // null, or by a blank identifier here; those listeners get nothing.
                        Logger.d(Pair.create("CallManager", "notifySessionParticipantJoined"), "VOIP", "call is null");
                    }
                }
                // Only the local copy is emptied; CallManager's map keeps all its listeners.
                clonedMap.clear();
                return;
            }

            // Participant left, sent to participant listeners with the item built from state and
            // identifier.
            case 1: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.participantEventListeners);
                Set<Map.Entry<ParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<ParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    ParticipantEventListener participantEventListener = (ParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        CoreConfig sdkState = SdkEnvironment.sdkState;
                        // CallManager.getPhoneItem turns the raw state and identifier into the
                        // object that participant listeners receive.
                        participantEventListener.onParticipantLeft(currentCall, CallManager.getPhoneItem(state, identifier));
                    } else {
                        Logger.d(Pair.create("CallManager", "notifyParticipantLeft"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }

            // Participant on hold; passes the getPhoneItem result to participant listeners.
            case 2: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.participantEventListeners);
                Set<Map.Entry<ParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<ParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    ParticipantEventListener participantEventListener = (ParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        CoreConfig sdkState = SdkEnvironment.sdkState;
                        participantEventListener.onParticipantOnHold(currentCall, CallManager.getPhoneItem(state, identifier));
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionParticipantReached"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }

            // Session participant reconnecting; the identifier and state go through unchanged and
            // may be blank.
            case 3: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.sessionParticipantEventListeners);
                Set<Map.Entry<SessionParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<SessionParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    SessionParticipantEventListener participantEventListener = (SessionParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        participantEventListener.onParticipantReconnecting(currentCall, identifier, state);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionParticipantReconnecting"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }

            // Session participant left, with the raw identifier and state.
            case 4: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.sessionParticipantEventListeners);
                Set<Map.Entry<SessionParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<SessionParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    SessionParticipantEventListener participantEventListener = (SessionParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        participantEventListener.onParticipantLeft(currentCall, identifier, state);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionParticipantLeft"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }

            // Participant resumed, sent to participant listeners with the getPhoneItem result.
            case 5: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.participantEventListeners);
                Set<Map.Entry<ParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<ParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    ParticipantEventListener participantEventListener = (ParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        CoreConfig sdkState = SdkEnvironment.sdkState;
                        participantEventListener.onParticipantResumed(currentCall, CallManager.getPhoneItem(state, identifier));
                    } else {
                        Logger.d(Pair.create("CallManager", "notifyParticipantResumed"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }

            // Session participant resumed, with the raw identifier and state.
            case 6: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.sessionParticipantEventListeners);
                Set<Map.Entry<SessionParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<SessionParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    SessionParticipantEventListener participantEventListener = (SessionParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        participantEventListener.onParticipantResumed(currentCall, identifier, state);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionParticipantResumed"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }

            // Participant connected, built through getPhoneItem for participant listeners.
            case 7: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.participantEventListeners);
                Set<Map.Entry<ParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<ParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    ParticipantEventListener participantEventListener = (ParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        CoreConfig sdkState = SdkEnvironment.sdkState;
                        participantEventListener.onParticipantConnected(currentCall, CallManager.getPhoneItem(state, identifier));
                    } else {
                        Logger.d(Pair.create("CallManager", "notifyParticipantConnected"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }

            // Participant reconnecting, the participant listener form of case 3.
            case 8: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.participantEventListeners);
                Set<Map.Entry<ParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<ParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    ParticipantEventListener participantEventListener = (ParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        CoreConfig sdkState = SdkEnvironment.sdkState;
                        participantEventListener.onParticipantReconnecting(currentCall, CallManager.getPhoneItem(state, identifier));
                    } else {
                        Logger.d(Pair.create("CallManager", "notifyParticipantReconnecting"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }

            // Session participant connected, with the raw identifier and state.
            case 9: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.sessionParticipantEventListeners);
                Set<Map.Entry<SessionParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<SessionParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    SessionParticipantEventListener participantEventListener = (SessionParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        participantEventListener.onParticipantConnected(currentCall, identifier, state);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionParticipantConnected"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }

            // Session participant on hold, the session listener form of case 2.
            case 10: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.sessionParticipantEventListeners);
                Set<Map.Entry<SessionParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<SessionParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    SessionParticipantEventListener participantEventListener = (SessionParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        participantEventListener.onParticipantOnHold(currentCall, identifier, state);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionParticipantOnHold"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }

            // Participant joined. Any kind outside 0 to 10, such as 11 or -1, lands here and is
            // treated as this event.
            default: {
                ConcurrentHashMap clonedMap = new ConcurrentHashMap(callManager.participantEventListeners);
                Set<Map.Entry<ParticipantEventListener, String>> participantListeners = clonedMap.entrySet();
                for (Map.Entry<ParticipantEventListener, String> participantsListener : participantListeners) {
                    String listenerSession = (String) participantsListener.getValue();
                    ParticipantEventListener participantEventListener = (ParticipantEventListener) participantsListener.getKey();
                    if (!StringUtil.isBlank(listenerSession)
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionIdentifier()))
                            && (currentCall == null || !listenerSession.equals(currentCall.getSessionID()))) {
                        continue;
                    }
                    if (currentCall != null) {
                        CoreConfig sdkState = SdkEnvironment.sdkState;
                        participantEventListener.onParticipantJoined(currentCall, CallManager.getPhoneItem(state, identifier));
                    } else {
                        Logger.d(Pair.create("CallManager", "notifyParticipantJoined"), "VOIP", "call is null");
                    }
                }
                clonedMap.clear();
                return;
            }
        }
    }

    /**
     * Only stores its arguments; nothing is notified until run is executed.
     */
    public ParticipantNotifier(CallManager callManager, STWVCall call, String sessionIdentifier, int participantState, int kind) {
        this.kind = kind;
        this.manager = callManager;
        this.call = call;
        this.sessionIdentifier = sessionIdentifier;
        this.participantState = participantState;
    }
}
