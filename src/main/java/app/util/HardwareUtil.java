/*
 * Turns accessory and hardware button presses into call actions, and keeps the stored
 * button-action preferences in line with which calling features are allowed. The accept, hang-up
 * and PTT handlers read the call list from STWCallManager and pick one call or channel. They
 * either act on it or pass the action to CallsMainManager or HardwareButtonModeManager. A PTT
 * press that cannot go ahead is reported to the USB device handler through onFloorReleased.
 * onPttOrEmergencyFeatureChanged checks five stored button actions in a fixed order and rewrites
 * any whose feature is no longer permitted. The class holds no fields; the state it reads and
 * writes lives in preferences and in manager singletons.
 */
package app.util;

import static preferences.PreferenceHelper.getPreferences;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import text.StringFormatter;
import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import app.call.notification.VoipNotificationManager;
import app.call4.StopIncomingAmbientListeningCallUseCase;
import app.device.UsbState;
import logging.LogHelper;
import app.main.HardwareButtonModeManager;
import app.main.HyteraServiceManager;
import app.main.MainManager;
import app.notify2.CallsMainManager;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel;
import com.dormeren.smartms.lib.core.network.voip.STWAmbientListeningCall;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager;
import com.dormeren.smartms.lib.hardware.api.devices.STWDeviceConfiguration;
import com.dormeren.smartms.lib.hardware.api.devices.STWSupportedDeviceManager;
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager;
import com.dormeren.smartms.lib.telosystem.api.STWTeloSystemManager;
import com.dormeren.smartms.voip.service.VoipMainManager;

import java.util.List;

/**
 * Declared abstract and given only static members, so its helpers are called on the class and it
 * cannot be instantiated directly.
 */
public abstract class HardwareUtil {
    /**
     * Accepts the first call returned for status 1, which the list name calls ringing. With
     * onlyFreeCall set, a call whose type is not 1 is left ringing untouched. If the chosen call
     * is already the call CallsMainManager holds as current, the press is forwarded as sendDtmf(1)
     * rather than a new accept. Otherwise the call is accepted through STWCallManager and its
     * notification is refreshed.
     */
    public static void acceptCallFromAccessory(Context context, boolean onlyFreeCall) {
        final List<STWVCall> allRingingCalls =
                STWCallManager.getInstance().getAllCallsWithStatus(1);
        // An empty list ends here with an info log only; no toast is shown when nothing is
        // ringing.
        if(allRingingCalls.isEmpty()) {
            LOGGER.i(Pair.create("HardwareUtil", "handleAcceptCallFromAccessory"), "USB_HARDWARE", "No ringing call");
            return;
        }
        // Only the first ringing call is handled; any further ringing calls stay ringing until a
        // later press.
        final STWVCall currentIncomingVoIPCall = allRingingCalls.get(0);

        // Guards against a null element in the list, separately from the empty-list case handled
        // above.
        if(currentIncomingVoIPCall == null) {
            LOGGER.d(Pair.create("HardwareUtil", "handleAcceptCallFromAccessory"), "USB_HARDWARE", "call is null ");
            return;
        }

        // When requested, only free calls may be accepted
        if(onlyFreeCall && currentIncomingVoIPCall.getCurrentCallType() != 1) {
            LOGGER.d(Pair.create("HardwareUtil", "handleAcceptCallFromAccessory"), "USB_HARDWARE", "Cannot accept call: call is not a freeCall");
            return ;
        }

        // All three busy states are computed before any is tested. The first that holds, in the
        // order cellular, conference, other VoIP application, picks the toast shown, and each one
        // returns without touching the call.
        if(currentIncomingVoIPCall.getCallStatus() == 1) {
            boolean inCellularCall = STWCallManager.getInstance().existOngoingCellularCall();
            boolean inConferenceCall;
            // JitsiMeetManager is only asked when the boolean setting read here is on; when it is
            // off, inConferenceCall is false whatever the conference state.
            if (!LogHelper.readBoolean(2131034182)) {
                LOGGER.w(Pair.create("JitsiRepoImpl", "existOngoingConferenceCall"), "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !");
                inConferenceCall = false;
            } else {
                inConferenceCall = JitsiMeetManager.getInstance().existOngoingConferenceCall();
            }
            boolean inAnotherVoipCallApplication = VoipMainManager.INSTANCE.existOtherVoipCallApplicationsRecording();
            if(inCellularCall) {
                LOGGER.d(Pair.create("HardwareUtil", "handleAcceptCallFromAccessory"), "USB_HARDWARE", "Cannot accept incoming call: there is a cellular call in progress");
                Toast.makeText(context, R.string.toast_cannot_accept_call_cellular_in_progress, Toast.LENGTH_SHORT).show();
                return ;
            }
            if(inConferenceCall) {
                LOGGER.d(Pair.create("HardwareUtil", "handleAcceptCallFromAccessory"), "USB_HARDWARE", "Cannot accept incoming call: there is a conference call in progress");
                Toast.makeText(context, R.string.toast_cannot_accept_call_conference_in_progress, Toast.LENGTH_SHORT).show();
                return ;
            }
            if(inAnotherVoipCallApplication) {
                LOGGER.d(Pair.create("HardwareUtil", "handleAcceptCallFromAccessory"), "USB_HARDWARE", "Cannot accept incoming call: there is aanother Voip call applications in progress");
                Toast.makeText(context, R.string.toast_cannot_accept_call_other_voip_application_in_progress, Toast.LENGTH_SHORT).show();
                return ;
            }
        }
        LOGGER.i(Pair.create("HardwareUtil", "handleAcceptCallFromAccessory"), "USB_HARDWARE", "is there waiting call ? " + CallsMainManager.hasCurrentCall());

        // The null check comes first so a missing current call is never treated as a match.
        // Example: the ringing call equals CallsMainManager's current VoIP call, so the press
        // becomes sendDtmf(1) and acceptCall is not invoked.
        if(CallsMainManager.INSTANCE.getCurrentVoipCall() != null && (currentIncomingVoIPCall.equals(CallsMainManager.INSTANCE.getCurrentVoipCall()))) {
            CallsMainManager.sendDtmf(1);
        } else {
            // The accept uses the application context, while the notification below is built from
            // the caller's context and receives false as its second argument for this session.
            STWCallManager.getInstance().acceptCall(MainApplication.getContext(),currentIncomingVoIPCall, null);
            VoipNotificationManager.Companion.getInstance(context).showNotification(currentIncomingVoIPCall.getSessionIdentifier(), false);
        }
    }

