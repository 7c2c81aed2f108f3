package app.process;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;

import identity.SessionSnapshot;

import analytics.AnalyticsClient;
import analytics.SessionUtils;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Two-mode Runnable: mode 0 sends an overdue notification, mode 1 sets the analytics user id;
 * fields are typed Object and cast by mode.
 */
public final class ProcessDispatchTask implements Runnable {

    public final int mode;

    public final Object receiver;
    public final Object subject;
    public final Object data;
    public final boolean enabled;

    /**
     * In mode 0 data holds the Context and enabled holds the overdue flag.
     */
    public ProcessDispatchTask(OnProcessUpdateListener listener, Context context, ProcessItem processItem, boolean isOverdue) {
        this.mode = 0;
        this.receiver = listener;
        this.data = context;
        this.subject = processItem;
        this.enabled = isOverdue;
    }

    /**
     * In mode 1 enabled is always false, so the session restart branch in run never executes for
     * tasks built here.
     */
    public ProcessDispatchTask(AnalyticsClient sessionManager, AnalyticsClient sessionManager2, String sessionManagerProvider) {
        this.mode = 1;
        this.subject = sessionManager;
        this.receiver = sessionManager2;
        this.enabled = false;
        this.data = sessionManagerProvider;
    }

    @Override
    public void run() {
        boolean resumed;
        switch (mode) {
            case 0:
                if (receiver != null) {
                    ((OnProcessUpdateListener) receiver).processOverDueNotification((Context)data, (ProcessItem)subject, enabled);
                }
                break;
            default:
                // stores the new user id, optionally restarting the session
                AnalyticsClient receiverClient = (AnalyticsClient)receiver;
                // With no API key the user id is left unchanged.
                if (!SessionUtils.isEmpty(receiverClient.apiKey)) {
                    resumed = enabled;
                    AnalyticsClient subjectClient = (AnalyticsClient)subject;
                    // The old session is ended before the id changes so its end event still
                    // carries the previous user.
                    if (resumed && subjectClient.trackingSessionEvents) {
                        subjectClient.sendSessionEvent("session_end");
                    }
                    String userId = (String)data;
                    receiverClient.userId = userId;
                    subjectClient.store.putString("user_id", userId);
                    if (resumed) {
                        // The restarted session id and last-session time share one timestamp,
                        // which is also saved as previous_session_id.
                        long now = System.currentTimeMillis();
                        subjectClient.sessionId = now;
                        subjectClient.lastSessionTime = now;
                        subjectClient.store.putLong("previous_session_id", now);
                        subjectClient.refreshSessionTime(now);
                        if (subjectClient.trackingSessionEvents) {
                            subjectClient.sendSessionEvent("session_start");
                        }
                    }
                    com.google.firebase.messaging.u_2 identityHolder = receiverClient.identityStore.holder;
                    // The snapshot is read under the read lock and rebuilt outside it, so a
                    // concurrent write between the two can be overwritten.
                    ReentrantReadWriteLock.ReadLock rl = ((ReentrantReadWriteLock)identityHolder.a).readLock();
                    rl.lock();
                    SessionSnapshot sessionSnapshot;
                    try {
                        sessionSnapshot = (SessionSnapshot)identityHolder.b;
                    } finally {
                        rl.unlock();
                    }
                    identityHolder.i(new SessionSnapshot(userId, sessionSnapshot.deviceId, sessionSnapshot.properties));
                }
                break;
        }
    }
}
