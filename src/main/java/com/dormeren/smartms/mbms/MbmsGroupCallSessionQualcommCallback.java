/*
 * Receives IEmbmsService callbacks on binder threads and mostly hands each one to the session's
 * executor, where handlers update the owning session's group calls. Activation, deactivation,
 * active-list, out-of-service and coverage events are looked up in session.mTmgi2GCall under its
 * lock. They then become onGroupCallStarted, onGroupCallStopped or onGroupCallError on the
 * matching call. enableResponse stores the enabled state and network interface and starts the
 * periodic ping. The ping's list and signal-strength answers call pong and checkTmgiList, while
 * radio-state events re-enable or disable the service and a disable response closes the session.
 * The static invoke... methods call the private handlers directly on the caller's thread.
 */
package com.dormeren.smartms.mbms;

import android.os.RemoteException;

import com.qualcomm.embms.IEmbmsService;
import com.qualcomm.embms.IEmbmsServiceCallback;
import com.dormeren.smartms.voip.Log;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

class MbmsGroupCallSessionQualcommCallback extends IEmbmsServiceCallback.Stub {
    /**
     * The session whose state every handler reads and changes; accessors on
     * MbmsGroupCallSessionQualcomm give access to its private fields.
     */
    final MbmsGroupCallSessionQualcomm session;

    public MbmsGroupCallSessionQualcommCallback(MbmsGroupCallSessionQualcomm session) {
        this.session = session;
    }

    /**
     * Flags tracked calls the middleware no longer lists. For a list {A, B} while A and C are
     * tracked, only C gets error 503. An empty list only logs and flags nothing, so an empty
     * answer never ends a call.
     */
    private void checkTmgiList(final int traceId, final byte[] tmgiList) {
        final long[] tmgis = Utils.tmgiToLongs(tmgiList);

        if (tmgis.length != 0) {
            for (int index = 0; index < tmgis.length; index++) {
                long it = tmgis[index];
                Log.ifo(session.toString() + " [" + traceId + "]" + " - tmgi["
                        + index + "] " + Utils.tmgiToString(it));
            }

            // Held while walking the map so no other handler changes the tracked calls during the
            // walk.
            synchronized (session.mTmgi2GCall) {
                for (int index = 0; index < session.mTmgi2GCall.size(); index++) {
                    long keyAt = session.mTmgi2GCall.keyAt(index);
                    if (!MbmsGroupCallSessionQualcomm.contains(tmgis, keyAt)) {
                        Log.wng(session.toString() + " does not monitor TMGI "
                                + Utils.tmgiToString(keyAt) + ", silent deactivation? ");
                        session.mTmgi2GCall.get(keyAt).onGroupCallError(503);
                    }
                }
            }
        } else {
            Log.ifo(session.toString() + " [" + traceId + "] empty tmgi list");
        }
    }

    @Override
    public void actDeactTMGIResponse(final int traceId, final int actStatus, final byte[] actTmgi, final int deactStatus, final byte[] deactTmgi) {
        // Like most callbacks below, this returns the binder thread at once and runs the handler
        // later on session.mExecutor.
        session.mExecutor.execute(() -> handleActDeactTmgiResponse(traceId, actStatus, deactStatus, actTmgi, deactTmgi));
    }

    @Override
    public void activateTMGIResponse(final int traceId, final int status, final byte[] tmgi) {
        session.mExecutor.execute(() -> handleActivateTmgiResponse(tmgi, traceId, status));
    }

    @Override
    public void activeLogPacketIDsResponse(final int traceId, final int[] activeLogPacketIdList) {
        session.mExecutor.execute(() -> handleActiveLogPacketIdsResponse(traceId, activeLogPacketIdList));
    }

    @Override
    public void activeTMGIListNotification(final int traceId, final byte[] tmgiList) {
        session.mExecutor.execute(() -> handleActiveTmgiListNotification(tmgiList, traceId));
    }

