/*
 * Chooses the Android audio mode and output route for the app's VoIP and PTT sessions, and manages
 * audio focus to match. A single static instance holds the shared state: whether focus is held
 * (modeActive), the mode focus was last requested for, the current focus listener, and a Bluetooth
 * flag that is mirrored into the VoIP stack Configuration. refreshAudioMode computes a mode from
 * active sessions, preferences and connected devices, requests focus for that mode, and then
 * applies it to AudioManager; resetAudioManagerMode gives the focus back. Output routing is sent
 * as AudioOutputRequest objects to AudioOutputManager, chosen per device event, per the call's
 * preferred output, or per a default derived from call type and settings.
 */
package app.media;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.SparseArray;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.call.STWVolumeControlListener;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.api_ktx.call.events.AudioOutPutChanged;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.SessionType;

import app.api.EventBus;
import app.audio2.AudioOutputHelper;
import app.call5.CallManager;
import app.call5.SessionNotifyTask;
import app.di.PreferenceStore;
import app.timer.TaskExecutor;
import app.util.BackgroundTask;
import config.AppResources;
import core.SdkEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * init and manage different modes of {@link AudioManager} according to channel state
 */
public final class AudioHelper {
    private static final String TAG = "AudioHelper";
    /**
     * Maps AudioManager mode constants (-2 to 3) to readable names, used only for log text; a mode
     * outside this range is logged as null.
     */
    public static final SparseArray modeNames;
    /**
     * Built in the static block, so the SDK context must already be set when this class is first
     * loaded, because the constructor reads it to fetch the audio service.
     */
    public static final AudioHelper instance;
    /**
     * Reset to AUDIOFOCUS_NONE on each new focus request made here; no other code in this class
     * reads it.
     */
    public int focusState;
    /**
     * Last value pushed to Configuration.setAudioBluetooth; updateAllSessionSpeakerState compares
     * against it so that call audio is reset only when the flag actually changes.
     */
    public boolean bluetoothInUse;
    //boolean value that indicate if audio mode is active
    public boolean modeActive;

    /**
     * System audio service, fetched once; every mode change, focus call and device probe in this
     * class goes through it.
     */
    public final AudioManager audioManager;
    /**
     * Mode passed to the most recent focus request, or -1 before any request; requestAudioFocus
     * compares against it to decide whether focus must be abandoned and requested again.
     */
    public int requestedFocusMode;
    /**
     * Created anew for each focus request and set to null once focus is abandoned; below API 26
     * the same object must be passed back to abandon focus.
     */
    public AudioFocusListener focusListener;
    /**
     * Listeners told whether the volume keys should drive the voice-call stream;
     * notifyVolumeControlStreamChanged iterates over a copy of this set, not the set itself.
     */
    public final HashSet volumeControlListeners;

    static {
        modeNames = new SparseArray();
        modeNames.put(-2, "MODE_INVALID");
        modeNames.put(-1, "MODE_CURRENT");
        modeNames.put(0, "MODE_NORMAL");
        modeNames.put(1, "MODE_RINGTONE");
        modeNames.put(2, "MODE_IN_CALL");
        modeNames.put(3, "MODE_IN_COMMUNICATION");

        instance = new AudioHelper();
    }

    /**
     * Starts with no focus held, no mode requested (-1), no listener, and Bluetooth flagged off.
     */
    public AudioHelper() {
        bluetoothInUse = false;
        modeActive = false;
        // "audio" is the value of Context.AUDIO_SERVICE, so this returns the platform
        // AudioManager.
        audioManager = (AudioManager) SdkEnvironment.sdkState.context.getSystemService("audio");
        requestedFocusMode = -1;

        focusListener = null;

        volumeControlListeners = new HashSet();
    }

    /**
     * Starts from the call's own speaker state. Call types 4, 12 and 7 take it from the stored
     * audio output option instead, and type 2 always uses the speaker. Example: a type 4 call with
     * stored option 1 gives false, while a type 9 call keeps whatever getSpeakerState returned.
     */
    public static boolean getDefaultSpeakerState(STWVCall vcall) {
        boolean isSpeakerState = vcall.getSpeakerState();
        if(vcall.getCurrentCallType() == 4 || vcall.getCurrentCallType() == 12
                || vcall.getCurrentCallType() == 7) {
            // Reads the stored output option, falling back to the app default when nothing is
            // stored; only the value 0 means speaker.
            int audioOutputOption = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                    .getInt(AppResources.DEFAULT_AUDIO_OUTPUT_OPTION, "ptt_voice_settings_audio_output_options");
            Logger.i(Pair.create(AudioHelper.TAG, "getDefaultSpeakerState"), "SETTINGS|SETTINGS_USER",
                    "audioOutputOption value :" + audioOutputOption);
            isSpeakerState = audioOutputOption == 0;
        } else if (vcall.getCurrentCallType() == 2) {
            isSpeakerState = true;
        }
        return isSpeakerState;
    }

    public static AudioHelper getInstance() {
        return instance;
    }

    /** The audio manager whose devices the output helpers inspect. */
    public final AudioManager getDeviceState() {
        return this.audioManager;
    }

