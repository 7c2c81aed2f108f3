package com.dormeren.smartms.lib.core.network.voip;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import app.di.PreferenceStore;
import app.timers.VoIPCallTimer;
import app.voip2.VoIPGeolocation;
import app.voip3.VoipParticipantParseHelper;

import com.dormeren.smartms.lib.core.api.call.VoIPTimerObserver;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api_ktx.call.camera.STWCamera;
import com.dormeren.smartms.lib.core.api_ktx.call.listeners.AudioCaptureListner;
import com.dormeren.smartms.lib.core.api_ktx.call.listeners.AudioPlayListner;
import com.dormeren.smartms.lib.core.api_ktx.call.listeners.QosListener;
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipParticipantList;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Event;
import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.call.CallAbstract;
import com.dormeren.smartms.voip.call.Media;
import com.dormeren.smartms.voip.call.Parameters;
import com.dormeren.smartms.voip.call.Participant;
import com.dormeren.smartms.voip.ua.DialogError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of every voip session the SDK runs (free, conference, PTT, ambient listening, livestream,
 * MONP floor control). It holds the session state that the subclasses read and write (status,
 * parameters, caller, transfer data, timer), turns the stack's participant events into the
 * handleEventParticipant* hooks and answers the participant queries from the stack call.
 * Status values: 1 created/ringing, 2 calling, 3 in call, 4 ended, 5 transferred.
 */
public abstract class STWVCall {

    /**
     * Values of getCurrentCallType(): 1 free (audio) call, 2 video call, 4 push-to-talk call, 6
     * conference call, 7 ambient listening call.
     */
    public interface STWVCallType {
        int STWVFreeCallType = 1;
        int STWVCallVideoCallType = 2;
        int STWVCallPTTCallType = 4;
        int STWVCallConferenceCallType = 6;
        int STWVCallAmbientListeningCallType = 7;
    }

    private static final String CLASS_NAME = "STWVCall";
    private static final String TAG = "VOIP";

    protected final CallAbstract call;
    protected Context mContext;
    protected Parameters mParameters;
    protected int status = 1;

    protected boolean mIsOutgoing;
    protected boolean mIsCallReceivedFromUA;
    protected boolean mIsLargeGroup;
    protected boolean mIsReconnecting;
    protected boolean mNeedPutOnHoldAfterSessionStarted;
    protected boolean mIsDradaVoCall;
    protected boolean mIsFrontCamera;
    protected boolean isParticipantReachedReceived;
    protected boolean isCallForwarded;
    protected STWCamera mActiveCamera;

    protected String mReceptionTime;
    protected String mSessionId;
    protected String mLocalId;
    protected String mCallTransferor;
    protected String mCallTransferorName;
    protected String mCallTransferSubType;
    protected String mExternalTransfereeNumber;
    protected PhoneItem mCaller;
    protected double mCallerLevel;
    protected double mCallPriority;
    protected Integer mThreadId;
    protected Map<?, ?> mInitialCallParticipantMap;
    protected VoipParticipant mCallerParticipant;
    protected VoipParticipant mTransferToParticipant;

    protected Event mFailedEvent;
    protected DialogError mFailedDialogError;
    protected long mCallStartTime;
    protected int mEndCallStatus;
    protected int mCallType;
    protected boolean mIsCallOut;
    protected boolean mSpeakerState;
    /** The audio output the user chose for this call (-1 none yet; 0..3 as AudioOutputRequest outputs). */
    protected int mPreferredAudioOutput = -1;
    protected boolean lastEmergencyRaisedChannelStatus;
    /** Floor priority of each participant, by identifier (walkie-talkie sessions). */
    public Map<String, Integer> wtPrioritiesMap;

    protected final VoIPCallTimer mCallTimerManager = new VoIPCallTimer();

    public STWVCall(Context context, CallAbstract call, Parameters parameters) {
        this.mContext = context;
        this.call = call;
        this.mParameters = parameters;
    }

    // -- abstract session operations --

    public abstract boolean isSessionRunning();

    public abstract boolean checkSameRecipient(List<STWRecipient> recipients);


