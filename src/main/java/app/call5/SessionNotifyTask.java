/*
 * Fans one call event out to the listener registries held by the manager, with the kind fixed at
 * construction choosing both the event and the registry. Most kinds copy a registry that maps
 * listener to call id, deliver to entries whose id is blank or names this call, and then drop the
 * copy. The kinds that report a held, in-call or resumed state also push the push-to-talk floor
 * state on through the manager and the shared event dispatcher. Kinds 12 and 13 release the
 * invitation wake lock and reach every incoming-session listener without any id filter.
 */
package app.call5;

import app.media.StringUtil;
import app.media.TaskType;
import app.media.WakeLockManager;

import com.dormeren.smartms.lib.core.api.call.IncomingSessionsListener;
import com.dormeren.smartms.lib.core.api.call.ParticipantEventListener;
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.api.call.SessionStateListener;
import com.dormeren.smartms.lib.core.api.call.SessionTransferListener;
import com.dormeren.smartms.lib.core.api.call.SessionUpdateListener;
import com.dormeren.smartms.lib.core.api_ktx.call.events.FloorControlStatus;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.logger.Logger;

import core.SdkEnvironment;


import android.util.Pair;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionNotifyTask implements Runnable {
    /**
     * Owner of every registry read here and of the floor notifiers; each branch snapshots a
     * registry when run starts, so registrations made after construction are still seen.
     */
    public final CallManager manager;
    /**
     * A null call is tolerated: every branch tests it before dereferencing, and most log instead
     * of delivering.
     */
    public final STWVCall call;
    /**
     * Selects the switch branch: 0 to 13 each name one event, and every other value, negatives
     * included, reports an audio output change.
     */
    public final int kind;

    public SessionNotifyTask(CallManager manager, STWVCall call, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.call = call;
    }

	@Override
	public final void run() {
        // Callbacks run on the thread executing this task, in the iteration order of the copied
        // map, which ConcurrentHashMap does not define, so no listener can rely on being called
        // before another.
        switch (this.kind) {
            case 0: {
	        // get thread calls
        	ConcurrentHashMap<SessionStateListener, String> currentThreadCalls = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
			
			// The copy isolates this loop from registrations and removals that listeners make
			// during their callbacks; the clear afterwards empties only the copy.
			for (Map.Entry<SessionStateListener, String> entry : currentThreadCalls.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();
				
				// Example: a listener stored with an empty string gets the event for every call,
				// one stored with this call's session ID gets it, and one stored with another
				// call's id is skipped. If the call is null only the empty-id entries pass, and
				// each logs once.
				if (StringUtil.isBlank(callId) || (((this.call != null)
						&& (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID())))) ) {
                    if (call != null) {
                        listener.onSessionOnHold(this.call);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionOnHold"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear thread calls
			currentThreadCalls.clear();

            // notify floor status (call type 4 is a push-to-talk call)
            if (call != null && call.getCurrentCallType() == 4) {
                // Runs after every hold listener has been called, so they see the state change
                // before any floor update; the cast relies on the type 4 test in the condition.
                manager.notifyNewFloorStatus(call, ((STWPTTCall) call).getPushButtonState());
                manager.notifyNewFloorControlStatus(call, ((STWPTTCall) call).getPushButtonState());
                // The same push button state also goes to the shared dispatcher, wrapped with the
                // call's session identifier and an event name string.
                app.voip2.CallManager.INSTANCE.dispatchEvent(
                        new FloorControlStatus(call.getSessionIdentifier(),
                                ((STWPTTCall) call).getPushButtonState(),
                                "voip.ptt.floor.new_floor.control_status"));
            }
			
			break;
        }
        // Reports a QoS change to matching session state listeners first, then to the call's own
        // media listeners.
        case 1: {
	        // get thread calls
        	ConcurrentHashMap<SessionStateListener, String> currentQosCalls = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
			
			for (Map.Entry<SessionStateListener, String> entry : currentQosCalls.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();
				if (StringUtil.isBlank(callId) || (((this.call != null)
                        && (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID()))))) {
                    if (call != null) {
                        listener.onQosChanged(this.call);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionQosChanged"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear thread calls
			currentQosCalls.clear();
			// The call's own media listeners (QoS, play and capture volume) are told too.
			if (call != null) {
				call.notifyMediaListeners();
			}
			
			break;
        }
        // Connected event; matching and null handling are as in kind 0, but no floor step follows.
        case 2: {
	        // get thread calls
        	ConcurrentHashMap<SessionStateListener, String> currentConnectedCalls = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
			
			for (Map.Entry<SessionStateListener, String> entry : currentConnectedCalls.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();

				if (StringUtil.isBlank(callId) || (((this.call != null)
						&& (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID())))) ) {
                    if (call != null) {
                        listener.onSessionConnected(this.call);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionConnected"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear thread calls
			currentConnectedCalls.clear();
			break;
        }
        // Reads the channel participant registry and calls onParticipantReached; kind 6 calls a
        // method of the same name on the separate session participant registry, so the two kinds
        // reach different listeners.
        case 3: {
	            // get channel participant listeners
	        	ConcurrentHashMap<ParticipantEventListener, String> channelParticipants = new ConcurrentHashMap<ParticipantEventListener, String>(this.manager.participantEventListeners);
				
				for (Map.Entry<ParticipantEventListener, String> entry : channelParticipants.entrySet()) {
					
					final String callId = entry.getValue();
					final ParticipantEventListener listener = entry.getKey();
						
						if (StringUtil.isBlank(callId) || (((this.call != null)
                                && (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID()))))) {
                            if (call != null) {
                                listener.onParticipantReached(this.call);
                            } else {
                                Logger.d(Pair.create("CallManager", "notifyParticipantReached"), "VOIP", "call is null");
                            }
						}
					}
				
				// clear channel participant listeners
				channelParticipants.clear();
			break;
        }
        // Like the other branches, a null call is logged instead of reaching any listener.
        case 4: {
	        //get pending calls
        	ConcurrentHashMap<SessionUpdateListener, String> currentSessionUpdateCalls = new ConcurrentHashMap<SessionUpdateListener, String>(this.manager.sessionUpdateListeners);
			
			// Session update listeners come from their own registry, so a listener registered only
			// for state changes never sees this event.
			for (Map.Entry<SessionUpdateListener, String> entry : currentSessionUpdateCalls.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionUpdateListener listener = entry.getKey();
				
				if (StringUtil.isBlank(callId) || ((this.call != null)
						&& (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID())))) {
                    if (call != null) {
                        listener.onSessionUpdated(this.call);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionUpdated"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear pending calls
			currentSessionUpdateCalls.clear();
			break;
        }
        // In-call event; the floor block after its loop is the same as in kinds 0 and 9.
        case 5: {
			// get thread calls
        	ConcurrentHashMap<SessionStateListener, String> currentThreadInCalls = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
			
			for (Map.Entry<SessionStateListener, String> entry : currentThreadInCalls.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();

				if (StringUtil.isBlank(callId) || (((this.call != null)
						&& (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID())))) ) {
                    if (call != null) {
                        listener.inCall(this.call);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionInCall"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear thread calls
			currentThreadInCalls.clear();

            // notify floor status (call type 4 is a push-to-talk call)
            if (call != null && call.getCurrentCallType() == 4) {
                manager.notifyNewFloorStatus(call, ((STWPTTCall) call).getPushButtonState());
                manager.notifyNewFloorControlStatus(call, ((STWPTTCall) call).getPushButtonState());
                app.voip2.CallManager.INSTANCE.dispatchEvent(
                        new FloorControlStatus(call.getSessionIdentifier(),
                                ((STWPTTCall) call).getPushButtonState(),
                                "voip.ptt.floor.new_floor.control_status"));
            }
			
			break;
        }
        case 6: {
	        // get session participant listeners
			ConcurrentHashMap<SessionParticipantEventListener, String> stackParticipants = new ConcurrentHashMap<SessionParticipantEventListener, String>(this.manager.sessionParticipantEventListeners);
			
			for (Map.Entry<SessionParticipantEventListener, String> entry : stackParticipants.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionParticipantEventListener listener = entry.getKey();
					
					if (StringUtil.isBlank(callId) || (((this.call != null)
                            && (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID()))))) {
                        if (call != null) {
                            listener.onParticipantReached(this.call);
                        } else {
                            Logger.d(Pair.create("CallManager", "notifySessionParticipantReached"), "VOIP", "call is null");
                        }
				}
			}
			
			// clear session participant listeners
			stackParticipants.clear();
			break;
        }
        // Reconnecting event for matching session state listeners; no floor or media step follows.
        case 7: {
	        //get thread calls
        	ConcurrentHashMap<SessionStateListener, String> currentStoppedCalls = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
			
			for (Map.Entry<SessionStateListener, String> entry : currentStoppedCalls.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();
				
				if (StringUtil.isBlank(callId) || (((this.call != null)
						&& (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID())))) ) {
                    if (call != null) {
                        listener.onSessionReconnecting(this.call);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionReconnecting"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear thread calls
			currentStoppedCalls.clear();
			break;
        }
        // The only branch that reads the transfer listener registry, here to report a failed
        // transfer.
        case 8: {
	        //get pending call transfer
        	ConcurrentHashMap<SessionTransferListener, String> currentTransferCalls = new ConcurrentHashMap<SessionTransferListener, String>(this.manager.transferListeners);
			
			for (Map.Entry<SessionTransferListener, String> entry : currentTransferCalls.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionTransferListener listener = entry.getKey();

				if (StringUtil.isBlank(callId) || (((this.call != null)
						&& (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID())))) ) {
                    if (call != null) {
                        listener.onSessionTransferringFailed(this.call);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionTransferringFailed"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear pending call transfer
			currentTransferCalls.clear();
			break;
        }
        // Resumed event; the floor block after the loop repeats the one in kinds 0 and 5.
        case 9: {
			// get thread calls
        	ConcurrentHashMap<SessionStateListener, String> currentThreadInCalls = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
			
			for (Map.Entry<SessionStateListener, String> entry : currentThreadInCalls.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();

				if (StringUtil.isBlank(callId) || (((this.call != null)
						&& (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID())))) ) {
                    if (call != null) {
                        listener.onSessionResumed(this.call);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionResumed"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear thread calls
			currentThreadInCalls.clear();

            // notify floor status (call type 4 is a push-to-talk call)
            if (call != null && call.getCurrentCallType() == 4) {
                manager.notifyNewFloorStatus(call, ((STWPTTCall) call).getPushButtonState());
                manager.notifyNewFloorControlStatus(call, ((STWPTTCall) call).getPushButtonState());
                app.voip2.CallManager.INSTANCE.dispatchEvent(
                        new FloorControlStatus(call.getSessionIdentifier(),
                                ((STWPTTCall) call).getPushButtonState(),
                                "voip.ptt.floor.new_floor.control_status"));
            }
			
			break;
        }
        // Outgoing call event, delivered through calling() to matching session state listeners.
        case 10: {
	        // get thread calls
        	ConcurrentHashMap<SessionStateListener, String> currentOutCalls = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
			
			for (Map.Entry<SessionStateListener, String> entry : currentOutCalls.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();

				if (StringUtil.isBlank(callId) || (((this.call != null)
						&& (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID())))) ) {
                    if (call != null) {
                        listener.calling(this.call);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionCalling"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear thread calls
			currentOutCalls.clear();
			break;
        }
        // Started event for matching session state listeners, with no follow-up step.
        case 11: {
	        // get thread calls
        	ConcurrentHashMap<SessionStateListener, String> currentThreadInCalls = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
			
			for (Map.Entry<SessionStateListener, String> entry : currentThreadInCalls.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();
				
				if (StringUtil.isBlank(callId) || (((this.call != null)
						&& (callId.equals(this.call.getSessionIdentifier()) || callId.equals(this.call.getSessionID())))) ) {
                    if (call != null) {
                        listener.onSessionStarted(this.call);
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionStarted"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear thread calls
			currentThreadInCalls.clear();
			break;
        }
        case 12: {
            // The wake lock is released before the null check, so it is freed even when no call
            // arrived and the branch returns early.
            WakeLockManager.getInstance(SdkEnvironment.sdkState.context).release(TaskType.VoipSessionInvitation);
            if (call == null) {
                Logger.d(Pair.create("CallManager", "notifyCallReceived"), "VOIP", "merged call is null");
                // Returning skips the listener loop; since nothing follows the switch, it ends the
                // task just as break would.
                return;
            }

            // clone the set
            for (IncomingSessionsListener listener : new HashSet<>(manager.incomingSessionsListeners)) {
                // Every incoming-session listener is called, because this registry holds no call
                // ids to filter on; iterating a HashSet copy keeps additions or removals during
                // callbacks out of this pass.
                listener.onReceiveIncomingMergedCall(call);
            }

			break;
        }
        // Same flow as kind 12, but listeners get onReceiveIncomingCall rather than the
        // merged-call callback.
        case 13: {
            WakeLockManager.getInstance(SdkEnvironment.sdkState.context).release(TaskType.VoipSessionInvitation);
            if (call == null) {
                Logger.d(Pair.create("CallManager", "notifyCallReceived"), "VOIP", "call is null");
                return;
            }

            // clone the set
            for (IncomingSessionsListener listener : new HashSet<>(manager.incomingSessionsListeners)) {
                listener.onReceiveIncomingCall(call);
            }

			break;
        }
        default: {
        	// Handles every kind not listed above. Unlike the other branches, a listener matches
        	// only on a blank id or the session identifier, not the session ID, and its callback
        	// takes no call argument.
        	ConcurrentHashMap<SessionStateListener, String> currentStackAudioOutput = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
			
			for (Map.Entry<SessionStateListener, String> entry : currentStackAudioOutput.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();
				// Example: a listener stored with this call's session ID but not its session
				// identifier is skipped here, although kind 1 would reach it.
				if (StringUtil.isBlank(callId) || (((this.call != null)
						&& (callId.equals(this.call.getSessionIdentifier())))) ) {
                    if (call != null) {
                        listener.onAudioOutputChanged();
                    } else {
                        Logger.d(Pair.create("CallManager", "notifySessionQosChanged"), "VOIP", "call is null");
                    }
				}
			}
			
			// clear thread calls
			currentStackAudioOutput.clear();
			// The call's own media listeners (QoS, play and capture volume) are told too.
			if (call != null) {
				call.notifyMediaListeners();
			} }
        }
	}
}