    /**
     * Ends one VoIP call chosen either from the live audio calls (hangUpActiveCallOnly) or from
     * all VoIP calls, and only logs when STWCallManager reports none. The chosen call is then
     * resumed, refused, left running or stopped, depending on whether it is CallsMainManager's
     * current call and on its status and type.
     */
    public static void hangUpCallFromAccessory(Context context, boolean hangUpActiveCallOnly) {
        STWCallManager stwCallManager = STWCallManager.getInstance();
        if (stwCallManager.containsVoipCalls()) {

            LogHelper.logValue("applyToLiveCallOnly = ", hangUpActiveCallOnly, LOGGER, Pair.create("HardwareUtil", "handleHangsUpCallFromAccessory"), "USB_HARDWARE");

            final List<STWVCall> callsToCancel;
            // With hangUpActiveCallOnly true, calls outside getAllLiveAudioCalls are ignored even
            // though containsVoipCalls returned true, so the list can come back empty.
            if (hangUpActiveCallOnly) {
                callsToCancel = stwCallManager.getAllLiveAudioCalls();
            } else {
                callsToCancel = stwCallManager.getAllVoipCalls();
            }

            STWVCall currentVoIPCall = null;

            // Selection priority: a lone candidate is taken as is. Otherwise the first call with
            // status 1 wins, then the first call not on hold, then the first in the list. Example:
            // [held, active, status-1] yields the status-1 call; [held, active] yields the active
            // one; [held, held] yields the first held call.
            if (!callsToCancel.isEmpty()) {
                if (callsToCancel.size() == 1) {
                    // Only one candidate: use it
                    currentVoIPCall = callsToCancel.get(0);
                } else {
                    // Multiple candidates: prefer a ringing call
                    for (final STWVCall callCandidate : callsToCancel) {
                        if (callCandidate.getCallStatus() == 1) {
                            currentVoIPCall = callCandidate;
                            break;
                        }
                    }
                    // Or prefer a non-held call
                    if (currentVoIPCall == null) {
                        for (final STWVCall callCandidate : callsToCancel) {
                            if (!callCandidate.isSessionOnHold()) {
                                currentVoIPCall = callCandidate;
                                break;
                            }
                        }
                    }
                    // Or take a call...
                    if (currentVoIPCall == null) {
                        currentVoIPCall = callsToCancel.get(0);
                    }
                }
            }

            // Reached when the candidate list is empty or the picked element is null; nothing is
            // stopped in that case.
            if(currentVoIPCall == null) {
                LOGGER.d(Pair.create("HardwareUtil", "handleHangsUpCallFromAccessory"), "USB_HARDWARE", "cannot stop call: call is null ");
                return ;
            }


            LogHelper.logValue("existWaitingCall ? ", CallsMainManager.INSTANCE.getCurrentVoipCall() != null, LOGGER,
                    Pair.create("HardwareUtil", "handleHangsUpCallFromAccessory"), "USB_HARDWARE");

            // When the chosen call is the current call CallsMainManager tracks, the press calls
            // resumeCurrentCall and does not end any call.
            if (CallsMainManager.INSTANCE.getCurrentVoipCall() != null && currentVoIPCall.equals(CallsMainManager.INSTANCE.getCurrentVoipCall())) {
                CallsMainManager.resumeCurrentCall();
            } else {
                LOGGER.d(Pair.create("HardwareUtil", "handleHangsUpCallFromAccessory"), "USB_HARDWARE", "CallStatus ? " + currentVoIPCall.getCallStatus());

                // A status 1 call is refused through refuseVoipCall with code 2 rather than passed
                // to stopCall.
                if (currentVoIPCall.getCallStatus() == 1) {
                    stwCallManager.refuseVoipCall(context, currentVoIPCall, 2);
                } else if (currentVoIPCall.getCurrentCallType() == 7) {
                    if(currentVoIPCall.isSessionOutgoing()) {
                        LOGGER.d(Pair.create("HardwareUtil", "handleHangsUpCallFromAccessory"), "VOIP|VOIP_Call", "DO NOT STOP outgoing ambient listening call !");
                    } else {
                        StopIncomingAmbientListeningCallUseCase.rejectOrHangUpCall(context, (STWAmbientListeningCall) currentVoIPCall);
                    }
                } else {
                    // Every other status and type combination is ended through stopCall.
                    stwCallManager.stopCall(context, currentVoIPCall);
                }
            }
        } else {
            LOGGER.i(Pair.create("HardwareUtil", "handleHangsUpCallFromAccessory"), "USB_HARDWARE", "No Voip sessions to be stopped");
        }
    }

