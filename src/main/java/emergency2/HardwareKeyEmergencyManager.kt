/*
 * Handles hardware key events that arrive through three EmergencyStateListener callbacks, each
 * driving one kind of action: ambient listening, emergency call or emergency alert. For each kind,
 * action key 0 launches a coroutine in the application scope on the main dispatcher and stores it
 * in that kind's job field. Action key 1 cancels that job and clears the field. The ambient and
 * call jobs wait one second before acting, which gives a cancel event time to stop them. A start
 * is ignored while a job of the same kind is still unfinished. Alert events are dropped entirely
 * when the emergency API reports that an alert cannot start.
 */
package emergency2

import android.util.Pair
import app.util.CallAudioPlayer
import app.emergency4.BleAccessoryMainManager.Companion.bleAccessoryHandler
import app.teldania.TeldaNiaBackgroundBuilder
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import app.emergency.state.EmergencyStateListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.device.UsbState.usbDeviceHandler

object HardwareKeyEmergencyManager : EmergencyStateListener {

    /**
     * Each job field holds the last coroutine launched for its kind; a non-null job that has not
     * completed blocks a new start of the same kind.
     */
    private var callJob: Job? = null
    private var alertJob: Job? = null
    private var ambientJob: Job? = null

    /**
     * Action keys other than 0 and 1 are only logged, since the when below has no else branch.
     */
    override fun onEmergencyStateChanged(actionKey: Int) {
        LOGGER.i(
            Pair.create(
                "EmergencyHardwareBackgroundManager",
                "startEmergencyAlert"
            ), "EMERGENCY",
            "init emergency ambient listening from hardware in background: action key is $actionKey"
        )
        // action key 0 starts a delayed launch, 1 cancels a pending one
        when (actionKey) {
            0 -> startAmbientListeningWithHardwareKey(actionKey)
            1 -> stopAmbientListeningWithHardwareKey(actionKey)
        }
    }

    private fun startAmbientListeningWithHardwareKey(actionKey: Int) {
        // A null or completed job lets a new one start. For example, a second key 0 that arrives
        // within the one-second delay is dropped rather than queued.
        if (ambientJob?.isCompleted == false) {
            LOGGER.i(
                Pair.create(
                    "EmergencyHardwareBackgroundManager",
                    "startAmbientListeningWithHardwareKey"
                ), "EMERGENCY", "there is another waiting Ambient call "
            )
            return
        }
        startEmergencyAmbientListeningCall(actionKey)
    }