    public abstract void handleStackStopped(Event event);

    public abstract void rejectSession(Call.RejectReason rejectReason);

    public abstract boolean requestParticipantListUpdate();

    public abstract boolean setNames(String firstName, String middleName, String lastName);

    public abstract void setVoipGeolocation(VoIPGeolocation voipGeolocation);

    public abstract void startFloorControlSound(String filename, boolean onRepeat, boolean asset, int gain);

    public abstract void stopFloorControlSound();

    public abstract void startSession();

    public abstract boolean transfer(Context context, String msisdn, boolean external, boolean hidePhoneNumber);

    public abstract boolean updateCallParameter(boolean isEmergency, boolean notTraced);

    public abstract boolean updateOpenIDToken();

    public abstract void handleEventParticipantList();

    public abstract void handleIncomingSessionStarted();

    public abstract void handleSessionTransferFailed();

    public abstract void handleReconnecting();

    public abstract void handleEventParticipantTransfer(int participantType);

    public abstract void handleSessionUpdated(STWVCall vCall);

    // -- hooks with a default --

    public boolean handleRecordedBurst() {
        return false;
    }

    public void handleOutgoingSessionStarted() {
    }

    public void handleSessionConnected() {
        mIsReconnecting = false;
    }

    public void onSessionUpdated() {
        mParameters = mParameters != null ? mParameters : null;
    }

    public void handleStackStarted() {
        mLocalId = getLocalID();
        mSessionId = getSessionID();
        if (mIsOutgoing)
            handleOutgoingSessionStarted();
        else
            handleIncomingSessionStarted();
    }

    /** Keeps the failure until the stop event, which reports it. */
    public void handleStackFailed(Event event) {
        mFailedEvent = event;
    }

    public void resetLastFailedEvent() {
        mFailedEvent = null;
        mFailedDialogError = null;
    }

    public void checkAttendingParticipantForLargeGroupOnOutgoingSessionStarted() {
    }

    public boolean handleLocalSrtpKey(boolean forConcurrency) {
        return false;
    }

    public void onVoipStackStatusChanged(int previousStatus, int newStatus) {
    }

    public void refreshSpeaker() {
    }

    public void initializeCallEventHandler() {
        call.setUserData(this);
        call.setMediaEventHandler((callAbstract, event) -> dispatchMediaCallEvent(this, callAbstract, event));
    }

    public boolean needStopSessionWhenNoMoreParticipant() {
        return !mIsLargeGroup;
    }

    public void putOnHold() {
        call.putOnHold();
    }

    public void resumeSession() {
        call.resume();
    }

    /** Switches the stack to the camera and remembers it as the active one when the stack accepts it. */
    public boolean setVideoCameraId(STWCamera camera) {
        boolean success = call.setVideoCameraId(camera.getCameraId());
        if (success)
            mActiveCamera = camera;
        return success;
    }

    public STWCamera getActiveCamera() {
        return mActiveCamera;
    }

    /** Turns the camera flash off (Camera2's FLASH_MODE_OFF, 0). */
    public boolean closeCameraFlashLight() {
        return call.getVideoCameraFlashMode() == 0 || call.setVideoCameraFlashMode(0);
    }

    public boolean isDradaVoCall() {
        return mIsDradaVoCall;
    }

    public int getPreferredAudioOutput() {
        return mPreferredAudioOutput;
    }

    /** Kept for the call so that AudioHelper.initAudioOutput routes the audio to the user's choice. */
    public void setPreferredAudioOutput(int audioOutput) {
        mPreferredAudioOutput = audioOutput;
    }

    /** Only free calls (type 1) and call-out/call-in calls (type 5) may be merged (STWCallManager.mergeCalls). */
    public boolean canBeMerged() {
        return getCurrentCallType() == 1 || getCurrentCallType() == 5;
    }

    public void updateEndCallStatus(int endCallStatus) {
        mEndCallStatus = endCallStatus;
    }

    public void handleNoNetworkStatus() {
        Logger.w(Pair.create(CLASS_NAME, "handleNoNetworkStatus"), TAG, "session stopped without network");
        updateEndCallStatus(8);
    }

