/*
 * Call wraps a native call object reached through the handle in mJniPtr. Almost every method
 * forwards that handle plus its arguments to a native method, and converts integer results into
 * enums such as State, StoppedReason and DialogError. onMbmsEvent receives integer MBMS event
 * codes, stores the last event, and drives the MBMS Manager. On a usage-info announcement it
 * registers a group-call callback, and on shutdown it removes the call. It then passes the event
 * to an optional handler. finalize releases the native object once the library has loaded.
 */
package com.dormeren.smartms.voip;

import com.dormeren.smartms.mbms.MbmsGroupCallCallback;
import com.dormeren.smartms.voip.call.CallAbstract;
import com.dormeren.smartms.voip.call.Geolocation;
import com.dormeren.smartms.voip.call.Mbms;
import com.dormeren.smartms.voip.call.State;
import com.dormeren.smartms.voip.call.StoppedReason;
import com.dormeren.smartms.voip.call.UpdateParameters;
import com.dormeren.smartms.voip.file.PlaylistEntry;
import com.dormeren.smartms.voip.mbms.Manager;
import com.dormeren.smartms.voip.ua.DialogError;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;

public class Call extends CallAbstract implements Serializable {
    private static final long sInternalIdCounter = 0;
    /**
     * Optional listener for MBMS events; reads and writes go through mMbmsEventHandlerLock, and
     * null means events are not forwarded.
     */
    private MbmsEventHandlerInterface mMbmsEventHandler = null;
    /**
     * An empty array used only as a monitor, guarding the handler field.
     */
    private final Object mMbmsEventHandlerLock = new Object[0];
    /**
     * Starts as SHUTDOWN, so a group-call stop reported before any other event is treated as
     * expected by onStopped.
     */
    Mbms.Event mMbmsEventLast = Mbms.Event.SHUTDOWN;
    /**
     * Native handle passed as the first argument to every instance native method; set to 0 after
     * nativeDestroy.
     */
    private long mJniPtr = 0;

    /**
     * Each constant's integer is fetched from the native library when the enum class initializes,
     * so the library must be loaded before Hangup is first touched.
     */
    public enum Hangup {
        HANGUP(nativeGetHangup()),
        TERMINATE(nativeGetTerminate());
        
        private final int mVal;

        Hangup(int i) {
            this.mVal = i;
        }

        public static int toNativeValue(Hangup hangup) {
            return hangup.mVal;
        }

        private static native int nativeGetHangup();

        private static native int nativeGetTerminate();
    }

    public interface MbmsEventHandlerInterface {
        void onEvent(Call call, Mbms.Event event);
    }

    /**
     * Same pattern as Hangup: the native codes for BUSY, DECLINE and TIMEOUT are read from the
     * library at class initialization, and nativeReject receives them through toNativeValue.
     */
    public enum RejectReason {
        BUSY(nativeGetBusy()),
        DECLINE(nativeGetDecline()),
        TIMEOUT(nativeGetTimeout());
        
        private final int mVal;

        RejectReason(int i) {
            this.mVal = i;
        }

        public static int toNativeValue(RejectReason rejectReason) {
            return rejectReason.mVal;
        }

        private static native int nativeGetBusy();

        private static native int nativeGetDecline();

        private static native int nativeGetTimeout();
    }

    private native boolean nativeAccept(long j);

    private native boolean nativeAreOthersOnHold(long j);

    private native void nativeDestroy(long j);

    private native int nativeGetAutoreconnectionTimeout(long j);

    private native int nativeGetError(long j);

    private native String nativeGetGeolocation(long j, int i);

    private native String nativeGetMcpttMbmsMulticastAddress(long j);

    private native int nativeGetMcpttMbmsMulticastPort(long j);

    private native long nativeGetMcpttMbmsOosRetryDelay(long j);

    private native long nativeGetMcpttMbmsRetryDelay(long j);

    private native int nativeGetMcpttMbmsUsageInfoBearerAnnouncementCount(long j);

    private native int nativeGetMcpttMbmsUsageInfoFrequency(long j, int i);

    private native long nativeGetMcpttMbmsUsageInfoQci(long j, int i);

    private native int[] nativeGetMcpttMbmsUsageInfoServiceAreas(long j, int i);

    private native long nativeGetMcpttMbmsUsageInfoTmgi(long j, int i);

    private native long nativeGetParameters(long j);

    private static native long nativeGetRtpContext(long j);

    private native int nativeGetState(long j);

    private native int nativeGetStoppedReason(long j);

    private native String nativeGetSwOut(long j);

    private native String nativeGetSwTo(long j);

    private native boolean nativeInviteNewParticipants(long j, String str, String str2, boolean z, String str3);

