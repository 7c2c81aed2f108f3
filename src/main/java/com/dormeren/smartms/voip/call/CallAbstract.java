/*
 * Abstract per-call wrapper around a native session. Subclasses supply two native handles: a
 * context from getNativeContext and parameters from getNativeParameters. Nearly every public
 * method forwards the context handle to a static RtpContext native call and returns its result
 * unchanged. Most of those methods are synchronized on the instance, so calls on one call object
 * run one at a time, while the two listener slots use their own lock objects. Floor-control and
 * media events reach whichever listener is set at that moment through the two private router
 * methods. The session id and local id are fetched once and cached, and onStopped drops the audio
 * sink and video feed kept under the call's internal id.
 */
package com.dormeren.smartms.voip.call;

import com.dormeren.smartms.voip.Log;
import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.VideoCaptureSource;
import com.dormeren.smartms.voip.audio.Io;
import com.dormeren.smartms.voip.audio.Panning;
import com.dormeren.smartms.voip.audio.Sink;
import com.dormeren.smartms.voip.audio.SinkManager;
import com.dormeren.smartms.voip.file.PlaylistEntry;
import com.dormeren.smartms.voip.video.Display;
import com.dormeren.smartms.voip.video.capture.Feed;
import com.dormeren.smartms.voip.video.capture.FeedManager;

import java.security.InvalidParameterException;
import java.util.Map;

/**
 * Subclasses decide hold, resume, stop and playlist behaviour and must keep getNativeContext and
 * getNativeParameters pointing at the same session, since cached ids would otherwise belong to an
 * older handle.
 */
public abstract class CallAbstract {
    /**
     * Null means not yet fetched; getSessionId fills it on first use and never clears it, so if
     * the native side returns null the query is repeated on every call.
     */
    protected String mSessionId = null;
    /**
     * Cached copy of the local id, filled lazily by getLocalId and overwritten by setLocalId;
     * neither of those accesses takes the instance monitor.
     */
    protected String mLocalId = null;

    // ------------------
    // Media Event handler
    // ------------------
    private IMediaEventListener mMediaEventListener = null;
    /**
     * Guards mMediaEventListener separately from the instance monitor, so delivering a media event
     * does not wait behind a synchronized native accessor running on another thread.
     */
    private final Object mMediaEventHandlerLock = new Object();

    // ------------------
    // Floor Control Event handler
    // ------------------
    private IFloorControlEventListener mFloorControlEventListener = null;
    /**
     * Lock for the floor-control listener slot, used only by onFloorControlEvent and its setter.
     */
    private final Object mFloorControlEventListenerLock = new Object();

    // ------------------
    // User Data
    // ------------------
    private Object mUserData = null;

    // ==============
    // [Muted media ]
    // ==============
    private synchronized boolean isMuted2(int media) {
        // The media argument is a raw MediaType value; public callers go through
        // isMuted(MediaType), which does the conversion.
        return RtpContext.nativeIsMuted(getNativeContext(), media);
    }

    private synchronized boolean muteUnmute(boolean mute, int media) {
        // One native entry point serves both directions: mute passes true, unmute passes false,
        // and the media value selects which stream is affected.
        return RtpContext.nativeMuteUnmute(getNativeContext(), mute, media);
    }

    // ==============
    // [Listeners hidden event router (called from JNI)]
    // ==============
    private void onFloorControlEvent(int event) {
        // The listener runs while this lock is held, so a setter on another thread waits until
        // onEvent returns, and once the setter returns the old listener gets no further events;
        // with no listener set the event is dropped.
        synchronized (mFloorControlEventListenerLock) {
            if (mFloorControlEventListener != null)
                mFloorControlEventListener.onEvent(this, event);
        }
    }

    /**
     * Same pattern for media events: dropped when no listener is set, otherwise delivered while
     * mMediaEventHandlerLock is held.
     */
    private void onMediaEvent(int event) {
        synchronized (mMediaEventHandlerLock) {
            if (mMediaEventListener != null)
                mMediaEventListener.onEvent(this, event);
        }
    }

