/*
 * Handles the confirm button of the message send-options dialog. It clears the fragment's dialog
 * reference. On an attached fragment, it saves sendOption under "setting_message_send_options" and
 * puts the matching label on the send-options button, so the saved index and the shown text stay
 * paired.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import preferences.PreferenceHelper;
import app.util.ListUtils;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;

public final class MessageOptionsPositiveClickListener implements DialogInterface.OnClickListener {

    private final MessageOptionsFragment fragment;

    public MessageOptionsPositiveClickListener(final MessageOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.dialog = null;
        if(!fragment.isAdded()) {
            STWLoggerHelper.LOGGER.e(Pair.create("SettingMessageOptionsFragment", "onAttachmentClick"), "SETTINGS|SETTINGS_USER", "showPopupNotificationDialog : fragment not yet attached to the activity");
            return;
        }
        PreferenceHelper.getPreferences(fragment.getContext()).putInt("setting_message_send_options", fragment.sendOption);
        // sendOption is used directly as an index into the list converted from sendOptions, so it
        // must lie between 0 and the list size minus one. For example, sendOption 2 shows the
        // third label.
        updateSendOptionsButton((CharSequence) ListUtils.toList(fragment.sendOptions).get(fragment.sendOption));
    }

    private void updateSendOptionsButton(final CharSequence text){
        ((CustomFontButton) fragment.binding.sendOptionsButton).setText(text);
    }
}