    public void handleSessionStopped(int stopReason, boolean forced) {
        mCallTimerManager.stop();
        changeStackStatus(4, mIsOutgoing);
        updateEndCallStatus(stopReason);
    }

    public void endSession() {
        call.stop();
    }

    public void enableProximitySensor(boolean enable) {
        Logger.d(Pair.create(CLASS_NAME, "enableProximitySensor"), TAG, "proximity sensor " + enable);
    }

    public void handleStoppedOutgoingSessionBeforeStartingOrForUnknownJoinedSession(VoipSessionItem voipSessionItem) {
        Logger.d(Pair.create(CLASS_NAME, "handleStoppedOutgoingSessionBeforeStarting"), TAG,
                "session " + voipSessionItem.getId() + " stopped before starting");
    }

    // -- participant events from the stack --

    public void handleParticipant(Event event) {
        String participantId = call.getLastUpdatedParticipant();
        int participantType = participantId != null ? getParticipantType(participantId) : 1;
        Participant.State previousState = participantId != null ? call.getParticipantPreviousState(participantId) : null;
        Participant.State newState = participantId != null ? call.getParticipantState(participantId) : null;
        switch (event) {
            case CALL_PARTICIPANT_LIST:
                handleEventParticipantList();
                break;
            case CALL_PARTICIPANT_INVITED:
                handleEventParticipantInvited(null);
                break;
            case CALL_PARTICIPANT_REACHED:
                if (!isParticipantReachedReceived) {
                    isParticipantReachedReceived = true;
                    handleEventFirstParticipantReached(participantId, participantType, newState);
                }
                handleEventParticipantReached(participantId, participantType, newState);
                break;
            case CALL_PARTICIPANT_JOINED:
                handleEventParticipantJoined(participantId, participantType, previousState, newState);
                break;
            case CALL_PARTICIPANT_LEFT:
                handleEventParticipantLeft(participantId, participantType, previousState, newState);
                break;
            case CALL_PARTICIPANT_REFUSED:
                handleEventParticipantRefused(participantId, participantType, newState);
                break;
            case CALL_PARTICIPANT_ON_HOLD:
                handleEventParticipantOnHold(participantId, participantType, newState);
                break;
            case CALL_PARTICIPANT_RESUME:
                handleEventParticipantOnResume(participantId, participantType, newState);
                break;
            case CALL_PARTICIPANT_TRANSFER:
                handleEventParticipantTransfer(participantType);
                break;
            default:
                break;
        }
    }

    public void handleEventParticipantInvited(SparseArray<ArrayList<PhoneItem>> invitedParticipants) {
    }

    public void handleEventFirstParticipantReached(String participantId, int participantType, Participant.State state) {
    }

    public void handleEventParticipantReached(String participantId, int participantType, Participant.State state) {
    }

    public void handleEventParticipantJoined(String participantId, int participantType,
                                             Participant.State previousState, Participant.State newState) {
    }

    public void handleEventParticipantLeft(String participantId, int participantType,
                                           Participant.State previousState, Participant.State newState) {
    }

    public void handleEventParticipantRefused(String participantId, int participantType, Participant.State state) {
    }

    public void handleEventParticipantOnHold(String participantId, int participantType, Participant.State state) {
    }

    public void handleEventParticipantOnResume(String participantId, int participantType, Participant.State state) {
    }

    // -- state --

    public void changeStackStatus(int newStatus, boolean isOutgoing) {
        int previousStatus = status;
        status = newStatus;
        mIsOutgoing = isOutgoing;
        Logger.d(Pair.create(CLASS_NAME, "changeStackStatus"), TAG,
                "status " + previousStatus + " -> " + newStatus + " for " + getSessionIdentifier());
        if (previousStatus != newStatus)
            onVoipStackStatusChanged(previousStatus, newStatus);
    }

    public int getCallStatus() {
        return status;
    }

    public void updateCallStartTime() {
        mCallStartTime = System.currentTimeMillis();
    }

    public long getCallStartTime() {
        return mCallStartTime;
    }