    /**
     * Asks AudioManager directly, unlike isEarpiece and computeMode, which judge Bluetooth
     * readiness through AudioOutputManager.isAudioOutputReady.
     */
    public final boolean isBluetoothScoOn() {
        return this.audioManager.isBluetoothScoOn();
    }

    /** A wired headset is plugged. */
    public final boolean isHeadsetConnected() {
        return AudioHelper2.isHeadsetPlugged(this.audioManager);
    }

    /** A Bluetooth headset or audio (A2DP) device is connected. */
    public final boolean existConnectedBluetoothDevice() {
        android.content.Context context = SdkEnvironment.sdkState.context;
        // The A2DP profile is queried only when no HEADSET-profile device is found.
        return CommonUtil.isBluetoothDeviceConnected(android.bluetooth.BluetoothProfile.HEADSET, context)
                || CommonUtil.isBluetoothDeviceConnected(android.bluetooth.BluetoothProfile.A2DP, context);
    }

    /**
     * Reads speaker state from AudioOutputManager's tracked output state rather than from
     * AudioManager.
     */
    public static boolean isSpeakerPhoneOn() {
        return AudioOutputManager.INSTANCE.getAudioOutputState().isSpeakerActive();
    }

    /**
     * Earpiece is inferred by elimination: true only when the speaker is off, no wired headset is
     * plugged and Bluetooth output is not ready.
     */
    public final boolean isEarpiece() {
        Logger.d(Pair.create(AudioHelper.TAG, "isEarpiece"), "VOIP|VOIP_STACK",
                "isSpeakerOn() = " + isSpeakerPhoneOn());
        Logger.d(Pair.create(AudioHelper.TAG, "isEarpiece"), "VOIP|VOIP_STACK",
                "isHeadsetReallyPlugged() = " + AudioHelper2.isHeadsetPlugged(this.audioManager));
        Logger.d(Pair.create(AudioHelper.TAG, "isEarpiece"), "VOIP|VOIP_STACK",
                "isBluetoothScoOn() = " + AudioOutputManager.isAudioOutputReady());
        // Each probe runs again here after being logged, so the logged values and the result come
        // from separate reads.
        if (isSpeakerPhoneOn() || AudioHelper2.isHeadsetPlugged(this.audioManager) || AudioOutputManager.isAudioOutputReady())
            return false;
        else
            return true;
    }