    @Override
    public void availableTMGIListNotification(final int traceId, final byte[] tmgiList) {

        session.mExecutor.execute(() -> handleAvailableTmgiListNotification(traceId, tmgiList));
    }

    @Override
    public void broadcastCoverageNotification(int traceId, int state) {
        session.mExecutor.execute(() -> handleBroadcastCoverageNotification(traceId, state));
    }

    @Override
    public void cellGlobalIdNotification(final int traceId, final String cellId, final String mcc, final String mnc) {
        session.mExecutor.execute(() -> handleCellGlobalIdNotification(traceId, cellId, mcc, mnc));
    }

    @Override
    public void contentDescriptionPerObjectControl(final int traceId, final byte[] b, final int perObjectContentControl, final int perObjectStatusControl) throws RemoteException {
        // Runs directly on the binder thread without the executor, and only logs.
        Log.ifo(session.toString() + " [" + traceId + "]" + " contentDescriptionPerObjectControl callback "
                + " b = " + Arrays.toString(b)
                + " perObjectContentControl = " + perObjectContentControl
                + " perObjectStatusControl = " + perObjectStatusControl);
    }

    @Override
    public void deactivateTMGIResponse(int traceId, int status, byte[] tmgi) {
        session.mExecutor.execute(() -> handleDeactivateTmgiResponse(tmgi, traceId, status));
    }

    @Override
    public void disableResponse(int traceId, int status) {
        session.mExecutor.execute(() -> handleDisableResponse(traceId, status));
    }

    @Override
    public void e911Notification(final int traceId, final int state) {
        session.mExecutor.execute(() -> handleE911Notification(traceId, state));
    }