    private native boolean nativeIsOnHold(long j);

    private native boolean nativePlaylistEntryEnqueue(long j, long j2);

    private native boolean nativePlaylistEntryNext(long j);

    private native boolean nativePutOnHold(long j);

    private native boolean nativeReject(long j, int i);

    private native boolean nativeRequestParticipantList(long j);

    private native boolean nativeRequestRenvavel(long j, String str, boolean z);

    private native boolean nativeResume(long j);

    private native boolean nativeSendListeningStatusGeneralPurpose(long j, boolean z, long j2);

    private native boolean nativeSetGeolocation(long j, int i, String str);

    private native boolean nativeSetMcpttMbmsMulticastNetworkInterfaceIndex(long j, int i);

    private native boolean nativeSetNames(long j, String str, String str2, String str3);

    private native boolean nativeSetPassword(long j, String str);

    private native boolean nativeStart(long j);

    private native boolean nativeStop(long j, int i);

    private native boolean nativeTransfer(long j, String str, String str2, boolean z, String str3);

    private native boolean nativeUpdate(long j, UpdateParameters updateParameters);

    /**
     * An unknown code is logged and dropped before any state changes, so mMbmsEventLast, the
     * Manager and the handler see only valid events.
     */
    private void onMbmsEvent(int i) {
        Mbms.Event event;
        try {
            event = Mbms.Event.fromValue(i);
        } catch (InvalidParameterException e) {
            Log.err("Could not handle event: " + e.getMessage());
            return;
        }
        // Stored before the switch, so an onStopped that fires during or after a SHUTDOWN sees
        // SHUTDOWN and does not restart.
        this.mMbmsEventLast = event;
        Manager mngr = Manager.getInstance();
        Log.dbg("MBMS now handling event: " + event.toString());
        switch (event) {
            case USAGE_INFO_ANNOUNCEMENT:
                // Registers this call with the Manager and links the group-call lifecycle to
                // listening-status reports. The callback sends a report only while the call is
                // INCALL, and otherwise only logs.
                mngr.add(this, new MbmsGroupCallCallback() {
                    @Override
                    public void onError(long j, int i2, String str) {
                        Log.err(Call.this.toString() + ": error '" + str + "' (" + i2 + ")");
                        if (Call.this.getState() == State.INCALL) {
                            // Reports "not listening" for the group call identified by j when the
                            // Manager signals an error.
                            Call.this.sendListeningStatusGeneralPurpose(false, j);
                            return;
                        }
                        Log.err(Call.this.toString() + ": Cannot send MBMS ListeniningStatusGeneralPurpose while in state: " + Call.this.getState());
                    }

                    @Override
                    public void onStarted(long j, NetworkInterface networkInterface) {
                        if (Call.this.getState() == State.INCALL) {
                            // Reports "listening" first, then hands the interface index to the
                            // native layer, which uses it as the multicast interface.
                            Call.this.sendListeningStatusGeneralPurpose(true, j);
                            Call.this.setMcpttMbmsMulticastNetworkInterface(networkInterface);
                            return;
                        }
                        Log.err(Call.this.toString() + ": Cannot send MBMS ListeniningStatusGeneralPurpose while in state: " + Call.this.getState());
                    }

                    @Override
                    public void onStopped(long j) {
                        // Decides between an expected and an unexpected stop by comparing against
                        // the most recent event.
                        if (Call.this.mMbmsEventLast == Mbms.Event.SHUTDOWN) {
                            Log.dbg(Call.this.toString() + ": MBMS GroupCall stopped as expected");
                            return;
                        }
                        // Unexpected stop: report and re-register this callback after the retry delay
                        Call.this.sendListeningStatusGeneralPurpose(false, j);
                        Log.wng(Call.this.toString() + ": MBMS GroupCall stopped unexpectedly, restarting in " + Call.this.getMcpttMbmsRetryDelay() + " ms");
                        // Re-adds the same callback instance with a delay taken from the native
                        // retry delay at this moment. The result is a repeating retry cycle until
                        // SHUTDOWN is recorded.
                        mngr.add(Call.this, this, Call.this.getMcpttMbmsRetryDelay());
                    }
                });
                break;
            case SHUTDOWN:
                // Removes this call from the Manager; any later onStopped then takes the
                // "expected" branch, because mMbmsEventLast is already SHUTDOWN.
                mngr.remove(this);
                break;
            default:
                break;
        }
        // The handler is called last, after Manager handling, and under the lock. A concurrent
        // setMbmsEventHandler therefore waits until the handler returns.
        synchronized (this.mMbmsEventHandlerLock) {
            MbmsEventHandlerInterface mbmsEventHandlerInterface = this.mMbmsEventHandler;
            if (mbmsEventHandlerInterface != null) {
                mbmsEventHandlerInterface.onEvent(this, event);
            }
        }
    }