    // ==============
    // [if audio play has been preempted]
    // ==============
    public synchronized boolean audioPlayHasBeenPreempted() {
        return RtpContext.nativeAudioPlayHasBeenPreempted(getNativeContext());
    }

    public abstract boolean areOthersOnHold();

    /**
     * Counts for a single state; the array overload further down ORs several states into one mask
     * for the same native call.
     */
    public synchronized int countParticipants(Participant.State filter) {
        return RtpContext.nativeCountParticipants(getNativeContext(), filter.getValue());
    }

    /**
     * Not synchronized, unlike most accessors here, so a tone can be queued while another thread
     * holds the instance monitor.
     */
    public boolean enqueueDtmf(Dtmf dtmf) {
        return RtpContext.nativeDtmfEnqueue(getNativeContext(), dtmf.getValue());
    }

    public synchronized int getAudioCaptureDevice() {
        return RtpContext.nativeGetAudioCaptureDevice(getNativeContext());
    }

    public synchronized int getAudioCaptureSessionId() {
        return RtpContext.nativeGetAudioCaptureSessionId(getNativeContext());
    }

    public synchronized Sink getAudioCaptureSink() {
        // Looks the sink up by the native internal id; getAudioCaptureSink passes true and
        // getAudioPlaySink passes false for the same id, which is also the id onStopped removes.
        return SinkManager.getInstance().getSink(RtpContext.nativeGetInternalId(getNativeContext()), true);
    }

    public synchronized int getAudioCaptureSource() {
        return RtpContext.nativeGetAudioCaptureSource(getNativeContext());
    }

    public synchronized Io getAudioIo() {
        int audioIoInt = RtpContext.nativeGetAudioIo(getNativeContext());
        // A value the Io enum rejects is logged and mapped to Io.UNKNOWN instead of being thrown,
        // so callers never see the InvalidParameterException.
        try {
            return Io.fromValue(audioIoInt);
        } catch (InvalidParameterException e) {
            Log.wng("bad value" + audioIoInt + ": " + e.getMessage());
        }
        return Io.UNKNOWN;
    }

    public synchronized int getAudioPlayContentType() {
        return RtpContext.nativeGetAudioPlayContentType(getNativeContext());
    }

    public synchronized int getAudioPlayDevice() {
        return RtpContext.nativeGetAudioPlayDevice(getNativeContext());
    }

    public synchronized int getAudioPlaySessionId() {
        return RtpContext.nativeGetAudioPlaySessionId(getNativeContext());
    }

    public synchronized Sink getAudioPlaySink() {
        return SinkManager.getInstance().getSink(RtpContext.nativeGetInternalId(getNativeContext()), false);
    }

    public synchronized int getAudioPlayUsage() {
        return RtpContext.nativeGetAudioPlayUsage(getNativeContext());
    }

    public synchronized String getEmergencyInitiator() {
        return RtpContext.nativeGetSessionEmergencyInitiator(getNativeContext());
    }

    public synchronized FloorControl.DenyReason getFloorDenyReason() {
        return RtpContext.nativeGetFloorDenyReason(getNativeContext());
    }

    public synchronized int getFloorGrantedDuration() {
        return RtpContext.nativeGetFloorGrantedDuration(getNativeContext());
    }

    public synchronized String getFloorOwner() {
        return RtpContext.nativeGetFloorOwner(getNativeContext());
    }

    public synchronized String getFloorOwnerAlias() {
        return RtpContext.nativeGetFloorOwnerAlias(getNativeContext());
    }

    public synchronized String getFloorOwnerFirstname() {
        return RtpContext.nativeGetFloorOwnerFirstname(getNativeContext());
    }

    public synchronized String getFloorOwnerFunctionalAlias() {
        return RtpContext.nativeGetFloorOwnerFunctionalAlias(getNativeContext());
    }

    public synchronized String getFloorOwnerLastname() {
        return RtpContext.nativeGetFloorOwnerLastname(getNativeContext());
    }

    public synchronized FloorControl.RevokeReason getFloorRevokeReason() {
        return RtpContext.nativeGetFloorRevokeReason(getNativeContext());
    }

