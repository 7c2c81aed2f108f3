/*
 * Holds three pieces of emergency UI state (alert, call and ambient listening), each as an
 * internal var mirrored into a MutableStateFlow and exposed as a read-only StateFlow. Code in this
 * class always writes the var and its flow as a pair. The init block loads each state from the
 * repository and subscribes to emergency or call API events through an EmergencyEventListener.
 * Each init method disposes any earlier subscription before making a new one and registers the new
 * handle with addDisposable. User actions enter through onEmergencyAction, which maps a phase to a
 * handler that launches its API or repository work in viewModelScope.
 */
package app.emergency3

import android.content.Context
import android.util.Pair
import androidx.annotation.AnyThread
import androidx.lifecycle.viewModelScope
import app.coroutine.ops.EmergencyRepositoryContract
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.emergency.state.ActiveEmergencyState
import app.emergency.state.ArmedEmergencyState
import app.emergency.state.DefaultEmergencyState
import app.emergency.state.DisabledEmergencyState
import app.emergency.state.EmergencyPhase
import app.emergency.state.EmergencyAmbientListeningState
import app.emergency.state.EmergencyCallUIState
import app.emergency.state.EmergencyDelayState
import app.emergency.state.EmergencyState
import app.emergency.state.ResolvedEmergencyState
import app.util.CallAudioPlayer
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStateEvents
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import emergency2.EmergencyLauncherUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * @suppress
 */
