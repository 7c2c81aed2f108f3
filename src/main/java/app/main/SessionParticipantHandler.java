/*
 * Reacts to participant events on VoIP sessions, mostly by controlling call audio through the
 * CallAudioPlayer singleton. Join, refuse and leave events may stop the ringtone on incoming
 * sessions that have a call transferor, and reaching a participant may start the outgoing ringback
 * tone. Hold and resume are passed to MainManager's static sound helpers. Invitation events update
 * the stored active call id in preferences instead, and connected and reconnecting events are
 * ignored.
 */
package app.main;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.SessionParticipantEventListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.concurrent.atomic.AtomicLong;

import app.util.CallAudioPlayer;
import app.util.StringUtils;
import preferences.PreferenceHelper;

public final class SessionParticipantHandler implements SessionParticipantEventListener {
    public final MainManager controller;

    public SessionParticipantHandler(MainManager mainManager) {
        controller = mainManager;
    }

    @Override
    public final void onParticipantConnected(STWVCall call, String sessionId, int participantId) {}

    @Override
    public final void onParticipantJoined(STWVCall session, String sessionId, int participantId) {
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "initEvent"), "VOIP", "onParticipantJoined");

        // A null session only produces a warning, because every later check dereferences it.
        if (session == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "initEvent"), "VOIP", "sessionHolder is null");
            return;
        }

        // Only incoming sessions of call type 1 or 2 with a non-empty transferor stop the
        // ringtone; outgoing sessions and other types are left untouched.
        if (!session.isSessionOutgoing()) {
            if (session.getCurrentCallType() == 1 || session.getCurrentCallType() == 2) {
                if (!StringUtils.isEmpty(session.getCallTransferor())) {
                    MainApplication.getContext();
                    CallAudioPlayer.getInstance().stopMediaPlayerRingtone();
                }
            }
        }
    }

    @Override
    public final void onParticipantInvited(String inviter, SparseArray invitedParticipants, STWVCall callToUpdate) {
        Context context = MainApplication.getContext();
        // callToUpdate must be non-null, since its identifier becomes the new stored active call
        // id.
        String sessionIdentifier = callToUpdate.getSessionIdentifier();
        // The stored active call id follows the session the participants were invited to
        String activeCallId = PreferenceHelper.getInstance(context).getString("temp_active_call_id", "");
        // The preference is rewritten only when a non-empty stored id equals the inviter: a stored
        // "A" with inviter "A" becomes the session identifier, while the empty default or a
        // different inviter leaves it unchanged.
        if (!StringUtils.isEmpty(activeCallId) && activeCallId.equals(inviter)) {
            PreferenceHelper.getInstance(context).putString("temp_active_call_id", sessionIdentifier);
        }
    }

    @Override
    public final void onParticipantOnHold(STWVCall session, String participantsList, int recipientType) {
        MainManager.controlSessionOnHoldSound(session);
    }

    @Override
    public final void onParticipantReconnecting(STWVCall call, String sessionId, int participantId) {}

    @Override
    public final void onParticipantResumed(STWVCall session, String sessionId, int participantId) {
        MainManager.controlSessionResumeSound(session);
    }

    @Override
    public final void onParticipantRefused(STWVCall session, String sessionId, int participantId, int cause) {
        if (session == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "initEvent"), "VOIP", "sessionHolder is null");
            return;
        }
        if (!session.isSessionOutgoing()) {
            if (session.getCurrentCallType() == 1 || session.getCurrentCallType() == 2) {
                // Compared with a join, a refusal also needs call status 3 before the ringtone
                // stops; onParticipantLeft and onSessionTransferringFailed apply the same test.
                if (!StringUtils.isEmpty(session.getCallTransferor()) && session.getCallStatus() == 3) {
                    MainApplication.getContext();
                    CallAudioPlayer.getInstance().stopMediaPlayerRingtone();
                }
            }
        }
    }

    @Override
    public final void onParticipantReached(STWVCall session) {
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "onParticipantReached"), "VOIP|VOIP_Walkie_Talkie", "onParticipantReached");
        // Ringback plays when an outgoing session has status 2 or an incoming one has status 5,
        // and the call type is 1, 2, 4, 5 or 6. For example, an outgoing type-4 session at status
        // 2 plays it, while the same session at status 3 does not.
        if ((session.isSessionOutgoing() && session.getCallStatus() == 2) || (!session.isSessionOutgoing() && session.getCallStatus() == 5)) {
            if (session.getCurrentCallType() == 1 || session.getCurrentCallType() == 2 || session.getCurrentCallType() == 5 || session.getCurrentCallType() == 4 || session.getCurrentCallType() == 6) {
                MainApplication.getContext();
                CallAudioPlayer.getInstance().playRingtone(R.raw.outgoing_rbt, 0, 0, true);
            }
        }
    }

    @Override
    public final void onParticipantLeft(STWVCall call, String sessionId, int participantId) {
        if (call == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "initEvent"), "VOIP", "sessionHolder is null");
            return;
        }
        // A participant leaving an incoming type 1 or 2 session with a transferor at status 3
        // stops the ringtone, the same as a refusal.
        if (!call.isSessionOutgoing()) {
            if (call.getCurrentCallType() == 1 || call.getCurrentCallType() == 2) {
                if (!StringUtils.isEmpty(call.getCallTransferor()) && call.getCallStatus() == 3) {
                    MainApplication.getContext();
                    CallAudioPlayer.getInstance().stopMediaPlayerRingtone();
                }
            }
        }
        if (call.isSessionOutgoing()) {
            call.getCurrentCallType();
        }
    }
}