    /**
     * Synchronized on the singleton, which is the same lock setAudioManagerMode uses. Example:
     * with focus held for mode 3, a call with mode 0 abandons focus and requests it for 0; a
     * second call with mode 0 and refresh false does nothing.
     */
    public final synchronized void requestAudioFocus(int mode, boolean refresh) {
        if (modeActive && (requestedFocusMode != mode || refresh)) {
            // resetAudioManagerMode clears modeActive, which is what lets the block below issue a
            // fresh request.
            resetAudioManagerMode();
        }

        // modeActive and requestedFocusMode are set even when the request is denied, so a denied
        // request is not retried until the mode changes or refresh is true.
        if (!modeActive) {
            modeActive = true;
            focusState = AudioManager.AUDIOFOCUS_NONE;

            focusListener = new AudioFocusListener(this);
            // A null result is treated as 0, which is AUDIOFOCUS_REQUEST_FAILED, so it takes the
            // warning path.
            Integer result = AudioHelper2.requestAudioFocus(this.audioManager, mode, focusListener);
            if ((result == null ? 0 : result) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                Logger.d(Pair.create(AudioHelper.TAG, "requestFocusListener"), "VOIP|VOIP_AUDIO",
                        "initModeInCommunication -> request audio focus (stream voice call) is granted ");
            else
                Logger.w(Pair.create(AudioHelper.TAG, "requestFocusListener"), "VOIP|VOIP_AUDIO",
                        "initModeInCommunication -> request audio focus (stream voice call) is failed ");
            requestedFocusMode = mode;
        }

    }

    /**
     * Decides the mode by priority: no sessions gives NORMAL; then a ready Bluetooth output; then
     * a wired headset; then a connected Bluetooth output device; and last the PTT
     * audio-enhancement setting. It also re-tunes capture and playback on walkie-talkie and MCX
     * group sessions to match the chosen mode, so each call has that side effect.
     */
    public final int computeMode() {
        int mode;
        if (VoipSessionManager.getInstance().voipSessions.size() != 0) {
            // Bluetooth counts only when AudioOutputManager reports its output ready, not merely
            // connected.
            boolean isBluetoothScoOn = audioManager != null && AudioOutputManager.isAudioOutputReady();
            boolean headsetCompatibilityMode = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                    .getBoolean("setting_headset_compatibility_mode", AppResources.DEFAULT_HEADSET_COMPATIBILITY_MODE);
            boolean isHeadsetReallyPlugged = AudioHelper2.isHeadsetPlugged(this.audioManager);
            boolean isSpeakerPhoneON = isSpeakerPhoneOn();
            Logger.i(Pair.create(AudioHelper.TAG, "computeMode"), "VOIP|VOIP_AUDIO",
                    "headsetCompatibilityMode :" + headsetCompatibilityMode + " isHeadsetReallyPlugged :" +
                            isHeadsetReallyPlugged + " ,isBluetoothScoOn = " + isBluetoothScoOn + " , isSpeakerON = " +
                            isSpeakerPhoneON);
            // Checked first, so a ready Bluetooth route wins over a plugged wired headset.
            // Example: on API 30 (R) the result is MODE_NORMAL, and on API 31 it is
            // MODE_IN_COMMUNICATION.
            if (isBluetoothScoOn && !isSpeakerPhoneON) {

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    mode = AudioManager.MODE_NORMAL;
                } else {
                    mode = AudioManager.MODE_IN_COMMUNICATION;
                }
            } else if (isHeadsetReallyPlugged && headsetCompatibilityMode && !isSpeakerPhoneON) {
                mode = AudioManager.MODE_NORMAL;
            } else if (isHeadsetReallyPlugged && isSpeakerPhoneON) {
                mode = AudioManager.MODE_IN_COMMUNICATION;
            } else {
                // Reached when no Bluetooth route is ready and no headset rule applied; a
                // connected Bluetooth output device still selects communication mode unless the
                // speaker is on.
                boolean existBluetoothWithAudioOutputConnected = AudioHelper2.hasBluetoothOutput(this.audioManager);
                boolean isSpeakerOn = isSpeakerPhoneOn();
                Logger.i(Pair.create(AudioHelper.TAG, "computeMode"), "VOIP|VOIP_AUDIO",
                        " existBluetoothWithAudioOutputConnected = " + existBluetoothWithAudioOutputConnected
                                + " ,isSpeakerPhoneOn = " + isSpeakerOn);
                if (existBluetoothWithAudioOutputConnected && !isSpeakerOn) {
                    mode = AudioManager.MODE_IN_COMMUNICATION;
                } else {
                    boolean pttAudioEnhancementEnabled = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                            .getBoolean("setting_ptt_audio_enhancement_enabled", AppResources.DEFAULT_PTT_AUDIO_ENHANCEMENT_ENABLED);
                    Logger.i(Pair.create(AudioHelper.TAG, "computeMode"), "VOIP|VOIP_AUDIO",
                            " communication mode is enabled/disabled for PTT session from settings :" + pttAudioEnhancementEnabled);

                    // PTT and channel calls from STWCallManager are merged so one loop checks
                    // both. A call counts as active when its status is 3 or 2 and this side has
                    // not put it on hold.
                    List<STWPTTCall> activePttSession = new ArrayList<>();
                    activePttSession.addAll(STWCallManager.getInstance().getAllPTTCalls());
                    activePttSession.addAll(STWCallManager.getInstance().getAllChannelCalls());

                    boolean existPTTSessionActive = false;
                    for (STWPTTCall activeCall : activePttSession) {
                        if ((activeCall.getCallStatus() == 3 ||
                                activeCall.getCallStatus() == 2)
                                && !activeCall.iAmOnHold()) {
                            existPTTSessionActive = true;
                            break;
                        }
                    }
                    List<STWVCall> listenSession = new ArrayList<>();
                    listenSession.addAll(STWCallManager.getInstance().getAllAmbientListeningCalls());
                    boolean existAmbientListeningSessionActive = false;
                    // Ambient-listening calls use the same active rule as PTT calls.
                    for (STWVCall listen : listenSession) {
                        if ((listen.getCallStatus() == 3 || listen.getCallStatus() == 2) && !listen.iAmOnHold()) {
                            existAmbientListeningSessionActive = true;
                            break;
                        }
                    }
                    // Channel calls from the other call manager count as active by status alone;
                    // their hold state is not checked.
                    boolean existChannelSessionActive = false;
                    ArrayList<STWVCall> channels = app.voip2.CallManager.getAllChannelCalls();
                    for (STWVCall call : channels) {
                        if ((call.getCallStatus() == 3 || call.getCallStatus() == 2)) {
                            existChannelSessionActive = true;
                            break;
                        }
                    }
                    Logger.d(Pair.create(AudioHelper.TAG, "computeMode"), "VOIP|VOIP_AUDIO",
                            " existPTTSessionActive :" + existPTTSessionActive +
                                    " existAmbientListeningSessionActive :" + existAmbientListeningSessionActive);
                    // Example: with enhancement disabled and one PTT call at status 3 not on hold,
                    // this is true and the mode is NORMAL. With enhancement enabled the mode is
                    // IN_COMMUNICATION whatever sessions exist.
                    boolean disableCommunicationMode = !pttAudioEnhancementEnabled && (existPTTSessionActive || existAmbientListeningSessionActive || existChannelSessionActive);
                    Logger.i(Pair.create(AudioHelper.TAG, "computeMode"), "VOIP|VOIP_AUDIO",
                            " should disable communication mode :" + disableCommunicationMode);
                    if (disableCommunicationMode)
                        mode = AudioManager.MODE_NORMAL;
                    else mode = AudioManager.MODE_IN_COMMUNICATION;
                }
            }
        } else {
            Logger.d(Pair.create(AudioHelper.TAG, "computeMode"), "VOIP|VOIP_AUDIO", "no active session");
            mode = AudioManager.MODE_NORMAL;
        }
        Logger.d(Pair.create(AudioHelper.TAG, "calculateMode"), "VOIP|VOIP_AUDIO",
                "computeMode = " + mode);

        //Set different CallCapture according to audio mode
        VoipSessionManager voipSessionManager = VoipSessionManager.getInstance();
        // Same session queue that was checked at the top; each walkie-talkie or MCX group session
        // not at status 4 gets capture source 7 in communication mode and 1 otherwise, with play
        // usage 2 in both cases.
        ConcurrentLinkedQueue<STWVCall> sessions = voipSessionManager.voipSessions;
        if (sessions != null && sessions.size() > 0) {
            for (STWVCall call : sessions) {
                if (call.getCallStatus() != 4 && (SessionType.WALKIETALKIE == call.getCurrentSessionType()
                        || SessionType.MCX_MONP_GROUP_CALL == call.getCurrentSessionType())) {
                    if (mode == AudioManager.MODE_IN_COMMUNICATION) {
                        call.getCall().setAudioCaptureSource(7);
                        call.getCall().setAudioPlayUsage(2);
                    } else {
                        call.getCall().setAudioCaptureSource(1);
                        call.getCall().setAudioPlayUsage(2);
                    }
                }
            }
        }

        return mode;
    }

