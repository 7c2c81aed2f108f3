/*
 * Turns hardware button events from the device SDK into actions. The next and previous switches
 * change channel, and the push-to-talk and SOS buttons pass a press or release code to
 * HardwareButtonModeManager. Each handler logs the event first. shouldHandleActions gates these
 * actions on a stored preference and on whether the SDK reports the application active.
 */
package app.hardware;

import app.main.HardwareButtonModeManager;
import preferences.PreferenceHelper;
import app.util.DeviceCompatibility;

import android.content.Context;
import android.util.Pair;

import logging.LogHelper;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.SmartMsSDK;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.hardware.api.devices.IDeviceEventCallback;
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;

public final class HardwareEventHandler implements IDeviceEventCallback {

    @Override
    public void onPressNextSwitch() {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("HardwareMainManager", "onPressNextSwitch"), "HARDWARE", "mHardwareActionCallback");

        HardwareButtonModeManager modeManager = HardwareButtonModeManager.getInstance();

        Context context = MainApplication.getContext();
        boolean isDualDevice = DeviceCompatibility.isTeloTe390Family();

        // getClass() only forces a NullPointerException if getInstance returned null;
        // switchChannel is static and does not use the instance.
        modeManager.getClass();
        // Next passes 4 and previous passes 5 as the switch code; both also pass the same context
        // and device-family flag.
        HardwareButtonModeManager.switchChannel(context, 4, isDualDevice);
    }

    @Override
    public void onPressPreviousSwitch() {
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.d(Pair.create("HardwareMainManager", "onPressPreviousSwitch"), "HARDWARE", "mHardwareActionCallback ");

        HardwareButtonModeManager modeManager = HardwareButtonModeManager.getInstance();

        Context context = MainApplication.getContext();
        boolean isDualDevice = DeviceCompatibility.isTeloTe390Family();

        modeManager.getClass();
        HardwareButtonModeManager.switchChannel(context, 5, isDualDevice);
    }

    @Override
    public void onPttButtonPressed() {
        LogHelper.log("HardwareMainManager", "onPttButtonPressed", STWLoggerHelper.LOGGER, "HARDWARE", "mHardwareActionCallback");
        // A press sends code 0 and a release sends code 1; the false argument is the same for
        // both.
        HardwareButtonModeManager.handlePttButtonAction(0, false);
    }

    @Override
    public void onPttButtonReleased() {
        LogHelper.log("HardwareMainManager", "onPttButtonReleased", STWLoggerHelper.LOGGER, "HARDWARE", "mHardwareActionCallback");
        HardwareButtonModeManager.handlePttButtonAction(1, false);
    }

    @Override
    public void onSosButtonPressed() {
        LogHelper.log("HardwareMainManager", "onSosButtonPressed", STWLoggerHelper.LOGGER, "HARDWARE", "mHardwareActionCallback");
        // This uses the same 0 for press and 1 for release coding as the push-to-talk pair.
        HardwareButtonModeManager.handleSosButtonAction(0);
    }

    @Override
    public void onSosButtonReleased() {
        LogHelper.log("HardwareMainManager", "onSosButtonReleased", STWLoggerHelper.LOGGER, "HARDWARE", "mHardwareActionCallback ");
        HardwareButtonModeManager.handleSosButtonAction(1);
    }

    @Override
    public final boolean shouldHandleActions() {
        boolean isCrossCallBtnActionActive;

        Context context = MainApplication.getContext();
        PreferenceHelper preferenceHelper = PreferenceHelper.getPreferences(context);
        // A missing preference counts as enabled, so button actions are handled until the
        // preference is explicitly set to false.
        isCrossCallBtnActionActive = preferenceHelper.getBoolean("crosscall_compatibility_button_action", true);

        SmartMsSDK sdk = SmartMsSDK.getInstance();
        boolean isCheckAnswer = sdk.isApplicationActive();

        // Example: with the preference unset and the application active, the result is true. With
        // the preference false, it is false. With the application inactive, it is false whatever
        // the preference, after a warning is logged.
        if (isCheckAnswer) {
            return isCrossCallBtnActionActive;
        }

        Pair pairOfTag = Pair.create("HardwareMainManager", "isApplicationAlive");
        STWLoggerHelper.LOGGER.w(pairOfTag, "HARDWARE", "Application is muted now, cannot perform this action");

        return false;
    }

}