    /**
     * Maps the accessory's channelNumber to a configured group channel and starts a PTT request on
     * it; accessoryPttButtonNumber is only logged. With enabledMonitoringMode and a positive
     * channelNumber, the press is rejected through onFloorReleased if the channel is unset, not
     * connected, refuses floor requests or is busy. Without monitoring mode those checks are
     * skipped and the request goes straight to HardwareButtonModeManager.
     */
    public static void handlePttDown(int accessoryPttButtonNumber, int channelNumber, boolean enabledMonitoringMode) {
        LogHelper.logValue("take the floor with pttButtonNumber = " + accessoryPttButtonNumber + " - channelNumber = " + channelNumber + " - needCheckIfChannelExist = ",
                enabledMonitoringMode, LOGGER, Pair.create("HardwareUtil", "handlePTTDownFromAccessory"), "USB_HARDWARE");
        // Stays empty for any channelNumber outside 1 to 6 and when the matching preference is
        // unset; an empty id later selects the generic PTT action instead of a channel.
        String channelId = "";

        // Numbers 1 to 6 map to the six settingPttTwoChannel keys; there is no default branch, so
        // other numbers leave the id empty.
        switch (channelNumber) {
            case 1:
                channelId = getPreferences(MainApplication.getContext()).getString("settingPttTwoChannelOne", "");
                break;
            case 2:
                channelId = getPreferences(MainApplication.getContext()).getString("settingPttTwoChannelTwo", "");
                break;
            case 3:
                channelId = getPreferences(MainApplication.getContext()).getString("settingPttTwoChannelThree", "");
                break;
            case 4:
                channelId = getPreferences(MainApplication.getContext()).getString("settingPttTwoChannelFour", "");
                break;
            case 5:
                channelId = getPreferences(MainApplication.getContext()).getString("settingPttTwoChannelFive", "");
                break;
            case 6:
                channelId = getPreferences(MainApplication.getContext()).getString("settingPttTwoChannelSix", "");
                break;
        }

        LogHelper.logValue("channelId = ", channelId, LOGGER, Pair.create("HardwareUtil", "handlePTTDownFromAccessory"), "USB_HARDWARE");

        // A channelNumber of 0 or below skips every check even in monitoring mode and falls
        // through to the generic PTT action.
        if(enabledMonitoringMode && channelNumber > 0) {
            if(StringUtils.isEmpty(channelId)) {
                LOGGER.d(Pair.create("HardwareUtil", "handlePTTDownFromAccessory"), "USB_HARDWARE", "channel is not configured : send Floor Rejected event");
                // Each rejection notifies the USB handler only when one is set, but returns either
                // way, so no PTT action starts.
                if(UsbState.usbDeviceHandler != null)
                    UsbState.usbDeviceHandler.onFloorReleased();
                return;
            }

            // Calls are looked up by the group:-prefixed id, the same form that pressPttAction
            // receives below.
            STWVCall stwvCall = STWCallManager.getInstance().getCallWithID("group:" + channelId);

            if(stwvCall == null) {
                LOGGER.d(Pair.create("HardwareUtil", "handlePTTDownFromAccessory"), "USB_HARDWARE", "channel is not connected : send Floor Rejected event");
                if(UsbState.usbDeviceHandler != null)
                    UsbState.usbDeviceHandler.onFloorReleased();
                return;
            }

            // Only types 4 and 12 can grant permission; any other call type leaves this false and
            // the press is rejected.
            boolean hasPermissionToRequestFloor = false;

            if(stwvCall.getCurrentCallType() == 4) {
                hasPermissionToRequestFloor = ((STWPTTCall) stwvCall).hasPermissionToRequestFloor();
            } else if(stwvCall.getCurrentCallType() == 12) {
                hasPermissionToRequestFloor = ((FloorControlChannel) stwvCall).hasPermissionToRequestFloor();
            }

            // Example: a type 4 channel that grants floor permission but that VoipCallUtil reports
            // as busy is still rejected.
            if(!hasPermissionToRequestFloor || VoipCallUtil.isChannelBusy(stwvCall)) {
                LOGGER.d(Pair.create("HardwareUtil", "handlePTTDownFromAccessory"), "USB_HARDWARE", " user has no permission to request the floor or is the only one connected : " +
                        "send Floor Rejected event");
                if(UsbState.usbDeviceHandler != null)
                    UsbState.usbDeviceHandler.onFloorReleased();
                return;
            }
        }

        // An empty id triggers performPttAction(0), and a set id triggers pressPttAction with
        // false. handlePttUp always releases with performPttAction(1), whichever path started the
        // press.
        if (StringUtils.isEmpty(channelId)) {
            HardwareButtonModeManager.getInstance().performPttAction(0);
        } else {
            HardwareButtonModeManager.getInstance().pressPttAction("group:" + channelId, false);
        }
    }

