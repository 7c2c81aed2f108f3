/*
 * Delivers a floor-taken event for one call to one of CallManager's two floor listener maps.
 * eventType 0 selects the floor listeners; every other value selects the floor-control listeners.
 * Both paths copy the chosen map before iterating. A listener is notified when its stored session
 * id is blank or equals either of the call's two ids.
 */
package app.call5;

import android.util.Pair;

import app.media.StringUtil;
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.call.PocFloorEventListener;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notifies floor listeners that the floor of a call was taken.
 * Listeners registered with a blank session id receive the event for every call.
 */
public final class FloorTakenTask implements Runnable {
    private final CallManager callManager;
    private final STWVCall call;
    /**
     * priority and urgent are forwarded unchanged to whichever callback runs.
     */
    private final int priority;
    private final boolean urgent;
    /**
     * userId and contactId reach listeners in two forms. The floor-control branch passes both raw.
     * The floor branch first combines them through CallManager.getPhoneItem(contactId, userId).
     */
    private final String userId;
    private final int contactId;

    private final int eventType;

    public FloorTakenTask(CallManager callManager, final STWVCall call, final int priority, final boolean urgent, final String userId, final int contactId, final int eventType) {
        this.eventType = eventType;
        this.callManager = callManager;
        this.call = call;
        this.priority = priority;
        this.urgent = urgent;
        this.userId = userId;
        this.contactId = contactId;
    }

    @Override
    public final void run() {
        switch (eventType) {
            case 0: {
                ConcurrentHashMap<PocFloorEventListener, String> pttPersonalCalls = new ConcurrentHashMap<>(callManager.pocFloorEventListeners);
                for (Map.Entry<PocFloorEventListener, String> entry : pttPersonalCalls.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || (call != null && sessionId.equals(call.getSessionIdentifier()))
                            || (call != null && sessionId.equals(call.getSessionID()))) {
                        if (call != null) {
                            // getPhoneItem is called again for each matching listener, with the
                            // same contactId and userId each time.
                            listener.onFloorControlTaken(call, priority, urgent, CallManager.getPhoneItem(contactId, userId));
                        } else {
                            // Only blank-id listeners reach this point with a null call; they
                            // produce a debug log line and no callback.
                            Logger.d(Pair.create("CallManager", "notifyFloorControlTaken"), "VOIP", "call is null");
                        }
                    }
                }

                pttPersonalCalls.clear();
                break;

            }
            // Every eventType other than 0 ends here, so floor-control listeners are the fallback
            // target for unlisted values.
            default: {
                ConcurrentHashMap<PocFloorControlEventListener, String> dispatchedParticipants = new ConcurrentHashMap<>(callManager.pocFloorControlEventListeners);
                for (Map.Entry<PocFloorControlEventListener, String> entry : dispatchedParticipants.entrySet()) {
                    final String sessionId = entry.getValue();
                    final PocFloorControlEventListener listener = entry.getKey();
                    if (StringUtil.isBlank(sessionId) || sessionId.equals(call.getSessionIdentifier())
                            || sessionId.equals(call.getSessionID())) {
                        listener.onFloorControlTaken(call, priority, urgent, userId, contactId);
                    }
                }

                dispatchedParticipants.clear();
                break;
            }
        }
    }
}
