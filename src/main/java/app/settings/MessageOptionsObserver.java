/*
 * Applies each SettingMessageOptionsUIState to MessageOptionsFragment's views. The acknowledgment
 * container is shown or hidden immediately from isMessageAckAllowed. The read-confirmation switch
 * is set in a task posted to the main looper. That task re-checks the binding, because the
 * fragment's binding can be null by the time the task runs.
 */
package app.settings;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import app.ixnotro.SettingMessageOptionsUIState;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class MessageOptionsObserver implements Observer<SettingMessageOptionsUIState> {

    private final MessageOptionsFragment fragment;

    public MessageOptionsObserver(final MessageOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(final SettingMessageOptionsUIState uiState) {
        final boolean allowMessageRequiresAck = uiState.isMessageAckAllowed;
        STWLoggerHelper.LOGGER.d(Pair.create("SettingMessageOptionsFragment", "messageOptionsDisplay"), "SETTINGS|SETTINGS_USER", "allowMessageRequiresAck = " + allowMessageRequiresAck);
        if (allowMessageRequiresAck) {
            ((LinearLayout) fragment.binding.messageAckContainer).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) fragment.binding.messageAckContainer).setVisibility(View.GONE);
        }

        final boolean isReadConfirmationActivated = uiState.isMessageReadConfirmationAllowed;
        STWLoggerHelper.LOGGER.d(Pair.create("SettingMessageOptionsFragment", "handleMessageReadConfirmationOption"), "SETTINGS|SETTINGS_USER", "isReadConfirmationActivated = " + isReadConfirmationActivated);
        // The posted task runs on a later main-thread turn, not inline. It uses the final local
        // captured from this state, not the state object itself.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.binding == null) {
                return;
            }
            fragment.binding.readConfirmationSwitch.setChecked(isReadConfirmationActivated);
        });
    }
}
