/*
 * Manages one VoIP call session on top of AbstractVoipCall. It reacts to stack callbacks about
 * participants (reached, joined, left, refused, on hold, resumed, transfer) and about the session
 * (started, reconnecting, stopped). For each it moves the call status with changeStackStatus,
 * stores end status and end time through VoipSessionProvider, and announces the change twice:
 * through the notify methods of CallManager and as events dispatched on app.voip2.CallManager.
 * Transfer handling shares mCallTransferor, mCallTransferSubType and mTransferToParticipant across
 * the transfer, joined, left, refused and transfer-failed handlers, which set these fields and
 * later clear them. Forwarding on refusal creates a new local session record and switches the
 * call's local id to it. The video helpers pick the camera, the displays and the zoom, and most of
 * them return false unless the session media is AUDIOVIDEO.
 */
package com.dormeren.smartms.lib.core.network.voip;

import app.call5.CallManager;
import app.media.AudioHelper;
import app.media.CommonUtil;
import app.media.RecipientUtil;
import app.media.StringUtil;
import app.voip3.VoipHelperTask;
import v4.AudioDeviceConfig;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api_ktx.call.events.ForwardEvent;
import com.dormeren.smartms.lib.core.api_ktx.call.events.ParticipantEvents;
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents;
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent;
import com.dormeren.smartms.lib.core.api_ktx.call.events.TransferEvent;
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.Call;
import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.call.Parameters;
import com.dormeren.smartms.voip.call.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class STWFreeCall extends AbstractVoipCall {

    private static final String CLASS_NAME = "STWFreeCall";

    /**
     * Compared only against the international number of a forward target when there is exactly
     * one; on a match handleCallForwarded records the end status but creates no new session
     * record.
     */
    private static final String FORWARDED_TO_VOICE_MAIL = "voicemail";

    /**
     * The forward flag is not handed to super, which receives false, but is kept in
     * mIsDradaVoCall; startSession turns the speaker on when isDradaVoCall() is true.
     */
    @Deprecated
    public STWFreeCall(final Context context, Call vCall, boolean isOutgoingCall, Parameters parameters, String sessionID,
                       PhoneItem recipient, double creationTime, boolean isForward, boolean isConference, int callType,
                       double callStartTime, String localSessionId) {
        super(context, vCall, isOutgoingCall, parameters, sessionID, recipient, creationTime, false, isConference, callType,
                callStartTime, localSessionId);
        mIsDradaVoCall = isForward;
    }

    public STWFreeCall(final Context context, Call vCall, boolean isOutgoingCall, Parameters parameters, Integer callStartTime,
                           VoipParticipant recipient, Map<Participant.State, List<VoipParticipant>> invitedParticipants,
                           boolean isConference, VoipParticipant callTransferParticipant, Integer callType) {
        super(context, vCall, isOutgoingCall, parameters, callStartTime, recipient, invitedParticipants, isConference, callType);
        // With a transfer participant, the call starts with a known transferor id and name, which
        // the transfer checks in isCallTransferAllowed and the participant handlers read later
        // through getCallTransferor().
        if (callTransferParticipant != null) {
            mCallTransferor = callTransferParticipant.getIdentifier();
            mCallTransferorName = callTransferParticipant.getDisplayName();
        }
        // The proximity sensor is enabled here only for conference calls whose audio is on the
        // earpiece; handleSessionStopped always disables it.
        if (AudioHelper.instance.isEarpiece() && isConference)
            enableProximitySensor(true);
    }

    /**
     * Runs after handleEventParticipantTransfer has already set status 5, so the middle branch
     * depends only on whether mTransferToParticipant is known. On an outgoing call the target is
     * built from the last updated participant's msisdn with index 1, and an in-transfer event is
     * sent. On an incoming call with a known target a success event is sent. Otherwise only the
     * sub type is set to received, and no event is sent.
     */
    private void _handleEventParticipantTransfer() {
        String transferedParticipantId = getLastUpdatedParticipantMsisdn();
        // Check if the call is transferred by ME
        if (mIsOutgoing) {
            mTransferToParticipant = constructVoipParticipant(transferedParticipantId, null, null, null, 1);
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_Call", " VOIP_CALL_SESSION_IN_TRANSFER ");
            mCallTransferSubType = "voip.call.in.transfer";
            app.voip2.CallManager.INSTANCE.dispatch(new TransferEvent("voip.session.in.transfer", getSessionIdentifier(), mTransferToParticipant));
        } else if (status == 5 && mTransferToParticipant != null) { // Check if the call is transferred to ME
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_Call", " VOIP_CALL_SESSION_TRANSFER_SUCCESS ");
            mCallTransferSubType = "voip.call.transferred";
            app.voip2.CallManager.INSTANCE.dispatch(new TransferEvent("voip.session.transfer.success", getSessionIdentifier(), mTransferToParticipant));
        } else {
            mCallTransferSubType = "voip.call.transfer.received";
        }
    }

    /**
     * Runs only for video sessions and from startSession, before super.startSession. An external
     * camera, present when getExternalCameras() is non-null, wins over the built-in ones.
     * Otherwise the id from getCameraId(true) is used, and mIsFrontCamera is set so that
     * toggleCamera next asks for getCameraId(false).
     */
    private void initCamera() {
        if (isVideoCallSession()) {
            final boolean existExternalCamera = app.voip2.CallManager.getExternalCameras() != null;

            Logger.i(Pair.create(CLASS_NAME, "initCamera"), "VIDEO_STREAMING", "existExternalCamera " + existExternalCamera);
            if (existExternalCamera){
                int externalCameraId = app.voip2.CallManager.cameraIdUvc;
                getMVoipCall().setVideoCameraId(externalCameraId);
            }
            else {
                int frontalCameraId = CommonUtil.getCameraId(true);
                Logger.d(Pair.create(CLASS_NAME, "initCamera"), "VIDEO_STREAMING",
                        "camera id for video streaming " + frontalCameraId);
                // A -1 id from getCameraId means no such camera, so the stack camera and
                // mIsFrontCamera are left as they are.
                if (frontalCameraId != -1) {
                    Logger.d(Pair.create(CLASS_NAME, "initCamera"), "VIDEO_STREAMING",
                            "camera id for video streaming " + frontalCameraId);
                    boolean success = getMVoipCall().setVideoCameraId(frontalCameraId);
                    Logger.d(Pair.create(CLASS_NAME, "initCamera"), "VIDEO_STREAMING",
                            "camera id for video streaming  success " + success);
                    mIsFrontCamera = true;
                }
            }
        }
    }

    public double getVideoRemoteZoomFactor() {
        return getMVoipCall().getVideoRemoteZoomFactor();
    }

    /**
     * First writes the end status into the record of the current local id; this must happen before
     * setLocalID below switches getLocalID to the new record. If there are targets and they are
     * not the single voicemail target, a new local session is created for them and linked to the
     * same stack session id. Example: forwardedTo holds one item whose number is "voicemail", so
     * only end_call_status is written.
     */
    public void handleCallForwarded(List<PhoneItem> forwardedTo, int call_end_status) {
        Logger.i(Pair.create(CLASS_NAME, "handleCallForwarded"), "VOIP|VOIP_Call", "Call is forwarded to : " + forwardedTo);

        final VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(
                getLocalID());

        ContentValues contentValues = new ContentValues();
        contentValues.put("end_call_status", call_end_status);
        VoipSessionProvider.getInstance().updateVoipSession(mContext, voipSessionItem, contentValues);

        if (forwardedTo == null || forwardedTo.size() == 0) {
            Logger.w(Pair.create(CLASS_NAME, "handleCallForwarded"), "VOIP|VOIP_STACK", "participantInvitedPhoneMap is null or empty");
        } else {
            // check if this forward is to VoiceMail
            if (forwardedTo.size() == 1 && FORWARDED_TO_VOICE_MAIL.equals(forwardedTo.get(0).getInternationalNumber())) {
                Logger.w(Pair.create(CLASS_NAME, "handleCallForwarded"), "VOIP|VOIP_STACK", "no need to create voipSessionItem");
            } else {
                String swTO = RecipientUtil.getPhoneNumbersWithFqdnSeparated(forwardedTo);

                String oldLocalSessionId = getLocalID();
                PhoneItem mSender = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(mContext);

                Logger.d(Pair.create(CLASS_NAME, "handleCallForwarded"), "VOIP|VOIP_STACK", "swTO : " + swTO);
                // The parameters are changed before VoipHelperTask is built, because the task
                // receives the same getParameters() object.
                if (getParameters() != null) {
                    getParameters().setTo(swTO);
                }

                String participantsList = RecipientUtil.joinOtherNumbers(forwardedTo, null);
                VoipHelperTask vCallTask = new VoipHelperTask(mContext, null, getParameters(), mSender, true, participantsList, false);
                // execute returns the local id of the newly created session record; it may be
                // blank, which is handled below.
                String newLocalSessionId = vCallTask.execute(3);

                final VoipSessionItem newVoipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(
                        newLocalSessionId);
                // Copying getSessionID() links the new local record to the stack session that is
                // still running, as handleOutgoingSessionStarted does for the first record.
                if (newVoipSessionItem != null) {
                    ContentValues newValues = new ContentValues();
                    newValues.put("session_id", getSessionID());
                    VoipSessionProvider.getInstance().updateVoipSession(mContext, newVoipSessionItem, newValues);
                }

                Logger.d(Pair.create(CLASS_NAME, "handleCallForwarded"), "VOIP|VOIP_STACK", "newLocalId : " + newLocalSessionId
                        + ", old session local id : " + oldLocalSessionId);
                // A blank new id leaves the call on its old local record, so later end-status
                // updates still go to the old one.
                if (!StringUtil.isBlank(newLocalSessionId)) {
                    setLocalID(newLocalSessionId);
                } else {
                    Logger.w(Pair.create(CLASS_NAME, "handleCallForwarded"), "VOIP|VOIP_STACK", "newLocalId is null");
                }
            }
        }
    }

    @Override
    public void handleEventFirstParticipantReached(String participantId, int participantIndex, Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventFirstParticipantReached"), "VOIP|VOIP_STACK", "FirstParticipantReached");
        // Unused Event
    }

    /**
     * Takes one of three paths. A participant back from RECONNECTING only gets connected
     * notifications. While the status is 5, a join is treated as part of a transfer. Otherwise the
     * first join starts the call: start time, timer, status 3 and the in-call events. A later join
     * while the status is already 3 sends nothing from this method.
     */
    @Override
    public void handleEventParticipantJoined(String participantId, int participantIndex, Participant.State previousParticipantState,
                                             Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK",
                " ParticipantJoined with previousParticipanState = " + previousParticipantState + " and newParticipantState = " + newParticipantState);
        if (previousParticipantState == Participant.State.RECONNECTING) {
            CallManager.getInstance().notifyParticipantConnected(this, participantId, participantIndex);
            CallManager.getInstance().notifySessionParticipantConnected(this, participantId, participantIndex);
            app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_connected", getSessionIdentifier(), constructVoipParticipant(participantId, null, null, null, participantIndex)));
        } else {
            if (status == 5) {
                Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK",
                        " getAttendingParticipantsCount() = " + getAttendingParticipantsCount());

                // isTransferorJoined is true only when the first part of the parsed transferor id
                // equals participantId after trimming. Example: a parsed pair with first "123" and
                // a participant "123 " give true.
                boolean isTransferorJoined = false;
                if (getMVoipCall() != null) {
                    String participantInformation = participantId;
                    if (participantInformation != null) {
                        String transferorId = getMVoipCall().getTransferor();
                        if (!StringUtil.isBlank(transferorId)) {
                            Pair<String, String> recipientPair = RecipientUtil.parseRecipient(transferorId);
                            if (recipientPair != null && recipientPair.first != null) {
                                isTransferorJoined = StringUtil.equalsTrimmed(recipientPair.first, participantInformation);
                            }
                        }
                    }
                }

                Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_STACK",
                        " isTransferorJoined " + isTransferorJoined);
                Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantJoined"), "VOIP|VOIP_Call",
                        " VOIP_CALL_SESSION_TRANSFEREE_JOINED ");

                // The sub type is changed only on the receiving side; the outgoing side keeps the
                // value set by _handleEventParticipantTransfer.
                if (!mIsOutgoing) {
                    mCallTransferSubType = "voip.call.transferred.incall"; //when i am the transferred
                }
                app.voip2.CallManager.INSTANCE.dispatch(new TransferEvent("voip.session.transferee.joined", getSessionIdentifier(), mTransferToParticipant));
                // The count covers attending, on-hold and reconnecting participants. Example: the
                // transferor has left and the new party joins, so the count is 1 and the joiner is
                // not the transferor; the transfer completes, the status returns to 3, and the
                // transferor and sub type are cleared. If the single counted party is the
                // transferor, the status stays 5.
                int countParticipantInSession = getCountParticipantByState(Participant.State.ATTENDING);
                countParticipantInSession = countParticipantInSession + getCountParticipantByState(Participant.State.ATTENDING_ONHOLD);
                countParticipantInSession = countParticipantInSession + getCountParticipantByState(Participant.State.RECONNECTING);
                if (countParticipantInSession == 1 && !isTransferorJoined) {
                    //Supported only 1 participant other than sender : the call will transferred.
                    changeStackStatus(3, mIsOutgoing);

                    Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_Call",
                            " VOIP_CALL_SESSION_TRANSFER_COMPLETED ");
                    app.voip2.CallManager.INSTANCE.dispatch(new TransferEvent("voip.session.transfer.completed", getSessionIdentifier(), mTransferToParticipant));
                    // Reset call transfer & current transfer sub type
                    mCallTransferor = null;
                    mCallTransferSubType = null;
                }

                CallManager.getInstance().notifyParticipantJoined(this, participantId, participantIndex);
                CallManager.getInstance().notifySessionParticipantJoined(this, participantId, participantIndex);
                app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_joined", getSessionIdentifier(), constructVoipParticipant(participantId, null, null, null, participantIndex)));

            } else {
                if (status != 3) {
                    updateCallStartTime();

                    if (mCallTimerManager != null)
                        mCallTimerManager.start();

                    changeStackStatus(3, mIsOutgoing);
                    CallManager.getInstance().notifySessionInCall(this);
                    app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_incall", getSessionIdentifier()));
                }
            }
        }
    }

    /**
     * A participant moving to RECONNECTING only produces reconnecting notifications and is not
     * treated as gone. If the session must stop when empty and nobody else remains, endSession
     * runs and no left notifications are sent. Otherwise, while a transfer is pending with one
     * party left, the status returns to 3, and the transfer counts as completed when the
     * transferor is the one who left and as aborted otherwise.
     */
    @Override
    public void handleEventParticipantLeft(String participantId, int participantIndex, Participant.State previousParticipantState,
                                           Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_Call", " new voipParticipant state " + newParticipantState);
        //New Participant RECONNECTING State
        if (newParticipantState == Participant.State.RECONNECTING) {
            CallManager.getInstance().notifyParticipantReconnecting(this, participantId, participantIndex);
            CallManager.getInstance().notifySessionParticipantReconnecting(this, participantId, participantIndex);
            app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_reconnecting", getSessionIdentifier(), constructVoipParticipant(participantId, null, null, null, participantIndex)));
        } else if (needStopSessionWhenNoMoreParticipant() && isSessionWithNoOtherParticipant()) {
            endSession();
        } else {
            int countParticipantInSession = getCountParticipantByState(Participant.State.ATTENDING);
            countParticipantInSession = countParticipantInSession + getCountParticipantByState(Participant.State.ATTENDING_ONHOLD);
            countParticipantInSession = countParticipantInSession + getCountParticipantByState(Participant.State.RECONNECTING);
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_Call",
                    " countParticipantInSession " + countParticipantInSession);
            if (getCallStatus() == 5 && countParticipantInSession == 1) {
                changeStackStatus(3, mIsOutgoing);
                // get the transferor's id
                String id = getCallTransferor();
                // Only the part before the first "@" is compared, so a transferor stored as
                // 456@suffix matches a participant id of 456.
                if (id != null && id.contains("@")) {
                    id = id.split("@")[0];
                }
                if (id != null && id.equals(participantId)) {

                    Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_Call", " VOIP_CALL_SESSION_TRANSFER_COMPLETED ");
                    app.voip2.CallManager.INSTANCE.dispatch(new TransferEvent("voip.session.transfer.completed", getSessionIdentifier(), mTransferToParticipant));
                    mCallTransferSubType = null;
                } else {
                    Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_Call", " VOIP_CALL_SESSION_TRANSFER_ABORTED ");
                    app.voip2.CallManager.INSTANCE.dispatch(new TransferEvent("voip.session.transfer.aborted", getSessionIdentifier(), mTransferToParticipant));
                    mCallTransferSubType = null;
                }
                // Reset call transferor
                mCallTransferor = null;
            }
            CallManager.getInstance().notifyParticipantLeft(this, participantId, participantIndex);
            CallManager.getInstance().notifySessionParticipantLeft(this, participantId, participantIndex);
            app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_left", getSessionIdentifier(), constructVoipParticipant(participantId, null, null, null, participantIndex)));
        }
    }

    @Override
    public void handleEventParticipantList() {
    }

    /**
     * Any participant going on hold also marks the whole session on hold, so both participant and
     * session notifications and events are sent.
     */
    @Override
    public void handleEventParticipantOnHold(String participantId, int participantIndex, Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantOnHold"), "VOIP|VOIP_Call", " new voipParticipant state " + newParticipantState);
        CallManager.getInstance().notifyParticipantOnHold(this, participantId, participantIndex);
        CallManager.getInstance().notifySessionParticipantOnHold(this, participantId, participantIndex);
        app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_onhold", getSessionIdentifier(), constructVoipParticipant(participantId, null, null, null, participantIndex)));
        CallManager.getInstance().notifySessionOnHold(this);
        app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_onhold", getSessionIdentifier()));
    }

    /**
     * Mirrors the on-hold handler: one participant resuming also sends the session resumed
     * notification and event.
     */
    @Override
    public void handleEventParticipantOnResume(String participantId, int participantIndex, Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantOnResume"), "VOIP|VOIP_Call", " new voipParticipant state " + newParticipantState);
        CallManager.getInstance().notifyParticipantResumed(this, participantId, participantIndex);
        CallManager.getInstance().notifySessionParticipantResumed(this, participantId, participantIndex);
        app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_resumed", getSessionIdentifier(), constructVoipParticipant(participantId, null, null, null, participantIndex)));
        CallManager.getInstance().notifySessionResumed(this);
        app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_resumed", getSessionIdentifier()));
    }

    /**
     * The CallManager notifications carry only the call, while the dispatched event also carries
     * the participant built from participantId and participantIndex.
     */
    @Override
    public void handleEventParticipantReached(String participantId, int participantIndex, Participant.State newParticipantState) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantReached"), "VOIP|VOIP_STACK", "ParticipantReached");
        CallManager.getInstance().notifyParticipantReached(this);
        CallManager.getInstance().notifySessionReached(this);
        app.voip2.CallManager.INSTANCE.dispatch(new ParticipantEvents("voip.voipParticipant.state_reached", getSessionIdentifier(), constructVoipParticipant(participantId, null, null, null, participantIndex)));
    }

    /**
     * The end status is looked up in ParticipantStateCodes by the state's string form. The record
     * is fetched before any forward, so it is the old local record. If others remain, a pending
     * transfer with one party left is treated as refused by the transferee. Otherwise the refusal
     * may start a forward, and in both cases the transferor is cleared. If nobody remains, the end
     * status is saved, the stack call is stopped and the stop is announced.
     */
    @Override
    public void handleEventParticipantRefused(String participantId, int participantIndex, Participant.State newParticipantState) { // when the sender is refused all its items are destroyed here exceptforwarded calls
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP|VOIP_Call", " new voipParticipant state " + newParticipantState);

        final VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(
                getLocalID());

        String jsonString = newParticipantState.toString();
        final int call_end_status = ParticipantStateCodes.stateCodes.get(jsonString);

        Map<Pair<String, String>, Integer> lostConnectionInformation = new HashMap<>();

        // Read before any state change, so a forward uses the invited participants as they were at
        // the moment of the refusal.
        ArrayList<PhoneItem> forwardedTo = getInvitedParticipantPhoneItems();

        if (!isSessionWithNoOtherParticipant()) {

            int countParticipantInSession = getCountParticipantByState(Participant.State.ATTENDING);
            countParticipantInSession = countParticipantInSession + getCountParticipantByState(Participant.State.ATTENDING_ONHOLD);
            countParticipantInSession = countParticipantInSession + getCountParticipantByState(Participant.State.RECONNECTING);

            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP|VOIP_Call",
                    " countParticipantInSession = " + countParticipantInSession);
            Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP|VOIP_Call",
                    " Call Status is " + getCallStatus());

            if (getCallStatus() == 5 && countParticipantInSession == 1) {
                // call is transferred
                Logger.i(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP|VOIP_Call", " Call has been transferred");
                changeStackStatus(3, mIsOutgoing);

                // Here the code passed to the notify methods comes from
                // ParticipantStateCode.fromState, not from the stateCodes map used for
                // call_end_status.
                final int stackStatus = ParticipantStateCode.fromState(newParticipantState).code;
                CallManager.getInstance().notifyParticipantRefused(this, participantId, stackStatus, participantIndex);
                CallManager.getInstance().notifySessionParticipantRefused(this, participantId, stackStatus, participantIndex);
                Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_Call", " VOIP_CALL_SESSION_TRANSFEREE_REFUSED ");
                app.voip2.CallManager.INSTANCE.dispatch(new TransferEvent("voip.session.transferee.refused", getSessionIdentifier(), mTransferToParticipant));
                mCallTransferSubType = null;
                mTransferToParticipant = null;
            }
            // call if forwarded
            else if (forwardedTo != null && forwardedTo.size() > 0 && !isCallForwarded &&
                    (call_end_status == 2 || call_end_status == 4 || call_end_status == 3)) {
                Logger.i(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP|VOIP_Call", " Call has been forwarded");
                // The flag is set before forwarding, so a second refusal on this call doesn't
                // forward again.
                isCallForwarded = true;
                handleCallForwarded(forwardedTo, call_end_status);
                String swTo = RecipientUtil.getPhoneNumbersWithFqdnSeparated(forwardedTo);
                // An empty destination string gives a null array instead of an array holding one
                // empty entry; otherwise the FQDN-separated string is split on commas.
                String[] toPhones = swTo.isEmpty() ? null : swTo.split(",");
                // The forward is announced only when the old record has an id and a transferor is
                // known; the forward itself has already run.
                if (voipSessionItem != null && voipSessionItem.getId() != null && getCallTransferor() != null) {
                    CallManager.getInstance().notifySessionForwarded(voipSessionItem.getId(), this, getCallTransferor(), toPhones);
                    Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP|VOIP_Call", "forwardedBy = " + getCallTransferor());
                    app.voip2.CallManager.INSTANCE.dispatch(new ForwardEvent(getSessionIdentifier(), getCallTransferor()));
                }
            }

            // Reset call transferor
            mCallTransferor = null;
        } else {

            ContentValues contentValues = new ContentValues();
            contentValues.put("end_call_status", call_end_status);
            VoipSessionProvider.getInstance().updateVoipSession(mContext, voipSessionItem, contentValues);

            // The in-memory item gets the same end status, because the stopped event below reads
            // it back through getEndCallStatus.
            if (voipSessionItem != null) {
                voipSessionItem.setEndCallStatus(call_end_status);
            }
            if (getMVoipCall() != null)
                getMVoipCall().stop();

            if (voipSessionItem != null) {
                CallManager.getInstance().notifySessionStopped(voipSessionItem);
                int stopReason = voipSessionItem.getEndCallStatus();
                app.voip2.CallManager.INSTANCE.dispatch(new SessionStoppedEvent(getSessionIdentifier(), stopReason, getCurrentCallType()));
            } else {
                // Without a record the method returns before handleSessionCleanup, so cleanup for
                // this session id does not happen on this path.
                Logger.w(Pair.create(CLASS_NAME, "handleEventParticipantRefused"), "VOIP", " voipSessionItem is null");

                return;
            }

            app.voip2.CallManager.handleSessionCleanup(getSessionID());
        }
    }

    /**
     * The destination is the international number of the first participant returned by
     * getParticipantByState(3); the array keeps one null entry when there is none. The status is
     * set to 5 before the notification and before _handleEventParticipantTransfer, whose incoming
     * branch needs status 5.
     */
    @Override
    public void handleEventParticipantTransfer(int transfer_status) {
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantTransfer"), "VOIP|VOIP_Call", " handleEventParticipantTransfer");
        String transferor = getCallTransferor();
        String[] toPhones = new String[1];
        ArrayList<PhoneItem> listPhones = getParticipantByState(3);
        if (listPhones != null && listPhones.size() > 0) {
            PhoneItem toPhoneItem = listPhones.get(0);
            if (toPhoneItem != null) {
                toPhones[0] = toPhoneItem.getInternationalNumber();
            }
        }
        changeStackStatus(5, mIsOutgoing);
        Logger.i(Pair.create(CLASS_NAME, "transfer"), "VOIP", "changeStackStatus to STWVCallTransferredStatus");

        CallManager.getInstance().notifySessionTransferred(this, transferor, toPhones, transfer_status);
        _handleEventParticipantTransfer();
    }

    @Override
    public void handleIncomingSessionStarted() {
    }

    /**
     * Stores the stack session id into the current local record once the outgoing session has one,
     * so the record can be matched to the stack session.
     */
    @Override
    public void handleOutgoingSessionStarted() {
        final VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(
                getLocalID());
        if (voipSessionItem != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("session_id", getSessionID());
            VoipSessionProvider.getInstance().updateVoipSession(mContext, voipSessionItem, contentValues);
        }
    }

    /**
     * mIsReconnecting makes repeated reconnect callbacks notify only once; the configured timeout
     * is only logged. The ringback tone is stopped so it doesn't keep playing while the session
     * reconnects.
     */
    @Override
    public void handleReconnecting() {
        Logger.i(Pair.create(CLASS_NAME, "handleReconnecting"), "VOIP|VOIP_Call", "session is reconnecting");
        if (mIsReconnecting) {
            return;
        }

        if (getMVoipCall() != null) {
            int reconnectionTimeout = getMVoipCall().getAutoreconnectionTimeout();
            Logger.i(Pair.create(CLASS_NAME, "handleReconnecting"), "VOIP|VOIP_Call", "reconnecting configured timeout is : " + reconnectionTimeout + " sec");
        }
        mIsReconnecting = true;
        CallSessionManager.getInstance().stopRingbackTone(getSessionIdentifier());
        CallManager.getInstance().notifySessionReconnecting(this);
        app.voip2.CallManager.INSTANCE.dispatch(new SessionStateEvents("voip.session.state_reconnecting", getSessionIdentifier()));
    }

    /**
     * The session is first removed from VoipSessionManager. The external camera receiver is
     * released for AUDIOVIDEO or VIDEO media, although startSession registers it only for
     * AUDIOVIDEO. Audio mode, proximity sensor, speaker and timer are then reset, and the end
     * status is stored, where the first stored status wins. Stop status 8 leads to
     * handleNoNetworkStatus only when the status was not already 4. That check is done before the
     * status is changed to 4 below.
     */
    @Override
    public void handleSessionStopped(int stop_status, boolean isHandleConference) {
        Logger.d(Pair.create(CLASS_NAME, "handleSessionStopped"), "VOIP|VOIP_STACK", "stopReason : " + stop_status);
        VoipSessionManager.getInstance().removeVoipSession(mContext, this);

        if (getParameters() != null && (MediaType.AUDIOVIDEO == getParameters().getSessionMedia() || MediaType.VIDEO == getParameters().getSessionMedia())) {
            app.voip2.CallManager.unregisterExternalCameraReceiver();
        }

        AudioHelper.instance.setNormalAudioMode();
        enableProximitySensor(false);
        CallSessionManager.getInstance().setSpeakerState(mContext, false);

        mCallTimerManager.stop();


        updateEndCallStatus(stop_status);

        if (status != 4) {
            if (stop_status == 8) {
                handleNoNetworkStatus();
            }
        }
        changeStackStatus(4, mIsOutgoing);
        final VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(
                getLocalID());

        String callTransferor = getCallTransferor();
        // Without a record the method returns before any stop notification or
        // handleSessionCleanup.
        if (voipSessionItem == null) {
            Logger.w(Pair.create(CLASS_NAME, "handleSessionStopped"), "VOIP", " voipSessionItem is null");
            return;
        }
        // The transferor is set on the item object so that the stop notification carries it.
        if (callTransferor != null) {
            voipSessionItem.setCallTransferor(callTransferor);
        }

        // For a merge into a conference the merge notification replaces the normal one, and no
        // SessionStoppedEvent is dispatched.
        if (isHandleConference) {
            CallManager.getInstance().notifySessionStoppedToMerge(voipSessionItem);
        } else {
            CallManager.getInstance().notifySessionStopped(voipSessionItem);
            app.voip2.CallManager.INSTANCE.dispatch(new SessionStoppedEvent(getSessionIdentifier(), stop_status, getCurrentCallType()));
        }

        app.voip2.CallManager.handleSessionCleanup(getSessionID());
    }

    /**
     * The status returns to 3 only if other participants remain; otherwise it stays as it was.
     * Only the sub type is cleared, so mTransferToParticipant and the transferor keep their
     * values.
     */
    @Override
    public void handleSessionTransferFailed() {
        Logger.d(Pair.create(CLASS_NAME, "handleSessionTransferFailed"), "VOIP|VOIP_STACK", "handleSessionTransferFailed : ");
        final boolean isSessionWithNoOtherParticipant = isSessionWithNoOtherParticipant();
        if (!isSessionWithNoOtherParticipant) {
            changeStackStatus(3, mIsOutgoing);
        }
        CallManager.getInstance().notifySessionTransferringFailed(this);
        Logger.d(Pair.create(CLASS_NAME, "handleEventParticipantLeft"), "VOIP|VOIP_Call",
                " VOIP_CALL_SESSION_TRANSFER_FAILED ");
        app.voip2.CallManager.INSTANCE.dispatch(new TransferEvent("voip.session.transfer.failed", getSessionIdentifier(), mTransferToParticipant));
        mCallTransferSubType = null;
    }

    @Override
    public void handleSessionUpdated(STWVCall call) {
    }

    /**
     * Decides in order. A blank transferor with a status other than 5 allows a transfer. Status 5
     * forbids one. The caller must be attending, on hold or reconnecting. Then, when a transferor
     * is set and either the caller is that transferor or getCallStatus() is 5, the transfer is
     * refused while the transferor is still attending, on hold or reconnecting. Example: a
     * transferor is set, the caller is a different participant and attending, and getCallStatus()
     * is not 5, so the method returns true.
     */
    public boolean isCallTransferAllowed() {

        boolean isCallTransferReceived = false;

        if (StringUtil.isBlank(getCallTransferor()) && (status != 5)) {
            Logger.w(Pair.create(CLASS_NAME, "isCallTransferAllowed"), "VOIP|VOIP_Call", "Transferor is Empty : call transfer is allowed");
            return true;
        }
        if (status == 5) {
            Logger.w(Pair.create(CLASS_NAME, "isCallTransferAllowed"), "VOIP|VOIP_Call", "call status is already = STWVCallTransferredStatus");
            return false;
        }

        //Check caller state -==> call transfer not allowed if callerstate = INVITATION, IDLE or STOPPING
        Participant.State callerState = getParticipantState(mCallerParticipant.getIdentifier());
        Logger.d(Pair.create(CLASS_NAME, "isCallTransferAllowed"), "VOIP|VOIP_Call", "callerState " + callerState.name());
        if (!callerState.equals(Participant.State.ATTENDING_ONHOLD) && !callerState.equals(Participant.State.ATTENDING)
                && !callerState.equals(Participant.State.RECONNECTING)) {
            return false;
        }

        if (getCallTransferorParticipant() != null) {
            isCallTransferReceived = mCallerParticipant.getIdentifier().equals(getCallTransferorParticipant().getIdentifier());
        }

        Logger.d(Pair.create(CLASS_NAME, "isCallTransferAllowed"), "VOIP|VOIP_Call", "callTransferor  " + getCallTransferor() + " - getCallStatus = " + getCallStatus()
                + " - isCallTransferReceived = " + isCallTransferReceived);

        if (!StringUtil.isBlank(getCallTransferor())) {
            if ((getCallStatus() == 5) || isCallTransferReceived) {
                Participant.State transferorState = getParticipantState(getCallTransferor());
                Logger.d(Pair.create(CLASS_NAME, "isCallTransferAllowed"), "VOIP|VOIP_Call", " transferorState " + transferorState.name());
                if (transferorState.equals(Participant.State.ATTENDING)
                        || transferorState.equals(Participant.State.RECONNECTING)
                        || transferorState.equals(Participant.State.ATTENDING_ONHOLD)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Invited participants count as present, so a session with nobody attending but one pending
     * invitee returns false. The method returns true only when the attending, on-hold,
     * reconnecting and invited counts are all zero.
     */
    @Override
    public boolean isSessionWithNoOtherParticipant() {
        int countParticipantInCallState = 0;
        int countParticipantInTransferState = 0;
        int countAttendingListSize = getCountParticipantByState(Participant.State.ATTENDING);
        countParticipantInCallState += countAttendingListSize;
        int countAttendingOnHoldListSize = getCountParticipantByState(Participant.State.ATTENDING_ONHOLD);
        countParticipantInCallState += countAttendingOnHoldListSize;
        int countReconnectingListsSize = getCountParticipantByState(Participant.State.RECONNECTING);
        countParticipantInCallState += countReconnectingListsSize;
        int countInvitedListsSize = getCountParticipantByState(Participant.State.INVITED);
        countParticipantInCallState += countInvitedListsSize;

        Logger.d(Pair.create(CLASS_NAME, "isSessionWithNoOtherParticipant"), "VOIP|VOIP_AUDIO", "countAttendingLists = "
                + (countAttendingListSize + countAttendingOnHoldListSize + countReconnectingListsSize)
                + " - countInvitedLists = " + countInvitedListsSize);
        return (countParticipantInCallState == 0 && countParticipantInTransferState == 0);
    }

    /**
     * Only AUDIOVIDEO counts as video here; VIDEO media returns false, so remoteZoom, setDisplay,
     * zoomVideoCamera and initCamera do nothing for it.
     */
    public boolean isVideoCallSession() {
        if (MediaType.AUDIOVIDEO == getParameters().getSessionMedia()) {
            Logger.d(Pair.create(CLASS_NAME, "isVideoCallSession"), "VOIP|VOIP_VideoCall", "session is video call");
            return true;
        }
        return false;
    }

    /**
     * handleEventParticipantLeft uses this to decide whether to call endSession when nobody else
     * remains; it returns true only when AudioDeviceConfig.getStopCallTimer() is null.
     */
    @Override
    public boolean needStopSessionWhenNoMoreParticipant() {
        Logger.d(Pair.create(CLASS_NAME, "needStopSessionWhenNoMoreParticipant"), "VOIP|VOIP_STACK", "needStopSessionWhenNoMoreParticipant = " + true);
        return AudioDeviceConfig.getStopCallTimer() == null;
    }

    @Override
    public void onVoipStackStatusChanged(int oldSessionStatus, int newSessionStatus) {
    }

    /**
     * The audio mode is refreshed before the output is redirected, so the previous output state is
     * restored on top of the refreshed mode.
     */
    @Override
    public void refreshSpeaker() {
        AudioHelper audioHelper = AudioHelper.instance;
        audioHelper.refreshAudioMode();
        audioHelper.redirectAudioOutputToPreviousState();
    }

    /**
     * When either origin coordinate is null, both fall back to 0.5. Returns false without zooming
     * for non-video sessions; otherwise it returns the stack's result.
     */
    public boolean remoteZoom(double factor, Double originX, Double originY) {

        if (!isVideoCallSession()) {
            return false;
        }
        if (originX != null && originY != null)
            return getMVoipCall().setVideoRemoteZoom(factor, originX, originY);
        else
            return getMVoipCall().setVideoRemoteZoom(factor, 0.5, 0.5);
    }

    @Override
    public void resumeSession() {
        super.resumeSession();
    }

    /**
     * Routes the remote video to the view's preview display. It returns false for non-video
     * sessions or a null view, and otherwise returns the stack's result.
     */
    public boolean setDisplay(STWSurfaceView stwSurfaceView) {
        if (!isVideoCallSession()) {
            return false;
        }
        if (stwSurfaceView == null) {
            // Don't set display, if the specified display is null.
            return false;
        }

        boolean result = getMVoipCall().setVideoRemoteDisplay(stwSurfaceView.getPreviewDisplay());
        Logger.d(Pair.create(CLASS_NAME, "setDisplay"), "VOIP|VOIP_STACK", "result = " + result);
        return result;
    }

    /**
     * Routes the local camera feedback to the view; unlike setDisplay it does not check that the
     * session is a video session.
     */
    public boolean setPreviewDisplay(STWSurfaceView stwSurfaceView) {
        if (stwSurfaceView == null) {
            // Don't set display, if the specified display is null.
            return false;
        }

        boolean result = getMVoipCall().setVideoFeedbackDisplay(stwSurfaceView.getPreviewDisplay());
        Logger.d(Pair.create(CLASS_NAME, "setPreviewDisplay"), "VOIP|VOIP_STACK", "result = " + result);
        return result;
    }

    /**
     * The camera is chosen, the speaker set, status 2 assigned and audio output initialized before
     * super.startSession runs. Audio output is skipped when mNeedPutOnHoldAfterSessionStarted is
     * set. If the stack call is null nothing is started and the status is left unchanged.
     */
    @Override
    public void startSession() {
        Logger.d(Pair.create(CLASS_NAME, "startSession"), "VOIP|VOIP_STACK", "Start session ");

        Logger.d(Pair.create(CLASS_NAME, "startSession"), "VOIP|VOIP_STACK", "mIsOutgoing =" + mIsOutgoing);
        Logger.d(Pair.create(CLASS_NAME, "startSession"), "VOIP|VOIP_STACK", "mIsDradaVoCall =" + mIsDradaVoCall);

        if (getMVoipCall() != null) {

            initCamera();

            if (isDradaVoCall()) {
                setSpeakerState(true);
            }

            status = 2;
            if (!mNeedPutOnHoldAfterSessionStarted) {
                AudioHelper.instance.initAudioOutput(this);
            }

            if (getParameters() != null && MediaType.AUDIOVIDEO == getParameters().getSessionMedia()) {
                app.voip2.CallManager.registerExternalCameraReceiver();
            }

            super.startSession();
        } else {
            Logger.e(Pair.create(CLASS_NAME, "startSession"), "VOIP", " voip stack is null");
        }
    }

    /**
     * Does nothing while an external camera exists and is the active one. Otherwise it asks for
     * the camera opposite to mIsFrontCamera. Example: mIsFrontCamera is true, so
     * getCameraId(false) is used; if it returns a valid id the stack switches to it and the flag
     * becomes false. On -1 neither the camera nor the flag changes.
     */
    public void toggleCamera() {

        final boolean existExternalCamera = app.voip2.CallManager.getExternalCameras() != null;
        final boolean isExternalCameraUsed = getActiveCamera() !=null ? (getActiveCamera().getCameraId() == app.voip2.CallManager.cameraIdUvc) : false;

        Logger.i(Pair.create(CLASS_NAME, "toggleCamera"), "VIDEO_STREAMING", "existExternalCamera "
                + existExternalCamera + " isExternalCameraUsed = " + isExternalCameraUsed);
        if (existExternalCamera && isExternalCameraUsed){
            return;
        }

        if (getMVoipCall() != null) {
            int id = CommonUtil.getCameraId(!mIsFrontCamera);
            if (id != -1) {
                Logger.d(Pair.create(CLASS_NAME, "toggleCamera"), "VIDEO_STREAMING",
                        "camera id for video streaming " + id);
                getMVoipCall().setVideoCameraId(id);
                mIsFrontCamera = !mIsFrontCamera;
                // The flash is closed whenever the toggle lands on the front camera.
                if (mIsFrontCamera) {
                    closeCameraFlashLight();
                }
            }
        }
    }

    /**
     * Writes only while the stored end status is still -1, so the first status recorded for a
     * record is kept and later calls change nothing. Nothing is written when the local id is blank
     * or no record exists.
     */
    @Override
    public void updateEndCallStatus(int callStatus) {
        Logger.d(Pair.create(CLASS_NAME, "updateEndCallStatus"), "VOIP|VOIP_STACK", " end call status " + callStatus);

        String currentLocalSessionId = getLocalID();
        if (StringUtil.isBlank(currentLocalSessionId)) {
            Logger.e(Pair.create(CLASS_NAME, "updateEndCallStatus"), "VOIP", " currentLocalSessionId is null");
            return;
        }

        final VoipSessionItem voipSessionItem = VoipSessionProvider.getInstance().getVoipSessionByLocalId(
                currentLocalSessionId);

        if (voipSessionItem != null) {
            if (voipSessionItem.getEndCallStatus() == -1) {
                ContentValues contentValues = new ContentValues();

                String currentCallTime = String.valueOf(System.currentTimeMillis());

                final String startCallTime = voipSessionItem.getStartCallTime();
                final String endCallTime = voipSessionItem.getEndCallTime();

                // check if start call time is available
                final boolean existStartCallTime = !StringUtil.isBlank(startCallTime) && !startCallTime.equals("0");
                // check if end call time is not available
                final boolean notExistEndCallTime = StringUtil.isBlank(endCallTime) || endCallTime.equals("0");

                if (existStartCallTime && notExistEndCallTime) {
                    contentValues.put("end_call_time", currentCallTime);
                }

                contentValues.put("end_call_status", callStatus);
                VoipSessionProvider.getInstance().updateVoipSession(mContext, voipSessionItem, contentValues);
            }

        }
    }

    /**
     * The category is passed unchanged to the stack, and the stack's result is returned; non-video
     * sessions get false without a call.
     */
    public boolean zoomVideoCamera(int category) {

        if (!isVideoCallSession()) {
            return false;
        }
        return getMVoipCall().setVideoCameraZoom(category);
    }

}
