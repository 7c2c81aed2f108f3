/*
 * Routes the button events of a connected BLE accessory (PTT1, PTT2, generic PTT, SOS, stop SOS,
 * MBF and channel switching) to HardwareButtonModeManager, HardwareMainManager and the emergency
 * API. Each press or release handler reads its button's action from preferences when the event
 * arrives, then branches on one of four action values. The shared companion field
 * bleAccessoryHandler is read on every event: it can veto a PTT or SOS press, and it is notified
 * when PTT is pressed or the floor is released. Press and release handlers read the setting
 * separately, so a press and its release can take different branches if the setting changes in
 * between.
 */
package app.emergency4

import com.google.android.gms.internal.auth.BleAccessoryHandler
import android.util.Pair
import app.emergency4.EmergencyCallChecks.hasOutgoingAmbientListeningCall
import app.emergency4.EmergencyCallChecks.hasOutgoingEmergencyCall
import app.emergency4.EmergencyCallChecks.isEmergencyAlertAvailable
import app.emergency4.EmergencyCallChecks.isWalkieTalkieOrEmergencyCallAllowed
import app.hardware.HardwareMainManager
import app.main.HardwareButtonModeManager
import preferences.PreferenceHelper
import app.ptt.ChannelTailTimeManager
import text.StringFormatter
import app.util.StringUtils
import app.util.VoipCallUtil
import logging.LogHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBleEventCallBack

/**
 * One instance is kept in the companion as callAvailabilityChecker. It holds no state of its own:
 * every decision comes from preferences, the call checks and the companion handler.
 */
class BleAccessoryMainManager : IBleEventCallBack {

    override fun onSwitchPrevious() {
        // logAndGetContext both writes the log line and returns the context that switchChannel
        // gets; onSwitchNext does the same but passes 4 instead of 5.
        val buildLog = text.StringFormatter.logAndGetContext(TAG, "handleSwitchPrevious", LOGGER, HARDWARE_BLE,
                "switch previous event received")
        HardwareButtonModeManager.switchChannel(buildLog, 5, true)
    }

    override fun onSwitchNext() {
        val buildLog = text.StringFormatter.logAndGetContext(TAG, "handleSwitchNext", LOGGER, HARDWARE_BLE,
                "switch next event received")
        HardwareButtonModeManager.switchChannel(buildLog, 4, true)
    }