    public synchronized FloorControl.State getFloorState() {
        return RtpContext.nativeGetFloorState(getNativeContext());
    }

    public synchronized int getFloorTimeSinceLastEvent() {
        return RtpContext.nativeGetFloorTimeSinceLastEvent(getNativeContext());
    }

    public synchronized String getForwardedAlias() {
        return RtpContext.nativeGetSessionForwardedAlias(getNativeContext());
    }

    public synchronized String getForwardedFirstname() {
        return RtpContext.nativeGetSessionForwardedFirstname(getNativeContext());
    }

    public synchronized String getForwardedFrom() {
        return RtpContext.nativeGetSessionForwardedFrom(getNativeContext());
    }

    public synchronized String getForwardedLastname() {
        return RtpContext.nativeGetSessionForwardedLastname(getNativeContext());
    }

    public synchronized String getForwardedName() {
        return RtpContext.nativeGetSessionForwardedName(getNativeContext());
    }

    public synchronized String getGroupId() {
        return RtpContext.nativeGetSessionGroupId(getNativeContext());
    }

    public synchronized String[] getGroupUsersList() {
        return RtpContext.nativeGetGroupUsersList(getNativeContext());
    }

    public synchronized String getInternalId() {
        return RtpContext.nativeGetInternalId(getNativeContext());
    }

    public synchronized String getLastUpdatedParticipant() {
        return RtpContext.nativeGetLastUpdatedParticipant(getNativeContext());
    }

    /**
     * Not synchronized; reads the id from the parameters handle on first call and returns the
     * cached copy after that, so a change made directly on the native parameters is not picked up
     * here.
     */
    public String getLocalId() {
        if (mLocalId == null) {
            mLocalId = Parameters.nativeGetLocalId(getNativeParameters());
        }
        return mLocalId;
    }

    public synchronized MediaType getMedia() {
        return RtpContext.nativeGetSessionMedia(getNativeContext());
    }

    public synchronized int getMediaQos() {
        return RtpContext.nativeGetMediaQos(getNativeContext());
    }

    public synchronized int getMediaTransportRtt(MediaType media) {
        return RtpContext.nativeGetMediaTransportRtt(getNativeContext(), media.getValue());
    }

    public synchronized int getMediaVolumeCapture() {
        return RtpContext.nativeGetMediaVolumeCapture(getNativeContext());
    }

    public synchronized int getMediaVolumePlay() {
        return RtpContext.nativeGetMediaVolumePlay(getNativeContext());
    }

    public synchronized String getMergedSessionIds() {
        return RtpContext.nativeGetSessionMergedSessionIds(getNativeContext());
    }

    public synchronized Map<Participant.State, String[]> getNewParticipants(Participant.State[] filters) {
        // Builds a bitmask by ORing the state values: if two filters had values 1 and 4 the mask
        // would be 5, and an empty array gives 0. The true argument is what separates this from
        // getParticipants, which passes false with the same kind of mask.
        int filter = 0;
        for (Participant.State session_parameter_filter : filters) {
            filter |= session_parameter_filter.getValue();
        }
        return RtpContext.nativeGetParticipants(getNativeContext(), filter, true);
    }

    /**
     * Native session handle passed to every RtpContext call in this class.
     */
    public abstract long getNativeContext();

    /**
     * Native parameters handle, used only by getLocalId and setLocalId.
     */
    public abstract long getNativeParameters();

    public synchronized String getParticipantArrivalTime(String id) {
        return RtpContext.nativeGetParticipantArrivalTime(getNativeContext(), id);
    }

    public synchronized int getParticipantFloorPriority(String id) {
        return RtpContext.nativeGetParticipantFloorPriority(getNativeContext(), id);
    }

    public synchronized Participant.State getParticipantPreviousState(String id) {
        return RtpContext.nativeGetParticipantPreviousState(getNativeContext(), id);
    }

    public synchronized Participant.State getParticipantState(String id) {
        return RtpContext.nativeGetParticipantState(getNativeContext(), id);
    }

    public synchronized VideoCaptureSource getParticipantVideoCaptureSource(String id) {
        return RtpContext.nativeGetParticipantVideoCaptureSource(getNativeContext(), id);
    }

