/*
 * Tells session transfer listeners that a session was forwarded to target. Unlike the call tasks,
 * the filter compares each listener's stored value with target through StringUtil.equalsTrimmed,
 * and a blank stored value matches every forward. The call, origin and participant array are
 * passed through unchanged.
 */
package app.call5;

import app.media.StringUtil;
import com.dormeren.smartms.lib.core.api.call.SessionTransferListener;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notifies session transfer listeners that a session was forwarded.
 * Listeners registered with a blank target receive the event for every session.
 */
public final class SessionForwardTask implements Runnable {

    private final CallManager callManager;
    /**
     * Used both as the filter key and as the first callback argument.
     */
    private final String target;
    private final STWVCall call;
    private final String origin;
    /**
     * This array reference is handed to every notified listener as is, so they all share one
     * array.
     */
    private final String[] participantList;

    public SessionForwardTask(CallManager callManager, String target, final STWVCall call, String origin, String[] participantList) {
        this.callManager = callManager;
        this.target = target;
        this.call = call;
        this.origin = origin;
        this.participantList = participantList;
    }

    @Override
    public final void run() {
        // Copies the transfer listener registry so callbacks that change it don't affect this run;
        // null keys or values in the source would make this copy throw.
        final ConcurrentHashMap<SessionTransferListener, String> callStatusListeners = new ConcurrentHashMap<>(callManager.transferListeners);
        for (Map.Entry<SessionTransferListener, String> listenerStringEntry : callStatusListeners.entrySet()) {
            final String listenerTarget = listenerStringEntry.getValue();
            final SessionTransferListener sessionTransferListener = listenerStringEntry.getKey();
            // Each listener is a map key, so it is notified at most once per run.
            if (StringUtil.isBlank(listenerTarget) || StringUtil.equalsTrimmed(listenerTarget, target)) {
                sessionTransferListener.onSessionForwarded(target, call, origin, participantList);
            }
        }
        callStatusListeners.clear();
    }
}
