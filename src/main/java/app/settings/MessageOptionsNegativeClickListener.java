/*
 * Handles the cancel button of the message send-options dialog on MessageOptionsFragment. It
 * clears the fragment's dialog reference first. If the fragment is still attached, it then
 * restores sendOption from the value stored under the same key that
 * MessageOptionsPositiveClickListener writes.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import app.config7.AppConfig;
import preferences.PreferenceHelper;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class MessageOptionsNegativeClickListener implements DialogInterface.OnClickListener {

    private final MessageOptionsFragment fragment;

    public MessageOptionsNegativeClickListener(final MessageOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // This runs before the attachment check, so a detached fragment also drops its reference
        // to the closed dialog.
        fragment.dialog = null;
        if (!fragment.isAdded()) {
            STWLoggerHelper.LOGGER.e(Pair.create("SettingMessageOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "showPopupNotificationDialog : fragment not yet attached to the activity");
            return;
        }
        // Reloads the saved option, falling back to AppConfig.batchSize, so an unsaved
        // selection is rolled back.
        fragment.sendOption = PreferenceHelper.getPreferences(fragment.getContext()).getInt("setting_message_send_options", AppConfig.batchSize);
    }
}