    public synchronized Map<Participant.State, String[]> getParticipants(Participant.State filter) {
        return RtpContext.nativeGetParticipants(getNativeContext(), filter.getValue(), false);
    }

    public synchronized FloorControl.State getPreviousFloorState() {
        return RtpContext.nativeGetPreviousFloorState(getNativeContext());
    }

    public synchronized int getPriority() {
        return RtpContext.nativeGetSessionPriority(getNativeContext());
    }

    public synchronized String getReceptionTime() {
        return RtpContext.nativeGetSessionReceptionTime(getNativeContext());
    }

    public synchronized String getRecordedBurstReceived() {
        return RtpContext.nativeGetRecordedBurstReceived(getNativeContext());
    }

    public synchronized String getRecordedBurstSent() {
        return RtpContext.nativeGetRecordedBurstSent(getNativeContext());
    }

    public synchronized String getRemoteInitiator() {
        return RtpContext.nativeGetSessionRemoteInitiator(getNativeContext());
    }

    public synchronized int getRingingGracePeriod() {
        return RtpContext.nativeGetSessionRingingGracePeriod(getNativeContext());
    }

    public synchronized String getSessionId() {
        // Fetched once under the instance monitor; later calls return the cached id without a
        // native round trip.
        if (mSessionId == null) {
            mSessionId = RtpContext.nativeGetSessionId(getNativeContext());
        }
        return mSessionId;
    }

    public synchronized com.dormeren.smartms.voip.SessionSipPriority getSipPriority() {
        return RtpContext.nativeGetSessionSipPriority(getNativeContext());
    }

    /**
     * Not synchronized, and unlike getAudioIo it has no catch, so any exception from fromValue
     * reaches the caller.
     */
    public com.dormeren.smartms.voip.SrtpKeyingProtocol getSrtpKeyingProtocol() {
        return com.dormeren.smartms.voip.SrtpKeyingProtocol.fromValue(RtpContext.nativeGetSrtpKeyingProtocol(getNativeContext()));
    }

    /**
     * Same conversion for one media type chosen by MediaType.AUDIO's value; the floor-control and
     * video variants below differ only in the value they pass.
     */
    public com.dormeren.smartms.voip.SrtpKeyingProtocol getSrtpKeyingProtocolForAudio() {
        return com.dormeren.smartms.voip.SrtpKeyingProtocol
                .fromValue(RtpContext.nativeGetSrtpKeyingProtocolByType(getNativeContext(), MediaType.AUDIO.getValue()));
    }

    public com.dormeren.smartms.voip.SrtpKeyingProtocol getSrtpKeyingProtocolForFloorControl() {
        return com.dormeren.smartms.voip.SrtpKeyingProtocol
                .fromValue(RtpContext.nativeGetSrtpKeyingProtocolByType(getNativeContext(), MediaType.FLOORCONTROL.getValue()));
    }

    public com.dormeren.smartms.voip.SrtpKeyingProtocol getSrtpKeyingProtocolForVideo() {
        return com.dormeren.smartms.voip.SrtpKeyingProtocol
                .fromValue(RtpContext.nativeGetSrtpKeyingProtocolByType(getNativeContext(), MediaType.VIDEO.getValue()));
    }

    public synchronized String getSwFrom() {
        return RtpContext.nativeGetSessionFrom(getNativeContext());
    }

    public synchronized String getSwFromAlias() {
        return RtpContext.nativeGetSessionFromAlias(getNativeContext());
    }

    public synchronized String getSwFromFirstname() {
        return RtpContext.nativeGetSessionFromFirstname(getNativeContext());
    }

    public synchronized String getSwFromLastname() {
        return RtpContext.nativeGetSessionFromLastname(getNativeContext());
    }

    public synchronized String getSwFromName() {
        return RtpContext.nativeGetSessionFromName(getNativeContext());
    }

    public synchronized String getTransferor() {
        return RtpContext.nativeGetSessionTransferor(getNativeContext());
    }

    public synchronized SessionType getType() {
        return RtpContext.nativeGetSessionType(getNativeContext());
    }