    @Override
    public void enableResponse(final int traceId, final int status, final String ifName, final int index) {
        // The whole enable handling, including the interface lookup and ping setup, runs on the
        // executor.
        session.mExecutor.execute(() -> {
            Log.dbg(session.toString() + " [" + traceId + "]" + " Enable response callback "
                    + " status = " + MbmsGroupCallSessionQualcomm.responseCodeToString(status) + " (" + status + ")"
                    + " ifname = " + ifName
                    + " index = " + index);

            // The flag mirrors the status. On failure the session reports error 103 and returns
            // before any interface or ping is set up.
            MbmsGroupCallSessionQualcomm.getEnabled(session).set(status == MbmsGroupCallSessionQualcomm.RESPONSE_SUCCESS);
            if (!MbmsGroupCallSessionQualcomm.getEnabled(session).get()) {
                session.mInternalCallback.onError(103, "Unknown error");
                return;
            }

            // Same lock as disableService and the call handlers, so the interface they read
            // changes in one step.
            synchronized (session.mTmgi2GCall) {
                try {
                    // getByIndex returns null when no interface has the reported index, which
                    // leads to the fallback scan below.
                    MbmsGroupCallSessionQualcomm.setNetworkInterface(session, NetworkInterface.getByIndex(index));
                    if (MbmsGroupCallSessionQualcomm.getNetworkInterface(session) != null) {
                        Log.ifo(session.toString() + " Service is up with interface: "
                                + MbmsGroupCallSessionQualcomm.getNetworkInterface(session).getDisplayName() + " ("
                                + MbmsGroupCallSessionQualcomm.getNetworkInterface(session).getIndex() + ")");
                    } else {
                        NetworkInterface.getNetworkInterfaces();
                        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                        // Every multicast-capable interface is set in turn, so the last one
                        // enumerated is kept. If A and then B both support multicast, B is used.
                        while (interfaces.hasMoreElements()) {
                            NetworkInterface netIntf = interfaces.nextElement();
                            if (netIntf.supportsMulticast()) {
                                MbmsGroupCallSessionQualcomm.setNetworkInterface(session, netIntf);
                                Log.ifo(toString() + " Could not find interface "
                                        + ifName + "(" + index + ")"
                                        + ", Service is up with interface: "
                                        + MbmsGroupCallSessionQualcomm.getNetworkInterface(session).getDisplayName()
                                        + " (" + MbmsGroupCallSessionQualcomm.getNetworkInterface(session).getIndex() + ") instead.");
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed lookup, such as a SocketException from the interface list, is only
                    // logged; the null check and the ready signal below still run.
                    Log.wng(session.toString() + " Exception: " + e.getMessage());
                    Log.dbg(e.getStackTrace());
                }

                if (MbmsGroupCallSessionQualcomm.getNetworkInterface(session) == null) {
                    Log.ifo(session.toString() + " No valid network interface could be found???");
                }
            }

            // Signaled even when no interface was found; in that case internalStartGroupCall will
            // still throw until a later enable sets one.
            session.mInternalCallback.onMiddlewareReady();

            if (MbmsGroupCallSessionQualcomm.getScheduledPing(session) != null) {
                Log.dbg(session.toString() + " Cancelling ping/pong "
                        + MbmsGroupCallSessionQualcomm.getScheduledPing(session).isCancelled()
                        + " with delay: " + MbmsGroupCallSessionQualcomm.getScheduledPing(session).getDelay(TimeUnit.MILLISECONDS) + " ms");

                // Cancels the schedule from an earlier enable response so repeated responses do
                // not stack up pings; cancel(true) may interrupt a ping that is running.
                MbmsGroupCallSessionQualcomm.getScheduledPing(session).cancel(true);
                MbmsGroupCallSessionQualcomm.setScheduledPing(session, null);
            }

            // The first ping runs 10000 ms from now and each later one 10000 ms after the previous
            // finishes; the returned handle is stored so it can be cancelled.
            MbmsGroupCallSessionQualcomm.setScheduledPing(session, session.mExecutor.scheduleWithFixedDelay(
                    () -> handleEnableResponse(),
                    MbmsGroupCallSessionQualcomm.getPingDelayMs(), MbmsGroupCallSessionQualcomm.getPingDelayMs(),
                    TimeUnit.MILLISECONDS));
            MbmsGroupCallSessionQualcomm.callPong(session);

            Log.dbg(session.toString() + " Starting ping/pong with delay: "
                    + MbmsGroupCallSessionQualcomm.getScheduledPing(session).getDelay(TimeUnit.MILLISECONDS) + " ms");
        });
    }

    @Override
    public void getPLMNListResponse(int traceId, byte[] paramArrayOfbyte) throws RemoteException {
        // Logged directly on the binder thread; the PLMN list plays no part in session state.
        Log.ifo(session.toString() + " [" + traceId + "]" + " getPLMNListResponse callback "
                + " paramArrayOfbyte = " + Arrays.toString(paramArrayOfbyte));
    }

    @Override
    public void oosNotification(int traceId, int reason, byte[] tmgi) {
         session.mExecutor.execute(() -> handleOosNotification(tmgi, traceId, reason));
    }

    @Override
    public void radioStateNotification(final int traceId, final int state) {
        session.mExecutor.execute(() -> handleRadioStateNotification(traceId, state));
    }

    @Override
    public void saiNotification(int traceId, int[] camped, int[] saiPerGroup, int[] available) {
        session.mExecutor.execute(() -> handleSaiNotification(traceId, camped, saiPerGroup, available));
    }

    @Override
    public void signalStrengthResponse(int traceId,
            int status,
            int[] mbfsnAreaIds,
            float[] snr,
            float[] excessSnr,
            int[] numberOfTmgiPerMBSFN,
            byte[] tmgiList) {
        session.mExecutor.execute(() -> {
            try {
                Log.ifo(session.toString() + " [" + traceId + "]" + " signalStrengthResponse callback"
                        + " status = " + status
                        + " mbfsnAreaId = " + Arrays.toString(mbfsnAreaIds)
                        + " snr = " + Arrays.toString(snr)
                        + " excessSNR = " + Arrays.toString(excessSnr)
                        + " numberOfTmgiPerMBSFN = " + Arrays.toString(numberOfTmgiPerMBSFN)
                        + " tmgiList = " + Arrays.toString(tmgiList));

                // A signal-strength answer counts as proof the middleware is alive, and its TMGI
                // list is checked the same way as the available list.
                MbmsGroupCallSessionQualcomm.callPong(session);
                checkTmgiList(traceId, tmgiList);
            } catch (Exception e) {
                Log.ifo(session.toString() + " [" + traceId + "]" + " callback, tmgi = "
                        + Arrays.toString(tmgiList) + " - exception: " + e.getMessage());
                Log.dbg(e.getStackTrace());
            }
        });
    }

    @Override
    public void timeResponse(final int traceId,
            final int status,
            final long timeMilliSeconds,
            final boolean additionalInfo,
            final boolean dayLightSaving,
            final int leapSeconds,
            final long localTimeOffset) {
        // Only logged on the executor; the time data changes nothing in the session.
        session.mExecutor.execute(() -> Log.ifo(session.toString() + " [" + traceId + "]" + " timeResponse callback "
                + " status = " + status
                + " time milli seconds = " + timeMilliSeconds
                + " additional info = " + additionalInfo
                + " day light saving = " + dayLightSaving
                + " leap seconds = " + leapSeconds
                + " local time offset = " + localTimeOffset));
    }

    /**
     * This and the other invoke... helpers run the private handler synchronously on the caller's
     * thread, skipping the executor. invokeEnableResponse runs the ping task, not the enable
     * handling.
     */
    public static void invokeActiveLogPacketIdsResponse(MbmsGroupCallSessionQualcommCallback callback, int traceId, int[] array2) {
        callback.handleActiveLogPacketIdsResponse(traceId, array2);
    }

    public static void invokeCellGlobalIdNotification(MbmsGroupCallSessionQualcommCallback callback, int traceId, String cellId, String mcc, String mnc) {
        callback.handleCellGlobalIdNotification(traceId, cellId, mcc, mnc);
    }

    public static void invokeActivateTmgiResponse(MbmsGroupCallSessionQualcommCallback callback, byte[] tmgi, int traceId, int status) {
        callback.handleActivateTmgiResponse(tmgi, traceId, status);
    }

    public static void invokeOosNotification(MbmsGroupCallSessionQualcommCallback callback, byte[] tmgi, int traceId, int status) {
        callback.handleOosNotification(tmgi, traceId, status);
    }

    public static void invokeRadioStateNotification(MbmsGroupCallSessionQualcommCallback callback, int traceId, int status) {
        callback.handleRadioStateNotification(traceId, status);
    }

    public static void invokeBroadcastCoverageNotification(MbmsGroupCallSessionQualcommCallback callback, int traceId, int state) {
        callback.handleBroadcastCoverageNotification(traceId, state);
    }

    public static void invokeActiveTmgiListNotification(MbmsGroupCallSessionQualcommCallback callback, int traceId, byte[] array2) {
        callback.handleActiveTmgiListNotification(array2, traceId);
    }

    public static void invokeSaiNotification(MbmsGroupCallSessionQualcommCallback callback, int traceId, int[] array1, int[] array2, int[] array3) {
        callback.handleSaiNotification(traceId, array1, array2, array3);
    }

    public static void invokeDeactivateTmgiResponse(MbmsGroupCallSessionQualcommCallback callback, byte[] tmgi, int traceId, int status) {
        callback.handleDeactivateTmgiResponse(tmgi, traceId, status);
    }

    public static void invokeDisableResponse(MbmsGroupCallSessionQualcommCallback callback, int traceId, int status) {
        callback.handleDisableResponse(traceId, status);
    }

    public static void invokeEnableResponse(MbmsGroupCallSessionQualcommCallback callback) {
        callback.handleEnableResponse();
    }

    public static void invokeE911Notification(MbmsGroupCallSessionQualcommCallback callback, int traceId, int state) {
        callback.handleE911Notification(traceId, state);
    }

    public static void invokeAvailableTmgiListNotification(MbmsGroupCallSessionQualcommCallback managerImpl, int traceId, byte[] array2) {
        managerImpl.handleAvailableTmgiListNotification(traceId, array2);
    }

    /**
     * Logs the combined response and changes no call state. If either TMGI fails to convert, the
     * raw bytes are logged instead.
     */
    private void handleActDeactTmgiResponse(int traceId, int actStatus, int deactStatus, byte[] actTmgi, byte[] deactTmgi) {
        Log.ifo(session.toString() + " [" + traceId + "]" + " callback "
                + " actstatus = " + MbmsGroupCallSessionQualcomm.tmgiResponseCodeToString(actStatus) + " (" + actStatus + ")"
                + " deactStatus = " + MbmsGroupCallSessionQualcomm.tmgiResponseCodeToString(deactStatus) + " (" + deactStatus + ")");
        try {
            final long actTmgiValue = Utils.tmgiToLong(actTmgi);
            final long deactTmgiValue = Utils.tmgiToLong(deactTmgi);
            Log.ifo(session.toString() + " [" + traceId + "]" + " callback "
                    + " acttmgi = " + Utils.tmgiToString(actTmgiValue)
                    + " deactTmgi = " + Utils.tmgiToString(deactTmgiValue));
        } catch (Exception e) {
            Log.ifo(session.toString() + " [" + traceId + "]" + " callback, tmgi = " + Arrays.toString(actTmgi)
                    + " / " + Arrays.toString(deactTmgi)
                    + " - exception: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
    }

    /**
     * A response for a TMGI with no tracked call is logged and ignored; for tracked calls the
     * status decides the outcome.
     */
    private void handleActivateTmgiResponse(byte[] tmgi, final int traceId, final int status) {
        try {
            final long acttmgi = Utils.tmgiToLong(tmgi);
            Log.ifo(session.toString() + " [" + traceId + "]" + " activateTMGIResponse callback "
                    + " status = " + MbmsGroupCallSessionQualcomm.tmgiResponseCodeToString(status) + " (" + status + ")"
                    + " tmgi = " + Utils.tmgiToString(acttmgi));
            synchronized (session.mTmgi2GCall) {
                MbmsGroupCall call = session.mTmgi2GCall.get(acttmgi);
                if (call == null) {
                    Log.wng(session.toString() + " No call group bound to this TMGI");
                    return;
                }
                switch(status) {
                    case MbmsGroupCallSessionQualcomm.TMGI_RESPONSE_SUCCESS:
                    case MbmsGroupCallSessionQualcomm.TMGI_RESPONSE_ERROR_ALREADY_DONE:
                        // ALREADY_DONE counts as active. The call is reported started only when an
                        // interface is known; otherwise it is left as it was.
                        if (MbmsGroupCallSessionQualcomm.getNetworkInterface(session) != null) {
                            call.onGroupCallStarted(MbmsGroupCallSessionQualcomm.getNetworkInterface(session));
                        } else {
                            Log.wng(session.toString() + " TMGI activated but no network interface?");
                        }
                        break;
                    case MbmsGroupCallSessionQualcomm.TMGI_RESPONSE_ERROR_MCAST_OOC:
                    case MbmsGroupCallSessionQualcomm.TMGI_RESPONSE_ERROR_UCAST_OOS:
                    case MbmsGroupCallSessionQualcomm.TMGI_RESPONSE_SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_IDLE:
                    case MbmsGroupCallSessionQualcomm.TMGI_RESPONSE_SUCCESS_RADIO_TUNE_IN_PROGRESS_UCAST_CONNECTED:
                        // Asks for the active list so that, if the TMGI does turn out active,
                        // handleActiveTmgiListNotification starts the call later; error 203 is
                        // reported now either way. A null service gives a non-Remote exception
                        // that skips the 203 report and ends in the outer catch.
                        try {
                            final int id1 = MbmsGroupCallSessionQualcomm.nextTraceId();
                            ((IEmbmsService) MbmsGroupCallSessionQualcomm.getService(session).get()).getActiveTMGIList(id1);
                        } catch (RemoteException ex1) {
                            Log.ifo(session.toString() + " RemoteException caught when getting active TMGI list: "
                                    + ex1.getMessage());
                            Log.dbg(ex1.getStackTrace());
                        }
                        call.onGroupCallError(203);
                        break;
                    // NOT_ALLOWED gets 207. The default branch gives 501 for UNKNOWN, the MISSING
                    // codes, FREQUENCY_CONFLICT, MAX_TMGI_ALREADY_ACTIVE and any unlisted code.
                    case MbmsGroupCallSessionQualcomm.TMGI_RESPONSE_ERROR_NOT_ALLOWED:
                        call.onGroupCallError(207);
                        break;
                    default:
                        call.onGroupCallError(501);
                }
            }
        } catch (Exception e) {
            Log.ifo(session.toString() + " [" + traceId + "]" + " callback, tmgi = " + Arrays.toString(tmgi)
                    + " - exception: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
    }

    private void handleActiveLogPacketIdsResponse(int traceId, int[] array2) {
        Log.ifo(session.toString() + " [" + traceId + "]" + " activeLogPacketIDsResponse callback "
                + " activeLogPacketIdList = " + Arrays.toString(array2));
    }

    /**
     * Starts each tracked TMGI the middleware reports as active. The loop stops at the first TMGI
     * that is not tracked, or at any TMGI when no interface is set. For [A, X, B] with X
     * untracked, A starts and B is not processed.
     */
    private void handleActiveTmgiListNotification(byte[] tmgiList, final int traceId) {
        try {
            MbmsGroupCallSessionQualcomm.callPong(session);

            final long[] tmgis = Utils.tmgiToLongs(tmgiList);
            int index = 0;
            while (index < tmgis.length) {
                final long tmgi = tmgis[index];
                Log.ifo(session.toString() + " [" + traceId + "]" + " tmgi[" + index + "] " + Utils.tmgiToString(tmgi));
                // The lock is taken for each entry, so other handlers can run between entries.
                synchronized (session.mTmgi2GCall) {
                    MbmsGroupCall call = session.mTmgi2GCall.get(tmgi);
                    if (call != null) {
                        if (MbmsGroupCallSessionQualcomm.getNetworkInterface(session) != null) {
                            call.onGroupCallStarted(MbmsGroupCallSessionQualcomm.getNetworkInterface(session));
                            ++index;
                            continue;
                        }
                        Log.dbg(session.toString() + " Could not start tmgi group call with tmgi: "
                                + Utils.tmgiToString(tmgi) + " without net interface");
                        break;
                    } else {
                        Log.dbg(session.toString() + " Could not find tmgi group call with tmgi: "
                                + Utils.tmgiToString(tmgi));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.ifo(session.toString() + " [" + traceId + "]" + " callback, tmgi = " + Arrays.toString(tmgiList)
                    + " - exception: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
    }

    /**
     * Answer to the ping's request: it marks the middleware alive, then flags tracked TMGIs
     * missing from the list.
     */
    private void handleAvailableTmgiListNotification(int traceId, byte[] tmgiList) {
        try {
            Log.ifo(session.toString() + " [" + traceId + "]" + " availableTMGIListNotification callback"
                    + " tmgiList = " + Arrays.toString(tmgiList));
            MbmsGroupCallSessionQualcomm.callPong(session);

            checkTmgiList(traceId, tmgiList);
        } catch (Exception e) {
            Log.ifo(session.toString() + " [" + traceId + "]" + " callback, tmgi = " + Arrays.toString(tmgiList)
                    + " - exception: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
    }

    /**
     * OUT_OF_COVERAGE_DUE_TO_UEMODE, OUT_OF_COVERAGE_E911 and IN_COVERAGE are only logged;
     * returning to coverage does not restart calls here.
     */
    private void handleBroadcastCoverageNotification(int traceId, int state) {
        Log.ifo(session.toString() + " [" + traceId + "]" + " callback "
                 + " state = " + MbmsGroupCallSessionQualcomm.coverageToString(state) + " (" + state + ")");
        // Out of coverage: every monitored group call gets an error
        if (state == MbmsGroupCallSessionQualcomm.OUT_OF_COVERAGE) {
            synchronized (session.mTmgi2GCall) {
                for(int i = 0; i < session.mTmgi2GCall.size(); ++i) {
                    final long d = session.mTmgi2GCall.keyAt(i);
                    final MbmsGroupCall groupCall = session.mTmgi2GCall.get(d);
                    groupCall.onGroupCallError(503);
                }
            }
        }
    }

    /**
     * A cell change triggers a fresh active-list request, whose notification restarts tracked
     * calls that are active; it is skipped when the service reference is gone.
     */
    private void handleCellGlobalIdNotification(int traceId, String cellId, String mcc, String mnc) {
        Log.ifo(session.toString() + " [" + traceId + "]" + " cellGlobalIdNotification callback "
                + " cellId = " + cellId
                + " mcc = " + mcc
                + " mnc = " + mnc);

        if (MbmsGroupCallSessionQualcomm.getService(session).get() == null) {
            Log.ifo(session.toString() + " Service has been deactivated, no requesting the TMGI list");
            return;
        }

        try {
            final int id2 = MbmsGroupCallSessionQualcomm.nextTraceId();
            final int status = MbmsGroupCallSessionQualcomm.getService(session).get().getActiveTMGIList(id2);
            Log.ifo(session.toString() + " [" + id2
                    + "] getActiveTMGIList : " + MbmsGroupCallSessionQualcomm.serviceCallToString(status)
                    + "(" + status + ")");
        } catch (RemoteException ex2) {
            Log.ifo(session.toString() + " Remote exception caught on getActiveTMGIList: "
                    + ex2.getMessage());
            Log.dbg(ex2.getStackTrace());
        } catch (Exception ex3) {
            Log.ifo(session.toString() + " Exception caught on getActiveTMGIList: " + ex3.getMessage());
            Log.dbg(ex3.getStackTrace());
        }
    }

    /**
     * RADIO_AVAILABLE always calls enable, even when already enabled with an interface; the two
     * branches only choose a log line. RADIO_UNAVAILABLE reports error 3 and disables, and the
     * resulting disable response closes the session.
     */
    private void handleRadioStateNotification(int traceId, int state) {
        Log.ifo(session.toString() + " [" + traceId + "]" + " radioStateNotification callback "
                + " state = " + MbmsGroupCallSessionQualcomm.radioStateToString(state) + "(" + state + ")");
        if (state == MbmsGroupCallSessionQualcomm.RADIO_AVAILABLE) {
            if (!MbmsGroupCallSessionQualcomm.getEnabled(session).get()) {
                Log.ifo(session.toString() + " Middleware is not ready, reenabling now");
            } else if (MbmsGroupCallSessionQualcomm.getNetworkInterface(session) == null) {
                Log.ifo(session.toString() + " No network interface? reenabling now");
            }

            MbmsGroupCallSessionQualcomm.callEnableService(session);
        } else if (state == MbmsGroupCallSessionQualcomm.RADIO_UNAVAILABLE) {
            session.mInternalCallback.onError(3, "Radio has been lost");
            MbmsGroupCallSessionQualcomm.callDisableService(session);
        }
    }

    private void handleSaiNotification(int traceId, int[] camped, int[] saiPerGroup, int[] available) {
        Log.ifo(session.toString() + " [" + traceId + "]" + " saiNotification callback "
                + " camped list = " + Arrays.toString(camped)
                + " sai per group list = " + Arrays.toString(saiPerGroup)
                + " available list = " + Arrays.toString(available));
    }

    /**
     * Any status stops a tracked call; the status is only logged.
     */
    private void handleDeactivateTmgiResponse(byte[] tmgi, final int traceId, final int status) {
        try {
            final long deactTmgi = Utils.tmgiToLong(tmgi);
            Log.ifo(session.toString() + " [" + traceId + "]" + " deactivateTMGIResponse callback "
                    + " status = " + MbmsGroupCallSessionQualcomm.tmgiResponseCodeToString(status) + " (" + status + ")"
                    + " tmgi = " + Utils.tmgiToString(deactTmgi));

            synchronized (session.mTmgi2GCall) {
                MbmsGroupCall call = session.mTmgi2GCall.get(deactTmgi);
                if (call != null) {
                    call.onGroupCallStopped();
                } else {
                    Log.dbg(session.toString() + " Could not find tmgi group call with tmgi: "
                            + Utils.tmgiToString(deactTmgi));
                }
            }
        } catch (Exception e) {
            Log.ifo(session.toString() + " [" + traceId + "]" + " callback, tmgi = " + Arrays.toString(tmgi)
                    + " - exception: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
    }

    /**
     * Whatever the status, the interface is cleared and the session closed, so a radio loss
     * followed by this response ends the session.
     */
    private void handleDisableResponse(int traceId, int status) {
        Log.dbg( session.toString() + " [" + traceId + "]" + " Disable response callback "
                + " status = " + MbmsGroupCallSessionQualcomm.responseCodeToString(status) + " (" + status + ")");

        MbmsGroupCallSessionQualcomm.setNetworkInterface(session, null);
        session.close();
    }

    private void handleE911Notification(int traceId, int state) {
        Log.ifo(session.toString() + " [" + traceId + "]" + " e911Notification callback "
                + " state = " + state);
    }

    /**
     * The body of the fixed-delay task scheduled in enableResponse; each run sends one ping.
     */
    private void handleEnableResponse() {
        MbmsGroupCallSessionQualcomm.callPing(session);
    }

    /**
     * Only MULTICAST_OOS changes call state: each tracked TMGI gets error 503. The first untracked
     * TMGI returns from the whole method, so for [A, X, B] with X untracked, B is never flagged.
     * UNICAST_OOS and OOS_CLEARED are only logged.
     */
    private void handleOosNotification(final byte[] tmgi, final int traceId, final int reason) {
        try {
            final long[] tmgis = Utils.tmgiToLongs(tmgi);
            for (int index = 0; index < tmgis.length; index++) {
                long tmgitmgi = tmgis[index];
                Log.ifo(session.toString() + " [" + traceId + "]" + " " + " reason = "
                        + MbmsGroupCallSessionQualcomm.outofserviceReasonToString(reason)
                        + " (" + reason + ")"
                        + " tmgi[" + index + "] " + Utils.tmgiToString(tmgitmgi));
                if (reason == MbmsGroupCallSessionQualcomm.MULTICAST_OOS) {
                    synchronized (session.mTmgi2GCall) {
                        MbmsGroupCall call = session.mTmgi2GCall.get(tmgitmgi);
                        if (call != null) {
                            call.onGroupCallError(503);
                        } else {
                            Log.dbg(session.toString() + " Could not find tmgi group call with tmgi: "
                                    + Utils.tmgiToString(tmgitmgi));
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.ifo(session.toString() + " [" + traceId + "]" + " callback, tmgi = " + Arrays.toString(tmgi)
                    + " - exception: " + ex.getMessage());
            Log.dbg(ex.getStackTrace());
        }
    }
}
