/*
 * Maps hardware button callbacks from the telo system to HardwareButtonModeManager. The emergency
 * and PTT press and release handlers act only while shouldHandleActions reports the application
 * alive. The channel switch handlers run without that check, passing 4 for next and 5 for
 * previous. The emergency actions read the "hardware_button_action" preference on each call.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.telosystem.api.ITeloActionCallback;
import preferences.PreferenceHelper;

public final class TeloActionHandler implements ITeloActionCallback {
    /**
     * Kept from the constructor; no handler here reads it.
     */
    public final MainManager manager;

    /**
     * Attaches a {@link MainManager} to the {@link TeloActionHandler}.
     *
     * @param manager Main manager
     */
    public TeloActionHandler(@NonNull MainManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPressEmergency() {
        LOGGER.d(Pair.create("MainManager", "onSosButtonPressed"), "HARDWARE", "mITeloActionCallback");

        if (!shouldHandleActions()) {
            return;
        }

        // Action 0 marks the press and 1 the release. The stored long, default 1, is cast to int
        // before it is passed on.
        HardwareButtonModeManager.executeHardwareAction(0, (int) PreferenceHelper.getPreferences(MainApplication.getContext())
                        .getLong("hardware_button_action", 1L));
    }


    @Override
    public void onReleaseEmergency() {
        LOGGER.d(Pair.create("MainManager", "onSosButtonReleased"), "HARDWARE", "mITeloActionCallback ");

        if (!shouldHandleActions()) {
            return;
        }

        HardwareButtonModeManager.executeHardwareAction(1, (int) PreferenceHelper.getPreferences(MainApplication.getContext())
                        .getLong("hardware_button_action", 1L));
    }

    @Override
    public void onPressPtt() {
        LOGGER.d(Pair.create("MainManager", "onPttButtonPressed"), "HARDWARE", "mITeloActionCallback");

        if (!shouldHandleActions()) {
            return;
        }

        // Both PTT handlers pass null and false to the manager.
        HardwareButtonModeManager.getInstance().pressPttAction(null, false);
    }

    @Override
    public void onReleasePtt() {
        LOGGER.d(Pair.create("MainManager", "onPttButtonReleased"), "HARDWARE", "mITeloActionCallback ");

        if (!shouldHandleActions()) {
            return;
        }

        HardwareButtonModeManager.getInstance().releasePttAction(null, false);
    }

    @Override
    public void onSwitchNext() {
        LOGGER.d(Pair.create("MainManager", "onSwitchNext"), "HARDWARE", "Telo 390 switch next");
        // Runs even when the application is not alive, since shouldHandleActions is not consulted.
        HardwareButtonModeManager.getInstance().switchChannel(MainApplication.getContext(), 4, true);
    }

    @Override
    public void onSwitchPrevious() {
        LOGGER.d(Pair.create("MainManager", "onSwitchPrevious"), "HARDWARE", "Telo 390 switch previous");
        HardwareButtonModeManager.getInstance().switchChannel(MainApplication.getContext(), 5, true);
    }

    @Override
    public boolean shouldHandleActions() {
        return MainManager.isApplicationAlive();
    }
}