    public synchronized String getUpdatedFloorOwner() {
        return RtpContext.nativeGetUpdatedFloorOwner(getNativeContext());
    }

    /**
     * Opaque slot for the caller's own object; this class only stores and returns it.
     */
    public synchronized Object getUserData() {
        return mUserData;
    }

    public synchronized int getVideoCameraFlashMode() {
        return RtpContext.nativeGetVideoCameraFlash(getNativeContext());
    }

    public synchronized int getVideoCameraId() {
        return RtpContext.nativeGetVideoCameraId(getNativeContext());
    }

    public synchronized int getVideoCameraZoom() {
        return RtpContext.nativeGetVideoCameraZoom(getNativeContext());
    }

    public synchronized Feed.Builder getVideoCaptureFeedBuilder() {
        // Returns a new builder on each call, seeded with the same internal id that onStopped
        // passes to FeedManager.removeFeed.
        return new Feed.Builder(RtpContext.nativeGetInternalId(getNativeContext()));
    }

    public synchronized VideoCaptureSource getVideoCaptureSource() {
        // Same fallback as getAudioIo: a native value the enum rejects is logged and reported as
        // VideoCaptureSource.UNKNOWN.
        int videoCaptureSourceInt = RtpContext.nativeGetVideoCaptureSource(getNativeContext());
        try {
            return VideoCaptureSource.fromValue(videoCaptureSourceInt);
        } catch (InvalidParameterException e) {
            Log.wng("bad value" + videoCaptureSourceInt + ": " + e.getMessage());
        }
        return VideoCaptureSource.UNKNOWN;
    }

    public synchronized double getVideoRemoteZoomFactor() {
        return RtpContext.nativeGetVideoRemoteZoomFactor(getNativeContext());
    }

    public synchronized boolean hasFloorControl() {
        return RtpContext.nativeHasFloorControl(getNativeContext());
    }

    public synchronized boolean hasPermissionToRequestFloor() {
        return RtpContext.nativeHasPermissionToRequestFloor(getNativeContext());
    }

    public synchronized boolean isABroadcast() {
        return RtpContext.nativeSessionIsBroadcastCall(getNativeContext());
    }

    public synchronized boolean isAnEmergency() {
        return RtpContext.nativeSessionIsEmergencyCall(getNativeContext());
    }

    public synchronized boolean isAvailableOnlyParticipants() {
        return RtpContext.nativeSessionIsAvailableOnlyParticipants(getNativeContext());
    }

    /**
     * Not synchronized, like enqueueDtmf.
     */
    public boolean isDtmfSupported() {
        return RtpContext.nativeDtmfIsSupported(getNativeContext());
    }

    public synchronized boolean isFloorOwnerFromInterasRegroup() {
        return RtpContext.nativeIsFloorOwnerFromInterasRegroup(getNativeContext());
    }

    public synchronized boolean isInLargeGroup() {
        return RtpContext.nativeSessionIsLargeGroup(getNativeContext());
    }

    public abstract boolean isOnHold();

    public synchronized boolean isMuted() {
        // Audio is the default media for the no-argument isMuted, mute and unmute calls.
        return isMuted(MediaType.AUDIO);
    }

    public synchronized boolean isParticipantFromInterasRegroup(String participantUserId) {
        return RtpContext.nativeIsParticipantFromInterasRegroup(getNativeContext(), participantUserId);
    }

    public synchronized boolean mute() {
        return mute(MediaType.AUDIO);
    }

    /**
     * Empty here; a subclass overrides whichever capture and play notifications it needs.
     */
    public synchronized void onAudioCaptureEnded() {
    }

    public synchronized void onAudioCaptureReady() {
    }

    public synchronized void onAudioPlayEnded() {
    }

    public synchronized void onAudioPlayReady() {
    }

    public synchronized void onStopped() {
        // Both removals are keyed by getInternalId, which reads the native context, so this needs
        // a live context handle.
        SinkManager.getInstance().removeSink(getInternalId());
        FeedManager.getInstance().removeFeed(getInternalId());
    }

    public synchronized void onVideoCaptureEnded() {
    }

