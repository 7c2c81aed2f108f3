/*
 * Drives one conference voip session. The voip stack calls the handleEvent and handleSession
 * methods, and each turns a participant or session change into calls on the app.call5 CallManager
 * listener hub and a typed event dispatched on app.voip2.CallManager. Some of them also write
 * VoipSessionProvider, ThreadDataProvider or ContactDataProvider rows. The inherited fields
 * status, mIsLargeGroup and mIsReconnecting, together with the superclass participant-state
 * counts, are shared by every handler: startSession sets status before the stack starts, a join
 * moves it on, and handleSessionStopped sets its final value. Participant lists arrive
 * asynchronously: a listener is stored, the stack is asked, and handleEventParticipantList later
 * hands the result to whichever listeners are set.
 */
package com.dormeren.smartms.lib.core.network.voip;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.dormeren.smartms.lib.core.api.call.STWRequestParticipantListListener;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.messaging.IntContentValues;
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents;
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantLeftEvent;
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantListUpdated;
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents;
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent;
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.call.Parameters;
import com.dormeren.smartms.voip.call.Participant;

import app.voip3.VoipParticipantParseHelper;
import v4.AudioDeviceConfig;
import app.media.AudioHelper;
import app.media.AudioOutputManager;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A conference-call session on top of AbstractVoipCall. It turns participant events from the voip
 * stack into listener-hub notifications, EventBus posts and database updates. Session and
 * participant state are read from the superclass counters, so every handler depends on the stack
 * having updated those counts before it calls in.
 */
public class STWConferenceCall extends AbstractVoipCall {
    /**
     * Tag paired with the method name in every Logger call of this class.
     */
    private static final String CLASS_NAME = "STWConferenceCall";
    /**
     * Listener set by requestParticipantList; it is never cleared here, so every later
     * handleEventParticipantList also reaches it until it is replaced.
     */
    private STWRequestParticipantListListener mSTWRequestParticipantListListener;
    /**
     * One-shot listener set by checkAttendingParticipantForLargeGroupOnOutgoingSessionStarted;
     * handleEventParticipantList sets it back to null after its first delivery.
     */
    private STWRequestParticipantListListener mSTWRequestParticipantListListenerForOutgoingSessionStarted;

    /**
     * Passes every argument unchanged to the superclass; unlike the other constructor it never
     * enables the proximity sensor.
     */
    @Deprecated
    public STWConferenceCall(Context context, Call call, boolean isOutgoing, Parameters parameters,
                             String currentLocalSessionId, PhoneItem myPhoneItem, double mSessionTimeOut, boolean isVideo, boolean isDradaVoCall,
                             int maxSessionDuration, double minimalVersion, String preferentialLink) {
        super(context, call, isOutgoing, parameters, currentLocalSessionId, myPhoneItem, mSessionTimeOut, isVideo, isDradaVoCall, maxSessionDuration, minimalVersion, preferentialLink);

    }

    public STWConferenceCall(Context context, Call call, boolean isOutgoing, Parameters parameters, Integer currentLocalSessionId, VoipParticipant myVoipParticipant, Map<Participant.State, List<VoipParticipant>> participantMap, boolean isDradaVoCall, Integer callType) {
        super(context, call, isOutgoing, parameters, currentLocalSessionId, myVoipParticipant, participantMap, isDradaVoCall, callType);
        // The sensor is enabled only when audio goes to the earpiece and isDradaVoCall is true;
        // handleSessionStopped always turns it off again.
        if(AudioHelper.instance.isEarpiece() && isDradaVoCall) {
            enableProximitySensor(true);
        }
    }

    @Override
    public void checkAttendingParticipantForLargeGroupOnOutgoingSessionStarted() {
        // The listener is stored before the request so that the asynchronous reply, handled in
        // handleEventParticipantList, finds it set.
        mSTWRequestParticipantListListenerForOutgoingSessionStarted = new ConferenceParticipantListener(this);
        getMVoipCall().requestParticipantList();
    }

    @Override
    public String getGroupIdForPrearrangedOrChannel() {
        // Example: a session id "conference_prearranged:abc" returns "abc". An id without that
        // prefix, or a session that is not prearranged, returns null. Parameters take precedence
        // over the stack's own session id.
        if (isPrearrangedGroupCall()) {
            String sessionIdentifierForPrearrangedOrChannel = mParameters != null ?
                    mParameters.getSessionId() : getMVoipCall().getSessionId();
            if (sessionIdentifierForPrearrangedOrChannel.startsWith("conference_prearranged:")) {
                return sessionIdentifierForPrearrangedOrChannel.replace("conference_prearranged:", "");
            }
        }
        return null;
    }

