/*
 * Turns hardware key events (PTT key, SOS key, channel up/down) into push-to-talk floor actions,
 * emergency actions or channel switches. PTT and SOS keys enter through handlePttButtonAction or
 * handleSosButtonAction. These pick a numeric hardware action from the device type, any started
 * emergency call and the stored preference, then pass it to executeHardwareAction. That method
 * either calls EmergencyController or goes through pressPttAction/releasePttAction into
 * checkAndPerformPttAction. There, the action-mode bits, the queueing setting and the shared
 * pressStartTime decide whether a key event talks, releases, toggles or queues the floor. Every
 * member sits in the companion object, so pressStartTime is shared by all callers and relies on
 * each ACTION_DOWN being followed by an ACTION_UP to reset it to -1. switchChannel either rotates
 * the active call through the open channel calls, or hands off to handleSwitchChannel, which walks
 * the list of channel ids and reconnects through a coroutine.
 */
package app.main

import android.content.Context
import android.util.Pair
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import app.config7.AppConfig
import emergency.EmergencyController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import preferences.PreferenceHelper
import app.ptt.ChannelTailTimeManager
import ptt.queuing.PttQueuingManager
import app.util.speakChannelName
import app.util.ConnectToChannelCoroutine
import app.util.DeviceCompatibility
import app.util.StringUtils
import app.util.CallCompletionCallback
import app.util.VoipCallUtil

/**
 * Class to manage the hardware button mode
 */