    private fun startEmergencyAmbientListeningCall(actionKey: Int) {
        LOGGER.i(
            Pair.create(
                "EmergencyHardwareBackgroundManager",
                "startEmergencyAmbientListeningCall"
            ), "EMERGENCY",
            "start launching emergency ambient listening from hardware in background: action key is $actionKey"
        )
        ambientJob = MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.Main) {
            // The one-second wait is the window in which action key 1 can cancel the launch; once
            // launchAmbientListeningMessage() has run, cancelling no longer undoes it.
            delay(1000)
            launchAmbientListeningMessage()
        }
    }

    private fun stopAmbientListeningWithHardwareKey(actionKey: Int) {
        // Cancels any pending launch and clears the field, so the next key 0 always starts a fresh
        // job.
        ambientJob?.cancel()
        ambientJob = null
        LOGGER.i(
            Pair.create(
                "EmergencyHardwareBackgroundManager",
                "startEmergencyAmbientListeningCall"
            ), "EMERGENCY",
            "stop launching emergency ambient listening from hardware in background: action key is $actionKey"
        )
    }

    /**
     * Drives the emergency call path with the same scheme as the ambient path: 0 starts, 1
     * cancels.
     */
    override fun onDelayChanged(actionKey: Int) {
        LOGGER.i(
            Pair.create(
                "EmergencyHardwareBackgroundManager",
                "startEmergencyCall"
            ), "EMERGENCY",
            "init emergency call from hardware in background: action key is $actionKey"
        )
        when (actionKey) {
            0 -> startEmergencyWithHardwareKey(actionKey)
            1 -> stopEmergencyWithHardwareKey(actionKey)
        }
    }

    private fun startEmergencyWithHardwareKey(actionKey: Int) {
        if (callJob?.isCompleted == false) {
            LOGGER.i(
                Pair.create(
                    "EmergencyHardwareBackgroundManager",
                    "startEmergencyWithHardwareKey"
                ), "EMERGENCY", "there is another waiting PTT emergency call "
            )
            return
        }
        startEmergencyCall(actionKey)
    }

    private fun startEmergencyCall(actionKey: Int) {
        LOGGER.i(
            Pair.create(
                "EmergencyHardwareBackgroundManager",
                "startEmergencyCall"
            ), "EMERGENCY",
            "start emergency call from hardware in background: action key is $actionKey"
        )
        callJob = MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.Main) {
            delay(1000)
            // A TeldaNiaBackgroundBuilder with a null argument is handed to the call launcher,
            // which uses it only when it creates a new call session.
            EmergencyLauncherUseCase.launchEmergencyCall(
                TeldaNiaBackgroundBuilder(null)
            )
        }
    }

    private fun stopEmergencyWithHardwareKey(actionKey: Int) {
        callJob?.cancel()
        callJob = null
        LOGGER.i(
            Pair.create(
                "EmergencyHardwareBackgroundManager",
                "startEmergencyCall"
            ), "EMERGENCY",
            "stop launching emergency call from hardware in background: action key is $actionKey"
        )
    }

    override fun onFilterChanged(actionKey: Int) {
        LOGGER.i(
            Pair.create(
                "EmergencyHardwareBackgroundManager",
                "startEmergencyAlert"
            ), "EMERGENCY",
            "init emergency alert from hardware in background: action key is $actionKey"
        )
        // This check runs before the action key is examined, so when it fails neither a start nor
        // a cancel is carried out.
        if (!STWEmergencyApi.canStartEmergencyAlert()) {
            LOGGER.w(
                Pair.create(
                    "EmergencyHardwareBackgroundManager",
                    "startEmergencyAlert"
                ), "EMERGENCY",
                "There is an ongoing emergency alert, do not start new one"
            )
            return
        }
        when (actionKey) {
            0 -> startEmergencyAlertWithHardwareKey(actionKey)
            1 -> stopEmergencyAlertWithHardwareKey(actionKey)
        }
    }

    private fun startEmergencyAlertWithHardwareKey(actionKey: Int) {
        if (alertJob?.isCompleted == false) {
            LOGGER.i(
                Pair.create(
                    "EmergencyHardwareBackgroundManager",
                    "startEmergencyWithHardwareKey"
                ), "EMERGENCY", "there is another waiting emergency message"
            )
            return
        }
        startEmergencyAlert(actionKey)
    }

    private fun startEmergencyAlert(actionKey: Int) {
        LOGGER.i(
            Pair.create(
                "EmergencyHardwareBackgroundManager",
                "startEmergencyAlert"
            ), "EMERGENCY",
            "start emergency alert from hardware in background: action key is $actionKey"
        )
        // Unlike the other two paths there is no delay here, so the alert request is made as soon
        // as the coroutine runs on the main dispatcher.
        alertJob = MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.Main) {
            val context = MainApplication.context
            // The silent mode resource decides two things. When true, withAmbient is true, so
            // ambient listening follows a successful alert and no ringtone plays. When false,
            // ambient listening is skipped and the notification ringtone plays.
            val silentMode = context.resources.getBoolean(R.bool.alert_silent_mode)
            // Alert level is fixed at 4 for hardware-key alerts.
            when (val stwData = EmergencyLauncherUseCase.startEmergencyAlert(4, silentMode)) {
                is ApiResult.Success<*> -> {
                    LOGGER.w(
                        Pair.create(
                            "EmergencyHardwareBackgroundManager",
                            "startEmergencyAlertWithHardwareKey"
                        ), "EMERGENCY",
                        "start emergency alert with success"
                    )
                    if (!silentMode)
                        CallAudioPlayer.getInstance().playRingtone(R.raw.notification, 0, 0, false)
                    // The BLE and USB handlers, when set, are told after every successful start,
                    // silent or not.
                    bleAccessoryHandler?.onEmergencyAlertLaunched()
                    usbDeviceHandler?.onEmergencyAlertStarted()
                }
                else -> {
                    // Any non-success result is treated as an error and only logged; no handler is
                    // notified.
                    LOGGER.w(
                        Pair.create(
                            "EmergencyHardwareBackgroundManager",
                            "startEmergencyAlertWithHardwareKey"
                        ), "EMERGENCY",
                        "Error starting emergency alert with connected channel : " +
                            (stwData as ApiResult.Error<Int>).error?.message
                    )
                }
            }
        }
    }

    private fun stopEmergencyAlertWithHardwareKey(actionKey: Int) {
        // Cancels the alert coroutine only if it is still unfinished; an alert that has already
        // started is not undone by this.
        alertJob?.cancel()
        alertJob = null
        LOGGER.i(
            Pair.create(
                "EmergencyHardwareBackgroundManager",
                "startEmergencyAlert"
            ), "EMERGENCY",
            "stop launching emergency alert from hardware in background: action key is $actionKey"
        )

    }

}
