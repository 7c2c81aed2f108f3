/*
 * Adapts the Android platform MBMS group-call API to the app's session abstraction. The
 * constructor creates the platform session and registers one session-level callback: errors and
 * middleware readiness go to mInternalCallback, and the reported service interface is kept in
 * mNetworkInterface. internalStartGroupCall opens one platform GroupCall per TMGI and keeps its
 * handle in mMbmsGroupCalls, so internalStopGroupCall can close it later. Each GroupCall's
 * callback looks up the app-level MbmsGroupCall in mTmgi2GCall under that map's lock and turns
 * platform state changes into started, stopped or error notifications. Those callbacks run on the
 * executor passed to the constructor.
 */
package com.dormeren.smartms.mbms;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.mbms.GroupCall;
import android.telephony.mbms.GroupCallCallback;
import android.telephony.mbms.MbmsErrors;
import android.util.LongSparseArray;

import com.dormeren.smartms.voip.Log;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * MBMS group call session backed by the Android telephony MBMS API.
 */
public class MbmsGroupCallSessionAndroid extends MbmsGroupCallSession
    {
    /**
     * Platform session created in the constructor; bindAndInitialize treats a null value here as
     * middleware not bound.
     */
    android.telephony.MbmsGroupCallSession mMbmsGroupCallSession = null;

    /**
     * Platform GroupCall handles keyed by TMGI. Entries are added by internalStartGroupCall and
     * removed by internalStopGroupCall; this is separate from mTmgi2GCall, which holds the
     * app-level group objects.
     */
    LongSparseArray<GroupCall> mMbmsGroupCalls = new LongSparseArray<GroupCall>();

    /**
     * Set by onServiceInterfaceAvailable and handed to each group when its call reaches
     * STATE_STARTED; it stays null until that callback has succeeded.
     */
    private NetworkInterface mNetworkInterface = null;

    /**
     * Holds the same callback object passed to create; it is assigned inside the create call
     * expression, so it is set before the platform can use it.
     */
    android.telephony.mbms.MbmsGroupCallSessionCallback mMbmsGroupCallCallback;

    public MbmsGroupCallSessionAndroid(Context context, ScheduledExecutorService executor, MbmsGroupCallSessionCallback appCallback)
        {
        // setup the internal executor & context
        super(context, executor, appCallback);

        // The executor passed here is the one the platform uses for every session callback below.
        mMbmsGroupCallSession = android.telephony.MbmsGroupCallSession.create(context,
                                                                              executor,
                                                                              mMbmsGroupCallCallback = new android.telephony.mbms.MbmsGroupCallSessionCallback()
                                                                              {
                                                                              @Override
                                                                              public void onAvailableSaisUpdated(List<Integer> currentSaiList,
                                                                                                                 List<List<Integer>> availableSais)
                                                                                  {
                                                                                  Log.ifo("Current SAIs: " + currentSaiList.toString());
                                                                                  // Logs one line for each available SAI list.
                                                                                  availableSais.forEach(sais -> Log.ifo("Available SAIs: " + sais.toString()));
                                                                                  }

                                                                              @Override
                                                                              public void onError(int errorCode, String message)
                                                                                  {
                                                                                  // Session-level errors are not tied to a TMGI, so
                                                                                  // they go to the session's internal callback rather
                                                                                  // than to any group.
                                                                                  mInternalCallback.onError(errorCode, message);
                                                                                  }

                                                                              @Override
                                                                              public void onMiddlewareReady()
                                                                                  {
                                                                                  // invoking callback on secondary thread
                                                                                  mInternalCallback.onMiddlewareReady();
                                                                                  }

                                                                              @Override
                                                                              public void onServiceInterfaceAvailable(String interfaceName, int index)
                                                                                  {
                                                                                  // retrieving the network-interface instance
                                                                                  try
                                                                                      {
                                                                                      // The platform reports the interface by index; the
                                                                                      // name argument is only used in logging through the
                                                                                      // resolved interface.
                                                                                      mNetworkInterface = NetworkInterface.getByIndex(index);
                                                                                      // If no interface has this index, getByIndex returns
                                                                                      // null, and the call on it throws into the catch
                                                                                      // below, leaving mNetworkInterface null.
                                                                                      Log.ifo("Service is up with interface: " + mNetworkInterface.getDisplayName() + " (" + mNetworkInterface.getIndex() + ")");
                                                                                      }
                                                                                  catch (Exception e)
                                                                                      {
                                                                                      // Failures are only logged, so the session keeps
                                                                                      // running without an interface and groups started
                                                                                      // later receive null.
                                                                                      Log.wng("Exception: " + e.getMessage());
                                                                                      }
                                                                                  }
                                                                              });
        }

    /**
     * Convert array into list.
     */
    public static List<Integer> arrayToList(int[] array)
        {
        // Sized to the array length so the list never grows while filling; a null array throws
        // here.
        final List<Integer> out = new ArrayList<>(array.length);
        // Each int is boxed into an Integer, because the platform startGroupCall takes
        // List<Integer>.
        for (Integer i : array)
            {
            out.add(i);
            }
        return out;
        }

    /**
     * Maps only four MbmsErrors codes to names; every other value, including group-call-specific
     * codes, yields "UNKNOWN".
     */
    public static String mbmsErrorToString(int err)
        {
        String mbmsErrorStr;
        switch (err)
            {
            case MbmsErrors.SUCCESS:
                mbmsErrorStr = "SUCCESS";
                break;
            case MbmsErrors.ERROR_NO_UNIQUE_MIDDLEWARE:
                mbmsErrorStr = "ERROR_NO_UNIQUE_MIDDLEWARE";
                break;
            case MbmsErrors.ERROR_MIDDLEWARE_NOT_BOUND:
                mbmsErrorStr = "ERROR_MIDDLEWARE_NOT_BOUND";
                break;
            case MbmsErrors.ERROR_MIDDLEWARE_LOST:
                mbmsErrorStr = "ERROR_MIDDLEWARE_LOST";
                break;
            default:
                mbmsErrorStr = "UNKNOWN";
                break;
            }
        return mbmsErrorStr;
        }

    /**
     * Used only for logging in onGroupCallStateChanged; a state outside the three known ones gives
     * "STATE_UNKNOWN".
     */
    private static String state2String(int state)
        {
        String stateStr;
        switch (state)
            {
            case GroupCall.STATE_STARTED:
                stateStr = "STATE_STARTED";
                break;
            case GroupCall.STATE_STALLED:
                stateStr = "STATE_STALLED";
                break;
            case GroupCall.STATE_STOPPED:
                stateStr = "STATE_STOPPED";
                break;
            default:
                stateStr = "STATE_UNKNOWN";
                break;
            }
        return stateStr;
        }

    /**
     * Reports whether the platform MBMS session could be created.
     */
    @Override
    public int bindAndInitialize()
        {
        // No binding happens here: the platform session was already created in the constructor, so
        // this only reports whether that creation produced a session.
        return mMbmsGroupCallSession == null ? MbmsErrors.ERROR_MIDDLEWARE_NOT_BOUND : MbmsErrors.SUCCESS;
        }

    @Override
    public void internalClose()
        {
        // Closes the platform session; GroupCall handles left in mMbmsGroupCalls are not closed
        // here.
        mMbmsGroupCallSession.close();
        }

    @Override
    public void internalStartGroupCall(long tmgi, int[] sais, int[] frequencies) throws RemoteException
        {
        // The anonymous callback captures tmgi, so each GroupCall's events can be routed back to
        // the right app-level group; callbacks run on mExecutor.
        GroupCall mbmsGroupCall = mMbmsGroupCallSession.startGroupCall(tmgi,
                                                                       arrayToList(sais),
                                                                       arrayToList(frequencies),
                                                                       mExecutor,
                                                                       new GroupCallCallback()
                                                                        {
                                                                        @Override
                                                                        public void onBroadcastSignalStrengthUpdated(int signalStrength)
                                                                            {
                                                                            Log.dbg("new BroadcastSignalStrength for TMGI: " + Utils.tmgiToString(tmgi) + " - " + signalStrength);
                                                                            }

                                                                        @Override
                                                                        public void onError(int error, String message)
                                                                            {
                                                                            // Errors are logged and then forwarded to the
                                                                            // matching group; a TMGI with no bound group only
                                                                            // produces a warning.
                                                                            Log.dbg("new Error for TMGI: " + Utils.tmgiToString(tmgi) + " - " + error + "(" + message + ")");

                                                                            // Notifying call-group
                                                                            synchronized (mTmgi2GCall)
                                                                                {
                                                                                // Locks the same mTmgi2GCall monitor used elsewhere,
                                                                                // so the lookup and notification cannot interleave
                                                                                // with other code that locks this map.
                                                                                MbmsGroupCall mbmsGroup = mTmgi2GCall.get(tmgi);
                                                                                if (mbmsGroup != null)
                                                                                    {
                                                                                    mbmsGroup.onGroupCallError(error, message);
                                                                                    }
                                                                                else
                                                                                    {
                                                                                    Log.wng("No call group bound to TMGI: " + Utils.tmgiToString(tmgi));
                                                                                    }
                                                                                }
                                                                            }

                                                                        @Override
                                                                        public void onGroupCallStateChanged(int state, int reason)
                                                                            {
                                                                            // Logs both the symbolic and numeric state together
                                                                            // with the platform's reason code.
                                                                            Log.dbg("new GroupCallState for TMGI: " + Utils.tmgiToString(tmgi) + ": " + state2String(state) + "(" + state + ") - reason:" + reason);
                                                                            synchronized (mTmgi2GCall)
                                                                                {
                                                                                MbmsGroupCall mbmsGroup = mTmgi2GCall.get(tmgi);
                                                                                if (mbmsGroup != null)
                                                                                    {
                                                                                    // STALLED shares its branch with default, so any
                                                                                    // state other than STARTED or STOPPED, including
                                                                                    // unknown values, takes the stalled path and reaches
                                                                                    // the group as error 503.
                                                                                    switch (state)
                                                                                        {
                                                                                        case GroupCall.STATE_STALLED:
                                                                                        default:
                                                                                            Log.wng("TMGI: " + Utils.tmgiToString(tmgi) + " is stalled");
                                                                                            // Treat a stalled call as an error
                                                                                            mbmsGroup.onGroupCallError(503);
                                                                                            break;
                                                                                        case GroupCall.STATE_STARTED:
                                                                                            // Passes whatever interface the session holds at
                                                                                            // this moment, which is null if
                                                                                            // onServiceInterfaceAvailable has not yet resolved
                                                                                            // one.
                                                                                            mbmsGroup.onGroupCallStarted(mNetworkInterface);
                                                                                            break;
                                                                                        case GroupCall.STATE_STOPPED:
                                                                                            // A platform STOPPED state is the only route by
                                                                                            // which this class tells a group that its call
                                                                                            // stopped.
                                                                                            mbmsGroup.onGroupCallStopped();
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                else
                                                                                    {
                                                                                    Log.wng("No call group bound to TMGI: " + Utils.tmgiToString(tmgi));
                                                                                    }
                                                                                }
                                                                            }
                                                                        });

        // Logged after startGroupCall returns, so a RemoteException thrown by the platform skips
        // both this log and the map insert.
        Log.ifo("Created mbmsGroupCall for TMGI: " + Utils.tmgiToString(tmgi) + " sai: " + Arrays.toString(sais) + " frequencies: " + Arrays.toString(
                frequencies));
        // Stored so internalStopGroupCall can close it; starting the same TMGI again replaces the
        // earlier handle in the map without closing it.
        mMbmsGroupCalls.put(tmgi, mbmsGroupCall);
        }

    @Override
    public void internalStopGroupCall(long tmgi) throws RemoteException
        {
        // retrieve the call
        GroupCall mbmsGroup = mMbmsGroupCalls.get(tmgi);
        // An unknown TMGI is only logged; no exception reaches the caller.
        if (mbmsGroup == null)
            {
            Log.wng("Could not get mbmsGroupCall for TMGI: " + Utils.tmgiToString(tmgi));
            }
        else
            {
            Log.ifo("stop monitoring TMGI: " + Utils.tmgiToString(tmgi));
            // Closes the platform call before dropping it from the map, so the handle is released
            // before it becomes unreachable.
            mbmsGroup.close();
            mMbmsGroupCalls.remove(tmgi);
            }
        }

    @Override
    public String toString()
        {
        // Reports the size of mTmgi2GCall, the app-level group map, not the number of platform
        // calls in mMbmsGroupCalls.
        return "ANDROID session [" + mMbmsGroupCallSession.toString() + "] handling: " + mTmgi2GCall.size() + " TMGIs";
        }
    }
