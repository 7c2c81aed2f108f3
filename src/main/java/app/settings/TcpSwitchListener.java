/*
 * Handles the force-TCP settings toggle: it logs the new state, passes it to the call manager's
 * useTCPFromStart, and then confirms the toggle through the revert listener.
 */
package app.settings;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

public final class TcpSwitchListener implements ToggleStateListener {

    @Override
    public final void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener revertListener) {
        STWLoggerHelper.LOGGER.i(
                Pair.create("SettingNetworkFragment", "initEvent"),
                "SETTINGS|SETTINGS_USER",
                " SettingNetworkEnableForceTCPToggle Button is pressed isChecked = " + isChecked);
        STWCallManager.getInstance().useTCPFromStart(isChecked);
        // Confirms with true whatever isChecked was, so this handler never asks for the switch to
        // be reverted.
        revertListener.onConfirmed(true);
    }
}
