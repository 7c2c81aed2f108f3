/*
 * Exposes one native call object to Java: the constructor obtains a native handle from the user
 * agent handle and the call parameters, and every operation forwards that handle to a matching
 * native method and returns its boolean or numeric result unchanged. Raw integer codes from the
 * native side become State, StoppedReason and Event values through their fromValue converters.
 * Events arrive through the private onEvent method and go to at most one handler registered with
 * setEventHandler. Both of those methods are synchronized on the call, so a handler swap never
 * interleaves with a dispatch.
 */
package com.dormeren.smartms.voip.monp;

import com.dormeren.smartms.voip.Event;
import com.dormeren.smartms.voip.Log;
import com.dormeren.smartms.voip.call.CallAbstract;
import com.dormeren.smartms.voip.call.Parameters;
import com.dormeren.smartms.voip.call.State;
import com.dormeren.smartms.voip.call.StoppedReason;
import com.dormeren.smartms.voip.file.PlaylistEntry;

import java.io.Serializable;
import java.security.InvalidParameterException;

public class Call extends CallAbstract implements Serializable {
    /**
     * Native handle passed to every native method; the constructor guarantees it is nonzero once
     * an instance exists.
     */
    private long mJniPtr;
    private EventHandlerInterface mEventHandler = null;

    public Call(long ua, Parameters params) throws IllegalArgumentException {
        mJniPtr = nativeCreate(ua, params.getNativePointer());
        // A zero handle means native creation failed, so the constructor throws rather than leave
        // an object holding an unusable handle.
        if (mJniPtr == 0) {
            throw new IllegalArgumentException("Could not create Call with provided parameters");
        }
    }

    public interface EventHandlerInterface {
        void onEvent(Call call, Event event);
    }

    /**
     * Decodes a raw event code and hands it to the current handler; with no handler set, the code
     * is dropped before any decoding.
     */
    private synchronized void onEvent(int rawEvent) {
        if (mEventHandler == null) {
            return;
        }
        Event event;

        try {
            event = Event.fromValue(rawEvent);
        } catch (InvalidParameterException e) {
            Log.err("Could not handle event: " + e.getMessage());
            return;
        }
        try {
            mEventHandler.onEvent(this, event);
        } catch (Exception e) {
            Log.err("Error while processing event '" + event.toString() + "': " + e.getMessage());
        }
    }

    @Override
    public boolean stop() {
        return nativeStop(mJniPtr);
    }

    @Override
    public boolean areOthersOnHold() {
        return false;
    }

    public boolean accept() {
        return nativeAccept(mJniPtr);
    }

    public boolean init() {
        return nativeInit(mJniPtr);
    }

    public boolean initiate() {
        return nativeInitiate(mJniPtr);
    }

    public boolean release() {
        return nativeRelease(mJniPtr);
    }

    public boolean reject() {
        return nativeReject(mJniPtr);
    }

    @Override
    public boolean resume() {
        return nativeResume(mJniPtr);
    }

    @Override
    public String toString() {
        return "MONP call: " + getType() + " " + getInternalId() + " " + getState();
    }

    @Override
    public boolean isOnHold() {
        return nativeIsOnHold(mJniPtr);
    }

    @Override
    public boolean putOnHold() {
        return nativePutOnHold(mJniPtr);
    }

    public State getState() {
        int stateRaw = nativeGetState(mJniPtr);
        return State.fromValue(stateRaw);
    }

    public StoppedReason getStoppedReason() {
        int stopReasonRaw = nativeGetStoppedReason(mJniPtr);
        return StoppedReason.fromValue(stopReasonRaw);
    }

    @Override
    public long getNativeContext() {
        return nativeGetRtpContext(mJniPtr);
    }

    @Override
    public long getNativeParameters() {
        return nativeGetParameters(mJniPtr);
    }

    @Override
    public boolean playlistEntryNext() {
        return nativePlaylistEntryNext(mJniPtr);
    }

    @Override
    public boolean playlistEntryEnqueue(PlaylistEntry entry) {
        // Only the entry's native pointer is passed on; the Java entry object itself is not kept
        // by this class.
        return nativePlaylistEntryEnqueue(mJniPtr, entry.getNativePointer());
    }

    public synchronized void setEventHandler(EventHandlerInterface eventHandler) {
        mEventHandler = eventHandler;
    }

    private native long nativeCreate(long ua, long params);

    private native boolean nativeAccept(long call);

    private native boolean nativeInit(long call);

    private native boolean nativeInitiate(long call);

    private native boolean nativeRelease(long call);

    private native boolean nativeReject(long call);

    private native boolean nativeResume(long call);

    private native boolean nativeStop(long call);

    private native boolean nativePutOnHold(long call);

    private native boolean nativeIsOnHold(long call);

    private native long nativeGetRtpContext(long call);

    private native long nativeGetParameters(long call);

    private native int nativeGetState(long call);

    private native int nativeGetStoppedReason(long call);

    private native boolean nativePlaylistEntryEnqueue(long call, long entry);

    private native boolean nativePlaylistEntryNext(long call);
}