    /**
     * Does nothing but log when the device is already in the requested mode. Otherwise it sets the
     * mode, reads it back, and retries once only when the target was NORMAL and the read-back
     * differs.
     */
    public final synchronized void setAudioManagerMode(int newMode) {
        int currentMode = audioManager.getMode();
        if (currentMode == newMode) {
            Logger.i(Pair.create(AudioHelper.TAG, "setAudioManagerMode"), "VOIP|VOIP_AUDIO",
                    "same mode  " + (String) modeNames.get(newMode));
        } else {
            audioManager.setMode(newMode);
            // Reading back the mode lets the log show what the device actually accepted, which can
            // differ from the requested mode.
            int modeUsed = audioManager.getMode();

            if (modeUsed != newMode && newMode == 0) {
                audioManager.setMode(newMode);
                modeUsed = audioManager.getMode();
            }

            Logger.i(Pair.create(AudioHelper.TAG, "setAudioManagerMode"), "VOIP|VOIP_AUDIO"
                    ,
                    new StringBuilder("requested ").append((String) modeNames.get(newMode)).append(" old ").append
                            ((String) modeNames.get(currentMode)).append(" -> new ").append((String) modeNames
                            .get(modeUsed)).toString());
        }

    }

    /**
     * Calls refreshAudioMode first so that focus and mode are settled before any route is
     * requested. A session held by this side, or whose other participants are all on hold, only
     * gets its speaker state from getDefaultSpeakerState and no route request.
     */
    public final void initAudioOutput(STWVCall vCall) {
        this.refreshAudioMode();
        if (!vCall.iAmOnHold() && !vCall.isAllOtherParticipantsOnHold()) {
            int command = vCall.getCurrentCallType();
            // An incoming call of type 1 goes straight to the same request as a speaker-on default
            // when STWValviRoManager reports isDradaVo; the method returns even if audioManager is
            // null.
            if (command == 1 && STWValviRoManager.getInstance().isDradaVo() && !vCall.isSessionOutgoing()) {
                if (audioManager != null)
                    AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 3, null));
                return;
            }
            boolean isBluetoothAccessoryConnected = AudioHelper2.hasBluetoothOutput(this.audioManager);
            boolean isHeadsetReallyPlugged = AudioHelper2.isHeadsetPlugged(this.audioManager);
            Logger.d(Pair.create(AudioHelper.TAG, "initAudioOutput"), "VOIP|VOIP_STACK",
                    "existConnectedBluetoothAccessory = " + isBluetoothAccessoryConnected + " , isHeadsetReallyPlugged = " + isHeadsetReallyPlugged
                            + " , Audio option by user = " + vCall.getPreferredAudioOutput());
            // -1 selects automatically: Bluetooth output first, then a wired headset, then the
            // call-type default. 0 issues the same request as a speaker-on default, 1 the same as
            // an earpiece default, 2 the same as a plugged headset, and 3 the same as Bluetooth.
            // Any other value requests no route.
            switch (vCall.getPreferredAudioOutput()) {
                case -1:
                    if (isBluetoothAccessoryConnected) {
                        AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 0, null));

                    } else if (isHeadsetReallyPlugged) {
                        AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 2, null));
                    } else {
                        this.redirectToDefaultAudioOption(vCall);
                    }
                    break;
                case 0:
                    AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 3, null));
                    break;
                case 1:
                    AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 1, null));
                    break;
                case 2:
                    AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 2, null));
                    break;
                case 3:
                    AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 0, null));
                    break;
            }
        } else {
            Logger.d(Pair.create(AudioHelper.TAG, "initAudioOutput"), "VOIP|VOIP_STACK", "session onHold");
            boolean isSpeakerStateOn = getDefaultSpeakerState(vCall);
            vCall.setSpeakerState(isSpeakerStateOn);
        }

    }

    /**
     * A null call falls back to the ongoing active session; if there is none, only a warning is
     * logged. Example: a type 2 call is a speaker default, so request (1, 3) is sent; a type 4
     * call with stored option 1 sends (1, 1).
     */
    public final void redirectToDefaultAudioOption(STWVCall vCall) {
        Logger.i(Pair.create(AudioHelper.TAG, "redirectToDeFaultAudioOption"), "VOIP|VOIP_STACK",
                "get default config for current call following the call type");
        if (vCall == null)
            vCall = VoipSessionManager.getInstance().getOngoingActiveSession();

        if (vCall != null) {
            boolean isSpeakerState = getDefaultSpeakerState(vCall);

            if (this.audioManager != null)
                if (isSpeakerState)
                    AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 3, null));
                else {
                    AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 1, null));
                }
        } else {
            Logger.w(Pair.create(AudioHelper.TAG, "redirectToDeFaultAudioOption"), "VOIP|VOIP_AUDIO",
                    "vCall is null");
        }
    }

    /**
     * Maps device and setting events 1 to 5, named in the logs, to route requests; any other value
     * is only logged.
     */
    public final void redirectAudioOutput(int event) {
        boolean isBlueToothScoOn;
        boolean isHeadsetReallyPlugged;
        STWVCall vCall;
        Logger.i(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                "Event received = " + event);
        switch (event) {
            case 1:
                Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                        "Event received = CONNECT_BLUETOOTH_DEVICE");
                (new Handler(Looper.getMainLooper())).postDelayed(new BackgroundTask(3), 200);
                break;
            case 2:
                Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                        "Event received = DISCONNECT_BLUETOOTH_DEVICE");
                // When Bluetooth disconnects with the speaker on, the speaker is kept; otherwise
                // audio moves to a wired headset or to the call-type default.
                if (this.audioManager != null && isSpeakerPhoneOn()) {
                    Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                            "isSpeakerPhoneON is true, do not redirect audio output");
                    break;
                } else {
                    isHeadsetReallyPlugged = AudioHelper2.isHeadsetPlugged(this.audioManager);
                    Logger.d(Pair.create(AudioHelper.TAG, "redirectToHeadset"), "VOIP|VOIP_STACK",
                            "isHeadsetReallyPlugged = " + isHeadsetReallyPlugged);
                    if (isHeadsetReallyPlugged) {
                        AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 2, null));

                    } else {
                        this.redirectToDefaultAudioOption((STWVCall) null);
                    }
                    break;
                }
            case 3:
                Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                        "Event received = HEADSET_PLUGGED");
                AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 2, null));
                break;
            case 4:
                Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                        "Event received = HEADSET_UN_PLUGGED");
                // When the headset is unplugged with the speaker on, the speaker is kept and
                // nothing is redirected.
                if (this.audioManager != null && isSpeakerPhoneOn()) {
                    Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                            "isSpeakerPhoneON is true, do not redirect audio output");
                    break;
                } else {
                    isBlueToothScoOn = AudioHelper2.hasBluetoothOutput(this.audioManager);
                    Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                            "isBluetoothAccessoryConnected = " + isBlueToothScoOn);
                    if (isBlueToothScoOn) {
                        isBlueToothScoOn = AudioOutputManager.isAudioOutputReady();
                        Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                                " isBlueToothScoOn = " + isBlueToothScoOn);
                        // Handler() binds to the calling thread's looper, so this branch must run
                        // on a thread that has one; BackgroundTask(4) runs after 500 ms.
                        if (isBlueToothScoOn) {
                            (new Handler()).postDelayed(new BackgroundTask(4), 500);
                        } else {
                            // A Bluetooth output that is connected but not ready is requested
                            // directly.
                            AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 0, null));
                        }
                    } else {
                        this.redirectToDefaultAudioOption((STWVCall) null);
                    }
                    break;
                }
            case 5:
                Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                        "Event received = SETTING_UPDATE");
                // The setting change reroutes only when no headset is plugged, Bluetooth output is
                // not ready, and the ongoing session is of type 4 or 12. The Bluetooth probe in
                // this branch is only logged.
                isHeadsetReallyPlugged = AudioHelper2.isHeadsetPlugged(this.audioManager);
                Logger.d(Pair.create(AudioHelper.TAG, "redirectToHeadset"), "VOIP|VOIP_STACK",
                        "isHeadsetReallyPlugged = " + isHeadsetReallyPlugged);
                if (!isHeadsetReallyPlugged) {
                    isBlueToothScoOn = AudioHelper2.hasBluetoothOutput(this.audioManager);
                    Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                            "isBluetoothAccessoryConnected = " + isBlueToothScoOn);
                    if (!AudioOutputManager.isAudioOutputReady()) {
                        vCall = VoipSessionManager.getInstance().getOngoingActiveSession();
                        if (vCall != null && (vCall.getCurrentCallType() == 4 ||
                                vCall.getCurrentCallType() == 12)) {
                            this.redirectToDefaultAudioOption((STWVCall) null);
                        }
                    }
                }
                break;
            default:
                Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutput"), "VOIP|VOIP_STACK",
                        "No Event received");
                break;
        }

    }

    /**
     * Applies one speaker state to every started, unheld call, because with several channels
     * connected they must share an output. An empty call list changes nothing: neither the
     * Bluetooth flag nor the event is sent.
     */
    public final void updateAllSessionSpeakerState(boolean speakerState, boolean isBluetoothInUse) {
        Logger.d(Pair.create(AudioHelper.TAG, "updateAllSessionSpeakerState"), "VOIP|VOIP_STACK"
                ,
                "in case off multiple channel is connected, when update speaker state for active channel we must update it for all" +
                        "other channel, speakerState = " + speakerState);
        ArrayList<STWVCall> list = CallManager.getInstance().getAllCalls();
        boolean configBluetoothAudioChanged = false;
        if (list.isEmpty()) {
            Logger.d(Pair.create(AudioHelper.TAG, "updateAllSessionSpeakerState"), "VOIP|VOIP_STACK",
                    "no voip session");
        } else {
            Logger.i(Pair.create(AudioHelper.TAG, "changeVoIpStackBluetoothConfiguration"), "VOIP|VOIP_AUDIO",
                    " isBluetoothInUse = " + isBluetoothInUse);
            // The Bluetooth flag is pushed only when there is at least one call, and only on
            // change; that change triggers resetAudio on each call updated below.
            if (bluetoothInUse != isBluetoothInUse) {
                Configuration.setAudioBluetooth(isBluetoothInUse);
                bluetoothInUse = isBluetoothInUse;
                configBluetoothAudioChanged = true;
            }
            Logger.d(Pair.create(AudioHelper.TAG, "updateAllSessionSpeakerState"), "VOIP|VOIP_STACK",
                    "configBluetoothAudioChanged = " + configBluetoothAudioChanged);
            for (STWVCall call : list) {
                // Skips null entries and incoming calls still at status 1; outgoing calls at
                // status 1 are still updated.
                if (call == null || (call.getCallStatus() == 1 && !call.isSessionOutgoing())) {
                    Logger.d(Pair.create(AudioHelper.TAG, "updateAllSessionSpeakerState"), "VOIP|VOIP_STACK",
                            "vCall is null or not started");
                    continue;
                }
                // Type 3 calls and held sessions keep their current speaker state.
                if (call.getCurrentCallType() == 3 || call.isSessionOnHold()) {
                    continue;
                }

                call.setSpeakerState(speakerState);
                if (configBluetoothAudioChanged) {
                    boolean hasReset = call.getCall().resetAudio();
                    Logger.d(Pair.create(AudioHelper.TAG, "updateAllSessionSpeakerState"), "VOIP|VOIP_AUDIO",
                            " resetAudio = " + hasReset);
                }

                // Gain is set only for calls at status 3: the speaker gain preference when the
                // speaker is on, the headset gain preference applied through VoipSessionManager
                // when a headset is plugged, and 0 otherwise.
                if (call.getCallStatus() == 3) {
                    if (speakerState) {
                        int value = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                .getInt(AppResources.DEFAULT_SPEAKER_VOLUME_GAIN, "setting_speaker_volume_gain");
                        Logger.d(Pair.create(AudioHelper.TAG, "updateAllSessionSpeakerState"), "VOIP|VOIP_AUDIO",
                                "turn speaker on =>  set speaker volume gain = " + value);
                        call.setAudioOutputLoudnessGain(value);
                    } else if (AudioHelper2.isHeadsetPlugged(this.audioManager)) {
                        int gain = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                .getInt(AppResources.DEFAULT_HEADSET_VOLUME_GAIN, "setting_headset_volume_gain");
                        Logger.d(Pair.create(AudioHelper.TAG, "updateAllSessionSpeakerState"), "VOIP|VOIP_AUDIO",
                                "headset plugged => set headset volume gain = " + gain);
                        VoipSessionManager.getInstance().setAudioOutputLoudnessGain(gain);
                    } else {
                        Logger.d(Pair.create(AudioHelper.TAG, "updateAllSessionSpeakerState"), "VOIP|VOIP_AUDIO",
                                "turn speaker off => when headset not plugged: set volume gain to 0 ");
                        call.setAudioOutputLoudnessGain(0);
                    }
                }
                CallManager callManager = CallManager.getInstance();
                Logger.d(Pair.create("CallManager", "notifySessionQosChanged"), "VOIP", "notifySessionQosChanged ");
                // Each updated call is reported as changed (code 14) through SessionNotifyTask on
                // TaskExecutor, not on this thread.
                TaskExecutor.execute(new SessionNotifyTask(callManager, call, 14));
            }
            EventBus eventBus = app.voip2.CallManager.INSTANCE;
            // A single event carries AudioOutputManager's current output after all calls have been
            // updated.
            int newAudioOutput = AudioOutputManager.getCurrentAudioOutput();
            eventBus.dispatchEvent(new AudioOutPutChanged("call.audio.output.changed", newAudioOutput));
            Logger.d(Pair.create(AudioHelper.TAG, "notifyAudioOutputChanged"), "VOIP|VOIP_AUDIO",
                    " newAudioOutput = " + newAudioOutput);
        }
    }

    /**
     * Acts only when some session has status 2 or 3; status 1 alone leaves the mode unchanged. It
     * recomputes and sets the mode without touching focus, then notifies the volume listeners.
     */
    public final void handleAudioModeChanged() {
        boolean existSessionCalling = VoipSessionManager.getInstance().hasVCallWithCallStatus(2);
        Logger.d(Pair.create(AudioHelper.TAG, "handleAudioModeChanged"), "VOIP|VOIP_AUDIO",
                "existSessionCalling :" + existSessionCalling);
        boolean existSessionInCall = VoipSessionManager.getInstance().hasVCallWithCallStatus(3);
        Logger.d(Pair.create(AudioHelper.TAG, "handleAudioModeChanged"), "VOIP|VOIP_AUDIO",
                "existSessionInCall :" + existSessionInCall);
        if (existSessionCalling || existSessionInCall) {
            int newMode = this.computeMode();
            this.setAudioManagerMode(newMode);
            this.notifyVolumeControlStreamChanged();
        }
    }

    /**
     * Focus is requested before the mode is set; with refresh false, focus is requested again only
     * if the computed mode differs from the one held.
     */
    public final void refreshAudioMode() {
        int computeMode = this.computeMode();
        this.requestAudioFocus(computeMode, false);
        this.setAudioManagerMode(computeMode);
    }

    /**
     * True only when sessions exist, at least one PTT or channel call exists in either call
     * manager, and the device is in MODE_NORMAL (0). Example: with one channel call and the mode
     * at 3, the result is false and the listeners are told to reset.
     */
    public final boolean needChangeVolumeControlToStreamVoiceCall() {
        if (VoipSessionManager.getInstance().voipSessions.size() == 0) {
            return false;
        } else {
            ArrayList allPttCalls = CallManager.getInstance().getAllPttCalls();
            ArrayList allChannelCalls = CallManager.getInstance().getAllChannelCalls();
            ArrayList allCAChannelCalls = app.voip2.CallManager.getAllChannelCalls();
            boolean existPocSession = allPttCalls.size() > 0 || allChannelCalls.size() > 0 || allCAChannelCalls.size() > 0;
            Logger.d(Pair.create(AudioHelper.TAG, "needChangeVolumeControlToStreamVoiceCall"), "VOIP|VOIP_AUDIO",
                    "existPocSession = " + existPocSession);
            if (!existPocSession) {
                return false;
            } else {
                int currentMode = audioManager.getMode();
                Logger.d(Pair.create(AudioHelper.TAG, "needChangeVolumeControlToStreamVoiceCall"), "VOIP|VOIP_AUDIO",
                        "currentMode = " + currentMode);
                if (currentMode != 0) {
                    return false;
                } else {
                    Logger.d(Pair.create(AudioHelper.TAG, "needChangeVolumeControlToStreamVoiceCall"), "VOIP|VOIP_AUDIO",
                            "need set volume control stream to Voice Call");
                    return true;
                }
            }
        }
    }

    public final void notifyVolumeControlStreamChanged() {
        // Iterating over a copy means a listener that adds or removes listeners during its
        // callback does not break this loop; clearing at the end empties only the copy.
        HashSet<STWVolumeControlListener> copyAudioVolumeControlListeners = new HashSet(this.volumeControlListeners);
        Iterator<STWVolumeControlListener> iterator;
        if (this.needChangeVolumeControlToStreamVoiceCall()) {
            Logger.d(Pair.create(AudioHelper.TAG, "notifyVolumeControlStreamNeedChanged"), "SETTINGS|SETTINGS_USER",
                    "notify Change VolumeControlStream Required ");
            iterator = copyAudioVolumeControlListeners.iterator();

            while (iterator.hasNext()) {
                iterator.next().onChangeVolumeControlStreamRequired();
            }
        } else {
            Logger.d(Pair.create(AudioHelper.TAG, "notifyVolumeControlStreamNeedChanged"), "SETTINGS|SETTINGS_USER",
                    "notify Reset VolumeControlStream Required ");
            iterator = copyAudioVolumeControlListeners.iterator();

            while (iterator.hasNext()) {
                iterator.next().onResetVolumeControlStreamRequired();
            }
        }

        copyAudioVolumeControlListeners.clear();
    }

    /**
     * With no sessions, only MODE_NORMAL is set and focus is left alone. Otherwise, when neither
     * Bluetooth output is ready nor a wired headset is active, it refreshes mode and focus and
     * then restores speaker or earpiece from the ongoing session's speaker state. With either
     * device active it does nothing.
     */
    public final void resetPttAudioOutputStatus() {
        int n = VoipSessionManager.getInstance().voipSessions.size();
        // Mode changes go through the static instance rather than this.
        AudioHelper audioHelper = AudioHelper.instance;
        if (n == 0) {
            audioHelper.setAudioManagerMode(AudioManager.MODE_NORMAL);
        } else {
            boolean isBluetoothScoOn = AudioOutputManager.isAudioOutputReady();
            boolean isHeadset = AudioOutputManager.INSTANCE.getAudioOutputState().isWiredHeadsetActive();
            Logger.d(Pair.create(AudioHelper.TAG, "resetPttAudioOutputStatus"), "ATTACHMENT",
                    "isBluetoothScoOn = " + isBluetoothScoOn + "  --  isHeadset = " + isHeadset);
            if (!isBluetoothScoOn && !isHeadset) {
                audioHelper.refreshAudioMode();
                STWVCall vCall = VoipSessionManager.getInstance().getOngoingActiveSession();
                if (vCall != null && audioManager != null) {
                    if (vCall.getSpeakerState())
                        AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 3, null));
                    else
                        AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 1, null));
                }
            }
        }
    }

    /**
     * A plugged wired headset gets request (1, 2); otherwise request (1, 1) is sent.
     */
    public final void redirectAudioOutputToEarpieceOrHeadset() {
        boolean isHeadsetReallyPlugged = AudioHelper2.isHeadsetPlugged(this.audioManager);
        Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutputToEarpieceOrHeadset"), "VOIP|VOIP_STACK",
                "isHeadsetReallyPlugged = " + isHeadsetReallyPlugged);
        if (isHeadsetReallyPlugged)
            AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 2, null));
        else
            AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 1, null));


    }

    /**
     * Restores output from the ongoing session's stored speaker state: the speaker if it was on,
     * otherwise a connected Bluetooth output, otherwise a headset or the earpiece. Nothing happens
     * without an ongoing session.
     */
    public final void redirectAudioOutputToPreviousState() {
        STWVCall vCall = VoipSessionManager.getInstance().getOngoingActiveSession();
        if (vCall != null) {
            boolean previousSpeakerState = vCall.getSpeakerState();
            Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutputToPreviousState"), "VOIP|VOIP_STACK",
                    "previousSpeakerState = " + previousSpeakerState);
            if (previousSpeakerState) {
                AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 3, null));
            } else {
                boolean isBlueToothScoOn = AudioHelper2.hasBluetoothOutput(this.audioManager);
                Logger.d(Pair.create(AudioHelper.TAG, "redirectAudioOutputToPreviousState"), "VOIP|VOIP_STACK",
                        "existConnectedBluetoothAccessory = " + isBlueToothScoOn);
                if (isBlueToothScoOn)
                    AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 0, null));
                else {
                    this.redirectAudioOutputToEarpieceOrHeadset();
                }
            }
        }
    }

    /**
     * Proceeds only when no session has status 3, 2 or 1. It first sends request (1, 1), then sets
     * MODE_NORMAL, and only then abandons focus.
     */
    public final void setNormalAudioMode() {
        Logger.d(Pair.create(AudioHelper.TAG, "resetAudioManagerMode"), "VOIP|VOIP_AUDIO", " set Normal Mode ");
        boolean existSessionInCall = VoipSessionManager.getInstance().hasVCallWithCallStatus(3);
        boolean existSessionCalling = VoipSessionManager.getInstance().hasVCallWithCallStatus(2);
        boolean existSessionRinging = VoipSessionManager.getInstance().hasVCallWithCallStatus(1);
        if (!existSessionInCall && !existSessionCalling && !existSessionRinging) {
            AudioOutputManager.observeAudioOutput(new AudioOutputRequest(1, 1, null));
            this.setAudioManagerMode(AudioManager.MODE_NORMAL);
            this.resetAudioManagerMode();
        } else {
            Logger.d(Pair.create(AudioHelper.TAG, "resetAudioManagerMode"), "VOIP|VOIP_AUDIO",
                    "abort set Normal Mode existSessionInCall = " + existSessionInCall + ", existSessionCalling = " + existSessionCalling + ", existSessionRinging = " + existSessionRinging);
        }
    }

    /**
     * Does nothing if focus is not held. Clearing modeActive first makes the next
     * requestAudioFocus issue a new request even if abandoning fails.
     */
    public final void resetAudioManagerMode() {
        if (this.modeActive) {
            this.modeActive = false;
            if (this.focusListener != null) {
                if (this.audioManager != null) {
                    Integer result;
                    // From API 26 focus is abandoned through the AudioFocusRequest held by
                    // AudioHelper2. When that request is null nothing is abandoned and the
                    // logged result is null. Below API 26 the listener passed at request time is
                    // used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        AudioFocusRequest focusRequest = AudioHelper2.focusRequest;
                        result = focusRequest != null
                                ? Integer.valueOf(this.audioManager.abandonAudioFocusRequest(focusRequest)) : null;
                    } else {
                        result = this.audioManager.abandonAudioFocus(this.focusListener);
                    }
                    Logger.d(Pair.create(AudioHelper.TAG, "resetAudioManagerMode"), "VOIP|VOIP_AUDIO",
                            "resetAudioManagerMode -> abandonAudioFocus (stream voice call) = " + result);
                }
                // The listener is dropped even when audioManager is null, so a later request
                // always creates a new one.
                this.focusListener = null;
            }
        }

    }
}
