/*
 * Reacts to floor control events from the SDK for voip calls. It plays floor control sounds
 * through CallAudioPlayer, resets the per-session floor state through CallUtil, puts channels on
 * hold or resumes them by priority, and refreshes the device display through SiyataDeviceHandler.
 * Most branches only run for call type 4, cast to STWPTTCall; the deny and idle handlers also
 * cover call type 12, cast to FloorControlChannel. The preference
 * "walkie_talkie_queued_session_id" links two handlers: onFloorControlIdle requests the floor
 * again for the queued session, and onFloorControlGranted clears the id once that session gets the
 * floor.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.CallAudioPlayer;
import app.util.CallUtil;
import app.util.VoipCallUtil;
import app.util.StringUtils;
import app.util.VoipCallUtilKt;
import app.ptt.ChannelTailTimeManager;
import app.hardware.SiyataDeviceHandler;
import app.emergency4.BleAccessoryMainManager;
import app.emergency4.EmergencyCallChecks;
import app.device.UsbState;
import app.device.UsbAccessoryHandler;
import preferences.PreferenceHelper;
import logging.LogHelper;

import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.SmartMsSDK;
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt;
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant;
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.List;

/**
 * Implementation of {@link PocFloorControlEventListener} that reacts to the floor control events of voip calls.
 */
public final class FloorControlEventHandler implements PocFloorControlEventListener {
    /**
     * Only onFloorControlRevoke uses the manager, setting the socket ready on it for call type 4
     * calls.
     */
    public final MainManager manager;

    /**
     * Set the {@link MainManager} manager
     *
     * @param manager Main manager
     */
    public FloorControlEventHandler(@NonNull MainManager manager) {
        this.manager = manager;
    }

