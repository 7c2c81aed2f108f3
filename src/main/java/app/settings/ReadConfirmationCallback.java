/*
 * Passes the outcome of an asynchronous messaging operation to a switch's confirmation callback:
 * success confirms with true, and any error confirms with false. Both outcomes are logged.
 * ReadConfirmationSwitchListener supplies one of these to enableMessageReadConfirmation.
 */
package app.settings;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.MessagingError;
import com.dormeren.smartms.ui.view.ConfirmationCallback;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;

public final class ReadConfirmationCallback implements STWOperationCallback {

    private final ConfirmationCallback view;

    /**
     * The SwitchResponseRevertListener is stored as a ConfirmationCallback, since onConfirmed is
     * the only method this class calls on it.
     */
    public ReadConfirmationCallback(final SwitchResponseRevertListener view) {
        this.view = view;
    }

    @Override
    public void onError(final com.dormeren.smartms.lib.core.api.Error error) {
        final MessagingError displayedError = (MessagingError) error;
        view.onConfirmed(false);
        STWLoggerHelper.LOGGER.d(Pair.create("SettingMessageOptionsFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " on Error ");
    }

    @Override
    public void onSuccess() {
        view.onConfirmed(true);
        STWLoggerHelper.LOGGER.d(Pair.create("SettingMessageOptionsFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " onSuccess ");
    }
}
