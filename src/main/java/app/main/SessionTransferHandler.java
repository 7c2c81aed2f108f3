/*
 * Handles transfer and forward events of VoIP sessions by choosing call sounds and session
 * updates. On a transfer, the user's account phone number is compared with the international
 * number resolved from sessionId to decide whether the user is the transferor. A failed transfer
 * stops the ringtone and shows a toast, and forwarding an outgoing call plays the outgoing tone.
 * All audio goes through the CallAudioPlayer singleton.
 */
package app.main;

import android.util.Pair;
import android.widget.Toast;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.call.SessionTransferListener;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import app.util.CallAudioPlayer;
import app.util.VoipCallUtil;
import app.util.StringUtils;
import logging.LogHelper;

public final class SessionTransferHandler implements SessionTransferListener {
    @Override
    public final void onSessionTransferred(STWVCall session, String sessionId, int causeCode, String[] mediaList) {
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "initEvent"), "VOIP|VOIP_Call", "onSessionTransferred receieved");

        if (session == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "initEvent"), "VOIP|VOIP_Call", "sessionHolder is null");
            return;
        }

        // sessionId is resolved as an address to a PhoneItem whose international number identifies
        // the transferor; without a match, the event is dropped after a warning.
        String myIdentifier = STWAccountManager.getInstance().getAccountPhoneNumber(MainApplication.getContext());
        PhoneItem callTransferorItem = VoipCallUtil.getPhoneItemFromAddress(MainApplication.getContext(), sessionId);
        if (callTransferorItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "initEvent"), "VOIP", "callTransferor phoneItem is null");
            return;
        }
        String callTransferorIdentifier = callTransferorItem.getInternationalNumber();

        // The user counts as transferor only on an incoming session with a non-empty own number
        // equal to the transferor's, and an empty account number always takes the else branch. For
        // example, an incoming type-1 call where both numbers match plays the outgoing tone.
        if (!session.isSessionOutgoing() && !StringUtils.isEmpty(myIdentifier) && myIdentifier.equals(callTransferorIdentifier)) {
            STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "initEvent"), "VOIP", "onSessionTransferred: it is an incoming session and the user is the transferor -> play sound");
            if (session.getCurrentCallType() == 1 || session.getCurrentCallType() == 2) {
                MainApplication.getContext();
                CallAudioPlayer.getInstance().playRingtone(R.raw.outgoinging, 0, 0, true);
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "initEvent"), "VOIP", "onSessionTransferred: it is an outgoing session and the user is the receiver of the transferred call -> update the VoipSessionItem");
            // Because || short-circuits, the cast to STWPTTCall happens only for call type 4;
            // type-4 channel sessions skip the high-priority handling, while every other session
            // gets it.
            if (session.getCurrentCallType() != 4 || !((STWPTTCall) session).isChannel()) {
                VoipCallUtil.handleReceivingSessionWithHighPriority(session);
            }

            // In this branch only outgoing sessions play the confirm sound; incoming sessions
            // where the user is not the transferor are updated silently.
            if (session.isSessionOutgoing()) {
                MainApplication.getContext();
                CallAudioPlayer.getInstance().playRingtone(R.raw.confirm, 0, 0, false);
            }
        }
    }

    @Override
    public final void onSessionTransferringFailed(STWVCall session) {
        if (session == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "initEvent"), "VOIP", "sessionHolder is null");
            return;
        }
        if (!session.isSessionOutgoing()) {
            if (session.getCurrentCallType() == 1 || session.getCurrentCallType() == 2) {
                // The toast shares the ringtone-stop condition, so a failure on an outgoing
                // session, another call type or a session without a transferor shows nothing.
                if (!StringUtils.isEmpty(session.getCallTransferor()) && session.getCallStatus() == 3) {
                    MainApplication.getContext();
                    CallAudioPlayer.getInstance().stopMediaPlayerRingtone();
                    Toast.makeText(MainApplication.getContext(), R.string.transfer_call_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public final void onSessionForwarded(String oldSessionId, STWVCall session, String newSessionId, String[] mediaList) {
        LogHelper.logValue(" oldSessionId =  ", oldSessionId, STWLoggerHelper.LOGGER, Pair.create("MainManager", "onSessionForwarded"), "VOIP|VOIP_Walkie_Talkie");

        // A null session is accepted here: after oldSessionId is logged, nothing else happens for
        // it.
        if (session != null) {
            if (session.isSessionOutgoing()) {
                if (session.getCurrentCallType() == 1 || session.getCurrentCallType() == 2) {
                    MainApplication.getContext();
                    CallAudioPlayer.getInstance().playRingtone(R.raw.outgoinging, 0, 0, true);
                }
            }
        }
    }
}