    @Override
    public void handleEventFirstParticipantReached(String participantId, int participantCode, Participant.State newParticipantState) {
        // Only logs; unlike handleEventParticipantReached, no hub notification or event is emitted
        // here.
        Logger.d(Pair.create(CLASS_NAME, "handleEventFirstParticipantReached"), "VOIP|VOIP_STACK", "FirstParticipantReached");
    }

    @Override
    public void handleEventParticipantInvited(SparseArray<ArrayList<PhoneItem>> invitedParticipants) {
        // The superclass handles the invitation first; addInvitedWTPrioritiesMap then extends the
        // map that initWTPrioritiesMap builds when the session starts.
        super.handleEventParticipantInvited(invitedParticipants);
        addInvitedWTPrioritiesMap();
    }

    @Override
    public void handleEventParticipantJoined(String participantSipID, int participantCode, Participant.State participantPreviousState, Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK", " ParticipantJoined with previousParticipantState = " + participantPreviousState + " and newParticipantState = " + newParticipantState);

        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK", "  call status  " + status);
        // Any join while status is not 3, the value the log below labels IN_CALL, promotes the
        // session: status changes, the start time is recorded, the timer starts, then the hub and
        // the bus hear of it. Once status is 3, later joins skip this block, so the timer and
        // start time are set only on this transition.
        if (status != 3) {
            changeStackStatus(3, mIsOutgoing);
            updateCallStartTime();
            mCallTimerManager.start();
            app.call5.CallManager.getInstance().notifySessionInCall(this);
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK", "  call status: IN_CALL  ");
            app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_incall", getSessionIdentifier()));
        }

        // A null id still triggers the promotion above but produces no participant notification or
        // event.
        if (participantSipID == null) {
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK", " participantUpdated is null  ");

        } else if (participantPreviousState == Participant.State.RECONNECTING) {

            // A participant coming back from RECONNECTING is reported as connected rather than
            // joined, so listeners can tell a reconnection from a new arrival.
            app.call5.CallManager.getInstance().notifyParticipantConnected(this, participantSipID, participantCode);
            app.call5.CallManager.getInstance().notifySessionParticipantConnected(this, participantSipID, participantCode);
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK", "  call status: VOIP_CALL_PARTICIPANT_CONNECTED  ");
            app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_connected", getSessionIdentifier(), new VoipParticipant(participantSipID, null, null, null, null, null, participantCode)));

        } else {

            // The +1 accounts for one attending participant who is not on hold. Example: 4
            // attending and 3 ATTENDING_ONHOLD gives 4 == 3 + 1, so the session counts as
            // previously on hold. With 2 on hold it does not, and no resumed event is sent.
            int attendingParticipants = getCountParticipantAttendingInSession();
            int attendingOnholdParticipants = getCountParticipantByState(Participant.State.ATTENDING_ONHOLD);
            boolean isPreviousSessionStateOnHold = attendingParticipants == attendingOnholdParticipants + 1;
            // send event SESSION_RESUMED if I was the only one on hold and not the session is on hold
            boolean isSessionResumed = !iAmOnHold() && isPreviousSessionStateOnHold;
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK", "iAmOnHold: " + iAmOnHold() + "isPreviousSessionStateOnHold" + isPreviousSessionStateOnHold);
            if (isSessionResumed) {
                Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK", "DISPATCH SESSION_RESUMED");

                app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_resumed", getSessionIdentifier()));
            }

            // The joined notifications are always sent on this branch, after the optional resumed
            // event.
            app.call5.CallManager.getInstance().notifyParticipantJoined(this, participantSipID, participantCode);
            app.call5.CallManager.getInstance().notifySessionParticipantJoined(this, participantSipID, participantCode);
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK", "  call status: VOIP_CALL_PARTICIPANT_JOINED  ");
            app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_joined", getSessionIdentifier(), new VoipParticipant(participantSipID, null, null, null, null, null, participantCode)));

        }

    }

