/*
 * Reacts to emergency button events and keeps the button's UI in step with the emergency view
 * model's state. bindViews resets and refreshes that state and starts a collector in the view
 * model's scope. Press events either resolve an active alert, start a long-press trigger or open
 * the alert screen, depending on the current alert state type and its numeric state. release stops
 * the button's blinking.
 */
package app.emergency;

import android.util.Pair;

import androidx.lifecycle.FlowLiveDataConversions;

import alert.BeaconScanner;
import emergency2.SendEmergencyAlertActivityLauncher;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;
import app.emergency.state.EmergencyCustomAlertState;
import app.emergency.state.EmergencyState;
import app.emergency.state.EmergencyStandardAlertState;
import app.emergency.state.ResolvedEmergencyState;
import androidx.appcompat.app.AppCompatActivity;
import app.util.CommonUtil;
import app.util.DeviceCompatibility;

import com.dormeren.smartms.emergency.view.EmergencyCallButton;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;

public final class EmergencyCallButtonBuilderImpl extends EmergencyBuilder {

    @Override
    public final void onEmergencyStateChanged(int state) {
        // Every state change is passed on to the shared BeaconScanner, with no filtering here.
        BeaconScanner.INSTANCE.updateState(state);
    }

    @Override
    public final void onDelayChanged(int delay) {
        // The log line is written on every call, including values that the code below ignores.
        STWLoggerHelper.LOGGER.i(Pair.create("EmergencyCallButtonBuilderImpl", "startEmergencyCall"), "EMERGENCY", "start emergency call");
        EmergencyCallButton emergencyCallButton = (EmergencyCallButton) getActionHandler();
        if (emergencyCallButton != null) {
            // Delay 0 maps to a button press and 1 to a release; other values, or a missing
            // button, do nothing.
            if (delay != 0) {
                if (delay != 1) {
                    return;
                }
                emergencyCallButton.onActionUp();
                return;
            }
            emergencyCallButton.onActionDown();
        }
    }

    @Override
    public final void onFilterChanged(int filter) {
        // Reads the current value once, so the branches below act on a snapshot of the alert
        // state.
        EmergencyState emergencyState = getEmergencyViewModel().getEmergencyAlertStateFlow().getValue();
        ResolvedEmergencyState resolvedState = ResolvedEmergencyState.INSTANCE;
        if (emergencyState instanceof EmergencyCustomAlertState) {
            STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
            loggerDelegate.d(Pair.create("EmergencyCallButtonBuilderImpl", "startEmergencyAlert"), "EMERGENCY", " MotionEvent action : ACTION_DOWN");
            int customState = ((EmergencyCustomAlertState) emergencyState).state;
            // Custom state 2 resolves the alert, state 3 is left alone while processing, and any
            // other state starts a long-press trigger on a main-dispatcher scope.
            if (customState == 2) {
                loggerDelegate.d(Pair.create("EmergencyCallButtonBuilderImpl", "startEmergencyAlert"), "EMERGENCY", "Current button state is STARTED");
                getEmergencyViewModel().resolveEmergencyState(resolvedState);
                return;
            } else {
                if (customState != 3) {
                    // The scope is created on the spot and no reference to it is kept, so this
                    // trigger is not cancelled by release.
                    new LongPressAlertTrigger((EmergencyCustomAlertState) emergencyState, this).launchIn(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()));
                    return;
                }
                loggerDelegate.d(Pair.create("EmergencyCallButtonBuilderImpl", "startEmergencyAlert"), "EMERGENCY", "Button state is PROCESSING");
                return;
            }
        }
        // Only custom or standard alert states allow an action; any other state is just logged.
        if (!(emergencyState instanceof EmergencyStandardAlertState)) {
            STWLoggerHelper.LOGGER.d(Pair.create("EmergencyCallButtonBuilderImpl", "startEmergencyAlert"), "EMERGENCY", "emergency is not allowed");
            return;
        }
        int standardState = ((EmergencyStandardAlertState) emergencyState).state;
        // Standard state 0 starts a new alert, state 2 resolves the active one, and other states
        // are ignored.
        if (standardState == 0) {
            // Compares against specific device models reported by DeviceCompatibility.
            boolean isSpecialDevice = DeviceCompatibility.isBullittS60() || DeviceCompatibility.isBullittS48c();
            boolean hasEmergencyKey = DeviceCompatibility.isCrosscallRugged();
            boolean isApplicationInForeground = CommonUtil.isApplicationInForeground(getActivity());
            // Open the alert screen directly unless a special device runs the app in the background
            if (!isSpecialDevice && !hasEmergencyKey || isApplicationInForeground) {
                AppCompatActivity activity = getActivity();
                // The keyboard is hidden before the alert screen opens.
                CommonUtil.hideKeyboard(activity);
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyCallButtonBuilderImpl", "startEmergencyAlert"), "EMERGENCY", "start SendEmergencyAlert Activity ");
                SendEmergencyAlertActivityLauncher.launch(activity);
                return;
            }
            // Reached only on one of those device models while the app is not in the foreground;
            // the launch then goes through a coroutine on the main dispatcher.
            new AlertActivityLauncher(this).launchIn(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()));
            return;
        }
        if (standardState != 2) {
            return;
        }
        getEmergencyViewModel().resolveEmergencyState(resolvedState);
    }

    @Override
    public final void bindViews() {
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyCallButtonBuilderImpl", "initEmergencyUIState"), "EMERGENCY", "Init emergency emergency UI State");
        // Reset comes before refresh so the refreshed values are not overwritten, and the
        // collector starts last so it sees the refreshed state.
        getEmergencyViewModel().resetState();
        getEmergencyViewModel().refreshState();
        // Runs in the view model's scope, so collection lasts as long as the view model rather
        // than the views.
        new StateFlowCollector(this).launchIn(ViewModelKt.getViewModelScope(getEmergencyViewModel()));
    }

    @Override
    public final void release() {
        EmergencyCallButton emergencyCallButton = (EmergencyCallButton) getActionHandler();
        if (emergencyCallButton != null) {
            // A missing button is skipped, so release can run before a button is attached.
            emergencyCallButton.stopBlinking();
        }
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyBuilder", "onStop"), "EMERGENCY", "Emergency builder onStop called");
    }
}