    public CallAbstract getCall() {
        return call;
    }

    public Parameters getParameters() {
        return mParameters;
    }

    public String getLocalID() {
        String localId = call.getLocalId();
        return localId != null ? localId : mLocalId;
    }

    public void setLocalID(String localId) {
        mLocalId = localId;
        call.setLocalId(localId);
    }

    public String getSessionID() {
        String sessionId = call.getSessionId();
        return sessionId != null ? sessionId : mSessionId;
    }

    /** The local id while the session has one, else the stack's session id. */
    public String getSessionIdentifier() {
        String localId = getLocalID();
        if (localId != null && !localId.isEmpty())
            return localId;
        String sessionId = getSessionID();
        return sessionId != null ? sessionId : "";
    }

    public String getReceptionTime() {
        return mReceptionTime != null ? mReceptionTime : call.getReceptionTime();
    }

    public PhoneItem getCallerPhoneItem() {
        return mCaller;
    }

    public VoipParticipant getCallerParticipant() {
        return mCallerParticipant;
    }

    public boolean isCallIn() {
        return !mIsOutgoing;
    }

    public boolean isSessionOutgoing() {
        return mIsOutgoing;
    }

    public int getPriority() {
        return (int) mCallPriority;
    }

    public Integer getThreadId(Context context) {
        return mThreadId;
    }

    public String getCallTransferor() {
        return mCallTransferor;
    }

    public String getCallTransferSubType() {
        return mCallTransferSubType;
    }

    public VoipParticipant getCallTransferorParticipant() {
        if (mCallTransferor == null)
            return null;
        return constructVoipParticipant(mCallTransferor, null, null, null, getParticipantType(mCallTransferor));
    }

    public boolean isCallTransferAllowed() {
        return mCallTransferor == null && status == 3;
    }

    public SessionType getCurrentSessionType() {
        return call.getType();
    }

    public MediaType getCurrentSessionMedia() {
        return call.getMedia();
    }

    /**
     * The call type the session was created with (4 PTT group/channel, 12 MONP channel ...); a session whose type was
     * not set takes it from its native session type and media (STWVCallType).
     */
    public int getCurrentCallType() {
        if (mCallType != 0 || call == null) {
            return mCallType;
        }
        SessionType type = call.getType();
        if (type == SessionType.FREECALL) {
            return call.getMedia() == MediaType.VIDEO ? STWVCallType.STWVCallVideoCallType : STWVCallType.STWVFreeCallType;
        } else if (type == SessionType.WALKIETALKIE) {
            return STWVCallType.STWVCallPTTCallType;
        } else if (type == SessionType.LIVESTREAM) {
            return 3;
        } else if (type == SessionType.CONFERENCE) {
            return STWVCallType.STWVCallConferenceCallType;
        } else if (type == SessionType.AMBIENT_LISTENING) {
            return STWVCallType.STWVCallAmbientListeningCallType;
        }
        return mCallType;
    }

    public boolean isPrearrangedGroupCall() {
        String sessionId = mParameters != null ? mParameters.getSessionId() : call.getSessionId();
        return sessionId != null && sessionId.startsWith("conference_prearranged:");
    }

    public String getGroupId() {
        return call.getGroupId();
    }

    public String getGroupIdForPrearrangedOrChannel() {
        return call.getGroupId();
    }

    public boolean isInLargeGroup() {
        return mIsLargeGroup || call.isInLargeGroup();
    }

    public boolean isAnEmergency() {
        return call.isAnEmergency();
    }

    public boolean isCallOut() {
        return mIsCallOut;
    }

    public void setIsCallOut(boolean isCallOut) {
        mIsCallOut = isCallOut;
    }

    public void setIsLargeGroup(boolean isLargeGroup) {
        mIsLargeGroup = isLargeGroup;
    }

    public Integer getThreadId() {
        return mThreadId;
    }

    public boolean getSpeakerState() {
        return mSpeakerState;
    }

    public void setSpeakerState(boolean speakerOn) {
        mSpeakerState = speakerOn;
    }