    /**
     * Ignores a null call. Otherwise it clears the channel tail time and resets the session's
     * floor state. It plays the request-ok sound only when the user is neither talking, requesting
     * the floor nor on hold, may resume a higher-priority channel, and always refreshes the
     * display with argument 0.
     */
    @Override
    public void onFloorControlTaken(STWVCall voipCall, int totalTalkingTime, boolean hasOwnerChanged, String userId, int priority) {
        LOGGER.d(Pair.create("MainManager", "onFloorControlTaken"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlTaken");
        if (voipCall == null) {
            return;
        }
        ChannelTailTimeManager.clearChannelTailTime();

        CallUtil.resetFloorState(MainApplication.getContext(), voipCall.getSessionIdentifier());
        // True when the user is talking or has a pending floor request on this call. In either
        // case, as when the call is on hold, no sound is played for someone else taking the floor.
        boolean isIDontTalking = VoipCallUtilKt.isUserTalking(voipCall) || VoipCallUtilKt.hasUserRequestedFloor(voipCall);

        if (isIDontTalking || voipCall.iAmOnHold()) {
            // do nothing
        } else {
            // The two flags are passed to startFloorControlSound unchanged. This false/true pair
            // is also used when another participant releases the floor in onFloorControlIdle and
            // for revoke reason 4.
            Pair<Boolean, Boolean> floorControlSoundAudioFocusFlagsManager =
                    new Pair<>(false, true);
            CallAudioPlayer.getInstance().startFloorControlSound(voipCall, "media_burst_request_ok_voip.opus", false, floorControlSoundAudioFocusFlagsManager);
        }

        if (voipCall.getCurrentCallType() == 4) {
            STWPTTCall pttCall = (STWPTTCall) voipCall;
            if (pttCall.isChannel()) {
                LOGGER.d(Pair.create("VoipCallUtil", "handleFloorControlTakenForHighPriorityChannel"), "VOIP",
                        "handleFloorControlTakenForHighPriorityChannel");
                // While the SDK reports the application inactive, no session is resumed or put on
                // hold; only an info line is logged.
                if (!SmartMsSDK.getInstance().isApplicationActive()) {
                    LOGGER.i(Pair.create("VoipCallUtil", "handleFloorControlTakenForHighPriorityChannel"), "VOIP",
                            "ignore resume/putOnHold session on floor taken when application is inactive");
                } else {
                    List<STWVCall> allVoipCalls = STWCallManager.getInstance().getAllVoipCalls();
                    STWVCall lastCall = CallUtil.getLastCall();
                    // Without a last call there is no priority to compare against, so the channel
                    // is left as it is.
                    if (lastCall == null) {
                        LOGGER.d(Pair.create("VoipCallUtil", "handleFloorControlTakenForHighPriorityChannel"), "VOIP",
                                "lastCall is Null:  ignore resuming channel");
                    } else if (lastCall.getCurrentCallType() == 4 && ((STWPTTCall) lastCall).isEmergencyCall()) {
                        LOGGER.d(Pair.create("VoipCallUtil", "handleFloorControlTakenForHighPriorityChannel"), "VOIP",
                                "lastCall is an emergency call:  ignore resuming channel");
                    } else {
                        String currentDradaVoState = STWValviRoManager.getInstance().getCurrentDradaVoState();
                        // isDradaVo needs DradaVo to be enabled and its state to be
                        // MAN_DOWN_TRIGGERED or MAN_DOWN_SENT_ALERT. When the last call is of type
                        // 1 at the same time, the channel is not resumed.
                        boolean isDradaVo = STWValviRoManager.getInstance().isDradaVoEnabled(MainApplication.getContext())
                                && (currentDradaVoState.equals("MAN_DOWN_TRIGGERED")
                                || currentDradaVoState.equals("MAN_DOWN_SENT_ALERT"));
                        LOGGER.d(Pair.create("VoipCallUtil", "handleFloorControlTakenForHighPriorityChannel"), "VOIP",
                                "isDradaVo = " + isDradaVo + " - state = " + currentDradaVoState);
                        // A channel is resumed only if its priority is strictly higher than the
                        // last call's and its session is on hold. Example: channel priority 5 and
                        // last call priority 3, with the channel on hold, puts the others on hold
                        // and resumes it. With 3 against 3 nothing changes.
                        if (lastCall.getCurrentCallType() == 1 && isDradaVo) {
                            LOGGER.d(Pair.create("VoipCallUtil", "handleFloorControlTakenForHighPriorityChannel"),
                                    "VOIP", "lastCall is an dradavo call:  ignore resuming channel");
                        } else if (pttCall.isChannel() && pttCall.getPriority() > lastCall.getPriority()
                                && pttCall.isSessionOnHold()) {
                            // put the other active, non emergency calls on hold and resume the channel
                            for (STWVCall call : allVoipCalls) {
                                // Calls with status 3, 2 or 5 are put on hold, except type 4
                                // emergency calls, which keep running.
                                if ((call.getCallStatus() == 3 || call.getCallStatus() == 2 || call.getCallStatus() == 5)
                                        && !(call.getCurrentCallType() == 4 && ((STWPTTCall) call).isEmergencyCall())) {
                                    call.putOnHold();
                                }
                            }
                            // The channel is resumed only after the loop has put the other
                            // matching calls on hold.
                            pttCall.resumeSession();
                        } else {
                            LOGGER.d(Pair.create("VoipCallUtil", "handleFloorControlTakenForHighPriorityChannel"),
                                    "VOIP",
                                    "lastCall is null or channel priority is higher then the last call priority ");
                        }
                    }
                }
            }
        }

        //Refresh screen layout
        SiyataDeviceHandler.INSTANCE.updateScreenDisplay(MainApplication.getContext(), voipCall, 0);
    }

    /**
     * Saves an empty temporary channel tail time. It plays the release-ok sound only when the
     * call's own status is 3, read from the call rather than from the callStatus argument, then
     * refreshes the display with argument 1.
     */
    @Override
    public void onFloorControlRelease(STWVCall voipCall, int callStatus) {
        LOGGER.d(Pair.create("MainManager", "onFloorControlRelease"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlRelease");
        ChannelTailTimeManager.saveTempChannelTailTime("");
        if (voipCall.getCallStatus() == 3) {
            Pair<Boolean, Boolean> floorControlSoundAudioFocusFlagsManager =
                    new Pair<>(true, false);
            CallAudioPlayer.getInstance().startFloorControlSound(voipCall,
                    "media_burst_release_ok_voip.opus", false, floorControlSoundAudioFocusFlagsManager);
        }

        SiyataDeviceHandler.INSTANCE.updateScreenDisplay(MainApplication.getContext(), voipCall, 1);
    }

    /**
     * Starts the pending sound with the third argument true, where every other handler passes
     * false. It clears the channel tail time and, for a type 4 channel, releases the floor on
     * every other active channel where the user is talking, so the user holds the floor only on
     * the requesting channel among them.
     */
    @Override
    public void onFloorControlRequest(STWVCall voipCall, int i) {
        Pair<Boolean, Boolean> floorControlSoundAudioFocusFlagsManager = new Pair<>(false, false);
        CallAudioPlayer.getInstance().startFloorControlSound(voipCall, "call_in_pending_voip.opus", true,
                floorControlSoundAudioFocusFlagsManager);

        //clear channel tail time
        ChannelTailTimeManager.clearChannelTailTime();

        //in case of walkie talkie channel
        if (voipCall.getCurrentCallType() == 4) {

            STWPTTCall pttCall = (STWPTTCall) voipCall;
            if (pttCall.isChannel()) {
                List<STWPTTCall> allActiveChannelCalls = STWCallManager.getInstance().getAllChannelCalls();

                // A null list, or a single channel, leaves no other channel to release, so the
                // loop is skipped.
                if (allActiveChannelCalls != null && allActiveChannelCalls.size() > 1) {
                    for (STWPTTCall call : allActiveChannelCalls) {
                        // Channels are matched by session identifier, so the requesting channel
                        // itself is never released.
                        if (!voipCall.getSessionIdentifier().equals(call.getSessionIdentifier())) {
                            //release floor of other channels
                            if (call.iAmTalking()) {
                                call.releaseFloor(null);
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * For call type 4 it marks the manager's socket ready and picks a sound by revoke reason.
     * Reason 4 plays the release-ok sound, reason 2 ends handling at once, and any other reason
     * plays the request-failed sound unless the call is on hold. Other call types go straight to
     * the floor state reset and a display refresh with argument 0.
     */
    @Override
    public void onFloorControlRevoke(STWVCall voipCall, int callStatus) {
        if (voipCall.getCurrentCallType() == 4) {
            this.manager.setSocketReady(true);
            int revokeReason = ((STWPTTCall) voipCall).getFloorRevokeReasonValue();
            if (revokeReason == 4) {
                Pair<Boolean, Boolean> floorControlSoundAudioFocusFlagsManager =
                        new Pair<>(false, true);
                CallAudioPlayer.getInstance().startFloorControlSound(voipCall,
                        "media_burst_release_ok_voip.opus", false, floorControlSoundAudioFocusFlagsManager);
            } else {
                if (revokeReason == 2) {
                    // This early return also skips the floor state reset and the display refresh
                    // below.
                    return;
                }
                if (!voipCall.iAmOnHold()) {
                    CallAudioPlayer.getInstance().startFloorControlSound(voipCall,
                            "media_burst_request_failed_voip.opus", false, new Pair<>(false, false));
                }
            }
        }

        CallUtil.resetFloorState(MainApplication.getContext(), voipCall.getSessionIdentifier());

        SiyataDeviceHandler.INSTANCE.updateScreenDisplay(MainApplication.getContext(), voipCall, 0);
    }

    /**
     * Ignores a null call. Otherwise it plays the request-ok sound unless the call is on hold,
     * clears the queued session id if this session was the one queued, and refreshes the display
     * with argument 2.
     */
    @Override
    public void onFloorControlGranted(STWVCall voipCall, int talkingTime, boolean useTastenPieptonTiming) {
        LOGGER.d(Pair.create("MainManager", "onFloorControlGranted"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlGranted");

        if (voipCall == null) {
            return;
        }

        if (!voipCall.iAmOnHold()) {
            Pair<Boolean, Boolean> floorControlSoundAudioFocusFlagsManager =
                    new Pair<>(true, false);

            CallAudioPlayer.getInstance().startFloorControlSound(voipCall,
                    "media_burst_request_ok_voip.opus", false, floorControlSoundAudioFocusFlagsManager);
        }

        String callIdentifier = voipCall.getSessionIdentifier();

        PreferenceHelper smartPreferences = PreferenceHelper.getPreferences(MainApplication.getContext());
        String queuedSessionId = smartPreferences.getString("walkie_talkie_queued_session_id", null);

        //the queued session got the floor, so it is no longer queued
        if (!StringUtils.isEmpty(queuedSessionId) && queuedSessionId.equals(callIdentifier)) {
            PreferenceHelper.getPreferences(MainApplication.getContext()).putString("walkie_talkie_queued_session_id", null);
        }

        SiyataDeviceHandler.INSTANCE.updateScreenDisplay(MainApplication.getContext(), voipCall, 2);
    }

    @Override
    public void onFloorControlIdle(STWVCall voipCall, int callStatus) {
        LOGGER.d(Pair.create("MainManager", "onFloorControlIdle"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlIdle");

        // The idle event has four stages: re-requesting the floor for a queued session, resetting
        // the floor state, putting a channel on hold by priority, and playing a release sound when
        // someone else freed the floor.
        if (voipCall.getCurrentCallType() == 4) {
            boolean existSessionImTalking = STWCallManager.getInstance().iAmTalkinginPTTSession();
            boolean isChannelTailTimeEnabled = STWCallManager.getInstance()
                    .isChannelTailTimeEnabled(MainApplication.getContext());
            boolean isChannel = ((STWPTTCall) voipCall).isChannel();
            boolean isChannelDenyToTransmit = VoipCallUtil.isChannelDenyToTransmit(MainApplication.getContext(),
                    voipCall.getSessionIdentifier());
            LOGGER.d(Pair.create("MainManager", "onFloorControlIdle"), "VOIP|VOIP_Walkie_Talkie",
                    "isChannelTailTimeEnabled = " + isChannelTailTimeEnabled + " ,isChannel = " + isChannel
                            + " ,isChannelDenyToTransmit = " + isChannelDenyToTransmit
                            + " ,existSessionImTalking = " + existSessionImTalking);
            boolean isQueueingEnabled = PreferenceHelper.getPreferences(MainApplication.getContext())
                    .getBoolean("setting_walkie_talkie_queueing", false);
            PreferenceHelper smartPreferences = PreferenceHelper.getPreferences(MainApplication.getContext());
            // When queueing is disabled or no session is queued, no new floor request is made.
            String queuedSessionId = smartPreferences.getString("walkie_talkie_queued_session_id", null);
            //the floor is free again: handle the session the user queued on
            if (isQueueingEnabled && !StringUtils.isEmpty(queuedSessionId)
                    && queuedSessionId.equals(voipCall.getSessionIdentifier())) {
                // The queued id is not cleared here; onFloorControlGranted clears it once this
                // session actually gets the floor.
                VoipCallUtil.performPushTalkAction(0 /* ACTION_DOWN: request the floor */, false, true, voipCall.getSessionIdentifier());
            }
        }

        CallUtil.resetFloorState(MainApplication.getContext(), voipCall.getSessionIdentifier());

        if (voipCall.getCurrentCallType() == 4) {
            STWPTTCall pttCall = (STWPTTCall) voipCall;
            if (pttCall.isChannel()) {
                if (!SmartMsSDK.getInstance().isApplicationActive()) {
                    LOGGER.i(Pair.create("VoipCallUtil", "handleFloorControlIdleForHighPriorityChannel"), "VOIP",
                            "ignore resume/putOnHold session on floor taken when application is inactive");
                } else {
                    STWVCall lastCall = CallUtil.getLastCall();
                    // Here the channel goes on hold when its priority is greater than or equal to
                    // the last call's, while onFloorControlTaken resumes only on strictly higher
                    // priority. Example: 3 against 3 is put on hold here but would not be resumed
                    // there.
                    if (lastCall != null && pttCall.getPriority() >= lastCall.getPriority()) {
                        pttCall.putOnHold();
                        CallUtil.onChannelPutOnHold(0L);
                    } else {
                        LOGGER.d(Pair.create("VoipCallUtil", "handleFloorControlIdleForHighPriorityChannel"), "VOIP",
                                "lastCall is null or channel priority is smaller then the last call priority ");
                    }
                }
            }
        }

        SiyataDeviceHandler.INSTANCE.updateScreenDisplay(MainApplication.getContext(), voipCall, 1);

        String identifierAccount = STWAccountManagerKt.INSTANCE.getAccountPhoneNumber(MainApplication.getContext());

        // Stays false when there is no previous floor owner or the call type is neither 4 nor 12.
        // Otherwise it is true only if the owner's identifier equals the account phone number.
        boolean isFloorReleasedByMe = false;

        if (voipCall.getCurrentCallType() == 4) {
            STWPTTCall voipCallRes = (STWPTTCall) voipCall;
            if (voipCallRes.getPreviousFloorOwnerParticipant() != null) {
                isFloorReleasedByMe = identifierAccount.equals(voipCallRes.getPreviousFloorOwnerParticipant().getIdentifier());
            }
        } else if (voipCall.getCurrentCallType() == 12) {
            VoipParticipant previousFloorOwner = ((FloorControlChannel) voipCall).getPreviousFloorOwnerParticipant();
            if (previousFloorOwner != null) {
                isFloorReleasedByMe = identifierAccount.equals(previousFloorOwner.getIdentifier());
            }
        }

        LOGGER.d(new Pair<String, String>("MainManager", "onFloorControlIdle"), "VOIP|VOIP_Walkie_Talkie", "session with ID : " + voipCall.getSessionID() + " - isFloorReleasedByMe :" + isFloorReleasedByMe);
        // The release sound marks another participant freeing the floor. It is skipped when the
        // user released it, is on hold, is talking or has requested the floor.
        if (!isFloorReleasedByMe &&
                (voipCall.getCurrentCallType() == 4 || voipCall.getCurrentCallType() == 12)) {
            boolean isIDontTalking = VoipCallUtilKt.isUserTalking(voipCall) || VoipCallUtilKt.hasUserRequestedFloor(voipCall);
            if (voipCall.iAmOnHold() || isIDontTalking) {
                // do nothing
            } else {
                Pair<Boolean, Boolean> floorControlSoundAudioFocusFlagsManager =
                        new Pair<>(false, true);
                CallAudioPlayer.getInstance().startFloorControlSound(voipCall,
                        "media_burst_release_ok_voip.opus", false, floorControlSoundAudioFocusFlagsManager);
            }
        }

    }

    @Override
    public void onFloorControlDeny(STWVCall callVoip, int talkingTime) {
        LOGGER.d(Pair.create("MainManager", "onFloorControlDeny"), "VOIP|VOIP_Walkie_Talkie", "onFloorControlDeny");


        // Only call types 4 and 12 carry a deny reason; other calls are ignored after the log
        // line.
        if (callVoip.getCurrentCallType() != 4
                && callVoip.getCurrentCallType() != 12) {
            return;
        }

        int denyReason = 9;
        if (callVoip.getCurrentCallType() == 4) {
            denyReason = ((STWPTTCall) callVoip).getFloorDenyReasonValue();
        } else if (callVoip.getCurrentCallType() == 12) {
            denyReason = ((FloorControlChannel) callVoip).getFloorDenyReasonValue();
        }
        // Reason 1 plays the request-failed sound unless the call is on hold. Reason 1 while on
        // hold, and every other reason, only stops the floor sound.
        if (denyReason == 1) {
            if (!callVoip.iAmOnHold()) {
                CallAudioPlayer.getInstance().startFloorControlSound(callVoip, "media_burst_request_failed_voip.opus",
                        false, new Pair<>(false, false));
            } else {
                CallAudioPlayer.getInstance().stopFloorControlSound(callVoip);
            }
        } else {
            CallAudioPlayer.getInstance().stopFloorControlSound(callVoip);
        }

        LogHelper.logValue("denyReason = ", denyReason, LOGGER, Pair.create("MainManager", "controlDenyReason"),
                "VOIP");
        // Reasons 1, 2, 3 and 5 each have their own toast. Reason 4, or any other value, falls to
        // the default toast.
        switch (denyReason) {
            case 1:
                Toast.makeText(MainApplication.getContext(), 2132018711, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(MainApplication.getContext(), 2132018712, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(MainApplication.getContext(), 2132018713, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(MainApplication.getContext(), 2132018715, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(MainApplication.getContext(), 2132018714, Toast.LENGTH_SHORT).show();
                break;
        }

        //notify the accessory handler of the denied request
        com.google.android.gms.internal.auth.BleAccessoryHandler accessoryHandler = BleAccessoryMainManager.bleAccessoryHandler;
        // The BLE accessory handler and the USB handler are each notified only when one is set.
        // The USB handler receives onFloorReleased, even though the event is a deny.
        if (accessoryHandler != null) {
            accessoryHandler.onFloorDenied(callVoip);
        }

        //notify the usb device handler of the denied request
        UsbAccessoryHandler usbDeviceHandler = UsbState.usbDeviceHandler;
        if (usbDeviceHandler != null) {
            usbDeviceHandler.onFloorReleased();
        }

    }

    /**
     * Only logs the owner change; the call and user id are not used.
     */
    @Override
    public void onFloorControlUpdated(STWVCall voipCall, String userId) {
        LOGGER.d(Pair.create("MainManager", "onFloorControlUpdated"), "VOIP", "Floor owner id updated");
    }

    /**
     * This event, onActivePTTCallChanged and onNotifyUserTalkingInOtherChannel are accepted and
     * ignored.
     */
    @Override
    public void onNewFloorControlStatus(STWVCall voipCall, int talkingTime) {
    }

    @Override
    public void onActivePTTCallChanged() {
    }

    @Override
    public void onNotifyUserTalkingInOtherChannel() {
    }
}