    /**
     * Releases the floor without any channel lookup; the button number only appears in the log.
     */
    public static void handlePttUp(int accessoryPttButtonNumber) {
        LOGGER.i(Pair.create("HardwareUtil", "handlePTTUpFromAccessory"), "USB_HARDWARE", "Release the floor with pttButtonNumber = " + accessoryPttButtonNumber);
        HardwareButtonModeManager.getInstance().performPttAction(1);
    }

    /**
     * Checks five stored button actions against the new feature flags, in order: hardware button,
     * BLE button one, BLE button two, BLE SOS, USB accessory SOS. Codes are shared across
     * sections: 1 PTT, 2 emergency message, 3 emergency call, 4 ambient listening, as each branch
     * pairs its code with the matching flag. An action is kept while its feature is allowed;
     * otherwise the section resets, reassigns or reinitializes it.
     */
    public static void onPttOrEmergencyFeatureChanged(Context context, boolean newEmergencyCallAllowed, boolean newEmergencyMessageAllowed, boolean newAmbientListeningCallAllowed) {

        // Walkie-talkie permission is not passed in; it is queried once here and reused by every
        // section below.
        boolean newWalkieTalkieAllowed = STWCallManager.getInstance().isWalkieTalkieAllowed(context);
        LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", StringFormatter.concat(
                new StringBuilder("isWalkieTalkieAllowed = ").append(newWalkieTalkieAllowed).append(" - isEmergencyCallAllowed = ").append(newEmergencyCallAllowed).append(" - isEmergencyMessageAllowed = "), newEmergencyMessageAllowed,
                " - isEmergencyAmbientListeningAllowed = ",newAmbientListeningCallAllowed));

        // -1 marks an absent key, which lands in the default branch and triggers initialization.
        // The stored value is a long narrowed to int.
        int hardwareButtonActionBeforePreferencesChanged = -1;
        if (getPreferences(context).contains("hardware_button_action")) {
            hardwareButtonActionBeforePreferencesChanged = (int) getPreferences(context).getLong("hardware_button_action", 1);
        }
        LogHelper.logValue("hardwareButtonAction = ", hardwareButtonActionBeforePreferencesChanged, LOGGER,
                Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY");

        // Example: stored action 3 with emergency calls now disallowed calls
        // updateDefaultActionForHardwareButton, which picks a replacement from the flags; with
        // calls still allowed, nothing is written.
        switch (hardwareButtonActionBeforePreferencesChanged) {
            case 1:
                if(newWalkieTalkieAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current hardware action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update hardware action preference");
                    updateDefaultActionForHardwareButton(context, newWalkieTalkieAllowed, newEmergencyMessageAllowed, newEmergencyCallAllowed, newAmbientListeningCallAllowed);
                }
                break;
            case 2:
                if(newEmergencyMessageAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current hardware action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update hardware action preference");
                    updateDefaultActionForHardwareButton(context, newWalkieTalkieAllowed, newEmergencyMessageAllowed, newEmergencyCallAllowed, newAmbientListeningCallAllowed);
                }
                break;
            case 3:
                if(newEmergencyCallAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current hardware action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update hardware action preference");
                    updateDefaultActionForHardwareButton(context, newWalkieTalkieAllowed, newEmergencyMessageAllowed, newEmergencyCallAllowed, newAmbientListeningCallAllowed);
                }
                break;
            case 4:
                if(newAmbientListeningCallAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current hardware action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update hardware action preference");
                    updateDefaultActionForHardwareButton(context, newWalkieTalkieAllowed, newEmergencyMessageAllowed, newEmergencyCallAllowed, newAmbientListeningCallAllowed);
                }
                break;
            default:
                LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need initialize hardware action preference");
                updateDefaultActionForHardwareButton(context, newWalkieTalkieAllowed, newEmergencyMessageAllowed, newEmergencyCallAllowed, newAmbientListeningCallAllowed);
                break;
        }

        //CHECK FEATURES FOR BLE BUTTON ONE ACTION
        int bluetoothLowEnergyButtonOneAction = -1;
        // BLE button one: a disallowed action is reset to -1, and for PTT the channel setting is
        // cleared too. An absent key or unknown code only logs, with no initialization.
        if (getPreferences(context).contains("settingButtonActionOne")) {
            bluetoothLowEnergyButtonOneAction = getPreferences(context).getInt("settingButtonActionOne", -1);
        }
        LogHelper.logValue("bluetoothLowEnergyButtonOneAction = ", bluetoothLowEnergyButtonOneAction, LOGGER,
                Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY");
        switch (bluetoothLowEnergyButtonOneAction) {
            case 1:
                if(newWalkieTalkieAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current ble action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update ble action preference");
                    // Re-reads the stored value just before writing, so the reset happens only
                    // while the preference still holds 1.
                    boolean isOldOptionPTT = getPreferences(context).getInt("settingButtonActionOne", -1) == 1;
                    LogHelper.logValue("isOldOptionPTT = ", isOldOptionPTT, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonOne"), "EMERGENCY");
                    if(!isOldOptionPTT) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonOne"), "EMERGENCY", "isOldOptionPTT is not PTT, don't change current config in preference");
                    } else {
                        // Clears the button's PTT channel together with its action, so no channel
                        // stays bound to a button that has no action.
                        getPreferences(context).putString("settingPttOneChannel", "");
                        getPreferences(context).putInt("settingButtonActionOne", -1);
                    }
                }
                break;
            case 2:
                // Messages, calls and ambient listening only reset the action to -1; unlike PTT
                // there is no linked setting to clear.
                if(newEmergencyMessageAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current ble action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update ble action preference");
                    boolean isOldOptionSOS = getPreferences(context).getInt("settingButtonActionOne", -1) == 2;
                    LogHelper.logValue("isOldOptionSOS = ", isOldOptionSOS, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonOneForSOS"), "EMERGENCY");
                    if(!isOldOptionSOS) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonOneForSOS"), "EMERGENCY", "isOldOptionSOS is not SOS, don't change current config in preference");
                    } else {
                        getPreferences(context).putInt("settingButtonActionOne", -1);
                    }
                }
                break;
            case 3:
                if(newEmergencyCallAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current ble action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update ble action preference");
                    boolean isOldOptionSOS = getPreferences(context).getInt("settingButtonActionOne", -1) == 3;
                    LogHelper.logValue("isOldOptionSOS = ", isOldOptionSOS, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonOneForEmergencyPTT"), "EMERGENCY");
                    if(!isOldOptionSOS) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonOneForEmergencyPTT"), "EMERGENCY", "isOldOptionSOS is not Emergency PTT, don't change current config in preference");
                    } else {
                        getPreferences(context).putInt("settingButtonActionOne", -1);
                    }
                }
                break;
            case 4:
                if(newAmbientListeningCallAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current hardware action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update hardware action preference");
                    boolean isOldOptionEAL = getPreferences(context).getInt("settingButtonActionOne", -1) == 4;
                    LogHelper.logValue("isOldOptionEAL = ", isOldOptionEAL, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonOneForEmergencyAL"), "EMERGENCY");
                    if(!isOldOptionEAL) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonOneForEmergencyAL"), "EMERGENCY", "isOldOptionEAL is not Emergency Ambient listening, don't change current config in preference");
                    } else {
                        getPreferences(context).putInt("settingButtonActionOne", -1);
                    }
                }
                break;
            default:
                LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need initialize ble action preference");
                break;
        }


        //CHECK FEATURES FOR BLE BUTTON TWO ACTION
        int bluetoothLowEnergyButtonTwoAction = -1;
        // BLE button two follows button one, except in case 1: PTT is kept only when walkie-talkie
        // is allowed and the device is not a standard device. On a standard device a PTT
        // assignment is therefore reset.
        if (getPreferences(context).contains("settingButtonActionTwo")) {
            bluetoothLowEnergyButtonTwoAction = getPreferences(context).getInt("settingButtonActionTwo", -1);
        }
        LogHelper.logValue("bluetoothLowEnergyButtonTwoAction = ", bluetoothLowEnergyButtonTwoAction, LOGGER,
                Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY");
        switch (bluetoothLowEnergyButtonTwoAction) {
            case 1:
                if(newWalkieTalkieAllowed && !DeviceCompatibility.isStandardDevice()) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current ble action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update ble action preference");
                    boolean isOldOptionPTT = getPreferences(context).getInt("settingButtonActionTwo", -1) == 1;
                    LogHelper.logValue("isOldOptionPTT = ", isOldOptionPTT, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonTwo"), "EMERGENCY");
                    if(!isOldOptionPTT) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonTwo"), "EMERGENCY", "isOldOptionPTT is not PTT, don't change current config in preference");
                    } else {
                        // Button two clears settingPttTwoChannel, a different key from button
                        // one's settingPttOneChannel.
                        getPreferences(context).putString("settingPttTwoChannel", "");
                        getPreferences(context).putInt("settingButtonActionTwo", -1);
                    }
                }
                break;
            case 2:
                if(newEmergencyMessageAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current ble action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update ble action preference");
                    boolean isOldOptionSOS = getPreferences(context).getInt("settingButtonActionTwo", -1) == 2;
                    LogHelper.logValue("isOldOptionSOS = ", isOldOptionSOS, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonTwoForSOS"), "EMERGENCY");
                    if(!isOldOptionSOS) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonTwoForSOS"), "EMERGENCY", "isOldOptionSOS is not SOS, don't change current config in preference");
                    } else {
                        getPreferences(context).putInt("settingButtonActionTwo", -1);
                    }
                }
                break;
            case 3:
                if(newEmergencyCallAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current ble action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update ble action preference");
                    boolean isOldOptionSOS = getPreferences(context).getInt("settingButtonActionTwo", -1) == 3;
                    LogHelper.logValue("isOldOptionSOS = ", isOldOptionSOS, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonTwoForEmergencyPTT"), "EMERGENCY");
                    if(!isOldOptionSOS) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonTwoForEmergencyPTT"), "EMERGENCY", "isOldOptionSOS is not Emergency PTT, don't change current config in preference");
                    } else {
                        getPreferences(context).putInt("settingButtonActionTwo", -1);
                    }
                }
                break;
            case 4:
                if(newAmbientListeningCallAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current hardware action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update hardware action preference");
                    boolean isOldOptionAEL = getPreferences(context).getInt("settingButtonActionTwo", -1) == 4;
                    LogHelper.logValue("isOldOptionAEL = ", isOldOptionAEL, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonTwoForEmergencyAL"), "EMERGENCY");
                    if(!isOldOptionAEL) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonTwoForEmergencyAL"), "EMERGENCY", "isOldOptionAEL is not Emergency Embient listening, don't change current config in preference");
                    } else {
                        getPreferences(context).putInt("settingButtonActionTwo", -1);
                    }
                }
                break;
            default:
                LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need initialize ble action preference");
                break;
        }

        //CHECK FEATURES FOR BLE BUTTON SOS ACTION
        int blueToothLowEnergyButtonSOSAction = -1;
        // The SOS button is reassigned rather than reset: each disallowed action falls back to the
        // other allowed features in a fixed order, and keeps its old value if none is allowed.
        if (getPreferences(context).contains("settingSosActionButton")) {
            blueToothLowEnergyButtonSOSAction = getPreferences(context).getInt("settingSosActionButton", 1);
        }
        LogHelper.logValue("bluetoothLowEnergyButtonSOSAction = ", blueToothLowEnergyButtonSOSAction, LOGGER,
                Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY");
        // There is no case 1 here, so a stored 1 or the absent-key -1 reaches default and is only
        // logged.
        switch (blueToothLowEnergyButtonSOSAction) {
            case 2:
                if(newEmergencyMessageAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current ble action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update ble action preference");
                    // Example: stored 2, with messages and ambient listening disallowed and calls
                    // allowed, writes 3. If calls are disallowed too, 2 stays.
                    boolean isOldOptionSOS = getPreferences(context).getInt("settingSosActionButton", 1) == 2;
                    LogHelper.logValue("isOldOptionSOS = ", isOldOptionSOS, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonSOS"), "EMERGENCY");
                    if(!isOldOptionSOS) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonSOS"), "EMERGENCY", "isOldOptionSOS is not SOS, don't change current config in preference");
                    } else if(newAmbientListeningCallAllowed) {
                        getPreferences(context).putInt("settingSosActionButton", 4);
                    } else if(newEmergencyCallAllowed) {
                        getPreferences(context).putInt("settingSosActionButton", 3);
                    }
                }
                break;
            case 3:
                if(newEmergencyCallAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current ble action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update ble action preference");
                    // For emergency call the fallback order is ambient listening (4), then message
                    // (2).
                    boolean isOldOptionEmergencyPTT = getPreferences(context).getInt("settingSosActionButton", 1) == 3;
                    LogHelper.logValue("isOldOptionEmergencyPTT = ", isOldOptionEmergencyPTT, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonSOSForEmergencyPTT"), "EMERGENCY");
                    if(!isOldOptionEmergencyPTT) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonSOSForEmergencyPTT"), "EMERGENCY", "isOldOption is not Emergency PTT, don't change current config in preference");
                    } else if(newAmbientListeningCallAllowed) {
                        getPreferences(context).putInt("settingSosActionButton", 4);
                    } else if(newEmergencyMessageAllowed) {
                        getPreferences(context).putInt("settingSosActionButton", 2);
                    }
                }
                break;
            case 4:
                if(newAmbientListeningCallAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current hardware action preference");
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update hardware action preference");
                    // For ambient listening the fallback order is emergency call (3), then message
                    // (2).
                    boolean isOldOptionEAL = getPreferences(context).getInt("settingSosActionButton", 1) == 4;
                    LogHelper.logValue("isOldOptionEAL = ", isOldOptionEAL, LOGGER, Pair.create("HardwareUtil", "updateDefaultActionForBleButtonSOSForEmergencyAL"), "EMERGENCY");
                    if(!isOldOptionEAL) {
                        LOGGER.w(Pair.create("HardwareUtil", "updateDefaultActionForBleButtonSOSForEmergencyAL"), "EMERGENCY", "isOldOption is not Emergency Ambient listening, don't change current config in preference");
                    } else if(newEmergencyCallAllowed) {
                        getPreferences(context).putInt("settingSosActionButton", 3);
                    } else if(newEmergencyMessageAllowed) {
                        getPreferences(context).putInt("settingSosActionButton", 2);
                    }
                }
                break;
            default:
                LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need initialize ble action preference");
                break;
        }

        //CHECK FEATURES FOR USB ACCESSORY SOS ACTION
        int usbAccessorySOSButtonAction = -1;
        // The returns in the allowed branches end the whole method.
        // updateDefaultActionForUsbAccessorySosButton therefore runs only when the stored action
        // is disallowed, absent or unrecognized, and code added after this switch would be skipped
        // in the allowed cases.
        if (getPreferences(context).contains("settingUsbAccessorySosActionButton")) {
            usbAccessorySOSButtonAction = (int) getPreferences(context).getLong("settingUsbAccessorySosActionButton", 2);
        }
        LogHelper.logValue("usbAccessorySOSButtonAction = ", usbAccessorySOSButtonAction, LOGGER,
                Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY");
        // No case 1 exists, so a stored 1 reaches default and is reinitialized like an absent key.
        switch (usbAccessorySOSButtonAction) {
            case 3:
                if(newEmergencyCallAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current ble action preference");
                    return;
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update USB accessory SOS button action preference : because emergency call no allowed");
                }
                break;
            case 2:
                if(newEmergencyMessageAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current USB accessory SOS button action preference");
                    return;
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update USB accessory SOS button action preference : because emergency message not allowed");
                }
                break;
            case 4:
                if(newAmbientListeningCallAllowed) {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "do not need to change current hardware action preference");
                    return;
                } else {
                    LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need update USB accessory SOS button action preference : because ambient listening not allowed");
                }
                break;
            default:
                LOGGER.d(Pair.create("HardwareUtil", "handlePttOrEmergencyFeatureChanged"), "EMERGENCY", "need initialize USB accessory SOS button action preference");
                break;
        }
        // When none of the three flags is allowed the helper writes nothing, so a disallowed value
        // stays stored.
        updateDefaultActionForUsbAccessorySosButton(context, newEmergencyMessageAllowed, newEmergencyCallAllowed, newAmbientListeningCallAllowed);
    }

    /**
     * Picks a replacement hardware button action from the flags. Devices matched by
     * isSupportedModel, or reporting a single button, try PTT first, then ambient listening,
     * message and call. Standard or multi-button devices try the same order without PTT. Both
     * blocks can run for one device, and then the second block's write replaces the first whenever
     * one of its flags is true.
     */
    private static void updateDefaultActionForHardwareButton(Context context, boolean isWalkieTalkieAllowed, boolean isEmergencyMessageAllowed, boolean isEmergencyCallAllowed, boolean isAmbientListeningCallAllowed) {
        STWDeviceConfiguration deviceConfiguration = STWSupportedDeviceManager.getInstance()
                .getDeviceConfiguration();
        // -1: unknown device, 0: single hardware button, 1: multiple hardware buttons
        int hasMultiButton = -1;
        // A null configuration or null device leaves -1, so only the DeviceCompatibility checks
        // then decide which block runs.
        if (deviceConfiguration != null && deviceConfiguration.getDevice() != null) {
            hasMultiButton = deviceConfiguration.getDevice().getHasMultipleButtons() ? 1 : 0;
        }
        LOGGER.d(Pair.create("HardwareUtil", "updateDefaultActionForHardwareButton"), "EMERGENCY",
                new StringBuilder("isWalkieTalkieAllowed = ").append(isWalkieTalkieAllowed).append(" - isEmergencyMessageAllowed = ").append(isEmergencyMessageAllowed).append(" - isEmergencyCallAllowed = ").append(isEmergencyCallAllowed)
                        .append(" - isAmbientListeningCallAllowed = ").append(isAmbientListeningCallAllowed).append(" hasMultiButton = ").append(hasMultiButton)
                        .toString());
        // Example: a single-button device with walkie-talkie and messages allowed stores 1; a
        // multi-button device that isSupportedModel does not match stores 2 for the same flags.
        if (DeviceCompatibility.isSupportedModel() || hasMultiButton == 0) {
            LOGGER.d(Pair.create("HardwareUtil", "updateDefaultActionForHardwareButton"), "EMERGENCY", "isDeviceWithHardwarePttButtonOnly");
            if(isWalkieTalkieAllowed) {
                getPreferences(context).putLong("hardware_button_action", 1L);
            } else if(isAmbientListeningCallAllowed) {
                getPreferences(context).putLong("hardware_button_action", 4L);
            } else if(isEmergencyMessageAllowed) {
                getPreferences(context).putLong("hardware_button_action", 2L);
            } else if(isEmergencyCallAllowed) {
                getPreferences(context).putLong("hardware_button_action", 3L);
            }
        }
        // This block never writes 1. On a device matching both blocks, PTT is therefore
        // overwritten whenever ambient listening, message or call is allowed.
        if (DeviceCompatibility.isStandardDevice() || hasMultiButton == 1) {
            LOGGER.d(Pair.create("HardwareUtil", "updateDefaultActionForHardwareButton"), "EMERGENCY", "isDeviceWithHardwarePttAndSosButtons");
            if(isAmbientListeningCallAllowed) {
                getPreferences(context).putLong("hardware_button_action", 4L);
            } else if(isEmergencyMessageAllowed) {
                getPreferences(context).putLong("hardware_button_action", 2L);
            } else if(isEmergencyCallAllowed) {
                getPreferences(context).putLong("hardware_button_action", 3L);
            }
        }
    }

    /**
     * The priority here is message, then call, then ambient listening, unlike the BLE SOS
     * fallbacks. Values are stored as longs to match the getLong read in
     * onPttOrEmergencyFeatureChanged.
     */
    private static void updateDefaultActionForUsbAccessorySosButton(Context context, boolean isEmergencyMessageAllowed, boolean isEmergencyCallAllowed, boolean isAmbientListeningCallAllowed) {
        LogHelper.logValue(new StringBuilder("isEmergencyMessageAllowed = ").append(isEmergencyMessageAllowed).append(" - isEmergencyCallAllowed = ").append(isEmergencyCallAllowed).append(" - isAmbientListeningCallAllowed = ").toString(), isAmbientListeningCallAllowed, LOGGER,
                Pair.create("HardwareUtil", "updateDefaultActionForUsbAccessorySosButton"), "USB_HARDWARE");
        if(isEmergencyMessageAllowed) {
            getPreferences(context).putLong("settingUsbAccessorySosActionButton", 2L);
        } else if(isEmergencyCallAllowed) {
            getPreferences(context).putLong("settingUsbAccessorySosActionButton", 3L);
        } else if(isAmbientListeningCallAllowed) {
            getPreferences(context).putLong("settingUsbAccessorySosActionButton", 4L);
        }
    }

    /**
     * Tears down device integrations with the application context, in this order: disconnect BLE,
     * clean the screen, stop the managed service, and unregister automatic device configuration.
     */
    public static void releaseDeviceResources() {
        STWBLEManager.getInstance().disconnect(MainApplication.getContext());
        STWTeloSystemManager.getInstance().cleanScreen(MainApplication.getContext());
        HyteraServiceManager.getInstance().stopHyteraService();
        STWSupportedDeviceManager.getInstance().unregisterForAutoSupportDeviceConfiguration(MainApplication.getContext());
    }

    /**
     * Returns the 1-based position of a group channel's id in MainManager's pttChannelSettingKeys,
     * or -1. Only type 4 calls that report isChannel, and type 12 calls, qualify. Because && binds
     * tighter than ||, the STWPTTCall cast is evaluated only for type 4. Example: keys [a, b] and
     * session id group:b strip to b at index 1, so 2 is returned.
     */
    public static int getGroupChannelIndex(STWVCall vCall) {
        if(vCall.getCurrentCallType() == 4 && ((STWPTTCall) vCall).isChannel()
                || vCall.getCurrentCallType() == 12) {
            // replaceAll treats group: as a regular expression and removes every occurrence, not
            // only a leading prefix.
            String channelId = vCall.getSessionIdentifier().replaceAll("group:", "");
            List<String> channelSettingKeys = MainManager.getInstance().pttChannelSettingKeys;
            // A null key list, or an id that is not in it, gives -1.
            if(channelSettingKeys != null && channelSettingKeys.contains(channelId)) {
                return channelSettingKeys.indexOf(channelId) + 1;
            }
        }
        return -1;
    }

}
