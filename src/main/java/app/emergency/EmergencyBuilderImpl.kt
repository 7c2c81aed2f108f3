/*
 * Connects the emergency view model to the header bar's three buttons and routes key events to
 * them. bindViews merges the alert, call and ambient-listening state flows through buildUiState,
 * which writes layout hints into the state objects in place. While the activity is resumed, it
 * pushes each resulting header state into the bar, its buttons and the bar's visibility. The three
 * key callbacks map 0/1 (down/up) codes onto button handlers, and release stops the alert and call
 * buttons blinking.
 */
package app.emergency

import android.util.Pair
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import app.emergency.state.EmergencyAmbientListeningState
import app.emergency.state.EmergencyButtonPosition
import app.emergency.state.EmergencyCallUIState
import app.emergency.state.EmergencyCustomAlertState
import app.emergency.state.EmergencyHeaderState
import app.emergency.state.EmergencyState
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.emergency.view.EmergencyHeaderBar
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Every method reads actionHandler as an EmergencyHeaderBar. A null handler leaves only the
 * logging, and a non-null handler of another type throws ClassCastException at the cast.
 */
class EmergencyBuilderImpl : EmergencyBuilder() {

    override fun bindViews() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "initEmergencyUIState"),
            "EMERGENCY",
            "Init emergency emergency UI State"
        )
        emergencyViewModel.viewModelScope.launch {
            // The block restarts each time the activity reaches RESUMED and is cancelled when it
            // drops below RESUMED, so the header is laid out again after every resume.
            activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Lays out the current button states once before observing their changes
                buildUiState(
                    emergencyViewModel.emergencyAlertStateFlow.value,
                    emergencyViewModel.emergencyCallStateFlow.value,
                    emergencyViewModel.emergencyAmbientListeningStateFlow.value
                )
                // combine first emits once all three flows hold a value, then again whenever any
                // of them changes; distinctUntilChanged skips a header state equal to the previous
                // one. The direct buildUiState call above is kept only for its in-place writes,
                // and its returned value is dropped.
                val emergencyState = combine(
                    emergencyViewModel.emergencyAlertStateFlow,
                    emergencyViewModel.emergencyCallStateFlow,
                    emergencyViewModel.emergencyAmbientListeningStateFlow,
                    ::buildUiState
                ).distinctUntilChanged()
                // collectLatest would cancel an older state's handling when a newer one arrives,
                // but the block does not suspend, so each state is normally applied in full.
                emergencyState.collectLatest { state ->
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("EmergencyBuilderImpl", "initEmergencyUIState"),
                        "EMERGENCY",
                        "on state changed "
                    )
                    (actionHandler as EmergencyHeaderBar?)?.setEmergencyButtonActionListener(emergencyViewModel::onEmergencyAction)
                    (actionHandler as EmergencyHeaderBar?)?.apply {
                        // The whole header state is stored on the bar first, and each button then
                        // gets its own part.
                        emergencyUIState = state
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("EmergencyAlertHeaderBar", "refreshEmergencyAlertButtonState"),
                            "EMERGENCY",
                            "refreshEmergencyAlertButtonState ${state.emergencyAmbientListeningButtonState.isVisible}"
                        )
                        ambientListeningCallButton?.apply {
                            emergencyUIState = state.emergencyAmbientListeningButtonState
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("EmergencyAmbientListeningCallButton", "buildEmergencyButton"),
                                "EMERGENCY",
                                "init buildEmergencyButton ${state.emergencyAmbientListeningButtonState}"
                            )
                            // applyEmergencyState goes to the view's message queue, so it runs on
                            // the UI thread after this pass, with emergencyUIState already set.
                            post { applyEmergencyState(state.emergencyAmbientListeningButtonState) }
                        }
                        // The call button takes its state in one direct call, unlike the other two
                        // buttons, which store the state and post the apply step.
                        callButton?.updateState(state.emergencyCallButtonState)

                        alertButton?.apply {
                            this.emergencyUIState = state.emergencyMessageButtonState
                            post { applyEmergencyState(state.emergencyMessageButtonState) }
                            // A custom alert state cancels the alert button's coroutineScope,
                            // which ends any coroutine still running in it.
                            if (state.emergencyMessageButtonState is EmergencyCustomAlertState) {
                                coroutineScope?.cancel()
                            }
                        }
                        // The bar hides only when none of the three buttons would show. Example: a
                        // non-persistent message, no call allowed and the ambient button visible
                        // give a visible bar with the message/call container gone, matching
                        // onlyButton = true from buildUiState.
                        if (!state.emergencyMessageButtonState.isPersistent && !state.emergencyCallButtonState.isAllowed && !state.emergencyAmbientListeningButtonState.isVisible) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("EmergencyAlertHeaderBar", "refreshEmergencyAlertButtonState"),
                                "EMERGENCY",
                                "emergency header bar is hidden"
                            )
                            // Here this is the header bar, because the nearest receiver is the
                            // bar's apply.
                            this.visibility = View.GONE
                        } else {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("EmergencyAlertHeaderBar", "refreshEmergencyAlertButtonState"),
                                "EMERGENCY",
                                "emergency header bar is visible"
                            )
                            // Inside run, this is alert_button_container, so the VISIBLE and GONE
                            // below apply to the container of the message and call buttons.
                            findViewById<ConstraintLayout>(R.id.alert_button_container).run {
                                if (state.emergencyMessageButtonState.isPersistent || state.emergencyCallButtonState.isAllowed) {
                                    STWLoggerHelper.LOGGER.d(
                                        Pair.create("EmergencyAlertHeaderBar", "refreshEmergencyAlertButtonState"),
                                        "EMERGENCY",
                                        "emergency message and call are visible"
                                    )
                                    this.visibility = View.VISIBLE
                                    // The container's bias is set from whether the
                                    // ambient-listening button is also visible.
                                    setHeaderBias(state.emergencyAmbientListeningButtonState.isVisible)
                                } else {
                                    STWLoggerHelper.LOGGER.d(
                                        Pair.create("EmergencyAlertHeaderBar", "refreshEmergencyAlertButtonState"),
                                        "EMERGENCY",
                                        "emergency message and call are hidden"
                                    )
                                    this.visibility = View.GONE
                                }
                            }
                            // Outside run, this is the bar again, and it is made visible even when
                            // the container was just hidden.
                            this.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes the three passed objects in place and wraps those same objects in a new
     * EmergencyHeaderState. Example: a persistent alert with the call allowed gives filter Right,
     * call corner Left and onlyButton false. With neither, it gives All, All and true.
     */
    private fun buildUiState(
        emergencyAlertUIState: EmergencyState,
        emergencyCallUIState: EmergencyCallUIState,
        emergencyAmbientListeningUIState: EmergencyAmbientListeningState
    ): EmergencyHeaderState {

        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "refreshEmergencyUI"),
            "EMERGENCY",
            "init refresh Emergency header bar UI state"
        )
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "refreshEmergencyUI"),
            "EMERGENCY",
            "init refresh Emergency header bar UI state emergencyAlertUIState  $emergencyAlertUIState"
        )
        emergencyAlertUIState.filter = if (emergencyCallUIState.isAllowed) {
            EmergencyButtonPosition.Right
        } else {
            EmergencyButtonPosition.All
        }
        emergencyAlertUIState.apply {
            emergencyCallUIState.backgroundCorner = when {
                isPersistent -> EmergencyButtonPosition.Left
                else -> EmergencyButtonPosition.All
            }
            // This is true exactly when neither the message nor the call button shows, the same
            // case in which bindViews hides the message/call container.
            emergencyAmbientListeningUIState.onlyButton = !(isPersistent || emergencyCallUIState.isAllowed)
        }

        return EmergencyHeaderState(
            emergencyAlertUIState,
            emergencyCallUIState,
            emergencyAmbientListeningUIState,
            false
        )
    }

    /**
     * event is taken as a key code: 0 means SOS key down, 1 means up, and any other value is
     * ignored. The code acts only when the alert button has a state and that state is persistent.
     */
    override fun onFilterChanged(event: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "startEmergencyAlert"),
            "EMERGENCY",
            "start emergency alert with key $event"
        )
        val emergencyHeaderBar = actionHandler as EmergencyHeaderBar?
        emergencyHeaderBar?.alertButton?.let { alertButton ->
            synchronized(alertButton) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("EmergencyAlertButton", "customSosKeyListener"),
                    "EMERGENCY",
                    "init custom sos key = $event"
                )
                alertButton.emergencyUIState?.let { state ->
                    if (state.isPersistent) {
                        when (event) {
                            0 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("EmergencyAlertButton", "customEmergencyKeyListener"),
                                    "EMERGENCY",
                                    "SOS key down"
                                )
                                // The lock covers only the state check and the launch.
                                // handleActionDown and handleActionUp run later on
                                // Dispatchers.Default in the application scope, outside the lock.
                                MainApplication.mMainApplicationCoroutineScope.launch(
                                    Dispatchers.Default
                                ) { alertButton.handleActionDown() }
                            }

                            1 -> {
                                STWLoggerHelper.LOGGER.i(
                                    Pair.create("EmergencyAlertButton", "customEmergencyKeyListener"),
                                    "EMERGENCY",
                                    "SOS key up"
                                )
                                MainApplication.mMainApplicationCoroutineScope.launch(
                                    Dispatchers.Default
                                ) { alertButton.handleActionUp() }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Here longPressTimeout carries a 0/1 down/up code. The call button's handlers run on the
     * calling thread, with no lock and no persistence check.
     */
    override fun onDelayChanged(longPressTimeout: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "startEmergencyCall"),
            "EMERGENCY",
            "start emergency call with key $longPressTimeout"
        )
        val emergencyHeaderBar = actionHandler as EmergencyHeaderBar?
        emergencyHeaderBar?.callButton?.run {
            when (longPressTimeout) {
                0 -> onActionDown()
                1 -> onActionUp()
            }

        }
    }

    /**
     * The code is matched against MotionEvent ACTION_DOWN and ACTION_UP, and any other action
     * falls to the empty branch.
     */
    override fun onEmergencyStateChanged(ambientListeningEvent: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilderImpl", "startEmergencyAmbientListeningCall"),
            "EMERGENCY",
            "start emergency ambient listening with key $ambientListeningEvent"
        )
        val emergencyHeaderBar = actionHandler as EmergencyHeaderBar?
        emergencyHeaderBar?.ambientListeningCallButton?.let { ambientListeningButton ->
            synchronized(ambientListeningButton) {
                when (ambientListeningEvent) {
                    ACTION_DOWN -> ambientListeningButton.handleActionDown()
                    ACTION_UP -> {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("EmergencyAmbientListeningCallButton", "actionUp"),
                            "CUSTOM_VIEW",
                            "MotionEvent action : ACTION_UP"
                        )
                        // Release calls no up handler; cancelling the button's coroutineScope
                        // stops any coroutine still running in it.
                        ambientListeningButton.coroutineScope?.cancel()
                    }
                    else -> {}
                }
            }
        }
    }


    /**
     * Only the alert and call buttons stop blinking, and the ambient-listening button is not
     * touched.
     */
    override fun release() {
        ((actionHandler as EmergencyHeaderBar?)?.run {
            alertButton?.stopBlinking()
            callButton?.stopBlinking()
        })
        STWLoggerHelper.LOGGER.d(
            Pair.create("EmergencyBuilder", "onStop"),
            "EMERGENCY",
            "Emergency builder onStop called"
        )
    }
}