    public boolean setAudioOutputLoudnessGain(int loudness) {
        return call.setAudioPlayGain(loudness);
    }

    // -- participants --

    public boolean isReconnecting() {
        return mIsReconnecting;
    }

    public String getInternalId() {
        return call.getInternalId();
    }

    public boolean isMute() {
        return call.isMuted();
    }

    public int getAudioVolumePlay() {
        return call.getMediaVolumePlay();
    }

    public int getAudioVolumeCapture() {
        return call.getMediaVolumeCapture();
    }

    public int getAudioCaptureSessionId() {
        return call.getAudioCaptureSessionId();
    }

    // -- per-call listeners (audio volume, QoS, call timer) --

    protected AudioPlayListner mAudioPlayListener;
    protected AudioCaptureListner mAudioCaptureListener;
    protected QosListener mQosListener;
    protected boolean mNoiseReductionEnabled;

    /** Listener of the received audio volume; null unsubscribes. */
    public void setAudioPlayListner(AudioPlayListner listener) {
        mAudioPlayListener = listener;
    }

    /** Listener of the captured audio volume; null unsubscribes. */
    public void setAudioCaptureListner(AudioCaptureListner listener) {
        mAudioCaptureListener = listener;
    }

    /** Listener of the QoS level (LevelQosIndicator values); null unsubscribes. */
    public void setQosListener(QosListener listener) {
        mQosListener = listener;
    }

    public int getQosIndicator() {
        return call.getMediaQos();
    }

    /** Tells this call's own listeners the current play volume, capture volume and QoS level. */
    public void notifyMediaListeners() {
        AudioPlayListner playListener = mAudioPlayListener;
        if (playListener != null)
            playListener.onAudioPlayVolumeChanged(getAudioVolumePlay());
        AudioCaptureListner captureListener = mAudioCaptureListener;
        if (captureListener != null)
            captureListener.onAudioCaptureVolumeChanged(getAudioVolumeCapture());
        QosListener qosListener = mQosListener;
        if (qosListener != null)
            qosListener.onQosChanged(getQosIndicator());
    }

    /**
     * A media event of the stack for this session: the volume and QoS events go to the session's
     * own listeners, read from the stack call that raised them; other events are not handled here.
     */
    public static void dispatchMediaCallEvent(STWVCall call, CallAbstract callAbstract, Media.Event event) {
        if (call == null || callAbstract == null || event == null)
            return;
        switch (event) {
            case AUDIO_PLAY_VOLUME: {
                AudioPlayListner listener = call.mAudioPlayListener;
                if (listener != null)
                    listener.onAudioPlayVolumeChanged(callAbstract.getMediaVolumePlay());
                break;
            }
            case AUDIO_CAPTURE_VOLUME: {
                AudioCaptureListner listener = call.mAudioCaptureListener;
                if (listener != null)
                    listener.onAudioCaptureVolumeChanged(callAbstract.getMediaVolumeCapture());
                break;
            }
            case QOS: {
                QosListener listener = call.mQosListener;
                if (listener != null)
                    listener.onQosChanged(callAbstract.getMediaQos());
                break;
            }
            case BURST_RECORDED_RECEIVED:
            case BURST_RECORDED_SENT:
                app.voip2.CallManager.onBurstRecorded(call.getSessionID(), event == Media.Event.BURST_RECORDED_SENT);
                break;
            default:
                break;
        }
    }

    public void registerForVoipCallTimerListener(VoIPTimerObserver observer) {
        if (observer != null)
            mCallTimerManager.getObservers().add(observer);
    }

    public void unregisterForVoipCallTimerListener(VoIPTimerObserver observer) {
        if (observer != null)
            mCallTimerManager.getObservers().remove(observer);
    }

    public boolean isNoiseReductionEnabled() {
        return mNoiseReductionEnabled;
    }

    /** Turns the stack's capture denoiser on or off; the state read back is what the stack applied. */
    public void enableNoiseReduction(boolean enable) {
        if (Configuration.enableAudioCaptureDenoise(enable))
            mNoiseReductionEnabled = enable;
    }

