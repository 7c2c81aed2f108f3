/*
 * Handles toggles of the read-confirmation switch on MessageOptionsFragment. With no network, it
 * shows an error toast and answers the switch with onConfirmed(false) straight away. Otherwise it
 * asks STWMessagingManager to enable or disable read confirmation. A ReadConfirmationCallback then
 * answers the switch when the request completes.
 */
package app.settings;

import android.util.Pair;
import android.widget.Toast;

import app.network.NetworkSettingsHelper;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

public final class ReadConfirmationSwitchListener implements ToggleStateListener {

    private final MessageOptionsFragment fragment;

    public ReadConfirmationSwitchListener(MessageOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener listener) {
        STWLoggerHelper.LOGGER.i(Pair.create("SettingMessageOptionsFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " MessageReadConfirmation Button is pressed ");
        STWLoggerHelper.LOGGER.d(Pair.create("SettingMessageOptionsFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " isChecked value : " + isChecked);
        // Connectivity is checked before any request, so an offline toggle gets an immediate
        // answer; the return keeps the request from being sent.
        if (!NetworkSettingsHelper.isConnected(fragment.getContext())) {
            Toast.makeText(fragment.getActivity(), R.string.network_error_default_message, Toast.LENGTH_LONG).show();
            listener.onConfirmed(false);
            return;
        }
        // isChecked is passed unchanged: true asks to enable read confirmation, false to disable
        // it. On this path the switch is answered only through the callback.
        STWMessagingManager.getInstance().enableMessageReadConfirmation(fragment.getContext(), isChecked, new ReadConfirmationCallback(listener));
    }
}
