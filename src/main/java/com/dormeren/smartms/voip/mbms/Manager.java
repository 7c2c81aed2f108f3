/*
 * Keeps one process-wide MBMS group call session and starts or closes a call's group calls on it,
 * one per bearer announcement the call carries. The first add creates the session with a
 * SessionCallback holding that call, and the group calls start only once the middleware reports
 * ready. Later adds schedule the start on the single-thread executor. RetryCallback stores pending
 * retries in mTmgi2Retry by TMGI, and SessionCallback sets mScheduledClose when the session
 * becomes empty.
 */
package com.dormeren.smartms.voip.mbms;

import android.content.Context;
import android.util.LongSparseArray;

import com.dormeren.smartms.mbms.MbmsGroupCallCallback;
import com.dormeren.smartms.mbms.MbmsGroupCallSession;
import com.dormeren.smartms.mbms.Utils;
import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Log;
import com.dormeren.smartms.voip.call.State;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Internal manager for MBMS group calls.
 *
 * @see MbmsGroupCallSession
 */
public class Manager {

    /**
     * Delay before an empty session is closed; the default 600000 ms is 10 minutes, read when the
     * close is scheduled, so a change affects only later closes.
     */
    static long sAutoCloseDelayMs = 600000L;

    /**
     * One worker thread, also handed to session creation; delayed adds, removals, retries, TMGI
     * timeouts and auto close all run on it one at a time.
     */
    ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(1);

    public static void setAutoCloseDelayMs(long delayMs) {
        sAutoCloseDelayMs = delayMs;
    }

    private MbmsGroupCallSession mSession = null;
    //keep track of the tmgi retry tasks
    protected final LongSparseArray<ScheduledFuture<?>> mTmgi2Retry = new LongSparseArray<>();
    //used to stop the session when no group call is handled after 10min for instance
    private ScheduledFuture<?> mScheduledClose = null;


    //singleton
    public static class Holder {
        public static Manager instance = new Manager();

        private Holder() {
        }
    }

    public static Manager getInstance() {
        return Holder.instance;
    }

    /**
     * Prepare the session by starting up the MBMS middleware
     */
    public synchronized void init() {
        // With no call, this only creates the session if none exists; once ready, the middleware
        // callback reaches add_ with a null call, which returns at once.
        add(null, null);
    }

    public void add(Call call, MbmsGroupCallCallback callback) {
        add(call, callback, 0L);
    }