    public synchronized void onVideoCaptureReady() {
    }

    public synchronized boolean releaseFloor() {
        return RtpContext.nativeReleaseFloor(getNativeContext());
    }

    public synchronized boolean requestFloor() {
        // A null destination is forwarded unchanged to the native request.
        return requestFloor(null);
    }

    /**
     * Synchronized with releaseFloor and the floor getters, so on one object a request cannot
     * interleave with reading the floor state.
     */
    public synchronized boolean requestFloor(String destination) {
        return RtpContext.nativeRequestFloor(getNativeContext(), destination);
    }

    public synchronized boolean resetAudio() {
        return RtpContext.nativeResetAudio(getNativeContext());
    }

    public abstract boolean resume();

    public synchronized boolean setAudioCaptureDevice(int inputState) {
        return RtpContext.nativeSetAudioCaptureDevice(getNativeContext(), inputState);
    }

    public synchronized boolean setAudioCaptureSource(int inputSource) {
        return RtpContext.nativeSetAudioCaptureSource(getNativeContext(), inputSource);
    }

    public synchronized boolean setAudioIo(Io io) {
        return RtpContext.nativeSetAudioIo(getNativeContext(), io.getValue());
    }

    public synchronized boolean setAudioPlayContentType(int contentType) {
        return RtpContext.nativeSetAudioPlayContentType(getNativeContext(), contentType);
    }

    public synchronized boolean setAudioPlayDevice(int device) {
        return RtpContext.nativeSetAudioPlayDevice(getNativeContext(), device);
    }

    public synchronized boolean setAudioPlayGain(int gain) {
        return RtpContext.nativeSetAudioPlayGain(getNativeContext(), gain);
    }

    public synchronized boolean setAudioPlayPanning(Panning panning) {
        return RtpContext.nativeSetAudioPlayPanning(getNativeContext(), panning.getValue());
    }

    public synchronized boolean setAudioPlayUsage(int usage) {
        return RtpContext.nativeSetAudioPlayUsage(getNativeContext(), usage);
    }

    public synchronized boolean setDeviceOrientation(int degrees) {
        return RtpContext.nativeSetDeviceOrientation(getNativeContext(), degrees);
    }

    /**
     * Takes only the listener lock, not the instance monitor, so a listener that calls a
     * synchronized accessor during onFloorControlEvent cannot deadlock against this setter.
     */
    public void setFloorControlEventHandler(IFloorControlEventListener handler) {
        synchronized (mFloorControlEventListenerLock) {
            mFloorControlEventListener = handler;
        }
    }

    public void setLocalFloorControlSrtcpKey(SrtpKey key) {
        // A null key becomes a 0 pointer for the native side; otherwise the key's own native
        // pointer is passed.
        long contextKeyFloorControl = ((key != null) ? key.getNativePointer() : 0);

        RtpContext.nativeSetLocalFloorControlSrtcpKey(getNativeContext(), contextKeyFloorControl);
    }

    public boolean setLocalId(String localId) {
        // Writes the native parameters first, then updates the cache so getLocalId returns the new
        // value without re-reading; the method returns true in every case.
        Parameters.nativeSetLocalId(getNativeParameters(), localId);
        mLocalId = localId;

        return true;
    }

    public void setLocalMediaSrtpKey(SrtpKey key, SrtpKey keyRtcp) {
        // Each key maps to its native pointer, or to 0 when null, so either the RTP or the RTCP
        // key can be left unset.
        long contextKey = (key != null) ? key.getNativePointer() : 0;
        long contextKeyRtcp = (keyRtcp != null) ? keyRtcp.getNativePointer() : 0;

        RtpContext.nativeSetLocalSrtpKey(getNativeContext(), contextKey, contextKeyRtcp);
    }

    @Deprecated
    public void setLocalSrtpKey(SrtpKey key, SrtpKey keyRtcp) {
        // Makes the same native call as setLocalMediaSrtpKey.
        long contextKey = (key != null) ? key.getNativePointer() : 0;
        long contextKeyRtcp = (keyRtcp != null) ? keyRtcp.getNativePointer() : 0;

        RtpContext.nativeSetLocalSrtpKey(getNativeContext(), contextKey, contextKeyRtcp);
    }