    public boolean accept() {
        return nativeAccept(this.mJniPtr);
    }

    @Override
    public boolean areOthersOnHold() {
        return nativeAreOthersOnHold(this.mJniPtr);
    }

    @Override
    public void finalize() throws Throwable {
        // Returns early when the native library is not loaded, because a native call would fail
        // then; in that case neither nativeDestroy nor super.finalize runs.
        if (!UA.isLibrarySuccessfullyLoaded()) {
            return;
        }
        nativeDestroy(this.mJniPtr);
        this.mJniPtr = 0L;
        super.finalize();
    }

    public int getAutoreconnectionTimeout() {
        return nativeGetAutoreconnectionTimeout(this.mJniPtr);
    }

    public DialogError getError() {
        // The native error code is converted by DialogError.fromValue; the same pattern appears in
        // getState and getStoppedReason.
        return DialogError.fromValue(nativeGetError(this.mJniPtr));
    }

    public String getGeolocation(Geolocation geolocation) {
        return nativeGetGeolocation(this.mJniPtr, geolocation.getValue());
    }

    public InetAddress getMcpttMbmsMulticastAddress() {
        // A null string from native code yields null, and so does an address that InetAddress
        // cannot resolve, in which case a warning is also logged.
        String nativeGetMcpttMbmsMulticastAddress = nativeGetMcpttMbmsMulticastAddress(this.mJniPtr);
        if (nativeGetMcpttMbmsMulticastAddress == null) {
            return null;
        }
        try {
            return InetAddress.getByName(nativeGetMcpttMbmsMulticastAddress);
        } catch (UnknownHostException unused) {
            Log.wng("Could not find host with address: " + nativeGetMcpttMbmsMulticastAddress);
            return null;
        }
    }

    public int getMcpttMbmsMulticastPort() {
        return nativeGetMcpttMbmsMulticastPort(this.mJniPtr);
    }

    public long getMcpttMbmsOosRetryDelay() {
        return nativeGetMcpttMbmsOosRetryDelay(this.mJniPtr);
    }

    public long getMcpttMbmsRetryDelay() {
        return nativeGetMcpttMbmsRetryDelay(this.mJniPtr);
    }

    public int getMcpttMbmsUsageInfoBearerAnnouncementCount() {
        return nativeGetMcpttMbmsUsageInfoBearerAnnouncementCount(this.mJniPtr);
    }

    /**
     * The index selects a bearer announcement, in the range reported by
     * getMcpttMbmsUsageInfoBearerAnnouncementCount; the Qci, ServiceAreas and Tmgi getters take
     * the same index.
     */
    public int getMcpttMbmsUsageInfoFrequency(int i) {
        return nativeGetMcpttMbmsUsageInfoFrequency(this.mJniPtr, i);
    }

    public long getMcpttMbmsUsageInfoQci(int i) {
        return nativeGetMcpttMbmsUsageInfoQci(this.mJniPtr, i);
    }

    public int[] getMcpttMbmsUsageInfoServiceAreas(int i) {
        return nativeGetMcpttMbmsUsageInfoServiceAreas(this.mJniPtr, i);
    }

    public long getMcpttMbmsUsageInfoTmgi(int i) {
        return nativeGetMcpttMbmsUsageInfoTmgi(this.mJniPtr, i);
    }

    @Override
    public long getNativeContext() {
        // Returns the handle of the call's RTP context, obtained through a static native method
        // that takes the call handle.
        return nativeGetRtpContext(this.mJniPtr);
    }

    @Override
    public long getNativeParameters() {
        return nativeGetParameters(this.mJniPtr);
    }

    public State getState() {
        return State.fromValue(nativeGetState(this.mJniPtr));
    }

    public StoppedReason getStoppedReason() {
        return StoppedReason.fromValue(nativeGetStoppedReason(this.mJniPtr));
    }

    public String getSwOut() {
        return nativeGetSwOut(this.mJniPtr);
    }

    public String getSwTo() {
        return nativeGetSwTo(this.mJniPtr);
    }

    public boolean inviteNewParticipants(String str) {
        return inviteNewParticipants(str, null, false, null);
    }

    @Override
    public boolean isOnHold() {
        return nativeIsOnHold(this.mJniPtr);
    }

    public void onStarted() {
        // Caches the current session id in the inherited mSessionId field.
        mSessionId = getSessionId();
    }