    public synchronized void add(Call call, MbmsGroupCallCallback callback, long delayMs) {
        Context context = Configuration.getApplicationContext();
        // Without a context no session can be created, so the call is dropped and no callback is
        // invoked.
        if (context == null) {
            Log.ifo("No application context has been set, cannot retrieve an MBMS service");
            return;
        }
        //clear session invalidate task
        clearScheduledClose();

        if (mExecutor.isTerminated() || mExecutor.isShutdown()) {
            Log.ifo("Executor thread is terminated (" + mExecutor.isTerminated() + ") or shutdown (" +
                    mExecutor.isShutdown() + ")?!?");
        }

        // With an existing session the start waits delayMs on the executor; when a session is
        // created here, delayMs is ignored and the start waits for onMiddlewareReady instead.
        if (mSession == null) { //need to create new session
            Log.dbg("Will now create MBMS group call session");
            /* Create an MBMS session to get to a listener, then wait for this to be ready before starting the group call(s) */
            try {
                // If creation throws, mSession stays null and the next add tries again.
                mSession = MbmsGroupCallSession.create(context, mExecutor, new SessionCallback(this, call, callback));
                Log.dbg("Created MBMS group call session: " + mSession);
            }
            catch (Exception e) {
                Log.err("Could not create new session: " + e.getMessage());
                Log.dbg(e.getStackTrace());
            }
        }
        else {
            Log.ifo("Create group call for call: " + call + " with delay: " + delayMs + " ms");
            mExecutor.schedule(() -> {
                add_(call, callback);
            }, delayMs, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * Runs on the executor or from the ready callback, outside the manager lock, and uses mSession
     * as it is at that moment.
     */
    private void add_(Call call, MbmsGroupCallCallback callback) {
        if (call == null) {
            return;
        }

        if (call.getState() == State.AUTORECONNECTING) {
            Log.ifo("Could not add call " + call.toString() + " as currently in autoreconnection mode");
            return ;
        }

        // Example: a call with three announcements starts three group calls, each with its own
        // RetryCallback; with none there is nothing to start.
        if (call.getMcpttMbmsUsageInfoBearerAnnouncementCount() <= 0) {
            Log.ifo("Could not add call " + call.toString() + " as no bearer announcement are available");
            return ;
        }

        //foreach tmgi
        for(int i=0 ; i<call.getMcpttMbmsUsageInfoBearerAnnouncementCount() ; i++){
            BearerAnnouncement bd = new BearerAnnouncement(call, i);
            // startGroupCall takes a frequency list, but an announcement carries one frequency, so
            // a one-element array is built.
            int[] frequencyList = new int[1];
            frequencyList[0] = bd.frequency;
            mSession.startGroupCall(bd.tmgi, bd.sai, frequencyList, new RetryCallback(this, callback, call));
        }
    }

    MbmsGroupCallSession getSession() {
        return mSession;
    }

    void clearSession() {
        mSession = null;
    }

    ScheduledFuture<?> getScheduledClose() {
        return mScheduledClose;
    }

    void setScheduledClose(ScheduledFuture<?> scheduledClose) {
        mScheduledClose = scheduledClose;
    }

    void addCallDirect(Call call, MbmsGroupCallCallback callback) {
        add_(call, callback);
    }

    /** Starts the call's group calls now (the delayed add's task). */
    public static void dispatchGroupCall(Manager manager, Call call, MbmsGroupCallCallback callback) {
        manager.add_(call, callback);
    }

    private BearerAnnouncement[] call2BearerAnnouncements(Call call) {
        if (call.getMcpttMbmsUsageInfoBearerAnnouncementCount() <= 0) {
            return null;
        }
        BearerAnnouncement [] bas = new BearerAnnouncement[call.getMcpttMbmsUsageInfoBearerAnnouncementCount()];
        for(int i=0 ; i<bas.length ; i++) {
            bas[i] = new BearerAnnouncement(call, i);
        }
        return bas;
    }

    public synchronized void remove(Call call) {
        BearerAnnouncement[] bds = call2BearerAnnouncements(call);
        if (bds == null) {
            Log.ifo("No bearer annoucement to remove for call " + call.toString());
            return;
        }

        // Without a session there is nothing to close; the closing runs on the worker thread, like
        // adds and retries.
        if (mSession != null) {
            mExecutor.execute(() -> {
                remove_(bds);
            });
        }
    }

    private void remove_(BearerAnnouncement[] bds) {
        for (BearerAnnouncement bd : bds) {
            // Cancelling the TMGI's pending retry keeps it from restarting a removed call.
            mSession.close(bd.tmgi);
            clearScheduledRetryForTmgi(bd.tmgi);
        }
    }

    private Manager() {
    }

    void clearScheduledClose() {
        // cancel(false) lets a close already running finish; the field is cleared either way.
        Future sc = mScheduledClose;
        if (sc == null) {
            return ;
        }

        if(sc.isDone()) {
            Log.ifo("Auto closing MBMS group call session was done");
        }
        else {
            Log.ifo("Canceled auto closing MBMS group call session");
            sc.cancel(false);
        }
        mScheduledClose = null;
    }

    void clearScheduledRetries() {

        // Cancels each pending retry or timeout without interrupting running ones, then empties
        // the map, including entries whose tasks already ran.
        for (int i=0 ; i<mTmgi2Retry.size() ; i++) {
            long tmgi = mTmgi2Retry.keyAt(i);
            Future task = mTmgi2Retry.get(tmgi);
            if(!task.isDone()){
                Log.ifo("Cancel retrying group call for tmgi: " + Utils.tmgiToString(tmgi));
                task.cancel(false);
            }
        }
        mTmgi2Retry.clear();
    }

    void clearScheduledRetryForTmgi(long tmgi){
        ScheduledFuture task = mTmgi2Retry.get(tmgi);
        // Only a pending task is cancelled and removed; an entry whose task already ran stays
        // until the next put for that TMGI replaces it.
        if(task!=null && !task.isDone()){
            Log.ifo("Cancel retrying group call for tmgi: " + Utils.tmgiToString(tmgi));
            task.cancel(false);
            mTmgi2Retry.remove(tmgi);
        }
    }

    /*
     * Bearer announcement data of a call
     */
    public static class BearerAnnouncement {
        long tmgi;
        int[] sai;
        int frequency;

        /**
         * Copies the TMGI, service area ids and single frequency at this index of the call's MBMS
         * usage info.
         */
        public BearerAnnouncement(Call call, int index){
            tmgi = call.getMcpttMbmsUsageInfoTmgi(index);
            sai = call.getMcpttMbmsUsageInfoServiceAreas(index);
            frequency = call.getMcpttMbmsUsageInfoFrequency(index);
        }
    }

}