    @Deprecated
    public void setMediaEventHandler(Media.Event[] events, IMediaEventListener handler) {
        // The events array is ignored, so the handler receives every media event routed through
        // onMediaEvent.
        setMediaEventHandler(handler);
    }

    public void setMediaEventHandler(IMediaEventListener handler) {
        // Takes only the listener lock, matching onMediaEvent, so replacing the handler waits for
        // any delivery in progress to finish.
        synchronized (mMediaEventHandlerLock) {
            mMediaEventListener = handler;
        }
    }

    public synchronized void setUserData(Object userData) {
        mUserData = userData;
    }

    public synchronized boolean setUserPriority(int priority) {
        return RtpContext.nativeSetSessionUserPriority(getNativeContext(), priority);
    }

    public synchronized boolean setVideoCameraFlashMode(int mode) {
        return RtpContext.nativeSetVideoCameraFlash(getNativeContext(), mode);
    }

    public synchronized boolean setVideoCameraId(int cameraId) {
        return RtpContext.nativeSetVideoCameraId(getNativeContext(), cameraId);
    }

    public synchronized boolean setVideoCameraZoom(int ratio) {
        return RtpContext.nativeSetVideoCameraZoom(getNativeContext(), ratio);
    }

    public synchronized boolean setVideoFeedbackDisplay(Display display) {
        return RtpContext.nativeSetVideoFeedbackDisplay(getNativeContext(), display);
    }

    public synchronized boolean setVideoFeedbackOrientation(int degrees) {
        return RtpContext.nativeSetVideoFeedbackOrientation(getNativeContext(), degrees);
    }

    public synchronized boolean setVideoRemoteDisplay(Display display) {
        return RtpContext.nativeSetVideoRemoteDisplay(getNativeContext(), display);
    }

    public synchronized boolean setVideoRemoteZoom(double factor, double xCenter, double yCenter) {
        return RtpContext.nativeSetVideoRemoteZoom(getNativeContext(), factor, xCenter, yCenter);
    }

    public abstract boolean stop();

    public synchronized boolean unmute() {
        return unmute(MediaType.AUDIO);
    }

    public synchronized boolean updateFloorOwnerUserId(String nick) {
        return RtpContext.nativeUpdateFloorOwnerUserId(getNativeContext(), nick);
    }

    // ==============
    // [Getters]
    // ==============

    public synchronized int countParticipants(Participant.State[] filters) {
        // ORs the filters into one mask the same way getNewParticipants does; an empty array
        // counts with mask 0.
        int filter = 0;
        for (Participant.State session_parameter_filter : filters) {
            filter |= session_parameter_filter.getValue();
        }
        return RtpContext.nativeCountParticipants(getNativeContext(), filter);
    }

    public abstract boolean playlistEntryEnqueue(PlaylistEntry playlistEntry);

    public abstract boolean playlistEntryNext();

    public abstract boolean putOnHold();

    public synchronized Map<Participant.State, String[]> getParticipants(Participant.State[] filters) {
        // Same mask fold; false is the flag that getNewParticipants sets to true.
        int filter = 0;
        for (Participant.State session_parameter_filter : filters) {
            filter |= session_parameter_filter.getValue();
        }
        return RtpContext.nativeGetParticipants(getNativeContext(), filter, false);
    }

    // ==============
    // [Muted media]
    // ==============

    public synchronized boolean isMuted(MediaType mediaType) {
        // Converts the enum to its int value for the private native wrapper.
        return isMuted2(mediaType.getValue());
    }

    // ==============
    // [Mute media]
    // ==============
    public synchronized boolean mute(MediaType mediaType) {
        // Shares muteUnmute with unmute(MediaType) and passes true.
        return muteUnmute(true, mediaType.getValue());
    }

    // ==============
    // [Unmute media]
    // ==============
    public synchronized boolean unmute(MediaType mediaType) {
        // Passes false to the same wrapper that mute(MediaType) uses.
        return muteUnmute(false, mediaType.getValue());
    }
}