    override fun onPressPTT2() {
        // Reads the action mapped to the second button under SETTING_BUTTON_ACTION_TWO, despite
        // the local name. When unset it defaults to DEFAULT_BLE_ONE_ACTION (1), which equals
        // VALUE_MOVE_A_IEVENT, so an unconfigured button takes the PTT path.
        val bleButtonOneAction = PreferenceHelper.getPreferences(MainApplication.context).getInt(SETTING_BUTTON_ACTION_TWO, DEFAULT_BLE_ONE_ACTION)
        LogHelper.logValue("bleButtonOneAction = ", bleButtonOneAction, LOGGER, Pair.create(TAG, "handlePTT2Pressed"), HARDWARE_BLE)
        when (bleButtonOneAction) {
            VALUE_MOVE_A_IEVENT -> {
                // The configured PTT2 channel is used only when no channel tail-time session id is
                // stored. With a session id present, priorityChannel stays empty and the handler
                // veto below is skipped.
                val channelTailTimeSessionId = VoipCallUtil.retrieveChannelTailTimeId(MainApplication.context)
                val isChannelTTSessionBlank = StringUtils.isBlank(channelTailTimeSessionId)
                var priorityChannel = ""
                if (isChannelTTSessionBlank) {
                    val pttTwoChannelId = (PreferenceHelper.getPreferences(MainApplication.context).getString(SETTING_PTT_TWO_CHANNEL, "") ?: "")
                    LogHelper.logValue("mPttTwoChannelId = ", pttTwoChannelId, LOGGER,
                            Pair.create(TAG, "handlePTT2Pressed"), HARDWARE_BLE)
                    if (!StringUtils.isBlank(pttTwoChannelId)) {
                        // The priority channel is built from GROUP_TYPE_COLON and the stored id. A
                        // blank id leaves priorityChannel as the empty string, not null.
                        priorityChannel = StringFormatter.concat(GROUP_TYPE_COLON, pttTwoChannelId)
                    }
                    val bleAccessoryService = bleAccessoryHandler
                    // Ignored only when a handler exists and refuses. With no accessory handler
                    // the press goes through. The check runs even when pttTwoChannelId is empty,
                    // passing button number 2.
                    if (bleAccessoryService != null && !bleAccessoryService.canHandlePttAction(2, pttTwoChannelId)) {
                        LOGGER.d(Pair.create(TAG, "handlePTT2Pressed"), HARDWARE_BLE,
                                "ignore PTT action received : canHandlePttAction = false ")
                        return
                    }
                }
                LOGGER.d(Pair.create(TAG, "handlePTT2Pressed"), HARDWARE_BLE,
                        "priorityChannel = $priorityChannel - channelTailTimeSessionId = $channelTailTimeSessionId")
                val bleAccessoryService = bleAccessoryHandler
                // The handler is notified before the press is forwarded. A null handler skips the
                // notification, but pressPttAction still runs.
                bleAccessoryService?.notifyPttPressed()
                HardwareButtonModeManager.pressPttAction(priorityChannel, true)
            }
            // The emergency actions below pass STATE_PRESSED together with the action value to
            // executeHardwareAction; the release handlers pass STATE_RELEASED for the same values.
            VALUE_REMOTE_SOS -> if (isEmergencyAlertAvailable()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_REMOTE_SOS)
            } else {
                LOGGER.w(Pair.create(TAG, "handlePTT2Pressed"), HARDWARE_BLE, "cannot start emergency sos")
            }
            VALUE_EMERGENCYCALL -> {
                // If an outgoing emergency call already exists, the button state is routed to
                // performPttAction instead of starting another call. Otherwise a new call starts
                // only when isWalkieTalkieOrEmergencyCallAllowed returns true.
                val existStartedEmergencyCall = hasOutgoingEmergencyCall()
                LogHelper.logValue("existStartedEmergencyCall = ", existStartedEmergencyCall, LOGGER,
                        Pair.create(TAG, "handlePTT2Pressed"), HARDWARE_BLE)
                if (existStartedEmergencyCall) {
                    LOGGER.d(Pair.create(TAG, "handlePTT2Pressed"), HARDWARE_BLE, "Ble event callback")
                    HardwareButtonModeManager.performPttAction(STATE_PRESSED)
                } else if (isWalkieTalkieOrEmergencyCallAllowed()) {
                    HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_EMERGENCYCALL)
                } else {
                    LOGGER.w(Pair.create(TAG, "handlePTT2Pressed"), HARDWARE_BLE, "cannot start emergency call")
                }
            }
            VALUE_AMBIANT_LISTENING ->
                if (STWEmergencyApi.isEmergencyAmbientListeningAllowed() && !hasOutgoingAmbientListeningCall()) {
                    HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_AMBIANT_LISTENING)
                } else {
                    LOGGER.w(Pair.create(TAG, "handlePTT2Pressed"), HARDWARE_BLE, "cannot start ambient listening call")
                }
            else -> {
                // Any stored value outside 1–4 is handed to the accessory handler as a default
                // action for button 2. With no handler, nothing happens.
                val bleAccessoryService = bleAccessoryHandler
                bleAccessoryService?.handleDefaultAction(2)
            }
        }

    }

    /**
     * Pairs with onPressPTT2 and re-reads the same setting. This when has no else branch, so
     * values outside 1–4 do nothing on release.
     */
    override fun onReleasePTT2() {
        val bleButtonOneAction = PreferenceHelper.getPreferences(MainApplication.context).getInt(SETTING_BUTTON_ACTION_TWO, DEFAULT_BLE_ONE_ACTION)
        LogHelper.logValue("bleButtonOneAction = ", bleButtonOneAction, LOGGER, Pair.create(TAG, "handlePTT2Released"), HARDWARE_BLE)
        when (bleButtonOneAction) {
            VALUE_MOVE_A_IEVENT -> {
                val channelTailTimeSessionId = VoipCallUtil.retrieveChannelTailTimeId(MainApplication.context)
                val channelTailTimeSessionState = ChannelTailTimeManager.sessionState
                val settings = PreferenceHelper.getSharedPreferenceStrategy(MainApplication.context)
                var channelId = ""
                // A stored temporary tail-time id counts like an active session. Example: session
                // id "" and temp id "" with a PTT2 channel of "42" gives a channel built from
                // GROUP_TYPE_COLON and "42"; if either id is non-blank, channelId stays "".
                val tempChannelTailTimeId = settings.getString(TEMP_CHANNEL_TAIL_TIME_KEY, "")!!
                if (StringUtils.isBlank(channelTailTimeSessionId) && StringUtils.isBlank(tempChannelTailTimeId)) {
                    val pttTwoChannelId = (PreferenceHelper.getPreferences(MainApplication.context).getString(SETTING_PTT_TWO_CHANNEL, "") ?: "")
                    LogHelper.logValue("mPttTwoChannelId = ", pttTwoChannelId, LOGGER,
                            Pair.create(TAG, "handlePTT2Released"), HARDWARE_BLE)
                    if (!StringUtils.isBlank(pttTwoChannelId)) {
                        channelId = StringFormatter.concat(GROUP_TYPE_COLON, pttTwoChannelId)
                    }
                }
                LogHelper.logValue("channelId = ", channelId, LOGGER,
                        Pair.create(TAG, "handlePTT2Released"), HARDWARE_BLE)
                val bleAccessoryService = bleAccessoryHandler
                // The floor-released notice goes to the handler before releasePttAction. Release
                // is not subject to the canHandlePttAction veto.
                bleAccessoryService?.onFloorReleased()
                HardwareButtonModeManager.releasePttAction(channelId, true)
            }
            VALUE_REMOTE_SOS -> if (isEmergencyAlertAvailable()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_REMOTE_SOS)
            } else {
                LOGGER.w(Pair.create(TAG, "handlePTT2Released"), HARDWARE_BLE, "cannot start emergency sos")
            }
            VALUE_EMERGENCYCALL -> {
                val existStartedEmergencyCall = hasOutgoingEmergencyCall()
                LogHelper.logValue("existStartedEmergencyCall = ", existStartedEmergencyCall, LOGGER,
                        Pair.create(TAG, "handlePTT2Released"), HARDWARE_BLE)
                if (existStartedEmergencyCall) {
                    LOGGER.d(Pair.create(TAG, "handlePTT2Released"), HARDWARE_BLE, "Ble event callback")
                    HardwareButtonModeManager.performPttAction(STATE_RELEASED)
                } else if (isWalkieTalkieOrEmergencyCallAllowed()) {
                    HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_EMERGENCYCALL)
                } else {
                    LOGGER.w(Pair.create(TAG, "handlePTT2Released"), HARDWARE_BLE, "cannot start emergency call")
                }
            }
            VALUE_AMBIANT_LISTENING -> if (STWEmergencyApi.isEmergencyAmbientListeningAllowed() && !hasOutgoingAmbientListeningCall()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_AMBIANT_LISTENING)
            } else {
                LOGGER.w(Pair.create(TAG, "handlePTT2Released"), HARDWARE_BLE, "cannot start ambient listening call")
            }
        }
    }

    override fun onPressPTT1() {
        // Unlike PTT2, the PTT1 channel is read before the branch and used whatever the tail-time
        // session state, both for the veto and for the press.
        val pttOneChannelId = (PreferenceHelper.getPreferences(MainApplication.context).getString(SETTING_PTT_ONE_CHANNEL, "") ?: "")
        // Converted to Long, so each case constant below is converted with toLong too; the
        // matching is the same as on the Int values.
        val bleButtonOneAction = PreferenceHelper.getPreferences(MainApplication.context).getInt(SETTING_BUTTON_ACTION_ONE, DEFAULT_BLE_ONE_ACTION).toLong()
        LOGGER.d(Pair.create(TAG, "handlePTT1Pressed"), HARDWARE_BLE, "mPttOneChannelId = " + pttOneChannelId +
                " - bleButtonOneAction = " + bleButtonOneAction)
        when (bleButtonOneAction) {
            VALUE_MOVE_A_IEVENT.toLong() -> {
                val bleAccessoryService = bleAccessoryHandler
                // Same veto rule as PTT2, with button number 1: ignored only when a handler is
                // present and canHandlePttAction returns false.
                if (bleAccessoryService != null && !bleAccessoryService.canHandlePttAction(1, pttOneChannelId)) {
                    LOGGER.d(Pair.create(TAG, "handlePTT1Pressed"), HARDWARE_BLE,
                            "ignore PTT action received : canHandlePttAction = false ")
                } else {
                    bleAccessoryHandler?.notifyPttPressed()
                    // A blank channel id is passed as null rather than as an empty string.
                    // Otherwise the literal "group:" prefix is used, e.g. "42" becomes "group:42".
                    if (StringUtils.isBlank(pttOneChannelId)) {
                        HardwareButtonModeManager.pressPttAction(null, true)
                    } else {
                        HardwareButtonModeManager.pressPttAction("group:" + pttOneChannelId, true)
                    }
                }
            }
            VALUE_REMOTE_SOS.toLong() -> if (isEmergencyAlertAvailable()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_REMOTE_SOS)
            } else {
                LOGGER.w(Pair.create(TAG, "handlePTT1Pressed"), HARDWARE_BLE, "cannot start emergency sos")
            }
            VALUE_EMERGENCYCALL.toLong() -> {
                val existStartedEmergencyCall = hasOutgoingEmergencyCall()
                LogHelper.logValue("existStartedEmergencyCall = ", existStartedEmergencyCall, LOGGER,
                        Pair.create(TAG, "handlePTT1Pressed"), HARDWARE_BLE)
                if (existStartedEmergencyCall) {
                    LOGGER.d(Pair.create(TAG, "handlePTT1Pressed"), HARDWARE_BLE, "Ble event callback")
                    HardwareButtonModeManager.performPttAction(STATE_PRESSED)
                } else if (isWalkieTalkieOrEmergencyCallAllowed()) {
                    HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_EMERGENCYCALL)
                } else {
                    LOGGER.w(Pair.create(TAG, "handlePTT1Pressed"), HARDWARE_BLE, "cannot start emergency call")
                }
            }
            VALUE_AMBIANT_LISTENING.toLong() -> if (STWEmergencyApi.isEmergencyAmbientListeningAllowed() && !hasOutgoingAmbientListeningCall()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_AMBIANT_LISTENING)
            } else {
                LOGGER.w(Pair.create(TAG, "handlePTT1Pressed"), HARDWARE_BLE, "cannot start ambient listening call")
            }
            else -> {
                // Values outside 1–4 are handed to the handler as a default action for button 1.
                val bleAccessoryService = bleAccessoryHandler
                bleAccessoryService?.handleDefaultAction(1)
            }
        }

    }

    override fun onReleasePTT1() {
        // Release uses the same null-or-"group:" channel rule as onPressPTT1, with no session
        // check and no veto.
        val pttOneChannelId = (PreferenceHelper.getPreferences(MainApplication.context).getString(SETTING_PTT_ONE_CHANNEL, "") ?: "")
        val bleButtonOneAction = PreferenceHelper.getPreferences(MainApplication.context).getInt(SETTING_BUTTON_ACTION_ONE, DEFAULT_BLE_ONE_ACTION)
        LOGGER.d(Pair.create(TAG, "handlePTT1Released"), HARDWARE_BLE, "mPttOneChannelId = " + pttOneChannelId +
                " - bleButtonOneAction = " + bleButtonOneAction)
        when (bleButtonOneAction) {
            VALUE_MOVE_A_IEVENT -> {
                val bleAccessoryService = bleAccessoryHandler
                bleAccessoryService?.onFloorReleased()
                if (StringUtils.isBlank(pttOneChannelId)) {
                    HardwareButtonModeManager.releasePttAction(null, true)
                } else {
                    HardwareButtonModeManager.releasePttAction("group:" + pttOneChannelId, true)
                }
            }
            VALUE_REMOTE_SOS -> if (isEmergencyAlertAvailable()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_REMOTE_SOS)
            } else {
                LOGGER.w(Pair.create(TAG, "handlePTT1Released"), HARDWARE_BLE, "cannot start emergency sos")
            }
            VALUE_EMERGENCYCALL -> {
                val existStartedEmergencyCall = hasOutgoingEmergencyCall()
                LogHelper.logValue("existStartedEmergencyCall = ", existStartedEmergencyCall, LOGGER,
                        Pair.create(TAG, "handlePTT1Released"), HARDWARE_BLE)
                if (existStartedEmergencyCall) {
                    LOGGER.d(Pair.create(TAG, "handlePTT1Released"), HARDWARE_BLE, "Ble event callback")
                    HardwareButtonModeManager.performPttAction(STATE_RELEASED)
                } else if (isWalkieTalkieOrEmergencyCallAllowed()) {
                    HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_EMERGENCYCALL)
                } else {
                    LOGGER.w(Pair.create(TAG, "handlePTT1Released"), HARDWARE_BLE, "cannot start emergency call")
                }
            }
            VALUE_AMBIANT_LISTENING -> if (STWEmergencyApi.isEmergencyAmbientListeningAllowed() && !hasOutgoingAmbientListeningCall()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_AMBIANT_LISTENING)
            } else {
                LOGGER.w(Pair.create(TAG, "handlePTT1Released"), HARDWARE_BLE, "cannot start ambient listening call")
            }
        }

    }

    /**
     * Unlike the PTT press handlers, this gate checks first and reads the setting only once the
     * press is allowed.
     */
    override fun onPressSOS() {
        val bleAccessoryService = bleAccessoryHandler
        // Proceeds when there is no accessory handler or when canLaunchEmergency returns true;
        // otherwise the whole press is dropped and logged.
        if (bleAccessoryService == null || bleAccessoryService.canLaunchEmergency()) {
            // DEFAULT_SOS_BUTTON_ACTION is 1, which matches no case here. An unset SOS setting, or
            // a value of 1, makes the press do nothing.
            val bleButtonAction = PreferenceHelper.getPreferences(MainApplication.context).getInt(SETTING_SOS_ACTION_BUTTON, DEFAULT_SOS_BUTTON_ACTION)
            LogHelper.logValue("bleButtonAction = ", bleButtonAction, LOGGER, Pair.create(TAG, "handlePressSOS"), HARDWARE_BLE)
            when (bleButtonAction) {
                VALUE_REMOTE_SOS -> if (isEmergencyAlertAvailable()) {
                    LOGGER.d(Pair.create(TAG, "handlePressSOS"), HARDWARE_BLE, "start emergency sos")
                    // The SOS button goes through executeHardwareAction, as the PTT-mapped buttons do.
                    HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_REMOTE_SOS)
                } else {
                    LOGGER.w(Pair.create(TAG, "handlePressSOS"), HARDWARE_BLE, "cannot start emergency sos")
                }
                // Unlike the PTT-mapped buttons, the SOS button never routes to performPttAction.
                // With an outgoing emergency call already active it only logs a warning.
                VALUE_EMERGENCYCALL -> if (isWalkieTalkieOrEmergencyCallAllowed() && !hasOutgoingEmergencyCall()) {
                    LOGGER.d(Pair.create(TAG, "handlePressSOS"), HARDWARE_BLE, " start emergency sos")
                    HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_EMERGENCYCALL)
                } else {
                    LOGGER.w(Pair.create(TAG, "handlePressSOS"), HARDWARE_BLE, "cannot start emergency call")
                }
                VALUE_AMBIANT_LISTENING -> if (STWEmergencyApi.isEmergencyAmbientListeningAllowed() && !hasOutgoingAmbientListeningCall()) {
                    LOGGER.d(Pair.create(TAG, "handlePressSOS"), HARDWARE_BLE, "start ambient listening call")
                    HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_AMBIANT_LISTENING)
                } else {
                    LOGGER.w(Pair.create(TAG, "handlePressSOS"), HARDWARE_BLE, "cannot start ambient listening call")
                }
            }

        } else {
            LOGGER.d(Pair.create(TAG, "handlePressSOS"), HARDWARE_BLE,
                    "ignore SOS action received : canHandleSosAction = false ")
        }
    }

    /**
     * Release is not gated by canLaunchEmergency. It repeats the same availability checks as the
     * press, so a release reaches executeHardwareAction only when those checks pass again at
     * release time.
     */
    override fun onReleaseSOS() {
        val bleButtonAction = PreferenceHelper.getPreferences(MainApplication.context).getInt(SETTING_SOS_ACTION_BUTTON, DEFAULT_SOS_BUTTON_ACTION)
        LogHelper.logValue("bleButtonAction = ", bleButtonAction, LOGGER, Pair.create(TAG, "handleReleaseSOS"), HARDWARE_BLE)
        when (bleButtonAction) {
            VALUE_REMOTE_SOS -> if (isEmergencyAlertAvailable()) {
                LOGGER.d(Pair.create(TAG, "handleReleaseSOS"), HARDWARE_BLE, "start emergency sos")
                HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_REMOTE_SOS)
            } else {
                LOGGER.w(Pair.create(TAG, "handleReleaseSOS"), HARDWARE_BLE, "cannot start emergency sos")
            }
            VALUE_EMERGENCYCALL -> if (isWalkieTalkieOrEmergencyCallAllowed() && !hasOutgoingEmergencyCall()) {
                LOGGER.d(Pair.create(TAG, "handleReleaseSOS"), HARDWARE_BLE, "start emergency call")
                HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_EMERGENCYCALL)
            } else {
                LOGGER.w(Pair.create(TAG, "handleReleaseSOS"), HARDWARE_BLE, "cannot start emergency call")
            }
            VALUE_AMBIANT_LISTENING -> if (STWEmergencyApi.isEmergencyAmbientListeningAllowed() && !hasOutgoingAmbientListeningCall()) {
                LOGGER.d(Pair.create(TAG, "handleReleaseSOS"), HARDWARE_BLE, "start ambient listening call")
                HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_AMBIANT_LISTENING)
            } else {
                LOGGER.w(Pair.create(TAG, "handleReleaseSOS"), HARDWARE_BLE, "cannot start ambient listening call")
            }
        }
    }

    override fun onPressMBF() {
        // Both flags are fixed to true and the channel is empty. This press passes 2 as the last
        // argument to checkAndPerformPttAction, where onLongClickMBF passes 3.
        LOGGER.d(Pair.create(TAG, "handlePressMBF"), HARDWARE_BLE, "press MBF event received")
        val isChannelTailTimeSessionActive = true
        val isMbpttCall = true
        HardwareButtonModeManager.checkAndPerformPttAction("", isChannelTailTimeSessionActive, isMbpttCall, 2)
    }

    /**
     * Releasing the stop-SOS button has no effect; all stop handling happens on press.
     */
    override fun onReleaseStopSOS() {}

    override fun onPressStopSOS() {
        LOGGER.d(Pair.create(TAG, "onPressStopSOS"), HARDWARE_BLE, "handle stop emergency ")
        // This reads the SOS action setting straight from shared preferences as an Int, with -1
        // when it is absent. The other handlers read it through PreferenceHelper.getPreferences instead.
        val button = PreferenceHelper.getSharedPreferenceStrategy(MainApplication.context)
                .getInt(SETTING_SOS_ACTION_BUTTON, -1)
        // stopEmergency gets the stored value as is, including -1 when unset. No action-value
        // check is made here.
        HardwareMainManager.stopEmergency(button)
    }

    override fun onLongClickMBF() {
        // Identical to onPressMBF apart from the final argument, 3 instead of 2.
        LOGGER.d(Pair.create(TAG, "handleLongClickMBF"), HARDWARE_BLE, " long press MBF event received")
        val isChannelTailTimeSessionActive = true
        val isMbpttCall = true
        HardwareButtonModeManager.checkAndPerformPttAction("", isChannelTailTimeSessionActive, isMbpttCall, 3)
    }

    /**
     * Handles the generic PTT button, using the PTT1 action and channel settings. Like
     * onReleasePTT2, it has no else branch.
     */
    override fun onReleasePTT() {
        val bleButtonOneAction = PreferenceHelper.getPreferences(MainApplication.context).getInt(SETTING_BUTTON_ACTION_ONE, DEFAULT_BLE_ONE_ACTION)
        LogHelper.logValue("bleButtonOneAction = ", bleButtonOneAction, LOGGER, Pair.create(TAG, "handlePTTReleased"), HARDWARE_BLE)
        when (bleButtonOneAction) {
            VALUE_MOVE_A_IEVENT -> {
                val channelTailTimeSessionId = VoipCallUtil.retrieveChannelTailTimeId(MainApplication.context)
                // The configured PTT1 channel is used only when both the stored tail-time session
                // id and ChannelTailTimeManager.currentChannelTailTime are blank. Otherwise an
                // empty channelId is released.
                val priorityChannelId = ChannelTailTimeManager.currentChannelTailTime
                val isChannelTailTimeSessionBlank = StringUtils.isBlank(channelTailTimeSessionId)
                var channelId = ""
                if (isChannelTailTimeSessionBlank && StringUtils.isBlank(priorityChannelId)) {
                    val pttOneChannelId = (PreferenceHelper.getPreferences(MainApplication.context).getString(SETTING_PTT_ONE_CHANNEL, "") ?: "")
                    LogHelper.logValue("mPttOneChannelId = ", pttOneChannelId, LOGGER,
                            Pair.create(TAG, "handlePTTReleased"), HARDWARE_BLE)
                    if (!StringUtils.isBlank(pttOneChannelId)) {
                        channelId = StringFormatter.concat(GROUP_TYPE_COLON, pttOneChannelId)
                    }
                }
                LOGGER.d(Pair.create(TAG, "handlePTTReleased"), HARDWARE_BLE, "channelId = $channelId")
                // The generic PTT handlers pass false as the second argument, where the numbered
                // PTT1 and PTT2 handlers pass true. There is no handler notification and no veto
                // on this path.
                HardwareButtonModeManager.releasePttAction(channelId, false)
            }
            VALUE_REMOTE_SOS -> if (isEmergencyAlertAvailable()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_REMOTE_SOS)
            } else {
                LOGGER.w(Pair.create(TAG, "handlePTTReleased"), HARDWARE_BLE, "cannot start emergency sos")
            }
            VALUE_EMERGENCYCALL -> {
                val existStartedEmergencyCall = hasOutgoingEmergencyCall()
                LogHelper.logValue("existStartedEmergencyCall = ", existStartedEmergencyCall, LOGGER,
                        Pair.create(TAG, "handlePTTReleased"), HARDWARE_BLE)
                if (existStartedEmergencyCall) {
                    LOGGER.d(Pair.create(TAG, "handlePTTReleased"), HARDWARE_BLE, "Ble event callback")
                    HardwareButtonModeManager.performPttAction(STATE_RELEASED)
                } else if (isWalkieTalkieOrEmergencyCallAllowed()) {
                    HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_EMERGENCYCALL)
                } else {
                    LOGGER.w(Pair.create(TAG, "handlePTTReleased"), HARDWARE_BLE, "cannot start emergency call")
                }
            }
            VALUE_AMBIANT_LISTENING -> if (STWEmergencyApi.isEmergencyAmbientListeningAllowed() && !hasOutgoingAmbientListeningCall()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_RELEASED, VALUE_AMBIANT_LISTENING)
            } else {
                LOGGER.w(Pair.create(TAG, "handlePTTReleased"), HARDWARE_BLE, "cannot start ambient listening call")
            }
        }

    }

    /**
     * Generic PTT press, reading the PTT1 settings. It neither consults nor notifies the accessory
     * handler, and values outside 1–4 do nothing.
     */
    override fun onPressPTT() {
        val bleButtonOneAction = PreferenceHelper.getPreferences(MainApplication.context).getInt(SETTING_BUTTON_ACTION_ONE, DEFAULT_BLE_ONE_ACTION)
        // LOGGER is a getter that reads STWLoggerHelper.LOGGER on each access; caching it once
        // keeps one delegate for all the logging in this call.
        val delegate = LOGGER
        LogHelper.logValue("bleButtonOneAction = ", bleButtonOneAction, delegate, Pair.create(TAG, "handlePTTPressed"), HARDWARE_BLE)
        when (bleButtonOneAction) {
            VALUE_MOVE_A_IEVENT -> {
                val channelTailTimeSessionId = VoipCallUtil.retrieveChannelTailTimeId(MainApplication.context)
                val isChannelTTSessionBlank = StringUtils.isBlank(channelTailTimeSessionId)
                var priorityChannel = ""
                // As in onPressPTT2, the PTT1 channel applies only when no tail-time session id is
                // stored. Example: no session and channel "7" gives a priority channel built from
                // GROUP_TYPE_COLON and "7"; with a session id present, "" is pressed.
                if (isChannelTTSessionBlank) {
                    val pttOneChannelId = (PreferenceHelper.getPreferences(MainApplication.context).getString(SETTING_PTT_ONE_CHANNEL, "") ?: "")
                    LogHelper.logValue("mPttOneChannelId = ", pttOneChannelId, delegate,
                            Pair.create(TAG, "handlePTTPressed"), HARDWARE_BLE)
                    if (!StringUtils.isBlank(pttOneChannelId)) {
                        priorityChannel = StringFormatter.concat(GROUP_TYPE_COLON, pttOneChannelId)
                    }
                }
                delegate.d(Pair.create(TAG, "handlePTTPressed"), HARDWARE_BLE, "priorityChannel = "
                        + priorityChannel + " - channelTailTimeSessionId = " + channelTailTimeSessionId)
                HardwareButtonModeManager.pressPttAction(priorityChannel, false)
            }
            VALUE_REMOTE_SOS -> if (isEmergencyAlertAvailable()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_REMOTE_SOS)
            } else {
                delegate.w(Pair.create(TAG, "handlePTTPressed"), HARDWARE_BLE, "cannot start emergency sos")
            }
            VALUE_EMERGENCYCALL -> {
                val existStartedEmergencyCall = hasOutgoingEmergencyCall()
                LogHelper.logValue("existStartedEmergencyCall = ", existStartedEmergencyCall, delegate,
                        Pair.create(TAG, "handlePTTPressed"), HARDWARE_BLE)
                if (existStartedEmergencyCall) {
                    delegate.d(Pair.create(TAG, "handlePTTPressed"), HARDWARE_BLE, "Ble event callback")
                    HardwareButtonModeManager.performPttAction(STATE_PRESSED)
                } else {
                    if (isWalkieTalkieOrEmergencyCallAllowed()) {
                        HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_EMERGENCYCALL)
                    } else {
                        delegate.w(Pair.create(TAG, "handlePTTPressed"), HARDWARE_BLE, "cannot start emergency call ")
                    }
                }
            }
            VALUE_AMBIANT_LISTENING -> if (STWEmergencyApi.isEmergencyAmbientListeningAllowed() && !hasOutgoingAmbientListeningCall()) {
                HardwareButtonModeManager.executeHardwareAction(STATE_PRESSED, VALUE_AMBIANT_LISTENING)
            } else {
                delegate.w(Pair.create(TAG, "handlePTTPressed"), HARDWARE_BLE, "cannot start ambient listening call")
            }
        }

    }

    /**
     * Returns false, with a warning, whenever the SDK reports the application as not active;
     * otherwise it returns true. It reads no accessory or preference state.
     */
    override fun shouldHandleActions(): Boolean {
        var shouldHandleActions = true
        if (!SmartMsSDK.getInstance().isApplicationActive) {
            shouldHandleActions = false
            LOGGER.w(Pair.create(TAG, "shouldHandleActions"), HARDWARE_BLE,
                    "Application is muted now, cannot perform action from connected BLE accessory")
        }
        return shouldHandleActions
    }

    /**
     * Process-wide state shared by all instances. bleAccessoryHandler is the only mutable field
     * and is read afresh, into a local, by each handler that uses it.
     */
    companion object {

        /** Told of the BLE connection status: builds the handler of the connected accessory. */
        @JvmField
        val activeCallTracker = BleConnectionStatusListener()

        /** Receives the connected accessory's button events. */
        @JvmField
        val callAvailabilityChecker = BleAccessoryMainManager()

        /** The handler of the connected BLE accessory, null while none is connected. */
        @JvmField
        var bleAccessoryHandler: BleAccessoryHandler? = null

        private const val TAG = "BleAccessoryMainManager"
        private const val HARDWARE_BLE = "HARDWARE_BLE"
        private const val GROUP_TYPE_COLON = "group:"

        private const val SETTING_BUTTON_ACTION_ONE = "settingButtonActionOne"
        private const val SETTING_BUTTON_ACTION_TWO = "settingButtonActionTwo"
        private const val SETTING_SOS_ACTION_BUTTON = "settingSosActionButton"
        private const val SETTING_PTT_ONE_CHANNEL = "settingPttOneChannel"
        private const val SETTING_PTT_TWO_CHANNEL = "settingPttTwoChannel"
        private const val TEMP_CHANNEL_TAIL_TIME_KEY = "temp_channel_tail_time"

        /**
         * The PTT default equals VALUE_MOVE_A_IEVENT, so unset PTT buttons act as PTT. The SOS
         * default matches no case in the SOS handlers.
         */
        private const val DEFAULT_BLE_ONE_ACTION = 1
        private const val DEFAULT_SOS_BUTTON_ACTION = 1

        // Actions that can be assigned to an accessory button
        private const val VALUE_MOVE_A_IEVENT = 1
        private const val VALUE_REMOTE_SOS = 2
        private const val VALUE_EMERGENCYCALL = 3
        private const val VALUE_AMBIANT_LISTENING = 4

        // Button state passed to the emergency and PTT actions
        private const val STATE_PRESSED = 0
        private const val STATE_RELEASED = 1

        /**
         * A getter, not a stored value, so each use returns whatever STWLoggerHelper.LOGGER holds
         * at that moment.
         */
        private val LOGGER: STWLoggerHelper.LoggerDelegate
            get() = STWLoggerHelper.LOGGER
    }
}
