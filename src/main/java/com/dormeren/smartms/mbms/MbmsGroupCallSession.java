package com.dormeren.smartms.mbms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.telephony.mbms.MbmsErrors;
import android.util.LongSparseArray;

import com.dormeren.smartms.voip.Log;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An MBMS group call session on one middleware (Qualcomm, MCOP or the Android telephony API, as
 * enabled by the configuration). Only one session exists at a time; the group calls it handles are
 * kept by TMGI, and the session events reach the app's callback on the executor.
 */
public abstract class MbmsGroupCallSession
    {
    private static volatile boolean sAndroidEnabled = false;
    private static volatile boolean sQualcommEnabled = false;
    private static volatile boolean sMcopEnabled = false;

    /** Set while a session exists; a second create fails until it is closed. */
    protected static final AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    protected final Context mContext;
    protected final ScheduledExecutorService mExecutor;
    protected final MbmsGroupCallSessionInternalCallback mInternalCallback;
    protected ServiceConnection mServiceConnection = null;

    /** Group calls by TMGI; lock on the map itself. */
    protected final LongSparseArray<MbmsGroupCall> mTmgi2GCall = new LongSparseArray<>();

    protected final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient()
        {
        @Override
        public void binderDied()
            {
            sIsInitialized.set(false);
            mInternalCallback.onError(MbmsErrors.ERROR_MIDDLEWARE_LOST, "Received death notification");
            }
        };

    protected MbmsGroupCallSession(Context context, ScheduledExecutorService executor, MbmsGroupCallSessionCallback appCallback)
        {
        mContext = context;
        mExecutor = executor;
        mInternalCallback = new MbmsGroupCallSessionInternalCallback(appCallback, executor);
        }

    public static void enableAndroid(boolean enable)
        {
        sAndroidEnabled = enable;
        }

    public static void enableQualcomm(boolean enable)
        {
        sQualcommEnabled = enable;
        }

    public static void enableMcop(boolean enable)
        {
        sMcopEnabled = enable;
        }

    /**
     * Creates the session on the enabled middleware and binds it. Returns null when binding fails;
     * the error then reaches the callback on the executor.
     */
    public static MbmsGroupCallSession create(Context context, ScheduledExecutorService executor, MbmsGroupCallSessionCallback callback)
        {
        if (!sIsInitialized.compareAndSet(false, true))
            {
            throw new IllegalStateException("Cannot create two instances of MbmsGroupCallSession");
            }
        MbmsGroupCallSession session;
        try
            {
            if (sQualcommEnabled)
                {
                session = new MbmsGroupCallSessionQualcomm(context, executor, callback);
                }
            else if (sMcopEnabled)
                {
                session = new MbmsGroupCallSessionMcop(context, executor, callback);
                }
            else if (sAndroidEnabled)
                {
                session = new MbmsGroupCallSessionAndroid(context, executor, callback);
                }
            else
                {
                throw new IllegalStateException("No MBMS middleware is enabled");
                }
            }
        catch (RuntimeException e)
            {
            sIsInitialized.set(false);
            throw e;
            }
        final int result = session.bindAndInitialize();
        if (result != MbmsErrors.SUCCESS)
            {
            sIsInitialized.set(false);
            executor.execute(() -> notifyCallback(callback, result));
            return null;
            }
        return session;
        }

    public static void notifyCallback(MbmsGroupCallSessionCallback callback, int result)
        {
        callback.onError(result, null);
        }

    /**
     * Binds the only service that answers the action. Returns SUCCESS, or
     * ERROR_NO_UNIQUE_MIDDLEWARE when none or several answer, or ERROR_MIDDLEWARE_NOT_BOUND.
     */
    protected static int bindAndInitialize(Context context, String serviceAction, ServiceConnection serviceConnection)
        {
        Intent queryIntent = new Intent(serviceAction);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(queryIntent, 0);
        if (services == null || services.size() != 1 || services.get(0).serviceInfo == null)
            {
            Log.wng("No unique middleware answers " + serviceAction + ": " + (services == null ? 0 : services.size()));
            return MbmsErrors.ERROR_NO_UNIQUE_MIDDLEWARE;
            }
        ServiceInfo info = services.get(0).serviceInfo;
        Intent bindIntent = new Intent().setComponent(new ComponentName(info.packageName, info.name));
        if (!context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE))
            {
            return MbmsErrors.ERROR_MIDDLEWARE_NOT_BOUND;
            }
        return MbmsErrors.SUCCESS;
        }

    public abstract int bindAndInitialize();

    public abstract void internalClose();

    public abstract void internalStartGroupCall(long tmgi, int[] sais, int[] frequencies) throws Exception;

    public abstract void internalStopGroupCall(long tmgi) throws Exception;

    /** Starts receiving the group call; a failed start reaches the callback as an error. */
    public void startGroupCall(long tmgi, int[] sais, int[] frequencies, MbmsGroupCallCallback callback)
        {
        MbmsGroupCall groupCall = new MbmsGroupCall(this, tmgi, sais, frequencies, callback);
        synchronized (mTmgi2GCall)
            {
            mTmgi2GCall.put(tmgi, groupCall);
            }
        try
            {
            internalStartGroupCall(tmgi, sais, frequencies);
            }
        catch (Exception e)
            {
            Log.err("Could not start group call for TMGI " + Utils.tmgiToString(tmgi) + ": " + e.getMessage());
            groupCall.onGroupCallError(-1, String.valueOf(e.getMessage()));
            }
        }

    /** Stops the group call; it leaves the session when its stop is reported. */
    public void close(long tmgi)
        {
        try
            {
            internalStopGroupCall(tmgi);
            }
        catch (Exception e)
            {
            Log.wng("Could not stop group call for TMGI " + Utils.tmgiToString(tmgi) + ": " + e.getMessage());
            MbmsGroupCall groupCall;
            synchronized (mTmgi2GCall)
                {
                groupCall = mTmgi2GCall.get(tmgi);
                }
            if (groupCall != null)
                {
                groupCall.onGroupCallStopped();
                }
            }
        }

    /** Whether no group call is handled. */
    public boolean isEmpty()
        {
        synchronized (mTmgi2GCall)
            {
            return mTmgi2GCall.size() == 0;
            }
        }

    /** Closes the session: the middleware is released and the group calls dropped. */
    public void close()
        {
        Log.ifo("Closing " + this);
        internalClose();
        if (mServiceConnection != null)
            {
            try
                {
                mContext.unbindService(mServiceConnection);
                }
            catch (Exception e)
                {
                Log.dbg("Failed to unbind service: " + e.getMessage());
                }
            mServiceConnection = null;
            }
        synchronized (mTmgi2GCall)
            {
            mTmgi2GCall.clear();
            }
        sIsInitialized.set(false);
        }
    }
