/*
 * Wraps the application's group call callback for one started TMGI and turns errors into scheduled
 * tasks on the manager's executor. Code 203 is held back and, after the retry delay, fed back in
 * as error -1. Other errors close that TMGI, schedule a re-add of the whole call, and are passed
 * on.
 */
package com.dormeren.smartms.voip.mbms;

import com.dormeren.smartms.mbms.MbmsGroupCallCallback;
import com.dormeren.smartms.mbms.Utils;
import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.Log;

import java.net.NetworkInterface;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Retry wrapper for group call
 */
class RetryCallback implements MbmsGroupCallCallback {

    final Manager manager;
    final MbmsGroupCallCallback callback;
    final Call call;

    public RetryCallback(Manager manager, MbmsGroupCallCallback callback, Call call) {
        this.manager = manager;
        this.callback = callback;
        this.call = call;
    }

    static void invokeTimeoutError(RetryCallback retryCallback, long tmgi) {
        // -1 is not 203, so onError takes the retry path: the TMGI is closed, a retry is scheduled
        // and the error reaches the wrapped callback.
        retryCallback.onError(tmgi, -1, "Waited for TMGI to activate, now considering this an error");
    }

    @Override
    public void onError(final long tmgi, int errorCode, String errorString) {
        Log.ifo(call.toString() + ": error '" + errorString + "' (" + errorCode + ")");

        // Cancels an earlier retry or timeout for this TMGI so it cannot run alongside the new
        // one.
        manager.clearScheduledRetryForTmgi(tmgi);

        long delay;
        //203: wait for the tmgi activation instead of retrying
        boolean retry = (errorCode != 203);

        // Example: 503 uses the out-of-service delay, 500 the normal one; either way the TMGI is
        // closed first so a later start can open it again.
        if(retry){
            //503: out of service retry delay
            if(errorCode == 503)
                delay = call.getMcpttMbmsOosRetryDelay();
            else
                delay = call.getMcpttMbmsRetryDelay();
            //close the group session to be able to reactivate a new one
            if (manager.getSession() != null)
                manager.getSession().close(tmgi);
        }
        else {
            //tmp cancel and schedule wait for tmgi activation
            delay = call.getMcpttMbmsRetryDelay();
            Log.ifo(new StringBuilder().append("Wait TMGI activation for ").append(delay).append(" ms for call: ").append(call.toString()).append(" / tmgi: ").append(Utils.tmgiToString(tmgi)).toString());
            DispatchRunnable task = new DispatchRunnable(this, tmgi, 0);
            // Stored under the TMGI, so onStarted or a further error before it fires cancels it.
            manager.mTmgi2Retry.put(tmgi, manager.mExecutor.schedule(task, delay, TimeUnit.MILLISECONDS));
            //don't report the error just wait a bit for now
            return ;
        }

        // With a delay of zero or less no retry is scheduled, but the error is still reported.
        if (delay > 0){
            Log.ifo(new StringBuilder().append("Scheduled retry group call in ").append(delay).append("ms for call: ").append(call.toString()).append(" / tmgi: ").append(Utils.tmgiToString(tmgi)).toString());
            ScheduledFuture<?> task = manager.mExecutor.schedule(() -> {
                Log.ifo("Retrying group call for call: " + call.toString() + " / tmgi: " + Utils.tmgiToString(tmgi));
                // Re-adds every announcement of the call with no delay, creating a new session if
                // none exists by then.
                manager.add(call, callback);
            }, delay, TimeUnit.MILLISECONDS);
            manager.mTmgi2Retry.put(tmgi, task);
        }

        //a 203 is not reported here, it has been handled above
        callback.onError(tmgi, errorCode, errorString);
    }

    @Override
    public void onStarted(long tmgi, NetworkInterface iface) {
        manager.clearScheduledRetryForTmgi(tmgi);
        callback.onStarted(tmgi, iface);
    }

    @Override
    public void onStopped(long tmgi) {
        callback.onStopped(tmgi);
    }

}
