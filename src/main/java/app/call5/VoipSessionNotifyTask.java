/*
 * Reports voip session item events, rather than live call objects, to the manager's listeners,
 * with the kind fixed at construction picking the event. A missed call goes to every
 * incoming-session listener; merge stop, close and stop go to session state listeners whose stored
 * call id is blank or matches the item. In every branch a null item is logged once per listener
 * instead of being delivered.
 */
package app.call5;

import app.media.StringUtil;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.IncomingSessionsListener;
import com.dormeren.smartms.lib.core.api.call.SessionStateListener;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VoipSessionNotifyTask implements Runnable {
	public final CallManager manager;
    public final VoipSessionItem sessionItem;
    /**
     * 0 to 2 name events; any other value, negatives included, reports a stopped session.
     */
    public final int kind;

	public VoipSessionNotifyTask(final CallManager manager, final VoipSessionItem sessionItem, final int kind) {
        this.kind = kind;
		this.manager = manager;
		this.sessionItem = sessionItem;
	}

	@Override
	public final void run() {
        switch (this.kind) {
            case 0: {
            	// use a copy of the set
				for (IncomingSessionsListener listener : new HashSet<>(manager.incomingSessionsListeners)) {
	                // The null check sits inside the loop, so a null item logs once per listener
	                // and no listener is notified.
	                if (this.sessionItem != null){
	                    listener.onReceiveMissedCall(this.sessionItem);
	                } else {
	                	Logger.d(Pair.create("CallManager", "notifyMissedCall"), "VOIP", "voipSessionItem is null");
	                }
				}
				break;
            }
            case 1: {
                // get thread calls
            	ConcurrentHashMap<SessionStateListener, String> currentThreadCalls = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
    			
    			for (Map.Entry<SessionStateListener, String> entry : currentThreadCalls.entrySet()) {
    				
    				final String callId = entry.getValue();
    				final SessionStateListener listener = entry.getKey();
    				
    				if (this.sessionItem != null) {                        
                        String itemId = this.sessionItem.getId();
        				// A blank stored id always matches; otherwise the stored id is compared
        				// with the item's id through StringUtil.equalsTrimmed.
        				if (StringUtil.isBlank(callId) || StringUtil.equalsTrimmed(callId, itemId)) {
                            listener.onSessionStoppedToMerge(this.sessionItem);
        				}
                    } else {
                    	Logger.d(Pair.create("CallManager", "notifySessionStoppedToMerge"), "VOIP", "voipSessionItem is null");
                    }
    			}
    			
    			// clear thread calls
    			currentThreadCalls.clear();
    			break;
            }
            case 2:
			// This branch walks the manager's map directly instead of a copy, and compares ids
			// with plain equals rather than equalsTrimmed.
			for (Map.Entry<SessionStateListener, String> entry : this.manager.sessionStateListeners.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();
				
				if (this.sessionItem != null) {                        
                    String itemId = this.sessionItem.getId();
    				if (StringUtil.isBlank(callId) || callId.equals(itemId)  ) {
    					listener.onVoipSessionClosed(this.sessionItem);
    				}
                } else {
                	Logger.d(Pair.create("CallManager", "notifyVoipSessionClosed"), "VOIP", "voipSessionItem is null");
                }
			}
			break;
        default: {
	        //get all calls
			ConcurrentHashMap<SessionStateListener, String> currentVoipSessions = new ConcurrentHashMap<SessionStateListener, String>(this.manager.sessionStateListeners);
			
			for (Map.Entry<SessionStateListener, String> entry : currentVoipSessions.entrySet()) {
				
				final String callId = entry.getValue();
				final SessionStateListener listener = entry.getKey();
				
				if (this.sessionItem != null) {                        
                    String itemId = this.sessionItem.getId();
    				// A listener matches on a blank id, the item's id through equalsTrimmed, or an
    				// exact match with the item's session id, so one registered under either
    				// identifier hears the stop.
    				if (StringUtil.isBlank(callId) || StringUtil.equalsTrimmed(callId, itemId) || callId.equals(this.sessionItem.getSessionId())  ) {
    					listener.onSessionStopped(this.sessionItem);
    				}
                } else {
                	Logger.d(Pair.create("CallManager", "notifySessionStopped"), "VOIP", "voipSessionItem is null");
                }
			}
			
			// clear all calls
			currentVoipSessions.clear();
        }
        }
    }
}