    @Override
    public void handleEventParticipantLeft(String participantId, int participantCode, Participant.State participantPreviousState, Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_STACK", " ParticipantLeft with previousParticipantState = " + participantPreviousState + " and newParticipantState = " + newParticipantState);
        // A move to RECONNECTING is reported as reconnecting, not as a departure, and never ends
        // the session.
        if (newParticipantState == Participant.State.RECONNECTING) {

            app.call5.CallManager.getInstance().notifyParticipantReconnecting(this, participantId, participantCode);
            app.call5.CallManager.getInstance().notifySessionParticipantReconnecting(this, participantId, participantCode);
            app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_reconnecting", getSessionIdentifier(), new VoipParticipant(participantId, null, null, null, null, null, participantCode)));

        } else {
            // The session ends only when it is not a large group, AudioDeviceConfig has no
            // stop-call timer, and no other participant remains; in that case no left notification
            // is sent.
            if (needStopSessionWhenNoMoreParticipant() && isSessionWithNoOtherParticipant()) {
                endSession();
            } else {
                boolean isPreviousParticipantStateNotOnHold = participantPreviousState != Participant.State.ATTENDING_ONHOLD;
                Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_STACK", "iAmOnHold: " + iAmOnHold() + "isSessionOnHold " + isSessionOnHold() + "isPreviousParticipantStateNotOnHold" + isPreviousParticipantStateNotOnHold);

                if (!iAmOnHold() && isSessionOnHold() && isPreviousParticipantStateNotOnHold) {
                    Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_STACK", "  dispatchEvent -> SESSION_ON_HOLD");
                    app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_onhold", getSessionIdentifier()));
                }
                app.call5.CallManager.getInstance().notifyParticipantLeft(this, participantId, participantCode);
                app.call5.CallManager.getInstance().notifySessionParticipantLeft(this, participantId, participantCode);
                app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_left", getSessionIdentifier(), new VoipParticipant(participantId, null, null, null, null, null, participantCode)));
            }
        }
    }

    @Override
    public void handleEventParticipantList() {
        // The priorities map is rebuilt before each participant list is parsed.
        initWTPrioritiesMap();
        // The stack groups participant ids by state. Each group is parsed into PhoneItems and
        // inter-AS group aliases, and both SparseArrays are keyed by the same ParticipantStateCode
        // value, so callers can pair the two lists per state.
        Map<Participant.State, String[]> participants = getMVoipCall().getParticipants(Participant.State.ALL_PARTICIPANT);

        SparseArray<List<PhoneItem>> participantsArrayList = new SparseArray<>();
        SparseArray<List<String>> interAsGroupsArrayList = new SparseArray<>();
        for (Participant.State state : participants.keySet()) {
            ArrayList<PhoneItem> participantsList = new ArrayList<>(VoipParticipantParseHelper.getParticipantListByState(mContext, getMVoipCall(), participants.get(state)));
            ArrayList<String> interAsGroups = new ArrayList<>(VoipParticipantParseHelper.getInterAsGroupAliases(getMVoipCall(), participants.get(state)));

            participantsArrayList.put(ParticipantStateCode.fromState(state).code, participantsList);
            interAsGroupsArrayList.put(ParticipantStateCode.fromState(state).code, interAsGroups);
        }

        // The bus event is built directly from the stack by VoipParticipantsMapper, not from the
        // SparseArrays above.
        app.voip2.CallManager.INSTANCE.dispatch(new ParticipantListUpdated(getSessionIdentifier(), VoipParticipantsMapper.toVoipParticipants(getMVoipCall())));

        // listeners
        if (mSTWRequestParticipantListListener != null) {
            // The persistent listener gets both overloads, first with aliases and then without.
            mSTWRequestParticipantListListener.onParticipantListReceived(participantsArrayList, interAsGroupsArrayList);
            mSTWRequestParticipantListListener.onParticipantListReceived(participantsArrayList);
        }

        // The one-shot listener gets only the alias overload and is cleared, so a later list event
        // does not repeat the check it was created for.
        if (null != mSTWRequestParticipantListListenerForOutgoingSessionStarted) {
            mSTWRequestParticipantListListenerForOutgoingSessionStarted.onParticipantListReceived(participantsArrayList, interAsGroupsArrayList);
            mSTWRequestParticipantListListenerForOutgoingSessionStarted = null;
        }
    }