    /** Display names (else identifiers) of the session's participants, comma separated. */
    public String getParticipantNames() {
        StringBuilder names = new StringBuilder();
        for (VoipParticipant participant : getAllVoipParticipants()) {
            if (names.length() > 0)
                names.append(", ");
            String name = participant.getDisplayName();
            names.append(name != null ? name : participant.getIdentifier());
        }
        return names.toString();
    }

    public VoipParticipant getTransferToParticipant() {
        return mTransferToParticipant;
    }

    /** True once the session was handed over to an external number. */
    public boolean isSessionTransferredToExternal() {
        return status == 5 && mExternalTransfereeNumber != null;
    }

    public boolean isParticipantFromInterAsGroup(String participantId) {
        return call.isParticipantFromInterasRegroup(participantId);
    }

    /**
     * Whether the user (the participant id the stack knows him by) is in the session now: invited,
     * reached, attending, on hold or reconnecting (STWCallManager leaves such external contacts out
     * of a new invitation).
     */
    public boolean isUserAlreadyInSession(String userId) {
        if (userId == null) return false;
        Participant.State state = call.getParticipantState(userId);
        return state == Participant.State.INVITED || state == Participant.State.REACHED
                || state == Participant.State.ATTENDING || state == Participant.State.ATTENDING_ONHOLD
                || state == Participant.State.RECONNECTING;
    }

    public boolean isAllOtherParticipantsOnHold() {
        return call.areOthersOnHold();
    }

    /** Participants attending, on hold or reconnecting. */
    public int getCountParticipantInSession() {
        return call.countParticipants(new Participant.State[]{Participant.State.ATTENDING,
                Participant.State.ATTENDING_ONHOLD, Participant.State.RECONNECTING});
    }

    public int getOnHoldParticipantsCount() {
        return call.countParticipants(Participant.State.ATTENDING_ONHOLD);
    }

    public int getReconnectingParticipantsCount() {
        return call.countParticipants(Participant.State.RECONNECTING);
    }

    public int getInvitedParticipantsCount() {
        return call.countParticipants(Participant.State.INVITED);
    }

    public int getAllParticipantsCount() {
        return call.countParticipants(Participant.State.ALL_PARTICIPANT);
    }

    /**
     * Whether the session's participant list is small enough to be shown: the number of
     * participants (all states) is at most the server's display cap,
     * "voip_session_max_participants_list_display" as ConfigurationReceiveTask stores it
     * (default 200; a value that does not parse counts as 200).
     */
    public boolean isMaxParticipantToDisplayNotReached() {
        int maxParticipantsToDisplay;
        try {
            maxParticipantsToDisplay = Integer.parseInt(PreferenceStore.getPreferences(mContext)
                    .getString("service_configuration_voip_session_max_participants_list_display", "200"));
        } catch (NumberFormatException e) {
            maxParticipantsToDisplay = 200;
        }
        return getAllParticipantsCount() <= maxParticipantsToDisplay;
    }

    public ArrayList<PhoneItem> getAllParticipantPhoneItems() {
        return getParticipantByState(ParticipantStateCode.ALL_PARTICIPANT.code);
    }

    public List<VoipParticipant> getAttendingVoipParticipants() {
        return getVoipParticipants(Participant.State.ATTENDING);
    }

    public List<VoipParticipant> getOnHoldVoipParticipants() {
        return getVoipParticipants(Participant.State.ATTENDING_ONHOLD);
    }

    public List<VoipParticipant> getReconnectingVoipParticipants() {
        return getVoipParticipants(Participant.State.RECONNECTING);
    }

    public List<VoipParticipant> getInvitedVoipParticipants() {
        return getVoipParticipants(Participant.State.INVITED);
    }

    public List<VoipParticipant> getAllVoipParticipants() {
        return getVoipParticipants(Participant.State.ALL_PARTICIPANT);
    }

    private List<VoipParticipant> getVoipParticipants(Participant.State state) {
        List<VoipParticipant> voipParticipants = new ArrayList<>();
        Map<Participant.State, String[]> participants = call.getParticipants(state);
        if (participants == null)
            return voipParticipants;
        for (String[] ids : participants.values()) {
            if (ids == null)
                continue;
            for (String id : ids)
                voipParticipants.add(constructVoipParticipant(id, null, null, null, getParticipantType(id)));
        }
        return voipParticipants;
    }

