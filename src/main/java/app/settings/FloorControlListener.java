/*
 * Receives push-to-talk floor-control events and mirrors them on a CustomChannelFragment, whose
 * fields it reads and writes directly. Most events clear the fragment's status text. Release,
 * revoke and a deny outside push-button state 3 also unlock screen orientation. Taken and updated
 * events pass the floor owner to setInfoTalking. A change of active call moves the fragment onto
 * the new channel session and refreshes its list. Every handler except onActivePTTCallChanged and
 * onNotifyUserTalkingInOtherChannel writes a debug log entry for its event.
 */
package app.settings;

import text.StringFormatter;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import app.util.StringUtils;
import logging.LogHelper;

public final class FloorControlListener implements PocFloorControlEventListener {
    public final CustomChannelFragment fragment;


    public FloorControlListener(CustomChannelFragment fragment) {
        super();
        this.fragment = fragment;
    }
    /**
     * Only an active call of type 4 that is a channel rebinds the fragment: the session id is
     * stored, the floor listener is registered for it, the title is refreshed and the push button
     * gets the same id. Any other call, or no call at all, skips straight to the adapter refresh.
     */
    public void onActivePTTCallChanged() {
        STWVCall activeCall = STWCallManager.getInstance().getActiveCall();
        if (activeCall != null && activeCall.getCurrentCallType() == 4) {
            // The cast relies on the type-4 check above.
            STWPTTCall pttCall = (STWPTTCall) activeCall;
            if (pttCall.isChannel()) {
                fragment.sessionId = activeCall.getSessionIdentifier();
                fragment.registerPocFloorEventListener(fragment.sessionId);
                fragment.updateTitle();
                if (fragment.pushButton != null) {
                    fragment.pushButton.setCurrentSessionID(fragment.sessionId);
                }
            }
        }

        // Runs whatever the active call is, so the list redraws even when no channel session was
        // taken over.
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }




    public void onNewFloorControlStatus(STWVCall call, int info) {
        STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onNewFloorControlStatus")
                , "VOIP|VOIP_Channel"
                , "onNewFloorControlStatus");
    }

    @Override
    public void onFloorControlRequest(STWVCall call, int info) {
        STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onFloorControlRequest")
                , "VOIP|VOIP_Channel"
                , "onFloorControlRequest");

        // These handlers assume statusText is already bound; they write to it with no null check.
        fragment.statusText.setText("");
    }

    public void onFloorControlGranted(STWVCall call, int info, boolean isReceivedTchpMessageFromAnotherInstance) {
        STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onFloorControlGranted")
                , "VOIP|VOIP_Channel"
                , "onFloorControlGranted");

        fragment.statusText.setText("");
    }

    public void onFloorControlDeny(STWVCall call, int info){
        // Casts without checking, so a deny must come from an STWPTTCall; the state is read from
        // the call itself, while info only goes into the log.
        int pushButtonStatus = ((STWPTTCall) call).getPushButtonState();
        STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onFloorControlDeny")
                , "VOIP|VOIP_Channel"
                , StringFormatter.concat("pushButtonStatus = ", info, " - pushButtonStatusFromCall ", pushButtonStatus));
        // In push-button state 3 the status text and orientation lock are left untouched; the log
        // message attributes this to the listening state.
        if (pushButtonStatus == 3 ) {
            STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onFloorControlDeny")
                    , "VOIP|VOIP_Walkie_Talkie"
                    , "don t update walkieTalkie text info because currentState is STATE_LISTENING");
        }else {
            fragment.statusText.setText("");
            fragment.unlockScreenOrientation();
        }

    }

    public void onFloorControlIdle(STWVCall call, int info) {
        STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onFloorControlIdle")
                , "VOIP|VOIP_Channel"
                , "onFloorControlIdle");


        fragment.statusText.setText("");
    }

    public void onFloorControlTaken(STWVCall call, int info,
                                    boolean isChannel, String owner,
                                    int relationship) {
        STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onFloorControlTaken")
                , "VOIP|VOIP_Channel"
                , "onFloorControlTaken");

        fragment.setInfoTalking(call,  owner);
    }

    public void onFloorControlUpdated(STWVCall call, String owner) {
        STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onFloorControlUpdated")
                , "VOIP"
                , "Floor owner id updated");
        // A null or empty owner is only logged, so the talking info already shown stays in place.
        if (!StringUtils.isNullOrEmpty(owner)) {
            fragment.setInfoTalking(call, owner);
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onFloorControlUpdated")
                    , "VOIP"
                    , "Updated Floor owner is Null or Empty");

        }
    }

    public void onFloorControlRelease(STWVCall call, int info) {
        STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onFloorControlRelease")
                , "VOIP|VOIP_Channel"
                , "onFloorControlRelease");

        fragment.statusText.setText("");
        fragment.unlockScreenOrientation();
    }

    public void onFloorControlRevoke(STWVCall call, int info) {
        STWLoggerHelper.LOGGER.d(Pair.create("CustomChannelFragment", "onFloorControlRevoke")
                , "VOIP|VOIP_Channel"
                , "onFloorControlRevoke");

        fragment.statusText.setText("");
        fragment.unlockScreenOrientation();
    }

    public void onNotifyUserTalkingInOtherChannel() {
    }
}