class HardwareButtonModeManager {
    /**
     * All state and behaviour live here as statics. The one mutable field read on the key path,
     * pressStartTime, is shared by every caller, so a press that begins through one entry point is
     * ended by a release from any other.
     */
    companion object {
        private const val TAG = "HardwareButtonModeManager"

        // Bits of the walkie talkie action mode preference
        private const val WT_ACTION_ON_DOWN = 4
        /**
         * Worked values: with mode 6 (both bits), a hold starts talking on DOWN and releases on
         * UP, while a tap shorter than longPressTimeout starts on DOWN and is left running on UP.
         * With mode 4, every UP releases. With mode 2, nothing happens on DOWN, a short tap
         * toggles on UP, and a long hold does nothing.
         */
        private const val WT_ACTION_ON_UP = 2

        /**
         * Value of currentCallType for which a call is treated as an STWPTTCall. Each cast to
         * STWPTTCall in this file is preceded by a check against it.
         */
        private const val CALL_TYPE_PTT = 4

        //Timer to manage the action when long press on the PTT button
        @JvmField
        var pressStartTime: Long = -1

        /**
         * Filled lazily by getInstance. The class declares no instance members, so the object only
         * serves as a handle, and because the field is public and mutable, callers can replace or
         * clear it.
         */
        @JvmField
        var instance: HardwareButtonModeManager? = null

        /**
         * The platform long-press threshold in milliseconds, read once when the companion is
         * initialised. It is compared only against the duration measured on ACTION_UP to tell a
         * tap from a hold.
         */
        @JvmField
        val longPressTimeout: Long = ViewConfiguration.getLongPressTimeout().toLong()

        /**
         * Entry point for a raw hardware key event. It passes an empty channel id, so when
         * getCallWithID finds nothing for it, the queueing check falls back to the active call,
         * and VoipCallUtil receives no priority channel.
         */
        @JvmStatic
        fun performPttAction(keyAction: Int) {
            checkAndPerformPttAction("", isPushToTalk = false, isFromHardwareButton = true, keyAction)
        }

        /**
         * Launch the PTT call on keyUp and keyDown
         */
        @JvmStatic
        fun checkAndPerformPttAction(
            priorityChannelId: String?,
            isPushToTalk: Boolean,
            isFromHardwareButton: Boolean,
            keyAction: Int
        ) {
            // Preferences are read again on every key event, so a settings change applies from the
            // next press onward.
            val pref = PreferenceHelper.getSharedPreferences(MainApplication.context)
            // The stored value is tested as a bit set against WT_ACTION_ON_DOWN and
            // WT_ACTION_ON_UP. When the key is unset, the default comes from AppConfig.retryCount
            // and its bits are tested the same way.
            val actionMode = pref.getInt("setting_walkie_talkie_action_mode", AppConfig.retryCount)
            val isPTTQueueingEnabled =
                pref.getBoolean("setting_walkie_talkie_queueing", false)
            // The socketReady flag is consumed here as the supervisor-revoke indicator. It only
            // matters when the target PTT call is in push-button state 3, and it is cleared the
            // first time it blocks queueing.
            val isSupervisorRevokeFloor = MainManager.getInstance().socketReady
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "checkAndPerformPttAction"),
                "HARDWARE",
                "actionMode : $actionMode - isCurrentPTTQueueingEnabled : $isPTTQueueingEnabled - isSupervisorRevokeFloor = " +
                    "$isSupervisorRevokeFloor - channelId = $priorityChannelId"
            )
            // needToQueued is set only when queueing is enabled, the target call is PTT in
            // push-button state 3, and no revoke flag is pending. In that case the press goes to
            // PttQueuingManager instead of VoipCallUtil.
            var needToQueued = false
            // Starts as the requested channel and is replaced by the PTT call's own session id
            // once state 3 is reached. It is only read when needToQueued is true, which guarantees
            // that replacement has happened.
            var sessionIdentifier: String? = priorityChannelId
            // Queueing applies only to ordinary press and release. Key actions 2 and 3 skip this
            // block and never queue.
            if (isPTTQueueingEnabled && (keyAction == KeyEvent.ACTION_DOWN || keyAction == KeyEvent.ACTION_UP)) {
                // A lookup by the given id comes first. A null, empty or unknown id leaves
                // currentActiveCall null, so the globally active call is checked instead.
                var currentActiveCall = STWCallManager.getInstance().getCallWithID(priorityChannelId)
                if (currentActiveCall == null) {
                    currentActiveCall = STWCallManager.getInstance().activeCall
                }

                if (currentActiveCall != null && currentActiveCall.currentCallType == CALL_TYPE_PTT) {
                    val outgoingPTTSession = currentActiveCall as STWPTTCall
                    // Only push-button state 3 leads to queueing or to consuming the revoke flag.
                    // In any other state the key is handled as a normal talk action.
                    if (outgoingPTTSession.pushButtonState == 3) {
                        if (isSupervisorRevokeFloor) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(TAG, "checkAndPerformPttAction"),
                                "VOIP|VOIP_Walkie_Talkie",
                                "A Supervisory has Revoked the Floor -> No need to perform PTT Action"
                            )
                            // Clearing the flag makes the revoke apply to this one press. The next
                            // press in the same state sets needToQueued.
                            MainManager.getInstance().socketReady = false
                        } else {
                            needToQueued = true
                        }

                        sessionIdentifier = outgoingPTTSession.sessionIdentifier
                    }
                }
            }

            if (keyAction == KeyEvent.ACTION_DOWN) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "checkAndPerformPttAction"),
                    "HARDWARE",
                    "action ptt DOWN"
                )

                // A repeated ACTION_DOWN arriving while pressStartTime is already set (for example
                // key auto-repeat during a hold) is ignored entirely until an ACTION_UP resets it
                // to -1.
                if (pressStartTime == -1L) {
                    // The time is recorded even when the DOWN bit is clear, so that in mode 2 the
                    // ACTION_UP can still measure how long the key was held.
                    pressStartTime = System.currentTimeMillis()
                    if (actionMode and WT_ACTION_ON_DOWN != 0) {
                        if (needToQueued) {
                            // The non-null assertion holds because needToQueued is only true after
                            // sessionIdentifier was taken from the PTT call.
                            PttQueuingManager.handleFloorQueuing(sessionIdentifier!!)
                        } else {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(TAG, "checkAndPerformPttAction"),
                                "HARDWARE",
                                "Accept ACTION_DOWN mode HOLD_TO_TALK"
                            )
                            // keyAction is KeyEvent.ACTION_DOWN here, so VoipCallUtil receives a
                            // press.
                            VoipCallUtil.performPushTalkAction(
                                keyAction,
                                isPushToTalk, isFromHardwareButton, priorityChannelId
                            )
                        }
                    }
                }

            } else if (keyAction == KeyEvent.ACTION_UP) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "checkAndPerformPttAction"),
                    "HARDWARE",
                    "action ptt UP"
                )

                // The tap-versus-hold test runs only when the UP bit is set. With only the DOWN
                // bit, control goes straight to the hold-to-talk release below.
                if (actionMode and WT_ACTION_ON_UP != 0) {
                    // If no DOWN was recorded, pressStartTime is -1 and the duration is the
                    // current time plus one millisecond. That is far above longPressTimeout, so
                    // the release is treated as a long press.
                    val pressDuration = System.currentTimeMillis() - pressStartTime
                    // Reset before branching, so the next ACTION_DOWN is accepted whichever path
                    // this release takes.
                    pressStartTime = -1
                    // if the press duration is short then accept another ACTION_UP to ignore
                    if (pressDuration < longPressTimeout) {

                        //If hold to talk mode is already accepted and receive an ACTION_UP
                        // then ignore the action for preventing from ignorable double click
                        if (actionMode and WT_ACTION_ON_DOWN == 0) {
                            // Toggle-to-talk: with only the UP bit set, a short tap is the whole
                            // gesture, so it queues or triggers the talk action here.
                            if (needToQueued) {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create(TAG, "PTTQueueing"),
                                    "VOIP|VOIP_Walkie_Talkie",
                                    "PTTQueueingcontainer clicked - TOGGLE_TO_TALK Mode - Floor is queued in the session with ID = $priorityChannelId"
                                )
                                PttQueuingManager.handleFloorQueuing(sessionIdentifier!!)
                            } else {
                                STWLoggerHelper.LOGGER.d(
                                    Pair.create(TAG, "checkAndPerformPttAction"),
                                    "HARDWARE",
                                    "Accept ACTION_UP mode TOGGLE_TO_TALK"
                                )
                                // The value 0 equals KeyEvent.ACTION_DOWN, so a toggle tap is
                                // forwarded to VoipCallUtil as a press, not a release.
                                VoipCallUtil.performPushTalkAction(
                                    0,
                                    isPushToTalk, isFromHardwareButton, priorityChannelId
                                )
                            }
                        }
                        // Returning skips the hold-to-talk release below. In mode 6, a tap of 200
                        // ms against a 500 ms timeout therefore keeps the talk session that
                        // ACTION_DOWN started.
                        return
                    }
                }

                // Reached when the UP bit is clear, or when the key was held at least
                // longPressTimeout. Both cases end a hold-to-talk press.
                if (actionMode and WT_ACTION_ON_DOWN != 0) {
                    if (needToQueued) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("HardwareButtonModeManager", "PTTQueueing"),
                            "VOIP|VOIP_Walkie_Talkie",
                            "PTTQueueingcontainer clicked - HOLD_TO_TALK Mode - Floor removed from the queue"
                        )
                        // The release of a queued press also goes through handleFloorQueuing, with
                        // the same session id used on DOWN.
                        PttQueuingManager.handleFloorQueuing(sessionIdentifier!!)
                    } else {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(TAG, "checkAndPerformPttAction"),
                            "HARDWARE",
                            "Accept ACTION_UP mode HOLD_TO_TALK"
                        )
                        // The release is forwarded as KeyEvent.ACTION_UP, with the same priority
                        // channel as the press.
                        VoipCallUtil.performPushTalkAction(
                            KeyEvent.ACTION_UP,
                            isPushToTalk, isFromHardwareButton, priorityChannelId
                        )
                    }
                    // Needed for mode 4, where the UP-bit block above did not run and so did not
                    // reset the timer.
                    pressStartTime = -1
                }
            } else if (keyAction == 2) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "checkAndPerformPttAction"),
                    "HARDWARE",
                    "action MBF for accept call"
                )
                // Key actions 2 and 3 bypass queueing, the action-mode bits and press timing. They
                // are forwarded with an empty channel id, so no priority channel is applied.
                VoipCallUtil.performPushTalkAction(
                    keyAction,
                    isPushToTalk, isFromHardwareButton, ""
                )
            } else if (keyAction == 3) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "checkAndPerformPttAction"),
                    "HARDWARE",
                    "action HEARTBEAT_MBF for stop/reject call"
                )
                VoipCallUtil.performPushTalkAction(
                    keyAction,
                    isPushToTalk, isFromHardwareButton, ""
                )
            } else {
                // Any other key action value is only logged, and pressStartTime is left unchanged.
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "checkAndPerformPttAction"),
                    "HARDWARE",
                    "intentAction value :"
                )
            }
        }

        /**
         * Dispatch the hardware action to the emergency controller or trigger PTT action
         */
        @JvmStatic
        fun executeHardwareAction(keyAction: Int, hardwareAction: Int) {
            // The same hardwareAction codes map to the same EmergencyController methods for both
            // press and release; keyAction is passed along so the controller can tell them apart.
            // Code 1 maps to a PTT press or release with no priority channel, and any other code
            // does nothing.
            if (keyAction == KeyEvent.ACTION_DOWN) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "executeHardwareAction"),
                    "HARDWARE", "down action= $hardwareAction"
                )
                when {
                    hardwareAction == 4 -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(TAG, "executeHardwareAction"),
                            "HARDWARE",
                            "start emergency ambient listening call"
                        )
                        // Code 4: ambient listening call.
                        EmergencyController.getInstance().startAmbientListeningCall(keyAction)
                    }
                    hardwareAction == 3 -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(TAG, "executeHardwareAction"),
                            "HARDWARE",
                            "start emergency call"
                        )
                        // Code 3: emergency call.
                        EmergencyController.getInstance().startEmergencyCall(keyAction)
                    }
                    hardwareAction == 2 -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create(TAG, "executeHardwareAction"),
                            "HARDWARE",
                            "start emergency alert"
                        )
                        // Code 2: emergency alert.
                        EmergencyController.getInstance().startEmergencyAlert(keyAction)
                    }
                    hardwareAction == 1 -> {
                        // PTT press with no priority channel, so pressPttAction falls back to the
                        // stored channel tail-time session.
                        pressPttAction(null, false)
                    }
                }
            } else if (keyAction == KeyEvent.ACTION_UP) {
                STWLoggerHelper.LOGGER.w(Pair.create(TAG, "executeHardwareAction"), "HARDWARE", "release key")
                // Mirrors the press mapping so every emergency action started on DOWN also
                // receives its UP.
                when {
                    hardwareAction == 4 -> {
                        EmergencyController.getInstance().startAmbientListeningCall(keyAction)
                    }
                    hardwareAction == 3 -> {
                        EmergencyController.getInstance().startEmergencyCall(keyAction)
                    }
                    hardwareAction == 2 -> {
                        EmergencyController.getInstance().startEmergencyAlert(keyAction)
                    }
                    hardwareAction == 1 -> {
                        releasePttAction(null, false)
                    }
                }
            }
        }

        @JvmStatic
        fun getInstance(): HardwareButtonModeManager {
            // Created on first use and then reused. Nothing else in this file writes instance.
            if (instance == null) {
                instance = HardwareButtonModeManager()
            }
            return instance!!
        }

        /**
         * Test the device compatibility before triggering PTT action
         * @param hasMultipleButton to indicate that device has multiple button : PTT and SOS
         * else device with hardware PTT only
         */
        @JvmStatic
        fun handlePttButtonAction(keyAction: Int, hasMultipleButton: Boolean) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "handlePttButtonActionReceivedFromAutoSupportedDevice"),
                "HARDWARE", "keyAction = $keyAction - hasMultipleButton = $hasMultipleButton"
            )
            // Only a non-standard device with a single hardware button lets the PTT key trigger
            // the configured hardware action. A standard device, or one that also has an SOS key,
            // always treats this key as PTT.
            if (!DeviceCompatibility.isStandardDevice() && !hasMultipleButton) {
                // Once an outgoing emergency PTT call is running, the single button returns to PTT
                // so the user can talk in that call, and is not re-triggering the emergency
                // action.
                val existStartedEmergencyCall = hasStartedEmergencyCall()
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "handlePttButtonActionReceivedFromSupportedDevice"),
                    "VOIP",
                    "existStartedEmergencyCall = $existStartedEmergencyCall"
                )
                if (existStartedEmergencyCall) {
                    // a sos call has been started , the action to perform on this case is ptt press down release
                    STWLoggerHelper.LOGGER.d(Pair.create(TAG, "handlePttButtonActionReceivedFromSupportedDevice"), "HARDWARE",
                        "is Device With Hardware Ptt Button Only and contain emergency Calls => action to perform is PTT "
                    )
                    executeHardwareAction(keyAction, 1)
                } else {
                    //we have no call yet : the action to perform on this case is the action selected on the hardware button setting of the account.
                    val pref = PreferenceHelper.getSharedPreferences(MainApplication.context)
                    // Stored as a long and narrowed to Int. The default 1 maps to PTT in
                    // executeHardwareAction, and values outside 1 to 4 make the key do nothing.
                    val hardwareButtonAction = pref.getLong("hardware_button_action", 1L).toInt()
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "handlePttButtonActionReceivedFromSupportedDevice"),
                        "HARDWARE",
                        "is Device With Hardware Ptt Button Only => action to perform is from preference : hardwareButtonAction = $hardwareButtonAction"
                    )
                    executeHardwareAction(keyAction, hardwareButtonAction)
                }
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "handlePttButtonActionReceivedFromSupportedDevice"),
                    "VOIP",
                    " start ptt event"
                )
                executeHardwareAction(keyAction, 1)
            }
        }

        /**
         * Test the device compatibility before triggering SOS action
         * @param keyAction to indicate the key action (Key up, key down
         */
        @JvmStatic
        fun handleSosButtonAction(keyAction: Int) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "handleSosButtonActionReceivedFromSupportedDevice"),
                "HARDWARE", "keyAction = $keyAction"
            )
            // Same rule as for the PTT key: during a started emergency PTT call, the SOS key acts
            // as PTT.
            val existOnGoingEmergencyCall = hasStartedEmergencyCall()
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "handleSosButtonActionReceivedFromSupportedDevice"),
                "HARDWARE",
                "existOnGoingEmergencyCall = $existOnGoingEmergencyCall"
            )
            if (existOnGoingEmergencyCall) {
                // a sos call has been started , the action to perform on this case is ptt press down release
                executeHardwareAction(keyAction, 1)
            } else {
                //we have no call yet : the action to perform on this case is the action selected on the hardware button setting of the account.
                val pref = PreferenceHelper.getSharedPreferences(MainApplication.context)
                // Missing preference defaults to 1, which is then substituted below just like an
                // explicit 1.
                val hardwareButtonActionPref = pref.getLong("hardware_button_action", 1L).toInt()
                var hardwareButtonAction = hardwareButtonActionPref
                // On the SOS key, PTT (1) is not kept. It is replaced by the first allowed
                // emergency option: call (3), then message (2), then ambient listening (4). For
                // example, if calls are not allowed but messages are, it becomes 2 and the key
                // starts an emergency alert. Any other stored value passes through unchanged.
                when (hardwareButtonAction) {
                    1 -> hardwareButtonAction = when {
                        STWEmergencyApi.isEmergencyCallAllowed() -> 3
                        STWEmergencyApi.isEmergencyMessageAllowed() -> 2
                        STWEmergencyApi.isEmergencyAmbientListeningAllowed() -> 4
                        else -> 0
                    }
                }
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "handleSosButtonActionReceivedFromSupportedDevice"),
                    "HARDWARE",
                    "is Device With Hardware Ptt And Sos Buttons => action to perform is from preference : hardwareButtonAction = $hardwareButtonAction"
                )
                // 0 means nothing was allowed, or 0 was stored; the key is then only logged as
                // unconfigured.
                if (hardwareButtonAction != 0) {
                    executeHardwareAction(keyAction, hardwareButtonAction)
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create(TAG, "handleSosButtonActionReceivedFromSupportedDevice"),
                        "HARDWARE",
                        "Configure the SOS button to be able to use it"
                    )
                }
            }
        }

        /**
         * Switches the active channel to the next (keyCode 4) or previous (keyCode 5) one
         */
        @JvmStatic
        fun switchChannel(
            context: Context,
            keyCode: Int,
            isFromHardwareButton: Boolean
        ) {
            // Tail-time state is reset before any branch, so it is cleared even when the switch is
            // refused later on.
            ChannelTailTimeManager.clearChannelTailTime()
            ChannelTailTimeManager.saveTempChannelTailTime("")
            // A resource flag on the device build decides whether hardware keys switch by channel
            // id instead of rotating the open calls.
            val useAinaApi =
                MainApplication.context.resources.getBoolean(R.bool.device_aina_capable)
            // Hardware keys on a capable device always use the id-based path. Other sources use it
            // only when multi-channel is not allowed (see below).
            if (isFromHardwareButton && useAinaApi) {
                handleSwitchChannel(context, keyCode)
            } else {
                val allVoipCalls = STWCallManager.getInstance().allVoipCalls
                var concernedCall: STWVCall?
                val iterator = allVoipCalls.iterator()
                // Any VoIP call whose status is neither 1 nor 4 blocks the switch.
                while (iterator.hasNext()) {
                    concernedCall = iterator.next()
                    if (concernedCall != null && concernedCall.callStatus != 1 && concernedCall.callStatus != 4) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("VoipCallUtil", "handleSwitchChannelWithAina"),
                            "VOIP",
                            "do not change channel : exist ONGOING Voip Call"
                        )
                        return
                    }
                }
                // Without multi-channel permission, switching falls back to the id-based path,
                // which ends the current PTT call and connects to another.
                val multiChannelAllowed = STWCallManager.getInstance().isMultiChannelAllowed(context)
                STWLoggerHelper.LOGGER.d(
                    Pair.create("VoipCallUtil", "handleSwitchChannel"),
                    "VOIP",
                    "isMultiChannelAllowed = $multiChannelAllowed"
                )
                if (!multiChannelAllowed) {
                    handleSwitchChannel(context, keyCode)
                    return
                }
                // The check uses the unfiltered count of channel calls, before inactive or
                // transmit-denied channels are removed.
                if (STWCallManager.getInstance().allChannelCalls.size == 1) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("VoipCallUtil", "handleSwitchChannelWithAina"),
                        "VOIP",
                        "There is only one channel no need to switch"
                    )
                    return
                }
                val channelCalls = VoipCallUtil.getChannelCalls()
                if (channelCalls == null) {
                    STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtil", "switchChannel"), "VOIP", "no active channel")
                    return
                }
                val channelIterator = channelCalls.iterator()
                while (channelIterator.hasNext()) {
                    val channelCall = channelIterator.next()
                    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "handleSwitchChannel"), "VOIP", "no active channel")
                    // Inactive channels, and PTT channels whose group denies transmission, are
                    // dropped from channelCalls, so the rotation skips them.
                    if (channelCall != null && (VoipCallUtil.isInactiveChannel(channelCall)
                            || channelCall.currentCallType == CALL_TYPE_PTT && (channelCall as STWPTTCall).isGroupDenyTransmission)
                    ) {
                        channelIterator.remove()
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("VoipCallUtil", "handleSwitchChannel"),
                            "VOIP",
                            "remove  inactive channel  /group deny to transmit from session holders"
                        )
                    }
                }
                // If every channel was filtered out, the active call is left as it is.
                if (channelCalls.isEmpty()) {
                    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "handleSwitchChannel"), "VOIP", "Channel list is empty")
                    return
                }
                val activeCall = STWCallManager.getInstance().activeCall
                // indexOf gives -1 when the active call was filtered out or is not a channel call.
                // With no active call the index is 0, so "next" lands on index 1.
                val activeChannelIndex = if (activeCall != null) channelCalls.indexOf(activeCall) else 0
                STWLoggerHelper.LOGGER.d(
                    Pair.create("VoipCallUtil", "handleSwitchChannel"),
                    "VOIP",
                    "activeChannelIndex = $activeChannelIndex"
                )
                // Worked example with 3 channels: next from index 2 gives 3, which wraps to 0, and
                // next from -1 gives 0. Previous from 0 or -1 gives 2, and previous from 2 gives
                // 1. Any other keyCode selects index 0.
                var newChannelIndex = 0
                if (4 == keyCode) {
                    newChannelIndex = if (activeChannelIndex < 0) 0 else activeChannelIndex + 1
                    if (newChannelIndex == channelCalls.size) {
                        newChannelIndex = 0
                    }
                } else if (5 == keyCode) {
                    newChannelIndex =
                        if (activeChannelIndex <= 0) channelCalls.size - 1 else activeChannelIndex - 1
                }
                // release the floor held on the current channel before switching
                val floorCall = VoipCallUtil.getFloorHolderCall()
                // Only PTT calls (type 4) and floor-control channels (type 12) have their floor
                // released. A floor holder of any other type is left untouched.
                if (floorCall != null) {
                    if (floorCall.currentCallType == CALL_TYPE_PTT) {
                        (floorCall as STWPTTCall).releaseFloor(null)
                    } else if (floorCall.currentCallType == 12) {
                        (floorCall as FloorControlChannel).releaseFloor(null)
                    }
                }
                // The index is always in range, because the list is non-empty and every branch
                // above yields a value from 0 to size-1.
                val newActiveCall = channelCalls[newChannelIndex]
                STWLoggerHelper.LOGGER.d(
                    Pair.create("VoipCallUtil", "handleSwitchChannel"),
                    "VOIP",
                    "new Active session identifier = " + newActiveCall.sessionIdentifier
                )
                // The active call is set before the name is announced, so the announcement follows
                // the new channel.
                STWCallManager.getInstance().setActiveCall(newActiveCall)
                speakChannelName(
                    context,
                    newActiveCall.sessionIdentifier,
                    newActiveCall.sessionIdentifier,
                    multiChannelAllowed
                )
                // Only the listed device families are told about the new active channel through
                // VoipCallUtil.
                if (DeviceCompatibility.isTeloTe390Family() || DeviceCompatibility.isTeloTe590Family()) {
                    VoipCallUtil.updateAinaActiveChannel()
                }
            }
        }

        /**
         * Switches channel through the list of channel ids
         */
        private fun handleSwitchChannel(
            context: Context,
            keyCode: Int
        ) {
            // When isPTTGroupCallFocused returns true, nothing is switched. Control logs and falls
            // through to the final warning, which is the only way to reach it, because every other
            // branch returns.
            if (!VoipCallUtil.isPTTGroupCallFocused(context)) {
                val allVoipCalls = STWCallManager.getInstance().allVoipCalls
                var concernedCall: STWVCall?
                val iterator = allVoipCalls.iterator()
                while (iterator.hasNext()) {
                    concernedCall = iterator.next()
                    // Same blocking rule as in switchChannel: any VoIP call with a status other
                    // than 1 or 4 stops the switch.
                    if (concernedCall != null && concernedCall.callStatus != 1 && concernedCall.callStatus != 4) {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("VoipCallUtilKt", "isAllowToSwitchChannel"),
                            "VOIP",
                            "do not change channel : exist ONGOING Voip Call"
                        )
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("VoipCallUtilKt", "handleSwitchChannelWithTelo390"),
                            "VOIP",
                            "Not allowed to change channel"
                        )
                        return
                    }
                }
                val allChannelIds =
                    STWCallManager.getInstance().getAllChannelIds(context, false, false)
                // A null or empty id list stops the switch before the current PTT call is
                // terminated.
                if (allChannelIds != null) {
                    if (allChannelIds.isEmpty()) {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("VoipCallUtilKt", "handleSwitchChannelWithTelo390"),
                            "VOIP",
                            "channels list is empty "
                        )
                        return
                    }
                    val voipCall = VoipCallUtil.extractVoipCall()
                    val userAccount = STWAccountSettings.getInstance().getCompanyId(context)
                    var currentActiveChannelId = -1
                    if (voipCall != null) {
                        val sessionIdentifier = voipCall.sessionIdentifier
                        // The channel id is parsed from the session identifier by removing the
                        // "group:" prefix. For example, "group:12" gives 12, and a remainder that
                        // is not a number makes toInt throw NumberFormatException.
                        currentActiveChannelId =
                            sessionIdentifier.replace("group:", "").toInt()
                        // The negative company id is mapped to -1, the value the id list holds for
                        // the all-groups entry. For example, with company id 7, "group:-7" becomes
                        // -1.
                        if (userAccount != null && currentActiveChannelId == -userAccount
                                .toInt()
                        ) {
                            currentActiveChannelId = -1
                        }
                    }
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("VoipCallUtilKt", "handleSwitchChannelWithTelo390"),
                        "VOIP",
                        "currentActiveChannelId = $currentActiveChannelId"
                    )
                    var activeChannelIndex = 0
                    // With no current call the index stays 0. Otherwise it is the position of the
                    // parsed id, or -1 when that id is not in the list.
                    if (voipCall != null) {
                        activeChannelIndex = allChannelIds.indexOf(currentActiveChannelId)
                    }
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("VoipCallUtilKt", "handleSwitchChannelWithTelo390"),
                        "VOIP",
                        "activeChannelIndex = $activeChannelIndex"
                    )
                    var newChannelIndex = 0
                    // Same ring arithmetic as in switchChannel. With 4 ids: next from 3 wraps to
                    // 0, next from -1 gives 0, and previous from 0 or -1 gives 3.
                    if (4 == keyCode) {
                        newChannelIndex =
                            if (activeChannelIndex < 0) 0 else ++activeChannelIndex
                        if (newChannelIndex == allChannelIds.size) {
                            newChannelIndex = 0
                        }
                    } else if (5 == keyCode) {
                        newChannelIndex =
                            if (activeChannelIndex <= 0) allChannelIds.size - 1 else --activeChannelIndex
                    }
                    // The current PTT call is ended before the next id is read. The index computed
                    // against the first list is then applied to the list fetched again afterwards.
                    VoipCallUtil.terminatePTTCall(
                        context, null, false,
                        currentActiveChannelId
                    )
                    val refreshedChannelIds =
                        STWCallManager.getInstance().getAllChannelIds(context, false, false)
                    // With a null refreshed list, the target falls back to channel id 0.
                    var nextChannelId = if (refreshedChannelIds != null) refreshedChannelIds[newChannelIndex] else 0
                    // FOR ALL GROUPS connexion
                    if (nextChannelId != null && nextChannelId == -1) {
                        // For example, with company id 7, the all-groups entry -1 becomes channel
                        // id -7 for the connection.
                        if (userAccount != null) {
                            nextChannelId = -userAccount.toInt()
                        }
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("VoipCallUtilKt", "handleSwitchChannelWithTelo390"),
                            "VOIP",
                            "GROUP_ALL_GROUP_ID nextChannelId = $nextChannelId"
                        )
                    }

                    // in case we use the transmission denied feature we must check the target group
                    val targetGroup = STWContactApi.getContactByGroupId(context, nextChannelId.toLong())
                    // A target group with transmission denied is skipped by moving one more step
                    // in the same direction, wrapping at the ends. This happens once, and the
                    // entry reached after the skip is not checked again.
                    if (targetGroup != null && targetGroup.isTransmissionDenied) {
                        // the target group is a transmission denied group we must increment indexes
                        if (4 == keyCode) {
                            newChannelIndex++
                            if (newChannelIndex == allChannelIds.size) {
                                newChannelIndex = 0
                            }
                        } else if (5 == keyCode) {
                            newChannelIndex =
                                if (newChannelIndex <= 0) allChannelIds.size - 1 else --newChannelIndex
                        }
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("VoipCallUtilKt", "handleSwitchChannelWithTelo390"),
                            "VOIP",
                            "newChannelIndex = $newChannelIndex"
                        )
                        nextChannelId = if (refreshedChannelIds != null) refreshedChannelIds[newChannelIndex] else 0
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("VoipCallUtilKt", "handleSwitchChannelWithTelo390"),
                            "VOIP",
                            "nextChannelId = $nextChannelId"
                        )
                    }
                    // The connection runs on the IO dispatcher in the application-wide scope, so
                    // the key handler returns before the new channel is joined.
                    // CallCompletionCallback receives the result.
                    MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                        ConnectToChannelCoroutine(
                            context,
                            nextChannelId.toLong(),
                            false,
                            CallCompletionCallback(context, 1)
                        ).run()
                    }
                    return
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("VoipCallUtilKt", "handleSwitchChannelWithTelo390"),
                        "VOIP",
                        "Channel list is null"
                    )
                    return
                }
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("VoipCallUtilKt", "isAllowToSwitchChannel"),
                    "VOIP",
                    "No connexion"
                )
            }
            STWLoggerHelper.LOGGER.w(
                Pair.create("VoipCallUtilKt", "handleSwitchChannelWithTelo390"),
                "VOIP",
                "Not allowed to change channel"
            )
        }

        /**
         * @return true if the active call is an outgoing emergency PTT call with status 3
         */
        @JvmStatic
        fun hasStartedEmergencyCall(): Boolean {
            // True only when the active call is PTT, outgoing, flagged as an emergency call and
            // has call status 3. Any other or missing active call gives false.
            val activeVoipCall = STWCallManager.getInstance().activeCall
            if (activeVoipCall != null && activeVoipCall.currentCallType == CALL_TYPE_PTT) {
                val ptt = activeVoipCall as STWPTTCall
                return ptt.isSessionOutgoing && ptt.isEmergencyCall && ptt.callStatus == 3
            }
            return false
        }

        /**
         * @from non hardware button trigger PTT action for the current ptt session
         */
        @JvmStatic
        fun pressPttAction(priorityChanelId: String?, isFromHardwareButton: Boolean) {
            // When no priority channel is given, the target is the stored channel tail-time
            // session id. Otherwise the priority channel wins, and the third argument to
            // checkAndPerformPttAction is true.
            val tempTailTime = VoipCallUtil.retrieveChannelTailTimeId(
                MainApplication.context
            )
            val channelTailTimeSessionId: String? = tempTailTime
            // True when no tail-time session id is stored. It becomes the third argument on the
            // tail-time path.
            val isEmptyTailTime = StringUtils.isEmpty(tempTailTime)
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "pressPttAction"),
                "VOIP",
                "channelTailTimeSessionId = $channelTailTimeSessionId ,needUpdateActiveCallId = $isEmptyTailTime " +
                    ",priorityChanelId = $priorityChanelId"
            )
            // Null and empty priority ids are handled alike and both fall back to the tail-time
            // session.
            if (priorityChanelId == null || priorityChanelId.isEmpty()) {
                checkAndPerformPttAction(
                    channelTailTimeSessionId,
                    isFromHardwareButton, isEmptyTailTime, KeyEvent.ACTION_DOWN
                )
            } else {
                checkAndPerformPttAction(
                    priorityChanelId,
                    isFromHardwareButton, true, KeyEvent.ACTION_DOWN
                )
            }
        }

        /**
         * @from non hardware button, end PTT action for the current ptt session
         */
        @JvmStatic
        fun releasePttAction(priorityChanelId: String?, isFromHardwareButton: Boolean) {
            // Mirrors pressPttAction with ACTION_UP. On the tail-time path the third argument is
            // always false, instead of depending on whether a tail time is stored.
            val tempTailTime =
                VoipCallUtil.retrieveChannelTailTimeId(MainApplication.context)
            val channelTailTimeSessionId: String? = tempTailTime
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "releasePttAction"),
                "VOIP",
                "tempTailTime = $channelTailTimeSessionId ,priorityChanelId = $priorityChanelId"
            )
            if (priorityChanelId == null || priorityChanelId.isEmpty()) {
                checkAndPerformPttAction(
                    channelTailTimeSessionId,
                    isFromHardwareButton, false, KeyEvent.ACTION_UP
                )
            } else {
                checkAndPerformPttAction(
                    priorityChanelId,
                    isFromHardwareButton, true, KeyEvent.ACTION_UP
                )
            }
            // Logged after checkAndPerformPttAction returns, so it shows the active call as left
            // by the release.
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "releasePttAction"),
                "VOIP",
                "activeCallID = " + STWCallManager.getInstance().getActiveCallID()
            )
        }
    }
}
