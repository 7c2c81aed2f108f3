package com.dormeren.smartms.mbms;

import java.net.NetworkInterface;

/**
 * One group call (TMGI) handled by an {@link MbmsGroupCallSession}. The middleware events reported
 * to it are passed to the call owner's callback on the session executor; a stopped call leaves the
 * session.
 */
public class MbmsGroupCall
    {
    private final MbmsGroupCallSession mSession;
    private final long mTmgi;
    private final int[] mSai;
    private final int[] mFrequencies;
    private final MbmsGroupCallCallback mCallback;

    MbmsGroupCall(MbmsGroupCallSession session, long tmgi, int[] sai, int[] frequencies, MbmsGroupCallCallback callback)
        {
        mSession = session;
        mTmgi = tmgi;
        mSai = sai;
        mFrequencies = frequencies;
        mCallback = callback;
        }

    public long getTmgi()
        {
        return mTmgi;
        }

    public int[] getSai()
        {
        return mSai;
        }

    public int[] getFrequencies()
        {
        return mFrequencies;
        }

    public void onGroupCallStarted(final NetworkInterface networkInterface)
        {
        mSession.mExecutor.execute(() -> mCallback.onStarted(mTmgi, networkInterface));
        }

    public void onGroupCallError(int error)
        {
        onGroupCallError(error, "MBMS group call error " + error);
        }

    public void onGroupCallError(final int error, final String message)
        {
        mSession.mExecutor.execute(() -> mCallback.onError(mTmgi, error, message));
        }

    public void onGroupCallStopped()
        {
        mSession.mExecutor.execute(() ->
            {
            synchronized (mSession.mTmgi2GCall)
                {
                if (mSession.mTmgi2GCall.get(mTmgi) == this)
                    {
                    mSession.mTmgi2GCall.remove(mTmgi);
                    }
                }
            mCallback.onStopped(mTmgi);
            mSession.mInternalCallback.onGroupCallStopped(this);
            });
        }

    @Override
    public String toString()
        {
        return "MbmsGroupCall " + Utils.tmgiToString(mTmgi);
        }
    }
