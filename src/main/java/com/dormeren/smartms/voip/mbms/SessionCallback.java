/*
 * Handles events of the manager's single MBMS session. Readiness starts the group calls of the
 * call that created it. An error drops the session so the next add creates one. A stop that leaves
 * it empty schedules an auto close.
 */
package com.dormeren.smartms.voip.mbms;

import com.dormeren.smartms.mbms.MbmsGroupCall;
import com.dormeren.smartms.mbms.MbmsGroupCallCallback;
import com.dormeren.smartms.mbms.MbmsGroupCallSessionCallback;
import com.dormeren.smartms.mbms.Utils;
import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.Log;

import java.util.concurrent.TimeUnit;

/**
 * Session wrapper for group call
 */
class SessionCallback implements MbmsGroupCallSessionCallback {

    final Manager manager;
    final Call call;
    final MbmsGroupCallCallback callback;

    public SessionCallback(Manager manager, Call call, MbmsGroupCallCallback callback) {
        this.manager = manager;
        this.call = call;
        this.callback = callback;
    }

    static void invokeAutoClose(SessionCallback sessionCallback, long delay) {
        Log.ifo("Auto closing MBMS group call session after " + delay + " ms");
        // The delay passed in is the one in effect at scheduling time and is used only in the log.
        sessionCallback.manager.getSession().close();
        sessionCallback.manager.clearSession();
        sessionCallback.manager.clearScheduledRetries();
        sessionCallback.manager.clearScheduledClose();
    }

    @Override
    public void onError(int errorCode, String errorString) {
        Log.err("--- Group call session error: " + errorCode + " (" + errorString + "), closing session ---");

        // A null session means an error or auto close already tore it down, so a repeated error
        // does nothing.
        if(manager.getSession()==null){
            Log.err("Error already processed");
            return ;
        }

        //clear task for auto close because it has been processed
        manager.clearScheduledClose();
        // Pending retries are kept; one that fires later calls add, which creates a new session.
        manager.getSession().close();
        manager.clearSession();

        Log.err("--- Group call session error: " + errorCode + " (" + errorString + "), session is now closed ---");
    }

    @Override
    public void onGroupCallStopped(MbmsGroupCall groupCall) {

        if(manager.getSession()==null){
            Log.ifo("Group call with tmgi: " +  Utils.tmgiToString(groupCall.getTmgi()) + " stopped already process");
            return ;
        }

        Log.ifo("Group call with tmgi: " +  Utils.tmgiToString(groupCall.getTmgi()) + " stopped, closing session: " + manager.getSession().isEmpty());

        //consider schedule auto close when no more group call is open on this session
        if (manager.getSession().isEmpty()) {
            // With the default, the session closes 10 minutes after its last group call stops,
            // unless an add cancels it first.
            final long delay = Manager.sAutoCloseDelayMs;
            // A stop while a close is pending keeps the original deadline.
            if (manager.getScheduledClose()==null) {
                DispatchRunnable close = new DispatchRunnable(this, delay, 1);
                manager.setScheduledClose(manager.mExecutor.schedule(close, delay, TimeUnit.MILLISECONDS));
            }
            Log.ifo("Scheduled auto closing MBMS group call session  in " + manager.getScheduledClose().getDelay(TimeUnit.MILLISECONDS) + " ms");

        }
    }

    @Override
    public void onMiddlewareReady() {
        Log.ifo("Middleware is now ready, adding callback");
        // For the session created by init the stored call is null, so nothing starts.
        manager.addCallDirect(call, callback);
    }
}
