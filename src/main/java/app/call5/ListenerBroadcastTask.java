/*
 * Broadcasts events that carry no call or session to every listener in one of CallManager's maps,
 * ignoring the session id each listener was stored with. eventType picks the map and the callback.
 * 0 and 1 report an active PTT call change to floor-control and floor listeners respectively. 2,
 * and any unlisted value, report a user talking in another channel to those same two groups. 3
 * tells session state listeners that all sessions are reconnecting.
 */
package app.call5;

import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.call.PocFloorEventListener;
import com.dormeren.smartms.lib.core.api.call.SessionStateListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notifies every registered listener of a call-independent event, regardless of its session id.
 */
public final class ListenerBroadcastTask implements Runnable {

    private final CallManager callManager;

    /**
     * Chooses both the map and the callback in run; values outside 0 to 3 fall to the default
     * branch, not to a no-op.
     */
    private final int eventType;

    public ListenerBroadcastTask(CallManager callManager, int eventType) {
        this.eventType = eventType;
        this.callManager = callManager;
    }

    @Override
    public final void run() {
       switch (eventType){
           case 0:
               // Snapshot of the registry, so callbacks that register or unregister listeners
               // don't affect this broadcast. The source must not hold nulls, because the
               // ConcurrentHashMap copy constructor rejects them.
               ConcurrentHashMap<PocFloorControlEventListener, String> dispatchedParticipants = new ConcurrentHashMap<>(callManager.pocFloorControlEventListeners);
               for (Map.Entry<PocFloorControlEventListener, String> entry : dispatchedParticipants.entrySet()) {
                   final PocFloorControlEventListener listener = entry.getKey();
                   listener.onActivePTTCallChanged();
               }

               dispatchedParticipants.clear();
               break;

           case 1:
               ConcurrentHashMap<PocFloorEventListener, String> pttPersonalCalls = new ConcurrentHashMap<>(callManager.pocFloorEventListeners);
               for (Map.Entry<PocFloorEventListener, String> entry : pttPersonalCalls.entrySet()) {
                   final PocFloorEventListener listener = entry.getKey();
                   listener.onActivePTTCallChanged();
               }
               pttPersonalCalls.clear();
               break;

           case 2:
               // The variable declared in case 0 is in scope for the whole switch body but is only
               // assigned when case 0 runs, so case 2 must assign it again here before use.
               dispatchedParticipants = new ConcurrentHashMap<>(callManager.pocFloorControlEventListeners);
               for (Map.Entry<PocFloorControlEventListener, String> entry : dispatchedParticipants.entrySet()) {
                   final PocFloorControlEventListener listener = entry.getKey();
                   listener.onNotifyUserTalkingInOtherChannel();
               }

               dispatchedParticipants.clear();
               break;

           case 3:
               // Session state listeners live in a separate map from the floor listeners and are
               // reached only through event 3.
               final ConcurrentHashMap<SessionStateListener, String> sessionStateListeners = new ConcurrentHashMap<>(callManager.sessionStateListeners);
               for (Map.Entry<SessionStateListener, String> entry : sessionStateListeners.entrySet()) {
                   final SessionStateListener sessionStateListener = entry.getKey();
                   sessionStateListener.onAllSessionsReconnecting();
               }
               sessionStateListeners.clear();
               break;

           // Event 2 sends this same callback to floor-control listeners; this branch sends it to
           // floor listeners.
           default:
               ConcurrentHashMap<PocFloorEventListener, String> dispatchedCalls = new ConcurrentHashMap<>(callManager.pocFloorEventListeners);
               for (Map.Entry<PocFloorEventListener, String> entry : dispatchedCalls.entrySet()) {
                   final PocFloorEventListener listener = entry.getKey();
                   listener.onNotifyUserTalkingInOtherChannel();
               }

               dispatchedCalls.clear();

       }
    }
}