    @Override
    public void handleEventParticipantOnHold(String participantId, int participantCode, Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantOnHold"), "VOIP|VOIP_STACK", "send action VOIP_PARTICIPANT_ON_HOLD, newParticipantState = " + newParticipantState);
        // When the whole session is now on hold, one session-level notification replaces the
        // per-participant ones.
        if (isSessionOnHold()) {
            app.call5.CallManager.getInstance().notifySessionOnHold(this);
            app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_onhold", getSessionIdentifier()));
        } else {
            app.call5.CallManager.getInstance().notifyParticipantOnHold(this, participantId, participantCode);
            app.call5.CallManager.getInstance().notifySessionParticipantOnHold(this, participantId, participantCode);
            app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_onhold", getSessionIdentifier(), new VoipParticipant(participantId, null, null, null, null, null, participantCode)));

        }
    }

    @Override
    public void handleEventParticipantOnResume(String participantId, int participantCode, Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantOnResume"), "VOIP|VOIP_STACK", "send action VOIP_PARTICIPANT_RESUMED, newParticipantState = " + newParticipantState);

        if (iAmOnHold()) {
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantOnResume"), "VOIP|VOIP_Walkie_Talkie", "session is already on hold abort event : ");
            return;
        }

        // This counts ATTENDING participants: with exactly one, the resume is reported as a
        // session resume; with zero or two or more, it is reported for the single participant.
        int sessionOnHold = getCountParticipantByState(Participant.State.ATTENDING);
        if (sessionOnHold == 1) {
            app.call5.CallManager.getInstance().notifySessionResumed(this);
            app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_resumed", getSessionIdentifier()));
        } else {
            app.call5.CallManager.getInstance().notifyParticipantResumed(this, participantId, participantCode);
            app.call5.CallManager.getInstance().notifySessionParticipantResumed(this, participantId, participantCode);
            app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_resumed", getSessionIdentifier(), new VoipParticipant(participantId, null, null, null, null, null, participantCode)));

        }
    }

    @Override
    public void handleEventParticipantReached(String participantId, int participantCode, Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantReached"), "VOIP|VOIP_STACK", "ParticipantReached");
        // Both hub calls take only the session; the participant id and code reach only the
        // dispatched event.
        app.call5.CallManager.getInstance().notifyParticipantReached(this);
        app.call5.CallManager.getInstance().notifySessionReached(this);
        app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_reached", getSessionIdentifier(), new VoipParticipant(participantId, null, null, null, null, null, participantCode)));

    }

