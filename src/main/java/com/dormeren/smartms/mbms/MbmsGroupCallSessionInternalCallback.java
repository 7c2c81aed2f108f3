package com.dormeren.smartms.mbms;

import android.os.Binder;

import com.dormeren.smartms.voip.Log;

import java.util.concurrent.Executor;

/** Encapsulation of the event-listener {@link MbmsGroupCallSessionCallback} calling method
 {@link MbmsGroupCallSessionCallback#onError(int, String)} to block next calls to the same method.*/
public class MbmsGroupCallSessionInternalCallback
    {
    private final MbmsGroupCallSessionCallback mAppCallback;

    private final Executor mExecutor;

    /**
     * Set by the first onError, and nothing ever clears it. While it is true, every later callback
     * is dropped. It is volatile because events arrive from binder and executor threads.
     */
    private volatile boolean mIsStopped=false;

    public MbmsGroupCallSessionInternalCallback(MbmsGroupCallSessionCallback sessionCallback, Executor executor)
        {
        mAppCallback=sessionCallback;
        mExecutor=executor;
        }

    /** Calls the app's error callback, logging any exception.*/
    private void invokeOnError(int error, String errorMessage)
        {
        // App exceptions are logged and swallowed, so they never escape onto the executor thread.
        try
            {
            mAppCallback.onError(error, errorMessage);
            }
        catch (Exception e)
            {
            Log.wng("Exception: "+e.toString());
            Log.dbg(e.getStackTrace());
            }
        }

    /** Calls the app's group-call-stopped callback, logging any exception.*/
    private void invokeOnGroupCallStopped(final MbmsGroupCall groupCall)
        {
        try
            {
            mAppCallback.onGroupCallStopped(groupCall);
            }
        catch (Exception e)
            {
            Log.wng("Exception: "+e.toString());
            Log.dbg(e.getStackTrace());
            }
        }

    /** Calls the app's middleware-ready callback, logging any exception.*/
    private void invokeOnMiddlewareReady()
        {
        try
            {
            mAppCallback.onMiddlewareReady();
            }
        catch (Exception e)
            {
            Log.wng("Exception: "+e.toString());
            }
        }

    /** Call error callback on the executor thread.*/
    public void onError(final int error, final String errorMessage)
        {

        synchronized (this)
            {
            // blocks the flow if already called
            if (mIsStopped)
                {
                return;
                }
            // Stopping before dispatch blocks every event that follows, while this error itself is
            // still delivered.
            stop();
            }
        // clear the binder calling identity while dispatching
        final long ident = Binder.clearCallingIdentity();
        try
            {
            // This only queues the call. The app callback runs later on mExecutor.
            mExecutor.execute(() -> invokeOnError(error, errorMessage));
            }
        finally
            {
            // Restored in finally, so the caller's identity comes back even if execute throws, for
            // example when the task is rejected.
            Binder.restoreCallingIdentity(ident);
            }
        }

    /** Call group-call-stopped callback on the executor thread.*/
    public void onGroupCallStopped(final MbmsGroupCall groupCall)
        {
        // blocks the flow once stopped
        if (mIsStopped)
            {
            return;
            }

        // clear the binder calling identity while dispatching
        final long ident = Binder.clearCallingIdentity();
        try
            {
            mExecutor.execute(() -> invokeOnGroupCallStopped(groupCall));
            }
        finally
            {
            Binder.restoreCallingIdentity(ident);
            }
        }

    /**
     * Call middleware-ready callback on the executor thread.
     */
    public void onMiddlewareReady()
        {

        // blocks the flow once stopped
        if (mIsStopped)
            {
            return;
            }

        // clear the binder calling identity while dispatching
        final long ident = Binder.clearCallingIdentity();
        try
            {
            mExecutor.execute(() -> invokeOnMiddlewareReady());
            }
        finally
            {
            Binder.restoreCallingIdentity(ident);
            }
        }

    /**
     * onError also calls this. Once stopped, an instance stays silent for the rest of its life.
     */
    public void stop()
        {
        mIsStopped=true;
        }
    }