    @Override
    public boolean playlistEntryEnqueue(PlaylistEntry playlistEntry) {
        // Only the entry's native pointer crosses into native code; the entry is assumed non-null.
        return nativePlaylistEntryEnqueue(this.mJniPtr, playlistEntry.getNativePointer());
    }

    @Override
    public boolean playlistEntryNext() {
        return nativePlaylistEntryNext(this.mJniPtr);
    }

    @Override
    public boolean putOnHold() {
        return nativePutOnHold(this.mJniPtr);
    }

    public boolean reject(RejectReason rejectReason) {
        return nativeReject(this.mJniPtr, RejectReason.toNativeValue(rejectReason));
    }

    /**
     * Same as requestRenvavel with a null first argument.
     */
    @Deprecated
    public boolean requestDispatcherRenvavel(boolean z) {
        return requestRenvavel(null, z);
    }

    public boolean requestParticipantList() {
        return nativeRequestParticipantList(this.mJniPtr);
    }

    public boolean requestRenvavel(String str, boolean z) {
        // The String may be null, as requestDispatcherRenvavel shows.
        return nativeRequestRenvavel(this.mJniPtr, str, z);
    }

    @Override
    public boolean resume() {
        return nativeResume(this.mJniPtr);
    }

    public boolean sendListeningStatusGeneralPurpose(boolean z, long j) {
        return nativeSendListeningStatusGeneralPurpose(this.mJniPtr, z, j);
    }

    public boolean setGeolocation(Geolocation geolocation, String str) {
        return nativeSetGeolocation(this.mJniPtr, geolocation.getValue(), str);
    }

    /**
     * Passing null stops forwarding of MBMS events; the call blocks while an event is being
     * dispatched.
     */
    public void setMbmsEventHandler(MbmsEventHandlerInterface mbmsEventHandlerInterface) {
        synchronized (this.mMbmsEventHandlerLock) {
            this.mMbmsEventHandler = mbmsEventHandlerInterface;
        }
    }

    public boolean setMcpttMbmsMulticastNetworkInterface(NetworkInterface networkInterface) {
        // networkInterface must be non-null; only its index is passed to native code.
        return nativeSetMcpttMbmsMulticastNetworkInterfaceIndex(this.mJniPtr, networkInterface.getIndex());
    }

    public boolean setMcpttMbmsMulticastNetworkInterfaceIndex(long j, int i) {
        // Only the index i reaches the native layer; j is not forwarded.
        return nativeSetMcpttMbmsMulticastNetworkInterfaceIndex(this.mJniPtr, i);
    }

    public boolean setNames(String str, String str2, String str3) {
        return nativeSetNames(this.mJniPtr, str, str2, str3);
    }

    public boolean setPassword(String str) {
        return nativeSetPassword(this.mJniPtr, str);
    }

    public boolean start() {
        return nativeStart(this.mJniPtr);
    }

    @Override
    public boolean stop() {
        // The default stop uses HANGUP, not TERMINATE.
        return stop(Hangup.HANGUP);
    }

    @Override
    public String toString() {
        // Makes several native queries for session, media, type and state on every call, and is
        // used as the prefix of the MBMS log lines above.
        return "[session: " + getSessionId() + "] [" + getMedia() + "] [" + getType() + "] [" + getState() + "]";
    }

    public boolean transfer(String str) {
        // Single-target transfer: the remaining native arguments are null, false and null, the
        // same as transfer(str, null, false, null).
        return nativeTransfer(this.mJniPtr, str, null, false, null);
    }

    public boolean update(UpdateParameters updateParameters) {
        return nativeUpdate(this.mJniPtr, updateParameters);
    }

    public boolean inviteNewParticipants(String str, String str2, String str3) {
        // Forwards with the boolean fixed to false; the single-argument overload reaches this path
        // through the four-argument form, with nulls in place of both strings.
        return inviteNewParticipants(str, str2, false, str3);
    }

    public boolean stop(Hangup hangup) {
        // The enum's native code is looked up through toNativeValue, so the int sent matches what
        // the library reported at enum initialization.
        return nativeStop(this.mJniPtr, Hangup.toNativeValue(hangup));
    }

    public boolean transfer(String str, String str2, String str3) {
        return nativeTransfer(this.mJniPtr, str, str2, false, str3);
    }

    public boolean inviteNewParticipants(String str, String str2, boolean z, String str3) {
        // Every inviteNewParticipants overload ends here.
        return nativeInviteNewParticipants(this.mJniPtr, str, str2, z, str3);
    }

    public boolean transfer(String str, String str2, boolean z, String str3) {
        // The fullest transfer form; the other overloads call nativeTransfer directly, with false
        // in place of z.
        return nativeTransfer(this.mJniPtr, str, str2, z, str3);
    }
}
