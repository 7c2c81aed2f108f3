/*
 * Connects to the IEmbmsService middleware, registers one callback object, enables the service,
 * and then runs group calls by activating and deactivating TMGIs on it. bindAndInitialize builds a
 * ServiceConnection. Its onServiceConnected links a death recipient and requests PERMISSION, and
 * only after the permission is granted does it read the version, register mCb and call enable. The
 * enable answer arrives later in MbmsGroupCallSessionQualcommCallback, which sets the network
 * interface and starts a fixed-delay ping. Until that interface is set, internalStartGroupCall
 * refuses to run. The enabled flag, service reference, interface and ping handle are shared with
 * that callback through the static accessors at the end.
 */
package com.dormeren.smartms.mbms;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qualcomm.embms.IEmbmsService;
import com.qualcomm.embms.IEmbmsServiceCallback;
import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Log;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MbmsGroupCallSessionQualcomm extends MbmsGroupCallSession {

    /**
     * Broadcast coverage states passed to broadcastCoverageNotification; of these, the callback
     * acts only on OUT_OF_COVERAGE and just logs the others.
     */
    static final int IN_COVERAGE = 0;
    static final int OUT_OF_COVERAGE = 1;
    static final int OUT_OF_COVERAGE_DUE_TO_UEMODE = 2;
    static final int OUT_OF_COVERAGE_E911 = 3;

    /**
     * Reasons carried by oosNotification; the callback reacts only to MULTICAST_OOS and logs the
     * other two.
     */
    static final int OOS_CLEARED = 2;
    static final int MULTICAST_OOS = 1;
    static final int UNICAST_OOS = 0;

    /**
     * Status codes of the enable and disable responses; enableResponse treats any value other than
     * RESPONSE_SUCCESS as a failed enable.
     */
    static final int RESPONSE_SUCCESS = 0x00000000;
    static final int RESPONSE_ERROR_UNKNOWN = 0x00000001;
    static final int RESPONSE_ERROR_RADIO_UNAVAILABLE = 0x00000002;

    /**
     * Return codes of the synchronous IEmbmsService calls. This class mostly just logs them
     * through serviceCallToString rather than acting on them.
     */
    static final int SERVICE_SUCCESS = 0x00000000;
    static final int SERVICE_ERROR_UNKNOWN = 0x00000001;
    static final int SERVICE_ERROR_REGISTRATION_MISSING = 0x00000002;
    static final int SERVICE_ERROR_INVALID_PARAMETER = 0x00000003;
    static final int SERVICE_ERROR_SERVICE_NOT_READY = 0x00000004;
    static final int SERVICE_ERROR_RADIO_NOT_AVAILABLE = 0x00000005;

    /**
     * RADIO_AVAILABLE makes the callback call enable again, and RADIO_UNAVAILABLE makes it report
     * an error and disable; any other value is only logged.
     */
    static final int RADIO_AVAILABLE = 0x00000000;
    static final int RADIO_UNAVAILABLE = 0x00000001;

    /**
     * Codes carried by activateTMGIResponse. handleActivateTmgiResponse treats SUCCESS and
     * ERROR_ALREADY_DONE as started. It reports MCAST_OOC, UCAST_OOS and both TUNE_IN_PROGRESS
     * codes as one error after asking for the active list. NOT_ALLOWED gets its own error, and
     * every other code gets a generic one.
     */
    static final int TMGI_RESPONSE_SUCCESS                              = 0x00000000;
    static final int TMGI_RESPONSE_ERROR_UNKNOWN                        = 0x00000001;
    static final int TMGI_RESPONSE_ERROR_ALREADY_DONE                   = 0x00000002;
    static final int TMGI_RESPONSE_ERROR_NOT_ALLOWED                    = 0x00000003;
    static final int TMGI_RESPONSE_ERROR_MISSING_CONTROL_INFO           = 0x00000004;
    static final int TMGI_RESPONSE_ERROR_MISSING_TMGI                   = 0x00000005;
    static final int TMGI_RESPONSE_ERROR_MCAST_OOC                      = 0x00000006;
    static final int TMGI_RESPONSE_ERROR_UCAST_OOS                      = 0x00000007;
    static final int TMGI_RESPONSE_ERROR_FREQUENCY_CONFLICT             = 0x00000008;
    static final int TMGI_RESPONSE_ERROR_MAX_TMGI_ALREADY_ACTIVE        = 0x00000009;
    static final int TMGI_RESPONSE_SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE        = 0x00000064;
    static final int TMGI_RESPONSE_SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED   = 0x00000065;

    /**
     * The interface class name passed to the base bind and shown in toString; the permission is
     * requested after connection and before any call into the service.
     */
    private static final String SERVICE_NAME = IEmbmsService.class.getName();
    private static final String PERMISSION = "com.qualcomm.permission.USE_EMBMS_SERVICE";

    /**
     * This and the other ...ToString helpers below map a code to its constant name for log lines,
     * returning "unknown" for any value not listed.
     */
    public static final String coverageToString(int coverage) {
        switch (coverage) {
            case IN_COVERAGE:
                return "IN_COVERAGE";
            case OUT_OF_COVERAGE:
                return "OUT_OF_COVERAGE";
            case OUT_OF_COVERAGE_DUE_TO_UEMODE:
                return "OUT_OF_COVERAGE_DUE_TO_UEMODE";
            case OUT_OF_COVERAGE_E911:
                return "OUT_OF_COVERAGE_E911";
            default:
                return "unknown";
        }
    }

    public static final String outofserviceReasonToString(int reason) {
        switch (reason) {
            case OOS_CLEARED:
                return "OOS_CLEARED";
            case MULTICAST_OOS:
                return "MULTICAST_OOS";
            case UNICAST_OOS:
                return "UNICAST_OOS";
            default:
                return "unknown";
        }
    }

    public static final String serviceCallToString(int call) {
        switch (call) {
            case SERVICE_SUCCESS:
                return "SUCCESS";
            case SERVICE_ERROR_UNKNOWN:
                return "ERROR_UNKNOWN";
            case SERVICE_ERROR_REGISTRATION_MISSING:
                return "ERROR_REGISTRATION_MISSING";
            case SERVICE_ERROR_INVALID_PARAMETER:
                return "ERROR_INVALID_PARAMETER";
            case SERVICE_ERROR_SERVICE_NOT_READY:
                return "ERROR_SERVICE_NOT_READY";
            case SERVICE_ERROR_RADIO_NOT_AVAILABLE:
                return "ERROR_RADIO_NOT_AVAILABLE";
            default:
                return "unknown";
        }
    }

    public static final String tmgiResponseCodeToString(int status) {
        switch(status) {
            case TMGI_RESPONSE_SUCCESS:
                return "SUCCESS";
            case TMGI_RESPONSE_ERROR_UNKNOWN:
                return "ERROR_UNKNOWN";
            case TMGI_RESPONSE_ERROR_ALREADY_DONE:
                return "ERROR_ALREADY_DONE";
            case TMGI_RESPONSE_ERROR_NOT_ALLOWED:
                return "ERROR_NOT_ALLOWED";
            case TMGI_RESPONSE_ERROR_MISSING_CONTROL_INFO:
                return "ERROR_MISSING_CONTROL_INFO";
            case TMGI_RESPONSE_ERROR_MISSING_TMGI:
                return "ERROR_MISSING_TMGI";
            case TMGI_RESPONSE_ERROR_MCAST_OOC:
                return "ERROR_MCAST_OOC";
            case TMGI_RESPONSE_ERROR_UCAST_OOS:
                return "ERROR_UCAST_OOS";
            case TMGI_RESPONSE_ERROR_FREQUENCY_CONFLICT:
                return "ERROR_FREQUENCY_CONFLICT";
            case TMGI_RESPONSE_ERROR_MAX_TMGI_ALREADY_ACTIVE:
                return "ERROR_MAX_TMGI_ALREADY_ACTIVE";
            case TMGI_RESPONSE_SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE:
                return "SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE";
            case TMGI_RESPONSE_SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED:
                return "SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED";
            default:
                return "unknown";
        }
    }

    public static final String responseCodeToString(int status) {
        switch (status) {
            case RESPONSE_SUCCESS:
                return "SUCCESS";
            case RESPONSE_ERROR_UNKNOWN:
                return "ERROR_UNKNOWN";
            case RESPONSE_ERROR_RADIO_UNAVAILABLE:
                return "ERROR_RADIO_UNAVAILABLE";
            default:
                return "unknown";
        }
    }

    public static final String radioStateToString(int status) {
        switch (status) {
            case RADIO_AVAILABLE:
                return "RADIO_AVAILABLE";
            case RADIO_UNAVAILABLE:
                return "RADIO_UNAVAILABLE";
            default:
                return "unknown";
        }
    }

    /**
     * Static counter shared by all sessions of this class that tags each service request in the
     * logs. Post-increment returns the old value, so the first request gets 0, the next 1, and so
     * on.
     */
    private static int sTraceId = 0;
    private static int getTraceId() {
        return sTraceId++;
    }

    /**
     * Set only from the enableResponse callback, to whether the status was RESPONSE_SUCCESS; every
     * teardown path and disableService clear it.
     */
    private AtomicBoolean mEnabled = new AtomicBoolean(false);

    /**
     * Null means not connected or already torn down; ping and internalStopGroupCall check for null
     * before using it, other paths rely on the surrounding catch blocks.
     */
    private AtomicReference<IEmbmsService> mService = new AtomicReference<>(null);
    /**
     * Chosen by the enableResponse callback; a non-null value is required before
     * internalStartGroupCall will activate a TMGI and before a call is reported as started.
     */
    private NetworkInterface mNetworkInterface = null;

    /**
     * Created once per session and passed both to registerCallback on connect and to
     * deregisterCallback in internalClose.
     */
    private IEmbmsServiceCallback mCb = new MbmsGroupCallSessionQualcommCallback(this);

    /**
     * Initial delay and period of the ping scheduled in enableResponse: the first ping runs 10000
     * ms after enable succeeds, and each later one runs 10000 ms after the previous one finishes.
     */
    private static long sPingDelayMs = 10000;
    /**
     * Kept so a repeated enable response can cancel the old schedule before starting a new one,
     * and so clearPingPong can stop it on close.
     */
    private ScheduledFuture mScheduledPing = null;
    private ScheduledFuture mScheduledAutocloseOnPongFailure = null;

    public MbmsGroupCallSessionQualcomm(Context context, ScheduledExecutorService dispatcher, MbmsGroupCallSessionCallback callback) {
        super(context, dispatcher, callback);
    }

    @Override
    public int bindAndInitialize() {
        // Stored in the base field so the permission-failure path can unbind the same connection
        // object that was bound.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName component, IBinder service) {
                Log.ifo(toString() + " Service connected: '" + component + "'");

                mService.set(IEmbmsService.Stub.asInterface(service));

                try {
                    // Registers mDeathRecipient for the binder's death. A RemoteException here
                    // means the binder is already gone, so initialization is abandoned with error
                    // 3; any other exception is only logged and setup goes on.
                    mService.get().asBinder().linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException ex) {
                    Log.ifo(toString() + " RemoteException caught on linkToDeath: "
                            + ex.getMessage());
                    Log.dbg(ex.getStackTrace());
                    mInternalCallback.onError(3, "Middleware lost during initialization");
                    sIsInitialized.set(false);
                    return;
                } catch (Exception ex) {
                    Log.ifo(toString() + " Exception caught on linkToDeath: "
                            + ex.getMessage());
                    Log.dbg(ex.getStackTrace());
                }

                // No service call happens before this result arrives. A nonzero result counts as
                // denial: the connection is unbound, all state is reset, and error 102 is
                // reported.
                Configuration.requestPermission(PERMISSION, new Configuration.OnRequestPermissionResultCallback() {
                    @Override
                    public void onRequestPermissionResult(String permission, int result) {
                        if (result != 0) {
                            Log.err(toString() + " Could not get permission '"
                                    + permission + "'");
                            mContext.unbindService(mServiceConnection);
                            sIsInitialized.set(false);
                            mEnabled.set(false);
                            mService.set(null);
                            mInternalCallback.onError(102,
                                    "Could not get permission '" + permission + "\"");
                            return;
                        }

                        try {
                            // The callback is registered before enable because the outcome of
                            // enable is delivered to mCb through enableResponse.
                            final String version = mService.get().getVersion(getTraceId());
                            Log.ifo(toString() + " Version is: " + version);

                            final int id2 = getTraceId();
                            final int status1 = mService.get().registerCallback(id2, mCb);
                            Log.ifo(toString() + " [" + id2 + "] Adding callback: "
                                    + serviceCallToString(status1) + "(" + status1 + ")");

                            final int id3 = getTraceId();
                            final int status2 = mService.get().enable(id3);
                            // A failed enable is only logged here; a later RADIO_AVAILABLE
                            // notification calls enableService again.
                            if (status2 == RESPONSE_SUCCESS) {
                                Log.ifo(toString() + " [" + id3
                                        + "] Enabling service: " + serviceCallToString(status2)
                                        + "(" + status2 + ")");
                            } else {
                                Log.ifo(toString() + " [" + id3
                                        + "] failed to enable service, will try again later: "
                                        + serviceCallToString(status2)
                                        + "(" + status2 + ")");
                            }
                        } catch (Exception e1) {
                            Log.err(toString() + " Exception: " + e1.getMessage());
                            Log.dbg(e1.getStackTrace());

                            // Any failure in the sequence above resets the state the same way,
                            // whether it is a RemoteException or a NullPointerException because
                            // mService was cleared meanwhile, then reports error 103.
                            sIsInitialized.set(false);
                            mEnabled.set(false);
                            mService.set(null);

                            mInternalCallback.onError(103, e1.toString());
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName component) {
                // Clears state but keeps the binding and reports no error; a ServiceConnection
                // stays bound after a disconnect, so onServiceConnected can run again when the
                // service comes back.
                Log.wng(toString() + " Disconnected from middleware: " + component);

                sIsInitialized.set(false);
                mEnabled.set(false);
                mService.set(null);
                mNetworkInterface = null;
            }

            @Override
            public void onBindingDied(ComponentName component) {
                // The death link is removed before the reference is dropped. The binding is then
                // unbound because a binding that has died does not recover on its own.
                if (mService.get() != null) {
                    mService.get().asBinder().unlinkToDeath(mDeathRecipient, 0);
                }

                Log.wng(toString() + " Binding died with middleware: " + component);
                mInternalCallback.onError(3, "Middleware binding died");

                sIsInitialized.set(false);
                mEnabled.set(false);
                mService.set(null);
                mNetworkInterface = null;

                try {
                    // Inside this anonymous class, this is the ServiceConnection itself, the same
                    // object bound in bindAndInitialize.
                    mContext.unbindService(this);
                } catch (Exception e) {
                    Log.dbg("Failed to unbind service: " + e.getMessage());
                    Log.dbg(e.getStackTrace());
                }
            }

            @Override
            public void onNullBinding(ComponentName component) {
                // The service's onBind gave no binder, so there is nothing to link or register;
                // the binding is released and the session reports error 3.
                Log.wng(toString() + " Null binding with middlware: " + component);
                mInternalCallback.onError(3, "Middleware service binding returned null");

                sIsInitialized.set(false);
                mEnabled.set(false);
                mService.set(null);

                try {
                    mContext.unbindService(this);
                } catch (Exception e) {
                    Log.dbg("Failed to unbind service: " + e.getMessage());
                    Log.dbg(e.getStackTrace());
                }
            }
        };

        // Delegates the actual bind to the base class's overload and returns its result unchanged.
        return bindAndInitialize(mContext, SERVICE_NAME, mServiceConnection);
    }

    @Override
    public void internalClose() {
        // Must run while mService is still set, because disableService calls disable on it; it
        // does nothing remotely when mEnabled is already false.
        disableService();

        if (mService.get() != null) {
            try {
                mService.get().asBinder().unlinkToDeath(mDeathRecipient, 0);
            } catch (Exception ex) {
                Log.ifo(toString() + " Exception caught on unlinkToDeath: "
                        + ex.getMessage());
                Log.dbg(ex.getStackTrace());
            }
            try {
                final int id = getTraceId();
                final int status = mService.get().deregisterCallback(id, mCb);
                Log.ifo(toString() + " [" + id + "] Removing callback: "
                        + serviceCallToString(status)
                        + "(" + status + ")");
            } catch (RemoteException ex) {
                Log.ifo(toString() + " Exception caught on deregisterCallback: "
                        + ex.getMessage());
                Log.dbg(ex.getStackTrace());
            }
        }

        this.mEnabled.set(false);
        this.mService.set(null);
        this.mNetworkInterface = null;

        // Stops the periodic ping so it no longer fires against this closed session.
        clearPingPong();
    }

    /**
     * Only logs; called whenever the middleware answers, whether with an enable response, a TMGI
     * list or signal strength.
     */
    private void pong() {
        Log.dbg(toString() + " Middleware is still up");
    }

    /**
     * Periodic keep-alive run by the fixed-delay schedule. It re-issues activateTMGI for every
     * tracked call, then asks for the available TMGI list; the answer goes to
     * availableTMGIListNotification, which flags tracked TMGIs missing from it. The first
     * exception, such as IllegalStateException while no interface is set, skips the remaining
     * calls and the list request.
     */
    private void ping() {
        if (mService.get() == null) {
            Log.wng(toString() + " Cannot get signal strength as service hasn't been enabled");
            return;
        }

        try {
                for (int index = 0; index < mTmgi2GCall.size(); index++) {
                    long tmgi = mTmgi2GCall.keyAt(index);
                    MbmsGroupCall call = mTmgi2GCall.get(tmgi);
                    internalStartGroupCall(call.getTmgi(), call.getSai(), call.getFrequencies());
                }
            final int id = getTraceId();
            final int status = mService.get().getAvailableTMGIList(id);
            Log.ifo(toString() + " [" + id + "]: " + serviceCallToString(status) + "(" + status + ")");
        } catch (Exception ex) {
            Log.ifo(toString() + " Exception caught on linkToDeath: " + ex.getMessage());
            Log.dbg(ex.getStackTrace());
        }
    }

    /**
     * Has no null check, so with no service the NullPointerException is caught and logged; a
     * successful request is answered through enableResponse.
     */
    private void enableService() {
        try {
            final int id = getTraceId();
            final int status = mService.get().enable(id);
            Log.ifo(toString() + " [" + id + "] Enabling service: "
                    + serviceCallToString(status)
                    + "(" + status + ")");
        } catch (Exception e) {
            Log.wng(toString() + " Failed to enable service: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
    }

    private void disableService() {
        // Takes the same lock the callback handlers use, so clearing the flag and interface does
        // not interleave with their call-map updates.
        synchronized (mTmgi2GCall) {
            if (this.mEnabled.get()) {
                try {
                    // The flag is cleared before the remote call, so a second disable while this
                    // one is in progress only logs "already disabled".
                    this.mEnabled.set(false);
                    this.mNetworkInterface = null;

                    final int id = getTraceId();
                    final int status = mService.get().disable(id);
                    Log.ifo(toString() + " [" + id + "] Disabling service: "
                            + serviceCallToString(status)
                            + "(" + status + ")");
                } catch (Exception ex) {
                    Log.wng(toString() + " Failed to disable service: " + ex.getMessage());
                    Log.dbg(ex.getStackTrace());
                }
            } else {
                Log.dbg(toString() + " already disabled");
            }
        }
    }

    /**
     * cancel(false) lets a ping that is already running finish, while preventing any later runs.
     */
    private void clearPingPong() {
        if (mScheduledPing != null) {
            mScheduledPing.cancel(false);
            mScheduledPing = null;
        }

        if (mScheduledAutocloseOnPongFailure != null) {
            mScheduledAutocloseOnPongFailure.cancel(false);
            mScheduledAutocloseOnPongFailure = null;
        }
    }

    /**
     * Throws IllegalStateException until enableResponse has set an interface. The activation
     * result comes back later through activateTMGIResponse, and a RemoteException propagates to
     * the caller.
     */
    @Override
    public void internalStartGroupCall(long tmgi, int[] sai, int[] frequencies)
            throws RemoteException, IllegalStateException {

        if (mNetworkInterface == null) {
            throw new IllegalStateException("Cannot start group call with TMGI "
                    + Utils.tmgiToString(tmgi) + ", Service isn't up: no network interface");
        }

        int aTraceId = getTraceId();
        final int status = mService.get().activateTMGI(aTraceId, Utils.tmgiToBytes(tmgi), 0, sai, frequencies);
        Log.ifo(toString() + " [" + aTraceId + "]" + " activateTMGI tmgi = "
                + Utils.tmgiToString(tmgi)
                + " sai: " + Arrays.toString(sai)
                + " frequencies: " + Arrays.toString(frequencies)
                + ": " + serviceCallToString(status) + "(" + status + ")");
    }

    @Override
    public void internalStopGroupCall(long tmgi) throws RemoteException {
        // With no service there is nothing to deactivate, so a tracked call is marked stopped at
        // once; otherwise the stop is reported when deactivateTMGIResponse arrives.
        if (mService.get() == null) {
            MbmsGroupCall groupCall = mTmgi2GCall.get(tmgi);
            if (groupCall != null) {
                groupCall.onGroupCallStopped();
            } else {
                Log.dbg(toString() + " Could not find tmgi group call with tmgi: "
                        + Utils.tmgiToString(tmgi));
            }

            return;
        }

        final int traceId = getTraceId();
        final int status = mService.get().deactivateTMGI(traceId, Utils.tmgiToBytes(tmgi));
        Log.ifo(toString() + " [" + traceId + "]" + " deactivateTMGI tmgi = "
                + Utils.tmgiToString(tmgi) + ": "
                + serviceCallToString(status) + "(" + status + ")");
    }

    @Override
    public String toString() {
        // The enabled part shows two flags: mEnabled and whether a service reference is held, for
        // example "true/true" once enabled or "false/true" when connected but not enabled.
        return "Qualcomm session [" + SERVICE_NAME
                + "] [intf: " + mNetworkInterface
                + "] [enabled: " + mEnabled.get() + "/" + (mService.get() != null)
                + "] handling: " + mTmgi2GCall.size() + " TMGIs";
    }

    /**
     * Linear scan over the array; an empty array returns false for any key. checkTmgiList uses it
     * to test whether a tracked TMGI appears in a list.
     */
    public static boolean contains(final long[] arr, final long key) {
        for (long i : arr) {
            if (i == key)
                return true;
        }

        return false;
    }

    // Accessors used by MbmsGroupCallSessionQualcommCallback
    public static IEmbmsServiceCallback getServiceCallback(MbmsGroupCallSessionQualcomm session) {
        return session.mCb;
    }

    /**
     * Returns the live AtomicBoolean, so the callback's set() changes this session's enabled state
     * directly.
     */
    public static AtomicBoolean getEnabled(MbmsGroupCallSessionQualcomm session) {
        return session.mEnabled;
    }

    public static NetworkInterface getNetworkInterface(MbmsGroupCallSessionQualcomm session) {
        return session.mNetworkInterface;
    }

    public static ScheduledFuture getScheduledPing(MbmsGroupCallSessionQualcomm session) {
        return session.mScheduledPing;
    }

    public static AtomicReference<IEmbmsService> getService(MbmsGroupCallSessionQualcomm session) {
        return session.mService;
    }

    /**
     * Takes no lock itself; in enableResponse the callback calls it while holding the mTmgi2GCall
     * lock.
     */
    public static void setNetworkInterface(MbmsGroupCallSessionQualcomm session, NetworkInterface networkInterface) {
        session.mNetworkInterface = networkInterface;
    }

    public static void setScheduledPing(MbmsGroupCallSessionQualcomm session, ScheduledFuture scheduledPing) {
        session.mScheduledPing = scheduledPing;
    }

    public static void callDisableService(MbmsGroupCallSessionQualcomm session) {
        session.disableService();
    }

    public static void callEnableService(MbmsGroupCallSessionQualcomm session) {
        session.enableService();
    }

    public static void callPing(MbmsGroupCallSessionQualcomm session) {
        session.ping();
    }

    public static void callPong(MbmsGroupCallSessionQualcomm session) {
        session.pong();
    }

    public static long getPingDelayMs() {
        return sPingDelayMs;
    }

    /**
     * Draws from the same static counter as the session's own requests, so trace ids stay unique
     * across both classes.
     */
    public static int nextTraceId() {
        return getTraceId();
    }
}