    public Map<String, Integer> getWTPrioritiesMap() {
        return wtPrioritiesMap;
    }

    /** Rebuilds the floor priorities from every participant of the session. */
    public void initWTPrioritiesMap() {
        wtPrioritiesMap = new java.util.concurrent.ConcurrentHashMap<>();
        putWTPriorities(Participant.State.ALL_PARTICIPANT);
    }

    /** Adds the floor priorities of the invited participants. */
    public void addInvitedWTPrioritiesMap() {
        if (wtPrioritiesMap == null)
            wtPrioritiesMap = new java.util.concurrent.ConcurrentHashMap<>();
        putWTPriorities(Participant.State.INVITED);
    }

    private void putWTPriorities(Participant.State state) {
        Map<Participant.State, String[]> participants = call.getParticipants(state);
        if (participants == null)
            return;
        for (String[] ids : participants.values()) {
            if (ids == null)
                continue;
            for (String id : ids)
                wtPrioritiesMap.put(id, call.getParticipantFloorPriority(id));
        }
    }

    public PhoneItem retrievePhoneItemFromMsisdn(String msisdn) {
        if (msisdn == null || msisdn.isEmpty())
            return null;
        int at = msisdn.indexOf('@');
        return PhoneDataProvider.getInstance().getPhoneByNumber(at >= 0 ? msisdn.substring(0, at) : msisdn);
    }

    /**
     * Display name of a participant ("number@fqdn"), such as the floor owner: the contact's name,
     * else the number.
     */
    public String getCurrentParticipantName(String participant) {
        if (participant == null || participant.isEmpty())
            return "";
        PhoneItem phone = retrievePhoneItemFromMsisdn(participant);
        String name = phone != null ? STWContactManager.getInstance().getDisplayName(mContext, phone) : null;
        if (name == null || name.isEmpty()) {
            int at = participant.indexOf('@');
            return at >= 0 ? participant.substring(0, at) : participant;
        }
        return name;
    }

    public int getParticipantType(String participantId) {
        return VoipParticipantParseHelper.getExternalParticipantType(participantId, call);
    }

    public Participant.State getParticipantState(String participantId) {
        return participantId == null ? null : call.getParticipantState(participantId);
    }

    public int getCountParticipantByState(Participant.State state) {
        return call.countParticipants(state);
    }

    public int getCountParticipantAttendingInSession() {
        return call.countParticipants(new Participant.State[]{Participant.State.ATTENDING, Participant.State.ATTENDING_ONHOLD});
    }

    public int getAttendingParticipantsCount() {
        return getCountParticipantAttendingInSession();
    }

    public boolean isSessionWithNoOtherParticipant() {
        return getCountParticipantAttendingInSession() == 0;
    }

    public boolean isAllParticipantReconnecting() {
        int reconnecting = call.countParticipants(Participant.State.RECONNECTING);
        return reconnecting > 0 && reconnecting == getCountParticipantAttendingInSession() + reconnecting;
    }

    public boolean iAmOnHold() {
        return call.isOnHold();
    }

    public boolean isSessionOnHold() {
        return iAmOnHold() || call.areOthersOnHold();
    }

    public String getLastUpdatedParticipantMsisdn() {
        return call.getLastUpdatedParticipant();
    }

    public ArrayList<PhoneItem> getInvitedParticipantPhoneItems() {
        return getParticipantByState(ParticipantStateCode.INVITED.code);
    }

    public ArrayList<PhoneItem> getAttendingParticipantPhoneItems() {
        return getParticipantByState(ParticipantStateCode.ATTENDING.code);
    }

    public ArrayList<PhoneItem> getOnHoldParticipantPhoneItems() {
        return getParticipantByState(ParticipantStateCode.ATTENDING_ONHOLD.code);
    }