    @Override
    public void handleEventParticipantRefused(String participantId, int participantCode, Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP|VOIP_STACK", "send action VOIP_PARTICIPANT_REFUSED, newParticipantState = " + newParticipantState);
        // Same end condition as handleEventParticipantLeft: when the refusal leaves nobody else,
        // the stack is stopped and the refusal reason becomes the session's stored end status.
        if (needStopSessionWhenNoMoreParticipant() && isSessionWithNoOtherParticipant()) {
            if (getMVoipCall() != null) {
                getMVoipCall().stop();
            }
            // reason if no more participant in session
            String participantCodeStatus = newParticipantState.toString();
            // The state's name is the lookup key in ParticipantStateCodes, so the stored and
            // dispatched end status is the code mapped to that name.
            int codeForEndCall = ParticipantStateCodes.stateCodes.get(participantCodeStatus);
            VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(getLocalID());
            ContentValues contentValues = new ContentValues();
            contentValues.put("end_call_status", codeForEndCall);
            VoipSessionProvider.getInstance().updateVoipSession(mContext, voipSessionItem, contentValues);
            // Without a stored session, no stop notification or event is sent.
            if (voipSessionItem == null) {
                Logger.w(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP", " voipSessionItem is null");
                return;
            }
            // The in-memory item gets the same code as the stored row, so notifySessionStopped
            // sees the new status without a reload.
            voipSessionItem.setEndCallStatus(codeForEndCall);

            app.call5.CallManager.getInstance().notifySessionStopped(voipSessionItem);
            app.voip2.CallManager.INSTANCE.dispatch(new SessionStoppedEvent(getSessionIdentifier(), codeForEndCall, getCurrentCallType()));
        } else {
            // Otherwise only this participant is reported. Its code comes from
            // ParticipantStateCode, not the name table used above, and the bus gets a
            // ParticipantLeftEvent that carries it.
            int participantEndCallStatusCode = ParticipantStateCode.fromState(newParticipantState).code;
            app.call5.CallManager.getInstance().notifyParticipantRefused(this, participantId, participantEndCallStatusCode, participantCode);
            app.call5.CallManager.getInstance().notifySessionParticipantRefused(this, participantId, participantEndCallStatusCode, participantCode);
            app.voip2.CallManager.INSTANCE.dispatch(new ParticipantLeftEvent("voip.voipParticipant.state_refused", getSessionIdentifier(), new VoipParticipant(participantId, null, null, null, null, null, participantCode), participantEndCallStatusCode));

        }
    }

    /**
     * Logs a warning and does nothing else; transfers are not handled for this session type.
     */
    @Override
    public void handleEventParticipantTransfer(int ParticipantTransferEventCode) {
        // not impl for audio conference
        Logger.w(Pair.create(CLASS_NAME, "handleEventParticipantTransfer"), "VOIP|VOIP_Walkie_Talkie", "Call Transfer feature is not available yet in Audio conference session ");
    }

    @Override
    public void handleIncomingSessionStarted() {
        Logger.d(Pair.create(CLASS_NAME, "handleIncomingSessionStarted"), "VOIP|VOIP_Call", "handleIncomingSessionStarted ");
        // The large-group flag is read from the stack once the session starts;
        // needStopSessionWhenNoMoreParticipant depends on it, so events handled before this see
        // the earlier value.
        mIsLargeGroup = getMVoipCall().isInLargeGroup();
        Logger.d(Pair.create(CLASS_NAME, "handleIncomingSessionStarted"), "VOIP|VOIP_Call", "mIsLargeGroup = " + isInLargeGroup());
        initWTPrioritiesMap();
    }

    @Override
    public void handleOutgoingSessionStarted() {
        // A blank local id skips all database work; the priorities map is still initialized at the
        // end.
        if (!StringUtils.isBlank(getLocalID())) {
            mIsLargeGroup = getMVoipCall().isInLargeGroup();
            Logger.d(Pair.create(CLASS_NAME, "handleOutgoingSessionStarted"), "VOIP|VOIP_Call", "mIsLargeGroup = " + isInLargeGroup());
            VoipSessionItem vsi = VoipSessionProvider.getInstance().getVoipSessionByLocalId(getLocalID());
            if (vsi != null) {
                ContentValues cv2 = new ContentValues();
                // The stored session row gets the stack's session id now that the outgoing session
                // exists.
                cv2.put("session_id", getSessionID());
                VoipSessionProvider.getInstance().updateVoipSession(mContext, vsi, cv2);
                // Without parameters the method returns here, so initWTPrioritiesMap at the end is
                // not reached on this path.
                if (mParameters == null)
                    return;
                ContentValues contentValues = new ContentValues();
                // The thread of the requested group is marked 0 for audio_conference_in_progress
                // and the thread of the stack's group is marked 1. When both ids name the same
                // thread, the second write, 1, is what remains.
                ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadByGroupId(mParameters.getSessionGroupId());
                IntContentValues.putIntValue(0, contentValues, "audio_conference_in_progress")
                        .updateThread(mContext, threadItem, contentValues);

                contentValues = new ContentValues();
                threadItem = ThreadDataProvider.getInstance().getThreadByGroupId(getMVoipCall().getGroupId());
                IntContentValues.putIntValue(1, contentValues, "audio_conference_in_progress")
                        .updateThread(mContext, threadItem, contentValues);

                // For a prearranged id such as "conference_prearranged:g1", the group contact g1
                // records the stack's group id as its prearranged audio conference group.
                if(!StringUtils.isBlank(mParameters.getSessionId()) && mParameters.getSessionId().startsWith("conference_prearranged:")){
                    String groupId = mParameters.getSessionId().replace("conference_prearranged:","");
                    ContactItem item = ContactDataProvider.getInstance()
                            .getGroupContactByGroupId(mContext,
                                    groupId);
                    ContentValues cv = new ContentValues();
                    cv.put("prearranged_audio_conference_group_id", getMVoipCall().getGroupId());
                    ContactDataProvider.getInstance().updateContact(mContext, item, cv);
                }
            }
        }
        initWTPrioritiesMap();
    }

    @Override
    public void handleReconnecting() {
        Logger.i(Pair.create(CLASS_NAME, "handleReconnecting"), "VOIP|VOIP_Call", "session is reconnecting");
        // This method only ever sets mIsReconnecting to true, so while it stays true, repeated
        // callbacks reach the hub and the bus only once.
        if (mIsReconnecting) {
            return;
        }
        if (getMVoipCall() != null) {
            Logger.i(Pair.create(CLASS_NAME, "handleReconnecting"), "VOIP|VOIP_Call", "reconnecting configured timeout is : " + getMVoipCall().getAutoreconnectionTimeout() + " sec");
        }
        // The flag is set before the manager and listeners are called, so a callback triggered
        // from them returns early.
        mIsReconnecting = true;
        VoipSessionManager.getInstance().killSessionReconnectingWithAck(getSessionIdentifier());
        app.call5.CallManager.getInstance().notifySessionReconnecting(this);
        app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_reconnecting", getSessionIdentifier()));
    }

    @Override
    public void handleSessionStopped(int stopReason, boolean isMandDownActive) {
        Logger.d(Pair.create(CLASS_NAME, "handleSessionStopped"), "VOIP|VOIP_STACK", ConfigurationLabelHelper.getLabel("stopReason : ", stopReason));
        // Teardown runs before any status is written: the session leaves the manager, the
        // proximity sensor and audio mode are reset, the communication device is cleared and the
        // timer is stopped.
        VoipSessionManager.getInstance().removeVoipSession(mContext, this);
        enableProximitySensor(false);
        AudioHelper.instance.setNormalAudioMode();
        AudioOutputManager.INSTANCE.getAudioOutputState().clearCommunicationDevice();
        mCallTimerManager.stop();
        // updateEndCallStatus writes stopReason only if the row's end status is still -1, so a
        // code stored earlier, for example by handleEventParticipantRefused, is kept.
        updateEndCallStatus(stopReason);
        // status is checked before changeStackStatus sets 4 below, so a repeated stop with status
        // already 4 never calls handleNoNetworkStatus again for stopReason 8.
        if (status != 4) {
            if (stopReason == 8) {
                handleNoNetworkStatus();
            }
        }
        changeStackStatus(4, mIsOutgoing);
        // Without a stored row, the hub call, the bus event and the session cleanup are all
        // skipped.
        VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(getLocalID());
        if (voipSessionItem == null) {
            Logger.w(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP", " voipSessionItem is null");
            return;
        }

        app.call5.CallManager.getInstance().notifySessionStopped(voipSessionItem);
        app.voip2.CallManager.INSTANCE.dispatch(new SessionStoppedEvent(getSessionIdentifier(), stopReason, getCurrentCallType()));
        // Cleanup keyed by session id runs last, after the hub and the bus have seen the stop.
        app.voip2.CallManager.handleSessionCleanup(getSessionID());
    }

    /**
     * Blank phone or email become null before the stack call; returns false when there is no
     * stack. This overload forwards displayName, while the other forwards a group alias and a
     * video flag.
     */
    @Deprecated
    public boolean inviteNewParticipants(String phoneNumber, String email, String displayName) {
        Logger.i(Pair.create(CLASS_NAME, "inviteNewParticipants"), "VOIP|VOIP_STACK", "inviteNewParticipants");

        if (getMVoipCall() != null) {
            if (StringUtils.isBlank(phoneNumber))
                phoneNumber = null;
            if (StringUtils.isBlank(email))
                email = null;
            return getMVoipCall().inviteNewParticipants(phoneNumber, email, displayName);
        }
        return false;
    }

    /**
     * Same blank-to-null rule as the older overload; the stack receives isVideo before
     * userGroupAlias, the reverse of this method's parameter order.
     */
    public boolean inviteNewParticipants(String phoneNumber, String email, String userGroupAlias, boolean isVideo) {
        Logger.i(Pair.create(CLASS_NAME, "inviteNewParticipants"), "VOIP|VOIP_STACK", "inviteNewParticipants");

        if (getMVoipCall() != null) {
            if (StringUtils.isBlank(phoneNumber))
                phoneNumber = null;
            if (StringUtils.isBlank(email))
                email = null;
            return getMVoipCall().inviteNewParticipants(phoneNumber, email, isVideo, userGroupAlias);
        }
        return false;
    }

    /**
     * Merged when the stack reports a non-empty merged id string; both null and empty mean not
     * merged.
     */
    public boolean isMergedSession() {
        String mergedSessionIds = getMVoipCall().getMergedSessionIds();
        return null != mergedSessionIds && !mergedSessionIds.isEmpty();
    }

    @Override
    public boolean isPrearrangedGroupCall() {
        // The prefix test is case-sensitive; a null Parameters or a null session id gives false.
        return null != mParameters &&
                null != mParameters.getSessionId() &&
                mParameters.getSessionId().startsWith("conference_prearranged:");
    }

    @Override
    public boolean needStopSessionWhenNoMoreParticipant() {
        // A large group never stops because participants are gone; otherwise stopping is wanted
        // only when AudioDeviceConfig has no stop-call timer.
        if (mIsLargeGroup) {
            Logger.d(Pair.create(CLASS_NAME, "needStopSessionWhenNoMoreParticipant"), "VOIP|VOIP_STACK", "large group : needStopSessionWhenNoMoreParticipant = false ");
            return false;
        } else {
            return AudioDeviceConfig.getStopCallTimer() == null ? true : false;
        }
    }

    @Override
    public void refreshSpeaker() {
        // The audio mode is refreshed first and the previous output route is restored on top of
        // it.
        final AudioHelper audioRouter = AudioHelper.instance;
        audioRouter.refreshAudioMode();
        audioRouter.redirectAudioOutputToPreviousState();
    }

    /**
     * Replaces any earlier listener; the reply arrives through handleEventParticipantList, which
     * keeps this listener for later lists too.
     */
    public void requestParticipantList(STWRequestParticipantListListener listener) {
        mSTWRequestParticipantListListener = listener;
        getMVoipCall().requestParticipantList();
    }

    @Override
    public void resumeSession() {
        super.resumeSession();
    }

    @Override
    public void startSession() {
        Logger.d(Pair.create(CLASS_NAME, "startSession"), "VOIP|VOIP_STACK", "Start session ");
        Logger.d(Pair.create(CLASS_NAME, "startSession"), "VOIP|VOIP_STACK", "mIsOutgoing =" + mIsOutgoing);
        Logger.d(Pair.create(CLASS_NAME, "startSession"), "VOIP|VOIP_STACK", "mIsDradaVoCall =" + mIsDradaVoCall);

        // status 2 is set before super.startSession runs. Audio output is initialized only when
        // the session is not to be put on hold after it starts. With no stack, nothing changes and
        // only an error is logged.
        if (getMVoipCall() != null) {
            status = 2;
            if (!mNeedPutOnHoldAfterSessionStarted) {
                AudioHelper.instance.initAudioOutput(this);
            }
            super.startSession();
        } else
            Logger.e(Pair.create(CLASS_NAME, "startSession"), "VOIP", " voip stack is null");
    }

    @Override
    public void updateEndCallStatus(int endCallStatus) {
        Logger.d(Pair.create(CLASS_NAME, "updateEndCallStatus"), "VOIP|VOIP_STACK", ConfigurationLabelHelper.getLabel(" end call status ", endCallStatus));
        String currentLocalSessionId = getLocalID();
        // A blank local id cannot match a stored row, so nothing is written.
        if (StringUtils.isBlank(currentLocalSessionId)) {
            Logger.e(Pair.create(CLASS_NAME, "updateEndCallStatus"), "VOIP", " currentLocalSessionId is null");
            return;
        }

        VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(currentLocalSessionId);
        // Only a row whose end status is still -1 is written, so the first stored end status is
        // never replaced.
        if (voipSessionItem != null && voipSessionItem.getEndCallStatus() == -1) {
            ContentValues cv = new ContentValues();

            String strEndCallTime = String.valueOf(System.currentTimeMillis());
            // Verify if startCallTime is valid and endCallTime is not valid to update it
            String startCallTime = voipSessionItem.getStartCallTime();
            String endCallTime = voipSessionItem.getEndCallTime();
            // The end time is filled only if a start time exists (not blank or "0") and no end
            // time is set. Example: start "5000" with end "0" gets the current millis; start "0"
            // gets only the status.
            if (!StringUtils.isBlank(startCallTime) && !startCallTime.equals("0")) {
                if (StringUtils.isBlank(endCallTime) || endCallTime.equals("0")) {
                    cv.put("end_call_time", strEndCallTime);
                }
            }
            cv.put("end_call_status", endCallStatus);
            VoipSessionProvider.getInstance().updateVoipSession(mContext, voipSessionItem, cv);
        }
    }

    /**
     * This and the two overrides below are empty: session updates, transfer failures and stack
     * status changes cause no action here.
     */
    @Override
    public void handleSessionUpdated(STWVCall updatedVoipCall) {
    }

    @Override
    public void handleSessionTransferFailed() {
    }
    @Override
    public void onVoipStackStatusChanged(int previousCallStatus, int newCallStatus) {

    }
}