class EmergencyViewModel(
    val repository: EmergencyRepositoryContract
) : BaseViewModel() {

    /**
     * Each handle is kept so that a repeated init call can dispose the earlier subscription before
     * subscribing again, so one view model does not end up with duplicate listeners for the same
     * events.
     */
    private var emergencyAlertDisposable: Disposable? = null
    private var emergencyCallDisposable: Disposable? = null
    private var emergencyDirectModeDisposable: Disposable? = null
    private var emergencyAmbientListeningDisposable: Disposable? = null

    /**
     * The var holds the last value written here and the flow below starts from it. Every writer in
     * this class sets both, so reading the var and collecting the flow give the same state.
     */
    internal var _emergencyAlertState: EmergencyState = DefaultEmergencyState.INSTANCE
    internal val _emergencyAlertStateFlow = MutableStateFlow(_emergencyAlertState)
    val emergencyAlertStateFlow: StateFlow<EmergencyState> = _emergencyAlertStateFlow

    internal var _emergencyCallState: EmergencyCallUIState = EmergencyCallUIState()
    internal val _emergencyCallStateFlow = MutableStateFlow(_emergencyCallState)
    val emergencyCallStateFlow: StateFlow<EmergencyCallUIState> = _emergencyCallStateFlow

    /**
     * All three flags start false and stay so until subscribeAmbientListening loads the stored
     * configuration.
     */
    internal var _emergencyAmbientListeningState: EmergencyAmbientListeningState =
        EmergencyAmbientListeningState(false, false, false)
    internal val _emergencyAmbientListeningStateFlow =
        MutableStateFlow(_emergencyAmbientListeningState)
    val emergencyAmbientListeningStateFlow: StateFlow<EmergencyAmbientListeningState> =
        _emergencyAmbientListeningStateFlow

    /**
     * Every branch does its API or repository work inside a viewModelScope coroutine. Only
     * logging, resource reads and the ringtone start run on the caller's thread.
     */
    @AnyThread
    fun onEmergencyAction(action: EmergencyPhase) {
        val context = MainApplication.context
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyViewModel", "handleEmergencyButtonAction"),
            "EMERGENCY",
            "emergency button action : $action"
        )

        // The first matching branch wins. The armed phase is matched by equality with its
        // singleton, the others by type. A phase that matches no branch is only logged.
        when (action) {
            is ResolvedEmergencyState -> {
                handleStopEmergencyAlertAction()
            }

            ArmedEmergencyState.INSTANCE -> {
                handleArmedState(context)
            }

            is DisabledEmergencyState -> {
                starAmbientListening(context)
            }

            is ActiveEmergencyState -> {
                handleEmergencyStandardCallAction(context)
            }

            is EmergencyDelayState -> {
                // The delay phase passes its own value where the armed branch passes a fixed
                // argument, together with the same vibration resource flag.
                handleDelayedState(action.value, context)
            }
        }
    }


    private fun handleStopEmergencyAlertAction() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyViewModel", "handleStopEmergencyAlertAction"),
            "EMERGENCY",
            "init stop emergency alert"
        )
        // A null or empty thread id means no alert thread is current, so no stop request is sent.
        // Otherwise the string id is converted with toInt for the API call.
        val emergencyThreadId = STWEmergencyApi.getCurrentEmergencyThread()

        if (emergencyThreadId.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("EmergencyViewModel", "handleStopEmergencyAlertAction"),
                "EMERGENCY",
                "emergencyThreadId is empty"
            )
            return
        }

        // Only a Success result is logged as stopped, and any other result gives a warning without
        // details. Neither outcome changes the state flows here.
        viewModelScope.launch {
            when (val result =
                STWEmergencyApi.stopEmergencyAlert(emergencyThreadId.toInt())) {
                is ApiResult.Success<*> -> {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("EmergencyViewModel", "handleStopEmergencyAlertAction"),
                        "EMERGENCY",
                        "Emergency Alert stopped successfully"
                    )
                }

                else -> {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("EmergencyViewModel", "handleStopEmergencyAlertAction"),
                        "EMERGENCY",
                        "Error stopping Emergency Alert : "
                    )
                }
            }
        }
    }


    private fun handleArmedState(context: Context) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("EmergencyViewModel", "handleEmergencyButtonAction"),
            "EMERGENCY",
            "StartCustomEmergencyAlert"
        )
        // When vibration is disabled in resources, an audible cue is played at once instead,
        // before the alert request is launched.
        val emergencyVibrationEnabled =
            context.resources.getBoolean(R.bool.emergency_alert_vibration_enabled)

        if (!emergencyVibrationEnabled) {
            CallAudioPlayer.getInstance()
                .playRingtone(R.raw.open_session_sound, 0, 0, false)
        }

        viewModelScope.launch {
            // The armed phase always passes the fixed first argument 4 along with the vibration
            // flag.
            EmergencyLauncherUseCase.startEmergencyAlert(
                4,
                emergencyVibrationEnabled,
            )
        }
    }


    private fun handleEmergencyStandardCallAction(context: Context) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyViewModel", "handleEmergencyStandardCallAction"),
            "EMERGENCY",
            "start emergency call"
        )

        viewModelScope.launch {
            // The context comes from the application, not an activity, so the coroutine does not
            // hold a screen's context.
            repository.startEmergencyCall(context)
        }
    }


    private fun handleDelayedState(value: Int, context: Context) {
        val vibrationEnabled =
            context.resources.getBoolean(R.bool.emergency_alert_vibration_enabled)

        viewModelScope.launch {
            EmergencyLauncherUseCase.startEmergencyAlert(value, vibrationEnabled)
        }

    }


    /**
     * The loaded configuration is published to the flow before the new subscription is made. The
     * same state is also returned, so a caller can use it without collecting the flow.
     */
    fun initEmergencyAlert(): EmergencyState {
        _emergencyAlertState = repository.getEmergencyAlertConfiguration()
        _emergencyAlertStateFlow.value = _emergencyAlertState

        emergencyAlertDisposable?.apply {
            dispose()
        }

        emergencyAlertDisposable = STWEmergencyApi.subscribeFor(
            *arrayOf(
                EmergencyEvents.EmergencyAlertEvents::class.java, EmergencyEvents.EmergencyFeaturesChanged::class.java
            ),
            listener = EmergencyEventListener(this, 2)
        )

        // The handle is also given to the base view model through addDisposable, besides being
        // kept in the field for re-init.
        emergencyAlertDisposable?.let { addDisposable(it) }

        return _emergencyAlertState
    }

    /**
     * This is a suspend function, so init runs it in a coroutine. Until it completes, the flow
     * holds the all-false default.
     */
    suspend fun subscribeAmbientListening(): EmergencyAmbientListeningState {
        _emergencyAmbientListeningState =
            repository.getEmergencyAmbientListeningConfiguration()
        _emergencyAmbientListeningStateFlow.value =
            _emergencyAmbientListeningState

        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyViewModel", "subscribeOnEmergencyAmbientListening"),
            "EMERGENCY",
            "init subscribe on emergency ambient listening"
        )
        emergencyAmbientListeningDisposable?.apply {
            dispose()
        }

        emergencyAmbientListeningDisposable = STWEmergencyApi.subscribeFor(
            *arrayOf(
                EmergencyEvents.EmergencyAmbientListeningEvents::class.java,
                EmergencyEvents.EmergencyFeaturesChanged::class.java
            ),
            listener = EmergencyEventListener(this, 1)
        )

        emergencyAmbientListeningDisposable?.let { addDisposable(it) }
        return _emergencyAmbientListeningState
    }

    /**
     * Two subscriptions are made. One is to emergency call, feature and session-state events, and
     * the other is to two direct-mode service events that the call API names by string. Each
     * subscription replaces its own earlier handle.
     */
    fun initEmergencyCall(): EmergencyCallUIState {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyViewModel", "initEmergencyCall"),
            "EMERGENCY",
            "init emergency call"
        )
        _emergencyCallState = repository.getEmergencyCallConfiguration()
        _emergencyCallStateFlow.value = _emergencyCallState

        emergencyCallDisposable?.apply {
            dispose()
        }
        emergencyCallDisposable = STWEmergencyApi.subscribeFor(
            *arrayOf(
                EmergencyEvents.EmergencyCallEvents::class.java,
                EmergencyEvents.EmergencyFeaturesChanged::class.java,
                SessionStateEvents::class.java
            ),
            listener = EmergencyEventListener(this, 0)
        )
        emergencyCallDisposable?.let { addDisposable(it) }

        emergencyDirectModeDisposable?.apply {
            dispose()
        }

        // This API is subscribed by event name strings rather than event classes.
        emergencyDirectModeDisposable =
            STWCallApi.subscribeFor(
                arrayOf(
                    "direct.mode.service.started",
                    "direct.mode.service.stopped"
                ),
                EmergencyEventListener(
                    this,
                    3
                )
            )
        emergencyDirectModeDisposable?.let { addDisposable(it) }
        return _emergencyCallState
    }

    // The header's three button states start from the stored configuration and follow its events.
    init {
        // Kotlin runs property initializers and init blocks in declaration order, so the fields
        // and flows above already exist when these calls write to them. Alert and call states are
        // loaded synchronously, before the constructor returns.
        initEmergencyAlert()
        initEmergencyCall()
        // Ambient listening is loaded in a launched coroutine, so it may still hold its default
        // when the constructor returns.
        viewModelScope.launch { subscribeAmbientListening() }
    }

    /** A phase decided outside the buttons (the SOS key of the call-button builder) is handled as a button's. */
    fun resolveEmergencyState(phase: EmergencyPhase) = onEmergencyAction(phase)

    /** Drops the loaded alert and call states: the buttons show the default until [refreshState]. */
    fun resetState() {
        // Subscriptions are left in place, and the ambient listening state is not reset.
        _emergencyAlertState = DefaultEmergencyState.INSTANCE
        _emergencyAlertStateFlow.value = _emergencyAlertState
        _emergencyCallState = EmergencyCallUIState()
        _emergencyCallStateFlow.value = _emergencyCallState
    }

    /** Loads the alert and call states again from the stored configuration and follows their events. */
    fun refreshState() {
        // Only alert and call are reloaded. Ambient listening keeps its current state and
        // subscription.
        initEmergencyAlert()
        initEmergencyCall()
    }
}