    public ArrayList<PhoneItem> getReconnectingParticipantPhoneItems() {
        return getParticipantByState(ParticipantStateCode.RECONNECTING.code);
    }

    /** The participants that hung up (channel members that left the session). */
    public ArrayList<PhoneItem> getHangUpParticipantPhoneItems() {
        return getParticipantByState(ParticipantStateCode.HUNGUP.code);
    }

    /** The session's participants sorted by state. */
    public VoipParticipantList getVoipParticipantList() {
        return new VoipParticipantList(
                getParticipantByState(ParticipantStateCode.ATTENDING.code),
                getParticipantByState(ParticipantStateCode.INVITED.code),
                getParticipantByState(ParticipantStateCode.DECLINED.code),
                getParticipantByState(ParticipantStateCode.BUSY.code),
                getParticipantByState(ParticipantStateCode.HUNGUP.code),
                getParticipantByState(ParticipantStateCode.UNANSWERING.code),
                getParticipantByState(ParticipantStateCode.FEATURE_NOT_ALLOWED.code),
                getParticipantByState(ParticipantStateCode.ATTENDING_ONHOLD.code),
                getParticipantByState(ParticipantStateCode.RECONNECTING.code));
    }

    /** Phones of the participants whose state has the given ParticipantStateCode code. */
    public ArrayList<PhoneItem> getParticipantByState(int stateCode) {
        ArrayList<PhoneItem> phones = new ArrayList<>();
        Participant.State state = ParticipantStateCode.toParticipantState(stateCode);
        Map<Participant.State, String[]> participants = call.getParticipants(state);
        String[] ids = participants != null ? participants.get(state) : null;
        if (ids == null)
            return phones;
        for (String id : ids) {
            PhoneItem phone = retrievePhoneItemFromMsisdn(id);
            if (phone != null)
                phones.add(phone);
        }
        return phones;
    }

    /**
     * Ids of the linked channels (participants of type 2, see getParticipantType) whose state has
     * the given ParticipantStateCode code.
     */
    public List<String> getLinkedChannelByState(int stateCode) {
        ArrayList<String> channels = new ArrayList<>();
        Participant.State state = ParticipantStateCode.toParticipantState(stateCode);
        Map<Participant.State, String[]> participants = call.getParticipants(state);
        String[] ids = participants != null ? participants.get(state) : null;
        if (ids == null)
            return channels;
        for (String id : ids) {
            if (id != null && getParticipantType(id) == 2)
                channels.add(id);
        }
        return channels;
    }

    public List<String> getAttendingLinkedChannel() {
        return getLinkedChannelByState(ParticipantStateCode.ATTENDING.code);
    }

    public List<String> getOnHoldLinkedChannel() {
        return getLinkedChannelByState(ParticipantStateCode.ATTENDING_ONHOLD.code);
    }

    public List<String> getReconnectingLinkedChannel() {
        return getLinkedChannelByState(ParticipantStateCode.RECONNECTING.code);
    }

    public List<String> getInvitedLinkedChannel() {
        return getLinkedChannelByState(ParticipantStateCode.INVITED.code);
    }

    public List<String> getHangUpLinkedChannel() {
        return getLinkedChannelByState(ParticipantStateCode.HUNGUP.code);
    }

    /** Splits "identifier@fqdn" and builds the participant. */
    public VoipParticipant constructVoipParticipant(String participantId, String firstName, String lastName,
                                                    String alias, int type) {
        String identifier = participantId;
        String fqdn = null;
        int at = participantId.indexOf('@');
        if (at >= 0) {
            identifier = participantId.substring(0, at);
            fqdn = participantId.substring(at + 1);
        }
        String displayName = null;
        if (firstName != null || lastName != null)
            displayName = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
        else if (alias != null)
            displayName = alias;
        return new VoipParticipant(identifier, fqdn, alias, firstName, lastName, displayName, type);
    }

    public void stopSessionWithDatabaseReason(int endCallStatus, boolean forced) {
        VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(getLocalID());
        if (voipSessionItem != null)
            updateEndCallStatus(endCallStatus);
        handleSessionStopped(endCallStatus, forced);
        call.stop();
    }
}
